/*
 * Taps every page of MainActivity's news carousel and checks what each page starts. One page opens
 * the film's EventDetailsActivity with event id 3001. Another opens NewsBrowserActivity, which is
 * then started to check that the HTML it loads into its WebView links the bundled stylesheet. The
 * test also checks that the stylesheet asset exists and is not empty.
 */
package ee.quavodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.NewsBrowserActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News from the carousel open by their command type: the article in the app's browser, or the film. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsArticleHandlerTest extends AppTestSupport {

    @Test
    public void newsOpenInTheBrowserOrTheFilm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        // The map is keyed by the started activity's class, so when two pages open the same
        // activity only the last is kept.
        Map<String, Intent> opened = tapEachArticle(main);

        Intent film = opened.get(EventDetailsActivity.class.getName());
        assertEquals(3001L, film.getLongExtra("ee.quavodex.EXTRA_EVENT_ID", 0));

        NewsBrowserActivity browser = Robolectric.buildActivity(NewsBrowserActivity.class, opened.get(NewsBrowserActivity.class.getName())).setup().get();
        WebView web = browser.findViewById(R.id.webview_payment_browser);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, and its data is
        // the article page.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Every tenth ticket is on us.") && page.contains("file:///android_asset/news_browser.css"));
        try (InputStream css = browser.getAssets().open("news_browser.css")) {
            // A first byte above zero shows the asset opens and is not empty.
            assertTrue(css.read() > 0);
        }
    }

    /** Taps each page of the news carousel; answers what each opened, by activity. */
    private static Map<String, Intent> tapEachArticle(MainActivity main) {
        Map<String, Intent> opened = new HashMap<>();
        ViewPager pager = main.findViewById(R.id.pager_ads);
        // Each page's click starts one activity, read at once so the next tap's intent is not
        // mixed up with it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.put(intent.getComponent().getClassName(), intent);
        }
        return opened;
    }
}
