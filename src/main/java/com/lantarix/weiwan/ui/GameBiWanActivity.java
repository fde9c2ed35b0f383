/*
 * Shows a paged ranking list in a pull-to-refresh list. Each page is fetched by POST with the page
 * number appended to PLAY_PATH and answered as handler message 1, which either builds the adapter
 * or appends the new rows to data. Pulling down drops the adapter and fetches page 1 again, so the
 * next reply rebuilds the list; reaching the last item fetches the next page while pages allows.
 * Tapping a row posts a hit to TOUCH_PATH, answered as message 2, and GameDetailActivity opens for
 * the tapped id only after that reply succeeds.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GameBiWanListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.NewsRankBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameBiWanActivity extends Activity {
	private static final String PLAY_PATH = "http://www.app-host.example/index.php"
			+ "?version=2.3&m=content&c=index&a=lists&catid=169&posid=52&page=";
	
	private static final String TOUCH_PATH = "http://www.app-host.example/index.php" + "?version=2.3&m=content&c=hits&a=android";
	private TextView tvTitle;
	private ImageView showLeftMenu;
	private PullToRefreshListView mPullRefreshListView;
	private GameBiWanListAdapter gameBiwanAdapter;
	private MyProgressDialog mProgress = null;
	private List<NewsRankBean> data = new ArrayList<NewsRankBean>();
	/**
	 * page is the last page requested and pages is the total. Both are set only by a reply that
	 * builds the adapter, and pages stays 0 until then, so reaching the end before the first reply
	 * only shows the no-more-data toast.
	 */
	private int pages = 0, page = 1;
	/**
	 * Gson type for list replies, kept here because the refresh and next-page requests reuse it.
	 */
	private Type type;
	private RequestParams params = new RequestParams();
	/**
	 * Id of the last tapped row, held until message 2 arrives so its detail screen can be opened.
	 */
	private String gameid;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ListDataModel<NewsRankBean> datamodel = (ListDataModel<NewsRankBean>) msg.obj;
				if (datamodel != null && 200 == datamodel.getStatus()) {
					// A null adapter means a first load or a refresh, so the list is replaced and
					// page and pages are reset from the reply; otherwise the page is appended.
					if (gameBiwanAdapter == null) {
						data = datamodel.getRecordset();
						gameBiwanAdapter = new GameBiWanListAdapter(
								datamodel.getRecordset(), GameBiWanActivity.this);
						ListView actualListView = mPullRefreshListView
								.getRefreshableView();
						actualListView.setAdapter(gameBiwanAdapter);
						page = datamodel.getPaging().getPage();
						pages = datamodel.getPaging().getPages();
					} else {
						data.addAll(datamodel.getRecordset());
						gameBiwanAdapter.notifyDataSetChanged();
					}
					mPullRefreshListView.onRefreshComplete();
					
					// The listener is set again after each successful load and replaces the one
					// set before.
					mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							// The row is read through the list, which counts the pull-to-refresh
							// header and keeps its rows while a refresh has dropped the adapter field.
							gameid = ((NewsRankBean) parent.getItemAtPosition(position)).id;
							params = new RequestParams();
							params.add("id", gameid);
							params.add("catid",((NewsRankBean) parent.getItemAtPosition(position)).catid);
							params.add("typeid", "1");
							params.add("imei", BaseApp.imei);
							params.add("mac", BaseApp.macAddr);
							HttpUtils.post(TOUCH_PATH, params, handler, 2);
							mProgress.show();
						}
					});

				} else {
					BaseApp.showToast("网络异常 ！");
					mPullRefreshListView.onRefreshComplete();
				}

				// Runs after every list reply, including refreshes and later pages, which never
				// showed the dialog.
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				break;
			case 2:
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				BaseDataModel model = (BaseDataModel) msg.obj;
				if (model!= null && 200 == model.getStatus()) {
					Intent intent = new Intent(GameBiWanActivity.this, GameDetailActivity.class);
					intent.putExtra("id", gameid);
					startActivity(intent);
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				break;
			}
		}
	};

	private String[] getImage() {
		String[] imageUrls = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).thumb == null) {
				imageUrls[i] = " ";
			} else {
				imageUrls[i] = data.get(i).thumb;
			}
		}
		return imageUrls;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BaseApp.getInstance().addActivity(this);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_biwan);
		initView();
		type = new TypeToken<ListDataModel<NewsRankBean>>() {
		}.getType();
		HttpUtils.post(PLAY_PATH + page, null, handler, 1, type);
		mProgress = new MyProgressDialog(this);
		mProgress.show();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.header_title);
		showLeftMenu = (ImageView) findViewById(R.id.header_leftBtn);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_game_biwan);
		PullToRefreshListener listener = new PullToRefreshListener();
		mPullRefreshListView.setOnRefreshListener(listener);
		mPullRefreshListView.setOnLastItemVisibleListener(listener);

		tvTitle.setText("必玩榜");
		showLeftMenu.setImageResource(R.drawable.back);

		showLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the screen here, and the key is still passed on to the superclass.
		return super.onKeyUp(keyCode, event);
	}

	private class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(GameBiWanActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Dropping the adapter sends the reply down the first-load branch, which resets page
			// from the reply; page itself is not reset here.
			gameBiwanAdapter = null;
			HttpUtils.post(PLAY_PATH + 1, null, handler, 1, type);
		}

		@Override
		public void onLastItemVisible() {
			// page is increased before the request is sent, and the handler appends the reply to
			// the current list.
			if (page < pages) {
				page++;
				HttpUtils.post(PLAY_PATH + page, null, handler, 1, type);
			} else {
				BaseApp.showToast("没有更多数据了");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with the one in onPause to time the screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
