/*
 * Shows one loyalty voucher: startVoucherDetails packs the voucher's type, number and product code
 * into an intent, and onCreate unpacks them, titles the toolbar by type and adds a
 * VoucherDetailsFragment. The screen is set to maximum brightness and locked to one orientation
 * that is kept across recreation. When isReady is called, it launches login at most once. The
 * loginStarted flag, saved with the instance state, guards against repeats until a login result
 * with a customer clears it.
 */
package ee.quavodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.ScreenUtils;
import app.voucher.VoucherDetailsFragment;

import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.util.CinemaDisplayUtils;

public class VoucherDetailsActivity extends BaseActivity
{

    /**
     * True while a launched login has not yet come back with a customer, which prevents stacked
     * login screens.
     */
    private boolean loginStarted;

    private void showVoucherDetailsFragment(int type, String number, String productCode)
    {
        FragmentManager manger = getSupportFragmentManager();
        VoucherDetailsFragment fragment = (VoucherDetailsFragment) manger.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_VOUCHER_DETAILS");
        if (fragment != null)
        {
            return;
        }

        fragment = VoucherDetailsFragment.newInstance(type, number, productCode);
        FragmentTransaction transaction = manger.beginTransaction();
        transaction.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_VOUCHER_DETAILS");
        transaction.commitAllowingStateLoss();
    }

    /** Starts this activity with the given data. */
    public static void startVoucherDetails(Fragment fragment, LoyaltyVoucher voucher, int requestCode)
    {
        Intent intent = new Intent(fragment.getActivity(), VoucherDetailsActivity.class);

        // These three keys must match the ones onCreate reads.
        intent.putExtra("ee.quavodex.EXTRA_VOUCHER_TYPE", voucher.getBaseType());
        intent.putExtra("ee.quavodex.EXTRA_VOUCHER_ID", voucher.getVoucherNumber());
        intent.putExtra("ee.quavodex.EXTRA_VOUCHER_PRODUCTCODE", voucher.getProductCode());

        // Going through the fragment sends the result to that fragment's onActivityResult with the
        // given request code.
        fragment.startActivityForResult(intent, requestCode);
    }

    private void startLogin()
    {
        if (loginStarted)
        {
            return;
        }
        log.logInfo("startLoginForTicket");
        loginStarted = true;
        LoginActivity.startLogin(this, 0, 0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 0 is the login result. With still no customer the voucher cannot be shown,
        // so the activity closes. With one, the flag resets so that a later isReady can launch
        // login again.
        if (requestCode == 0 &&
                !ApolloDataManager.getInstance(this).hasCustomer())
        {
            log.logInfo("onActivityResult: Still not ticket data, escaping ..");
            finish();
        }
        else if (requestCode == 0)
        {
            loginStarted = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ScreenUtils.setScreenBrightnessToMax(this);

        setContentView(R.layout.generic_activity_layout);

        if (savedInstanceState != null)
        {
            loginStarted = savedInstanceState.getBoolean("ee.quavodex.STATE_LOGIN_VOUCHER_DETAILS", false);
        }

        // First creation locks the current orientation. After recreation, the value saved in
        // onSaveInstanceState is reapplied, so the lock carries over unchanged.
        int orientation = savedInstanceState != null ? savedInstanceState.getInt("ee.quavodex.STATE_ORIENTATION") : ScreenUtils.getScreenOrientation(this);
        log.logInfo("onCreate locking Voucher details to " + orientation);
        setRequestedOrientation(orientation);

        String voucherNumber = null;
        int type = -1;
        String productCode = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            type = getIntent().getExtras().getInt("ee.quavodex.EXTRA_VOUCHER_TYPE", -1);
            voucherNumber = getIntent().getExtras().getString("ee.quavodex.EXTRA_VOUCHER_ID");
            productCode = getIntent().getExtras().getString("ee.quavodex.EXTRA_VOUCHER_PRODUCTCODE");
        }
        // -1 is the sentinel for an absent type. A null or empty number also aborts, while a null
        // product code is passed on.
        if (type == -1 || TextUtils.isEmpty(voucherNumber))
        {
            log.logError("Extras are missing, aborting ..");
            finish();
            return;
        }

        setupToolbar(CinemaDisplayUtils.getGiftTypeName(this, type), true);

        showVoucherDetailsFragment(type, voucherNumber, productCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("ee.quavodex.STATE_ORIENTATION", ScreenUtils.getScreenOrientation(this));
        outState.putBoolean("ee.quavodex.STATE_LOGIN_VOUCHER_DETAILS", loginStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isReady()
    {
        log.logInfo("onSessionInvalidated");
        // Returns true whether or not login is actually launched this time.
        startLogin();
        return true;
    }

}
