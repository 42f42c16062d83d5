/*
 * Shows a cart for review (its ticket lines, applied payments, gross and remaining totals and, for
 * guests, an email field) and runs checkout from it. The cart, event and show live in the
 * arguments bundle; each handler that gets a newer cart writes it back there and redraws with
 * refreshDisplay. Every server call goes through the ApolloDataManager singleton under a tag, and
 * the @Subscribe handlers, registered in onCreateView and removed in onDestroyView, act only on
 * responses whose isFor matches their tag. A positive remaining sum leads through a gateway list,
 * a chosen gateway, a begin step and then PaymentBrowserActivity, whose result is passed to the
 * host activity. A zero remaining sum goes instead to a sell request whose verification result
 * ends the flow.
 */
package ee.quavodex.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.PriceFormatter;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Discount;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.GiftCertificate;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.Line;
import ee.syrenor.network.api.markus.dto.PaymentGateway;
import ee.syrenor.network.api.markus.dto.Seat;
import ee.syrenor.network.api.markus.dto.SeatAvailability;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.syrenor.network.api.markus.dto.ShoppingCartPayment;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Voucher;
import ee.quavodex.R;
import ee.quavodex.activity.AddDiscountsActivity;
import ee.quavodex.activity.PaymentBrowserActivity;
import ee.quavodex.activity.TimerActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.PaymentGatewayDialogFragment;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.dto.AddShoppingCartSimplePaymentResp;
import ee.quavodex.dto.BeginPaymentResp;
import ee.quavodex.dto.DeleteShoppingCartLineResp;
import ee.quavodex.dto.GetPaymentGatewaysResp;
import ee.quavodex.dto.GetShoppingCartResp;
import ee.quavodex.dto.RemoveShoppingCartSimplePaymentResp;
import ee.quavodex.dto.SellWithSimplePaymentResp;
import ee.quavodex.dto.ShowResp;
import ee.quavodex.dto.SoftKeyboardAware;
import ee.quavodex.dto.SoftKeyboardListener;
import ee.quavodex.dto.VerifyPaymentResp;
import ee.quavodex.util.AppPreferences;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import java.util.ArrayList;
import com.squareup.otto.Subscribe;

public class ReviewCartFragment extends BaseFragment implements SoftKeyboardListener {
    /**
     * Keys into the arguments bundle. The cart entry is overwritten whenever a response carries a
     * newer cart, so getShoppingCart always reads the latest one stored.
     */
    private static final String ARG_EVENT = "ee.quavodex.ARG_EVENT";
    private static final String ARG_SHOPPING_CART = "ee.quavodex.ARG_SHOPPING_CART";
    private static final String ARG_SHOW = "ee.quavodex.ARG_SHOW";

    /**
     * Keys for the mutable fields, written in onSaveInstanceState and read back in onCreate. The
     * cart needs no key here because it already lives in the arguments.
     */
    private static final String STATE_SHOW_SEAT_AVAILABILITY = "ee.quavodex.STATE_SHOW_SEAT_AVAILABILITY";
    private static final String STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP = "ee.quavodex.STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP";
    private static final String STATE_PAYMENT_GATEWAYS = "ee.quavodex.STATE_PAYMENT_GATEWAYS";
    private static final String STATE_SELECTED_PAYMENT_GATEWAY = "ee.quavodex.STATE_SELECTED_PAYMENT_GATEWAY";
    private static final String STATE_IS_BEGIN_PAYMENT_DONE = "ee.quavodex.STATE_IS_BEGIN_PAYMENT_DONE";
    private static final String STATE_BEGIN_PAYMENT_STATUS_INFO = "ee.quavodex.STATE_BEGIN_PAYMENT_STATUS_INFO";

    private static final String ARG_LAYOUT_SECTION = "ee.quavodex.ARG_LAYOUT_SECTION";

    private static final String TAG_REQUEST_DELETE_LINE = "ee.quavodex.TAG_REQUEST_DELETE_LINE";
    private static final String TAG_REQUEST_SHOW_INFO_PREFIX = "ee.quavodex.TAG_REQUEST_SHOW_INFO_";
    private static final String TAG_REQUEST_PAYMENT_GATEWAYS = "ee.quavodex.TAG_REQUEST_PAYMENT_GATEWAYS";
    private static final String TAG_REQUEST_BEGIN_PAYMENT = "ee.quavodex.TAG_REQUEST_BEGIN_PAYMENT";
    private static final String TAG_REQUEST_ADD_SIMPLE_PAYMENT = "ee.quavodex.TAG_REQUEST_ADD_SIMPLE_PAYMENT";
    private static final String TAG_REQUEST_REMOVE_SIMPLE_PAYMENT = "ee.quavodex.TAG_REQUEST_REMOVE_SIMPLE_PAYMENT";
    private static final String TAG_REQUEST_SELL_WITH_SIMPLE_PAYMENT = "ee.quavodex.TAG_REQUEST_SELL_WITH_SIMPLE_PAYMENT";

    /**
     * Tags for the dialogs whose button presses come back through onDialogEvent.
     */
    private static final String TAG_DIALOG_WARNING_DEBUG_SETTINGS_ENABLED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_WARNING_DEBUG_SETTINGS_ENABLED";
    private static final String TAG_DIALOG_DISPLAY_PAYMENT_GATEWAYS = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_DISPLAY_PAYMENT_GATEWAYS";
    private static final String TAG_DIALOG_SHOPPINGCART_INVALIDATED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_SHOPPINGCART_INVALIDATED";

    /**
     * Each progress dialog is shown just before its request and dismissed by that request's result
     * handler or by onRequestFailed. A dialog event with code 3 on four of them finishes the host
     * activity.
     */
    private static final String TAG_DIALOG_PROGRESS_REMOVE_LINE = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_PROGRESS_REMOVE_LINE";
    private static final String TAG_DIALOG_PROGRESS_ADD_SIMPLE_PAYMENT = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_PROGRESS_ADD_SIMPLE_PAYMENT";
    private static final String TAG_DIALOG_PROGRESS_GET_PAYMENT_GATEWAYS = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_PROGRESS_GET_PAYMENT_GATEWAYS";
    private static final String TAG_DIALOG_PROGRESS_BEGIN_PAYMENT = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_PROGRESS_BEGIN_PAYMENT";
    private static final String TAG_DIALOG_PROGRESS_REMOVE_SIMPLE_PAYMENT = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_PROGRESS_REMOVE_SIMPLE_PAYMENT";
    private static final String TAG_DIALOG_PROGRESS_SELL_WITH_SIMPLE_PAYMENT = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_PROGRESS_SELL_WITH_SIMPLE_PAYMENT";

    /**
     * Tags for the failure message dialogs shown from onRequestFailed and the add-payment path.
     */
    private static final String TAG_DIALOG_REMOVE_LINE_FAILED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_REMOVE_LINE_FAILED";
    private static final String TAG_DIALOG_GET_PAYMENT_GATEWAYS_FAILED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_GET_PAYMENT_GATEWAYS_FAILED";
    private static final String TAG_DIALOG_ADD_SIMPLE_PAYMENT_FAILED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_ADD_SIMPLE_PAYMENT_FAILED";
    private static final String TAG_DIALOG_REMOVE_SIMPLE_PAYMENT_FAILED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_REMOVE_SIMPLE_PAYMENT_FAILED";
    private static final String TAG_DIALOG_SELL_WITH_SIMPLE_PAYMENT_FAILED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_SELL_WITH_SIMPLE_PAYMENT_FAILED";


    /**
     * Request codes that onActivityResult uses to tell a payment result from a discount-pick
     * result.
     */
    private static final int REQUEST_CODE_PAYMENT = 8;
    private static final int REQUEST_CODE_PICK_DISCOUNTS = 11;

    private static final String TAG_DIALOG_PAYMENT_FAILED = "ee.quavodex.ReviewCartFragment.TAG_DIALOG_PAYMENT_FAILED";
    /**
     * Tag for the message shown when the gateway list comes back empty; onDialogEvent has no
     * branch for it.
     */
    private static final String PAYMENT_GATEWAYS_NONE = "ee.quavodex.ReviewCartFragment.PAYMENT_GATEWAYS_NONE";

    private ScrollView scrollView;
    private ViewGroup ticketLinesLayout;
    private ViewGroup discountsLayout;
    private Button buyButton;
    private TextView totalText;
    private TextView remainingText;
    private EditText emailInput;

    /**
     * Wall-clock millis of the last refresh started by updateInfoIfNeeded. It is saved across
     * recreation, so the 30-second throttle survives rotation.
     */
    private long lastShowPricesUpdate = 0;

    /**
     * Seat availability from the latest show response. A null value both forces a refresh in
     * updateInfoIfNeeded and tells it that no cart refresh is needed yet.
     */
    private SeatAvailability seatAvailability;

    /**
     * Sorted copy of the last non-empty gateway list, kept in saved state.
     */
    private ArrayList<PaymentGateway> paymentGateways;
    /**
     * Gateway picked in the gateway dialog. startSelectedPayment needs it together with a
     * non-empty begin URL before it opens the browser.
     */
    private PaymentGateway selectedPaymentGateway;
    /**
     * Set by onBeginPaymentResult. startSelectedPayment refuses to go on while it is false, which
     * enforces that the begin step comes before the browser.
     */
    private boolean isBeginPaymentDone;
    /**
     * Status info from the begin step, handed to PaymentBrowserActivity as an extra.
     */
    private ShoppingCartStatusInfo beginPaymentStatusInfo;

    /**
     * Runs on every resume. It throttles refreshes to one per 30 seconds once availability is
     * known, and always fetches when it is not.
     */
    private void updateInfoIfNeeded() {

        // Example: with availability loaded and the last update at t=100000, a resume at t=115000
        // gives 15000 < 30000 and skips, while one at t=140000 gives 40000 and refreshes.
        if (seatAvailability != null && System.currentTimeMillis() - lastShowPricesUpdate < 30 * 1000) {
            log.debug("updateInfoIfNeeded - no need");
            return;
        }

        // The stamp is taken before the requests go out, so a failed request still counts toward
        // the throttle window.
        lastShowPricesUpdate = System.currentTimeMillis();
        log.debug("updateInfoIfNeeded - update ..");

        // A cart reload happens only on later refreshes. On the first pass the cart from the
        // arguments is used as it is, and only the show is fetched.
        if (seatAvailability != null) {
            ApolloDataManager.getInstance(getActivity()).requestShoppingCart(
                    getShoppingCart().getGUID(),
                    "All",
                    getShoppingCartRequestTag()
            );
        }

        // The show reply lands in onShowInfoResult, which matches it by the show-ID tag and stores
        // the new availability.
        ApolloDataManager.getInstance(getActivity()).requestShow(getShow().getID(), "SeatAvailability", getShowInfoRequestTag());
    }

    /**
     * Adds the row that opens the discount picker. displayDiscounts places it after every payment
     * row.
     */
    private void addDiscountLink(ViewGroup parent) {
        log.debug("addDiscountLink");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layoutRoot = inflater.inflate(R.layout.include_discount_add_line, parent, false);

        View link = layoutRoot.findViewById(R.id.text_discount_add_link);
        link.setOnClickListener(v -> onDiscountLinkClicked(v));

        parent.addView(layoutRoot);
    }

    /**
     * Inflates one row per line, in the order given; getTicketLines has already sorted them by
     * seat.
     */
    private void addTicketLines(ArrayList<Line> lines) {

        for (Line line : lines) {
            addTicketLine(ticketLinesLayout, line);
        }
    }

    /**
     * Builds one payment row with a remove button bound to this payment. It returns early when
     * detached, because it needs the activity for the inflater and the strings.
     */
    private void addPaymentLine(ViewGroup parent, final ShoppingCartPayment payment) {
        if (getActivity() == null) {
            return;
        }

        log.debug("addPaymentLine: " + payment);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layoutRoot = inflater.inflate(R.layout.include_discount_review_line, parent, false);

        View removeImage = layoutRoot.findViewById(R.id.image_discount_remove);
        removeImage.setOnClickListener(v -> onPaymentRemoveClicked(payment, v));

        TextView nameView = layoutRoot.findViewById(R.id.text_discount_name);
        // A row with an empty name or sum uses INVISIBLE rather than GONE, so the row keeps its
        // width and the columns stay aligned.
        String name = payment.getGeneralDisplayName(getActivity().getString(R.string.text_discount));
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.INVISIBLE);
        }

        TextView sumText = layoutRoot.findViewById(R.id.text_discount_price);
        // The sum text comes from CinemaDisplayUtils with the flag set to true; an empty result
        // hides the price cell.
        String sum = CinemaDisplayUtils.formatPaymentSum(payment, getActivity(), true);
        if (!TextUtils.isEmpty(sum)) {
            sumText.setText(sum);
            sumText.setVisibility(View.VISIBLE);
        } else {
            sumText.setVisibility(View.INVISIBLE);
        }

        parent.addView(layoutRoot);
    }

    /**
     * Inflates a ticket row detached from the parent, fills it in bindTicketLine, then attaches
     * it.
     */
    private void addTicketLine(ViewGroup parent, Line line) {
        log.debug("addTicketLine: " + line);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layoutRoot = inflater.inflate(R.layout.include_ticket_review_line, parent, false);

        bindTicketLine(line, layoutRoot);

        parent.addView(layoutRoot);
    }

    /**
     * Redraws from the fragment's current root view. The bus handlers call it after they store a
     * new cart or new availability.
     */
    private void refreshDisplay() {
        display(getView());
    }

    /**
     * Takes the root view as a parameter because onCreateView calls it before getView() can return
     * the new view.
     */
    private void display(View rootView) {

        if (getActivity() == null)
            return;

        log.debug("display");
        CinemaDisplayUtils.bindTicketCart(getActivity(), rootView, getEvent(), getShow(), seatAvailability);

        displayTicketLines();
        displayDiscounts();

        // The gross sum is always shown. The remaining sum appears next to it only when it is
        // lower than the gross.
        totalText.setText(PriceFormatter.formatPrice(getActivity(), getShoppingCart().getGrossSum()));

        // Example: gross 20.00 and remaining 12.00 strike the total through and show 12.00. Gross
        // 20.00 and remaining 0 also show the remaining text, coloured for a non-positive sum.
        if (getShoppingCart().getRemainingSum().compareTo(getShoppingCart().getGrossSum()) < 0) {
            remainingText.setText(PriceFormatter.formatPrice(getActivity(), getShoppingCart().getRemainingSum()));
            remainingText.setVisibility(View.VISIBLE);

            // The remaining text is coloured text_generic_7 when it is positive and text_generic_9
            // when it is zero or below.
            int color = PriceFormatter.isPositive(getShoppingCart().getRemainingSum()) ? R.color.text_generic_7 : R.color.text_generic_9;
            remainingText.setTextColor(getResources().getColor(color));

            // The same TextView is reused on every refresh, so the strike flag is OR-ed in here
            // and masked out in the else branch rather than left from an earlier draw.
            totalText.setPaintFlags(totalText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            totalText.setPaintFlags(totalText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remainingText.setVisibility(View.GONE);
        }

        // The button reads "pay" when money remains and "confirm" otherwise; startConfirmCart
        // makes the same isPositive test to pick its path.
        boolean isPayable = PriceFormatter.isPositive(getShoppingCart().getRemainingSum());
        buyButton.setText(getString(isPayable ? R.string.btn_pay : R.string.btn_confirm));
    }

    /**
     * Rebuilds the payment section from the cart. It does nothing before the views exist or after
     * detach.
     */
    private void displayDiscounts() {

        if (discountsLayout == null || getActivity() == null) {
            return;
        }

        log.debug("displayDiscounts");

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        discountsLayout.removeAllViews();

        ArrayList<ShoppingCartPayment> payments = getShoppingCart().getPayments();
        if (payments != null && payments.size() > 0) {

            // Add discounts
            for (ShoppingCartPayment payment : payments) {
                addPaymentLine(discountsLayout, payment);
            }
        }

        // Add the link
        addDiscountLink(discountsLayout);
    }

    /**
     * Rebuilds the ticket rows from a sorted copy of the cart lines. An empty cart leaves the
     * section blank.
     */
    private void displayTicketLines() {

        if (ticketLinesLayout == null || getActivity() == null) {
            return;
        }

        log.debug("displayTicketLines");
        ticketLinesLayout.removeAllViews();
        ArrayList<Line> lines = getTicketLines();
        if (lines.size() == 0) {
            return;
        }

        // Add lines
        addTicketLines(lines);
    }

    /**
     * Fills row, seat, description and price into one ticket row. Missing labels fall back to the
     * text_na string rather than showing blanks.
     */
    private void bindTicketLine(Line line, View lineLayout) {

        // Row
        TextView rowText = lineLayout.findViewById(R.id.text_line_row);
        rowText.setText(getString(R.string.text_row_x, getRowLabel2(line)));

        // Seat
        TextView seatText = lineLayout.findViewById(R.id.text_line_seat);
        seatText.setText(getString(R.string.text_seat_x, getSeatLabel(line)));

        // Type
        TextView typeText = lineLayout.findViewById(R.id.text_line_type);
        typeText.setText(getTicketDescription(line));

        // Prices
        TextView priceText = lineLayout.findViewById(R.id.text_line_price);
        priceText.setText(PriceFormatter.formatPrice(getActivity(), line.getGrossSum()));

        // Button REMOVE
        View removeImage = lineLayout.findViewById(R.id.image_line_remove);
        // The lambda captures this line, so the remove button starts the removal for exactly the
        // row it sits on.
        removeImage.setOnClickListener(v -> onLineRemoveClicked(line, v));
    }

    private ArrayList<Discount> collectSelectedDiscounts() {
        ArrayList<Discount> discounts = new ArrayList<>();

        ArrayList<ShoppingCartPayment> payments = getShoppingCart().getPayments();
        if (payments != null) {
            payments.size();
        }

        return discounts;
    }

    /**
     * Cast back from the arguments, so newInstance must have stored an Event under this key.
     */
    private Event getEvent() {
        return (Event) getArguments().getSerializable(ARG_EVENT);
    }


    /**
     * The show ID is part of the tag, so replies for other shows are ignored by onShowInfoResult.
     */
    private String getShowInfoRequestTag() {
        return TAG_REQUEST_SHOW_INFO_PREFIX + getShow().getID();
    }

    /**
     * Gives the row label, or text_na when the seat is missing or its label is empty.
     */
    private String getRowLabel2(Line line) {
        Seat seat = line.getSeat();
        if (seat == null || TextUtils.isEmpty(seat.getRowLabel())) {
            return getString(R.string.text_na);
        }
        return line.getSeat().getRowLabel();
    }

    private String getSeatLabel(Line line) {
        Seat seat = line.getSeat();
        if (seat == null || TextUtils.isEmpty(seat.getSeatLabel())) {
            return getString(R.string.text_na);
        }
        return line.getSeat().getSeatLabel();
    }

    /**
     * Reads the cart from the arguments each time, so callers always see the copy most recently
     * written by a response handler.
     */
    private ShoppingCart getShoppingCart() {
        return (ShoppingCart) getArguments().getSerializable(ARG_SHOPPING_CART);
    }

    /**
     * The GUID is part of the tag, so onGetShoppingCartResult accepts reloads only for this cart.
     */
    private String getShoppingCartRequestTag() {
        return "TAG_REQUEST_SHOPPING_CART_UPDATE_" + getShoppingCart().getGUID();
    }

    private Show getShow() {
        return (Show) getArguments().getSerializable(ARG_SHOW);
    }

    /**
     * Passes the host's countdown target to the discount picker, or -1 when the host is not a
     * TimerActivity.
     */
    private long getTargetTimestamp() {
        if (getActivity() instanceof TimerActivity) {
            TimerActivity activity = (TimerActivity) getActivity();
            return activity.getTargetTimestamp();
        } else {
            return -1;
        }
    }

    /**
     * Joins category and price level when both are present. Example: "Adult" and "Gold" go through
     * text_x_y_2; "Adult" alone gives "Adult"; both empty give text_na.
     */
    private String getTicketDescription(Line line) {
        String typeName = getTicketCategoryName(line);
        String priceName = getPriceLevelName(line);

        if (!TextUtils.isEmpty(typeName) && !TextUtils.isEmpty(priceName)) {
            return getString(R.string.text_x_y_2, typeName, priceName);
        }

        if (!TextUtils.isEmpty(typeName)) {
            return typeName;
        }

        if (!TextUtils.isEmpty(priceName)) {
            return priceName;
        }

        return getString(R.string.text_na);
    }

    /**
     * Returns "" instead of null so getTicketDescription can test both names with
     * TextUtils.isEmpty.
     */
    private String getTicketCategoryName(Line line) {
        if (line.getTicketCategory() == null || TextUtils.isEmpty(line.getTicketCategory().getName())) {
            return "";
        }
        return line.getTicketCategory().getName();
    }

    /**
     * Checks seat, then price level, then name, and returns "" at the first one that is missing.
     */
    private String getPriceLevelName(Line line) {
        if (line.getSeat() == null || line.getSeat().getPriceLevel() == null) {
            return "";
        }

        if (TextUtils.isEmpty(line.getSeat().getPriceLevel().getName())) {
            return "";
        }

        return line.getSeat().getPriceLevel().getName();
    }


    /**
     * Only guests must enter an email, and the check is for an empty field alone. A format error
     * comes back from the server and is caught in onRequestFailed.
     */
    private boolean validateEmail() {

        // Validate email
        boolean valid = true;
        if (!ApolloDataManager.getInstance(getActivity()).hasCustomer() && TextUtils.isEmpty(emailInput.getText())) {
            valid = false;
            String requiredErr = getString(R.string.err_required_field);
            showEmailError(requiredErr);
        } else {
            emailInput.setError(null);
        }

        return valid;
    }



    // ----------------------------------------------------------------------------------
    // Button callback interface

    private void onDiscountLinkClicked(View view) {
        startPickDiscounts();
    }

    private void onPaymentRemoveClicked(final ShoppingCartPayment payment, View view) {
        startRemoveSimplePayment(payment);
    }

    private void onLineRemoveClicked(final Line line, View view) {
        startRemoveLine(line);
    }

    private void onBuyClicked(View view) {
        startConfirmCart();
    }

    private void onEmailDoneClicked(View view) {
        // Pressing enter in the email field runs the same confirmation as the buy button.
        startConfirmCart();
    }

    // ----------------------------------------------------------------------------------
    // Instantiation

    public static ReviewCartFragment newInstance(Event event, Show show, ShoppingCart shoppingCart, LayoutSection layoutSection) {
        // Each value is stored as a Serializable, and the getters cast it back to the same type.
        ReviewCartFragment result = new ReviewCartFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_EVENT, event);
        args.putSerializable(ARG_SHOW, show);
        args.putSerializable(ARG_SHOPPING_CART, shoppingCart);
        args.putSerializable(ARG_LAYOUT_SECTION, layoutSection);
        result.setArguments(args);
        return result;
    }



    // ----------------------------------------------------------------------------------
    // Utils

    private ArrayList<Line> getTicketLines() {

        // Copies the lines into a new list before sorting, so the order of the cart's own list is
        // left alone. A null line list gives an empty result.
        ArrayList<Line> lines = new ArrayList<>();

        if (getShoppingCart().getLines() != null) {
            lines.addAll(getShoppingCart().getLines());
            AppUtils.sortLinesBySeat(lines);
        }

        return lines;
    }

    /**
     * Puts the error on the email field and scrolls the page to its end, as onSoftKeyboardOpened
     * does.
     */
    private void showEmailError(String requiredErr) {
        emailInput.setError(requiredErr);
        CinemaDisplayUtils.scrollToBottom(scrollView);
    }

    /**
     * Shared by the handler's partial-failure case and the non-404 failure branch of
     * onRequestFailed.
     */
    private void showAddPaymentFailedDialog(String message) {
        DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                getString(R.string.title_failed_to_add),
                message,
                getString(R.string.btn_ok)
        ), TAG_DIALOG_ADD_SIMPLE_PAYMENT_FAILED);
    }

    /**
     * Used for commit and verification failures; every one of them goes under the single
     * TAG_DIALOG_PAYMENT_FAILED tag.
     */
    private void showPaymentFailedDialog(String title, String message) {
        DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                title,
                message,
                getString(R.string.btn_ok)
        ), TAG_DIALOG_PAYMENT_FAILED);
    }




    // ----------------------------------------------------------------------------------
    // Add discount

    private void startAddSimplePayment(ArrayList<Discount> selectedDiscounts) {
        // Turns each picked discount into a payment item and sends them all in one add request.
        // The outcome arrives in onAddSimplePaymentResult or onRequestFailed.
        log.debug("startAddSimplePayment");

        ArrayList<ShoppingCartAddPaymentItem> paymentItems = new ArrayList<>();

        for (Discount discount : selectedDiscounts) {
            if (discount instanceof GiftCertificate) {
                // A gift certificate goes as an autodetect item with ID 0 and its display code.
                int paymentType = ShoppingCartAddPaymentItem.PAYMENT_TYPE_AUTODETECT;
                String code = ((GiftCertificate) discount).getDisplaycode();
                long paymentId = 0;
                ShoppingCartAddPaymentItem paymentItem = new ShoppingCartAddPaymentItem(paymentType, paymentId, code, true);
                paymentItems.add(paymentItem);
            } else if (discount instanceof ShoppingCartAddPaymentItem) {
                // An entry that is already a payment item is passed on unchanged.
                paymentItems.add((ShoppingCartAddPaymentItem) discount);
            } else if (discount instanceof Voucher) {
                Voucher voucher = (Voucher) discount;
                // A voucher uses its group's ID, or 0 when there is no group, together with its
                // barcode.
                long programId = (voucher.getVoucherGroup() != null) ? voucher.getVoucherGroup().getID() : 0;
                String code = voucher.getBarcode();
                ShoppingCartAddPaymentItem paymentItem = new ShoppingCartAddPaymentItem(ShoppingCartAddPaymentItem.PAYMENT_TYPE_VOUCHER, programId, code, true);
                paymentItems.add(paymentItem);
            } else {
                // A discount of any other type is left out of the request.
                log.warn("startAddSimplePayment: Unknown type of discount!, Skipping ..");
            }
        }

        // The progress dialog is shown before the call so that it exists for the handlers to
        // dismiss.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_ADD_SIMPLE_PAYMENT);
        ApolloDataManager.getInstance(getActivity()).requestAddPayment(getShoppingCart().getGUID(), paymentItems, TAG_REQUEST_ADD_SIMPLE_PAYMENT);
    }

    /**
     * Reads the picked discounts from the picker's result extras.
     */
    private void handleSelectedDiscounts(Intent data) {

        ArrayList<Discount> selectedDiscounts = null;
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("ee.quavodex.EXTRA_SELECTED_DISCOUNTS")) {
            // noinspection unchecked
            selectedDiscounts = (ArrayList<Discount>) data.getExtras().getSerializable("ee.quavodex.EXTRA_SELECTED_DISCOUNTS");

            // A present but empty list returns without a request and without the log line below.
            if (selectedDiscounts != null && selectedDiscounts.size() != 0) {
                startAddSimplePayment(selectedDiscounts);
            }
            return;
        }

        log.debug("startApplyDiscountsAsPayments: No discounts were selected!");
    }

    /**
     * Validates, saves the guest email, then picks a path by the remaining sum. Positive goes to
     * the gateway flow; zero or below goes to selling with the payments already on the cart.
     */
    private void startConfirmCart() {

        if (!validateEmail()) {
            return;
        }

        // The keyboard is closed before any dialog or request follows.
        AppUtils.closeKeyboard(getActivity(), emailInput);

        if (!ApolloDataManager.getInstance(getActivity()).hasCustomer()) {
            // A guest's email is remembered so onCreateView can prefill it next time.
            AppPreferences.setLastLoggedOutPaymentEmail(getActivity(), emailInput.getText().toString());
        }

        log.debug("startConfirmCart");
        // Uses the same test as the button label in display, so the label matches the path taken.
        boolean isPayable = PriceFormatter.isPositive(getShoppingCart().getRemainingSum());

        if (!isPayable) {
            // No remaining sum - no payment is necessary
            startSellWithSimplePayments();
            return;
        }

        // We have a remaining sum that needs to be paid
        if (getActivity() != null) {

            // When the device setting is on, the flow stops at a warning dialog. Its button events
            // in onDialogEvent either open developer settings (code 0) or carry on to
            // startGetPaymentGateways (code 1).
            if (AppUtils.isAlwaysFinishActivities(getActivity())) {
                DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                        getString(R.string.title_disable_dont_keep_activities),
                        getString(R.string.text_disable_dont_keep_activities),
                        getString(R.string.btn_disable),
                        getString(R.string.btn_ignore),
                        getString(R.string.btn_cancel)
                ), TAG_DIALOG_WARNING_DEBUG_SETTINGS_ENABLED);
                return;
            }

            // Reached only with a positive remaining sum, an attached activity and the setting
            // off.
            startGetPaymentGateways();
        }

    }

    /**
     * Shows progress and sends the registration request under the gateway tag. Success is handled
     * in onGetPaymentGatewaysResult, and failure, including an invalid email, in onRequestFailed.
     */
    private void startGetPaymentGateways() {
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_GET_PAYMENT_GATEWAYS);
        // Only guests send the typed email; a signed-in customer sends null.
        String email = !ApolloDataManager.getInstance(getActivity()).hasCustomer() ? emailInput.getText().toString() : null;
        ApolloDataManager.getInstance(getActivity()).requestRegistration(getShoppingCart().getGUID(), email, TAG_REQUEST_PAYMENT_GATEWAYS);
    }

    /**
     * Opens the payment browser with the cart, the gateway and the begin status. It does nothing
     * if either of the last two is missing.
     */
    private void startPaymentBrowser(PaymentGateway paymentGateway, ShoppingCartStatusInfo beginPaymentStatusInfo) {
        if (paymentGateway == null || beginPaymentStatusInfo == null) {
            return;
        }

        log.debug("startPaymentBrowser");
        Intent intent = new Intent(getActivity(), PaymentBrowserActivity.class);
        intent.putExtra("ee.quavodex.EXTRA_SHOPPING_CART", getShoppingCart());
        intent.putExtra("ee.quavodex.EXTRA_PAYMENT_GATEWAY", paymentGateway);
        intent.putExtra("ee.quavodex.EXTRA_BEGIN_PAYMENT_STATUS_INFO", beginPaymentStatusInfo);
        // The browser's result comes back under REQUEST_CODE_PAYMENT, and onActivityResult
        // forwards it to the host and finishes.
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Opens the discount picker with the timer target and event ID; picks come back under
     * REQUEST_CODE_PICK_DISCOUNTS.
     */
    private void startPickDiscounts() {
        log.debug("startPickDiscounts");
        Intent intent = new Intent(getActivity(), AddDiscountsActivity.class);
        intent.putExtra("ee.quavodex.EXTRA_TARGET_TIMESTAMP", getTargetTimestamp());
        intent.putExtra("ee.quavodex.EXTRA_EVENT_ID", getEvent().getID());
        intent.putExtra("ee.quavodex.EXTRA_SELECTED_DISCOUNTS", collectSelectedDiscounts());
        startActivityForResult(intent, REQUEST_CODE_PICK_DISCOUNTS);
    }

    /**
     * Sends the cart GUID and line ID under the delete-line tag. onDeleteShoppingCartLineResult or
     * onRequestFailed handles the reply.
     */
    private void startRemoveLine(Line line) {
        log.debug("startRemoveLine");
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_REMOVE_LINE);
        ApolloDataManager.getInstance(getActivity()).updateProfileSettings(getShoppingCart().getGUID(), line.getID(), TAG_REQUEST_DELETE_LINE);
    }

    /**
     * Sends the cart GUID and payment ID under the remove-payment tag; the reply goes to
     * onRemoveSimplePaymentResult or onRequestFailed.
     */
    private void startRemoveSimplePayment(final ShoppingCartPayment payment) {
        log.debug("startRemoveSimplePayment: " + payment);

        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_REMOVE_SIMPLE_PAYMENT);
        ApolloDataManager.getInstance(getActivity()).requestPurchaseBegin(getShoppingCart().getGUID(), payment.getID(), TAG_REQUEST_REMOVE_SIMPLE_PAYMENT);
    }

    /**
     * Called from onBeginPaymentResult. It opens the browser only after the begin step and only
     * for a chosen gateway.
     */
    private void startSelectedPayment() {

        if (!isBeginPaymentDone) {
            log.warn("startSelectedPayment - isBeginPaymentDone == FALSE!");
            return;
        }

        log.debug("startSelectedPayment");

        // A gateway with no begin URL stops the flow here with no message.
        if (selectedPaymentGateway != null && !TextUtils.isEmpty(selectedPaymentGateway.getPaymentBeginUrl())) {
            startPaymentBrowser(selectedPaymentGateway, beginPaymentStatusInfo);
        }
    }


    /**
     * Used when nothing remains to pay. Shows progress and sends the request under the sell tag,
     * which both onSellWithSimplePaymentsResult and onPaymentVerificationResult listen for.
     */
    private void startSellWithSimplePayments() {
        log.debug("startSellWithSimplePayments");
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_SELL_WITH_SIMPLE_PAYMENT);

        String email = !ApolloDataManager.getInstance(getActivity()).hasCustomer() ? emailInput.getText().toString() : null;
        ApolloDataManager.getInstance(getActivity()).requestCardPayment(getShoppingCart().getGUID(), email, TAG_REQUEST_SELL_WITH_SIMPLE_PAYMENT);
    }

    /**
     * Requests the begin step with the cart's remaining sum. Its result sets isBeginPaymentDone and
     * opens the payment browser.
     */
    private void startBeginPayment() {
        log.debug("startShoppingCartPaymentPhase");

        // The progress dialog is dismissed in onBeginPaymentResult or in the begin branch of
        // onRequestFailed.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_BEGIN_PAYMENT);
        ApolloDataManager.getInstance(getActivity()).requestSimplePayment(getShoppingCart().getGUID(), getShoppingCart().getRemainingSum(), TAG_REQUEST_BEGIN_PAYMENT);
    }


    // ----------------------------------------------------------------------------------
    // Handle activity/fragment communication

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any payment result code is passed on to the host as its own result before the host
        // finishes.
        if (requestCode == REQUEST_CODE_PAYMENT && getActivity() != null) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        } else if (requestCode == REQUEST_CODE_PICK_DISCOUNTS && resultCode == 2 && getActivity() != null) {
            // A result code of 2 from the picker cancels the host activity and finishes it.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (requestCode == REQUEST_CODE_PICK_DISCOUNTS && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK applies the picked discounts; other codes fall through to super.
            handleSelectedDiscounts(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    // ----------------------------------------------------------------------------------
    // Event handling

    @Subscribe
    public void onAddSimplePaymentResult(AddShoppingCartSimplePaymentResp event) {
        // Applies even when some items failed. The error dialog is shown and the returned cart is
        // still stored and drawn.
        if (!event.isFor(TAG_REQUEST_ADD_SIMPLE_PAYMENT)) return;

        log.debug("onAddSimplePaymentResult: " + event);

        DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_ADD_SIMPLE_PAYMENT);
        // getErrorMessageForAll may give an empty text, in which case the generic code error
        // string is used.
        if (event.hasFailures()) {
            String message = event.getErrorMessageForAll(getActivity());
            showAddPaymentFailedDialog(TextUtils.isEmpty(message) ? getString(R.string.err_failed_to_apply_to_code) : message);
        }

        // A null cart keeps the previous one, but the view is redrawn either way.
        if (event.getShoppingCart() != null) {
            getArguments().putSerializable(ARG_SHOPPING_CART, event.getShoppingCart());
        }

        refreshDisplay();
    }

    @Override
    public void onAttach(Context context) {
        // Registers for keyboard events only when the host supports them; onDetach removes the
        // listener again.
        super.onAttach(context);
        if (getActivity() instanceof SoftKeyboardAware) {
            ((SoftKeyboardAware) getActivity()).addSoftKeyboardListener(this);
        }
    }

    @Subscribe
    public void onBeginPaymentResult(BeginPaymentResp event) {
        // Stores the begin status before startSelectedPayment, which checks both
        // isBeginPaymentDone and this status.
        if (!event.isFor(TAG_REQUEST_BEGIN_PAYMENT)) return;

        DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_BEGIN_PAYMENT);

        isBeginPaymentDone = true;
        beginPaymentStatusInfo = event.getShoppingCartStatusInfo();

        startSelectedPayment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the fields from onSaveInstanceState. On a fresh start they keep their defaults,
        // so the first resume fetches the show.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            seatAvailability = (SeatAvailability) savedInstanceState.getSerializable(STATE_SHOW_SEAT_AVAILABILITY);
            lastShowPricesUpdate = savedInstanceState.getLong(STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP);
            // Unchecked cast; the saved value is the ArrayList written in onSaveInstanceState.
            paymentGateways = (ArrayList<PaymentGateway>) savedInstanceState.getSerializable(STATE_PAYMENT_GATEWAYS);
            selectedPaymentGateway = (PaymentGateway) savedInstanceState.getSerializable(STATE_SELECTED_PAYMENT_GATEWAY);
            isBeginPaymentDone = savedInstanceState.getBoolean(STATE_IS_BEGIN_PAYMENT_DONE);
            beginPaymentStatusInfo = (ShoppingCartStatusInfo) savedInstanceState.getSerializable(STATE_BEGIN_PAYMENT_STATUS_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Binds the views, sets the guest-only email field and draws once. It subscribes to the
        // bus last, so no response can arrive before the views exist.
        View rootView = inflater.inflate(R.layout.review_cart_fragment_layout, parent, false);
        scrollView = rootView.findViewById(R.id.scroll_review_cart);
        ticketLinesLayout = rootView.findViewById(R.id.layout_ticket_review_lines);
        discountsLayout = rootView.findViewById(R.id.layout_ticket_review_discounts);

        buyButton = rootView.findViewById(R.id.button_review_cart_buy);
        buyButton.setOnClickListener(view -> onBuyClicked(view));

        totalText = rootView.findViewById(R.id.text_review_cart_total);
        remainingText = rootView.findViewById(R.id.text_review_cart_total_remaining);

        ViewGroup emailLayout = rootView.findViewById(R.id.layout_review_cart_email);
        // Signed-in customers never see the email field.
        emailLayout.setVisibility(ApolloDataManager.getInstance(getActivity()).hasCustomer() ? View.GONE : View.VISIBLE);

        emailInput = rootView.findViewById(R.id.input_review_cart_email);
        AppUtils.setOnEnterClickListener(emailInput, v -> onEmailDoneClicked(v));

        // Prefills a guest's last saved email and puts the cursor at its end.
        if (!ApolloDataManager.getInstance(getActivity()).hasCustomer() && !TextUtils.isEmpty(AppPreferences.getLastLoggedOutPaymentEmail(getActivity()))) {
            emailInput.setText(AppPreferences.getLastLoggedOutPaymentEmail(getActivity()));
            emailInput.setSelection(emailInput.getText().length());
        }

        // Uses rootView directly because getView() is still null until this method returns.
        display(rootView);

        // Paired with unsubscribeFragment in onDestroyView.
        ApolloDataManager.subscribeFragment(this);
        return rootView;
    }

    @Subscribe
    public void onDeleteShoppingCartLineResult(DeleteShoppingCartLineResp event) {
        // An emptied cart finishes the host activity, since a review with no tickets has nothing
        // left to show.
        if (!event.isFor(TAG_REQUEST_DELETE_LINE)) return;

        log.debug("onDeleteShoppingCartLineResult");

        DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_REMOVE_LINE);
        if (!event.getShoppingCart().hasLines()) {
            log.debug("onDeleteShoppingCartLineResult: No more lines, exiting ..");
            getActivity().finish();
            return;
        }

        getArguments().putSerializable(ARG_SHOPPING_CART, event.getShoppingCart());
        refreshDisplay();
    }

    @Override
    public void onDestroyView() {
        // Stops bus delivery once the views are gone, so handlers do not touch views that no
        // longer exist.
        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);
    }

    @Override
    public void onDetach() {
        // Removes the listener added in onAttach.
        super.onDetach();
        if (getActivity() instanceof SoftKeyboardAware) {
            ((SoftKeyboardAware) getActivity()).removeSoftKeyboardListener(this);
        }
    }

    @Override
    public void onSoftKeyboardOpened() {

        // Scrolls only for a guest whose email field exists and is visible.
        if (scrollView == null || emailInput == null || emailInput.getVisibility() == View.GONE || ApolloDataManager.getInstance(getActivity()).hasCustomer()) {
            return;
        }

        log.debug("onSoftKeyboardOpened");
        CinemaDisplayUtils.scrollToBottom(scrollView);
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Do nothing
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        // Routes button events by dialog tag and code. Code 0 on the settings warning opens
        // developer settings and logs the error if no activity handles it.
        if (event.isFor(TAG_DIALOG_WARNING_DEBUG_SETTINGS_ENABLED, 0)) {
            try {
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            } catch (ActivityNotFoundException e) {
                log.error(e, "onMessageDialogFragmentButtonPressed");
            }
        } else if (event.isFor(TAG_DIALOG_WARNING_DEBUG_SETTINGS_ENABLED, 1)) {
            // Code 1 on the warning skips the setting check and goes on with the gateway request.
            startGetPaymentGateways();
        } else if (event.isFor(TAG_DIALOG_SHOPPINGCART_INVALIDATED, 3) && getActivity() != null) {
            getActivity().finish();
        } else if (event.isFor(TAG_DIALOG_DISPLAY_PAYMENT_GATEWAYS, 0) && event.getSerializable1Extra() != null) {
            // A payment gateway was picked
            selectedPaymentGateway = (PaymentGateway) event.getSerializable1Extra();
            // Code 0 on the gateway dialog with a gateway extra stores the choice and starts the
            // begin step.
            startBeginPayment();
        } else if (event.isFor(TAG_DIALOG_PROGRESS_REMOVE_LINE, 3) && getActivity() != null) {
            // Code 3 on the listed progress dialogs, or on the invalidated-cart dialog, finishes
            // the host activity.
            getActivity().finish();
        } else if (event.isFor(TAG_DIALOG_PROGRESS_ADD_SIMPLE_PAYMENT, 3) && getActivity() != null) {
            getActivity().finish();
        } else if (event.isFor(TAG_DIALOG_PROGRESS_REMOVE_SIMPLE_PAYMENT, 3) && getActivity() != null) {
            getActivity().finish();
        } else if (event.isFor(TAG_DIALOG_PROGRESS_SELL_WITH_SIMPLE_PAYMENT, 3) && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe
    public void onGetPaymentGatewaysResult(GetPaymentGatewaysResp event) {
        // Dismisses progress, then either reports that no gateways exist or shows the picker.
        if (!event.isFor(TAG_REQUEST_PAYMENT_GATEWAYS)) return;

        log.debug("onGetPaymentGatewaysResult");
        DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_GET_PAYMENT_GATEWAYS);

        // A null or empty list shows a message and leaves paymentGateways unchanged.
        if (event.getResult() == null || event.getResult().size() == 0) {
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_load_data),
                    getString(R.string.err_no_payment_gateways_available),
                    getString(R.string.btn_ok)
            ), PAYMENT_GATEWAYS_NONE);
            log.warn("onGetPaymentGatewaysResult: No payment gateways found");
            return;
        }

        // We got some payment gateways
        paymentGateways = new ArrayList<>();
        // Builds a fresh list so the response's list is not reordered by the sort.
        paymentGateways.addAll(event.getResult());
        AppUtils.sortPaymentGateways(paymentGateways);

        // The picker's choice comes back through onDialogEvent under
        // TAG_DIALOG_DISPLAY_PAYMENT_GATEWAYS.
        DialogUtil.showDialogFragment(this, PaymentGatewayDialogFragment.newInstance(paymentGateways), TAG_DIALOG_DISPLAY_PAYMENT_GATEWAYS);
    }

    @Subscribe
    public void onGetShoppingCartResult(GetShoppingCartResp event) {
        // Stores and draws the reloaded cart requested by updateInfoIfNeeded.
        if (!event.isFor(getShoppingCartRequestTag())) return;

        log.debug("onGetShoppingCartResult");
        getArguments().putSerializable(ARG_SHOPPING_CART, event.getShoppingCart());
        refreshDisplay();
    }

    @Subscribe
    public void onPaymentVerificationResult(VerifyPaymentResp event) {
        // Always dismisses the sell progress, but acts further only when the GUID matches this
        // cart.
        if (!event.isFor(TAG_REQUEST_SELL_WITH_SIMPLE_PAYMENT)) return;

        log.debug("onPaymentVerificationResult: " + event);
        DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_SELL_WITH_SIMPLE_PAYMENT);

        // Committed means success. Failed, or any other state, shows a failure dialog with a
        // matching message.
        if (TextUtils.equals(event.getShoppingCartGUID(), getShoppingCart().getGUID()) && event.getStatusInfo().isCommited()) {
            CinemaDisplayUtils.finishPaymentWithSuccess(getActivity(), event);
        } else if (TextUtils.equals(event.getShoppingCartGUID(), getShoppingCart().getGUID()) && event.getStatusInfo().isFailed()) {
            showPaymentFailedDialog(getString(R.string.title_payment_failed), getString(R.string.err_payment_failed_2));
        } else if (TextUtils.equals(event.getShoppingCartGUID(), getShoppingCart().getGUID())) {
            showPaymentFailedDialog(getString(R.string.title_payment_failed), getString(R.string.err_payment_verification_unknown));
        }
    }

    @Subscribe
    public void onRemoveSimplePaymentResult(RemoveShoppingCartSimplePaymentResp event) {
        // As with adding, a null cart keeps the old one, and the view is still redrawn.
        if (!event.isFor(TAG_REQUEST_REMOVE_SIMPLE_PAYMENT)) return;

        log.debug("onRemoveSimplePaymentResult: " + event);

        DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_REMOVE_SIMPLE_PAYMENT);
        if (event.getShoppingCart() != null) {
            getArguments().putSerializable(ARG_SHOPPING_CART, event.getShoppingCart());
        }

        refreshDisplay();
    }


    @Subscribe
    public void onRequestFailed(ErrorResponse event) {
        // One handler for every failed request. It finds the request by tag, dismisses its
        // progress dialog, and builds the message dialog that is shown at the end.
        MessageDialogFragment dialogFragment;
        String tag;

        if (event.isFor(TAG_REQUEST_DELETE_LINE)) {
            // Remove line failed
            log.warn("onRequestFailed - delete line: " + event);
            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_REMOVE_LINE);

            dialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_remove),
                    getModel().formatErrorResponse(getContext(), getString(R.string.err_failed_to_remove_the_item), event),
                    getString(R.string.btn_ok)
            );
            tag = TAG_DIALOG_REMOVE_LINE_FAILED;
        } else if (event.isFor(TAG_REQUEST_PAYMENT_GATEWAYS)) {
            // Get payment gateways failed
            log.warn("onRequestFailed - payment gateways: " + event);
            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_GET_PAYMENT_GATEWAYS);


            // This exact server message is shown inline on the email field instead of as a dialog.
            if (AppUtils.errorContains("{\"Message\":\"Invalid purchase confirmation email\"}", event.getError())) {
                showEmailError(getString(R.string.err_invalid_value));
                return;
            }

            dialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_load_data),
                    getModel().formatErrorResponse(getContext(), getString(R.string.err_begin_payment_failed), event),
                    getString(R.string.btn_ok)
            );
            tag = TAG_DIALOG_GET_PAYMENT_GATEWAYS_FAILED;
        } else if (event.isFor(TAG_REQUEST_BEGIN_PAYMENT)) {
            // Begin payment failed
            log.warn("onRequestFailed - begin payment: " + event);
            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_BEGIN_PAYMENT);

            dialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_load_data),
                    getModel().formatErrorResponse(getContext(), getString(R.string.err_begin_payment_failed), event),
                    getString(R.string.btn_ok)
            );
            // The begin-step failure uses the gateway-failure dialog tag.
            tag = TAG_DIALOG_GET_PAYMENT_GATEWAYS_FAILED;
        } else if (event.isFor(TAG_REQUEST_ADD_SIMPLE_PAYMENT)) {
            // Add simple payment failed
            log.warn("onRequestFailed - add simple payment: " + event);
            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_ADD_SIMPLE_PAYMENT);
            // A 404 means the cart no longer exists. Its dialog's code-3 event in onDialogEvent
            // finishes the host activity.
            if (event.isHTTP404Error()) {
                log.warn("onRequestFailed - add simple payment - we got 404, shopping cart is gone!");
                dialogFragment = MessageDialogFragment.newInstance(
                        getString(R.string.title_failed_to_load_data),
                        getString(R.string.text_error_shopping_cart_is_invalidated),
                        getString(R.string.btn_ok)
                );
                tag = TAG_DIALOG_SHOPPINGCART_INVALIDATED;
            } else {
                // Any other add failure uses the same dialog as partial failures and returns
                // early.
                showAddPaymentFailedDialog(getModel().formatErrorResponse(getContext(), getString(R.string.err_failed_to_apply_to_code), event));
                return;
            }
        } else if (event.isFor(TAG_REQUEST_REMOVE_SIMPLE_PAYMENT)) {
            // Remove simple payment failed
            log.warn("onRequestFailed - remove simple payment: " + event);
            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_REMOVE_SIMPLE_PAYMENT);

            dialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_remove),
                    getModel().formatErrorResponse(getContext(), getString(R.string.err_failed_to_remove_a_payment), event),
                    getString(R.string.btn_ok)
            );
            tag = TAG_DIALOG_REMOVE_SIMPLE_PAYMENT_FAILED;
        } else if (event.isFor(TAG_REQUEST_SELL_WITH_SIMPLE_PAYMENT)) {
            // Sell with simple payment failed
            log.warn("onRequestFailed - sell with simple payment: " + event);
            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_SELL_WITH_SIMPLE_PAYMENT);

            dialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_commit_failed),
                    getModel().formatErrorResponse(getContext(), getString(R.string.err_failed_to_commit_the_cart_with_discounts_only), event),
                    getString(R.string.btn_ok)
            );
            tag = TAG_DIALOG_SELL_WITH_SIMPLE_PAYMENT_FAILED;
        } else {
            // Errors for tags that this fragment does not use are ignored.
            return;
        }

        DialogUtil.showDialogFragment(this, dialogFragment, tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume may refresh the show and cart, subject to the throttle.
        updateInfoIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle oSavedInstanceState) {
        // The fields restored in onCreate; the cart is kept in the arguments instead.
        super.onSaveInstanceState(oSavedInstanceState);

        oSavedInstanceState.putSerializable(STATE_SHOW_SEAT_AVAILABILITY, seatAvailability);
        oSavedInstanceState.putLong(STATE_LAST_SHOW_PRICES_UPDATE_TIMESTAMP, lastShowPricesUpdate);
        oSavedInstanceState.putSerializable(STATE_PAYMENT_GATEWAYS, paymentGateways);
        oSavedInstanceState.putSerializable(STATE_SELECTED_PAYMENT_GATEWAY, selectedPaymentGateway);
        oSavedInstanceState.putBoolean(STATE_IS_BEGIN_PAYMENT_DONE, isBeginPaymentDone);
        oSavedInstanceState.putSerializable(STATE_BEGIN_PAYMENT_STATUS_INFO, beginPaymentStatusInfo);
    }

    @Subscribe
    public void onSellWithSimplePaymentsResult(SellWithSimplePaymentResp event) {
        // Success leaves the progress dialog up. onPaymentVerificationResult, matched by the same
        // tag, is the handler that dismisses it.
        if (!event.isFor(TAG_REQUEST_SELL_WITH_SIMPLE_PAYMENT)) return;

        log.debug("onSellWithSimplePaymentsResult: " + event);
        if (event.getResult().isSuccessful()) {
            return;
        }

        DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_SELL_WITH_SIMPLE_PAYMENT);
        // Starts from the generic commit error and adds the server's result message as a bullet on
        // a new line when one is present.
        StringBuilder message = new StringBuilder(getString(R.string.err_failed_to_commit_the_cart_with_discounts_only));

        if (!TextUtils.isEmpty(event.getResult().getResultMessage())) {
            AppUtils.appendSeparated(message, getString(R.string.text_bullet_1) + event.getResult().getResultMessage(), "\n");
        }

        showPaymentFailedDialog(getString(R.string.title_commit_failed), message.toString());
    }

    @Subscribe
    public void onShowInfoResult(ShowResp event) {
        // Stores the availability returned for this show and redraws; updateInfoIfNeeded uses it
        // from then on to throttle and to add cart reloads.
        if (!event.isFor(getShowInfoRequestTag())) return;

        log.debug("onShowInfoResult");
        this.seatAvailability = event.getShow().getSeatAvailability();
        refreshDisplay();
    }
}
