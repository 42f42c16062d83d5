/*
 * Creates an ApolloApi proxy over OkHttp with fixed timeouts, Gson conversion, and request logging
 * whose level of detail depends on the AppLoggingType.
 */
package app.network.service;

import com.google.gson.GsonBuilder;

import app.api.apollo.ApolloApi;

import ee.syrenor.base.dto.AppLoggingType;

import app.logging.Logger;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit ApolloApi client with HTTP logging routed to the named logger.
 */
public class ApiServiceFactory {
  private final Logger logger = Logger.forTag("ExampleTheatreWebAPI");

  private void logMessage(String message) {
    logger.verbose(message);
  }

  public ApolloApi createService(String baseUrl, AppLoggingType loggingType) {
    // Each logged line goes to the verbose level of this class's logger.
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> logMessage(message));
    // None maps to NONE, Normal to BASIC and NormalWithRequestBody to BODY; any other type, and
    // null, falls back to NONE.
    HttpLoggingInterceptor.Level level = (HttpLoggingInterceptor.Level)(loggingType instanceof AppLoggingType.None ? HttpLoggingInterceptor.Level.NONE : loggingType instanceof AppLoggingType.Normal ? HttpLoggingInterceptor.Level.BASIC : loggingType instanceof AppLoggingType.NormalWithRequestBody ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    httpLoggingInterceptor.setLevel(level);
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // Connects and reads each allow 25 seconds, and writes allow 60 seconds.
    builder.connectTimeout(25000L, TimeUnit.MILLISECONDS);
    builder.readTimeout(25000L, TimeUnit.MILLISECONDS);
    builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
    builder.addInterceptor(httpLoggingInterceptor);
    OkHttpClient client = builder.build();
    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    // Retrofit rejects a base URL whose path does not end in a slash, throwing
    // IllegalArgumentException.
    retrofitBuilder.baseUrl(baseUrl);
    retrofitBuilder.client(client);
    retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()));
    Retrofit retrofit = retrofitBuilder.build();
    // A new client and proxy are built on every call, and nothing is cached.
    return (ApolloApi)retrofit.create(ApolloApi.class);
  }
}
