/*
 * Shows and edits a user's name, contact details and postal address, filled from data that
 * ApolloDataManager delivers as a ProfilePreEditResp event. onAddressDataUpdate stores the
 * response's countries, regions and profile, and populateForm pushes them into the views. The
 * country spinner decides whether a region spinner, filtered by country id, or a free-text region
 * field is shown. Saving validates the required fields, copies the values into the shared
 * userProfile and posts an update behind a progress dialog, whose tag the success and failure
 * handlers use to dismiss it. Refresh state, field errors and the chosen country are kept across
 * recreation through the saved-instance bundle.
 */
package ee.quavodex.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.Spinner;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.quavodex.R;
import ee.quavodex.adapter.FilterableAdapter;
import ee.quavodex.adapter.GenericSpinnerAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.syrenor.network.api.markus.dto.MarkusAddressCountry;
import ee.syrenor.network.api.magento.dto.MagentoAddressRegion;
import ee.quavodex.dto.NamedFragment;
import ee.quavodex.dto.ProfilePreEditResp;
import ee.quavodex.dto.SessionResp;
import ee.quavodex.dto.UserProfile;
import ee.quavodex.ui.ObservableSpinner;
import ee.quavodex.util.AppUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mode is read from the arguments on each use. In mode 0 saving sends the update, phone is
 * required, the padding view shows and the header-scroll hooks act; other modes here mainly change
 * the save button label.
 */
public class AccountAddressFragment extends HeaderScrollFragment implements NamedFragment {

	private EditText firstNameField;
	private EditText lastNameField;
	private EditText addressLine1Field;
	private EditText addressLine2Field;
	private EditText zipField;
	private EditText regionField;
	private EditText phoneField;
	private EditText emailField;

	/**
	 * Profile from the last data event; null until loaded or after the session ends, and changed
	 * in place by submitChanges before it is sent.
	 */
	private UserProfile userProfile;
	private LinearLayout linesContainer;
	private NestedScrollView scrollContainer;
	private ObservableSpinner countrySpinner;
	private ObservableSpinner regionSpinner;
	private SwipeRefreshLayout swipeRefresh;
	private TextInputLayout firstNameLayout;
	private TextInputLayout lastNameLayout;
	private TextInputLayout emailLayout;
	private TextInputLayout phoneLayout;

	private TextInputLayout regionLayout;
	/**
	 * Country last chosen by the user or seeded from the spinner in populateForm; it is saved
	 * across recreation and reset to null when fresh pre-edit data arrives, so the profile's own
	 * country is used again.
	 */
	private MarkusAddressCountry selectedCountry;

	/**
	 * Non-text views that take focus away from the inputs while a dropdown is open, after the form
	 * is filled and after a submit.
	 */
	private View regionFocusView;
	private View dummyFocusView;

	/**
	 * Maps server-style field keys to the view that shows that field's error; several keys can
	 * share one view, as the three email keys do. Filled in bindViews and cleared in
	 * onDestroyView.
	 */
	private HashMap<String, View> errorViews = new HashMap<>();
	/**
	 * Per country id, whether any loaded region belongs to that country; filled lazily by
	 * hasRegions.
	 */
	private HashMap<String, Boolean> regionSupportCache = new HashMap<>();
	/**
	 * Error texts by errorViews key, written in onSaveInstanceState and applied again in
	 * onCreateView.
	 */
	private HashMap<String, CharSequence> formErrors = new HashMap<>();
	private ArrayList<MarkusAddressCountry> countries;
	private ArrayList<MagentoAddressRegion> regions;

	private GenericSpinnerAdapter countryAdapter;
	private FilterableAdapter regionAdapter;

	/**
	 * True when the view was created without a restored country; it makes filterRegions preselect
	 * the profile's region once filtering ends.
	 */
	private boolean initialCountryPending;
	/**
	 * Set when a pre-edit request is sent and cleared by its response or failure, so overlapping
	 * loads are not started.
	 */
	private boolean refreshing;

	/**
	 * Validates first; then, in mode 0 with a customer present, writes every form value into
	 * userProfile and requests the update. The result comes back through onAddressDataUpdate or
	 * onRequestFailed under the post-update tag.
	 */
	private void submitChanges() {
		log.debug("startChangeInfo");
		AppUtils.closeKeyboard(getActivity(), firstNameField);
		// On failure a dialog is shown, and the per-field errors that validateFields just set stay
		// visible.
		if (!validateFields()) {
			DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(getString(R.string.title_validation_failed),
							getString(R.string.err_validation_fail_please_check_entries),
							getString(R.string.btn_ok)),
					"ee.quavodex.TAG_DIALOG_LOCAL_VALIDATION_FAIL");
			return;
		}

		//move focus
		dummyFocusView.post(() -> focusDummyView());
		// Other modes stop here after moving focus, so nothing is sent.
		if (getMode() == 0) {
			if (ApolloDataManager.getInstanceForFragment(this).hasCustomer()) {
				userProfile.setFirstName(firstNameField.getText().toString());
				userProfile.setLastName(lastNameField.getText().toString());
				userProfile.setEmail(emailField.getText().toString());
				// The country id comes from the spinner's current item, while the region branch
				// below uses the selectedCountry field.
				MarkusAddressCountry sellectedCountry = (MarkusAddressCountry) countrySpinner.getSelectedItem();
				userProfile.setCountryId(sellectedCountry.getCountryId());
				userProfile.setPostalCode(zipField.getText().toString());
				userProfile.setMobile(phoneField.getText().toString());
				userProfile.setAddressLine1(addressLine1Field.getText().toString());
				// The second address field is stored as the city, the same field populateForm
				// fills it from.
				userProfile.setCity(addressLine2Field.getText().toString());

				//important - regionId needs to be updated as well
				String regionId = "";
				// A country with listed regions takes name and id from the region spinner; a
				// country without them takes the free text with an empty id.
				if (hasRegionSupport()) {
					if (hasRegions(selectedCountry)) {
						userProfile.setRegion(((MagentoAddressRegion) regionSpinner.getSelectedItem()).getRegionName());
						regionId = ((MagentoAddressRegion) regionSpinner.getSelectedItem()).getRegionId();
					} else {
						userProfile.setRegion(regionField.getText().toString());
					}
				} else {
					userProfile.setRegion("");
				}
				userProfile.setRegionId(regionId);
				//progress dialog
				DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
						"ee.quavodex.TAG_POST_UPDATE_PROGRESS");
				ApolloDataManager.getInstance(getActivity())
						.requestProfileUpdate(userProfile, "ee.quavodex.TAG_REQUEST_POST_UPDATE");
			}
		}
	}

	/**
	 * The flag is cleared before the null check; swipeRefresh is null until onCreateView has run.
	 */
	private void stopRefreshing() {
		refreshing = false;
		if (swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Shows one region input: the spinner when the loaded list has regions for the country,
	 * otherwise the free-text field. When the spinner is shown its items are refiltered to that
	 * country.
	 */
	private void updateRegionVisibility(MarkusAddressCountry country) {
		if (!hasRegionSupport()) {
			regionLayout.setVisibility(View.GONE);
			regionSpinner.setVisibility(View.GONE);
			return;
		}
		boolean hasRegions = hasRegions(country);
		log.debug("updateRegionControlVisibility:" + country.getCountryName() + ", hasRegions: " + hasRegions);
		regionLayout.setVisibility(hasRegions ? View.GONE : View.VISIBLE);
		regionSpinner.setVisibility(hasRegions ? View.VISIBLE : View.GONE);
		if (hasRegions) {
			filterRegions();
		}
	}

	/**
	 * Called when the session ends; clears text and error on every mapped view, reaching shared
	 * layouts once per key.
	 */
	private void clearAllFields() {
		if (errorViews != null) {
			for (String key : errorViews.keySet())
				clearField(errorViews.get(key));
		}
	}

	/**
	 * Clears the error, then the text. A TextInputLayout is handled by recursing into its first
	 * child, and a spinner keeps its selection.
	 */
	private void clearField(View view) {
		if (view == null) {
			return;
		}
		setFieldError(view, null);
		if (view instanceof EditText) {
			((EditText) view).setText("");
		} else if (view instanceof TextView) {
			((TextView) view).setText("");
		} else if (view instanceof TextInputLayout) {
			TextInputLayout til = (TextInputLayout) view;
			if (til.getChildCount() == 0) {
				return;
			}
			clearField(til.getChildAt(0));
		} else if (view instanceof Spinner) {
		} else {
			log.warn("clearValue - unknown view (" + view + "), unable to comply, aborting!");
		}
	}

	/**
	 * Turns a profile regionId into the matching region's adapter id, for lookup with
	 * findPositionById. For example, regions [{regionId "A", id "a1"}] with regionId "A" give
	 * "a1". A null list, an empty id or no match all return the fixed default id.
	 */
	private String findRegionIndexId(ArrayList<MagentoAddressRegion> regions, String regionId) {
		String indexId = "340"; // default index is 340
		if (regions == null || TextUtils.isEmpty(regionId)) {
			return indexId;
		}
		for (MagentoAddressRegion region : regions)
			if (TextUtils.equals(region.getRegionId(), regionId)) {
				return region.getId();
			}
		return indexId;
	}

	/**
	 * Reads the current error text so onSaveInstanceState can keep it; spinners and unknown views
	 * give null.
	 */
	private CharSequence getFieldError(View view) {
		if (view == null) {
			return null;
		}
		if (view instanceof EditText) {
			return ((EditText) view).getError();
		} else if (view instanceof TextView) {
			return ((TextView) view).getError();
		} else if (view instanceof TextInputLayout) {
			return ((TextInputLayout) view).getError();
		} else if (view instanceof Spinner) {
		} else {
			log.warn("getError - unknown view (" + view + "), unable to comply, aborting!");
		}
		return null;
	}

	/**
	 * Needs the arguments set by newInstance; a missing key reads as 0.
	 */
	private int getMode() {
		return getArguments().getInt("ee.syrenor.ARG_MODE");
	}

	/**
	 * Before regions load it answers false without caching, so the answer is worked out once data
	 * arrives. Otherwise the first call for a country scans the list once and stores the result,
	 * and later calls read the cache. The country must be non-null.
	 */
	private boolean hasRegions(MarkusAddressCountry country) {
		if (!regionSupportCache.containsKey(country.getCountryId())) {
			if (regions == null) {
				return false;
			}
			regionSupportCache.put(country.getCountryId(), false);
			for (MagentoAddressRegion region : regions)
				if (TextUtils.equals(region.getCountryId(), country.getCountryId())) {
					regionSupportCache.put(country.getCountryId(), true);
					break;
				}
		}
		return regionSupportCache.get(country.getCountryId());
	}

	/**
	 * Whitespace-only text counts as empty, since "  " trims to "". A null field counts as filled,
	 * so a missing view does not fail validation.
	 */
	private boolean isEmptyField(EditText editText) {
		if (editText == null) {
			return false;
		}
		if (TextUtils.isEmpty(editText.getText())) {
			return true;
		}
		return TextUtils.isEmpty(editText.getText().toString().trim());
	}

	/**
	 * Checks every required field instead of stopping at the first, so all errors show together,
	 * and clears the old error on each field that passes. Address, zip and region are not checked.
	 */
	private boolean validateFields() {
		boolean isValid = true;
		if (isEmptyField(firstNameField)) {
			isValid = false;
			firstNameLayout.setError(getString(R.string.err_required_field));
		} else {
			firstNameLayout.setError(null);
		}
		if (isEmptyField(lastNameField)) {
			isValid = false;
			lastNameLayout.setError(getString(R.string.err_required_field));
		} else {
			lastNameLayout.setError(null);
		}
		if (isEmptyField(emailField)) {
			isValid = false;
			emailLayout.setError(getString(R.string.err_required_field));
		} else {
			emailLayout.setError(null);
		}
		if (getMode() == 0) {
			if (isEmptyField(phoneField)) {
				isValid = false;
				phoneLayout.setError(getString(R.string.err_required_field));
			} else {
				phoneLayout.setError(null);
			}
		}
		return isValid;
	}

	/**
	 * Each later selection reaches onCountrySelected with the adapter item at the selected
	 * position.
	 */
	private void setupCountryListener() {
		countrySpinner.setOnItemSelectedListener((Spinner spinner, View view, int position, long id)
				-> onCountrySpinnerSelected(spinner, view, position, id));
	}

	private void onCountrySpinnerSelected(Spinner spinner, View view, int position, long id) {
		log.debug("displayTabs: spinnerCountry: position " + position);
		onCountrySelected((MarkusAddressCountry) countryAdapter.getItem(position));
	}

	private void onSaveClicked(View view) {
		submitChanges();
	}

	/**
	 * Swipe-to-refresh forces a reload even when the cached data is fresh.
	 */
	private void onRefreshRequested() {
		log.debug("Refreshing");
		loadDataIfNeeded(true);
	}

	/**
	 * The filter's count argument is replaced: the position is found again from the profile's
	 * regionId among the filtered items, and the first entry is used when it is absent. Does
	 * nothing without a profile.
	 */
	private void selectRegionAt(int regionIndex) {
		if (userProfile != null) {
			String regionId = findRegionIndexId(regions, userProfile.getRegionId());
			regionIndex = regionAdapter.findPositionById(regionId);
			regionSpinner.setSelection(regionIndex == -1 ? 0 : regionIndex);
		}
	}

	/**
	 * Handles Enter in the zip field: it opens the region dropdown, focuses the free-text region
	 * field or jumps to phone, matching which input is shown. Only the key release is handled and
	 * consumed; key-down events return false and pass through.
	 */
	private boolean onRegionKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_UP) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (hasRegionSupport()) {
				if (hasRegions(selectedCountry)) {
					showRegionPicker();
				} else {
					regionField.requestFocus();
				}
			} else {
				phoneField.requestFocus();
			}
			return true;
		}
		return false;
	}

	/**
	 * Registered as the phone field's Enter action, so Enter there submits the form.
	 */
	private void onZipFocusChanged(View v) {
		submitChanges();
	}

	private void focusDummyView() {
		dummyFocusView.requestFocus();
	}

	/**
	 * Factory method, creates a new instance of fragment class.
	 */
	public static AccountAddressFragment newInstance(int mode) {
		// The mode goes into the arguments so it survives recreation; getMode reads it back.
		AccountAddressFragment fragment = new AccountAddressFragment();
		Bundle args = new Bundle();
		args.putInt("ee.syrenor.ARG_MODE", mode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores the choice so it is saved across rotation and used when regions are filtered and the
	 * form is rebuilt.
	 */
	private void onCountrySelected(MarkusAddressCountry country) {
		log.debug("onCountrySelected:" + country);
		selectedCountry = country;
		updateRegionVisibility(country);
	}

	/**
	 * Filtering finishes asynchronously. While initialCountryPending is true it filters by the
	 * spinner's country and preselects the profile's region in the callback. Otherwise it prefers
	 * selectedCountry and the callback does nothing.
	 */
	private void filterRegions() {
		if (initialCountryPending) {
			MarkusAddressCountry country = (MarkusAddressCountry) countrySpinner.getSelectedItem();
			regionAdapter.getFilter().filter(country.getCountryId(),
					(int counts) -> selectRegionAt(counts));
		} else {
			MarkusAddressCountry country = selectedCountry == null
					? (MarkusAddressCountry) countrySpinner.getSelectedItem() : selectedCountry;
			regionAdapter.getFilter().filter(country.getCountryId(), (int counts) -> {
			});
		}
	}

	/**
	 * A null error clears it; spinners are skipped.
	 */
	private void setFieldError(View view, CharSequence error) {
		if (view == null) {
			return;
		}
		if (view instanceof EditText) {
			((EditText) view).setError(error);
		} else if (view instanceof TextView) {
			((TextView) view).setError(error);
		} else if (view instanceof TextInputLayout) {
			((TextInputLayout) view).setError(error);
		} else if (view instanceof Spinner) {

		} else {
			log.warn("setError - unknown view (" + view + "), unable to comply, aborting!");
		}
	}

	/**
	 * Finds each input and registers its error view under the keys used in errorViews. The two
	 * dropdown listeners pass focus and the keyboard between fields while a list is open.
	 */
	private void bindViews(View view) {
		countrySpinner = (ObservableSpinner) view.findViewById(R.id.spinner_account_info_country);
		countrySpinner.setObservableSpinnerListener(new ObservableSpinner.Listener() {
			private void showFirstNameKeyboard() {
				AppUtils.openKeyboard(getContext(), firstNameField, false);
			}

			@Override
			public void onDropdownOpened(ObservableSpinner view) {
				// Focus leaves the text fields and the keyboard is hidden while the country list
				// is open.
				dummyFocusView.requestFocus();
				AppUtils.closeKeyboard(getContext(), dummyFocusView);
			}

			@Override
			public void onDropdownClosed(ObservableSpinner view) {
				firstNameField.requestFocus();
				// The keyboard request is posted, so it runs after the focus change.
				firstNameField.post(() -> showFirstNameKeyboard());
			}
		});
		countrySpinner.setVisibility(View.VISIBLE);
		firstNameField = (EditText) view.findViewById(R.id.input_account_info_first_name);
		firstNameLayout = (TextInputLayout) view.findViewById(R.id.layout_first_name);
		errorViews.put("FirstName", firstNameLayout);
		lastNameField = (EditText) view.findViewById(R.id.input_account_info_last_name);
		lastNameLayout = (TextInputLayout) view.findViewById(R.id.layout_last_name);
		errorViews.put("LastName", lastNameLayout);
		emailField = (EditText) view.findViewById(R.id.input_account_info_email);
		emailLayout = (TextInputLayout) view.findViewById(R.id.layout_email);
		errorViews.put("Email", emailLayout);
		errorViews.put("EMail", emailLayout);
		errorViews.put("UserName", emailLayout);
		phoneField = (EditText) view.findViewById(R.id.input_account_info_phone);
		phoneLayout = (TextInputLayout) view.findViewById(R.id.layout_phone_number);
		phoneLayout.setVisibility(View.VISIBLE);
		errorViews.put("Mobile", phoneLayout);

		addressLine1Field = (EditText) view.findViewById(R.id.input_account_info_address_line_1);
		TextInputLayout addressLine1Layout = (TextInputLayout) view
				.findViewById(R.id.layout_address_line_1);
		errorViews.put("AddressLine1", addressLine1Layout);
		addressLine2Field = (EditText) view.findViewById(R.id.input_account_info_address_line_2);
		TextInputLayout addressLine2Layout = (TextInputLayout) view
				.findViewById(R.id.layout_address_line_2);
		errorViews.put("AddressLine2", addressLine2Layout);
		regionSpinner = (ObservableSpinner) view.findViewById(R.id.spinner_account_info_address_county);
		errorViews.put("AddressCounty", regionSpinner);
		regionFocusView = view.findViewById(R.id.view_focus_for_spinner_account_info_address_county);
		regionSpinner.setVisibility(View.VISIBLE);
		regionSpinner.setObservableSpinnerListener(new ObservableSpinner.Listener() {
			private void showPhoneKeyboard() {
				AppUtils.openKeyboard(getContext(), phoneField, false);
			}

			@Override
			public void onDropdownOpened(ObservableSpinner view) {
				log.debug("onObservableSpinnerOpened");
				AppUtils.closeKeyboard(getContext(), regionFocusView);
				regionFocusView.requestFocus();
			}

			@Override
			public void onDropdownClosed(ObservableSpinner view) {
				log.debug("onObservableSpinnerClosed");
				phoneField.requestFocus();
				phoneField.post(() -> showPhoneKeyboard());
			}
		});
		regionField = (EditText) view.findViewById(R.id.input_account_info_address_region);
		regionLayout = (TextInputLayout) view.findViewById(R.id.layout_region);
		errorViews.put("AddressRegion", regionLayout);
		// Hidden at first, but still taking space, until updateRegionVisibility chooses between it
		// and the spinner.
		regionLayout.setVisibility(View.INVISIBLE);
		zipField = (EditText) view.findViewById(R.id.input_account_info_address_zip);
		TextInputLayout addressLine2ZipLayout = (TextInputLayout) view
				.findViewById(R.id.layout_address_zip);
		addressLine2ZipLayout.setVisibility(View.VISIBLE);
		errorViews.put("AddressLineZip", addressLine2ZipLayout);
		// Enter in the zip field goes to onRegionKey; Enter in the phone field submits.
		zipField.setOnKeyListener((key, keyCode, event) -> onRegionKey(key, keyCode, event));
		AppUtils.setOnEnterClickListener(phoneField, (v) -> onZipFocusChanged(v));

	}

	/**
	 * Checked first by every region branch; since it returns true, the choice of region input
	 * depends only on hasRegions.
	 */
	private boolean hasRegionSupport() {
		return true;
	}

	//decide if should show server error or some other error
	private void showErrorIfNeeded(ErrorResponse error) {
		// Only a failed initial load with no profile yet swaps the form for the empty view with a
		// pull-to-refresh hint. If a profile is already shown, the error is dropped and the old
		// data stays.
		if (error.isFor("ee.quavodex.TAG_REQUEST_GET_PRE_EDIT_DATA")) {
			if (userProfile == null) {
				log.debug("showErrorIfNeeded - a non-blocking error");
				String errorText = getModel()
						.formatErrorResponse(getContext(), getString(R.string.err_account_update_failed)
								+ " " + getString(R.string.text_pull_down_to_refresh), error);
				setEmptyText(errorText);
				setEmptyViewVisible(true);
				linesContainer.setVisibility(View.GONE);
			}
		}
	}

	private void showRegionPicker() {
		if (regionSpinner == null) {
			return;
		}
		log.debug("showRegionPicker");
		regionSpinner.performClick();
	}

	/**
	 * Sends the pre-edit request unless, in mode 0, the fragment is not selected, a request is
	 * already pending, or, when not forced, the profile is fresh and countries, regions and
	 * profile are all held. The reply arrives through onAddressDataUpdate or onRequestFailed.
	 */
	protected void loadDataIfNeeded(boolean forceRefresh) {
		log.debug("startLoadLoyaltyDataIfNeeded");
		if (getMode() == 0 && !isSelected()) {
			log.debug("startLoadLoyaltyDataIfNeeded - no need, not a selected fragment!");
			return;
		}
		if (refreshing) {
			log.debug("startLoadLoyaltyDataIfNeeded - no need, already refreshing ..");
			return;
		}
		if (ApolloDataManager.getInstance(getActivity()).isProfileFresh(true)
				&& !forceRefresh
				&& countries != null && regions != null && userProfile != null) {
			log.debug("startLoadLoyaltyDataIfNeeded - no need, we have up to date in Model ..");
			return;
		}
		log.debug("startLoadLoyaltyDataIfNeeded - loading data, forceUpdate: " + forceRefresh);
		if (null != swipeRefresh) {
			// The spinner only shows when selected; outside mode 0 a load can start while
			// unselected.
			if (isSelected()) {
				swipeRefresh.setRefreshing(true);
			}
		}
		// Set before the request so calls made before the reply return early.
		refreshing = true;
		ApolloDataManager.getInstance(getActivity())
				.requestProfilePreEditData("ee.quavodex.TAG_REQUEST_GET_PRE_EDIT_DATA");
	}

	/**
	 * Scrollable distance beyond the header: content height minus header height, floored at 0. For
	 * example, 1500 and 400 give 1100, and 300 and 400 give 0. Only mode 0 scrolls; other modes
	 * give 0.
	 */
	@Override
	public int getScrollRange() {
		if (getMode() == 0 && scrollContainer != null && scrollContainer.getChildCount() > 0) {
			return Math.max(scrollContainer.getChildAt(0)
					.getMeasuredHeight()
					- getHeaderHeight(), 0);
		}
		return 0;
	}

	@Override
	public int getScrollOffset() {
		if (getMode() == 0 && scrollContainer != null) {
			return scrollContainer.getScrollY();
		}
		return 0;
	}

	/**
	 * Becoming selected starts a non-forced load, which still returns early when the data is
	 * fresh.
	 */
	@Override
	protected void onFragmentSelectedChanged(boolean isSelected) {
		super.onFragmentSelectedChanged(isSelected);
		if (isSelected && !refreshing) {
			loadDataIfNeeded(false);
		}
	}

	@Override
	protected void setScrollListener(NestedScrollView.OnScrollChangeListener scrollListener) {
		if (getMode() == 0 && scrollContainer != null) {
			scrollContainer.setOnScrollChangeListener(scrollListener);
		}
	}

	@Override
	public void setScrollOffset(int offset) {
		if (getMode() == 0 && scrollContainer != null) {
			scrollContainer.setScrollY(offset);
		}
	}

	/**
	 * Runs on every data event and reuses existing adapters. The country is chosen in order:
	 * restored or user choice, then the profile's country, then "EE", then the first entry.
	 * Without a profile the text fields and visibility are left as they are.
	 */
	public void populateForm() {
		if (getActivity() == null) {
			return;
		}

		// Adapters are nulled in onDestroyView, so a recreated view gets new ones bound to its new
		// spinners.
		if (countryAdapter == null) {
			countryAdapter = new GenericSpinnerAdapter(getActivity(), countries);
			countrySpinner.setAdapter(countryAdapter);
		} else {
			//second run
			countryAdapter.setItems(countries, true);
		}

		int countryIndex = -1;
		if (selectedCountry != null) {
			//if user selects some option and then rotates device -> selection is saved here
			countryIndex = AppUtils.indexOfCountry(countries, selectedCountry.getCountryId());
		}
		if (countryIndex == -1) {
			//first run -> we have address available
			if (userProfile != null) {
				countryIndex = AppUtils.indexOfCountry(countries, userProfile.getCountryId());
			} else {
				//no address -> we are registering -> set default estonia
				countryIndex = AppUtils.indexOfCountry(countries, "EE");
			}
		}
		//default is first
		countryIndex = countryIndex == -1 ? 0 : countryIndex;
		countrySpinner.setSelection(countryIndex);
		// Seeds selectedCountry from the spinner, so region handling has a country before the user
		// picks one.
		if (selectedCountry == null) {
			selectedCountry = (MarkusAddressCountry) countrySpinner.getSelectedItem();
		}

		//attach the selection listener after the initial selection has been applied
		countrySpinner.post(() -> setupCountryListener());

		// A missing or empty region list leaves the region adapter as it was, which may be null.
		if (regions != null && !regions.isEmpty()) {
			if (regionAdapter == null) {
				regionAdapter = new FilterableAdapter(getActivity(), regions);
				regionSpinner.setAdapter(regionAdapter);
			} else {
				regionAdapter.setItems(regions, true);
			}
		}

		if (userProfile == null) {
			return;
		}

		firstNameField.setText(userProfile.getFirstName());
		firstNameField.setSelection(firstNameField.getText().length());
		lastNameField.setText(userProfile.getLastName());
		addressLine1Field.setText(userProfile.getAddressLine1());
		addressLine2Field.setText(userProfile.getCity());
		zipField.setText(userProfile.getPostalCode());
		// A null region is shown as empty text.
		if (userProfile.getRegion() != null) {
			regionField.setText(userProfile.getRegion());
		} else {
			regionField.setText("");
		}
		phoneField.setText(userProfile.getMobile());
		emailField.setText(userProfile.getEmail());

		// Uses the chosen country if there is one, otherwise the profile's; an id missing from the
		// list leaves the region controls unchanged.
		int countryProfileIndex = AppUtils.indexOfCountry(countries,
				selectedCountry != null ? selectedCountry.getCountryId() : userProfile.getCountryId());
		if (countryProfileIndex != -1) {
			updateRegionVisibility(countries.get(countryProfileIndex));
		}

		linesContainer.setVisibility(View.VISIBLE);
		setEmptyViewVisible(false);
		// Focus goes to the dummy view, so no text field holds it after the form is filled.
		dummyFocusView.requestFocus();
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.text_my_data);
	}

	/**
	 * Handles both the initial load and the update reply; either way the response's countries,
	 * regions and profile replace the held ones and the form is rebuilt. Clearing selectedCountry
	 * on a load lets populateForm use the profile's saved country.
	 */
	@Subscribe
	public void onAddressDataUpdate(final ProfilePreEditResp response) {
		log.debug("onAddressDataUpdate");
		if (response.isFor("ee.quavodex.TAG_REQUEST_POST_UPDATE")) {
			DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.TAG_POST_UPDATE_PROGRESS");
		}
		if (response.isFor("ee.quavodex.TAG_REQUEST_GET_PRE_EDIT_DATA")) {
			selectedCountry = null;
			stopRefreshing();
		}
		countries = response.getCountries();
		regions = response.getRegions();
		userProfile = response.getUserProfile();
		populateForm();
	}

	/**
	 * Restores saved state before any view exists, so onCreateView can apply errors again and
	 * choose what is visible.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedCountry = (MarkusAddressCountry) savedInstanceState.getSerializable("ee.quavodex.STATE_SELECTED_COUNTRY");
			formErrors = (HashMap) savedInstanceState.getSerializable("ee.syrenor.STATE_FORM_VIEW_ERRORS");
			refreshing = savedInstanceState.getBoolean("ee.quavodex.STATE_IS_REFRESHING");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.account_address_fragment_layout, container, false);

		log.debug("onCreateView - mode: " + getMode());

		View paddingView = view.findViewById(R.id.view_account_info_padding);
		paddingView.setVisibility(getMode() == 0 ? View.VISIBLE : View.GONE);

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_account_info);
		swipeRefresh.setColorSchemeResources(R.color.colorAccent);
		dummyFocusView = view.findViewById(R.id.view_dummy_focus);
		scrollContainer = (NestedScrollView) view
				.findViewById(R.id.scroll_account_info);
		linesContainer = (LinearLayout) view
				.findViewById(R.id.container_account_info_lines);
		// Form lines start visible only when recreated with a restored country; otherwise
		// populateForm shows them once a profile arrives.
		boolean normal = (savedInstanceState != null) && (selectedCountry != null);
		linesContainer.setVisibility(normal ? View.VISIBLE : View.GONE);

		initEmptyView(view, getString(R.string.err_account_update_failed));
		bindViews(view);
		Button saveBtn = (Button) view.findViewById(R.id.button_account_info_save);
		saveBtn.setText(getMode() == 0 ? R.string.btn_save : R.string.btn_confirm_address);
		saveBtn.setOnClickListener((btnView) -> onSaveClicked(btnView));

		//true on a fresh start, when no country selection was restored
		initialCountryPending = (savedInstanceState == null) || (selectedCountry == null);

		// Runs after bindViews has filled errorViews; keys without a view are skipped.
		if (formErrors != null && formErrors.size() > 0) {
			for (String key : formErrors.keySet()) {
				if (!errorViews.containsKey(key)) {
					continue;
				}
				setFieldError(errorViews.get(key), formErrors.get(key));
			}
		}
		// subscribe to data events once the views are set up
		ApolloDataManager.subscribeFragment(this);
		// The refresh indicator ends three toolbar heights below the top.
		swipeRefresh.setProgressViewOffset(false, 0, ScreenUtils.getToolBarHeight(getActivity()) * 3);
		swipeRefresh.setOnRefreshListener(() -> onRefreshRequested());
		// Shows the spinner again if a load was pending when state was saved.
		swipeRefresh.setRefreshing(refreshing);
		//swipe refresh only when a customer is present
		swipeRefresh
				.setEnabled(ApolloDataManager.getInstanceForFragment(this).hasCustomer());
		return view;
	}

	/**
	 * Unsubscribing stops data events from reaching views that are gone. errorViews is cleared
	 * because bindViews fills it again for the next view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApolloDataManager.unsubscribeFragment(this);
		errorViews.clear();
		countryAdapter = null;
		regionAdapter = null;
	}

	/**
	 * A matching event from the location-failure dialog forces a reload; an event with the
	 * progress dialog's tag finishes the host activity.
	 */
	@Subscribe
	public void onDialogEvent(DialogEvent dialogEvent) {
		if (dialogEvent.isFor("ee.quavodex.TAG_REQUEST_GET_LOCATION_DATA_FAILED", 0)) {
			loadDataIfNeeded(true);
		} else if (dialogEvent.isFor("ee.quavodex.TAG_POST_UPDATE_PROGRESS")) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * A load failure ends the refresh and may show the empty view. An update failure swaps the
	 * progress dialog for a message dialog and leaves the form as entered, so it can be sent
	 * again.
	 */
	@Subscribe
	public void onRequestFailed(ErrorResponse errorResp) {
		if (errorResp.isFor("ee.quavodex.TAG_REQUEST_GET_PRE_EDIT_DATA")) {
			log.debug("onRequestFailed: " + errorResp);
			stopRefreshing();
			showErrorIfNeeded(errorResp);
		} else if (errorResp.isFor("ee.quavodex.TAG_REQUEST_POST_UPDATE")) {
			log.debug("onRequestFailed: " + errorResp);
			DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.TAG_POST_UPDATE_PROGRESS");
			DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
					getString(R.string.title_request_failed),
					getModel().formatErrorResponse(getContext(),
							getString(R.string.err_update_profile_fail_1), errorResp),
					getString(R.string.btn_ok)), "ee.quavodex.TAG_POST_UPDATE_FAILED");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves the refresh state, the form errors and the selected country.
	 *
	 * @param outState Bundle in which to place your saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ee.quavodex.STATE_IS_REFRESHING", refreshing);
		
		if (errorViews != null) {
			// Rebuilt from the live views each time, so errors cleared since the last save are not
			// carried over; shared views give the same text under each of their keys.
			formErrors.clear();
			for (String key : errorViews.keySet()) {
				formErrors.put(key, getFieldError(errorViews.get(key)));
			}
		}
		outState.putSerializable("ee.syrenor.STATE_FORM_VIEW_ERRORS", formErrors);
		outState.putSerializable("ee.quavodex.STATE_SELECTED_COUNTRY", selectedCountry);
	}

	/**
	 * Without a session all data and field contents are dropped, so the next load starts from
	 * nothing. With a session, a selected fragment loads only if its data is stale or missing.
	 */
	@Subscribe
	public void onSessionState(final SessionResp sessionResp) {
		log.debug("onSessionState: " + sessionResp);
		if (!sessionResp.hasSession()) {
			countries = null;
			regions = null;
			userProfile = null;
			clearAllFields();
		} else {
			if (isSelected()) {
				loadDataIfNeeded(false);
			}
		}
	}
}
