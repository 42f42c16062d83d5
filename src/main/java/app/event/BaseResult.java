/*
 * Event results tagged with a request tag, in two forms: Success carries a personal GUID and a
 * bitmap, and Failure carries the Throwable that caused it. Both store the tag given at
 * construction, and isFor lets a listener keep only the results whose tag matches the request it
 * made. Each subclass defines value equality, hashing and toString over all of its fields.
 */
package app.event;

import android.graphics.Bitmap;
import android.text.TextUtils;

import ee.syrenor.base.dto.event.BaseEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseResult implements BaseEvent {

    /**
     * Result of a request that failed, keeping the tag and the exception that caused it.
     */
    public static final class Failure extends BaseResult {
        private final Throwable cause;
        private final String tag;

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof Failure) {
                    Failure failure = (Failure) obj;
                    // Causes are compared with Throwable.equals, which is reference identity
                    // unless overridden. Two failures built with separate but identical exceptions
                    // are therefore unequal.
                    if (Intrinsics.areEqual(getTag(), failure.getTag()) && Intrinsics.areEqual(this.cause, failure.cause)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public String getTag() {
            return this.tag;
        }

        @Override
        public int hashCode() {
            String tag2 = getTag();
            int i = 0;
            // Hash is 31 * tagHash + causeHash, with a null field counting as 0, although the
            // constructor never lets either field be null.
            int hashCode = (tag2 != null ? tag2.hashCode() : 0) * 31;
            Throwable th = this.cause;
            if (th != null) {
                i = th.hashCode();
            }
            return hashCode + i;
        }

        @Override
        public String toString() {
            return "Failure(tag=" + getTag() + ", cause=" + this.cause + ")";
        }

        /**
         * Both arguments are checked for null before any field is assigned, so a null tag or cause
         * throws and no Failure is created.
         */
        public Failure(String str, Throwable th) {
            super(null);
            Intrinsics.checkNotNullParameter(str, "tag");
            Intrinsics.checkNotNullParameter(th, "cause");
            this.tag = str;
            this.cause = th;
        }

        public final Throwable getCause() {
            return this.cause;
        }
    }

    public static final class Success extends BaseResult {
        private final Bitmap bitmap;
        private final String personalGuid;
        private final String tag;

        @Override
        public boolean equals(Object success) {
            if (this != success) {
                if (success instanceof Success) {
                    Success success2 = (Success) success;
                    // All three fields must be equal; the bitmap comparison uses whatever
                    // Bitmap.equals defines.
                    if (Intrinsics.areEqual(getTag(), success2.getTag()) && Intrinsics.areEqual(this.personalGuid, success2.personalGuid) && Intrinsics.areEqual(this.bitmap, success2.bitmap)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        @Override
        public String getTag() {
            return this.tag;
        }

        @Override
        public int hashCode() {
            String tag2 = getTag();
            // Combined as ((tagHash * 31) + guidHash) * 31 + bitmapHash. This is consistent with
            // equals, which compares the same three fields.
            int hashCode = ((tag2 != null ? tag2.hashCode() : 0) * 31) + this.personalGuid.hashCode();
            return this.bitmap.hashCode() + (hashCode * 31);
        }

        @Override
        public String toString() {
            return "Success(tag=" + getTag() + ", personalGUID=" + this.personalGuid + ", bitmap=" + this.bitmap + ")";
        }

        /**
         * All three arguments must be non-null; any null throws before a field is set.
         */
        public Success(String str, String str2, Bitmap bitmap2) {
            super(null);
            Intrinsics.checkNotNullParameter(str, "tag");
            Intrinsics.checkNotNullParameter(str2, "personalGUID");
            Intrinsics.checkNotNullParameter(bitmap2, "bitmap");
            this.tag = str;
            this.personalGuid = str2;
            this.bitmap = bitmap2;
        }
    }

    private BaseResult() {
    }

    @Override
    public boolean isFor(String targetTag) {
        Intrinsics.checkNotNullParameter(targetTag, "targetTag");
        // TextUtils.equals compares the contents and treats two nulls as equal; with the shown
        // subclasses getTag is never null.
        return TextUtils.equals(getTag(), targetTag);
    }

    /**
     * The nested results call this with null; the marker is ignored and the call just delegates to
     * the private constructor.
     */
    public BaseResult(DefaultConstructorMarker marker) {
        this();
    }
}
