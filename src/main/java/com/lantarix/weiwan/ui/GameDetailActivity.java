/*
 * Shows one game's detail screen: onCreate reads a game id and a start page from the Intent, posts
 * a detail request, and the main-thread handler builds the screen when the reply arrives. On a
 * good reply the handler fills the header, wires the favorite checkbox and the download, helper
 * and activity buttons, then creates three pages (info, screenshots, comments) in a ViewPager. The
 * radio buttons and the page-change listener keep the selected tab, the header visibility and
 * currIndex in step. Favorite toggles and download hits are sent as further posts whose replies
 * come back through the same handler, keyed by the message codes.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.MyFragmentPagerAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.GameBean;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

/*
 * 查看游戏详情(游戏简介，图片预览，游戏评论)
 */
public class GameDetailActivity extends FragmentActivity implements
		OnClickListener {
	// Handler 消息类型
	private static final int CONNECT_OK = 1;
	private static final int REFRESH_IMAGE = 2;
	private static final int CONNECT_COLLECT = 3;
	private static final int CONNECT_TOUCH = 4;

	/**
	 * Not final because onCreate appends the game id to it once, so afterwards it holds the full
	 * detail request for this screen.
	 */
	private String GAMEINFO_PATH = "http://www.gamesite.example/index.php?version=2.3"
			+ "&m=content&c=index&a=show&catid=169&id=";
	/**
	 * Posted after a game download starts, with the game id, catid, typeid 2 and the device's imei
	 * and mac.
	 */
	private static final String TOUCH_PATH = "http://www.gamesite.example/index.php?version=2.3"
			+ "&m=content&c=hits&a=android";
	/**
	 * Posted when a logged-in user toggles the favorite checkbox; status 1 adds the game and 0
	 * removes it.
	 */
	private final String COLLECT_PATH = "http://www.gamesite.example/index.php?version=2.3"
			+ "&m=member&c=app&a=public_games_collect";
	private TextView tvGameName, tvGameType, tvGameLiulan, tvGameStars,
			tvGameVersion, tvGameSize;
	private Button btn_assistant, btn_down, btn_activity;
	private ImageView ivGameIcon;
	private CheckBox ckboxIsCollect;
	private RadioButton rbtnInfo, rbtnPics, rbtnComment;
	private LinearLayout reltlayoutGameInfo;
	private ArrayList<Fragment> fragmentsList;
	private ViewPager vpGameInfo;
	private GameBean mGameBean;

	private ImageButton ibtn_back;

	/**
	 * Read from the Intent, updated by the page listener on each page change, and used by the
	 * handler to choose the page shown once data has loaded.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ListDataModel.Paging paging;
	/**
	 * Tells HttpUtils to parse the detail reply as ObjectDataModel<GameBean>, which is what the
	 * CONNECT_OK branch casts msg.obj to.
	 */
	private Type type;
	
	/**
	 * Shown in onCreate and hidden only at the end of a successful CONNECT_OK; on a failed reply
	 * the activity finishes instead.
	 */
	private MyProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_details);
		BaseApp.getInstance().addActivity(this);
		initView();
		// Both values are Intent extras; a missing currIndex defaults to 0, the info page, which
		// leaves the header visible.
		String id = getIntent().getStringExtra("id");
		currIndex = getIntent().getIntExtra("currIndex", 0); // 跳转的页面：简介为0，截图为1，评论为2

		// Only the tab bar and header change here; the pager itself has no adapter yet and jumps
		// to currIndex after the detail reply.
		if (currIndex == 2) {
			// 直接显示评论页
			reltlayoutGameInfo.setVisibility(View.GONE);
			rbtnComment.setChecked(true);
		}
		if (currIndex == 1) {
			// 直接显示截图页
			reltlayoutGameInfo.setVisibility(View.GONE);
			rbtnPics.setChecked(true);
		}

		GAMEINFO_PATH += id;
		type = new TypeToken<ObjectDataModel<GameBean>>() {
		}.getType();
		// The handler was created on the main thread, so its reply is handled only after onCreate
		// returns and mProgress already exists.
		HttpUtils.post(GAMEINFO_PATH, null, handler, CONNECT_OK, type);
		mProgress = new MyProgressDialog(GameDetailActivity.this);
		mProgress.show();
	}

	// 初始化控件
	private void initView() {
		// Only looks up views and sets the tab listeners; the three action buttons get their
		// listeners later, in CONNECT_OK, once mGameBean is known.
		ibtn_back = (ImageButton) this.findViewById(R.id.header_leftBtn);
		ibtn_back.setBackgroundResource(R.drawable.back);
		ibtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameDetailActivity.this.finish();
			}
		});
		((TextView) this.findViewById(R.id.header_title)).setText("游戏详情");
		tvGameName = (TextView) this.findViewById(R.id.tv_yxxq_gameName);
		tvGameType = (TextView) this.findViewById(R.id.tv_yxxq_type);
		tvGameLiulan = (TextView) this.findViewById(R.id.tv_yxxq_liulan);
		tvGameStars = (TextView) this.findViewById(R.id.tv_yxxq_gameStars);
		tvGameVersion = (TextView) this.findViewById(R.id.tv_yxxq_viesion);
		tvGameSize = (TextView) this.findViewById(R.id.tv_yxxq_size);

		vpGameInfo = (ViewPager) this.findViewById(R.id.vp_game_detail);
		ivGameIcon = (ImageView) this.findViewById(R.id.iv_yxxq_gameIcon);
		reltlayoutGameInfo = (LinearLayout) this
				.findViewById(R.id.linelayout_game_info);
		ckboxIsCollect = (CheckBox) this.findViewById(R.id.ckbox_yxxq_collect);

		rbtnInfo = (RadioButton) this.findViewById(R.id.rbtn_yxxq_info);
		// All three tabs go to the activity's onClick, which moves the pager by page index.
		rbtnInfo.setOnClickListener(this);

		rbtnPics = (RadioButton) this.findViewById(R.id.rbtn_yxxq_pictures);
		rbtnPics.setOnClickListener(this);

		rbtnComment = (RadioButton) this.findViewById(R.id.rbtn_yxxq_comment);
		rbtnComment.setOnClickListener(this);

		btn_assistant = (Button) this.findViewById(R.id.btn_yxxq_assistant);
		btn_activity = (Button) this.findViewById(R.id.btn_yxxq_activity);
		btn_down = (Button) this.findViewById(R.id.btn_yxxq_download);

	}

	/**
	 * 当前收藏状态，未登录时用于复原CheckBox
	 */
	boolean check = false;

	@Override
	public void onResume() {
		super.onResume();
		// Session tracking calls paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Moving the pager fires MyOnPageChangeListener, which then updates currIndex and the
		// header, so this method only picks the page.
		switch (v.getId()) {
			case R.id.rbtn_yxxq_info:
				vpGameInfo.setCurrentItem(0);
				break;
			case R.id.rbtn_yxxq_pictures:
				vpGameInfo.setCurrentItem(1);
				break;
			case R.id.rbtn_yxxq_comment:
				vpGameInfo.setCurrentItem(2);
				break;
			default:
				break;
		}
	}

	/**
	 * 一个 ViewPager 页面切换的监听器
	 *
	 */
	private class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Page 0 shows the header block; pages 1 and 2 hide it. Swipes and tab clicks both end
			// here.
			currIndex = position;
			switch (position) {
				case 0:
					reltlayoutGameInfo.setVisibility(View.VISIBLE);
					rbtnInfo.setChecked(true);
					break;

				case 1:
					reltlayoutGameInfo.setVisibility(View.GONE);
					rbtnPics.setChecked(true);
					break;

				case 2:
					reltlayoutGameInfo.setVisibility(View.GONE);
					rbtnComment.setChecked(true);
					break;

				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Holds the GameBean given at construction and handles the download, helper and activity
	 * buttons from it.
	 */
	private class MyOnClickListener implements OnClickListener {
		private GameBean mGameBean = null;

		public MyOnClickListener(GameBean mGameBean) {
			this.mGameBean = mGameBean;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_yxxq_download:
					if (null == mGameBean.downfiles) {
						BaseApp.showToast("文件下载地址出错！");
						return;
					}
					// 只接受 .apk 结尾的地址
					int until = mGameBean.downfiles.lastIndexOf('.');
					// Takes the text after the last dot: for "game.apk", until is 4 and the
					// compared text is "apk". With no dot, until is -1 and the whole address is
					// compared to "apk".
					int length = mGameBean.downfiles.length();
					if (!(mGameBean.downfiles.substring(until + 1, length))
							.equals("apk")) {
						BaseApp.showToast("文件格式有误！");
						return;
					}
					// The hit report below is sent only after the download has been handed to
					// BaseApp.
					BaseApp.getInstance().downloadgame(mGameBean.downfiles,
							mGameBean.title, Integer.parseInt(mGameBean.id),
							mGameBean.thumb, GameDetailActivity.this);
					// Replaces the activity's params field with a fresh set for each download hit.
					params = new RequestParams();
					params.add("id", mGameBean.id);
					params.add("catid", mGameBean.catid);
					params.add("typeid", "2");
					params.add("imei", BaseApp.imei);
					params.add("mac", BaseApp.macAddr);
					HttpUtils.post(TOUCH_PATH, params, handler, CONNECT_TOUCH);
					break;
				case R.id.btn_yxxq_assistant:
					if (null == mGameBean.gameHelper) {
						BaseApp.showToast("文件下载地址出错！");
						return;
					}
					// 只接受 .apk 结尾的地址
					until = mGameBean.gameHelper.lastIndexOf('.');
					// Same check as for downfiles; a helper download sends no hit report.
					length = mGameBean.gameHelper.length();
					if (!(mGameBean.gameHelper.substring(until + 1, length))
							.equals("apk")) {
						BaseApp.showToast("文件格式有误！");
						return;
					}
					BaseApp.getInstance().downloadgame(mGameBean.gameHelper,
							mGameBean.title, Integer.parseInt(mGameBean.id),
							mGameBean.thumb, GameDetailActivity.this);

					break;
				case R.id.btn_yxxq_activity:
					Intent intent = new Intent(GameDetailActivity.this,
							EventDetailActivity.class);
					// activityid is passed as the Intent's "id" extra for the event screen.
					intent.putExtra("id", mGameBean.activityid);
					startActivity(intent);
					break;

				default:
					break;
			}

		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread and handles every reply posted by this activity, keyed by
			// msg.what.
			ObjectDataModel<GameBean> model;
			switch (msg.what) {
				case CONNECT_OK:
					model = (ObjectDataModel<GameBean>) msg.obj;
					// Read before the status check so a null model yields a null mGameBean; a
					// status of 500 or a null model closes the screen.
					mGameBean = model == null ? null : model.getRecord();
					if (model == null || model.getStatus() == 500) {
						GameDetailActivity.this.finish();
						BaseApp.showToast("服务端异常！");
						return;
					}

					// Set before the listener is attached, so this initial check sends no collect
					// request; check keeps the state to restore when no user is logged in.
					if (mGameBean.iscollect == 1) {
						ckboxIsCollect.setChecked(true);
						check = true;
					}

					ckboxIsCollect
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									BaseApp baseApp = BaseApp.getInstance();
									User user = baseApp.user;
									// A user counts as logged in only when present with a
									// non-empty userid; otherwise the box is reset and the login
									// screen opens.
									if (null != user && !user.userid.equals("")) {
										Log.d("Code", "++++ collect.isChecked = "
												+ isChecked);
										// The new checked state sets the status sent: checked
										// gives 1, unchecked gives 0.
										String status = "1"; // 0 : 表示
										// 取消收藏; 1：表示
										// 收藏;
										if (!isChecked) {
											status = "0";
										}
										RequestParams params = new RequestParams();
										params.add("gameid", mGameBean.id);
										params.add("catid", "169");// 游戏169
										params.add("status", status);

										HttpUtils.post(COLLECT_PATH, params,
												handler, CONNECT_COLLECT);
									} else {
										// 复原CheckBox的状态
										ckboxIsCollect.setChecked(check);
										// 未登录，跳到登陆界面
										Intent intent = new Intent(
												GameDetailActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								}
							});

					// These buttons are only made visible here, never hidden, so each stays
					// visible only when its field has a value.
					if (mGameBean.gameHelper != null
							&& !mGameBean.gameHelper.equals("")) {
						// 游戏出来，没有助手，则不显示助手
						btn_assistant.setVisibility(View.VISIBLE);
					}
					// Listeners are attached whether or not the button became visible.
					btn_assistant.setOnClickListener(new MyOnClickListener(
							mGameBean));

					if (mGameBean.activityid != null
							&& !mGameBean.activityid.equals("0")) {
						// 如果游戏对应的活动id为空或为0则不显示活动
						btn_activity.setVisibility(View.VISIBLE);
					}

					btn_activity.setOnClickListener(new MyOnClickListener(
							mGameBean));

					if (mGameBean.downfiles != null
							&& !mGameBean.downfiles.equals("")) {
						// 如果下载地址为空，则不显示下载按钮
						btn_down.setVisibility(View.VISIBLE);
					}

					btn_down.setOnClickListener(new MyOnClickListener(
							mGameBean));

					// The star field is halved for display: a stars value of "7" is parsed to 7.0
					// and shown as "星级:3.5".
					tvGameName.setText(mGameBean.title);
					// 星级
					tvGameStars.setText("星级:"
							+ Float.parseFloat(mGameBean.stars) / 2);
					tvGameType.setText("类型:" + mGameBean.typename);
					tvGameLiulan.setText("周下载" + mGameBean.weekviews + "次");
					tvGameVersion.setText("版本:" + mGameBean.version);
					tvGameSize.setText(mGameBean.filesize + "");
					// 显示游戏的图片
					ImageLoader.getInstance().displayImage(mGameBean.thumb,
							ivGameIcon,
							new DisplayImageOptions.Builder()
									.showImageOnLoading(
											R.drawable.game_icon_loading)
									.showImageForEmptyUri(
											R.drawable.game_icon_loading)
									.showImageOnFail(
											R.drawable.game_icon_loading)
									.cacheInMemory(true).cacheOnDisc(true)
									.displayer(new MyRoundedBitmapDisplayer(20))
									.build());
					// List order defines the page indices 0, 1 and 2 used by onClick,
					// onPageSelected and currIndex.
					fragmentsList = new ArrayList<Fragment>();
					Fragment frameGameInfo = new GameInfoFragment(mGameBean);
					Fragment frameGamePictures = new GamePicturesFragment(
							mGameBean.id);
					Fragment frameGameComment = new GameCommentFragment(
							mGameBean);
					fragmentsList.add(frameGameInfo);
					fragmentsList.add(frameGamePictures);
					fragmentsList.add(frameGameComment);
					vpGameInfo.setAdapter(new MyFragmentPagerAdapter(
							getSupportFragmentManager(), vpGameInfo,
							fragmentsList));
					// Applies the page requested in the Intent, now that the adapter exists.
					vpGameInfo.setCurrentItem(currIndex);
					vpGameInfo
							.setOnPageChangeListener(new MyOnPageChangeListener());
					// Hides the dialog only on this success path.
					mProgress.hide();
					break;
				// The reply to a download hit needs no handling.
				case CONNECT_TOUCH:
					break;
				case CONNECT_COLLECT:
					// The collect reply is only logged; the checkbox keeps whatever state the user
					// set.
					BaseDataModel collect = (BaseDataModel) msg.obj;
					if (collect == null) {
						break;
					}
					Log.d("Code", "++++ collect.status = " + collect.getStatus());
					Log.d("Code", "++++ collect.exception = " + collect.getException());
					break;

				case REFRESH_IMAGE:
					// Redraws the icon with the same options as CONNECT_OK; needs mGameBean to be
					// set already.
					ImageLoader.getInstance().displayImage(mGameBean.thumb,
							ivGameIcon,
							new DisplayImageOptions.Builder()
									.showImageOnLoading(
											R.drawable.game_icon_loading)
									.showImageForEmptyUri(
											R.drawable.game_icon_loading)
									.showImageOnFail(
											R.drawable.game_icon_loading)
									.cacheInMemory(true).cacheOnDisc(true)
									.displayer(new MyRoundedBitmapDisplayer(20))
									.build());
					break;
			}
		}
	};
	/**
	 * Shared request parameters, replaced with a new instance on each download click.
	 */
	RequestParams params = new RequestParams();
}
