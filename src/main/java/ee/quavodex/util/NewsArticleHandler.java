package ee.quavodex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;
import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.R;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.NewsBrowserActivity;

/**
 * Stateless singleton reached through INSTANCE; the private constructor stops any other instances
 * from being created.
 */
public final class NewsArticleHandler {

    public static final NewsArticleHandler INSTANCE = new NewsArticleHandler();

    /**
     * This field must stay below INSTANCE, because static fields are set up in the order they are
     * written. If the two were swapped, Logger.getInstance would receive null.
     */
    private static final Logger log = Logger.getInstance(INSTANCE);

    private NewsArticleHandler() {
    }

    /**
     * Handle the specified news article as appropriate. This might involve launching a
     * WebView browser, opening an external browser showing a URL, or opening an Activity.
     *
     * @param activity caller activity
     * @param article  news article
     */
    public void handle(Activity activity, MarkusNewsArticle article) {
        // Only command types 1 to 3 lead to an action. Any other value is logged, and the user
        // sees no response to the tap.
        switch (article.getCheckedCommandType()) {
            case 1:
                openInInternalWebView(activity, article);
                break;
            case 2:
                openInExternalBrowser(activity, article);
                break;
            case 3:
                //Open the event details page of the article's event.
                openEventDetailsPage(activity, article);
                break;
            default:
                log.warn("handle - unable to handle article: " + article);
                break;
        }
    }

    /**
     * Open the event details page for the article's event.
     *
     * @param activity activity
     * @param article  news article
     */
    private void openEventDetailsPage(Activity activity, MarkusNewsArticle article) {
        log.debug("loadNewsArticleAsAnEventDetailsPage");

        //Start EventDetailsActivity with only the event ID.
        String eventIdString = CinemaDisplayUtils.toFilmPrintId(article.getEventID());
        // The event ID is passed twice, once as its string form and once as the raw value, because
        // EventDetailsActivity.start takes both.
        EventDetailsActivity.start(activity, eventIdString, article.getEventID(), null, false);
    }

    /**
     * Open the news article in the system's external browser, e.g. Chrome for Android, etc.
     *
     * @param context context
     * @param article news article
     */
    private void openInExternalBrowser(Context context, MarkusNewsArticle article) {
        log.debug("loadNewsArticleInExternalBrowser");

        String url = article.getCommandURL();

        // Used as the title of the app chooser that lets the user pick a browser for the URL.
        String selectApp = context.getString(R.string.text_open_link);
        IntentLauncher.instance.startBrowser(context, selectApp, url);
    }

    /**
     * Open the news article in this app's internal web view browser.
     *
     * @param activity caller activity
     * @param article  news article
     */
    private void openInInternalWebView(Activity activity, MarkusNewsArticle article) {
        log.debug("loadNewsArticleInInternalWebView");

        //Open the command URL using the internal WebView browser of this app.
        Intent newActivity = new Intent(activity, NewsBrowserActivity.class);
        //Save the news article as an object in the intent bundle.
        newActivity.putExtra("ee.quavodex.NewsArticle", article);
        // This is started from the caller's Activity, so the new screen joins the caller's task.
        activity.startActivity(newActivity);
    }
}
