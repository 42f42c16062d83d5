/*
 * Request body for creating a customer account. It carries the identity and password, the website,
 * store and group ids as long numbers, and the date of birth, client code, language and country.
 * The constructor sets every field at once, and the setters allow single changes before sending.
 * @SerializedName maps the Java names to JSON keys such as firstname, clanguage and country_id.
 * email, password and dob have no annotation and use their Java names.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

/** Magento 2 customer request payload when creating new customers. */
public class MagentoCustomerCreateInput extends BaseObject {

    /** Group id for accounts created by the app. */
    public static final long GROUP_ID_APOLLO = 4;
    /** Store id for accounts created by the app. */
    public static final long STORE_ID_APOLLO = 1;
    /** Website id for accounts created by the app. */
    public static final long WEBSITE_ID_APOLLO = 1;
    private static final long serialVersionUID = -1118258643573474839L;
    private String email; // The customer's email address.
    @SerializedName("firstname")
    private String firstName; // The customer's first name.
    @SerializedName("lastname")
    private String lastName; // The customer's last name.
    private String password; // The customer's password.
    @SerializedName("website_id")
    private long websiteId; // The ID assigned to the website.
    @SerializedName("store_id")
    private long storeId; // The ID assigned to the store.
    @SerializedName("group_id")
    private long groupId; // The ID assigned to the customer group.
    private String dob; // The customer's date of birth.
    @SerializedName("client_code")
    private String clientCode;
    /**
     * The Java name differs from the key clanguage that CustomerMagentoBase uses for the same
     * value.
     */
    @SerializedName("clanguage")
    private String clientLanguage; // The language selected for the storefront interface.
    @SerializedName("country_id")
    private String countryId;

    /**
     * Takes eleven arguments. websiteId, storeId and groupId come in that order and are all long,
     * so swapping them still compiles. A call for an app account would pass WEBSITE_ID_APOLLO,
     * STORE_ID_APOLLO and GROUP_ID_APOLLO in those positions, giving 1, 1 and 4. Strings are
     * stored as given, null included.
     */
    public MagentoCustomerCreateInput(String email, String firstName, String lastName, String password, long websiteId,
            long storeId, long groupId, String dob, String clientCode, String clientLanguage, String countryId) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.websiteId = websiteId;
        this.storeId = storeId;
        this.groupId = groupId;
        this.dob = dob;
        this.clientCode = clientCode;
        this.clientLanguage = clientLanguage;
        this.countryId = countryId;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getClientLanguage() {
        return clientLanguage;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    public long getStoreId() {
        return storeId;
    }

    public long getWebsiteId() {
        return websiteId;
    }

    /**
     * The setters assign without checks. A value changed here replaces the one given to the
     * constructor.
     */
    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setClientLanguage(String clientLanguage) {
        this.clientLanguage = clientLanguage;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setWebsiteId(long websiteId) {
        this.websiteId = websiteId;
    }

    @Override
    public String toString() {
        return "CustomerCreateInput{" +
                "email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", password='" + password + '\'' +
                ", websiteId=" + websiteId +
                ", storeId=" + storeId +
                ", groupId=" + groupId +
                ", dob='" + dob + '\'' +
                ", clientCode=" + clientCode +
                ", clientLanguage=" + clientLanguage +
                ", countryId=" + countryId +
                '}';
    }

}
