/*
 * Shows one store product fetched by the intent's "id" extra. onCreate sends an HTTP GET whose
 * reply comes back on the shared handler as message 1, which fills in the title, price, HTML body
 * and an image banner with one dot per image. Flings on the banner post messages 101 and 102 to
 * the same handler, which move the pager forward or back with wraparound; a tap opens a picture
 * viewer at currIndex. onResume asks BaseApp to refresh the user, which answers with message 3 to
 * show the balance. The share and exchange buttons read detailBean, which is only set once message
 * 1 has been handled.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.StoreDetailBannerAdapter;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.StoreProductDetailBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;

import java.lang.reflect.Type;

public class StoreProductDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Base query for the detail request; onCreate appends the intent's "id" extra as the last
	 * query value.
	 */
	private final String PRODUCTS_DETAIL_PATH = "http://store.example/index.php?version=2.3&m=content&c=index&a=show&catid=322&id=";
	private TextView tvTitle;
	private ImageButton ivShare;
	private ImageButton ivBack;
	private Button btnJoin;

	private ViewPager mBanner;
	private RadioGroup rgPointer;

	private StoreDetailBannerAdapter bannerAdapter;
	private WebView wvcon;
	private TextView tvAmount;
	private TextView tvAboutWcoin;
	private TextView tvProductTitle;

	/**
	 * Stays null until handler message 1 succeeds; the share and exchange clicks read it.
	 */
	private StoreProductDetailBean detailBean;

	private int bannerCount = 0;
	private int imgCount = 0;
	/**
	 * Index of the page the banner shows, kept current by onPageSelected and read by the 101/102
	 * wraparound and by the tap that opens the picture viewer.
	 */
	private int currIndex = 0;

	private TextView tvUserAmount;

	private MyProgressDialog dialog = null;
	/**
	 * Gson type token handed to HttpUtils so the reply can be read as an ObjectDataModel wrapping
	 * a StoreProductDetailBean.
	 */
	private Type type;

	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this
		// stays ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_product_detail);

		// Views are bound before the request goes out because the handler writes into them.
		InitView();

		type = new TypeToken<ObjectDataModel<StoreProductDetailBean>>() {
		}.getType();
		// The trailing 1 is the message code the reply arrives with, matched by case 1 of the
		// handler.
		HttpUtils.get(PRODUCTS_DETAIL_PATH + getIntent().getStringExtra("id"),
				null, handler, 1, type);
		dialog = new MyProgressDialog(this);
		dialog.show();
	}

	private void InitView() {

		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.title_store_detail);
		ivShare = (ImageButton) findViewById(R.id.header_rightBtn);
		ivShare.setImageResource(R.drawable.sharebtn);
		ivShare.setOnClickListener(this);
		ivBack = (ImageButton) findViewById(R.id.header_leftBtn);
		ivBack.setImageResource(R.drawable.back);
		ivBack.setOnClickListener(this);
		tvAmount = (TextView) findViewById(R.id.tv_store_detail_amount);
		tvAboutWcoin = (TextView) findViewById(R.id.tv_store_detail_aboutWcoin);
		tvAboutWcoin.setText(Html.fromHtml("<u>什么是玩币？</u>"));
		tvAboutWcoin.setOnClickListener(this);
		tvProductTitle = (TextView) findViewById(R.id.tv_store_detail_title);
		btnJoin = (Button) findViewById(R.id.btn_store_detail_join);
		btnJoin.setOnClickListener(this);
		rgPointer = (RadioGroup) findViewById(R.id.rg_store_detail_pointer);
		mBanner = (ViewPager) findViewById(R.id.vp_store_detail_banner);
		// The banner takes 40% of the screen height, e.g. a 1920 px tall screen gives a 768 px
		// banner.
		int bannerHeight = (int) (BaseApp.mScreenHeight * 0.4);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
		mBanner.setLayoutParams(params);
		wvcon = (WebView) findViewById(R.id.wv_spxq_content);
		wvcon.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wvcon.getSettings().setSupportZoom(true); // 支持缩放
		wvcon.getSettings().setBuiltInZoomControls(false); // 隐藏缩放按钮
		tvUserAmount = (TextView) findViewById(R.id.tv_store_detail_userAmount);

		MyGesture gesture = new MyGesture();
		mGestureDetector = new GestureDetector(gesture);
	}

	@Override
	protected void onResume() {
		// A logged-in user's data is refreshed and reported back as message 3; otherwise the
		// balance line says the user is not logged in.
		if (BaseApp.getInstance().user != null) {
			BaseApp.getInstance().refreshUserData(handler, 3);
		} else {
			tvUserAmount.setText("您还未登陆");
		}
		super.onResume();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ObjectDataModel<StoreProductDetailBean> data = (ObjectDataModel<StoreProductDetailBean>) msg.obj;
				// A missing reply or any status other than 200 closes the screen and shows a
				// network-error toast instead of filling the views.
				if (data == null || 200 != data.getStatus()) {
					finish();
					BaseApp.showToast("网络异常 ！");
					break;
				}
				detailBean = data.getRecord();
				tvProductTitle.setText(detailBean.getTitle());
				tvAmount.setText("兑换该商品需要" + detailBean.getAmount() + "玩币");
				wvcon.loadDataWithBaseURL(null, detailBean.getContent(),
						"text/html", "utf-8", null);
				bannerAdapter = new StoreDetailBannerAdapter(
						StoreProductDetailActivity.this,
						detailBean.getPicthumb());

				bannerCount = bannerAdapter.getCount();
				// No image load is awaited, so the adapter is attached further down whatever the
				// image count.
				imgCount = 0;

				// Dot size of 8 dp and side margin of 5 dp converted to pixels; at density 2.0
				// that is 16 px dots with 10 px margins.
				int px = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
								.getDisplayMetrics());

				int pxMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
								.getDisplayMetrics());
				// One params object is shared by every dot.
				RadioGroup.LayoutParams rbtnParams = new RadioGroup.LayoutParams(px, px);
				rbtnParams.setMargins(pxMargin, 0, pxMargin, 0);
				for (int x = 0; x < bannerCount; x++) {
					RadioButton rbtnTemp = new RadioButton(
							StoreProductDetailActivity.this);
					// Each dot's id equals its page index, so rgPointer.check(position) in
					// onPageSelected lights the dot for that page, and check(0) below marks the
					// first.
					rbtnTemp.setId(x);
					rbtnTemp.setClickable(false);
					// The radio glyph is hidden so only the selector background shows the checked
					// state.
					rbtnTemp.setButtonDrawable(android.R.color.transparent);
					rbtnTemp.setBackgroundResource(R.drawable.pointer_selector);
					rgPointer.addView(rbtnTemp, rbtnParams);
				}

				rgPointer.check(0);
				mBanner.setOnPageChangeListener(new MyOnPageChangeListener());
				// Touches on the pager go to mGestureDetector first, and its return value decides
				// whether the pager treats the event as handled.
				mBanner.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return mGestureDetector.onTouchEvent(event);
					}
				});

				if (imgCount != 0) {
					--imgCount;
				} else {
					mBanner.setAdapter(bannerAdapter);
				}
				break;
			case 3:
				tvUserAmount.setText("您有" + BaseApp.getInstance().user.amount
						+ "玩币");
				break;
			case 101:
				// Forward step with wraparound: with 3 images and currIndex 2 the pager goes to 0;
				// case 102 does the reverse, taking 0 to 2.
				if (currIndex != bannerCount - 1) {
					mBanner.setCurrentItem(currIndex + 1);
				} else {
					mBanner.setCurrentItem(0);
				}
				break;

			case 102:
				if (currIndex != 0) {
					mBanner.setCurrentItem(currIndex - 1);
				} else {
					mBanner.setCurrentItem(bannerCount - 1);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:
			finish();
			break;

		case R.id.header_rightBtn:
			// The share content comes from the loaded product, so this needs message 1 to have set
			// detailBean.
			BaseApp.getInstance().mController
					.setShareContent(detailBean.getSharingContent());
			BaseApp.getInstance().mController
					.openShare(StoreProductDetailActivity.this, false);
			break;

		case R.id.btn_store_detail_join: // 立即兑换
			if (BaseApp.getInstance().user == null) {
				BaseApp.showToast("您还未登录！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			}
			// Both amounts are parsed as integers; e.g. a balance of 50 against a price of 80
			// shows the not-enough toast and goes no further.
			if (Integer.valueOf(BaseApp.getInstance().user.amount) < Integer
					.valueOf(detailBean.getAmount())) {
				BaseApp.showToast("您的玩币不足！");
				break;
			}
			// ptype "2" opens the virtual exchange screen and "3" the physical one, each given the
			// same four extras; any other value does nothing.
			if (detailBean.ptype.equals("2")) {
				Intent intent = new Intent(this,
						StoreExchangeVirtualActivity.class);
				intent.putExtra("id", detailBean.id + "");
				intent.putExtra("thumb", detailBean.thumb);
				intent.putExtra("title", detailBean.title);
				intent.putExtra("amount", detailBean.amount);
				startActivity(intent);
			} else if (detailBean.ptype.equals("3")) {
				Intent intent = new Intent(this,
						StoreExchangePhysicalActivity.class);
				intent.putExtra("id", detailBean.id + "");
				intent.putExtra("thumb", detailBean.thumb);
				intent.putExtra("title", detailBean.title);
				intent.putExtra("amount", detailBean.amount);
				startActivity(intent);
			}
			break;

		case R.id.tv_store_detail_aboutWcoin: // 什么是玩币
			Intent in = new Intent(this, WeiWanJieShaoActivity.class);
			// Passes the fixed id "2" to the intro screen.
			in.putExtra("id", "2");
			startActivity(in);
			break;
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dot and currIndex in step with the page, whether it changed by swipe or by
			// setCurrentItem.
			rgPointer.check(position);
			currIndex = position;
		}
	}

	private GestureDetector mGestureDetector;

	private class MyGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets GestureDetector go on to report the fling or tap for
			// this gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A negative horizontal velocity is a leftward fling and shows the next page (101);
			// any other value, zero included, shows the previous one (102).
			if (velocityX < 0) {
				handler.sendEmptyMessage(101);
			} else {
				handler.sendEmptyMessage(102);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			// A tap opens PicActivity with all banner image URLs and the current index, so the
			// viewer starts on the same image.
			Intent intent = new Intent(StoreProductDetailActivity.this,
					PicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("images", bannerAdapter.getImageUrls());
			bundle.putInt("index", currIndex);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		}
	}

}
