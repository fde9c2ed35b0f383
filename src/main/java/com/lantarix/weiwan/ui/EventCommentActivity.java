/*
 * Shows the comments for one event, loaded page by page from a comment endpoint, and posts new
 * comments either as typed text or as an AMR voice clip recorded while the voice button is held.
 * Every request goes through HttpUtils with this activity's handler as the callback: message 1
 * carries a parsed comment page, and message 2 carries the result of a post, after which the list
 * reloads from the first page. The fields page and pages track paging. A null adapter means the
 * next list result rebuilds the list instead of appending to it. Recording shares voiceName, the
 * start and end times and overTime between the touch handler, the chronometer tick and the stop
 * routine.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Context;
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
import com.lantarix.weiwan.adapter.CommentAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.CommentBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.SoundMeter;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 活动详情 留言 评论列表页面
 */
public class EventCommentActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private PullToRefreshListView lvComment;

	private RelativeLayout reltlayoutSendBox;
	private RelativeLayout reltlayoutTextBlock;

	private TextView tvTitle;

	private TextView tvCommentTitle;
	private TextView tvVoiceBtn;

	private ImageView ivPopUp;
	private ImageButton ibtnBack;
	private Button btnSend;

	private EditText etMsg;

	/**
	 * Shown at the end of initView and dismissed by the first list result, whether it succeeds or
	 * fails.
	 */
	private MyProgressDialog mProgress = null;

	// 列表页面开始的页数和记录下来的总页数
	private int pages = 0;
	/**
	 * pages stays 0 until a response arrives, so scrolling to the end before then only shows the
	 * no-more-data toast.
	 */
	private int page = 1;

	// 一些处理时要用的url
	private String listUrl;
	/**
	 * Used both for text posts and for voice uploads, so both kinds of result come back as message
	 * 2.
	 */
	private String submitUrl;

	private CommentAdapter adapter;
	private Chronometer ctTimer;
	private SoundMeter mSensor;

	// 录音起始结束时间
	private long startVoiceT;
	private long endVoiceT;

	// 声音文件存放的名字
	private String voiceName;

	// 当前编辑模式，true为文本，false为语音。
	private boolean chatMsgMod = true;

	// 是否超过录音时间的限制
	private boolean overTime = false;

	// 评论列表数据的解析类型
	private Type type;

	/**
	 * Created on the UI thread, so it also runs there and can touch views directly.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 刷新列表数据
			case 1:
				@SuppressWarnings("unchecked")
				ListDataModel<CommentBean> data = (ListDataModel<CommentBean>) msg.obj;
				// A null body or any status other than 200 falls through to the failure path
				// below.
				if (data != null && 200 == data.getStatus()) {

					// 第一次进去设置ListAdapter
					if (adapter == null) {
						adapter = new CommentAdapter(data.getRecordset(),
								EventCommentActivity.this);
						ListView actualListView = lvComment.getRefreshableView();
						actualListView.setAdapter(adapter);
						page = data.getPaging().getPage();
						pages = data.getPaging().getPages();
					} else {
						adapter.addItems(data.getRecordset());
						adapter.notifyDataSetChanged();
					}
					lvComment.onRefreshComplete();

					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
					break;
				}
				lvComment.onRefreshComplete();
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				BaseApp.showToast("网络异常 ！");
				break;

			// 发表评论的结果
			case 2:
				BaseDataModel statusData = (BaseDataModel) msg.obj;
				if (statusData != null && 200 == statusData.getStatus()) {
					// The exception codes select the toast. Only -99 also opens the login screen.
					switch (statusData.getException()) {
					case -25:
						BaseApp.showToast("内容为空 ！");
						break;
					case -24:
						BaseApp.showToast("参数有误 ！");
						break;
					case -23:
						BaseApp.showToast("验证码不正确 ！");
						break;
					case -22:
						BaseApp.showToast("验证码为空 ！");
						break;

					case 0:
						BaseApp.showToast("发表成功 ！");
						break;
					case -99:
						BaseApp.showToast("您还未登录 ！");
						Intent intent = new Intent(EventCommentActivity.this,
								LoginActivity.class);
						startActivity(intent);
						break;

					default:
						BaseApp.showToast("发送失败，请重试！");
						break;
					}
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				// Runs on both success and failure, so the list is always rebuilt from page one
				// and paging is reset from that response.
				adapter = null;
				HttpUtils.get(listUrl, null, EventCommentActivity.this.handler,
						1, type);
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the keyboard closed when the screen opens.
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_event_comment);

		// 接收Intent传递的数据
		Intent intent = getIntent();
		if (intent == null) {
			BaseApp.showToast("数据异常！");
			finish();
		}

		String id = intent.getStringExtra("id");
		// The same id keys both the list URL and the post URL.
		listUrl = "http://www.app-host.example/index.php?version=2.3"
				+ "&m=comment&c=app&a=init&commentid="
				+ id;
		submitUrl = "http://www.app-host.example/index.php?version=2.3"
				+ "&m=comment&c=app&a=post&commentid="
				+ id;

		String title = intent.getStringExtra("title");

		initView();

		// tvCommentTitle is looked up in initView, so this has to come after it.
		this.tvCommentTitle.setText(title);

		// 进去时的初始化显示方法
		this.type = new TypeToken<ListDataModel<CommentBean>>() {
		}.getType();
		HttpUtils.get(listUrl, null, EventCommentActivity.this.handler,
				1, type);
	}

	private void initView() {
		// 初始化发送框的高度
		this.reltlayoutSendBox = (RelativeLayout) findViewById(R.id.reltlayout_event_comment_bottom);
		// The send bar takes a tenth of the screen height. For example, a 1920 px screen gives 192
		// px.
		int defineHeight = (int) (BaseApp.mScreenHeight * 0.1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, defineHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		reltlayoutSendBox.setLayoutParams(params);

		this.ivPopUp = (ImageView) findViewById(R.id.iv_event_comment_popUp);
		ivPopUp.setOnClickListener(this);

		this.ibtnBack = (ImageButton) findViewById(R.id.header_leftBtn);
		ibtnBack.setImageResource(R.drawable.back);
		ibtnBack.setOnClickListener(this);

		this.btnSend = (Button) findViewById(R.id.btn_event_comment_send);
		btnSend.setOnClickListener(this);

		this.etMsg = (EditText) findViewById(R.id.et_event_comment_message);
		etMsg.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter sends. Returning true consumes the key, so no
				// newline is inserted.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					sendTextMsg();
					return true;
				}
				return false;
			}
		});
		// 按住录音的语音按钮
		this.tvVoiceBtn = (TextView) findViewById(R.id.tv_event_comment_msg_voiceBtn);
		tvVoiceBtn.setOnTouchListener(this);

		this.tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.title_event_comment);

		this.tvCommentTitle = (TextView) findViewById(R.id.tv_event_comment_title);

		this.reltlayoutTextBlock = (RelativeLayout) findViewById(R.id.reltlayout_event_comment_textBlock);
		this.ctTimer = (Chronometer) findViewById(R.id.ct_comment_chronometer);
		ctTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// The chronometer ticks about once a second. Once more than 60000 ms have passed
				// it stops recording and sets overTime, so the later release skips a second stop
				// but still uploads the clip.
				if ((SystemClock.elapsedRealtime() - chronometer.getBase()) > 60 * 1000) {
					stopRecorder();
					overTime = true;
					BaseApp.showToast("语音评论最多为60秒！");
				}
			}
		});

		this.lvComment = (PullToRefreshListView) findViewById(R.id.lv_event_comment);
		PullToRefreshListener listener = new PullToRefreshListener();
		this.lvComment.setOnRefreshListener(listener);
		this.lvComment.setOnLastItemVisibleListener(listener);

		this.mSensor = new SoundMeter(this);

		this.mProgress = new MyProgressDialog(this);
		this.mProgress.show();
	}

	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// 非第一页的刷新的地址
			if (page < pages) {
				String url = listUrl + "&page=" + (++page);
				HttpUtils.get(url, null, EventCommentActivity.this.handler,
						1, type);
			} else {
				BaseApp.showToast("没有更多数据了");
			}

		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 如果第一次刷新记得将ListAdapter初始化
			String label = DateUtils.formatDateTime(
					EventCommentActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A pull-down resets the adapter so the first-page result replaces the list instead of
			// being appended.
			adapter = null;
			HttpUtils.get(listUrl, null, EventCommentActivity.this.handler,
					1, type);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// Back finishes the activity and still passes the key to the superclass; other keys are
		// reported as not handled.
		case KeyEvent.KEYCODE_BACK: // 监听返回键
			finish();
			flag = super.onKeyUp(keyCode, event);
			break;

		default:
			flag = false;
			break;
		}
		return flag;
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

	@Override
	protected void onDestroy() {
		// A recording still running when the screen goes releases the microphone.
		stopRecorder();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_leftBtn:
			finish();
			break;

		case R.id.btn_event_comment_send:
			sendTextMsg();
			break;
		case R.id.iv_event_comment_popUp:
			// chatMsgMod records which input is visible. Each tap swaps the text block and the
			// voice button and changes the icon.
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
		default:
			break;
		}
	}

	// 发送文本类型的评论
	private void sendTextMsg() {
		// The trimmed text is taken and the field cleared before posting. Empty text is still
		// posted, and a -25 reply shows the empty-content toast.
		String msg = etMsg.getText().toString().trim();
		etMsg.setText("");
		RequestParams params = new RequestParams();
		params.put("content", msg);
		HttpUtils.post(submitUrl, params,
				EventCommentActivity.this.handler, 2);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
	}

	private void startRecorder() {
		// Clears overTime and sets the chronometer base to now, so the tick check measures from
		// this press. The file name comes from the start time, for example 123456789.amr.
		overTime = false;
		startVoiceT = SystemClock.elapsedRealtime();
		ctTimer.setBase(SystemClock.elapsedRealtime());// 计时器清零
		ctTimer.start();
		voiceName = startVoiceT + ".amr";
		mSensor.start(voiceName);
	}

	private void stopRecorder() {
		ctTimer.stop();
		mSensor.stop();
		// The end time recorded here, minus startVoiceT, gives the duration sent with the upload.
		endVoiceT = SystemClock.elapsedRealtime();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Checked on every touch event. Returning false here means the gesture is not handled.
		if (!Environment.getExternalStorageDirectory().exists()) {
			BaseApp.showToast("没有发现 SDCard！");
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 在评论前首先检验用户是否已经登录
			if (BaseApp.getInstance().user == null) {
				BaseApp.showToast("您还未登录！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return false;
			}
			tvVoiceBtn.setTextColor(getResources().getColor(R.color.white));
			ctTimer.setVisibility(View.VISIBLE);
			startRecorder();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tvVoiceBtn.setTextColor(getResources().getColor(R.color.black));
			ctTimer.setVisibility(View.GONE);
			// If the 60-second limit already stopped the recorder, it is not stopped again.
			if (!overTime) {
				stopRecorder();
			}
			// 非空的针对没有录音就抬起的情况; a cancelled touch sends nothing
			if (voiceName != null && event.getAction() == MotionEvent.ACTION_UP) {
				RequestParams params = new RequestParams();
				params.put("amrTime",
						String.valueOf((endVoiceT - startVoiceT) / 1000));
				HttpUtils.upload(
						submitUrl,
						EventCommentActivity.this.getExternalCacheDir() + "/"
								+ voiceName, "myamr", params,
						EventCommentActivity.this.handler,
						2);
			}

			break;
		}
		// Returning true for the press keeps the view receiving the rest of the gesture, including
		// the release that triggers the upload.
		return true;
	}
}
