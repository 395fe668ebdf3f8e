// Stand-in for the Baidu search SDK's point of interest (the SDK is not served here).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;

}
