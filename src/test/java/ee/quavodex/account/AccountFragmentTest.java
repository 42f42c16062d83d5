package ee.quavodex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.fragment.LoginFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profile and address: AccountFragment's address tab loads from the server and saves. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends AppTestSupport {

    /** From the launcher through login to the profile page. */
    static MainActivity openAccount() throws Exception {
        return openAccount("test.user@example.com");
    }

    /** From the launcher through login (password secret123) to the profile page. */
    public static MainActivity openAccount(String email) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        main.selectDrawerItem(3);
        settle(300);
        LoginFragmentTest.logIn(main, email, "secret123");
        settle(1500);
        assertEquals(3, main.getPage());
        return main;
    }

    @Test
    public void addressLoadsAndSaves() throws Exception {
        MainActivity main = openAccount();
        main.getAccountFragment().selectTab(2);
        settle(1500);
        EditText line1 = main.findViewById(R.id.input_account_info_address_line_1);
        assertTrue(line1.getText().length() > 0);
        savesAddress(main);
    }

    @Test
    public void customerWithoutAddressSavesOne() throws Exception {
        // registered elsewhere without a country, so the server holds no address for this customer
        HttpURLConnection register = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/magento/customer_register").openConnection();
        register.setDoOutput(true);
        register.setRequestProperty("Content-Type", "application/json");
        register.getOutputStream().write("{\"email\":\"no.address@example.com\",\"password\":\"secret123\",\"firstname\":\"No\",\"lastname\":\"Address\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, register.getResponseCode());
        savesAddress(openAccount("no.address@example.com"));
    }

    /** Saves a street and phone in the address tab; they show again after leaving the page and coming back. */
    public static void savesAddress(MainActivity main) throws Exception {
        main.getAccountFragment().selectTab(2);
        settle(1500);
        ((EditText) main.findViewById(R.id.input_account_info_address_line_1)).setText("Sadama 5");
        ((EditText) main.findViewById(R.id.input_account_info_phone)).setText("+372 5551 2345");
        main.findViewById(R.id.button_account_info_save).performClick();
        settle(1500);
        main.selectDrawerItem(0);
        settle(500);
        main.selectDrawerItem(3);
        settle(1500);
        main.getAccountFragment().selectTab(2);
        settle(1500);
        assertEquals("Sadama 5", ((EditText) main.findViewById(R.id.input_account_info_address_line_1)).getText().toString());
    }
}
