/*
 * Checks BaseApp.refreshUserData, which posts the stored login again and sets BaseApp.user from
 * the reply. storeLogin writes encrypted credentials into the "default_user" preferences first.
 * reflash then calls refreshUserData with its own main-looper Handler and polls the looper until a
 * message arrives. The tests check the request the PortalServer recorded, the message's what and
 * obj, and the resulting user. The refused case also checks how MainActivity's right menu shows a
 * logged-out user.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.utils.EncryptDecryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import portal.PortalServer;

/**
 * Issue 2: the stored login (prefs "default_user", encrypted the way LoginActivity stores it) is
 * posted again by BaseApp.refreshUserData, and BaseApp.user is set from the reply.
 */
@RunWith(HttpClientTestRunner.class)
public class LoginAtStartTest {

	/**
	 * Request pattern of the login call the portal answers.
	 */
	private static final String LOGIN = "m=member&c=app&a=login";
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void storedLoginSetsUser() throws Exception {
		// Queued before storeLogin and reflash, since refreshUserData sends the request as soon as
		// it is called.
		portal.reply(LOGIN, "{\"status\":200,\"exception\":0,\"record\":{\"userid\":\"42\",\"username\":\"wanjia\",\"point\":\"120\",\"amount\":\"35\",\"email\":\"wanjia@mail.example\"}}");
		storeLogin("wanjia", "mima123");

		// 201 is an arbitrary what value that must come back unchanged in the reply message.
		Message msg = reflash(201);

		PortalServer.Request request = portal.last(LOGIN);
		assertEquals("POST", request.method);
		// The portal receives the plain username and password, although the preferences hold
		// encrypted values, so the stored values are decrypted before posting.
		assertEquals("wanjia", request.param("username"));
		assertEquals("mima123", request.param("password"));
		assertEquals(201, msg.what);
		// obj carries the reply's exception code: 0 here, and -13 in the refused case below.
		assertEquals(0, msg.obj);
		User user = BaseApp.getInstance().user;
		assertNotNull(user);
		assertEquals("42", user.userid);
		assertEquals("wanjia", user.username);
		assertEquals("120", user.point);
		assertEquals("35", user.amount);
		assertEquals("wanjia@mail.example", user.email);
	}

	/**
	 * Status 200 with exception -13 is a refusal: the code reaches the handler and BaseApp.user
	 * stays null.
	 */
	@Test
	public void refusedLoginLeavesUserNull() throws Exception {
		portal.reply(LOGIN, "{\"status\":200,\"exception\":-13}");
		storeLogin("wanjia", "falsch");

		Message msg = reflash(2);

		assertEquals("falsch", portal.last(LOGIN).param("password"));
		assertEquals(-13, msg.obj);
		assertNull(BaseApp.getInstance().user);

		// at start the right menu shows logged out
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the right menu and waiting for top1 to be visible and top2 GONE is how the
		// logged-out state is checked.
		main.findViewById(R.id.header_rightBtn).performClick();
		View menu = main.findViewById(R.id.frame_rightmenu);
		assertTrue(LooperIdling.idleUntil(() -> menu.findViewById(R.id.top1).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, menu.findViewById(R.id.top2).getVisibility());

		// a pull-down refresh of a user logged in before is refused too: the spinner stops
		BaseApp.getInstance().user = new User();
		// BaseApp.user was just set to an empty User, so the pull refreshes as a logged-in user.
		// The same -13 reply then stops the spinner and clears the user.
		PullToRefreshScrollView scroll = menu.findViewById(R.id.sv_rightmenu_scrollView);
		PersonalCentreJobsTest.pullDown(scroll);
		assertTrue(LooperIdling.idleUntil(() -> !scroll.isRefreshing()));
		assertNull(BaseApp.getInstance().user);
	}

	/** As LoginActivity does after a successful login. */
	private void storeLogin(String username, String password) {
		// Writes the values as LoginActivity does, so refreshUserData finds them where it reads
		// them.
		BaseApp app = BaseApp.getInstance();
		app.getSharedPreferences("default_user", Context.MODE_PRIVATE).edit()
				.putString("username", EncryptDecryptUtil.encrypt(username))
				.putString("password", EncryptDecryptUtil.encrypt(password))
				.commit();
		// The stored password differs from the plain one, proving encryption took place before the
		// commit.
		assertNotEquals(password, app.getSharedPreferences("default_user", Context.MODE_PRIVATE).getString("password", ""));
	}

	/** Calls refreshUserData and waits (at most ~10 s) for the handler's message. */
	private Message reflash(int what) throws InterruptedException {
		// A one-element array lets the anonymous Handler hand its message out to this method.
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the original once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		};
		BaseApp.getInstance().refreshUserData(handler, what);
		// 200 rounds of idle plus 50 ms sleep cap the wait at about 10 s.
		for (int i = 0; i < 200 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails with a message when no reply came, rather than returning null to the caller.
		assertNotNull("no reply message", got[0]);
		return got[0];
	}
}
