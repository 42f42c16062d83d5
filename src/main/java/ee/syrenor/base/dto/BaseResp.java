package ee.syrenor.base.dto;

import android.text.TextUtils;

/**
 * Subclasses supply the tag; isFor compares against getTag(), so a subclass override decides
 * matching.
 */
public abstract class BaseResp extends BaseObject {
    protected String tag;
    protected boolean isFromCache;

    public abstract String getTag();

    /**
     * Returns {@code true} if this response matches the provided tag, {@code false} otherwise.
     *
     * @param tag
     *          the tag to match.
     */
    public boolean isFor(String tag) {
        // TextUtils.equals treats two nulls as equal, so a null tag matches a response whose tag
        // is null.
        return TextUtils.equals(tag, getTag());
    }

    /**
     * Returns {@code true} if this response is from cache, {@code false} otherwise.
     */
    public boolean isFromCache() {
        return isFromCache;
    }
}
