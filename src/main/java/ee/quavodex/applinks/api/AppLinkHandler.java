package ee.quavodex.applinks.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.quavodex.activity.BaseActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.applink.AppLink;
import ee.quavodex.fragment.EventDetailsFragment;

/**
 * Handles links and actions which are triggered from the outside.
 */
public interface AppLinkHandler {

    /**
     * Opens an app link.
     * @param context the context
     * @param type link type
     * @param eventId event id
     * @param showId show time id
     */
    public void handleLinkOpen(Context context, String type, long eventId, long showId);

    /**
     * Called with a new intent that reaches an already running MainActivity.
     */
    public void handleNewIntent(final MainActivity owner, Intent intent);

    /**
     * Saves the opened link into the given state bundle.
     * @param savedInstanceState saved instance state
     * @param link the {@link AppLink} which has been opened
     * @return the resulting Bundle
     */
    public Bundle saveAppLinkState(Bundle savedInstanceState, AppLink link);

    /**
     * Returns a boolean that tells the caller whether the selection was handled here.
     */
    public boolean handleShowtimeSelection(final EventDetailsFragment owner, final long eventId, final long showId);

    /**
     * Returns whether this handler used the dialog event, so the caller can tell if the event was
     * taken.
     */
    public boolean consumeDialogEvent(DialogEvent event);

    public void handleActivityResult(FragmentActivity owner, int requestCode, int resultCode, Intent data);

    /**
     * Receives dialog results in the context of the given activity.
     */
    public void handleDialogResult(BaseActivity owner, DialogEvent event);
}
