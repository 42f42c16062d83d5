/*
 * Opens the club terms page from MainActivity and checks that the terms view shows the HTML as
 * rendered text. The text has to start with the heading line, contain a clause from the body and
 * keep no "<" from tags.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Club terms: the page renders the terms' HTML. */
@RunWith(RobolectricTestRunner.class)
public class TermsFragmentTest extends AppTestSupport {

    @Test
    public void clubTermsRenderTheirHtml() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.layout_club_terms).performClick();
        settle(300);
        String text = ((TextView) activity.findViewById(R.id.text_terms_conditions)).getText().toString();
        // A "<" anywhere in the text would mean the HTML was shown as source rather than rendered.
        assertTrue(text, text.startsWith("Club terms and conditions\n") && text.contains("Membership is personal")
                && !text.contains("<"));
    }
}
