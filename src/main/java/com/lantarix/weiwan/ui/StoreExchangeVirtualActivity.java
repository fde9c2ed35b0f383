/*
 * Order screen for a virtual shop item. It shows the title and thumbnail passed as extras,
 * prefills the phone number from BaseApp's current user, and posts the item id and phone in one
 * step once the phone field is not empty. The handler maps the server reply, message 1, to a
 * confirmation dialog or a toast. After success it asks BaseApp to refresh the user, so message 2
 * can show the new coin balance.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.utils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 商城虚拟物品下单界面
 */
public class StoreExchangeVirtualActivity extends Activity implements
		View.OnClickListener {

	private ImageButton ibtnBack;// 返回按钮
	private TextView tvTitle;// 标题
	private TextView tvProductTitle;// 商品标题
	private ImageView ivThumb;// 商品缩略图
	private Button btnSubmit;// 提交按钮
	private EditText etPhone;// 手机号

	/**
	 * Endpoint for virtual orders; only id, mobile and a fixed catid are posted.
	 */
	private final String SUBMIT_PATH = "http://www.portal.example/index.php?version=2.3&m=ypzyshop&c=cart&a=insert_xn";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature request has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_store_exchange_virtual);
		initView();

		tvProductTitle.setText(getIntent().getStringExtra("title"));

		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("thumb"),
				ivThumb,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.home_item_img_test)
						.showImageForEmptyUri(R.drawable.home_item_img_test)
						.showImageOnFail(R.drawable.home_item_img_test)
						.cacheInMemory(true).cacheOnDisc(true).build());

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.title_store_exchange_virtual);
		ibtnBack = (ImageButton) findViewById(R.id.header_leftBtn);
		ibtnBack.setImageResource(R.drawable.back);
		ibtnBack.setOnClickListener(this);
		tvProductTitle = (TextView) findViewById(R.id.tv_store_exchange_virtual_title);
		etPhone = (EditText) findViewById(R.id.et_store_exchange_virtual_phone);
		ivThumb = (ImageView) findViewById(R.id.iv_store_exchange_virtual_thumb);
		btnSubmit = (Button) findViewById(R.id.btn_store_exchange_virtual_submit);
		btnSubmit.setOnClickListener(this);

		// The prefilled phone can be edited; only the value in the field at submit time is sent.
		etPhone.setText(BaseApp.getInstance().user.mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:
			finish();
			break;
		case R.id.btn_store_exchange_virtual_submit:// 提交按钮
			String phone = etPhone.getText().toString();
			// Only a completely empty field is caught here; whitespace or a malformed number is
			// left to the server's reply codes.
			if (phone.equals("")) {
				BaseApp.showToast("您输入的手机号码为空！");
				// This break leaves the switch without sending anything.
				break;
			}
			RequestParams params = new RequestParams();
			params.put("id", getIntent().getStringExtra("id"));
			params.put("mobile", phone);
			params.put("catid", "322");
			// The reply is delivered to the handler as message 1.
			HttpUtils.post(SUBMIT_PATH, params, handler, 1);
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				BaseDataModel data = (BaseDataModel) msg.obj;
				// A non-null reply with status 200 means the exception code decides the outcome;
				// anything else is reported as a network error.
				if (data != null && 200 == data.getStatus()) {
					switch (data.getException()) {
					case 0:
						// Asks BaseApp to report back through this handler as message 2 once the
						// user data is reloaded.
						BaseApp.getInstance().refreshUserData(handler, 2);// 刷新数据
						Dialog dialog = new AlertDialog.Builder(
								StoreExchangeVirtualActivity.this)
								.setMessage("您的请求已提交，请等待工作人员处理！")
								.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										}).create();
						dialog.show();
						break;
					case -99:
						BaseApp.showToast("您还未登录！");
						break;
					case -32:
						BaseApp.showToast("手机号码不合法！");
						break;
					case -31:
						BaseApp.showToast("兑换失败！");
						break;
					case -30:
						BaseApp.showToast("您的玩币不足！");
						break;
					case -29:
						BaseApp.showToast("该商品库存不足！");
						break;
					// Codes not listed here give no feedback.
					default:
						break;
					}
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				break;
			// The balance view is looked up here rather than in initView, and it gets text only
			// after a successful order refreshes the user.
			case 2:// 刷新用户信息
				((TextView) findViewById(R.id.tv_store_exchange_virtual_userAmount))
						.setText("剩余玩币： " + BaseApp.getInstance().user.amount);
				break;

			default:
				break;
			}

		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes on key release and then lets Activity handle the key; other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	/**
	 * Paired with onPause for the analytics agent's screen timing.
	 */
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
