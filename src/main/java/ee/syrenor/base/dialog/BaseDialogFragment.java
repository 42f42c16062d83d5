/*
 * Base dialog fragment that reports outcomes as DialogEvents posted on the shared model event bus,
 * keyed by the fragment's tag so listeners can tell dialogs apart. A cancel that follows a
 * negative-button event is not posted, so listeners see one outcome instead of both.
 */
package ee.syrenor.base.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import app.logging.Logger;
import app.model.access.ModelAccessHolder;

import ee.syrenor.base.dialog.event.DialogEvent;

public class BaseDialogFragment extends DialogFragment {
    protected Logger log = Logger.forInstance(this);
    /**
     * Set once a negative event is sent and never reset, so it holds for the rest of this fragment
     * instance's life.
     */
    private boolean negativeSentAlreadySent;

    public ModelAccessHolder getModelAccess() {
        return ModelAccessHolder.Singleton.obtain();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (!negativeSentAlreadySent) {
            sendEvent(DialogEvent.DIALOG_CANCELLED);
        }
    }

    protected void sendEvent(int action) {
        sendEvent(action, null);
    }

    protected void sendEvent(int action, Bundle bundle) {
        if (action == DialogEvent.BUTTON_NEGATIVE) {
            negativeSentAlreadySent = true;
        }
        String tag = getTag();
        // Without a tag, a name built from the class name and hash code is used instead, and
        // listeners cannot know that name in advance.
        if (tag == null || TextUtils.isEmpty(tag)) {
            tag = getClass().getCanonicalName() + hashCode();
            log.warn("Tag can't be null for dialog " + getClass().getSimpleName() + ". Using a placeholder value " + tag);
        }
        ModelAccessHolder.Singleton.obtain().getEventBus().post(new DialogEvent(tag, action, bundle));
    }
}
