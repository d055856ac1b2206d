/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: the location
 * manager BMapManager gives, handing on to Android's LocationManager (GPS and network providers).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class MKLocationManager {
	private final LocationManager locationManager;
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new LinkedHashMap<LocationListener, android.location.LocationListener>();
	private long minTimeMs = 0;
	private boolean started = false;

	MKLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Fix intervals in seconds; the shorter one is the least time between fixes. */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		minTimeMs = Math.min(maxSeconds, minSeconds) * 1000L;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		android.location.LocationListener handOn = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, handOn);
		if (started) {
			register(handOn);
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener handOn = listeners.remove(listener);
		if (handOn != null) {
			locationManager.removeUpdates(handOn);
		}
	}

	void start() {
		if (!started) {
			started = true;
			for (android.location.LocationListener handOn : listeners.values()) {
				register(handOn);
			}
		}
	}

	private void register(android.location.LocationListener handOn) {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, minTimeMs, 0, handOn, Looper.getMainLooper());
			}
		}
	}
}
