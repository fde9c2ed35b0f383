/*
 * Shows a paged, pull-to-refresh list of games that match a category id, a search text, or both,
 * taken from the starting Intent, and opens a game's detail screen when a row is tapped. onCreate
 * builds the query URL once into SEARCH_PATH and sends the first request, and the XListView
 * callbacks onRefresh and onLoadMore reuse that URL. Every list reply reaches handler as message
 * 1, where a null gameAdapter means the list is replaced and a non-null one means a page is
 * appended. A tap first posts a hit record as message 2, and the detail screen opens only when
 * that reply has status 200, using the id kept in gameid.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.SearchGameListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.SearchGameBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.lantarix.weiwan.widget.XListView;
import com.lantarix.weiwan.widget.lib.PLA_AdapterView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class GameSearchResultActivity extends FragmentActivity implements
		XListView.IXListViewListener {

	private ImageButton backBtn;
	private TextView tv_title;
	private ImageView iv_empty;
	/**
	 * Already carries page=1 and ends with "&", so the first filter appended needs no separator;
	 * the typeid filter brings its own "&" for a "q" after it.
	 */
	private String SEARCH_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=index&a=lists&catid=169&page=1&";
	private static final String TOUCH_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=hits&a=android";
	private XListView mAdapterView = null;
	private Type type;
	/**
	 * Total page count and current page number, both taken from the paging block of the first
	 * reply after start or a refresh. onLoadMore compares them and increments page before it asks
	 * for the next page.
	 */
	private int pages = 0;
	private int page = 1;
	private SearchGameListAdapter gameAdapter;
	private MyProgressDialog mProgress = null;
	RequestParams params = new RequestParams();
	/**
	 * Written on each tap and read when the message-2 reply arrives, so the detail screen opens
	 * for the row tapped most recently.
	 */
	private String gameid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_search_result_list);
		BaseApp.getInstance().addActivity(this);
		initView();
		
		// Either extra may be absent or empty, and then its filter is left out. For example,
		// typeid "12" and q "rpg" make the URL end in page=1&typeid=12&q=rpg.
		String typeid = getIntent().getStringExtra("typeid");
		String q = getIntent().getStringExtra("q");
		if(typeid != null && !typeid.equals(""))
		{
			SEARCH_PATH += "typeid="+typeid+"&";
		}
		if(q != null && !q.equals(""))
		{
			// Encoded, so that spaces, "&", "+" and non-ASCII characters stay within the value.
			SEARCH_PATH += "q="+Uri.encode(q);
		}
		
		type = new TypeToken<ListDataModel<SearchGameBean>>() {
		}.getType();
		// The type token is passed so the reply can come back to handler as message 1 holding a
		// ListDataModel<SearchGameBean>.
		HttpUtils.get(SEARCH_PATH, null, handler, 1, type);
		mProgress = new MyProgressDialog(this);
		mProgress.show();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("搜索结果");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		iv_empty = (ImageView) findViewById(R.id.search_empty);
		mAdapterView = (XListView) findViewById(R.id.list);
		// Turns on the load-more footer. This activity listens for both refresh and load-more.
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ListDataModel<SearchGameBean> data = (ListDataModel<SearchGameBean>) msg.obj;
				// Both stopRefresh and stopLoadMore are called because message 1 serves the first
				// load, a refresh and a next page alike.
				if (data == null || 200 != data.getStatus()) {
					BaseApp.showToast("网络异常 ！");
					mAdapterView.stopRefresh();
					mAdapterView.stopLoadMore();
					if(mProgress.isShowing()){
						mProgress.dismiss();
					}
				} else {

					// A null adapter marks the first load or a refresh, because onRefresh clears
					// it. In that case the list is rebuilt and page and pages are reset from the
					// reply. Otherwise the reply is the next page and is appended.
					if (gameAdapter == null) {
						// An empty first result swaps the list for the empty-state image. The
						// adapter is still attached, and no later reply makes the list visible
						// again.
						if (data.getRecordset().size() == 0) {
							iv_empty.setVisibility(View.VISIBLE);
							mAdapterView.setVisibility(View.GONE);
						}
						gameAdapter = new SearchGameListAdapter(
								data.getRecordset(), GameSearchResultActivity.this);
						mAdapterView.setAdapter(gameAdapter);
						mAdapterView.stopRefresh();
						page = data.getPaging().getPage();
						pages  = data.getPaging().getPages();
					} else if (gameAdapter != null) {
						gameAdapter.addItems(data.getRecordset());
						gameAdapter.notifyDataSetChanged();
						mAdapterView.stopLoadMore();
					}
					// A new listener is installed on every successful reply and replaces the
					// previous one.
					mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(PLA_AdapterView<?> parent,
								View view, int position, long id) {
							// The row is read through the list, which counts its header row and
							// keeps its rows while a refresh has dropped the adapter field.
							gameid = ((SearchGameBean) parent.getItemAtPosition(position)).id;
							params = new RequestParams();
							params.add("id", gameid);
							params.add("catid", ((SearchGameBean) parent.getItemAtPosition(position)).catid);
							params.add("typeid", "1");
							params.add("imei", BaseApp.imei);
							params.add("mac", BaseApp.macAddr);
							// Only records the hit. Navigation waits for the message-2 reply while
							// the dialog is shown.
							HttpUtils.post(TOUCH_PATH, params, handler, 2);
							mProgress.show();
						}
				     });

					data.getPaging();
					if(mProgress.isShowing()){
						mProgress.dismiss();
					}
				}
				break;
			// Reply to the hit request. The dialog closes whether it succeeded or failed.
			case 2:
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				BaseDataModel model = (BaseDataModel) msg.obj;
				if (model == null || 200 != model.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					Intent it = new Intent(GameSearchResultActivity.this, GameDetailActivity.class);
					it.putExtra("id", gameid);
					startActivity(it);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Clearing the adapter makes the next successful message-1 reply rebuild the list and
		// reset the paging counters instead of appending.
		gameAdapter = null;
		HttpUtils.post(SEARCH_PATH, null, handler, 1, type);
	}

	@Override
	public void onLoadMore() {
		// With page 1 and pages 3, two pulls fetch pages 2 and 3. A third pull shows the
		// no-more-data toast and closes the footer.
		if(page<pages){
			HttpUtils.post(SEARCH_PATH + "&page="+ (++page), null, handler, 1, type);
		}else{
			BaseApp.showToast("没有更多数据了");
			mAdapterView.stopLoadMore();
		}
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
