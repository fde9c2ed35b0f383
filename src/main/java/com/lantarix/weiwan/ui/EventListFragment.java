/*
 * Shows a paged, pull-to-refresh list of events loaded over HTTP, with a search bar as the list
 * header and a radio group that picks a sort order. Every list request goes through HttpUtils.get
 * and comes back to the shared handler as message what=1. A null eventAdapter marks that reply as
 * a fresh first page; otherwise the reply is appended as the next page. The adapter posts praise
 * requests to the same handler as what=2, and their replies return as what=3. EVENTS_PATH holds
 * the current query, which paging reuses.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.EventListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.EventBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.ClearEditText;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMSsoHandler;

import java.lang.reflect.Type;

/**
 * 活动列表
 */
public class EventListFragment extends Fragment{

	// 网络请求地址
	private String EVENTS_PATH = "http://www.events-host.example/index.php?version=2.3&m=content&c=index&a=lists&catid=168";
	/**
	 * The item id is appended as "&id=" when a praise request is sent.
	 */
	private final String PRAISE_URL = "http://www.events-host.example/index.php?version=2.3&m=content&c=action&a=praise&catid=168";

	// 网络数据类型
	private Type type;
	// View
	private View searchBar;
	private PullToRefreshListView mPullRefreshListView;
	// 提示框
	private MyProgressDialog mProgress = null;
	// 默认分页
	private int pages = 0;
	/**
	 * page is the last page requested and pages the total reported by the server; both are reset
	 * only when a fresh first page arrives.
	 */
	private int page = 1;
	// 滚动时控制排序栏显示
	private int currentItem = 0;
	/**
	 * Set when scrolling goes idle, so that the next onScroll records the settled position into
	 * currentItem.
	 */
	private Boolean mScrollState = false;
	// 加载中标记
	private Boolean isLoading = false;
	// 适配器
	private EventListAdapter eventAdapter;
	// 布局组件
	private ListView actualListView;
	private RadioGroup rgSort;
	private ClearEditText etSearch;
	private ImageView ivSearchEmpty;
	// 当前点赞的位置
	private int praisePosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frame_events_list, null);
		searchBar = inflater.inflate(R.layout.view_search_bar, null);

		// initView must run first, because it assigns actualListView and etSearch; the header is
		// then added before the handler ever calls setAdapter.
		initView(view, searchBar);
		// 搜索栏作为列表头部
		actualListView.addHeaderView(searchBar);
		// 活动列表数据类型
		type = new TypeToken<ListDataModel<EventBean>>(){}.getType();

		// 标记加载中
		isLoading = true;

		// 进行网络请求
		HttpUtils.get(EVENTS_PATH, null, handler, 1, type);

		return view;
	}

	/**
	 * View初始化
	 */
	private void initView(View view, View searchBar) {
		rgSort = (RadioGroup) view.findViewById(R.id.rg_event_sort);
		rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each option replaces EVENTS_PATH with a sortId query, which drops any search
				// word; nulling eventAdapter makes the reply rebuild the list and reset paging.
				switch (checkedId) {
				// 全部 sort=0
				case R.id.rbtn_event_sort_all:
					EVENTS_PATH = "http://www.events-host.example/index.php?version=2.3&m=content&c=index&a=lists&catid=168&sortId=0";
					break;
				// 赠品 sort=1
				case R.id.rbtn_event_sort_gift:
					EVENTS_PATH = "http://www.events-host.example/index.php?version=2.3&m=content&c=index&a=lists&catid=168&sortId=1";
					break;
				// 新手 sort=2
				case R.id.rbtn_event_sort_greenhand:
					EVENTS_PATH = "http://www.events-host.example/index.php?version=2.3&m=content&c=index&a=lists&catid=168&sortId=2";
					break;
				// 活动 sort=3
				case R.id.rbtn_event_sort_activity:
					EVENTS_PATH = "http://www.events-host.example/index.php?version=2.3&m=content&c=index&a=lists&catid=168&sortId=3";
					break;
				}

				// 标记加载中
				isLoading = true;

				// 进行网络请求
				eventAdapter = null;
				HttpUtils.get(EVENTS_PATH, null, handler, 1, type);
			}
		});

		// 初始化数据列表
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_event_events);

		// 下拉刷新监听
		PullToRefreshListener listener = new PullToRefreshListener();
		mPullRefreshListView.setOnRefreshListener(listener);
		mPullRefreshListView.setOnLastItemVisibleListener(listener);
		// Image loading is paused while the list flings and resumed once it stops.
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				// Indicates that the scrolling has previously begun, but is
				// now stopping.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					mScrollState = true;
					break;
				// Indicates that the list is flinging
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().pause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// currentItem is the position where scrolling last settled. For example, if it
				// settled at 0, moving to first visible item 2 hides the sort bar, and moving back
				// above the settled position shows it again.
				if (currentItem != firstVisibleItem) {
					if (currentItem < firstVisibleItem)
						rgSort.setVisibility(View.GONE);
					else
						rgSort.setVisibility(View.VISIBLE);
				}
				if (mScrollState) {
					currentItem = firstVisibleItem;
					mScrollState = false;
				}
			}
		});

		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), EventDetailActivity.class);
				// The adapter's row id is passed to the detail screen as a string extra.
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);
			}
		});

		etSearch = (ClearEditText) searchBar.findViewById(R.id.et_searchbar);
		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;

				// Only the Enter key-down starts a search and is consumed; every other key event,
				// including the Enter key-up, returns false and passes through.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String query = etSearch.getText().toString().trim();
					if ("".equals(query)) {
						BaseApp.showToast("您未输入任何关键字！");
					} else {
						// The query is appended as typed and replaces any sortId in EVENTS_PATH;
						// later page requests keep it.
						EVENTS_PATH = "http://www.events-host.example/index.php?version=2.3&m=content&c=index&a=lists&catid=168&searchWord=" + query;
						// 标记加载中
						isLoading = true;
						eventAdapter = null;
						HttpUtils.get(EVENTS_PATH, null, handler, 1, type);
					}
					flag = true;
				}
				return flag;
			}
		});
		ivSearchEmpty = (ImageView)view.findViewById(R.id.search_empty);
		
		/**
		 * 显示加载提示框
		 */
		mProgress = new MyProgressDialog(getActivity());
		// Shown once when the view is created; the first list reply dismisses it, whether it
		// succeeds or fails.
		mProgress.show();
	}

	/**
	 * 处理网络返回消息
	 */
	@SuppressWarnings("unchecked")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ListDataModel<EventBean> data = (ListDataModel<EventBean>) msg.obj;
				// 返回值
				if (data != null && 200 == data.getStatus()) {
					// A null adapter means the sort, search, refresh or first load started over,
					// so a new adapter replaces the old rows instead of appending to them.
					if (eventAdapter == null) {
						eventAdapter = new EventListAdapter(data.getRecordset(), getActivity(),handler);
						actualListView.setAdapter(eventAdapter);
						if(eventAdapter.getCount()==0){
							ivSearchEmpty.setVisibility(View.VISIBLE);
						}else{
							ivSearchEmpty.setVisibility(View.GONE);
						}
						
						// For example, a reply with page 1 of 3 lets onLastItemVisible fetch pages
						// 2 and 3 before it reports that there is no more data.
						page = data.getPaging().getPage();
						pages = data.getPaging().getPages();
					} else {
						eventAdapter.addItems(data.getRecordset());
						eventAdapter.notifyDataSetChanged();
					}

					// 数据刷新设置
					mPullRefreshListView.onRefreshComplete();
					isLoading = false;
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				} else {
					// A failed or non-200 reply still ends the refresh animation and dismisses the
					// dialog, so the list is not left spinning.
					mPullRefreshListView.onRefreshComplete();
					isLoading = false;
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
					BaseApp.showToast("网络异常 ！");
				}
				break;
			
			case 2:
			case 3:
				// A what=2 message comes from the adapter asking for a praise: arg1 is the item id
				// and arg2 its row position. The reply comes back as what=3, with no payload when
				// the request failed.
				if(msg.what == 2){
					// Only one position is held, so a second praise sent before the first reply
					// overwrites it.
					praisePosition = msg.arg2;
					HttpUtils.get(PRAISE_URL+"&id="+msg.arg1, null, handler,3);
					
				}else{
					BaseDataModel baseData = (BaseDataModel)msg.obj;
					if(baseData!=null&&200==baseData.getStatus()){
						// Code 0 marks the row as praised; -24 and -99 show a toast, and any other
						// code is ignored.
						switch (baseData.getException()) {
						case 0:
							eventAdapter.setIsPraise(praisePosition);
							break;
						case -24:
							//Illegal parameters [-24]
							BaseApp.showToast("参数错误 ！");
							break;
						case -99:
							//User is not logged [-99] 
							BaseApp.showToast("您还未登录 ！");
							break;
						}
					}else{
						BaseApp.showToast("网络异常 ！");
					}
				}
				
				break;
			}
		};
	};

	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> ,PullToRefreshBase.OnLastItemVisibleListener{

		@Override
		public void onLastItemVisible() {
			// page is incremented before its reply arrives. For example, page=1 and pages=3
			// requests "&page=2" and leaves page at 2, so the next trigger asks for page 3.
			if(page<pages){
				HttpUtils.get(EVENTS_PATH+"&page="+(++page), null, handler, 1, type);
			}else{
				BaseApp.showToast("没有更多数据了");
			}
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The pull header shows the current date and time as the last update.
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// 标记加载中
			isLoading = true;

			// 进行网络请求
			eventAdapter = null;
			// The request has no page parameter, and the null adapter makes the reply replace the
			// list and reset paging.
			HttpUtils.get(EVENTS_PATH, null, handler, 1, type);
		}
	}

	/**
	 * 友盟授权SSO回调处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the Umeng SSO handler that registered this request code, if
		// there is one.
		UMSsoHandler ssoHandler = BaseApp.getInstance().mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
}
