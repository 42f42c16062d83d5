package app.network.service;

import b.b.d.g_2;

import app.api.cinema.CinemaApi;

import ee.syrenor.base.dto.AppLoggingType;

import app.logging.e_2;

import j.h0.a_2;
import j.x;

import java.util.concurrent.TimeUnit;

import l.s;

/**
 * Builds the Retrofit CinemaApi client with HTTP logging routed to the named logger.
 */
public class ApiServiceFactory {
  private final e_2 logger = e_2.o("ExampleTheatreWebAPI");

  private void logMessage(String message) {
    logger.v(message);
  }

  public CinemaApi createService(String baseUrl, AppLoggingType loggingType) {
    a_2 httpLoggingInterceptor = new a_2(message -> logMessage(message));
    // Logging types other than None, Normal and NormalWithRequestBody, and null, fall back to
    // NONE. Only NormalWithRequestBody logs bodies.
    a_2.a_3 level = (a_2.a_3)(loggingType instanceof AppLoggingType.None ? a_2.a_3.NONE : loggingType instanceof AppLoggingType.Normal ? a_2.a_3.BASIC : loggingType instanceof AppLoggingType.NormalWithRequestBody ? a_2.a_3.BODY : a_2.a_3.NONE);
    httpLoggingInterceptor.e(level);
    x.b_2 builder = new x.b_2();
    // Connect and read time out after 25 s, write after 60 s.
    builder.d(25000L, TimeUnit.MILLISECONDS);
    builder.e(25000L, TimeUnit.MILLISECONDS);
    builder.f(60000L, TimeUnit.MILLISECONDS);
    builder.a(httpLoggingInterceptor);
    x client = builder.b();
    s.b_2 retrofitBuilder = new s.b_2();
    // Retrofit requires a well-formed base URL that ends in a slash when it has path segments,
    // otherwise building fails.
    retrofitBuilder.b(baseUrl);
    retrofitBuilder.f(client);
    retrofitBuilder.a(l.x.a.a_2.f(new g_2().b()));
    s retrofit = retrofitBuilder.d();
    return (CinemaApi)retrofit.b(CinemaApi.class);
  }
}
