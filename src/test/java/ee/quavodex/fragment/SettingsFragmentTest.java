/*
 * Drives MainActivity under Robolectric to the settings page and checks its rows. The version row
 * shows a label and starts an intent, as do the privacy and feedback rows. The language dialog's
 * choice is saved, finishes the activity and restarts it in that language. openSettings gives each
 * test an activity already on that page. target unwraps chooser intents. getNextStartedActivity
 * takes the oldest intent not yet read, so each row's check has to follow its own click.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.dialog.LanguageDialogFragment;
import ee.quavodex.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: the version row and its store link, privacy and feedback links, and the language choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppTestSupport {

    /**
     * The first settle lets the activity's startup work finish before the drawer row is clicked.
     * The second lets the settings fragment's transaction run, so callers find its rows by id.
     */
    private MainActivity openSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        activity.findViewById(R.id.layout_settings).performClick();
        settle(300);
        return activity;
    }

    /**
     * A chooser carries the real intent in EXTRA_INTENT, and any other intent comes back as it is.
     * The link checks therefore pass whether or not a row wraps its intent in a chooser.
     */
    private static Intent target(Intent started) {
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void rowsShowVersionAndOpenLinks() throws Exception {
        MainActivity activity = openSettings();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.text_settings_version)).getText().toString());

        activity.findViewById(R.id.settings_version).performClick();
        // The version row opens the store's details page for the app's package, read as the data
        // string of the intent it started.
        assertEquals("market://details?id=ee.quavodex", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.settings_privacy_terms).performClick();
        assertEquals(activity.getString(R.string.link_privacy_policy), target(shadowOf(activity).getNextStartedActivity()).getDataString());

        activity.findViewById(R.id.settings_help_feedback).performClick();
        Intent mail = target(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The failure message is the whole data string. The subject has to contain the version
        // followed by a comma and a space.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:info@cinema.example?subject=")
                && mail.getDataString().contains("1.0, "));
    }

    @Test
    public void languageChoiceRestartsMainInThatLanguage() throws Exception {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.settings_language).performClick();
        settle(300);
        // The dialog is found by the tag the fragment shows it under, so renaming that tag breaks
        // this lookup.
        LanguageDialogFragment dialog = (LanguageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ee.quavodex.SettingsFragment.TAG_PICK_LANGUAGE_DIALOG");
        ((MaterialDialog) dialog.getDialog()).getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        settle(300);

        assertEquals("ru", AppPreferences.getLanguage(activity, null));
        // Picking a language finishes the current activity. The restart intent it started is read
        // next and used to build a fresh activity.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ru", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        restarted.findViewById(R.id.layout_settings).performClick();
        settle(300);
        assertEquals("Русский", ((TextView) restarted.findViewById(R.id.text_settings_language)).getText().toString());
        assertEquals("Настройки", restarted.getToolbar().getTitle().toString());
        assertEquals("Мой профиль", ((TextView) restarted.findViewById(R.id.text_my_profile_item)).getText().toString());
        // The first child of the language row is its title label. It shows that fixed labels
        // change too, not only the chosen value.
        assertEquals("Язык", ((TextView) ((ViewGroup) restarted.findViewById(R.id.settings_language)).getChildAt(0)).getText().toString());
    }
}
