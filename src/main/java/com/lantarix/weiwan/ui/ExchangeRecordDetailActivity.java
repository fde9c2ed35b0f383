/*
 * Shows one exchange order built from intent extras, and links back to the list or on to the
 * product. InitView copies the title, amount, address, phone, name and thumbnail URL that
 * ExchangeRecordActivity put in the intent into the views. The look button opens
 * StoreProductDetailActivity with the goodid extra as its id. The header back button and the
 * hardware back key both return to the record list with CLEAR_TOP and finish this screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 兑换玩币记录详情
 * 
 */
public class ExchangeRecordDetailActivity extends Activity {

	private Button btlook;
	private ImageButton btback;
	private EditText etaddr, etname, etphone;
	private TextView tvgoodname, tvnmoney, tvtitle;
	private ImageView photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp.getInstance().addActivity(this);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchangerecorddetail);
		InitView();

	}

	private void InitView() {

		btback = (ImageButton) findViewById(R.id.header_leftBtn);
		btlook = (Button) findViewById(R.id.bt_dhxq_look);

		etaddr = (EditText) findViewById(R.id.et_dhxq_addr);
		etname = (EditText) findViewById(R.id.et_dhxq_name);
		etphone = (EditText) findViewById(R.id.et_dhxq_phone);

		tvgoodname = (TextView) findViewById(R.id.tv_dhxq_name);
		tvnmoney = (TextView) findViewById(R.id.tv_dhxq_need);

		photo = (ImageView) findViewById(R.id.iv_dhxq_photo);
		tvtitle = (TextView) findViewById(R.id.header_title);
		tvtitle.setText(R.string.title_dhxq);

		tvgoodname.setText(getIntent().getStringExtra("title"));
		// The amount arrives as a string extra and is shown after the label, e.g. 所需玩币：100.
		tvnmoney.setText("所需玩币：" + getIntent().getStringExtra("amount"));
		etaddr.setText(getIntent().getStringExtra("address"));
		etphone.setText(getIntent().getStringExtra("phone"));
		etname.setText(getIntent().getStringExtra("name"));
		// The same placeholder covers loading, an empty URL and a failed load; the image is cached
		// both in memory and on disk.
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("thumb"),
				photo,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.img_loading_banner)
						.showImageForEmptyUri(R.drawable.img_loading_banner)
						.showImageOnFail(R.drawable.img_loading_banner)
						.cacheInMemory(true).cacheOnDisc(true).build());

		btback.setImageResource(R.drawable.back);
		btlook.setOnClickListener(new MyOnClickListener());
		btback.setOnClickListener(new MyOnClickListener());

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_leftBtn:
				Intent intent1 = new Intent(ExchangeRecordDetailActivity.this,
						ExchangeRecordActivity.class);
				// Goes back to the list the same way the back key does below, then finishes this
				// screen so it is not left under the list.
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
				finish();
				break;
			case R.id.bt_dhxq_look:

				Intent intent = new Intent(ExchangeRecordDetailActivity.this,
						StoreProductDetailActivity.class);
				// The product screen takes the goods id under the key id; CLEAR_TOP also drops any
				// activities above an existing product screen.
				intent.putExtra("id", getIntent().getStringExtra("goodid"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				break;

			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// As the header back button, CLEAR_TOP returns to the existing record list.
			Intent intent = new Intent(ExchangeRecordDetailActivity.this,
					ExchangeRecordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}
		// Returns false for every key, including back after the screen has been finished, so no
		// key is reported as handled.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
