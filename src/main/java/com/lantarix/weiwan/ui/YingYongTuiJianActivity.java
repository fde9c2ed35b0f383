/*
 * Shows a paged, pull-to-refresh list of recommended apps. onCreate asks HttpUtils for page 1, and
 * every reply comes back to the handler as message 1. The first page builds the adapter, and later
 * pages are appended to it. A pull-down clears the adapter and asks for page 1 again, and reaching
 * the last row asks for the next page while page is below pages.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.YingYongTuiJianAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.ZhuShouJiaZuBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class YingYongTuiJianActivity extends Activity {

	private PullToRefreshListView mPullRefreshListView;
	private YingYongTuiJianAdapter adapter;
	private TextView tv_title;
	private ImageButton backBtn;
 
	private Type type;
	/**
	 * Total page count and current page, both read from the server's paging data whenever a new
	 * adapter is built. page is advanced before a next-page request is sent.
	 */
	private int pages = 0;
	private int page =1;
	private MyProgressDialog mProgress = null;
	private static String PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=325&page=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_jingpintuijian);
		initView();
		// The anonymous TypeToken subclass keeps the generic arguments, which a plain class
		// literal would lose, so Gson can build the nested list model for every page request.
		type = new TypeToken<ListDataModel<ZhuShouJiaZuBean>>() {
		}.getType();
		HttpUtils.get(PATH + 1, null, handler, 1, type);
	}

	/**
	 * 初始化各个控件的对象
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("精品应用推荐");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.assistant_list);
		PullToRefreshListener pListener = new PullToRefreshListener();
		mPullRefreshListView.setOnRefreshListener(pListener);
		mPullRefreshListView.setOnLastItemVisibleListener(pListener);
		// Shown here and dismissed by the handler after the first reply, or when the screen is
		// destroyed before it.
		mProgress = new MyProgressDialog(this);
		mProgress.show();
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * PullToRefreshListView 下拉刷新上拉加载更多
	 */
	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(
					YingYongTuiJianActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);
			// 显示上次刷新时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// With the adapter dropped, the handler treats the next reply as a first page: it
			// builds a new adapter that replaces the list, and it rereads page and pages.
			adapter = null;
			HttpUtils.get(PATH + 1, null, handler, 1, type);
		}

		@Override
		public void onLastItemVisible() {

			// Example: with pages = 3 and page = 1, two scrolls to the end request pages 2 and 3,
			// and a third scroll only shows the no-more-data toast.
			if (page < pages) {
				page++;
				HttpUtils.get(PATH + page, null, handler, 1, type);
			} else {
				BaseApp.showToast("没有更多数据了");

			}
		}

	}

	/**
	 * handleMessage
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// msg.obj is null after a failed request, because GsonHandler.onFailure sends no
				// object, so that case goes to the network-error branch.
				ListDataModel<ZhuShouJiaZuBean> mData = (ListDataModel<ZhuShouJiaZuBean>) msg.obj;

				if (mData != null&&200==mData.getStatus()) {

					if (adapter == null) {
						adapter = new YingYongTuiJianAdapter(
								mData.getRecordset(), YingYongTuiJianActivity.this);

						ListView actualListView = mPullRefreshListView
								.getRefreshableView();

						actualListView.setAdapter(adapter);
						// Paging is read only along with a first page, so appended pages leave
						// page and pages unchanged.
						page = mData.getPaging().getPage();
						pages = mData.getPaging().getPages();

					} else {

						adapter.addItems(mData.getRecordset());
						adapter.notifyDataSetChanged();

					}
					// onRefreshComplete is called in both branches, so the refresh header stops
					// even on error.
					mPullRefreshListView.onRefreshComplete();
				} else {
					BaseApp.showToast("网络异常 ！");
					mPullRefreshListView.onRefreshComplete();
				}
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				break;

			default:
				break;
			}
		}

	};

	/** 重写返回键，关闭当前页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Returning false after finishing leaves the back key unconsumed, so default handling
		// still receives it.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
		super.onDestroy();
		this.finish();

	}

}
