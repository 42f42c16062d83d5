/*
 * Lets image requests carry a custom HTTP method and headers. The base downloader creates the
 * connection, and this subclass then reads the RequestOptions that buildOptions attached as the
 * extra. It copies each header onto the connection and sets the request method before the stream
 * is read.
 */
package ee.quavodex.image.request;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Applies the HTTP headers and request method from the request options to the image request
 */
public class OptionsImageDownloader extends BaseImageDownloader {

    /**
     * A null headers map adds nothing; method defaults to GET unless a caller replaces it.
     */
    public static class RequestOptions {
        public HashMap<String, String> headers;
        public String method = "GET";
    }

    public OptionsImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(imageUri, extra);

        // Casts the extra directly; loadUrlIntoView and loadUrl always supply a RequestOptions.
        RequestOptions opt = (RequestOptions) extra;
        if (opt.headers != null) {
            for (Map.Entry<String, String> header : opt.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        conn.setRequestMethod(opt.method);

        return conn;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return super.getStreamFromNetwork(imageUri, extra);
    }

}
