/*
 * Builds a Retrofit proxy whose OkHttp client adds auth, language and application-type headers to
 * requests, and whose Gson parses BigDecimal fields with the price formatter's English number
 * format. createApolloApi wires it together. Application interceptors run in the order they are
 * added, so the three header interceptors act before the logging interceptor prints the request.
 * Each call to createApolloApi replaces the stored Gson builder and Retrofit instance, and
 * getGsonBuilder returns null until the first call.
 */
package app.network.client;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import ee.syrenor.base.dto.AppLoggingType;

import app.logging.Logger;

import app.magento.api.MagentoApi;

import app.model.apollo.ApplicationTypeProvider;
import app.model.apollo.LanguageProvider;
import app.model.apollo.PriceFormatter;
import app.model.apollo.TokenProvider;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApolloApiClient {
    private final Logger log;
    /**
     * Set by createApolloApi and holds the BigDecimal adapter, so callers can build a Gson that
     * parses decimals the same way.
     */
    private GsonBuilder gsonBuilder;
    private Retrofit retrofit;

    /**
     * Rebuilds the request with its original headers plus Apollo-Application-Type, which it adds
     * on every request with no condition.
     */
    static class AppTypeInterceptor implements Interceptor {
        private final ApplicationTypeProvider applicationType;

        AppTypeInterceptor(ApplicationTypeProvider applicationType) {
            this.applicationType = applicationType;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Request.Builder requestBuilder = request.newBuilder();
            Headers.Builder headersBuilder = request.headers().newBuilder();

            headersBuilder.add("Apollo-Application-Type", this.applicationType.getApplicationType());

            requestBuilder.headers(headersBuilder.build());

            return chain.proceed(requestBuilder.build());
        }
    }

    // Reads BigDecimal values using the English number format of the price formatter
    private static class BigDecimalAdapter extends TypeAdapter<BigDecimal> {
        private final Logger log;
        /**
         * Shared by every read of this adapter; parse locks on it because a NumberFormat keeps
         * mutable state and is not thread-safe.
         */
        private final NumberFormat numberFormat;

        BigDecimalAdapter(PriceFormatter formatter) {
            this.log = Logger.forClass(ApolloApiClient.class);
            this.numberFormat = formatter.getNumberFormat(Locale.ENGLISH);
            // With parse-BigDecimal on, parse returns a BigDecimal and keeps every digit; any
            // other format falls back to a double in read.
            if (this.numberFormat instanceof DecimalFormat) {
                ((DecimalFormat) this.numberFormat).setParseBigDecimal(true);
            }
        }

        @Override
        public BigDecimal read(JsonReader in) throws IOException {
            // A JSON null must be consumed with nextNull, so the reader moves past it before null
            // is returned.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextString also accepts a JSON number token and returns its text, so both "12.50"
            // and 12.50 reach the parser.
            String str = in.nextString();
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            try {
                Number number;
                synchronized (this.numberFormat) {
                    // parse reads from the start and stops at the first character it cannot use,
                    // so "12.5abc" gives 12.5; text with no leading number throws ParseException.
                    number = this.numberFormat.parse(str);
                }
                // A result that is not a BigDecimal, such as a Long 12, becomes a BigDecimal
                // through its double value, which can lose precision for large values.
                return number instanceof BigDecimal ? (BigDecimal) number : BigDecimal.valueOf(number.doubleValue());
            } catch (NumberFormatException | ParseException ex) {
                this.log.error(ex, "read");
                return null;
            }
        }

        @Override
        public void write(JsonWriter out, BigDecimal value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }
    }

    // Adds the login session token, or else the no-session token when no Authorization header is set yet
    private static class AuthInterceptor implements Interceptor {
        private final Logger log;
        private final TokenProvider tokenProvider;

        AuthInterceptor(TokenProvider authTokenProvider) {
            this.log = Logger.forInstance(this);
            this.tokenProvider = authTokenProvider;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // A non-empty session token takes precedence and is added even if the request already
            // has an Authorization header.
            String token = this.tokenProvider.getSessionToken();
            if (!TextUtils.isEmpty(token)) {
                Request.Builder requestBuilder = request.newBuilder();
                Headers.Builder headersBuilder = request.headers().newBuilder();

                headersBuilder.add("Authorization", "Bearer " + token);

                requestBuilder.headers(headersBuilder.build());
                request = requestBuilder.build();
                this.log.debug("intercept: Added login session token to " + request.url().toString() + " request");
            } else if (TextUtils.isEmpty(request.header("Authorization")) && !TextUtils.isEmpty(this.tokenProvider.getNoSessionToken())) {
                Request.Builder requestBuilder = request.newBuilder();
                Headers.Builder headersBuilder = request.headers().newBuilder();

                headersBuilder.add("Authorization", "Bearer " + this.tokenProvider.getNoSessionToken());

                requestBuilder.headers(headersBuilder.build());
                request = requestBuilder.build();
                this.log.debug("intercept: Added no-session token to " + request.url().toString() + " request");
            } else {
                // Reached when the request already carries an Authorization header or no token is
                // available; the request goes out unchanged.
                this.log.debug("intercept: Auth token is already added to " + request.url().toString() + " request");
            }

            return chain.proceed(request);
        }
    }

    /**
     * Adds Accept-Language from the provider; an empty or null language leaves the request
     * untouched.
     */
    private static class LanguageInterceptor implements Interceptor {
        private final LanguageProvider languageProvider;

        LanguageInterceptor(LanguageProvider languageProvider) {
            this.languageProvider = languageProvider;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String lang = this.languageProvider.getLanguage();

            if (!TextUtils.isEmpty(lang)) {
                Request.Builder requestBuilder = request.newBuilder();
                Headers.Builder headersBuilder = request.headers().newBuilder();

                headersBuilder.add("Accept-Language", lang);

                requestBuilder.headers(headersBuilder.build());
                request = requestBuilder.build();
            }
            return chain.proceed(request);
        }
    }

    public ApolloApiClient() {
        this.log = Logger.forClass(ApolloApiClient.class);
    }

    /**
     * Returns the MagentoApi proxy; Retrofit rejects a base URL whose path does not end in '/'.
     */
    public MagentoApi createApolloApi(String baseUrl, AppLoggingType networkLoggingType, TokenProvider tokenProvider, ApplicationTypeProvider applicationTypeProvider, LanguageProvider languageProvider, PriceFormatter priceFormatter) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(this.log::debug);
        // None maps to NONE, Normal to BASIC, and NormalWithRequestBody to BODY; any other type,
        // or null, stays NONE because instanceof is false for null.
        HttpLoggingInterceptor.Level networkLogLevel = HttpLoggingInterceptor.Level.NONE;
        if (networkLoggingType instanceof AppLoggingType.None) {
            networkLogLevel = HttpLoggingInterceptor.Level.NONE;
        } else if (networkLoggingType instanceof AppLoggingType.Normal) {
            networkLogLevel = HttpLoggingInterceptor.Level.BASIC;
        } else if (networkLoggingType instanceof AppLoggingType.NormalWithRequestBody) {
            networkLogLevel = HttpLoggingInterceptor.Level.BODY;
        }
        logging.setLevel(networkLogLevel);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A connection may take up to 25 s; reads and writes get 60 s each.
        builder.connectTimeout((long) 25000, TimeUnit.MILLISECONDS);
        builder.readTimeout((long) 60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout((long) 60000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(new AuthInterceptor(tokenProvider));
        builder.addInterceptor(new LanguageInterceptor(languageProvider));
        builder.addInterceptor(new AppTypeInterceptor(applicationTypeProvider));
        // Logging is added last, so it shows the headers that the three interceptors above have
        // added.
        builder.addInterceptor(logging);
        OkHttpClient client = builder.build();

        // A fresh builder on each call; the adapter makes every BigDecimal field in a response
        // parse through the price formatter's English format.
        this.gsonBuilder = new GsonBuilder();
        this.gsonBuilder.registerTypeAdapter(BigDecimal.class, new BigDecimalAdapter(priceFormatter));

        Retrofit.Builder build = new Retrofit.Builder();
        build.baseUrl(baseUrl);
        build.client(client);
        build.addConverterFactory(GsonConverterFactory.create(this.gsonBuilder.create()));
        this.retrofit = build.build();
        return this.retrofit.create(MagentoApi.class);
    }

    /**
     * Returns the builder from the latest createApolloApi call, or null before any call; changes
     * made to it do not reach the converter that was already built.
     */
    public GsonBuilder getGsonBuilder() {
        return this.gsonBuilder;
    }
}
