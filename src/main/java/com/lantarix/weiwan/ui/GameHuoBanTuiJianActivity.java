/*
 * Shows a pull-to-refresh list of recommended players loaded from one server endpoint. onCreate
 * builds the views, shows a progress dialog and posts the request. HttpUtils hands the parsed
 * ObjectDataModel to the handler as message 1, which fills or extends the adapter, may show the
 * empty-friends panel, ends any refresh and closes the dialog. A pull refresh clears the adapter
 * reference and posts the same request again, so its reply replaces the rows instead of appending
 * to them.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GameHuoBanTuiJianAdapter;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.HuoBanTuiJianBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

public class GameHuoBanTuiJianActivity extends Activity {


	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ImageButton backBtn;
	private TextView tv_title,tv_top;
	private LinearLayout rl_empty;
	private static String PATH = "http://www.gamesite.example/index.php?version=2.3&m=member&c=friendpos&a=load_data&siteid=3";
	/**
	 * Gson type for ObjectDataModel<HuoBanTuiJianBean>, built once in onCreate and handed to every
	 * post, so replies reach the handler already parsed.
	 */
	private Type type;
	private HuoBanTuiJianBean mGameBean;
	private GameHuoBanTuiJianAdapter adapter;
	/**
	 * Never assigned, so it stays 0, page < pages is false, and
	 * onLastItemVisible only ever shows the "no more data" toast.
	 */
	private int pages = 0;
	/**
	 * Page index starting at 1; onLastItemVisible pre-increments it before appending it to the
	 * URL, so the first such request uses 2.
	 */
	private int page = 1;
	private MyProgressDialog mProgress = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_huobantuijian);
		initView();
		type = new TypeToken<ObjectDataModel<HuoBanTuiJianBean>>() {
		}.getType();
		HttpUtils.post(PATH,null,handler,1,type);
	}




	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("玩伴推荐");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.huobantuijian_list);
		PullToRefreshListener listener = new PullToRefreshListener();
		mPullRefreshListView.setOnRefreshListener(listener);
		actualListView = mPullRefreshListView.getRefreshableView();
		
		// The dialog is shown before the first post, and only the handler dismisses it, after
		// either a good or a failed reply.
		mProgress = new MyProgressDialog(this);
		mProgress.show();
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		tv_top = (TextView) findViewById(R.id.tv_top);
		rl_empty = (LinearLayout) findViewById(R.id.rl_empty);
	}



	private String[] getImage(List<String> list) {
		String[] imageUrls = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {

			imageUrls[i] = list.get(i);

		}
		return imageUrls;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, but false is returned for every key, so default key
		// handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}


	/**
	 * Built while the activity is constructed on the main thread, so replies are handled on the
	 * thread that may touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ObjectDataModel<HuoBanTuiJianBean> data = (ObjectDataModel<HuoBanTuiJianBean>) msg.obj;
				// On a non-200 status or null data a toast is shown and the refresh is ended too, so
				// a pull refresh that fails does not keep its refreshing header.
				if (data != null && 200 == data.getStatus()) {
					mGameBean = data.getRecord();
					// Only an isFriend of exactly "0" shows the empty panel with its hint text;
					// null or any other value leaves the panel as the layout sets it.
					if(!(mGameBean.isFriend == null) && mGameBean.isFriend.equals("0")){
						rl_empty.setVisibility(View.VISIBLE);
						String top = "你还没有找到小玩伴呢，快去\"交朋友\"里面看看吧。<br>我们为您推荐了一些玩家的评论：";
						tv_top.setText(Html.fromHtml(top));
					}
					List<HuoBanTuiJianBean.HuoBan> list = mGameBean.lists;
					// The adapter is given isFriend only when first built; later replies just
					// append their items and redraw the list.
					if (adapter == null) {
						adapter = new GameHuoBanTuiJianAdapter(
								mGameBean.lists,
								GameHuoBanTuiJianActivity.this,mGameBean.isFriend);
						actualListView.setAdapter(adapter);
					} else {
						adapter.addItems(mGameBean.lists);
						adapter.notifyDataSetChanged();
					}
					mPullRefreshListView.onRefreshComplete();
				} else {
					BaseApp.showToast("网络异常 ！");
					mPullRefreshListView.onRefreshComplete();
				}
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				break;

			}
		};
	};

	private class PullToRefreshListener implements 
			PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener  {
		@Override
		public void onLastItemVisible() {
			if(page < pages){
				HttpUtils.post(PATH+ ++page,null,handler,1,type);
			}else{
				BaseApp.showToast("没有更多数据了");
			}
			
		}
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(
					GameHuoBanTuiJianActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Dropping the adapter makes the next reply build a new one from its own list, so
			// refreshed data does not pile onto the old rows.
			adapter = null;
			HttpUtils.post(PATH,null,handler,1,type);
		}
	}

	
	// 友盟页面统计
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
		
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
				this.finish();
		}


}
