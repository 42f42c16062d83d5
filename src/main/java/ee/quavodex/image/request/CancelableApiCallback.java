/*
 * Wraps ApiCallback so a request can be cancelled: the instance registers with the RequestTracker
 * under its tag when constructed. On either success or error it untracks, then forwards to
 * handleResponse or handleError only if cancel() has not been called. Unlike CachingApiCallback,
 * it has no cache fallback.
 */
package ee.quavodex.image.request;

import android.text.TextUtils;

import ee.syrenor.base.dto.RetrofitError;
import ee.quavodex.dto.Cancelable;

import retrofit2.Response;

/**
 * Request callback that is tracked until it completes and ignores the result once cancelled
 * @param <T>
 */
public abstract class CancelableApiCallback<T> extends ApiCallback<T> implements Cancelable {

    private boolean cancelled = false;
    private final RequestTracker tracker;
    private final String tag;

    public CancelableApiCallback(String tag, RequestTracker tracker) {
        this.tag = tag;
        this.tracker = tracker;
        // Registration happens at construction, so tracker must be non-null here, even though
        // untrackRequest tolerates null.
        tracker.track(this, tag);
    }

    public abstract void handleResponse(T t, Response response);

    public abstract void handleError(RetrofitError error);

    private void untrackRequest() {
        if (!TextUtils.isEmpty(tag) && tracker != null)
            tracker.untrack(tag);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onSuccess(T response, Response<T> call) {
        // Untracking happens before the cancel check, so cancelled requests are still removed from
        // the tracker.
        untrackRequest();

        if (!cancelled)
            handleResponse(response, call);
    }

    @Override
    public void onError(RetrofitError error) {
        untrackRequest();

        if (!cancelled)
            handleError(error);
    }

}
