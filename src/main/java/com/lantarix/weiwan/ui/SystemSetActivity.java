/*
 * Settings screen that sends every row's click through one MyOnClickListener switch on view id. A
 * click either starts another activity or calls into a Umeng SDK for comments, feedback or update
 * checks, and Umeng analytics is told of each resume and pause. Clearing the cache first records
 * its size, then empties the image loader's disk cache and asks BaseApp to clear app data. BaseApp
 * reports back on handler with 1 or -1, and message 1 builds its toast from the recorded size.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SystemSetActivity extends Activity {

	private TextView tv_title;
	private ImageButton backBtn;
	private TextView tv_downloadmanage;
	private TextView tv_pingjia;
	private TextView tv_fankui;
	private TextView tv_gengxin;
	private TextView tv_clearCache;
	private TextView tv_about;
	/**
	 * Holds the cache size measured before clearing, so the handler's toast can report how much
	 * was removed.
	 */
	private String cacheSize;
	private TextView tv_zhushou;
	private TextView tv_tuijian;
	/**
	 * Created and synced in initView and later used to open the feedback screen.
	 */
	FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with BaseApp's activity list.
		BaseApp.getInstance().addActivity(this);

		setContentView(R.layout.system_set);
		initView();


	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("系统设置");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		// The back icon is set as the button's background rather than its image.
		backBtn.setBackgroundResource(R.drawable.back);
		tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
		tv_fankui = (TextView) findViewById(R.id.tv_fankui);
		tv_gengxin = (TextView) findViewById(R.id.tv_gengxin);
		tv_clearCache = (TextView) findViewById(R.id.tv_clearCache);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_zhushou = (TextView) findViewById(R.id.tv_zhushou);
		tv_tuijian = (TextView) findViewById(R.id.tv_tuijian);
		tv_downloadmanage= (TextView) findViewById(R.id.tv_downloadmanage);
		// Each row gets its own listener instance, but all of them share the same switch on view
		// id.
		tv_downloadmanage.setOnClickListener(new MyOnClickListener());
		tv_pingjia.setOnClickListener(new MyOnClickListener());
		tv_fankui.setOnClickListener(new MyOnClickListener());
		tv_gengxin.setOnClickListener(new MyOnClickListener());
		tv_clearCache.setOnClickListener(new MyOnClickListener());
		tv_about.setOnClickListener(new MyOnClickListener());
		tv_zhushou.setOnClickListener(new MyOnClickListener());
		tv_tuijian.setOnClickListener(new MyOnClickListener());

		backBtn.setOnClickListener(new MyOnClickListener());

		agent = new FeedbackAgent(this);
		agent.sync();
	}

	public void onResume() {
		super.onResume();
		// The analytics onResume here and onPause below are paired for each visit to this screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.header_leftBtn:
				finish();
				break;
			case R.id.tv_pingjia:
				// 评论用户体验
				UMSocialService controller = UMServiceFactory
						.getUMSocialService("com.umeng.comment",
								RequestType.SOCIAL);
				controller.openComment(SystemSetActivity.this, false);
				break;
			case R.id.tv_downloadmanage:
			   Intent intent = new Intent(SystemSetActivity.this,DownloadInfoActivity.class);
			    startActivity(intent);
				break;
			case R.id.tv_fankui:
				agent.startFeedbackActivity();
				break;
			case R.id.tv_gengxin:
				// Auto-popup is turned off, so an update dialog appears only through the listener
				// below, which maps status 0 to the dialog and 1, 2 and 3 to toasts.
				UmengUpdateAgent.update(SystemSetActivity.this);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(
									SystemSetActivity.this, updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(SystemSetActivity.this, "没有更新",
									Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(SystemSetActivity.this,
									"没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
									.show();
							break;
						case 3: // time out
							Toast.makeText(SystemSetActivity.this, "超时",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				break;
			case R.id.tv_clearCache:
				// The size must be read before the caches are emptied; read afterwards it would
				// describe the already-cleared cache.
				cacheSize = BaseApp.getInstance().getCacheSize(SystemSetActivity.this);
				ImageLoader.getInstance().clearDiscCache();
				BaseApp.getInstance().clearAppCacheData(handler, SystemSetActivity.this);
				break;
			case R.id.tv_about:
				Intent intent1 = new Intent(SystemSetActivity.this,
						AboutActivity.class);
				startActivity(intent1);

				break;
			case R.id.tv_zhushou:
				Intent intent2 = new Intent(SystemSetActivity.this,
						ShouJiZhuShouActivity.class);
				startActivity(intent2);
				break;
			case R.id.tv_tuijian:

				Intent intent3 = new Intent(SystemSetActivity.this,
						YingYongTuiJianActivity.class);
				startActivity(intent3);
				break;

			default:
				break;
			}
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// Exact text match on "0KB" gives the plain success toast; any other size, such as
				// "2.3MB", is quoted in the message.
				if(cacheSize.equals("0KB")){
					BaseApp.showToast("已清除缓存！");
				}else{
					
					BaseApp.showToast("已清除缓存 "+cacheSize+"！");
				}
				break;
			// BaseApp reports a failed clear with -1.
			case -1:
				BaseApp.showToast("清除缓存失败！");
				break;
			}
		}
	};
}
