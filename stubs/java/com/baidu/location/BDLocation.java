// Stand-in for the Baidu location SDK's fix (the SDK is not served here): an Android fix and, when asked for, its address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final Location location;
	private final Address address;

	BDLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getAddrStr() {
		return address == null ? null : address.getAddressLine(0);
	}

}
