/*
 * Exercises the game detail, game search result and full-screen picture screens under Robolectric
 * against a local PortalServer stub. setUp registers the detail reply for game 77 in catid 169, so
 * every open(...) finds it; tests add replies for the comment list, posting, collecting and the
 * download hit count. Each test clicks or touches views, polls the looper with LooperIdling, and
 * then checks the recorded requests, the toasts and the intents started. Downloads are checked
 * through the rows SqlUtils reads back and the requests queued on the shadowed DownloadManager.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.ui.GameSearchResultActivity;
import com.lantarix.weiwan.ui.LoginActivity;
import com.lantarix.weiwan.ui.PicActivity;
import com.lantarix.weiwan.utils.SqlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import portal.PortalServer;

/**
 * Issue 7, game detail jobs: J25 comments (text and voice), J26 collect, J27 download a game or its
 * helper, J29 pictures full screen.
 */
@RunWith(HttpClientTestRunner.class)
public class GameDetailJobsTest {

	/**
	 * The detail reply for game 77 in catid 169. Its commentid 16977 ties it to LIST and POST;
	 * downfiles is an apk link, gameHelper is empty, iscollect is 0, and two screenshots feed the
	 * gallery.
	 */
	private static final String GAME = "{\"status\":200,\"exception\":0,\"record\":{\"id\":\"77\",\"catid\":\"169\",\"title\":\"星际守卫\","
			+ "\"stars\":\"8\",\"typename\":\"策略\",\"weekviews\":\"1200\",\"version\":\"1.2\",\"filesize\":\"35MB\","
			+ "\"thumb\":\"http://www.gamesite.example/uploadfile/g77.png\",\"commentid\":\"16977\",\"content\":\"<p>守卫星球</p>\","
			+ "\"downfiles\":\"http://www.gamesite.example/down/xingji.apk\",\"gameHelper\":\"\",\"activityid\":\"0\",\"iscollect\":0,"
			+ "\"pictureurls\":[{\"alt\":\"\",\"url\":\"http://www.gamesite.example/uploadfile/p1.jpg\"},"
			+ "{\"alt\":\"\",\"url\":\"http://www.gamesite.example/uploadfile/p2.jpg\"}]}}";
	/**
	 * Two text comments with empty voice fields, on a single page.
	 */
	private static final String COMMENTS = "{\"status\":200,\"exception\":0,\"recordset\":["
			+ "{\"id\":\"1\",\"userid\":\"9\",\"username\":\"xiaoming\",\"content\":\"很好玩\",\"amrUrl\":\"\",\"amrTime\":\"\"},"
			+ "{\"id\":\"2\",\"userid\":\"8\",\"username\":\"laowang\",\"content\":\"画面不错\",\"amrUrl\":\"\",\"amrTime\":\"\"}],"
			+ "\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":2}}";
	/**
	 * These are the keys passed to portal.reply and portal.last: the comment list and comment post
	 * for commentid 16977, the collect toggle, and the download hit count.
	 */
	private static final String LIST = "a=init&commentid=16977";
	private static final String POST = "m=comment&c=app&a=post&commentid=16977";
	private static final String COLLECT = "a=public_games_collect";
	private static final String HITS = "m=content&c=hits&a=android";

	/**
	 * A new stub is started for each test.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		// Every test opens game 77, so its detail reply is registered up front;
		// downloadRefusesNonApk replaces it with another.
		portal.reply("a=show&catid=169&id=77", GAME);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void listsAndPostsTextComment() {
		portal.reply(LIST, COMMENTS);
		GameDetailActivity activity = open(2);
		View root = activity.getWindow().getDecorView();
		// Each comment renders as the username, a colon, two spaces, and the content.
		assertTrue(LooperIdling.idleUntil(() -> shows(root, "laowang:  画面不错")));
		assertTrue(shows(root, "星际守卫"));

		portal.reply(POST, "{\"status\":200,\"exception\":0}");
		EditText message = (EditText) activity.findViewById(R.id.et_game_comment_message);
		// The spaces around the text are trimmed before posting.
		message.setText("  太好玩了 ");
		// Clearing the record here means the comment list seen below is the reload that follows
		// the post.
		portal.clear();
		activity.findViewById(R.id.btn_game_comment_send).performClick();

		assertTrue(LooperIdling.idleUntil(() -> portal.last(LIST) != null));
		PortalServer.Request post = portal.last(POST);
		assertEquals("POST", post.method);
		assertEquals("太好玩了", post.param("content"));
		assertEquals("发表成功 ！", ShadowToast.getTextOfLatestToast());
		// After a successful post, the field is emptied.
		assertEquals("", message.getText().toString());
	}

	@Test
	public void postsVoiceComment() throws Exception {
		portal.reply(LIST, COMMENTS);
		portal.reply(POST, "{\"status\":200,\"exception\":0}");
		// Voice comments need a user; text comments are sent without one.
		BaseApp.getInstance().user = user();
		GameDetailActivity activity = open(2);
		assertTrue(LooperIdling.idleUntil(() -> portal.last(LIST) != null));
		// The pop-up button swaps the text box for the voice button.
		activity.findViewById(R.id.iv_game_comment_popUp).performClick();
		View voice = activity.findViewById(R.id.tv_game_comment_msg_voiceBtn);
		assertEquals(View.VISIBLE, voice.getVisibility());

		// The clock is read before the press, because the recording file is named after this
		// value.
		long start = SystemClock.elapsedRealtime();
		touch(voice, MotionEvent.ACTION_DOWN);
		// MediaRecorder is shadowed and writes nothing: put the recording where SoundMeter records it
		try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), start + ".amr"))) {
			// These are AMR file header bytes, so the upload has a non-empty file.
			out.write("#!AMR\n".getBytes());
		}
		// Holding for 3 seconds of looper time becomes amrTime "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Clearing the record here means the comment list seen below is the reload after the voice
		// post.
		portal.clear();
		touch(voice, MotionEvent.ACTION_UP);

		assertTrue(LooperIdling.idleUntil(() -> portal.last(LIST) != null));
		PortalServer.Request post = portal.last(POST);
		// The upload carries one file part, named myamr.
		assertEquals("[myamr]", post.files.toString());
		assertEquals("3", post.param("amrTime"));
		assertEquals("发表成功 ！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentRefusalsAndFailures() {
		// The comment list request fails with status 500.
		portal.reply(LIST, "{\"status\":500,\"exception\":0}");
		GameDetailActivity activity = open(2);
		// the unanswered screenshots request beside it toasts the same text, so wait for the dialog too
		assertTrue(LooperIdling.idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing()));

		portal.reply(LIST, COMMENTS);
		// empty text is still sent; the portal refuses it
		portal.reply(POST, "{\"status\":200,\"exception\":-25}");
		activity.findViewById(R.id.btn_game_comment_send).performClick();
		// A post reply with exception -25 gives the empty-content toast.
		assertTrue(LooperIdling.idleUntil(() -> "内容为空 ！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", portal.last(POST).param("content"));

		// session gone at the portal: login screen
		portal.reply(POST, "{\"status\":200,\"exception\":-99}");
		((EditText) activity.findViewById(R.id.et_game_comment_message)).setText("顶");
		activity.findViewById(R.id.btn_game_comment_send).performClick();
		// A post reply of -99 gives the not-logged-in toast and opens the login screen.
		assertTrue(LooperIdling.idleUntil(() -> "您还未登录 ！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// voice needs a login: nothing is recorded or sent
		activity.findViewById(R.id.iv_game_comment_popUp).performClick();
		portal.clear();
		// No user is set in this test, so pressing the voice button is refused on the device. This
		// toast has no space before the mark, unlike the portal-driven one above.
		touch(activity.findViewById(R.id.tv_game_comment_msg_voiceBtn), MotionEvent.ACTION_DOWN);
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Any stray post gets 300 ms to arrive before the check.
		LooperIdling.idleFor(300);
		assertNull(portal.last(POST));
	}

	@Test
	public void collectsAndUncollects() {
		portal.reply(COLLECT, "{\"status\":200,\"exception\":0}");
		BaseApp.getInstance().user = user();
		GameDetailActivity activity = open(0);
		CheckBox collect = (CheckBox) activity.findViewById(R.id.ckbox_yxxq_collect);
		// Clearing the log means only lines written after this click are counted.
		ShadowLog.clear();

		collect.performClick();
		// The screen logs the collect reply's status under the tag "Code", so seeing that line
		// means the reply was handled.
		assertTrue(LooperIdling.idleUntil(() -> ShadowLog.getLogsForTag("Code").stream()
				.anyMatch(l -> l.msg.equals("++++ collect.status = 200"))));
		PortalServer.Request request = portal.last(COLLECT);
		assertEquals("77", request.param("gameid"));
		assertEquals("169", request.param("catid"));
		// status 1 collects the game. The second click sends 0, and the box ends unchecked.
		assertEquals("1", request.param("status"));

		collect.performClick();
		assertTrue(LooperIdling.idleUntil(() -> "0".equals(portal.last(COLLECT).param("status"))));
		assertFalse(collect.isChecked());
	}

	@Test
	public void collectWithoutLoginOpensLogin() {
		GameDetailActivity activity = open(0);
		CheckBox collect = (CheckBox) activity.findViewById(R.id.ckbox_yxxq_collect);
		collect.performClick();

		// Without a user, the click is undone, the login screen opens and no request goes out.
		assertFalse(collect.isChecked());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		LooperIdling.idleFor(300);
		assertNull(portal.last(COLLECT));
	}

	@Test
	public void showsPicturesFullScreen() {
		GameDetailActivity activity = open(0);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// There is one gallery item per pictureurls entry.
		assertEquals(2, gallery.getAdapter().getCount());
		// Tapping the second picture starts the full-screen viewer at that index.
		gallery.performItemClick(null, 1, 1);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), intent.getComponent().getClassName());
		PicActivity pics = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
		Gallery full = (Gallery) pics.findViewById(R.id.pic_gallery);
		assertEquals(2, full.getAdapter().getCount());
		assertEquals("http://www.gamesite.example/uploadfile/p2.jpg", full.getAdapter().getItem(1));
		assertEquals(1, full.getSelectedItemPosition());
		// All picture URLs travel as a String array extra named images.
		assertArrayEquals(new String[] { "http://www.gamesite.example/uploadfile/p1.jpg",
				"http://www.gamesite.example/uploadfile/p2.jpg" }, (String[]) intent.getSerializableExtra("images"));

		pics.findViewById(R.id.close).performClick();
		assertTrue(pics.isFinishing());
	}

	@Test
	public void downloadsGameFromDetail() {
		GameDetailActivity activity = open(0);
		View download = activity.findViewById(R.id.btn_yxxq_download);
		assertEquals(View.VISIBLE, download.getVisibility());
		// Because downfiles is an apk link, the button is visible, and clicking it starts a
		// download.
		download.performClick();

		DownloadBean row = onlyDownload();
		assertEquals(77, row.getGameid());
		assertEquals("星际守卫", row.getGamename());
		// The file name is the last path segment of downfiles.
		assertEquals("xingji.apk", row.getFilename());
		DownloadManager.Request request = shadowOf(BaseApp.getInstance().downloadmanager).getRequest(row.getDownloadid());
		assertEquals("http://www.gamesite.example/down/xingji.apk", shadowOf(request).getUri().toString());
		// The request is queued on the DownloadManager for that link, with its destination under a
		// Download directory.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/xingji.apk"));
		// A hit is also counted, with typeid 2 and the game id.
		assertTrue(LooperIdling.idleUntil(() -> portal.last(HITS) != null));
		assertEquals("2", portal.last(HITS).param("typeid"));
		assertEquals("77", portal.last(HITS).param("id"));
	}

	@Test
	public void downloadsHelperFromSearchResult() {
		// One result that has both a game link and a helper link.
		portal.reply("a=lists&catid=169&q=xingji", "{\"status\":200,\"exception\":0,\"recordset\":[{\"id\":\"77\",\"catid\":\"169\","
				+ "\"title\":\"星际守卫\",\"stars\":\"8\",\"activityid\":\"0\",\"downfiles\":\"http://www.gamesite.example/down/xingji.apk\","
				+ "\"gameHelper\":\"http://www.gamesite.example/down/xingji_zhushou.apk\"}],"
				+ "\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":1}}");
		Intent intent = new Intent(BaseApp.getInstance(), GameSearchResultActivity.class).putExtra("q", "xingji");
		GameSearchResultActivity activity = Robolectric.buildActivity(GameSearchResultActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		// Waits until the row's helper button and title are bound.
		assertTrue(LooperIdling.idleUntil(() -> activity.findViewById(R.id.btn_zhushou) != null && shows(root, "星际守卫")));
		activity.findViewById(R.id.btn_zhushou).performClick();

		DownloadBean row = onlyDownload();
		// The helper is downloaded under its own file name and link, not the game's.
		assertEquals("xingji_zhushou.apk", row.getFilename());
		DownloadManager.Request request = shadowOf(BaseApp.getInstance().downloadmanager).getRequest(row.getDownloadid());
		assertEquals("http://www.gamesite.example/down/xingji_zhushou.apk", shadowOf(request).getUri().toString());

		// the game itself, whose hit goes over https and still arrives
		activity.findViewById(R.id.btn_xiazai).performClick();
		// Downloading the game from the result row counts the same hit as the detail screen.
		assertTrue(LooperIdling.idleUntil(() -> portal.last(HITS) != null));
		assertEquals("2", portal.last(HITS).param("typeid"));
		assertEquals("77", portal.last(HITS).param("id"));
	}

	@Test
	public void detailTabsComeBackAfterRecreation() {
		portal.reply(LIST, COMMENTS);
		// currIndex 1 opens the comments tab, so the comment list is requested.
		Intent intent = new Intent(BaseApp.getInstance(), GameDetailActivity.class).putExtra("id", "77").putExtra("currIndex", 1);
		ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
		assertTrue(LooperIdling.idleUntil(() -> portal.last(LIST) != null));
		portal.clear();

		// recreate destroys the activity and creates a new one from the same intent.
		controller.recreate();
		// After recreation, both the comment list and the screenshots request for gameid 77 go out
		// again, and the detail's html content shows as plain text.
		assertTrue(LooperIdling.idleUntil(() -> portal.last(LIST) != null && portal.last("m=printscreen") != null));
		assertEquals("77", portal.last("m=printscreen").param("gameid"));
		assertEquals("守卫星球", ((TextView) controller.get().findViewById(R.id.tv_yxxq_content)).getText().toString().trim());
	}

	@Test
	public void leavingBeforeRepliesCrashesNothing() {
		portal.reply(LIST, COMMENTS);
		portal.reply(POST, "{\"status\":200,\"exception\":-99}");
		// This is the recommended games list shown on the detail screen.
		portal.reply("a=lists&catid=169&posid=54", "{\"status\":200,\"exception\":0,\"recordset\":[{\"id\":\"78\",\"catid\":\"169\","
				+ "\"title\":\"海岛求生\",\"stars\":\"6\"}],\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":1}}");
		portal.reply(HITS, "{\"status\":200,\"exception\":0}");
		Intent intent = new Intent(BaseApp.getInstance(), GameDetailActivity.class).putExtra("id", "77").putExtra("currIndex", 1);
		ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
		View root = controller.get().getWindow().getDecorView();
		assertTrue(LooperIdling.idleUntil(() -> portal.last(LIST) != null && shows(root, "海岛求生")));

		// The test taps the first recommended game, then sends a comment whose -99 reply would
		// open login, and destroys the screen before either reply lands.
		ViewGroup liked = (ViewGroup) controller.get().findViewById(R.id.gv_yxss_tuijianyouxi);
		((ViewGroup) liked.getChildAt(0)).getChildAt(0).performClick();
		controller.get().findViewById(R.id.btn_game_comment_send).performClick();
		controller.pause().stop().destroy();
		// Both requests still reach the portal after the destroy.
		assertTrue(LooperIdling.idleUntil(() -> portal.last(HITS) != null && portal.last(POST) != null));
		LooperIdling.idleFor(500);
		// Once the replies are handled, nothing is started from the destroyed activity.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void downloadRefusesNonApk() {
		// The same detail reply, but the download link points to a zip file.
		portal.reply("a=show&catid=169&id=77", GAME.replace("xingji.apk", "xingji.zip"));
		GameDetailActivity activity = open(0);
		activity.findViewById(R.id.btn_yxxq_download).performClick();

		// The zip is refused with a toast: nothing is queued and no row is written.
		assertEquals("文件格式有误！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(BaseApp.getInstance().downloadmanager).getRequestCount());
		assertTrue(new SqlUtils(activity).search(null).isEmpty());
	}

	/** Opens game 77 as its starters do (extras id and currIndex) and waits for the detail reply. */
	private static GameDetailActivity open(int currIndex) {
		Intent intent = new Intent(BaseApp.getInstance(), GameDetailActivity.class);
		intent.putExtra("id", "77");
		intent.putExtra("currIndex", currIndex);
		GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.tv_yxxq_gameName);
		// Waiting for the name means the detail reply has been bound before the screen is
		// returned.
		assertTrue(LooperIdling.idleUntil(() -> "星际守卫".equals(name.getText().toString())));
		return activity;
	}

	/** The one row of the downloads table, which J28 lists; it is marked downloading (3). */
	private static DownloadBean onlyDownload() {
		// search(null) returns every row, and there must be exactly one row and one queued
		// DownloadManager request.
		List<DownloadBean> rows = new SqlUtils(BaseApp.getInstance()).search(null);
		assertEquals(1, rows.size());
		assertEquals(3, rows.get(0).getStatus());
		assertEquals(1, shadowOf(BaseApp.getInstance().downloadmanager).getRequestCount());
		return rows.get(0);
	}

	private static User user() {
		User user = new User();
		// The userid and username are fixed values; the tests only need some user to be set.
		user.userid = "42";
		user.username = "wanjia";
		return user;
	}

	private static void touch(View view, int action) {
		// Both the down time and the event time are now, and the point (5, 5) falls inside the
		// view. recycle returns the event to its pool.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Whether a shown TextView under root has this text. */
	private static boolean shows(View root, String text) {
		// A view that is not shown cuts off its whole subtree, so text on hidden tabs never
		// matches; the text must match exactly.
		if (!root.isShown()) {
			return false;
		}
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
