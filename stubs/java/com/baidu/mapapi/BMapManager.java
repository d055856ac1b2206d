/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves. It is no map
 * service: its location manager hands on to Android's LocationManager.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.text.TextUtils;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context.getApplicationContext());
	}

	/**
	 * @return whether the key is accepted; any non-empty key is
	 */
	public boolean init(String key, MKGeneralListener listener) {
		return !TextUtils.isEmpty(key);
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/** Starts delivering fixes to the registered listeners. */
	public boolean start() {
		locationManager.start();
		return true;
	}
}
