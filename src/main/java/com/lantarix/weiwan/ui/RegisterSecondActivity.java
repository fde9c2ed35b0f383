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
 * 注册的第二个界面：填写邮箱。No request is sent here; RegisterThreeActivity posts username, email
 * and password together.
 */
public class RegisterSecondActivity extends Activity {
	private ImageButton backBtn = null;
	private EditText emailText = null;// 邮箱
	private Button nextBtn = null;// 下一步

	private String username = "";// 用户名
	private String email = "";// 邮箱

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_second);
		BaseApp.getInstance().addActivity(this);
		initView();
		// Either extra may be absent; a missing one keeps the "" default.
		Intent intent = getIntent();
		if (intent.getStringExtra("username") != null) {
			username = intent.getStringExtra("username");
		}
		// An email passed back from step 3 is restored so returning here keeps what was typed.
		if (intent.getStringExtra("email") != null) {
			email = intent.getStringExtra("email");
			emailText.setText(email);
		}
	}

	private void initView() {
		emailText = (EditText) findViewById(R.id.emailText);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		nextBtn = (Button) findViewById(R.id.nextBtn);

		backBtn.setOnClickListener(new MyOnClickListener());
		nextBtn.setOnClickListener(new MyOnClickListener());
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:// 返回
				back();
				break;
			case R.id.nextBtn:// 下一步
				// Only an empty field is refused; spaces alone pass and go to step 3 as typed.
				email = emailText.getText().toString();
				// The server checks the email's form and whether it is taken (step 3 reports it).
				if (!"".equals(email)) {
					Intent intentnext = new Intent(RegisterSecondActivity.this,
							RegisterThreeActivity.class);
					intentnext.putExtra("username", username);
					intentnext.putExtra("email", email);
					startActivity(intentnext);
					// Each step finishes itself after starting the next, so only one registration
					// screen is on the stack; going back means starting the earlier step anew.
					finish();
				} else {
					BaseApp.showToast("请填写邮箱！");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Goes back to step 1 with the username, which it reads to refill its field.
	 */
	private void back() {
		Intent intent = new Intent(RegisterSecondActivity.this,
				RegisterFirstActivity.class);
		intent.putExtra("username", username);
		startActivity(intent);
		finish();
	}

	/**
	 * 返回键处理：重写父类Keydown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key takes the same path as the back button, carrying the username to step 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
