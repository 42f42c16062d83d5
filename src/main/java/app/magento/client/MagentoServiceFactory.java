/*
 * Builds a Retrofit client for MarkusApi over OkHttp and exposes the same authentication headers
 * as a plain map. createService records the token and language providers in fields, sets the HTTP
 * log level from AppLoggingType, and installs HeaderInterceptor ahead of the logging interceptor.
 * getHeaders reads those fields, so it works only after createService has run; before that the
 * session field is null and the call throws. join is a standalone helper that builds a
 * comma-separated string through Strings.appendField.
 */
package app.magento.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.markus.api.MarkusApi;
import app.model.apollo.LanguageProvider;
import app.model.apollo.TokenProvider;
import app.util2.Strings;

import app.logging.Logger;

import ee.syrenor.base.dto.AppLoggingType;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MagentoServiceFactory {

    private final Logger logger = Logger.forClass(MagentoServiceFactory.class);

    /**
     * Both fields are null until createService assigns them; getHeaders depends on them.
     */
    private TokenProvider session;
    private LanguageProvider language;
    public MagentoServiceFactory() {

    }

    /**
     * Returns null, not an empty string, when the list is null or empty.
     */
    public static String join(ArrayList<String> array) {
        if (array == null || array.size() < 1) return null;
        StringBuilder sb = new StringBuilder();
        for (String item : array) {
            Strings.appendField(sb, item, ",");
        }
        return sb.toString();
    }

    /**
     * A default Gson with no custom adapters or naming policy, used for the converter in
     * createService.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        return gsonBuilder.create();
    }

    /**
     * Each call overwrites the stored providers, so getHeaders follows the most recent
     * createService call.
     */
    public MarkusApi createService(String baseUrl, AppLoggingType loggingType, TokenProvider session, LanguageProvider language) {
        this.session = session;
        this.language = language;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger::log);
        // Normal maps to BASIC (request and response lines only), NormalWithRequestBody maps to
        // BODY, and None or any other subtype turns logging off.
        loggingInterceptor.setLevel(
                loggingType instanceof AppLoggingType.None ? HttpLoggingInterceptor.Level.NONE
                : loggingType instanceof AppLoggingType.Normal ? HttpLoggingInterceptor.Level.BASIC
                : loggingType instanceof AppLoggingType.NormalWithRequestBody ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The timeouts are 25 s to connect, 40 s between reads and 60 s for writes.
        httpClient.connectTimeout(25000, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(40000, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(60000, TimeUnit.MILLISECONDS);

        // Application interceptors run in the order they are added, so the logger sees the request
        // after the auth and language headers have been added.
        httpClient.addInterceptor(new HeaderInterceptor(session, language));
        httpClient.addInterceptor(loggingInterceptor);

        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(createGson()));

        Retrofit retrofit = builder.build();
        return retrofit.create(MarkusApi.class);
    }

    /**
     * Builds the same headers as HeaderInterceptor, for callers that issue requests outside this
     * Retrofit client. The Context argument is not used.
     */
    public HashMap<String, String> getHeaders(Context context) {

        HashMap<String, String> map = new HashMap<>();
        // The API key is always added, even if it is null or empty; the other two headers are
        // added only when non-empty.
        map.put("X-MCS-API-KEY", session.getNoSessionToken());
        String authToken = session.getSessionToken();
        if (!TextUtils.isEmpty(authToken)) {
            map.put("X-MCS-AUTH-TOKEN", authToken);
        }
        String language = this.language.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            map.put("Accept-Language", language);
        }
        return map;
    }

    // Adds the API key, the session token (if any) and the language (if any) to every request.
    private static class HeaderInterceptor implements Interceptor {

        private final TokenProvider session;
        private final LanguageProvider language;

        HeaderInterceptor(TokenProvider session, LanguageProvider language) {
            this.session = session;
            this.language = language;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request original = chain.request();

            okhttp3.Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.header("X-MCS-API-KEY", session.getNoSessionToken());
            // The providers are read on every request, so a token or language change takes effect
            // on the next call without rebuilding the client.
            String authToken = session.getSessionToken();
            if (!TextUtils.isEmpty(authToken)) {
                requestBuilder.header("X-MCS-AUTH-TOKEN", authToken);
            }
            String language = this.language.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                requestBuilder.header("Accept-Language", language);
            }
            okhttp3.Request request = requestBuilder.build();

            return chain.proceed(request);
        }
    }

}
