/*
 * Loads one phone-assistant article and shows it. onCreate reads catid and id from the starting
 * Intent, appends them to the show request and sends it. The handler's case 1 puts the article
 * title in the header and its HTML content into the WebView. A null or non-200 reply shows a toast
 * and closes the screen. The progress dialog is shown in initView and dismissed when the reply
 * arrives, whatever its outcome.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.lantarix.weiwan.model.bean.ZhuShouJiaZuBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 手机助手文章详情：the list passes its catid and the article id.
 */
public class ShouJiZhuShouDetailActivity extends Activity {

	private final String PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=show";
	private ImageButton backBtn;
	private TextView tv_title;
	private WebView webView;
	private MyProgressDialog mProgress = null;
	private Type type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_zhushou_detail);
		initView();
		Intent intent = getIntent();
		String catid = intent.getStringExtra("catid");
		String id = intent.getStringExtra("id");
		type = new TypeToken<ObjectDataModel<ZhuShouJiaZuBean>>() {
		}.getType();
		// getStringExtra returns null for a missing extra, and string concatenation then writes
		// the text null into the query.
		HttpUtils.get(PATH + "&catid=" + catid + "&id=" + id, null, handler, 1, type);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("手机助手");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.wv_zhushou_detail_content);
		WebSettings settings = webView.getSettings();
		// SINGLE_COLUMN fits the article text to the screen width. Pinch zoom is allowed, but
		// without the on-screen zoom buttons.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		mProgress = new MyProgressDialog(this);
		mProgress.show();
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Dismissed before the status check, so it closes on both outcomes.
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				ObjectDataModel<ZhuShouJiaZuBean> data = (ObjectDataModel<ZhuShouJiaZuBean>) msg.obj;
				if (data == null || 200 != data.getStatus()) {
					BaseApp.showToast("网络异常 ！");
					finish();
				} else {
					ZhuShouJiaZuBean bean = data.getRecord();
					tv_title.setText(bean.title);
					// With a null base URL the page loads as about:blank. The wrapping div gives
					// the whole article the text colour #555555.
					webView.loadDataWithBaseURL(null, "<div style=' color:#555555;'>" + bean.content + "</div>", "text/html", "utf-8", null);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen. Every key then returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for the analytics library's page timing.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
