/*
 * Runs a chat screen with one contact, identified by the id and typeId passed in the Intent. It
 * loads the conversation from a chat web service and polls for new messages on a timer. The user
 * can send text or hold a button to record and upload a voice clip, and can pull down to page in
 * older messages. Every HttpUtils request reports back through the one Handler by code: 1 shows or
 * appends messages, 2 is a send result, and 3 prepends an older page. The justLoad and viewOld
 * flags are shared with the timer thread; they skip a poll right after a manual load, and pause
 * polling while the screen is paused or older pages are open.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.FriendChatMsgAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.FriendChatMsgBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.SoundMeter;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

public class FriendChattingActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Returns the first page of history; onCreate appends the recipient, and getOldMsg also
	 * appends a page number.
	 */
	private String initUrl = "http://www.chat-service.example/index.php?version=2.3"
			+ "&m=chat&c=message&a=chatInfoList";
	/**
	 * Used by the timer poll and after a successful send; onCreate appends the same recipient
	 * query.
	 */
	private String listUrl = "http://www.chat-service.example/index.php?version=2.3"
			+ "&m=chat&c=message&a=getNewMessage";
	/**
	 * Receives both text posts and voice uploads; both report back as handler code 2.
	 */
	private String submitUrl = "http://www.chat-service.example/index.php?version=2.3"
			+ "&m=chat&c=message&a=postChat";

	/**
	 * Gson type of the list response, built in onCreate and passed to every list request so
	 * HttpUtils can parse it.
	 */
	private Type type;
	private PullToRefreshListView lvChat;
	private ListView actualListView;
	private ImageButton ibtnBack;
	private ImageView ivPopUp;
	private ImageButton ibtnRight;
	private TextView tvTitle;
	private RelativeLayout reltlayoutSendBox;
	private Button btnSend;
	private EditText etMsg;
	private TextView tvVoiceBtn;
	private RelativeLayout reltlayoutTextBlock;

	private boolean chatMsgMod = true;// true为文字模式

	private boolean justLoad = false;// 是否是刚加载因此不需要更新
	private boolean viewOld = false;// 是否暂停定时加载（已离开界面或正在查看旧消息）

	private String mTypeId;
	private String mToId;
	private String mTitle;

	/**
	 * 实例化Handler
	 * */
	public Handler handler;

	private FriendChatMsgAdapter adapter;

	private MyProgressDialog mProgress = null;
	/**
	 * page is the last page loaded and pages the total; getOldMsg asks for page + 1 only while
	 * page < pages.
	 */
	private int pages = 0;
	private int page = 1;

	// 录音相关
	private SoundMeter mSensor;
	private long startVoiceT;// 开始录音时间
	private long endVoiceT;// 停止录音时间
	private String voiceName;// 当前语音名字
	private Chronometer ctTimer;
	/**
	 * Set when the chronometer ends a recording at 60 seconds, so ACTION_UP does not stop the
	 * recorder a second time.
	 */
	private boolean overTime = false;

	// 定时器相关
	private Timer mTimer;
	/**
	 * Poll period; the first poll runs 3 seconds after onCreate.
	 */
	private final long TIMER_DURATION = 5 * 1000;

	public FriendChattingActivity() {
		// HttpUtils results are applied to views here, so the request code chosen by each caller
		// decides which branch runs.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The first result (adapter still null) creates the adapter and records
					// paging; later results are appended and the list scrolls to the end.
					ListDataModel<FriendChatMsgBean> data = (ListDataModel<FriendChatMsgBean>) msg.obj;
					// Null data or a status other than 200 shows a network error and still closes
					// the loading dialog.
					if (data == null || 200 != data.getStatus()) {
						BaseApp.showToast("网络异常 ！");
						if (mProgress.isShowing()) {
							mProgress.dismiss();
						}
						break;
					}
					if (adapter == null) {
						adapter = new FriendChatMsgAdapter(data.getRecordset(),
								FriendChattingActivity.this);
						actualListView.setAdapter(adapter);
						if (data.getPaging() != null) {
							page = data.getPaging().getPage();
							pages = data.getPaging().getPages();
						}
					} else {
						adapter.addItems(data.getRecordset());
						adapter.notifyDataSetChanged();
						actualListView.setSelection(adapter.getCount());
					}
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
					break;
				case 2:
					// Exception 0 means the send succeeded, and loadMoreMsg fetches the new
					// message; -99 means not logged in and -42 means empty content.
					BaseDataModel statusData = (BaseDataModel) msg.obj;
					if (statusData == null || 200 != statusData.getStatus()) {
						BaseApp.showToast("网络异常 ！");
						return;
					}
					switch (statusData.getException()) {
					case -99:
						BaseApp.showToast("您还未登录 ！");
						return;
					case -42:
						BaseApp.showToast("内容为空 ！");
						return;
					case 0:
						loadMoreMsg();
						return;
					default:
						BaseApp.showToast("发送失败，请重试！");
						return;
					}
				case 3:
					// Older messages go on top, and selecting position 1 keeps the view near the
					// top; the refresh indicator closes on both success and failure.
					ListDataModel<FriendChatMsgBean> dataOld = (ListDataModel<FriendChatMsgBean>) msg.obj;
					if (dataOld == null || 200 != dataOld.getStatus()) {
						BaseApp.showToast("网络异常 ！");
					} else {
						page = dataOld.getPaging().getPage();
						pages = dataOld.getPaging().getPages();
						adapter.addToTop(dataOld.getRecordset());
						adapter.notifyDataSetChanged();
						actualListView.setSelection(1);
					}
					// 刷新finish
					lvChat.onRefreshComplete();
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_friend_chatting);

		Intent intent = getIntent();
		if (null == intent) {
			BaseApp.showToast("数据异常！");
			finish();
		}

		mToId = intent.getStringExtra("id");
		mTypeId = intent.getStringExtra("typeId");
		mTitle = intent.getStringExtra("titleName");

		// Must happen before the first request below, or the history and polls would not name the
		// recipient.
		listUrl += "&toId=" + mToId + "&typeId=" + mTypeId;
		initUrl += "&toId=" + mToId + "&typeId=" + mTypeId;

		initView();
		// 加载数据
		type = new TypeToken<ListDataModel<FriendChatMsgBean>>() {
		}.getType();
		// Reported as code 1; since the adapter is still null, this result builds the list.
		HttpUtils.get(initUrl, null, handler, 1, type);

		// 定时加载开始
		mTimer = new Timer();
		// Runs on the Timer's own thread and only starts a request; results reach the views
		// through handler. A tick that finds justLoad set is skipped once and clears the flag.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!justLoad && !viewOld) {
					DebugUtils.d("定时器加载！");
					HttpUtils.get(listUrl, null, handler, 1, type);
				} else {
					justLoad = false;
				}
			}
		}, 3000, TIMER_DURATION);
	}

	/**
	 * 控件初始化
	 * */
	private void initView() {
		// 底部聊天条布局
		reltlayoutSendBox = (RelativeLayout) findViewById(R.id.reltlayout_friend_chatting_bottom);
		// The bar takes a tenth of the screen height, e.g. 192 px on a 1920 px screen.
		int bottomHeight = (int) (BaseApp.mScreenHeight * 0.1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		reltlayoutSendBox.setLayoutParams(layoutParams);

		// 转换按钮
		ivPopUp = (ImageView) findViewById(R.id.iv_friend_chatting_popUp);
		ivPopUp.setOnClickListener(this);

		// 标题栏按钮
		ibtnBack = (ImageButton) findViewById(R.id.header_leftBtn);
		ibtnBack.setImageResource(R.drawable.back);
		ibtnBack.setOnClickListener(this);
		ibtnRight = (ImageButton) findViewById(R.id.header_rightBtn);
		ibtnRight.setImageResource(R.drawable.btn_friend_chatting_info);
		ibtnRight.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.btn_friend_chatting_send);
		btnSend.setOnClickListener(this);

		etMsg = (EditText) findViewById(R.id.et_friend_chatting_message);
		// 发送软键盘回车
		etMsg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					sendTextMsg();
					return true;
				}
				return false;
			}
		});

		// 语音按钮
		tvVoiceBtn = (TextView) findViewById(R.id.tv_friend_chatting_msg_voiceBtn);
		tvVoiceBtn.setOnTouchListener(this);

		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(mTitle);

		reltlayoutTextBlock = (RelativeLayout) findViewById(R.id.reltlayout_friend_chatting_textBlock);

		// 语音计时器
		ctTimer = (Chronometer) findViewById(R.id.ct_chatting_chronometer);
		ctTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chr) {
				// Once more than 60,000 ms have passed since the base set in startRecorder,
				// recording stops on its own.
				if (SystemClock.elapsedRealtime() - chr.getBase() > 60 * 1000) {// 大于60秒
					stopRecorder();
					overTime = true;
					BaseApp.showToast("语音评论最多为60秒！");
				}
			}
		});

		lvChat = (PullToRefreshListView) findViewById(R.id.lv_friend_chatting);
		// 设置刷新监听器
		PullToRefreshListener listener = new PullToRefreshListener();
		lvChat.setOnRefreshListener(listener);
		// 设置触底监听器
		lvChat.setOnLastItemVisibleListener(listener);
		actualListView = lvChat.getRefreshableView();

		// 录音工具
		mSensor = new SoundMeter(this);

		// 设置进度条
		mProgress = new MyProgressDialog(this);
		// Stays up until the first code 1 result dismisses it.
		mProgress.show();

	}

	/**
	 * 加载最新消息
	 * */
	private void loadMoreMsg() {
		// justLoad makes the next timer tick skip its poll, since this request already fetches new
		// messages; clearing viewOld resumes polling after older pages were browsed.
		justLoad = true;
		viewOld = false;
		HttpUtils.get(listUrl, null, handler, 1, type);
	}

	private void getOldMsg() {
		// Pauses polling while older pages are open; loadMoreMsg or onResume resumes it. Example:
		// page 1 of 3 requests page=2, then page=3, then shows the no-more-data toast.
		viewOld = true;
		if (page < pages) {
			HttpUtils.get(initUrl + "&page=" + (++page), null, handler, 3, type);
		} else {
			BaseApp.showToast("没有更多数据了");
			// Posted, so the refresh indicator is closed after the current onRefresh callback
			// returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					lvChat.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the info screen started with request code 1: it updates the title, isClean drops
		// the adapter so the next code 1 result rebuilds the list from initUrl, and isQuit closes
		// this screen.
		mTitle = data.getExtras().getString("name");
		tvTitle.setText(mTitle);
		if (data.getBooleanExtra("isClean", false)) {
			adapter = null;
			HttpUtils.get(initUrl, null, handler, 1, type);
		}
		if (data.getBooleanExtra("isQuit", false)) {
			finish();
		}
	}

	/**
	 * 下拉刷新或触底加载监听类
	 * */
	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener {
		/**
		 * 触底加载更多
		 * */
		@Override
		public void onLastItemVisible() {
			loadMoreMsg();
		}

		/**
		 * 下拉刷新
		 * */
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Shows the current date and time as the last-update label.
			String label = DateUtils.formatDateTime(
					FriendChattingActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 显示刷新时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getOldMsg();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Polling resumes when the screen is visible again.
		viewOld = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Polling pauses while the screen is not in front.
		viewOld = true;
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			// Stops the timer so no polls start after the activity is gone.
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 语音转换
		case R.id.iv_friend_chatting_popUp:
			// Switches between the text input block and the hold-to-talk button, flipping the
			// icon.
			if (chatMsgMod) {
				ivPopUp.setImageResource(R.drawable.chatting_setmode_voice_btn);
				reltlayoutTextBlock.setVisibility(View.GONE);
				tvVoiceBtn.setVisibility(View.VISIBLE);
				chatMsgMod = false;
			} else {
				ivPopUp.setImageResource(R.drawable.chatting_setmode_msg_btn);
				tvVoiceBtn.setVisibility(View.GONE);
				reltlayoutTextBlock.setVisibility(View.VISIBLE);
				chatMsgMod = true;
			}
			break;
		case R.id.btn_friend_chatting_send:// 发送按钮
			sendTextMsg();
			break;
		case R.id.header_rightBtn:
			// 跳转聊天信息
			Intent intent = new Intent(FriendChattingActivity.this,
					FriendChattingInfoActivity.class);
			intent.putExtra("id", mToId);
			intent.putExtra("titleName", mTitle);
			intent.putExtra("typeId", mTypeId);
			// The result comes back to onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.header_leftBtn:// 返回
			FriendChattingActivity.this.finish();
			break;
		default:
			break;
		}
	}

	private void sendTextMsg() {
		// The trimmed text is posted even when empty; the handler reports exception code -42 as
		// empty content.
		String msg = etMsg.getText().toString().trim();
		etMsg.setText("");
		RequestParams params = new RequestParams();
		params.put("message", msg);
		params.put("toId", mToId);
		params.put("typeId", mTypeId);
		HttpUtils.post(submitUrl, params, handler, 2);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
	}

	private void startRecorder() {
		overTime = false;
		startVoiceT = SystemClock.elapsedRealtime();
		ctTimer.setBase(SystemClock.elapsedRealtime());
		ctTimer.start();
		// The file name comes from the start timestamp, e.g. 123456789.amr; the upload looks for
		// it under getExternalCacheDir().
		voiceName = startVoiceT + ".amr";
		mSensor.start(voiceName);
	}

	private void stopRecorder() {
		ctTimer.stop();
		mSensor.stop();
		// endVoiceT minus startVoiceT gives the clip length in milliseconds.
		endVoiceT = SystemClock.elapsedRealtime();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Checked on every touch event; returning false drops the rest of this gesture.
		if (!Environment.getExternalStorageDirectory().exists()) {
			BaseApp.showToast("没有发现 SDCard！");
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 未登录不能录音
			if (BaseApp.getInstance().user == null) {
				BaseApp.showToast("您还未登录！");
				return false;
			}
			tvVoiceBtn.setTextColor(getResources().getColor(R.color.white));
			tvVoiceBtn.setPressed(true);
			ctTimer.setVisibility(View.VISIBLE);
			startRecorder();
			break;
		case MotionEvent.ACTION_UP:
			tvVoiceBtn.setTextColor(getResources().getColor(R.color.black));
			tvVoiceBtn.setPressed(false);
			ctTimer.setVisibility(View.GONE);
			if (!overTime) {
				stopRecorder();
			}
			// 上传录音
			if (voiceName != null) {
				RequestParams params = new RequestParams();
				// Whole seconds by integer division, e.g. 4,700 ms is sent as "4".
				params.put("amrTime", String.valueOf((endVoiceT - startVoiceT)
						/ 1000));
				params.put("toId", mToId);
				params.put("typeId", mTypeId);
				String filePath = getExternalCacheDir() + "/" + voiceName;
				HttpUtils.upload(submitUrl, filePath, "myamr", params, handler,
						2);
			}
			break;
		}
		// Consuming ACTION_DOWN is what lets ACTION_UP reach this listener and end the recording.
		return true;
	}

}
