/*
 * Screen for writing a greeting to another user, whose id arrives in the "id" intent extra.
 * Pressing Enter in the text box and tapping the header's right button take the same path: trim
 * the text, refuse an empty one with a toast, and post toId and message to MSG_PATH tagged 1. The
 * shared handler reads the reply as a BaseDataModel and shows success, already-friends, retry or
 * network-error toasts.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.ClearEditText;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能描述:打招呼信息
 */
public class FriendSayHiActivity extends Activity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageButton backBtn;
	private TextView sendBtn;
	private ClearEditText etMsgBar;
	/**
	 * Target user's id, read from the intent after the views are set up; null if the extra is
	 * absent, and sent as toId with each greeting.
	 */
	private String id;

	private final String MSG_PATH = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=index&a=Greet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_say_hi);
		BaseApp.getInstance().addActivity(this);
		initView();
		id = getIntent().getStringExtra("id");
	}

	private void initView() {

		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText("招呼内容");

		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setOnClickListener(this);

		sendBtn = (TextView) findViewById(R.id.header_rightBtn);
		sendBtn.setOnClickListener(this);

		etMsgBar = (ClearEditText) findViewById(R.id.et_friend_sayHi_msg);
		etMsgBar.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only Enter's key-down sends and is consumed with true; other keys and the Enter
				// key-up return false and reach normal editing.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String msg = etMsgBar.getText().toString().trim();
					if ("".equals(msg)) {
						BaseApp.showToast("您输入的内容为空！");
					} else {
						RequestParams params = new RequestParams();
						params.put("toId", id);
						params.put("message", msg);
						HttpUtils.post(MSG_PATH, params, handler, 1);
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.header_leftBtn:
			finish();
			break;
		case R.id.header_rightBtn:

			String msg = etMsgBar.getText().toString().trim();
			if ("".equals(msg)) {
				BaseApp.showToast("您输入的内容为空！");
			} else {
				RequestParams params = new RequestParams();
				params.put("toId", id);
				params.put("message", msg);
				HttpUtils.post(MSG_PATH, params, handler, 1);
			}
			break;
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				BaseDataModel obj = (BaseDataModel) msg.obj;
				if (obj != null && 200 == obj.getStatus()) {
					
					// Reached only for status 200, where the exception code picks the outcome;
					// only 0 closes the screen, so after -40 or any other code the user stays here
					// and can edit or resend.
					switch (obj.getException()) {
					
					case 0:
						// 请求发送成功
						BaseApp.showToast("发送成功！");
						finish();
						break;
					case -40:
						// 已经是好友
						BaseApp.showToast("该用户已经是您的好友");
						break;
					default:
						// 发送失败
						BaseApp.showToast("发送失败，请重试");
						break;
					}
				} else {
					// 异常
					BaseApp.showToast("网络异常 ！");
				}
				break;

			default:
				break;
			}
		}
	};
}
