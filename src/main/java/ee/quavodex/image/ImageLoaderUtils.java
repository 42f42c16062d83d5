/*
 * Shares one Universal Image Loader instance across the app and wraps it in simpler load calls.
 * getImageLoader configures the loader when it is missing or not initialised, sizing the memory
 * cache from device memory and installing OptionsImageDownloader. Each load call builds a
 * RequestOptions with an HTTP method and optional API headers. buildOptions attaches it as the
 * downloader extra, and the image is then either displayed into an ImageView through
 * FixedSizeImageTarget or only decoded to a Bitmap. Completion and failure go to an
 * ImageLoadListener, and loadShow reuses loadUrl for a show's image.
 */
package ee.quavodex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ee.syrenor.network.api.markus.dto.Image;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.LoggingConfig;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.OptionsImageDownloader;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.quavodex.util.FixedSizeImageTarget;

import app.logging.Logger;

/**
 * Load an image from network and cache it
 */

public class ImageLoaderUtils {

    /**
     * Cancels any pending display task bound to this view in the shared loader; despite the name
     * it starts no load.
     */
    public static void display(Context context, ImageView view) {
        getImageLoader(context).cancelDisplayTask(view);
    }

    /**
     * Receives the outcome of loadUrlIntoView and loadUrl: onLoaded gets the decoded bitmap and
     * onFailed fires on a load failure, while a cancelled load reports neither.
     */
    public interface ImageLoadListener {
        public void onLoaded(Bitmap bitmap);

        public void onFailed();
    }

    private static final Logger log = Logger.forClass(ImageLoaderUtils.class);

    /**
     * Holds the loader returned by ImageLoader.getInstance(); only getImageLoader assigns it.
     */
    private static ImageLoader instance;

    /**
     * Builds the loader once and rebuilds it only when it is missing or isInited() reports it is not
     * ready.
     */
    public static ImageLoader getImageLoader(Context context) {
        // When the try block throws, the error is only logged and the instance is returned as it
        // is, so the next call tries to initialise it again.
        if (instance == null || !instance.isInited()) {
            try {
                instance = ImageLoader.getInstance();

                // The 1024 * 1024 factor treats the reported maximum as megabytes, and a quarter
                // of it goes to the memory cache; for example 128 gives 128 * 1048576 * 0.25 =
                // 33,554,432 bytes (32 MB).
                float maxMemory = AppUtils.getDeviceMaxMemory(context);
                int memLimit = (int) (1024 * 1024 * maxMemory * 0.25f);

                // Low-memory devices get the 2 MB floor directly, which the clamp below leaves
                // unchanged.
                if (AppUtils.isLowMemoryDevice(context)) // limit the cache even more
                    memLimit = 2 * 1024 * 1024;

                // Clamps the limit to the range 2 MB to 45 MB: 256 MB of device memory gives 64
                // MB, which is cut to 47,185,920 bytes, and 4 MB gives 1 MB, which is raised to 2
                // MB.
                if (memLimit > 45 * 1024 * 1024)
                    memLimit = 45 * 1024 * 1024;

                else if (memLimit < 2 * 1024 * 1024)
                    memLimit = 2 * 1024 * 1024;

                // Evicts the least recently used bitmaps once their total size exceeds memLimit
                // bytes.
                LruMemoryCache memoryCache = new LruMemoryCache(memLimit);

                // 60 MB disk cache, one thread via threadPoolSize(1), and a downloader that applies
                // per-request method and headers.
                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                        .memoryCache(memoryCache)
                        .diskCacheSize(60 * 1024 * 1024)
                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .threadPoolSize(1)
                        .denyCacheImageMultipleSizesInMemory()
                        .imageDownloader(new OptionsImageDownloader(context));

                // Library debug logging follows the app-wide logging switch.
                if (LoggingConfig.loggingEnabled)
                    config.writeDebugLogs();

                ImageLoaderConfiguration newConfig = config.build();

                // A loader that is already set up is torn down first so init() can take the new
                // config.
                if (instance.isInited())
                    instance.destroy();

                instance.init(newConfig);

                log.debug("ImageLoader initSizeLimitedLoader, memory limit at " + memLimit + " bytes");

            } catch (Exception exx) {
                log.error(exx, "initSizeLimitedLoader");
            }
        }
        return instance;
    }

    /**
     * maxSize goes to builder calls that take a drawable resource id, for the fail, empty-URI and
     * (when limitShortSize is set) loading placeholders. A value of 0 sets no placeholders and
     * keeps the default scale type. requestOptions travels as the downloader extra, which is how
     * OptionsImageDownloader receives the method and headers.
     */
    public static DisplayImageOptions buildOptions(Context context, int maxSize, boolean fadeIn, boolean cacheMemory, boolean cacheDisk, boolean limitShortSize, OptionsImageDownloader.RequestOptions requestOptions) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheMemory)
                .cacheOnDisk(cacheDisk);

        if (fadeIn)
            builder.displayer(createFadeDisplayer());

        // Posts loader callbacks to the main thread, so listeners can touch views directly.
        builder.handler(createMainThreadHandler());

        if (maxSize != 0) {

            builder.showImageOnFail(maxSize);
            builder.showImageForEmptyUri(maxSize);

            // When online, images are decoded to exactly the target size; when offline,
            // power-of-two subsampling is used instead.
            if (AppUtils.isNetworkConnected(context))
                builder.imageScaleType(ImageScaleType.EXACTLY);
            else
                builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

            // Both load methods in this class pass true, so they always show the loading
            // placeholder when maxSize is non-zero.
            if (limitShortSize)
                builder.showImageOnLoading(maxSize);
        }

        if (requestOptions != null)
            builder.extraForDownloader(requestOptions);

        return builder.build();
    }

    private static FadeInBitmapDisplayer createFadeDisplayer() {
        // Fades in over 500 ms for images from the network or disk, but not for images already in
        // the memory cache.
        return new FadeInBitmapDisplayer(500, true, true, false);
    }

    private static Handler createMainThreadHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Defaults: no fade, memory and disk caching, the default HTTP method, no extra headers and no
     * fixed size.
     */
    public static void loadIntoView(Context context, String url, ImageView targetView, int maxSize, ImageLoadListener listener) {
        loadIntoViewWithOptions(context, url, targetView, maxSize, false, true, true, null, false, listener);
    }

    /**
     * Passes 0 for both dimensions, so loadUrlIntoView uses the target form that takes no explicit
     * size.
     */
    public static void loadIntoViewWithOptions(Context context, String url, ImageView targetView, int maxSize, boolean fadeIn, boolean cacheMemory, boolean cacheDisk, String httpMethod, boolean addHeaders, ImageLoadListener listener) {
        loadUrlIntoView(context, url, 0, 0, targetView, maxSize, fadeIn, cacheMemory, cacheDisk, httpMethod, addHeaders, listener);
    }

    public static void loadUrlIntoView(Context context, String url, int maxWidth, int maxHeight, ImageView targetView, int maxSize, boolean fadeIn, boolean cacheMemory, boolean cacheDisk, String httpMethod, boolean addHeaders, final ImageLoadListener callback) {
        OptionsImageDownloader.RequestOptions requestOptions = new OptionsImageDownloader.RequestOptions();

        // A null or empty method keeps the RequestOptions default of GET.
        requestOptions.method = !TextUtils.isEmpty(httpMethod) ? httpMethod : requestOptions.method;
        // Headers come from the API client builder only when addHeaders is set; otherwise the
        // downloader adds none.
        requestOptions.headers = addHeaders ? ApolloDataManager.getInstance(context).getMarkusClientBuilder().getHeaders(context) : null;
    
        ImageLoader loader = getImageLoader(context);
        // A fixed size is used only when both maxWidth and maxHeight are non-zero; if either is 0,
        // the single-argument target is used.
        loader
                .displayImage(url, maxWidth != 0 && maxHeight != 0 ? new FixedSizeImageTarget(targetView, maxWidth, maxHeight) : new FixedSizeImageTarget(targetView),
                        buildOptions(context, maxSize, fadeIn, cacheMemory, cacheDisk, true, requestOptions),
                        new ImageLoadingListener() {
                            // Start and cancel events are ignored, so a cancelled load never
                            // reaches the callback.
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                if (callback != null)
                                    callback.onFailed();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (callback != null)
                                    callback.onLoaded(bitmap);
                            }
                        });
    }

    /**
     * Same request setup as loadUrlIntoView, but it only decodes the image and binds no view. A
     * null ImageSize, used when either dimension is 0, lets the loader choose the decode size.
     */
    public static void loadUrl(Context context, String url, int maxWidth, int maxHeight, int maxSize, boolean fadeIn, boolean cacheMemory, boolean cacheDisk, String httpMethod, boolean addHeaders, final ImageLoadListener callback) {
        OptionsImageDownloader.RequestOptions requestOptions = new OptionsImageDownloader.RequestOptions();

        requestOptions.method = !TextUtils.isEmpty(httpMethod) ? httpMethod : requestOptions.method;
        requestOptions.headers = addHeaders ? ApolloDataManager.getInstance(context).getMarkusClientBuilder().getHeaders(context) : null;

        ImageLoader loader = getImageLoader(context);
        loader
                .loadImage(url, maxWidth != 0 && maxHeight != 0 ? new ImageSize(maxWidth, maxHeight) : null,
                        buildOptions(context, maxSize, fadeIn, cacheMemory, cacheDisk, true, requestOptions),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                if (callback != null)
                                    callback.onFailed();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (callback != null)
                                    callback.onLoaded(bitmap);
                            }
                        });

    }

    /**
     * Same shape as ImageLoadListener, but hands back the Show the load was for.
     */
    public interface ShowImageListener {
        public void onLoaded(Show show, Bitmap bitmap);

        public void onFailed(Show show);
    }

    /**
     * If CinemaDisplayUtils finds no image for the show, onFailed is called synchronously and
     * nothing is loaded. Otherwise the image is fetched with no placeholders, no fade, disk
     * caching only and the default method.
     */
    public static void loadShow(Context mContext, Show show, final ShowImageListener listener) {
        Image image = CinemaDisplayUtils.findShowImage(show, 2);
        if (image == null) {
            if (listener != null)
                listener.onFailed(show);

            return;
        }

        loadUrl(mContext, image.getLocation(), 0, 0, 0, false, false, true, null, false, new ImageLoaderUtils.ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (listener != null)
                    listener.onLoaded(show, bitmap);
            }

            @Override
            public void onFailed() {
                if (listener != null)
                    listener.onFailed(show);
            }
        });

    }

}
