/*
 * Exposes read-only settings, with locale and remote configuration split into nested interfaces so
 * each can be handed out alone. The remote location groups arrive asynchronously as an RxJava
 * Single, so a caller must subscribe to get them.
 */
package app.core.settings;

import app.hooks.DateFormats;
import app.youtube.thumbnail.ThumbnailProvider;

import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocationGroup;

import java.util.ArrayList;

import io.reactivex.Single;

/**
 * Locale, cache-key and remote configuration settings that the request classes read, and the
 * formatting helpers the screens use.
 */
public interface SettingsProvider {

    LocaleSettings getLocaleSettings();

    RemoteConfig getRemoteConfig();

    /**
     * Together with the suffix this keys cached responses per user and locale.
     */
    String getCacheKeyPrefix();

    String getCacheKeySuffix();

    DateFormats getDateHelper();

    String formatThrowable(String message, Throwable error);

    ThumbnailProvider createPresenterFactory();

    interface LocaleSettings {
        String getLanguageCode();
    }

    interface RemoteConfig {
        /**
         * Emits once, either the list or an error, as any Single does.
         */
        Single<ArrayList<RemoteConfigLocationGroup>> getLocations();
    }
}
