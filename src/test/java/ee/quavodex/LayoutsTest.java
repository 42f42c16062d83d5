package ee.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ids.StringIds;

/**
 * Layouts that no started screen shows without data hold the views the code looks up, as the
 * classes it casts them to (the screens' own layouts: ActivitiesStartTest).
 */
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
        assertView(R.layout.item_screening, R.id.layout_screening_table_row, TableRow.class);
    }

    @Test
    public void numericStringIdsKeepTheirResources() {
        assertEquals("05:07", context.getString(StringIds.fourthStringId, "05", "07"));
        assertEquals("10,00 €", context.getString(StringIds.secondStringId, "10,00", context.getString(StringIds.firstStringId)));
    }
}
