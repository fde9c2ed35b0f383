/*
 * Shows an about page. onCreate sets up the header and WebView, passes the handler, the code 1 and
 * a type token to HttpUtils.get, and shows a progress dialog. The handler takes message 1 as an
 * ObjectDataModel of AboutWeiWanBean. It wraps the record's content in a grey div, loads that into
 * the WebView or shows a toast when there is no record, and then dismisses the dialog in either
 * case.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.AboutWeiWanBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/** 关于微玩 */
public class AboutActivity extends Activity {

	private TextView tvtitle;
	private ImageButton back;
	private WebView webView;
	/**
	 * Fixed request address; the catid query parameter selects which content list the page
	 * fetches.
	 */
	private String PATH = "http://www.app-host.example/index.php?version=2.3&m=content&c=index&a=lists&catid=382";
	private AboutWeiWanBean bean;
	private Type type;
	private MyProgressDialog mProgress = null;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {

				@SuppressWarnings("unchecked")
				ObjectDataModel<AboutWeiWanBean> data = (ObjectDataModel<AboutWeiWanBean>) msg.obj;
				// A null model and a model with a null record both lead to the toast branch.
				bean = data != null ? data.getRecord() : null;
				if (bean == null) {

					BaseApp.showToast("暂无内容可显示！");

				} else {
					StringBuffer sb = new StringBuffer();
					// Removes only the exact text "font-size:48px; line-height:68px;", so this
					// inline style no longer applies; any other spacing of the same style stays.
					sb.append("<div style=' color:#555555;'>"
							+ bean.content.replace("font-size:48px; line-height:68px;", "")
							+ "<br/>");

					sb.append("</div>");
					// With a null base URL, relative links in the content have nothing to resolve
					// against.
					webView.loadDataWithBaseURL(null, sb.toString(),
							"text/html", "utf-8", null);
				}
				// Runs after either branch, so the dialog closes whether or not content arrived.
				if (mProgress.isShowing()) {

					mProgress.dismiss();
				}
				break;
			}
			default:

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about);
		initView();
		// The anonymous TypeToken subclass keeps the full generic type
		// ObjectDataModel<AboutWeiWanBean>, which plain class literals cannot express.
		type = new TypeToken<ObjectDataModel<AboutWeiWanBean>>() {
		}.getType();
		HttpUtils.get(PATH, null, handler, 1, type);
		mProgress = new MyProgressDialog(this);
		mProgress.show();
	}

	private void initView() {

		tvtitle = (TextView) findViewById(R.id.header_title);
		back = (ImageButton) findViewById(R.id.header_leftBtn);
		back.setBackgroundResource(R.drawable.back);
		webView = (WebView) findViewById(R.id.wv_about);

		back.setOnClickListener(new MyOnClickListener());
		// SINGLE_COLUMN lays the content out in one column sized to the screen width.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		tvtitle.setText("关于微玩");

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Finishes on release of the back key; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics SDK records each time this page is shown and
		// left.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/** 监听器 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.header_leftBtn) {

				AboutActivity.this.finish();
			}
		}

	}

}
