/*
 * Response carrying the shows the user holds tickets for, plus an event list that is attached
 * through setEvents rather than through the constructor.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;

import java.util.ArrayList;

public class MyTicketsResponse extends BaseResp {
  private static final long serialVersionUID = -8380138309540450141L;
  private ArrayList<Show> showsWithTickets;
  private ArrayList<Event> events;

  /**
   * The flag records whether the shows came from cache; events stays null until setEvents is
   * called, so readers must handle a null event list.
   */
  public MyTicketsResponse(ArrayList<Show> showsWithTickets, final boolean isFromCache, final String tag) {
    this.showsWithTickets = showsWithTickets;
    this.tag = tag;
    this.isFromCache = isFromCache;
  }

  public ArrayList<Event> getEvents() {
    return events;
  }

  public ArrayList<Show> getShowsWithTickets() {
    return showsWithTickets;
  }

  public String getTag() {
    return tag;
  }

  public void setEvents(ArrayList<Event> events) {
    this.events = events;
  }

  @Override
  public String toString() {
    return "MyTicketsResponse{" +
            ", showsWithTickets=" + showsWithTickets +
            ", events=" + events +
            ", isFromCache=" + isFromCache +
            '}';
  }
}
