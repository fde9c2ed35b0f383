/*
 * Shows one video news article. It fetches a NewsDetailBean from URL plus the article id, then
 * renders an iframe of the video URL above the article HTML in a WebView. When a bean arrives, the
 * handler also configures WeChat, WeChat Moments, share text and share image on the shared social
 * controller; the share button opens that setup. The previous and next arrows refetch through the
 * same handler, using ids taken from the current bean. A single tap on the WebView opens VideoPlay
 * with the video URL.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.Constants;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.NewsDetailBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.HttpUtils;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;

/**
 * 微玩网视频详情界面
 *
 */
public class WeiWanNewsVideoDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Base address from the "url" extra. Article ids are appended to it as raw text, for example a
	 * base ending in "id=" plus "42".
	 */
	protected String URL;

	protected TextView tvTitle, tvCollect, tvShare, tvDetailTitle, tvTime;
	protected ImageButton btnBack;

	protected WebView wvContent;
	protected NewsDetailBean mBean;
	protected ImageView ivToLeft, ivToRight;

	protected Type type;

	/**
	 * Created as a field initializer, so it is bound to the thread that builds the activity, the
	 * main thread.
	 */
	protected Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ObjectDataModel<NewsDetailBean> data = (ObjectDataModel<NewsDetailBean>) msg.obj;
				mBean = data != null ? data.getRecord() : null;

				// A null bean shows a toast and returns, leaving whatever article was shown before
				// on screen.
				if (mBean == null) {
					BaseApp.showToast("暂无内容可显示！");
					return;
				}
				String WEI_XIN_APP_ID = Constants.WeiXinAppID;
				String sharingUrl = mBean.getSharingUrl();
				//---------微信
				UMWXHandler wxHandler = BaseApp.getInstance().mController.getConfig().supportWXPlatform(WeiWanNewsVideoDetailActivity.this,WEI_XIN_APP_ID,sharingUrl);
				wxHandler.setWXTitle(mBean.getTitle());
				//支持微信朋友圈
				UMWXHandler circleHandler =BaseApp.getInstance().mController.getConfig().supportWXCirclePlatform(WeiWanNewsVideoDetailActivity.this,WEI_XIN_APP_ID,sharingUrl);
				circleHandler.setCircleTitle(mBean.getTitle());
				BaseApp.getInstance().mController.setShareContent(mBean.getDescription());
				BaseApp.getInstance().mController.setShareMedia(new UMImage(WeiWanNewsVideoDetailActivity.this,mBean.getSharingUrl()));
				
				tvDetailTitle.setText(mBean.getTitle());
				tvTime.setText(mBean.getInputtime());
				
				StringBuffer sb=new StringBuffer();
				// The video URL is HTML-escaped before it goes into the iframe src attribute. The
				// viewport meta fixes the scale at 0.32 with user scaling disabled.
				sb.append("<p><iframe frameborder=\"0\" allowfullscreen height=\"180\" align=\"middle\" src=\""+TextUtils.htmlEncode(String.valueOf(mBean.getVideoUrl()))+"\" width=\"100%\"></iframe></p><meta name='viewport' content='width=device-width, initial-scale=0.32, maximum-scale=0.32, minimum-scale=0.32, user-scalable=no' /><div style='font-size:16px; line-height:25px; color:#555555; padding-left:10px; padding-right:10px'>"+mBean.getContent()+"</div></meta>");
		        sb.append("</div>");
		        wvContent.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
			
			default:
				break;
			}
		}
	};
	protected View view = null;
	protected PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weiwan_video_detail);

		Intent intent = getIntent();
		if (intent == null) {
			BaseApp.showToast("数据异常");
			finish();
		} else {
			// The id is read as a long and turned into a string, so a missing extra becomes "0".
			String id = String.valueOf(intent.getLongExtra("id", 0));
			String title = intent.getStringExtra("title");
			URL = intent.getStringExtra("url");
			DebugUtils.d("++++ URL = " + URL + id, "URL");

			// Because the id string comes from a long, the first test is true only for "0". An
			// empty title also aborts, while a null title does not.
			if ("0".endsWith(id) || "".equals(title)) {
				BaseApp.showToast("数据异常");
				finish();
				return;
			}

			// Order matters: views must exist before initWebView changes wvContent's settings, and
			// before initData writes tvTitle and starts the fetch.
			initView();

			initWebView();
			// 加载数据
			initData(id, title);
		}
	}

	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.header_title);

		btnBack = (ImageButton) findViewById(R.id.header_leftBtn);
		btnBack.setImageResource(R.drawable.back);
		btnBack.setOnClickListener(this);

		tvDetailTitle = (TextView) findViewById(R.id.tv_video_detail_title);

		tvTime = (TextView) findViewById(R.id.tv_video_detail_inputtime);

		ivToLeft = (ImageView) findViewById(R.id.iv_video_detail_to_left);
		ivToLeft.setOnClickListener(this);
		ivToRight = (ImageView) findViewById(R.id.iv_video_detail_to_right);
		ivToRight.setOnClickListener(this);

		tvShare = (TextView) findViewById(R.id.tv_video_detail_share);
		tvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApp.getInstance().mController.openShare(
						WeiWanNewsVideoDetailActivity.this, false);
			}
		});

		wvContent = (WebView) findViewById(R.id.wv_video_detail_content);

		// Every touch on the WebView goes to this detector first. Its return value decides whether
		// the WebView still receives that event.
		mGestureDetector = new GestureDetector(new MyGesture());

		// 过来滑动事件
		wvContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	private GestureDetector mGestureDetector;

	// 用于监听视频播放
	private class MyGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 实现单击事件的代码
			if (mBean == null) return true;
			Intent intent = new Intent(WeiWanNewsVideoDetailActivity.this,
					VideoPlay.class);
			intent.putExtra("url", mBean.getVideoUrl());
			startActivity(intent);
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		WebSettings settings = wvContent.getSettings();
		// These settings apply to the iframe HTML that the handler loads into this WebView.
		settings.setJavaScriptEnabled(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
	}

	protected void initData(String id, String title) {
		tvTitle.setText(title);
		type = new TypeToken<ObjectDataModel<NewsDetailBean>>() {
		}.getType();
		// type is set here and reused by the arrow clicks. Those clicks can only fetch once a bean
		// exists, which happens after this call.
		HttpUtils.get(URL + id, null, handler, 1, type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:
			finish();
			break;
		case R.id.iv_video_detail_to_left:
			DebugUtils.d("left");
			// Previous_Page holds an id that is appended to URL, and an empty string means there
			// is no earlier article. The same rule applies to Next_Page below.
			if (mBean != null && !mBean.getPrevious_Page().equals("")) {
				HttpUtils.get(URL + mBean.getPrevious_Page(), null, handler, 1,
						type);
			} else {
				BaseApp.showToast("已经是第一篇了！");
			}
			break;
		case R.id.iv_video_detail_to_right:
			DebugUtils.d("right");
			if (mBean != null && !mBean.getNext_Page().equals("")) {
				HttpUtils.get(URL + mBean.getNext_Page(), null, handler, 1,
						type);
			} else {
				BaseApp.showToast("已经是最后一篇了！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes on key release, and every key returns false as unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

		}
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = BaseApp.getInstance().mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	

}
