/*
 * Extends ApiCallback with an offline fallback and registers itself with the RequestTracker in its
 * constructor. A success is delivered through onResponse with cached=false and then serialised
 * with Gson on a new thread into StorageAccess, keyed by URL and suffix, for five days. An error
 * starts a background thread that looks up the cached JSON for the failed URL, untracks the
 * request and posts either the cached value (cached=true) or the error to the main thread.
 * cancel() stops any later delivery.
 */
package ee.quavodex.image.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.storage.StorageAccess;

import ee.syrenor.base.dto.RetrofitError;
import ee.quavodex.dto.Cancelable;
import ee.quavodex.util.AppUtils;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;


import app.logging.Logger;
import retrofit2.Response;

/**
 * Caches successful responses and serves the cached copy when a request fails
 *
 * @param <T>
 */

public class CachingApiCallback<T> extends ApiCallback<T> implements Cancelable {

    private boolean cancelled = false;
    private final Logger log = Logger.forClass(CachingApiCallback.class);
    private final RequestTracker tracker;
    private final String tag;

    /**
     * Gson type used to rebuild the cached JSON; it must describe T, or loadCache returns a wrong
     * object or null.
     */
    private Type responseType;
    private final String keySuffix; // appended to the cache keys
    private final StorageAccess cache;
    /**
     * Every occurrence of each part in the key is replaced by "&rem=rem". For example, with parts
     * {"&ts=1"}, "a?x=1&ts=1_v" becomes "a?x=1&rem=rem_v", so URLs that differ only in those parts
     * share one cache entry.
     */
    private final String[] removedParts;

    protected CachingApiCallback(String tag, RequestTracker tracker, StorageAccess cache, Type responseType, String keySuffix) {
        this(tag, tracker, cache, responseType, keySuffix, null);
    }

    public CachingApiCallback(String tag, RequestTracker tracker, StorageAccess cache, Type responseType, String keySuffix, String[] removedParts) {
        this.cache = cache;
        this.responseType = responseType;
        this.keySuffix = keySuffix;
        this.removedParts = removedParts;
        this.tag = tag;
        this.tracker = tracker;

        // Registration happens at construction, so each instance stays tracked until onSuccess,
        // onError or the cache fallback calls untrackRequest.
        tracker.track(this, tag);
    }

    /**
     * Subclass hook; cached is true when the value comes from storage after a failed request.
     */
    public void onResponse(final T response, final Response call, boolean cached) {
        // by default do nothing
    }

    public void onFailure(final RetrofitError error) {
        // by default do nothing
    }

    /**
     * Silently skips caching when there is no cache, item or response, or when the URL is empty;
     * serialisation or storage errors are logged and swallowed.
     */
    private void cacheResult(T item, Response call) {
        if (cache == null || item == null || call == null || TextUtils.isEmpty(call.raw().request().url().toString()))
            return;

        try {
            String key = createCacheKey(call.raw().request().url().toString());

            String content = new GsonBuilder()
                    .create()
                    .toJson(item);

            if (content == null) {
                log.warn("cacheResult: Failed to serialize");
                return;
            }

            byte[] arr = content.getBytes("UTF-8");
            long keyExpiry = expiryTime(5 * DateUtils.DAY_IN_MILLIS); // 5 days expiry
            // The "1" passed here must match the one loadCache passes to loadObject, or the entry
            // is not found.
            cache.saveObject(key, "1", keyExpiry, arr);

            log.debug("cacheResult done - key:  " + key + ", data type: " + responseType);
        } catch (Exception exx) {
            log.error(exx, "cacheResult");
        }
    }

    private void cacheAsync(final T item, final Response call) {
        // Starts a new thread for each successful response, so storage work never blocks the
        // delivering thread.
        new Thread(() -> cacheResultInBackground(item, call)).start();
    }

    /**
     * An empty URL is returned unchanged; any other URL gets "_" plus keySuffix before the removed
     * parts are replaced, so loadCache and cacheResult build identical keys for the same URL.
     */
    private String createCacheKey(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl))
            return requestUrl;

        String processed = requestUrl + "_" + keySuffix;
        if (removedParts != null && processed.length() > 0) {
            for (String part : removedParts) {
                processed = processed.replace(part, "&rem=rem");
            }
        }

        log.debug("createCacheKey: " + requestUrl + " -> " + processed);

        return processed;
    }

    private long expiryTime(long expireInMs) {
        return System.currentTimeMillis() + expireInMs;
    }

    private void cacheResultInBackground(T item, Response call) {
        AppUtils.setBackgroundThreadPriority();

        cacheResult(item, call);
    }

    /**
     * Runs on a worker thread. Untracking happens before the cancel check, so a cancelled request
     * still leaves the tracker, but nothing is posted to it.
     */
    private void resolveCachedResponse(RetrofitError cause, Handler handler) {
        AppUtils.setBackgroundThreadPriority();

        T result = loadCache(cause);

        untrackRequest();

        if (cancelled)
            return;

        if (result != null)
            handler.post(() -> deliverCached(result));
        else
            handler.post(() -> deliverError(cause));
    }

    private void deliverCached(T result) {
        // Response.success wraps the cached value in a synthetic 200 response, since no real
        // response exists.
        onResponse(result, Response.success(result), true);
    }

    private void deliverError(RetrofitError error) {
        onFailure(error);
    }

    @SuppressWarnings("unchecked")
    private T loadCache(RetrofitError error) {
        try {
            String key = createCacheKey(error.getUrl());

            byte[] arr = cache.loadObject(key, "1");
            if (arr == null || arr.length == 0) {
                log.debug("loadCache - not found!");
                return null;
            }

            return (T) new GsonBuilder()
                    .create()
                    .fromJson(new String(arr), responseType);

        } catch (Exception e) {
            log.warn("loadCache");
            return null;
        }
    }

    private void fallbackToCache(RetrofitError error) {
        // The handler is bound to the main looper, so results posted from the worker thread reach
        // subclasses on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(() -> resolveCachedResponse(error, mainHandler)).start();
    }

    private void untrackRequest() {
        if (!TextUtils.isEmpty(tag) && tracker != null)
            tracker.untrack(tag);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Untracks first. A cancelled request is neither delivered nor cached, and a null body is
     * delivered but not cached.
     */
    @Override
    public void onSuccess(T response, Response<T> call) {
        untrackRequest();

        if (!cancelled) {
            onResponse(response, call, false);

            if (response != null) {
                cacheAsync(response, call);
            }
        }
    }

    /**
     * Without a cancel, untracking is left to resolveCachedResponse, which runs after the cache
     * lookup.
     */
    @Override
    public void onError(RetrofitError error) {
        if (cancelled)
            untrackRequest();
        else
            fallbackToCache(error);
    }

}
