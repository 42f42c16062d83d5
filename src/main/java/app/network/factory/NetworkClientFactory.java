/*
 * Builds a Retrofit client for the YouTube video API that has only a logging interceptor: it adds
 * no auth, language or app-type headers and uses a plain Gson with no custom adapters.
 */
package app.network.factory;

import com.google.gson.GsonBuilder;

import app.api.youtube.YoutubeApi;

import ee.syrenor.base.dto.AppLoggingType;

import app.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClientFactory {
    private final Logger log;

    public NetworkClientFactory() {
        this.log = Logger.forInstance(this);
    }

    /**
     * HTTP log lines go out at verbose level, unlike the Apollo client, which logs them at debug.
     */
    private void logMessage(String message) {
        this.log.verbose(message);
    }

    public YoutubeApi createYoutubeApi(String url, AppLoggingType loggingType) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> logMessage(message));
        // Same mapping as the Apollo client: None to NONE, Normal to BASIC, NormalWithRequestBody
        // to BODY; anything else, or null, stays NONE.
        HttpLoggingInterceptor.Level networkLogLevel = HttpLoggingInterceptor.Level.NONE;
        if (loggingType instanceof AppLoggingType.None) {
            networkLogLevel = HttpLoggingInterceptor.Level.NONE;
        } else if (loggingType instanceof AppLoggingType.Normal) {
            networkLogLevel = HttpLoggingInterceptor.Level.BASIC;
        } else if (loggingType instanceof AppLoggingType.NormalWithRequestBody) {
            networkLogLevel = HttpLoggingInterceptor.Level.BODY;
        }
        logging.setLevel(networkLogLevel);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connections and reads time out after 25 s and writes after 60 s, so reads get less time
        // than in the Apollo client.
        builder.connectTimeout((long) 25000, TimeUnit.MILLISECONDS);
        builder.readTimeout((long) 25000, TimeUnit.MILLISECONDS);
        builder.writeTimeout((long) 60000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(logging);
        OkHttpClient client = builder.build();
        GsonBuilder gsonBuilder = new GsonBuilder();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(url);
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
        // Each call builds a new client and proxy; nothing is cached.
        return retrofitBuilder.build().create(YoutubeApi.class);
    }

}
