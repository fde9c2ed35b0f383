/*
 * A side menu fragment that shows either a logged-out header or a logged-in header with name,
 * points, coins and avatar, and offers account actions. onResume picks the header from the stored
 * "default_user" username and asks BaseApp to refresh user data. Sign-in and logout requests, and
 * that refresh, report back to one shared Handler keyed by what codes 2, 3 and 201, which updates
 * the views. Most menu items are gated on BaseApp's user being non-null. A broadcast receiver
 * fills the logged-in header when a "suceessLogin" broadcast arrives with flag "success".
 */
package com.lantarix.weiwan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.WebResourceUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RightMenuFragment extends Fragment {
	private SharedPreferences preferences;
	private PullToRefreshScrollView menuScrollView;
	/**
	 * Sign-in endpoint; the GET result comes back to handler as what 3.
	 */
	private final String SIGNIN_PATH = "http://www.menu-service.example/index.php?version=2.3&m=member&c=app&a=signin";
	/**
	 * Logout endpoint; the GET result comes back to handler as what 2.
	 */
	private final String LOGOUT_PATH = "http://www.menu-service.example/index.php?version=2.3&m=member&c=app&a=logout";

	private ImageView ivLogout;// 退出登录的按钮
	private LinearLayout layout_top1;// 未登录时显示的
	private LinearLayout layout_top2;// 登录之后显示的
	private TextView tvMenuLibao;// 领取礼包
	private TextView tvMenuGetpoin;// 获积分
	private TextView tvMenuQd;// 签到
	private TextView tvMenuYqm;// 邀请码
	private TextView tvMenuShare;// 分享
	private TextView tvMenuGrzl;// 个人资料
	private TextView tvMenuWbbd;// 微博绑定
	private TextView tvMenuHdjl;// 活动记录
	private TextView tvMenuDhjl;// 兑换记录
	private TextView tvMenuSc;// 收藏

	// 登陆
	private TextView uName_text;
	private TextView click_text;
	private TextView jifen_text;
	private TextView wanbi_text;
	private ImageView iconImage;
	/**
	 * Whether the points submenu layout3 is expanded; only the menu_getpoin click toggles it.
	 */
	private Boolean visible = false;
	private LinearLayout layout3;
	private ImageView ivdown;
	/**
	 * Registered in onCreateView and unregistered in onDestroy, so it listens for the whole time
	 * the fragment's view exists.
	 */
	private UpdateReceiver myReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered on the host activity before the views are looked up, so a login broadcast can
		// reach the fragment before onResume runs.
		myReceiver = new UpdateReceiver();
		myReceiver.registerAction("suceessLogin");

		// Inflated with a null parent, so the root element's layout parameters are not resolved
		// against container.
		View rightmenu = inflater.inflate(R.layout.frame_rightmenu, null);
		// One listener dispatches on view id, so every clickable view wired to it needs a case in
		// its switch or the click falls to default and does nothing.
		RightMenuOnClickListener listener = new RightMenuOnClickListener();

		// 找出控件
		menuScrollView = (PullToRefreshScrollView) rightmenu
				.findViewById(R.id.sv_rightmenu_scrollView);
		menuScrollView.setOnRefreshListener(new PullToRefreshListener());

		tvMenuLibao = (TextView) rightmenu.findViewById(R.id.menu_libao);
		tvMenuLibao.setOnClickListener(listener);
		tvMenuGetpoin = (TextView) rightmenu.findViewById(R.id.menu_getpoin);
		tvMenuGetpoin.setOnClickListener(listener);
		tvMenuQd = (TextView) rightmenu.findViewById(R.id.menu_getpoin_qiandao);
		tvMenuQd.setOnClickListener(listener);
		tvMenuYqm = (TextView) rightmenu
				.findViewById(R.id.menu_getpoin_yaoqingma);
		tvMenuYqm.setOnClickListener(listener);
		tvMenuShare = (TextView) rightmenu.findViewById(R.id.menu_getpoin_share);
		tvMenuShare.setOnClickListener(listener);

		tvMenuGrzl = (TextView) rightmenu.findViewById(R.id.menu_gerenziliao);
		tvMenuGrzl.setOnClickListener(listener);
		tvMenuWbbd = (TextView) rightmenu.findViewById(R.id.menu_weibobangding);
		tvMenuWbbd.setOnClickListener(listener);
		tvMenuHdjl = (TextView) rightmenu.findViewById(R.id.menu_huodongjilu);
		tvMenuHdjl.setOnClickListener(listener);
		tvMenuDhjl = (TextView) rightmenu.findViewById(R.id.menu_duihuanjilu);
		tvMenuDhjl.setOnClickListener(listener);
		tvMenuSc = (TextView) rightmenu.findViewById(R.id.menu_shoucang);
		tvMenuSc.setOnClickListener(listener);
		ivLogout = (ImageView) rightmenu.findViewById(R.id.menu_logout);
		ivLogout.setOnClickListener(listener);

		layout3 = (LinearLayout) rightmenu.findViewById(R.id.menu_llayout);
		layout_top1 = (LinearLayout) rightmenu.findViewById(R.id.top1);
		layout_top2 = (LinearLayout) rightmenu.findViewById(R.id.top2);
		click_text = (TextView) rightmenu.findViewById(R.id.click_text);
		click_text.setOnClickListener(listener);
		iconImage = (ImageView) rightmenu.findViewById(R.id.icon);
		ivdown = (ImageView) rightmenu.findViewById(R.id.menu_iv_down);

		uName_text = (TextView) rightmenu.findViewById(R.id.username);
		jifen_text = (TextView) rightmenu.findViewById(R.id.jife);
		wanbi_text = (TextView) rightmenu.findViewById(R.id.wanbi);
		// Separate instances behave the same as the shared one, since the listener holds no state.
		jifen_text.setOnClickListener(new RightMenuOnClickListener());
		wanbi_text.setOnClickListener(new RightMenuOnClickListener());
		return rightmenu;
	}

	@Override
	public void onDestroy() {
		// 注销广播
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// An absent or empty stored username, read with "" as the default, means logged out; the
		// logout path writes "" back for the same reason.
		preferences = getActivity().getSharedPreferences("default_user",
				Context.MODE_PRIVATE);
		if (preferences.getString("username", "").equals("")) {
			layout_top1.setVisibility(View.VISIBLE);
			layout_top2.setVisibility(View.GONE);
			ivLogout.setVisibility(View.GONE);
		} else {
			// Passes handler and 201, the code the handler treats as a user-data refresh result,
			// so the header is filled later from BaseApp's user.
			BaseApp.getInstance().refreshUserData(handler, 201);
			layout_top1.setVisibility(View.GONE);
			layout_top2.setVisibility(View.VISIBLE);
			ivLogout.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	/**
	 * Built with no Looper, so it handles messages on the looper of the thread that constructs the
	 * fragment. All view changes driven by network results go through here. For codes 2 and 3,
	 * msg.obj is cast to BaseDataModel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 不可从后台线程中进行UI操作
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:// logout
				// Closes the dialog shown by the logout click whatever the result was.
				if (mProgress.isShowing()) {// 判断对话框显示状态
					mProgress.dismiss();// 隐藏对话框
				}
				BaseDataModel data = (BaseDataModel) msg.obj;
				// A null result or any status other than 200 counts as a network failure, before
				// the exception code is checked.
				if (data == null || 200 != data.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					// With status 200, exception -99 means not logged in; any other value is
					// treated as a successful logout.
					if (-99 == data.getException()) {
						BaseApp.showToast("还未登录 ！");
					} else {
						layout_top1.setVisibility(View.VISIBLE);
						layout_top2.setVisibility(View.GONE);
						ivLogout.setVisibility(View.GONE);
						// Collapses the points submenu, but visible is not reset, so the next tap
						// on menu_getpoin takes the "visible" branch and hides it again instead of
						// opening it.
						layout3.setVisibility(View.GONE);
						ivdown.setVisibility(View.INVISIBLE);
						tvMenuYqm.setText("邀请码");
						// Logged-in state lives in three places: the app user, the stored username
						// and password, and the cookies. All three are cleared here, so that
						// onResume and the login gates in the listener agree that the user is
						// logged out.
						BaseApp.getInstance().user = null;
						preferences = getActivity().getSharedPreferences(
								"default_user", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor2 = preferences.edit();
						editor2.putString("username", "");
						editor2.putString("password", "");
						editor2.commit();
						BaseApp.showToast("退出成功 ！");
						WebResourceUtils.cleanCookie();
					}
				}
				break;
			case 3:// signin
				BaseDataModel data2 = (BaseDataModel) msg.obj;
				if (data2 == null || 200 != data2.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					// Example: status 200 with exception -21 only shows the already-signed-in
					// toast. Only 0 reloads user data, so the new points total reaches the header
					// through case 201.
					switch (data2.getException()) {
					case -99:
						BaseApp.showToast("还未登录！");
						break;
					case -21:
						BaseApp.showToast("今天已签到！");
						break;
					case 0:
						BaseApp.showToast("签到成功 ！");
						BaseApp.getInstance().refreshUserData(handler, 201);
						break;
					default:
						BaseApp.showToast("签到异常！");
						break;
					}
				}
				break;
			case 201:
				User user = BaseApp.getInstance().user;
				// A refused stored login leaves no user: the menu shows logged out.
				if (user == null) {
					layout_top1.setVisibility(View.VISIBLE);
					layout_top2.setVisibility(View.GONE);
					ivLogout.setVisibility(View.GONE);
					menuScrollView.onRefreshComplete();
					break;
				}
				// Html.fromHtml turns the br tag into a line break, so a point value of 120 shows
				// as "120" above 积分.
				uName_text.setText(user.username);
				jifen_text.setText(Html.fromHtml(user.point + "<br/>积分"));
				wanbi_text.setText(Html.fromHtml(user.amount + "<br/>玩币"));
				tvMenuYqm.setText("我的邀请码：" + user.invitationCode);
				// The same default drawable is shown while the image loads, for an empty URI and
				// on failure; the image is cached in memory and on disk.
				ImageLoader.getInstance().displayImage(BaseApp.getInstance().user.icon,
						iconImage,new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.defaultuser)
						.showImageForEmptyUri(R.drawable.defaultuser)
						.showImageOnFail(R.drawable.defaultuser)
						.cacheInMemory(true).cacheOnDisc(true).build());
				// Ends the pull-to-refresh started by PullToRefreshListener, which waits for this
				// case to finish.
				menuScrollView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * For items that need a login, a null BaseApp user leads to a toast and LoginActivity. The
	 * jife, wanbi, invite-code and share items all open WeiWanJieShaoActivity, told apart only by
	 * the "id" extra "1" to "4".
	 */
	private class RightMenuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.click_text: {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				break;
			}
			// 跳转玩币积分界面
			case R.id.jife: {
				Intent intent = new Intent(getActivity(),
						WeiWanJieShaoActivity.class);
				intent.putExtra("id", "1");
				startActivity(intent);
				break;
			}
			case R.id.wanbi: {
				Intent intent = new Intent(getActivity(),
						WeiWanJieShaoActivity.class);
				intent.putExtra("id", "2");
				startActivity(intent);
				break;
			}

			// Only a logged-in user can expand the submenu; otherwise the click goes to the login
			// screen.
			case R.id.menu_getpoin: {
				if (BaseApp.getInstance().user != null) {
					if (visible) { // 判断当前布局是否可见
						layout3.setVisibility(View.GONE);// 可见则将布局隐藏
						ivdown.setVisibility(View.INVISIBLE);
						visible = false;
					} else {
						layout3.setVisibility(View.VISIBLE);
						ivdown.setVisibility(View.VISIBLE);
						visible = true;
					}
				} else {
					BaseApp.showToast("你还未登陆！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.menu_getpoin_qiandao:// 签到
				// Sent without a local user check; a not-logged-in answer from the server comes
				// back as exception -99 in case 3.
				HttpUtils.get(SIGNIN_PATH, null, handler, 3);
				break;
			case R.id.menu_getpoin_yaoqingma:// 查看邀请码
				Intent intent4 = new Intent(getActivity(),
						WeiWanJieShaoActivity.class);
				intent4.putExtra("id", "3");
				startActivity(intent4);
				break;
			case R.id.menu_getpoin_share: {
				Intent intent5 = new Intent(getActivity(),
						WeiWanJieShaoActivity.class);
				intent5.putExtra("id", "4");
				startActivity(intent5);
				break;
			}
			case R.id.menu_libao: {
				if (BaseApp.getInstance().user != null) {
					Intent intent2 = new Intent(getActivity(),
							NeedGiftActivity.class);
					startActivity(intent2);
				} else {
					BaseApp.showToast("你还未登陆！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.menu_gerenziliao: {
				if (BaseApp.getInstance().user != null) {
					Intent intent = new Intent(getActivity(),
							PersonalDataActivity.class);
					startActivity(intent);
				} else {
					BaseApp.showToast("你还未登陆！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			// Started through the activity with no login check, unlike the other account items.
			case R.id.menu_weibobangding: {
				Intent intent = new Intent(getActivity(),
						WeiBoBandDingActivity.class);
				getActivity().startActivity(intent);
				break;
			}
			case R.id.menu_huodongjilu: {
				if (BaseApp.getInstance().user != null) {
					Intent intent = new Intent(getActivity(),
							EventsRecordActivity.class);
					startActivity(intent);
				} else {
					BaseApp.showToast("你还未登陆！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.menu_duihuanjilu: {
				if (BaseApp.getInstance().user != null) {
					Intent intent2 = new Intent(getActivity(),
							ExchangeRecordActivity.class);
					startActivity(intent2);
				} else {
					BaseApp.showToast("你还未登陆！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.menu_shoucang: {
				if (BaseApp.getInstance().user != null) {
					Intent intent2 = new Intent(getActivity(),
							CollectionActivity.class);
					startActivity(intent2);
				} else {
					BaseApp.showToast("你还未登陆！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.menu_logout:// 注销
				// The request goes out first and the dialog is created after it; handler case 2
				// dismisses the dialog.
				HttpUtils.get(LOGOUT_PATH, null, handler, 2);
				mProgress = new MyProgressDialog(getActivity());
				mProgress.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Assigned only by the logout click and read only in handler case 2.
	 */
	private MyProgressDialog mProgress = null;

	// 实现下拉刷新数据
	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ScrollView> {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// With no user there is nothing to reload, so the refresh ends at once. Otherwise the
			// label shows the current date and time in abbreviated form, and completion waits for
			// handler case 201.
			if (BaseApp.getInstance().user != null) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				BaseApp.getInstance().refreshUserData(handler, 201);
			} else {
				menuScrollView.onRefreshComplete();
			}
		}
	}

	// 添加广播
	private class UpdateReceiver extends BroadcastReceiver {
		/**
		 * Registers this receiver on the host activity for a single action; onCreateView calls it
		 * with "suceessLogin".
		 */
		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			getActivity().registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "flag" extra is handled without error, because the constant is on the left
			// of equals; any value other than "success" leaves the views unchanged.
			if (intent.getAction().equals("suceessLogin")) {
				String flag = intent.getStringExtra("flag");
				if ("success".equals(flag)) {
					// 当时登陆成功则显示
					layout_top1.setVisibility(View.GONE);
					layout_top2.setVisibility(View.VISIBLE);
					ivLogout.setVisibility(View.VISIBLE);

					// Fills the header straight from BaseApp's user instead of calling
					// refreshUserData, so that user must already be set when a success broadcast
					// is sent.
					User user = BaseApp.getInstance().user;
					uName_text.setText(user.username);
					jifen_text.setText(Html
							.fromHtml(user.point + "<br/>积分"));
					wanbi_text.setText(Html
							.fromHtml(user.amount + "<br/>玩币"));
					ImageLoader.getInstance().displayImage(
							BaseApp.getInstance().user.icon, iconImage,new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defaultuser)
					.showImageForEmptyUri(R.drawable.defaultuser)
					.showImageOnFail(R.drawable.defaultuser)
					.cacheInMemory(true).cacheOnDisc(true).build());
				}
			}
		}
	}

}
