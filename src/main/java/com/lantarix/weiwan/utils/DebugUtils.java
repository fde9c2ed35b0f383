/*
 * Thin wrappers over android.util.Log. The one-argument methods log under a fixed tag, and the
 * two-argument ones take the message first and the tag second.
 */
package com.lantarix.weiwan.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class DebugUtils {

	private static final  String APP_TAG = "Code";

	public static void d(String msg) {
		Log.d(APP_TAG, msg);
	}

	public static void e(String msg) {
		Log.e(APP_TAG, msg);
	}

	public static void i(String msg) {
		Log.i(APP_TAG, msg);
	}

	public static void w(String msg) {
		Log.w(APP_TAG, msg);
	}

	public static void d(String msg, String TAG) {
		Log.d(TAG, msg);
	}

	public static void e(String msg, String TAG) {
		Log.e(TAG, msg);
	}

	public static void i(String msg, String TAG) {
		Log.i(TAG, msg);
	}

	public static void w(String msg, String TAG) {
		Log.w(TAG, msg);
	}

	public static void url(final String URL, final List<NameValuePair> params) {
		// Fetches on a new thread, so it can be called from the main thread, and logs the response
		// text at debug level. A null response logs nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String str = WebResourceUtils.getJsonDataByParams(params, URL);
				if (str != null) {
					DebugUtils.d(str);
				}  

			}
		}).start();

	}
}
