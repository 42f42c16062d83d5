/*
 * Bundles the film data of one area for listeners: the raw events and shows, plus the prints built
 * from them. It extends BaseRequestResponse rather than BaseResp, so besides the tag it carries
 * the isFromCache flag, which is set from the constructor argument.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseRequestResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;

/**
 * The coming-soon film list of one area: its events, shows and the film prints built from them.
 * Every list may be null.
 */
public class MoviesEventDataResp extends BaseRequestResponse {
  private static final long serialVersionUID = 2287119964021364015L;

  private final long areaId;
  private final ArrayList<Event> events;
  private final ArrayList<Show> shows;
  private final ArrayList<FilmPrint> filmPrints;

  public MoviesEventDataResp(long areaId,
                             ArrayList<Event> events,
                             ArrayList<Show> shows,
                             ArrayList<FilmPrint> filmPrints,
                             final boolean isFromCache,
                             String tag) {
    this.areaId = areaId;
    this.events = events;
    this.shows = shows;
    this.filmPrints = filmPrints;
    // isFromCache and tag are fields inherited from BaseRequestResponse; of the two, only the tag
    // has a getter here.
    this.isFromCache = isFromCache;
    this.tag = tag;
  }

  public long getAreaId() {
    return areaId;
  }

  public ArrayList<Event> getEvents() {
    return events;
  }

  public ArrayList<Show> getShows() {
    return shows;
  }

  public ArrayList<FilmPrint> getFilmPrints() {
    return filmPrints;
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public String toString() {
    // Prints list sizes through AppUtils.getListSizeText instead of the list contents, so the log
    // line stays short however long the lists are.
    return "MoviesEventDataResp{" +
            "areaId=" + areaId +
            ", events=" + AppUtils.getListSizeText(events) +
            ", shows=" + AppUtils.getListSizeText(shows) +
            ", filmPrints=" + AppUtils.getListSizeText(filmPrints) +
            '}';
  }
}
