/*
 * Reads location groups from remote config and converts them into a Magento-style Locations object
 * for the HomeView. Each group becomes a LocationData entry holding its name and converted
 * BusinessLocations, and opening hours are chosen by the current language code. Results are
 * delivered on the UI scheduler. A failure from the remote-config source is wrapped as an
 * unexpected RetrofitError and passed to onRequestFailed.
 */
package ee.quavodex.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.BusinessLocation;
import ee.syrenor.network.api.magento.dto.Locations;
import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocation;
import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocationGroup;
import ee.quavodex.home.view.HomeView;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class LocationLoader
{
	private final Logger log = Logger.forClass(LocationLoader.class);
	private final HomeView service;

	public LocationLoader(HomeView service)
	{
		this.service = service;
	}

	/**
	 * Copies the id, name, address and coordinates directly, while the hours map is reduced to one
	 * string by extractHours.
	 */
	private ArrayList<BusinessLocation> toBusinessLocations(ArrayList<RemoteConfigLocation> srcItems)
	{
		ArrayList<BusinessLocation> result = new ArrayList<>();
		for (RemoteConfigLocation item : srcItems)
		{
			BusinessLocation locationData = new BusinessLocation();
			locationData.setId(item.getId());
			locationData.setName(item.getName());
			locationData.setOpenDesc(extractHours(item.getHours()));
			locationData.setAddress(item.getAddress());
			locationData.setLatitude(item.getLatitude());
			locationData.setLongitude(item.getLongitude());
			result.add(locationData);
		}
		return result;
	}

	/**
	 * Any throwable during conversion is logged and the loop stops, so the groups converted so far
	 * are still returned. A null group list yields an empty list. The wrapper always carries code
	 * "200".
	 */
	private Locations toLocations(ArrayList<RemoteConfigLocationGroup> srcItems)
	{
		ArrayList<Locations.LocationData> locationDataList = new ArrayList<>();
		try
		{
			for (RemoteConfigLocationGroup srcItem : srcItems)
			{
				Locations.LocationData locationData = new Locations.LocationData();
				locationData.setName(srcItem.getName());
				locationData.setLocation(new ArrayList<>(toBusinessLocations(srcItem.getLocation())));
				locationDataList.add(locationData);
			}
		}
		catch (Throwable e)
		{
			log.exception(e, "convertToGenericLocations");
		}
		Locations.LocationSuccess success = new Locations.LocationSuccess();
		success.setCode("200");
		success.setLocationDataMessage(locationDataList);
		Locations locations = new Locations();
		locations.setLocationSuccess(success);
		return locations;
	}

	/**
	 * Returns null for a null map. Otherwise it returns the entry for the current language if that
	 * is non-empty, then the "value" entry, or "" when both are empty. For example, with language
	 * "et" and a map of "et" to "" and "value" to "9-21", the result is "9-21".
	 */
	private String extractHours(HashMap<String, String> hours)
	{
		if (hours == null)
		{
			return null;
		}
		String dateKey;
		if (!TextUtils.isEmpty(hours.get(service.getLocaleSettings().getLanguageCode())))
		{
			dateKey = service.getLocaleSettings().getLanguageCode();
		}
		else
		{
			// fall back to the generic entry
			dateKey = "value";
			if (TextUtils.isEmpty(hours.get(dateKey)))
			{
				return "";
			}
		}
		// Both branches have already checked that this entry is non-empty.
		return Objects.requireNonNull(hours.get(dateKey));
	}

	private void handleLocations(String requestId, ArrayList<RemoteConfigLocationGroup> data)
	{
		onLocationsSuccess(requestId, data);
	}

	private void handleError(String requestId, Throwable throwable)
	{
		onLocationsFailed(requestId, throwable);
	}

	private void onLocationsFailed(String requestId, Throwable throwable)
	{
		log.error(throwable, "onGetLocationsFailed");
		service.onRequestFailed(new ErrorResponse(requestId, RetrofitError.unexpectedError(throwable)));
	}

	private void onLocationsSuccess(String requestId, ArrayList<RemoteConfigLocationGroup> data)
	{
		log.debug("onGetLocationsSuccess - data: " + data);
		service.onLocationsLoaded(requestId, toLocations(data));
	}

	@SuppressLint("CheckResult")
	public void loadLocations(String requestId)
	{
		service.getRemoteConfig().getLocations()
			.compose(service.getUiScheduler())
			.subscribe(data -> handleLocations(requestId, data), throwable -> handleError(requestId, throwable));
	}
}
