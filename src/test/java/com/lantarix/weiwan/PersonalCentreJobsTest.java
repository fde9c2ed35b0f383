/*
 * Drives the personal-centre screens under Robolectric against a local PortalServer, checking what
 * each click sends to the portal, which toast appears, and what ends up in the stored preferences.
 * setUp registers a login reply with 120 points and saves the encrypted username and password, so
 * each MainActivity a test builds logs in by itself from those preferences; tearDown stops the
 * portal. Each test registers its replies before the click that sends the request, then waits with
 * LooperIdling.idleUntil because the results arrive asynchronously. Private helpers open
 * activities from the intents that were started, search view trees for text, and build the JSON
 * reply bodies.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lantarix.weiwan.ui.CollectionActivity;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.NewsDetailActivity;
import com.lantarix.weiwan.ui.PasswordChangeActivity;
import com.lantarix.weiwan.ui.PersonalDataActivity;
import com.lantarix.weiwan.ui.SelectPicActivity;
import com.lantarix.weiwan.ui.WeiWanJieShaoActivity;
import com.lantarix.weiwan.utils.EncryptDecryptUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import portal.PortalServer;

/**
 * Issue 10, personal-centre jobs: the right menu's header and pull-down refresh (J51), daily sign-in
 * (J52), personal data, avatar and password (J53-J55), the explanation pages (J56), collected games and
 * news (J58, J59), and the refusals these jobs check.
 */
@RunWith(HttpClientTestRunner.class)
public class PersonalCentreJobsTest {

	/**
	 * Request key for the login call; a test registers a new reply under it whenever the reloaded
	 * user should carry different points or a different mobile.
	 */
	private static final String LOGIN = "m=member&c=app&a=login";
	/**
	 * Success body, status 200 with exception 0; the refusal tests send other exception codes or
	 * status 500 to reach each error toast.
	 */
	private static final String OK = "{\"status\":200,\"exception\":0}";
	/**
	 * Request key for page one of collected games; page two is reached by appending "&page=2".
	 */
	private static final String GAMES = "m=content&c=index&a=lists&catid=169&iscollect=1";
	/**
	 * Request key for collected news; its catid 357 also comes back as the catid parameter of a
	 * news delete.
	 */
	private static final String NEWS = "m=content&c=index&a=lists&catid=357&iscollect=1";
	private PortalServer portal;
	/**
	 * Right-menu frame, set by loggedInMenu and null until then; the header assertions read their
	 * texts from it.
	 */
	private View menu;

	@Before
	public void setUp() throws Exception {
		// Started before any activity is built, so the login at app start already finds its reply.
		portal = PortalServer.start();
		portal.reply(LOGIN, user("120", "13800000000"));
		// Stored encrypted, the way the app reads them at start; the password tests decrypt them
		// back to check what was saved.
		prefs().edit().putString("username", EncryptDecryptUtil.encrypt("wanjia"))
				.putString("password", EncryptDecryptUtil.encrypt("mima123")).commit();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void headerShowsUserAndPullDownRefreshes() throws Exception {
		loggedInMenu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.top2).getVisibility());
		// Header texts come from user(): point "120" gives "120\n积分", the fixed amount 35 gives
		// the coins, and invitationCode YQ42 gives the invitation line.
		assertEquals("120\n积分", text(menu, R.id.jife));
		assertEquals("35\n玩币", text(menu, R.id.wanbi));
		assertEquals("我的邀请码：YQ42", text(menu, R.id.menu_getpoin_yaoqingma));

		// A second login reply with 150 points, so the effect of the refresh can be seen in the
		// header.
		portal.reply(LOGIN, user("150", "13800000000"));
		plainHttpOff(portal); // the stored login goes over https
		pullDown(menu.findViewById(R.id.sv_rightmenu_scrollView));
		assertTrue(LooperIdling.idleUntil(() -> "150\n积分".equals(text(menu, R.id.jife))));

		// offline, the refresh gets no reply: the spinner stops and the header stays
		ConnectivityManager net = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(net).setActiveNetworkInfo(null);
		PullToRefreshScrollView scroll = menu.findViewById(R.id.sv_rightmenu_scrollView);
		pullDown(scroll);
		// The spinner starts as soon as the pull ends; only later does the failed refresh stop it,
		// leaving the header at 150.
		assertTrue(scroll.isRefreshing());
		assertTrue(LooperIdling.idleUntil(() -> !scroll.isRefreshing()));
		assertEquals("150\n积分", text(menu, R.id.jife));
	}

	@Test
	public void dailySignInAddsPoints() {
		loggedInMenu();
		// Opens the sign-in panel, which must be visible before the sign-in button is used.
		menu.findViewById(R.id.menu_getpoin).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_llayout).getVisibility());
		portal.reply("a=signin", OK);
		// Points rise from 120 to 125 only because the user is reloaded after signing in.
		portal.reply(LOGIN, user("125", "13800000000"));

		menu.findViewById(R.id.menu_getpoin_qiandao).performClick();
		assertTrue(LooperIdling.idleUntil(() -> "125\n积分".equals(text(menu, R.id.jife))));
		// Sign-in is sent as a GET, unlike the collected-games list, which is posted.
		assertEquals("GET", portal.last("a=signin").method);
		assertTrue(ShadowToast.showedToast("签到成功 ！"));
	}

	@Test
	public void signInRefusals() {
		loggedInMenu();
		// Exception -21 maps to the "already signed in" toast and status 500 to the network-error
		// toast; neither one reloads the user, so the header stays at 120.
		portal.reply("a=signin", "{\"status\":200,\"exception\":-21}");
		menu.findViewById(R.id.menu_getpoin_qiandao).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("今天已签到！")));
		portal.reply("a=signin", "{\"status\":500,\"exception\":0}");
		menu.findViewById(R.id.menu_getpoin_qiandao).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));
		assertEquals("120\n积分", text(menu, R.id.jife));
	}

	@Test
	public void editPersonalData() {
		PersonalDataActivity data = personalData();
		// The form is filled from the logged-in user; realName and zipCode are never typed, so the
		// request has to carry the values from user().
		assertEquals("wanjia", text(data, R.id.usernameText));
		assertEquals("13800000000", text(data, R.id.mobileText));
		type(data, R.id.mobileText, "13900000000");
		type(data, R.id.addressText, "长安街1号");
		portal.reply("a=public_user_edit", OK);
		portal.reply(LOGIN, user("120", "13900000000"));

		data.findViewById(R.id.header_rightBtn_grzl).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("修改成功！")));
		PortalServer.Request request = portal.last("a=public_user_edit");
		assertEquals("13900000000", request.param("mobile"));
		assertEquals("长安街1号", request.param("address"));
		assertEquals("王小明", request.param("realName"));
		assertEquals("100000", request.param("zipCode"));
		// the user is reloaded
		assertTrue(LooperIdling.idleUntil(() -> "13900000000".equals(BaseApp.getInstance().user.mobile)));
		// The loading dialog shown during the reload must close once the new user arrives.
		assertTrue(LooperIdling.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void personalDataRefusals() {
		PersonalDataActivity data = personalData();
		// Exception -99 maps to the "not logged in" toast and status 500 to the server-error
		// toast, and no success toast may follow either one.
		portal.reply("a=public_user_edit", "{\"status\":200,\"exception\":-99}");
		data.findViewById(R.id.header_rightBtn_grzl).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("未登录！")));
		portal.reply("a=public_user_edit", "{\"status\":500,\"exception\":0}");
		data.findViewById(R.id.header_rightBtn_grzl).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		assertFalse(ShadowToast.showedToast("修改成功！"));
	}

	@Test
	public void changeAvatar() throws Exception {
		PersonalDataActivity data = personalData();
		// Writes a small file so that the Uri returned by the pick refers to an existing file.
		File photo = new File(data.getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		data.findViewById(R.id.icon_grzl).performClick();
		// Tapping the avatar starts SelectPicActivity for a result; the test builds that activity
		// from the same intent so it can drive the pick.
		ShadowActivity.IntentForResult toSelect = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(SelectPicActivity.class.getName(), toSelect.intent.getComponent().getClassName());
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class, toSelect.intent).setup().get();
		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Simulates the gallery's result; SelectPicActivity is expected to finish and hand back
		// the file's path as photo_path.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(select.isFinishing());
		assertEquals(photo.getPath(), shadowOf(select).getResultIntent().getStringExtra("photo_path"));
		portal.reply("a=public_edit_icon", OK);

		// Passes SelectPicActivity's result back to the personal-data screen the way the framework
		// would, using the original request intent to match the request.
		shadowOf(data).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("上传成功！")));
		PortalServer.Request upload = portal.last("a=public_edit_icon");
		assertEquals("POST", upload.method);
		// The upload is a POST that carries the picture under the file field "myfile".
		assertTrue(upload.files.contains("myfile"));
		// the user is reloaded, and its dialog closes
		assertTrue(LooperIdling.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void changePasswordLogsInAgain() throws Exception {
		PersonalDataActivity data = personalData();
		data.findViewById(R.id.grzl_mmxg).performClick();
		PasswordChangeActivity change = follow(data, PasswordChangeActivity.class);
		type(change, R.id.mmxg_oldpass, "mima123");
		type(change, R.id.mmxg_newpass, "mima789");
		type(change, R.id.mmxg_renewpass, "mima789");
		portal.reply("a=edit_pwd", OK);
		portal.clear();
		plainHttpOff(portal); // passwords go over https

		change.findViewById(R.id.mmxg_ok).performClick();
		// The screen finishes only after the change and the login that follows it both succeed, as
		// passwordChangeRefusals confirms.
		assertTrue(LooperIdling.idleUntil(change::isFinishing));
		PortalServer.Request request = portal.last("a=edit_pwd");
		assertEquals("mima123", request.param("old_pwd"));
		assertEquals("mima789", request.param("new_pwd"));
		assertEquals("mima789", request.param("renew_pwd"));
		// The follow-up login sends the new password, and both stored preferences are then
		// rewritten with it.
		PortalServer.Request login = portal.last(LOGIN);
		assertEquals("wanjia", login.param("username"));
		assertEquals("mima789", login.param("password"));
		assertEquals("mima789", EncryptDecryptUtil.decrypt(prefs().getString("password", "")));
		assertEquals("wanjia", EncryptDecryptUtil.decrypt(prefs().getString("username", "")));
	}

	@Test
	public void passwordChangeRefusals() {
		// Built directly, without logging in, and the old-password field is left empty; the toasts
		// therefore depend only on the reply codes.
		PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
		type(change, R.id.mmxg_newpass, "mima789");
		type(change, R.id.mmxg_renewpass, "mima788");
		// Exception -38 maps to the mismatch toast, -39 to the wrong-old-password toast, and
		// status 500 to the server-error toast.
		portal.reply("a=edit_pwd", "{\"status\":200,\"exception\":-38}");
		change.findViewById(R.id.mmxg_ok).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("两次密码输入不一致！")));
		portal.reply("a=edit_pwd", "{\"status\":200,\"exception\":-39}");
		change.findViewById(R.id.mmxg_ok).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("旧密码输入错误！")));
		portal.reply("a=edit_pwd", "{\"status\":500,\"exception\":0}");
		change.findViewById(R.id.mmxg_ok).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		// the password is changed, but the login that follows is refused: nothing is stored
		portal.reply("a=edit_pwd", OK);
		// A login refused with -13 shows the login-failed toast, keeps the screen open, and leaves
		// the password stored by setUp in place.
		portal.reply(LOGIN, "{\"status\":200,\"exception\":-13}");
		change.findViewById(R.id.mmxg_ok).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("登录失败！")));
		assertFalse(change.isFinishing());
		assertEquals("mima123", EncryptDecryptUtil.decrypt(prefs().getString("password", "")));
	}

	@Test
	public void explanationPages() {
		// Catid 383 serves the points page and 389 the risk page; the page text is wrapped by
		// page() so shown() can find it.
		portal.reply("m=content&c=index&a=lists&catid=383", page("积分怎么得"));
		portal.reply("m=content&c=index&a=lists&catid=389", page("风险提示"));
		MainActivity main = loggedInMenu();
		menu.findViewById(R.id.jife).performClick();
		// Tapping the points field in the header opens the explanation screen with id "1", which
		// loads the points page.
		WeiWanJieShaoActivity pages = follow(main, WeiWanJieShaoActivity.class);
		assertEquals("1", pages.getIntent().getStringExtra("id"));
		WebView content = (WebView) pages.findViewById(R.id.wv_wwjs_content);
		assertTrue(LooperIdling.idleUntil(() -> shown(content, "积分怎么得")));

		pages.findViewById(R.id.rbtn_wwjs_fx).performClick();
		assertTrue(LooperIdling.idleUntil(() -> shown(content, "风险提示")));
		// Switching tabs fetches the risk page with a GET.
		assertEquals("GET", portal.last("catid=389").method);

		// a reply without a record
		portal.reply("m=content&c=index&a=lists&catid=384", OK);
		// Id "2" loads from catid 384, whose reply has no record and so leads to the server-error
		// toast.
		Intent coins = new Intent().putExtra("id", "2");
		Robolectric.buildActivity(WeiWanJieShaoActivity.class, coins).setup();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("服务端异常！")));

		// opened without an id, it shows the points page
		WeiWanJieShaoActivity plain = Robolectric.buildActivity(WeiWanJieShaoActivity.class).setup().get();
		WebView points = (WebView) plain.findViewById(R.id.wv_wwjs_content);
		assertTrue(LooperIdling.idleUntil(() -> shown(points, "积分怎么得")));
	}

	@Test
	public void collectedGames() {
		// Page one of two holds games 11 and 12 and page two holds game 13; the hits reply is
		// needed for the row click at the end.
		portal.reply(GAMES, games(1, 2, "11", "12"));
		portal.reply(GAMES + "&page=2", games(2, 2, "13"));
		portal.reply("m=content&c=hits&a=android", OK);
		portal.reply("a=public_games_collect", OK);
		CollectionActivity collection = collection();
		ListView list = (ListView) collection.findViewById(R.id.list);
		assertTrue(LooperIdling.idleUntil(() -> rows(list) == 2));
		assertEquals("POST", portal.last(GAMES).method);
		// Gives the rows time to lay out before their texts are searched.
		LooperIdling.idleFor(100);
		assertNotNull(findText(list, "游戏11"));

		// Scrolls so the "load more" footer is laid out; clicking it fetches page two, and the
		// list grows from 2 rows to 3.
		list.scrollListBy(list.getHeight());
		findText(list, "查看更多").performClick();
		assertTrue(LooperIdling.idleUntil(() -> rows(list) == 3));
		assertEquals("2", portal.last(GAMES + "&page=2").param("page"));

		// The header button switches to edit mode, which shows each row's delete button.
		collection.findViewById(R.id.header_rightBtn).performClick();
		LooperIdling.idleFor(100);
		View row = row(list, "游戏12");
		View delete = row.findViewById(R.id.ib_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertTrue(LooperIdling.idleUntil(() -> rows(list) == 2));
		// Deleting game 12 sends gameid 12 with status 0 and removes the row, leaving games 11 and
		// 13.
		assertEquals("12", portal.last("a=public_games_collect").param("gameid"));
		assertEquals("0", portal.last("a=public_games_collect").param("status"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// Position 1 is the row for game 11, which both the hits request and the detail intent
		// name.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertTrue(LooperIdling.idleUntil(() -> portal.last("c=hits") != null));
		assertEquals("11", portal.last("c=hits").param("id"));
		// GameDetailActivity starts only after the hits request, so the test waits for the start
		// instead of reading it at once.
		Intent detail = waitStarted(collection);
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("id"));
	}

	@Test
	public void collectedNews() {
		// A games reply is still needed, since the collection screen opens on its games tab first.
		portal.reply(GAMES, games(1, 1, "11"));
		portal.reply(NEWS, news(1, 2, "21", "22"));
		portal.reply(NEWS + "&page=2", news(2, 2, "23"));
		portal.reply("a=public_news_collect", OK);
		CollectionActivity collection = collection();
		collection.findViewById(R.id.rbtn_new).performClick();
		// The news list is looked up repeatedly until it appears after the tab switch.
		assertTrue(LooperIdling.idleUntil(() -> collection.findViewById(R.id.plv_newsrecord_list) != null));
		PullToRefreshListView plv = (PullToRefreshListView) collection.findViewById(R.id.plv_newsrecord_list);
		ListView list = plv.getRefreshableView();
		assertTrue(LooperIdling.idleUntil(() -> rows(list) == 2));
		assertEquals("GET", portal.last(NEWS).method);
		LooperIdling.idleFor(100);

		// the list scrolled to its end stops there
		plv.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// An idle scroll state at the list's end loads page two, bringing the rows from 2 to 3.
		assertTrue(LooperIdling.idleUntil(() -> rows(list) == 3));

		collection.findViewById(R.id.header_rightBtn).performClick();
		LooperIdling.idleFor(100);
		View row = row(list, "新闻21");
		row.findViewById(R.id.iv_newsrecord_del).performClick();
		assertTrue(LooperIdling.idleUntil(() -> rows(list) == 2));
		// A news delete sends the news id as newId along with its catid.
		assertEquals("21", portal.last("a=public_news_collect").param("newId"));
		assertEquals("357", portal.last("a=public_news_collect").param("catid"));

		// Offsetting by the header count targets the first data row, news 22; this activity starts
		// synchronously and passes a fixed title.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Intent detail = shadowOf(collection).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("22", detail.getStringExtra("id"));
		assertEquals("新闻收藏", detail.getStringExtra("title"));
	}

	@Test
	public void collectionRefusals() {
		// A 500 reply to the games list shows the network-error toast as soon as the screen opens.
		portal.reply(GAMES, "{\"status\":500,\"exception\":0}");
		portal.reply(NEWS, news(1, 1, "21"));
		portal.reply("a=public_news_collect", "{\"status\":200,\"exception\":-99}");
		CollectionActivity collection = collection();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));

		collection.findViewById(R.id.rbtn_new).performClick();
		assertTrue(LooperIdling.idleUntil(() -> collection.findViewById(R.id.plv_newsrecord_list) != null));
		PullToRefreshListView plv = (PullToRefreshListView) collection.findViewById(R.id.plv_newsrecord_list);
		ListView list = plv.getRefreshableView();
		assertTrue(LooperIdling.idleUntil(() -> rows(list) == 1));
		LooperIdling.idleFor(100);
		// Page 1 of 1 is already the last page, so scrolling only shows the "no more data" toast.
		plv.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		collection.findViewById(R.id.header_rightBtn).performClick();
		LooperIdling.idleFor(100);
		row(list, "新闻21").findViewById(R.id.iv_newsrecord_del).performClick();
		// Exception -99 on a delete shows the not-logged-in toast and keeps the row.
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("您还未登陆！")));
		assertEquals(1, rows(list));
	}

	/** Logs in as the app does at start (stored login, refresh), and opens the right menu. */
	private MainActivity loggedInMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.header_rightBtn).performClick();
		menu = main.findViewById(R.id.frame_rightmenu);
		// The username appears once the login from stored credentials has completed, so later
		// steps see a logged-in user.
		assertTrue(LooperIdling.idleUntil(() -> "wanjia".equals(text(menu, R.id.username))));
		return main;
	}

	/**
	 * Opens personal data from the right menu and builds the activity that the menu item started.
	 */
	private PersonalDataActivity personalData() {
		MainActivity main = loggedInMenu();
		menu.findViewById(R.id.menu_gerenziliao).performClick();
		return follow(main, PersonalDataActivity.class);
	}

	/**
	 * Opens the collection screen from the right menu in the same way.
	 */
	private CollectionActivity collection() {
		MainActivity main = loggedInMenu();
		menu.findViewById(R.id.menu_shoucang).performClick();
		return follow(main, CollectionActivity.class);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the most recent started intent, checks its target class, and builds that activity
		// through setup with the same intent, as the framework would.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent waitStarted(Activity from) {
		// The one-element array lets the lambda keep the intent it found; polling stops at the
		// first started activity.
		Intent[] started = new Intent[1];
		assertTrue(LooperIdling.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
		return started[0];
	}

	/** Stops the stand-in's plain-http listener: only https requests arrive after it. */
	static void plainHttpOff(PortalServer portal) throws Exception {
		// Reaches the private field named server, a com.sun HttpServer, and stops it with a zero
		// delay so it does not wait for open exchanges.
		Field server = PortalServer.class.getDeclaredField("server");
		server.setAccessible(true);
		((HttpServer) server.get(portal)).stop(0);
	}

	/** A drag from the top of the view downwards, released far below. */
	static void pullDown(View view) {
		// Every event uses t for both its down time and event time; the moves run from y 30 to
		// 1190 in steps of 20, and the release comes at 1200.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 1200; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1200, 0));
	}

	private static int rows(ListView list) {
		// Returns -1 when there is no adapter yet, so "not loaded" differs from an empty list; for
		// example, 2 data rows plus 1 footer gives 2.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list's row that shows the text. */
	private static View row(ListView list, String text) {
		View view = findText(list, text);
		// Climbs from the matching text view until it reaches the list's direct child, which is
		// the row itself.
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static TextView findText(View view, String text) {
		// Searches depth-first in child order and returns the first match, or null when no view
		// shows the text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shown(WebView view, String text) {
		// Null when nothing has been loaded through loadDataWithBaseURL; otherwise it checks
		// whether the HTML contains the text.
		String data = shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
		return data != null && data.contains(text);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The same "default_user" file that setUp fills and the app reads at start to log in.
		return BaseApp.getInstance().getSharedPreferences("default_user", Context.MODE_PRIVATE);
	}

	private static String user(String point, String mobile) {
		// Only the points and the mobile vary; userid 42, username wanjia, amount 35 and code YQ42
		// are fixed, and the header and form assertions rely on them.
		return "{\"status\":200,\"exception\":0,\"record\":{\"userid\":\"42\",\"username\":\"wanjia\",\"point\":\"" + point
				+ "\",\"amount\":\"35\",\"invitationCode\":\"YQ42\",\"email\":\"wanjia@mail.example\",\"mobile\":\"" + mobile
				+ "\",\"address\":\"\",\"realName\":\"王小明\",\"zipCode\":\"100000\",\"icon\":\"\"}}";
	}

	private static String page(String content) {
		// Wraps the content in a paragraph inside the record's content field, which the
		// explanation screen displays.
		return "{\"status\":200,\"exception\":0,\"record\":{\"title\":\"说明\",\"content\":\"<p>" + content + "</p>\"}}";
	}

	private static String games(int page, int pages, String... ids) {
		// Each game row adds catid 169 and the star, type and description fields that the games
		// list displays.
		return list(page, pages, "游戏", "\"catid\":\"169\",\"stars\":\"4\",\"typename\":\"跑酷\",\"description\":\"好玩\"", ids);
	}

	private static String news(int page, int pages, String... ids) {
		// Each news row adds catid 357 and an update time.
		return list(page, pages, "新闻", "\"catid\":\"357\",\"updatatime\":\"2014-03-01\"", ids);
	}

	/** A list reply whose rows are titled title + id and carry the given fields. */
	private static String list(int page, int pages, String title, String fields, String... ids) {
		// Ids are joined with commas; page_size 2 and records 3 are fixed, so list(1, 2, "游戏", …,
		// "11", "12") returns rows 游戏11 and 游戏12 as page 1 of 2.
		StringBuilder rows = new StringBuilder();
		for (String id : ids) {
			rows.append(rows.length() == 0 ? "" : ",").append("{\"id\":\"" + id + "\",\"title\":\"" + title + id + "\"," + fields + "}");
		}
		return "{\"status\":200,\"exception\":0,\"recordset\":[" + rows + "],\"paging\":{\"page\":" + page
				+ ",\"page_size\":2,\"pages\":" + pages + ",\"records\":3}}";
	}
}
