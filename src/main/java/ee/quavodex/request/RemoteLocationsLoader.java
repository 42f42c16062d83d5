/*
 * Supplies location groups from Firebase Remote Config. The constructor sets a minimum fetch
 * interval and, once those settings are applied, starts a background fetch-and-activate whose
 * result is only logged. getLocationGroups returns a Single that first fetches and activates,
 * blocking on the Play Services Task inside the subscription, and then parses the JSON string
 * stored under the locations key with Gson. The public static helpers give the anonymous inner
 * classes access to private state.
 */
package ee.quavodex.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.gson.GsonBuilder;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocationGroup;
import ee.quavodex.home.view.LocationGroupSource;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public final class RemoteLocationsLoader implements LocationGroupSource {

    private final FirebaseRemoteConfig remoteConfig;

    private final Logger logger;

    public RemoteLocationsLoader() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkNotNullExpressionValue(config, "FirebaseRemoteConfig.getInstance()");
        remoteConfig = config;
        logger = Logger.forObject(this);

        // The key is a fixed non-empty string, so this check passes and the settings are always
        // applied.
        if (hasConfig()) {
            // half a day, in seconds
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            builder.setMinimumFetchIntervalInSeconds(43200L);
            FirebaseRemoteConfigSettings settings = builder.build();
            Intrinsics.checkNotNullExpressionValue(settings, "FirebaseRemoteConfigSett\u2026                 .build()");
            config.setConfigSettingsAsync(
                    settings).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    // OnCompleteListener fires whether or not the settings task succeeded, so the
                    // background fetch starts either way.
                    triggerFetch(RemoteLocationsLoader.this);
                }
            });
        }

    }

    private final String getLocationsKey() {
        return "locations_estonia";
    }

    private final boolean hasConfig() {
        return !TextUtils.isEmpty((CharSequence) this.getLocationsKey());
    }

    /**
     * Subscribing runs Tasks.await, which blocks and throws IllegalStateException on the main
     * thread, so this Completable must be subscribed on a background thread.
     */
    private final Completable fetchAndActivate() {
        Completable completable = Completable.create(new CompletableOnSubscribe() {
            @Override
            public final void subscribe(CompletableEmitter emitter) {
                Intrinsics.checkNotNullParameter(emitter, "emitter");
                if (!isConfigEnabled(RemoteLocationsLoader.this)) {
                    getLogger(RemoteLocationsLoader.this).info("fetchAndActivate - skipping fetch, no config for this favor.");
                    emitter.onComplete();
                    return;
                }

                Task<Boolean> task = getRemoteConfig(RemoteLocationsLoader.this).fetchAndActivate();
                Intrinsics.checkNotNullExpressionValue(task, "remoteConfig.fetchAndActivate()");

                try {
                    getLogger(RemoteLocationsLoader.this).info("fetchAndActivate - fetching remote config ..");
                    // blocks until the task completes
                    Boolean success = Tasks.await(task);
                    Intrinsics.checkNotNullExpressionValue(success, "success");
                    // True means newly fetched values were activated; false means the activated
                    // values did not change. Both complete normally.
                    if (success) {
                        getLogger(RemoteLocationsLoader.this).info("fetchAndActivate - fetched and activated");
                    } else {
                        getLogger(RemoteLocationsLoader.this).info("fetchAndActivate - already up to date");
                    }

                    emitter.onComplete();
                } catch (ExecutionException executionError) {
                    getLogger(RemoteLocationsLoader.this).error(executionError, "fetchAndActivate error");
                    emitter.onError(executionError);
                } catch (InterruptedException interruption) {
                    getLogger(RemoteLocationsLoader.this).error(interruption, "fetchAndActivate error");
                    emitter.onError(interruption);
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(completable, "Completable.create { emi\u2026}\n            }\n        }");
        return completable;
    }

    /**
     * The string is read when the Single is subscribed, so it holds whatever values were activated
     * last; any Gson or cast exception is caught and sent through onError.
     */
    private final Single<ArrayList<RemoteConfigLocationGroup>> parseLocations() {
        Single single = Single.create(new SingleOnSubscribe<ArrayList<RemoteConfigLocationGroup>>() {
            @Override
            public final void subscribe(SingleEmitter<ArrayList<RemoteConfigLocationGroup>> emitter) {
                Intrinsics.checkNotNullParameter(emitter, "emitter");
                Throwable error;
                try {
                    // For example, a stored value of "[]" yields an empty list.
                    Object locations = (ArrayList) (new GsonBuilder()).create().fromJson(RemoteLocationsLoader.this.remoteConfig.getString(RemoteLocationsLoader.this.getLocationsKey()), (new LocationGroupListType()).getType());
                    Intrinsics.checkNotNullExpressionValue(locations, "GsonBuilder()\n          \u2026ocationGroup>>() {}.type)");
                    emitter.onSuccess((ArrayList) locations);
                } catch (Throwable caught) {
                    error = caught;
                    emitter.onError(error);
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(single, "Single.create { emitter \u2026}\n            }\n        }");
        return single;
    }

    @SuppressLint({"CheckResult"})
    private final void fetchAndActivateInBackground() {
        // Subscribing on the io scheduler keeps the blocking await off the main thread; the
        // logging callbacks then run on the main thread. The returned Disposable is dropped, which
        // is what the lint suppression covers.
        this.fetchAndActivate().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public final void run() {
                getLogger(RemoteLocationsLoader.this).info("fetchAndActivateAsync success");
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                getLogger(RemoteLocationsLoader.this).error(error, "fetchAndActivateAsync failed");
            }
        });
    }

    @Override
    public Single<ArrayList<RemoteConfigLocationGroup>> getLocationGroups() {
        // andThen subscribes to the parse only after the Completable completes, so a skipped fetch
        // or an up-to-date one still parses the current values. No scheduler is set here, so the
        // caller's subscribeOn decides where the blocking await runs.
        Single single = this.fetchAndActivate().andThen(this.parseLocations());
        Intrinsics.checkNotNullExpressionValue(single, "fetchAndActivate().andThen(parseLocations())");
        return single;
    }

    /**
     * The static helpers below expose private members to the anonymous inner classes.
     */
    public static final void triggerFetch(RemoteLocationsLoader loader) {
        loader.fetchAndActivateInBackground();
    }

    public static final String locationsKeyOf(RemoteLocationsLoader loader) {
        return loader.getLocationsKey();
    }

    public static final boolean isConfigEnabled(RemoteLocationsLoader loader) {
        return loader.hasConfig();
    }

    public static final Logger getLogger(RemoteLocationsLoader loader) {
        return loader.logger;
    }

    public static final FirebaseRemoteConfig getRemoteConfig(RemoteLocationsLoader loader) {
        return loader.remoteConfig;
    }
}
