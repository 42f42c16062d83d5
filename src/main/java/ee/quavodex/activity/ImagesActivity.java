/*
 * Shows a full-screen pager of pictures passed in the intent, starting at a selected index.
 * onCreate requires the image list extra and finishes the activity when it is missing. It gives
 * the toolbar a transparent background and adds ImagePagerFragment once. getViewPager returns that
 * fragment's pager to other views for transitions, or null while the fragment is absent.
 */
package ee.quavodex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.network.api.markus.dto.PictureData;
import ee.quavodex.R;
import ee.quavodex.fragment.ImagePagerFragment;
import ee.quavodex.util.LockableViewPager;

import java.util.ArrayList;

public class ImagesActivity extends BaseActivity {

    //
    // METHODS
    //

    private void showImagesFragment(int selectedIndex, ArrayList<PictureData> pictures) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored after recreation is reused and not added a second time.
        ImagePagerFragment fragment = (ImagePagerFragment) fm.findFragmentByTag("ee.quavodex.TAG_IMAGES_FRAGMENT");
        if (fragment != null) {
            return;
        }

        fragment = ImagePagerFragment.newInstance(selectedIndex, pictures);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_IMAGES_FRAGMENT");
        // The fragment is not put on the back stack, so Back leaves the activity and does not just
        // remove the pager.
        ft.disallowAddToBackStack();
        ft.commitAllowingStateLoss();
    }

    /**
     * @return current ViewPager for other views in order to provide transitions.
     */
    public LockableViewPager getViewPager() {
        ImagePagerFragment f =
                (ImagePagerFragment) this.getSupportFragmentManager().findFragmentByTag("ee.quavodex.TAG_IMAGES_FRAGMENT");
        if (f == null) {
            return null;
        }
        return f.getPager();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.images_activity_layout);

        int selectedIndex = 0;
        ArrayList<PictureData> pictures = null;

        // The index is read only when the image list is present, and defaults to 0.
        if (this.getIntent().getExtras() != null &&
                this.getIntent().getExtras().containsKey("ee.quavodex.EXTRA_IMAGES")) {
            selectedIndex = this.getIntent().getIntExtra("ee.quavodex.EXTRA_SELECTED_INDEX", 0);
            pictures = (ArrayList<PictureData>) this.getIntent().getExtras().getSerializable("ee.quavodex.EXTRA_IMAGES");
        }

        // Also covers an extra stored under the key with a null value, not only a missing key.
        if (pictures == null) {
            log.error("No images! Aborting ..");
            this.finish();
            return;
        }

        this.setupToolbar(null, true);
        // The transparent background lets the pictures show through the toolbar.
        this.getToolbar().setBackgroundColor(getResources().getColor(android.R.color.transparent));

        this.showImagesFragment(selectedIndex, pictures);

    }
}
