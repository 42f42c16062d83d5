/*
 * Shows the user's vouchers by setting the generic layout and toolbar, then adding a
 * DiscountsFragment to the container unless one with the same tag was already restored.
 */
package ee.quavodex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.quavodex.R;
import ee.quavodex.fragment.DiscountsFragment;

public class MyVouchersActivity extends BaseActivity {

    private void showVouchersFragment() {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        DiscountsFragment fragment = (DiscountsFragment) fragmentManager.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_MY_DISCOUNTS");

        if (fragment != null) {
            // We already have the fragment ..
            return;
        }

        fragment = DiscountsFragment.newInstance(0L, null, true);
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_MY_DISCOUNTS");
        // The add goes through even after the state has been saved, but it may then not be
        // restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_layout);

        setupToolbar(getString(R.string.title_my_vouchers), true);

        showVouchersFragment();
    }
}
