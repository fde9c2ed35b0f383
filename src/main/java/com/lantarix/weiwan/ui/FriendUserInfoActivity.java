/*
 * Shows another user's profile. onCreate reads the user id and a friend flag from the Intent,
 * initView sets the title and buttons by that flag, and a GET for the profile is answered through
 * handler message 1. On success the handler fills in the name and avatar, then lays out the
 * collected game titles into horizontal rows. setgamelist decides where each row ends, addviews
 * builds it, and the shared cursor lastid marks the first title not yet placed. The send button
 * opens a greeting screen for non-friends or a chat for friends, and the report button, shown only
 * for non-friends, sends a request answered as message 2.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.FriendUserInfoBean;
import com.lantarix.weiwan.utils.DisplayUtil;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** 
 * 朋友资料页面
 */
public class FriendUserInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView tvName, tvTitle;

	private ImageButton backBtn;

	private FriendUserInfoBean bean;

	private Button btnSend, btnReport;

	private ImageView ivIcon;

	private final String INFO_PATH = "http://www.app-host.example/index.php"
			+ "?version=2.3&m=chat&c=index&a=UserInfo&siteid=3&userid=";

	private final String REPORT_PATH = "http://www.app-host.example/index.php"
			+ "?version=2.3&m=chat&c=index&a=Report";

	private LinearLayout linlayoutGames;

	/**
	 * Width budget for one row of game titles, set in initView from the screen width passed
	 * through DisplayUtil.px2dip, less 30; setgamelist compares the running width against it.
	 */
	private int linlayoutGameswidth;
	/**
	 * Running width of the row being measured: 15 for the leading padding, plus each measured
	 * title, plus 30 per gap for the 15 padding on each side of a title.
	 */
	private int width = 0;
	/**
	 * Index of the first collected game not yet put in a row; only addviews advances it, and the
	 * loop in handler case 1 stops when it reaches the list size.
	 */
	private int lastid = 0;

	private MyProgressDialog mProgress = null;
	private List<FriendUserInfoBean.CollectGame> collectlist = new ArrayList<FriendUserInfoBean.CollectGame>();
	private int id;
	/**
	 * Set in onCreate before initView runs, because initView reads it to choose the title, the
	 * button text and whether the report button shows.
	 */
	private boolean isFriend = false;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// what 1 is the profile reply, parsed with the type token built in onCreate; what 2 is
			// the report reply.
			switch (msg.what) {
			case 1:
				ObjectDataModel<FriendUserInfoBean> data = (ObjectDataModel<FriendUserInfoBean>) msg.obj;
				if (data != null && 200 == data.getStatus()) {
					switch (data.getException()) {
					case 0:
						bean = data.getRecord();
						tvName.setText(bean.getUsername());
						ImageLoader.getInstance().displayImage(
								bean.getIcon(),
								ivIcon,
								new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.defaultuser)
										.showImageForEmptyUri(R.drawable.defaultuser)
										.showImageOnFail(R.drawable.defaultuser)
										.cacheInMemory(true).cacheOnDisc(true).build());
						collectlist = bean.getCollectlist();
						// Each pass builds one row starting at lastid. addviews always places at
						// least one title, so lastid grows and the loop ends even when a single
						// title is wider than the row.
						while (lastid < collectlist.size()) {
							id = lastid;
							width = 15;
							setgamelist(id);
						}

						break;

					// On this branch bean stays null, so the send and report buttons do nothing.
					case -99:
						BaseApp.showToast("您还未登录！");
						break;
					default:
						break;
					}
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				} else {
					BaseApp.showToast("网络异常 ！");
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}
				break;
			case 2:
				BaseDataModel dataReport = (BaseDataModel) msg.obj;
				if (dataReport != null && 200 == dataReport.getStatus()) {
					// Only -41 gets its own message; any other exception with status 200 is
					// reported as success.
					if (-41 == dataReport.getException()) {
						BaseApp.showToast("您已经举报过该用户！");
					} else {
						BaseApp.showToast("举报成功 ！");
					}
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				break;
			}

		}
	};

	/**
	 * Measures the title at id with a default Paint and recurses to the next title while the total
	 * still fits, then calls addviews with the last index of the row. Example with a budget of 300
	 * and three titles 100 wide: title 0 gives 115, plus the gap 145; title 1 gives 245, plus the
	 * gap 275; title 2 gives 375 > 300, so addviews(1) puts titles 0 and 1 in the row. The next
	 * pass starts again at 15 and places title 2 alone as the last one.
	 */
	private void setgamelist(int id) {
		Paint paint = new Paint();
		if (collectlist.get(id).getTitle() != null) {
			width = width + (int) paint.measureText(collectlist.get(id).getTitle());
		} else {
			// A null title adds nothing to the measure, and 15 of the padding already counted for
			// it is taken back.
			width = width - 15;
		}

		// An overflowing title ends the row at the title before it. If it is the row's first
		// title, addviews still places it alone.
		if (width > linlayoutGameswidth) {
			addviews(id - 1);
		} else {
			id = id + 1;
			if (collectlist.size() > id) {
				width = width + 30;
				if (width > linlayoutGameswidth) {
					id = id - 2;// 不能再添加了，宽度不足
					addviews(id);
				} else {
					setgamelist(id);// 添加到下一个循环
				}
			} else {
				// No titles are left, so the row ends with the last one.
				addviews(id - 1);
			}
		}
	}

	/**
	 * Builds one horizontal row holding the titles from lastid through id, adds it to
	 * linlayoutGames and moves lastid past them. Every title except the last gets 15 padding on
	 * both sides; the last gets padding only on the left. When id is below lastid the loop is
	 * skipped and only the title at lastid is placed.
	 */
	private void addviews(int id) {
		LinearLayout linearlayouth = new LinearLayout(this);// 定义LinearLayout组件对象
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayouth.setLayoutParams(layoutParams);
		linearlayouth.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		while (lastid < id) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(params);
			textView.setText(collectlist.get(lastid).getTitle());
			textView.setPadding(15, 0, 15, 0);
			linearlayouth.addView(textView);
			lastid++;
		}
		TextView textView1 = new TextView(this);
		textView1.setLayoutParams(params);
		textView1.setText(collectlist.get(lastid).getTitle());
		textView1.setPadding(15, 0, 0, 0);
		linearlayouth.addView(textView1);
		lastid++;
		linlayoutGames.addView(linearlayouth);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_user_info);
		// A missing id gives -1, which finishes the screen without a request. isFriend must arrive
		// as a long equal to 1; any other value counts as not a friend.
		long id = getIntent().getLongExtra("id", -1);
		if (1 == getIntent().getLongExtra("isFriend", 0))
			isFriend = true;
		initView();
		if (-1 == id) {
			BaseApp.showToast("数据异常！");
			finish();
		} else {
			Type type = new TypeToken<ObjectDataModel<FriendUserInfoBean>>() {
			}.getType();
			HttpUtils.get(INFO_PATH + id, null, handler, 1, type);
			// The dialog is created only on this path; handler case 1 dismisses it.
			mProgress = new MyProgressDialog(this);
			mProgress.show();
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.header_title);
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_friend_userInfo_name);
		btnSend = (Button) findViewById(R.id.btn_friend_userInfo_sendMsg);
		btnSend.setOnClickListener(this);
		if (!isFriend) {
			btnReport = (Button) findViewById(R.id.btn_friend_userInfo_report);
			btnReport.setVisibility(View.VISIBLE);
			btnReport.setOnClickListener(this);
			btnSend.setText("打招呼");
			tvTitle.setText("打招呼");
		} else {
			tvTitle.setText("小玩伴");
		}
		ivIcon = (ImageView) findViewById(R.id.iv_friend_userInfo_icon);
		linlayoutGames = (LinearLayout) findViewById(R.id.linlayout_friend_userInfo_games);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linlayoutGames.setLayoutParams(layoutParams);
		linlayoutGames.setOrientation(LinearLayout.VERTICAL);
		linlayoutGameswidth = DisplayUtil.px2dip(this, BaseApp.mScreenWidth) - 30;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:
			finish();
			break;

		// These handlers read bean, which is set only after request 1 succeeds with exception 0;
		// until then a tap does nothing.
		case R.id.btn_friend_userInfo_sendMsg:
			if (bean == null)
				break;
			if (!isFriend) {
				Intent intentSayHi = new Intent(this, FriendSayHiActivity.class);
				intentSayHi.putExtra("id", bean.getUserid());
				startActivity(intentSayHi);

			} else {
				Intent intentSend = new Intent(this,
						FriendChattingActivity.class);
				intentSend.putExtra("id", bean.getUserid());
				intentSend.putExtra("titleName", bean.getUsername());
				// Friends go straight to the chat screen, which gets the name for its header and
				// typeId "1".
				intentSend.putExtra("typeId", "1");
				startActivity(intentSend);
			}
			break;
		case R.id.btn_friend_userInfo_report:
			if (bean == null)
				break;
			RequestParams params = new RequestParams();
			params.put("b_userId", bean.getUserid());
			params.put("b_userName", bean.getUsername());
			// No type token is passed here, and handler case 2 reads the reply as a plain
			// BaseDataModel.
			HttpUtils.get(REPORT_PATH, params, handler, 2);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with the one in onPause to time the screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
