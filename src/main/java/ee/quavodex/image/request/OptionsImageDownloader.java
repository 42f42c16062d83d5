package ee.quavodex.image.request;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Applies the HTTP headers and request method from the request options to the image request
 */
public class OptionsImageDownloader extends b.c.a.b.m.a_2 {

    public static class RequestOptions {
        public HashMap<String, String> headers;
        /**
         * GET unless the caller sets another method.
         */
        public String method = "GET";
    }

    public OptionsImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection b(String imageUri, Object extra) throws IOException {
        // extra has to be a non-null RequestOptions, or the cast or headers access fails.
        HttpURLConnection conn = super.b(imageUri, extra);

        RequestOptions opt = (RequestOptions) extra;
        if (opt.headers != null) {
            for (Map.Entry<String, String> header : opt.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        // Method is set after the headers, before the connection opens.
        conn.setRequestMethod(opt.method);

        return conn;
    }

    @Override
    protected InputStream h(String imageUri, Object extra) {
        return super.h(imageUri, extra);
    }

}
