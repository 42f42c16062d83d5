/*
 * Builds a platform-neutral user profile either from a Magento customer plus its address list or
 * from a Markus profile, and keeps the source object in platformSpecificUser. fromMagento copies
 * customer fields and the fields of one chosen address, while fromMarkus copies its fields
 * straight across. toMarkus writes the neutral fields back onto the stored Markus object and
 * returns that same object, so it yields a result only when a MarkusUserProfile is stored. All
 * other fields are plain mutable strings.
 */
package ee.quavodex.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.magento.dto.CustomerAddress;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.network.api.markus.dto.MarkusUserProfile;

import java.util.ArrayList;

public class UserProfile extends BaseObject {

    private String          userName;
    private String          firstName;
    private String          lastName;
    private String          email;
    private String          mobile;
    private String          dtBirthday;
    private String             personalCode;
    private String             genderID;
    private String          addressId;
    private String          addressLine1;
    private String          addressLine2;
    private String          postalCode;
    private String          region;
    private String          regionId;
    private String          city;
    private String          countryId;
    /**
     * Source profile object: the CustomerMagento from fromMagento when one was given, or the
     * MarkusUserProfile from fromMarkus. toMarkus depends on its runtime type.
     */
    private BaseObject      platformSpecificUser;

    public static UserProfile fromMagento( CustomerMagento magentoProfile, ArrayList<CustomerAddress> magentoAddresses ) {
        UserProfile     result = new UserProfile();

        if ( magentoProfile != null ) {
            // The email doubles as the user name, so both fields get the same value.
            result.setUserName( magentoProfile.getEmail() );
            result.setFirstName( magentoProfile.getFirstname() );
            result.setLastName( magentoProfile.getLastname() );
            result.setEmail( magentoProfile.getEmail() );
            result.setDtBirthday( magentoProfile.getDob() );
            result.setPersonalCode( magentoProfile.getClientCode() );
            result.setGenderID( magentoProfile.getGender() );
        }

        // Address fields come from the single address chosen by getPrimaryAddress. The mobile
        // number is taken from that address's telephone, not from the customer record.
        CustomerAddress primaryAddress = getPrimaryAddress( magentoAddresses );
        if ( primaryAddress != null ) {
            result.setAddressId( primaryAddress.getCustomerAddressId() );
            result.setMobile( primaryAddress.getTelephone() );
            result.setAddressLine1( primaryAddress.getStreet() );
            result.setCity( primaryAddress.getCity() );
            result.setPostalCode( primaryAddress.getPostcode() );
            result.setRegion( primaryAddress.getRegion() );
            result.setRegionId( primaryAddress.getRegionId() );
            result.setCountryId( primaryAddress.getCountryId() );
        }

        // Set only for a non-null customer, so a profile built without one has a null
        // platformSpecificUser.
        if ( magentoProfile != null )
            result.setPlatformSpecificUser( magentoProfile );

        return result;
    }

    /**
     * Chooses the primary address: the first one flagged as both default billing and default
     * shipping, otherwise the first in the list. Returns null for a null or empty list. Example:
     * for addresses A (no flags), B (billing only) and C (both flags), C is chosen; if no address
     * has both flags, A is chosen.
     */
    private static CustomerAddress getPrimaryAddress( ArrayList<CustomerAddress> magentoAddresses ) {
        if ( (magentoAddresses == null) || (magentoAddresses.size() == 0) )
            return null;

        // Starting from the first address's id means a list with no doubly-default entry still
        // yields a result.
        String primaryAddressId = magentoAddresses.get( 0 ).getCustomerAddressId();
        for ( CustomerAddress a : magentoAddresses ) {
            if ( a.getIsDefaultBilling() && a.getIsDefaultShipping() ) {
                primaryAddressId = a.getCustomerAddressId();
                break;
            }
        }

        // This second pass looks the address up by id instead of keeping the object from the first
        // pass. If several addresses share that id, the earliest in list order is returned.
        // TextUtils.equals treats two null ids as equal.
        for ( CustomerAddress a : magentoAddresses ) {
            if ( TextUtils.equals( a.getCustomerAddressId(), primaryAddressId ) )
                return a;
        }

        return null;
    }

    /**
     * Unlike fromMagento, this reads markusProfile at once, so a null argument throws
     * NullPointerException. addressId is left null.
     */
    public static UserProfile fromMarkus( MarkusUserProfile markusProfile ) {
        UserProfile     result = new UserProfile();

        result.setUserName( markusProfile.getUserName() );
        result.setFirstName( markusProfile.getFirstName() );
        result.setLastName( markusProfile.getLastName() );
        result.setEmail( markusProfile.getEmail() );
        result.setDtBirthday( markusProfile.getDtBirthday() );
        result.setPersonalCode( markusProfile.getPersonalCode() );
        result.setGenderID( markusProfile.getGenderID() );
        result.setMobile( markusProfile.getMobile() );
        result.setAddressLine1( markusProfile.getAddressLine1() );
        result.setAddressLine2( markusProfile.getAddressLine2() );
        result.setCity( markusProfile.getCity() );
        result.setPostalCode( markusProfile.getPostalCode() );
        result.setRegion( markusProfile.getRegion() );
        // Region id is always empty for profiles built from Markus.
        result.setRegionId( "" );
        // The country id is turned into its string form by concatenation, for example 233 becomes
        // "233". toMarkus parses it back with Long.parseLong.
        result.setCountryId( "" + markusProfile.getCountryID() );
        result.setPlatformSpecificUser( markusProfile );

        return result;
    }

    public String getUserName() {
        return userName;
    }
    public String getFirstName() {
        return firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public String getEmail() {
        return email;
    }
    public String getMobile() {
        return mobile;
    }
    public String getDtBirthday() {
        return dtBirthday;
    }
    public String getPersonalCode() {
        return personalCode;
    }
    public String getGenderID() {
        return genderID;
    }
    public String getAddressId() {
        return addressId;
    }
    public String getAddressLine1() {
        return addressLine1;
    }
    public String getAddressLine2() {
        return addressLine2;
    }
    public String getPostalCode() {
        return postalCode;
    }
    public String getRegion() {
        return region;
    }
    public String getRegionId() {
        return regionId;
    }
    public String getCity() {
        return city;
    }
    public String getCountryId() {
        return countryId;
    }
    public BaseObject getPlatformSpecificUser() {
        return platformSpecificUser;
    }

    public void setUserName( String userName ) {
        this.userName = userName;
    }
    public void setFirstName( String firstName ) {
        this.firstName = firstName;
    }
    public void setLastName( String lastName ) {
        this.lastName = lastName;
    }
    public void setEmail( String email ) {
        this.email = email;
    }
    public void setMobile( String mobile ) {
        this.mobile = mobile;
    }
    public void setDtBirthday( String dtBirthday ) {
        this.dtBirthday = dtBirthday;
    }
    public void setPersonalCode( String personalCode ) {
        this.personalCode = personalCode;
    }
    public void setGenderID( String genderID ) {
        this.genderID = genderID;
    }
    public void setAddressId( String addressId ) {
        this.addressId = addressId;
    }
    public void setAddressLine1( String addressLine1 ) {
        this.addressLine1 = addressLine1;
    }
    public void setAddressLine2( String addressLine2 ) {
        this.addressLine2 = addressLine2;
    }
    public void setPostalCode( String postalCode ) {
        this.postalCode = postalCode;
    }
    public void setRegion( String region ) {
        this.region = region;
    }
    public void setRegionId( String regionId ) {
        this.regionId = regionId;
    }
    public void setCity( String city ) {
        this.city = city;
    }
    public void setCountryId( String countryId ) {
        this.countryId = countryId;
    }
    public void setPlatformSpecificUser( BaseObject platformSpecificUser ) {
        this.platformSpecificUser = platformSpecificUser;
    }

    /**
     * Returns the stored Markus object after overwriting its fields with this profile's current
     * values, so edits made through the setters flow back into that same object. Returns null when
     * the stored object is not a MarkusUserProfile, including when it is null. countryId must hold
     * a parsable long. An empty, null or non-numeric value makes Long.parseLong throw
     * NumberFormatException after the name, email, user name, address lines, birthday and city
     * have already been written. addressId and regionId are not written back.
     */
    public MarkusUserProfile toMarkus() {
        if ( platformSpecificUser instanceof MarkusUserProfile ) {
            ((MarkusUserProfile)platformSpecificUser).setFirstName( firstName );
            ((MarkusUserProfile)platformSpecificUser).setLastName( lastName );
            ((MarkusUserProfile)platformSpecificUser).setEmail( email );
            ((MarkusUserProfile)platformSpecificUser).setUserName( userName );

            ((MarkusUserProfile)platformSpecificUser).setAddressLine1( addressLine1 );
            ((MarkusUserProfile)platformSpecificUser).setAddressLine2( addressLine2 );
            ((MarkusUserProfile)platformSpecificUser).setDtBirthday( dtBirthday );
            ((MarkusUserProfile)platformSpecificUser).setCity( city );
            ((MarkusUserProfile)platformSpecificUser).setCountryID( Long.parseLong( countryId ) );
            ((MarkusUserProfile)platformSpecificUser).setMobile( mobile );
            ((MarkusUserProfile)platformSpecificUser).setPersonalCode( personalCode );
            ((MarkusUserProfile)platformSpecificUser).setGenderID( genderID );
            ((MarkusUserProfile)platformSpecificUser).setPostalCode( postalCode );
            ((MarkusUserProfile)platformSpecificUser).setRegion( region );

            return (MarkusUserProfile)platformSpecificUser;
        }

        return null;
    }

    /**
     * Lists every field except addressId and platformSpecificUser, and prints countryId without
     * quotes.
     */
    @Override
    public String toString() {
        return "UserProfile{" +
                "userName='" + userName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", dtBirthday='" + dtBirthday + '\'' +
                ", personalCode='" + personalCode + '\'' +
                ", genderID='" + genderID + '\'' +
                ", addressLine1='" + addressLine1 + '\'' +
                ", addressLine2='" + addressLine2 + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", region='" + region + '\'' +
                ", regionId='" + regionId + '\'' +
                ", city='" + city + '\'' +
                ", countryID=" + countryId +
                '}';
    }
}
