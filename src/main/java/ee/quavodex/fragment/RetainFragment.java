/*
 * Keeps arbitrary objects in memory across configuration changes inside a retained, view-less
 * fragment. getInstance looks it up by tag or adds and commits a new one, and callers then get and
 * put values by string key.
 */
package ee.quavodex.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

public class RetainFragment extends BaseFragment {

    public static RetainFragment getInstance(FragmentManager fragmentMan) {
        // Use object caching, surviving orientation change, instead of serializable
        RetainFragment retainer = (RetainFragment) fragmentMan.findFragmentByTag("RetainFragment");
        if (retainer == null) {
            retainer = new RetainFragment();
            FragmentTransaction fragmentTransaction = fragmentMan.beginTransaction();
            fragmentTransaction.add(retainer, "RetainFragment");
            // The transaction is committed here, synchronously, so later lookups find it.
            fragmentTransaction.commitNow();
        }
        return retainer;
    }

    /**
     * Held only in memory: nothing here is written to a Bundle, so values are lost if the process
     * is killed.
     */
    private HashMap<String, Object> values = new HashMap<>();

    public RetainFragment() {

    }

    public Object get(String key) {
        // A missing key and a key stored with null both return null.
        if (!values.containsKey(key)) return null;
        
        return values.get(key);
    }
    public void put(String key, Object value) {
        values.put(key, value);
    }

    // region: Lifecycle events

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps this fragment, and so the values map, alive when the
        // activity is recreated.
        setRetainInstance(true);
    }
    // endregion
}
