package ee.quavodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Discount;
import ee.syrenor.network.api.markus.dto.GiftCertificate;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.quavodex.R;
import ee.quavodex.activity.AddDiscountsActivity;
import ee.quavodex.activity.DiscountScannerActivity;
import ee.quavodex.adapter.DiscountAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.decoration.LastItemSpacingDecoration;
import ee.quavodex.dto.MyDiscountsResp;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for browsing and adding discounts.
 */
public class DiscountsFragment extends BaseFragment implements DiscountAdapter.OnSelectionChangedListener {
	
	/**
	 * Request code for the scanner activity, checked again in onActivityResult.
	 */
	private static final int REQUEST_CODE_SCAN_BARCODE = 0;

    private static final String ARG_EVENT_ID = "ee.quavodex.ARG_EVENT_ID";
    private static final String ARG_SELECTED_DISCOUNTS = "ee.quavodex.ARG_SELECTED_DISCOUNTS";
    private static final String ARG_READ_ONLY_MODE = "ee.quavodex.ARG_READ_ONLY_MODE";

	private static final String TAG_DIALOG_CODE_ALREADY_EXISTS =
            "ee.quavodex.DiscountsFragment.TAG_DIALOG_CODE_ALREADY_EXISTS";

	private static final String TAG_DIALOG_PROGRESS_VOUCHERS =
            "ee.quavodex.DiscountsFragment.TAG_DIALOG_PROGRESS_VOUCHERS";

	private static final String TAG_GET_MY_DISCOUNTS_FAILED =
            "ee.quavodex.DiscountsFragment.TAG_GET_MY_DISCOUNTS_FAILED";
	
	private static final String TAG_REQUEST_GET_MY_DISCOUNTS =
            "ee.quavodex.TAG_REQUEST_GET_MY_DISCOUNTS";

	private static final String STATE_MANUAL_CODES = "ee.quavodex.STATE_MANUAL_CODES";
	private static final String STATE_LAST_CHECKED_STATE = "ee.quavodex.STATE_LAST_CHECKED_STATE";

    // the EditText where the user can input discount codes
    private EditText codeInput;

    // the Add button in the header
    private View addButton;

    // the RecyclerView which shows discounts
    private RecyclerView discountsList;
    private DiscountAdapter adapter;
    private LinearLayoutManager layoutManager;

    // button at the bottom used to apply the selected discounts
    private Button applyButton;

    // discounts fetched by Markus API
    private ArrayList<Discount> myDiscounts;

    // discounts added manually
    private ArrayList<Discount> manualDiscounts;

    // checked states
    private HashMap<String, Boolean> checkedState = new HashMap<>();

    /**
     * Creates new instance of this fragment.
     * @param eventId event id used to filter the vouchers
     * @param selectedDiscounts already selected discounts, excluded from the list (can be null)
     * @param readOnlyMode define if the data manipulation (add or select discounts)
     * 		should be allowed
     */
	public static DiscountsFragment newInstance(long eventId,
            ArrayList<Discount> selectedDiscounts, boolean readOnlyMode) {

        DiscountsFragment f = new DiscountsFragment();
        Bundle b = new Bundle();
        b.putLong(ARG_EVENT_ID, eventId);
        // May be null; excludeSelectedDiscounts treats null as "nothing to exclude".
        b.putSerializable(ARG_SELECTED_DISCOUNTS, selectedDiscounts);
        b.putBoolean(ARG_READ_ONLY_MODE, readOnlyMode);
        f.setArguments(b);
        return f;
    }

    /**
     * Rebuilds the displayed list from my discounts and the manually added discounts.
     */
    private void refreshList() {
        // safety check
        if (getActivity() == null) {
            return;
        }
        log.logInfo("display");
        ArrayList<Discount> newList = new ArrayList<>();
        if (myDiscounts != null) {
            newList.addAll(myDiscounts);
        }
        if (manualDiscounts != null) {
            newList.addAll(manualDiscounts);
        }
        // sort the list
        AppUtils.sortDiscounts(newList);

        // make a DiscountAdapter from this list
        if (adapter == null) {
            // First run: the adapter takes the checkedState map, so codes checked before it
            // existed start out checked.
            adapter = new DiscountAdapter(getActivity(), newList, checkedState, isReadOnlyMode(), DiscountsFragment.this);
            discountsList.setAdapter(adapter);

            // show list decoration
            discountsList.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        } else {
            // update/replace data
            adapter.setDiscounts(newList, true);
        }

        // Both buttons are updated on every rebuild, because the list content and the input may
        // have changed.
        updateApplyButtonState();
        updateAddButtonState();

        // display the empty view if list is empty
        setEmptyViewVisible(newList.size() < 1);
    }

    /**
     * Tells whether or not a discount with the same code is in the given list.
     *
     * @param potentialDiscount the discount to look for
     * @param existingDiscounts the list to search in (can be null)
     * @return true if the discount's code is already in the list, false otherwise
     */
    private boolean containsDiscount(Discount potentialDiscount, ArrayList<Discount> existingDiscounts) {
        // A null or empty list never contains anything, so callers may pass an unset argument.
        if (existingDiscounts == null || existingDiscounts.size() == 0) {
            return false;
        }

        for (Discount discountAlreadyInList : existingDiscounts) {
            if (TextUtils.equals(discountAlreadyInList.getCode(), potentialDiscount.getCode())) {

                return true;
            }
        }

        return false;
    }

    /**
     * @return list containing only the checked discounts
     */
    private ArrayList<Discount> getCheckedDiscounts() {
        ArrayList<Discount> selection = new ArrayList<>();
        // Goes through adapter positions, so this needs the adapter; returnCodesAndFinish checks
        // for null first.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Discount discount = adapter.getDiscount(i);
            if (adapter.isDiscountSelected(discount)) {
                selection.add(discount);
            }
        }
        return selection;
    }

    /**
     * @return true if the at least one discount has been checked, otherwise false
     */
    private boolean hasCheckedDiscounts() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Discount discount = adapter.getDiscount(i);
            if (adapter.isDiscountSelected(discount)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether or not the given discount code is accepted as valid (not empty).
     * @param code the discount code
     * @return true if the code is valid, false otherwise
     */
    private boolean isValidCode(String code) {
        // Rejects null, empty and whitespace-only codes; the stored code keeps its original
        // spacing.
        return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(code.trim());
    }

    private String getSparseInput() {
    	return codeInput.getText().toString();
    }

    /**
     * Gets the input from the codeInput and if valid adds it to the list.
     */
    private void addDiscountFromInput() {
        String input = getSparseInput();
        if (!isValidCode(input)) {
            log.logError("addDiscountFromInput - invalid code: " + input);
            codeInput.setError(getString(R.string.err_invalid_value));
            return;
        }
        log.logInfo("addDiscountFromInput: " + input);
        codeInput.setError(null);
        // Clearing the text fires afterTextChanged, which disables the Add button again.
        codeInput.setText(null);
        addDiscountByCode(input);
    }

    /**
     * Used both for typed codes and for scanner results; duplicates are compared after
     * AppUtils.cleanText on both sides.
     */
    private void addDiscountByCode(String input) {
        // hide the keyboard
        AppUtils.closeKeyboard(getActivity(), codeInput);

        // if barcode is already in list, do not add again the same item
        boolean hasSameBarcode = false;
        // initialize the manual discounts if necessary
        if (manualDiscounts == null) {
            manualDiscounts = new ArrayList<Discount>();
        }
        for (Discount existingDiscount : manualDiscounts) {
            hasSameBarcode = TextUtils.equals(AppUtils.cleanText(existingDiscount.getCode()),
                    AppUtils.cleanText(input));

            // any match is enough
            if (hasSameBarcode) {
                break;
            }
        }

        // check existing discounts as well
        if (!hasSameBarcode && myDiscounts != null && myDiscounts.size() > 0) {
            for (Discount existingDiscount : myDiscounts) {
                // any match is enough
                hasSameBarcode = TextUtils.equals(AppUtils.cleanText(existingDiscount.getCode()), AppUtils.cleanText(input));

                // check for gift voucher barcode
                if (!hasSameBarcode && (existingDiscount instanceof GiftCertificate)) {
                    // Gift certificates also match on their barcode, not only on their code.
                    hasSameBarcode = TextUtils.equals(AppUtils.cleanText(((GiftCertificate)existingDiscount).getBarcode()),
                            AppUtils.cleanText(input));
                }

                // check for any match and terminate the search if found
                if (hasSameBarcode) {
                    break;
                }
            }
        }

        // A duplicate is never added; it is checked if it was not checked yet and scrolled into
        // view, and the dialog shows only if it was already checked.
        if (hasSameBarcode) {
            log.logInfo("addDiscountFromInput - isAlreadyInTheList: " + input);
            // find out whether or not the code is checked (make sure the adapter is not null)
            boolean isAlreadyChecked = adapter != null && adapter.isCodeSelected(input);

            // check the discount code
            if (!isAlreadyChecked && adapter != null) {
                adapter.setCodeSelected(input, true);
                adapter.notifyDataSetChanged();
            }

            // scroll to the already added voucher
            int indexOfExisting = adapter != null ? adapter.indexOfCode(input) : -1;
            if (indexOfExisting != -1) {
                // request scroll to the added item
                scrollToPositionDeferred(indexOfExisting);
            }

            // after we have scrolled, display message if the barcode is already inserted in the list
            if (isAlreadyChecked) {
                log.logInfo("addDiscountFromInput - isAlreadyInTheList: " + input + " and already checked");
                DialogUtil.showDialogFragment(this,
                        MessageDialogFragment.newInstance(
                                getString(R.string.title_already_added),
                                getString(R.string.err_discount_code_x_already_added, input),
                                getString(R.string.btn_ok)),
                        TAG_DIALOG_CODE_ALREADY_EXISTS);
            }
            // do not allow further adding the same barcode
            return;
        }

        // make a ShoppingCartAddPaymentItem with the given information and add it to the list
        manualDiscounts.add(
                new ShoppingCartAddPaymentItem(
                        ShoppingCartAddPaymentItem.PAYMENT_TYPE_AUTODETECT, 0L, input, true));

        // check code if possible
        if (adapter != null) {
            adapter.setCodeSelected(input, true);
        } else {
            // otherwise store checked state into the map
            checkedState.put(input, true);
        }

        // display the changes when ready
        refreshList();

        // scroll to the recently added discount
        scrollToLastItem();
    }

    private void scrollToLastItem() {
        if (discountsList != null && layoutManager != null && adapter != null) {
            // With an empty adapter this requests position -1.
            scrollToPositionDeferred(adapter.getItemCount() - 1);
        }
    }

    private void scrollToPositionDeferred(final int position) {
        if (discountsList != null && layoutManager != null && adapter != null) {
            // post to the main thread
            discountsList.post(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(position);
                }
            });
        }
    }

    private void scrollToPosition(int position) {
        layoutManager.scrollToPosition(position);
    }

    /**
     * Downloads the customer's gift certificates and vouchers.
     */
    private void requestMyDiscounts() {
        // show a progress dialog
        DialogUtil.showDialogFragment(this,
                ProgressDialogFragment.newInstance(),
                TAG_DIALOG_PROGRESS_VOUCHERS);

        // obtain my discounts
        ApolloDataManager.getInstance(this).requestConfig(TAG_REQUEST_GET_MY_DISCOUNTS);
    }

    private void startBarcodeScan() {
        log.logInfo("startScanDiscountBarcode");
        // activity is supposed to be non-null, but check anyway
        final FragmentActivity activity = getActivity();
        // -1 is passed when the host is not AddDiscountsActivity.
        long targetTimestamp2 = -1;
        if (activity instanceof AddDiscountsActivity) {
            targetTimestamp2 = ((AddDiscountsActivity) activity).getTargetTimestampExtra();
        }
        DiscountScannerActivity.startFromFragment(this, REQUEST_CODE_SCAN_BARCODE, targetTimestamp2);
    }

    /**
     * Updates enable state of the apply button depending on whether or not
     * at least one discount is selected.
     */
    private void updateApplyButtonState() {
        log.logInfo("updateButtonState");
        boolean isEnabled = hasCheckedDiscounts();

        applyButton.setEnabled(isEnabled);
    }

    private void updateAddButtonState() {
        String input = getSparseInput();
        boolean enabled = isValidCode(input);

        addButton.setEnabled(enabled);
    }

    protected long getEventId() {
        return getArguments().getLong(ARG_EVENT_ID);
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<Discount> getSelectedDiscountsArgument() {
        return (ArrayList<Discount>)getArguments().getSerializable(ARG_SELECTED_DISCOUNTS);
    }

    protected boolean isReadOnlyMode() {
        return getArguments().getBoolean(ARG_READ_ONLY_MODE);
    }
    
    private void returnCodesAndFinish() {
    	if (adapter == null) {
    		return;
    	}
    	
    	// safety null pointer check
    	if (getActivity() == null) {
    		return;
    	}

    	// put discounts
        log.logInfo("returnCodesAndFinish");
        ArrayList<Discount> checkedDiscounts = getCheckedDiscounts();
        Intent result = new Intent();
        // The extra key must match the one the calling activity reads.
        result.putExtra("ee.quavodex.EXTRA_SELECTED_DISCOUNTS", checkedDiscounts);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    private void initEmptyView(View view) {
        final int resTextId = isReadOnlyMode()
        	? R.string.text_no_discounts_found
        	: R.string.text_no_discounts_found_insert_a_code_to_add;
        initEmptyView(view, getActivity().getResources().getString(resTextId));
    }

    /**
     * @param discounts the discounts from markus
     * @return the actual list to display (excluding selected discounts)
     */
    private ArrayList<Discount> excludeSelectedDiscounts(ArrayList<Discount> discounts) {
        ArrayList<Discount> excluded = getSelectedDiscountsArgument();
        if (excluded == null) {
            return discounts;
        }

        // build a new list, containing only non-selected discounts
        ArrayList<Discount> actualList = new ArrayList<>();
        // Items whose code appears among the selected discounts are left out, so they are not
        // offered twice.
        for (Discount discount : discounts) {
            if (!containsDiscount(discount, excluded)) {
                // add non selected discount
                actualList.add(discount);
            }
        }

        return actualList;
    }

    @Override
    public void onSelectionChanged(HashMap<String, Boolean> selectionState) {
        // disable / enable APPLY button
        updateApplyButtonState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN_BARCODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("ee.syrenor.codescanner.EXTRA_SCAN_RESULT")) {
	            String scanResult = data.getStringExtra("ee.syrenor.codescanner.EXTRA_SCAN_RESULT");
	            log.logInfo("startScanDiscountBarcode - got the result: " + scanResult);

                addDiscountByCode(scanResult);
            }

        } else if (requestCode == REQUEST_CODE_SCAN_BARCODE && resultCode == 2) {
            // finish with the given result
        	if (getActivity() != null) {
        		getActivity().setResult(2);
                getActivity().finish();
                return;
        	}
        }

        // Also reached when resultCode is 2 but there is no activity.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores manual codes and checked flags; both may be null if nothing was saved.
            manualDiscounts = (ArrayList<Discount>) savedInstanceState.getSerializable(STATE_MANUAL_CODES);
            // If the saved map is null, checkedState stays null until the adapter sets it.
            checkedState = (HashMap<String, Boolean>) savedInstanceState.getSerializable(STATE_LAST_CHECKED_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_discounts_fragment_layout, container, false);

        final View layoutHeader = v.findViewById(R.id.layout_add_code_header);
        final View separator = v.findViewById(R.id.separator_add_code);
        codeInput = (EditText) v.findViewById(R.id.input_add_code);
        AppUtils.setOnEnterClickListener(codeInput, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeInputDone(v);
            }
        });

        // enable/disable the add button depending on what the user inputs
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateAddButtonState();
            }
        });

        addButton = v.findViewById(R.id.image_discount_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick(v);
            }
        });

        // attach the scanner to the image
        v.findViewById(R.id.image_discount_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick(v);
            }
        });

        // list
        discountsList = (RecyclerView) v.findViewById(R.id.recycler_discounts);
        // Fixed size is allowed because the list's size does not depend on its content.
        discountsList.setHasFixedSize(true);
        discountsList.setItemAnimator(new DefaultItemAnimator());
        discountsList.addItemDecoration(new LastItemSpacingDecoration(getResources()
                .getDimensionPixelSize(R.dimen.button_floating_height)));

        // set layout manager
        layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        discountsList.setLayoutManager(layoutManager);

        applyButton = (Button) v.findViewById(R.id.button_discounts_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplyClick(v);
            }
        });

        applyButton.setVisibility(isReadOnlyMode() ? View.GONE : View.VISIBLE);
        addButton.setVisibility(isReadOnlyMode() ? View.GONE : View.VISIBLE);
        separator.setVisibility(isReadOnlyMode() ? View.GONE : View.VISIBLE);
        layoutHeader.setVisibility(isReadOnlyMode() ? View.GONE : View.VISIBLE);

        // init empty view
        initEmptyView(v);

        // subscribe to data events
        ApolloDataManager.subscribeFragment(this);

        // request the discounts if there is a valid customer
        // and there is no saved state or no discounts data yet
        if (ApolloDataManager.getInstance(this).hasCustomer()
                && (savedInstanceState == null
                    || !ApolloDataManager.getInstance(this).hasDiscountsData())) {

        	requestMyDiscounts();
        
        // otherwise just display the list without customer discounts
        } else if (!ApolloDataManager.getInstance(this).hasCustomer()) {
            refreshList();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches subscribeFragment in onCreateView, so no data events arrive while there is no
        // view.
        ApolloDataManager.unsubscribeFragment(this);
    }
    

    /**
     * Listens to "Add" button clicks.
     * @param view the clicked view
     */
    private void onAddClick(View view) {
        addDiscountFromInput();
    }

    /**
     * Listens to softkey enter click on the code input.
     * @param view the code input view
     */
    private void onCodeInputDone(View view) {
        String input = getSparseInput();
        if (isValidCode(input)) {
            // if valid input, add as discount
            addDiscountFromInput();
        } else {
            // otherwise hide the keyboard
            AppUtils.closeKeyboard(getActivity(), codeInput);
        }
    }

    /**
     * Listens to "Scan" button clicks.
     * @param view the clicked view
     */
    private void onScanClick(View view) {
        startBarcodeScan();
    }

    /**
     * Listens to bottom "Apply" button clicks.
     * @param view the clicked view
     */
    private void onApplyClick(View view) {
        returnCodesAndFinish();
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        // Button 0 of the failure dialog is Retry, which requests the discounts again.
        if (event.isFor(TAG_GET_MY_DISCOUNTS_FAILED, 0)) {
            requestMyDiscounts();
        }
    }

    @Subscribe
    public void onMyDiscountsUpdated(MyDiscountsResp resp) {
        // check whether the response is for this request
        if (resp.isFor(TAG_REQUEST_GET_MY_DISCOUNTS)) {
            // dismiss the progress dialog
            DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_VOUCHERS);
        }

        log.logInfo("onMyDiscountsUpdated: " + resp);

        // store the filtered gift certificates and vouchers,
        // excluding the already selected discounts
        myDiscounts = excludeSelectedDiscounts(
            // filter the vouchers
            AppUtils.filterDiscounts(
            // extract gift certificates and vouchers
            resp.getGiftSertificatesAndVouchersAsDiscounts(), getEventId()));

        refreshList();
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse error) {
        if (error.isFor(TAG_REQUEST_GET_MY_DISCOUNTS)) {
            // dismiss the progress dialog
            DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_VOUCHERS);

            // request failed, ask what to do
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_failed_to_load_discounts),
                            getModel().formatErrorResponse(getContext(),
                                    getString(R.string.err_failed_to_load_discounts), error),
                            getString(R.string.btn_retry),
                            getString(R.string.btn_cancel), null),
                    TAG_GET_MY_DISCOUNTS_FAILED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_MANUAL_CODES, manualDiscounts);

        // save checked state map in the bundle
        if (adapter != null && adapter.getItemCount() > 0) {
            checkedState = adapter.getSelectedCodes();
        }
        outState.putSerializable(STATE_LAST_CHECKED_STATE, checkedState);
    }
}
