/*
 * Immutable message that carries a dialog's tag, one of four action codes and an optional Bundle
 * of extras. Receivers filter with isFor or isForAction, then read extras through typed getters
 * that fall back to defaults when no Bundle was attached. The Action annotation limits action to
 * the four constants at source level only and is not retained at runtime.
 */
package ee.syrenor.base.dialog.event;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DialogEvent {
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;
    public static final int BUTTON_NEUTRAL = 2;
    public static final int DIALOG_CANCELLED = 3;
    /**
     * Fixed Bundle keys; senders must store values under these keys for the typed getters below to
     * find them.
     */
    public static final String EXTRA_STRING_1 = "EXTRA_STRING_1";
    public static final String EXTRA_BOOLEAN_1 = "EXTRA_BOOLEAN_1";
    public static final String EXTRA_SERIALIZABLE_1 = "EXTRA_SERIALIZABLE_1";
    public static final String EXTRA_INTEGER_1 = "EXTRA_INTEGER_1";
    @Action
    private int action;
    private String tag;
    private Bundle bundle;

    public DialogEvent(String tag, @Action int action) {
        this(tag, action, null);
    }

    public DialogEvent(String tag, @Action int action, Bundle bundle) {
        this.tag = tag;
        this.action = action;
        this.bundle = bundle;
    }

    @Action
    public int getAction() {
        return action;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an event without a tag matches a null query.
     */
    public boolean isFor(String tag) {
        return TextUtils.equals(this.tag, tag);
    }

    public boolean isFor(String tag, @Action int action) {
        return TextUtils.equals(getTag(), tag) && isForAction(action);
    }

    public boolean isForAction(@Action int action) {
        return action == getAction();
    }

    @Override
    public String toString() {
        return "DialogEvent{" +
                "action=" + action +
                ", tag='" + tag + '\'' +
                ", bundle=" + bundle +
                '}';
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getString1Extra() {
        return bundle != null ? bundle.getString(EXTRA_STRING_1) : null;
    }

    public boolean getBoolean1Extra() {
        // A missing bundle and a missing key both give false, so a stored false cannot be told
        // apart from an absent one.
        return bundle != null ? bundle.getBoolean(EXTRA_BOOLEAN_1) : false;
    }

    public Serializable getSerializable1Extra() {
        // With no bundle this returns Boolean.FALSE, boxed from the literal, rather than null.
        return bundle != null ? (Serializable) bundle.getSerializable(EXTRA_SERIALIZABLE_1) : false;
    }

    public int getInteger1Extra() {
        // Returns 0 both when the bundle is missing and when the key is missing.
        return bundle != null ? bundle.getInt(EXTRA_INTEGER_1) : 0;
    }

    public String getTag() {
        return tag;
    }

    public String getActionString() {
        // Codes outside the four constants can still reach this method because Action is only
        // checked at source level, and they map to N/A.
        switch (getAction()) {
            case BUTTON_POSITIVE:
                return "BUTTON_POSITIVE";
            case BUTTON_NEGATIVE:
                return "BUTTON_NEGATIVE";
            case BUTTON_NEUTRAL:
                return "BUTTON_NEUTRAL";
            case DIALOG_CANCELLED:
                return "DIALOG_CANCELLED";
            default:
                return "N/A";
        }
    }

    @IntDef({BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL, DIALOG_CANCELLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }
}
