/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: the listener
 * BMapManager.init takes.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
