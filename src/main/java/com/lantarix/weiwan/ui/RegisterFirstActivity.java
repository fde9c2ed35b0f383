/*
 * Runs the first step of registration, where the user enters a username. Tapping next hands the
 * username to RegisterSecondActivity in the "username" extra. The back button, the login button
 * and the hardware back key all open LoginActivity. Each way out finishes this screen, so only one
 * registration step stays on the stack. A "username" extra received at launch refills the field,
 * so coming back from a later step keeps what was typed.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册的第一个界面
 */
public class RegisterFirstActivity extends Activity {
	private ImageButton backBtn = null;
	private ImageButton loginBtn = null;// 我要登录
	private EditText usernameText = null;// 用户名
	private Button nextBtn = null;// 下一步

	private String username = "";// 用户名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_first);
		BaseApp.getInstance().addActivity(this);
		initView();
		Intent intent = getIntent();
		// Only a non-null extra replaces the empty default, so a fresh launch shows a blank field.
		if (intent.getStringExtra("username") != null) {
			username = intent.getStringExtra("username");
			usernameText.setText(username);
		}
	}

	private void initView() {
		usernameText = (EditText) findViewById(R.id.usernameText);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		loginBtn = (ImageButton) findViewById(R.id.loginBtn);
		nextBtn = (Button) findViewById(R.id.nextBtn);

		backBtn.setOnClickListener(new MyOnClickListener());
		loginBtn.setOnClickListener(new MyOnClickListener());
		nextBtn.setOnClickListener(new MyOnClickListener());
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:// 返回
				Intent intent = new Intent(RegisterFirstActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.loginBtn:// 我要登录
				Intent intentlogin = new Intent(RegisterFirstActivity.this,
						LoginActivity.class);
				startActivity(intentlogin);
				finish();
				break;
			case R.id.nextBtn:// 下一步
				// The field's text is read again on each tap, so edits made after a refill are
				// what get sent.
				username = usernameText.getText().toString();
				// Only an empty entry is stopped here; a name made only of spaces still passes to
				// the next step.
				if (username != null && !"".equals(username)) {
					Intent intentnext = new Intent(RegisterFirstActivity.this,
							RegisterSecondActivity.class);
					intentnext.putExtra("username", username);
					startActivity(intentnext);
					finish();
				} else {
					BaseApp.showToast("请填写用户名！");
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 返回键处理：重写父类Keydown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intentback = new Intent(RegisterFirstActivity.this,
					LoginActivity.class);
			startActivity(intentback);
			finish();
			// Only the back key reaches the superclass; every other key returns false without
			// calling it.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void onResume() {
		super.onResume();
		// The analytics resume and pause calls must stay paired so each session is timed.
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
