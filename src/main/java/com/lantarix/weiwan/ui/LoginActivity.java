/*
 * Login screen that posts the typed username and password with device identifiers and handles the
 * reply on the main thread. The click listener starts the request and shows a progress dialog; the
 * handler dismisses it, clears the saved credentials, then sets or clears the app-wide user and
 * maps the server's exception codes to toasts. On success it stores both values encrypted through
 * EncryptDecryptUtil, broadcasts the suceessLogin action with flag success, and closes. The
 * register and find-password buttons open their screens and close this one.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.utils.EncryptDecryptUtil;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * @description:登录界面
 */
public class LoginActivity extends Activity{
	/**
	 * Login endpoint; the handler expects an ObjectDataModel of User from it, tagged with what 1.
	 */
	private final String USER_PATH="https://www.gamesite.example/index.php?version=2.3&m=member&c=app&a=login&siteid=3";
	/**
	 * Assigned in the handler, not in onCreate, so it only holds a value once a reply has arrived.
	 */
	private SharedPreferences preferences;
	/*
	 * 页面上 的所有控件
	 */
	private ImageButton backBtn=null;//返回按钮
	private ImageButton registerBtn=null;// 注册按钮
	private ImageButton loginBtn=null;//登录按钮
	private EditText usernameText=null; //用户名输入框
	private EditText passwordText=null; //密码输入框
	private TextView findPasswordText=null;//找回密码
	private MyProgressDialog mProgress=null;
	
	/*
	 * 用户名和密码 的值
	 */
	private String userName="";//用户名
	/**
	 * Copied from the inputs at submit time and read again when saving on success, so edits made
	 * while the request is pending are not saved.
	 */
	private String passWord="";//密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		BaseApp.getInstance().addActivity(this);

		initView();
	}
	
	
	
	private void initView(){
		mProgress=new MyProgressDialog(this);
		
		usernameText=(EditText) findViewById(R.id.usernameText);
		passwordText=(EditText) findViewById(R.id.passwordText);
		findPasswordText=(TextView) findViewById(R.id.findPasswordText);
		
		
		
		
		backBtn=(ImageButton) findViewById(R.id.backBtn);
		registerBtn=(ImageButton) findViewById(R.id.registerBtn);
		loginBtn=(ImageButton) findViewById(R.id.loginBtn);
		findPasswordText.setOnClickListener(new MyOnClickListener());
		backBtn.setOnClickListener(new MyOnClickListener());
		registerBtn.setOnClickListener(new MyOnClickListener());
		loginBtn.setOnClickListener(new MyOnClickListener());
	}
	
	/**
	 * Back finishes the screen and lets the default handling run; any other key returns false, so
	 * it is reported as not handled.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			LoginActivity.this.finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	/**
	 * One class serves all four clickable views by branching on view id; each view gets its own
	 * instance.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				//直接退出該activity
				LoginActivity.this.finish();
				break;
				
			case R.id.registerBtn:
				//進入註冊第一頁
				Intent intent=new Intent(LoginActivity.this,RegisterFirstActivity.class);
				startActivity(intent);
				// Register and find-password replace this screen instead of stacking on top of it.
				LoginActivity.this.finish();
				break;
				
			case R.id.loginBtn:
				//提交登录请求
				userName=usernameText.getText().toString();
				passWord=passwordText.getText().toString();
				
				RequestParams mParams=new RequestParams();
				mParams.add("username", userName);
				mParams.add("password", passWord);
				mParams.add("mac", BaseApp.macAddr);
				mParams.add("imei", BaseApp.imei);
				Type mType=new TypeToken<ObjectDataModel<User>>(){}.getType();
				HttpUtils.post(USER_PATH, mParams, handler, 1, mType);
				
				// The dialog is shown after the request call returns; the handler dismisses it
				// only if it is still showing.
				mProgress.show();
				break;
				
			case R.id.findPasswordText:
				//进入找回密码页面
				Intent intent1=new Intent(LoginActivity.this,FindPasswordActivity.class);
				startActivity(intent1);
				LoginActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				// Saved credentials are blanked before the reply is inspected, so any outcome but
				// success leaves them empty.
				preferences=getSharedPreferences("default_user", MODE_PRIVATE);
				SharedPreferences.Editor editor2 = preferences.edit();
				editor2.putString("username", "");
				editor2.putString("password", "");
				editor2.commit();
				
				ObjectDataModel<User> obModel=(ObjectDataModel<User>) msg.obj;
				// Status 200 sets the app-wide user from the record when exception is 0 and clears
				// it otherwise; a null model or status 500 ends with a server error toast.
				if(obModel!=null&&obModel.getStatus()==200){
					if(obModel.getException()==0){
						BaseApp.getInstance().user=obModel.getRecord();
					}else{
						BaseApp.getInstance().user=null;
					}
				}else if(obModel==null||obModel.getStatus()==500){
					BaseApp.showToast("服务器异常！");
					break;
				}
				// A reply with a status other than 200 or 500 also reaches these checks, with the
				// user left unchanged.
				int excep=obModel.getException();
				if(excep==-7){
					BaseApp.showToast("用户名不能为空！");
				}else if(excep==-11){
					BaseApp.showToast("密码不能为空！");
				}else if(excep==-12){
					BaseApp.showToast("用户不存在！");
				}else if(excep==-13){
					BaseApp.showToast("密码错误！");
				}else if(excep==-14){
					BaseApp.showToast("登录失败！");
				}else if(excep==-15){
					BaseApp.showToast("密码错次数过多，1小时后再试！");
				}else if(excep==-16){
					BaseApp.showToast("用户被锁定！");
				}else if(obModel.getStatus()!=200||excep!=0||obModel.getRecord()==null){
					BaseApp.showToast("登录失败！");
				}else{
					BaseApp.showToast("用户登录成功！");
					//存储用户名和密码
					SharedPreferences.Editor editor = preferences.edit();
					 editor.putString("username", 
							 EncryptDecryptUtil.encrypt(userName));
					 editor.putString("password", 
							 EncryptDecryptUtil.encrypt(passWord));
					 editor.commit();
					Intent intent=new Intent();
					// Other components learn of the login through this broadcast action with flag
					// success.
					intent.setAction("suceessLogin");
					intent.putExtra("flag", "success");
					sendBroadcast(intent);
					LoginActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};
	
 	/**
 	 * Session tracking for MobclickAgent is paired here and in onPause.
 	 */
 	public void onResume() {
 		super.onResume();
 		MobclickAgent.onResume(this);
 	}
 	public void onPause() {
 		super.onPause();
 		MobclickAgent.onPause(this);
 	}
}
