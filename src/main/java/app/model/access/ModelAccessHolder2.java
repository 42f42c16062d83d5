/*
 * Process-wide holder that forwards the AppHooks calls to a delegate set after construction. The
 * shared instance comes from Companion.getOrCreate, which creates it on first use.
 * setMainModelAccess must then be called before any forwarding method, because the delegate field
 * stays null until then. Most overrides read the field, throw an uninitialized-property exception
 * if it is unset, and otherwise return the delegate's result unchanged. createPresenterFactory is
 * the only override that does not touch the delegate.
 */
package app.model.access;

import android.content.Context;

import app.hooks.ActivityHighlighter;
import app.hooks.AppHooks;
import app.hooks.DateFormats;
import app.hooks.DeviceInfo;
import app.hooks.ErrorMessages;
import app.hooks.TextFormatter;
import app.hooks.ViewMetrics;
import app.youtube.thumbnail.ThumbnailProvider;
import app.youtube.thumbnail.YoutubeThumbnailProvider;

import com.squareup.otto.Bus;

import io.reactivex.SingleTransformer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;

public final class ModelAccessHolder2 implements ModelAccessProvider {
  /**
   * Companion holding getOrCreate; it is created once, when the class is initialized.
   */
  public static final Companion companion = new Companion(null);

  /**
   * Shared instance, null until getOrCreate or setInstance assigns it; setInstance can also
   * replace it or clear it.
   */
  private static ModelAccessHolder2 instance;
  /**
   * Delegate for the forwarding calls; it is null until setMainModelAccess runs and may be
   * replaced by a later call.
   */
  private AppHooks mainModelAccess;

  public static final ModelAccessHolder2 getInstance() {
    return instance;
  }

  public static final void setInstance(ModelAccessHolder2 modelAccessHolder2) {
    instance = modelAccessHolder2;
  }

  /**
   * Rejects null, so once the delegate is set it cannot be cleared through this method.
   */
  public final void setMainModelAccess(AppHooks mainModelAccess) {
    Intrinsics.checkNotNullParameter(mainModelAccess, "mainModelAccess");
    this.mainModelAccess = mainModelAccess;
  }

  public ModelAccessHolder2() {}

  @Override
  public boolean hasLoyaltyStatus(boolean origins) {
    AppHooks appHooks = mainModelAccess;
    // Every forwarding method does this check: if mainModelAccess was never set, Intrinsics.throwUninitializedPropertyAccessException is called
    // with the field name and nothing is forwarded.
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      // Only reached if Intrinsics.throwUninitializedPropertyAccessException returns; the method then still ends by throwing rather than
      // returning a value.
      throw null;
    }
    // Passes the flag straight through; the result is whatever the delegate reports.
    return appHooks.hasLoyaltyStatus(origins);
  }

  @Override
  public BigDecimal getAmount() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getAmount();
  }

  @Override
  public DeviceInfo getDeviceInfo() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getDeviceInfo();
  }

  @Override
  public String getLanguage() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getLanguage();
  }

  @Override
  public <T> SingleTransformer<T, T> getRxTransformer() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getRxTransformer();
  }

  @Override
  public void requestLoyaltyStatus(String requestTag, boolean b) {
    // requestTag is checked for null before the delegate check, so a null tag fails even when the
    // delegate is unset.
    Intrinsics.checkNotNullParameter(requestTag, "requestTag");
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    appHooks.requestLoyaltyStatus(requestTag, b);
  }

  @Override
  public ErrorMessages getErrorMessages() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getErrorMessages();
  }

  @Override
  public Context getContext() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getContext();
  }

  @Override
  public DateFormats getDateFormats() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getDateFormats();
  }

  @Override
  public void unregister(Object obj) {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    appHooks.unregister(obj);
  }

  @Override
  public Bus getEventBus() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getEventBus();
  }

  @Override
  public void register(Object builder) {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    appHooks.register(builder);
  }

  @Override
  public ViewMetrics getViewMetrics() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getViewMetrics();
  }

  @Override
  public TextFormatter getTextFormatter() {
    AppHooks appHooks = mainModelAccess;
    if (appHooks == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mainModelAccess");
      throw null;
    }
    return appHooks.getTextFormatter();
  }

  /**
   * Builds a new YoutubeThumbnailProvider on each call and works before setMainModelAccess has
   * run.
   */
  @Override
  public ThumbnailProvider createPresenterFactory() {
    return new YoutubeThumbnailProvider();
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * The first call stores a new holder in instance, and later calls return that same object; for
     * example, two calls from startup code yield one holder.
     */
    public final ModelAccessHolder2 getOrCreate() {
      if (ModelAccessHolder2.getInstance() == null) {
        ModelAccessHolder2.setInstance(new ModelAccessHolder2());
      }
      ModelAccessHolder2 holder = ModelAccessHolder2.getInstance();
      Intrinsics.checkNotNull(holder);
      return holder;
    }

    /**
     * Extra constructor taking a DefaultConstructorMarker, which the static field initializer
     * calls with null.
     */
    public Companion(DefaultConstructorMarker marker) {
       this();
    }
  }

  /**
   * Unlike the methods above, this calls the delegate directly, so an unset delegate surfaces as a
   * NullPointerException.
   */
  @Override
  public void requestLoyaltyMemberships(String requestTag) {
    mainModelAccess.requestLoyaltyMemberships(requestTag);
  }

  /**
   * Makes the same direct call as requestLoyaltyMemberships and returns whatever highlighter the
   * delegate holds.
   */
  @Override
  public ActivityHighlighter getHighlighter() {
    return mainModelAccess.getHighlighter();
  }
}
