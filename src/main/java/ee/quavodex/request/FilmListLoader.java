/*
 * Loads the film list for one area as a chain of steps: events, then shows, then film prints built
 * on a worker thread. The result goes back to the ApolloDataManager. start stores the manager,
 * API, cache policy, key, area and request id in fields that every later step reads, so start must
 * come first. A failed events or shows request reports onRequestFailed and stops the chain.
 * fromCache is OR-ed across both responses, so the delivered list is flagged cached if either part
 * came from cache.
 */
package ee.quavodex.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import app.magento.client.MagentoServiceFactory;
import app.markus.api.MarkusApi;
import app.storage.StorageAccess;
import app.util.CalendarUtils;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.image.request.CachingApiCallback;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import retrofit2.Response;

public class FilmListLoader
{
	private Logger log = Logger.forInstance(this);
	private ApolloDataManager service;
	private MarkusApi api;
	private StorageAccess cachePolicy;
	private String requestId;

	/**
	 * The static tag lists are joined into query parameters: categoryNames and includeTags go to
	 * getEvents, and detailTags goes to getShows.
	 */
	private static ArrayList<String> categoryNames = new ArrayList<>();

	static
	{
		categoryNames.add("NowShowing");
		categoryNames.add("ComingSoon");
	}

	private static ArrayList<String> theatreTags = new ArrayList<>();

	static
	{
		theatreTags.add("Theatres");
	}

	private static ArrayList<String> includeTags = new ArrayList<>();

	static
	{
		includeTags.add("Images");
		includeTags.add("Gallery");
		includeTags.add("Videos");
		includeTags.add("Links");
		includeTags.add("ShowDates");
	}

	private static ArrayList<String> detailTags = new ArrayList<>();

	static
	{
		detailTags.add("BasicInfo");
	}

	private long areaId;
	private String cacheKey;
	private ArrayList<Event> events;
	private ArrayList<Show> shows;
	private ArrayList<FilmPrint> filmPrints;
	private boolean fromCache;

	/**
	 * Returns an empty list when events was never set. Otherwise it keeps each non-null print
	 * whose release date is unparseable, not yet past, or has at least one show date, then sorts
	 * the list by release.
	 */
	private ArrayList<FilmPrint> createFilmPrints()
	{
		if (events == null)
		{
			log.debug("createAndSortFilmPrints - no events, aborting ..");
			return new ArrayList<>();
		}
		ArrayList<FilmPrint> eventPrints = CinemaDisplayUtils.createFilmPrints(events, shows);
		ArrayList<FilmPrint> result = new ArrayList<>();
		for (FilmPrint filmPrint : eventPrints)
		{
			if (filmPrint != null)
			{
				Calendar eventRelease = service.getDateFormats().parseServerDateTime(filmPrint.getEvent().getDtLocalRelease());
				// For example, an event released last month with zero show dates is dropped, while
				// the same event with three show dates is kept.
				if (eventRelease == null || !CalendarUtils.isBeforeNow(eventRelease) || filmPrint.getEvent().getShowDates().size() != 0)
				{
					result.add(filmPrint);
				}
			}
		}
		AppUtils.sortPrintsByRelease(result);
		return result;
	}

	/**
	 * The query window ends one day and ten months after the end of today. For example, if today
	 * is day 5 of a month, the window runs to the end of day 6 ten months later.
	 */
	private String getEndDate()
	{
		Calendar date = CalendarUtils.endOfDay();
		date.add(Calendar.DAY_OF_MONTH, 1);
		date.add(Calendar.MONTH, 10);
		return CalendarUtils.formatCalendar(date, service.getDateFormats().getServerDateFormat());
	}

	/**
	 * The filmPrints field is written on the worker thread and read by deliverResult only after
	 * the post, so the manager callback always runs on the main thread.
	 */
	private void loadFilmPrintsAsync()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				filmPrints = createFilmPrints();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						deliverResult();
					}
				});
			}
		}).start();

	}

	/**
	 * The window starts at the end of today, not at its start.
	 */
	private String getStartDate()
	{
		return CalendarUtils.formatCalendar(CalendarUtils.endOfDay(), service.getDateFormats().getServerDateFormat());
	}

	private void onRequestError(RetrofitError error)
	{
		service.onRequestFailed(new ErrorResponse(requestId, error));
	}

	private void deliverResult()
	{
		service.onFilmListLoaded(areaId, events, shows, filmPrints, fromCache, requestId);
	}

	private void requestEvents()
	{
		log.debug("requestEvents, areaId: " + areaId);
		// Events and shows share the same cacheKey, and each is cached under its own element type.
		api.getEvents(areaId, getStartDate(), getEndDate(), MagentoServiceFactory.join(categoryNames), MagentoServiceFactory.join(includeTags)).enqueue(new CachingApiCallback<ArrayList<Event>>(requestId, service, cachePolicy, new TypeToken<ArrayList<Event>>() {}.getType(), cacheKey)
		{
			@Override
			public void onFailure(RetrofitError error)
			{
				super.onFailure(error);
				log.exception(error, "requestEvents onFailure");
				onRequestError(error);
			}

			@Override
			public void onResponse(ArrayList<Event> result, Response response, boolean fromCache)
			{
				super.onResponse(result, response, fromCache);
				log.debug("requestEvents onSuccess - " + AppUtils.getListSizeText(result));
				// OR-ing keeps the flag true once any step was served from cache.
				FilmListLoader.this.fromCache = FilmListLoader.this.fromCache || fromCache;
				events = result;
				requestShows();
			}
		});
	}

	private void requestShows()
	{
		log.debug("requestShows, areaId: " + areaId);
		api.getShows(areaId, getStartDate(), getEndDate(), MagentoServiceFactory.join(detailTags)).enqueue(new CachingApiCallback<ArrayList<Show>>(requestId, service, cachePolicy, new TypeToken<ArrayList<Show>>() {}.getType(), cacheKey)
		{
			@Override
			public void onFailure(RetrofitError error)
			{
				super.onFailure(error);
				log.exception(error, "requestShows failure");
				onRequestError(error);

			}

			@Override
			public void onResponse(ArrayList<Show> result, Response response, boolean fromCache)
			{
				super.onResponse(result, response, fromCache);
				log.debug("requestShows success - " + AppUtils.getListSizeText(result));
				FilmListLoader.this.fromCache = FilmListLoader.this.fromCache || fromCache;
				shows = result;
				loadFilmPrintsAsync();
			}
		});
	}

	/**
	 * Each call overwrites the fields, so overlapping loads on one instance would share events,
	 * shows and the flag.
	 */
	public void start(ApolloDataManager callback, MarkusApi api, StorageAccess cachePolicy, String cacheKey, long areaId, String requestId)
	{
		service = callback;
		this.api = api;
		this.cacheKey = cacheKey;
		this.areaId = areaId;
		this.requestId = requestId;
		this.cachePolicy = cachePolicy;

		requestEvents();
	}
}
