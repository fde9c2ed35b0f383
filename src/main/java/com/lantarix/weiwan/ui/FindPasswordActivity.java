/*
 * Lets the user ask the server to email a password reset to a given address and reacts to the
 * reply. The click listener posts the typed email with message code 1 and shows a progress dialog.
 * The Handler then dismisses the dialog and turns the server's exception code into a toast,
 * returning to the login screen on success. The header back button and the hardware back key both
 * open LoginActivity and finish this screen. Analytics sessions are opened in onResume and closed
 * in onPause.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class FindPasswordActivity extends Activity
{
	/**
	 * Endpoint for the reset request; the email is the only parameter posted to it.
	 */
	private final String PATH = "http://www.app.example/index.php?version=2.3&m=member&c=app&a=public_forget_password";
	private ImageButton backBtn = null ;
	private ImageButton registerBtn = null ;
	private EditText emailText = null ;
	private Button findpasswordBtn = null ;
	/**
	 * Created in initView before any button can be clicked; shown on submit and dismissed by the
	 * handler.
	 */
	private MyProgressDialog mProgress = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		BaseApp.getInstance().addActivity(this);
        initView() ;
	}
	
	
	/**
	 * Runs after setContentView, since findViewById only finds views in the inflated layout.
	 */
	private void initView()
	{
		mProgress = new MyProgressDialog(this) ;
		emailText = (EditText) findViewById(R.id.emailText) ;
		backBtn = (ImageButton) findViewById(R.id.backBtn) ;
		registerBtn = (ImageButton) findViewById(R.id.registerBtn) ;
		findpasswordBtn = (Button) findViewById(R.id.findpasswordBtn) ;
		backBtn.setOnClickListener(new MyOnClickListener()) ;
		registerBtn.setOnClickListener(new MyOnClickListener()) ;
		findpasswordBtn.setOnClickListener(new MyOnClickListener()) ;
	}
	
	/**
	 * One class serves all three buttons, choosing the action by the clicked view's id.
	 */
	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
				case R.id.backBtn:
					Intent intent = new Intent(FindPasswordActivity.this , LoginActivity.class) ;
					startActivity(intent) ;
					finish() ;
					break;
				case R.id.registerBtn:
					Intent intentR = new Intent(FindPasswordActivity.this , RegisterFirstActivity.class) ;
					startActivity(intentR) ;
					finish() ;
					break ;
				case R.id.findpasswordBtn:
					String email = emailText.getText().toString() ;
					RequestParams params = new RequestParams() ;
					params.put("email", email);
					// The final argument 1 is the code the handler below switches on; a message
					// with any other what is ignored.
					HttpUtils.post(PATH, params , handler, 1) ;
					mProgress.show() ;
					break ;
			}
		}
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
				case 1:
					if (mProgress.isShowing())
					{
						mProgress.dismiss();
					}
					BaseDataModel data = (BaseDataModel) msg.obj ;
					// A null model or a status other than 200 leaves the screen open with the
					// dialog dismissed and no toast.
					if (data != null && data.getStatus() == 200) {
						int flag = data.getException();
						Intent intent = null ;
						// Example: exception -21 shows the no-such-user toast and stays here,
						// while any code other than -8, -21 or -17, such as 0, counts as sent and
						// returns to login.
						switch (flag) {
							case -8:
								BaseApp.showToast("邮箱错误！");
								break;
							case -21:
								BaseApp.showToast("用户不存在！");
								break;
							case -17:
								BaseApp.showToast("邮件服务器配置错误 ！");
								break;
							default:
								BaseApp.showToast("邮件已发送到指定邮箱请注意查收！");
								intent = new Intent(FindPasswordActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
								break;
						}
					}
					break;
			}	
		}
	};
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key opens login explicitly instead of relying on the back stack; other keys
	        // return false so they are not consumed.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
		        startActivity(intent);
		        finish();
		       return super.onKeyDown(keyCode, event);
	        }
	        return false;
	    }
	   
	   @Override
	    public void onResume() {
	        super.onResume();
	        MobclickAgent.onResume(this);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
