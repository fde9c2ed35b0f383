/*
 * Shows the user's chat notices in a pull-to-refresh list; tapping a notice opens its chat, and a
 * long press can delete it. Each onResume or pull clears listAdapter and sends one list request
 * whose reply the handler turns into a new adapter. Because the handler appends to an existing
 * adapter instead, clearing it first is what makes each fetch replace the list instead of
 * extending it. A user who is not signed in is sent to the login screen when the view is created.
 */
package com.lantarix.weiwan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.lantarix.weiwan.adapter.FriendNoticeListAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.FriendNoticeBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;

import java.lang.reflect.Type;

public class FriendNoticeFragment extends Fragment {
	// 获取列表几个地址
	private static final String LIST_PATH = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=prompt";// 获取列表的地址


	private static final String NOTICE_DELETE_PATH = "http://www.chatapp.example/index.php?version=2.3&m=chat&c=prompt&a=delPrompt";// 删除某条聊天内容

	private FriendNoticeListAdapter listAdapter;
	private PullToRefreshListView mList;

	private MyProgressDialog mProgress = null;
	private Type type;// 通用获取类型

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View friend = inflater.inflate(R.layout.frame_friend_list_notice, null);

		initView(friend);
		// 获取列表类型
		type = new TypeToken<ListDataModel<FriendNoticeBean>>() {}.getType();
		
		// The view is still returned after starting login, so the fragment stays in place behind
		// the login screen.
		if(BaseApp.getInstance().user == null){
			BaseApp.showToast("您还未登录！");
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}
		
		return friend;
	}

	/**
	 * 初始化界面元素
	 * 
	 * @param friend
	 *            传入当前视图 初始化组件
	 */
	private void initView(View friend) {

		// 获取PullToRefreshListview
		mList = (PullToRefreshListView) friend
				.findViewById(R.id.lv_friend_noticeList);
		// 设置刷新事件监听器
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the adapter makes the reply build a new list instead of appending to
				// the old one.
				listAdapter = null;
				// 获取列表数组
				HttpUtils.get(LIST_PATH, null, handler, 1, type);
			}
		});

		// 初始化列表
		ListView actualListView = mList.getRefreshableView();
		// listAdapter is usually still null here, so the list stays empty until the first reply
		// sets an adapter.
		actualListView.setAdapter(listAdapter);
		// 添加列表单击事件
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Position 0 is the pull-to-refresh header, so the adapter index is one less than
				// the list position.
				FriendNoticeBean bean = listAdapter.getItem(index - 1);
				Intent intent = new Intent(getActivity(),
						FriendChattingActivity.class);
				intent.putExtra("id", bean.getToId());
				String userName = bean.getUserName();
				// Notices with an empty user name get the title "群聊".
				if("".equals(userName)){
					userName = "群聊";
				}
				intent.putExtra("titleName", userName);
				intent.putExtra("typeId", bean.getTypeId());
				startActivity(intent);
			}
		});
		
		 // 添加长按事件
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            String[] menuTitle ={"删除该聊天"};
			@Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int index, long id) {
                final FriendNoticeBean bean=listAdapter.getItem(index-1);
                new AlertDialog.Builder(getActivity())
                .setTitle(listAdapter.getItem(index-1).getUserName())
                .setItems(menuTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
							case 0://删除该聊天
							   // The delete request has no handler, so the server's answer is
							   // ignored and the row is removed locally right away.
							   HttpUtils.get(NOTICE_DELETE_PATH+"&typeId="+bean.getTypeId()+"&toId="+bean.getToId(), null, null, 0);
							   // 将item从数组中移出
							   listAdapter.mList.remove(index-1);
							   // 通知listview刷新数据
							   listAdapter.notifyDataSetChanged();
							   break;
						}

                        
                    }
                })
                .show();
                return true;
            }
        });

		mProgress = new MyProgressDialog(getActivity());
		mProgress.show();
	}

	
	 /**
     * 下载Handler
     */
    public Handler handler=new Handler(){
    	@SuppressWarnings("unchecked")
    	public void handleMessage(Message msg){
    		switch (msg.what) {
    		case 1:
    			ListDataModel<FriendNoticeBean> data=(ListDataModel<FriendNoticeBean>)msg.obj;
    			if(data!=null&&200==data.getStatus()){
    				// A null adapter means a fresh fetch, so the records become a new adapter;
    				// otherwise they are added to the rows already shown.
    				if(listAdapter==null){
    					listAdapter=new FriendNoticeListAdapter(data.getRecordset(),getActivity());
    					mList.setAdapter(listAdapter);
    				}else{
    					listAdapter.addItems(data.getRecordset());
    					listAdapter.notifyDataSetChanged();
    				}
    				
    				mList.onRefreshComplete();
    				// The progress dialog shown in initView is dismissed on success and failure
    				// alike.
    				if(mProgress.isShowing()) mProgress.dismiss();
    			}else{
    				BaseApp.showToast("网络异常 ！");
    				mList.onRefreshComplete();
    				if(mProgress.isShowing()) mProgress.dismiss();
    			}
    			break;
    		default:
    			break;
    		}

    	}
    };

	@Override
	public void onResume() {
		// Clearing the adapter on resume means coming back to this screen reloads the whole list
		// and does not add duplicates.
		listAdapter = null;
		// 获取列表数组
		HttpUtils.get(LIST_PATH, null, handler, 1, type);

		super.onResume();
	}
}
