// Stand-in for the Baidu map SDK's projection (the SDK is not served here): screen points to coordinates by Web Mercator (256-pixel world at zoom 0) around the map's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double world = 256 * Math.pow(2, status.zoom);
		double sin = Math.sin(Math.toRadians(status.target.latitude));
		double x = (status.target.longitude + 180) / 360 * world + point.x - width / 2.0;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + point.y - height / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
	}

}
