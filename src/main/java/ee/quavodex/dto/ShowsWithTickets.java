/*
 * Mutable holder for one list of shows. The setter stores the caller's list reference, and the
 * getter returns null until it is set.
 */
package ee.quavodex.dto;

import ee.syrenor.network.api.markus.dto.Show;

import java.util.ArrayList;

public class ShowsWithTickets {
    private ArrayList<Show> ShowsWithTickets;

    public ArrayList<Show> getShow() {
        return ShowsWithTickets;
    }

    public void setShow(ArrayList<Show> show) {
        this.ShowsWithTickets = show;
    }

    @Override
    public String toString() {
        return "ShowsWithTickets{" +
                "show=" + ShowsWithTickets +
                '}';
    }
}
