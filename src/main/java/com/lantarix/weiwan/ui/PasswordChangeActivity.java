/*
 * Lets a signed-in user change their password, then logs in again with the new one so the app's
 * session and saved credentials stay valid. A click on the OK button posts the old, new and
 * repeated passwords to the edit endpoint; the reply comes back to the shared handler as message
 * 1. When the server accepts the change, the handler reads the saved username and posts a login
 * with the new password, and that reply comes back as message 201. On a good login, the handler
 * stores the user in BaseApp, saves the encrypted credentials, broadcasts success and closes the
 * screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.utils.EncryptDecryptUtil;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

public class PasswordChangeActivity extends Activity{
	/**
	 * Login endpoint used after a successful change; its reply is parsed as ObjectDataModel<User>
	 * using the type built in the handler.
	 */
	private final String USER_PATH = "https://www.portal.example/index.php?version=2.3&m=member&c=app&a=login&siteid=2";
	private List<NameValuePair> params;
	/**
	 * Password edit endpoint; its reply is read as a plain BaseDataModel.
	 */
	private final String PATH = "https://www.portal.example/index.php?version=2.3&m=member&c=app&a=edit_pwd";
	private Button btok;
	private ImageButton backBtn = null;
	private CheckBox rbshow;
	private EditText oldpassword = null;
	private EditText newpassword = null;
	private EditText renewpwd;
	private MyProgressDialog mProgress = null;
	private SharedPreferences preferences;
	private Type type;
	private TextView tvtitle;
	private String oldstr;
	/**
	 * The new password is kept in a field because the 201 login reply, which arrives later and
	 * asynchronously, still needs it in order to save the credentials.
	 */
	private String newstr;
	private String renewstr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_passwordchange);
		BaseApp.getInstance().addActivity(this); //加入Activity容器，用于统一管理和关闭
		initView();
	}
	
	/**
	 * 初始化各控件
	 */
	private void initView(){
		mProgress = new MyProgressDialog(this);
		btok = (Button) findViewById(R.id.mmxg_ok);
		oldpassword = (EditText) findViewById(R.id.mmxg_oldpass);
		newpassword = (EditText) findViewById(R.id.mmxg_newpass);
		rbshow= (CheckBox) findViewById(R.id.mmxg_show);
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		tvtitle = (TextView) findViewById(R.id.header_title);
		renewpwd= (EditText) findViewById(R.id.mmxg_renewpass);
		
		
		tvtitle.setText("密码修改");
		backBtn.setImageResource(R.drawable.back);
		
		//设置监听事件
		btok.setOnClickListener(new MyOnClickListener());
		backBtn.setOnClickListener(new MyOnClickListener());
		// Toggles all three password fields together: checked shows the text as plain, unchecked
		// combines the text class with the password variation so the input is masked again.
		rbshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (rbshow.isChecked()) {
					oldpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					renewpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					

				}
				else {
				
					
					oldpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					renewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
				
				}
				
				
			}
		});
		
		
	}
	
	/**
	 * 按键抬起时触发的操作，返回键跳转至个人资料页面
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back goes to the personal data screen by starting it fresh and finishing this one,
		// mirroring the header back button, because PersonalDataActivity finishes itself before
		// opening this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, PersonalDataActivity.class);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		// Keeps the analytics session paired with the activity's resume and pause.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.header_leftBtn:
				Intent intent = new Intent(PasswordChangeActivity.this,
				PersonalDataActivity.class);
				startActivity(intent);
				PasswordChangeActivity.this.finish();
				break;
				
			case R.id.mmxg_ok:
				 oldstr = oldpassword.getText().toString();
				 newstr = newpassword.getText().toString();
				 renewstr = renewpwd.getText().toString();
				// The three fields are sent as typed. Length and matching are checked by the
				// server, which reports failures through the exception codes the handler handles.
				RequestParams params = new RequestParams();
				params.put("old_pwd", oldstr);
				params.put("new_pwd",newstr);
				params.put("renew_pwd", renewstr);
				HttpUtils.post(PATH,params, handler, 1);
				// The dialog is dismissed when message 1 arrives in the handler.
				mProgress.show();
				break;
			}
		}
	}
	
	/**
	 * Receives the replies to both requests on the main thread, using what to tell them apart: 1
	 * is the password edit and 201 is the re-login.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				BaseDataModel model = (BaseDataModel) msg.obj;
				
				// A non-null model whose status is neither 200 nor 500 falls through both
				// branches, so no toast is shown.
				if (model != null && model.getStatus() == 200) {
					int exception = model.getException();
					// default is written before the -37, -38 and -39 cases, but a switch matches
					// on value, not order, so those codes still reach their own cases; any other
					// code, such as 0, counts as success.
					switch (exception) {
					
					case -99:
						
						BaseApp.showToast("您还未登录！");
						break;
						
						
					default:
                       
						BaseApp.showToast("修改成功！");
						
						preferences = getSharedPreferences("default_user",
								MODE_PRIVATE);
				    	// The stored username is encrypted, so it is decrypted before use; the ""
				    	// default is passed through as is.
				    	String username = preferences.getString("username", "");
				    	type = new TypeToken<ObjectDataModel<User>>() {}.getType();
						
						
						RequestParams params = new RequestParams();
						params.add("username", EncryptDecryptUtil.decrypt(username));
						params.add("password", newstr);
						params.add("mac", BaseApp.macAddr);
						params.add("imei", BaseApp.imei);
						
						
						// Chains the login request. The dialog is shown again because the first
						// reply already dismissed it.
						HttpUtils.post(USER_PATH,params, handler, 201,type);
				
						 mProgress.show();    
					        break;
					       
					        
						
					case -37:
						
						BaseApp.showToast("输入密码格式不对   密码长度6-20位！");
						break;
						
					case -38:
						
						BaseApp.showToast("两次密码输入不一致！");
						break;
						
					case -39:
						
						BaseApp.showToast("旧密码输入错误！");
						break;
					}
				} else if (model == null || model.getStatus() == 500) {
					BaseApp.showToast("服务器异常！");
				}
			    
				break;
				
				case 201:
					
					if(mProgress.isShowing()){
						mProgress.dismiss();
					}
					
					ObjectDataModel<User> data=(ObjectDataModel<User>) msg.obj;
					// A login counts only when the model is non-null, its status is 200 and its
					// exception is 0. Any other result gives a null user and the "login failed"
					// toast.
					User loginUser=data==null||data.getStatus()!=200||data.getException()!=0?null:data.getRecord();
					if(loginUser==null){
						BaseApp.showToast("登录失败！");
						break;
					}
					BaseApp.getInstance().user = loginUser;
					
					preferences = getSharedPreferences("default_user",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Both values are encrypted before saving, matching the decrypt call used when
					// reading the username back.
					editor.putString("username", EncryptDecryptUtil
							.encrypt(loginUser.username));
					editor.putString("password", EncryptDecryptUtil
							.encrypt(newstr));
					editor.commit();

					// 发送广播，通知登录成功，结束本Activity
					Intent intent = new Intent();
					// Other screens listening for this action, with flag "success", learn that a
					// login has completed.
					intent.setAction("suceessLogin");
					intent.putExtra("flag", "success");
					sendBroadcast(intent);
					
					PasswordChangeActivity.this.finish();
					break;

		}
		}

	};
}
