/*
 * Exercises the two ways a code reaches the AddDiscountsActivity list: typed into the input, or
 * scanned by DiscountScannerActivity from a generated camera frame. The typed path logs in through
 * ApolloDataManager first, so the customer's own discounts are listed, then checks duplicates and
 * the selection returned on apply. The scan path sets up a back camera in Robolectric's shadows
 * and drives the scanner's surface and preview callbacks by hand. It reaches the camera through
 * private fields read by reflection, then hands the scanner's result back to the discounts
 * activity.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.AddDiscountsActivity;
import ee.quavodex.activity.DiscountScannerActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.syrenor.codescanner.camera.CameraSource;
import ee.syrenor.codescanner.camera.QrFrameDetectionTest;
import ee.syrenor.network.api.markus.dto.Discount;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Adding discounts: the customer's own discounts are listed, a typed code joins them checked (once), apply returns the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class DiscountsFragmentTest extends AppTestSupport {

    /**
     * Package-visible so other tests can share it. The target time is ten minutes ahead (600000
     * ms), and the event ID is a long.
     */
    static Intent addDiscountsIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), AddDiscountsActivity.class)
                .putExtra("ee.quavodex.EXTRA_TARGET_TIMESTAMP", System.currentTimeMillis() + 600000)
                .putExtra("ee.quavodex.EXTRA_EVENT_ID", 3001L);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void myDiscountsAndTypedCodeReturnAsSelection() throws Exception {
        // Logging in before the activity is built is what puts GIFT-2501 and 4000000000031 in the
        // list.
        ApolloDataManager.getInstance(RuntimeEnvironment.getApplication()).requestAccountData("test.user@example.com", "secret123", "login");
        settle(1500);
        Activity activity = Robolectric.buildActivity(AddDiscountsActivity.class, addDiscountsIntent()).setup().get();
        settle(1500);
        RecyclerView list = activity.findViewById(R.id.recycler_discounts);
        String shown = texts(list);
        assertTrue(shown, shown.contains("GIFT-2501") && shown.contains("4000000000031"));
        // Apply starts disabled, so the listed own discounts start unchecked.
        assertTrue(shown, !activity.findViewById(R.id.button_discounts_apply).isEnabled());

        ((EditText) activity.findViewById(R.id.input_add_code)).setText("4000000000048");
        activity.findViewById(R.id.image_discount_add).performClick();
        settle(500);
        assertTrue(texts(list), texts(list).contains("4000000000048"));
        // The same code again is not added twice; being checked already, it is reported.
        int count = list.getAdapter().getItemCount();
        ((EditText) activity.findViewById(R.id.input_add_code)).setText("4000000000048");
        activity.findViewById(R.id.image_discount_add).performClick();
        settle(500);
        assertEquals(count, list.getAdapter().getItemCount());
        // The dialog's text must contain the title_already_added string.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.title_already_added)));
        // Apply works now only because the typed code is checked.
        activity.findViewById(R.id.button_discounts_apply).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Discount> selected = (ArrayList<Discount>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("ee.quavodex.EXTRA_SELECTED_DISCOUNTS");
        // One item: the typed code, while the unchecked own discounts are left out.
        assertEquals(1, selected.size());
        assertEquals("4000000000048", selected.get(0).getCode());
    }

    /**
     * getDeclaredField sees only fields declared on type itself, so the declaring class must be
     * passed; any other name throws NoSuchFieldException.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The scanner gets a camera frame with a QR code in its centre; its code joins the list checked. */
    @Test
    public void scannedCodeJoinsTheList() throws Exception {
        // Granted before either activity is built, so the scanner can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees gives portrait frames, which the overlay scales onto
        // the screen.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity discounts = Robolectric.buildActivity(AddDiscountsActivity.class, addDiscountsIntent()).setup().get();
        settle(500);
        discounts.findViewById(R.id.image_discount_scan).performClick();
        Intent scan = shadowOf(discounts).getNextStartedActivity();
        assertEquals(DiscountScannerActivity.class.getName(), scan.getComponent().getClassName());

        DiscountScannerActivity scanner = Robolectric.buildActivity(DiscountScannerActivity.class, scan).setup().get();
        settle(500);
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.preview_code_scanner)).getChildAt(0);
        // surfaceCreated is sent by hand to every callback registered on the fake holder, before
        // the camera is read from the fragment.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // cameraSource is declared on CodeScannerFragment, the fragment found under the scanner's
        // tag.
        Object source = field(scanner.getSupportFragmentManager().findFragmentByTag("ee.quavodex.TAG_FRAGMENT_DISCOUNT_SCANNER"),
                ee.syrenor.codescanner.ui.CodeScannerFragment.class, "cameraSource");
        Camera camera = (Camera) field(source, CameraSource.class, "camera");
        // The preview size sets the frame's dimensions and where the code is placed.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The screen draws the overlay, which scales the portrait frame onto it.
        View overlay = scanner.findViewById(R.id.overlay_code_scanner);
        // The drawing lands in a throwaway bitmap the overlay's size; only the draw itself
        // matters.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // The code's corner sits 100 pixels up and left of the frame centre; for a 640 by 480
        // preview that is x 220, y 140.
        byte[] frame = QrFrameDetectionTest.qrFrame("4000000000048", size.width, size.height, size.width / 2 - 100, size.height / 2 - 100);
        // At most 20 frames, stopping once the scanner finishes with a result.
        for (int i = 0; i < 20 && !scanner.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            settle(200);
        }
        // A code not read within 20 frames shows up here as a wrong result code.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scan intent is the request the result answers.
        shadowOf(discounts).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        settle(500);
        assertTrue(texts(discounts.findViewById(R.id.recycler_discounts)).contains("4000000000048"));
        // Apply enabled shows the scanned code arrived checked.
        assertTrue(discounts.findViewById(R.id.button_discounts_apply).isEnabled());
    }
}
