/*
 * Builds the navigation drawer: a list of menu rows, each tied to a numeric page id, and a header
 * that shows either the signed-in user or a login prompt. onCreateView binds every row into
 * menuItemViews with a MenuItemHolder tag. Row clicks go through onMenuItemSelected, which may
 * redirect the page id, notifies the DrawerActionListener and re-highlights the rows. Session,
 * ticket and error events from the ApolloDataManager bus update the cached login fields, the
 * header and the ticket count on the my tickets row. Logout shows a progress dialog that the
 * session or error handler dismisses when the tagged response arrives.
 */
package ee.quavodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import app.util.CalendarUtils;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.dto.MyTicketsResponse;
import ee.quavodex.dto.SessionResp;
import ee.quavodex.util.PlayServicesUtils;

import java.util.ArrayList;

public class DrawerFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.drawer_fragment_layout, container, false);

        // page ids: 1 now playing, 2 soon in theatre, 4 my tickets, 3 my profile, 7 settings, 11 shops and cinemas, 10 club terms
        setClickAction(bindMenuItem(view, R.id.layout_schedule, R.id.image_schedule, R.id.text_schedule, 1, R.drawable.ic_drawer_list, R.drawable.ic_drawer_list_selected), 1);
        setClickAction(bindMenuItem(view, R.id.layout_soon_in_theatre_item, R.id.image_soon_in_theatre_item, R.id.text_soon_in_theatre_item, 2, R.drawable.ic_drawer_coming, R.drawable.ic_drawer_coming_selected), 2);
        setClickAction(bindMenuItem(view, R.id.layout_my_tickets_item, R.id.image_my_tickets_item, R.id.text_my_tickets_item, 4, R.drawable.ic_drawer_ticket, R.drawable.ic_drawer_ticket_selected), 4);
        setClickAction(bindMenuItem(view, R.id.layout_my_profile_item, R.id.image_my_profile_item, R.id.text_my_profile_item, 3, R.drawable.ic_drawer_account, R.drawable.ic_drawer_account_selected), 3);
        // Settings and club terms rows are bound with icon id 0 and drawable ids that are really
        // text ids; applyItemState recognizes pages 7 and 10 and only recolors their labels, so
        // those values are never used as images.
        setClickAction(bindMenuItem(view, R.id.layout_settings, 0, R.id.text_settings, 7, R.id.text_settings, R.id.text_settings), 7);
        setClickAction(bindMenuItem(view, R.id.layout_shops_cinemas, R.id.image_shops_cinemas, R.id.text_shops_cinemas, 11, R.drawable.ic_drawer_shops, R.drawable.ic_drawer_shops_selected), 11);
        setClickAction(bindMenuItem(view, R.id.layout_club_terms, 0, R.id.text_club_terms, 10, R.id.text_club_terms, R.id.text_club_terms), 10);

        // Highlights the row of the page MainActivity currently shows; it needs only
        // menuItemViews, so it can run before the header views are looked up.
        refreshButtonStates();
        headerLine1 = view.findViewById(R.id.text_drawer_header_line_1);
        headerLine2 = view.findViewById(R.id.text_drawer_header_line_2);
        helpLogoutLayout = view.findViewById(R.id.layout_help_logout);
        // The second header line also opens page 3, the profile, which onMenuItemSelected turns
        // into the login page when no one is signed in.
        setClickAction(headerLine2, 3);
        // Must come after the three header lookups above, since updateHeader writes to them;
        // loggedIn is still false here, so the login prompt shows until a SessionResp arrives.
        updateHeader();

        // Starts event delivery to the @Subscribe methods; paired with the unsubscribe in
        // onDestroyView so no events reach a destroyed view.
        ApolloDataManager.subscribeFragment(this);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        ApolloDataManager.unsubscribeFragment(this);
    }

    @Subscribe
    public void onMyTicketsDataUpdated(MyTicketsResponse resp)
    {
        log.logInfo("onMyTicketsDataUpdated");
        // The number shown counts only tickets of shows that have not ended; see
        // countActiveTickets.
        updateTicketCounter(resp.getShowsWithTickets());
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse res)
    {
        // Errors from other requests are ignored here; only the request started by logout()
        // carries this tag.
        if (!res.isFor("ee.quavodex.TAG_LOGOUT"))
        {
            return;
        }

        // hide progress
        DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.DrawerFragment.TAG_LOGOUT_PROGRESS");

        log.logInfo("onRequestFailed" + res);

        // The message body is the model's formatting of the error, with err_failed_to_logout as
        // its base text.
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.title_logout_failed), getModel().formatErrorResponse(getContext(), getString(R.string.err_failed_to_logout), res), getString(R.string.btn_ok));
        DialogUtil.showDialogFragment(this, dialog, "ee.quavodex.DrawerFragment.TAG_LOGOUT_FAILED");
    }

    @Subscribe
    public void onSessionState(SessionResp resp)
    {
        log.logInfo("onSessionState: " + resp);
        // Every session event refreshes the cached login fields and the header, whatever request
        // it answers.
        loggedIn = resp.hasSession();
        userName = resp.getUserName(getContext());
        email = resp.getEmail();
        updateHeader();

        // Only the answer to the logout request ends the progress dialog and resets the main
        // content.
        if (resp.isFor("ee.quavodex.TAG_LOGOUT"))
        {
            // hide progress and reset the main content
            DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.DrawerFragment.TAG_LOGOUT_PROGRESS");
            resetMainContent();
        }
    }

    /**
     * Does nothing when the host is not MainActivity, which includes a detached fragment where
     * getActivity is null.
     */
    private void resetMainContent()
    {
        Activity activity = getActivity();
        if (activity instanceof MainActivity)
        {
            ((MainActivity)activity).resetMainContent();
        }
    }

    private void updateHeader()
    {
        // Without an attached activity getString below cannot resolve resources, so the header
        // update is skipped.
        if (getActivity() == null)
        {
            return;
        }

        log.logInfo("displayHeader");

        if (loggedIn)
        {
            // show the e-mail instead of the name when the name is missing or not available
            boolean showEmailOnly = TextUtils.isEmpty(userName) || (getString(R.string.text_na).equals(userName) && !TextUtils.isEmpty(email));
            headerLine1.setText(showEmailOnly ? email : userName);
            headerLine1.setVisibility(View.VISIBLE);
            setClickAction(headerLine1, 3);

            if (TextUtils.isEmpty(email) || showEmailOnly)
            {
                headerLine2.setVisibility(View.GONE);
            }
            else
            {
                headerLine2.setText(email);
                headerLine2.setVisibility(View.VISIBLE);
            }

            // The help/logout row starts logout through onHeaderClicked; it is hidden while logged
            // out.
            helpLogoutLayout.setOnClickListener(this::onHeaderClicked);
            helpLogoutLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            headerLine1.setText(getString(R.string.text_login_to_access_benefits));
            headerLine1.setOnClickListener(this::openLogin);
            headerLine1.setVisibility(View.VISIBLE);
            headerLine2.setVisibility(View.GONE);
            helpLogoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sums the ticket list sizes of shows whose end time is not yet past; a null list gives 0 and
     * a show with null tickets adds nothing. Example: an ended show with 2 tickets, an upcoming
     * one with 3 and an upcoming one with null tickets give 3.
     */
    private int countActiveTickets(ArrayList<Show> shows)
    {
        int ticketCount = 0;

        if (shows == null)
        {
            return 0;
        }

        for (Show show : shows)
        {
            if (!CalendarUtils.isPastString(show.getDttmShowEnd()) && show.getTickets() != null)
            {
                ticketCount += show.getTickets().size();
            }
        }

        return ticketCount;
    }

    /**
     * Prefers the target fragment over the host activity and returns null when neither implements
     * DrawerActionListener, in which case a click only updates the highlight.
     */
    private DrawerActionListener getActionListener()
    {
        DrawerActionListener listener = null;

        if (getTargetFragment() instanceof DrawerActionListener)
        {
            listener = (DrawerActionListener) getTargetFragment();
        }
        else if (getActivity() instanceof DrawerActionListener)
        {
            listener = (DrawerActionListener) getActivity();
        }

        return listener;
    }

    /**
     * Stored as the tag of each row view so the loops over menuItemViews can read its page id,
     * label, icon and the two drawable ids.
     */
    private static class MenuItemHolder
    {
        private final int pageId;
        public TextView label;
        public ImageView icon;
        int normalIcon;
        int selectedIcon;

        MenuItemHolder(int pageId, View layout, TextView label, ImageView icon, int normalIcon, int selectedIcon)
        {
            this.pageId = pageId;
            this.label = label;
            this.icon = icon;
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
        }

        /**
         * Used by applyItemState to spot the text-only pages 7 and 10.
         */
        public boolean matchesPage(int pageId)
        {
            return this.pageId == pageId;
        }
    }

    /**
     * Returns null when there is no container, which setClickAction ignores. Registering the row
     * in menuItemViews is what makes it take part in selection highlighting and the ticket
     * counter.
     */
    private View bindMenuItem(View containerLayout, int layoutId, int iconId, int labelId, int pageId, int normalIcon, int selectedIcon)
    {
        if (containerLayout == null)
        {
            return null;
        }

        View layout = containerLayout.findViewById(layoutId);
        layout.setTag(new MenuItemHolder(pageId, layout, layout.findViewById(labelId), layout.findViewById(iconId), normalIcon, selectedIcon));
        menuItemViews.add(layout);
        return layout;
    }

    private void onHeaderClicked(View v)
    {
        // clicking the help/logout row logs the user out
        logout();
    }

    private void openLogin(View v)
    {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    private void onMenuItemSelected(int selectedPageId, View view)
    {
        // Example: tapping My profile (3) while logged out sends page 9 to the listener; tapping
        // Shops and cinemas (11) without Play Services sends 12.
        if (selectedPageId == 3 && !ApolloDataManager.getInstance(getActivity()).isLoggedIn())
        {
            // my profile, will direct to login page if user is not logged in
            selectedPageId = 9;
            log.logInfo("Profile requested, but not logged in. Directing to login instead.");
        }
        else if (selectedPageId == 11 && !PlayServicesUtils.isPlayServicesAvailable(getActivity()))
        {
            // shops and cinemas, will direct to the error page if SDK not supported.
            selectedPageId = 12;
            log.logInfo("Shops and Cinemas requested, but SDK not supported. Directing to error instead.");
        }

        if (getActionListener() != null)
        {
            DrawerFragment.DrawerActionListener listener = getActionListener();
            // The true flag marks the page change as an explicit user action.
            listener.onDrawerPageSelected(selectedPageId, true);
        }

        // Highlighting uses the possibly redirected id; pages 9 and 12 have no row, so after a
        // redirect every row shows unselected.
        updateSelection(selectedPageId);
    }

    public static Fragment newInstance()
    {
        return new DrawerFragment();
    }

    /**
     * Filled only by bindMenuItem in onCreateView and empty before that, which updateTicketCounter
     * checks.
     */
    private ArrayList<View> menuItemViews = new ArrayList<>();
    private TextView headerLine1;
    private TextView headerLine2;
    private View helpLogoutLayout;

    /**
     * Stays false until the first SessionResp, so the header starts with the login prompt.
     */
    private boolean loggedIn = false;
    private String userName;
    private String email;

    /**
     * Null views are skipped; the page id is captured by the lambda and handed to
     * onMenuItemSelected on each click.
     */
    private void setClickAction(View button, int pageId)
    {
        if (button == null)
        {
            return;
        }

        button.setOnClickListener(v -> onMenuItemSelected(pageId, v));
    }

    /**
     * Started only from the help/logout row, which is visible only while logged in.
     */
    private void logout()
    {
        log.logInfo("startLogout");

        // progress dialog, dismissed in onSessionState() or onRequestFailed()
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), "ee.quavodex.DrawerFragment.TAG_LOGOUT_PROGRESS");

        // response is received on the event bus
        ApolloDataManager.getInstance(getActivity()).requestAccountInfo("ee.quavodex.TAG_LOGOUT");
    }

    /**
     * Returns when detached, because getResources needs an attached fragment, and on a null
     * holder. Selected rows use text_generic_1 and the rest text_generic_5.
     */
    private void applyItemState(MenuItemHolder b, boolean selected)
    {
        if (getActivity() == null || b == null)
        {
            return;
        }

        // apply the selected look manually
        if (b.matchesPage(7) || b.matchesPage(10))
        {
            // settings and club terms items have text only
            b.label.setTextColor(getResources().getColor(selected ? R.color.text_generic_1 : R.color.text_generic_5));
        }
        else
        {
            b.label.setTextColor(getResources().getColor(selected ? R.color.text_generic_1 : R.color.text_generic_5));
            // The icon swap runs only for rows bound with a real icon view.
            b.icon.setImageResource(selected ? b.selectedIcon : b.normalIcon);
        }
    }

    /**
     * Reads the current page from MainActivity.getPage() and highlights its row; under any other
     * host it logs a warning and changes nothing.
     */
    public void refreshButtonStates()
    {
        log.logInfo("updateButtonStates");

        if (!(getActivity() instanceof MainActivity))
        {
            log.logWarning("updateButtonStates - unknwon state!");
            return;
        }

        updateSelection(((MainActivity)getActivity()).getPage());
    }

    private void updateTicketCounter(ArrayList<Show> shows)
    {
        // Returns while no rows are bound, that is before onCreateView has run.
        if (menuItemViews == null || menuItemViews.size() == 0)
        {
            return;
        }

        int totalTicketcount = countActiveTickets(shows);

        log.logInfo("updateActiveTicketCounter - " + totalTicketcount);

        for (View entry : menuItemViews)
        {
            if (!(entry.getTag() instanceof MenuItemHolder))
            {
                continue;
            }

            MenuItemHolder b = (MenuItemHolder)entry.getTag();

            // my tickets item
            if (b.pageId == 4)
            {
                if (totalTicketcount > 0)
                {
                    // Example: with 2 active tickets the label becomes text_x_y_4 formatted with
                    // the my tickets text and "2"; with 0 it goes back to the plain text.
                    b.label.setText(getString(R.string.text_x_y_4, getString(R.string.text_my_tickets), String.valueOf(totalTicketcount)));
                }
                else
                {
                    b.label.setText(getString(R.string.text_my_tickets));
                }

                // Only one row has page 4, so the loop stops once it is updated.
                break;
            }
        }
    }

    /**
     * Each bound row is selected exactly when its page id equals the argument, so an id with no
     * row clears every highlight.
     */
    public void updateSelection(int selectedPageId)
    {
        log.logInfo("updateButtonStates - selectedPageId: " + selectedPageId);

        for (View entry : menuItemViews)
        {
            if (!(entry.getTag() instanceof MenuItemHolder))
            {
                continue;
            }

            MenuItemHolder b = (MenuItemHolder)entry.getTag();
            applyItemState(b, b.pageId == selectedPageId);
        }
    }

    /**
     * Implemented by the target fragment or host activity; it receives the page id after any
     * redirect to 9 or 12.
     */
    public interface DrawerActionListener
    {
        void onDrawerPageSelected(int pageId, boolean userExplicitAction);
    }
}
