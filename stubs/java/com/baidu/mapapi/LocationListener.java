/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: receives location
 * fixes from MKLocationManager.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
