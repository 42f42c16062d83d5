/*
 * Collects a username and password, checks that neither is empty, and passes them to
 * ApolloDataManager while a progress dialog is shown under the same tag. The bus handlers then
 * dismiss that dialog and either show an error dialog or, for a log-in event, leave through
 * exitOnSuccess. Every setting comes from the arguments Bundle filled by newInstance, and the
 * getters read it afresh on each call, so the fragment needs those arguments set. Registering is a
 * side path: unless the exit mode is 0, it returns a username through onActivityResult that
 * prefills the form. Field errors survive recreation through onSaveInstanceState and onCreate.
 */
package ee.quavodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import com.google.android.material.textfield.TextInputLayout;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.RegisterActivity;
import ee.quavodex.activity.TicketSalesActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.SessionResp;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.ui.NoUnderlineSpan;
import ee.quavodex.util.AppPreferences;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.quavodex.util.IntentLauncher;

/**
 * Login screen that validates the two inputs, sends the credentials through ApolloDataManager and,
 * on success, leaves in the way the exit mode argument picks. Results arrive as bus events tagged
 * "ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS", so only responses carrying that tag are
 * handled here.
 */
public class LoginFragment extends BaseFragment {

	/**
	 * Assigned in onCreateView and null before it, which onSaveInstanceState allows for.
	 */
	private TextInputLayout usernameLayout;
	private EditText usernameInput;
	private TextInputLayout passwordLayout;
	private EditText passwordInput;

	/**
	 * Errors restored in onCreate, applied to the layouts in onCreateView, and saved again
	 * unchanged if the view was never created.
	 */
	private CharSequence savedUsernameError;
	private CharSequence savedPasswordError;

	private void continueShoppingCartFlow() {
		// Without a show the method returns quietly. The event may still be null and is passed on
		// as it is.
		if (getShowArg() == null || getActivity() == null) {
			return;
		}
		log.debug("continueShoppingCartFlow");
		startTicketSales(getEventArg(), getShowArg());
		// Finishing with RESULT_OK after launching ticket sales takes this screen off the back
		// stack and reports success to the caller.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	// Exit modes: 0 returns to the parent screen, 1 opens the profile drawer item, 2 continues the shopping cart
	private void exitOnSuccess() {
		// Mode 1 casts the host to MainActivity, so it needs that host. Any mode other than 0, 1
		// or 2, or a detached fragment, leaves the screen open.
		log.debug("exitOnSuccess - mode: " + getExitMode());
		if (getExitMode() == 1 && getActivity() != null) {
			((MainActivity) getActivity()).selectDrawerItem(3);
		} else if (getExitMode() == 0 && getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else if (getExitMode() == 2 && getActivity() != null) {
			continueShoppingCartFlow();
		}
	}

	private Event getEventArg() {
		// Requires arguments set by newInstance; the event may be null if none was passed.
		return (Event) getArguments().getSerializable("ee.quavodex.ARG_EVENT");
	}

	private Show getShowArg() {
		return (Show) getArguments().getSerializable("ee.quavodex.ARG_SHOW");
	}

	private String getUsernameArg() {
		return getArguments().getString("ee.quavodex.ARG_USERNAME");
	}

	private boolean isFromSessionInvalidation() {
		// Defaults to false when the key is absent.
		return getArguments().getBoolean("ee.quavodex.ARG_IS_FROM_SESSION_INVALIDATION", false);
	}

	private boolean validateFields() {
		// Both fields are checked every time, without stopping at the first failure, so both
		// errors show at once, and a filled field has its old error cleared. TextUtils.isEmpty
		// only tests for zero length, so a username of a single space passes.
		boolean ok = true;

		if (TextUtils.isEmpty(usernameInput.getText())) {
			usernameLayout.setError(getString(R.string.err_required_field));
			ok = false;
		} else {
			usernameLayout.setError(null);
		}

		if (TextUtils.isEmpty(passwordInput.getText())) {
			passwordLayout.setError(getString(R.string.err_required_field));
			ok = false;
		} else {
			passwordLayout.setError(null);
		}

		return ok;
	}

	private void onLoginEditorAction(View v) {
		AppUtils.closeKeyboard(getActivity(), v);
		startLogin();
	}

	private void onLoginButtonClicked(View v) {
		AppUtils.closeKeyboard(getActivity(), v);
		startLogin();
	}

	private void onForgotPasswordClicked(View v) {
		startForgotPassword();
	}

	private void onNewAccountClicked(View v) {
		startRegister();
	}

	private void onContinueClicked(View view) {
		// The continue button is visible only in mode 2, and this check matches that.
		if (getExitMode() == 2) {
			continueShoppingCartFlow();
		}
	}

	/**
	 * Event and show are stored as Serializable values and may be null. The username may also be
	 * null, in which case onCreateView falls back to the last successful login name.
	 */
	public static LoginFragment newInstance(boolean isFromSessionInvalidation, String username, Event event, Show show, int exitMode) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putBoolean("ee.quavodex.ARG_IS_FROM_SESSION_INVALIDATION", isFromSessionInvalidation);
		args.putSerializable("ee.quavodex.ARG_EVENT", event);
		args.putSerializable("ee.quavodex.ARG_SHOW", show);
		args.putString("ee.quavodex.ARG_USERNAME", username);
		args.putInt("ee.syrenor.ARG_EXIT_MODE", exitMode);
		fragment.setArguments(args);
		return fragment;
	}

	private void startForgotPassword() {
		log.debug("startForgotPassword");
		IntentLauncher.instance.startBrowser(getActivity(), getString(R.string.text_forgot_your_password), getString(R.string.link_forgot_password));
	}

	private void startLogin() {
		log.debug("startLogin");

		// Validation runs before the dialog, so an empty field shows inline errors without a
		// progress dialog appearing.
		if (!validateFields()) {
			return;
		}

		// The dialog tag equals the request tag. This lets the response handlers dismiss the
		// dialog and lets onDialogEvent cancel the request by the same name.
		DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), "ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS");

		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();

		ApolloDataManager.getInstance(getActivity()).requestAccountData(username, password, "ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS");
	}

	private void startRegister() {
		log.debug("startForgotPassword");

		Intent intent = new Intent(getActivity(), RegisterActivity.class);
		intent.putExtra("ee.quavodex.EXTRA_EVENT", getEventArg());
		intent.putExtra("ee.quavodex.EXTRA_SHOW", getShowArg());
		intent.putExtra("ee.syrenor.EXTRA_EXIT_MODE", getExitMode());

		// Mode 0 hands over to registration and closes login. Every other mode waits for a result
		// with request code 5 so the new username can be filled in here.
		if (getExitMode() == 0 && getActivity() != null) {
			startActivity(intent);
			getActivity().finish();
		} else {
			startActivityForResult(intent, 5);
		}
	}

	private void startTicketSales(Event event, Show show) {
		Intent intent = new Intent(getActivity(), TicketSalesActivity.class);
		intent.putExtra("ee.quavodex.EXTRA_EVENT", event);
		intent.putExtra("ee.quavodex.EXTRA_SHOW", show);
		startActivity(intent);
	}

	public int getExitMode() {
		// Defaults to 0 when the key is absent, which selects the return-to-parent mode.
		return getArguments().getInt("ee.syrenor.ARG_EXIT_MODE");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Answers only the registration request started in startRegister, and only on success with
		// result data present.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {

			String username = data.getStringExtra("ee.quavodex.EXTRA_USERNAME");
			log.debug("onActivityResult: Register concluded, username: " + username);

			if (!TextUtils.isEmpty(username)) {
				// Prefills the returned username, clears the password and moves focus to it so it
				// can be typed next.
				usernameInput.setText(username);
				passwordInput.setText("");
				passwordInput.requestFocus();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept here because the layouts do not exist yet; onCreateView applies them.
		if (savedInstanceState != null) {
			savedUsernameError = savedInstanceState.getCharSequence("ee.syrenor.STATE_ERROR_USERNAME");
			savedPasswordError = savedInstanceState.getCharSequence("ee.syrenor.STATE_ERROR_PASSWORD");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment_layout, container, false);

		View toolbarPadding = view.findViewById(R.id.view_toolbar_padding);
		// The padding spacer is shown only when the host is MainActivity.
		toolbarPadding.setVisibility(getActivity() instanceof MainActivity ? View.VISIBLE : View.GONE);

		usernameLayout = (TextInputLayout) view.findViewById(R.id.layout_login_username);
		usernameLayout.setError(savedUsernameError);
		usernameInput = (EditText) view.findViewById(R.id.input_login_username);
		passwordLayout = (TextInputLayout) view.findViewById(R.id.layout_login_password);
		passwordLayout.setError(savedPasswordError);
		passwordInput = (EditText) view.findViewById(R.id.input_login_password);

		// Give the password field and its layout the same typeface as the username field
		Typeface loginInputsTypeface = usernameInput.getTypeface() != null ? usernameInput.getTypeface() : Typeface.DEFAULT;
		CinemaDisplayUtils.applyTypeface(loginInputsTypeface, passwordInput, passwordLayout);

		// Pressing enter in the password field closes the keyboard and starts login, the same as
		// the button.
		AppUtils.setOnEnterClickListener(passwordInput, v -> onLoginEditorAction(v));

		View loginButton = view.findViewById(R.id.button_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginButtonClicked(v);
			}
		});

		View forgotPasswordButton = view.findViewById(R.id.button_login_forgot_password);
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onForgotPasswordClicked(v);
			}
		});

		View newAccountButton = view.findViewById(R.id.button_login_new_account);
		newAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNewAccountClicked(v);
			}
		});

		View continueButton = view.findViewById(R.id.button_login_continue);
		// Shown only in mode 2, the shopping cart flow.
		continueButton.setVisibility(getExitMode() == 2 ? View.VISIBLE : View.GONE);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContinueClicked(v);
			}
		});

		// Prefills only on first creation. The username argument wins, and otherwise the last
		// successful login name is used. The selection puts the cursor after the text, so a stored
		// name of five characters leaves the cursor at 5.
		if (savedInstanceState == null && !TextUtils.isEmpty(getUsernameArg())) {
			usernameInput.setText(getUsernameArg());
			usernameInput.setSelection(usernameInput.getText().length());
		} else if (savedInstanceState == null && !TextUtils.isEmpty(AppPreferences.getLastSuccessfulLoginUsername(getActivity()))) {
			usernameInput.setText(AppPreferences.getLastSuccessfulLoginUsername(getActivity()));
			usernameInput.setSelection(usernameInput.getText().length());
		}

		TextView privacyTermsTextView = (TextView) view.findViewById(R.id.text_login_privacy_terms);
		NoUnderlineSpan onPrivacyTermsClicked = new NoUnderlineSpan() {
			@Override
			public void onClick(View view) {
				AppUtils.openPrivacyPolicy(view.getContext());
			}
		};
		// Turns the privacy-terms text inside the label into a clickable span whose onClick opens
		// the privacy policy.
		CinemaDisplayUtils.setClickableSpans(privacyTermsTextView, new String[] {getString(R.string.text_privacy_terms)}, new NoUnderlineSpan[] {onPrivacyTermsClicked});

		// Subscribed after the views are found so the handlers can use them; onDestroyView
		// unsubscribes.
		ApolloDataManager.subscribeFragment(this);

		// Shown only on first creation, so the expired-session notice does not come back after
		// rotation.
		if (savedInstanceState == null && isFromSessionInvalidation()) {
			DialogUtil.showDialogFragment(
					this,
					MessageDialogFragment.newInstance(
							getString(R.string.title_login_expired),
							getString(R.string.err_login_has_expired),
							getString(R.string.btn_ok)),
					"ee.quavodex.LoginFragment.TAG_FRAGMENT_SESSION_IS_INVALIDATED");
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApolloDataManager.unsubscribeFragment(this);
	}

	@Subscribe
	public void onDialogEvent(DialogEvent event) {
		// When the progress dialog under the login tag reports event 3, the pending login request
		// for that tag is cancelled.
		if (event.isFor("ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS", 3)) {
			ApolloDataManager.getInstance(getActivity()).cancelCallback("ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS");
		}
	}

	@Subscribe
	public void onRequestFailed(ErrorResponse failure) {

		log.debug("onRequestFailed " + failure.toString());

		// Ignores failures of other requests that share the bus.
		if (!failure.isFor("ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS")) {
			return;
		}

		if (failure.isFor("ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS")) {
			DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS");
		}

		log.debug("onRequestFailed");

		// An HTTP 401 gets the wrong-credentials message. Any other failure is formatted from its
		// error, with the generic login-failed text supplied to the formatter.
		String error = failure.isHTTP401Error() ? getString(R.string.err_login_wrong_credentials)
				: getModel().formatRetrofitError(getContext(), getString(R.string.err_failed_to_login), failure.getError());

		DialogUtil.showDialogFragment(
				this,
				MessageDialogFragment.newInstance(
						getString(R.string.title_login_failed),
						error,
						getString(R.string.btn_ok)),
				"ee.quavodex.LoginFragment.TAG_LOGIN_FAILED");

		if (passwordInput != null) {
			// The password is cleared after each failure, so it must be entered again.
			passwordInput.setText("");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to the restored errors when no view exists, so they survive a second save
		// made before the view is built.
		outState.putCharSequence("ee.syrenor.STATE_ERROR_USERNAME", usernameLayout == null ? savedUsernameError : usernameLayout.getError());
		outState.putCharSequence("ee.syrenor.STATE_ERROR_PASSWORD", passwordLayout == null ? savedPasswordError : passwordLayout.getError());
	}

	@Subscribe
	public void onSessionStateChanged(SessionResp sessionResp) {
		// Responses for other tags are ignored.
		if (!sessionResp.isFor("ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS")) {
			return;
		}

		log.debug("onSessionStateChanged: " + sessionResp);

		if (sessionResp.isFor("ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS")) {
			DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.LoginFragment.TAG_LOGIN_PROGRESS");
		}
		// The success toast appears for any session response with this tag, but only a log-in
		// event leaves the screen.
		Toast.makeText(getActivity(), getString(R.string.text_login_successful), Toast.LENGTH_SHORT).show();
		if (sessionResp.isLogInEvent()) {
			exitOnSuccess();
		}
	}

}
