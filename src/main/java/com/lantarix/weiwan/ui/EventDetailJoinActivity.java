/*
 * Shows an event's join page in a WebView, with a header whose back button closes it. onCreate
 * looks up the views and then loads the URL passed in the "url" extra through WebViewUtils. A
 * bundled error page is the fallback address.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.webviewUtils.WebViewUtils;
import com.umeng.analytics.MobclickAgent;

public class EventDetailJoinActivity extends Activity {
	
	//控件相关
	private TextView tvTitle;
	private ImageButton backBtn;
	private WebView webView = null;
	/**
	 * Bundled asset page, replaced by the "url" extra whenever an intent is present.
	 */
	private String loadUrl = "file:///android_asset/error1.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_event_detail_join);
		// initView must run first so webView is set before initData loads into it.
		initView();
		initData();
	}

	private void initView(){
		tvTitle = (TextView)findViewById(R.id.header_title);
		tvTitle.setText("活动详情");
		backBtn = (ImageButton)findViewById(R.id.header_leftBtn);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				EventDetailJoinActivity.this.finish();
			}
		});
		webView = (WebView) findViewById(R.id.joinWebView);
	}

	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			loadUrl = intent.getStringExtra("url");
		}
		// The load goes through WebViewUtils with this activity as context and null as the second
		// argument.
		WebViewUtils.loadData(this, null, webView, loadUrl);
	}
	
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back closes the page; any other key returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	} 
}
