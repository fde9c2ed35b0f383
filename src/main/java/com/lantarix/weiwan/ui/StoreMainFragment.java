/*
 * Shows a store page with an auto-advancing banner above a paged grid of products, where every
 * HTTP reply arrives as a message on one Handler keyed by its what code. A product request (what
 * 1) runs on view creation, category change, pull-down and pull-up. When a product reply arrives
 * and no banner adapter exists, the banner request (what 2) follows; its reply builds the pointer
 * dots, touch handling and a timer. Timer ticks and flings post 101 and 102 to step pages, while a
 * tap posts a hit record whose reply (401) opens the banner's target. currIndex, bannerCount and
 * adbeanlists are shared by all of these paths.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.StoreBannerAdapter;
import com.lantarix.weiwan.adapter.StoreProductsGridAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.StoreProductBean;
import com.lantarix.weiwan.model.bean.SysAdBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.lantarix.weiwan.widget.NoScrollGridView;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class StoreMainFragment extends Fragment {
	private PullToRefreshScrollView storeScrollView;
	private RadioGroup rgPointer;
	private TextView tvAmount;
	private ViewPager mBanner;
	private NoScrollGridView gvProducts;
	/**
	 * Category sent at the end of PRODUCTS_PATH; the classify radio buttons set it to 0, 3 or 2.
	 */
	private int ptypeId = 0;
	private MyProgressDialog mProgress = null;
	private RequestParams params = new RequestParams();
	private RadioGroup rgClassify;
	private List<SysAdBean> adbeanlists = new ArrayList<SysAdBean>();
	private StoreProductsGridAdapter gridAdapter;
	private StoreBannerAdapter bannerAdapter;
	/**
	 * page and pages are read from a fresh list's paging data; pull-up compares them to decide
	 * whether more can be loaded.
	 */
	private int pages = 0;
	private final static String PRODUCTS_PATH = "http://www.app.example/index.php?version=2.3&m=content&c=index&a=lists&catid=322&ptype=";
	private final static String BANNER_PATH = "http://www.app.example/index.php?version=2.3&m=content&c=index&a=lists&catid=387&posid=56";
	private final static String TOUCH_PATH = "http://www.app.example/index.php?version=2.3&m=content&c=hits&a=android";
	private int page = 1;
	private Type type;
	// 滑动
	private int currIndex = 0;
	private GestureDetector mGestureDetector;
	// 轮播
	private int bannerCount = 0;
	private Timer mTimer;
	private final long TIMER_DURATION = 5000;
	/**
	 * Set on each touch down; the next timer tick clears it and skips one auto advance instead of
	 * posting 101.
	 */
	private boolean isWait = false;

	/**
	 * Created on the fragment's thread, so messages from the timer thread are handled there, where
	 * views may be touched.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				// bannerAdapter is null only on first load or after a pull-down reset, so a
				// category change does not refetch the banner.
				if (bannerAdapter == null) {
					Type typeBanners = new TypeToken<ListDataModel<SysAdBean>>() {
					}.getType();
					HttpUtils.get(BANNER_PATH, null, handler, 2, typeBanners);
				}
				@SuppressWarnings("unchecked")
				final ListDataModel<StoreProductBean> data = (ListDataModel<StoreProductBean>) msg.obj;

				if (data != null && 200 == data.getStatus()) {
					// A null gridAdapter means a fresh list (first load, category change or
					// pull-down), so the grid gets a new adapter and the paging values; otherwise
					// the reply is a further page and is appended.
					if (gridAdapter == null) {
						gridAdapter = new StoreProductsGridAdapter(
								data.getRecordset(), getActivity(), handler);
						gvProducts.setAdapter(gridAdapter);
						page = data.getPaging().getPage();
						pages = data.getPaging().getPages();
					} else {
						gridAdapter.addItems(data.getRecordset());
						gridAdapter.notifyDataSetChanged();
					}

					// The pull indicator is stopped on success and failure alike.
					storeScrollView.onRefreshComplete();
				} else {
					storeScrollView.onRefreshComplete();
					BaseApp.showToast("\u7f51\u7edc\u5f02\u5e38 \uff01");
				}

				// Dismisses the dialog that initView shows.
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				if (BaseApp.getInstance().user != null) {
					tvAmount.setText("\u5df2\u6709\u73a9\u5e01: " + BaseApp.getInstance().user.amount);
				}
				break;
// 轮播图数据
			case 2:
				@SuppressWarnings("unchecked")
				final ListDataModel<SysAdBean> dataBanner = (ListDataModel<SysAdBean>) msg.obj;

				if (dataBanner != null && 200 == dataBanner.getStatus()) {
					// Kept so a tap can look up the banner at currIndex.
					adbeanlists.addAll(dataBanner.getRecordset());
					bannerAdapter = new StoreBannerAdapter(
							dataBanner.getRecordset(), getActivity(), handler);

					// Drives the number of dots and the wrap-around in 101 and 102.
					bannerCount = bannerAdapter.getCount();

					// Dots are 8dp square with 5dp side margins; at density 2.0 that is 16px dots
					// with 10px margins.
					int px = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
									.getDisplayMetrics());
					int pxMargin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
									.getDisplayMetrics());

					RadioGroup.LayoutParams rbtnParams = new RadioGroup.LayoutParams(px, px);
					rbtnParams.setMargins(pxMargin, 0, pxMargin, 0);

					for (int i = 0; i < bannerCount; i++) {
						RadioButton rbtnTemp = new RadioButton(getActivity());
						// Ids equal the page index, so rgPointer.check(position) in onPageSelected
						// marks the matching dot.
						rbtnTemp.setId(i);
						rbtnTemp.setClickable(false);
						rbtnTemp.setButtonDrawable(android.R.color.transparent);
						rbtnTemp.setBackgroundResource(R.drawable.pointer_selector);
						rgPointer.addView(rbtnTemp, rbtnParams);
					}
					rgPointer.check(0);
					mBanner.setOnPageChangeListener(new MyOnPageChangeListener());
					// MyGesture.onDown returns true, so a down event is consumed here; flings are
					// then turned into page steps through 101 and 102.
					mBanner.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});
					// 自动轮播实现
					if (mTimer == null) {
						// First tick after 3000ms, then every TIMER_DURATION (5000ms); ticks run
						// off the main thread, so they only post 101.
						mTimer = new Timer();
						mTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								if (!isWait) {
									handler.sendEmptyMessage(101);
								} else {
									isWait = false;
								}
							}
						}, 3000, TIMER_DURATION);
					}
					mBanner.setAdapter(bannerAdapter);
				} else {
					BaseApp.showToast("\u7f51\u7edc\u5f02\u5e38 \uff01");
				}

				break;

// 自动轮播
			case 101:
				// Steps forward with wrap: with three banners, currIndex 2 goes to page 0 and
				// currIndex 1 to page 2.
				if ((currIndex != (bannerCount - 1))) {
					mBanner.setCurrentItem(currIndex + 1);
				} else {
					mBanner.setCurrentItem(0);
				}

				break;
			case 102:
				// Steps back with wrap: from page 0 with three banners it goes to page 2.
				if (currIndex != 0) {
					mBanner.setCurrentItem(currIndex - 1);
				} else {
					mBanner.setCurrentItem(bannerCount - 1);

				}

				break;
// 轮播相关点击查看详情事件
			case 401:
				// Reply to the hit post from onSingleTapUp; the banner opened is the one at
				// currIndex when the reply is handled.
				final BaseDataModel model = (BaseDataModel) msg.obj;

				if (model != null && model.getStatus() == 200 && model.getException() == 0) {
					// islink equal to "1" opens the url with ACTION_VIEW; any other value lets
					// sortId pick a detail screen.
					if (!adbeanlists.get(currIndex).islink.equals("1")) {
						Intent intent = null;
						switch (Integer.parseInt(adbeanlists.get(currIndex).sortId)) {
						case 1:// 新闻
							intent = new Intent(getActivity(),
									NewsDetailActivity.class);
							intent.putExtra("title", "\u5934\u6761");

							break;
						case 2:/* 游戏 */
							intent = new Intent(getActivity(),
									GameDetailActivity.class);

							break;

						case 3:// 活动
							intent = new Intent(getActivity(),
									EventDetailActivity.class);

							break;
						case 4:// 商品
							intent = new Intent(getActivity(),
									StoreProductDetailActivity.class);

							break;

						}
						// A sortId outside 1 to 4 leaves intent null, so nothing opens.
						if (intent != null) {
							intent.putExtra("id", adbeanlists.get(currIndex).toId);
							startActivity(intent);
						}
					} else {
						Uri uri = Uri.parse(adbeanlists.get(currIndex).url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				} else if (model != null && model.getStatus() == 200
						&& model.getException() == -24) {
					BaseApp.showToast("\u53c2\u6570\u6709\u8bef\uff01");
				} else if (model == null || model.getStatus() == 500) {
					BaseApp.showToast("\u670d\u52a1\u5668\u5f02\u5e38\uff01");
				}

				break;

			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View store = inflater.inflate(R.layout.frame_store_main, null);
		initView(store);
		// Kept in a field so every later product request reuses the same reply type.
		type = new TypeToken<ListDataModel<StoreProductBean>>() {
		}.getType();
		HttpUtils.get(PRODUCTS_PATH + ptypeId, null, handler, 1, type);
		return store;
	}

	private void initView(View store) {
		mBanner = (ViewPager) store.findViewById(R.id.vp_store_banner);
		// Banner height is a quarter of the screen height, e.g. 480px on a 1920px screen.
		int bannerHeight = (int) (BaseApp.getInstance().mScreenHeight * 0.25);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
		mBanner.setLayoutParams(params);

		storeScrollView = (PullToRefreshScrollView) store
				.findViewById(R.id.sv_store_scrollView);
		storeScrollView.setOnRefreshListener(new PullToRefreshListener());

		rgPointer = (RadioGroup) store.findViewById(R.id.rg_store_pointer);
		tvAmount = (TextView) store.findViewById(R.id.tv_store_allamount);
		gvProducts = (NoScrollGridView) store.findViewById(R.id.gv_store_products);
		rgClassify = (RadioGroup) store.findViewById(R.id.rg_store_classify);
		rgClassify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_store_classify1:
					ptypeId = 0;
					break;
				case R.id.rbtn_store_classify2:
					ptypeId = 3;
					break;
				case R.id.rbtn_store_classify3:
					ptypeId = 2;
					break;

				}
				// Clearing the adapter makes the next reply replace the grid and reset paging
				// instead of appending.
				gridAdapter = null;
				HttpUtils.get(PRODUCTS_PATH + ptypeId, null, handler, 1, type);
			}
		});
		// Shown once here and dismissed by the first product reply in case 1.
		mProgress = new MyProgressDialog(getActivity());
		mProgress.show();

		// 手势
		MyGesture gesture = new MyGesture();
		mGestureDetector = new GestureDetector(gesture);
		
		// 设置点击事件,进入商品详情界面
		gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes gridAdapter, which holds the current category's products across
				// all loaded pages.
				StoreProductBean bean = gridAdapter
						.getItem(position);
				Intent intent = new Intent(getActivity(),
						StoreProductDetailActivity.class);
				intent.putExtra("id", bean.id);
				getActivity().startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		// Stops timer ticks once the view is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroyView();
	}

	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ScrollView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {

			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Resetting both adapters makes the reply rebuild the grid and request the banner
			// again.
			gridAdapter = null;
			bannerAdapter = null;
			currIndex = 0;
			bannerCount = 0;

			// Case 2 adds one dot per banner, so old dots are removed to avoid duplicates.
			rgPointer.removeAllViews();
			HttpUtils.get(PRODUCTS_PATH + ptypeId, null, handler, 1, type);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			// On the last page it only stops the indicator; otherwise page is pre-incremented, so
			// page 1 of 3 requests page=2.
			if (page >= pages) {
				BaseApp.showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
				storeScrollView.onRefreshComplete();
			} else {
				HttpUtils.get(PRODUCTS_PATH + ptypeId + "&page=" + ++page, null,
						handler, 1, type);

			}
		}

	}

// 滑动效果实现监听
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			rgPointer.check(position);
			currIndex = position;
		}

	}

//手势实现
	private class MyGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true lets the detector keep following the gesture so fling and tap are
			// reported.
			isWait = true;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Negative velocityX means a leftward fling, which shows the next page.
			if (velocityX < 0) {// 左滑
				handler.sendEmptyMessage(101);

			} else {// 右滑
				handler.sendEmptyMessage(102);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A banner reply with no records leaves nothing to open.
			if (adbeanlists.isEmpty()) {
				return true;
			}
			// A new params object per tap; the hit post carries the banner id, fixed catid and
			// typeid and the device ids, and its reply comes back as 401.
			params = new RequestParams();
			params.put("id", adbeanlists.get(currIndex).id);
			params.put("catid", "387");// 写死
			params.put("typeid", "1");
			params.put("imei", BaseApp.imei);
			params.put("mac", BaseApp.macAddr);
			HttpUtils.post(TOUCH_PATH, params, handler, 401);
			return true;
		}

	}
}
