/*
 * Renders a personal GUID as a QR code bitmap in the background and reports the outcome on the
 * event bus. highlight reads positions from the view metrics and encodes the GUID inside a Single,
 * wrapping success or failure in a QrResult. The result passes through the hooks' Rx transformer,
 * and the subscriber then posts a BaseResult.Success or BaseResult.Failure carrying the caller's
 * tag, so listeners can match results to requests by that tag.
 */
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

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class QrCodePresenter implements ActivityHighlighter {
  private final AppHooks modelAccess;

  /** Outcome of one encoding: the bitmap on success, otherwise the error. */
  private static final class QrResult {
    final Bitmap bitmap;
    final Throwable error;

    QrResult(Bitmap bitmap, Throwable error) {
      this.bitmap = bitmap;
      this.error = error;
    }
  }

  /**
   * Static accessor the anonymous callbacks use to reach modelAccess through QrCodePresenter.this.
   */
  public static final AppHooks getModelAccess(QrCodePresenter qrCodePresenter) {
    return qrCodePresenter.modelAccess;
  }

  public QrCodePresenter(AppHooks modelAccess) {
    Intrinsics.checkNotNullParameter(modelAccess, "modelAccess");
    this.modelAccess = modelAccess;
  }

  /**
   * The Disposable returned by subscribe is dropped, so the encoding cannot be cancelled from this
   * method.
   */
  @SuppressLint({"CheckResult"})
  @Override
  public void highlight(final String tag, final String personalGuid, Activity activity, View containerView) {
    Intrinsics.checkNotNullParameter(tag, "tag");
    Intrinsics.checkNotNullParameter(personalGuid, "personalGuid");
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(containerView, "containerView");
    // The first two entries of this array are passed to QrCodeEncoder.encodeAsBitmap after the
    // GUID.
    final int[] positions = modelAccess.getViewMetrics().findPositions(activity, containerView, 2);
    Single.create(new SingleOnSubscribe<QrResult>() {

      @Override
      public final void subscribe(SingleEmitter<QrResult> emitter) {
        QrResult result;
        Intrinsics.checkNotNullParameter(emitter, "emitter");

        // Failures are emitted through onSuccess as a QrResult carrying an error, so the Single
        // does not signal onError for encoding problems.
        try {
          Bitmap bitmap = QrCodeEncoder.encodeAsBitmap(QrCodePresenter.getModelAccess(QrCodePresenter.this).getContext(), personalGuid, positions[0], positions[1]);
          if (bitmap != null) {
            result = new QrResult(bitmap, null);
          } else {
            result = new QrResult(null, new IOException("Failed to create the code Bitmap."));
          }
          emitter.onSuccess(result);
        } catch (Exception e) {
          emitter.onSuccess(new QrResult(null, e));
        }
      }
    }).compose(modelAccess.<QrResult>getRxTransformer()).subscribe(new Consumer<QrResult>() {
      @Override
      public final void accept(QrResult result) {
        Bus analytics;
        BaseResult event;
        // A non-null bitmap is the success signal; the error field is not consulted in this
        // branch.
        if (result.bitmap != null) {
          analytics = QrCodePresenter.getModelAccess(QrCodePresenter.this).getEventBus();
          String eventTag = tag;
          String guid = personalGuid;
          event = new BaseResult.Success(eventTag, guid, result.bitmap);
        } else {
          analytics = QrCodePresenter.getModelAccess(QrCodePresenter.this).getEventBus();
          String eventTag = tag;
          Throwable cause = result.error;
          // Ensures that the Failure event always receives a non-null cause.
          if (cause == null) {
            cause = new IOException("QR code creation failed.");
          }
          event = new BaseResult.Failure(eventTag, cause);
        }
        analytics.post(event);
      }
    });
  }
}
