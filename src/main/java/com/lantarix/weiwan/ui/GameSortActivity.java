/*
 * Shows a ranking list of games fetched once on start and opens a game's detail screen when a row
 * is tapped. The rank reply arrives in handler as message 1, and its records are appended to the
 * data list that backs GameSortListAdapter. A tap posts a hit record as message 2, and the detail
 * screen opens only when that reply has status 200, using the id saved in gameid. Both the header
 * back button and releasing the Back key finish the screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GameSortListAdapter;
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

public class GameSortActivity extends Activity {
	private ImageView showLeftMenu;
	private TextView tvTitle;
	private ListView actualListView;
	private static final String RANK_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=index&a=lists&catid=169&posid=43";
	private static final String TOUCH_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=hits&a=android";
	private MyProgressDialog mProgress = null;
	/**
	 * Shared with the adapter. Each successful reply appends its records here, the list is never
	 * cleared, and every new adapter wraps this same list.
	 */
	private List<NewsRankBean> data = new ArrayList<NewsRankBean>();
	private Type type;
	private GameSortListAdapter gameSortAdapter;
	private RequestParams params = new RequestParams();
	/**
	 * Written on each tap and read when the message-2 reply arrives.
	 */
	private String gameid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BaseApp.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView adds content, so it comes first
		// here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_sort);
		 initView();
		 type = new TypeToken<ListDataModel<NewsRankBean>>() {}.getType();
		 // The type token lets the reply come back as message 1 holding a
		 // ListDataModel<NewsRankBean>. The dialog is shown right after the request is sent.
		 HttpUtils.post(RANK_PATH, null, handler, 1, type);
		 mProgress = new MyProgressDialog(this);
		 mProgress.show();
	}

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

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.header_title);
		showLeftMenu = (ImageView) findViewById(R.id.header_leftBtn);
		actualListView = (ListView) findViewById(R.id.lv_newsrank);
		tvTitle.setText("排行榜");
		showLeftMenu.setImageResource(R.drawable.back);
		showLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ListDataModel<NewsRankBean> datamodel = (ListDataModel<NewsRankBean>) msg.obj;
				if (datamodel == null || 200 != datamodel.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					// Each success adds its records to data, then installs a new adapter and click
					// listener over that list.
					data.addAll(datamodel.getRecordset());
					gameSortAdapter = new GameSortListAdapter(data, GameSortActivity.this);
					actualListView.setAdapter(gameSortAdapter);
					actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Both id and catid come from the tapped row through the adapter now
							// attached.
							gameid = gameSortAdapter.getItem(position).id;
							params = new RequestParams();
							params.add("id", gameid);
							params.add("catid",gameSortAdapter.getItem(position).catid);
							params.add("typeid", "1");
							params.add("imei", BaseApp.imei);
							params.add("mac", BaseApp.macAddr);
							// Only records the hit. Navigation waits for the message-2 reply while
							// the dialog is shown.
							HttpUtils.post(TOUCH_PATH, params, handler, 2);
							mProgress.show();
						}
					});
				}
				// The dialog closes on both success and failure.
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				break;
			// The dialog is closed before the status check, so it never stays up after a failed
			// hit.
			case 2:
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				BaseDataModel model = (BaseDataModel) msg.obj;
				if (model == null || 200 != model.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					Intent it = new Intent(GameSortActivity.this, GameDetailActivity.class);
					it.putExtra("id", gameid);
					startActivity(it);
				}
				break;
			default:
				break;
			}
		}

	};

	// 返回键功能
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Finishes the screen when Back is released, and super.onKeyUp still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session timing is paired with this activity's resume and pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
