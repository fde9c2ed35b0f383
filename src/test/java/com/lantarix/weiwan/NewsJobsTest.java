/*
 * Covers the news features against a local PortalServer: the left-menu advert, MainActivity's home
 * feed, the article and video detail screens, collecting, and the content each share hands to the
 * app-wide UMSocialService. Replies come from PortalReplies.list and the local helpers
 * serveArticle, serveVideo and row. openArticle and openVideo build a detail screen, then idle
 * until its request is recorded plus 300 ms so the reply has been applied. Rows are found through
 * their visible text with rowOf. Paging is driven by scrollToEnd and pullDown, which imitate a
 * list coming to rest at its end and a finger drag from the top. Most failure checks clear the
 * portal first and assert that no request or intent followed.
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
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.ui.CollectionActivity;
import com.lantarix.weiwan.ui.EventsRecordActivity;
import com.lantarix.weiwan.ui.LoginActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.NewsDetailActivity;
import com.lantarix.weiwan.ui.StoreProductDetailActivity;
import com.lantarix.weiwan.ui.VideoPlay;
import com.lantarix.weiwan.ui.WeiWanNewsVideoDetailActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Issue 5, news J03-J08: the left-menu advert, the home feed (banner, tabs, paged mixed list), reading an
 * article with previous/next, collecting it, sharing (news, video, event, event record, product) and a
 * video article that starts VideoPlay.
 */
@RunWith(HttpClientTestRunner.class)
public class NewsJobsTest {

	/**
	 * Request patterns of the home feed. MIXED is the first tab's list and NEWS_TAB the second
	 * tab's, with catid and posid taken from the tab rows served for TABS.
	 */
	private static final String LEFT_AD = "m=content&c=index&a=lists&catid=387&posid=49";
	private static final String BANNER = "m=content&c=index&a=lists&catid=387&posid=50";
	private static final String TABS = "m=content&c=index&a=lists&catid=357&isNavigation=1";
	private static final String MIXED = "m=content&c=index&a=lists&catid=357&posid=51&sortId=0";
	private static final String NEWS_TAB = "m=content&c=index&a=lists&catid=6&posid=52&sortId=1";
	private static final String HIT = "m=content&c=hits&a=android";
	/**
	 * ARTICLE is a prefix; callers append the article id.
	 */
	private static final String ARTICLE = "m=content&c=index&a=show&catid=357&id=";
	private static final String VIDEO = "m=content&c=index&a=show&catid=358&id=1501";
	private static final String COLLECT = "m=member&c=app&a=public_news_collect";
	private static final String OK = "{\"status\":200,\"exception\":0}";
	/**
	 * The exact url extra a video row passes to WeiWanNewsVideoDetailActivity.
	 */
	private static final String VIDEO_URL = "http://www.portal.example/index.php?m=content&c=index&a=show&catid=358&version=2.4&id=";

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
	public void leftMenuAdvertTapPostsHitAndOpensProduct() {
		// sortId "4" with toId "4002" leads to StoreProductDetailActivity with id "4002".
		portal.reply(LEFT_AD, list(1, "{\"id\":\"491\",\"thumb\":\"http://www.portal.example/ad491.jpg\",\"islink\":\"0\",\"sortId\":\"4\",\"toId\":\"4002\"}"));
		portal.reply(HIT, OK);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.header_leftBtn).performClick();
		View ad = main.findViewById(R.id.iv_leftmenu_ad);
		// isShown becomes true only once the menu is open and the advert reply is handled.
		assertTrue(idleUntil(() -> ad.isShown()));

		ad.performClick();
		assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		PortalServer.Request hit = portal.last(HIT);
		assertEquals("491", hit.param("id"));
		assertEquals("387", hit.param("catid"));
		assertEquals("1", hit.param("typeid"));
		assertEquals(BaseApp.imei, hit.param("imei"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4002", next.getStringExtra("id"));
	}

	@Test
	public void homeFeedShowsBannerTabsAndPagedListAndOpensItems() {
		// Two banner items, two tabs, and a MIXED list served with list's first argument 2. With
		// 2, reaching the end asks for page=2; with 1, the failure test below shows a toast and no
		// request.
		portal.reply(BANNER, list(1, "{\"id\":\"501\",\"title\":\"周末新闻速递\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"1\",\"toId\":\"1001\"}",
				"{\"id\":\"502\",\"title\":\"暑期活动开启\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"3\",\"toId\":\"2001\"}"));
		portal.reply(TABS, list(1, "{\"title\":\"推荐\",\"catid\":357,\"posid\":51,\"sortId\":0,\"typeid\":0}",
				"{\"title\":\"新闻\",\"catid\":6,\"posid\":52,\"sortId\":1,\"typeid\":1}"));
		portal.reply(MIXED, list(2, row("1001", "新版本上线", 1), row("1501", "精彩视频", 5)));
		portal.reply(MIXED + "&page=2", list(2, row("1002", "第二页的新闻", 1)));
		portal.reply(NEWS_TAB, list(1, row("1004", "本周手游排行榜", 1)));
		portal.reply(HIT, OK);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_index_main_list);
		ListView lv = ptr.getRefreshableView();
		// The video row being shown means the MIXED reply has been handled.
		assertTrue(idleUntil(() -> shows(lv, "精彩视频")));
		assertEquals("周末新闻速递", text(main, R.id.tv_view_banner_title));
		// The pager holds one page per banner item, 2 here.
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_view_banner)).getAdapter().getCount());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_index_main_sort);
		assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("新闻", ((TextView) tabs.getChildAt(1)).getText().toString());

		// reaching the end loads page 2 and appends it; pulling down reloads page 1
		scrollToEnd(ptr);
		// Page 2's row is appended after page 1's, so both must show at once.
		assertTrue(idleUntil(() -> shows(lv, "第二页的新闻") && shows(lv, "新版本上线")));
		// After clearing, the only MIXED request recorded is the reload, and its lack of a page
		// parameter shows page 1 was asked.
		portal.clear();
		pullDown(ptr);
		assertTrue(idleUntil(() -> !shows(lv, "第二页的新闻")));
		assertNull(portal.last(MIXED).param("page"));

		// a video row of the mixed tab opens the video screen
		lv.performItemClick(null, 3, lv.getItemIdAtPosition(3));
		// Position 3 is the second data row, the sortId 5 video row "1501", behind two header
		// positions. It opens the video screen with id 1501 as a long and VIDEO_URL as url.
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(WeiWanNewsVideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1501L, video.getLongExtra("id", 0));
		assertEquals(VIDEO_URL, video.getStringExtra("url"));

		// another tab loads its own list, whose row opens the article
		tabs.getChildAt(1).performClick();
		// The second tab asks NEWS_TAB and shows only its own rows.
		assertTrue(idleUntil(() -> shows(lv, "本周手游排行榜")));
		// Position 2 is the first data row, the news row "1004", which opens NewsDetailActivity.
		lv.performItemClick(null, 2, lv.getItemIdAtPosition(2));
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1004", article.getStringExtra("id"));

		// a banner tap posts the hit and opens the advertised article
		View banner = main.findViewById(R.id.vp_view_banner);
		// A DOWN then UP at the same spot counts as a tap on the current banner item. Item "501"
		// has sortId "1" and toId "1001", so it opens the article 1001 with a fixed title extra.
		touch(banner, MotionEvent.ACTION_DOWN);
		touch(banner, MotionEvent.ACTION_UP);
		assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals("501", portal.last(HIT).param("id"));
		assertEquals("1", portal.last(HIT).param("typeid"));
		assertEquals(BaseApp.imei, portal.last(HIT).param("imei"));
		Intent advertised = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), advertised.getComponent().getClassName());
		assertEquals("1001", advertised.getStringExtra("id"));
		assertEquals("头条", advertised.getStringExtra("title"));
	}

	@Test
	public void articleShowsAndPreviousNextLoadNeighbours() {
		// 1001 has previous "1000" and next "1002"; 1002 has previous "1001" and no next.
		serveArticle("1001", "新版本上线", "1000", "1002", "0");
		serveArticle("1002", "十款休闲手游", "1001", "", "0");
		NewsDetailActivity detail = openArticle("1001");
		assertEquals("新闻资讯", text(detail, R.id.header_title));
		// The detail page's HTML is built from the record's title, inputtime and content.
		String page = shadowOf((WebView) detail.findViewById(R.id.newsdetail_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("新版本上线") && page.contains("2024-06-10") && page.contains("<p>正文1001</p>"));

		// The left arrow follows next_Page: from 1001 it loads 1002. On 1002, whose next_Page is
		// empty, it only toasts that this is the first article.
		detail.findViewById(R.id.newsdetal_left).performClick();
		assertTrue(idleUntil(() -> shownArticle(detail).contains("十款休闲手游")));
		detail.findViewById(R.id.newsdetal_left).performClick();
		assertEquals("已经是第一篇了！", ShadowToast.getTextOfLatestToast());
		// The right arrow follows previous_Page: from 1002 it loads 1001 again.
		detail.findViewById(R.id.newsdatail_right).performClick();
		assertTrue(idleUntil(() -> shownArticle(detail).contains("新版本上线")));
		assertNotNull(portal.last(ARTICLE + "1001"));
	}

	/**
	 * Both collect replies are queued up front, one for each status value.
	 */
	@Test
	public void articleIsCollectedAndUncollected() {
		serveArticle("1001", "新版本上线", "", "", "0");
		portal.reply(COLLECT + "&status=1", OK);
		portal.reply(COLLECT + "&status=0", OK);
		NewsDetailActivity detail = openArticle("1001");

		// With iscollect "0" the first tap adds (status 1). The second tap removes (status 0), so
		// the screen keeps track of the new state.
		detail.findViewById(R.id.tv_newsdetail_collect).performClick();
		assertTrue(idleUntil(() -> "添加收藏成功！".equals(ShadowToast.getTextOfLatestToast())));
		PortalServer.Request add = portal.last(COLLECT);
		assertEquals("POST", add.method);
		// newId and catid are taken from the article's id and record.
		assertEquals("1001", add.param("newId"));
		assertEquals("357", add.param("catid"));
		assertEquals("1", add.param("status"));

		detail.findViewById(R.id.tv_newsdetail_collect).performClick();
		assertTrue(idleUntil(() -> "删除收藏成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", portal.last(COLLECT).param("status"));
	}

	@Test
	public void sharesHandEachItemsContentAndImageToUmeng() {
		// Every share below writes into this single service, so each check must follow its own
		// click directly.
		UMSocialService umeng = BaseApp.getInstance().mController;
		serveArticle("1001", "新版本上线", "", "", "0");
		NewsDetailActivity detail = openArticle("1001");
		detail.findViewById(R.id.tv_newsdetail_share).performClick();
		// An article shares description followed by sharingUrl, with sharingImg as the media.
		assertEquals("简介1001http://www.portal.example/share/1001", umeng.getShareContent());
		assertEquals("http://www.portal.example/share/1001.jpg", umeng.getShareMedia().getUrl());

		serveVideo();
		WeiWanNewsVideoDetailActivity video = openVideo();
		video.findViewById(R.id.tv_video_detail_share).performClick();
		// A video shares its description alone, with sharingUrl as the media url instead of
		// sharingImg.
		assertEquals("简介1501", umeng.getShareContent());
		assertEquals("http://www.portal.example/share/1501", umeng.getShareMedia().getUrl());

		String event = "{\"id\":\"2001\",\"catid\":\"168\",\"title\":\"暑期签到送好礼\",\"sortId\":\"3\",\"thumb\":\"\",\"isStatus\":3,\"praise\":\"1\",\"isPraise\":0,"
				+ "\"startTime\":\"1718000000\",\"sharingContent\":\"签到送礼\",\"sharingUrl\":\"http://www.portal.example/e/2001\",\"sharingImg\":\"http://www.portal.example/e/2001.jpg\"}";
		// The events list reply, served when the gifts entry opens the events screen.
		portal.reply("m=content&c=index&a=lists&catid=168", list(1, event));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.header_leftBtn).performClick();
		main.findViewById(R.id.menu_left_gifts).performClick();
		// The events fragment's list exists only after the menu click's transaction runs, so its
		// presence is awaited before the cast.
		assertTrue(idleUntil(() -> main.findViewById(R.id.lv_event_events) != null));
		ListView events = ((PullToRefreshListView) main.findViewById(R.id.lv_event_events)).getRefreshableView();
		assertTrue(idleUntil(() -> shows(events, "暑期签到送好礼")));
		rowOf(events, "暑期签到送好礼").findViewById(R.id.tv_event_share).performClick();
		// An event row shares sharingContent followed by sharingUrl, with sharingImg as the media.
		assertEquals("签到送礼http://www.portal.example/e/2001", umeng.getShareContent());
		assertEquals("http://www.portal.example/e/2001.jpg", umeng.getShareMedia().getUrl());

		// The record list reuses the event with a different sharingContent. Its share content is
		// that sharingContent alone, with no url appended.
		portal.reply("m=scratch&c=index&a=getUserScratchList", list(1, event.replace("签到送礼", "我的记录")));
		EventsRecordActivity records = Robolectric.buildActivity(EventsRecordActivity.class).setup().get();
		ListView recordList = ((PullToRefreshListView) records.findViewById(R.id.lv_myEventsRecord)).getRefreshableView();
		assertTrue(idleUntil(() -> shows(recordList, "暑期签到送好礼")));
		rowOf(recordList, "暑期签到送好礼").findViewById(R.id.tv_event_share).performClick();
		assertEquals("我的记录", umeng.getShareContent());

		portal.reply("m=content&c=index&a=show&catid=322&id=4001", "{\"status\":200,\"exception\":0,\"record\":{\"id\":\"4001\",\"title\":\"10元话费充值卡\","
				+ "\"picthumb\":\"\",\"amount\":\"1000\",\"content\":\"<p>卡</p>\",\"sharingContent\":\"兑换话费卡\"}}");
		// The product screen is opened directly with a string id, then waited on until the title
		// from the reply is shown.
		StoreProductDetailActivity product = Robolectric.buildActivity(StoreProductDetailActivity.class,
				new Intent().putExtra("id", "4001")).setup().get();
		assertTrue(idleUntil(() -> "10元话费充值卡".equals(text(product, R.id.tv_store_detail_title))));
		product.findViewById(R.id.header_rightBtn).performClick();
		// The product's header button shares sharingContent alone.
		assertEquals("兑换话费卡", umeng.getShareContent());
	}

	@Test
	public void videoArticleShowsDetailsAndTapPlaysTheVideo() {
		serveVideo();
		WeiWanNewsVideoDetailActivity video = openVideo();
		assertEquals("视频详情", text(video, R.id.header_title));
		// The inputtime string from the record is shown unchanged.
		assertEquals("2024-06-09", text(video, R.id.tv_video_detail_inputtime));
		WebView web = (WebView) video.findViewById(R.id.wv_video_detail_content);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page embeds videoUrl as an src attribute, next to the content.
		assertTrue(page.contains("src=\"http://video.example/v/1501\"") && page.contains("正文1501"));

		// A tap on the page starts VideoPlay with the record's videoUrl.
		touch(web, MotionEvent.ACTION_DOWN);
		touch(web, MotionEvent.ACTION_UP);
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.example/v/1501", play.getStringExtra("url"));
		VideoPlay player = Robolectric.buildActivity(VideoPlay.class, play).setup().get();
		// The player's WebView is the first child of the first child of the content frame.
		WebView playerWeb = (WebView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(playerWeb).getLastLoadDataWithBaseURL().data.contains("src=\"http://video.example/v/1501\""));
	}

	@Test
	public void leftMenuAdvertErrorsToast() {
		// The left advert fails with 500. showedToast matches any toast shown so far, not only the
		// latest.
		portal.reply(LEFT_AD, "{\"status\":500,\"exception\":0}");
		MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the home feed's failed requests toast too
		assertTrue(idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		// The failed advert never becomes VISIBLE.
		assertFalse(failed.findViewById(R.id.iv_leftmenu_ad).getVisibility() == View.VISIBLE);

		portal.reply(LEFT_AD, list(1, "{\"id\":\"491\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"2\",\"toId\":\"3001\"}"));
		portal.reply(HIT, "{\"status\":200,\"exception\":-24}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View ad = main.findViewById(R.id.iv_leftmenu_ad);
		assertTrue(idleUntil(() -> ad.hasOnClickListeners()));
		// Once its reply is handled the advert already has a click listener, yet its visibility is
		// INVISIBLE.
		assertEquals(View.INVISIBLE, ad.getVisibility());
		ad.performClick();
		assertTrue(idleUntil(() -> "参数有误！".equals(ShadowToast.getTextOfLatestToast())));
		portal.reply(HIT, "{\"status\":500,\"exception\":0}");
		// Clearing the toasts ensures the next check can only match the second tap's toast.
		ShadowToast.reset();
		ad.performClick();
		assertTrue(idleUntil(() -> "服务器异常！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void homeFeedBannerFailureStillLoadsTabsAndLastPageToasts() {
		// A banner failing with 500 does not stop the tabs and list loading.
		portal.reply(BANNER, "{\"status\":500,\"exception\":0}");
		portal.reply(TABS, list(1, "{\"title\":\"推荐\",\"catid\":357,\"posid\":51,\"sortId\":0,\"typeid\":0}"));
		portal.reply(MIXED, list(1, row("1001", "新版本上线", 1)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_index_main_list);
		assertTrue(idleUntil(() -> shows(ptr.getRefreshableView(), "新版本上线")));
		assertTrue(ShadowToast.showedToast("网络异常 ！"));

		portal.clear();
		// With list's first argument 1, reaching the end toasts that there is no more data at
		// once, without waiting for a reply.
		scrollToEnd(ptr);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// No MIXED request after the clear proves the end of the list sent nothing.
		assertNull(portal.last(MIXED));

		portal.reply(MIXED, "{\"status\":500,\"exception\":0}");
		ShadowToast.reset();
		// A pull whose reload fails with 500 ends in the network error toast.
		pullDown(ptr);
		assertTrue(idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void emptyArticleAndVideoToastAndCollectRefusalsAreReported() {
		// Status 200 with no record counts as empty content, for articles and videos alike.
		portal.reply(ARTICLE + "1009", "{\"status\":200,\"exception\":0}");
		openArticle("1009");
		assertTrue(idleUntil(() -> "暂无内容可显示！".equals(ShadowToast.getTextOfLatestToast())));
		portal.reply(VIDEO, "{\"status\":200,\"exception\":0}");
		ShadowToast.reset();
		openVideo();
		assertTrue(idleUntil(() -> "暂无内容可显示！".equals(ShadowToast.getTextOfLatestToast())));

		// logged out: the portal refuses; adding only toasts, removing also opens the login
		serveArticle("1001", "新版本上线", "", "", "0");
		// Exception -99 means logged out. Adding only toasts, so no intent follows.
		portal.reply(COLLECT + "&status=1", "{\"status\":200,\"exception\":-99}");
		NewsDetailActivity detail = openArticle("1001");
		detail.findViewById(R.id.tv_newsdetail_collect).performClick();
		assertTrue(idleUntil(() -> "您还未登陆！".equals(ShadowToast.getTextOfLatestToast())));
		// A 500 reply for the add gives the add-failed toast instead of the login toast.
		assertNull(shadowOf(detail).getNextStartedActivity());
		portal.reply(COLLECT + "&status=1", "{\"status\":500,\"exception\":0}");
		detail.findViewById(R.id.tv_newsdetail_collect).performClick();
		assertTrue(idleUntil(() -> "添加收藏失败！".equals(ShadowToast.getTextOfLatestToast())));

		// iscollect "1" makes the first tap a removal (status 0). A -99 refusal of that removal
		// also opens LoginActivity.
		serveArticle("1003", "已收藏的新闻", "", "", "1");
		portal.reply(COLLECT + "&status=0", "{\"status\":200,\"exception\":-99}");
		NewsDetailActivity collected = openArticle("1003");
		ShadowToast.reset();
		collected.findViewById(R.id.tv_newsdetail_collect).performClick();
		assertTrue(idleUntil(() -> "您还未登陆！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(LoginActivity.class.getName(), shadowOf(collected).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeFeedTakesEmptyBannerFailedTabsAndPagesAndHeaderTaps() {
		// the tabs fail: the start's progress dialog closes
		portal.reply(BANNER, list(1));
		// Only the banner is answered (empty) here, and TABS has nothing queued. Once the tabs
		// request is seen and handled, the progress dialog shown at start must be closed.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(idleUntil(() -> portal.last(TABS) != null));
		LooperIdling.idleFor(300);
		// getLatestDialog is the start's progress dialog, the most recent one shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		portal.reply(TABS, list(1, "{\"title\":\"推荐\",\"catid\":357,\"posid\":51,\"sortId\":0,\"typeid\":0}"));
		// Rows of sortId 3 and 0. The sortId 0 row must still show its title as a news row.
		portal.reply(MIXED, list(2, row("2001", "暑期活动", 3), row("1003", "未分类的新闻", 0)));
		portal.reply(MIXED + "&page=2", "{\"status\":500,\"exception\":0}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_index_main_list);
		ListView lv = ptr.getRefreshableView();
		// a row of sort id 0 shows its title as a news row
		assertTrue(idleUntil(() -> shows(lv, "未分类的新闻")));

		// taps on the empty banner and on the header row open nothing
		View banner = main.findViewById(R.id.vp_view_banner);
		// Taps on an empty banner and on header position 1 send no hit and start nothing, as the
		// asserts after the idle show.
		touch(banner, MotionEvent.ACTION_DOWN);
		touch(banner, MotionEvent.ACTION_UP);
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		LooperIdling.idleFor(300);
		assertNull(portal.last(HIT));
		assertNull(shadowOf(main).getNextStartedActivity());

		// page 2 fails; pulling down then shows page 1 alone
		int count = lv.getCount();
		// The row count before page 2 fails. After the failed page and a reload it must be the
		// same.
		ShadowToast.reset();
		scrollToEnd(ptr);
		assertTrue(idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		portal.clear();
		// The reload's MIXED request is awaited, then 300 ms more so its rows are in place before
		// counting.
		pullDown(ptr);
		assertTrue(idleUntil(() -> portal.last(MIXED) != null));
		LooperIdling.idleFor(300);
		assertEquals(count, lv.getCount());
	}

	@Test
	public void detailsThatFailTakeTheirTapsAndFailedCollectIsReported() {
		// an article that fails: its arrows and collect ask nothing
		NewsDetailActivity failed = openArticle("1009");
		// No reply is queued for 1009, so the screen shows the empty-content toast.
		assertEquals("暂无内容可显示！", ShadowToast.getTextOfLatestToast());
		portal.clear();
		failed.findViewById(R.id.newsdetal_left).performClick();
		failed.findViewById(R.id.newsdatail_right).performClick();
		failed.findViewById(R.id.tv_newsdetail_collect).performClick();
		LooperIdling.idleFor(300);
		assertNull(portal.last(COLLECT));
		// The ARTICLE prefix with no id matches any article request, so no arrow asked for a
		// neighbour.
		assertNull(portal.last(ARTICLE));

		serveArticle("1001", "新版本上线", "", "", "0");
		// No collect reply is queued now, so adding fails and shows the add-failed toast.
		openArticle("1001").findViewById(R.id.tv_newsdetail_collect).performClick();
		assertTrue(idleUntil(() -> "添加收藏失败！".equals(ShadowToast.getTextOfLatestToast())));

		// a failed video: its arrows and a tap on the page start nothing
		ShadowToast.reset();
		// Built directly with id 1502, for which no reply is queued, so the video fails.
		WeiWanNewsVideoDetailActivity video = Robolectric.buildActivity(WeiWanNewsVideoDetailActivity.class,
				new Intent().putExtra("id", 1502L).putExtra("title", "视频详情").putExtra("url", VIDEO_URL)).setup().get();
		assertTrue(idleUntil(() -> "暂无内容可显示！".equals(ShadowToast.getTextOfLatestToast())));
		portal.clear();
		video.findViewById(R.id.iv_video_detail_to_left).performClick();
		video.findViewById(R.id.iv_video_detail_to_right).performClick();
		View page = video.findViewById(R.id.wv_video_detail_content);
		touch(page, MotionEvent.ACTION_DOWN);
		touch(page, MotionEvent.ACTION_UP);
		LooperIdling.idleFor(300);
		assertNull(shadowOf(video).getNextStartedActivity());
		// The clear, then three taps and a touch, leave the portal with no request at all.
		assertTrue(portal.requests().isEmpty());
	}

	@Test
	public void collectedNewsFailedDelete() {
		// The game collection pattern is answered with an empty list, while the news collection
		// holds one row.
		String news = "m=content&c=index&a=lists&catid=357&iscollect=1";
		portal.reply("m=content&c=index&a=lists&catid=169&iscollect=1", list(1));
		portal.reply(news, list(1, "{\"id\":\"21\",\"title\":\"新闻21\",\"catid\":\"357\",\"updatatime\":\"2014-03-01\"}"));
		CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		collection.findViewById(R.id.rbtn_new).performClick();
		// The news tab's list is created by the rbtn_new click, so the test waits for it to exist.
		assertTrue(idleUntil(() -> collection.findViewById(R.id.plv_newsrecord_list) != null));
		ListView lv = ((PullToRefreshListView) collection.findViewById(R.id.plv_newsrecord_list)).getRefreshableView();
		assertTrue(idleUntil(() -> shows(lv, "新闻21")));

		// the delete request fails
		collection.findViewById(R.id.header_rightBtn).performClick();
		// The header button is pressed and idled before the row's delete icon is tapped.
		LooperIdling.idleFor(100);
		rowOf(lv, "新闻21").findViewById(R.id.iv_newsrecord_del).performClick();
		// No reply is queued for the delete, so it ends in the failure toast.
		assertTrue(idleUntil(() -> "失败！".equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Serves an article whose previous and next ids may be empty for none, and whose iscollect
	 * sets the collect state the screen starts in. Share url and image are derived from the id.
	 */
	private void serveArticle(String id, String title, String previous, String next, String iscollect) {
		portal.reply(ARTICLE + id, "{\"status\":200,\"exception\":0,\"record\":{\"catid\":\"357\",\"title\":\"" + title + "\",\"inputtime\":\"2024-06-10\","
				+ "\"content\":\"<p>正文" + id + "</p>\",\"description\":\"简介" + id + "\",\"iscollect\":\"" + iscollect + "\","
				+ "\"sharingUrl\":\"http://www.portal.example/share/" + id + "\",\"sharingImg\":\"http://www.portal.example/share/" + id + ".jpg\","
				+ "\"previous_Page\":\"" + previous + "\",\"next_Page\":\"" + next + "\"}}");
	}

	/**
	 * Serves the record VIDEO asks for, with no neighbours and not collected.
	 */
	private void serveVideo() {
		portal.reply(VIDEO, "{\"status\":200,\"exception\":0,\"record\":{\"catid\":\"358\",\"title\":\"精彩视频\",\"inputtime\":\"2024-06-09\","
				+ "\"videoUrl\":\"http://video.example/v/1501\",\"content\":\"正文1501\",\"description\":\"简介1501\",\"iscollect\":\"0\","
				+ "\"sharingUrl\":\"http://www.portal.example/share/1501\",\"sharingImg\":\"http://www.portal.example/share/1501.jpg\","
				+ "\"previous_Page\":\"\",\"next_Page\":\"\"}}");
	}

	/** As IndexMainFragment opens a news row; waits until the reply is handled. */
	private NewsDetailActivity openArticle(String id) {
		// The same extras as IndexMainFragment passes: a string id and a title.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("id", id).putExtra("title", "新闻")).setup().get();
		assertTrue(idleUntil(() -> portal.last(ARTICLE + id) != null));
		// The request being recorded does not mean the reply is applied yet. The extra 300 ms
		// gives the main looper time to handle it.
		LooperIdling.idleFor(300);
		return detail;
	}

	/** As IndexMainFragment opens a video row; waits until the reply is handled. */
	private WeiWanNewsVideoDetailActivity openVideo() {
		// The id is a long extra here, unlike the article's string id.
		WeiWanNewsVideoDetailActivity video = Robolectric.buildActivity(WeiWanNewsVideoDetailActivity.class,
				new Intent().putExtra("id", 1501L).putExtra("title", "视频详情").putExtra("url", VIDEO_URL)).setup().get();
		assertTrue(idleUntil(() -> portal.last(VIDEO) != null));
		LooperIdling.idleFor(300);
		return video;
	}

	/**
	 * The HTML the article screen last loaded into its WebView.
	 */
	private static String shownArticle(NewsDetailActivity detail) {
		return shadowOf((WebView) detail.findViewById(R.id.newsdetail_web)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Builds a list row whose toId equals its id. sortId is a JSON number, 1 for news, 5 for video
	 * and 3 for an event.
	 */
	private static String row(String id, String title, int sortId) {
		return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"thumb\":\"\",\"inputtime\":\"1718000000\",\"sortId\":" + sortId
				+ ",\"toId\":\"" + id + "\",\"islink\":0,\"url\":\"\",\"isAd\":0}";
	}

	/** The list came to rest at its last row, as after a fling to the end. */
	private static void scrollToEnd(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Selecting the last row moves the list to its end. The idle lets layout run before the
		// scroll state is reported.
		lv.setSelection(lv.getCount() - 1);
		LooperIdling.idleFor(100);
		// The IDLE scroll state is passed to the listener directly, since no real fling happens
		// here.
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger drags the list down from its top and lets go. */
	static void pullDown(PullToRefreshListView ptr) {
		// The list is first returned to its top, because only a list at its top can be pulled
		// down.
		ptr.getRefreshableView().setSelection(0);
		LooperIdling.idleFor(100);
		// below the banner, which keeps its own drags
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px above the bottom edge, below the banner.
		int y = ptr.getHeight() - 20;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// 60 MOVE events 10 px and 10 ms apart, then UP at 700 ms: a 600 px drag down.
		for (int i = 1; i <= 60; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, y + 600, 0));
	}

	private static void touch(View view, int action) {
		// DOWN and UP are sent at point (5, 5) with the current time, which is enough for a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	/**
	 * True when rowOf finds the text under view.
	 */
	private static boolean shows(View view, String text) {
		return rowOf(view, text) != null;
	}

	/** The shown list row (or view) that holds a TextView with this text, or null. */
	private static View rowOf(View view, String text) {
		// isShown also checks ancestors, so text in hidden rows or screens is never found.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (rowOf(group.getChildAt(i), text) != null) {
					// A ListView returns its matching child row rather than the TextView; any
					// other group returns itself. For example, rowOf(list, title) gives the row,
					// so callers can find the row's share or delete icon.
					return view instanceof ListView ? group.getChildAt(i) : view;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the text of the TextView with this id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
