/*
 * Turns Retrofit's two callback paths into onSuccess and onError. A response whose isSuccessful()
 * is true (HTTP 2xx) goes to onSuccess with its body. Any other response becomes an HTTP
 * RetrofitError built from the final request URL. A transport failure becomes a network error when
 * it is an IOException and an unexpected error otherwise, using the call's URL.
 */
package ee.quavodex.image.request;

import ee.syrenor.base.dto.RetrofitError;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {


    public abstract void onSuccess(T response, Response<T> call);

    public abstract void onError(RetrofitError error);

    /**
     * Returns null, rather than throwing, when the call or any part of its request is missing.
     */
    private String extractUrl(Call<T> call) {
        return call != null && call.request() != null && call.request().url() != null
                ? call.request().url().toString()
                : null;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful() picks success; other responses become HTTP errors carrying the request URL.
        if (response.isSuccessful()) {
            // The body can be null even on success, for example on a 204 response.
            onSuccess(response.body(), response);

        } else {
            // HTTP error
            final RetrofitError error = RetrofitError.httpError(response.raw().request().url().toString(), response, null);
            onError(error);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        boolean isNetwork = t instanceof IOException;
        String url = extractUrl(call);

        final RetrofitError error =
                isNetwork
                        ? RetrofitError.networkError(url, (IOException) t)
                        : RetrofitError.unexpectedError(url, t);

        onError(error);
    }

}
