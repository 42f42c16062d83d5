/*
 * Groups the shows of one event under a print id for the lists. Shows are kept in the order they
 * are added, so the first one added is the representative that supplies the print's presentation
 * and language text.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;

import java.util.ArrayList;

/**
 * One event as it is printed in the lists, with its shows. A print made without a show has no
 * show list (null) and no representative show.
 */
public class FilmPrint extends BaseObject {

    private static final long serialVersionUID = -6049153297342741166L;
    private final String id;
    private final Event event;
    /**
     * Not final and created lazily by addShow, so it stays null until the first show arrives.
     */
    private ArrayList<Show> shows;

    public FilmPrint(String id, Event event, Show show) {
        this.id = id;
        this.event = event;
        if (show != null) {
            addShow(show);
        }
    }

    public void addShow(Show show) {
        if (shows == null) {
            shows = new ArrayList<>();
        }
        // There is no check for null or duplicates: adding the same show twice lists it twice, and
        // a null show added first makes the representative null.
        shows.add(show);
    }

    public String getId() {
        return id;
    }

    public Event getEvent() {
        return event;
    }

    public ArrayList<Show> getShows() {
        return shows;
    }

    /**
     * The first show of the print, or null when it has none.
     */
    public Show getShowRepresentative() {
        return shows == null || shows.isEmpty() ? null : shows.get(0);
    }

    public String getPresentationMethodAndSpokenLanguageName() {
        Show show = getShowRepresentative();
        return show == null ? null : show.getPresentationMethodAndSpokenLanguageName();
    }

    @Override
    public String toString() {
        // Prints only the event id and the show count, which keeps the text short.
        return "FilmPrint{" +
                "id='" + id + '\'' +
                ", event=" + (event == null ? null : event.getID()) +
                ", shows=" + (shows == null ? null : shows.size()) +
                '}';
    }
}
