/*
 * Shows whether the user has authorized three social platforms (Tencent, Sina, Renren) and lets a
 * tap on each label switch that state. Each platform keeps a boolean flag and a display string in
 * the "default_user" shared preferences. initData reads these values, fills the labels and
 * attaches one MyOauth listener to each label. A tap on an authorized platform deletes its
 * authorization through the shared social controller. A tap on an unauthorized one runs OAuth
 * verification, then fetches the user's info and writes the screen name and a true flag back to
 * the same preference keys.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class WeiBoBandDingActivity extends Activity {
	/**
	 * Taken from the application-wide BaseApp instance, so this screen works on the same
	 * controller object that other screens reach through BaseApp.getInstance().mController.
	 */
	final UMSocialService  mController=BaseApp.getInstance().mController;
	private TextView tv_tenxun,tv_sina,tv_renren;
	private ImageButton backBtn;
	private SharedPreferences preferences;

	/**
	 * These defaults are overwritten by initData before any listener is built.
	 */
	private Boolean flag_tenxun=false,flag_sina=false,flag_renren=false;
	private String str_tenxun = "未授权",str_sina = "未授权",str_renren = "未授权";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibobangding);
		tv_tenxun= (TextView) findViewById(R.id.tv_tenxun);
		tv_sina = (TextView) findViewById(R.id.tv_sina);
		tv_renren = (TextView) findViewById(R.id.tv_renren);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		initData();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiBoBandDingActivity.this.finish();
			}
		});

	}

	private void initData(){
		// Each platform uses a pair of keys, flag_x and str_x. The delete and verify callbacks
		// below write the same keys, so renaming a key means changing it in all three places.
		preferences = this.getSharedPreferences("default_user",MODE_PRIVATE);
		flag_tenxun = preferences.getBoolean("flag_tenxun",false);
		flag_sina = preferences.getBoolean("flag_sina",false);
		flag_renren = preferences.getBoolean("flag_renren",false);
		str_tenxun = preferences.getString("str_tenxun","未授权");
		str_sina = preferences.getString("str_sina","未授权");
		str_renren = preferences.getString("str_renren","未授权");

		tv_tenxun.setText(str_tenxun);
		tv_sina.setText(str_sina);
		tv_renren.setText(str_renren);

		// Each listener receives the flag's value at this moment. After that, MyOauth keeps its
		// own copy and updates it from the callbacks.
		tv_tenxun.setOnClickListener(new MyOauth(SHARE_MEDIA.TENCENT,tv_tenxun,flag_tenxun));
		tv_sina.setOnClickListener(new MyOauth(SHARE_MEDIA.SINA,tv_sina,flag_sina));
		tv_renren.setOnClickListener(new MyOauth(SHARE_MEDIA.RENREN,tv_renren,flag_renren));

	}


	/**
	 * Binds one platform to its label and a local authorization flag. onClick picks delete or
	 * verify from that flag, and the success callbacks flip it.
	 */
	private class MyOauth implements View.OnClickListener{
		private SHARE_MEDIA type;
		private boolean flag;
		private TextView tv;
		public MyOauth(SHARE_MEDIA type,TextView tv,boolean flag){
			this.type = type ;
			this.tv = tv;
			this.flag = flag;
		}
		public void onClick(View v) {
			if(flag) {
				mController.deleteOauth(getApplicationContext(), type, new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						// Only status 200 counts as a successful delete. Any other status leaves
						// the flag, the label and the preferences unchanged.
						if (status == 200) {
							Toast.makeText(WeiBoBandDingActivity.this, "删除成功.", Toast.LENGTH_SHORT).show();
							tv.setText("未授权");
							flag = false;
							SharedPreferences.Editor editor = preferences.edit();
							//用putString的方法保存数据
							if(type == SHARE_MEDIA.TENCENT){
								editor.putString("str_tenxun", "未授权");
								editor.putBoolean("flag_tenxun", false);
							}else if(SHARE_MEDIA.SINA == type){
								editor.putString("str_sina","未授权");
								editor.putBoolean("flag_sina",false);
							}else{
								editor.putString("str_renren","未授权");
								editor.putBoolean("flag_renren",false);
							}
							// commit writes the values synchronously before onComplete returns.
							editor.commit();

						} else {
							Toast.makeText(WeiBoBandDingActivity.this, "删除失败.", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}else {
				mController.doOauthVerify(WeiBoBandDingActivity.this, type, new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA share_media) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA arg1) {
						//获取uid
						if(value != null && !TextUtils.isEmpty(value.getString("uid"))) {
							Toast.makeText(WeiBoBandDingActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
							// The flag turns true before the info fetch, so the next tap deletes
							// even if the fetch fails. In that case the preferences keep their
							// unauthorized values until a later fetch succeeds.
							flag = true;
							//获取相关授权信息
							mController.getPlatformInfo(WeiBoBandDingActivity.this, type, new SocializeListeners.UMDataListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status, Map<String, Object> info) {
									if (status == 200 && info != null) {
										tv.setText(info.get("screen_name").toString());
										SharedPreferences.Editor editor = preferences.edit();
										//用putString的方法保存数据
										if(type == SHARE_MEDIA.TENCENT){
											editor.putString("str_tenxun", info.get("screen_name").toString());
											editor.putBoolean("flag_tenxun",true);
										}else if(SHARE_MEDIA.SINA == type){
											editor.putString("str_sina",info.get("screen_name").toString() );
											editor.putBoolean("flag_sina",true);
										}else{
											editor.putString("str_renren",info.get("screen_name").toString());
											editor.putBoolean("flag_renren",true);
										}
										editor.commit();
									} else {
										// A failed info fetch is only logged, and the label keeps
										// its previous text.
										Log.d("TestData", "发生错误：" + status);
									}
								}
							});
						}else {
							Toast.makeText(WeiBoBandDingActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
						}


					}

					// Errors and cancellations are ignored: no toast is shown and the flag stays
					// false.
					@Override
					public void onError(SocializeException e, SHARE_MEDIA share_media) {
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
					}
				});
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics resume and pause calls are made as a pair so that session time is
		// tracked for this screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
