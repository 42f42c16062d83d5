package ee.syrenor.base.dialog.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Shows, dismisses and looks up dialog fragments by tag in the activity's fragment manager. While
 * the activity's state is saved, actions are queued; the activity replays them in onResume through
 * executePendingActionsIfAny and drops the rest in onDestroy. A fragment host stands for its
 * activity, and does nothing while it is not attached.
 */
public final class DialogUtil {

    private interface PendingAction {
        void run(FragmentActivity activity);
    }

    private static final ArrayList<PendingAction> pendingActions = new ArrayList<>();

    private DialogUtil() {
    }

    public static void showDialogFragment(Fragment host, DialogFragment dialog, String tag) {
        showDialogFragment(host.getActivity(), dialog, tag);
    }

    public static void showDialogFragment(FragmentActivity host, DialogFragment dialog, String tag) {
        runOrQueue(host, activity -> dialog.show(activity.getSupportFragmentManager(), tag));
    }

    public static void dismissDialogFragment(Fragment host, String tag) {
        dismissDialogFragment(host.getActivity(), tag);
    }

    public static void dismissDialogFragment(FragmentActivity host, String tag) {
        runOrQueue(host, activity -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismiss();
            }
        });
    }

    public static boolean isShowing(Fragment host, String tag) {
        return isShowing(host.getActivity(), tag);
    }

    public static boolean isShowing(FragmentActivity host, String tag) {
        return host != null && host.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    public static void executePendingActionsIfAny(FragmentActivity activity) {
        ArrayList<PendingAction> actions = new ArrayList<>(pendingActions);
        pendingActions.clear();
        for (PendingAction action : actions) {
            runOrQueue(activity, action);
        }
    }

    public static void removeAllPendingActionsIfAny() {
        pendingActions.clear();
    }

    private static void runOrQueue(FragmentActivity activity, PendingAction action) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved()) {
            pendingActions.add(action);
        } else {
            action.run(activity);
        }
    }
}
