package app.core.settings;

import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocationGroup;

import java.util.ArrayList;

import io.reactivex.Single;

/**
 * Locale, cache-key and remote configuration settings that the request classes read.
 */
public interface SettingsProvider {

    LocaleSettings getLocaleSettings();

    RemoteConfig getRemoteConfig();

    /**
     * Together with the suffix this keys cached responses per user and locale.
     */
    String getCacheKeyPrefix();

    String getCacheKeySuffix();

    interface LocaleSettings {
        String getLanguageCode();
    }

    interface RemoteConfig {
        Single<ArrayList<RemoteConfigLocationGroup>> getLocations();
    }
}
