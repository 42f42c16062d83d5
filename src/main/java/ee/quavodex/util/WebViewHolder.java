/*
 * Keeps one process-wide WebView inside a lazily created singleton holder, whose instance is
 * created and released under double-checked locking on a volatile field.
 */
package ee.quavodex.util;

import android.webkit.WebView;

public class WebViewHolder {
    private WebViewHolder() {}

    private static volatile WebViewHolder instance;

    public static void release() {
        if (instance != null) {
            synchronized (WebViewHolder.class) {
                if (instance != null) {
                    // The held WebView is destroyed before the holder is dropped, so the next
                    // getInstance() call starts with no view.
                    instance.destroy();
                    instance = null;
                }
            }
        }
    }

    public static WebViewHolder getInstance() {
        if (instance == null) {
            synchronized (WebViewHolder.class) {
                if (instance == null) {
                    instance = new WebViewHolder();
                }
            }
        }
        return instance;
    }

    private WebView webView;

    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        // Replacing the view destroys the previous one first; passing null simply clears the
        // holder.
        destroy();
        this.webView = webView;
    }
}
