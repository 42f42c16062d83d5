/*
 * Sends view-intent URLs to MainActivity and follows what it starts. open builds the main screen
 * on the link, pauses and stops it, takes the EventDetailsActivity it started for a result, and
 * builds that. The fields keep the main controller, the activity and that started request, so the
 * not-found test can restart the main screen and deliver the details result back to it. That test
 * then presses the error dialog's positive button and expects a view intent for the same URL.
 */
package ee.quavodex.applinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ee.quavodex.AppTestSupport;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** App links: an event or a show link opens the film; a show that isn't found offers the browser. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkerImplTest extends AppTestSupport {

    /**
     * Set by every open call; a second call in one test replaces all three.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ShadowActivity.IntentForResult started;

    /** Starts the main screen on the link, then the film screen it asks for. */
    private EventDetailsActivity open(String url) throws Exception {
        // setClass makes the link intent explicit, so it reaches MainActivity without intent
        // resolution.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        mainController = Robolectric.buildActivity(MainActivity.class, link).setup();
        main = mainController.get();
        settle(1000);
        // The main screen is paused and stopped before the details screen runs, as when another
        // activity covers it.
        mainController.pause().stop();
        // Only a start for a result is returned here, so a plain startActivity leaves started null
        // and the next line throws.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, started.intent).setup().get();
        settle(1500);
        return details;
    }

    @Test
    public void eventAndShowLinksOpenTheFilm() throws Exception {
        // One event-path URL and one show-path URL, both expected to land on the same film without
        // finishing.
        for (String url : new String[] {"https://www.cinema-site.example/event/3001/", "https://www.cinema-site.example/websales/show/100010"}) {
            EventDetailsActivity details = open(url);
            String texts = texts(details.getWindow().getDecorView());
            assertTrue(url + "\n" + texts, texts.contains("The Lighthouse Keeper") && !details.isFinishing());
        }
    }

    @Test
    public void showNotFoundOffersTheBrowser() throws Exception {
        String url = "https://www.cinema-site.example/websales/show/999999";
        EventDetailsActivity details = open(url);
        assertTrue(details.isFinishing());
        // The result code must equal exactly 19871.
        assertEquals(19871, shadowOf(details).getResultCode());
        // Started again before the result is delivered, reversing the stop done in open.
        mainController.start();
        // The stored request intent matches the result to the request the main activity made.
        shadowOf(main).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        settle(300);

        // Looked up by the same tag string the dialog is shown with.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AppLinkerImpl.TAG_DIALOG_APP_LINK_ERROR");
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle(300);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent must carry the exact URL the link opened with.
        assertEquals(url, browser.getDataString());
    }
}
