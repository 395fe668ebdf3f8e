// Stand-in for the Baidu search SDK's city entry (the SDK is not served here).
package com.baidu.mapapi.search.core;

public class CityInfo {

	public String city;

}
