/*
 * Shows paged results of a username search for the keyword in the "keyword" extra. onCreate
 * appends the URL-encoded keyword to SEARCH_PATH, requests the first page behind a progress
 * dialog, and handler parses each ListDataModel<FriendBean> reply as message 1. The first
 * successful reply creates the adapter, switches between the empty image and the list, and records
 * the current and total page numbers; later replies only append rows. Scrolling to the last item
 * requests the next page while page is below pages, and tapping a row opens FriendUserInfoActivity
 * with its id.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.FriendListAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.FriendBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * 功能描述:搜索结果,按名称搜索后使用
 */
public class FriendSearchResultActivity extends FragmentActivity {

	private ImageView ivEmpty;
	private TextView tv_title;
	private ImageButton backBtn;
	private PullToRefreshListView lvResult;
	private FriendListAdapter friendAdapter;

	/**
	 * Holds the base URL plus the encoded keyword once onCreate has run; page requests add &page=N
	 * to it.
	 */
	private String SEARCH_PATH = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=index&a=Search_Name&siteid=3&username=";

	/**
	 * Total page count from the first reply; 0 until then, so reaching the list end before it
	 * arrives only shows the no-more toast (1 < 0 is false).
	 */
	private int pages = 0;
	private int page = 1;
	private Type type;
	private MyProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_search_result);

		initView();
		SEARCH_PATH += encodeQueryValue(getIntent().getStringExtra("keyword"));

		type = new TypeToken<ListDataModel<FriendBean>>() {
		}.getType();

		HttpUtils.get(SEARCH_PATH, null, handler, 1, type);
		mProgress = new MyProgressDialog(this);
		mProgress.show();
	}

	/**
	 * A null keyword becomes the text "null"; otherwise the value is form-encoded in UTF-8, so "li
	 * si" becomes "li+si".
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private void initView() {

		// 初始化头部
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("搜索结果");

		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvResult = (PullToRefreshListView) findViewById(R.id.lv_friend_search_result);
		// Only the last-item-visible callback is registered, so paging is driven by scrolling to
		// the end, not by a pull gesture.
		PullToRefreshListener listener = new PullToRefreshListener();
		lvResult.setOnLastItemVisibleListener(listener);

		ListView actuallv = lvResult.getRefreshableView();
		actuallv.setAdapter(friendAdapter);

		actuallv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FriendSearchResultActivity.this,
						FriendUserInfoActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});

		ivEmpty = (ImageView) findViewById(R.id.iv_friend_search_result);
	}

	private class PullToRefreshListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// The pre-increment means that with page 1 of 3, two calls fetch page=2 and then
			// page=3, and a third call shows the toast instead.
			if (page < pages) {
				HttpUtils.get(SEARCH_PATH + "&page=" + (++page), null, handler,
						1, type);
			} else {
				BaseApp.showToast("没有更多数据了");
			}
		}

	}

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

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ListDataModel<FriendBean> obj = (ListDataModel<FriendBean>) msg.obj;
				if (obj != null && 200 == obj.getStatus()) {
					// The adapter stays null only until the first successful reply, so the
					// empty-or-list choice and the paging values are set once; later pages go
					// through addItems.
					if (friendAdapter == null) {
						if (obj.getRecordset() == null
								|| obj.getRecordset().isEmpty()) {
							// 没有搜索结果
							ivEmpty.setVisibility(View.VISIBLE);
							lvResult.setVisibility(View.GONE);

						} else {
							lvResult.setVisibility(View.VISIBLE);
							ivEmpty.setVisibility(View.GONE);
						}
						friendAdapter = new FriendListAdapter(
								obj.getRecordset(), FriendSearchResultActivity.this);
						lvResult.setAdapter(friendAdapter);
						page = obj.getPaging().getPage();
						pages = obj.getPaging().getPages();
					} else if (friendAdapter != null) {
						friendAdapter.addItems(obj.getRecordset());
						friendAdapter.notifyDataSetChanged();
					}
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				break;
			default:
				break;
			}
		}
	};

}
