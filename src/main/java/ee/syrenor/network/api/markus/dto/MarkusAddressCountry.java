/*
 * Country entry with a string ID and name, fitted to NamedEntity so it can be used wherever named
 * entities are expected.
 */
package ee.syrenor.network.api.markus.dto;

import app.model.apollo.NamedEntity;

/* Data object representing address country */
public class MarkusAddressCountry extends NamedEntity {

	private static final long serialVersionUID = 2318662420190610230L;
	
	private String ID;
	private String Name;

	public MarkusAddressCountry(String id, String name) {
		this.ID = id;
		this.Name = name;
	}

	/**
	 * Concatenating with "" turns a null ID into the text "null" instead of returning null;
	 * getCountryId does the same.
	 */
	@Override
	public String getId() {
		return "" + this.ID;
	}

	@Override
	public String getName() {
		return this.Name;
	}

	public String getCountryId() {
		return "" + this.ID;
	}

	public String getCountryName() {
		return this.Name;
	}

	@Override
	public String toString() {
		return "AddressCountry{" +
				"countryId='" + ID + '\'' +
				", countryName='" + Name + '\'' +
				'}';
	}

}
