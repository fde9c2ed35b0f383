/*
 * Shows the signed-in user's friend list and lets them pick friends to start a group chat.
 * onResume and pull-to-refresh fetch the list (message 1); a good reply builds a
 * FriendOrderListAdapter, then fetches extra entries (message 2) that are put at the top. In
 * selection mode the adapter reports ticks through the handler (message 3), which updates
 * mapSelect and rebuilds the bottom icon strip. The confirm button sends the chosen ids, followed
 * by any existing members and the user's own id, to the group-create service, and a good reply
 * (message 4) clears the selection and opens the new group chat. mapSelect, isSelect and
 * hadSelected are shared between the click handlers and the Handler, and every adapter rebuild
 * copies them in again.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.FriendListFriendsSelectingAdapter;
import com.lantarix.weiwan.adapter.FriendOrderListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.FriendBean;
import com.lantarix.weiwan.model.bean.FriendOrderListBean;
import com.lantarix.weiwan.model.bean.FriendToIdBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyHorizontalListView;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FriendMyFriendsActivity extends Activity implements View.OnClickListener {
	private static final String LIST_PATH = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=friend&a=MyFrined_List";// 获取列表的地址

	private static final String REQUEST_PATH = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=friend&a=Manage_Friend";// 格式化后的获取消息id的地址

	private final String GROUP_CREATE_URL = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=group&a=Creat_Group";

	private final String FRIEND_DELETE_URL = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=friend&a=Delete_Friend";// 删除好友

	private ImageButton RightBtn;
	private TextView tvTitle;
	private ImageButton backBtn;
	private FriendOrderListAdapter listAdapter;
	private FriendListFriendsSelectingAdapter selectAdapter;
	private PullToRefreshListView mList;// 显示列表
	private ListView actualListView;// 实际显示listview

	private MyProgressDialog mProgress = null;

	/** 群选中的数据 key群id */
	private Map<String, String> mapSelect = new LinkedHashMap<String, String>();
	/** 群选中底部滚动条list */
	private MyHorizontalListView hList;
	/** 底部确定按钮 */
	private Button btnSure;

	private RelativeLayout reltlayoutBottom;

	/**
	 * Passed to every new list adapter so a list reload keeps the current mode; it also drives
	 * whether the bottom bar is visible.
	 */
	private boolean isSelect = false;// 当前是否处于选择模式

	/**
	 * Only set when the screen is opened with extId 1. The ids are passed to the adapter and added
	 * to the group-create request after the ticked ids.
	 */
	private String[] hadSelected;//已经在群里的好友ids

	/**
	 * Shared by onResume, pull-to-refresh and the -2 case so that every list fetch is parsed the
	 * same way.
	 */
	private Type type;// 通用获取类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list_myfriends);

		initView();
		int extId = getIntent().getExtras().getInt("extId",0);
		// An extId of 1 means the screen was opened to add people to an existing group, so it
		// starts in selection mode with the confirm bar showing.
		if(1==extId) {
			// 选中已经在群中的好友
			hadSelected=getIntent().getExtras().getStringArray("IDs");
			isSelect=true;
			
			reltlayoutBottom.setVisibility(View.VISIBLE);
		}
		
		type = new TypeToken<ObjectDataModel<FriendOrderListBean>>() {
		}.getType();
		
		// The dialog is shown here and dismissed by the handler once the list request, or its
		// follow-up, completes.
		mProgress = new MyProgressDialog(this);
		mProgress.show();
	}

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		// 初始化顶部
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText("小玩伴");

		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);

		RightBtn = (ImageButton) findViewById(R.id.header_rightBtn);
		RightBtn.setBackgroundResource(R.drawable.icon_friend_group_add);
		RightBtn.setOnClickListener(this);
		
		btnSure = (Button) findViewById(R.id.btn_friend_list_friends_bottom_sure);
		btnSure.setOnClickListener(this);
		hList = (MyHorizontalListView) findViewById(R.id.lv_friend_list_friends_bottom_icons);
		reltlayoutBottom = (RelativeLayout) findViewById(R.id.reltlayout_friend_list_friends_bottom);

		// 获取PullToRefreshListview
		mList = (PullToRefreshListView) findViewById(R.id.lv_friend_list_friends);
		// 设置刷新事件监听器
		mList.setOnRefreshListener(new PullToRefreshListener());

		// 初始化列表
		actualListView = mList.getRefreshableView();

		// 添加列表单击事件
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// PullToRefreshListView places a header row at position 0, so list position 1 is
				// adapter item 0.
				FriendBean bean = listAdapter.getItem(index - 1);// 首项滚动条
				// Rows with userid "-1" and rows that have a message id are not opened as
				// profiles. The rows with a message id come from the message-2 fetch.
				if ("-1".equals(bean.getUserid()) || bean.getMsgId() != null)
					return;

				Intent intent = new Intent(FriendMyFriendsActivity.this,
						FriendUserInfoActivity.class);
				// The string id is parsed as an int and widened to long, because
				// FriendUserInfoActivity reads "id" as a long; an id that is not numeric throws
				// here.
				intent.putExtra("id", (long) Integer.valueOf(bean.getUserid()).intValue());
				intent.putExtra("isFriend", 1L);// 是作为好友显示
				startActivity(intent);
			}
		});

		// 添加长按事件
		actualListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int index, long id) {
						String[] menuTitle = { "删除好友" };
						final FriendBean bean = listAdapter.getItem(index - 1);// 首项滚动条

						// The same rows that a tap ignores get no menu; returning false lets the
						// long press fall through unhandled.
						if ("-1".equals(bean.getUserid()) || bean.getMsgId() != null)
							return false;

						new AlertDialog.Builder(FriendMyFriendsActivity.this)
								.setTitle(bean.getUsername())
								.setItems(
										menuTitle,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 删除好友
												RequestParams params = new RequestParams();
												params.put("friendId",bean.getUserid());
												// The delete request is sent without a handler, so
												// its reply is not checked. The row is removed
												// locally right away, whatever the server answers.
												HttpUtils.post(FRIEND_DELETE_URL, params, null, 0);

												listAdapter.mList.remove(index - 1);
												// 通知listview刷新数据
												listAdapter.notifyDataSetChanged();

											}
										}).show();

						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_friend_list_friends_bottom_sure:// 群创建按钮
			mProgress.show();
			// 开始创建群
			StringBuffer strbf = new StringBuffer(GROUP_CREATE_URL);// 请求群创建的的地址
			strbf.append("&userId=");

			// The first id is appended without a comma and each later id with one. For example,
			// ticked ids 7 and 9, hadSelected ["3"] and user id 1 give "&userId=7,9,3,1".
			Iterator<String> iterator = mapSelect.keySet().iterator();

			if (iterator.hasNext()) {
				strbf.append(iterator.next());
				while (iterator.hasNext()) {
					strbf.append(",");
					strbf.append(iterator.next());
				}
			
				// Existing members and the user's own id are only added when at least one friend
				// is ticked; with nothing ticked, no request is made.
				if(hadSelected!=null) {
					for (int i = 0; i < hadSelected.length; i++) {
						strbf.append(",");
						strbf.append(hadSelected[i]);
					}
				}
			
				strbf.append(",");
				strbf.append(BaseApp.getInstance().user.userid);

				// 请求创建群的获取类型
				Type typeObj = new TypeToken<ObjectDataModel<FriendToIdBean>>() {
				}.getType();
				// The reply arrives on the handler as message 4, which opens the new group chat.
				HttpUtils.get(strbf.toString(), null, handler, 4, typeObj);
			}else {
				BaseApp.showToast("您未选中任何好友！");
			}

			if (mProgress.isShowing())
				mProgress.dismiss();
			break;
		case R.id.header_leftBtn:// 返回按钮
			this.finish();
			break;

		case R.id.header_rightBtn:// 群创建按钮
			// 弹出底部确定布局
			isSelect = !isSelect;
			if (isSelect) {
				reltlayoutBottom.setVisibility(View.VISIBLE);
			} else {// 如果取消过多选模式 则删除滚动条选中项
				mapSelect = new LinkedHashMap<String, String>();
				listAdapter.setMapSelect(mapSelect);
				selectAdapter = new FriendListFriendsSelectingAdapter(
						listAdapter.getMapSelect(),
						FriendMyFriendsActivity.this);
				hList.setAdapter(selectAdapter);
				reltlayoutBottom.setVisibility(View.GONE);
			}

			// The adapter is told the mode in both branches so the rows redraw with or without
			// their selection controls.
			listAdapter.setSelecting(isSelect);
			// 通知listview刷新数据
			listAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 内部类 刷新监听
	 */
	private class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 获取列表数组
			HttpUtils.get(LIST_PATH, null, handler, 1, type);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Returning false after finish leaves the key event unconsumed.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取列表数组
		HttpUtils.get(LIST_PATH, null, handler, 1, type);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * 下载Handler 1：获取列表 2：从服务器获取消息id，点击后台直接非好友私信 3：滚动条选中
	 */
	@SuppressWarnings("unchecked")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取列表完成
				ObjectDataModel<FriendOrderListBean> data = (ObjectDataModel<FriendOrderListBean>) msg.obj;
				if (data != null && 200 == data.getStatus()) {

					listAdapter = new FriendOrderListAdapter(
							data.getRecord(),
							FriendMyFriendsActivity.this, handler);
					//设置选中状态数据
					listAdapter.setSelecting(isSelect);
					listAdapter.setMapSelect(mapSelect);
					if(hadSelected!=null)
						listAdapter.setHadSelected(hadSelected);
					mList.setAdapter(listAdapter);
					mList.onRefreshComplete();

					// 开始获取消息id列表
					Type types = new TypeToken<ListDataModel<FriendBean>>() {
					}.getType();
					// The second fetch only runs after a good list reply, because its results are
					// added to the adapter that was just created.
					HttpUtils.get(REQUEST_PATH, null, handler, 2, types);

				} else {
					BaseApp.showToast("网络异常 ！");
					mList.onRefreshComplete();
					if (mProgress.isShowing())
						mProgress.dismiss();
				}
				break;
			case 2:
				// 获取消息id完成
				ListDataModel<FriendBean> dataRequest = (ListDataModel<FriendBean>) msg.obj;
				if (dataRequest != null && 200 == dataRequest.getStatus()) {
					if (dataRequest.getRecordset() != null) {
						// The view scrolls to the top because addToTop puts the fetched entries at
						// the start of the list.
						actualListView.smoothScrollToPosition(0);// 直接滚动到顶部
						listAdapter.addToTop(dataRequest.getRecordset());
					}
				}
				if (mProgress.isShowing())
					mProgress.dismiss();
				break;

			case 3:// 群选中
				// 将选中状态数据传给滚动条适配器
				String[] strArry = (String[]) msg.obj;
				if (msg.arg1 == 1) {// 选中
					mapSelect.put(strArry[0], strArry[1]);// 添加进选中表
				} else {// 取消选中
					mapSelect.remove(strArry[0]);// 删除
				}
				// 传到适配器
				listAdapter.setMapSelect(mapSelect);
				// A new strip adapter is built from the adapter's current map, so the icons always
				// match the latest ticks.
				selectAdapter = new FriendListFriendsSelectingAdapter(
						listAdapter.getMapSelect(),
						FriendMyFriendsActivity.this);
				hList.setAdapter(selectAdapter);
				break;

			case 4:// 群创建返回的群id
				ObjectDataModel<FriendToIdBean> dataResult = (ObjectDataModel<FriendToIdBean>) msg.obj;
				if (dataResult != null && 200 == dataResult.getStatus()) {
					// 创建成功，并且获得群id dataResult.getRecord().getToId()
					// 初始化群选择
					isSelect=false;
					mapSelect = new LinkedHashMap<String, String>();
					listAdapter.setMapSelect(mapSelect);
					selectAdapter = new FriendListFriendsSelectingAdapter(
							listAdapter.getMapSelect(),
							FriendMyFriendsActivity.this);
					hList.setAdapter(selectAdapter);
					reltlayoutBottom.setVisibility(View.GONE);
					
					// 直接跳入聊天室
					Intent intent = new Intent(FriendMyFriendsActivity.this,
							FriendChattingActivity.class);
					// The group id returned by the server becomes the chat target, and typeId "2"
					// marks the chat as a group chat.
					intent.putExtra("id", dataResult.getRecord().getToId());
					intent.putExtra("titleName", "群聊");
					intent.putExtra("typeId", "2");
					startActivity(intent);
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				if (mProgress.isShowing())
					mProgress.dismiss();
				
				break;
			// Failures only show a toast. A success reloads the list through message 1, which also
			// runs the follow-up fetch again.
			case -2://处理成功返回列表
				BaseDataModel dataManage = (BaseDataModel) msg.obj;
				if (dataManage == null || 200 != dataManage.getStatus()) {
					BaseApp.showToast("网络异常 ！");
					break;
				}
				BaseApp.showToast("处理成功！");
				HttpUtils.get(LIST_PATH, null, handler, 1, type);
				break;
			}
		}
	};
}
