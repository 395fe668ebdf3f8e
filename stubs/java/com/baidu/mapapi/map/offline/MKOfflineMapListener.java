// Stand-in for the Baidu map SDK's offline map listener (the SDK is not served here).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);

}
