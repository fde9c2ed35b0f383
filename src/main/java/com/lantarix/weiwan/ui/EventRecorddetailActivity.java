/*
 * Displays one activity record in a WebView by appending the intent's "id" extra to PATH and
 * loading the result through WebViewUtils. The header back button and the Back key both finish the
 * activity. Analytics session calls are paired in onResume and onPause.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.webviewUtils.WebViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class EventRecorddetailActivity extends Activity implements View.OnClickListener {

	private ImageButton ivback;
	private TextView tvtitle;

	private WebView wvcon;

	private static final String PATH= "http://www.events-host.example/index.php?version=2.3&m=scratch&c=index&a=showUserLog&siteid=3&id=";

	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		BaseApp.getInstance().addActivity(this);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);/*去掉标题栏*/
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event_detail_join);

		InitView();
	}

	/**
	 * View初始化
	 */
	private void InitView() {
		wvcon=(WebView)findViewById(R.id.joinWebView);

		// header修改
		ivback = (ImageButton) findViewById(R.id.header_leftBtn);
		tvtitle = (TextView) findViewById(R.id.header_title);

		tvtitle.setText("活动记录详情");
		ivback.setImageResource(R.drawable.back);
		ivback.setOnClickListener(this);

		// If the intent carries no "id" extra, StringBuilder appends the text "null".
		StringBuilder str = new StringBuilder(PATH).append(getIntent().getStringExtra("id"));
		WebViewUtils.loadData(this, null, wvcon, str.toString());
		
	}

	@Override
	public void onResume() {
		// MobclickAgent.onResume and onPause must be called in pairs so that the analytics library
		// can time each visit.
		super.onResume();
		// 统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 顶部返回按钮
		case R.id.header_leftBtn:
			EventRecorddetailActivity.this.finish();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Only Back finishes the activity and returns the superclass result; every other key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventRecorddetailActivity.this.finish();
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

}
