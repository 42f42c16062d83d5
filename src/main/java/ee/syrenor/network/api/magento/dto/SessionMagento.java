/*
 * Holds the session that a login response returns. It combines the token fields (access token,
 * expiry, token type, scope) with the customer's profile, store and billing data. isValid counts a
 * session as usable only when it has a non-empty access token. updateFrom refreshes the profile
 * and billing fields from a CustomerMagento object, but only when that object is non-null and
 * passes isValidUserData. The token fields are left as they were, so a refreshed session keeps
 * working with the same token. @Expose matters only to a Gson instance that skips fields without
 * it, and every field here carries it.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseResp;

public class SessionMagento extends BaseResp {

	/**
	 * A fixed serialVersionUID keeps stored copies readable after compatible edits; changing it
	 * makes Java deserialization of older copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4111285421805925399L;

	/**
	 * This is the only field isValid checks, and updateFrom never overwrites it.
	 */
	@Expose
	@SerializedName("access_token")
	private String accessToken;

	@Expose
	@SerializedName("attribute_set_id")
	private String attributeSetId;

	@Expose
	@SerializedName("billing_city")
	private String billingCity;

	@Expose
	@SerializedName("billing_country_id")
	private String billingCountryId;

	@Expose
	@SerializedName("billing_postcode")
	private String billingPostcode;

	@Expose
	@SerializedName("billing_street")
	private String billingStreet;

	@Expose
	@SerializedName("billing_telephone")
	private String billingTelephone;

	@Expose
	@SerializedName("client_code")
	private String clientCode;

	@Expose
	@SerializedName("client_type")
	private String clientType;

	@Expose
	@SerializedName("created_at")
	private String createdAt;

	@Expose
	@SerializedName("customer_group_name")
	private String customerGroupName;

	@Expose
	@SerializedName("default_billing")
	private String defaultBilling;

	@Expose
	@SerializedName("directo_code")
	private String directoCode;

	@Expose
	private String dob;

	@Expose
	private String email;

	@Expose
	@SerializedName("entity_id")
	private String entityId;

	@Expose
	@SerializedName("entity_type_id")
	private String entityTypeId;

	/**
	 * A primitive int, so a response without expires_in leaves it at 0 rather than null.
	 */
	@Expose
	@SerializedName("expires_in")
	private int expiresIn;

	@Expose
	@SerializedName("facebook_uid")
	private String facebookUid;

	@Expose
	private String firstname;

	@Expose
	@SerializedName("group_id")
	private String groupId;

	@Expose
	@SerializedName("increment_id")
	private String incrementId;

	/**
	 * Kept as text, not a boolean; getIsActive returns whatever string the JSON held.
	 */
	@Expose
	@SerializedName("is_active")
	private String isActive;

	@Expose
	private String lastname;

	@Expose
	@SerializedName("register_code")
	private String registerCode;

	@Expose
	private String scope;

	@Expose
	@SerializedName("store_id")
	private String storeId;

	@Expose
	@SerializedName("token_type")
	private String tokenType;

	@Expose
	@SerializedName("updated_at")
	private String updatedAt;

	@Expose
	@SerializedName("website_id")
	private String websiteId;

	public String getAccessToken() { return accessToken; }

	public String getAttributeSetId() { return attributeSetId; }

	public String getBillingCity() { return billingCity; }

	public String getBillingCountryId() { return billingCountryId; }

	public String getBillingPostcode() { return billingPostcode; }

	public String getBillingStreet() { return billingStreet; }

	public String getBillingTelephone() { return billingTelephone; }

	public String getClientCode() { return clientCode; }

	public String getClientType() { return clientType; }

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCustomerGroupName() { return customerGroupName; }

	public String getDefaultBilling() { return defaultBilling; }

	public String getDirectoCode() {
		return directoCode;
	}

	public String getDob() {
		return dob;
	}

	public String getEmail() {
		return email;
	}

	public String getEntityId() { return entityId; }

	public String getEntityTypeId() { return entityTypeId; }

	public int getExpiresIn() {
		return expiresIn;
	}

	public String getFacebookUid() { return facebookUid; }

	public String getFirstname() {
		return firstname;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getIncrementId() {
		return incrementId;
	}

	public String getIsActive() {
		return isActive;
	}

	public String getLastname() {
		return lastname;
	}

	public String getRegisterCode() { return registerCode; }

	public String getScope() {
		return scope;
	}

	public String getStoreId() {
		return storeId;
	}

	/**
	 * Overrides the BaseResp accessor to report no tag for this response.
	 */
	@Override
	public String getTag() { return null; }

	public String getTokenType() {
		return tokenType;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getWebsiteId() {
		return websiteId;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so a missing token and a blank token both
	 * make the session invalid.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(accessToken);
	}

	@Override
	public String toString() {
		return "SessionMagento{" +
				"accessToken='" + accessToken + '\'' +
				", expiresIn=" + expiresIn +
				", tokenType='" + tokenType + '\'' +
				", scope='" + scope + '\'' +
				", entityId='" + entityId + '\'' +
				", entityTypeId='" + entityTypeId + '\'' +
				", attributeSetId='" + attributeSetId + '\'' +
				", websiteId='" + websiteId + '\'' +
				", email='" + email + '\'' +
				", groupId='" + groupId + '\'' +
				", incrementId='" + incrementId + '\'' +
				", storeId='" + storeId + '\'' +
				", createdAt='" + createdAt + '\'' +
				", updatedAt='" + updatedAt + '\'' +
				", isActive='" + isActive + '\'' +
				", dob='" + dob + '\'' +
				", clientCode='" + clientCode + '\'' +
				", facebookUid='" + facebookUid + '\'' +
				", firstname='" + firstname + '\'' +
				", lastname='" + lastname + '\'' +
				", customerGroupName='" + customerGroupName + '\'' +
				", defaultBilling='" + defaultBilling + '\'' +
				", billingPostcode='" + billingPostcode + '\'' +
				", billingCity='" + billingCity + '\'' +
				", billingTelephone='" + billingTelephone + '\'' +
				", billingCountryId='" + billingCountryId + '\'' +
				", billingStreet='" + billingStreet + '\'' +
				", clientType='" + clientType + '\'' +
				", registerCode='" + registerCode + '\'' +
				", directoCode='" + directoCode + '\'' +
				'}';
	}

	/**
	 * Updates this session object content with data from the specified {@code CustomerMagento} object.
	 */
	public void updateFrom(CustomerMagento customerData) {

		// A null customer leaves the session untouched instead of throwing.
		if (customerData == null) return;

		// Customer data that fails its own check is ignored as a whole, so no field is
		// half-updated.
		if (!customerData.isValidUserData()) return;

		// Only these twelve profile, store and billing fields are copied. accessToken, expiresIn,
		// entityId, groupId, clientCode, registerCode and the other unlisted fields keep the
		// values from the original response.
		this.firstname = customerData.getFirstname();
		this.lastname = customerData.getLastname();
		this.email = customerData.getEmail();
		this.websiteId = customerData.getWebsiteId();
		this.storeId = customerData.getStoreId();
		this.defaultBilling = customerData.getDefaultBilling();
		this.billingCity = customerData.getBillingCity();
		this.billingCountryId = customerData.getBillingCountryId();
		this.billingPostcode = customerData.getBillingPostcode();
		this.billingStreet = customerData.getBillingStreet();
		this.billingTelephone = customerData.getBillingTelephone();
		this.directoCode = customerData.getDirectoCode();
	}
}
