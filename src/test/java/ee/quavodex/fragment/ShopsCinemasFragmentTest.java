/*
 * Opens the shops and cinemas page in MainActivity and waits for the locations to load. It then
 * calls onMapReady with a GoogleMap built on a proxy delegate and checks which markers each tab
 * puts on the map. recorder builds every proxy. Map calls that add or clear markers change the
 * shared markers list. A call that answers another interface gets a further recorder, so chains of
 * map calls keep working without the renderer. titles turns the list into one line per marker for
 * the assertions.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shops and cinemas: the remote-config locations reach the fragment, and once a map is ready the
 * cinema tab shows the cinemas and the store tab the stores. The map is Play services' renderer, so
 * the test hands the fragment a GoogleMap whose delegate only records the markers added.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsCinemasFragmentTest extends AppTestSupport {

    /**
     * Shared by every recorder in a test: addMarker appends and clear empties it, so after a tab
     * switch the list holds only that tab's markers.
     */
    private final List<MarkerOptions> markers = new ArrayList<>();

    /**
     * Answers a dynamic proxy of type whose handler records marker calls. options is the
     * MarkerOptions this proxy was built from, or null, and answers getPosition.
     */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, MarkerOptions options) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (method.getName().equals("clear")) markers.clear();
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            if (method.getName().equals("getPosition")) return options.getPosition();
            // An interface result, such as the marker addMarker returns, gets its own recorder.
            // When the first argument is a MarkerOptions the recorder is built with it, so that
            // marker answers getPosition with the added position.
            if (returns.isInterface()) return recorder(returns, args != null && args[0] instanceof MarkerOptions ? (MarkerOptions) args[0] : null);
            // Other calls answer false for boolean, zero for other non-void primitives and null
            // otherwise.
            return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class ? 0 : null;
        });
    }

    private String titles() {
        StringBuilder out = new StringBuilder();
        // Each marker becomes "title | snippet" and a newline, so the first marker's line can be
        // matched with startsWith.
        for (MarkerOptions marker : markers) out.append(marker.getTitle()).append(" | ").append(marker.getSnippet()).append('\n');
        return out.toString();
    }

    @Test
    public void locationsFillTheTabsOnceTheMapIsReady() throws Exception {
        // Both factories get recorders before the activity starts, so the calls the fragment makes
        // through them return proxies.
        BitmapDescriptorFactory.zza(recorder(zze.class, null));
        CameraUpdateFactory.zza(recorder(ICameraUpdateFactoryDelegate.class, null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        activity.showDrawerPage(11);
        // The long settle lets the locations request finish; only after that is the progress
        // fragment with the tag below gone.
        settle(2000);
        ShopsCinemasFragment fragment = (ShopsCinemasFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        assertNull("progress closed", fragment.getChildFragmentManager().findFragmentByTag("ee.quavodex.ShopsCinemasFragment.TAG_REQUEST_UPDATE_LOCATIONS"));

        fragment.onMapReady(new GoogleMap(recorder(IGoogleMapDelegate.class, null)));
        TabLayout tabs = fragment.getView().findViewById(R.id.tab_stores_cinemas);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        String cinemas = titles();
        // Three cinema markers are expected from the stub locations, and the failure message lists
        // them all.
        assertEquals(cinemas, 3, markers.size());
        assertTrue(cinemas, cinemas.startsWith("Harbour Cinema | Harbour Street 1, Tallinn\n") && cinemas.contains("10:00-23:30")
                && cinemas.contains("River Cinema"));

        // Selecting the second tab clears the map and adds the stores, so exactly one store marker
        // remains.
        tabs.getTabAt(1).select();
        assertEquals(1, markers.size());
        assertTrue(titles(), titles().startsWith("Harbour Cinema snack bar | Harbour Street 1, Tallinn\n"));
    }
}
