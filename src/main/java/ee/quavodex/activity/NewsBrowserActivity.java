/*
 * Displays one news article, passed as a serializable extra, inside a WebView. It assembles an
 * HTML page from the title, an optional lead and the content, links a stylesheet from the app
 * assets and loads it with no base URL. Link taps for phone, web and mail are handed to other apps
 * through IntentLauncher rather than loaded in place. On each configuration change the toolbar
 * view is removed and inflated again, then its title and back icon are restored.
 */
package ee.quavodex.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;

import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.R;
import ee.quavodex.util.IntentLauncher;

public class NewsBrowserActivity extends BaseActivity {

    private ViewGroup rootLayout;
    private WebView webView;
    private ProgressView progressView;

    private MarkusNewsArticle article;
    private String title;

    /**
     * Does nothing before onCreate has set rootLayout. Index 0 puts the new toolbar first in the
     * root layout, where the old one was removed from.
     */
    private void rebuildToolbar() {
        if (rootLayout == null) {
            return;
        }

        final View existingToolbar = rootLayout.findViewById(R.id.toolbar);

        if (existingToolbar != null) {
            rootLayout.removeView(existingToolbar);
        }

        final Toolbar newToolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.include_toolbar, rootLayout, false);
        rootLayout.addView(newToolbar, 0);

        // The inherited field must point at the new view so that setToolbarTitle and getToolbar
        // act on it and not on the removed one.
        toolbar = newToolbar;
        setToolbarTitle(title);
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    private void setProgressVisible(final boolean isVisible) {
        // progressView is assigned in onCreate after the article check, before the WebView can
        // fire its callbacks.
        progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        rebuildToolbar();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_activity_layout);

        rootLayout = (ViewGroup) findViewById(R.id.layout_generic_root);

        if (getIntent().getExtras() != null) {
            article = (MarkusNewsArticle) getIntent().getExtras().getSerializable("ee.quavodex.NewsArticle");

        }

        // With no article there is nothing to render; the return keeps the code below from reading
        // a null article.
        if (article == null) {
            log.logError("onCreate: ARTICLE IS EMPTY");
            finish();
            return;
        }

        progressView = (ProgressView) rootLayout.findViewById(R.id.progress);

        webView = (WebView) findViewById(R.id.webview_payment_browser);
        webView.setWebViewClient(new ArticleWebViewClient());

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // no cache, load from the network every time


        title = article.getTitle();

        // The stylesheet is loaded from the app's assets
        final StringBuilder htmlContent = new StringBuilder();
        // The title, lead and content are inserted as raw HTML without escaping, so any markup
        // they hold is rendered.
        htmlContent.append("<HTML><HEAD>" + "<LINK href=\"file:///android_asset/news_browser.css\" " + "type=\"text/css\" rel=\"stylesheet\"/>"
                + "</HEAD><body>");
        htmlContent.append("<h1>").append(title).append("</h1>");
        htmlContent.append("</br>");

        // An empty lead skips the h2 block and its line break.
        if (!TextUtils.isEmpty(article.getHtmlLead())) {
            htmlContent.append("<h2>").append(article.getHtmlLead()).append("</h2>");
            htmlContent.append("</br>");
        }

        htmlContent.append(article.getHtmlContent()).append("</body></HTML>");

        webView.loadDataWithBaseURL(null, htmlContent.toString(), "text/html", "UTF-8", null);

        // Runs after the title field is set, since rebuildToolbar reads it for the toolbar title.
        rebuildToolbar();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // webView stays null if onCreate finished early. A failure here is caught and logged so
        // the activity's pause still completes.
        if (webView != null) {
            try {
                webView.onPause();
            } catch (final Exception e) {
                log.logError("onPause");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the WebView processing stopped in onPause, again catching and logging any
        // failure.
        if (webView != null) {
            try {
                webView.onResume();
            } catch (final Exception e) {
                log.logError("onResume");
            }
        }
    }

    /* WebView client that hands special links to other apps:
        1) Make call; 2) Send email; 3) Open link;
    * */
    private class ArticleWebViewClient extends WebViewClient {

        // Loading of the url has been finished
        @Override
        public void onPageFinished(final WebView view, final String url) {
            log.logInfo("onPageFinished: " + url);
            super.onPageFinished(view, url);

            // Paired with onPageStarted, the progress view is visible only while a page is
            // loading.
            setProgressVisible(false);
        }

        // Called when the url starts loading
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            log.logInfo("onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);

            setProgressVisible(true);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            log.logError("onReceivedError - failingUrl: " + failingUrl + ", errorCode: " + errorCode + ", description: " + description);
            // Load errors are only logged; the base class handling is unchanged.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            log.logError("onReceivedSslError: " + error);
            // The base implementation cancels the load, so a page with a certificate error is not
            // shown.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            log.logInfo("shouldOverrideUrlLoading: " + url);

            // Returning true after each hand-off keeps the WebView from loading the link itself;
            // an http or https link therefore opens outside and the article stays on screen.
            if (url.startsWith("tel:")) {
                IntentLauncher.instance.startCall(NewsBrowserActivity.this, getString(R.string.text_make_call), url);
                return true;
            }

            if (url.startsWith("http:") || url.startsWith("https:")) {
                IntentLauncher.instance.startBrowser(NewsBrowserActivity.this, getString(R.string.text_open_link), url);
                return true;
            }

            if (url.startsWith("mailto:")) {
                IntentLauncher.instance.sendMail(NewsBrowserActivity.this, getString(R.string.text_send_email), url);
                return true;
            }

            // Any other scheme falls to the default handling, which lets the WebView load it.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
