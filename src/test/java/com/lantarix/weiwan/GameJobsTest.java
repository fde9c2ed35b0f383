/*
 * Drives the game screens in Robolectric against a local PortalServer: most tests register canned
 * JSON replies keyed by query text, build an activity or click through MainActivity, and wait with
 * idleUntil for the rendered texts. They then check the started intents, the toasts and the
 * requests the server recorded. setUp starts a fresh server per test and answers the hit-count
 * query with success, and tearDown stops it. The shared helpers build list replies, force a layout
 * pass before reading texts, simulate reaching a list's end, and take started intents off the
 * shadow queue in order.
 */
package com.lantarix.weiwan;

import static com.lantarix.weiwan.LooperIdling.idleFor;
import static com.lantarix.weiwan.LooperIdling.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lantarix.weiwan.ui.CollectionActivity;
import com.lantarix.weiwan.ui.GameBiWanActivity;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.ui.GameSearchResultActivity;
import com.lantarix.weiwan.ui.GameSearchTypeActivity;
import com.lantarix.weiwan.ui.GameSortActivity;
import com.lantarix.weiwan.ui.LoginActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.PicUploadActivity;
import com.lantarix.weiwan.ui.SelectPicActivity;
import com.lantarix.weiwan.ui.ShakeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/**
 * Issue 7, jobs J18-J24: game centre, search, categories, ranking, must-play, game detail info and
 * screenshots (with upload).
 */
@RunWith(HttpClientTestRunner.class)
public class GameJobsTest {

	/**
	 * Query strings serve two purposes: they are keys for canned replies, and they are keys for
	 * looking up recorded requests. HIT is the call a tap on a game sends before the game opens,
	 * as the tests that check its id after a tap show.
	 */
	private static final String HOT = "m=content&c=index&a=lists&catid=169&posid=55";
	private static final String HIT = "m=content&c=hits&a=android";
	private static final String SEARCH = "m=content&c=index&a=lists&catid=169&page=1";
	private static final String SHOW = "m=content&c=index&a=show&catid=169&id=3001";
	private static final String LIKE = "m=content&c=index&a=lists&catid=169&posid=54";
	private static final String PICS = "m=printscreen&c=index&a=lists&catid=169&gameid=3001";
	/**
	 * Success body with status 200 and exception 0; the failure paths use status 500 or a nonzero
	 * exception instead.
	 */
	private static final String OK = "{\"status\":200,\"exception\":0}";
	/**
	 * Two records on page 1 of 1: 3001 first with type, weekly views and description, 3002 second
	 * with only title and stars, so list positions map 3001 before 3002.
	 */
	private static final String GAMES = list("[{\"id\":\"3001\",\"catid\":\"169\",\"title\":\"星际远征\",\"stars\":\"8\",\"typename\":\"策略\",\"weekviews\":\"880\",\"description\":\"太空策略\"},"
			+ "{\"id\":\"3002\",\"catid\":\"169\",\"title\":\"萌宠乐园\",\"stars\":\"6\"}]", 1, 1);
	/**
	 * Detail record for game 3001, read by the header and info tab tests; its stars "7" is
	 * expected on screen as 3.5, so the value shown is halved, and its content is HTML whose text
	 * is checked without the tags.
	 */
	private static final String GAME = "{\"status\":200,\"exception\":0,\"record\":{\"id\":\"3001\",\"catid\":\"169\",\"title\":\"星际远征\","
			+ "\"stars\":\"7\",\"typename\":\"策略\",\"weekviews\":\"880\",\"version\":\"1.2\",\"filesize\":\"35M\",\"downfiles\":\"http://www.portal.example/g.apk\","
			+ "\"content\":\"<p>驾驶星舰征服银河</p>\",\"pictureurls\":[{\"url\":\"http://www.portal.example/s1.png\"}]}}";

	/**
	 * One server per test, created in setUp and stopped in tearDown.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		// A tap on a game sends the hit call first, so it gets a success reply by default.
		// failedHitOpensNoGame registers a failing reply for the same key afterwards, relying on
		// the later reply replacing this one.
		portal.reply(HIT, OK);
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when a test fails, so the server is always stopped before the
		// next test starts one.
		portal.stop();
	}

	// J18: left menu "games" shows the hot games; a tap counts the hit and opens the game.
	@Test
	public void gameCentreShowsHotGamesAndOpensTappedOne() {
		portal.reply(HOT, GAMES);
		MainActivity main = gameCentre();
		ViewGroup hot = main.findViewById(R.id.game_hot);
		// The wait is on the second title, so the whole reply has been bound when it ends; the
		// first title is then checked without waiting.
		assertTrue(idleUntil(() -> texts(hot).contains("萌宠乐园")));
		assertTrue(texts(hot).contains("星际远征"));

		((ViewGroup) hot.getChildAt(0)).getChildAt(1).performClick();

		// The click went to the second child of the first row, i.e. the second record, so 3002 is
		// expected both in the intent and in the hit call, which also carries typeid 1.
		Intent next = nextStartedEventually(main, GameDetailActivity.class);
		assertEquals("3002", next.getStringExtra("id"));
		assertEquals("3002", portal.last(HIT).param("id"));
		assertEquals("1", portal.last(HIT).param("typeid"));
	}

	// J18: the entry buttons open their screens (partners need a login).
	@Test
	public void gameCentreButtonsOpenTheirScreens() {
		MainActivity main = gameCentre();
		// nextStarted takes each intent off the queue, so the checks must follow the clicks in the
		// same order. tv_one without a login leads to LoginActivity rather than to its own screen.
		main.findViewById(R.id.rbtn_sort).performClick();
		nextStarted(main, GameSortActivity.class);
		main.findViewById(R.id.rbtn_class).performClick();
		nextStarted(main, GameSearchTypeActivity.class);
		main.findViewById(R.id.rbtn_biwan).performClick();
		nextStarted(main, GameBiWanActivity.class);
		main.findViewById(R.id.tv_two).performClick();
		nextStarted(main, ShakeActivity.class);
		main.findViewById(R.id.tv_one).performClick();
		nextStarted(main, LoginActivity.class);
	}

	// J18: a shake fetches the hot games and opens one of them.
	@Test
	public void shakeOpensAHotGame() {
		portal.reply(HOT, list("[{\"id\":\"3003\",\"catid\":\"169\",\"title\":\"三国群英\"}]", 1, 1));
		// The accelerometer is added to the shadow sensor manager before the activity is set up,
		// so the activity can find the sensor when it registers its listener during setup.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) BaseApp.getInstance().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();

		// An x reading of 25 against gravity 9.8 on z counts as a shake. By contrast, the reading
		// 1, 2, 9.8 in shakeNeedsAShakeAndToastsWhenNoGames sends nothing.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 25, 3, 9.8f }).setTimestamp(1).build());

		// The hot reply holds only game 3003, so whichever record the shake picks must be that
		// one.
		assertEquals("3003", nextStartedEventually(shake, GameDetailActivity.class).getStringExtra("id"));
	}

	// J19: a Chinese keyword typed in the game centre reaches the stand-in and the results show.
	@Test
	public void keywordSearchShowsResults() {
		portal.reply(SEARCH + "&q=星际", GAMES);
		MainActivity main = gameCentre();
		EditText bar = main.findViewById(R.id.et_yxss_searchbar);
		// The keyword has spaces around it, and the intent extra is asserted as the bare keyword,
		// so the input is trimmed before the search starts.
		bar.setText(" 星际 ");
		// Sending only the ACTION_DOWN of the enter key is enough to start the search.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent search = nextStarted(main, GameSearchResultActivity.class);
		assertEquals("星际", search.getStringExtra("q"));

		// Robolectric does not launch started activities itself, so the result screen is built
		// from the captured intent.
		GameSearchResultActivity result = Robolectric.buildActivity(GameSearchResultActivity.class, search).setup().get();
		ListView list = result.findViewById(R.id.list);
		assertTrue(idleUntil(() -> texts(list).contains("萌宠乐园")));
		assertTrue(texts(list).contains("类型：策略"));
		// The Chinese keyword is part of the reply key and is checked again as a decoded
		// parameter, so it must survive encoding in the query intact.
		assertEquals("星际", portal.last(SEARCH).param("q"));

		// Position 1 yields record 3001, the first in the reply, so this list has one row ahead of
		// the data; any change in leading rows shifts every position used here.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("3001", nextStartedEventually(result, GameDetailActivity.class).getStringExtra("id"));
	}

	// J20 + J19 by type: categories from the reply; a tap lists that type's games.
	@Test
	public void categoryListsItsGames() {
		// The category reply lists two types, and the grid is expected to show their names.
		portal.reply("m=content&c=index&a=lists&catid=169&istype=1",
				list("[{\"typeid\":\"11\",\"typename\":\"角色扮演\"},{\"typeid\":\"12\",\"typename\":\"休闲益智\"}]", 1, 1));
		portal.reply(SEARCH + "&typeid=12", GAMES);
		GameSearchTypeActivity types = Robolectric.buildActivity(GameSearchTypeActivity.class).setup().get();
		GridView grid = types.findViewById(R.id.gv_yxss_tuijianyouxi);
		assertTrue(idleUntil(() -> texts(grid).contains("休闲益智")));

		// Position 1 with id 12 is the second category. Its typeid becomes both the intent extra
		// and the search parameter.
		grid.performItemClick(grid.getChildAt(1), 1, 12);
		Intent search = nextStarted(types, GameSearchResultActivity.class);
		assertEquals("12", search.getStringExtra("typeid"));

		GameSearchResultActivity result = Robolectric.buildActivity(GameSearchResultActivity.class, search).setup().get();
		assertTrue(idleUntil(() -> texts(result.findViewById(R.id.list)).contains("星际远征")));
		assertEquals("12", portal.last(SEARCH).param("typeid"));
	}

	// J21: the ranking from its reply; a tap counts the hit and opens the game.
	@Test
	public void rankingOpensTappedGame() {
		portal.reply("m=content&c=index&a=lists&catid=169&posid=43", GAMES);
		GameSortActivity rank = Robolectric.buildActivity(GameSortActivity.class).setup().get();
		ListView list = rank.findViewById(R.id.lv_newsrank);
		assertTrue(idleUntil(() -> texts(list).contains("萌宠乐园")));

		// Here position 1 is the second record, 3002, so the ranking list has no leading row,
		// unlike the search result list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("3002", nextStartedEventually(rank, GameDetailActivity.class).getStringExtra("id"));
		assertEquals("3002", portal.last(HIT).param("id"));
	}

	// J22: the must-play list from its reply, next page on reaching the end; a tap opens the game.
	@Test
	public void mustPlayListPagesAndOpensTappedGame() {
		String biwan = "m=content&c=index&a=lists&catid=169&posid=52";
		// Page 1 of 2, then page 2 of 2: the paging block tells the screen whether another page
		// exists.
		portal.reply(biwan + "&page=1", list("[{\"id\":\"3001\",\"catid\":\"169\",\"title\":\"星际远征\"}]", 1, 2));
		portal.reply(biwan + "&page=2", list("[{\"id\":\"3004\",\"catid\":\"169\",\"title\":\"极速赛车\"}]", 2, 2));
		GameBiWanActivity biWan = Robolectric.buildActivity(GameBiWanActivity.class).setup().get();
		PullToRefreshAdapterViewBase<?> pull = biWan.findViewById(R.id.lv_game_biwan);
		ListView list = (ListView) pull.getRefreshableView();
		assertTrue(idleUntil(() -> texts(list).contains("星际远征")));

		// With page 1 of 2 loaded, reaching the end asks for page 2, and its record is appended
		// after the first.
		scrollToEnd(pull);
		assertTrue(idleUntil(() -> texts(list).contains("极速赛车")));

		// Position 2 is the page 2 record 3004, because this pull-to-refresh list keeps one row
		// ahead of the two records.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("3004", nextStartedEventually(biWan, GameDetailActivity.class).getStringExtra("id"));

		// Page 2 of 2 is now loaded, so reaching the end again only toasts and sends no page 3
		// request.
		scrollToEnd(pull);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertNull(portal.last(biwan + "&page=3"));
	}

	// J23: the detail header and the info tab from the reply, with the recommended games.
	@Test
	public void gameDetailShowsHeaderAndInfo() {
		// LIKE answers the recommended games shown on the info tab next to the detail fields.
		portal.reply(SHOW, GAME);
		portal.reply(LIKE, list("[{\"id\":\"3005\",\"catid\":\"169\",\"title\":\"海岛求生\",\"stars\":\"6\"}]", 1, 1));
		// Index 0 leaves the currIndex extra off. The helper returns only once the game name from
		// GAME is shown.
		GameDetailActivity detail = detail(0);
		assertTrue(idleUntil(() -> texts(detail.findViewById(R.id.gv_yxss_tuijianyouxi)).contains("海岛求生")));

		// Texts are read from the whole window, so header and info views are searched together;
		// the list doubles as the failure message.
		List<String> shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("星际远征"));
		// The reply's stars "7" is expected as 3.5.
		assertTrue(shown.contains("星级:3.5"));
		assertTrue(shown.contains("类型:策略"));
		assertTrue(shown.contains("周下载880次"));
		assertTrue(shown.contains("版本:1.2"));
		assertTrue(shown.contains("35M"));
		assertEquals("驾驶星舰征服银河", ((TextView) detail.findViewById(R.id.tv_yxxq_content)).getText().toString().trim());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_yxxq_download).getVisibility());
		// The server recorded the detail request as a POST.
		assertEquals("POST", portal.last(SHOW).method);

		ViewGroup liked = detail.findViewById(R.id.gv_yxss_tuijianyouxi);
		((ViewGroup) liked.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("3005", nextStartedEventually(detail, GameDetailActivity.class).getStringExtra("id"));
		assertEquals("3005", portal.last(HIT).param("id"));
	}

	// J24: the screenshot grid with its next page; an upload sends the picture and the grid reloads.
	@Test
	public void screenshotsPageAndReloadAfterUpload() throws Exception {
		portal.reply(SHOW, GAME);
		portal.reply(PICS, list("[{\"username\":\"小明\",\"thumb\":\"http://www.portal.example/a.png\"}]", 1, 2));
		portal.reply(PICS + "&page=2", list("[{\"username\":\"小红\",\"thumb\":\"http://www.portal.example/b.png\"}]", 2, 2));
		// Index 1 goes into the currIndex extra, and the screenshot grid then loads PICS.
		GameDetailActivity detail = detail(1);
		PullToRefreshAdapterViewBase<?> pull = detail.findViewById(R.id.gv_game_picture);
		assertTrue(idleUntil(() -> texts(pull).contains("小明")));
		// Page 1 of 2 is shown, so reaching the end fetches page 2 and appends its name.
		scrollToEnd(pull);
		assertTrue(idleUntil(() -> texts(pull).contains("小红")));

		detail.findViewById(R.id.tv_yxxq_upload_picture).performClick();
		// The upload screen receives the game id 3001 from the detail screen.
		Intent upload = nextStarted(detail, PicUploadActivity.class);
		assertEquals("3001", upload.getStringExtra("gameid"));
		PicUploadActivity uploader = Robolectric.buildActivity(PicUploadActivity.class, upload).setup().get();
		uploader.findViewById(R.id.btn_pic_upload_select).performClick();
		Intent select = nextStarted(uploader, SelectPicActivity.class);
		// The chosen picture is a temp file with four bytes of content; its path comes back
		// through photo_path as the result of the select request.
		File picture = File.createTempFile("shot", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		shadowOf(uploader).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("photo_path", picture.getPath()));
		// Both replies are set before submitting, so the grid's reload after a successful upload
		// reads a new one-page list whose only row is the new name.
		portal.reply("m=printscreen&c=index&a=upload&gameid=3001", OK);
		portal.reply(PICS, list("[{\"username\":\"小刚\",\"thumb\":\"http://www.portal.example/c.png\"}]", 1, 1));
		uploader.findViewById(R.id.btn_pic_upload_submit).performClick();

		assertTrue(idleUntil(() -> texts(pull).contains("小刚")));
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(uploader.isFinishing());
		// The upload request carried exactly one file part, named myfile.
		assertEquals("[myfile]", portal.last("a=upload").files.toString());
		// The reload replaces the earlier rows instead of appending, so the first page's name is
		// gone.
		assertTrue(!texts(pull).contains("小明"));
	}

	// J18/J19 refusals: a failed hot list toasts; an empty keyword is refused.
	@Test
	public void gameCentreToastsFailedHotListAndRefusesEmptyKeyword() {
		// A status 500 hot list is expected to produce the network error toast.
		portal.reply(HOT, "{\"status\":500,\"exception\":-1}");
		MainActivity main = gameCentre();
		assertTrue(idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));

		EditText bar = main.findViewById(R.id.et_yxss_searchbar);
		// A keyword of only spaces counts as none: it toasts, and the null next intent shows
		// nothing was started.
		bar.setText("  ");
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("您未输入任何关键字！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// J19: no result shows the empty view instead of the list.
	@Test
	public void searchWithoutResultsShowsEmptyView() {
		// An empty recordset with zero pages, built by list.
		portal.reply(SEARCH + "&q=zzz", list("[]", 1, 0));
		Intent intent = new Intent(BaseApp.getInstance(), GameSearchResultActivity.class).putExtra("q", "zzz");
		GameSearchResultActivity result = Robolectric.buildActivity(GameSearchResultActivity.class, intent).setup().get();
		// With no records, the empty view is visible and the list is gone.
		assertTrue(idleUntil(() -> result.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, result.findViewById(R.id.list).getVisibility());
	}

	// J21 (as J18-J22): a failed hit count toasts and opens nothing.
	@Test
	public void failedHitOpensNoGame() {
		// This overrides setUp's success reply for HIT, so the tap's hit call fails.
		portal.reply(HIT, "{\"status\":500,\"exception\":-1}");
		portal.reply("m=content&c=index&a=lists&catid=169&posid=43", GAMES);
		GameSortActivity rank = Robolectric.buildActivity(GameSortActivity.class).setup().get();
		ListView list = rank.findViewById(R.id.lv_newsrank);
		assertTrue(idleUntil(() -> texts(list).contains("星际远征")));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The wait covers both the hit request and its toast. idleFor then leaves time for any
		// late start before the check that nothing was started.
		assertTrue(idleUntil(() -> portal.last(HIT) != null && "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		idleFor(200);
		assertNull(shadowOf(rank).getNextStartedActivity());
	}

	// J23: status 500 closes the detail with a toast, and so does a failed request.
	@Test
	public void gameDetailServerErrorCloses() {
		portal.reply(SHOW, "{\"status\":500,\"exception\":-1}");
		Intent intent = new Intent(BaseApp.getInstance(), GameDetailActivity.class).putExtra("id", "3001");
		// On status 500 the activity toasts and finishes itself.
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		assertTrue(idleUntil(detail::isFinishing));
		assertEquals("服务端异常！", ShadowToast.getTextOfLatestToast());

		// The same intent now carries id 3009, which has no reply registered, so the request fails
		// and this detail screen closes as well.
		intent.putExtra("id", "3009");
		GameDetailActivity failed = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		assertTrue(idleUntil(failed::isFinishing));
	}

	// J18: a weak movement sends nothing; a shake with no games toasts and opens nothing.
	@Test
	public void shakeNeedsAShakeAndToastsWhenNoGames() {
		// An empty hot list, so a real shake finds no game.
		portal.reply(HOT, list("[]", 1, 0));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) BaseApp.getInstance().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 1, 2, 9.8f }).setTimestamp(1).build());
		// After 300 ms of idling no hot request was recorded, so the weak reading did not count as
		// a shake.
		idleFor(300);
		assertNull(portal.last(HOT));

		// 25 on y with a new timestamp counts as a shake; the empty list then gives the toast and
		// no start.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 2, 25, 9.8f }).setTimestamp(2).build());
		assertTrue(idleUntil(() -> "没有摇到游戏，再试一次吧！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(shake).getNextStartedActivity());
	}

	// J24: upload refuses a missing picture and reports the portal's refusals without reloading.
	@Test
	public void uploadRefusals() throws Exception {
		Intent intent = new Intent(BaseApp.getInstance(), PicUploadActivity.class).putExtra("gameid", "3001");
		PicUploadActivity uploader = Robolectric.buildActivity(PicUploadActivity.class, intent).setup().get();
		// Submitting before a picture is chosen only toasts and sends nothing.
		uploader.findViewById(R.id.btn_pic_upload_submit).performClick();
		assertEquals("请先选择图片！", ShadowToast.getTextOfLatestToast());

		uploader.findViewById(R.id.btn_pic_upload_select).performClick();
		File picture = File.createTempFile("shot", ".png");
		shadowOf(uploader).receiveResult(nextStarted(uploader, SelectPicActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("photo_path", picture.getPath()));
		String upload = "m=printscreen&c=index&a=upload&gameid=3001";
		// Each reply replaces the previous one for the same key before the next submit, and each
		// is expected to produce its own toast.
		portal.reply(upload, "{\"status\":200,\"exception\":-99}");
		uploader.findViewById(R.id.btn_pic_upload_submit).performClick();
		assertTrue(idleUntil(() -> "用户还没登陆！".equals(ShadowToast.getTextOfLatestToast())));
		portal.reply(upload, "{\"status\":200,\"exception\":-18}");
		uploader.findViewById(R.id.btn_pic_upload_submit).performClick();
		assertTrue(idleUntil(() -> "图片格式不对！".equals(ShadowToast.getTextOfLatestToast())));
		portal.reply(upload, "{\"status\":500,\"exception\":-1}");
		uploader.findViewById(R.id.btn_pic_upload_submit).performClick();
		assertTrue(idleUntil(() -> "服务器异常！".equals(ShadowToast.getTextOfLatestToast())));
		// Three submits reached the server; the first, picture-less submit sent nothing.
		assertEquals(3, portal.requests().size());
		// After the refusals the upload screen stays open and no broadcast was sent.
		assertTrue(!uploader.isFinishing());
		assertTrue(shadowOf(BaseApp.getInstance()).getBroadcastIntents().isEmpty());
	}

	// J22: a failed refresh ends the spinner, and a tap before a good reply still opens the tapped game.
	@Test
	public void mustPlayFailedRefreshEndsAndTapStillOpens() {
		String biwan = "m=content&c=index&a=lists&catid=169&posid=52&page=1";
		portal.reply(biwan, GAMES);
		GameBiWanActivity biWan = Robolectric.buildActivity(GameBiWanActivity.class).setup().get();
		PullToRefreshAdapterViewBase<?> pull = biWan.findViewById(R.id.lv_game_biwan);
		ListView list = (ListView) pull.getRefreshableView();
		assertTrue(idleUntil(() -> texts(list).contains("萌宠乐园")));

		// The page 1 reply is replaced with a failure, so the pull-down refresh fails; pullDown is
		// shared with PersonalCentreJobsTest.
		portal.reply(biwan, "{\"status\":500,\"exception\":-1}");
		PersonalCentreJobsTest.pullDown(pull);
		// The two requests are the first load and the failed refresh.
		assertTrue(idleUntil(() -> portal.requests().size() == 2 && "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		idleFor(300);
		// After the failure the refresh indicator must have stopped.
		assertTrue(!pull.isRefreshing());

		// The old rows stay after the failed refresh, so position 2, behind the leading row, is
		// still 3002.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("3002", nextStartedEventually(biWan, GameDetailActivity.class).getStringExtra("id"));
	}

	// J24: a failed refresh ends the spinner; reaching the end then still asks for the next page.
	@Test
	public void screenshotsFailedRefreshEndsAndNextPageLoads() {
		portal.reply(SHOW, GAME);
		portal.reply(PICS, list("[{\"username\":\"小明\",\"thumb\":\"http://www.portal.example/a.png\"}]", 1, 2));
		GameDetailActivity detail = detail(1);
		PullToRefreshAdapterViewBase<?> pull = detail.findViewById(R.id.gv_game_picture);
		assertTrue(idleUntil(() -> texts(pull).contains("小明")));

		portal.reply(PICS, "{\"status\":500,\"exception\":-1}");
		portal.clear();
		PersonalCentreJobsTest.pullDown(pull);
		// The wait needs both the PICS request from the pull-down and its toast.
		assertTrue(idleUntil(() -> portal.last(PICS) != null && "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		idleFor(300);
		assertTrue(!pull.isRefreshing());

		// The failed refresh left page 1 of 2 in place, so reaching the end still asks for page 2.
		portal.reply(PICS + "&page=2", list("[{\"username\":\"小红\",\"thumb\":\"http://www.portal.example/b.png\"}]", 2, 2));
		scrollToEnd(pull);
		assertTrue(idleUntil(() -> texts(pull).contains("小红")));
	}

	// J19: a keyword with a space and "&" arrives whole; a failed first load closes the dialog.
	@Test
	public void searchKeepsKeywordWholeAndFailedLoadClosesDialog() {
		// No SEARCH reply is registered, so the first load fails. The keyword's "&" and space must
		// still reach the server as one value, not split the query.
		Intent intent = new Intent(BaseApp.getInstance(), GameSearchResultActivity.class).putExtra("q", "C&C 红警");
		GameSearchResultActivity result = Robolectric.buildActivity(GameSearchResultActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> portal.last(SEARCH) != null && "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("C&C 红警", portal.last(SEARCH).param("q"));
		// The dialog shown during the load is closed after the failure.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	// Collected games: a failed next page ends the loading footer; a refused delete keeps the row.
	@Test
	public void collectedGamesFailedPageAndRefusedDelete() {
		String games = "m=content&c=index&a=lists&catid=169&iscollect=1";
		portal.reply(games, list("[{\"id\":\"11\",\"catid\":\"169\",\"title\":\"游戏11\"},{\"id\":\"12\",\"catid\":\"169\",\"title\":\"游戏12\"}]", 1, 2));
		// The second page and the delete call both fail, covering the two refusals in one screen.
		portal.reply(games + "&page=2", "{\"status\":500,\"exception\":-1}");
		portal.reply("a=public_games_collect", "{\"status\":500,\"exception\":-1}");
		CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = collection.findViewById(R.id.list);
		assertTrue(idleUntil(() -> texts(list).contains("游戏12")));

		// The footer is found by its label and clicked to load page 2.
		TextView footer = find(list, "查看更多");
		footer.performClick();
		assertTrue(idleUntil(() -> portal.last(games + "&page=2") != null && "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		// After the failed page the footer returns to its idle label.
		assertTrue(idleUntil(() -> "查看更多".equals(footer.getText().toString())));

		// The delete buttons appear after the header's right button is tapped. The loop climbs
		// from the title TextView to the first ancestor holding an ib_delete, which is that row.
		collection.findViewById(R.id.header_rightBtn).performClick();
		idleFor(100);
		View row = find(list, "游戏12");
		while (row.findViewById(R.id.ib_delete) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.ib_delete).performClick();
		assertTrue(idleUntil(() -> portal.last("a=public_games_collect") != null));
		idleFor(300);
		// The refused delete keeps the row and shows the network error toast.
		assertTrue(texts(list).contains("游戏12"));
		assertEquals("网络异常 ！", ShadowToast.getTextOfLatestToast());
	}

	/** Builds a list reply. */
	private static String list(String recordset, int page, int pages) {
		// records is pages times 10, written as a string: list("[]", 1, 0) gives pages 0 and
		// records "0", pages 2 gives "20"; page_size is fixed at 10.
		return "{\"status\":200,\"exception\":0,\"recordset\":" + recordset + ",\"paging\":{\"page\":" + page
				+ ",\"page_size\":10,\"pages\":" + pages + ",\"records\":\"" + pages * 10 + "\"}}";
	}

	/** MainActivity with the game centre chosen in the left menu. */
	private MainActivity gameCentre() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_left_games).performClick();
		// Idling 300 ms lets the menu switch settle. Asserting that the search bar exists makes
		// callers fail here rather than on a later lookup.
		idleFor(300);
		assertNotNull(main.findViewById(R.id.et_yxss_searchbar));
		return main;
	}

	/** GameDetailActivity for game 3001 as its starters open it, waiting for the header. */
	private GameDetailActivity detail(int currIndex) {
		Intent intent = new Intent(BaseApp.getInstance(), GameDetailActivity.class).putExtra("id", "3001");
		// Index 0 sends no extra at all, so the activity sees the same intent its starters build.
		if (currIndex != 0) {
			intent.putExtra("currIndex", currIndex);
		}
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> "星际远征".equals(((TextView) detail.findViewById(R.id.tv_yxxq_gameName)).getText().toString())));
		return detail;
	}

	/** What a user does to reach the end of a pull-to-refresh list: scroll until its last row shows. */
	private static void scrollToEnd(PullToRefreshAdapterViewBase<?> pull) {
		// Reports first visible row 0 and a visible count equal to the total, so the last row
		// counts as in view, then the idle scroll state: the events a scroll to the bottom
		// delivers.
		AbsListView view = (AbsListView) pull.getRefreshableView();
		int count = view.getCount();
		pull.onScroll(view, 0, count, count);
		pull.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The shown TextView under root with this text. */
	private static TextView find(View root, String text) {
		// Depth-first in child order, returning the first match or null. Hidden views are searched
		// too.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Each call takes the next started intent off the shadow's queue, so consecutive calls see
	 * consecutive starts. A missing start fails with the expected screen's name.
	 */
	private static Intent nextStarted(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static Intent nextStartedEventually(Activity activity, Class<?> screen) {
		// The one-element array lets the lambda keep the intent it polled. idleUntil's result is
		// ignored because assertNotNull reports the missing start with the screen name.
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull("nothing started, expected " + screen.getSimpleName(), next[0]);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Texts of the shown TextViews under a view, after a layout pass. */
	private static List<String> texts(View root) {
		// Measuring and laying out the whole window at exactly 720 by 1280 makes adapter views
		// create their rows; without this pass a list may have no children to read.
		View top = root.getRootView();
		top.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		top.layout(0, 0, 720, 1280);
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Views that are not VISIBLE are skipped together with their whole subtree, so only shown
		// texts are collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
