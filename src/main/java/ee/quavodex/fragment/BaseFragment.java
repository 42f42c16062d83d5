/*
 * Shared base for the app's fragments. It binds an optional empty-state block (layout, icon and
 * text found by fixed ids) and reports onCreate and onDestroy to CrashReporter under the concrete
 * class name. Its helpers reach the host activity only when one is attached, and do nothing or
 * return null otherwise. Subclasses call initEmptyView after inflating and then toggle the block
 * with setEmptyViewVisible. Retained objects are kept on the host only when it is a BaseActivity.
 */
package ee.quavodex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.logging.Logger;
import ee.syrenor.base.dto.BaseResp;
import ee.quavodex.R;
import ee.quavodex.activity.BaseActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.util.CrashReporter;
import ee.quavodex.util.ToastHelper;

public class BaseFragment extends Fragment {

    /**
     * Created in the constructor, so subclasses can log before any lifecycle callback runs.
     */
    protected Logger log;

    private ImageView emptyIconView;
    private TextView emptyTextView;
    private ViewGroup emptyLayout;

    public BaseFragment() {

        log = Logger.forObject(this);
    }

    /**
     * Keeps the text view for later setEmptyText calls; a null or empty string leaves the layout's
     * own text in place.
     */
    protected void bindEmptyText(View view, String emptyString) {

        emptyTextView = view.findViewById(R.id.text_empty);

        if (emptyTextView != null && !TextUtils.isEmpty(emptyString)) {
            emptyTextView.setText(emptyString);
        }
    }

    protected void setEmptyText(String text) {

        if (emptyTextView != null) {
            emptyTextView.setText(text);
        }
    }

    /**
     * Must run before setEmptyViewVisible can have any effect, since that method returns early
     * while emptyLayout is null; the passed view is expected to contain layout_empty.
     */
    protected void initEmptyView(View view, String emptyString) {

        if (view == null) {
            return;
        }

        emptyLayout = view.findViewById(R.id.layout_empty);
        emptyIconView = view.findViewById(R.id.icon_empty_view);

        emptyLayout.setVisibility(View.GONE);

        bindEmptyText(view, emptyString);

        // Also hides the text and icon, so the whole block starts hidden.
        setEmptyViewVisible(false);
    }

    protected void setEmptyViewVisible(boolean vis) {

        log.debug("setEmptyViewVisible " + vis);

        if (emptyLayout == null) {
            return;
        }

        emptyLayout.setVisibility(vis ? View.VISIBLE : View.GONE);

        if (emptyTextView != null) {

            emptyTextView.setVisibility(vis ? View.VISIBLE : View.GONE);
        }

        if (emptyIconView != null) {

            emptyIconView.setVisibility(vis ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CrashReporter.Companion.logMessage(this.getClass().getName(), "onCreate");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        CrashReporter.Companion.logMessage(this.getClass().getName(), "onDestroy");
    }

    protected void navigateBack() {

        if (getActivity() != null) {

            // Callers change what their onPrepareOptionsMenu shows, so the menu is rebuilt.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    protected void finishActivity() {

        if (getActivity() != null) {

            getActivity().finish();
        }
    }

    protected ApolloDataManager getModel() {

        return ApolloDataManager.getInstanceForFragment(this);
    }

    protected HomeView getDataManager() {

        return ApolloDataManager.getInstanceForFragment(this);
    }

    /**
     * Stores the value on the host activity so it outlives this fragment instance; with no host,
     * or a host that is not a BaseActivity, the value is dropped with a warning.
     */
    protected void setRetainObject(String key, Object obj) {

        if (getActivity() == null || !(getActivity() instanceof BaseActivity)) {

            log.warn("setRetainObject - no base class to support this!");
            return;
        }

        ((BaseActivity) getActivity()).setRetainedObject(key, obj);
    }

    protected Object getRetainObject(String key) {

        if (getActivity() != null && getActivity() instanceof BaseActivity) {

            return ((BaseActivity) getActivity()).getRetainedObject(key);
        }

        log.warn("getRetainObject - no base class to support this!");
        return null;
    }

    /**
     * Expects a non-null response. The tag string identifies this toast to ToastHelper's
     * throttling, so repeated cached responses share one key.
     */
    protected void showUpdateFailedIfCached(BaseResp response) {

        if (getActivity() == null) {
            return;
        }

        if (response.isFromCache()) {

            // Data came from the cache, so the update most likely failed: display a toast about this
            ToastHelper.makeThrottledToast(getActivity(), getString(R.string.err_update_failed_check_connection), Toast.LENGTH_SHORT, "ee.quavodex.TAG_BASE_DATA_UPDPATE_FAIL").show();
        }
    }
}
