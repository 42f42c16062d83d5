/*
 * Drives RegisterActivity: startAndFill sets the activity up, checks that the country spinner has
 * four entries and fills every field, then each test edits fields and presses register. Field
 * errors are read from the TextInputLayout wrapping each input, and server answers are found as
 * dialogs by tag. After a successful registration, the test follows the dialog's positive button
 * to LoginActivity. It then uses AccountFragmentTest's helpers to open the new member's account,
 * save an address and read the loyalty tab.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.rey.material.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register: countries, field checks, the server's errors on their fields, back to login; the new member's address and club tab. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest extends AppTestSupport {

    /**
     * Set by startAndFill; fill and error read it, so they work only after that call.
     */
    private RegisterActivity activity;

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int layoutId) {
        // The error text the layout shows, or null when it shows none.
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    private void startAndFill(String email, String code) throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        settle(1000);
        // The four-country spinner is checked on every start, before any field is filled.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner_registration_country)).getAdapter().getCount());
        fill(R.id.input_registration_first_name, "New");
        fill(R.id.input_registration_last_name, "Customer");
        // An empty code leaves the ID number blank, which triggers the required-field error.
        fill(R.id.input_registration_id_number, code);
        fill(R.id.input_registration_email, email);
        fill(R.id.input_registration_password_1, "secret123");
        fill(R.id.input_registration_password_2, "secret123");
    }

    @Test
    public void registerReturnsToLoginWithUserName() throws Exception {
        startAndFill("new.customer@example.com", "38001010000");
        activity.findViewById(R.id.button_registration_register).performClick();
        settle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ee.quavodex.TAG_REGISTER_SUCCESS");
        assertNotNull(dialog);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle(300);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new.customer@example.com", next.getStringExtra("ee.quavodex.EXTRA_USERNAME"));
        assertTrue(activity.isFinishing());
        // The new account is opened with the e-mail just registered.
        ee.quavodex.activity.MainActivity main = ee.quavodex.account.AccountFragmentTest.openAccount("new.customer@example.com");
        ee.quavodex.account.AccountFragmentTest.savesAddress(main);
        main.getAccountFragment().selectTab(1);
        settle(1500);
        // The expected text is the loyalty rows' texts joined by newlines, ending with one; a new
        // member is at zero on both programs, 0,00 € of 100,00 € and 0 of 10.
        assertTrue(texts(main.findViewById(R.id.recycler_account_loyalty)).contains("Club gift card\n0,00 € of 100,00 €\nCinema ticket\n0 of 10\n"));
    }

    @Test
    public void fieldChecksAndServerErrorsShowOnTheirFields() throws Exception {
        // Empty ID number plus a mismatched second password: both errors are asserted right after
        // the click, with no settle, so local checks set them.
        startAndFill("test.user@example.com", "");
        fill(R.id.input_registration_password_2, "other");
        activity.findViewById(R.id.button_registration_register).performClick();
        assertEquals(activity.getString(R.string.err_required_field), error(R.id.layout_registration_id_number));
        assertEquals(activity.getString(R.string.err_value_doesnt_match_the_first_password), error(R.id.layout_registration_password_2));

        // With the fields fixed, the e-mail used by the other tests' login is refused by the
        // server, which gives a dialog tagged TAG_REGISTER_FAILED_SERVERSIDE and an error on the
        // e-mail field.
        fill(R.id.input_registration_id_number, "38001010001");
        fill(R.id.input_registration_password_2, "secret123");
        activity.findViewById(R.id.button_registration_register).performClick();
        settle(1000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ee.quavodex.TAG_REGISTER_FAILED_SERVERSIDE"));
        assertNotNull(error(R.id.layout_registration_email));
    }
}
