/*
 * Holds the customer profile and default billing address attributes exchanged with the server as
 * JSON, each as a nullable String with no validation. Every field has a setter, and every field
 * except email has a getter; email is read through CustomerMagento.getEmail. The copy constructor
 * extracts only these attributes from a fuller object, such as a CustomerMagento, into the form
 * CustomerUpdate wraps. Subclasses read and write the protected fields directly.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

/** Base customer attributes returned by the server. */
public class CustomerMagentoBase extends BaseObject {

    private static final long serialVersionUID = 5050886081783132145L;
    @Expose
    protected String email; // The customer email address.
    @Expose
    protected String clanguage; // The language selected for the storefront interface.
    @Expose
    @SerializedName("client_code")
    protected String clientCode;
    @Expose
    @SerializedName("client_type")
    protected String clientType;
    @Expose
    @SerializedName("default_billing")
    protected String defaultBilling; // The ID of the customer default billing address.
    @Expose
    @SerializedName("default_shipping")
    protected String defaultShipping; // The ID of the customer default shipping address.
    @Expose
    protected String dob; // The customer date of birth.
    @Expose
    protected String firstname; // The customer first name.
    @Expose
    protected String gender; // The customer's gender.
    @Expose
    protected String lastname; // The customer last name.
    @Expose
    protected String middlename; // The customer's middle name.
    @Expose
    protected String prefix; // An honorific prefix to the customer's name (Mr., Mrs., Ms.).
    @Expose
    @SerializedName("register_code")
    protected String registerCode;
    @Expose
    protected String suffix; // A suffix to add to the customers name (PhD, MD, etc.).
    @Expose
    protected String vald;
    // Default billing address fields
    @Expose
    @SerializedName("billing_postcode")
    protected String billingPostcode; // The billing post code.
    @Expose
    @SerializedName("billing_city")
    protected String billingCity; // The billing city.
    @Expose
    @SerializedName("billing_telephone")
    protected String billingTelephone; // The billing telephone.
    @Expose
    @SerializedName("billing_country_id")
    protected String billingCountryId; // The billing countryId.
    @Expose
    @SerializedName("billing_street")
    protected String billingStreet; // The billing street.

    /**
     * Leaves every field null; the setters then fill in values one at a time.
     */
    public CustomerMagentoBase() {
    }

    /** Constructor that clones from the base object. */
    public CustomerMagentoBase(CustomerMagentoBase clone) {
        // A null source returns early instead of throwing, leaving the same all-null object the
        // no-arg constructor gives.
        if (clone == null) return;

        // Copies each of the twenty declared fields by reference. String is immutable, and the
        // setters replace references, so later setter calls on either object do not affect the
        // other. Passing a CustomerMagento copies only these base fields, leaving out customerId,
        // passwordHash and the rest.
        this.email = clone.email;
        this.clanguage = clone.clanguage;
        this.clientCode = clone.clientCode;
        this.clientType = clone.clientType;
        this.defaultBilling = clone.defaultBilling;
        this.defaultShipping = clone.defaultShipping;
        this.dob = clone.dob;
        this.firstname = clone.firstname;
        this.gender = clone.gender;
        this.lastname = clone.lastname;
        this.middlename = clone.middlename;
        this.prefix = clone.prefix;
        this.registerCode = clone.registerCode;
        this.suffix = clone.suffix;
        this.vald = clone.vald;

        // The billing fields are copied as well. A field added to this class must also be added
        // here, or copies will carry null for it.
        this.billingPostcode = clone.billingPostcode;
        this.billingCity = clone.billingCity;
        this.billingTelephone = clone.billingTelephone;
        this.billingCountryId = clone.billingCountryId;
        this.billingStreet = clone.billingStreet;
    }

    /**
     * These getters and the setters below return and store values unchanged, passing null and
     * empty strings through as they are.
     */
    public String getBillingCity() {
        return billingCity;
    }

    public String getBillingCountryId() {
        return billingCountryId;
    }

    public String getBillingPostcode() {
        return billingPostcode;
    }

    public String getBillingStreet() {
        return billingStreet;
    }

    public String getBillingTelephone() {
        return billingTelephone;
    }

    public String getClanguage() {
        return clanguage;
    }

    public String getClientCode() { return clientCode; }

    public String getClientType() { return clientType; }

    public String getDefaultBilling() {
        return defaultBilling;
    }

    public String getDefaultShipping() {
        return defaultShipping;
    }

    public String getDob() {
        return dob;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getGender() {
        return gender;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getVald() {
        return vald;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public void setBillingCountryId(String billingCountryId) {
        this.billingCountryId = billingCountryId;
    }

    public void setBillingPostcode(String billingPostcode) {
        this.billingPostcode = billingPostcode;
    }

    public void setBillingStreet(String billingStreet) {
        this.billingStreet = billingStreet;
    }

    public void setBillingTelephone(String billingTelephone) {
        this.billingTelephone = billingTelephone;
    }

    public void setClanguage(String clanguage) {
        this.clanguage = clanguage;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setDefaultBilling(String defaultBilling) {
        this.defaultBilling = defaultBilling;
    }

    public void setDefaultShipping(String defaultShipping) {
        this.defaultShipping = defaultShipping;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * This setter has no matching getter in this class; CustomerMagento declares getEmail.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setVald(String vald) {
        this.vald = vald;
    }

    @Override
    public String toString() {
        // Lists only the twenty base fields, in declaration order. CustomerMagento overrides this
        // method and prints these fields together with its own.
        return "CustomerMagentoBase{" +
                "email='" + email + '\'' +
                ", clanguage='" + clanguage + '\'' +
                ", clientCode='" + clientCode + '\'' +
                ", clientType='" + clientType + '\'' +
                ", defaultBilling='" + defaultBilling + '\'' +
                ", defaultShipping='" + defaultShipping + '\'' +
                ", dob='" + dob + '\'' +
                ", firstname='" + firstname + '\'' +
                ", gender='" + gender + '\'' +
                ", lastname='" + lastname + '\'' +
                ", middlename='" + middlename + '\'' +
                ", prefix='" + prefix + '\'' +
                ", registerCode='" + registerCode + '\'' +
                ", suffix='" + suffix + '\'' +
                ", vald='" + vald + '\'' +
                ", billingPostcode='" + billingPostcode + '\'' +
                ", billingCity='" + billingCity + '\'' +
                ", billingTelephone='" + billingTelephone + '\'' +
                ", billingCountryId='" + billingCountryId + '\'' +
                ", billingStreet='" + billingStreet + '\'' +
                '}';
    }

}
