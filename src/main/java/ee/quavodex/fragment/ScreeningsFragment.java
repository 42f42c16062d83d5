/*
 * Shows the upcoming shows of one film print as a vertical list and sends a tapped show either
 * straight to ticket sales or through a login prompt. While its view exists the fragment is
 * subscribed to the data manager's bus. Each ScheduleEventDataResp is scanned for the print
 * matching the fragment's id argument, and that print's not-past shows, sorted by start, replace
 * the list. When the user is logged out, the chosen show rides in the prompt's bundle and returns
 * in the DialogEvent, whose action decides between login and ticket sales.
 */
package ee.quavodex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.activity.TicketSalesActivity;
import ee.quavodex.adapter.ScreeningAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.LoginPromptDialogFragment;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.ScheduleEventDataResp;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;

public class ScreeningsFragment extends BaseFragment implements ScreeningAdapter.ScreeningListener
{
    private static final String TAG_OFFER_LOGIN_DIALOG = "ee.quavodex.ScreeningsFragment.TAG_OFFER_LOGIN_DIALOG";

    private static final String ARG_FILM_PRINT_ID = "ee.quavodex.ARG_FILM_PRINT_ID";

    private static final String ARG_IS_FROM_SCHEDULED = "ee.quavodex.ARG_IS_FROM_SCHEDULED";

    private RecyclerView recyclerView;

    private ScreeningAdapter adapter;

    /**
     * Stays null until a response contains a matching print, and keeps the last match if later
     * responses hold none.
     */
    private FilmPrint filmPrint;

    private Event event;

    /**
     * Always assigned together with filmPrint, so it is non-null whenever filmPrint is.
     */
    private ArrayList<Show> shows;

    private void updateScreenings()
    {
        if (getActivity() == null)
        {
            return;
        }

        // A response with no matching print leaves filmPrint null and ends here, so nothing is
        // drawn until a match arrives.
        if (recyclerView == null || filmPrint == null)
        {
            return;
        }

        log.logInfo("display");

        // The adapter is created once per view with the first event; later updates replace only its shows.
        if (adapter == null)
        {
            adapter = new ScreeningAdapter(getActivity(), shows, event, this);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.setShows(shows, true);
        }

        // The empty view shows when the matched print has no shows left after past ones were
        // filtered out.
        setEmptyViewVisible(shows.size() < 1);
    }

    private String getFilmPrintId()
    {
        return getArguments().getString(ARG_FILM_PRINT_ID);
    }

    private boolean isFromScheduled()
    {
        return getArguments().getBoolean(ARG_IS_FROM_SCHEDULED);
    }

    private void selectShow(Show show)
    {
        // Login state is read at tap time, so a login completed in another screen takes effect on
        // the next tap.
        ApolloDataManager dataManager = ApolloDataManager.getInstance(getActivity());

        if (dataManager.isLoggedIn())
        {
            openTicketSales(event, show);
        }
        else
        {
            Bundle extras = new Bundle();
            // The show travels in the dialog's bundle because onDialogEvent needs it back and this
            // fragment does not keep the selected show.
            extras.putSerializable("ee.quavodex.ARG_SHOW", show);

            DialogUtil.showDialogFragment(this, LoginPromptDialogFragment.newInstance(extras), TAG_OFFER_LOGIN_DIALOG);
        }
    }

    public static ScreeningsFragment newInstance(String filmPrintId, boolean isScheduled)
    {
        ScreeningsFragment fragment = new ScreeningsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_FILM_PRINT_ID, filmPrintId);

        args.putBoolean(ARG_IS_FROM_SCHEDULED, isScheduled);

        fragment.setArguments(args);

        return fragment;
    }

    private void openTicketSales(Event event, Show show)
    {
        Intent intent = new Intent(getActivity(), TicketSalesActivity.class);
        intent.putExtra("ee.quavodex.EXTRA_EVENT", event);
        intent.putExtra("ee.quavodex.EXTRA_SHOW", show);
        startActivity(intent);
    }

    @Override
    public void onShowClick(Show show)
    {
        log.logInfo("onScreeningItemClick: " + show.getID());
        // Selection runs later from the recycler view's message queue, not inside the adapter's
        // click callback.
        recyclerView.post(() -> selectShow(show));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.screenings_fragment_layout, container, false);

        // Initialize recycler
        recyclerView = view.findViewById(R.id.recycler_screenings);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Empty view
        initEmptyView(view, getString(R.string.text_no_shows_found_generic));

        // Subscribing here and unsubscribing in onDestroyView limits bus delivery to the time a
        // view exists for updateScreenings to fill.
        ApolloDataManager.subscribeFragment(this);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);
        // Clearing the adapter makes the next view build a new one bound to its new RecyclerView
        // instead of feeding the destroyed one.
        adapter = null;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDialogEvent(DialogEvent event)
    {
        // Only events from the login prompt are handled. In both accepted cases the show is taken
        // back from the bundle the prompt was created with.
        if (event.isFor(TAG_OFFER_LOGIN_DIALOG, 0)
            || event.isFor(TAG_OFFER_LOGIN_DIALOG, 1))
        {
            if (event.getBundle() != null)
            {
                Show show = (Show)event.getBundle().getSerializable("ee.quavodex.ARG_SHOW");

                if (event.isForAction(0))
                {
                    // The current event is passed along with the show so the login flow has both.
                    LoginActivity.startLoginFromFragment(this, this.event, show, 2);
                }
                else if (event.isForAction(1))
                {
                    openTicketSales(this.event, show);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventDataUpdated(ScheduleEventDataResp resp)
    {
        // A response without a print list is ignored entirely, so neither the current list nor the
        // empty view changes.
        if (resp.getAllFilmPrints() == null) return;

        for (FilmPrint filmPrint : resp.getAllFilmPrints())
        {
            // && binds tighter than ||, so the rule is: for scheduled entries the argument must
            // contain the print id followed by "_", otherwise the ids must be equal. For example,
            // argument "12_7" matches print "12" only in scheduled mode.
            boolean matching = isFromScheduled() && getFilmPrintId().contains(filmPrint.getId() + "_") || !isFromScheduled() &&
                TextUtils.equals(filmPrint.getId(), getFilmPrintId());

            if (!matching)
            {
                continue;
            }

            this.filmPrint = filmPrint;
            this.event = filmPrint.getEvent();

            // A fresh list is built for each match, so the adapter receives a new list rather than
            // having an old one mutated.
            shows = new ArrayList<>();

            if (filmPrint.getShows() != null)
            {
                shows.addAll(AppUtils.filterNotPast(filmPrint.getShows()));
            }

            AppUtils.sortShowsByStart(shows);

            // Only the first matching print is used.
            break;
        }

        updateScreenings();
    }
}
