package app.network.service;

import com.google.gson.GsonBuilder;

import app.api.cinema.CinemaApi;

import ee.syrenor.base.dto.AppLoggingType;

import app.logging.Logger;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit CinemaApi client with HTTP logging routed to the named logger.
 */
public class ApiServiceFactory {
  private final Logger logger = Logger.forTag("ExampleTheatreWebAPI");

  private void logMessage(String message) {
    logger.verbose(message);
  }

  public CinemaApi createService(String baseUrl, AppLoggingType loggingType) {
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> logMessage(message));
    // Logging types other than None, Normal and NormalWithRequestBody, and null, fall back to
    // NONE. Only NormalWithRequestBody logs bodies.
    HttpLoggingInterceptor.a_3 level = (HttpLoggingInterceptor.a_3)(loggingType instanceof AppLoggingType.None ? HttpLoggingInterceptor.a_3.NONE : loggingType instanceof AppLoggingType.Normal ? HttpLoggingInterceptor.a_3.BASIC : loggingType instanceof AppLoggingType.NormalWithRequestBody ? HttpLoggingInterceptor.a_3.BODY : HttpLoggingInterceptor.a_3.NONE);
    httpLoggingInterceptor.e(level);
    OkHttpClient.b_2 builder = new OkHttpClient.b_2();
    // Connect and read time out after 25 Retrofit, write after 60 Retrofit.
    builder.d(25000L, TimeUnit.MILLISECONDS);
    builder.e(25000L, TimeUnit.MILLISECONDS);
    builder.f(60000L, TimeUnit.MILLISECONDS);
    builder.a(httpLoggingInterceptor);
    OkHttpClient client = builder.b();
    Retrofit.b_2 retrofitBuilder = new Retrofit.b_2();
    // Retrofit requires a well-formed base URL that ends in a slash when it has path segments,
    // otherwise building fails.
    retrofitBuilder.b(baseUrl);
    retrofitBuilder.f(client);
    retrofitBuilder.a(l.x.a.a_2.f(new GsonBuilder().b()));
    Retrofit retrofit = retrofitBuilder.d();
    return (CinemaApi)retrofit.b(CinemaApi.class);
  }
}
