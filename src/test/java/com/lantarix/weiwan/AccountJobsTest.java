/*
 * Drives the account screens under Robolectric against a local PortalServer, which answers each
 * request by a query fragment and records what it received. Each test queues replies with
 * portal.reply, clicks through the real activities, then waits with LooperIdling until the
 * asynchronous request has landed. Only then does it check the recorded request, the latest toast,
 * the "default_user" preferences and BaseApp's user. follow chains the screens by rebuilding the
 * next activity from the Intent the previous one started, so each step depends on the click before
 * it. setUp starts a fresh server for each test and tearDown stops it.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.lantarix.weiwan.ui.FindPasswordActivity;
import com.lantarix.weiwan.ui.LoginActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.RegisterFirstActivity;
import com.lantarix.weiwan.ui.RegisterSecondActivity;
import com.lantarix.weiwan.ui.RegisterThreeActivity;
import com.lantarix.weiwan.ui.WeiBoBandDingActivity;
import com.lantarix.weiwan.utils.EncryptDecryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Issue 10, account jobs: log in from the right menu (J47), register in three steps (J48), find a lost
 * password (J49), log out (J50), bind Weibo accounts (J57), and the refusals these jobs check.
 */
@RunWith(HttpClientTestRunner.class)
public class AccountJobsTest {

	/**
	 * Query fragment that portal.reply and portal.last match the login request by; other tests key
	 * on shorter fragments such as "a=register".
	 */
	private static final String LOGIN = "m=member&c=app&a=login";
	/**
	 * Reply for a successful login: status 200 with exception 0 counts as success. The record's
	 * username and point feed the right-menu header, where point 120 shows as "120\n积分".
	 */
	private static final String USER = "{\"status\":200,\"exception\":0,\"record\":{\"userid\":\"42\",\"username\":\"wanjia\",\"point\":\"120\",\"amount\":\"35\",\"email\":\"wanjia@mail.example\"}}";
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test keeps queued replies and recorded requests from leaking between
		// tests.
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void loginFromRightMenu() {
		// The reply must be queued before the click, because the request goes out asynchronously
		// as soon as the button is pressed.
		portal.reply(LOGIN, USER);
		MainActivity main = openRightMenu();
		View menu = main.findViewById(R.id.frame_rightmenu);
		// top1 is the logged-out header, shown before any login.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.top1).getVisibility());

		menu.findViewById(R.id.click_text).performClick();
		// The menu's login text must have started LoginActivity, otherwise follow fails with
		// "nothing started".
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.usernameText, "wanjia");
		type(login, R.id.passwordText, "mima123");
		login.findViewById(R.id.loginBtn).performClick();

		// The login screen finishes only after a successful reply, so waiting on isFinishing also
		// waits for the request to complete.
		assertTrue(LooperIdling.idleUntil(login::isFinishing));
		PortalServer.Request request = portal.last(LOGIN);
		assertEquals("POST", request.method);
		assertEquals("wanjia", request.param("username"));
		assertEquals("mima123", request.param("password"));
		assertEquals("用户登录成功！", ShadowToast.getTextOfLatestToast());
		String stored = prefs().getString("password", "");
		// The password is stored encrypted, never empty and never as the typed text; decrypting it
		// must give back the original.
		assertFalse(stored.isEmpty() || stored.equals("mima123"));
		assertEquals("mima123", EncryptDecryptUtil.decrypt(stored));
		assertEquals("wanjia", EncryptDecryptUtil.decrypt(prefs().getString("username", "")));
		assertEquals("wanjia", BaseApp.getInstance().user.username);
		// the "suceessLogin" broadcast switched the right menu to the logged-in header
		assertTrue(LooperIdling.idleUntil(() -> menu.findViewById(R.id.top2).getVisibility() == View.VISIBLE));
		assertEquals("wanjia", text(menu, R.id.username));
		// The points line is the record's point value, 120, followed by a newline and the label.
		assertEquals("120\n积分", text(menu, R.id.jife));
	}

	@Test
	public void wrongPasswordKeepsLoggedOut() throws Exception {
		PersonalCentreJobsTest.plainHttpOff(portal); // the login goes over https
		// Exception code -13 is the one the screen turns into the wrong-password toast.
		portal.reply(LOGIN, "{\"status\":200,\"exception\":-13}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameText, "wanjia");
		type(login, R.id.passwordText, "falsch");
		login.findViewById(R.id.loginBtn).performClick();

		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("密码错误！")));
		assertFalse(login.isFinishing());
		// A refused login leaves no user in BaseApp and no stored username.
		assertNull(BaseApp.getInstance().user);
		assertEquals("", prefs().getString("username", ""));

		// a server error ends at its toast
		portal.reply(LOGIN, "{\"status\":500,\"exception\":0}");
		login.findViewById(R.id.loginBtn).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		assertFalse(login.isFinishing());
		// showedToast looks at every toast shown so far, so this proves success was never
		// announced during either attempt.
		assertFalse(ShadowToast.showedToast("用户登录成功！"));
		assertEquals("", prefs().getString("username", ""));
	}

	@Test
	public void failedLoginShowsNoSuccess() {
		// No login reply is queued here, so the first request fails.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameText, "wanjia");
		type(login, R.id.passwordText, "mima123");
		// the request fails (no reply): its failure shows and the dialog closes
		login.findViewById(R.id.loginBtn).performClick();
		// A progress dialog is up while the request is pending.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// an exception code the screen does not name is a failure too
		portal.reply(LOGIN, "{\"status\":200,\"exception\":-20}");
		login.findViewById(R.id.loginBtn).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("登录失败！")));
		assertFalse(login.isFinishing());
		assertFalse(ShadowToast.showedToast("用户登录成功！"));
		assertNull(BaseApp.getInstance().user);
		assertEquals("", prefs().getString("password", ""));
		// A failed login sends no broadcast, unlike the successful one that updates the right
		// menu.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void registerInThreeSteps() {
		// Both replies are queued because a successful registration is followed at once by a login
		// with the same credentials.
		portal.reply("m=member&c=app&a=register", "{\"status\":200,\"exception\":0,\"record\":{\"userid\":\"77\",\"username\":\"xinren\"}}");
		portal.reply(LOGIN, "{\"status\":200,\"exception\":0,\"record\":{\"userid\":\"77\",\"username\":\"xinren\",\"email\":\"xinren@mail.example\"}}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registerBtn).performClick();

		// Each registration step passes its fields on in the Intent, and follow rebuilds the next
		// screen with that Intent.
		RegisterFirstActivity first = follow(login, RegisterFirstActivity.class);
		type(first, R.id.usernameText, "xinren");
		first.findViewById(R.id.nextBtn).performClick();
		RegisterSecondActivity second = follow(first, RegisterSecondActivity.class);
		type(second, R.id.emailText, "xinren@mail.example");
		second.findViewById(R.id.nextBtn).performClick();
		RegisterThreeActivity three = follow(second, RegisterThreeActivity.class);
		type(three, R.id.passwordText, "mima456");
		type(three, R.id.yaoqingmaText, "YQ42");
		three.findViewById(R.id.nextBtn).performClick();

		// The alert dialog appears only after both registration and the follow-up login have
		// succeeded.
		assertTrue(LooperIdling.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		PortalServer.Request request = portal.last("a=register");
		// Registration goes to the site host, not the portal host.
		assertEquals("www.appsite.example", request.host);
		assertEquals("xinren", request.param("username"));
		assertEquals("xinren@mail.example", request.param("email"));
		assertEquals("mima456", request.param("password"));
		assertEquals("YQ42", request.param("yaoqingma"));
		// the new account is logged in with the stored credentials
		assertEquals("mima456", portal.last(LOGIN).param("password"));
		assertEquals("mima456", EncryptDecryptUtil.decrypt(prefs().getString("password", "")));
		assertEquals("xinren", BaseApp.getInstance().user.username);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message view shows the new username.
		assertEquals("您的用户名是： xinren", text(dialog.getWindow().getDecorView(), R.id.message1));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(LooperIdling.idleUntil(three::isFinishing));
		// Pressing OK finishes the last step; the first recorded broadcast is the login broadcast
		// with flag "success".
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("suceessLogin", broadcast.getAction());
		assertEquals("success", broadcast.getStringExtra("flag"));
	}

	@Test
	public void registerRefusals() {
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		first.findViewById(R.id.nextBtn).performClick();
		assertEquals("请填写用户名！", ShadowToast.getTextOfLatestToast());
		// An empty username is refused before any next screen is started.
		assertNull(shadowOf(first).getNextStartedActivity());

		// One Intent is reused and extended step by step, carrying the extras the earlier screens
		// would pass.
		Intent withName = new Intent().putExtra("username", "xinren");
		RegisterSecondActivity second = Robolectric.buildActivity(RegisterSecondActivity.class, withName).setup().get();
		second.findViewById(R.id.nextBtn).performClick();
		assertEquals("请填写邮箱！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(second).getNextStartedActivity());

		withName.putExtra("email", "xinren@mail.example");
		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class, withName).setup().get();
		three.findViewById(R.id.nextBtn).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Idling 300 ms gives any wrongly sent request time to arrive before checking that none
		// was sent.
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=register"));

		type(three, R.id.passwordText, "mima456");
		// Exception -1 means the username already exists.
		portal.reply("a=register", "{\"status\":200,\"exception\":-1}");
		three.findViewById(R.id.nextBtn).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("用户名已经存在！")));
		portal.reply("a=register", "{\"status\":500,\"exception\":0}");
		three.findViewById(R.id.nextBtn).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		// Failed registrations store nothing and never go on to log in.
		assertEquals("", prefs().getString("username", ""));
		assertNull(portal.last(LOGIN));

		// registered, but the login that follows is refused: no user to show
		portal.reply("a=register", "{\"status\":200,\"exception\":0}");
		portal.reply(LOGIN, "{\"status\":200,\"exception\":-14}");
		three.findViewById(R.id.nextBtn).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("登录失败！")));
		// With the login refused, no success dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void findLostPassword() {
		// Exception -21 is the unknown-user reply.
		portal.reply("a=public_forget_password", "{\"status\":200,\"exception\":-21}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.findPasswordText).performClick();
		FindPasswordActivity find = follow(login, FindPasswordActivity.class);
		type(find, R.id.emailText, "wanjia@mail.example");

		find.findViewById(R.id.findpasswordBtn).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("用户不存在！")));
		assertFalse(find.isFinishing());

		portal.reply("a=public_forget_password", "{\"status\":200,\"exception\":0}");
		find.findViewById(R.id.findpasswordBtn).performClick();
		// A successful request finishes the screen and returns to LoginActivity.
		assertTrue(LooperIdling.idleUntil(find::isFinishing));
		assertEquals("wanjia@mail.example", portal.last("a=public_forget_password").param("email"));
		assertEquals("邮件已发送到指定邮箱请注意查收！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsUserAndCookies() {
		portal.reply(LOGIN, USER);
		// Exception -99 is the not-logged-in reply: the logout is refused, and the user and header
		// stay.
		portal.reply("a=logout", "{\"status\":200,\"exception\":-99}");
		// The stored credentials make MainActivity log in on start, so the menu shows the user
		// once USER is served.
		storeLogin();
		MainActivity main = openRightMenu();
		View menu = main.findViewById(R.id.frame_rightmenu);
		assertTrue(LooperIdling.idleUntil(() -> "wanjia".equals(text(menu, R.id.username))));

		menu.findViewById(R.id.menu_logout).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("还未登录 ！")));
		assertNotNull(BaseApp.getInstance().user);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.top2).getVisibility());

		// The cookie is set so the successful logout can be shown to clear it.
		CookieManager.getInstance().setCookie("http://www.portal.example/", "PHPSESSID=abc");
		portal.reply("a=logout", "{\"status\":200,\"exception\":0}");
		menu.findViewById(R.id.menu_logout).performClick();
		assertTrue(LooperIdling.idleUntil(() -> ShadowToast.showedToast("退出成功 ！")));
		// Logout is sent as GET, unlike the POSTed login.
		assertEquals("GET", portal.last("a=logout").method);
		assertNull(BaseApp.getInstance().user);
		assertEquals("", prefs().getString("username", ""));
		assertEquals("", prefs().getString("password", ""));
		assertNull(CookieManager.getInstance().getCookie("http://www.portal.example/"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.top1).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.top2).getVisibility());
	}

	@Test
	public void weiboBindingFailsAndStoresNothing() {
		// A preset Tencent binding in preferences, which the binding screen reads on start.
		prefs().edit().putBoolean("flag_tenxun", true).putString("str_tenxun", "腾讯玩家").commit();
		MainActivity main = openRightMenu();
		main.findViewById(R.id.frame_rightmenu).findViewById(R.id.menu_weibobangding).performClick();
		WeiBoBandDingActivity bind = follow(main, WeiBoBandDingActivity.class);
		assertEquals("腾讯玩家", text(bind.getWindow().getDecorView(), R.id.tv_tenxun));

		// the sign-in stand-in never grants: the failure shows, Sina stays unbound and nothing is stored
		bind.findViewById(R.id.tv_sina).performClick();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals("未授权", text(bind.getWindow().getDecorView(), R.id.tv_sina));
		assertFalse(prefs().contains("flag_sina"));
		assertFalse(prefs().contains("str_sina"));

		// unbinding Tencent is refused as well, and the binding stays
		bind.findViewById(R.id.tv_tenxun).performClick();
		// Tapping a bound account tries to unbind it; the refusal leaves both the label and the
		// preference flag in place.
		assertEquals("删除失败.", ShadowToast.getTextOfLatestToast());
		assertEquals("腾讯玩家", text(bind.getWindow().getDecorView(), R.id.tv_tenxun));
		assertTrue(prefs().getBoolean("flag_tenxun", false));
	}

	/**
	 * Builds the main screen, opens the right menu from the header button and idles 100 ms for the
	 * menu to open.
	 */
	private MainActivity openRightMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.header_rightBtn).performClick();
		LooperIdling.idleFor(100);
		return main;
	}

	/** Builds the activity that from started last, with the Intent it passed. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent it returns, so each call consumes one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The same private preferences file the app keeps the login in.
		return BaseApp.getInstance().getSharedPreferences("default_user", Context.MODE_PRIVATE);
	}

	/** As LoginActivity stores a successful login. */
	private static void storeLogin() {
		// Encrypted with the same utility the app decrypts with, so the stored login is accepted
		// at start.
		prefs().edit().putString("username", EncryptDecryptUtil.encrypt("wanjia"))
				.putString("password", EncryptDecryptUtil.encrypt("mima123")).commit();
	}
}
