/*
 * Declares the Retrofit endpoints for a customer account service: a form-encoded token request,
 * plus JSON calls for logout, customer registration and update, countries, customer info, and
 * listing, creating and updating customer addresses. Each method returns a Retrofit Call that does
 * nothing until it is executed or enqueued. Paths are relative to the base URL of whichever
 * Retrofit instance builds this interface.
 */
package app.magento.api;

import ee.syrenor.network.api.magento.dto.AddressListData;
import ee.syrenor.network.api.magento.dto.CreationData;
import ee.syrenor.network.api.magento.dto.CustomerAddressCreate;
import ee.syrenor.network.api.magento.dto.CustomerAddressUpdate;
import ee.syrenor.network.api.magento.dto.CustomerInfoData;
import ee.syrenor.network.api.magento.dto.CustomerUpdate;
import ee.syrenor.network.api.magento.dto.LoginData;
import ee.syrenor.network.api.magento.dto.LogoutData;
import ee.syrenor.network.api.magento.dto.MagentoCountries;
import ee.syrenor.network.api.magento.dto.MagentoCustomerCreateInput;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface MagentoApi {

    /**
     * The caller supplies the credential twice: once as the Authorization header and once as a
     * form field of the same name, sent with grant_type in the url-encoded body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("token")
    Call<LoginData> login(@Header("Authorization") String authorization, @Field("grant_type") String grant_type, @Field("Authorization") String authorizationForBody);

    /**
     * No token or customer id is passed here, so the request depends on whatever the client adds
     * to every request.
     */
    @Headers({"Content-Type: application/json", "Accept-Charset: utf-8"})
    @POST("customer_logout")
    Call<LogoutData> logout();

    @Headers({"Content-Type: application/json", "Accept-Charset: utf-8 "})
    @POST("customer_update")
    Call<CreationData> updateCustomer(@Body CustomerUpdate input);

    @Headers({"Content-Type: application/json", "Accept-Charset: utf-8 "})
    @POST("customer_register")
    Call<CreationData> createCustomer(@Body MagentoCustomerCreateInput input);

    /**
     * Unlike the other calls, this one declares no extra headers and takes no parameters.
     */
    @GET("countries")
    Call<MagentoCountries> getCountries();

    @Headers({"Content-Type: application/json", "Accept-Charset: utf-8"})
    @GET("customer_info")
    Call<CustomerInfoData> getCustomerInfo();

    @GET("customer_address_list")
    @Headers({"Content-Type: application/json", "Accept-Charset: utf-8 "})
    Call<AddressListData> getCustomerAddresses();

    /**
     * Create and update both return CreationData, the same result type as customer registration
     * and update.
     */
    @Headers({"Content-Type: application/json", "Accept-Charset: utf-8 "})
    @POST("customer_address_create")
    Call<CreationData> createCustomerAddress(@Body CustomerAddressCreate input);

    @Headers({"Content-Type: application/json", "Accept-Charset: utf-8 "})
    @POST("customer_address_update")
    Call<CreationData> updateCustomerAddress(@Body CustomerAddressUpdate input);

}
