/*
 * Replaces the WebView's default JavaScript alert with an AlertDialog owned by the hosting
 * Activity.
 */
package com.lantarix.weiwan.webviewUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JavaScript alerts as dialogs of the hosting Activity.
 */
public class MyWebChromeClient extends WebChromeClient {

	private Activity mActivity;

	public MyWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(mActivity).setMessage(message)
				.setPositiveButton("确定", null).show();
		// Confirming right away lets the page's script go on without waiting for the dialog's
		// button, and returning true tells the WebView the alert was handled.
		result.confirm();
		return true;
	}
}
