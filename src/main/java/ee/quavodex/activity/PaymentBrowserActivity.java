/*
 * Runs the in-app browser step of a payment and turns its outcome into an activity result. The
 * payment page loads in a WebView kept in the shared WebViewHolder, so the page survives when the
 * activity is recreated. Three paths report the page's result URL: the two WebViewClient hooks and
 * the "external" JavaScript bridge. Each one reaches handleBrowserResult, which either polls the
 * cart status, verifies the payment or shows a failure dialog. tel: links start a phone call that
 * first needs runtime permissions, and the activity schedules itself to reappear once the call
 * begins. A countdown timer, set from the server's expiry time and refreshed by status responses,
 * bounds the whole flow.
 */
package ee.quavodex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import com.rey.material.widget.ProgressView;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.PaymentGateway;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfoResp;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.dto.VerifyPaymentResp;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.AutoReturn;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.quavodex.util.IntentLauncher;
import ee.quavodex.util.LocaleHelper;
import ee.quavodex.util.PhoneCallListener;
import ee.quavodex.util.WebViewHolder;

import java.util.Arrays;
import java.util.Locale;

/**
 * Implements the call state listener so phone call events reach this activity, but only after
 * startPaymentCall registers it with PhoneCallListener.
 */
public class PaymentBrowserActivity extends TimerActivity
        implements PhoneCallListener.CallStateListener {

    /**
     * These prefixes are matched with containsText, so a prefix anywhere in a URL marks it as a
     * payment end URL, not only at the start.
     */
    private static final String[] PAYMENT_RESULT_PREFIXES = new String[]{
            "apollo://paymentResult?", "fcee://paymentResult?"
    };

    /**
     * All three values come from the launching intent and are required; onCreate finishes the
     * activity before any of them is used if one is missing.
     */
    private PaymentGateway paymentGateway;
    private ShoppingCart shoppingCart;
    private ShoppingCartStatusInfo beginPaymentStatusInfo;

    private ViewGroup rootLayout;
    private ViewGroup browserContainer;
    private ProgressView progressView;
    /**
     * True from startPollForResult until stopPollForResult. It is written to the saved state so a
     * recreated activity still knows a poll is running and does not start a second one.
     */
    private volatile boolean isPollingForResult;
    /**
     * Holds the tel: URL of a call that is pending a permission grant or has just been started,
     * and is null otherwise. onRequestPermissionsResult uses it to resume the call, and
     * onOutgoingCallStarted uses it to decide whether to schedule the auto return.
     */
    private String outgoingCallUrl;

    private void setupToolbar() {
        if (rootLayout == null) {
            return;
        }

        // Runs on every configuration change as well as on create, so the old toolbar is removed
        // first; otherwise each rotation would stack another inflated toolbar in the root layout.
        View oldToolbar = rootLayout.findViewById(R.id.toolbar);
        if (oldToolbar != null) {
            rootLayout.removeView(oldToolbar);
        }

        this.toolbar = (Toolbar) LayoutInflater.from(this)
                .inflate(R.layout.include_toolbar, rootLayout, false);
        // Index 0 puts the toolbar above the browser container in the root layout.
        this.rootLayout.addView(this.toolbar, 0);
        setToolbarTitle("");
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        // The timer view is bound again because the toolbar it belongs to was just replaced.
        setupTimerView();
    }

    private void clearWebViewReferences() {
        log.info("clearWebViewInstanceFromActivityReferences");
        // Removing the WebView from the container and detaching its bridge and clients stops the
        // long-lived WebView in WebViewHolder from calling back into this activity once it is
        // stopped or destroyed; initWebView attaches fresh ones on the next start.
        if (browserContainer != null) {
            browserContainer.removeAllViews();
        }
        if (WebViewHolder.getInstance().getWebView() != null) {
            WebViewHolder.getInstance().getWebView().removeJavascriptInterface("external");
            WebViewHolder.getInstance().getWebView().setWebChromeClient(null);
            WebViewHolder.getInstance().getWebView().setWebViewClient(null);
        }
    }

    private void finishWithFail() {
        log.info("finishWithFail");
        setResult(RESULT_CANCELED);
        finish();
    }

    private String pollTag() {
        // Every request tag embeds the cart GUID, so responses for another cart are ignored by the
        // isFor checks below. All three tag methods need shoppingCart to be non-null.
        return "ee.quavodex.TAG_REQUEST_PAYMENT_POLL_" + shoppingCart.getGUID();
    }

    private String statusUpdateTag() {
        return "ee.quavodex.TAG_REQUEST_SHOPPING_CART_STATUS_UPDATE_" + shoppingCart.getGUID();
    }

    private String verifyPaymentTag() {
        return "ee.quavodex.TAG_REQUEST_VERIFY_PAYMENT_" + shoppingCart.getGUID();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        // A WebView already in the holder means the activity was recreated while the page stayed
        // loaded; in that case only its attachments are renewed and the page is not loaded again.
        WebView v = WebViewHolder.getInstance().getWebView();
        final boolean isInit = v == null;
        log.info("initWebView - isInit: " + isInit);

        if (isInit) {
            v = new WebView(this);
            v.setTag("webview_payment_browser");
            WebSettings s = v.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            s.setSupportMultipleWindows(true);
            s.setLoadsImagesAutomatically(true);
            s.setJavaScriptCanOpenWindowsAutomatically(true);
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            v.setWebViewClient(new PaymentWebViewClient());
            v.setWebChromeClient(new PaymentChromeClient());
            WebViewHolder.getInstance().setWebView(v);
        }

        // The bridge and clients are rebound even on reuse, because the old ones are inner objects
        // of the previous activity instance and would deliver results to it instead of this one.
        v.removeJavascriptInterface("external");
        v.addJavascriptInterface(new PaymentJsBridge(), "external");
        v.setWebViewClient(new PaymentWebViewClient());
        v.setWebChromeClient(new PaymentChromeClient());

        // A View can have only one parent and addView throws otherwise, so the reused WebView is
        // detached from the container of any earlier instance first.
        if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeAllViews();
        }
        browserContainer.addView(v);

        if (isInit) {
            // The first load is posted to the container's queue, so it runs after onStart has
            // finished attaching the view instead of inside it.
            browserContainer.post(this::loadPaymentUrl);
        }
    }

    private boolean isPaymentEndUrl(final String url) {
        for (String v : PAYMENT_RESULT_PREFIXES) {
            if (AppUtils.containsText(url, v)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSuccessUrl(final String url) {
        return url.endsWith("result=OK");
    }

    private boolean isWaitUrl(final String url) {
        return url.endsWith("result=Wait");
    }

    private void loadPaymentUrl() {
        WebViewHolder.getInstance().getWebView().loadUrl(paymentGateway.getPaymentBeginUrl());
    }

    private void logExpectedUrls() {
        log.info("Expected payment result base URLs: " + Arrays.toString(PAYMENT_RESULT_PREFIXES));
        log.info("Expected payment \"wait for it\" suffix: result=Wait");
        log.info("Expected payment success suffix: result=OK");
        log.info("Expected payment error suffixes: result=Error, result=Fail, result=Unknown");
    }

    private void handlePaymentFailure(final String originalUrl) {
        log.info("onPaymentFailed");
        // handlePaymentFailure(null) is also called from the poll path, so the AppUtils title and
        // message lookups have to cope with a null URL.
        showPaymentFailedDialog(
                AppUtils.getPaymentErrorTitle(this, originalUrl),
                AppUtils.getPaymentErrorMessage(this, originalUrl)
        );
    }

    private void startPaymentCall(String callUrl) {
        // The URL is stored before the permission check so that onRequestPermissionsResult can
        // resume this same call once both permissions are granted.
        this.outgoingCallUrl = callUrl;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestCallPermissions(false);
            return;
        }

        // The listener is registered only after permissions are confirmed; before that no call
        // state events reach onOutgoingCallStarted.
        PhoneCallListener.getInstance(this).addListener(this);
        log.info("onPaymentStartCall: " + callUrl);
        boolean wasStarted;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) { // NOTE: Redundant check
            wasStarted = IntentLauncher.instance.startCallDirectly(this, callUrl);
        } else {
            wasStarted = IntentLauncher.instance.startCall(this, getString(R.string.title_call_to_pay), callUrl);
        }
        // Clearing the URL when no call was started stops a later, unrelated outgoing call from
        // scheduling an auto return to this screen.
        if (!wasStarted) {
            this.outgoingCallUrl = null;
        }
    }

    private void startVerifyPayment() {
        // The progress dialog is dismissed by onPaymentVerificationResult or onRequestFailed,
        // whichever answers the request tagged below. If the user cancels it (button 3),
        // onDialogEvent finishes the activity as cancelled.
        DialogUtil.showDialogFragment(
                this,
                ProgressDialogFragment.newInstanceKeepScreenOn(true),
                "ee.quavodex.TAG_DIALOG_PROGRESS_VERIFY_PAYMENT"
        );
        ApolloDataManager.getInstance(this).requestShowsForArea(shoppingCart.getGUID(), verifyPaymentTag());
    }

    private void showPaymentFailedDialog(String title, String description) {
        DialogUtil.showDialogFragment(
                this,
                MessageDialogFragment.newInstance(
                        title,
                        description,
                        getString(R.string.btn_ok)
                ),
                "ee.quavodex.TAG_DIALOG_PAYMENT_FAILED"
        );
    }

    private void startPollForResult() {
        // A wait result can be reported more than once, from either web view hook or the JS
        // bridge, so a repeated start is ignored instead of stacking another dialog and another
        // request.
        if (isPollingForResult) {
            log.warn("startPollForResult - poller is already started, ignoring ..");
            return;
        }

        log.info("startPollForResult");
        isPollingForResult = true;

        DialogUtil.showDialogFragment(
                this,
                ProgressDialogFragment.newInstanceKeepScreenOn(true),
                "ee.quavodex.TAG_DIALOG_PROGRESS_WAITING_FOR_RESULT"
        );

        // The time left is the difference of two server timestamps, so the device clock does not
        // affect it. For example, expiry 12:10:00 and server now 12:05:00 give 300000 ms.
        final long interval =
                getSharingController().getDateFormats().parseServerDateTime(beginPaymentStatusInfo.getDttmExpiresUTC()).getTimeInMillis()
                        - getSharingController().getDateFormats().parseServerDateTime(beginPaymentStatusInfo.getDttmNowUTC()).getTimeInMillis();

        // The request is registered under pollTag; responses with that tag reach
        // onShoppingCartStatusInfoResult, and stopPollForResult passes the same tag to
        // removeSavedSession.
        ApolloDataManager.getInstance(this).saveCustomerSession(shoppingCart.getGUID(), interval, pollTag());
    }

    private void requestCallPermissions(boolean skipRationale) {
        // With skipRationale false, the explanation dialog is shown when the system advises it for
        // either permission. Its OK button calls this method again with true, and any other answer
        // drops the pending call URL.
        if (!skipRationale && (
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
        )) {
            log.info("startRequestCallPermission -> Show rationale!");
            DialogUtil.showDialogFragment(
                    this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_permissions_for_payment_call),
                            getString(R.string.text_call_permissions_rationale),
                            getString(R.string.btn_ok)
                    ),
                    "ee.quavodex.TAG_ASK_SHOW_PERMISSIONS_RATIONALE"
            );
        } else {
            log.info("startRequestCallPermission (fromRationaleDialog: " + skipRationale + ")");
            // The request code 5 is what onRequestPermissionsResult checks for. The order of the
            // array, CALL_PHONE then READ_PHONE_STATE, decides which index of grantResults belongs
            // to which permission.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE},
                    5
            );
        }
    }

    private void stopPollForResult(boolean closeDialog) {
        log.info("stopPollForResult");
        // closeDialog is false when called from onDestroy, because the activity is already going
        // away and its dialogs go with it.
        isPollingForResult = false;
        ApolloDataManager.getInstance(this).removeSavedSession(pollTag());
        if (closeDialog) {
            DialogUtil.dismissDialogFragment(this, "ee.quavodex.TAG_DIALOG_PROGRESS_WAITING_FOR_RESULT");
        }
    }

    private void setProgressVisible(boolean v) {
        progressView.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    private void handleStatusUpdate(final ShoppingCartStatusInfoResp resp) {
        // A status response that arrives after expiry must not restart the countdown and revive a
        // session the user was already told has ended.
        if (isTimerExpired()) {
            return;
        }

        startTimer(
                getSharingController().getDateFormats().parseServerDateTime(resp.getStatusInfo().getDttmExpiresUTC()).getTimeInMillis()
                        - getSharingController().getDateFormats().parseServerDateTime(resp.getStatusInfo().getDttmNowUTC()).getTimeInMillis(),
                true
        );
    }

    @Override
    protected void showTimerExpiredMessage() {
        super.showTimerExpiredMessage();

        // Stopping the poll and its progress dialog leaves only the expiry message on screen, and
        // no further poll responses can move the flow to verification or failure.
        if (isPollingForResult) {
            stopPollForResult(true);
        }
    }

    protected void handleBrowserResult(String url) {
        // The wait result is checked first: it starts polling and leaves any existing poll
        // running. Any other result ends the poll before branching.
        if (isWaitUrl(url)) {
            log.info("onPaymentBrowserPartEnded: We need to wait ..");
            startPollForResult();
            return;
        }

        if (isPollingForResult) {
            stopPollForResult(true);
        }

        final boolean isSuccess = isSuccessUrl(url);
        log.info("onPaymentBrowserPartEnded - isSuccess: " + isSuccess + ", url: " + url);
        if (isSuccess) {
            startVerifyPayment();
        } else {
            handlePaymentFailure(url);
        }
    }

    @Override
    public void onCallRinging(final String number) {
        log.info("onIncomingCallMissed: " + number);
    }

    @Override
    public void onOutgoingCallStarted(final String number) {
        log.info("onOutgoingCallStarted: " + number + " (assumed: " + outgoingCallUrl + ")");

        // The return is scheduled only for a call this screen started and while the activity is
        // not finishing. The URL is then cleared, so each call schedules at most one return, set
        // 2000 ms ahead.
        if (!TextUtils.isEmpty(outgoingCallUrl) && !isFinishing()) {
            Intent intent = AutoReturn.createStartActivityIntent(this, getClass());
            AutoReturn.scheduleAutoReturn(
                    this.getApplicationContext(),
                    intent,
                    2000L
            );
        }
        outgoingCallUrl = null;
    }

    @Override
    public void onIncomingCallEnded(final String number) {
        log.info("onIncomingCallEnded: " + number);
    }

    @Override
    public void onCallIdle(final String number) {
        log.info("onIncomingCallStarted: " + number);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar is inflated again so that it picks up resources for the new configuration.
        setupToolbar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_payment_activity_layout);
        // The views must be found before setupToolbar, which needs rootLayout, and before the
        // saved progress visibility is applied to progressView.
        this.rootLayout = (ViewGroup) findViewById(R.id.layout_generic_root);
        this.browserContainer = (ViewGroup) findViewById(R.id.layout_payment_browser_container);
        this.progressView = (ProgressView) this.rootLayout.findViewById(R.id.progress);
        setupToolbar();

        if (savedInstanceState != null) {
            // Restoring the polling flag keeps startPollForResult from starting a duplicate poll
            // and lets onDestroy stop the running one. If no visibility was saved, the progress
            // view defaults to visible.
            this.isPollingForResult =
                    savedInstanceState.getBoolean("ee.quavodex.STATE_IS_POLLING_FOR_RESULT");
            this.progressView.setVisibility(
                    savedInstanceState.getInt("ee.quavodex.STATE_PROGRESS_VISIBILITY", View.VISIBLE)
            );
            this.outgoingCallUrl =
                    savedInstanceState.getString("ee.quavodex.STATE_OUTGOING_CALL_URL");
        }

        if (getIntent().getExtras() != null) {
            this.paymentGateway = (PaymentGateway) getIntent().getExtras()
                    .getSerializable("ee.quavodex.EXTRA_PAYMENT_GATEWAY");
            this.shoppingCart = (ShoppingCart) getIntent().getExtras()
                    .getSerializable("ee.quavodex.EXTRA_SHOPPING_CART");
            this.beginPaymentStatusInfo = (ShoppingCartStatusInfo) getIntent().getExtras()
                    .getSerializable("ee.quavodex.EXTRA_BEGIN_PAYMENT_STATUS_INFO");
        }
        // Without these extras the timer, the tags and the payment URL cannot be built, so the
        // activity cancels and returns before it registers for results or starts the timer.
        if (this.paymentGateway == null || this.beginPaymentStatusInfo == null || shoppingCart == null) {
            log.error("onCreate: paymentGateway == null || beginPaymentStatusInfo == null || shoppingCart == null, aborting ..");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The countdown starts from the server's expiry minus server now, the same way
        // startPollForResult computes its interval; later status responses restart it with fresh
        // values.
        startTimer(
                getSharingController().getDateFormats().parseServerDateTime(beginPaymentStatusInfo.getDttmExpiresUTC()).getTimeInMillis()
                        - getSharingController().getDateFormats().parseServerDateTime(beginPaymentStatusInfo.getDttmNowUTC()).getTimeInMillis(),
                false
        );

        // Registration lets the @Subscribe handlers below receive request results; onDestroy
        // unregisters.
        ApolloDataManager.getInstance(this).register(this);
        log.info("onCreate");

        if (savedInstanceState == null) {
            // The expected URL formats are logged only on the first creation, not after each
            // recreation.
            logExpectedUrls();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebViewReferences();
        // The shared WebView is released only when the activity is really finishing, so a
        // configuration change keeps the loaded payment page for the next instance.
        if (isFinishing()) {
            WebViewHolder.release();
        }

        // A poll that is still running is stopped only on a real finish; a recreated instance
        // takes it over through the saved polling flag.
        if (isFinishing() && isPollingForResult) {
            stopPollForResult(false);
        }

        ApolloDataManager.getInstance(this).unregister(this);
        PhoneCallListener.getInstance(this).removeListener(this);
        if (isFinishing()) {
            PhoneCallListener.destroy(this);
        }
        log.info("onDestroy");
    }

    // Button codes: 0 = confirm, 3 = cancel of the progress dialogs
    @Subscribe
    public void onDialogEvent(final DialogEvent event) {
        // Any answer to the plain failure dialog ends the activity as cancelled. For the
        // verification failure dialog, confirm (the retry button) sends the verify request again
        // and any other button cancels. The checks with a button code must come before the plain
        // tag check for the same dialog.
        if (event.isFor("ee.quavodex.TAG_DIALOG_PAYMENT_FAILED")) {
            finishWithFail();
        } else if (event.isFor("ee.quavodex.TAG_DIALOG_PAYMENT_VERIFICATION_FAILED", 0)) {
            startVerifyPayment();
        } else if (event.isFor("ee.quavodex.TAG_DIALOG_PAYMENT_VERIFICATION_FAILED")) {
            finishWithFail();
        } else if (event.isFor("ee.quavodex.TAG_ASK_SHOW_PERMISSIONS_RATIONALE", 0)) {
            requestCallPermissions(true);
        } else if (event.isFor("ee.quavodex.TAG_ASK_SHOW_PERMISSIONS_RATIONALE")) {
            outgoingCallUrl = null;
        } else if (event.isFor("ee.quavodex.TAG_DIALOG_PROGRESS_VERIFY_PAYMENT", 3)
                || event.isFor("ee.quavodex.TAG_DIALOG_PROGRESS_WAITING_FOR_RESULT", 3)) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (event.isFor(getTimerDialogTag())) {
            finishWithTimerResult();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry the call start extra show the calling toast; other new intents
        // are ignored.
        if (intent == null || !intent.hasExtra("ee.quavodex.EXTRA_CALL_START_ACTIVITY_NAME")) {
            return;
        }
        Toast.makeText(this, R.string.text_calling_1, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onPaymentVerificationResult(final VerifyPaymentResp resp) {
        // Results for other tags, and so for other carts, are dropped without touching the
        // progress dialog.
        if (!resp.isFor(verifyPaymentTag())) {
            return;
        }

        log.info("onPaymentVerificationResult: " + resp);

        DialogUtil.dismissDialogFragment(this, "ee.quavodex.TAG_DIALOG_PROGRESS_VERIFY_PAYMENT");
        // Each branch requires the response's cart GUID to match this cart. Committed finishes
        // with success, failed shows the payment failed dialog, and any other state shows the
        // unknown verification message; each failure dialog ends in finishWithFail when answered.
        if (TextUtils.equals(resp.getShoppingCartGUID(), shoppingCart.getGUID())
                && resp.getStatusInfo().isCommited()) {
            CinemaDisplayUtils.finishPaymentWithSuccess(this, resp);
        } else if (TextUtils.equals(resp.getShoppingCartGUID(), shoppingCart.getGUID())
                && resp.getStatusInfo().isFailed()) {
            showPaymentFailedDialog(
                    getString(R.string.title_payment_failed),
                    getString(R.string.err_payment_failed_2)
            );
        } else if (TextUtils.equals(resp.getShoppingCartGUID(), shoppingCart.getGUID())) {
            showPaymentFailedDialog(
                    getString(R.string.title_payment_failed),
                    getString(R.string.err_payment_verification_unknown)
            );
        }
    }

    @Subscribe
    public void onRequestFailed(final ErrorResponse response) {
        if (!response.isFor(verifyPaymentTag())) {
            return;
        }

        log.error("onRequestFailed - verify: " + response);
        DialogUtil.dismissDialogFragment(this, "ee.quavodex.TAG_DIALOG_PROGRESS_VERIFY_PAYMENT");
        // The dialog offers Retry and Cancel. onDialogEvent maps Retry (button 0) to a new
        // startVerifyPayment and every other answer to finishWithFail.
        DialogUtil.showDialogFragment(
                this,
                MessageDialogFragment.newInstance(
                        getString(R.string.title_verification_failed),
                        getAppSession().formatErrorResponse(
                                this,
                                getString(R.string.err_payment_verification_failed),
                                response),
                        getString(R.string.btn_retry),
                        getString(R.string.btn_cancel),
                        null
                ),
                "ee.quavodex.TAG_DIALOG_PAYMENT_VERIFICATION_FAILED"
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 5) {
            log.info("onRequestPermissionsResult: "
                    + Arrays.toString(permissions)
                    + " " + Arrays.toString(grantResults)
            );

            boolean isCallPhonePermissionGranted = false;
            boolean isReadPhonePermissionGranted = false;
            // An empty result, which happens when the request is interrupted, leaves both flags
            // false and is handled as a denial.
            if (grantResults.length > 0) {
                isCallPhonePermissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                isReadPhonePermissionGranted = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
            }

            if (!isCallPhonePermissionGranted || !isReadPhonePermissionGranted) {
                log.error("onRequestPermissionsResult: Not all call permissions granted!");
                // After a denial the pending call is dropped, so granting the permissions later in
                // settings does not place it automatically.
                this.outgoingCallUrl = null;
                DialogUtil.showDialogFragment(
                        this,
                        MessageDialogFragment.newInstance(
                                getString(R.string.title_call_aborted),
                                getString(R.string.err_unable_to_call_without_permissions),
                                getString(R.string.btn_ok)
                        ),
                        "ee.quavodex.TAG_ASK_CALL_PERMISSIONS_FAILED"
                );
            } else {
                log.info("onRequestPermissionsResult: All call permissions granted!");
                // The pending call is placed only if startPaymentCall stored a URL before asking
                // for permissions.
                if (!TextUtils.isEmpty(this.outgoingCallUrl)) {
                    startPaymentCall(outgoingCallUrl);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.logUiLocaleCheck(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These three values are the ones onCreate restores; progressView can still be null if the
        // activity is saved before onCreate has assigned it.
        savedInstanceState.putBoolean(
                "ee.quavodex.STATE_IS_POLLING_FOR_RESULT",
                this.isPollingForResult);
        savedInstanceState.putString(
                "ee.quavodex.STATE_OUTGOING_CALL_URL",
                this.outgoingCallUrl
        );
        if (this.progressView != null) {
            savedInstanceState.putInt(
                    "ee.quavodex.STATE_PROGRESS_VISIBILITY",
                    this.progressView.getVisibility()
            );
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Subscribe
    public void onShoppingCartStatusInfoResult(final ShoppingCartStatusInfoResp resp) {
        // A poll response whose cart is still locked falls through to handleStatusUpdate, so the
        // countdown follows the server. An unlocked cart ends the poll: committed leads to
        // verification, and any other state is treated as a failure.
        if (resp.isFor(pollTag())) {
            if (!resp.getStatusInfo().isLocked()) {
                stopPollForResult(true);
                if (resp.getStatusInfo().isCommited()) {
                    log.info("onShoppingCartStatusInfoResult: Success");
                    startVerifyPayment();
                } else {
                    log.info("onShoppingCartStatusInfoResult: Fail");
                    handlePaymentFailure(null);
                }
                return;
            }
        } else if (resp.isFor(statusUpdateTag())) {
            log.info("onShoppingCartStatusInfoResult: Got a status update");
        } else {
            // Responses with other tags are ignored and do not change the timer.
            return;
        }

        handleStatusUpdate(resp);
    }

    @Override
    protected void onStart() {
        // The WebView is attached before super.onStart and detached again in onStop, so it is
        // bound to this activity only while the activity is started.
        initWebView();
        super.onStart();
        log.info("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearWebViewReferences();
        log.info("onStop");
    }

    @Override
    protected String getExpiredMessage() {
        return getString(R.string.err_seat_selection_time_expired);
    }

    @Override
    public void onOutgoingCallEnded(final String number) {
        log.info("onOutgoingCallEnded: " + number);
    }

    @Override
    protected String getExpiredTitle() {
        return getString(R.string.title_timer_expired);
    }

    @Override
    public void onCallOffhook(final String number) {
        log.info("onIncomingCallAnswered: " + number);
    }

    @Override
    protected String getTimerTitle() {
        return getString(R.string.title_payment);
    }

    class PaymentJsBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void notify(final String url) {
            // The bridge is exposed to page scripts as "external". Empty URLs and URLs without
            // "paymentResult?" are ignored, so scripts can only deliver result URLs to
            // handleBrowserResult.
            log.info("notify: " + url);
            if (TextUtils.isEmpty(url)) {
                return;
            }

            if (!AppUtils.containsText(url, "paymentResult?")) {
                return;
            }

            // JavaScript calls this on a thread of the web view; the result is handled on the main thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBrowserResult(url);
                }
            });
        }
    }

    /**
     * Every override only logs and then keeps the default WebChromeClient behaviour.
     */
    private class PaymentChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            log.info("onConsoleMessage: " + message + ", lineNumber: " + lineNumber + ", sourceID: " + sourceID);
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            log.info("onConsoleMessage: " + consoleMessage);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            log.info("onJsAlert: " + url + ", " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            log.info("onJsBeforeUnload: " + url + ", " + message);
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            log.info("onJsConfirm: " + url + ", " + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url,
                                  String message, String defaultValue, JsPromptResult result) {
            log.info("onJsPrompt: " + url + ", " + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsTimeout() {
            log.info("onJsTimeout");
            return super.onJsTimeout();
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            log.info("onPermissionRequest: " + request);
            super.onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            log.info("onPermissionRequestCanceled: " + request);
            super.onPermissionRequestCanceled(request);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            log.info("onLoadResource: " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            log.info("onPageFinished: " + url);
            super.onPageFinished(view, url);
            // Each finished page hides the spinner and asks for the cart status under
            // statusUpdateTag; the response restarts the countdown from fresh server times.
            setProgressVisible(false);
            ApolloDataManager.getInstance(PaymentBrowserActivity.this)
                    .requestShoppingCartStatus(shoppingCart.getGUID(), statusUpdateTag());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            log.info("onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            setProgressVisible(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            log.error("onReceivedError - failingUrl: " + failingUrl
                    + ", errorCode: " + errorCode + ", description: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            log.error("onReceivedSslError: " + error);
            // The default handling cancels the load, so a page with a certificate error is not
            // shown.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            // This hook sees every resource request, including subresources, so a result URL is
            // caught even when it is not a top-level navigation. The request itself still goes to
            // the default handling.
            final boolean isEnd = isPaymentEndUrl(url);
            log.info("shouldInterceptRequest: " + url + ", isPaymentEndUrl: " + isEnd);
            if (isEnd) {
                // this hook runs on a thread of the web view; the result is handled on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleBrowserResult(url);
                    }
                });
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            log.info("shouldOverrideUrlLoading: " + url);
            // Returning true keeps the WebView from trying to open the app's custom result scheme
            // or a tel: link itself.
            if (isPaymentEndUrl(url)) {
                log.info("shouldOverrideUrlLoading (yes, payment end): " + url);
                handleBrowserResult(url);
                return true;
            }
            // Lowercasing with Locale.ENGLISH makes "TEL:" match too, whatever the device locale's
            // case rules are.
            if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.ENGLISH).startsWith("tel:")) {
                log.info("shouldOverrideUrlLoading (yes, tel link): " + url);
                startPaymentCall(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
