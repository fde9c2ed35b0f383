/*
 * Shows the user's activity records in a pull-to-refresh list, loading pages from the server and
 * letting rows be praised or deleted. onCreate builds the views, shows the progress dialog and
 * requests the first page. Network replies come back to the single handler keyed by msg.what. The
 * same handler also takes requests from the adapter (what=2 praise, what=202 delete), sends them
 * on, and handles their replies (what=4, what=3). The adapter field also acts as a switch: when it
 * is null, the next list reply starts a new list; otherwise the reply is appended as a further
 * page.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.EventRecordListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.EventBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 参与的活动
 * 
 */
public class EventsRecordActivity extends Activity implements View.OnClickListener {

	// /** 标题头部：控件 **/
	private TextView tvtitle;
	private ImageButton backBtn;
	// 功能
	private ImageButton editbtn;
	/**
	 * Edit mode flag flipped by the header's right button. Because it is static, every instance
	 * shares the value, and it keeps its value after this screen finishes, so a new screen opens
	 * in whatever mode the last one left.
	 */
	public static boolean isbj = false;

	// /** 刮刮乐记录：url **/
	private final String RECORD_PATH = "http://www.app-host.example/index.php"
			+ "?version=2.3&m=scratch&c=index&a=getUserScratchList&siteid=3";
	// 删除记录
	private final String DEL_PATH = "http://www.app-host.example/index.php"
			+ "?version=2.3&m=scratch&c=index&a=delUserLog";
	// 点赞
	private final String PRAISE_URL = "http://www.app-host.example/index.php"
			+ "?version=2.3&m=content&c=action&a=praise&catid=168";

	// /** 刮刮乐记录：控件 **/
	private PullToRefreshListView mPullRefreshListView; // 下拉刷新列表
	private EventRecordListAdapter eventAdapter; // adapter
	/**
	 * Gson type for ListDataModel<EventBean>, built once in onCreate and passed with every list
	 * request.
	 */
	private Type type;
	/**
	 * Paging from the latest successful list reply. onLastItemVisible compares its page with pages
	 * to decide whether a next page exists.
	 */
	private ListDataModel.Paging paging;
	/**
	 * The what=4 handling uses this row to mark the praise, since the reply itself is only a
	 * BaseDataModel.
	 */
	private int praisePosition; // 点赞对应的位置

	private MyProgressDialog mProgress = null; // 转圈动画框架

	/**
	 * Record whose delete request is pending; it is set on what=202 and removed from the adapter
	 * when the what=3 reply counts as success.
	 */
	private EventBean bean;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_record);
		// app加入收集器
		BaseApp.getInstance().addActivity(this);
		initView();
		type = new TypeToken<ListDataModel<EventBean>>() {
		}.getType();

		// The first request carries no page parameter; its what=1 reply builds the adapter because
		// eventAdapter is still null.
		HttpUtils.get(RECORD_PATH, null, handler, 1, type);
	}

	/** 初始化控件 **/
	private void initView() {
		// 头部美化
		tvtitle = (TextView) findViewById(R.id.header_title);
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		editbtn = (ImageButton) findViewById(R.id.header_rightBtn);
		tvtitle.setText("活动记录");
		backBtn.setImageResource(R.drawable.back);
		editbtn.setImageResource(R.drawable.bianji);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.bianji);
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Shrinks the edit icon to 60% on each side, so a 50×40 bitmap becomes 30×24; the true
		// filter flag smooths the downscale.
		float scaleWidth = (float) 0.6;
		float scaleHeight = (float) 0.6;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);// 缩小编辑图标
		// Replaces the unscaled icon set by setImageResource above.
		editbtn.setImageBitmap(newbm);
		backBtn.setOnClickListener(this);
		editbtn.setOnClickListener(this);

		// 初始化下拉刷新列表控件，并添加监听
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_myEventsRecord);
		PullToRefreshListener myListener = new PullToRefreshListener();
		mPullRefreshListView.setOnRefreshListener(myListener); // 顶部刷新
		mPullRefreshListView.setOnLastItemVisibleListener(myListener); // 底部刷新

		// 初始化 转圈动画框架
		mProgress = new MyProgressDialog(this);
		// Shown before onCreate sends the first request; the what=1 handling dismisses it whether
		// the reply succeeds or fails.
		mProgress.show();

	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:// 返回
			finish();
			break;
		case R.id.header_rightBtn:// 编辑
			// Flips edit mode and redraws the rows through the adapter; before the first reply
			// there is no adapter and nothing to redraw.
			if (isbj) {
				isbj = false;
			} else {
				isbj = true;
			}
			if (eventAdapter != null)
				eventAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns the superclass onKeyDown result; every
		// other key returns false, so the key-up is left unconsumed.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 内部handler，用于接受信息显示
	 */
	@SuppressWarnings("unchecked")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ListDataModel<EventBean> data = (ListDataModel<EventBean>) msg.obj;
				// Only a non-null reply with status 200 changes the list; anything else shows a
				// network toast, but the refresh spinner and the progress dialog are closed either
				// way.
				if (data != null && 200 == data.getStatus()) {
					// 判断是否是第一次进入刷新数据
					// 首页刷新
					if (eventAdapter == null) {
						// A null adapter means a first load or a pull to refresh, so a fresh
						// adapter replaces the list. It is given this handler so it can post
						// messages back here, such as the what=2 praise request.
						eventAdapter = new EventRecordListAdapter(
								data.getRecordset(), EventsRecordActivity.this,
								handler);

						ListView lvRecord = mPullRefreshListView
								.getRefreshableView();
						lvRecord.setAdapter(eventAdapter);
						// 设置 item的监听
						lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(
										EventsRecordActivity.this,
										EventRecorddetailActivity.class);

								// id is the row's own item id, which stays readable while a pull to
								// refresh has set eventAdapter to null.
								intent.putExtra(
										"id",
										String.valueOf(id));
								startActivity(intent);
							}
						});
					} else {
						// Otherwise the reply is a later page asked for by onLastItemVisible, and
						// it is appended to the existing rows.
						eventAdapter.addItems(data.getRecordset());
						eventAdapter.notifyDataSetChanged();
					}
					// 更新下拉刷新，上拉加载次数
					paging = data.getPaging();
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				// 关闭控件
				mPullRefreshListView.onRefreshComplete();
				// 关闭动画
				if (mProgress.isShowing())
					mProgress.dismiss();
				break;
			case 2:// 点赞
			case 4:
				if (msg.what == 2) {
					// A what=2 message comes from the adapter as a praise request (arg1 = active
					// event id, arg2 = row); the reply comes back on what=4 with a BaseDataModel
					// in obj, or none when the request failed.
					praisePosition = msg.arg2;
					// The praise id is sent in the query string; no Type is passed, and the what=4
					// reply is read as a BaseDataModel.
					HttpUtils.get(PRAISE_URL + "&id=" + msg.arg1, null,
							handler, 4);
				} else {
					BaseDataModel baseData = (BaseDataModel) msg.obj;
					// 获取数据成功
					if (baseData != null
							&& 200 == baseData.getStatus()) {
						// 分支对应结果
						switch (baseData.getException()) {
						// Exception code 0 marks the stored row as praised; -99 and -24 show
						// toasts, and any other code is ignored silently.
						case 0:
							// 点赞成功 ，修改 列表 ,点赞数目 并 刷新列表
							eventAdapter.setIsPraise(praisePosition);
							break;
						case -99:
							BaseApp.showToast("您还未登录 ！");
							break;
						case -24:
							BaseApp.showToast("参数错误 ！");
							break;
						}
					} else {
						BaseApp.showToast("网络异常 ！");
					}
				}

				break;
			case 202:

				// Stored in the field so the what=3 reply knows which record to remove.
				bean = (EventBean) msg.obj;

				RequestParams params = new RequestParams();
				params.put("id", bean.id);

				// The record id goes as a form parameter; the result comes back as what=3.
				HttpUtils.post(DEL_PATH, params, handler, 3);

				break;
			case 3:

				BaseDataModel result = (BaseDataModel) msg.obj;

				if (result != null && result.getStatus() == 200) {

					// Unlike the praise reply, any code other than -24 and -99 counts as success
					// and removes the stored record.
					switch (result.getException()) {

					case -24:
						BaseApp.showToast("参数有误！");
						break;
					case -99:
						BaseApp.showToast("您还未登录！");
						break;

					default:
						BaseApp.showToast("删除成功");
						// 更新
						eventAdapter.removeItems(bean);
						eventAdapter.notifyDataSetChanged();
						break;
					}

				} else if (result == null || result.getStatus() == 500) {
					// No reply or status 500 shows a server toast; a non-null reply with any other
					// non-200 status shows nothing.
					BaseApp.showToast("服务器异常！");
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * One listener serves both gestures: pulling down reloads from page one, and reaching the last
	 * row loads the next page.
	 */
	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
		// 下拉刷新
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 初始化刷新时间
			String label = DateUtils.formatDateTime(EventsRecordActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Stamps the header with the current date and time. Clearing eventAdapter below makes
			// the what=1 reply build a new adapter rather than appending page one to the old rows.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// 刷新 清空adapter
			eventAdapter = null;
			// 联网加载记录
			HttpUtils.get(RECORD_PATH, null, handler, 1, type);
		}

		// 上拉更多
		@Override
		public void onLastItemVisible() {
			// 判断是否需要加载更多
			if (paging.getPage() < paging.getPages()) {
				// 联网加载记录
				HttpUtils.get(RECORD_PATH + "&page=" + (paging.getPage() + 1),
						null, handler, 1, type);
			} else {
				// Reached when page is no longer below pages, e.g. page 5 of 5; with page 2 of 5
				// the branch above requests page=3 instead.
				BaseApp.showToast("没有更多数据了");
			}
		}
	}

	/**
	 * MobclickAgent is told of each resume here and each pause in onPause, so the two calls stay
	 * paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
