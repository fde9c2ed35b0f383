/*
 * Lists the user's exchange orders in a pull-to-refresh list and opens a detail screen for a
 * tapped order. onCreate sets up the views, sends the first page request and shows the progress
 * dialog; replies arrive at the handler as what=1. A null adapter field means the next reply
 * starts a new list, which is how a pull to refresh restarts from page one. Reaching the last row
 * appends the next page, based on the stored paging. Tapping a row copies that order's fields into
 * intent extras for ExchangeRecordDetailActivity.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.ExchangeRecordListAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.DuiHuanJiLuBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 兑换记录
 * 
 */
public class ExchangeRecordActivity extends Activity implements View.OnClickListener {

	/**
	 * Order list endpoint; onLastItemVisible appends &page=N to fetch later pages.
	 */
	private final String DUIHUANJILU_PATH = "http://www.app-host.example/index.php"
			+ "?version=2.3&m=ypzyshop&c=cart&a=order_list&siteid=3";

	private TextView tvtitle;
	private ImageButton backBtn;

	// / 控件
	private PullToRefreshListView mPullRefreshListView; // 下拉刷新列表
	private ExchangeRecordListAdapter dhjlListAdapter;
	/**
	 * Paging of the latest successful reply, which onLastItemVisible reads to decide whether to
	 * request another page.
	 */
	private ListDataModel.Paging paging;

	// 列表数据解析类型
	private Type type;

	// 转圈控件
	private MyProgressDialog mProgress = null;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangerecord);
		// app加入收集器
		BaseApp.getInstance().addActivity(this);
		initView();

		// Gson type for ListDataModel<DuiHuanJiLuBean>, built once and passed with every list
		// request.
		type = new TypeToken<ListDataModel<DuiHuanJiLuBean>>() {
		}.getType();

		HttpUtils.get(DUIHUANJILU_PATH, null, handler, 1, type);

		// 初始化 转圈动画框架
		mProgress = new MyProgressDialog(this);
		// The what=1 handling dismisses this on success and on failure alike.
		mProgress.show();

	}

	private void initView() {
		// 初始化下拉刷新列表控件，并添加监听
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_dhjl);
		PullToRefreshListener myListener = new PullToRefreshListener();
		mPullRefreshListView.setOnRefreshListener(myListener); // 顶部刷新
		mPullRefreshListView.setOnLastItemVisibleListener(myListener); // 底部刷新

		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		tvtitle = (TextView) findViewById(R.id.header_title);
		tvtitle.setText(R.string.title_dhjl);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns the superclass onKeyDown result; other
		// keys return false.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 内部handler，用于接受信息显示
	 */
	@SuppressWarnings("unchecked")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 主页
				ListDataModel<DuiHuanJiLuBean> data = (ListDataModel<DuiHuanJiLuBean>) msg.obj;
				// Only a non-null reply with status 200 changes the list; a failure only shows a
				// toast, and the spinner and dialog below are closed in both cases.
				if (data != null && 200 == data.getStatus()) {
					// 判断是否是第一次进入刷新数据
					// 首页刷新
					if (dhjlListAdapter == null) {
						// A null adapter means a first load or a pull to refresh, so a new adapter
						// holding this page replaces whatever the list showed.
						dhjlListAdapter = new ExchangeRecordListAdapter(
								data.getRecordset(), ExchangeRecordActivity.this);

						ListView actualListView = mPullRefreshListView
								.getRefreshableView();
						actualListView.setAdapter(dhjlListAdapter);
						// 设置 item的监听
						actualListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										Intent intent = new Intent(
												ExchangeRecordActivity.this,
												ExchangeRecordDetailActivity.class);
										// The row's own adapter: a pull to refresh sets the field
										// to null until its reply arrives.
										ExchangeRecordListAdapter dhjlListAdapter = (ExchangeRecordListAdapter) ((HeaderViewListAdapter) parent
												.getAdapter()).getWrappedAdapter();
										// Subtracting 1 skips the header row in front of the
										// orders in the wrapped list, so the first order at
										// position 1 is read with getItem(0).
										intent.putExtra(
												"goodid",
												dhjlListAdapter.getItem(
														position - 1)
														.getGoodId());
										intent.putExtra("title",
												dhjlListAdapter
														.getItem(position - 1)
														.getTitle());
										intent.putExtra("amount",
												dhjlListAdapter
														.getItem(position - 1)
														.getAmount());
										intent.putExtra("address",
												dhjlListAdapter
														.getItem(position - 1)
														.getAddress());
										intent.putExtra("thumb",
												dhjlListAdapter
														.getItem(position - 1)
														.getThumb());
										// The detail screen reads these extras by the same keys:
										// goodid, title, amount, address, thumb, phone and name.
										intent.putExtra("phone",
												dhjlListAdapter
														.getItem(position - 1)
														.getMobile());
										intent.putExtra("name",
												dhjlListAdapter
														.getItem(position - 1)
														.getRealName());

										startActivity(intent);
									}
								});
					} else {
						// Otherwise this is a later page from onLastItemVisible and is appended to
						// the existing orders.
						dhjlListAdapter.addItems(data.getRecordset());
						dhjlListAdapter.notifyDataSetChanged();
					}
					// 更新下拉刷新，上拉加载次数
					paging = data.getPaging();
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				// 关闭控件
				mPullRefreshListView.onRefreshComplete();
				// 关闭动画
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}

				break;

			default:
				break;
			}
		}

	};

	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
		// 下拉刷新
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 初始化刷新时间
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Stamps the header with the current date and time. Clearing the adapter below makes
			// the what=1 reply rebuild the list from page one instead of appending.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// 刷新 清空adapter
			dhjlListAdapter = null;
			// 联网加载记录
			HttpUtils.get(DUIHUANJILU_PATH, null, handler, 1, type);

		}

		// 上拉更多
		@Override
		public void onLastItemVisible() {
			// 判断是否需要加载更多
			if (paging.getPage() < paging.getPages()) {
				// 联网加载记录
				HttpUtils.get(DUIHUANJILU_PATH + "&page="
						+ (paging.getPage() + 1), null, handler, 1, type);
			} else {
				// Reached once page is no longer below pages, e.g. page 3 of 3; with page 1 of 3
				// the branch above requests page=2.
				BaseApp.showToast("没有更多数据了");
			}
		}
	}

	/**
	 * MobclickAgent is told of each resume here and each pause in onPause.
	 */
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
