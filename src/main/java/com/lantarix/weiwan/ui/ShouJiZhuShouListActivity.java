/*
 * Shows a paged list of items for one category, passed in as the "catid" extra, in a
 * pull-to-refresh list filled through HttpUtils. onCreate fixes the request URL and fetches page
 * 1. The inner listener fetches the next page when the last row shows, or page 1 again on
 * pull-down. Every request names message code 1, which the handler builds into a new adapter on
 * the first page and appends to afterwards. Tapping a row opens ShouJiZhuShouDetailActivity with
 * the category and the row's id.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.ZhuShouJiaZuListAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.ZhuShouJiaZuBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class ShouJiZhuShouListActivity extends Activity {

	private ImageButton backBtn;
	private TextView tv_title;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Base list URL; onCreate appends the category and an open "&page=" so each request only has
	 * to append a page number.
	 */
	private String PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists";
	private ZhuShouJiaZuListAdapter adapter;
	private String title = "";

	/**
	 * Total page count taken from the first response's paging data; it stays 0 until then, so
	 * reaching the list end before that only shows the no-more-data toast.
	 */
	private int pages = 0;// 总页数 
	/**
	 * Last page requested; the first response overwrites it with the server's page number, and
	 * each later fetch increments it before building the URL.
	 */
	private int page = 1;
	private MyProgressDialog mProgress = null;

	/**
	 * Gson type token telling HttpUtils to parse replies as ListDataModel of ZhuShouJiaZuBean,
	 * which is the type the handler casts msg.obj back to.
	 */
	private Type type;
	private String categoryid = "";// 栏目id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_jingpintuijian);
		categoryid = getIntent().getStringExtra("catid");
		// If the "catid" extra is missing, string concatenation puts the text "null" into the URL.
		PATH = PATH + "&catid=" + categoryid + "&page=";
		title = getIntent().getStringExtra("title");
		initView();
		type = new TypeToken<ListDataModel<ZhuShouJiaZuBean>>() {
		}.getType();
		HttpUtils.get(PATH + page, null, handler, 1, type);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText(title);
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.assistant_list);
		PullToRefreshListener listener = new PullToRefreshListener();
		mPullRefreshListView.setOnRefreshListener(listener);
		mPullRefreshListView.setOnLastItemVisibleListener(listener);

		mProgress = new MyProgressDialog(this);
		// The spinner stays up until the handler receives its first reply, whether that reply
		// succeeds or fails.
		mProgress.show();

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}


	private class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			// Example: the first reply reports page 1 of 3; scrolling to the end fetches page 2,
			// then page 3, and at page 3 only the toast shows.
			if (page < pages) {
				HttpUtils.get(PATH + ++page, null, handler, 1,
						type);
			} else {
				BaseApp.showToast("没有更多数据了");
			}
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(ShouJiZhuShouListActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Clearing the adapter makes the handler build a fresh one from page 1 and reset page
			// and pages, instead of appending to the old rows.
			adapter = null;
			HttpUtils.get(PATH + 1, null, handler, 1,
					type);
		}
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final ListDataModel<ZhuShouJiaZuBean> data = (ListDataModel<ZhuShouJiaZuBean>) msg.obj;
				if (data != null && 200 == data.getStatus()) {
					// A null adapter means a first load or a pull-down refresh, so the list is
					// replaced and paging is read from this reply; otherwise the page's rows are
					// appended.
					if (adapter == null) {
						adapter = new ZhuShouJiaZuListAdapter(
								data.getRecordset(), ShouJiZhuShouListActivity.this);
						ListView actualListView = mPullRefreshListView
								.getRefreshableView();
						actualListView.setAdapter(adapter);
						actualListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Intent intent = new Intent(ShouJiZhuShouListActivity.this,
												ShouJiZhuShouDetailActivity.class);
										intent.putExtra("catid", categoryid);
										// 列表带有下拉头，位置需减一
										intent.putExtra("id", data
												.getRecordset().get(position - 1).id);
										startActivity(intent);
									}
								});
						page = data.getPaging().getPage();
						pages = data.getPaging().getPages();
					} else {
						adapter.addItems(data.getRecordset());
						adapter.notifyDataSetChanged();
					}
				
					// Ends the pull or load-more indicator; the failure branch does the same so
					// the header never stays spinning.
					mPullRefreshListView.onRefreshComplete();
				} else {
					BaseApp.showToast("网络异常 ！");
					mPullRefreshListView.onRefreshComplete();
				}
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
			default:
				break;
			}
		}
	};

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
	protected void onDestroy() {
		// Dismissed before destruction so the dialog does not outlive the activity's window.
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
		super.onDestroy();
		this.finish();
	}

}
