/*
 * Renders the launcher screen with native graphics, so drawing produces real pixels. It prints the
 * screen's text, saves the decor view's drawing as a PNG, and only then asserts that the film
 * title appears.
 */
package ee.quavodex.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the launcher activity against the stub server, lets it load, prints the
 * screen's texts and writes target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityStartTest extends AppTestSupport {

    @Test
    public void launcherShowsNowShowingFromServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        String texts = texts(activity.findViewById(R.id.layout_fragment_container));
        System.out.println("Screen shows:\n" + texts);
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on zero width or height, so the decor view must already be laid out.
        // At xhdpi the 360 by 640 dp screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; without a target directory there,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The assertion comes after the PNG is written, so the image exists even when the test
        // fails.
        assertTrue(texts, texts.contains("The Lighthouse Keeper"));
    }
}
