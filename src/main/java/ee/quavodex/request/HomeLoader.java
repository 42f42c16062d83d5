/*
 * Loads the home screen's cinema data for one theatre area as a chain of asynchronous requests,
 * then hands the combined result to the view. start requests theatre areas, and the area response
 * fixes a valid area ID. Depending on the mode, it asks the view for coming-soon data and/or runs
 * the schedule chain: dates, then events, then shows, then news. After news, two background
 * threads run in turn, each posting back to the main thread. The first builds film prints and the
 * second expands them into upcoming per-show prints, before notifyEventsData delivers everything.
 * Each step reads fields stored by earlier steps, so this order is required.
 */
package ee.quavodex.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.storage.StorageAccess;
import app.util.CalendarUtils;
import app.api.apollo.ApolloApi;
import app.markus.api.MarkusApi;
import app.magento.client.MagentoServiceFactory;
import com.google.gson.reflect.TypeToken;
import app.logging.Logger;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.apolloweb.dto.ApolloScheduleDates;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.TheatreArea;
import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.AreaChoice;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.ShowState;
import ee.quavodex.image.request.CachingApiCallback;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import retrofit2.Response;

 public class HomeLoader {
  private ArrayList<Event> events;
  private ArrayList<AreaChoice> areaChoices;
  private ArrayList<Calendar> scheduleDates;
  private ArrayList<TheatreArea> areas;
  private ArrayList<Show> shows;
  private ArrayList<MarkusNewsArticle> news;
  private ArrayList<FilmPrint> filmPrints;
  private ArrayList<FilmPrint> printsWithShows;
  /**
   * Once any area, event or show response arrives from the cache this stays true, because each
   * assignment ORs into the old value.
   */
  private boolean hasChanged;
  /**
   * Holds the requested area; if that ID is not among the returned areas, validateAreaId replaces
   * it with the first area's ID.
   */
  private long areaId;
  private String requestTag;
  /**
   * Set by createAndSortFilmPrints: true when at least 10% of shows lack seat availability, or
   * when shows is null.
   */
  private boolean seatInfoMissing;
  private StorageAccess callback;
  /**
   * These are server-format date strings that getStartDate and getEndDate compute on first use and
   * then reuse.
   */
  private String startDate;
  private String endDate;
  private Logger log = Logger.create(this);
  private MarkusApi api;
  private ApolloApi dataSource;
  /**
   * Chooses which branches requestAreas runs; it is upgraded to REQUEST_ALL when the area ID
   * changes.
   */
  private RequestMode loadMode;
  private String languageCode;
  private ApolloDataManager view;
  /**
   * Fixed key lists filled once in the static block and passed to the API through
   * MagentoServiceFactory.join.
   */
  private final static ArrayList<String> nowShowingKeys;
  private final static ArrayList<String> theatreKeys;
  private final static ArrayList<String> galleryKeys;
  private final static ArrayList<String> basicInfoKeys;

  /**
   * Selects what runs after the areas load: the schedule chain, the coming-soon request only, or
   * both.
   */
  public enum RequestMode {
   REQUEST_NOW_PLAYING_AND_SCHEDULE,
   REQUEST_COMING_SOON,
   REQUEST_ALL

  }

  static {
   nowShowingKeys = new ArrayList<>();
   nowShowingKeys.add("NowShowing");
   theatreKeys = new ArrayList<>();
   theatreKeys.add("Theatres");
   galleryKeys = new ArrayList<>();
   galleryKeys.add("Images");
   galleryKeys.add("Gallery");
   galleryKeys.add("Videos");
   galleryKeys.add("Links");
   basicInfoKeys = new ArrayList<>();
   basicInfoKeys.add("BasicInfo");
  }

  /**
   * Wraps each area that has a non-null theatre list in an AreaChoice, keeping area order. A null
   * or empty area list, or areas that all lack theatres, give an empty list.
   */
  private ArrayList<AreaChoice> buildAreaChoices() {
   ArrayList<AreaChoice> choices = new ArrayList();
   if(areas != null) {
    if (areas.size() == 0) {
     return choices;
    } else {
     Iterator areaList = areas.iterator();

     while (areaList.hasNext()) {
      TheatreArea area = (TheatreArea) areaList.next();
      if (area.getTheatres() == null) {
       log.warn("Skipping a theatre area without any theatres ..");
      } else {
       choices.add(new AreaChoice(area));
      }
     }

     return choices;
    }
   } else {
    return choices;
   }
  }

  /**
   * Runs buildFilmPrints on a new thread. The Handler bound to the main looper lets the next step
   * start on the main thread.
   */
  private void runFilmPrintsInBackground() {
   final Handler handler = new Handler(Looper.getMainLooper());
   Thread printThread = new Thread(() -> buildFilmPrints(handler));
   printThread.start();
  }

  /**
   * Converts server date strings into Calendars, or falls back to a seven-day range when the dates
   * are null or empty. The result therefore always has at least one entry, which getStartDate and
   * getEndDate index into.
   */
  private ArrayList<Calendar> createScheduleDates(final ApolloScheduleDates apolloScheduleDates) {
   ArrayList<Calendar> apolloDates = new ArrayList<Calendar>();
   if(apolloScheduleDates != null && apolloScheduleDates.getDates() != null && apolloScheduleDates.getDates().size() >= 1) {
    Iterator dateIterator = apolloScheduleDates.getDates().iterator();

    while(dateIterator.hasNext()) {
     String dateText = (String)dateIterator.next();
     Calendar calendar = view.getDateFormats().parseServerDateTime(dateText);
     // Each parsed time is moved 12 hours later before sorting; for example, a date parsed as
     // 00:00 becomes 12:00 on the same day.
     calendar.add(Calendar.HOUR_OF_DAY,12);
     apolloDates.add(calendar);
    }

    AppUtils.sortCalendars(apolloDates);
    return apolloDates;
   } else {
    log.info("createScheduleDates - missing dates, using the default 7 day range!");
    // The fallback is the end of today plus the end of each of the next six days, giving seven
    // ascending entries.
    apolloDates.add(CalendarUtils.endOfDay());

    for(int i = 1; i < 7; ++i) {
     Calendar calendar = CalendarUtils.endOfDay();
     calendar.add(Calendar.DATE,i);
     apolloDates.add(calendar);
    }

    return apolloDates;
   }
  }

  /**
   * Builds one print for each non-null show that ShowState reports as not started, with ID print
   * ID plus "_" plus show ID (print 42 and show 7 give "42_7"), then sorts by show start. It reads
   * filmPrints, so it must run after buildFilmPrints has assigned it.
   */
  private ArrayList<FilmPrint> createUpcomingFilmPrints() {
   ArrayList printsWithShows = new ArrayList();
   Calendar.getInstance(Locale.getDefault());

   for(FilmPrint print : filmPrints) {
    for(Show show : print.getShows()) {
     if(show != null) {
      final ShowState showState = ShowState.createFromShow(show);
      if(!showState.isStarted) {
       printsWithShows.add(new FilmPrint(print.getId() + "_" + show.getID(),print.getEvent(),show));
      }
     }
    }
   }

   AppUtils.sortByShowStart(printsWithShows);
   return printsWithShows;
  }

  /**
   * Posted to the main thread once filmPrints is assigned; starts a second thread that builds the
   * per-show list.
   */
  private void notifyFilmPrintsReady() {
   final Handler handler = new Handler(Looper.getMainLooper());
   Thread printThread = new Thread(() -> {
    HomeLoader.this.buildPrintsWithShows(handler);
   });
   printThread.start();
  }

  /**
   * Formats the last schedule date once and caches it. Later calls return the cached string, so
   * events and shows use the same range.
   */
  private String getEndDate() {
   if(TextUtils.isEmpty(endDate)) {
    endDate = CalendarUtils.formatCalendar(scheduleDates.get(scheduleDates.size() - 1),view.getDateFormats().getServerDateFormat());
   }

   log.debug("getEndDate: " + endDate);
   return endDate;
  }

  /**
   * Formats the first schedule date once and caches it, in the same way as getEndDate.
   */
  private String getStartDate() {
   if(TextUtils.isEmpty(startDate)) {
    startDate = CalendarUtils.formatCalendar(scheduleDates.get(0),view.getDateFormats().getServerDateFormat());
   }

   log.debug("startDate: " + startDate);
   return startDate;
  }

  /**
   * Runs off the main thread. It posts notifyFilmPrintsReady only after filmPrints is assigned,
   * which keeps the two threads in sequence.
   */
  private void buildFilmPrints(final Handler handler) {
   filmPrints = createAndSortFilmPrints();
   handler.post(() -> {
    HomeLoader.this.notifyFilmPrintsReady();
   });
  }

  /**
   * Runs off the main thread, then posts notifyDataReady so the view is called on the main thread
   * with both finished lists.
   */
  private void buildPrintsWithShows(final Handler handler) {
   printsWithShows = createUpcomingFilmPrints();
   handler.post(() -> {
    HomeLoader.this.notifyDataReady();
   });
  }

  /**
   * Tags the error with this load's requestTag before handing it to the view.
   */
  private void reportError(final RetrofitError retrofitError) {
   view.showError(new ErrorResponse(requestTag,retrofitError));
  }

  /**
   * Final step of the chain: every collected list and flag goes to the view in one call. news may
   * still be null if its request failed.
   */
  private void notifyDataReady() {
   view.notifyEventsData(areaId,events,shows,filmPrints,printsWithShows,news,scheduleDates,seatInfoMissing,hasChanged,requestTag);
  }

  /**
   * First request in the chain. A failure, or a null or empty result, reports an error and ends
   * the load.
   */
  private void requestAreas() {
   api.getTheatreAreas(MagentoServiceFactory.join(theatreKeys)).enqueue(new CachingApiCallback<ArrayList<TheatreArea>>(requestTag,view,callback,new TypeToken<ArrayList<TheatreArea>>() {}.getType(),languageCode) {
    @Override
    public void onFailure(RetrofitError retrofitError) {
     super.onFailure(retrofitError);
     log.error(retrofitError,"requestAreas onFailure");
     reportError(retrofitError);
    }

    @Override
    public void onResponse(ArrayList<TheatreArea> response,Response rVar,final boolean fromCache) {
     super.onResponse(response,rVar,fromCache);
     log.debug("requestAreas onSuccess - " + AppUtils.getListSizeText(response));
     if(response != null && response.size() != 0) {
      hasChanged = hasChanged || fromCache;
      areas = response;
      long oldAreaId = areaId;
      // If the old ID is not among the returned areas, it is replaced and every branch is
      // requested, because data for the old area no longer matches.
      areaId = validateAreaId(areaId,areas);
      if(oldAreaId != areaId) {
       log.debug("requestAreas: Area ID is changed. We need to make sure we update all data");
       loadMode = RequestMode.REQUEST_ALL;
      }

      areaChoices = buildAreaChoices();
      // The view receives the validated ID before any later request uses areaId.
      view.setAreaData(areaId,areas,areaChoices);
      switch(loadMode) {
       // This falls through on purpose: REQUEST_ALL requests the coming soon list and also runs the
       // schedule chain. REQUEST_COMING_SOON requests only the coming soon list.
       case REQUEST_ALL:
        view.requestComingSoon(requestTag);
       case REQUEST_NOW_PLAYING_AND_SCHEDULE:
        requestScheduleDates();
        break;
       // In coming-soon-only mode the schedule chain and notifyEventsData do not run.
       case REQUEST_COMING_SOON:
        view.requestComingSoon(requestTag);
        break;
      }

     } else {
      reportError(RetrofitError.unexpectedError(new IOException("No theatre areas returned!")));
     }
    }

   });
  }

  /**
   * Last network step. A failure is only logged, so film prints are still built while news keeps
   * its previous value, which is null on a first load.
   */
  private void requestNews() {
   log.debug("requestNews");
   api.getNews(Long.toString(areaId), Long.toString(1013L)).enqueue(new CachingApiCallback<ArrayList<MarkusNewsArticle>>(requestTag,view,callback,new TypeToken<ArrayList<MarkusNewsArticle>>() {}.getType(),languageCode) {
    @Override
    public void onFailure(RetrofitError retrofitError) {
     super.onFailure(retrofitError);
     log.error(retrofitError,"requestNews failure: ");
     runFilmPrintsInBackground();
    }

    @Override
    public void onResponse(ArrayList<MarkusNewsArticle> response,Response rVar,final boolean fromCache) {
     super.onResponse(response,rVar,fromCache);
     news = response;
     runFilmPrintsInBackground();
    }

   });
  }

  /**
   * Schedule dates never end the chain: on a failure, createScheduleDates(null) supplies the
   * seven-day fallback, and events are requested either way.
   */
  private void requestScheduleDates() {
   log.debug("requestScheduleDatesForScheduleEvents, areaId: " + areaId);
   (new ScheduleDatesLoader(view)).loadScheduleDates(requestTag,view,callback,areaId,languageCode,new ScheduleDatesLoader.ScheduleDatesCallback() {
    @Override
    public void onDatesLoaded(ApolloScheduleDates apolloScheduleDates,Response rVar,final boolean fromCache) {
     log.debug("requestScheduleDatesForScheduleEvents onSuccess - " + apolloScheduleDates);
     scheduleDates = createScheduleDates(apolloScheduleDates);
     requestScheduleEvents();
    }

    @Override
    public void onDatesFailed(RetrofitError retrofitError) {
     log.error(retrofitError,"requestScheduleDatesForScheduleEvents onFailure");
     scheduleDates = createScheduleDates(null);
     requestScheduleEvents();
    }

   });
  }

  /**
   * The first getStartDate and getEndDate calls here fix the cached date range. A failure reports
   * an error and ends the chain; success moves on to shows.
   */
  private void requestScheduleEvents() {
   log.debug("requestScheduleEvents, areaId: " + areaId);
   api.getEvents(areaId, getStartDate(), getEndDate(), MagentoServiceFactory.join(nowShowingKeys), MagentoServiceFactory.join(galleryKeys)).enqueue(new CachingApiCallback<ArrayList<Event>>(requestTag,view,callback,new TypeToken<ArrayList<Event>>() {}.getType(),languageCode) {
    @Override
    public void onFailure(RetrofitError retrofitError) {
     super.onFailure(retrofitError);
     log.error(retrofitError,"requestScheduleEvents onFailure");
     reportError(retrofitError);
    }

    @Override
    public void onResponse(ArrayList<Event> response,Response rVar,final boolean fromCache) {
     super.onResponse(response,rVar,fromCache);
     log.debug("requestScheduleEvents onSuccess - " + AppUtils.getListSizeText(response));
     hasChanged = hasChanged || fromCache;
     events = response;
     requestShows();
    }

   });
  }

  /**
   * Requests shows over the same cached date range. Success moves on to news, while a failure
   * reports an error and ends the chain.
   */
  private void requestShows() {
   log.debug("requestShows");
   api.getShows(areaId, getStartDate(), getEndDate(), MagentoServiceFactory.join(basicInfoKeys)).enqueue(new CachingApiCallback<ArrayList<Show>>(requestTag,view,callback,new TypeToken<ArrayList<Show>>() {}.getType(),languageCode) {
    @Override
    public void onFailure(RetrofitError retrofitError) {
     super.onFailure(retrofitError);
     log.error(retrofitError,"requestShows failure: ");
     reportError(retrofitError);
    }

    @Override
    public void onResponse(ArrayList<Show> response,Response rVar,final boolean fromCache) {
     super.onResponse(response,rVar,fromCache);
     log.debug("requestShows success - " + AppUtils.getListSizeText(response));
     hasChanged = hasChanged || fromCache;
     shows = response;
     requestNews();
    }

   });
  }

  /**
   * Returns areaId when some area has that ID, otherwise the first area's ID; null or empty areas
   * return it unchanged. For example, areas with IDs 1005 and 1012 and an areaId of 0 give 1005.
   */
  private long validateAreaId(final long areaId,final ArrayList<TheatreArea> areas) {
   if(areas != null && !areas.isEmpty()) {
    Iterator areaIterator = areas.iterator();

    long id;
    // Loops until it finds a matching ID; if the iterator runs out first, the first area's ID is
    // returned.
    do {
     if(!areaIterator.hasNext()) {
      return areas.get(0).getID();
     }

     TheatreArea area = (TheatreArea)areaIterator.next();
     id = area.getID();
    } while(areaId != id);

    return areaId;
   } else {
    return areaId;
   }
  }

  /**
   * Builds prints from events and shows through CinemaDisplayUtils, sets seatInfoMissing and sorts
   * the prints by presentation. With null events it returns an empty list and leaves
   * seatInfoMissing unchanged.
   */
  private ArrayList<FilmPrint> createAndSortFilmPrints() {
   if(events == null) {
    log.debug("createAndSortFilmPrints - no events, aborting ..");
    return new ArrayList<>();
   } else {
    ArrayList<FilmPrint> printList = CinemaDisplayUtils.createFilmPrints(events,shows);
    if(shows != null && shows.size() != 0) {
     int sum = 0;

     double div;
     // Counts non-null shows that lack seat availability; the compound assignment narrows each 0
     // or 1 back to int. Null entries are not counted but still add to the total.
     for(Iterator showIterator = shows.iterator(); showIterator.hasNext(); sum += div) {
      Show show = (Show)showIterator.next();
      div = show != null && !show.hasSeatAvailability() ? 1:0;
     }

     double relativeSum = (double)sum;
     double total = (double)shows.size();
     double missingInfoPr = relativeSum / total * 100.0D;
     log.debug("createAndSortFilmPrints - showsWithMissingSeatAvailabilityPr: " + missingInfoPr + "% (" + sum + " out of " + shows.size() + ")");
     // For example, 2 of 20 shows is exactly 10% and sets the flag, while 1 of 20 is 5% and does
     // not.
     seatInfoMissing = missingInfoPr >= 10.0D;
    } else if(shows == null) {
     seatInfoMissing = true;
    } else if(shows.size() == 0) {
     seatInfoMissing = false;
    }

    AppUtils.sortPrintsByPresentation(printList);
    return printList;
   }
  }

  /**
   * Entry point: stores the collaborators and starts requestAreas, and every later step runs from
   * the callbacks. requestMode may still be upgraded to REQUEST_ALL if areaId is not among the
   * returned areas.
   */
  public void start(final ApolloDataManager view,final MarkusApi markusApi, final ApolloApi apolloApi,final StorageAccess storageAccess,final String languageCode,final long areaId,final String requestTag,final RequestMode requestMode) {
   this.view = view;
   api = markusApi;
   dataSource = apolloApi;
   this.languageCode = languageCode;
   this.areaId = areaId;
   this.requestTag = requestTag;
   callback = storageAccess;
   loadMode = requestMode;
   requestAreas();
  }

 }
