/*
 * Order form for a physical shop item paid with in-app coins. The caller passes the item's id,
 * title, thumbnail and coin cost as extras, and the form is prefilled with BaseApp's current user
 * address, phone, name and postcode. Ordering takes two taps: the first submit button hides the
 * info panel and shows the confirm panel, and the second button posts the edited fields. The
 * handler reads the reply as message 1 and turns the server's exception code into a dialog or a
 * toast. On success it asks BaseApp to refresh the user, and message 2 then redraws the coin
 * balance.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 商城实体礼品下单页
 */
public class StoreExchangePhysicalActivity extends Activity implements
		View.OnClickListener {

	private ImageButton ibtnBack;// 返回按钮
	private TextView tvTitle;// 标题
	private TextView tvProductTitle;// 商品标题
	private TextView tvAmount;// 消耗玩币
	private TextView tvUserAmount;// 用户剩余玩币
	private TextView tvTip;// 消费提示
	private ImageView ivThumb;// 缩略图
	private EditText etAddr;// 物流地址
	private EditText etPhone;// 联系电话
	private EditText etName;// 用户真实姓名
	private EditText etZcode;// 邮政编码
	private LinearLayout linlayInfo;// 用户信息展示
	private LinearLayout linlayTip;// 确认提示
	private Button btnSubmit;// 提交按钮
	private Button btnSubmitAgain;// 再次提交按钮

	/**
	 * Endpoint for physical orders; the posted form fields are id, mobile, realName, address,
	 * zipCode and a fixed catid.
	 */
	private final String SUBMIT_PATH = "http://www.portal.example/index.php?version=2.3&m=ypzyshop&c=cart&a=insert_sw";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动时隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_exchange_physical);
		InitView();

		tvProductTitle.setText(getIntent().getStringExtra("title"));

		// One placeholder covers loading, an empty URL and failure; the image is cached both in
		// memory and on disk.
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("thumb"),
				ivThumb,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.home_item_img_test)
						.showImageForEmptyUri(R.drawable.home_item_img_test)
						.showImageOnFail(R.drawable.home_item_img_test)
						.cacheInMemory(true).cacheOnDisc(true).build());

		// The "amount" extra must be a decimal integer string; a missing or non-numeric value
		// makes Integer.valueOf throw and stops onCreate.
		int amount = Integer.valueOf(getIntent().getStringExtra("amount"));
		tvAmount.setText("消耗玩币： " + amount);
		tvUserAmount.setText("剩余玩币： "
				+ Integer.valueOf(BaseApp.getInstance().user.amount));
		// Cost warning for the confirm panel, with the amount in orange inside grey text; for an
		// amount of 500 it reads as about to deduct 500 coins, please confirm.
		tvTip.setText(Html
				.fromHtml("<font color='#555555'>即将扣除</font><font color='#FF8C00'>"
						+ amount + "玩币</font><font color='#555555'>，请确认！</font>"));
		// Prefilled from the cached user profile; the user may edit these fields before the second
		// submit.
		etAddr.setText(BaseApp.getInstance().user.address);
		etPhone.setText(BaseApp.getInstance().user.mobile);
		etName.setText(BaseApp.getInstance().user.realName);
		etZcode.setText(BaseApp.getInstance().user.zipCode);
	}

	private void InitView() {
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.title_store_exchange_physical);
		ibtnBack = (ImageButton) findViewById(R.id.header_leftBtn);
		ibtnBack.setImageResource(R.drawable.back);
		ibtnBack.setOnClickListener(this);
		tvProductTitle = (TextView) findViewById(R.id.tv_store_exchange_physical_title);
		tvAmount = (TextView) findViewById(R.id.tv_store_exchange_physical_amount);
		tvUserAmount = (TextView) findViewById(R.id.tv_store_exchange_physical_userAmount);
		tvTip = (TextView) findViewById(R.id.tv_store_exchange_physical_costTip);
		ivThumb = (ImageView) findViewById(R.id.iv_store_exchange_physical_thumb);
		etAddr = (EditText) findViewById(R.id.et_store_exchange_physical_address);
		etPhone = (EditText) findViewById(R.id.et_store_exchange_physical_phone);
		etName = (EditText) findViewById(R.id.et_store_exchange_physical_name);
		etZcode = (EditText) findViewById(R.id.et_store_exchange_physical_zcode);
		linlayInfo = (LinearLayout) findViewById(R.id.linlay_store_exchange_physical_userInfo);
		linlayTip = (LinearLayout) findViewById(R.id.linlay_store_exchange_physical_makeSure);
		btnSubmit = (Button) findViewById(R.id.btn_store_exchange_physical_submit);
		btnSubmit.setOnClickListener(this);
		btnSubmitAgain = (Button) findViewById(R.id.btn_store_exchange_physical_submitAgain);
		btnSubmitAgain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:
			finish();
			break;
		case R.id.btn_store_exchange_physical_submit:// 提交按钮
			// The first step only switches panels, and nothing is sent until the second button is
			// pressed.
			linlayInfo.setVisibility(View.GONE);
			linlayTip.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_store_exchange_physical_submitAgain:// 再次确认提交按钮
			// Fields are sent exactly as typed, with no local checks; the server validates them
			// and replies with the negative codes that the handler maps to toasts.
			String name = etName.getText().toString();
			String addr = etAddr.getText().toString();
			String phone = etPhone.getText().toString();
			String zcode = etZcode.getText().toString();
			RequestParams params = new RequestParams();
			params.put("id", getIntent().getStringExtra("id"));
			params.put("mobile", phone);
			params.put("realName", name);
			params.put("address", addr);
			params.put("zipCode", zcode);
			// Same fixed category value that the virtual order screen sends.
			params.put("catid", "322");
			// The reply arrives as message 1 in the handler below.
			HttpUtils.post(SUBMIT_PATH, params, handler, 1);
		default:
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				BaseDataModel data = (BaseDataModel) msg.obj;
				// Status 200 means the request got through; the exception code then carries the
				// outcome, 0 for success and negative values for each specific refusal.
				if (data != null && 200 == data.getStatus()) {
					switch (data.getException()) {
					case 0:
						// Code 2 is the message refreshUserData is asked to deliver, handled below
						// by redrawing the balance.
						BaseApp.getInstance().refreshUserData(handler,
								2);// 刷新用户信息
						Dialog dialog = new AlertDialog.Builder(
								StoreExchangePhysicalActivity.this)
								.setMessage("收件信息已提交，商品将以快递方式寄出，请注意查收！")
								.setPositiveButton(
										"确定",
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
					case -36:
						BaseApp.showToast("请填写正确邮编！");
						break;
					case -35:
						BaseApp.showToast("请填写完整地址！");
						break;
					case -34:
						BaseApp.showToast("请填写正确手机号！");
						break;
					case -33:
						BaseApp.showToast("请提供姓名、地址及联系手机！");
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
					// Any code not listed here is ignored without feedback.
					default:
						break;
					}
				} else {
					BaseApp.showToast("网络异常！");
				}
				break;
			// Reads the refreshed balance from BaseApp's user after refreshUserData reports back.
			case 2:// 刷新用户信息
				tvUserAmount.setText("剩余玩币： "
						+ Integer.valueOf(BaseApp.getInstance().user.amount));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen on key release; other keys return false, so they count as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	/**
	 * Paired with onPause so the analytics agent can track time spent on this screen.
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
