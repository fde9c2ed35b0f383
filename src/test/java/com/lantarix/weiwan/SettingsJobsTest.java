/*
 * Drives the settings screen and each screen it opens under Robolectric, with a local PortalServer
 * answering the portal requests. Every test starts a fresh server in setUp and stops it in
 * tearDown, and registers its replies before building the activity that sends the request. A reply
 * is keyed by query text: OK and PAGING are spliced around a recordset or record to form it.
 * Started activities are read from the shadow's queue of started intents and then built from those
 * intents, so the next screen gets the same extras a real start would pass. LooperIdling runs the
 * main looper until the reply's callback has changed the UI.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.ui.AboutActivity;
import com.lantarix.weiwan.ui.DownloadInfoActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.ShouJiZhuShouActivity;
import com.lantarix.weiwan.ui.ShouJiZhuShouDetailActivity;
import com.lantarix.weiwan.ui.ShouJiZhuShouListActivity;
import com.lantarix.weiwan.ui.SystemSetActivity;
import com.lantarix.weiwan.ui.YingYongTuiJianActivity;
import com.lantarix.weiwan.utils.SqlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import portal.PortalServer;

/**
 * Issue 11: the settings screen (left menu → SystemSetActivity) and what its items open (J60–J67).
 */
@RunWith(HttpClientTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Opens a successful reply object and leaves it open, so each test can append its own "record"
	 * or "recordset" and close the braces itself.
	 */
	private static final String OK = "{\"status\":200,\"exception\":0,";
	private static final String PAGING = ",\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":2}}";
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, so replies registered in one test never answer requests from
		// another.
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** J60–J63: the left menu opens the settings; each item opens its screen or hands over to Umeng. */
	@Test
	public void settingsItems() {
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist before the menu item is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_left_settings).performClick();
		// The menu click only queues an intent on the shadow. The settings activity is then built
		// from that intent, so it gets the same extras a real start would pass.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SystemSetActivity.class.getName(), intent.getComponent().getClassName());
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class, intent).setup().get();
		assertEquals("系统设置", ((TextView) set.findViewById(R.id.header_title)).getText().toString());

		// Each opened() call consumes the next queued intent, so every item is checked against
		// only the screen its own click started.
		assertEquals(DownloadInfoActivity.class, opened(set, R.id.tv_downloadmanage));
		assertEquals(AboutActivity.class, opened(set, R.id.tv_about));
		assertEquals(ShouJiZhuShouActivity.class, opened(set, R.id.tv_zhushou));
		assertEquals(YingYongTuiJianActivity.class, opened(set, R.id.tv_tuijian));
		// rating and feedback go to the Umeng stand-ins, which open nothing
		assertNull(opened(set, R.id.tv_pingjia));
		assertNull(opened(set, R.id.tv_fankui));

		// J63: the stand-in's listener call says there is no update
		set.findViewById(R.id.tv_gengxin).performClick();
		// The update reply arrives through a posted callback, so the looper must run before the
		// toast exists.
		LooperIdling.idleFor(100);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());

		// The header's left button finishes the settings screen, which shows up as isFinishing().
		set.findViewById(R.id.header_leftBtn).performClick();
		assertTrue(set.isFinishing());
	}

	/** J64: the size removed (cached images included) is shown, the cache is emptied, and a second clear shows no size. */
	@Test
	public void clearCache() throws Exception {
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		// 3 KB written to the app cache directory. Together with the 2 KB image below, this gives
		// the expected total.
		File junk = new File(set.getCacheDir(), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[3 * 1024]);
		}
		// the image loader lives once per JVM: let it take this test's app, as a real start does
		ImageLoader.getInstance().destroy();
		// Re-running the app's onCreate sets the image loader up again against this test's
		// application, so its disc cache directory is one the activity's size count can see.
		BaseApp.getInstance().onCreate();
		// The disc cache maps the URL to a file. Writing 2 KB to that file makes a cached image
		// without any download.
		File image = ImageLoader.getInstance().getDiscCache().get("http://www.portal.example/a.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[2 * 1024]);
		}
		// 3 KB of junk plus 2 KB of image gives "5KB", so getCacheSize counts both the cache
		// directory and the image disc cache.
		assertEquals("5KB", BaseApp.getInstance().getCacheSize(set));

		set.findViewById(R.id.tv_clearCache).performClick();
		// Clearing finishes asynchronously. The toast carries the size removed (5KB here) and is
		// the only sign that it has completed.
		assertTrue(LooperIdling.idleUntil(() -> "已清除缓存 5KB！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(junk.exists());
		assertFalse(image.exists());
		// Both files are gone, so a new count reads "0KB".
		assertEquals("0KB", BaseApp.getInstance().getCacheSize(set));

		set.findViewById(R.id.tv_clearCache).performClick();
		// With nothing left to remove, the toast drops the size part, which shows the message is
		// chosen by the amount cleared.
		assertTrue(LooperIdling.idleUntil(() -> "已清除缓存！".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** J65: the about text from the reply is shown (its inline font size dropped); no record → toast. */
	@Test
	public void about() {
		portal.reply("m=content&c=index&a=lists&catid=382", OK + "\"record\":{\"title\":\"关于\",\"content\":\"<p style='font-size:48px; line-height:68px;'>微玩是游戏门户</p>\"}}");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		WebView web = about.findViewById(R.id.wv_about);
		// The page is filled by loadDataWithBaseURL once the reply is handled, so the test waits
		// until the shadow has recorded that load.
		assertTrue(LooperIdling.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("微玩是游戏门户"));
		assertFalse(html, html.contains("font-size:48px"));
		assertTrue(html, html.contains("<p style=''>微玩是游戏门户</p>"));
		assertEquals("关于微玩", ((TextView) about.findViewById(R.id.header_title)).getText().toString());

		// Registering the same key again replaces the earlier reply, so the second activity
		// receives a null record.
		portal.reply("m=content&c=index&a=lists&catid=382", OK + "\"record\":null}");
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertTrue(LooperIdling.idleUntil(() -> "暂无内容可显示！".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A failed about request (no reply) ends at the same toast. */
	@Test
	public void aboutFailedRequest() {
		// No reply is registered, so the request fails. The screen must then fall back to the same
		// no-content toast used for a null record.
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertToast("暂无内容可显示！");
	}

	/** J66: the recommended apps are listed, and a row's download goes to DownloadManager and the downloads table. */
	@Test
	public void recommendedAppDownload() {
		// The key includes page=1, so this reply answers only the first page. Both rows have an
		// empty thumb, so no image request is made.
		portal.reply("m=content&c=index&a=lists&catid=325&page=1", OK + "\"recordset\":["
				+ "{\"id\":\"71\",\"title\":\"微玩助手\",\"thumb\":\"\",\"url\":\"http://www.portal.example/apk/weiwan.apk\"},"
				+ "{\"id\":\"72\",\"title\":\"快传\",\"thumb\":\"\",\"url\":\"http://www.portal.example/apk/kuaichuan.apk\"}]" + PAGING);
		YingYongTuiJianActivity apps = Robolectric.buildActivity(YingYongTuiJianActivity.class).setup().get();
		// PullToRefreshListView wraps the real ListView. The adapter and rows are read from
		// getRefreshableView().
		ListView list = ((PullToRefreshListView) apps.findViewById(R.id.assistant_list)).getRefreshableView();
		// The adapter is set only after the reply is parsed, so its presence marks the list as
		// loaded.
		assertTrue(LooperIdling.idleUntil(() -> list.getAdapter() != null));
		assertEquals("精品应用推荐", ((TextView) apps.findViewById(R.id.header_title)).getText().toString());
		View row = row(list, 1);
		assertEquals("快传", ((TextView) row.findViewById(R.id.title)).getText().toString());

		// The download runs on the click itself, with no looper idling, so the table row and the
		// DownloadManager request must exist as soon as performClick returns.
		row.findViewById(R.id.down).performClick();

		// search(null) returns every stored download here. Exactly one row proves the click stored
		// a single entry.
		List<DownloadBean> rows = new SqlUtils(apps).search(null);
		assertEquals(1, rows.size());
		// The string id "72" from the reply is stored as the integer gameid. The file name is the
		// last path segment of the url, kuaichuan.apk.
		assertEquals(72, rows.get(0).gameid);
		assertEquals("快传", rows.get(0).gamename);
		assertEquals("kuaichuan.apk", rows.get(0).getFilename());
		DownloadManager dm = BaseApp.getInstance().downloadmanager;
		// The row's downloadid is the id DownloadManager returned. Looking that request up through
		// the shadow checks that the exact apk url was enqueued.
		assertEquals("http://www.portal.example/apk/kuaichuan.apk",
				shadowOf(shadowOf(dm).getRequest(rows.get(0).downloadid)).getUri().toString());
	}

	/** J66 refusals: a url that is no apk, a missing url, and a status 500 reply. */
	@Test
	public void recommendedAppErrors() {
		// Row 0 has an html url and row 1 has no url. Each case is refused with a different toast,
		// and neither may write to the downloads table.
		portal.reply("m=content&c=index&a=lists&catid=325&page=1", OK + "\"recordset\":["
				+ "{\"id\":\"73\",\"title\":\"网页版\",\"thumb\":\"\",\"url\":\"http://www.portal.example/app.html\"},"
				+ "{\"id\":\"74\",\"title\":\"无地址\",\"thumb\":\"\"}]" + PAGING);
		YingYongTuiJianActivity apps = Robolectric.buildActivity(YingYongTuiJianActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) apps.findViewById(R.id.assistant_list)).getRefreshableView();
		assertTrue(LooperIdling.idleUntil(() -> list.getAdapter() != null));
		row(list, 0).findViewById(R.id.down).performClick();
		assertEquals("文件格式有误！", ShadowToast.getTextOfLatestToast());
		row(list, 1).findViewById(R.id.down).performClick();
		assertEquals("文件下载地址出错！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new SqlUtils(apps).search(null).size());

		// A status of 500 inside an HTTP reply counts as a failure. The toast text keeps its space
		// before the exclamation mark.
		portal.reply("m=content&c=index&a=lists&catid=325&page=1", "{\"status\":500,\"exception\":0}");
		Robolectric.buildActivity(YingYongTuiJianActivity.class).setup();
		assertTrue(LooperIdling.idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** J67: settings → assistant family → its article list → an article, each with the extras the next reads. */
	@Test
	public void phoneAssistant() {
		portal.reply("m=content&c=index&a=lists&catid=326", OK + "\"recordset\":["
				+ "{\"id\":\"1\",\"title\":\"刷机助手\",\"categoryid\":\"401\"},"
				+ "{\"id\":\"2\",\"title\":\"省电助手\",\"categoryid\":\"402\"}]" + PAGING);
		portal.reply("m=content&c=index&a=lists&catid=402&page=1", OK + "\"recordset\":["
				+ "{\"id\":\"9001\",\"title\":\"关掉后台省电\",\"thumb\":\"\",\"inputtime\":\"2014-03-01\"}]" + PAGING);
		// Answers the article request made with the catid and id that the list passes on in its
		// intent.
		portal.reply("m=content&c=index&a=show&catid=402&id=9001", OK + "\"record\":{\"id\":\"9001\",\"title\":\"关掉后台省电\",\"content\":\"<p>设置里关闭后台刷新</p>\"}}");

		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		set.findViewById(R.id.tv_zhushou).performClick();
		ShouJiZhuShouActivity hub = Robolectric.buildActivity(ShouJiZhuShouActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		ListView families = hub.findViewById(R.id.lv_zhushou);
		assertTrue(LooperIdling.idleUntil(() -> families.getAdapter() != null));
		assertEquals(2, families.getAdapter().getCount());
		// This adapter's items are plain title strings.
		assertEquals("省电助手", families.getAdapter().getItem(1));
		families.performItemClick(null, 1, 0);
		Intent toList = shadowOf(hub).getNextStartedActivity();
		assertEquals(ShouJiZhuShouListActivity.class.getName(), toList.getComponent().getClassName());

		// Built from the hub's intent, so the catid and title extras set by the family click reach
		// the list screen.
		ShouJiZhuShouListActivity articles = Robolectric.buildActivity(ShouJiZhuShouListActivity.class, toList).setup().get();
		assertEquals("省电助手", ((TextView) articles.findViewById(R.id.header_title)).getText().toString());
		ListView list = ((PullToRefreshListView) articles.findViewById(R.id.assistant_list)).getRefreshableView();
		assertTrue(LooperIdling.idleUntil(() -> list.getAdapter() != null));
		View row = row(list, 0);
		assertEquals("关掉后台省电", ((TextView) row.findViewById(R.id.item_news_title)).getText().toString());
		assertEquals("2014-03-01", ((TextView) row.findViewById(R.id.item_news_inputtime)).getText().toString());
		// the list has a pull header, so the first row is position 1
		list.performItemClick(null, 1, 0);
		Intent toDetail = shadowOf(articles).getNextStartedActivity();
		assertEquals(ShouJiZhuShouDetailActivity.class.getName(), toDetail.getComponent().getClassName());

		ShouJiZhuShouDetailActivity detail = Robolectric.buildActivity(ShouJiZhuShouDetailActivity.class, toDetail).setup().get();
		WebView web = detail.findViewById(R.id.wv_zhushou_detail_content);
		assertTrue(LooperIdling.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("设置里关闭后台刷新"));
		assertEquals("关掉后台省电", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
	}

	/** J67 failures: status 500 for the family list, the article list and the article (which then closes). */
	@Test
	public void phoneAssistantErrors() {
		// One broad key per action answers every list or show request these screens make, as the
		// two list toasts below show.
		portal.reply("a=lists", "{\"status\":500,\"exception\":0}");
		portal.reply("a=show", "{\"status\":500,\"exception\":0}");
		Robolectric.buildActivity(ShouJiZhuShouActivity.class).setup();
		assertToast("网络异常 ！");
		Robolectric.buildActivity(ShouJiZhuShouListActivity.class,
				new Intent().putExtra("catid", "402").putExtra("title", "省电助手")).setup();
		assertToast("网络异常 ！");
		// Even on a failed reply, the list screen must have requested page 1 of the catid taken
		// from its intent extra.
		assertNotNull(portal.last("a=lists&catid=402&page=1"));
		Activity detail = Robolectric.buildActivity(ShouJiZhuShouDetailActivity.class,
				new Intent().putExtra("catid", "402").putExtra("id", "9001")).setup().get();
		assertToast("网络异常 ！");
		// A failed article load closes the detail screen as well as showing the toast.
		assertTrue(detail.isFinishing());
	}

	/** Clicks a settings item and returns the activity class it started, or null. */
	private static Class<?> opened(SystemSetActivity set, int id) {
		// Clicking an item that starts nothing leaves the queue empty, so the next read returns
		// null.
		set.findViewById(id).performClick();
		Intent intent = shadowOf(set).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test and keeps the lookup error as the cause.
			throw new AssertionError(e);
		}
	}

	/** The row view the list's adapter makes for a data position (after the list's headers). */
	private static View row(ListView list, int index) {
		// Adds the header count so callers can pass a data index. With one header, index 1 becomes
		// adapter position 2.
		int position = list.getHeaderViewsCount() + index;
		// Asks the adapter to make a fresh view instead of reading a laid-out child, so rows can
		// be read before the list is drawn.
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for the toast, clearing it so the next check sees a new one. */
	private static void assertToast(String text) {
		assertTrue(text, LooperIdling.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
		// Clears the recorded toasts so that a later call cannot be satisfied by this toast.
		ShadowToast.reset();
	}
}
