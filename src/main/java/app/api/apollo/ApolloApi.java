/*
 * Retrofit calls for schedule dates by area and for a person's loyalty status; each Call runs only
 * when it is executed or enqueued.
 */
package app.api.apollo;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.network.api.apolloweb.dto.ApolloScheduleDates;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApolloApi {
    @GET("/xml/ScheduleDates/?format=json")
    Call<ApolloScheduleDates> getScheduleDates(@Query("area") long areaId);

    /**
     * Both paths start with a slash, so Retrofit resolves them from the host root of the base URL;
     * language fills the first path segment.
     */
    @GET("/{language}/xml/ApolloLoyaltyStatus?format=json&formatting=indented")
    Call<LoyaltyStatus> getLoyaltyStatus(@Path("language") String language,
                                      @Query("apiKey") String apiKey,
                                      @Query("test") String isTestRun,
                                      @Query("refresh") boolean checkTransactions,
                                      @Query("personGUID") String personGUID);
}
