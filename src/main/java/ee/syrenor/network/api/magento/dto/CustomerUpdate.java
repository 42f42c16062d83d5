/*
 * Request body that nests a CustomerMagentoBase under the JSON key customer_update, so the
 * attributes serialize as the value of that single key.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

/** Wrapper for the customer attributes to update. */
public class CustomerUpdate extends BaseObject {

    private static final long serialVersionUID = -8402383817514379989L;
    @SerializedName("customer_update")
    private CustomerMagentoBase customerUpdate;

    public CustomerUpdate() {
    }

    /**
     * Keeps the reference as given, so later changes to that object show up in the wrapper.
     */
    public CustomerUpdate(CustomerMagentoBase customerUpdate) {
        this.customerUpdate = customerUpdate;
    }

    public CustomerMagentoBase getCustomerUpdate() {
        return customerUpdate;
    }

    public void setCustomerUpdate(CustomerMagentoBase customerUpdate) {
        this.customerUpdate = customerUpdate;
    }

    @Override
    public String toString() {
        // Embeds the nested object's own toString, or null.
        return "CustomerUpdate{" +
                "customerUpdate=" + customerUpdate +
                '}';
    }

}
