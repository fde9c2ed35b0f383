/*
 * Stand-in for Baidu's location manager: requestLocationUpdates hands the last known location of
 * Android's own LocationManager (GPS, else NETWORK) to the listener, posted on the main looper,
 * unless the listener is removed first. Nothing is delivered when neither provider has one.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class MKLocationManager {

	private final Context mContext;
	private final Set<LocationListener> mListeners = new HashSet<LocationListener>();

	MKLocationManager(Context context) {
		mContext = context;
	}

	public void enableProvider(int provider) {
	}

	public void setNoitifyInternal(int max, int min) {
	}

	public void requestLocationUpdates(final LocationListener listener) {
		mListeners.add(listener);
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			final Location last = location;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (mListeners.contains(listener)) {
						listener.onLocationChanged(last);
					}
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}
}
