/*
 * Hosts one page fragment at a time in the page container under a fixed tag, picked by page
 * number: 1 schedule, 2 coming soon, 3 profile, 4 my tickets, 7 settings, 9 login, 10 terms, 11
 * shops and cinemas, 12 play services. Every switch goes through showDrawerPage. It closes the
 * drawer and area list, tells the old and new pages of their visibility, replaces the fragment and
 * refreshes the toolbar, title and drawer buttons. Launch and new intents go through handleIntent.
 * While created, the activity is registered with the app session, whose events bring schedule area
 * data and dialog results.
 */
package ee.quavodex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.account.AccountFragment;
import ee.quavodex.adapter.AreaAdapter;
import ee.quavodex.dto.AreaChoice;
import ee.quavodex.dto.DrawerStateListener;
import ee.quavodex.dto.DrawerStateProvider;
import ee.quavodex.dto.FragmentVisibilitySubscriber;
import ee.quavodex.dto.ScheduleEventDataResp;
import ee.quavodex.fragment.ComingSoonFragment;
import ee.quavodex.fragment.DrawerFragment;
import ee.quavodex.fragment.LoginFragment;
import ee.quavodex.fragment.MyTicketsParentFragment;
import ee.quavodex.fragment.PlayServicesFragment;
import ee.quavodex.fragment.SettingsFragment;
import ee.quavodex.fragment.ShopsCinemasFragment;
import ee.quavodex.fragment.TermsFragment;
import ee.quavodex.schedule.ScheduleFragment;
import ee.quavodex.util.AppPreferences;

import java.util.ArrayList;

/**
 * The program's start: hosts the drawer and its pages, the theatre-area dropdown, and routes
 * notification taps and app links to their page.
 */
public class MainActivity extends BaseActivity
        implements DrawerFragment.DrawerActionListener, DrawerStateProvider, AreaAdapter.OnAreaSelectedListener
{
    private DrawerLayout drawerLayout;
    private RecyclerView areaList;
    private AreaAdapter areaAdapter;
    private DrawerFragment drawerFragment;
    /**
     * Listeners added through subscribeDrawerStateListener; each is told when the drawer has fully
     * opened.
     */
    private final ArrayList<DrawerStateListener> drawerStateListeners = new ArrayList<>();

    /**
     * The page number that createPage and updateSectionTitle work from; 1 by default, and kept
     * across recreation through the saved state.
     */
    private int page = 1;
    /**
     * 1 while the area list is showing, 0 while it is hidden; only setAreaDropdownState writes it.
     */
    private int areaDropdownState = 0;
    /**
     * Follows the last hideToolbar or showToolbar call; showDrawerPage always resets it to shown.
     */
    private boolean toolbarHidden = false;

    /**
     * Opens My tickets on the ticket of the given show, e.g. after a successful payment.
     */
    public static void startNavigateToTickets(Activity activity, Show showWithTicketsOnly)
    {
        // Forwards to openTicketForShow unchanged.
        openTicketForShow(activity, showWithTicketsOnly);
    }

    public static void openTicketForShow(Activity activity, Show show)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and clears the
        // activities above it, so the extra arrives through onNewIntent rather than a new
        // onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // handleIntent reads this show back and opens MyTicketDetailsActivity with its ID.
        intent.putExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS", show);
        activity.startActivity(intent);
    }

    /**
     * Opens My tickets on the seen tab.
     */
    public static void openMyTickets(Activity activity)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A boolean marker: handleIntent then opens My tickets and switches it to tab 1.
        intent.putExtra("ee.quavodex.EXTRA_SEEN_TICKETS", true);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        setupToolbar(getString(R.string.page_schedule), false);
        getToolbar().setNavigationIcon(R.drawable.ic_drawer_list);
        // The listener reads drawerLayout only when tapped, after it has been assigned below.
        getToolbar().setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        // Opens the area list only on page 1; for example, page 1 with state 0 gives 1, while
        // state 1 or any other page gives 0.
        getToolbar().setOnClickListener(v -> setAreaDropdownState(areaDropdownState == 1 || page != 1 ? 0 : 1));

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                // Iterates over a copy, so a listener may subscribe or unsubscribe from inside its
                // callback without a ConcurrentModificationException.
                for (DrawerStateListener listener : new ArrayList<>(drawerStateListeners))
                {
                    listener.onDrawerOpened();
                }
            }
        });

        areaList = findViewById(R.id.recycler_areas);
        areaList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no areas; onScheduleEventData fills it once schedule data arrives.
        areaAdapter = new AreaAdapter(this, new ArrayList<>(), null, this);
        areaList.setAdapter(areaAdapter);

        // After recreation the fragment manager brings back the drawer and page fragments itself.
        // So only the page number and the drawer reference are restored here, and the launch
        // intent isn't handled a second time.
        if (savedInstanceState != null)
        {
            page = savedInstanceState.getInt("ee.quavodex.STATE_PAGE", 1);
            drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentByTag("ee.quavodex.TAG_DRAWER");
        }
        else
        {
            drawerFragment = (DrawerFragment) DrawerFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_drawer_container, drawerFragment, "ee.quavodex.TAG_DRAWER").commitNow();
            showDrawerPage(1);
            // Only a fresh start handles the launch intent here; later intents come through
            // onNewIntent.
            handleIntent(getIntent());
        }
        // Paired with unregister in onDestroy; the @Subscribe methods below receive events only in
        // between.
        getAppSession().register(this);
        // The main screen loads what its pages show; other activities only refresh on restore.
        getAppSession().updateBaseDataIfNeeded(false);
        getAppSession().updateTicketsIfNeeded(false);
    }

    @Override
    protected void onDestroy()
    {
        getAppSession().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // started with.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, with 1 as the default.
        outState.putInt("ee.quavodex.STATE_PAGE", page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started by the app link handler go back to it.
        getSharingController().getAppLinkHandler().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Subscribe
    public void onDialogResult(DialogEvent event)
    {
        getSharingController().getAppLinkHandler().handleDialogResult(this, event);
    }

    @Subscribe
    public void onScheduleEventData(ScheduleEventDataResp resp)
    {
        // Each schedule data event replaces both the dropdown's areas and its selected area.
        areaAdapter.setAreas(resp.getAreaChoices(), resp.getSelectedAreaChoice(), true);
    }

    /**
     * Notification taps and ticket links land on their page; anything else may be an app link.
     */
    private void handleIntent(Intent intent)
    {
        // Only the first matching case acts; an intent that matches none goes to the app link
        // handler.
        if (isVoucherNotification(intent))
        {
            // Page 3 is the profile; selectDrawerItem sends a logged-out user to login instead.
            selectDrawerItem(3);
        }
        else if (hasSeenTickets(intent))
        {
            selectDrawerItem(4);
            // The page replace is only scheduled at this point; running the pending transactions
            // now lets getPageFragment find the new MyTicketsParentFragment before selectTab is
            // called.
            getSupportFragmentManager().executePendingTransactions();
            ((MyTicketsParentFragment) getPageFragment()).selectTab(1);
        }
        else if (hasShowWithTickets(intent))
        {
            selectDrawerItem(4);
            // Without the extra the user still lands on My tickets, just without the details
            // screen.
            Show show = (Show) intent.getSerializableExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS");
            if (show != null)
            {
                Intent details = new Intent(this, MyTicketDetailsActivity.class);
                // Only the show's ID is passed on, not the show itself.
                details.putExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS_ID", show.getID());
                startActivity(details);
            }
        }
        else
        {
            getSharingController().getAppLinkHandler().handleNewIntent(this, intent);
        }
    }

    @Override
    public void onDrawerPageSelected(int pageId, boolean userExplicitAction)
    {
        // Drawer selections go straight to showDrawerPage, so unlike selectDrawerItem they aren't
        // redirected to login here.
        showDrawerPage(pageId);
    }

    public void showDrawerPage(int pageId)
    {
        drawerLayout.closeDrawer(GravityCompat.START);
        // The area list belongs to page 1, so every switch closes it.
        setAreaDropdownState(0);
        // Looked up before the replace, so the outgoing page can be told it's now hidden.
        Fragment previous = getPageFragment();
        if (previous instanceof FragmentVisibilitySubscriber)
        {
            ((FragmentVisibilitySubscriber) previous).onFragmentVisibilityChanged(false);
        }
        // Set before updateSectionTitle below, which reads page.
        page = pageId;
        Fragment fragment = createPage(pageId);
        // commit runs later on the main thread, so for the rest of this method getPageFragment
        // still returns the previous page.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_PAGE").commit();
        // The new page hears it's visible at once, before its transaction has run.
        if (fragment instanceof FragmentVisibilitySubscriber)
        {
            ((FragmentVisibilitySubscriber) fragment).onFragmentVisibilityChanged(true);
        }
        // My profile fades the toolbar out over its header; other pages have it in its colour.
        getToolbar().setBackgroundResource(R.color.colorPrimary);
        // Each switch starts with the toolbar visible, undoing any hideToolbar call by the
        // previous page.
        showToolbar(false);
        updateSectionTitle();
        updateDrawerFragment();
    }

    private Fragment createPage(int pageId)
    {
        // Any number without a case, 1 included, gives the schedule page.
        switch (pageId)
        {
            case 2: return ComingSoonFragment.newInstance();
            case 3: return AccountFragment.newInstance();
            case 4: return MyTicketsParentFragment.newInstance();
            case 7: return SettingsFragment.newInstance();
            case 9: return LoginFragment.newInstance(false, null, null, null, 1);
            case 10: return TermsFragment.newInstance();
            case 11: return ShopsCinemasFragment.newInstance();
            case 12: return PlayServicesFragment.newInstance();
            default: return ScheduleFragment.newInstance();
        }
    }

    private Fragment getPageFragment()
    {
        return getSupportFragmentManager().findFragmentByTag("ee.quavodex.TAG_PAGE");
    }

    public void selectDrawerItem(int pageId)
    {
        // For example, selectDrawerItem(3) while logged out shows page 9, the login page.
        if (pageId == 3 && !getAppSession().isLoggedIn())
        {
            pageId = 9;
        }
        showDrawerPage(pageId);
    }

    public int getPage()
    {
        return page;
    }

    public void updateDrawerFragment()
    {
        // Skipped while the drawer fragment has no view.
        if (drawerFragment != null && drawerFragment.getView() != null)
        {
            drawerFragment.refreshButtonStates();
        }
    }

    public void updateSectionTitle()
    {
        // pages and titles are parallel arrays: the title at the index where pages holds the
        // current page is used, and a number not listed keeps the previous title.
        int[] pages = {1, 2, 3, 4, 7, 9, 10, 11, 12};
        int[] titles = {R.string.page_schedule, R.string.page_coming_soon, R.string.page_profile, R.string.page_my_tickets,
                R.string.page_settings, R.string.page_login, R.string.page_club_terms, R.string.page_shops_cinemas,
                R.string.page_shops_cinemas};
        for (int i = 0; i < pages.length; i++)
        {
            if (pages[i] == page)
            {
                getToolbar().setTitle(titles[i]);
            }
        }
        // The page's own title, such as the chosen schedule day, once its data is shown.
        Fragment fragment = getPageFragment();
        // Only pages 1 and 2 can supply a title of their own, and a null from them keeps the fixed
        // title set above.
        String title = page == 1 && fragment instanceof ScheduleFragment ? ((ScheduleFragment) fragment).getFilterTitle()
                : page == 2 && fragment instanceof ComingSoonFragment ? ((ComingSoonFragment) fragment).getScreenTitle() : null;
        if (title != null)
        {
            getToolbar().setTitle(title);
        }
    }

    /**
     * After logout the pages that showed the customer's data start over from Now showing.
     */
    public void resetMainContent()
    {
        showDrawerPage(1);
    }

    public void onContentDisplayed()
    {
        log.debug("onContentDisplayed - page " + page);
    }

    public AccountFragment getAccountFragment()
    {
        Fragment fragment = getPageFragment();
        // Null unless the profile page is the one showing.
        return fragment instanceof AccountFragment ? (AccountFragment) fragment : null;
    }

    /**
     * Applies the chosen language in attachBaseContext once the user has picked one.
     */
    public boolean isLocationAvailable(Context context)
    {
        // True only once a language has been stored in the app preferences.
        return AppPreferences.hasLanguage(context);
    }

    public int getAreaDropdownState()
    {
        return areaDropdownState;
    }

    /**
     * 1 shows the theatre-area list under the toolbar, 0 hides it.
     */
    public void setAreaDropdownState(int state)
    {
        areaDropdownState = state;
        // GONE takes the list out of layout, so the content below it moves up.
        areaList.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAreaSelected(AreaChoice area)
    {
        // The new area is stored before the update is requested, so the stored choice is already
        // current when the update runs.
        AppPreferences.setLastTheatreAreaAndChoice(this, area.getArea().getID(), area.getId());
        setAreaDropdownState(0);
        getAppSession().updateBaseDataIfNeeded(true);
    }

    public void hideToolbar(boolean animate)
    {
        // isToolbarHidden reports this flag, not the view's own visibility.
        toolbarHidden = true;
        getToolbar().setVisibility(View.GONE);
    }

    public void showToolbar(boolean animate)
    {
        toolbarHidden = false;
        getToolbar().setVisibility(View.VISIBLE);
    }

    public boolean isToolbarHidden()
    {
        return toolbarHidden;
    }

    @Override
    public void subscribeDrawerStateListener(DrawerStateListener listener)
    {
        // There is no duplicate check, so a listener added twice is told twice per opening.
        drawerStateListeners.add(listener);
    }

    @Override
    public void unsubscribeDrawerStateListener(DrawerStateListener listener)
    {
        // Removes the first occurrence only; a listener that isn't present is ignored.
        drawerStateListeners.remove(listener);
    }
}
