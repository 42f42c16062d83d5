/*
 * Wraps the cinema and store lists taken from a Locations object into a tagged Magento response;
 * toString reports only the two list sizes, not their contents.
 */
package ee.syrenor.network.api.magento.dto;

import app.util2.Strings;

import java.util.ArrayList;

public class StoreAndCinemaLocationsResp extends BaseMagentoResp {

	private static final long serialVersionUID = -4036452972319449650L;

	private final ArrayList<BusinessLocation> cinemas;

	private final ArrayList<BusinessLocation> stores;

	public StoreAndCinemaLocationsResp(Locations locations, String tag) {
		super(tag);
		// Keeps the list references that Locations returns; a null locations argument throws
		// NullPointerException here.
		cinemas = locations.getCinemas();
		stores  = locations.getStores();
	}

	public ArrayList<BusinessLocation> getCinemas() {
		return cinemas;
	}

	public ArrayList<BusinessLocation> getStores() {
		return stores;
	}

	@Override
	public String toString() {
		return "StoreAndCinemaLocationsResp{" +
				"cinemas=" + Strings.sizeOrZero(cinemas) +
				", stores=" + Strings.sizeOrZero(stores) +
				'}';
	}
}
