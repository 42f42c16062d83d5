package ee.quavodex.image.request;

import ee.syrenor.base.dto.RetrofitError;

import java.io.IOException;

import l.b_2;
import l.d_2;
import l.r;

public abstract class ApiCallback<T> implements d_2<T> {


    public abstract void onSuccess(T response, r<T> call);

    public abstract void onError(RetrofitError error);

    private String extractUrl(b_2<T> call) {
        // Any missing part of the request gives a null URL instead of an exception.
        return call != null && call.d() != null && call.d().i() != null
                ? call.d().i().toString()
                : null;
    }

    @Override
    public void a(b_2<T> call, r<T> response) {
        // e() picks success; other responses become HTTP errors carrying the request URL.
        if (response.e()) {
            onSuccess(response.a(), response);

        } else {
            // HTTP error
            final RetrofitError error = RetrofitError.httpError(response.g().v().i().toString(), response, null);
            onError(error);
        }
    }

    @Override
    public void b(b_2<T> call, Throwable t) {
        // IOException counts as a network error; anything else is unexpected.
        boolean isNetwork = t instanceof IOException;
        String url = extractUrl(call);

        final RetrofitError error =
                isNetwork
                        ? RetrofitError.networkError(url, (IOException) t)
                        : RetrofitError.unexpectedError(url, t);

        onError(error);
    }

}
