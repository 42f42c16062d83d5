/*
 * Contract for turning network failures, server errors and error responses into user-facing text,
 * each built from a base message.
 */
package app.hooks;

import android.content.Context;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;

public interface ErrorMessages {
    String forNetworkError(Context acontext, String baseMessage, RetrofitError error);
    String forErrorResponse(Context context, String baseMessage, ErrorResponse errorResponse);
    String forServerError(Context context, String baseMessage, RetrofitError error);
}
