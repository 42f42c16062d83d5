package ee.quavodex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import app.util.CalendarUtils;
import app.util.ScreenUtils;

import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.MyTicketDetailsActivity;
import ee.quavodex.adapter.TicketAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.MyTicketsResponse;
import ee.quavodex.dto.SessionResp;
import ee.quavodex.ui.SwipeRefreshMultiChildLayout;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;

/**
 * One tab of the ticket list. ticketsType picks the shows: 1 for shows not yet ended, 2 for shows
 * that have ended.
 */
public class MyTicketsFragment extends BaseFragment implements TicketAdapter.OnShowSelectedListener {

	private boolean isRefreshing;
	private SwipeRefreshMultiChildLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private TicketAdapter adapter;
	private ViewGroup emptyLayout2;
	private TextView loginTextView;
	private TextView separatorTextView;
	private int ticketsType;

	/**
	 * Keeps shows by end time: ended ones only for type 2, the rest only for type 1. Any other
	 * type gives an empty list, and so does null input.
	 */
	private ArrayList<Show> filterShows(ArrayList<Show> apolloShows) {
		ArrayList<Show> shows2Return = new ArrayList<>();

		if (apolloShows != null) {
			for (Show s : apolloShows) {
				if (CalendarUtils.isPastString(s.getDttmShowEnd())) {
					if (ticketsType == 2) {
						shows2Return.add(s);
					}
				} else {
					if (ticketsType == 1) {
						shows2Return.add(s);
					}
				}
			}
		}

		return shows2Return;
	}

	/**
	 * Handles the button action in the empty list to log in.
	 * @param v The clicked view.
	 */
	private void onLoginClicked(View v) {
		startLogin();
	}

	/**
	 * The user wants to buy tickets.
	 */
	private void onBuyTicketClicked(View v) {
		openBuyTicket();
	}

	private void onRefresh() {
		log.debug("Refreshing");
		// The flag is set before loading so the progress indicator clears when the update event
		// arrives.
		isRefreshing = true;
		loadData(true);
	}

	private void reloadTicketsSilently() {
		// Passes false, so the data manager can skip fetching.
		ApolloDataManager.getInstanceForFragment(this).updateTicketsIfNeeded(false);
	}

	private void notifyMainActivity() {
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.updateDrawerFragment();
		}
	}

	private void loadData(boolean isForceFetch) {
		log.debug("loadData: " + isForceFetch);
		ApolloDataManager dataManager = ApolloDataManager.getInstanceForFragment(this);
		dataManager.updateTicketsIfNeeded(isForceFetch);
	}

	/**
	 * Create a new instance with the type for display in the tabs.
	 */
	public static MyTicketsFragment newInstance(int ticketsType) {
		MyTicketsFragment myTicketsFragment = new MyTicketsFragment();

		// Set the type of tickets that will be displayed on the tab.
		Bundle args = new Bundle();
		args.putInt("ee.quavodex.ARG_TICKETS_TYPE", ticketsType);
		myTicketsFragment.setArguments(args);

		return myTicketsFragment;
	}

	/**
	 * The empty layout and the list are always shown one at a time. The login link and its
	 * separator appear only when the list is empty and login options are wanted.
	 */
	private void setEmptyVisibility(boolean isVisible, boolean isShowLoginOptions) {
		// Show the layout that asks them to login if they do not login.
		emptyLayout2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		loginTextView.setVisibility((isVisible && isShowLoginOptions) ? View.VISIBLE : View.GONE);
		separatorTextView.setVisibility((isVisible && isShowLoginOptions) ? View.VISIBLE : View.GONE);

		// Show the recyclerView if not visible, or vice-versa.
		recyclerView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}

	private void openBuyTicket() {
		log.debug("startBuyTicket");

		// Show the buy tickets tab
		if (getActivity() instanceof DrawerFragment.DrawerActionListener) {
			((DrawerFragment.DrawerActionListener) getActivity()).onDrawerPageSelected(1, false);
		}

		// Posted so the drawer update runs after the page switch has been handled.
		emptyLayout2.post(new Runnable() {
			public void run() {
				notifyMainActivity();
			}
		});
	}

	private void startLogin() {
		log.debug("startLogin");
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	/**
	 * Display the tickets in the recyclerView.
	 */
	public void displayTickets(ArrayList<Show> shows) {
		// shows.size() is read here before the null check below, so null input throws here.
		log.debug("display Tickets: " + shows.size());

		if ((getActivity() != null) && (shows != null)) {
			// The adapter and its decoration and recycle listener are set up once per view; later updates
			// only replace its data.
			if (adapter == null) {
				adapter = new TicketAdapter(getActivity(), shows, this, ticketsType);

				recyclerView.setAdapter(adapter);
				recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
				recyclerView.setRecyclerListener(adapter.getRecycledListener());
			} else {
				adapter.setShows(shows, true);
			}

			// If there are no shows, then display a message.
			setEmptyVisibility(shows.size() == 0, !ApolloDataManager.getInstanceForFragment(this).hasCustomer());
		}
	}

	@Override
	public void onShowSelected(Show show) {
		log.debug("onItemClicked");

		// Only upcoming tickets (type 1) open the details screen; taps on seen shows are ignored.
		if (ticketsType == 1) {
			Intent intent = new Intent(getActivity(), MyTicketDetailsActivity.class);
			intent.putExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS_ID", show.getID());
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		ticketsType = getArguments().getInt("ee.quavodex.ARG_TICKETS_TYPE");

		if (savedInstanceState != null) {
			// Keep refreshing if it was refreshing before, or if there is no data yet.
			isRefreshing = savedInstanceState.getBoolean("ee.quavodex.fragment.STATE_IS_REFRESHING")
					|| !ApolloDataManager.getInstanceForFragment(this).hasMyTicketsData();
		} else {
			isRefreshing = !ApolloDataManager.getInstanceForFragment(this).hasMyTicketsData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_tickets_fragment_layout, container, false);
		swipeRefreshLayout = (SwipeRefreshMultiChildLayout) view.findViewById(R.id.activity_swipe_refresh_layout);

		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_my_tickets);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);

		emptyLayout2 = (ViewGroup) view.findViewById(R.id.layout_my_tickets_empty);

		loginTextView = (TextView) view.findViewById(R.id.text_my_tickets_login);
		loginTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLoginClicked(v);
			}
		});
		separatorTextView = (TextView) view.findViewById(R.id.text_my_tickets_separator_word);

		TextView btnActionTextView = (TextView) view.findViewById(R.id.text_my_tickets_buy_a_ticket);
		btnActionTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBuyTicketClicked(v);
			}
		});

		setEmptyVisibility(false, false);

		// Subscribe so that new data is displayed immediately.
		ApolloDataManager.subscribeFragment(this);

		// Handles when the data needs to be refreshed (background AND forced)
		swipeRefreshLayout.setProgressViewOffset(false, 0, ScreenUtils.getToolBarHeight(getActivity()));
		swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
		swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

		swipeRefreshLayout.setRefreshing(isRefreshing);
		log.debug("isRefreshing: " + isRefreshing);

		// A non-forced load; a cached response may be delivered through onMyTicketsDataUpdated.
		loadData(false);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApolloDataManager.unsubscribeFragment(this);
		adapter = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		log.debug("onHiddenChanged - hidden: " + hidden);

		/*
		 * This MyTickets page can be running in the background, so if it is
		 * resumed then refresh the data.
		 */
		if (!hidden && (swipeRefreshLayout != null)) {
			// Posted so the reload runs after the visibility change is done.
			swipeRefreshLayout.post(new Runnable() {
				public void run() {
					reloadTicketsSilently();
				}
			});
		}
	}

	/**
	 * Called when the tickets data has been updated; filters, sorts and
	 * displays the shows.
	 */
	@Subscribe
	public void onMyTicketsDataUpdated(MyTicketsResponse event) {
		log.debug("onMyTicketsDataUpdated, isFromCache: " + event.isFromCache());

		// Filter out only the shows for this type of tickets.
		ArrayList<Show> shows = filterShows(event.getShowsWithTickets());

		// Sort the shows by their start date.
		AppUtils.sortShowsByStartDescending(shows);

		// Only the background-update response stops the spinner, so other tagged or cached
		// responses leave it running.
		if (isRefreshing && event.isFor("ee.quavodex.TAG_TICKET_DATA_BACKGROUND_UPDATE")) {
			swipeRefreshLayout.setRefreshing(false);
			isRefreshing = false;
			log.debug("onMyTicketsDataUpdated: removing progress 1 2 3");
		}

		showUpdateFailedIfCached(event);

		// Now display the tickets
		displayTickets(shows);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("ee.quavodex.fragment.STATE_IS_REFRESHING", isRefreshing);
	}

	@Subscribe
	public void onSessionState(SessionResp session) {
		log.debug("onSessionState: " + session);
		// After login with no ticket data yet, the spinner and an empty list without login links
		// are shown until the data arrives.
		if (session.hasSession() && !ApolloDataManager.getInstance(getActivity()).hasMyTicketsData() && !isRefreshing) {
			/*
			 * Post-login we would like to show progress, even though we won't
			 * know how long the API call will take. To do this, we will set
			 * refreshing to true.
			 */
			isRefreshing = true;
			swipeRefreshLayout.setRefreshing(isRefreshing);
			setEmptyVisibility(true, false);
			log.debug("onSessionState: Displaying the progress for post-login progress");
		}
	}
}
