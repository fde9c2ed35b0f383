/*
 * Runs the play-partner suggestion screen and the nearby-people screen against a local
 * PortalServer, which answers each request pattern with queued JSON and records every request for
 * later checks. setUp starts a fresh server and puts a fixed User on the BaseApp singleton, and
 * tearDown stops the server. Each test queues its replies before it builds the activity. It then
 * waits with LooperIdling.idleUntil, because the replies are handled on the main looper only while
 * that looper is idled. For the nearby tests, place seeds the shadowed LocationManager's last
 * known GPS fix before the activity starts, and shows searches the visible view tree for an exact
 * text.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.ui.FriendSayHiActivity;
import com.lantarix.weiwan.ui.FriendUserInfoActivity;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.ui.GameHuoBanTuiJianActivity;
import com.lantarix.weiwan.ui.NearByActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Issue 7, J30 play-partner suggestions and J31 people nearby (the Baidu stand-in hands on
 * Android's last known location).
 */
@RunWith(HttpClientTestRunner.class)
public class GamePlayersJobsTest {

	/**
	 * Request patterns the portal matches replies against. PARTNERS feeds the suggestion list,
	 * PLACE receives the user's coordinates and NEAR returns the nearby list.
	 */
	private static final String PARTNERS = "m=member&c=friendpos&a=load_data";
	private static final String PLACE = "m=member&c=app&a=setLongitudeLatitude";
	private static final String NEAR = "m=member&c=near&a=load_data";
	/**
	 * One-row partner reply whose single %s fills isFriend. With "1" the row shows and rl_empty is
	 * GONE; with "0" the test expects the empty hint instead. Its stars value "8" is what later
	 * appears as 4.0.
	 */
	private static final String PARTNER = "{\"status\":200,\"exception\":0,\"record\":{\"isFriend\":\"%s\",\"lists\":[{\"id\":\"77\","
			+ "\"catid\":\"169\",\"title\":\"星际守卫\",\"stars\":\"8\",\"userid\":\"9\",\"username\":\"xiaoming\",\"typename\":\"策略\","
			+ "\"description\":\"守卫星球\",\"content\":\"一起开黑\",\"amrUrl\":\"\",\"amrTime\":\"\",\"icon\":\"\",\"thumb\":\"\"}]}}";

	/**
	 * A new server for each test, stopped in tearDown, so replies and recorded requests never
	 * carry over between tests.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		// A non-null BaseApp.user with id 42 is in place before any screen starts.
		User user = new User();
		user.userid = "42";
		user.username = "wanjia";
		BaseApp.getInstance().user = user;
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void suggestsPlayPartners() {
		// Queued before the activity is built, so the reply is ready whenever the screen sends its
		// first request.
		portal.reply(PARTNERS, String.format(PARTNER, "1"));
		Activity activity = Robolectric.buildActivity(GameHuoBanTuiJianActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// idleUntil returns false after about 10 s, so a reply that never lands fails here rather
		// than hanging the test.
		assertTrue(LooperIdling.idleUntil(() -> shows(root, "xiaoming")));
		assertEquals("POST", portal.last(PARTNERS).method);
		assertTrue(shows(root, "一起开黑"));
		assertTrue(shows(root, "星际守卫"));
		// The stars value "8" from the reply is shown as 4.0, half of the portal's number.
		assertTrue(shows(root, "星级:4.0"));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_empty).getVisibility());

		activity.findViewById(R.id.iv_usericon).performClick();
		// getNextStartedActivity takes the recorded intent off the queue, so each later click is
		// checked against its own intent.
		Intent user = shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendUserInfoActivity.class.getName(), user.getComponent().getClassName());
		// userid "9" and isFriend "1" arrive as long extras, not strings.
		assertEquals(9L, user.getLongExtra("id", 0));
		assertEquals(1L, user.getLongExtra("isFriend", 0));

		activity.findViewById(R.id.ly_game).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("77", game.getStringExtra("id"));
		// The hit request is sent off the main thread after the game row is tapped, so the test
		// waits for it before checking which host it reached.
		assertTrue(LooperIdling.idleUntil(() -> portal.last("m=content&c=hits&a=android") != null));
		assertEquals("www.gamehub.example", portal.last("m=content&c=hits&a=android").host);
	}

	@Test
	public void partnerHintWithoutFriendsAndFailure() {
		// With isFriend "0" the same row data leads to the empty hint, whose tv_top text is
		// checked by its opening words.
		portal.reply(PARTNERS, String.format(PARTNER, "0"));
		Activity activity = Robolectric.buildActivity(GameHuoBanTuiJianActivity.class).setup().get();
		View hint = activity.findViewById(R.id.rl_empty);
		assertTrue(LooperIdling.idleUntil(() -> hint.getVisibility() == View.VISIBLE));
		assertTrue(((TextView) activity.findViewById(R.id.tv_top)).getText().toString().startsWith("你还没有找到小玩伴呢"));

		// A status 500 reply for the same pattern, then a second activity. Only the error toast is
		// awaited, not any view of that activity.
		portal.reply(PARTNERS, "{\"status\":500,\"exception\":0}");
		Robolectric.buildActivity(GameHuoBanTuiJianActivity.class).setup();
		assertTrue(LooperIdling.idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void partnerFailedRefreshEnds() {
		portal.reply(PARTNERS, String.format(PARTNER, "1"));
		Activity activity = Robolectric.buildActivity(GameHuoBanTuiJianActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		assertTrue(LooperIdling.idleUntil(() -> shows(root, "xiaoming")));

		portal.reply(PARTNERS, "{\"status\":500,\"exception\":0}");
		// The refresh is started by a real drag on the PullToRefreshListView rather than by a
		// direct call.
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.huobantuijian_list);
		// DOWN at y=10, then 60 MOVE events 10 px and 10 ms apart up to y=610, then UP at 700 ms:
		// a 600 px downward drag.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 60; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		// Two requests means the first load plus the refresh. The toast shows the refresh got the
		// 500 reply.
		assertTrue(LooperIdling.idleUntil(() -> portal.requests().size() == 2 && "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		// An extra 300 ms lets the failure handling run out before checking that the spinner
		// stopped.
		LooperIdling.idleFor(300);
		assertFalse(pull.isRefreshing());
	}

	/**
	 * The activity is created, started, resumed and paused, then resumed and made visible again.
	 * The nearby list must still load after this second resume.
	 */
	@Test
	public void nearbyLoadsAfterPauseBeforeTheFix() {
		// PLACE must succeed before NEAR matters. The refused case below shows NEAR is never asked
		// when PLACE fails.
		portal.reply(PLACE, "{\"status\":200,\"exception\":0}");
		portal.reply(NEAR, "{\"status\":200,\"exception\":0,\"recordset\":[{\"userid\":\"9\",\"username\":\"xiaoming\",\"distance\":\"300米\","
				+ "\"isGreet\":\"0\",\"icon\":\"\",\"collectList\":[]}],\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":1}}");
		place(31.2304, 121.4737);
		ActivityController<NearByActivity> controller = Robolectric.buildActivity(NearByActivity.class).create().start().resume().pause();
		controller.resume().visible();
		View root = controller.get().getWindow().getDecorView();
		assertTrue(LooperIdling.idleUntil(() -> shows(root, "xiaoming")));
	}

	@Test
	public void listsPeopleNearby() {
		portal.reply(PLACE, "{\"status\":200,\"exception\":0}");
		portal.reply(NEAR, "{\"status\":200,\"exception\":0,\"recordset\":[{\"userid\":\"9\",\"username\":\"xiaoming\",\"distance\":\"300米\","
				+ "\"isGreet\":\"0\",\"icon\":\"\",\"collectList\":[{\"id\":\"77\",\"catid\":\"169\",\"title\":\"星际守卫\",\"stars\":\"4\","
				+ "\"typename\":\"策略\",\"thumb\":\"\"}]}],\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":1}}");
		place(31.2304, 121.4737);
		NearByActivity activity = Robolectric.buildActivity(NearByActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		assertTrue(LooperIdling.idleUntil(() -> shows(root, "xiaoming")));

		// The coordinates come back as the exact decimal strings given to place, posted to PLACE,
		// while NEAR is fetched with GET.
		PortalServer.Request place = portal.last(PLACE);
		assertEquals("POST", place.method);
		assertEquals("31.2304", place.param("latitude"));
		assertEquals("121.4737", place.param("longitude"));
		assertEquals("GET", portal.last(NEAR).method);
		assertTrue(shows(root, "300米"));
		assertTrue(shows(root, "星际守卫"));

		// ib_add opens the greeting screen with the row's userid "9" as a string extra, unlike the
		// long id used by the partner screen.
		activity.findViewById(R.id.ib_add).performClick();
		Intent hi = shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendSayHiActivity.class.getName(), hi.getComponent().getClassName());
		assertEquals("9", hi.getStringExtra("id"));

		// ib_delete empties the list; the adapter count reaching 0 is awaited since removal may
		// follow a request.
		activity.findViewById(R.id.ib_delete).performClick();
		ListView list = (ListView) activity.findViewById(R.id.nearby_list);
		assertTrue(LooperIdling.idleUntil(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void nearbyPlaceRefused() {
		// Status 200 with exception -24 is a refusal: it toasts and the nearby list is never
		// requested.
		portal.reply(PLACE, "{\"status\":200,\"exception\":-24}");
		place(31.2304, 121.4737);
		Robolectric.buildActivity(NearByActivity.class).setup();
		assertTrue(LooperIdling.idleUntil(() -> "参数错误！".equals(ShadowToast.getTextOfLatestToast())));
		// Idling 300 ms more gives a late NEAR request time to be recorded, so assertNull really
		// shows none was sent.
		LooperIdling.idleFor(300);
		assertNull(portal.last(NEAR));
	}

	/**
	 * Builds a GPS Location with the given coordinates and sets it as the last known GPS fix of
	 * the app's shadowed LocationManager. It must run before the activity is built.
	 */
	private static void place(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager manager = (LocationManager) BaseApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Whether a shown TextView under root has this text. */
	private static boolean shows(View root, String text) {
		// isShown also checks ancestors, so text inside any hidden or GONE branch never counts.
		if (!root.isShown()) {
			return false;
		}
		// The whole text must match exactly. The depth-first search stops at the first TextView
		// that does.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
