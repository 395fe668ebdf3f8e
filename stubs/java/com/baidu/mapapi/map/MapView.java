// Stand-in for the Baidu map SDK's map view (the SDK is not served here): a plain view that holds its map; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		// nothing is drawn, so there is nothing to resume
	}

	public void onPause() {
		// nothing is drawn, so there is nothing to pause
	}

	public void onDestroy() {
		map.clear();
	}

}
