/*
 * Holds one process-wide AppHooks object and forwards each interface call to the delegate set
 * through setMainModelAccess. Callers get the shared proxy through Companion.getInstance, which
 * creates it on first use, and setInstance can replace it. Until setMainModelAccess has run, the
 * checked delegating methods throw Kotlin's uninitialized-property exception naming
 * mainModelAccess. The delegate must therefore be wired in before any hook is used.
 */
package app.model;

import android.content.Context;

import app.hooks.ActivityHighlighter;
import app.hooks.AppHooks;
import app.hooks.DateFormats;
import app.hooks.DeviceInfo;
import app.hooks.ErrorMessages;
import app.hooks.TextFormatter;
import app.hooks.ViewMetrics;

import com.squareup.otto.Bus;
import io.reactivex.SingleTransformer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;

public final class MainModelProxy implements AppHooks {
    /**
     * The shared proxy stays null until Companion.getInstance or setInstance assigns it.
     */
    private static MainModelProxy instance;
    public static final Companion Companion = new Companion(null);
    /**
     * The real AppHooks that each forwarding method reads. It has no value until
     * setMainModelAccess runs.
     */
    private AppHooks mainModel;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Creates the proxy only when none is stored and then returns the stored one, so repeated
         * calls yield the same object. If the result is null, checkNotNull throws instead of
         * returning it.
         */
        public final MainModelProxy getInstance() {
            if (MainModelProxy.getInstance() == null) {
                MainModelProxy.setInstance(new MainModelProxy());
            }
            MainModelProxy new_instance = MainModelProxy.getInstance();
            Intrinsics.checkNotNull(new_instance);
            return new_instance;
        }
    }

    /**
     * Unlike Companion.getInstance, this never creates the proxy, so it returns null before the
     * first creation.
     */
    public static final MainModelProxy getInstance() {
        return instance;
    }

    /**
     * Overwrites the shared proxy. Passing null makes the next Companion.getInstance build a fresh
     * proxy, and that proxy's delegate is unset again.
     */
    public static final void setInstance(MainModelProxy mainModelProxy) {
        instance = mainModelProxy;
    }

    @Override
    public ErrorMessages getErrorMessages() {
        // Reads the field into a local once and then forwards the call. The checked methods below
        // follow the same pattern.
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getErrorMessages();
        }
        // The message names mainModelAccess, the setter's parameter. The throw null after this
        // line is never reached; it only ends the branch so the method needs no return value.
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public TextFormatter getTextFormatter() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getTextFormatter();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public <T> SingleTransformer<T, T> getRxTransformer() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getRxTransformer();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public Context getContext() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getContext();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public void register(Object event) {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            appHooks.register(event);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
    }

    @Override
    public void requestLoyaltyStatus(String requestTag, boolean isActive) {
        // Rejects a null requestTag with an exception before the delegate is even checked.
        Intrinsics.checkNotNullParameter(requestTag, "requestTag");
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            appHooks.requestLoyaltyStatus(requestTag, isActive);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getDeviceInfo();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public Bus getEventBus() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getEventBus();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    /**
     * Must run before any hook call. A null argument is rejected, so once set, the delegate cannot
     * be cleared through this method.
     */
    public final void setMainModelAccess(AppHooks mainModelAccess) {
        Intrinsics.checkNotNullParameter(mainModelAccess, "mainModelAccess");
        this.mainModel = mainModelAccess;
    }

    @Override
    public boolean hasLoyaltyStatus(boolean defaultValue) {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.hasLoyaltyStatus(defaultValue);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public void unregister(Object event) {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            appHooks.unregister(event);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
            throw null;
        }
    }

    @Override
    public String getLanguage() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getLanguage();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public ViewMetrics getViewMetrics() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getViewMetrics();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public BigDecimal getAmount() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getAmount();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public DateFormats getDateFormats() {
        AppHooks appHooks = this.mainModel;
        if (appHooks != null) {
            return appHooks.getDateFormats();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
        throw null;
    }

    @Override
    public void requestLoyaltyMemberships(String requestTag) {
        mainModel.requestLoyaltyMemberships(requestTag);
    }

    @Override
    public ActivityHighlighter getHighlighter() {
        return mainModel.getHighlighter();
    }
}
