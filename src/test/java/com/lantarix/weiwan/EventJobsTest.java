/*
 * Exercises the events features end to end under Robolectric. Each test starts a PortalServer and
 * pairs query fragments with JSON bodies built by event, comment, detail and list. It then drives
 * MainActivity's side menus and the event screens with clicks, key events and synthetic touches.
 * Assertions read what rows show through rowOf and texts, which walk only visible views, and read
 * the requests the portal received; most of them therefore wait on the main looper with idleUntil.
 * Login is simulated by setting BaseApp's user, praises are checked in the eventPraise table, and
 * the voice recorder is reached through reflection.
 */
package com.lantarix.weiwan;

import static com.lantarix.weiwan.LooperIdling.idleUntil;
import static com.lantarix.weiwan.PortalReplies.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.ui.EventCommentActivity;
import com.lantarix.weiwan.ui.EventDetailActivity;
import com.lantarix.weiwan.ui.EventDetailJoinActivity;
import com.lantarix.weiwan.ui.EventRecorddetailActivity;
import com.lantarix.weiwan.ui.EventsRecordActivity;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.ui.LoginActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.NeedGiftActivity;
import com.lantarix.weiwan.utils.SQLiteHelper;
import com.lantarix.weiwan.utils.SoundMeter;
import com.lantarix.weiwan.webviewUtils.MyWebChromeClient;
import com.lantarix.weiwan.webviewUtils.MyWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/**
 * Issue 6, events J10-J17: the events list (sort, search, paging, praise), event detail and its game
 * link, joining, comments (text and voice), my event records, one record's page and asking for a gift.
 */
@RunWith(HttpClientTestRunner.class)
public class EventJobsTest {

	/**
	 * Query fragment for the events list in category 168. Replies are registered against it,
	 * sometimes with sort, search or page parameters appended for a narrower request.
	 */
	private static final String LIST = "m=content&c=index&a=lists&catid=168";
	private static final String DETAIL = "m=content&c=index&a=show&catid=168";
	private static final String COMMENTS = "m=comment&c=app&a=init&commentid=c2001";
	private static final String POST_COMMENT = "m=comment&c=app&a=post&commentid=c2001";
	private static final String RECORDS = "m=scratch&c=index&a=getUserScratchList";
	private static final String GIFT_REPLIES = "m=package&c=index&a=show_content";
	/**
	 * Success body: status 200 with exception 0. Other statuses and negative exception codes drive
	 * the failure tests below.
	 */
	private static final String OK = "{\"status\":200,\"exception\":0}";

	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		// EventsRecordActivity.isbj is static and outlives any one activity. It is reset here so
		// one test's value cannot reach the next.
		EventsRecordActivity.isbj = false;
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp, even when the test failed.
		portal.stop();
	}

	@Test
	public void eventsListSortsSearchesPagesAndOpensDetail() {
		// The first argument of list governs paging. The search reply passes 2, so scrolling to
		// the end fetches page 2; the single-page reply in eventsListRefusesEmptySearch passes 1
		// and gets the no-more-data toast instead.
		portal.reply(LIST, list(2, event("2001", "暑期签到送好礼", "3"), event("2002", "新手礼包限时领取", "2")));
		portal.reply(LIST + "&sortId=1", list(1, event("2003", "充值赠品", "1")));
		portal.reply(LIST + "&searchWord=礼包", list(2, event("2002", "新手礼包限时领取", "2")));
		portal.reply(LIST + "&searchWord=礼包&page=2", list(1, event("2004", "礼包第二页", "1")));
		MainActivity main = openEventList();
		ListView lv = eventList(main);
		assertTrue(idleUntil(() -> shows(lv, "暑期签到送好礼") && shows(lv, "新手礼包限时领取")));
		// A positive width shows the row was laid out, not just inflated.
		assertTrue(rowOf(lv, "暑期签到送好礼").findViewById(R.id.tv_event_title).getWidth() > 0);

		// The gift sort tab sends sortId=1, so only that reply's event is listed and the earlier
		// rows are gone.
		main.findViewById(R.id.rbtn_event_sort_gift).performClick();
		assertTrue(idleUntil(() -> shows(lv, "充值赠品")));
		assertFalse(shows(lv, "暑期签到送好礼"));

		search(main, "礼包");
		assertTrue(idleUntil(() -> shows(lv, "新手礼包限时领取") && !shows(lv, "充值赠品")));
		assertNotNull(portal.last(LIST + "&searchWord=礼包"));

		// Scrolling past the last row of the search result asks for page 2 and keeps the search
		// word.
		scrollToEnd(main);
		assertTrue(idleUntil(() -> shows(lv, "礼包第二页")));
		assertEquals("2", portal.last("searchWord=礼包&page=2").param("page"));

		// The tap starts the detail screen with the event's id, 2002, as its id extra.
		tapRow(lv, "新手礼包限时领取");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2002", next.getStringExtra("id"));
	}

	@Test
	public void praiseIsPostedStoredAndShownAgain() {
		login();
		portal.reply(LIST, list(1, event("2001", "暑期签到送好礼", "3")));
		portal.reply("m=content&c=action&a=praise&catid=168", OK);
		MainActivity main = openEventList();
		ListView lv = eventList(main);
		// Each row shows the reply's praise value of 128 as 赞 followed by the number.
		assertTrue(idleUntil(() -> shows(lv, "赞 128")));

		// A successful praise raises the shown count from 128 to 129. It sends the event id and
		// stores one row for this event and user 42.
		praiseButton(lv).performClick();
		assertTrue(idleUntil(() -> shows(lv, "赞 129")));
		assertEquals("2001", portal.last("a=praise").param("id"));
		assertEquals(1, praisesStored("2001"));

		// Switching to another menu and back rebuilds the list, which shows the server's 128
		// again. The stored praise must still refuse a second praise without sending a request.
		main.findViewById(R.id.menu_left_news).performClick();
		main.findViewById(R.id.menu_left_gifts).performClick();
		LooperIdling.idleFor(100);
		ListView again = eventList(main);
		assertTrue(idleUntil(() -> shows(again, "赞 128")));
		portal.clear();
		praiseButton(again).performClick();
		// The refusal is decided on the device: after waiting, no praise request has reached the
		// portal since clear.
		assertEquals("您已经赞过了！", ShadowToast.getTextOfLatestToast());
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=praise"));
	}

	@Test
	public void eventDetailShowsEventAndItsGameLinkOpensGameDetail() {
		portal.reply(DETAIL, detail());
		portal.reply("m=content&c=hits&a=android", OK);
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent().putExtra("id", "2001")).setup().get();
		// The amount of 50 from the reply appears inside a sentence, so the wait compares the
		// whole text.
		assertTrue(idleUntil(() -> text(detail, R.id.tv_event_detail_amount).equals("可获得50个玩币")));
		assertEquals("2001", portal.last(DETAIL).param("id"));
		assertEquals("星火传说", text(detail, R.id.tv_event_detail_gameName));
		// gameStars 8 in the reply is shown as 4.0, half the value.
		assertEquals("星级：4.0", text(detail, R.id.tv_event_detail_gameStars));
		// winNum 3 and total 100 from the reply are shown as 3/100.
		assertEquals("3/100", text(detail, R.id.tv_event_detail_giftNum));

		// Tapping the game block opens the game's detail with gameid 3001. It also sends a hits
		// request for that id in category 169.
		detail.findViewById(R.id.reltLayout_event_detail_gameBlock).performClick();
		Intent game = shadowOf(detail).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("3001", game.getStringExtra("id"));
		assertTrue(idleUntil(() -> portal.last("c=hits&a=android&id=3001&catid=169&typeid=1") != null));
	}

	@Test
	public void joinOpensTheDrawPageInTheWebView() {
		// Logged in, so join opens the draw page; the logged-out case is in
		// failedDetailClosesAndJoinAsksForLogin.
		login();
		portal.reply(DETAIL, detail());
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent().putExtra("id", "2001")).setup().get();
		assertTrue(idleUntil(() -> text(detail, R.id.tv_event_detail_giftNum).equals("3/100")));

		detail.findViewById(R.id.tv_event_detail_join).performClick();
		Intent join = shadowOf(detail).getNextStartedActivity();
		assertEquals(EventDetailJoinActivity.class.getName(), join.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(EventDetailJoinActivity.class, join).setup().get();
		WebView web = (WebView) page.findViewById(R.id.joinWebView);
		// The WebView loads the detail reply's drawurl unchanged.
		assertEquals("http://www.events-host.example/draw/2001", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient() instanceof MyWebViewClient);
		assertTrue(shadowOf(web).getWebChromeClient() instanceof MyWebChromeClient);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The page gets a JavaScript interface named jsPlus, with JavaScript enabled.
		assertNotNull(shadowOf(web).getJavascriptInterface("jsPlus"));
	}

	@Test
	public void commentsAreListedAndTextAndVoiceCommentsPosted() throws Exception {
		login();
		// Comment 42 is from the logged-in user, so its row reads 本人回复 instead of the username.
		// The other comment's row reads 路人 followed by the text.
		portal.reply(COMMENTS, list(1, comment("42", "wanjia", "我也来"), comment("7", "路人", "不错")));
		portal.reply(POST_COMMENT, OK);
		portal.reply(LIST, list(1, event("2001", "暑期签到送好礼", "3")));
		MainActivity main = openEventList();
		assertTrue(idleUntil(() -> shows(eventList(main), "暑期签到送好礼")));
		// The comment screen is built from the Intent that the row's comment button started, so it
		// receives the extras the list passes.
		rowOf(eventList(main), "暑期签到送好礼").findViewById(R.id.tv_event_comment).performClick();
		EventCommentActivity comments = Robolectric.buildActivity(EventCommentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = ((PullToRefreshListView) comments.findViewById(R.id.lv_event_comment)).getRefreshableView();
		assertTrue(idleUntil(() -> shows(lv, "本人回复:  我也来") && shows(lv, "路人:  不错")));
		assertEquals("暑期签到送好礼", text(comments, R.id.tv_event_comment_title));

		((EditText) comments.findViewById(R.id.et_event_comment_message)).setText("好活动");
		comments.findViewById(R.id.btn_event_comment_send).performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("发表成功 ！")));
		// The typed text is posted as the content parameter.
		assertEquals("好活动", portal.last(POST_COMMENT).param("content"));

		// The pop-up control switches the input to the voice button.
		comments.findViewById(R.id.iv_event_comment_popUp).performClick();
		View voice = comments.findViewById(R.id.tv_event_comment_msg_voiceBtn);
		assertEquals(View.VISIBLE, voice.getVisibility());
		// Clears the earlier toast so the next wait only matches the voice post's toast.
		ShadowToast.reset();
		touch(voice, MotionEvent.ACTION_DOWN);
		// MediaRecorder is shadowed and writes nothing: put a clip where SoundMeter records to
		File clip = new File(comments.getExternalCacheDir(), SystemClock.elapsedRealtime() + ".amr");
		assertTrue(clip.createNewFile());
		touch(voice, MotionEvent.ACTION_UP);
		assertTrue(idleUntil(() -> ShadowToast.showedToast("发表成功 ！")));
		// The voice post is sent with amrTime=0 and a single file part named myamr.
		PortalServer.Request upload = portal.last(POST_COMMENT + "&amrTime=0");
		assertEquals("[myamr]", upload.files.toString());
	}

	@Test
	public void eventRecordsAreListedDeletedAndOpened() {
		login();
		// Two records: the first is deleted and the second is opened.
		portal.reply(RECORDS, list(1, event("5001", "刮刮乐一等奖", "3"), event("5002", "签到记录", "3")));
		portal.reply("m=scratch&c=index&a=delUserLog", OK);
		EventsRecordActivity records = Robolectric.buildActivity(EventsRecordActivity.class,
				fromRightMenu(R.id.menu_huodongjilu, EventsRecordActivity.class)).setup().get();
		ListView lv = ((PullToRefreshListView) records.findViewById(R.id.lv_myEventsRecord)).getRefreshableView();
		assertTrue(idleUntil(() -> shows(lv, "刮刮乐一等奖") && shows(lv, "签到记录")));

		// The header's right button turns on the rows' delete controls.
		records.findViewById(R.id.header_rightBtn).performClick();
		View del = rowOf(lv, "刮刮乐一等奖").findViewById(R.id.iv_event_del);
		assertTrue(idleUntil(() -> del.getVisibility() == View.VISIBLE));
		del.performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("删除成功")));
		// The delete sends the record id. The row disappears only after the success reply.
		assertEquals("5001", portal.last("a=delUserLog").param("id"));
		assertTrue(idleUntil(() -> !shows(lv, "刮刮乐一等奖")));

		// Tapping the remaining row opens its record page with the record id 5002.
		tapRow(lv, "签到记录");
		Intent next = shadowOf(records).getNextStartedActivity();
		assertEquals(EventRecorddetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5002", next.getStringExtra("id"));
	}

	@Test
	public void eventRecordPageLoadsTheRecordInTheWebView() {
		Activity page = Robolectric.buildActivity(EventRecorddetailActivity.class,
				new Intent().putExtra("id", "5002")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.joinWebView);
		// The record page's URL is the showUserLog page with the id extra appended last.
		assertEquals("http://www.events-host.example/index.php?version=2.3&m=scratch&c=index&a=showUserLog&siteid=3&id=5002",
				shadowOf(web).getLastLoadedUrl());
		assertEquals("活动记录详情", text(page, R.id.header_title));
	}

	@Test
	public void giftRequestIsPostedAndRepliesListed() {
		// The body is written out in full because it carries recontent and readdtime fields that
		// event does not produce.
		portal.reply(GIFT_REPLIES, "{\"status\":200,\"exception\":0,\"recordset\":[{\"content\":\"求星火传说礼包\",\"addtime\":\"1718000000\","
				+ "\"recontent\":\"已上架\",\"readdtime\":\"1718100000\"}],\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":1}}");
		portal.reply("m=package&c=index&a=post_content", OK);
		login();
		NeedGiftActivity gift = Robolectric.buildActivity(NeedGiftActivity.class,
				fromRightMenu(R.id.menu_libao, NeedGiftActivity.class)).setup().get();
		ListView lv = (ListView) gift.findViewById(R.id.lv_wylb_answer);
		assertTrue(idleUntil(() -> shows(lv, "求星火传说礼包")));

		// With the content field empty, pressing help sends no post.
		gift.findViewById(R.id.bt_wylb_help).performClick();
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=post_content"));

		((EditText) gift.findViewById(R.id.et_wylb_content)).setText("想要新手礼包");
		gift.findViewById(R.id.bt_wylb_help).performClick();
		// After the post's reply, a thank-you alert shows, and the post carries the typed text as
		// content.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("想要新手礼包", portal.last("a=post_content").param("content"));
		assertEquals("感谢您的留言。我们的商务MM已经收到并出发了！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// ---- error paths and branches ----

	@Test
	public void eventsListRefusesEmptySearchShowsEmptyResultAndStopsAtLastPage() {
		// One page only, so scrolling to the end toasts instead of loading. The search for 无此活动
		// gets a list with no rows.
		portal.reply(LIST, list(1, event("2001", "暑期签到送好礼", "3")));
		portal.reply(LIST + "&searchWord=无此活动", list(1));
		MainActivity main = openEventList();
		assertTrue(idleUntil(() -> shows(eventList(main), "暑期签到送好礼")));
		assertEquals(View.GONE, main.findViewById(R.id.search_empty).getVisibility());

		scrollToEnd(main);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// A single space counts as no keyword. It is refused with a toast, and no searchWord
		// request is sent.
		search(main, " ");
		assertEquals("您未输入任何关键字！", ShadowToast.getTextOfLatestToast());
		assertNull(portal.last("searchWord="));

		search(main, "无此活动");
		// An empty result shows search_empty and clears the old rows.
		assertTrue(idleUntil(() -> main.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE));
		assertFalse(shows(eventList(main), "暑期签到送好礼"));
	}

	@Test
	public void refusedPraiseAndFailedListToast() {
		portal.reply(LIST, list(1, event("2001", "暑期签到送好礼", "3")));
		// Exception -99 yields the not-logged-in toast, here for praise and in
		// commentFailuresToastAndAskForLogin for posting; the count stays 128.
		portal.reply("m=content&c=action&a=praise&catid=168", "{\"status\":200,\"exception\":-99}");
		// Status 500 on the activity sort yields the network-error toast.
		portal.reply(LIST + "&sortId=3", "{\"status\":500,\"exception\":0}");
		MainActivity main = openEventList();
		ListView lv = eventList(main);
		assertTrue(idleUntil(() -> shows(lv, "赞 128")));

		praiseButton(lv).performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("您还未登录 ！")));
		assertTrue(shows(lv, "赞 128"));

		main.findViewById(R.id.rbtn_event_sort_activity).performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));
	}

	@Test
	public void failedDetailClosesAndJoinAsksForLogin() {
		// The failure body is registered for id=404 and the normal record for the plain DETAIL
		// fragment.
		portal.reply(DETAIL + "&id=404", "{\"status\":500,\"exception\":0}");
		portal.reply(DETAIL, detail());
		EventDetailActivity failed = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent().putExtra("id", "404")).setup().get();
		// A failed detail load toasts and closes the screen.
		assertTrue(idleUntil(failed::isFinishing));
		assertEquals("网络异常 ！", ShadowToast.getTextOfLatestToast());

		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent().putExtra("id", "2001")).setup().get();
		assertTrue(idleUntil(() -> text(detail, R.id.tv_event_detail_giftNum).equals("3/100")));
		detail.findViewById(R.id.tv_event_detail_join).performClick();
		// Without a user, join toasts and starts LoginActivity instead of the draw page.
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentFailuresToastAndAskForLogin() {
		// The comment list fails with 500. A post with text gets -99, and a post with empty
		// content gets -25, which the empty-content toast below relies on.
		portal.reply(COMMENTS, "{\"status\":500,\"exception\":0}");
		portal.reply(POST_COMMENT, "{\"status\":200,\"exception\":-99}");
		portal.reply(POST_COMMENT + "&content=", "{\"status\":200,\"exception\":-25}");
		EventCommentActivity comments = openComments();
		// Captured before the failure arrives so that its dismissal can be checked afterwards.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));
		assertFalse(progress.isShowing());
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.lv_event_comment);
		// The pull starts a refresh that must end even though the list reply fails.
		StoreJobsTest.pull(ptr, 1);
		assertTrue(ptr.isRefreshing());
		assertTrue(idleUntil(() -> !ptr.isRefreshing()));

		comments.findViewById(R.id.btn_event_comment_send).performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("内容为空 ！")));

		((EditText) comments.findViewById(R.id.et_event_comment_message)).setText("好活动");
		comments.findViewById(R.id.btn_event_comment_send).performClick();
		// A logged-out post with text reaches the server, gets -99, and leads to LoginActivity.
		assertTrue(idleUntil(() -> ShadowToast.showedToast("您还未登录 ！")));
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		comments.findViewById(R.id.iv_event_comment_popUp).performClick();
		portal.clear();
		// Touching the voice button while logged out is refused before recording. The toast and
		// the login screen come at once, and no post follows.
		touch(comments.findViewById(R.id.tv_event_comment_msg_voiceBtn), MotionEvent.ACTION_DOWN);
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=post"));
	}

	@Test
	public void recordsNeedLoginAndRefusedDeletesToast() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening records from the right menu while logged out toasts and starts LoginActivity.
		main.findViewById(R.id.header_rightBtn).performClick();
		main.findViewById(R.id.menu_huodongjilu).performClick();
		assertEquals("你还未登陆！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login();
		portal.reply(RECORDS, list(1, event("5001", "刮刮乐一等奖", "3")));
		// -24 on delete yields the wrong-parameter toast. The reply is then swapped to 500 for the
		// server-error toast, and the row stays after both.
		portal.reply("m=scratch&c=index&a=delUserLog", "{\"status\":200,\"exception\":-24}");
		EventsRecordActivity records = Robolectric.buildActivity(EventsRecordActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) records.findViewById(R.id.lv_myEventsRecord)).getRefreshableView();
		assertTrue(idleUntil(() -> shows(lv, "刮刮乐一等奖")));
		records.findViewById(R.id.header_rightBtn).performClick();
		View del = rowOf(lv, "刮刮乐一等奖").findViewById(R.id.iv_event_del);
		del.performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("参数有误！")));
		portal.reply("m=scratch&c=index&a=delUserLog", "{\"status\":500,\"exception\":0}");
		del.performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		assertTrue(shows(lv, "刮刮乐一等奖"));
	}

	@Test
	public void failedGiftRequestsToastAndEndTheirPulls() {
		// Every gift-replies request fails, including the later pull-down refresh.
		portal.reply(GIFT_REPLIES, "{\"status\":500,\"exception\":0}");
		NeedGiftActivity gift = Robolectric.buildActivity(NeedGiftActivity.class).setup().get();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) gift.findViewById(R.id.sv_wylb_scrollView);
		StoreJobsTest.pull(ptr, 1);
		assertTrue(ptr.isRefreshing());
		assertTrue(idleUntil(() -> !ptr.isRefreshing()));
		// Direction -1 pulls up for the next page. After the failed load it toasts no more data
		// and must still end the refresh.
		StoreJobsTest.pull(ptr, -1);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertTrue(idleUntil(() -> !ptr.isRefreshing()));

		((EditText) gift.findViewById(R.id.et_wylb_content)).setText("想要新手礼包");
		// No reply is registered for post_content here. The post is sent, but no thank-you dialog
		// may appear.
		gift.findViewById(R.id.bt_wylb_help).performClick();
		assertTrue(idleUntil(() -> portal.last("a=post_content") != null));
		LooperIdling.idleFor(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedEventRequestsEndLoadingAndPraiseAsksOnce() {
		// No LIST reply is registered at first, so the opening load fails. The progress dialog
		// must close and the network toast show.
		login();
		MainActivity main = openEventList();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));
		assertFalse(progress.isShowing());
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_event_events);
		StoreJobsTest.pull(ptr, 1);
		assertTrue(ptr.isRefreshing());
		assertTrue(idleUntil(() -> !ptr.isRefreshing()));

		// Registering the list now lets the next pull-down succeed.
		portal.reply(LIST, list(1, event("2001", "暑期签到送好礼", "3")));
		StoreJobsTest.pull(ptr, 1);
		ListView lv = eventList(main);
		assertTrue(idleUntil(() -> shows(lv, "赞 128")));
		ShadowToast.reset();
		praiseButton(lv).performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));
		LooperIdling.idleFor(300);
		// No praise reply is registered, so the praise fails. Counting every praise request shows
		// it was sent once and not retried.
		assertEquals(1, portal.requests().stream().filter(r -> r.query.contains("a=praise")).count());
		assertTrue(shows(lv, "赞 128"));
	}

	@Test
	public void recordPraiseSendsItsEventIdAndFailedRequestsToast() {
		login();
		// The record's activeId is changed to 2001, so the praise must send activeId rather than
		// the record id 5001.
		portal.reply(RECORDS, list(1, event("5001", "刮刮乐一等奖", "3").replace("\"activeId\":\"5001\"", "\"activeId\":\"2001\"")));
		EventsRecordActivity records = Robolectric.buildActivity(EventsRecordActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) records.findViewById(R.id.lv_myEventsRecord)).getRefreshableView();
		assertTrue(idleUntil(() -> shows(lv, "赞 128")));
		View praise = rowOf(lv, "刮刮乐一等奖").findViewById(R.id.tv_event_praise);
		praise.performClick();
		// No praise reply is registered yet, so the first press fails after a single request.
		assertTrue(idleUntil(() -> ShadowToast.showedToast("网络异常 ！")));
		LooperIdling.idleFor(300);
		assertEquals(1, portal.requests().stream().filter(r -> r.query.contains("a=praise")).count());

		// Once the praise reply is registered, the same button succeeds and stores the praise
		// under 2001.
		portal.reply("m=content&c=action&a=praise&catid=168", OK);
		praise.performClick();
		assertTrue(idleUntil(() -> shows(lv, "赞 129")));
		assertEquals("2001", portal.last("a=praise").param("id"));
		assertEquals(1, praisesStored("2001"));

		// No delUserLog reply is registered, so the delete toasts a server error and leaves the
		// row.
		records.findViewById(R.id.header_rightBtn).performClick();
		rowOf(lv, "刮刮乐一等奖").findViewById(R.id.iv_event_del).performClick();
		assertTrue(idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		assertTrue(shows(lv, "刮刮乐一等奖"));
	}

	@Test
	public void voiceRecordingStopsWhenTheTouchIsCancelledOrTheScreenCloses() throws Exception {
		login();
		// Built through a controller, with the same extras as openComments, so the screen can be
		// destroyed later.
		ActivityController<EventCommentActivity> controller = Robolectric.buildActivity(EventCommentActivity.class,
				new Intent().putExtra("id", "c2001").putExtra("title", "暑期签到送好礼").putExtra("thumb", "").putExtra("status", 3)
						.putExtra("sort", "3")).setup();
		EventCommentActivity comments = controller.get();
		comments.findViewById(R.id.iv_event_comment_popUp).performClick();
		View voice = comments.findViewById(R.id.tv_event_comment_msg_voiceBtn);
		touch(voice, MotionEvent.ACTION_DOWN);
		// Non-null means SoundMeter holds a recorder, that is, a recording is in progress.
		assertNotNull(recorder(comments));
		assertEquals(View.VISIBLE, comments.findViewById(R.id.ct_comment_chronometer).getVisibility());
		// A cancelled touch releases the recorder, hides the chronometer and posts nothing.
		touch(voice, MotionEvent.ACTION_CANCEL);
		assertNull(recorder(comments));
		assertEquals(View.GONE, comments.findViewById(R.id.ct_comment_chronometer).getVisibility());
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=post"));

		touch(voice, MotionEvent.ACTION_DOWN);
		assertNotNull(recorder(comments));
		// Destroying the screen mid-recording must also release the recorder.
		controller.pause().stop().destroy();
		assertNull(recorder(comments));
	}

	// ---- helpers ----

	/** The voice comment's MediaRecorder, or null when none is held. */
	private static Object recorder(EventCommentActivity comments) throws Exception {
		// Reflection reaches EventCommentActivity.mSensor and then SoundMeter.mRecorder. If either
		// field name stops matching, this throws NoSuchFieldException.
		Field meter = EventCommentActivity.class.getDeclaredField("mSensor");
		meter.setAccessible(true);
		Field recorder = SoundMeter.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		return recorder.get(meter.get(comments));
	}

	/** Opens the personal centre and taps the entry; returns the Intent it started. */
	private Intent fromRightMenu(int entry, Class<?> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.header_rightBtn).performClick();
		main.findViewById(entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Checks the started class here, so a wrong entry fails at once rather than when the
		// Intent is used.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private MainActivity openEventList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The left header button opens the side menu. The gifts entry is the one that shows the
		// events list, as the header title check confirms.
		main.findViewById(R.id.header_leftBtn).performClick();
		main.findViewById(R.id.menu_left_gifts).performClick();
		LooperIdling.idleFor(100);
		assertEquals("活动", text(main, R.id.header_title));
		return main;
	}

	private static ListView eventList(Activity main) {
		// Rows live in the PullToRefreshListView's inner ListView, which is the list the row
		// helpers search.
		return ((PullToRefreshListView) main.findViewById(R.id.lv_event_events)).getRefreshableView();
	}

	private static void search(Activity main, String query) {
		EditText field = (EditText) main.findViewById(R.id.et_searchbar);
		field.setText(query);
		// Only a key-down Enter is sent, and the search runs on it.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Drags the list up to its end and lets go. */
	private static void scrollToEnd(Activity main) {
		ListView lv = eventList(main);
		// A down at 80% of the height, five moves of 40 px each 10 ms apart, then an up 200 px
		// above the start. For a list 1000 px high, y goes from 800 to 600.
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f, y = lv.getHeight() * 0.8f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	private static void tapRow(ListView lv, String text) {
		View row = rowOf(lv, text);
		// Uses the row's real position and id, so the list's item-click listener runs as it would
		// on a tap.
		int position = lv.getPositionForView(row);
		lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
	}

	private static View praiseButton(ListView lv) {
		// Always the row titled for event 2001, the event whose praise is tested.
		return rowOf(lv, "暑期签到送好礼").findViewById(R.id.tv_event_praise);
	}

	/** As the events list's comment button starts it. */
	private EventCommentActivity openComments() {
		return Robolectric.buildActivity(EventCommentActivity.class, new Intent().putExtra("id", "c2001")
				.putExtra("title", "暑期签到送好礼").putExtra("thumb", "").putExtra("status", 3).putExtra("sort", "3")).setup().get();
	}

	private static void touch(View view, int action) {
		// Down and up share one timestamp and touch the point (5, 5) inside the view.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	private static void login() {
		// User 42 matches the comment fixture's userid and the UserID that praisesStored counts.
		User user = new User();
		user.userid = "42";
		user.username = "wanjia";
		BaseApp.getInstance().user = user;
	}

	private static int praisesStored(String eventId) {
		// Counts eventPraise rows for this event and user 42 in the app's database.
		// try-with-resources closes both the cursor and the database.
		try (SQLiteDatabase db = new SQLiteHelper(BaseApp.getInstance()).getReadableDatabase();
				Cursor c = db.rawQuery("SELECT COUNT(*) FROM eventPraise WHERE EventID=? AND UserID=?", new String[] { eventId, "42" })) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether a row of the list on screen shows this text. */
	private static boolean shows(ListView lv, String text) {
		return rowOf(lv, text) != null;
	}

	private static View rowOf(ListView lv, String text) {
		// the list lays its rows out on the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Only the children currently laid out are searched, so rows scrolled out of view are not
		// found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i), new ArrayList<String>()).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static List<String> texts(View view, List<String> into) {
		// Views that are not visible, and everything under them, are skipped, so text on hidden
		// controls never matches.
		if (view.getVisibility() != View.VISIBLE) {
			return into;
		}
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	private static String event(String id, String title, String sortId) {
		// Every event has praise 128 and a commentid of c followed by its id, so event 2001 links
		// to comments c2001.
		return "{\"id\":\"" + id + "\",\"activeId\":\"" + id + "\",\"catid\":\"168\",\"title\":\"" + title + "\",\"sortId\":\"" + sortId
				+ "\",\"thumb\":\"\",\"isStatus\":3,\"praise\":\"128\",\"isPraise\":0,\"startTime\":\"1718000000\",\"commentid\":\"c" + id + "\"}";
	}

	private static String comment(String userid, String username, String content) {
		// The comment's id is the userid with 1 appended.
		return "{\"id\":\"" + userid + "1\",\"commentid\":\"c2001\",\"userid\":\"" + userid + "\",\"username\":\"" + username
				+ "\",\"content\":\"" + content + "\",\"icon\":\"\",\"amrUrl\":\"\",\"amrTime\":\"0\"}";
	}

	private static String detail() {
		// gameStars 8, amount 50, winNum 3 and total 100 feed the detail assertions; drawurl is
		// the page that join loads.
		return "{\"status\":200,\"exception\":0,\"record\":{\"id\":\"2001\",\"title\":\"暑期签到送好礼\",\"gameid\":\"3001\",\"gameTitle\":\"星火传说\","
				+ "\"gameStars\":\"8\",\"gameweekviews\":\"1200\",\"gametypename\":\"角色扮演\",\"gameversion\":\"1.2\",\"gamefilesize\":\"56M\","
				+ "\"gameThumb\":\"\",\"adpic\":\"\",\"amount\":\"50\",\"winNum\":\"3\",\"total\":\"100\",\"gather\":\"0\",\"content\":\"<p>签到七天</p>\","
				+ "\"drawurl\":\"http://www.events-host.example/draw/2001\"}}";
	}
}
