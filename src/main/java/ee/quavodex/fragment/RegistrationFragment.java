/*
 * Drives a customer registration form. It requests the country list, fills the country spinner
 * when the list arrives on the event bus, and shows either a personal-code field or a birthday
 * field depending on whether the selected country's id is in LanguageConfig.countryCodes.
 * Register, or Enter on the second password, runs local checks, builds a CustomerCreateInput and
 * sends it under a request tag; results, failures and dialog outcomes return through Otto
 * @Subscribe handlers matched by tag. viewsByProperty maps server property names to layouts, and
 * field errors, birthday, server results and a pending focus key survive recreation through the
 * saved-state bundle.
 */
package ee.quavodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.Spinner;

import app.util.CalendarUtils;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.ModelValidationResult;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.LanguageConfig;
import ee.quavodex.R;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.adapter.GenericSpinnerAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.DatePickerDialogFragment;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.syrenor.network.api.markus.dto.MarkusAddressCountry;
import ee.quavodex.dto.AddressDataResp;
import ee.quavodex.dto.CustomerCreateInput;
import ee.quavodex.dto.CustomerCreateResp;
import ee.quavodex.ui.NoUnderlineSpan;
import ee.quavodex.ui.ObservableSpinner;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class RegistrationFragment extends BaseFragment {

    /**
     * Set in onCreateView to true only when there is no saved state; populateCountries preselects
     * a default country and focuses the first name only in that case.
     */
    private boolean firstLaunch;

    // Form views by the server-side property name they show validation errors for
    private HashMap<String, View> viewsByProperty = new HashMap<>();

    /**
     * Date chosen in the picker dialog, or restored from saved state; validateForm treats null as
     * a missing birthday for countries without a client code.
     */
    private Calendar birthday;
    /**
     * Countries from the last address-data event; while null, populateCountries returns without
     * doing anything.
     */
    private ArrayList<MarkusAddressCountry> countries;
    /**
     * Created on the first populateCountries call that has countries; later calls reuse it and
     * only replace its items.
     */
    private GenericSpinnerAdapter countryAdapter;
    /**
     * Errors from the last failed create-customer response; cleared at the start of each
     * registration and on success, and written to the saved state when present.
     */
    private ArrayList<ModelValidationResult> serverValidationResults;
    /**
     * Error text per property key, captured from the views in onSaveInstanceState and replayed in
     * onCreateView; values may be null for fields with no error.
     */
    private HashMap<String, CharSequence> viewErrors = new HashMap<>();
    private ScrollView scrollView;
    /**
     * Placeholder that takes focus while the country dropdown is open so the keyboard can be
     * closed against it.
     */
    private View countryFocusView;
    private ObservableSpinner countrySpinner;
    private EditText firstNameInput;
    private TextInputLayout firstNameLayout;
    private EditText lastNameInput;
    private TextInputLayout lastNameLayout;
    private EditText idNumberInput;
    private TextInputLayout idNumberLayout;
    private EditText birthdayInput;
    private TextInputLayout birthdayLayout;
    private EditText emailInput;
    private TextInputLayout emailLayout;
    private EditText password1Input;
    private TextInputLayout password1Layout;
    private EditText password2Input;
    private TextInputLayout password2Layout;
    /**
     * Key into viewsByProperty for the field to focus after a date is picked; focusView sets it
     * back to null once used.
     */
    private String toSelectInputKey;

    /**
     * Clears every mapped field error, then shows each server result on the view registered for
     * its property name; a status of 1 clears the field instead of showing the message, and a
     * property name with no mapped view yields null, which setFieldError ignores.
     */
    private void applyServerValidationErrors(ArrayList<ModelValidationResult> serverResults) {
        if (getActivity() == null) return;

        // Reset error views
        for (String property : viewsByProperty.keySet()) {
            View view = viewsByProperty.get(property);
            setFieldError(view, null);
        }

        // Show the validation results provided by the server
        if (serverResults != null) {
            // Email, EMail and UserName all map to the email layout, so once an Email or EMail
            // result has been applied, later UserName results are skipped and cannot overwrite it;
            // a UserName result that comes first is applied and then replaced by the email one.
            boolean gotEmailValidation = false;

            for (ModelValidationResult validationResult : serverResults) {
                log.info("fillInServerValidationResults: " + validationResult);

                if (TextUtils.equals("Email", validationResult.getPropertyName()) || TextUtils.equals("EMail", validationResult.getPropertyName())) {
                    gotEmailValidation = true;
                } else if (TextUtils.equals("UserName", validationResult.getPropertyName()) && gotEmailValidation) {
                    continue;
                }

                View view = viewsByProperty.get(validationResult.getPropertyName());

                setFieldError(view, validationResult.getValidationStatus() == 1 ? null : validationResult.getMessage());
            }
        }
    }

    /**
     * Passes the entered email as the username, plus the event and show arguments: exit mode 0
     * starts LoginActivity with them, any other mode returns them as RESULT_OK data, and in both
     * cases the host activity is then finished.
     */
    private void finishWithResult() {
        if (getActivity() == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("ee.quavodex.EXTRA_USERNAME", emailInput.getText().toString());
        bundle.putSerializable("ee.quavodex.EXTRA_EVENT", getEvent());
        bundle.putSerializable("ee.quavodex.EXTRA_SHOW", getShow());

        if (getExitMode() == 0) {
            Intent bundleIntent = new Intent(getActivity(), LoginActivity.class);
            bundleIntent.putExtras(bundle);
            startActivity(bundleIntent);;
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK,  resultIntent);
        }

        getActivity().finish();
    }

    @NonNull
    private String buildServerValidationMessage(ArrayList<ModelValidationResult> serverResults) {
        StringBuilder message = new StringBuilder();

        // Dialog contents
        message.append(getString(R.string.err_registration_server_validation_fail));

        if (serverResults != null) {
            message.append("\n");

            for (ModelValidationResult result : serverValidationResults) {
                AppUtils.appendSeparated(message, getString(R.string.text_bullet_1) + result.getMessage(), "\n");
            }
        }

        return message.toString();
    }

    /**
     * Reads the error from the same view kinds setFieldError writes to; EditText is checked before
     * TextView because it is a TextView subclass, and null or other view types give null.
     */
    private CharSequence getViewError(View view) {
        if (view == null) return null;

        CharSequence error;

        if (view instanceof EditText) {
            EditText input = (EditText) view;
            error = input.getError();

        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            error = text.getError();

        } else if (view instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) view;
            error = layout.getError();

        } else {
            log.error("getError - unknown view, unable to comply, aborting!");
            return null;
        }

        return error;
    }

    @Nullable
    private Event getEvent() {
        // Event stored by newInstance; null when none was passed.
        return (Event) getArguments().getSerializable("ee.quavodex.ARG_EVENT");
    }

    private int getExitMode() {
        // Read by finishWithResult, where 0 means open LoginActivity; Bundle.getInt gives 0 when
        // the key is absent.
        return getArguments().getInt("ee.syrenor.ARG_EXIT_MODE");
    }

    @Nullable
    private Show getShow() {
        return (Show) getArguments().getSerializable("ee.quavodex.ARG_SHOW");
    }

    /**
     * True only for a non-null input whose text holds something other than whitespace, so a field
     * of spaces counts as empty.
     */
    private boolean hasText(EditText input) {
        if (input == null) return false;
        if (TextUtils.isEmpty(input.getText())) return false;
        return !TextUtils.isEmpty(input.getText().toString().trim());
    }

    private boolean isCountryWithClientCode() {
        if (countrySpinner == null || countryAdapter == null) return false;

        // When the adapter exists but nothing is selected yet, countryItem is null and this
        // returns false.
        MarkusAddressCountry countryItem = (MarkusAddressCountry) countrySpinner.getSelectedItem();
        if (countryItem == null) return false;
        // Decides the branch used across the form: a listed country id means the personal code is
        // shown, required and sent, otherwise the birthday is.
        return Arrays.asList(LanguageConfig.countryCodes).contains(countryItem.getCountryId());
    }

    /**
     * Checks every field and sets or clears the error on each layout rather than stopping at the
     * first failure, so all problems show at once; returns false if any check failed.
     */
    private boolean validateForm() {
        boolean isValid = true;

        // Required fields check
        if (!hasText(firstNameInput)) {
            firstNameLayout.setError(getString(R.string.err_required_field));

            isValid = false;

        } else {
            firstNameLayout.setError(null);
        }

        if (!hasText(lastNameInput)) {
            lastNameLayout.setError(getString(R.string.err_required_field));

            isValid = false;

        } else {
            lastNameLayout.setError(null);
        }

        // Only one of personal code and birthday is checked, matching the field
        // updateCountryFields makes visible.
        if (isCountryWithClientCode()) {
            if (!hasText(idNumberInput)) {
                idNumberLayout.setError(getString(R.string.err_required_field));

                isValid = false;

            } else {
                idNumberLayout.setError(null);
            }

        } else if (birthday == null || TextUtils.isEmpty(birthdayInput.getText())) {

            // Reached for countries without a client code when either no date was picked or the
            // field shows no text.
            birthdayLayout.setError(getString(R.string.err_required_field));

            isValid = false;

        } else {
            birthdayLayout.setError(null);
        }

        if (!hasText(emailInput)) {
            emailLayout.setError(getString(R.string.err_required_field));

            isValid = false;

        } else {
            emailLayout.setError(null);
        }

        if (!hasText(password1Input)) {
            password1Layout.setError(getString(R.string.err_required_field));

            isValid = false;

        } else {
            password1Layout.setError(null);
        }

        if (!hasText(password2Input)) {
            password2Layout.setError(getString(R.string.err_required_field));

            isValid = false;

        } else if (!TextUtils.equals(password1Input.getText(), password2Input.getText())) {
            // The match is only checked once the confirmation is non-empty, and it compares the
            // raw text, so trailing spaces count.
            password2Layout.setError(getString(R.string.err_value_doesnt_match_the_first_password));

            isValid = false;

        } else {
            password2Layout.setError(null);
        }

        return isValid;
    }

    // region: UI events
    private void onCountryItemSelected(Spinner parent, View spinner, int itemPosition, long itemId) {
        // The position indexes countries, the same list handed to the adapter, so both must stay
        // in the same order.
        updateCountryFields(countries.get(itemPosition));
    }

    private void onBirthdayClick(View view) {
        showDatePicker();
    }

    private void onBirthdayFieldClick(View view) {
        showDatePicker();
    }

    /**
     * On Enter release in the last name, for countries using a birthday, opens the date picker and
     * records the email layout as the field to focus after a date is picked; only then is the key
     * consumed.
     */
    private boolean onLastNameKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (!isCountryWithClientCode()) {
                toSelectInputKey = "Email";
                showDatePicker();

                return true;
            }
        }

        return false;
    }

    private void onPasswordDone(View view) {
        startRegistration();;
    }

    private void onRegisterClick(View view) {
        startRegistration();
    }
    // endregion

    // region: Utility functions

    private void focusView(View viewToSelect) {
        // Clearing the key makes the next date pick fall back to focusing the birthday field.
        viewToSelect.requestFocus();
        toSelectInputKey = null;
    }

    private void showKeyboard() {
        AppUtils.closeKeyboard(getActivity(), birthdayInput);
    }
    // endregion

    // region: Callback listeners
    private void onBirthdayFocusChanged(View view, boolean focus) {
        // Once the birthday field loses focus it becomes non-focusable again and opens the picker
        // on click; the listener removes itself, so this runs once per date pick.
        if (!focus) {
            birthdayInput.setFocusableInTouchMode(false);
            birthdayInput.setFocusable(false);
            birthdayInput.setOnFocusChangeListener(null);
            birthdayInput.setOnClickListener(target -> onBirthdayFieldClick(target));
        }
    }
    // endregion

    public static RegistrationFragment newInstance(Event mostPopularEvent, Show mostPopularShow, int exitMode) {
        // Stores the event, show and exit mode in the arguments that getEvent, getShow and
        // getExitMode read back.
        RegistrationFragment fragment = new RegistrationFragment();

        Bundle args = new Bundle();
        args.putSerializable("ee.quavodex.ARG_EVENT", mostPopularEvent);
        args.putSerializable("ee.quavodex.ARG_SHOW", mostPopularShow);
        args.putInt("ee.syrenor.ARG_EXIT_MODE", exitMode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Visibility follows the spinner's current selection through isCountryWithClientCode;
     * INVISIBLE keeps the hidden field's space in the layout.
     */
    private void updateCountryFields(MarkusAddressCountry countryItem) {
        log.info("onCountrySelected:" + countryItem);

        idNumberLayout.setVisibility(isCountryWithClientCode() ? View.VISIBLE : View.INVISIBLE);
        birthdayLayout.setVisibility(isCountryWithClientCode() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * EditText is a TextView, so inputs take the first branch; TextInputLayout is not a TextView
     * and has its own branch, and a null view, as for a server property with no mapped field, is
     * ignored.
     */
    private void setFieldError(View view, CharSequence error) {
        if (view == null) return;

        if (view instanceof EditText) {
            EditText input = (EditText) view;
            input.setError(error);

        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setError(error);

        } else if (view instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) view;
            layout.setError(error);

        } else {
            log.error("setError - unknown view, unable to comply, aborting!");
        }
    }

    private void showDatePicker() {
        log.info("showDatePicker");

        // Passing the current birthday lets the picker start from the previous choice; its result
        // returns as a DialogEvent with this tag, handled in onDialogEvent.
        DialogUtil.showDialogFragment(this, DatePickerDialogFragment.newInstance(birthday), "ee.quavodex.TAG_DIALOG_DATE_PICKER");
    }

    /**
     * Validates locally, builds the request and shows a progress dialog whose tag
     * onCustomerCreationResult and onRequestFailed dismiss; the response arrives later on the bus
     * under the request tag.
     */
    private void startRegistration() {
        log.info("startRegistration");

        // Send contact information to backend
        AppUtils.closeKeyboard(getActivity(), firstNameInput);
        // Previous server errors are dropped first, so a failed local check does not leave stale
        // ones to be saved.
        serverValidationResults = null;

        if (!validateForm()) return;

        CustomerCreateInput createInput = new CustomerCreateInput();

        createInput.setEmail(emailInput.getText().toString());

        createInput.setFirstName(firstNameInput.getText().toString());
        createInput.setLastName(lastNameInput.getText().toString());

        // Sends either the client code or the date of birth, never both; the date uses the server
        // date format.
        if (isCountryWithClientCode()) {
            createInput.setClientCode(idNumberInput.getText().toString());

        } else {
            createInput.setDob(CalendarUtils.formatCalendar(birthday, getDataManager().getDateFormats().getServerDateFormat()));
        }

        createInput.setPassword(password1Input.getText().toString());

        // Country is optional in the request: nothing is set when the spinner has no selection.
        MarkusAddressCountry countryItem = (MarkusAddressCountry) countrySpinner.getSelectedItem();
        if (countryItem != null) {
            createInput.setCountryId(countryItem.getCountryId());
        }

        log.info("startRegistration - sending: " + createInput);
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), "ee.quavodex.TAG_REGISTER_PROGRESS");
        ApolloDataManager.getInstance(getActivity()).createCustomer(createInput, "ee.quavodex.TAG_REQUEST_REGISTER_PROFILE");
    }

    /**
     * Builds or refreshes the country adapter, attaches spinner listeners and the birthday click,
     * shows a known birthday, and finally reveals the scroll view that onCreateView hid on first
     * creation.
     */
    public void populateCountries() {
        if (getActivity() == null || countries == null) return;

        if (countryAdapter == null) {
            countryAdapter = new GenericSpinnerAdapter(getActivity(), countries);
            countrySpinner.setAdapter(countryAdapter);

            // On first creation only, EE is preselected, falling back to index 0 when the list has
            // no EE, so a list without it selects its first country.
            if (firstLaunch) {
                int tempCountryIndex = AppUtils.indexOfCountry(countries, "EE");

                countrySpinner.setSelection(tempCountryIndex == -1 ? 0 : tempCountryIndex);
                updateCountryFields(AppUtils.findCountry(countries, "EE"));
                firstNameInput.requestFocus();
            }

        } else {
            countryAdapter.setItems(countries, true);
        }

        // The first-launch branch calls updateCountryFields itself because this listener is only
        // attached afterwards.
        countrySpinner.setOnItemSelectedListener((spinner, view, position, id) -> onCountryItemSelected(spinner, view, position, id));
        countrySpinner.setObservableSpinnerListener(new ObservableSpinner.Listener() {
            @Override
            public void onDropdownClosed(ObservableSpinner spinner) {
                firstNameInput.requestFocus();

                AppUtils.openKeyboard(getContext(), firstNameInput, false);
            }

            @Override
            public void onDropdownOpened(ObservableSpinner spinner) {
                // While the dropdown is open, focus sits on the placeholder and the keyboard is
                // closed; on close, focus and keyboard return to the first name.
                countryFocusView.requestFocus();
                AppUtils.closeKeyboard(getContext(), countryFocusView);
            }
        });


        if (birthday != null) {
            birthdayInput.setText(CalendarUtils.formatCalendar(birthday, getDataManager().getDateFormats().getDateFormat()));
        }

        birthdayInput.setOnClickListener(view -> onBirthdayClick(view));

        scrollView.setVisibility(View.VISIBLE);
    }

    // region: Event subscribers

    @Subscribe
    public void onAddressDataChanged(AddressDataResp getAddressDataResp) {
        // Progress is dismissed only for the countries request, but the list is rebuilt from any
        // address-data event; a null or empty country list leaves countries empty rather than
        // null, so populateCountries still runs.
        if (getAddressDataResp.isFor("ee.quavodex.TAG_REQUEST_GET_COUNTRIES")) {
            DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.TAG_GET_COUNTRIES_PROGRESS");
        }

        countries = new ArrayList<>();
        if (getAddressDataResp.getAddressData().getCountries() != null && getAddressDataResp.getAddressData().getCountries().size() > 0) {
            countries.addAll(getAddressDataResp.getAddressData().getCountries());
        }

        populateCountries();
    }
    // endregion

    // region: Lifecycle events
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores state before any views exist, so onCreateView can reapply viewErrors and
        // populateCountries can show the birthday.
        if (savedInstanceState != null) {
            birthday = (Calendar) savedInstanceState.getSerializable("ee.quavodex.STATE_CAL_BIRTHDAY");
            serverValidationResults = (ArrayList) savedInstanceState.getSerializable("ee.quavodex.STATE_SERVER_VALIDATION_ERRORS");
            viewErrors = (HashMap) savedInstanceState.getSerializable("ee.syrenor.STATE_FORM_VIEW_ERRORS");
            toSelectInputKey = savedInstanceState.getString("ee.syrenor.STATE_TO_SELECT_INPUT_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds each input and maps server property names to layouts; the form stays hidden until
        // countries are populated, except after recreation, when it shows at once.
        View fragmentView = inflater.inflate(R.layout.register_fragment_layout, container, false);

        countrySpinner = fragmentView.findViewById(R.id.spinner_registration_country);
        countryFocusView = fragmentView.findViewById(R.id.view_focus_spinner_registration_country);
        scrollView = fragmentView.findViewById(R.id.scroll_register);
        scrollView.setVisibility(savedInstanceState == null ? View.INVISIBLE : View.VISIBLE);

        firstNameInput = fragmentView.findViewById(R.id.input_registration_first_name);
        firstNameLayout = fragmentView.findViewById(R.id.layout_registration_first_name);

        viewsByProperty.put("FirstName", firstNameLayout);

        lastNameInput = fragmentView.findViewById(R.id.input_registration_last_name);
        lastNameLayout = fragmentView.findViewById(R.id.layout_registration_last_name);
        lastNameInput.setOnKeyListener((view, keyCode, keyEvent) -> onLastNameKey(view, keyCode, keyEvent));

        viewsByProperty.put("LastName", lastNameLayout);

        idNumberInput = fragmentView.findViewById(R.id.input_registration_id_number);
        idNumberLayout = fragmentView.findViewById(R.id.layout_registration_id_number);

        viewsByProperty.put("PersonalCode", idNumberLayout);

        birthdayInput = fragmentView.findViewById(R.id.text_registration_birthday);
        birthdayLayout = fragmentView.findViewById(R.id.layout_registration_birthday);
        // A null key listener stops typing into the birthday field, so dates come only from the
        // picker.
        birthdayInput.setKeyListener(null);

        viewsByProperty.put("dtBirthday", birthdayLayout);
        // Hidden until a country is chosen, when updateCountryFields decides between birthday and
        // personal code.
        birthdayLayout.setVisibility(View.INVISIBLE);

        emailInput = fragmentView.findViewById(R.id.input_registration_email);
        emailLayout = fragmentView.findViewById(R.id.layout_registration_email);

        // Three server names share the email layout; applyServerValidationErrors gives Email and
        // EMail precedence over UserName.
        viewsByProperty.put("Email", emailLayout);
        viewsByProperty.put("EMail", emailLayout);
        viewsByProperty.put("UserName", emailLayout);

        password1Layout = fragmentView.findViewById(R.id.layout_registration_password_1);
        password2Layout = fragmentView.findViewById(R.id.layout_registration_password_2);
        password1Input = fragmentView.findViewById(R.id.input_registration_password_1);

        // Password fields take the email field's typeface, or the default when it has none.
        CinemaDisplayUtils.applyTypeface(emailInput.getTypeface() != null ? emailInput.getTypeface() : Typeface.DEFAULT, password1Input, password1Layout);

        viewsByProperty.put("Password", password1Layout);

        password2Input = fragmentView.findViewById(R.id.input_registration_password_2);
        CinemaDisplayUtils.applyTypeface(emailInput.getTypeface() != null ? emailInput.getTypeface() : Typeface.DEFAULT, password2Input, password2Layout);
        viewsByProperty.put("PasswordConfirm", password2Layout);
        AppUtils.setOnEnterClickListener(password2Input, view -> onPasswordDone(view));

        Button registerButton = fragmentView.findViewById(R.id.button_registration_register);
        registerButton.setOnClickListener(view -> onRegisterClick(view));

        TextView registerTermsAndConditionsTextView = fragmentView.findViewById(R.id.text_register_privacy_terms);

        NoUnderlineSpan privacyTermsSpan = new NoUnderlineSpan() {

            @Override
            public void onClick(View widget) {
                AppUtils.openPrivacyPolicy(widget.getContext());
            }
        };

        CinemaDisplayUtils.setClickableSpans(registerTermsAndConditionsTextView, new String[]{getString(R.string.text_privacy_terms)}, new NoUnderlineSpan[]{privacyTermsSpan});

        // Replays errors captured in onSaveInstanceState; keys without a mapped view are skipped
        // and null values clear the field.
        if (viewErrors != null && viewErrors.size() > 0) {
            for (String key : viewErrors.keySet()) {
                if (!viewsByProperty.containsKey(key)) continue;

                View view = viewsByProperty.get(key);

                setFieldError(view, viewErrors.get(key));
            }
        }

        // If there is no data about available countries then try obtaining it.
        if (savedInstanceState == null || !ApolloDataManager.getInstance(getActivity()).hasAddressData()) {
            // Countries are requested on first creation, or after recreation when the data manager
            // holds no address data; the progress tag is dismissed by onAddressDataChanged or
            // onRequestFailed.
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), "ee.quavodex.TAG_GET_COUNTRIES_PROGRESS");
            ApolloDataManager.getInstance(getActivity()).requestAddressData(null);
        }

        firstLaunch = savedInstanceState == null;

        // Registers the @Subscribe handlers on the bus; paired with unsubscribeFragment in
        // onDestroyView.
        ApolloDataManager.subscribeFragment(this);

        return fragmentView;
    }

    @Subscribe
    public void onCustomerCreationResult(CustomerCreateResp createCustomerResp) {
        // Only the register request is handled; responses under other tags are ignored.
        if (!createCustomerResp.isFor("ee.quavodex.TAG_REQUEST_REGISTER_PROFILE")) return;

        DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.TAG_REGISTER_PROGRESS");
        log.info("onCustomerCreationResult: " + createCustomerResp);

        MessageDialogFragment successErrorDialogFragment;
        String dialogTag;

        // On success the dialog's button event, tagged TAG_REGISTER_SUCCESS, leads to
        // finishWithResult; on failure the errors are kept for saved state, marked on the fields
        // and listed in a dialog.
        if (createCustomerResp.isValid()) {
            serverValidationResults = null;

            successErrorDialogFragment = MessageDialogFragment.newInstance(
                getString(R.string.title_registration_successful),
                getString(R.string.text_registration_successful),
                getString(R.string.btn_ok));

            dialogTag = "ee.quavodex.TAG_REGISTER_SUCCESS";

        } else {
            serverValidationResults = new ArrayList<>();
            serverValidationResults.addAll(createCustomerResp.getErrors());

            // Show the server-side errors on the form fields
            applyServerValidationErrors(serverValidationResults);

            String dialogMessage = buildServerValidationMessage(serverValidationResults);

            successErrorDialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_registration_failed),
                    dialogMessage,
                    getString(R.string.btn_ok));

            dialogTag = "ee.quavodex.TAG_REGISTER_FAILED_SERVERSIDE";
        }

        DialogUtil.showDialogFragment(this, successErrorDialogFragment, dialogTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ApolloDataManager.unsubscribeFragment(this);
        // Drops references to the destroyed views; onCreateView fills the map again.
        viewsByProperty.clear();
    }

    @Subscribe
    public void onDialogEvent(DialogEvent dialogEvent) {
        // Closing the countries-failure dialog ends the activity, the success dialog finishes with
        // a result, action 3 on either progress dialog ends the activity, and action 0 on the date
        // picker with a Calendar extra applies the chosen date.
        if (dialogEvent.isFor("ee.quavodex.TAG_GET_COUNTRIES_FAILED") && getActivity() != null) {
            getActivity().finish();

        } else if (dialogEvent.isFor("ee.quavodex.TAG_REGISTER_SUCCESS")) {
            finishWithResult();

        } else if (dialogEvent.isFor("ee.quavodex.TAG_GET_COUNTRIES_PROGRESS", 3) ||
            dialogEvent.isFor("ee.quavodex.TAG_REGISTER_PROGRESS", 3)) {

            getActivity().finish();

        } else if (dialogEvent.isFor("ee.quavodex.TAG_DIALOG_DATE_PICKER", 0) && dialogEvent.getSerializable1Extra() != null) {
            Calendar selectedDate = (Calendar) dialogEvent.getSerializable1Extra();

            // Nothing to update while the views do not exist.
            if (birthdayInput == null) return;

            String humanDate = CalendarUtils.formatCalendar(selectedDate, getDataManager().getDateFormats().getDateFormat());

            log.info("onDatePickerDialogFragmentDatePicked: " + humanDate);

            birthday = selectedDate;
            birthdayInput.setText(humanDate);
            birthdayInput.setError(null);
            
            // A pending key, set by the last-name Enter handler, moves focus to that field after
            // the current frame instead of to the birthday field.
            if (toSelectInputKey != null && viewsByProperty.containsKey(toSelectInputKey)) {
                View viewToSelect = viewsByProperty.get(toSelectInputKey);
                
                if (viewToSelect != null) {
                    viewToSelect.post(() -> focusView(viewToSelect));
                }

                return;
            }

            // Otherwise the birthday field is made focusable just long enough to take focus;
            // onBirthdayFocusChanged reverts it when focus leaves.
            birthdayInput.setFocusableInTouchMode(true);
            birthdayInput.setFocusable(true);
            birthdayInput.requestFocus();
            birthdayInput.post(() -> showKeyboard());
            birthdayInput.setOnFocusChangeListener((view, focus) -> onBirthdayFocusChanged(view, focus));
        }
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse errorResponse) {
        log.info("onRequestFailed: " + errorResponse);

        // Handle request failures
        MessageDialogFragment failureDialogFragment;
        String dialogTag;

        // Both requests get the same message; only the dismissed progress tag and the dialog tag
        // differ, and the countries-failure tag later makes onDialogEvent finish the activity.
        if (errorResponse.isFor("ee.quavodex.TAG_REQUEST_GET_COUNTRIES")) {
            DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.TAG_GET_COUNTRIES_PROGRESS");

            failureDialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_registration_failed),
                    getModel().formatErrorResponse(getContext(), getString(R.string.err_registration_start_fail_1), errorResponse),
                    getString(R.string.btn_ok));

            dialogTag = "ee.quavodex.TAG_GET_COUNTRIES_FAILED";

        } else if (errorResponse.isFor("ee.quavodex.TAG_REQUEST_REGISTER_PROFILE")) {
            DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.TAG_REGISTER_PROGRESS");

            failureDialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_registration_failed),
                    getModel().formatErrorResponse(getContext(), getString(R.string.err_registration_start_fail_1), errorResponse),
                    getString(R.string.btn_ok));

            dialogTag = "ee.quavodex.TAG_REGISTER_FAILED";

        } else {
            // Errors under any other request tag are ignored here.
            return;
        }

        DialogUtil.showDialogFragment(this, failureDialogFragment, dialogTag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Birthday and server results are written only when set, so onCreate reads null for them
        // otherwise.
        if (birthday != null) {
            outState.putSerializable("ee.quavodex.STATE_CAL_BIRTHDAY", birthday);
        }

        if (serverValidationResults != null) {
            outState.putSerializable("ee.quavodex.STATE_SERVER_VALIDATION_ERRORS", serverValidationResults);
        }

        // Captures each mapped view's current error for onCreateView to reapply; when the map is
        // empty, as after onDestroyView, viewErrors ends up empty.
        if (viewsByProperty != null) {
            viewErrors.clear();

            for (String key : viewsByProperty.keySet()) {
                View view = viewsByProperty.get(key);

                viewErrors.put(key, getViewError(view));
            }
        }

        outState.putSerializable("ee.syrenor.STATE_FORM_VIEW_ERRORS", viewErrors);
        outState.putString("ee.syrenor.STATE_TO_SELECT_INPUT_KEY", toSelectInputKey);
    }

    // endregion
}
