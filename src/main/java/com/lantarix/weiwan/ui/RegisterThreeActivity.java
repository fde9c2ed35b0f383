/*
 * Runs the third registration step: it takes the username and email passed on by the previous
 * step, reads a password and an invite code, and posts them with the device MAC and IMEI through
 * HttpUtils. The handler and the code 1 go with the request, and case 1 of the handler reads the
 * reply. A negative exception code shows an error toast. Any other code saves the encrypted
 * username and password in "default_user" and calls refreshUserData, which reports to case 2. If a
 * user was loaded, a dialog shows the name and email; its confirm button broadcasts "suceessLogin"
 * and finishes the screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

/**
 * 注册的第三个界面
 */
public class RegisterThreeActivity extends Activity {
	/**
	 * Registration endpoint; the form fields travel in the POST body, not in this query string.
	 */
	private final String PATH = "https://www.appsite.example/index.php?version=2.3&m=member&c=app&a=register&siteid=3";
	private MyProgressDialog mProgress = null;
	private ImageButton backBtn = null;
	private EditText yaoqingmaText = null;// 推广码
	private EditText passwordText = null;// 密码
	private Button nextBtn = null;// 下一步

	private String username = "";// 用户名
	private String email = "";// 邮箱
	private String password = "";// 密码
	private String yaoqingma = "";// 邀请码

	/**
	 * Set just before each post so HttpUtils receives the Gson type ObjectDataModel<User> for the
	 * reply.
	 */
	private Type type;

	/**
	 * Assigned only on the success branch, when the credentials are stored.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_three);
		BaseApp.getInstance().addActivity(this);
		initView();
		Intent intent = getIntent();
		// A missing extra keeps the empty default, so the request sends "" and not null.
		if (intent.getStringExtra("username") != null) {
			username = intent.getStringExtra("username");
		}
		if (intent.getStringExtra("email") != null) {
			email = intent.getStringExtra("email");
		}

	}

	private void initView() {
		mProgress = new MyProgressDialog(this);
		yaoqingmaText = (EditText) findViewById(R.id.yaoqingmaText);
		passwordText = (EditText) findViewById(R.id.passwordText);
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
				// Username and email are sent back so the second step can refill its fields.
				Intent intent = new Intent(RegisterThreeActivity.this,
						RegisterSecondActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("email", email);
				startActivity(intent);
				finish();
				break;
			case R.id.nextBtn:// 下一步
				password = passwordText.getText().toString();
				yaoqingma = yaoqingmaText.getText().toString();
				// Only the password is required; an empty invite code is still posted as an empty
				// string.
				if (password != null && !"".equals(password)) {
					RequestParams params = new RequestParams();
					params.put("username", username);
					params.put("email", email);
					params.put("password", password);
					params.put("yaoqingma", yaoqingma);
					params.put("mac", BaseApp.macAddr);
					params.put("imei", BaseApp.imei);
					type = new TypeToken<ObjectDataModel<User>>() {
					}.getType();
					HttpUtils.post(PATH, params, handler, 1, type);
					// The dialog opens after the post call; case 1 closes it only if it is still
					// showing.
					mProgress.show();
				} else {
					BaseApp.showToast("密码不能为空！");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				BaseDataModel data = (BaseDataModel) msg.obj;
				// Status 200 means the server answered, and its exception code then picks the
				// outcome; for example -9 shows the password-length toast, while 0 falls through
				// to default and counts as success.
				if (data != null && data.getStatus() == 200) {
					switch (data.getException()) {
					case -1:
						BaseApp.showToast("用户名已经存在！");
						break;
					case -2:
						// Codes -2 and -3 both report an email that is already taken.
						BaseApp.showToast("email已存在！");
						break;
					case -3:
						BaseApp.showToast("email已经存在！");
						break;
					case -4:
						BaseApp.showToast("用户名禁止注册！");
						break;
					case -5:
						BaseApp.showToast("邮箱禁止注册！");
						break;
					case -6:
						BaseApp.showToast("uc注册失败！");
						break;
					case -7:
						BaseApp.showToast("用户名未按规则填写！");
						break;
					case -8:
						BaseApp.showToast("email格式有误或为空！");
						break;
					case -9:
						BaseApp.showToast("密码要大于6位小于20位！");
						break;
					case -10:
						BaseApp.showToast("不应许注册！");
						break;
					default:

						// 将用户名密码保存到默认用户中
						preferences = getSharedPreferences("default_user",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// Both values are encrypted before they are written to the private
						// preferences file.
						editor.putString("username",
								EncryptDecryptUtil.encrypt(username));
						editor.putString("password",
								EncryptDecryptUtil.encrypt(password));
						editor.commit();

						// 刷新用户数据
						BaseApp.getInstance().refreshUserData(handler, 2);

						break;
					}

				} else if (data == null || data.getStatus() == 500) {
					BaseApp.showToast("服务器异常！");
				}
				break;
			case 2:
				// Runs after refreshUserData; a refused or failed login leaves no user.
				if (BaseApp.getInstance().user == null) {
					BaseApp.showToast("登录失败！");
					break;
				}
				// The name and email shown come from the refreshed BaseApp user, not from the
				// fields typed on this screen.
				showDialog("注册成功！", "您的用户名是： "
						+ BaseApp.getInstance().user.username, "您的邮箱地址是： "
						+ BaseApp.getInstance().user.email, MainActivity.class);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 自定义对话框 用于正常操作给出提示 titleMsg是标题
	 */
	private void showDialog(String titleMsg, String msg1, String msg2,
			final Class<?> cla) {
		TextView top;
		TextView message1;
		TextView message2;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.definedialog, null);
		top = (TextView) textEntryView.findViewById(R.id.title);
		message1 = (TextView) textEntryView.findViewById(R.id.message1);
		message2 = (TextView) textEntryView.findViewById(R.id.message2);
		// The arguments must be non-null, since equals is called on them; an empty string leaves
		// that view at the layout's default visibility.
		if (!titleMsg.equals("")) {
			top.setVisibility(View.VISIBLE);
			top.setText(titleMsg);
		}
		if (!msg1.equals("")) {
			message1.setVisibility(View.VISIBLE);
			message1.setText(msg1);
		}
		if (!msg2.equals("")) {
			message2.setVisibility(View.VISIBLE);
			message2.setText(msg2);
		}
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				// The broadcast lets any screen listening for this action respond to the login
				// before this one finishes.
				intent.setAction("suceessLogin");
				intent.putExtra("flag", "success");
				sendBroadcast(intent);
				finish();

			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 返回键处理：重写父类Keydown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the back button: it returns to step two with both values, and only the
		// back key calls the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intentemail = new Intent(this, RegisterSecondActivity.class);
			intentemail.putExtra("username", username);
			intentemail.putExtra("email", email);
			startActivity(intentemail);
			finish();
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void onResume() {
		super.onResume();
		// Analytics resume and pause must stay paired for session timing.
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
