/*
 * Pages through the tickets of one show, one TicketDetailsFragment per ticket. updateTickets
 * replaces the list contents in place and notifies. getItemPosition then keeps pages whose ticket
 * is still present and drops the rest.
 */
package ee.quavodex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Ticket;
import ee.quavodex.fragment.TicketDetailsFragment;

import java.util.ArrayList;

/**
 * Class TicketPagerAdapter
 */
public class TicketPagerAdapter extends FragmentStatePagerAdapter {

    /** The tickets. */
    private ArrayList<Ticket> tickets;

    /** The show. */
    private Show show;

    /**
     * Constructor
     * @param lm
     * @param tickets
     * @param show
     */
    public TicketPagerAdapter(FragmentManager lm, ArrayList<Ticket> tickets, Show show) {
        super(lm);
        this.tickets = tickets;
        this.show = show;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // indexOf uses the ticket's equals. A fragment whose ticket is gone returns POSITION_NONE
        // so the pager removes it, and a moved ticket's page moves to its new index.
        TicketDetailsFragment fragment = (TicketDetailsFragment) object;
        int index = tickets.indexOf(fragment.getTicket());
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return TicketDetailsFragment.newInstance(tickets.get(position), show);
    }

    /**
     * Updates tickets.
     * @param updatedTickets
     */
    public void updateTickets(ArrayList<Ticket> updatedTickets, Show show) {
        if (tickets == null) {
            tickets = new ArrayList<>();
        }

        this.show = show;
        // The list given to the constructor is the one cleared and refilled, so its holder sees
        // the change too.
        tickets.clear();
        tickets.addAll(updatedTickets);
        notifyDataSetChanged();
    }
}
