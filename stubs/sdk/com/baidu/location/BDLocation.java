/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here):
 * a location fix as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;
	private float speed;

	BDLocation(int locType, double latitude, double longitude, float speed) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
	}

	public int getLocType() {
		return locType;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	/** No address lookup here: no city. */
	public String getCity() {
		return null;
	}

	/** No address lookup here: empty. */
	public String getAddrStr() {
		return "";
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
