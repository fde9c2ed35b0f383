/*
 * Stand-in for Baidu's map manager: no key check and no map; only its location manager, which
 * hands on to Android's own LocationManager.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	private final MKLocationManager mLocationManager;

	public BMapManager(Application application) {
		mLocationManager = new MKLocationManager(application);
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
