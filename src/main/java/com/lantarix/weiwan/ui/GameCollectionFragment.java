/*
 * Shows the user's collected games in an XListView, loaded page by page from the collection
 * endpoint, and lets the user remove an entry or open a game's detail screen. Every network reply
 * arrives on one handler, keyed by message code: 1 is a list page, 2 starts a delete, 3 is the
 * delete result and 4 is the hit-count result that comes before the detail screen opens. The
 * fields bean and gameid carry an item from the message that starts a request to the one that
 * handles its reply. The fields page and pages track paging across onRefresh and onLoadMore.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GameCollectionListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.SearchGameBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.lantarix.weiwan.widget.XListView;
import com.lantarix.weiwan.widget.lib.PLA_AdapterView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

public class GameCollectionFragment extends Fragment implements XListView.IXListViewListener {

	 private static final String DEL_PATH = "http://www.gamesite.example/index.php?version=2.3&m=member&c=app&a=public_games_collect";
	 private static final String TOUCH_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=hits&a=android";
	 private final String COLLECTION_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=index&a=lists&catid=169&iscollect=1&page=1";
	 
	 private ImageLoader mImageLoader;
	 private XListView mAdapterView = null;
	 private int pages = 0;
	 private int page = 1;
	 /**
	  * Static, so the edit state is shared by every instance of this fragment and outlives any one
	  * of them; the header button flips it.
	  */
	 public static boolean isbj = false;
	 private MyProgressDialog mProgress = null;
	 private GameCollectionListAdapter gameAdapter;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	 }
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.frame_game_collection, null);
		 mImageLoader = ImageLoader.getInstance();
		 initView(view);
		// type tells HttpUtils which generic model to parse the reply into; it is set here and
		// reused by onRefresh and onLoadMore.
		type = new TypeToken<ListDataModel<SearchGameBean>>() {}.getType();
		HttpUtils.post(COLLECTION_PATH, null, handler, 1, type);
		 mProgress = new MyProgressDialog(this.getActivity());
			mProgress.show();
		return view;
	 }

	 private void initView(View view) {
		 mAdapterView = (XListView) view.findViewById(R.id.list);
		 mAdapterView.setPullLoadEnable(true);
		 mAdapterView.setXListViewListener(this);
		 // The edit button lives in the host activity's header rather than in this fragment's
		 // layout, so it is looked up through getActivity().
		 bianjiBtn = (ImageButton) getActivity().findViewById(R.id.header_rightBtn);
		 Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bianji);
		 int width = bm.getWidth();
		 int height = bm.getHeight();
		 // Scaling both axes by 0.6 turns a 100x50 icon, for example, into 60x30 before it is set
		 // on the button.
		 float scaleWidth = 0.6f;
		 float scaleHeight = 0.6f;
		 Matrix matrix = new Matrix();
		 matrix.postScale(scaleWidth, scaleHeight);
		 Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		 bianjiBtn.setImageBitmap(newbm);
		 bianjiBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if(isbj){
					 isbj = false;
				 }else{
					 isbj = true;
				 }
				 // The adapter is null until the first page arrives; notifying it makes the list
				 // rebind every row after the flag changes.
				 if(gameAdapter != null){
					 gameAdapter.notifyDataSetChanged();
				 }
			 }
		 });
	 }
	 
	 private ImageButton bianjiBtn;
	 private Type type;
	 public Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		 switch (msg.what) {
		 case 1:// 解析收藏列表
			ListDataModel<SearchGameBean> data = (ListDataModel<SearchGameBean>)msg.obj;
			if(data != null && 200 == data.getStatus()){		 
				// A null adapter means a first load or a refresh: a new adapter replaces the list
				// and the paging counters are reset from the reply. Otherwise the page is appended
				// to the rows already shown.
				if(gameAdapter == null){
					gameAdapter = new GameCollectionListAdapter(data.getRecordset(), getActivity(), handler, mImageLoader);
					mAdapterView.setAdapter(gameAdapter);
					mAdapterView.stopRefresh();
					page = data.getPaging().getPage();
					pages = data.getPaging().getPages();
				}else{
					gameAdapter.addItems(data.getRecordset());
					gameAdapter.notifyDataSetChanged();
					mAdapterView.stopLoadMore();
				}
				// The listener is set again on each successful page. Each click stores the row's
				// id in gameid so that case 4 can open the matching detail screen once the hit is
				// recorded.
				mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view,
							int position, long id) {
						// The row is read through the list, which counts its header row at
						// position 0 and holds every page loaded so far.
						gameid = ((SearchGameBean) parent.getItemAtPosition(position)).id;						
						RequestParams params = new RequestParams();
						params.add("id", gameid);
						params.add("catid", ((SearchGameBean) parent.getItemAtPosition(position)).catid);
						params.add("typeid", "1");
						params.add("imei", BaseApp.imei);
						params.add("mac", BaseApp.macAddr);
						HttpUtils.post(TOUCH_PATH, params, handler, 4);
						mProgress.show();
					}
				});
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}else{
				BaseApp.showToast("网络异常 ！");
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}
			break;
		 case 2://删除
			// The bean is kept in a field because the reply in case 3 carries no item; case 3
			// removes whichever bean was stored last.
			bean = (SearchGameBean)msg.obj;
			RequestParams params = new RequestParams();
			params.add("gameid", bean.id);
			params.add("catid", "169");
			params.add("status", "0");
			HttpUtils.post(DEL_PATH, params, handler, 3);
			break;
		 case 3:
			 BaseDataModel deleted = (BaseDataModel)msg.obj;
			 // A delete counts as done only when the reply exists, its status is 200 and its
			 // exception code is 0; otherwise the row stays.
			 if(deleted == null || 200 != deleted.getStatus() || 0 != deleted.getException()){
				 BaseApp.showToast("网络异常 ！");
				 break;
			 }
			 BaseApp.showToast("删除成功");
			 if(gameAdapter != null){
				 gameAdapter.removeItems(bean);
				 gameAdapter.notifyDataSetChanged();
			 } 
			break;
		case 4://转到游戏详情
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
			BaseDataModel model = (BaseDataModel)msg.obj;
			if(model != null && 200 == model.getStatus()){
				Intent intent = new Intent(getActivity(), GameDetailActivity.class);
				intent.putExtra("id", gameid);
				getActivity().startActivity(intent);
			}else{
				BaseApp.showToast("网络异常 ！");
			}
			break;
		 default:
		 break;
		 }
		 };
	 };
	 private SearchGameBean bean;
	 private String gameid;
	 
	@Override
	public void onRefresh() {		
		// Dropping the adapter makes the next case 1 reply build a new one, so the refreshed page
		// replaces the old rows instead of being appended.
		this.gameAdapter = null;
		HttpUtils.post(COLLECTION_PATH, null, handler, 1, type);
	}

	@Override
	public void onLoadMore() {
		// With page 1 and pages 3, the request asks for page 2 and page becomes 2. At page 3 no
		// request is sent and the load-more footer is stopped.
		if(page < pages){
			HttpUtils.post(COLLECTION_PATH+"&page="+(++page), null, handler, 1, type);
		}else{
			BaseApp.showToast("没有更多数据了");
			mAdapterView.stopLoadMore();
		}
	}
	 
}
