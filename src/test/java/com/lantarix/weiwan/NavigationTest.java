/*
 * Drives MainActivity's shell and its launch advert against a local PortalServer. The menu test
 * needs no network: clicks change the sliding menu, the content fragment and the header title at
 * once, after at most one idle of the main looper. The advert tests queue a one-item advert list
 * for LAUNCH_AD, wait for rl_adview to show, then check the hit POST and the intent a tap starts.
 * The "myDate" value in the "default_user" preferences decides whether a later start asks for the
 * advert again.
 */
package com.lantarix.weiwan;

import static com.lantarix.weiwan.LooperIdling.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lantarix.weiwan.ui.EventDetailActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.StoreMainFragment;
import com.lantarix.weiwan.ui.SystemSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Issue 4, J01-J02: the main shell (left-menu items swap the content and the title, header buttons open
 * the menus, back closes an open menu) and the launch advert shown once a day.
 */
@RunWith(HttpClientTestRunner.class)
public class NavigationTest {

	/**
	 * LAUNCH_AD is the start-up advert list; HIT is the request each advert tap posts.
	 */
	private static final String LAUNCH_AD = "m=content&c=index&a=lists&catid=387&posid=59";
	private static final String HIT = "m=content&c=hits&a=android";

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
	public void menusOpenCloseAndSwapTheContent() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The content starts on the news screen with both menus closed.
		assertEquals(main.getString(R.string.title_news), title(main));
		assertFalse(main.getSlidingMenu().isMenuShowing());

		main.findViewById(R.id.header_leftBtn).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.rg_leftmenu_btns).isShown());

		main.findViewById(R.id.menu_left_store).performClick();
		// The idle lets the fragment transaction commit before the fragment and title are checked.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(main.getString(R.string.title_store), title(main));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StoreMainFragment);
		assertFalse(main.getSlidingMenu().isMenuShowing());

		main.findViewById(R.id.header_rightBtn).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.frame_rightmenu).isShown());
		// onKeyUp is called directly with BACK. It closes the open menu and leaves the content
		// shown.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.frame_container).isShown());

		main.findViewById(R.id.menu_left_settings).performClick();
		assertEquals(SystemSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchAdvertShownOncePerDayAndTapOpensItsScreen() {
		// The advert's sortId "3" with toId "2001" leads to EventDetailActivity with id "2001".
		portal.reply(LAUNCH_AD, ads("{\"id\":\"591\",\"thumb\":\"http://www.portal.example/ad591.jpg\",\"islink\":\"0\",\"sortId\":\"3\",\"toId\":\"2001\"}"));
		portal.reply(HIT, "{\"status\":200,\"exception\":0}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View advert = main.findViewById(R.id.rl_adview);
		assertTrue(idleUntil(() -> advert.getVisibility() == View.VISIBLE));

		main.findViewById(R.id.iv_adview).performClick();
		// peekNextStartedActivity does not take the intent off the queue, so it is still there
		// when checked after the hit fields.
		assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		PortalServer.Request hit = portal.last(HIT);
		assertEquals("POST", hit.method);
		assertEquals("591", hit.param("id"));
		assertEquals("387", hit.param("catid"));
		assertEquals("1", hit.param("typeid"));
		// imei and mac are BaseApp's static values, sent with each hit.
		assertEquals(BaseApp.imei, hit.param("imei"));
		assertEquals(BaseApp.macAddr, hit.param("mac"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("id"));

		// Closing hides the advert at once, but its animation keeps running. Idling 1000 ms lets
		// it finish before the tap test.
		main.findViewById(R.id.bt_close).performClick();
		assertEquals(View.GONE, advert.getVisibility());
		// once the closing animation has run out, a tap on the content no longer reaches the advert
		LooperIdling.idleFor(1000);
		// Clearing drops earlier requests, so assertNull below sees only what the centre tap
		// caused.
		portal.clear();
		View root = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f, 0));
		LooperIdling.idleFor(500);
		assertNull(portal.last(HIT));

		// a second start on the same day asks for no advert
		assertNotNull(BaseApp.getInstance().getSharedPreferences("default_user", Context.MODE_PRIVATE).getString("myDate", null));
		// myDate is stored once the advert has been shown. A second start the same day must then
		// send no LAUNCH_AD request.
		portal.clear();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting 1000 ms gives a LAUNCH_AD request, if any, time to be recorded.
		LooperIdling.idleFor(1000);
		assertNull(portal.last(LAUNCH_AD));
		assertEquals(View.GONE, again.findViewById(R.id.rl_adview).getVisibility());
	}

	@Test
	public void launchAdvertEmptyListStaysHiddenAndHitErrorsToast() {
		// ads("") yields an empty recordset. The advert is asked for but stays GONE.
		portal.reply(LAUNCH_AD, ads(""));
		MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(idleUntil(() -> portal.last(LAUNCH_AD) != null));
		LooperIdling.idleFor(500);
		assertEquals(View.GONE, empty.findViewById(R.id.rl_adview).getVisibility());

		// Replacing myDate with an earlier day makes the next start ask for the advert again,
		// since a test may already have stored today.
		BaseApp.getInstance().getSharedPreferences("default_user", Context.MODE_PRIVATE).edit().putString("myDate", "2014-2-6").commit();
		portal.reply(LAUNCH_AD, ads("{\"id\":\"591\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"1\",\"toId\":\"1001\"}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(idleUntil(() -> main.findViewById(R.id.rl_adview).getVisibility() == View.VISIBLE));
		// Status 200 with exception -24 and then status 500 each end in their own toast. Neither
		// tap starts an activity.
		portal.reply(HIT, "{\"status\":200,\"exception\":-24}");
		main.findViewById(R.id.iv_adview).performClick();
		assertTrue(idleUntil(() -> "参数有误！".equals(ShadowToast.getTextOfLatestToast())));
		portal.reply(HIT, "{\"status\":500,\"exception\":0}");
		main.findViewById(R.id.iv_adview).performClick();
		assertTrue(idleUntil(() -> "服务器异常！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void advertOfUnknownCategoryOpensNothing() {
		// sortId "7" for the launch advert and an empty sortId for the left-menu advert. Both taps
		// still send hits, but neither opens a screen.
		portal.reply(LAUNCH_AD, ads("{\"id\":\"592\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"7\",\"toId\":\"3001\"}"));
		portal.reply("catid=387&posid=49", ads("{\"id\":\"493\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"\",\"toId\":\"3002\"}"));
		portal.reply(HIT, "{\"status\":200,\"exception\":0}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(idleUntil(() -> main.findViewById(R.id.rl_adview).getVisibility() == View.VISIBLE));
		main.findViewById(R.id.iv_adview).performClick();
		// Waits until the portal has recorded a request matching id=592, showing the hit was sent
		// before checking that nothing started.
		assertTrue(idleUntil(() -> portal.last("id=592") != null));
		LooperIdling.idleFor(300);

		main.findViewById(R.id.header_leftBtn).performClick();
		View leftAd = main.findViewById(R.id.iv_leftmenu_ad);
		// The left advert gets its click listener only once its reply is handled, so the test
		// waits for that listener.
		assertTrue(idleUntil(leftAd::hasOnClickListeners));
		leftAd.performClick();
		assertTrue(idleUntil(() -> portal.last("id=493") != null));
		LooperIdling.idleFor(300);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Wraps one advert object, or none when ad is empty, into a single-page list reply.
	 */
	private static String ads(String ad) {
		return "{\"status\":200,\"exception\":0,\"recordset\":[" + ad + "],\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":1}}";
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.header_title)).getText().toString();
	}
}
