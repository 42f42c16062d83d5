/*
 * A facade that implements AppModel by forwarding each call to an AppHooks delegate held in
 * modelAccess. SingletonHolder.getInstance lazily creates one shared facade, and setModelAccess
 * must then install the delegate before any other method is used. Until then, most methods throw
 * UninitializedPropertyAccessException naming "mainModelAccess". The facade adds no behaviour of
 * its own: arguments and return values pass through unchanged.
 */
package app.facade;

import android.content.Context;

import app.hooks.ActivityHighlighter;
import app.hooks.AppHooks;
import app.hooks.DateFormats;
import app.hooks.DeviceInfo;
import app.hooks.ErrorMessages;
import app.hooks.TextFormatter;
import app.hooks.ViewMetrics;

import io.reactivex.SingleTransformer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;

public final class AppFacade implements AppModel {
    public static final SingletonHolder holder = new SingletonHolder(null);
    /**
     * Shared facade created on the first getInstance call; it stays set for the life of the
     * process.
     */
    private static AppFacade instance;
    /**
     * Null until setModelAccess runs; every forwarding method reads it at call time.
     */
    private AppHooks modelAccess;

    /**
     * May be called again to swap the delegate; later calls on any method go to the new one.
     */
    public final void setModelAccess(AppHooks appHooks) {
        Intrinsics.checkNotNullParameter(appHooks, "mainModelAccess");
        this.modelAccess = appHooks;
    }

    @Override
    public ErrorMessages getErrorMessages() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            // Intrinsics.throwUninitializedPropertyAccessException is expected to throw; this line only tells the compiler the branch cannot fall
            // through.
            throw null;
        }
        return appHooks.getErrorMessages();
    }

    @Override
    public TextFormatter getTextFormatter() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getTextFormatter();
    }

    @Override
    public <T> SingleTransformer<T, T> getRxTransformer() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getRxTransformer();
    }

    @Override
    public Context getContext() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getContext();
    }

    @Override
    public void register(Object obj) {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        appHooks.register(obj);
    }

    @Override
    public boolean hasLoyaltyStatus(boolean z) {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.hasLoyaltyStatus(z);
    }

    @Override
    public void requestLoyaltyStatus(String str, boolean z) {
        AppHooks appHooks;
        // The tag is checked before the delegate, so a null tag fails with a null-argument error
        // even when no delegate is set yet.
        Intrinsics.checkNotNullParameter(str, "requestTag");
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        appHooks.requestLoyaltyStatus(str, z);
    }

    @Override
    public void unregister(Object obj) {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        appHooks.unregister(obj);
    }

    @Override
    public String getLanguage() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getLanguage();
    }

    @Override
    public ViewMetrics getViewMetrics() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getViewMetrics();
    }

    @Override
    public com.squareup.otto.Bus getEventBus() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getEventBus();
    }

    @Override
    public BigDecimal getAmount() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getAmount();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getDeviceInfo();
    }

    @Override
    public DateFormats getDateFormats() {
        AppHooks appHooks;
        AppHooks appHooks2 = this.modelAccess;
        if (appHooks2 != null) {
            appHooks = appHooks2;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
        return appHooks.getDateFormats();
    }

    /**
     * Access point for the shared AppFacade; the constructor taking DefaultConstructorMarker ignores its argument and
     * exists only to build the public holder field.
     */
    public static final class SingletonHolder {
        private SingletonHolder() {
        }

        public SingletonHolder(DefaultConstructorMarker marker) {
            this();
        }

        // Lazily creates the shared facade on first access.
        public final AppFacade getInstance() {
            // The first call creates a facade with no delegate, so callers must follow it with
            // setModelAccess before using it.
            if (AppFacade.instance == null) {
                AppFacade.instance = new AppFacade();
            }
            AppFacade appFacade = AppFacade.instance;
            // The field was just assigned if it was null, so this check passes and getInstance
            // never returns null.
            Intrinsics.checkNotNull(appFacade);
            return appFacade;
        }
    }

    @Override
    public void requestLoyaltyMemberships(String requestTag) {
        // Calls the delegate directly without the uninitialized check used by the other methods;
        // before setModelAccess this throws NullPointerException.
        modelAccess.requestLoyaltyMemberships(requestTag);
    }

    @Override
    public ActivityHighlighter getHighlighter() {
        // Like requestLoyaltyMemberships, this reads modelAccess directly and throws
        // NullPointerException if no delegate is set.
        return modelAccess.getHighlighter();
    }
}
