package com.lantarix.weiwan.webviewUtils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantarix.weiwan.widget.MyProgressDialog;

/**
 * Keeps links inside the WebView and closes the progress dialog that WebViewUtils.loadData
 * showed once the page has loaded or failed.
 */
public class MyWebViewClient extends WebViewClient {

	private MyProgressDialog mProgress;

	public MyWebViewClient(MyProgressDialog progress) {
		mProgress = progress;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here keeps every link in this WebView.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs for every page loaded, not only the first.
		mProgress.dismiss();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mProgress.dismiss();
	}
}
