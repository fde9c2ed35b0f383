/*
 * Stand-in for Baidu's general listener. The stand-in never reports network or permission
 * errors, so both methods have empty defaults.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	default void onGetNetworkState(int error) {
	}

	default void onGetPermissionState(int error) {
	}
}
