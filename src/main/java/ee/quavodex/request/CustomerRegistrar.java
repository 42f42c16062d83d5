/*
 * Registers a new customer through the Magento API and reports the outcome to the HomeView with
 * the caller's flow id. createCustomer turns the app's input into Magento's create input and
 * enqueues it. Any server response, valid or not, becomes a CustomerCreateResp with field-level
 * validation errors. Transport failures go to showError instead.
 */
package ee.quavodex.request;

import android.text.TextUtils;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.CreationData;
import ee.syrenor.network.api.magento.dto.MagentoCustomerCreateInput;
import ee.syrenor.network.api.markus.dto.ModelValidationResult;
import ee.quavodex.dto.CustomerCreateInput;
import ee.quavodex.dto.CustomerCreateResp;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.CancelableApiCallback;
import ee.quavodex.image.request.RequestTracker;

import java.util.ArrayList;
import retrofit2.Response;

public class CustomerRegistrar {

    private HomeView view;

    public CustomerRegistrar(HomeView view) {
        this.view = view;
    }

    /**
     * Copies the input fields in the order the Magento constructor takes them; three fixed long
     * values sit between the password and the date of birth and are the same for every customer.
     */
    private MagentoCustomerCreateInput toMagentoCreateInput(CustomerCreateInput customerInput) {
        return new MagentoCustomerCreateInput(
                customerInput.getEmail(),
                customerInput.getFirstName(),
                customerInput.getLastName(),
                customerInput.getPassword(),
                1L,
                1L,
                4L,
                customerInput.getDob(),
                customerInput.getClientCode(),
                customerInput.getClientLanguage(),
                customerInput.getCountryId()
        );
    }

    /**
     * Maps the server error code to one field: "1" to Password, "100" to Email, "101" to
     * PersonalCode, each carrying the server's message. A valid creation or an unknown code gives
     * an empty list; for example, an invalid result with code "100" and message m gives the single
     * entry ("Email", m, 2).
     */
    private ArrayList<ModelValidationResult> validationErrors(CreationData creation) {
        ArrayList<ModelValidationResult> validationErrors = new ArrayList<>();
        if (!creation.isValid() && TextUtils.equals(creation.error.getCode(), "1")) {
            validationErrors.add(new ModelValidationResult("Password", creation.error.getMessage(), 2));
        } else if (!creation.isValid() && TextUtils.equals(creation.error.getCode(), "100")) {
            validationErrors.add(new ModelValidationResult("Email", creation.error.getMessage(), 2));
        } else if (!creation.isValid() && TextUtils.equals(creation.error.getCode(), "101")) {
            validationErrors.add(new ModelValidationResult("PersonalCode", creation.error.getMessage(), 2));
        }

        return validationErrors;
    }

    /**
     * Request the creation of a user in the Magento Server.
     */
    public void createCustomer(final CustomerCreateInput customerInput,
                                       final RequestTracker requestTracker,
                                       final String flowId) {
        view.getMagentoApi()
                .createCustomer(toMagentoCreateInput(customerInput))
                .enqueue(new CancelableApiCallback<CreationData>(flowId, requestTracker) {
                    @Override
                    public void handleError(RetrofitError error) {
                        view.showError(new ErrorResponse(flowId, error));
                    }

                    @Override
                    public void handleResponse(CreationData creation, Response response) {
                        // An invalid creation still lands here, so the view must check the
                        // validity flag; an unknown error code gives false with an empty error
                        // list.
                        view.showCustomerCreated(new CustomerCreateResp(
                           creation.isValid(), validationErrors(creation), flowId
                        ));
                    }
                });
    }
}
