// Stand-in for the Baidu map SDK's offline map (the SDK is not served here): with no map server nothing downloads, so it keeps its listener and the cities it is asked for.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;
import java.util.List;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private MKOfflineMapListener listener;
	private final List<Integer> cities = new ArrayList<Integer>();

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start(int cityID) {
		cities.add(cityID);
		return true;
	}

	/** Whether the city is among those asked for; none of them ever has a downloaded update. */
	public boolean getUpdateInfo(int cityID) {
		return cities.contains(cityID);
	}

}
