/*
 * Walks every activity the package manager lists for the app and builds each with one shared
 * intent that carries every extra any of them reads. For each it checks that it finishes exactly
 * when it is named in NEED_DATA, and that it put something on screen. Activities outside NEED_DATA
 * go through start, resume and visible before the checks, while those in it stay at create. Each
 * controller is paused, stopped and destroyed before the next activity is built.
 */
package ee.quavodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import ee.quavodex.AppTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Every activity of the manifest starts with the few extras it needs and shows its layout; the
 * ones that need data objects from another screen inflate their layout and close without them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest extends AppTestSupport {

    /**
     * Simple class names, compared with the part after the last dot. An activity that finishes
     * without data must be listed here, or the finishing assertion fails with its name.
     */
    private static final List<String> NEED_DATA = Arrays.asList("ImagesActivity", "MyTicketDetailsActivity",
            "NewsBrowserActivity", "PaymentBrowserActivity", "ReviewCartActivity", "SeatsActivity",
            "TicketSalesActivity", "VoucherDetailsActivity");

    @Test
    public void everyActivityStartsAndInflatesItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ActivityInfo info : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.startsWith("com.google.")) continue; // the library's own
            // For example "ee.quavodex.activity.SeatsActivity" becomes "SeatsActivity".
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            // One intent serves every activity; each reads the extras it needs and leaves the
            // rest. The event ID goes as a long and the film print ID as a string.
            Intent intent = new Intent().setClassName(context, info.name)
                    .putExtra("ee.quavodex.EXTRA_FILM_PRINT_ID", "3001")
                    .putExtra("ee.quavodex.EXTRA_EVENT_ID", 3001L)
                    .putExtra("YoutubePlayerFullscreenActivity.EXTRA_VIDEO_ID", "vid3001")
                    .putExtra("YoutubePlayerFullscreenActivity.EXTRA_VIDEO_TITLE", "The Lighthouse Keeper")
                    .putExtra("com.mobi.scrolls.android.EXTRA_LOG_FILE_PATH", context.getFilesDir() + "/x.log");
            // asSubclass throws if a manifest entry is not an Activity class, which fails the
            // whole test.
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create();
            // An activity that finishes in onCreate goes straight to onDestroy, as on a device.
            if (!NEED_DATA.contains(name)) {
                controller.start().postCreate(null).resume().visible();
                settle(300);
            }
            Activity activity = controller.get();
            // Fails both ways: an unlisted activity that finished, or a listed one still running.
            assertEquals(name, NEED_DATA.contains(name), activity.isFinishing());
            if (name.equals("LogReportActivity")) {
                // LogReportActivity is checked through the latest alert dialog instead of its
                // content view.
                assertTrue(name, ShadowAlertDialog.getLatestAlertDialog().isShowing()); // its only view
            } else {
                assertTrue(name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
            }
            // Finished activities are paused and stopped too, ending every activity the same way.
            controller.pause().stop().destroy();
        }
    }
}
