/*
 * Stores latitude and longitude as doubles defaulting to 0 and returns them as text, so an unset
 * coordinate reads "0.0".
 */
package com.brilavia.model;

public class GPSDataObject {
	
	private double geoLatitude = 0;
	private double geoLongitude = 0;
	
	public String getGeoLatitude() {
		return String.valueOf(geoLatitude);
	}
	public void setGeoLatitude(double geoLatitude) {
		this.geoLatitude = geoLatitude;
	}
	public String getGeoLongitude() {
		return String.valueOf(geoLongitude);
	}
	public void setGeoLongitude(double geoLongitude) {
		this.geoLongitude = geoLongitude;
	}
	
}
