/*
 * Edits and reloads a customer's Magento profile, reporting every result and error to the HomeView
 * together with the caller's flow id. submitProfileEdit builds a customer object and an address
 * object from a UserProfile and sends the customer update first. Only after that succeeds does it
 * create or update the primary address, and then it reloads the profile. The reload chain first
 * asks the view to resolve an address, then fetches the address list, then fetches customer info,
 * filling one CustomerContext as it goes, and finally shows the profile. A failure or a null body
 * at any step ends the chain with view.showError.
 */
package ee.quavodex.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import app.storage.StorageAccess;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.AddressListData;
import ee.syrenor.network.api.magento.dto.CreationData;
import ee.syrenor.network.api.magento.dto.CustomerAddress;
import ee.syrenor.network.api.magento.dto.CustomerAddressBase;
import ee.syrenor.network.api.magento.dto.CustomerAddressCreate;
import ee.syrenor.network.api.magento.dto.CustomerAddressDto;
import ee.syrenor.network.api.magento.dto.CustomerAddressUpdate;
import ee.syrenor.network.api.magento.dto.CustomerInfoData;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.network.api.magento.dto.CustomerMagentoBase;
import ee.syrenor.network.api.magento.dto.CustomerUpdate;
import ee.quavodex.dto.AddressData;
import ee.quavodex.dto.UserProfile;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.CachingApiCallback;
import ee.quavodex.image.request.CancelableApiCallback;
import ee.quavodex.image.request.RequestTracker;

import app.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import retrofit2.Response;

public class CustomerAccountUpdater {

    private Logger logger = Logger.forClass(CustomerAccountUpdater.class);
    /**
     * Supplies the Magento API client and both cache key parts, and receives every outcome, so all
     * requests and results go through this one view.
     */
    private HomeView view;

    public CustomerAccountUpdater(HomeView view) {
        this.view = view;
    }

    /**
     * Filled in step by step during one reload: address in step 1, addresses in step 2, customer
     * in step 3. A new instance is made for each resolved address, so two reloads never write into
     * the same holder.
     */
    private class CustomerContext {
        AddressData address;
        CustomerMagento customer;
        ArrayList<CustomerAddress> addresses;
    }

    /**
     * The runtime type of addressUpdate decides which address call follows the customer update.
     * createPrimaryAddress and updatePrimaryAddress cast it to their own type, so each must only
     * receive the matching request.
     */
    private class UpdateRequest {
        CustomerUpdate customerUpdate;
        CustomerAddressDto addressUpdate;

        public UpdateRequest(CustomerMagentoBase customer, CustomerAddressDto addressUpdate) {
            this.customerUpdate = new CustomerUpdate(customer);
            this.addressUpdate = addressUpdate;
        }
    }

    /**
     * Reached only from the end of step 3, so by then customer and addresses have been set on the
     * context by the earlier callbacks.
     */
    private void notifySuccess(CustomerContext context, String flowId) {

        UserProfile userProfile = UserProfile.fromMagento(context.customer, context.addresses);

        logger.debug("notifySuccess userProfile:" + userProfile);

        view.showProfile(context.address, userProfile, flowId);
    }

    /**
     * Step 2 - Requests all customer addresses.
     */
    private void fetchAddresses(final CustomerContext context,
                               final RequestTracker requestTracker,
                               final StorageAccess storageAccess,
                               final String flowId) {
        logger.debug("requestCustomerAddresses");

        // Addresses use their own cache key, prefix + "_addresses_" + suffix, so they do not
        // share a cached entry with customer info, which uses prefix + "_" + suffix.
        view.getMagentoApi().getCustomerAddresses().enqueue(new CachingApiCallback<AddressListData>(
                flowId, requestTracker,
                storageAccess,
                new TypeToken<AddressListData>() {}.getType(),
                view.getCacheKeyPrefix() + "_addresses_" + view.getCacheKeySuffix(), null) {

            @Override
            public void onResponse(AddressListData addresses,
                                   Response response,
                                   boolean fromCache) {
                // The base callback runs before the null check, so it also sees a null body.
                super.onResponse(addresses, response, fromCache);

                // A null body is reported as an unexpected error wrapping an IOException, and no
                // customer fetch is started.
                if (addresses == null) {
                    view.showError(
                        new ErrorResponse(flowId,
                            RetrofitError.unexpectedError(
                                    new IOException("Addresses were null!")))
                    );
                    return;
                }

                logger.debug("requestCustomerAddresses onSuccess");

                // Stored before the next step starts, so the address list is already on the
                // context when step 3 completes.
                context.addresses = addresses.getAddresses();
                fetchCustomerInfo(context, requestTracker, storageAccess, flowId);
            }

            @Override
            public void onFailure(RetrofitError error) {
                super.onFailure(error);

                logger.warn("requestCustomerAddresses onFailure");

                // A failure here ends the reload; customer info is never requested.
                view.showError(new ErrorResponse(flowId, error));
            }
        });
    }

    /**
     * Step 3 - Requests customer information.
     */
    private void fetchCustomerInfo(final CustomerContext context,
                                   final RequestTracker requestTracker,
                                   final StorageAccess storageAccess,
                                   final String flowId) {
        logger.debug("requestCustomerInfo");

        view.getMagentoApi().getCustomerInfo().enqueue(
                new CachingApiCallback<CustomerInfoData>(
                        flowId, requestTracker,
                        storageAccess,
                        new TypeToken<CustomerInfoData>() {}.getType(),
                        view.getCacheKeyPrefix() + "_" + view.getCacheKeySuffix(), null) {

                    @Override
                    public void onFailure(RetrofitError error) {
                        super.onFailure(error);
                        logger.warn("requestCustomerInfo onFailure");
                        view.showError(new ErrorResponse(flowId, error));
                    }

                    @Override
                    public void onResponse(CustomerInfoData customerInfo,
                                           Response response,
                                           boolean fromCache) {
                        super.onResponse(customerInfo, response, fromCache);

                        // Handled like a null address list: an unexpected error is shown and the
                        // profile is never shown.
                        if (customerInfo == null) {
                            view.showError(
                                new ErrorResponse(flowId,
                                    RetrofitError.unexpectedError(
                                            new IOException("Customer info was null!")))
                            );
                            return;
                        }

                        logger.debug("requestCustomerInfo onSuccess");

                        // This is the last field the context needs, so notifySuccess can build the
                        // profile right after.
                        context.customer = customerInfo.getCustomer();

                        notifySuccess(context, flowId);
                    }
                });
    }

    /**
     * Requests refreshing profile
     */
    private void refreshProfile(final RequestTracker requestTracker,
                                final StorageAccess storageAccess,
                                final String flowId) {
        // Called after an address create or update succeeds; it restarts the chain from address
        // resolution and puts the view into its loading state.
        fetchAddress(requestTracker, storageAccess, flowId);
        view.setLoading(true);
    }

    /**
     * Creates primary address and initiates a refresh.
     */
    private void createPrimaryAddress(final RequestTracker requestTracker,
                                      final StorageAccess storageAccess,
                                      final UpdateRequest request,
                                      final String flowId) {
        logger.debug("startRequestCreatePrimaryAddress");

        // The cast holds because updateCustomer routes only a CustomerAddressCreate here.
        view.getMagentoApi()
                .createCustomerAddress((CustomerAddressCreate) request.addressUpdate)
                .enqueue(new CancelableApiCallback<CreationData>(flowId, requestTracker) {
                    @Override
                    public void handleResponse(CreationData creationData, Response response) {
                        logger.debug("startRequestCreatePrimaryAddress onSuccess");
                        // A successful create reloads the whole profile, so the view shows the
                        // data as the server now holds it.
                        refreshProfile(requestTracker, storageAccess, flowId);
                    }

                    @Override
                    public void handleError(RetrofitError error) {
                        logger.debug("startRequestCreatePrimaryAddress onFailure");
                        view.showError(new ErrorResponse(flowId, error));
                    }
                });
    }

    /**
     * Updates primary address and initiates a refresh.
     */
    private void updatePrimaryAddress(final RequestTracker requestTracker,
                                      final StorageAccess storageAccess,
                                      final UpdateRequest request,
                                      final String flowId) {
        logger.debug("startRequestUpdatePrimaryAddress");

        // Reached for any non-create DTO; from submitProfileEdit that is always a
        // CustomerAddressUpdate, so the cast holds.
        view.getMagentoApi()
                .updateCustomerAddress((CustomerAddressUpdate) request.addressUpdate)
                .enqueue(new CancelableApiCallback<CreationData>(flowId, requestTracker) {
                    @Override
                    public void handleResponse(CreationData creationData, Response response) {
                        logger.debug("startRequestUpdatePrimaryAddress onSuccess");
                        refreshProfile(requestTracker, storageAccess, flowId);
                    }

                    @Override
                    public void handleError(RetrofitError error) {
                        logger.debug("startRequestUpdatePrimaryAddress onFailure");
                        view.showError(new ErrorResponse(flowId, error));
                    }
                });
    }

    /**
     * Step 1 - Resolves the address through the view.
     */
    private void fetchAddress(final RequestTracker requestTracker,
                                       final StorageAccess storageAccess,
                                       final String flowId) {
        // Registers a callback with the view; the chain goes on only when the view reports an
        // address, and a resolver error is shown without any API request.
        view.setShowResolver(
                new HomeView.ProfileCallback() {
                    @Override
                    public void onAddressLoaded(AddressData address) {
                        // A new context per resolved address keeps the data of separate reloads
                        // apart.
                        CustomerContext context = new CustomerContext();
                        context.address = address;
                        fetchAddresses(context, requestTracker, storageAccess, flowId);
                    }

                    @Override
                    public void onError(RetrofitError error) {
                        view.showError(new ErrorResponse(flowId, error));
                    }
                }
        );
    }

    /**
     * Updates customer information.
     */
    private void updateCustomer(final RequestTracker requestTracker,
                                final StorageAccess storageAccess,
                                final UpdateRequest request,
                                final String flowId) {
        logger.debug("startRequestUpdateCustomer");

        // The customer is saved before the address; if this call fails, no address request is sent
        // and the error goes straight to the view.
        view.getMagentoApi()
                .updateCustomer(request.customerUpdate)
                .enqueue(new CancelableApiCallback<CreationData>(flowId, requestTracker) {
                    @Override
                    public void handleResponse(CreationData creationData, Response response) {
                        logger.debug("startRequestUpdateCustomer onSuccess");

                        // An empty saved address id produced a CustomerAddressCreate in
                        // submitProfileEdit; every other DTO takes the update path.
                        if (request.addressUpdate instanceof CustomerAddressCreate) {
                            createPrimaryAddress(requestTracker, storageAccess, request, flowId);
                        } else {
                            updatePrimaryAddress(requestTracker, storageAccess, request, flowId);
                        }
                    }

                    @Override
                    public void handleError(RetrofitError error) {
                        logger.debug("startRequestUpdateCustomer onFailure");
                        view.showError(new ErrorResponse(flowId, error));
                    }
                });
    }

    /**
     * Public entry to the same reload chain as refreshProfile, without setting the view's loading
     * state.
     */
    public void refreshAddress(final RequestTracker requestTracker,
                               final StorageAccess storageAccess,
                               final String flowId) {
        fetchAddress(requestTracker, storageAccess, flowId);
    }

    /**
     * Creates a customer update object and initiates an update.
     */
    public void submitProfileEdit(final RequestTracker requestTracker,
                                  final StorageAccess storageAccess,
                                  final UserProfile userProfile,
                                  final String flowId) {
        logger.debug("requestUpdate after edit");

        logger.debug(userProfile.toString());

        // The profile's platform-specific user must be a CustomerMagento, or this cast throws
        // ClassCastException before any request is made.
        CustomerMagentoBase customer = new CustomerMagentoBase(
                (CustomerMagento)userProfile.getPlatformSpecificUser());

        customer.setFirstname(userProfile.getFirstName());
        customer.setLastname(userProfile.getLastName());
        customer.setEmail(userProfile.getEmail());

        // The billing fields take the same profile values as the address below, so city, country,
        // postcode, street and phone agree in both.
        customer.setBillingCity(userProfile.getCity());
        customer.setBillingCountryId(userProfile.getCountryId());
        customer.setBillingPostcode(userProfile.getPostalCode());
        customer.setBillingStreet(userProfile.getAddressLine1());
        customer.setBillingTelephone(userProfile.getMobile());

        CustomerAddressBase address = new CustomerAddressBase();
        address.setFirstname(userProfile.getFirstName());
        address.setLastname(userProfile.getLastName());
        address.setCountryId(userProfile.getCountryId());
        address.setRegionId(userProfile.getRegionId());
        address.setRegion(userProfile.getRegion());
        address.setPostcode(userProfile.getPostalCode());
        address.setTelephone(userProfile.getMobile());
        address.setStreet(userProfile.getAddressLine1());
        address.setCity(userProfile.getCity());
        // The address is flagged as both the default billing and the default shipping address.
        address.setIsDefaultBilling(true);
        address.setIsDefaultShipping(true);

        // A customer without a saved address gets one created; otherwise the saved one is updated.
        CustomerAddressDto addressDto = TextUtils.isEmpty(userProfile.getAddressId())
                ? new CustomerAddressCreate() : new CustomerAddressUpdate(userProfile.getAddressId());
        // Both DTO types carry the same address body; only the request type and, for an update,
        // the stored id differ.
        addressDto.setCustomerAddress(address);

        logger.debug("final update object");
        logger.debug("customer: " + customer.toString());
        logger.debug("address: " + address.toString());

        updateCustomer(
                requestTracker,
                storageAccess,
                new UpdateRequest(customer, addressDto),
                flowId
        );
    }
}
