/*
 * Builds seat-map images for a show section from two server-rendered PNG layers and delivers the
 * merged bitmap to ApolloDataManager. requestSeatImage looks for a base layer in a small in-memory
 * cache keyed by show, section and size; on a miss, requestBaseLayer downloads and caches it
 * first. requestActiveLayer then downloads the status layer, using the moveseats endpoint when
 * offsets are given. combineLayers draws that layer over the base and sends a SeatsImageResp.
 * preCacheSeatImage fills the cache ahead of time from a section endpoint that needs no cart
 * token.
 */
package ee.quavodex.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import ee.quavodex.ServerConfig;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.SeatsImageResp;
import ee.quavodex.image.ImageLoaderUtils;
import ee.quavodex.util.AppUtils;

import app.logging.Logger;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Set;

public class SeatImageCache {

    private static Logger log = Logger.forClass(SeatImageCache.class);
    private final ApolloDataManager controller;
    private final Context appContext;
    /**
     * Keeps base layers in insertion order and holds at most getCacheSize entries. The map object
     * is never reassigned after construction, so every synchronized block locks the same object.
     */
    private volatile LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<>();
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the constructed
     * instance visible to other threads.
     */
    private static volatile SeatImageCache sInstance;

    public SeatImageCache(Context applicationContext, ApolloDataManager controller) {
        // Only the application context is kept, so the long-lived singleton does not hold a
        // reference to a shorter-lived context.
        appContext = applicationContext.getApplicationContext();
        this.controller = controller;
    }

    /**
     * Evicts at most one entry per put, which is enough because a put grows the map by at most
     * one. For example, with a limit of 2 and keys A then B cached, adding C gives size 3, so A is
     * removed and B and C remain. Putting an existing key again replaces its value without moving
     * it.
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        synchronized (cache) {
            cache.put(key, bitmap);
            // The limit is read from the device on each insert rather than stored.
            if (cache.size() > getCacheSize(appContext)) {
                Set<String> keySet = cache.keySet();
                int keySize = keySet.size();
                String[] keys = new String[keySize];
                keySet.toArray(keys);
                // insertion order: the first key is the oldest entry
                cache.remove(keys[0]);
                log.logInfo("addBaseLayer: removed the oldest cached item");
            }
        }
    }

    private void combineLayers(final String accessTokenGuid, final long showId, final long sectionId, final int contentWidth, final int contentHeight,
                               Bitmap base, Bitmap active, final String requestTag) {
        log.logInfo("combineAndReturnLayers");
        // The output takes the base layer's size and pixel config. The active layer is drawn
        // unscaled at the origin, so any part of it larger than the base is clipped.
        Bitmap resultBMP = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas canvas = new Canvas(resultBMP);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(active, 0, 0, null);
        // Only the active layer is recycled; the base may be the cached bitmap and is reused by
        // later requests.
        active.recycle();
        controller.notifySeatsImageData(new SeatsImageResp(accessTokenGuid, showId, sectionId, requestTag, resultBMP));
    }

    private Bitmap getCachedBitmap(String key) {
        Bitmap result;
        synchronized (cache) {
            result = cache.get(key);
        }
        return result;
    }

    /**
     * For example, showId 12, section 3 and 800 by 600 give "12_3_800_600". The access token is
     * not part of the key, so one cached base layer serves every cart for the same show, section
     * and size.
     */
    private String cacheKey(long showId, long layoutSectionId, int width, int height) {
        return showId + "_" + layoutSectionId + "_" + width + "_" + height;
    }

    private static String getApiBaseUrl() {
        return ServerConfig.markusUrl;
    }

    public static SeatImageCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SeatImageCache.class) {
                if (sInstance == null) {
                    sInstance = new SeatImageCache(context, ApolloDataManager.getInstance(context));
                }
            }
        }
        return sInstance;
    }

    /**
     * For example, a device reporting 64 gets a limit of 2 cached bases, and one reporting 32 gets
     * 1.
     */
    public static int getCacheSize(Context appContext) {
        int memClass = AppUtils.getDeviceMaxMemory(appContext);
        return memClass >= 48 ? 2 : 1;
    }

    /**
     * Builds the URL for the status layers Statuses, Occupancy and SeatLabels, cropped to content
     * at the given width and height; every argument is inserted as given.
     */
    public static String buildCurrentBaseImagePath(String accessToken, String showId, String layoutSectionId, String contentWidth, String contentHeight) {
        String pathStub = "shoppingcarts/%s/shows/%s/sections/%s?include=LayoutImage&$format=png&layers=Statuses,Occupancy,SeatLabels&crop=Content&width=%s&height=%s";
        String path = getApiBaseUrl() + String.format(pathStub, accessToken, showId, layoutSectionId, contentWidth, contentHeight);
        log.logInfo("getSeatsCurrentBaseImagePath: " + path);
        return path;
    }

    /**
     * Same endpoint as the current-layer path, but it asks for the static layers Seats, SeatLabels
     * and Background, which is the image that gets cached.
     */
    public static String buildBaseImagePath(String accessToken, String showId, String layoutSectionId, String contentWidth, String contentHeight) {
        String pathStub = "shoppingcarts/%s/shows/%s/sections/%s?include=LayoutImage&$format=png&layers=Seats,SeatLabels,Background&crop=Content&width=%s&height=%s";
        String path = getApiBaseUrl() + String.format(pathStub, accessToken, showId, layoutSectionId, contentWidth, contentHeight);
        log.logInfo("getSeatsCurrentBaseImagePath: " + path);
        return path;
    }

    /**
     * Adds x and y offsets on the moveseats endpoint; requestActiveLayer loads this URL with PUT.
     */
    private String buildMoveActiveImagePath(String accessToken, String showId, String layoutSectionId, String contentWidth, String contentHeight, String xOffset, String yOffset) {
        String pathStub = "shoppingcarts/%s/shows/%s/sections/%s/moveseats?include=LayoutImage&$format=png&layers=Statuses,Occupancy,SeatLabels&crop=Content&width=%s&height=%s&x=%s&y=%s";
        String path = getApiBaseUrl() + String.format(pathStub, accessToken, showId, layoutSectionId, contentWidth, contentHeight, xOffset, yOffset);
        log.logInfo("getSeatsMoveActiveImagePath: " + path);
        return path;
    }

    /**
     * Targets the layout-section resource with the show as a query parameter, so no cart token is
     * needed; it asks for the same static layers as buildBaseImagePath.
     */
    private String buildPrecacheImagePath(String showId, String layoutSectionId, String contentWidth, String contentHeight) {
        String pathStub = "theatreauditoriumlayoutsections/%s/?showId=%s&include=LayoutImage&$format=png&layers=Seats,SeatLabels,Background&crop=Content&width=%s&height=%s";
        String path = getApiBaseUrl() + String.format(pathStub, layoutSectionId, showId, contentWidth, contentHeight);
        log.logInfo("getSeatsPrecacheImagePath: " + path);
        return path;
    }

    private void requestActiveLayer(final String accessToken,
                                    final long showId,
                                    final long sectionId,
                                    final int contentWidth,
                                    final int contentHeight,
                                    int contentOffsetX,
                                    int contentOffsetY,
                                    final Bitmap baseLayer,
                                    final String requestTag) {
        // Integer.MIN_VALUE in either offset means the seats are not moved
        boolean shouldMoveSeats = (contentOffsetX != Integer.MIN_VALUE) && (contentOffsetY != Integer.MIN_VALUE);
        String activeImagePath = shouldMoveSeats ?
                buildMoveActiveImagePath(accessToken,
                        String.valueOf(showId),
                        String.valueOf(sectionId),
                        String.valueOf(contentWidth),
                        String.valueOf(contentHeight),
                        String.valueOf(contentOffsetX),
                        String.valueOf(contentOffsetY)) :
                buildCurrentBaseImagePath(accessToken,
                        String.valueOf(showId),
                        String.valueOf(sectionId),
                        String.valueOf(contentWidth),
                        String.valueOf(contentHeight));
        // The method string is PUT when seats are moved and GET otherwise. Success hands the base
        // and new layer to combineLayers. Failure reports a wrapped IOException under the request
        // tag, with no retry.
        ImageLoaderUtils.loadUrl(appContext, activeImagePath, contentWidth, contentHeight, 0, false, false, false, shouldMoveSeats ? "PUT" : "GET", true,
                new ImageLoaderUtils.ImageLoadListener() {
            @Override
            public void onLoaded(final Bitmap response) {
                log.logInfo("requestActiveLayer - onSuccess");
                combineLayers(accessToken, showId, sectionId, contentWidth, contentHeight, baseLayer, response, requestTag);
            }

            @Override
            public void onFailed() {
                log.logError("requestActiveLayer - onError");
                controller.showError(new ErrorResponse(requestTag, RetrofitError.unexpectedError(new IOException("Failed to fetch the image!"))));
            }
        });
    }

    private void requestBaseLayer(final String accessToken,
                                  final long showId,
                                  final long sectionId,
                                  final int contentWidth,
                                  final int contentHeight,
                                  final int contentOffsetX,
                                  final int contentOffsetY,
                                  final String requestTag) {
        String baseImagePath = buildBaseImagePath(accessToken,
                String.valueOf(showId),
                String.valueOf(sectionId),
                String.valueOf(contentWidth),
                String.valueOf(contentHeight));
        // Passes null where requestActiveLayer passes an HTTP method string.
        ImageLoaderUtils.loadUrl(appContext, baseImagePath, contentWidth, contentHeight, 0, false, false, false, null, true,
                new ImageLoaderUtils.ImageLoadListener() {
            @Override
            public void onLoaded(final Bitmap response) {
                log.logInfo("requestBaseLayer - onSuccess");
                // The base is cached before the active request, so a later request for the same
                // show, section and size skips this download; the offsets pass through unchanged.
                cacheBitmap(cacheKey(showId, sectionId, contentWidth, contentHeight), response);
                requestActiveLayer(accessToken, showId, sectionId, contentWidth, contentHeight, contentOffsetX,
                        contentOffsetY, response, requestTag);
            }

            @Override
            public void onFailed() {
                log.logError("requestBaseLayer - onError");
                controller.showError(new ErrorResponse(requestTag, RetrofitError.unexpectedError(new IOException("Failed to fetch the image!"))));
            }
        });
    }

    public void clearCache() {
        log.logInfo("clearImageCache");
        // Clearing only drops the map entries and does not recycle the bitmaps; any SeatsImageResp
        // already sent holds its own merged bitmap.
        synchronized (cache) {
            cache.clear();
        }
    }

    public void requestSeatImage(final String accessToken,
                                 final long showId,
                                 final long sectionId,
                                 final int contentWidth,
                                 final int contentHeight,
                                 final int contentOffsetX,
                                 final int contentOffsetY,
                                 final String requestTag) {
        log.logInfo("requestSeatImage - guid:" + accessToken + ", showId: " + showId + "layoutSectionId: " + sectionId + ", width: " + contentWidth + ", height: " + contentHeight + ", requestTag: " + requestTag);
        // A hit goes straight to the active layer, so a request costs one download on a hit and
        // two on a miss.
        Bitmap cachedImg = getCachedBitmap(cacheKey(showId, sectionId, contentWidth, contentHeight));
        if (cachedImg != null) {
            requestActiveLayer(accessToken, showId, sectionId, contentWidth, contentHeight, contentOffsetX, contentOffsetY, cachedImg, requestTag);
        } else {
            requestBaseLayer(accessToken, showId, sectionId, contentWidth, contentHeight, contentOffsetX, contentOffsetY, requestTag);
        }
    }

    public void preCacheSeatImage(final String accessToken,
                                  final long showId,
                                  final long sectionId,
                                  final int contentWidth,
                                  final int contentHeight,
                                  final String requestTag) {
        // An existing entry means nothing to do. Neither this path nor a successful load notifies
        // the controller; only a failure does.
        Bitmap cachedImg = getCachedBitmap(cacheKey(showId, sectionId, contentWidth, contentHeight));
        if (cachedImg != null) {
            return;
        }

        log.logInfo("requestSeatImagePreCache - guid:" + accessToken + ", showId: " + showId + "layoutSectionId: " + sectionId + ", width: " + contentWidth + ", height: " + contentHeight + ", requestTag: " + requestTag);
        String baseImagePath = buildPrecacheImagePath(String.valueOf(showId),
                String.valueOf(sectionId),
                String.valueOf(contentWidth),
                String.valueOf(contentHeight));

        ImageLoaderUtils.loadUrl(appContext, baseImagePath, contentWidth, contentHeight, 0, false, false, false, null, true,
                new ImageLoaderUtils.ImageLoadListener() {
            @Override
            public void onLoaded(final Bitmap response) {
                log.logInfo("requestSeatImagePreCache - onSuccess");
                cacheBitmap(cacheKey(showId, sectionId, contentWidth, contentHeight), response);
            }

            @Override
            public void onFailed() {
                log.logError("requestSeatImagePreCache - onError");
                controller.showError(new ErrorResponse(requestTag, RetrofitError.unexpectedError(new IOException("Failed to fetch the image!"))));
            }
        });
    }
}
