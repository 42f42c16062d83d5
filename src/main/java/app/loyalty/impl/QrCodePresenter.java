package app.loyalty.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.event.BaseResult;
import app.hooks.ActivityHighlighter;
import app.hooks.AppHooks;
import app.util.QrCodeEncoder;

import com.squareup.otto.Bus;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import h.e_2;
import h.f_2;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

/**
 * Builds a QR bitmap for personalGuid off the subscriber's thread and reports the outcome as a
 * BaseResult through the analytics hook.
 */
public final class QrCodePresenter implements ActivityHighlighter {
  private final AppHooks modelAccess;

  public static final AppHooks getModelAccess(QrCodePresenter qrCodePresenter) {
    return qrCodePresenter.modelAccess;
  }

  public QrCodePresenter(AppHooks modelAccess) {
    Intrinsics.checkNotNullParameter(modelAccess, "modelAccess");
    this.modelAccess = modelAccess;
  }

  @SuppressLint({"CheckResult"})
  @Override
  public void highlight(final String tag, final String personalGuid, Activity activity, View containerView) {
    Intrinsics.checkNotNullParameter(tag, "tag");
    Intrinsics.checkNotNullParameter(personalGuid, "personalGuid");
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(containerView, "containerView");
    // Asks the log hook for positions with 2 as its last argument; [0] and [1] become the bitmap
    // width and height for the encoder.
    final int[] positions = modelAccess.getLog().findPositions(activity, containerView, 2);
    Single.c(new SingleOnSubscribe<e_2<? extends Bitmap>>() {

      @Override
      public final void a(SingleEmitter<e_2<? extends Bitmap>> emitter) {
        e_2 result;
        Intrinsics.checkNotNullParameter(emitter, "emitter");

        // Any exception, including a bad positions array, is wrapped into a failure result and
        // emitted, so the stream carries success and failure as values rather than as errors.
        try {
          Bitmap bitmap = QrCodeEncoder.encodeAsBitmap(QrCodePresenter.getModelAccess(QrCodePresenter.this).getContext(), personalGuid, positions[0], positions[1]);
          e_2.a_2 companion;
          if (bitmap != null) {
            companion = e_2.f;
            e_2.b(bitmap);
            result = e_2.a(bitmap);
          } else {
            companion = e_2.f;
            // A null bitmap from the encoder counts as a failure.
            Object failure = f_2.a(new IOException("Failed to create the code Bitmap."));
            e_2.b(failure);
            result = e_2.a(failure);
          }
          emitter.b(result);
        } catch (Exception e) {
          e_2.a_2 companion = e_2.f;
          Object failure = f_2.a(e);
          e_2.b(failure);
          emitter.b(e_2.a(failure));
        }
      }
    }).b(modelAccess.getRxTransformer()).h(new Consumer<e_2<? extends Bitmap>>() {
      @Override
      public final void d(e_2<? extends Bitmap> result) throws Throwable {
        Bus analytics;
        BaseResult event;
        if (e_2.f(result.h())) {
          analytics = QrCodePresenter.getModelAccess(QrCodePresenter.this).getAnalytics();
          String eventTag = tag;
          String guid = personalGuid;
          Object value = result.h();
          f_2.b(value);
          event = new BaseResult.Success(eventTag, guid, (Bitmap) value);
        } else {
          analytics = QrCodePresenter.getModelAccess(QrCodePresenter.this).getAnalytics();
          String eventTag = tag;
          Throwable cause = e_2.d(result.h());
          // Falls back to a generic exception so Failure always carries a non-null cause.
          if (cause == null) {
            cause = new IOException("QR code creation failed.");
          }
          event = new BaseResult.Failure(eventTag, cause);
        }
        analytics.i(event);
      }
    });
  }
}
