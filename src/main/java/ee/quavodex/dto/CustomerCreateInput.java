/*
 * Mutable holder for the registration form's values, filled field by field through setters and
 * read back by getters. Nothing here checks or trims the values, so empty or null strings pass
 * through as they are.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;

/**
 * What the registration form collects; CustomerRegistrar turns it into the Magento payload.
 * The client language is never set by the form, so it goes out empty.
 */
public class CustomerCreateInput extends BaseObject {

    private static final long serialVersionUID = 5518309161246772950L;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Held as plain text in memory; getPassword returns it unchanged to whoever builds the
     * request.
     */
    private String password;
    /**
     * Kept as a plain string in whatever format the form supplied, since this class parses
     * nothing.
     */
    private String dob;
    private String clientCode;
    /**
     * There is no setter, so the field stays null on every instance of this class, and toString
     * prints clientLanguage='null'.
     */
    private String clientLanguage;
    private String countryId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getClientLanguage() {
        return clientLanguage;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * The password is left out, since this text goes to the log.
     */
    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, for example email='null' when no
        // email was set.
        return "CustomerCreateInput{" +
                "email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", dob='" + dob + '\'' +
                ", clientCode='" + clientCode + '\'' +
                ", clientLanguage='" + clientLanguage + '\'' +
                ", countryId='" + countryId + '\'' +
                '}';
    }
}
