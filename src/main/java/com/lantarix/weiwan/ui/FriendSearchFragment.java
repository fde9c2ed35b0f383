/*
 * Fragment listing the record of a FriendPosListBean fetched from POS_URL, with the signed-in
 * user's username appended when a user exists. The first request is sent as the view is created,
 * behind a progress dialog, and pulling the list down repeats it; each reply reaches handler as
 * message 1, which sets a new adapter and ends the refresh. Tapping a row with a positive id opens
 * FriendUserInfoActivity for it, and a row with id 0 opens the search-by-name screen.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.FriendPosListAdapter;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.FriendPosListBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * 功能描述:好友Fragment
 */
public class FriendSearchFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private static final String POS_URL = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=index&a=Pos_Friend&siteid=3";
	/**
	 * POS_URL with this view's username, built afresh each time the view is created.
	 */
	private String posUrl;
	/**
	 * Gson type for ObjectDataModel<FriendPosListBean>, passed with every request so handler can
	 * cast the reply to that model.
	 */
	private Type type;
	private FriendPosListAdapter adapter;
	private MyProgressDialog mProgress = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View friend = inflater.inflate(R.layout.frame_friend_search, null);

		// initView runs before the request below because it creates mProgress and the list view
		// that handler uses when the reply arrives.
		initView(friend);
		posUrl = POS_URL;
		if (BaseApp.getInstance().user != null) {
			posUrl += "&username=" + encodeQueryValue(BaseApp.getInstance().user.username);
		}
		type = new TypeToken<ObjectDataModel<FriendPosListBean>>() {
		}.getType();
		HttpUtils.get(posUrl, null, handler, 1, type);
		return friend;
	}

	/**
	 * String.valueOf turns a null username into the text "null" before UTF-8 form encoding; for
	 * example "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must support, so
	 * the catch returns the raw text only in theory.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private void initView(View friend) {
		mPullRefreshListView = (PullToRefreshListView) friend
				.findViewById(R.id.lv_event_events);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter = null;
				HttpUtils.get(posUrl, null, handler, 1, type);
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row id 0 leads to name search and negative ids do nothing; the id is put as a
				// long extra.
				if (id > 0) {
					Intent intent = new Intent(getActivity(),
							FriendUserInfoActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
				if (id == 0) {
					Intent intent = new Intent(getActivity(),
							FriendSearchByNameActivity.class);
					startActivity(intent);
				}
			}

		});
		mProgress = new MyProgressDialog(getActivity());
		mProgress.show();
	}

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ObjectDataModel<FriendPosListBean> obj = (ObjectDataModel<FriendPosListBean>) msg.obj;
				if (obj != null && 200 == obj.getStatus()) {
					adapter = new FriendPosListAdapter(obj.getRecord(),
							getActivity());
					actualListView.setAdapter(adapter);
					mPullRefreshListView.onRefreshComplete();
				} else {
					BaseApp.showToast("网络异常 ！");
					mPullRefreshListView.onRefreshComplete();
				}
				break;

			default:
				break;
			}
			// Runs after every message, success or failure, so the dialog shown in initView closes
			// once any reply arrives.
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 0:
			Intent intent = new Intent(getActivity(),
					FriendSearchByNameActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
}
