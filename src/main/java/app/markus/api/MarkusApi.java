/*
 * Declares the Retrofit endpoints for a ticketing backend: session login and logout, theatre
 * areas, shows, events and prices, news, the user's memberships, vouchers, gift certificates and
 * shows with tickets, and the shopping-cart lifecycle. A cart is created with a POST, is then
 * addressed by its guid for reading, adding payments, choosing gateways, beginning payment,
 * confirming, selling and deleting, and the result is fetched as a transaction by id. Retrofit
 * leaves out a @Query parameter whose value is null, so callers can pass null for optional filters
 * such as include or scope. Primitive long and boolean parameters are always sent.
 */
package app.markus.api;

import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembership;
import ee.syrenor.network.api.markus.dto.AddShoppingCartPaymentResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.GiftCertificate;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.syrenor.network.api.markus.dto.PaymentGateway;
import ee.syrenor.network.api.markus.dto.PurchaseConfirmation;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddItems;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.syrenor.network.api.markus.dto.TheatreArea;
import ee.syrenor.network.api.markus.dto.Transaction;
import ee.syrenor.network.api.markus.dto.TransactionCommitResult;
import ee.syrenor.network.api.markus.dto.Voucher;
import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;

import okhttp3.ResponseBody;

import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MarkusApi {

    /**
     * The same "session" path is read with GET, created with POST and ended with DELETE in logout.
     */
    @GET("session")
    Call<MarkusSession> getSession();

    /**
     * The grant is passed whole as the Authorization header value, so the caller must supply the
     * full header text.
     */
    @POST("session")
    Call<MarkusSession> login(@Header("Authorization") String grant);

    @GET("theatreareas")
    Call<ArrayList<TheatreArea>> getTheatreAreas(@Query("Include") String include);

    /**
     * The start and end dates are plain strings, so the caller's formatting is sent unchanged in
     * the query.
     */
    @GET("shows")
    Call<ArrayList<Show>> getShows(@Query("theatreareaid") long theatreAreaId, @Query("startdate") String startdate, @Query("enddate") String enddate,
                                   @Query("Include") String include);

    @GET("shows/{id}")
    Call<Show> getShow(@Path("id") long id, @Query("Include") String include);

    @GET("events/{id}")
    Call<Event> getEvent(@Path("id") long id, @Query("Include") String include);

    @GET("events")
    Call<ArrayList<Event>> getEvents(@Query("theatreareaid") long theatreAreaId, @Query("startdate") String startdate, @Query("enddate") String enddate,
                                     @Query("scope") String scope, @Query("Include") String include);

    @GET("shoppingcarts/{guid}")
    Call<ShoppingCart> getShoppingCart(@Path("guid") String guid, @Query("Include") String include);

    /**
     * Calls that return ResponseBody skip the converter and hand back the raw body, which the
     * caller must close.
     */
    @DELETE("shoppingcarts/{guid}")
    Call<ResponseBody> deleteShoppingCart(@Path("guid") String guid);

    @DELETE("shoppingcarts/{guid}/payments/{id}")
    Call<ResponseBody> deleteShoppingCartPayment(@Path("guid") String guid, @Path("id") long id);

    @DELETE("session")
    Call<ResponseBody> logout();

    @GET("shoppingcarts/{guid}/statusinfo")
    Call<ShoppingCartStatusInfo> getShoppingCartStatusInfo(@Path("guid") String guid);

    @POST("shoppingcarts/{guid}/purchaseconfirmation")
    Call<PurchaseConfirmation> confirmPurchase(@Path("guid") String guid, @Body PurchaseConfirmation purchaseConfirmation);

    /**
     * This call uses a lowercase "include" parameter, while most other calls use "Include".
     */
    @GET("transactions/{id}")
    Call<Transaction> getTransaction(@Path("id") long transactionId, @Query("include") String include);

    @DELETE("shoppingcarts/{guid}/lines/{id}")
    Call<ResponseBody> deleteShoppingCartLine(@Path("guid") String guid, @Path("id") long lineId);

    /**
     * Both filters are strings, so either one can be left out by passing null.
     */
    @GET("news")
    Call<ArrayList<MarkusNewsArticle>> getNews(@Query("theatreareaid") String theatreareaid, @Query("newscategoryid") String newscategorycode);

    @PUT("shoppingcarts/{guid}/sell")
    Call<TransactionCommitResult> sellShoppingCart(@Path("guid") String guid);

    /**
     * The payments list is serialized as a JSON array in the request body.
     */
    @POST("shoppingcarts/{guid}/payments")
    Call<AddShoppingCartPaymentResponse> addPayments(@Path("guid") String guid, @Body ArrayList<ShoppingCartAddPaymentItem> payments);

    @GET("shoppingcarts/{guid}/paymentgateways")
    Call<ArrayList<PaymentGateway>> getPaymentGateways(@Path("guid") String guid);

    /**
     * The BigDecimal is written into the query with its toString form, for example 12.50 becomes
     * paymentSum=12.50.
     */
    @PUT("shoppingcarts/{guid}/beginpayment")
    Call<ResponseBody> beginPayment(@Path("guid") String guid, @Query("paymentSum") BigDecimal paymentSum);

    /**
     * Only this call and the payment-list call send a body; include and type travel as query
     * parameters.
     */
    @POST("shoppingcarts")
    Call<ShoppingCart> createShoppingCart(@Body ShoppingCartAddItems body, @Query("Include") String include, @Query("type") String cartType);

    @GET("me/memberships")
    Call<ArrayList<LoyaltyProgramMembership>> getMemberships(@Query("scope") String scope, @Query("lang") String language);

    /**
     * The refresh flag is sent as "true" or "false".
     */
    @GET("me/vouchers")
    Call<ArrayList<Voucher>> getVouchers(@Query("refresh") boolean refresh);

    @GET("me/giftcertificates")
    Call<ArrayList<GiftCertificate>> getGiftCertificates(@Query("refresh") boolean refresh);

    @GET("me/showswithtickets")
    Call<ArrayList<Show>> getShowsWithTickets(@Query("include") String include, @Query("scope") String scope, @Query("refresh") boolean refresh);

    /**
     * Both ids are primitive longs, so the layoutSectionId parameter is always sent, even when it
     * is 0.
     */
    @GET("shows/{id}/prices")
    Call<ArrayList<ShowPrice>> getShowPrices(@Path("id") long showId, @Query("scope") String scope, @Query("layoutSectionId") long layoutSectionId);

}
