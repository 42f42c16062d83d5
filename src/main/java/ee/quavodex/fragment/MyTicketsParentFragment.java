package ee.quavodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ee.quavodex.R;
import ee.quavodex.adapter.TabPagerAdapter;

/**
 * Hosts the upcoming and seen ticket tabs over a ViewPager; tab index matches the page index.
 */
public class MyTicketsParentFragment extends BaseFragment {

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private int selectedTab;

	public static MyTicketsParentFragment newInstance() {
		return new MyTicketsParentFragment();
	}

	public void selectTab(int ticketsType) {
		// Only indices 0 and 1 exist; larger values are ignored. Negative values are not checked.
		if (ticketsType < 2) {
			tabLayout.x(ticketsType).l();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedTab = savedInstanceState != null ? savedInstanceState.getInt("ee.quavodex.fragment.STATE_SELECTED_TAB") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_tickets_parent_fragment_layout, container, false);

		// Initialise the TabLayout
		tabLayout = (TabLayout) view.findViewById(R.id.tab_tickets);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		// Add the upcoming tab
		TabLayout.Tab myTicketsTab = tabLayout.y();
		myTicketsTab.s(R.string.tab_upcoming);
		tabLayout.d(myTicketsTab);

		// Add the seen tab
		TabLayout.Tab allBookingsTab = tabLayout.y();
		allBookingsTab.s(R.string.title_seen);
		tabLayout.d(allBookingsTab);

		// Listen to when the tabs are clicked
		tabLayout.setOnTabSelectedListener(new TabLayout.d_2() {

			@Override
			public void a(TabLayout.Tab tab) {
				log.debug("onTabReselected: " + tab.h());
			}

			@Override
			public void b(TabLayout.Tab tab) {
				log.debug("onTabUnselected: " + tab.h());
			}

			@Override
			public void c(TabLayout.Tab tab) {
				log.debug("onTabSelected: " + tab.h());
				// selectedTab tracks the user's choice so it can be saved across re-creation.
				selectedTab = tab.f();
				viewPager.setCurrentItem(selectedTab);
			}

		});

		// Initialise the ViewPager
		viewPager = (ViewPager) view.findViewById(R.id.pager_tickets_fragment);

		// Initialise a TabPagerAdapter for this ViewPager
		TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager());
		viewPager.setAdapter(adapter);

		// Ensure that the TabLayout indicator remains in sync
		viewPager.c(new ViewPager.j_2() {

			@Override
			public void d(int position, float positionOffset, int positionOffsetPixels) {
				// Nothing
			}

			@Override
			public void g(int position) {
				// Nothing
			}

			@Override
			public void k(int position) {
				// A page swipe selects the matching tab, so tab and pager stay in step both ways.
				tabLayout.x(position).l();
			}

		});

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the tab we are currently on
		outState.putInt("ee.quavodex.fragment.STATE_SELECTED_TAB", selectedTab);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Force the initially selected tab again
		tabLayout.x(selectedTab).l();
		viewPager.setCurrentItem(selectedTab);
	}
}
