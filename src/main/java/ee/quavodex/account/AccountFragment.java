/*
 * Shows an account screen: a header holding a greeting, placed over a three-page ViewPager whose
 * pages scroll beneath it. Each page registers itself by position in tabFragments, so the header
 * can read and set that page's scroll when a tab is selected (handleHeaderForPageSelection).
 * clampHeaderScroll and applyHeaderScroll turn a scroll position into a header translation, and
 * that translation drives both the greeting's fade and the toolbar's color blend. Session events
 * from the event bus supply the user name for the greeting. The pager is built once per view, in a
 * call posted from onResume.
 */
package ee.quavodex.account;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.google.android.material.tabs.TabLayout;

import app.util.ScreenUtils;

import ee.quavodex.R;
import ee.quavodex.activity.BaseActivity;
import ee.quavodex.adapter.TabsPagerAdapter;
import ee.quavodex.dto.FragmentVisibilitySubscriber;
import ee.quavodex.dto.SessionResp;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.fragment.BaseFragment;
import ee.quavodex.util.ArgbEvaluator;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;

/**
 * Account screen with a greeting header and tabbed pages.
 */
public class AccountFragment extends BaseFragment implements  FragmentVisibilitySubscriber {

    /**
     * Bundle key for the selected tab position. It is written in onSaveInstanceState and read back
     * in onCreateView, so displayTabs can reselect that tab.
     */
    private static final String STATE_SELECTED_TAB = "ee.quavodex.STATE_SELECTED_TAB";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TabsPagerAdapter tabAdapter;

    /**
     * Page fragments indexed by pager position. Entries are filled by registerTabFragment and
     * cleared by unregisterTabFragment, so a slot is null until its page registers.
     */
    private HeaderScrollFragment[] tabFragments;
    /**
     * Last selected or requested tab. selectTab and the tab listener update it, and it survives
     * recreation through STATE_SELECTED_TAB.
     */
    private int selectedTab;

    private TextView greetingText;
    private String userName; // if null we have no session!

    /**
     * True when the view was created without saved state. onResume then delays the first
     * displayTabs by 300 ms instead of 0.
     */
    private boolean isInit;


    // Header & scroll constructs and methods

    private boolean fragmentVisible; // Last Visible state. True if fragment is visible
    private ViewGroup greetingLayout; // We animate greeting panel too

    protected View layoutTextHeader; // Labels inside header layout
    private ArgbEvaluator colorEvaluator;
    private Toolbar toolbar;
    /**
     * Screen height minus the status bar, measured in onCreateView. getScrollableHeight uses it.
     */
    private int screenHeight;
    /**
     * Negative: the header height in pixels times -1. It is the lowest header translation, reached
     * when the header is fully scrolled away.
     */
    protected float headerOffset; // Once scrolled we stop on this
    protected AccelerateInterpolator interpolator;
    protected View headerLayout; // Layout header - moved up and down

    // Creating, displaying, destroying


    public AccountFragment() {
        // Required public constructor
        selectedTab = 0;
        // Three slots, one for each page built by createTabFragments.
        this.tabFragments = new HeaderScrollFragment[3];
    }

    /**
     * Maps a header translation to 1 at rest and 0 when fully scrolled. Both values are negative,
     * e.g. -100 / -200 gives 1 - 0.5 = 0.5. The result is clamped at 0 but not at 1, so a positive
     * translation yields more than 1.
     */
    private float getScrollProgress (float headerScrollY) {
        return  Math.max(1f -  (headerScrollY / headerOffset), 0);
    }

    /**
     * List order sets the tab positions 0, 1 and 2. These are the same indices that tabFragments
     * and registerTabFragment use.
     */
    private ArrayList<Fragment> createTabFragments() {
        ArrayList<Fragment> list = new ArrayList<>();

        list.add(PersonalCodeFragment.newInstance());
        list.add(LoyaltyFragment.newInstance());
        list.add(AccountAddressFragment.newInstance(0));
        return list;
    }

    /**
     * Sets the greeting only when a name, the text view and the activity are present. With no
     * session the name is null, and the header is left as it is.
     */
    private void displayHeaderInfo(){
        log.logInfo("displayHeaderInfo");
        if (userName == null || greetingText == null || getActivity() == null) {
            return;
        }

        // Greet the user by name - a name is only present when we have a session
        greetingText.setText(getString(R.string.text_hello_x_1, userName));

        // Toolbar color is refreshed only while visible, so a hidden fragment does not repaint the
        // activity's shared toolbar.
        if (fragmentVisible) {
            refreshHeaderTransparency();
        }
    }

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    /**
     * Blends the toolbar background from transparent to colorPrimary as the header scrolls away.
     * At translation 0 the blend fraction is 1 - 1 = 0, giving fully transparent; at headerOffset
     * it is 1 - 0 = 1, giving the primary color. Unlike the greeting fade, no interpolator is
     * applied here.
     */
    private void updateToolbarTransparency(float headerScrollY) {
        if (getActivity() == null) {
            return; // Not attached or closing
        }

        // Toolbar background fades from transparent to the primary color as the header scrolls away
        float alpha = getScrollProgress(headerScrollY);

        // The toolbar belongs to the hosting BaseActivity and is looked up lazily. The cast
        // assumes the host is a BaseActivity.
        if (toolbar == null) {
            toolbar  = ((BaseActivity) getActivity()).getToolbar();
        }

        if (colorEvaluator == null) {
            colorEvaluator = new ArgbEvaluator();
        }

        float headerTransparency = 1 - alpha;

        @ColorInt int startColor = ContextCompat.getColor(getActivity(), android.R.color.transparent);
        @ColorInt int endColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);

        // ArgbEvaluator returns a boxed Object, so it is unboxed to the ARGB int here.
        int evaluated  = (Integer) colorEvaluator.evaluate(headerTransparency, startColor, endColor);
        Drawable backgroundColorShader = new ColorDrawable(evaluated);

        toolbar.setBackground(backgroundColorShader);

        log.logInfo("updateToolbarTransparency - currentHeaderScroll: " + headerScrollY + " alpha " + alpha);
    }

    // Lets the header scroll up down, sets transparency
    protected void applyHeaderScroll(float scrollDistance) {
        // These views exist only between onCreateView and the end of the view's life. Calls
        // outside that window do nothing.
        if (headerLayout == null || layoutTextHeader == null ||greetingLayout == null) {
            return;
        }

        headerLayout.setTranslationY(scrollDistance);
        float alpha = getScrollProgress(scrollDistance);
        // AccelerateInterpolator(2.5) raises the progress to the fifth power, so the greeting
        // fades early. Progress 0.5 gives an alpha of 0.03125.
        alpha = interpolator.getInterpolation(alpha);
        this.greetingLayout.setAlpha(alpha);

        updateToolbarTransparency(scrollDistance);
    }

    /**
     * Turns a downward content scroll into a header translation that never goes past headerOffset.
     * With an offset of -200, an input of 50 gives -50 and an input of 300 gives -200. Negative
     * input gives a positive result, which is not capped.
     */
    protected float clampHeaderScroll(int endScrollY) {
        // Negate the scroll and limit it to the header offset
        return Math.max(endScrollY * -1, headerOffset);
    }

    // Starts the pager with fragments

    public void displayTabs() {

        // The adapter check makes this run once per view. onResume posts this method on every
        // resume, and onDestroyView resets tabAdapter so that a new view builds its pager again.
        if (getActivity() == null || viewPager == null || tabAdapter != null) {
            return;
        }

        log.logInfo("displayTabs");

        // Tabs
        ArrayList<Fragment> list = createTabFragments();

        this.tabAdapter = new TabsPagerAdapter(getContext(), getChildFragmentManager(), list);

        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tab selection records the position, realigns the header with the chosen page's scroll,
        // and hides the soft keyboard.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                handleHeaderForPageSelection(selectedTab);

                AppUtils.closeKeyboard(getContext(), getActivity().getWindow().getDecorView());
            }
        });

        // Reselects the saved or requested tab once the tabs exist.
        selectTab(selectedTab);
    }

    // How far the header is scrolled up, as a positive value

    public int getHeaderScrollY() {
        // Translation is negative when the header moves up, so it is negated. A translation of
        // -120 gives 120.
        return (int) (headerLayout.getTranslationY() * -1f);
    }

    public float getHeaderOffset() {
        return headerOffset;
    }

    /**
     * Screen height left below the header; headerLayout must already be laid out.
     */
    public int getScrollableHeight() {
        return screenHeight - headerLayout.getHeight();
    }

    protected HeaderScrollFragment getSelectedTabFragment() {

        if (viewPager == null) {
            return null;
        }

        return getTabFragment(viewPager.getCurrentItem());
    }

    protected HeaderScrollFragment getTabFragment(int position) {
        if (tabFragments == null) {
            log.logInfo("getSelectedTabFragment: tabFragments == null, aborting!");
            return null;
        }

        // Only the upper bound is checked, so a negative position still indexes the array
        // directly.
        if (position >= tabFragments.length) {
            log.logInfo("getSelectedTabFragment: invalid position - position: " + position + ", tabFragments.length: " + tabFragments.length);
            return null;
        }

        log.logInfo("getSelectedTabFragment at " + position + " is " + tabFragments[position]);

        return tabFragments[position];
    }

    /**
     * Keeps the header and the newly shown page consistent. A page whose scroll range is smaller
     * than the header height (e.g. 150 < 200) cannot hide the header, so the header returns to 0.
     * If the header is scrolled further than the page's content (header 120, page 40), the page is
     * scrolled to 120. Otherwise the page keeps its own scroll.
     */
    protected void handleHeaderForPageSelection(int position) {
        HeaderScrollFragment scrollFragment = getTabFragment(position);

        if (scrollFragment == null || headerLayout == null) {
            log.logWarning("handleHeaderForPageSelection: Invalid values, aborting. handleHeaderForPageSelection: " + scrollFragment + ", layoutHeader: " + headerLayout);
            return;
        }

        int currentScrollY = (int) (headerLayout.getTranslationY() * -1f);
        int fragmentMaxScrollY = scrollFragment.getScrollRange();
        int fragmentCurrentScrollY = scrollFragment.getScrollOffset();
        if (fragmentMaxScrollY < Math.abs(headerOffset)) {
            // Fragment has no scroll support, move header back
            log.logInfo("handleHeaderForPageSelection: Fragment + " + scrollFragment.getClass().getSimpleName() + " doesn't support the scroll");
            applyHeaderScroll(0);
        }
        else if (currentScrollY > fragmentCurrentScrollY) {
            // Header above fragment, we need to scroll the Fragment - update nested scroll Y
            log.logInfo("handleHeaderForPageSelection: Fragment " + scrollFragment.getClass().getSimpleName() + " needs to be scrolled up");
            scrollFragment.setScrollOffset(currentScrollY);
        }
        else {
            log.logInfo("handleHeaderForPageSelection: Fragment " + scrollFragment.getClass().getSimpleName() + " can retain its current scroll");
        }
    }

    /**
     * The position must be below tabFragments.length (3), or the array store throws. A later
     * registration at the same position replaces the earlier one.
     */
    public void registerTabFragment(HeaderScrollFragment scrollFragment, int position) {

        if (tabFragments == null) {
            log.logInfo("registerTabFragment: tabFragments == null");
            return;
        }

        tabFragments[position] = scrollFragment;
        log.logInfo("registerTabFragment: " + scrollFragment.getClass().getSimpleName() + " at " + position);
    }

    /**
     * The position is stored even when no tab exists for it yet, so displayTabs can select it once
     * the tabs are built. getTabAt can return null, hence the check.
     */
    public void selectTab(int position) {
        selectedTab = position;

        if (position < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);

            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Matches by identity and clears only the first slot holding this instance.
     */
    public void unregisterTabFragment(HeaderScrollFragment scrollFragment) {
        if (tabFragments == null) {
            return;
        }

        // Remove references from array

        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] == scrollFragment) {
                log.logInfo("unregisterTabFragment: " + scrollFragment.getClass().getSimpleName() + " at " + i);
                tabFragments[i] = null;
                break;
            }
        }

    }

    /**
     * getHeaderScrollY truncates to int, so the translation passed on may differ from the real one
     * by less than a pixel.
     */
    public void refreshHeaderTransparency() {
        if (headerLayout == null) {
            return;
        }

        updateToolbarTransparency(getHeaderScrollY() * -1);
    }

    // Layout

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        log.logInfo("onCreateView" );

        // The second element of the screen size is used as the height.
        this.screenHeight = ScreenUtils.getScreenSize(getActivity())[1] - ScreenUtils.getStatusBarHeight(getActivity());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.account_fragment_layout, container, false);

        tabLayout = view.findViewById(R.id.tab_account_browse);
        tabLayout.setTabMode(1);
        viewPager = view.findViewById(R.id.viewpager_account_browse);
        // With three pages, a limit of 2 keeps every page alive from any position, so registered
        // tabFragments entries stay available while the view exists.
        viewPager.setOffscreenPageLimit(2);

        greetingText = view.findViewById(R.id.text_account_greeting_1);
        greetingLayout = view.findViewById(R.id.layout_text_account_greeting);

        // Header Scroll / Alignment

        this.interpolator = new AccelerateInterpolator(2.5f);

        // Negated so that it lines up with the header's negative translation when scrolled up.
        headerOffset = getResources().getDimensionPixelSize(R.dimen.account_header_height) * -1;
        this.headerLayout = view.findViewById(R.id.layout_account_header);
        this.layoutTextHeader = view.findViewById(R.id.layout_account_text_header);

        // Event subscriptions

        ApolloDataManager.subscribeFragment(this);

        // The subscription made above lasts for the view's lifetime and is ended in onDestroyView.
        isInit = savedInstanceState == null; // First launch after creating activity

        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt(STATE_SELECTED_TAB);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.logInfo("onDestroyView" );
        ApolloDataManager.unsubscribeFragment(this);
        // Cleared so that the next view's displayTabs passes its guard and attaches a fresh
        // adapter.
        tabAdapter = null;
    }

    /**
     * Passes visibility changes to the selected page. PersonalCodeFragment is told about both
     * states. When the screen becomes visible, the address or loyalty page loads without forcing,
     * and the header is redrawn.
     */
    @Override
    public void onFragmentVisibilityChanged(boolean isVisible) {
        log.logInfo("onFragmentVisibilityChanged: " + isVisible);
        fragmentVisible = isVisible;

        HeaderScrollFragment fragment = getSelectedTabFragment();

        if (fragment instanceof PersonalCodeFragment) {
            ((PersonalCodeFragment) fragment).updateOnVisibility(isVisible);
        }

        if (!isVisible)
            return; // We're heading into background

        // We became visible, make sure there are no empty areas

        if (fragment instanceof AccountAddressFragment) {
            ((AccountAddressFragment)fragment).loadDataIfNeeded(false);
        }
        else if (fragment instanceof LoyaltyFragment) {
            ((LoyaltyFragment)fragment).loadLoyaltyData(false);
        }

        // Header Alpha if needed
        displayHeaderInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        log.logInfo("onResume - isInit: " + isInit);

        View view = getActivity().getWindow().getDecorView();
        // Posting to the decor view runs displayTabs after the current frame. The first launch
        // waits 300 ms, and later resumes run on the next message.
        view.postDelayed(this::displayTabs, this.isInit ? 300 : 0);
        displayHeaderInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }

    // Callbacks

    @Subscribe
    public void onSessionState(SessionResp resp) {
        log.logInfo("onSessionState: " + resp);

        // Without a context the user name cannot be resolved, so the event is ignored and the
        // previous name is kept.
        if (getContext() == null) {
            return; // We need the context to resolve the user name
        }

        this.userName = resp.hasSession() ? resp.getUserName(getContext()) : null;
        displayHeaderInfo();
    }

}
