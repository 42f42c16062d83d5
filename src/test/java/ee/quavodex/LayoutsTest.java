package ee.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ids.StringIds;
import ee.quavodex.ui.ObservableSpinner;

/** The code's layouts inflate and hold the views it looks up, as the classes it casts them to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // inflating needs none of the app's start-up
public class LayoutsTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private void assertView(int layout, int id, Class<?> type) {
        View view = LayoutInflater.from(context).inflate(layout, null).findViewById(id);
        assertTrue(context.getResources().getResourceEntryName(id) + " is " + view, type.isInstance(view));
    }

    @Test
    public void screensHoldTheViewsTheCodeLooksUp() {
        assertView(R.layout.generic_activity_layout, R.id.toolbar, Toolbar.class);
        assertView(R.layout.login_fragment_layout, R.id.layout_login_password, TextInputLayout.class);
        assertView(R.layout.login_fragment_layout, R.id.input_login_password, EditText.class);
        assertView(R.layout.register_fragment_layout, R.id.spinner_registration_country, ObservableSpinner.class);
        assertView(R.layout.event_details_fragment, R.id.scroll_event_details, ObservableScrollView.class);
        assertView(R.layout.event_details_fragment, R.id.grid_videos, GridLayout.class);
        assertView(R.layout.event_details_fragment, R.id.layout_links_container, LinearLayout.class);
        assertView(R.layout.item_screening, R.id.layout_screening_table_row, TableRow.class);
    }

    @Test
    public void numericStringIdsKeepTheirResources() {
        assertEquals("05:07", context.getString(StringIds.fourthStringId, "05", "07"));
        assertEquals("10,00 €", context.getString(StringIds.secondStringId, "10,00", context.getString(StringIds.firstStringId)));
    }
}
