/*
 * Extends the base customer attributes with the account record the server keeps: ids, creation and
 * update times, store, website and group, social-login values, a password hash and a reset token,
 * all as plain strings. Most members are getters. Those marked @Override read the same inherited
 * fields the base getters read, and the three setters do the same assignment as the base setters.
 * getEmail is declared only here, so code holding a CustomerMagentoBase reference cannot read the
 * email through a getter. isValidUserData checks for any identifying value, and toString masks
 * passwordHash and rpToken.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Full Magento API customer object */
public class CustomerMagento extends CustomerMagentoBase {

    private static final long serialVersionUID = 5050886081783132145L;
    @Expose
    @SerializedName("customer_id")
    private String customerId; // Customer ID.
    @Expose
    @SerializedName("created_at")
    private String createdAt; // Customer account creation time.
    @Expose
    @SerializedName("updated_at")
    private String updatedAt; // Customer account update time.
    @Expose
    @SerializedName("increment_id")
    private String incrementId;
    /**
     * Store, website and group ids are read here as strings, while MagentoCustomerCreateInput
     * sends them as long numbers.
     */
    @Expose
    @SerializedName("store_id")
    private String storeId; // The ID of the store.
    @Expose
    @SerializedName("website_id")
    private String websiteId; // The ID of the website.
    @Expose
    @SerializedName("company_delegate")
    private String companyDelegate;
    @Expose
    private String confirmation;
    /**
     * This field is protected, unlike its private neighbours, so subclasses can read it without
     * the getter.
     */
    @Expose
    @SerializedName("created_in")
    protected String createdIn;
    @Expose
    @SerializedName("directo_code")
    private String directoCode;
    @Expose
    @SerializedName("facebook_lastlogin")
    private String facebookLastlogin;
    @Expose
    @SerializedName("facebook_notification")
    private String facebookNotification;
    @Expose
    @SerializedName("facebook_uid")
    private String facebookUid;
    @Expose
    @SerializedName("group_id")
    private String groupId; // The ID assigned to the customer group.
    @Expose
    @SerializedName("password_hash")
    private String passwordHash;
    @Expose
    @SerializedName("rp_token")
    private String rpToken;
    @Expose
    @SerializedName("rp_token_created_at")
    private String rpTokenCreatedAt;
    @Expose
    private String taxvat;

    @Override
    public String getBillingCity() {
        return billingCity;
    }

    @Override
    public String getBillingCountryId() {
        return billingCountryId;
    }

    @Override
    public String getBillingPostcode() {
        return billingPostcode;
    }

    @Override
    public String getBillingStreet() {
        return billingStreet;
    }

    @Override
    public String getBillingTelephone() {
        return billingTelephone;
    }

    @Override
    public String getClanguage() {
        return clanguage;
    }

    @Override
    public String getClientCode() { return clientCode; }

    @Override
    public String getClientType() { return clientType; }

    public String getCompanyDelegate() {
        return companyDelegate;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedIn() {
        return createdIn;
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public String getDefaultBilling() {
        return defaultBilling;
    }

    @Override
    public String getDefaultShipping() {
        return defaultShipping;
    }

    public String getDirectoCode() {
        return directoCode;
    }

    @Override
    public String getDob() {
        return dob;
    }

    /**
     * This is the only email getter in the hierarchy, because the base class has a setter for
     * email but no getter.
     */
    public String getEmail() {
        return email;
    }

    public String getFacebookLastlogin() {
        return facebookLastlogin;
    }

    public String getFacebookNotification() {
        return facebookNotification;
    }

    public String getFacebookUid() {
        return facebookUid;
    }

    @Override
    public String getFirstname() {
        return firstname;
    }

    @Override
    public String getGender() {
        return gender;
    }

    public String getGroupId() { return groupId; }

    public String getIncrementId() {
        return incrementId;
    }

    @Override
    public String getLastname() {
        return lastname;
    }

    @Override
    public String getMiddlename() {
        return middlename;
    }

    /**
     * Returns the raw stored value; only toString masks it.
     */
    public String getPasswordHash() { return passwordHash; }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getRegisterCode() {
        return registerCode;
    }

    public String getRpToken() {
        return rpToken;
    }

    public String getRpTokenCreatedAt() {
        return rpTokenCreatedAt;
    }

    public String getStoreId() {
        return storeId;
    }

    @Override
    public String getSuffix() {
        return suffix;
    }

    public String getTaxvat() {
        return taxvat;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String getVald() {
        return vald;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    /**
     * True when at least one of email, firstname and lastname is non-empty, because
     * TextUtils.isEmpty treats null and "" alike. For example, email null, firstname "" and
     * lastname "x" gives true, while all three null or empty gives false. customerId and the other
     * fields are not checked.
     */
    public boolean isValidUserData() {
        return !TextUtils.isEmpty(email) || !TextUtils.isEmpty(firstname) || !TextUtils.isEmpty(lastname);
    }

    /**
     * Does the same assignment as the base setter, so this override changes no behaviour.
     */
    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    @Override
    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    @Override
    public String toString() {
        // Prints the fields of both classes. passwordHash and rpToken show as *** when set. When
        // they are null, the ternary yields null, which string concatenation renders as the text
        // null, giving passwordHash='null'.
        return "CustomerMagento{" +
                "customerId='" + customerId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", incrementId='" + incrementId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", websiteId='" + websiteId + '\'' +
                ", clanguage='" + clanguage + '\'' +
                ", clientCode='" + clientCode + '\'' +
                ", clientType='" + clientType + '\'' +
                ", companyDelegate='" + companyDelegate + '\'' +
                ", confirmation='" + confirmation + '\'' +
                ", createdIn='" + createdIn + '\'' +
                ", defaultBilling='" + defaultBilling + '\'' +
                ", defaultShipping='" + defaultShipping + '\'' +
                ", directoCode='" + directoCode + '\'' +
                ", dob='" + dob + '\'' +
                ", email='" + email + '\'' +
                ", facebookLastlogin='" + facebookLastlogin + '\'' +
                ", facebookNotification='" + facebookNotification + '\'' +
                ", facebookUid='" + facebookUid + '\'' +
                ", firstname='" + firstname + '\'' +
                ", gender='" + gender + '\'' +
                ", groupId='" + groupId + '\'' +
                ", lastname='" + lastname + '\'' +
                ", middlename='" + middlename + '\'' +
                ", passwordHash='" + (passwordHash == null ? null : "***") + '\'' +
                ", prefix='" + prefix + '\'' +
                ", registerCode='" + registerCode + '\'' +
                ", rpToken='" + (rpToken == null ? null : "***") + '\'' +
                ", rpTokenCreatedAt='" + rpTokenCreatedAt + '\'' +
                ", suffix='" + suffix + '\'' +
                ", taxvat='" + taxvat + '\'' +
                ", vald='" + vald + '\'' +
                ", billingPostcode='" + billingPostcode + '\'' +
                ", billingCity='" + billingCity + '\'' +
                ", billingTelephone='" + billingTelephone + '\'' +
                ", billingCountryId='" + billingCountryId + '\'' +
                ", billingStreet='" + billingStreet + '\'' +
                '}';
    }

}
