/*
 * Drives the ticket-picking screen for one show, from loading its sections and prices to opening
 * the seat picker. onResume asks ApolloDataManager for the show's sections, prices and sales info.
 * The answer comes back through an Otto @Subscribe handler, matched by a request tag that carries
 * the show ID. The answer fills a horizontal section list and one amount row per price. Pressing
 * buy sends a create-cart request, and its result opens SeatsActivity, whose outcome either
 * finishes the host activity or deletes the cart and clears the amounts. sectionsAndPrices,
 * layoutSection, selectedAmounts, shoppingCart and cartCreationInProgress are shared by these
 * handlers and kept across recreation through the saved-instance Bundle.
 */
package ee.quavodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.PriceFormatter;
import lib.base.common.util.ScreenUtil;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.SeatAvailability;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddItems;
import ee.syrenor.network.api.markus.dto.ShoppingCartTicketItem;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.syrenor.network.api.markus.dto.ShowSalesInfo;
import ee.quavodex.R;
import ee.quavodex.activity.SeatsActivity;
import ee.quavodex.adapter.SeatAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.dto.CreateShoppingCartResp;
import ee.quavodex.dto.DeleteShoppingCartResp;
import ee.quavodex.dto.SeatSections;
import ee.quavodex.dto.ShowPreSalesResp;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CenterSnapHelper;
import ee.quavodex.util.CinemaDisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import com.squareup.otto.Subscribe;

/**
 * A null sectionsAndPrices means no presales data has arrived yet. Much of the class branches on
 * that: the progress dialog, the 30-second refresh throttle, error dialogs and what gets saved.
 */
public class TicketSalesFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back by getShow and getEvent. Those getters
     * cast getArguments() directly, so the fragment needs these arguments before any of its
     * lifecycle methods run.
     */
    private static final String ARG_SHOW = "ee.quavodex.ARG_SHOW";
    private static final String ARG_EVENT = "ee.quavodex.ARG_EVENT";
    /**
     * Bundle keys for onSaveInstanceState and onCreate. The section, sections map, seat
     * availability, sales info and timestamp are written only when data was loaded; the cart,
     * progress flag and amounts are always written.
     */
    private static final String STATE_SHOW_SEAT_AVAILABILITY = "ee.quavodex.STATE_SHOW_SEAT_AVAILABILITY";
    private static final String STATE_SHOW_SALES_INFO = "ee.quavodex.STATE_SHOW_SALES_INFO";
    private static final String STATE_IS_CART_CREATION_IN_PROGRESS = "ee.quavodex.STATE_IS_CART_CREATION_IN_PROGRESS";
    private static final String STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP = "ee.quavodex.STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP";
    private static final String STATE_SHOW_PRICES_SELECTION = "ee.quavodex.STATE_SHOW_PRICES_SELECTION";
    private static final String STATE_SHOW_SECTIONS_AND_PRICES = "ee.quavodex.STATE_SHOW_SECTIONS_AND_PRICES";
    private static final String STATE_SHOW_CURRENT_LAYOUT_SECTION = "ee.quavodex.STATE_SHOW_CURRENT_LAYOUT_SECTION";
    private static final String STATE_SHOPPING_CART = "ee.quavodex.STATE_SHOPPING_CART";

    /**
     * The presales and create-cart tags get "_" plus the show ID appended by presalesRequestTag
     * and createCartRequestTag. The delete and precache tags are used unchanged.
     */
    private static final String TAG_REQUEST_SHOW_PRESALES = "ee.quavodex.TicketSalesFragment.TAG_REQUEST_SHOW_PRESALES";
    private static final String TAG_REQUEST_CREATE_SHOPPING_CART = "ee.quavodex.TicketSalesFragment.TAG_REQUEST_CREATE_SHOPPING_CART";
    private static final String TAG_REQUEST_DELETE_SHOPPING_CART = "ee.quavodex.TicketSalesFragment.TAG_REQUEST_DELETE_SHOPPING_CART";
    private static final String TAG_REQUEST_SEATS_BASE_PRECACHE = "ee.quavodex.TicketSalesFragment.TAG_REQUEST_SEATS_BASE_PRECACHE";

    /**
     * Dialog tags used to show, dismiss and detect dialogs. The no-tickets and create-cart-failed
     * tags also serve as the Bundle key under which a reason code is stored.
     */
    private static final String TAG_DIALOG_PROGRESS_GET_PRICES = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_PROGRESS_GET_PRICES";
    private static final String TAG_DIALOG_PROGRESS_CREATE_SHOPPING_CART = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_PROGRESS_CREATE_SHOPPING_CART";
    private static final String TAG_DIALOG_NO_TICKETS_AVAILABLE = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_NO_TICKETS_AVAILABLE";
    private static final String TAG_DIALOG_SECTION_NOT_AVAILABLE = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_SECTION_NOT_AVAILABLE";
    private static final String TAG_DIALOG_SOME_TICKETS_NOT_AVAILABLE = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_SOME_TICKETS_NOT_AVAILABLE";
    private static final String TAG_DIALOG_ADD_SOME_TICKETS = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_ADD_SOME_TICKETS";
    private static final String TAG_DIALOG_GET_PRICES_FAILED = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_GET_PRICES_FAILED";

    private static final String TAG_DIALOG_CREATE_SHOPPING_CART_FAILED = "ee.quavodex.TicketSalesFragment.TAG_DIALOG_CREATE_SHOPPING_CART_FAILED";
    /**
     * Reason codes put into a dialog's argument Bundle and read back in onDialogEvent. They decide
     * whether closing the dialog finishes the activity, reloads data or does nothing;
     * DIALOG_TAG_REASON_NETWORK matches no branch there.
     */
    private static final int DIALOG_CREATE_SHOPPING_CART_REASON_SALES_CLOSED = 10;
    private static final int DIALOG_TAG_REASON_OUT_OF_TICKETS = 2;
    private static final int DIALOG_TAG_REASON_NETWORK = 6;
    private static final int DIALOG_TAG_REASON_ERROR_RESPONSE = 7;
    private static final int DIALOG_TAG_REASON_TICKETS_UNAVAILABLE = 9;

    /**
     * Request code for SeatsActivity, checked in onActivityResult.
     */
    private static final int REQUEST_PICK_SEAT = 5;

    private ViewGroup ticketContainer;
    private Button buyButton;
    /**
     * One TicketLine per price row of the selected section, rebuilt by displayShowPrices. While
     * rows are shown, the live amounts are held in these lines, not in selectedAmounts.
     */
    private ArrayList<TicketLine> ticketLines = new ArrayList<>();
    /**
     * Maps show price ID to amount and is used to seed new rows through getSelectedAmount. It is
     * written only by saveSelectedAmounts and emptied by clearTickets, and it stays null until
     * restored or first saved.
     */
    private HashMap<Long, Integer> selectedAmounts;

    private ShowSalesInfo showSalesInfo;
    /**
     * Set by startBuyTickets and cancelTickets, and cleared by the cart result, delete result or
     * failure handlers. While true, onShowPreSalesResult shows no availability dialogs.
     */
    private boolean cartCreationInProgress;
    private ShoppingCart shoppingCart;
    private SeatAvailability seatAvailability;
    /**
     * A LinkedHashMap so the order set by AppUtils.sortPricesBySection is kept when sections and
     * rows are built.
     */
    private LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> sectionsAndPrices;

    /**
     * Time in milliseconds of the last presales request; 0 makes the next updateShowInfoIfNeeded
     * call go through.
     */
    private long lastPricesUpdate = 0;
    /**
     * The selected section; setSection(null) leaves it unchanged, so it survives a null selection
     * from the list.
     */
    private LayoutSection layoutSection;
    /**
     * Created lazily in setupSectionsAdapter and dropped in onDestroyView, along with its
     * listener.
     */
    private SeatAdapter sectionsAdapter;
    private View sectionsContainer;
    private RecyclerView sectionsList;
    private LinearLayoutManager sectionsLayoutManager;

    private View previousSectionButton;
    private View nextSectionButton;


    /**
     * Handles the return from SeatsActivity. RESULT_CANCELED or result code 2 discards the cart
     * and the chosen amounts, and RESULT_OK closes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_SEAT && (resultCode == Activity.RESULT_CANCELED
                || resultCode == 2)) {

            // cancelTickets runs first because it needs shoppingCart's GUID; resetTickets only
            // clears the amounts and redraws the rows.
            cancelTickets();
            resetTickets();

            getModel().updateTicketsIfNeeded(true);
        } else if (requestCode == REQUEST_PICK_SEAT && resultCode == Activity.RESULT_OK
                && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Restores the state written by onSaveInstanceState. Fields whose keys were not written come
     * back null, 0 or false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            layoutSection = (LayoutSection) savedInstanceState.getSerializable(STATE_SHOW_CURRENT_LAYOUT_SECTION);
            seatAvailability = (SeatAvailability) savedInstanceState.getSerializable(STATE_SHOW_SEAT_AVAILABILITY);
            showSalesInfo = (ShowSalesInfo) savedInstanceState.getSerializable(STATE_SHOW_SALES_INFO);
            selectedAmounts = (HashMap<Long, Integer>) savedInstanceState.getSerializable(STATE_SHOW_PRICES_SELECTION);
            // getLong returns 0 when the key is absent, for example when no data had loaded. The
            // next onResume then always requests prices.
            lastPricesUpdate = savedInstanceState.getLong(STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP);
            cartCreationInProgress = savedInstanceState.getBoolean(STATE_IS_CART_CREATION_IN_PROGRESS);
            shoppingCart = (ShoppingCart) savedInstanceState.getSerializable(STATE_SHOPPING_CART);

            // The map is copied into a fresh LinkedHashMap so the field's type holds whatever
            // HashMap class deserialization returns; putAll keeps the loaded map's iteration
            // order.
            HashMap<LayoutSection, ArrayList<ShowPrice>> loadedSectionsAndPrices = (HashMap<LayoutSection, ArrayList<ShowPrice>>) savedInstanceState.getSerializable(STATE_SHOW_SECTIONS_AND_PRICES);

            if (loadedSectionsAndPrices != null) {
                sectionsAndPrices = new LinkedHashMap<>();
                sectionsAndPrices.putAll(loadedSectionsAndPrices);
            }
        }
    }

    /**
     * Completes the buy step: it stores the new cart, clears the in-progress flag and opens the
     * seat picker. A result carrying another show's tag is ignored.
     */
    @Subscribe
    public void onCreateShoppingCartResult(CreateShoppingCartResp resp) {

        if (!resp.isFor(createCartRequestTag())) {
            return;
        }

        DialogUtil.dismissDialogFragment(getActivity(),
                TAG_DIALOG_PROGRESS_CREATE_SHOPPING_CART);

        log.logInfo("onCreateShoppingCartResult:" + resp);
        shoppingCart = resp.getShoppingCart();
        cartCreationInProgress = false;
        startPickSeats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.ticket_sales_fragment_layout, container, false);

        // Cleared so only rows added by displayShowPrices appear.
        ticketContainer = v.findViewById(R.id.layout_ticket_sales_content);
        ticketContainer.removeAllViews();

        buyButton = v.findViewById(R.id.button_ticket_sales_buy);

        buyButton.setOnClickListener(this ::onBuyClick);


        sectionsContainer = v.findViewById(R.id.layout_list_ticket_sections_container);
        sectionsList = v.findViewById(R.id.list_ticket_sections);

        // The arrow buttons must be found before setupSectionsList, which sets their click
        // listeners and visibility.
        previousSectionButton = v.findViewById( R.id.btn_list_ticket_section_previous );
        nextSectionButton = v.findViewById( R.id.btn_list_ticket_section_next );
        setupSectionsList( sectionsList );

        // With no data yet, the null section leaves layoutSection as it is and rebuilds no rows.
        if( sectionsAndPrices == null ) {
            setSection( null );
        }
        // Passes v because getView() stays null until onCreateView returns, so refreshDisplay
        // would not reach the new views here.
        display(v);

        // Subscribes only after the views exist, since the response handlers redraw them;
        // onDestroyView unsubscribes.
        ApolloDataManager.subscribeFragment(this);

        return v;
    }

    /**
     * Forgets the cart once the delete has succeeded and clears the in-progress flag set by
     * cancelTickets.
     */
    @Subscribe
    public void onDeleteShoppingCartResult(DeleteShoppingCartResp resp) {
        if (!resp.isFor(TAG_REQUEST_DELETE_SHOPPING_CART)) {
            return;
        }

        log.logInfo("onDeleteShoppingCartResult:" + resp);
        shoppingCart = null;
        cartCreationInProgress = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches the adapter from the list and clears its listener, so the discarded adapter keeps
     * no route back into this fragment; setupSectionsAdapter creates a new one later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);

        sectionsList.setAdapter(null);
        if( sectionsAdapter != null ) {
            sectionsAdapter.setListener(null);
            sectionsAdapter = null;
        }
    }

    /**
     * Reacts to this fragment's dialogs being closed. Progress dialogs carrying code 3 cancel
     * their pending request's callback, and message dialogs act on the reason stored in their
     * Bundle.
     */
    @Subscribe
    public void onDialogEvent(DialogEvent event) {

        if (event.isFor(TAG_DIALOG_PROGRESS_GET_PRICES, 3)
                && getActivity() != null) {
            ApolloDataManager.getInstance(getActivity()).cancelCallback(TAG_REQUEST_SHOW_PRESALES);
        } else if (event.isFor(TAG_DIALOG_PROGRESS_CREATE_SHOPPING_CART, 3)
                && getActivity() != null) {
            // Besides cancelling the callback, the chosen amounts are cleared so the user starts
            // over.
            ApolloDataManager.getInstance(getActivity()).cancelCallback(createCartRequestTag());
            resetTickets();
        } else if (event.isFor(TAG_DIALOG_GET_PRICES_FAILED) && getActivity() != null) {
            getActivity().finish();
        } else if (event.isFor(TAG_DIALOG_NO_TICKETS_AVAILABLE)) {

            // showNoTicketsDialog and a not-sellable answer whose sales start is not still ahead
            // both store DIALOG_TAG_REASON_OUT_OF_TICKETS, so closing that dialog finishes the
            // activity.
            if (event.getBundle() != null && event.getBundle().getInt(TAG_DIALOG_NO_TICKETS_AVAILABLE)
                    == DIALOG_TAG_REASON_OUT_OF_TICKETS && getActivity() != null) {
                getActivity().finish();
            } else if (event.getBundle() != null && event.getBundle().getInt(TAG_DIALOG_NO_TICKETS_AVAILABLE)
                    == DIALOG_TAG_REASON_TICKETS_UNAVAILABLE) {
                // sales have not started yet, the screen stays open
            }
        } else if (event.isFor(TAG_DIALOG_CREATE_SHOPPING_CART_FAILED)) {

            // Set when cart creation failed and the failure maps to no sales message or to sales
            // not having started yet; a forced reload bypasses the 30-second throttle.
            if (event.getBundle() != null && event.getBundle().getInt(TAG_DIALOG_CREATE_SHOPPING_CART_FAILED)
                    == DIALOG_TAG_REASON_ERROR_RESPONSE) {
                // reload sections and prices and let the user pick again
                updateShowInfoIfNeeded(true);
                return;
            }

            if (event.getBundle() != null && event.getBundle().getInt(TAG_DIALOG_CREATE_SHOPPING_CART_FAILED)
                    == DIALOG_CREATE_SHOPPING_CART_REASON_SALES_CLOSED && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Routes request failures by tag. A presales failure is shown only on first load, a
     * create-cart failure always shows a dialog with a reason code, and a delete failure clears
     * the cart as a success would.
     */
    @Subscribe
    public void onRequestFailed(ErrorResponse resp) {

        if (resp.isFor(presalesRequestTag())) {
            log.logError("onRequestFailed - preSales: " + resp);

            // keep showing already loaded sections and prices
            if (sectionsAndPrices != null)
                return;

            // Reached only on first load; the failure dialog's close finishes the activity through
            // onDialogEvent.
            DialogUtil.dismissDialogFragment(getActivity(),
                    TAG_DIALOG_PROGRESS_GET_PRICES);

            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_failed_to_load_data),
                            getModel().formatErrorResponse(getContext(), getString(R.string.err_ticket_sales_start_fail_1), resp),
                            getString(R.string.btn_ok)),
                    TAG_DIALOG_GET_PRICES_FAILED);
        } else if (resp.isFor(createCartRequestTag())) {
            log.logError("onRequestFailed - create shopping cart: " + resp);

            DialogUtil.dismissDialogFragment(getActivity(),
                    TAG_DIALOG_PROGRESS_CREATE_SHOPPING_CART);

            String message = getString(R.string.err_ticket_sales_start_fail_2);
            boolean showPlacesLeftPrompt = false;

            // Worked cases: a network error gives reason NETWORK. Sales ended gives message fail_3
            // and reason SALES_CLOSED. Sales not started gives fail_4 and reason ERROR_RESPONSE.
            // Sellable or no sales info keeps the default fail_2 and reason ERROR_RESPONSE.
            if (resp.isNetworkError()) {
                message = getModel().formatErrorResponse(getContext(), getString(R.string.err_ticket_sales_start_fail_1), resp);
            } else {
                if (showSalesInfo != null) {
                    String failMsg = getSalesFailureMessage(showSalesInfo);
                    if (!TextUtils.isEmpty(failMsg)) {
                        message = failMsg;
                        // Is true only when a failure message exists and sales have not yet to
                        // start, that is, sales have ended or the show is not sellable.
                        showPlacesLeftPrompt = !isSalesNotStarted(showSalesInfo);
                    }
                }
            }

            Bundle args = new Bundle();
            args.putInt(TAG_DIALOG_CREATE_SHOPPING_CART_FAILED, resp.isNetworkError() ?
                    DIALOG_TAG_REASON_NETWORK : showPlacesLeftPrompt ? DIALOG_CREATE_SHOPPING_CART_REASON_SALES_CLOSED
                    : DIALOG_TAG_REASON_ERROR_RESPONSE);

            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_failed_to_load_data),
                            message,
                            getString(R.string.btn_ok),
                            null, null, args),
                    TAG_DIALOG_CREATE_SHOPPING_CART_FAILED);

            cartCreationInProgress = false;
        } else if (resp.isFor(TAG_REQUEST_DELETE_SHOPPING_CART)) {

            log.logError("onRequestFailed - delete shopping cart: " + resp);
            shoppingCart = null;
            cartCreationInProgress = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; updateShowInfoIfNeeded skips the request if data is under 30
        // seconds old.
        updateShowInfoIfNeeded(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (sectionsAndPrices != null) {
            // only save in case we have valid data
            outState.putLong(STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP, lastPricesUpdate);
            outState.putSerializable(STATE_SHOW_CURRENT_LAYOUT_SECTION, layoutSection);
            outState.putSerializable(STATE_SHOW_SECTIONS_AND_PRICES, sectionsAndPrices);
            outState.putSerializable(STATE_SHOW_SEAT_AVAILABILITY, seatAvailability);
            outState.putSerializable(STATE_SHOW_SALES_INFO, showSalesInfo);
        }

        outState.putBoolean(STATE_IS_CART_CREATION_IN_PROGRESS, cartCreationInProgress);
        outState.putSerializable(STATE_SHOPPING_CART, shoppingCart);
        // saveSelectedAmounts first copies the live row amounts into selectedAmounts, so the
        // current picks are what gets saved.
        outState.putSerializable(STATE_SHOW_PRICES_SELECTION, saveSelectedAmounts());
    }

    /**
     * Merges fresh presales data. It warns when sales stopped, the section vanished or picked
     * amounts exceed what is left; then it replaces the data, picks a section if needed and
     * redraws.
     */
    @Subscribe
    public void onShowPreSalesResult(ShowPreSalesResp resp) {
        if (!resp.isFor(presalesRequestTag())) {
            return;
        }

        log.logInfo("onShowPreSalesResult");

        // Captured before sectionsAndPrices is replaced below, so only the first answer triggers
        // the seat-image precache.
        boolean firstLoad = sectionsAndPrices == null;
        DialogUtil.dismissDialogFragment(getActivity(),
                TAG_DIALOG_PROGRESS_GET_PRICES);

        // no tickets at all: inform the user even if old data is shown
        if (!cartCreationInProgress && !resp.hasAnyTickets()) {
            // Returns before storing anything, so previously shown data and sales info stay in
            // place.
            showNoTicketsDialog();
            return;
        }

        // sales may have become unavailable in the middle of ticket selection
        if (!cartCreationInProgress && resp.getShowSalesInfo() != null
                && !resp.getShowSalesInfo().getIsSellable()
                && !DialogUtil.isShowing(getActivity(), TAG_DIALOG_NO_TICKETS_AVAILABLE)) {

            String msg = getSalesFailureMessage(resp.getShowSalesInfo());
            Bundle args = new Bundle();
            args.putInt(TAG_DIALOG_NO_TICKETS_AVAILABLE, isSalesNotStarted(resp.getShowSalesInfo()) ?
                    DIALOG_TAG_REASON_TICKETS_UNAVAILABLE : DIALOG_TAG_REASON_OUT_OF_TICKETS);
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_no_tickets_available),
                            msg,
                            getString(R.string.btn_ok),
                            null, null, args),
                    TAG_DIALOG_NO_TICKETS_AVAILABLE);
        }


        // Compares the previously selected section against the new answer: missing, or with no
        // sellable price, gives a section warning. Otherwise the picked amounts, taken from the
        // live rows, are checked against the new prices of that section.
        if (!cartCreationInProgress && layoutSection != null
                && (!resp.getSectionsAndPrices().containsKey(layoutSection) ||
                !AppUtils.hasSellablePrice(resp.getSectionsAndPrices().get(layoutSection)))) {
            notifySectionUnavailable();
        } else if (!cartCreationInProgress && sectionsAndPrices != null) {

            //
            // let's check that the selected tickets are still available
            //
            notifyTicketsUnavailable(getShowPrices(),
                    getSectionPrices(resp.getSectionsAndPrices(), layoutSection), getSelectedTicketItems());
        }

        //
        // update and display prices
        //
        sectionsAndPrices = new LinkedHashMap<>();
        if (resp.getSectionsAndPrices() != null) {
            sectionsAndPrices.putAll(resp.getSectionsAndPrices());
        }
        AppUtils.sortPricesBySection(sectionsAndPrices);

        // if section doesn't have any prices anymore,
        // or selection is not yet done, let's pick a default section
        if (layoutSection == null || sectionsAndPrices.get(layoutSection) == null) {
            layoutSection = getDefaultSection();
            log.logInfo("onShowPreSalesResult - selected a new section: " + layoutSection);
        }

        // no section could be picked
        if (layoutSection == null) {
            showNoTicketsDialog();
            return;
        }

        // Availability and sales info are replaced only after a section was found; the early
        // returns above keep the old values.
        seatAvailability = resp.getShowSeatAvailability();
        showSalesInfo = resp.getShowSalesInfo();

        refreshDisplay();

        if (firstLoad) {

            //
            // First data for this screen: precache seat images for the seat picker.
            //
            int[] size = CinemaDisplayUtils.computeSeatsImageDisplaySize(getActivity());

            ApolloDataManager.getInstance(getActivity()).preCacheSeatImage(null, getShow().getID(),
                    layoutSection.getID(), size[0], size[1], TAG_REQUEST_SEATS_BASE_PRECACHE);
        }
    }

    /**
     * Inflates one price row and registers its TicketLine. The amount is seeded from
     * selectedAmounts and clamped by changeAmount, and the +/- listeners update that line and the
     * buy button.
     */
    private void addShowPriceItem(ViewGroup container, ShowPrice showPrice) {

        log.logInfo("displayShowPrices addShowPriceItem: "  + showPrice
                + ", seatType: " + showPrice.getSubtypeId() + " = " + showPrice.getDisplaySubtype(getActivity()) );

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.include_ticket_sales_choice_line, container, false);

        TicketLine line = new TicketLine(view, getSelectedAmount(showPrice.getID()), showPrice);
        ticketLines.add(line);

        // Tags the view with its line so the row view maps back to its data.
        view.setTag(line);
        line.ticketTypeText.setText(showPrice.getDisplayType(getActivity()));
        line.ticketSubtypeText.setText(showPrice.getDisplaySubtype(getActivity()));
        line.priceText.setText(PriceFormatter.formatPrice(getActivity(), showPrice.getGrossPrice()));

        if (!TextUtils.isEmpty(showPrice.getTicketCategory().getPublicDescription())) {
            line.publicDescriptionText.setVisibility(View.VISIBLE);
            line.publicDescriptionText.setText(showPrice.getTicketCategory().getPublicDescription());
        } else {
            // INVISIBLE rather than GONE keeps the row's layout space, so rows with and without a
            // description line up alike.
            line.publicDescriptionText.setVisibility(View.INVISIBLE);
        }

        line.addButton.setOnClickListener(v -> onTicketIncrement(line, v));
        line.removeButton.setOnClickListener(v -> onTicketDecrement(line, v));

        line.updateButtons();
        container.addView(view);
    }

    /**
     * Asks the server to delete the current cart. The in-progress flag stays set until the delete
     * result or failure arrives, which keeps availability dialogs quiet meanwhile.
     */
    private void cancelTickets() {

        if (shoppingCart == null) {
            return;
        }

        cartCreationInProgress = true;

        log.logInfo("cancelTickets");

        ApolloDataManager.getInstance(getActivity()).deleteShoppingCart(shoppingCart.getGUID(),
                TAG_REQUEST_DELETE_SHOPPING_CART);
    }

    /**
     * For a show with ID 42 this yields TAG_REQUEST_CREATE_SHOPPING_CART + "_42", so answers meant
     * for another show's screen fail the isFor check.
     */
    private String createCartRequestTag() {
        return TAG_REQUEST_CREATE_SHOPPING_CART + "_" + getShow().getID();
    }

    private void resetTickets() {
        clearTickets(true);
    }

    /**
     * Only empties selectedAmounts. Rows show zeros once displayShowPrices rebuilds them, which
     * happens here when refreshDisplay is true or otherwise in the caller, as setSection does.
     */
    private void clearTickets(boolean refreshDisplay) {

        log.logInfo("clearTickets");

        if (selectedAmounts != null) {
            selectedAmounts.clear();
        }

        if (refreshDisplay) {
            refreshDisplay();
        }
    }

    /**
     * getView() is null before onCreateView returns and after the view is destroyed.
     */
    private void refreshDisplay() {
        display(getView());
    }

    /**
     * Binds the header from the event, show and seat availability, then the section list, then the
     * price rows; it does nothing once detached from the activity.
     */
    private void display(View v) {

        if (getActivity() == null) {
            return;
        }

        log.logInfo("display");

        CinemaDisplayUtils.bindTicketCart(getActivity(), v,
                getEvent(), getShow(), seatAvailability);

        displaySectionSelection();
        displayShowPrices();
    }

    /**
     * Every call stores reason OUT_OF_TICKETS, so closing the dialog finishes the activity; if the
     * dialog is already up, nothing is added.
     */
    private void showNoTicketsDialog() {
        if ( DialogUtil.isShowing(getActivity(), TAG_DIALOG_NO_TICKETS_AVAILABLE) ) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt(TAG_DIALOG_NO_TICKETS_AVAILABLE, DIALOG_TAG_REASON_OUT_OF_TICKETS);
        DialogUtil.showDialogFragment(this,
                MessageDialogFragment.newInstance(
                        getString(R.string.title_no_tickets_available),
                        getString(R.string.err_no_available_tickets),
                        getString(R.string.btn_ok),
                        null, null, args),
                TAG_DIALOG_NO_TICKETS_AVAILABLE);
    }

    /**
     * Builds a SeatSections view of the map and rebinds the list. The adapter setup is posted
     * because item width needs the container's measured width. setSection with the unchanged
     * section only refreshes the adapter's highlight.
     */
    private void displaySectionSelection() {
        if( layoutSection == null || sectionsAndPrices == null || getActivity() == null ) {
            return;
        }


        SeatSections categories = new SeatSections(sectionsAndPrices);
        log.logInfo("displaySectionSelection - we have " + categories);

        postSetupAdapter( sectionsList, categories );
        setSection( layoutSection );
    }

    private void displayShowPrices() {

        // Even when it cannot build rows, the buy button is still refreshed so it reflects the
        // current lines.
        if (getActivity() == null || layoutSection == null || sectionsAndPrices == null || ticketContainer == null) {
            updateBuyButton();
            return;
        }

        log.logInfo("displayShowPrices - selected section: " + layoutSection );

        ticketContainer.removeAllViews();
        // Clearing ticketLines before rebuilding keeps getSelectedTicketItems from counting rows
        // that are no longer shown.
        ticketLines.clear();

        for (ShowPrice showPrice : getShowPrices()) {
            addShowPriceItem(ticketContainer, showPrice);
        }

        updateBuyButton();
    }

    private ArrayList<ShowPrice> getShowPrices() {
        return getSectionPrices( sectionsAndPrices, layoutSection );
    }

    /**
     * Returns null when either argument is null or the section is not a key.
     */
    private ArrayList<ShowPrice> getSectionPrices( LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> sections, LayoutSection section ) {
        if( sections == null || section == null ) {
            return null;
        }

        return sections.get( section );
    }

    private Event getEvent() {
        return (Event) getArguments().getSerializable(ARG_EVENT);
    }

    /**
     * An absent key or a stored null both count as 0 tickets.
     */
    private int getSelectedAmount(long showPriceId) {
        if (selectedAmounts == null || !selectedAmounts.containsKey(showPriceId)) {
            return 0;
        }

        Integer val = selectedAmounts.get(showPriceId);
        return val == null ? 0 : val;
    }

    private String presalesRequestTag() {
        return TAG_REQUEST_SHOW_PRESALES + "_" + getShow().getID();
    }

    /**
     * The order of checks matters: an ended sale wins over not started, and only then does
     * sellable give null. For example, info whose end time has passed yields fail_3 even if it is
     * marked sellable.
     */
    private String getSalesFailureMessage(ShowSalesInfo showSalesInfo) {
        int id;

        if (isSalesEnded(showSalesInfo)) {
            id = R.string.err_ticket_sales_start_fail_3;
        } else if(isSalesNotStarted(showSalesInfo)) {
            id = R.string.err_ticket_sales_start_fail_4;
        } else if (showSalesInfo.getIsSellable()) {
            // sellable: nothing to report
            return null;
        } else {
            id = R.string.err_ticket_sales_start_fail_2;
        }

        return getString(id);
    }

    /**
     * Builds one cart item per row with an amount above 0, each carrying the price ID, amount,
     * loyalty membership ID and the selected section's ID. The list is empty when no section is
     * selected; the buy button and startBuyTickets rely on its size.
     */
    private ArrayList<ShoppingCartTicketItem> getSelectedTicketItems() {

        ArrayList<ShoppingCartTicketItem> items = new ArrayList<>();

        if (ticketLines != null && layoutSection != null ) {
            for (TicketLine line : ticketLines) {

                if (line.amount > 0) {
                    items.add(new ShoppingCartTicketItem(line.showPrice.getID(),
                            line.amount, line.showPrice.getLoyaltyProgramMembershipID(), layoutSection.getID()));
                }
            }
        }

        return items;
    }

    private Show getShow() {
        return (Show) getArguments().getSerializable(ARG_SHOW);
    }

    /**
     * True only when the current time is before the parsed sales start. Null info gives false, and
     * so does an unparsed null date, because Calendar.before returns false for a non-Calendar
     * argument.
     */
    private boolean isSalesNotStarted(ShowSalesInfo showSales) {

        if(showSales!=null) {
            Calendar c = getDataManager().getDateFormats().parseServerDateTime(showSales.getDttmShowSalesStart());
            return Calendar.getInstance().before(c);
        }
        return false;
    }

    /**
     * Uses the sales end time, or the show start when there is no sales info. Sales count as ended
     * once the current time is at or past it, and a null parse result gives false.
     */
    private boolean isSalesEnded(ShowSalesInfo showSales) {

        Calendar c;
        if (showSales != null) {
            c = getDataManager().getDateFormats().parseServerDateTime(showSales.getDttmShowSalesEnd());
        } else {
            c = getDataManager().getDateFormats().parseServerDateTime(getShow().getDttmShowStart());
        }

        return c != null && !Calendar.getInstance().before(c);
    }

    /**
     * changeAmount clamps the new value; the buy button then follows whether any row is above 0.
     */
    private void onTicketIncrement(TicketLine line, View v) {

        line.changeAmount(+1);
        updateBuyButton();
    }

    private void onTicketDecrement(TicketLine line, View v) {

        line.changeAmount(-1);
        updateBuyButton();
    }

    private void onBuyClick(View v) {

        startBuyTickets();
    }

    /**
     * Reuses a single adapter, giving it the sections, the computed item width, the current
     * selection and a listener that routes picks to setSection. The list is reattached after each
     * update.
     */
    private void setupSectionsAdapter( RecyclerView list, SeatSections sectionsAndPrices ) {
        if( getActivity() == null ) {
            return;
        }

        int itemWidth =  computeSectionWidth( list, sectionsAndPrices.getCount() );

        if( sectionsAdapter == null ) {
            sectionsAdapter = new SeatAdapter();
        }

        sectionsAdapter.setSections( sectionsAndPrices, itemWidth );
        sectionsAdapter.setSelectedSection( layoutSection );
        sectionsAdapter.setListener( section -> TicketSalesFragment.this.setSection( section ) );
        list.setAdapter( sectionsAdapter );
        if( sectionsLayoutManager != null ) {
            updateSectionArrows( sectionsLayoutManager );
        }
    }

    /**
     * Calculate section item width to share available list width between (up to) 3 sections items
     *
     * @param list that is dividing it's width with section items
     * @param itemsCount available sections
     * @return width for one item view, at most {@code R.dimen.max_width_seat_sections_list_item}
     */
    private int computeSectionWidth(RecyclerView list, int itemsCount) {
        // Worked case: screen 1080 px, padding 32 px, container measured at 1000 px gives width
        // 968. With 5 sections the count is capped to 3, so each item gets 322 px, unless
        // max_width_seat_sections_list_item is smaller.
        int padding = list.getPaddingStart() + list.getPaddingEnd();
        int availableWidth = ScreenUtil.getScreenWidth( requireActivity() ) - padding;
        int width = Math.min( availableWidth, sectionsContainer.getMeasuredWidth() - padding );
        itemsCount = Math.min( itemsCount, 3 );

        int maxItemWidth = list.getResources().getDimensionPixelSize( R.dimen.max_width_seat_sections_list_item );
        return Math.min( width / itemsCount, maxItemWidth );
    }

    /**
     * Both objects go into the arguments Bundle as serializables, where getShow and getEvent read
     * them.
     */
    public static TicketSalesFragment newInstance(Event event, Show show) {

        TicketSalesFragment fragment = new TicketSalesFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOW, show);
        args.putSerializable(ARG_EVENT, event);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Names the section that was selected before the new data arrived. The dialog carries no
     * reason Bundle, so onDialogEvent takes no action when it closes.
     */
    private void notifySectionUnavailable() {

        log.logInfo("notifyIfSelectedSectionsIsNotAvailableAnymore");

        DialogUtil.showDialogFragment(this,
                MessageDialogFragment.newInstance(getString(R.string.title_availability_change),
                        getString(R.string.text_x_not_available, layoutSection.getName()),
                        getString(R.string.btn_ok)),
                TAG_DIALOG_SECTION_NOT_AVAILABLE);
    }

    /**
     * before is only checked for null. Each picked item is looked up by price ID in now; the first
     * one missing, or with availableForSales below its amount, raises a single dialog. For
     * example, 3 tickets of a price with 2 left triggers it.
     */
    private void notifyTicketsUnavailable(ArrayList<ShowPrice> before, ArrayList<ShowPrice> now, ArrayList<ShoppingCartTicketItem> mustBeAvailable) {
        if( before == null || now == null || mustBeAvailable == null ) {
            return; // unable to validate
        }

        // check that current ticket items will be available
        boolean showNotification = false;

        for (ShoppingCartTicketItem item : mustBeAvailable) {
            ShowPrice showPrice = AppUtils.findPriceById(item.getShowPriceID(), now);
            if (showPrice == null || showPrice.getAvailableForSales() < item.getAmount()) {
                showNotification = true;
                break;
            }
        }

        if (showNotification) {
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(getString(R.string.title_availability_change),
                            getString(R.string.err_some_tickets_not_available_anymore),
                            getString(R.string.btn_ok)),
                    TAG_DIALOG_SOME_TICKETS_NOT_AVAILABLE);
        }

        log.logInfo("notifyIfSelectedTicketsAreNotAvailableAnymore - notify: " + showNotification);
    }

    /**
     * Enabled exactly when at least one row has an amount above 0.
     */
    private void updateBuyButton() {
        if( buyButton == null ) {
            return;
        }

        int selected = getSelectedTicketItems().size();
        log.logInfo("onShowPriceSelectionChanged - selected:" + selected);
        buyButton.setEnabled(selected > 0);
    }

    /**
     * Returns null for a missing or empty map; otherwise SeatSections decides the default.
     */
    private LayoutSection getDefaultSection() {
        if( sectionsAndPrices == null || sectionsAndPrices.size() == 0 ) {
            return null;
        }

        SeatSections sections = new SeatSections( sectionsAndPrices );
        return sections.getDefaultSelection();
    }

    /**
     * Creates the map on first use and writes every shown row's amount, zeros included. Entries
     * for prices not currently shown stay as they were.
     */
    private HashMap<Long, Integer> saveSelectedAmounts() {

        if (selectedAmounts == null) {
            selectedAmounts = new HashMap<>();
        }

        if (ticketLines != null) {
            for (TicketLine line : ticketLines) {
                selectedAmounts.put(line.showPrice.getID(), line.amount);
            }
        }

        return selectedAmounts;
    }

    /**
     * Selects a section and, only when it differs from the current one, drops the old picks and
     * rebuilds the rows. For example, tapping section B while A is selected clears A's amounts;
     * tapping A again changes nothing.
     */
    private void setSection(LayoutSection section) {
        log.logInfo("setSection: " + section );

        // Compared before the assignment below, so that a real switch can be detected.
        boolean changed = !Objects.equals(section,layoutSection);
        if( section != null ) {
            this.layoutSection = section;
        }

        if( sectionsAdapter != null ) {
            // The adapter receives the raw argument, null included, even though the field keeps
            // its old value.
            sectionsAdapter.setSelectedSection( section );
        }

        if( section != null && changed ) {
            clearTickets(false);
            displayShowPrices();
        }
    }

    /**
     * Posting defers the setup until after the next layout pass, when sectionsContainer has a
     * measured width for computeSectionWidth.
     */
    private void postSetupAdapter( RecyclerView list, SeatSections sectionsAndPrices ) {
        list.post( () -> setupSectionsAdapter( list, sectionsAndPrices ) );
    }

    /**
     * Configures the horizontal list with centre snapping. Arrow visibility is refreshed on every
     * scroll, and each arrow scrolls by the width of the edge item it points to.
     */
    private void setupSectionsList( RecyclerView list ) {
        LinearLayoutManager manager = new LinearLayoutManager( list.getContext(), LinearLayoutManager.HORIZONTAL, false );
        list.setLayoutManager( manager );
        sectionsLayoutManager = manager;
        new CenterSnapHelper().attachToRecyclerView( list );
        list.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateSectionArrows( manager );
            }
        } );

        previousSectionButton.setOnClickListener( v -> {
            // Scrolls left by the width of the first visible item; nothing happens if that view is
            // not laid out.
            View item = manager.findViewByPosition( manager.findFirstVisibleItemPosition() );
            if( item != null ) {
                list.smoothScrollBy( -item.getWidth(), 0 );
            }
        } );
        nextSectionButton.setOnClickListener( v -> {
            View item = manager.findViewByPosition( manager.findLastVisibleItemPosition() );
            if( item != null ) {
                list.smoothScrollBy( item.getWidth(), 0 );
            }
        } );
        updateSectionArrows( manager );
    }

    /**
     * Sends the picked amounts as one create-cart request for this show. The progress dialog and
     * in-progress flag stay until onCreateShoppingCartResult or onRequestFailed handles the tagged
     * answer.
     */
    private void startBuyTickets() {

        log.logInfo("startBuyTickets");

        ArrayList<ShoppingCartTicketItem> ticketItems = getSelectedTicketItems();
        // With nothing picked, the user is only prompted and no request is sent.
        if (ticketItems.size() == 0) {
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_add_tickets),
                            getString(R.string.err_please_add_some_tickets_first),
                            getString(R.string.btn_ok)),
                    TAG_DIALOG_ADD_SOME_TICKETS);
            return;
        }

        ShoppingCartAddItems item = new ShoppingCartAddItems(getShow().getID(), ticketItems);
        log.logInfo("startBuyTickets - content: " + item);

        cartCreationInProgress = true;
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
                TAG_DIALOG_PROGRESS_CREATE_SHOPPING_CART);

        ApolloDataManager.getInstance(getActivity()).requestCreateShoppingCart(item, "All", "TicketSales", createCartRequestTag());
    }

    /**
     * Passes the event, show, new cart and section to SeatsActivity; onActivityResult handles its
     * outcome. Without a cart or activity, nothing is started.
     */
    private void startPickSeats() {

        if( getActivity() == null || shoppingCart == null ) {
            return;
        }

        log.logInfo("startPickSeats");

        Intent intent = new Intent(getActivity(), SeatsActivity.class);
        intent.putExtra("ee.quavodex.EXTRA_EVENT", getEvent());
        intent.putExtra("ee.quavodex.EXTRA_SHOW", getShow());
        intent.putExtra("ee.quavodex.EXTRA_SHOPPING_CART", shoppingCart);
        intent.putExtra("ee.quavodex.EXTRA_LAYOUT_SECTION", layoutSection);

        startActivityForResult(intent, REQUEST_PICK_SEAT);
    }

    // show scroll arrows only when the list can scroll in that direction
    private void updateSectionArrows( LinearLayoutManager manager ) {
        // Worked case: with 5 sections and positions 0 to 2 fully shown, the previous arrow is
        // hidden and the next arrow is shown.
        previousSectionButton.setVisibility(manager.findFirstCompletelyVisibleItemPosition() == 0 ? View.GONE : View.VISIBLE );
        nextSectionButton.setVisibility( manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount()-1 ? View.GONE : View.VISIBLE );
    }

    /**
     * Requests presales data unless data exists, the request is not forced and the last request
     * was under 30 seconds ago. For example, a resume 10 s after the last request skips it, while
     * one 45 s after sends it.
     */
    private void updateShowInfoIfNeeded(boolean forceUpdate) {

        if (sectionsAndPrices != null && !forceUpdate) {

            if ((System.currentTimeMillis() - lastPricesUpdate) < (30 * 1000)) {
                log.logInfo("updateShowInfoAndPricesIfNeeded - no need");
                return;
            }
        }

        // The timestamp is set before the request is sent, so a request that later fails still
        // counts toward the 30-second wait.
        lastPricesUpdate = System.currentTimeMillis();

        log.logInfo("updateShowInfoAndPricesIfNeeded - update ..");

        // display progress dialog only for first load
        if (sectionsAndPrices == null) {
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
                    TAG_DIALOG_PROGRESS_GET_PRICES);
        }

        ApolloDataManager.getInstance(getActivity()).requestLocalizedData(getShow().getID(), presalesRequestTag());
    }

    /**
     * Holds one price row's views and its picked amount, keeping the amount between 0 and the
     * smaller of the price's availableForSales and 7.
     */
    private static class TicketLine {

        public int amount;
        final TextView ticketTypeText;
        final TextView ticketSubtypeText;
        final TextView priceText;
        final TextView amountText;
        final View removeButton;
        final View addButton;
        final TextView publicDescriptionText;

        private final ShowPrice showPrice;

        TicketLine(View v, int amount, ShowPrice showPrice) {

            ticketTypeText = v.findViewById(R.id.text_ticket_type);
            ticketSubtypeText = v.findViewById(R.id.text_ticket_subtype);
            priceText = v.findViewById(R.id.text_ticket_price);
            amountText = v.findViewById(R.id.text_ticket_amount);
            removeButton = v.findViewById(R.id.image_ticket_remove);
            addButton = v.findViewById(R.id.image_ticket_add);
            publicDescriptionText = v.findViewById(R.id.text_ticket_public_description);

            // Starting at 0 and then adding the given amount puts restored values through the same
            // clamping. For example, a saved 9 with 5 available becomes 5.
            this.amount = 0;
            this.showPrice = showPrice;
            changeAmount(amount);
        }

        /**
         * Adds the increment, then clamps the result up to 0, down to availableForSales, then down
         * to 7. For example, 7 plus 1 with 10 available ends at 7.
         */
        void changeAmount(int increment) {

            amount += increment;

            if (amount < 0) {
                amount = 0;
            }

            if (amount > showPrice.getAvailableForSales()) {
                amount = showPrice.getAvailableForSales();
            }

            if (amount > 7) {
                amount = 7;
            }

            if (amountText != null) {
                amountText.setText(String.valueOf(amount));
            }

            updateButtons();
        }

        /**
         * The add button is enabled only below both limits and the remove button only above 0, so
         * the clamping in changeAmount is rarely needed from the buttons.
         */
        void updateButtons() {
            if (addButton == null || removeButton == null) {
                return;
            }

            // at most 7 tickets per price
            addButton.setEnabled(amount < showPrice.getAvailableForSales() && amount < 7);
            removeButton.setEnabled(amount > 0);
        }
    }
}
