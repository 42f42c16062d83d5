/*
 * Immutable snapshot of schedule data for one area: theatre areas, area choices, events, shows,
 * two film print lists, news and schedule dates, together with the current area ID, a cache flag
 * and a request tag. Every field is set once in the constructor, and each getter returns the
 * stored list itself. getSelectedAreaChoice links the area ID to the choice list by matching IDs.
 * toString passes each list through AppUtils.getListSizeText instead of printing the lists
 * themselves.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseRequestResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.TheatreArea;
import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleEventDataResp extends BaseRequestResponse {
  private static final long serialVersionUID = -5500595486559890448L;

  private final ArrayList<TheatreArea> theatreAreas;
  private final long currentAreaId;
  private final ArrayList<AreaChoice> choices;
  private final ArrayList<Event> events;
  private final ArrayList<Show> shows;
  private final ArrayList<FilmPrint> filmPrints;
  private final ArrayList<FilmPrint> scheduleFilmPrints;
  private final ArrayList<MarkusNewsArticle> news;
  /**
   * Calendar instances are mutable, so a caller that changes a date read from this list also
   * changes the snapshot.
   */
  private final ArrayList<Calendar> scheduleDates;

  public ScheduleEventDataResp(long currentAreaId,
                               ArrayList<TheatreArea> theatreAreas,
                               ArrayList<AreaChoice> choices,
                               ArrayList<Event> events,
                               ArrayList<Show> shows,
                               ArrayList<FilmPrint> filmPrints,
                               ArrayList<FilmPrint> scheduleFilmPrints,
                               ArrayList<MarkusNewsArticle> news,
                               ArrayList<Calendar> scheduleDates,
                               final boolean isFromCache,
                               String tag) {
    this.currentAreaId = currentAreaId;
    this.theatreAreas = theatreAreas;
    this.choices = choices;
    this.events = events;
    this.shows = shows;
    this.filmPrints = filmPrints;
    this.scheduleFilmPrints = scheduleFilmPrints;
    this.news = news;
    this.scheduleDates = scheduleDates;
    this.isFromCache = isFromCache;
    this.tag = tag;
  }

  /**
   * Returns filmPrints; getScheduleFilmPrints returns the separately supplied schedule list, not a
   * subset computed here.
   */
  public ArrayList<FilmPrint> getAllFilmPrints() {
    return filmPrints;
  }

  public ArrayList<AreaChoice> getAreaChoices() {
    return choices;
  }

  public long getCurrentAreaId() {
    return currentAreaId;
  }

  public ArrayList<Event> getEvents() {
    return events;
  }

  public ArrayList<MarkusNewsArticle> getNews() {
    return news;
  }

  public ArrayList<Calendar> getScheduleDates() {
    return scheduleDates;
  }

  public ArrayList<FilmPrint> getScheduleFilmPrints() {
    return scheduleFilmPrints;
  }

  /**
   * Scans choices in order and returns the first whose area ID equals currentAreaId, or null when
   * the list is null, empty or has no match. Example: with choices for areas 5 and 7 and
   * currentAreaId 7 it returns the second choice; with currentAreaId 9 it returns null.
   */
  public AreaChoice getSelectedAreaChoice() {
    if (choices == null || choices.size() == 0) {
      return null;
    }
    for (AreaChoice areaChoice : choices) {
      if (areaChoice.getArea().getID() == currentAreaId) {
        return areaChoice;
      }
    }
    return null;
  }

  public ArrayList<Show> getShows() {
    return shows;
  }

  @Override
  public String getTag() {
    return tag;
  }

  public ArrayList<TheatreArea> getTheatreAreas() {
    return theatreAreas;
  }

  @Override
  public String toString() {
    return "ScheduleEventDataResp{" +
            "theatreAreas=" + AppUtils.getListSizeText(theatreAreas) +
            ", currentAreaId=" + currentAreaId +
            ", choices=" + AppUtils.getListSizeText(choices) +
            ", events=" + AppUtils.getListSizeText(events) +
            ", shows=" + AppUtils.getListSizeText(shows) +
            ", filmPrints=" + AppUtils.getListSizeText(filmPrints) +
            ", scheduleFilmPrints=" + AppUtils.getListSizeText(scheduleFilmPrints) +
            ", scheduleDates=" + AppUtils.getListSizeText(scheduleDates) +
            ", news=" + AppUtils.getListSizeText(news) +
            '}';
  }
}
