/*
 * Camera helpers for three jobs: pairing the camera's preview sizes with picture sizes of matching
 * aspect ratio, telling whether the device is in portrait, and converting dp to pixels. The
 * methods share only the singleton instance and its logger, and they need no particular call
 * order.
 */
package app.camera;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.util.TypedValue;

import ee.syrenor.codescanner.camera.PreviewSizes;

import kotlin.jvm.internal.Intrinsics;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraUtils {
    public static final CameraUtils instance = new CameraUtils();
    /**
     * Static fields initialise in textual order, so instance must stay declared above this line;
     * otherwise instance.getClass() would run on null.
     */
    private static final Logger log = Logger.forClass(instance.getClass());

    private CameraUtils() {
    }

    // Pairs each preview size with the first picture size of (nearly) the same aspect ratio.
    public final List<PreviewSizes> findPreviewPictureSizes(Camera camera) {
        Intrinsics.checkNotNullParameter(camera, "camera");
        Camera.Parameters parameters = camera.getParameters();
        Intrinsics.checkNotNullExpressionValue(parameters, "parameters");
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        ArrayList arrayList = new ArrayList();
        for (Camera.Size size : supportedPreviewSizes) {
            // Ratios are compared as floats with a 0.01 tolerance. For example, a 1920x1080
            // preview (1.7778) matches a 1280x720 picture (1.7778), but not a 1600x1200 one
            // (1.3333).
            float f2 = ((float) size.width) / ((float) size.height);
            Iterator<Camera.Size> it = supportedPictureSizes.iterator();
            while (true) {
                if (it.hasNext()) {
                    Camera.Size next = it.next();
                    float f3 = ((float) next.width) / ((float) next.height);
                    if (Math.abs(f2 - f3) < 0.01f) {
                        Intrinsics.checkNotNullExpressionValue(size, "previewSize");
                        arrayList.add(new PreviewSizes(size, next));
                        // Stops at the first matching picture size, so each preview size gets at
                        // most one pair, chosen by the order of the picture list.
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // Fallback when nothing matched: every preview size is returned with a null picture size.
        // The result can be empty only when the preview list is empty.
        if (arrayList.isEmpty()) {
            log.info("No preview sizes have a corresponding same-aspect-ratio picture size.");
            for (Camera.Size size2 : supportedPreviewSizes) {
                Intrinsics.checkNotNullExpressionValue(size2, "previewSize");
                arrayList.add(new PreviewSizes(size2, null));
            }
        }
        return arrayList;
    }

    public final boolean isPortrait(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        // 1 is Configuration.ORIENTATION_PORTRAIT, so landscape and undefined orientations both
        // give false.
        return resources.getConfiguration().orientation == 1;
    }

    public static final int dpToPx(Context context, float f2) {
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the value is multiplied by the display density
        // and then truncated. For example, 10 dp at density 2.75 gives 27.5, which becomes 27.
        return (int) TypedValue.applyDimension(1, f2, resources.getDisplayMetrics());
    }
}
