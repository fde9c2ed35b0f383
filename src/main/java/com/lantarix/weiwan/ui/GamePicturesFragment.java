/*
 * Shows a game's screenshots in a pull-to-refresh grid, loaded page by page from the server for
 * the game ID in mID. Every request goes through HttpUtils.post with message code 1, and mHandler
 * handles each reply. The shared field picsAdapter decides what a reply does: while it is null the
 * reply builds a new adapter and resets the paging counters, otherwise the reply's items are
 * appended. A pull-down refresh and an upload-success broadcast both set the adapter to null
 * before asking for the first page again, and reaching the last item asks for the next page.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GamePicturesAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.GamePictureBean;
import com.lantarix.weiwan.utils.HttpUtils;

import java.lang.reflect.Type;

/**
 * The game ID comes through the constructor, which also keeps it in the arguments, so that a
 * fragment rebuilt by the system through the no-argument constructor has it again; the lint
 * warning about the constructor is silenced here.
 */
@SuppressLint("ValidFragment")
public class GamePicturesFragment extends Fragment implements
		View.OnClickListener {
	// 相册图片url
	private final String PICTURES_PATH = "http://www.gamehub.example/index.php?version=2.3&m=printscreen&c=index&a=lists&catid="
			+ 169 + "&gameid=";

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView actualListView;
	private GamePicturesAdapter picsAdapter = null;
	/** 更新游戏图片 */
	private UpdateReceiver myReceiver;

	/** 上传图片 */
	private TextView tvUploadPic;
	/** 游戏ID */
	private String mID = null;

	/**
	 * Total page count from the server's paging info; it is read only when a reply builds a new
	 * adapter.
	 */
	private int pages = 0;
	/**
	 * Last page requested; it starts at 1 because the first request has no page parameter.
	 */
	private int page = 1;

	/**
	 * Gson type for the reply, set in onCreateView and reused by every later request.
	 */
	private Type type;

	public GamePicturesFragment() {
	}

	/**
	 * Keeps the ID in the arguments as well, so onCreate can read it back after the fragment has
	 * been rebuilt.
	 */
	public GamePicturesFragment(String id) {
		super();
		mID = id;
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	/**
	 * 刷新相册,添加更多监听Listener
	 * 
	 */
	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener {

		// 下拉刷新监听
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {

			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Clearing the adapter makes the handler replace the grid's contents instead of
			// appending the first page to the old list.
			picsAdapter = null;

			// Without a page parameter this asks for the first page, and that reply also resets
			// page and pages.
			HttpUtils.post(PICTURES_PATH + mID, null, mHandler, 1, type);
		}

		// 加载更多监听
		@Override
		public void onLastItemVisible() {
			
			// Example: after the first reply gives page 1 and pages 3, two more triggers ask for
			// pages 2 and 3, and after that only the toast appears.
			if(page < pages){
				
				page = page+1;
				
				HttpUtils.post(PICTURES_PATH + mID + "&page=" + page, null, mHandler, 1, type);

			}else{
				BaseApp.showToast("没有更多数据了");
			}
			// The adapter is null before the first reply and while a refresh is pending.
			if (picsAdapter != null) {
				picsAdapter.getCount();
			}
		}
	}

	// 获取所有图片的url地址
	private String[] getImage() {
		// The array is indexed the same as the adapter's list, so the clicked position points at
		// the same picture in it.
		String[] imageUrls = new String[picsAdapter.mList.size()];
		for (int i = 0; i < picsAdapter.mList.size(); i++) {
			// A missing thumbnail becomes a single space instead of null, which keeps the array
			// the same length as the list.
			if(picsAdapter.mList.get(i).thumb == null){
				imageUrls[i] = " ";
			}else{
				imageUrls[i] = picsAdapter.mList.get(i).thumb;
			}
		}
		return imageUrls;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the ID back from the arguments set by the one-argument constructor.
		mID = getArguments().getString("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View gamePics = inflater.inflate(R.layout.frame_game_picture, null);
		initView(gamePics);
		// 发起HTTP请求,获取数据，刷新界面
		
		type = new TypeToken<ListDataModel<GamePictureBean>>() {}.getType();
		// This first request runs only after type has been set; the refresh, paging and broadcast
		// paths reuse that same type.
		HttpUtils.post(PICTURES_PATH + mID, null, mHandler, 1, type);

		// 注册接收广播
		myReceiver = new UpdateReceiver();
		// The receiver is registered with the activity, and onDestroy unregisters it there.
		myReceiver.registerAction("suceessUpdate");
		return gamePics;
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			ListDataModel<GamePictureBean> data;
			switch (msg.what) {
			case 1:
				data = (ListDataModel<GamePictureBean>) msg.obj;
				// 提示错误消息
				if (data == null || 200 != data.getStatus()) {
					BaseApp.showToast("网络异常 ！");
					mPullRefreshGridView.onRefreshComplete();
				} else {
				
					// 游戏图片等数据进行填充
					if (picsAdapter == null) {

						picsAdapter = new GamePicturesAdapter(data.getRecordset(), getActivity());

						actualListView.setAdapter(picsAdapter);
						// Paging is taken only from replies that build a new adapter, so appended
						// pages leave page and pages as they were.
						page = data.getPaging().getPage();
						pages = data.getPaging().getPages();
					} else {
						picsAdapter.addItems(data.getRecordset());
						picsAdapter.notifyDataSetChanged();
					}

					// Call onRefreshComplete when the list has been refreshed.
					mPullRefreshGridView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		};
	};

	// 初始化界面View
	private void initView(View view) {

		tvUploadPic = (TextView) view.findViewById(R.id.tv_yxxq_upload_picture);
		tvUploadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						PicUploadActivity.class);
				intent.putExtra("gameid", mID);
				// The request code is passed through the activity, so the result goes to the
				// activity's onActivityResult.
				getActivity().startActivityForResult(intent, 30);
			}
		});

		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.gv_game_picture);
		PullToRefreshListener listener = new PullToRefreshListener();
		mPullRefreshGridView.setOnRefreshListener(listener);
		mPullRefreshGridView.setOnLastItemVisibleListener(listener);

		// 点击图片
		actualListView = mPullRefreshGridView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(getActivity(), PicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("images", getImage());
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 注销接收广播
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 监听相册是否上传成功，成功的话刷新页面
	 * 
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			getActivity().registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("suceessUpdate")) {
				String flag = intent.getStringExtra("flag");

				// Only a broadcast whose flag is "success" reloads the grid; any other flag is
				// ignored.
				if ("success".equals(flag)) {

					picsAdapter = null;

					// 发起HTTP请求,获取游戏数据，刷新页面
					HttpUtils.post(PICTURES_PATH + mID, null, mHandler, 1, type);

				}

			}
		}

	}

}
