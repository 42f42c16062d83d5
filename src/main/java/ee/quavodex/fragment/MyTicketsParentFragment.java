/*
 * Hosts two tabs, upcoming and seen, above a ViewPager whose child pages come from
 * TabPagerAdapter, and keeps the tab strip and the pager on the same position. A tab click records
 * its position in selectedTab and moves the pager; a swipe selects the matching tab, which runs
 * the same tab listener. selectedTab is written to the saved state bundle and applied again once
 * the view exists, so the chosen tab survives recreation.
 */
package ee.quavodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ee.quavodex.R;
import ee.quavodex.adapter.TabPagerAdapter;

public class MyTicketsParentFragment extends BaseFragment {

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private int selectedTab;

	public static MyTicketsParentFragment newInstance() {
		return new MyTicketsParentFragment();
	}

	/**
	 * Only positions 0 and 1 exist, so a value of 2 or more is ignored. This needs onCreateView to
	 * have run first, because tabLayout is assigned there.
	 */
	public void selectTab(int ticketsType) {
		if (ticketsType < 2) {
			tabLayout.getTabAt(ticketsType).select();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh instance starts on position 0, the upcoming tab; a recreated one takes the
		// position that onSaveInstanceState stored.
		selectedTab = savedInstanceState != null ? savedInstanceState.getInt("ee.quavodex.fragment.STATE_SELECTED_TAB") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_tickets_parent_fragment_layout, container, false);

		// Initialise the TabLayout
		tabLayout = (TabLayout) view.findViewById(R.id.tab_tickets);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		// Add the upcoming tab
		TabLayout.Tab myTicketsTab = tabLayout.newTab();
		myTicketsTab.setText(R.string.tab_upcoming);
		tabLayout.addTab(myTicketsTab);

		// Add the seen tab
		TabLayout.Tab allBookingsTab = tabLayout.newTab();
		allBookingsTab.setText(R.string.title_seen);
		tabLayout.addTab(allBookingsTab);

		// Listen to when the tabs are clicked
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				log.debug("onTabReselected: " + tab.getText());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				log.debug("onTabUnselected: " + tab.getText());
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				log.debug("onTabSelected: " + tab.getText());
				// Recording the position here is what onSaveInstanceState later persists.
				selectedTab = tab.getPosition();
				viewPager.setCurrentItem(selectedTab);
			}

		});

		// Initialise the ViewPager
		viewPager = (ViewPager) view.findViewById(R.id.pager_tickets_fragment);

		// Initialise a TabPagerAdapter for this ViewPager
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);

		// Ensure that the TabLayout indicator remains in sync
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Nothing
			}

			@Override
			public void onPageScrollStateChanged(int position) {
				// Nothing
			}

			@Override
			public void onPageSelected(int position) {
				// Selecting the tab runs onTabSelected, which updates selectedTab and calls
				// setCurrentItem with the page already shown, so the pager does not move again.
				tabLayout.getTabAt(position).select();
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
		tabLayout.getTabAt(selectedTab).select();
		// This runs after onCreateView, so both views and their listeners exist. Tab 0 is already
		// selected when it is first added, so selecting it again does not run onTabSelected;
		// setting the pager directly covers that case.
		viewPager.setCurrentItem(selectedTab);
	}
}
