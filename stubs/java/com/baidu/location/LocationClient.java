// Stand-in for the Baidu location SDK's client (the SDK is not served here): on start it hands Android's last known GPS or network fix (null when there is none), with its Geocoder address when the option asks, to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Delivers one fix, ignoring scanSpan and coorType, unlike the Baidu SDK, which repeats fixes
	 * at scanSpan and converts coordinates.
	 */
	public void start() {
		handler.post(() -> {
			BDLocation location = lastLocation();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private BDLocation lastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return null;
		}
		Address address = null;
		if (option.needAddress) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0);
				}
			} catch (IOException e) {
				// no address for this fix
			}
		}
		return new BDLocation(location, address);
	}

}
