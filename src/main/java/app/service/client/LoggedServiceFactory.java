/*
 * Builds a VideoInfoApi Retrofit client whose only interceptor logs HTTP traffic at verbose level.
 * The log detail follows AppLoggingType. The scalars converter means responses come back as raw
 * strings or primitives rather than parsed JSON objects. No authentication or language headers are
 * added.
 */
package app.service.client;

import app.youtube.api.VideoInfoApi;

import app.logging.Logger;

import ee.syrenor.base.dto.AppLoggingType;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import retrofit2.Retrofit;

public class LoggedServiceFactory {

    private final Logger log = Logger.forObject(this);

    /**
     * The messages from the HTTP logger are sent to verbose, so they appear only when verbose
     * logging is enabled.
     */
    private void logMessage(String message) {
        log.verbose(message);
    }

    public VideoInfoApi createService(String baseUrl, AppLoggingType loggingType) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> logMessage(message));
        // Normal maps to BASIC, NormalWithRequestBody maps to BODY, and None or any other subtype
        // disables logging.
        loggingInterceptor.setLevel(
                loggingType instanceof AppLoggingType.None ? HttpLoggingInterceptor.Level.NONE
                : loggingType instanceof AppLoggingType.Normal ? HttpLoggingInterceptor.Level.BASIC
                : loggingType instanceof AppLoggingType.NormalWithRequestBody ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.connectTimeout(25000, TimeUnit.MILLISECONDS);
        // The read timeout is 25 s here, shorter than the 40 s used by the client built in
        // MagentoServiceFactory.
        httpClient.readTimeout(25000, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(60000, TimeUnit.MILLISECONDS);

        httpClient.addInterceptor(loggingInterceptor);

        OkHttpClient client = httpClient.build();

        // With only ScalarsConverterFactory registered, the interface methods can use only String,
        // primitive or boxed types for bodies and results.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();
        return retrofit.create(VideoInfoApi.class);
    }

}
