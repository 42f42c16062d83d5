/*
 * Holds a map camera's target latitude, longitude and zoom, first copied from a Maps
 * CameraPosition at construction.
 */
package ee.quavodex.fragment;

import com.google.android.gms.maps.model.CameraPosition;

import ee.syrenor.base.dto.BaseObject;

public class CameraState extends BaseObject {
	private float zoom;
	private double latitude = 0d;
	private double longitude = 0d;

	public CameraState(CameraPosition position) {
		this.latitude = position.target.latitude;
		this.longitude = position.target.longitude;
		this.zoom = position.zoom;
	}

	public float getZoom() {
		return zoom;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Replaces all three values together, without needing a new CameraPosition.
	 */
	public void setPosition(double latitude, double longitude, float zoom) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoom = zoom;
	}
}
