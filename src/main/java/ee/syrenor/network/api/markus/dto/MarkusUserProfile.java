/*
 * Mutable user profile carrying identity, contact, address, preference and password fields, each
 * with a getter and a setter. PersonalCodeCategory and EmailFormat hold the int codes declared as
 * constants here, while CountryID, LanguageID and TheatreAreaID are plain long ids. toString lists
 * most fields but prints only the size of Keywords and leaves out Password, PasswordConfirm and
 * ImageUrl.
 */
package ee.syrenor.network.api.markus.dto;

import app.util2.Strings;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class MarkusUserProfile extends BaseObject {

	private static final long serialVersionUID = 283202964861355337L;

	/**
	 * Codes for PersonalCodeCategory: 0 unknown, 1 none, 2 Estonian. A new object starts at 0
	 * because an int field defaults to zero.
	 */
	public static final int PERSONAL_CODE_CATEGORY_UNKNOWN = 0;
	public static final int PERSONAL_CODE_CATEGORY_NONE = 1;
	public static final int PERSONAL_CODE_CATEGORY_ESTONIAN = 2;
	
	/**
	 * Codes for EmailFormat; as with the personal code category, a field that was never set reads
	 * as 0, EMAIL_FORMAT_UNKNOWN.
	 */
	public static final int EMAIL_FORMAT_UNKNOWN = 0;
	public static final int EMAIL_FORMAT_HTML = 1;
	public static final int EMAIL_FORMAT_PLAIN_TEXT = 2;

	private long ID;
	private String GUID;
	private String UserName;
	private String FirstName;
	private String LastName;
	private String Email;
	private String Mobile;
	/**
	 * The birthday is kept as text; this class does no parsing or format check on it.
	 */
	private String dtBirthday;
	private int PersonalCodeCategory;
	private String PersonalCode;
	private String GenderID;
	private String AddressLine1;
	private String AddressLine2;
	private String PostalCode;
	private String Region;
	private String City;
	/**
	 * Long ids default to 0 when never set, and the class has no separate unset marker, so an
	 * unset id cannot be told apart from a real 0.
	 */
	private long CountryID;
	private int EmailFormat;
	/**
	 * Keywords may stay null. The getter returns the list itself and setKeywords stores the
	 * caller's list without copying it, so changes made on either side are shared.
	 */
	private ArrayList<Keyword> Keywords;
	private long LanguageID;
	private long TheatreAreaID;
	/**
	 * Password and PasswordConfirm are stored as given; nothing here compares them.
	 */
	private String Password;
	private String PasswordConfirm;
	private String ImageUrl;

	public String getAddressLine1(){
		return AddressLine1;
	}

	public String getAddressLine2(){
		return AddressLine2;
	}

	public String getCity(){
		return City;
	}

	public long getCountryID(){
		return CountryID;
	}

	public String getDtBirthday(){
		return dtBirthday;
	}

	public String getEmail(){
		return Email;
	}

	public int getEmailFormat(){
		return EmailFormat;
	}

	public String getFirstName(){
		return FirstName;
	}

	public String getGUID(){
		return GUID;
	}

	public String getGenderID(){
		return GenderID;
	}

	public long getID(){
		return ID;
	}

	public String getImageUrl(){
		return ImageUrl;
	}

	public ArrayList<Keyword> getKeywords(){
		return Keywords;
	}

	public long getLanguageID(){
		return LanguageID;
	}

	public String getLastName(){
		return LastName;
	}

	public String getMobile(){
		return Mobile;
	}

	public String getPassword(){
		return Password;
	}

	public String getPasswordConfirm(){
		return PasswordConfirm;
	}

	public String getPersonalCode(){
		return PersonalCode;
	}

	public int getPersonalCodeCategory(){
		return PersonalCodeCategory;
	}

	public String getPostalCode(){
		return PostalCode;
	}

	public String getRegion(){
		return Region;
	}

	public long getTheatreAreaID(){
		return TheatreAreaID;
	}

	public String getUserName() {
		return UserName;
	}

	/**
	 * Each setter stores the value exactly as given, including null, with no trimming or
	 * validation.
	 */
	public void setAddressLine1(String addressLine1) {
		AddressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		AddressLine2 = addressLine2;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setCountryID(long countryID) {
		CountryID = countryID;
	}

	/**
	 * The parameter has the same name as the field, so this. is needed; without it the assignment
	 * would only set the parameter to itself.
	 */
	public void setDtBirthday(String dtBirthday) {
		this.dtBirthday = dtBirthday;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setEmailFormat(int emailFormat) {
		EmailFormat = emailFormat;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	/**
	 * The same shadowing applies here and in setID, so this. must stay.
	 */
	public void setGUID(String GUID) {
		this.GUID = GUID;
	}

	public void setGenderID(String genderID) {
		GenderID = genderID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setKeywords(ArrayList<Keyword> keywords) {
		Keywords = keywords;
	}

	public void setLanguageID(long languageID) {
		LanguageID = languageID;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setPasswordConfirm(String passwordConfirm) {
		PasswordConfirm = passwordConfirm;
	}

	public void setPersonalCode(String personalCode) {
		PersonalCode = personalCode;
	}

	public void setPersonalCodeCategory(int personalCodeCategory) {
		PersonalCodeCategory = personalCodeCategory;
	}

	public void setPostalCode(String postalCode) {
		PostalCode = postalCode;
	}

	public void setRegion(String region) {
		Region = region;
	}

	public void setTheatreAreaID(long theatreAreaID) {
		TheatreAreaID = theatreAreaID;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	@Override
	public String toString() {
		return "UserProfile{"
				+ "ID=" + ID
				+ ", GUID='" + GUID + '\''
				+ ", UserName='" + UserName + '\''
				+ ", FirstName='" + FirstName + '\''
				+ ", LastName='" + LastName + '\''
				+ ", Email='" + Email + '\''
				+ ", Mobile='" + Mobile + '\''
				+ ", dtBirthday='" + dtBirthday + '\''
				+ ", PersonalCodeCategory=" + PersonalCodeCategory
				+ ", PersonalCode='" + PersonalCode + '\''
				+ ", GenderID='" + GenderID + '\''
				+ ", AddressLine1='" + AddressLine1 + '\''
				+ ", AddressLine2='" + AddressLine2 + '\''
				+ ", PostalCode='" + PostalCode + '\''
				+ ", Region='" + Region + '\''
				+ ", City='" + City + '\''
				+ ", CountryID=" + CountryID
				+ ", EmailFormat=" + EmailFormat
				+ ", Keywords size=" + Strings.sizeOrZero(Keywords)
				+ ", LanguageID=" + LanguageID
				+ ", TheatreAreaID=" + TheatreAreaID
				+ '}';
	}
}
