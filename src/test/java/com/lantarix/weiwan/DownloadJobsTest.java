/*
 * Drives the download-management screens and DownLoadService under Robolectric. setUp queues two
 * games through BaseApp.downloadgame and sets their shadowed DownloadManager requests to running
 * and successful, so each screen test starts with one row in each list. The tests read list rows
 * and button labels, answer confirmation dialogs through confirm, and check the downloads table
 * through row(int) and the shadow manager's requests. The service and app-list tests instead run
 * against a PortalServer and wait on the main looper with LooperIdling until the expected started
 * activity, request or spinner state appears.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.service.DownLoadService;
import com.lantarix.weiwan.ui.DownloadInfoActivity;
import com.lantarix.weiwan.ui.ShouJiZhuShouListActivity;
import com.lantarix.weiwan.ui.SystemSetActivity;
import com.lantarix.weiwan.ui.YingYongTuiJianActivity;
import com.lantarix.weiwan.utils.SqlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import portal.PortalServer;

/**
 * Issue 7, J28 manage downloads: DownloadInfoActivity lists the downloads table (filled by
 * BaseApp.downloadgame, J27) with the DownloadManager's progress; cancel, restart and delete.
 */
@RunWith(HttpClientTestRunner.class)
public class DownloadJobsTest {

	private BaseApp app;
	/**
	 * Shadow of the app's DownloadManager. getRequest returns null once a request has been
	 * removed, which the cancel and delete steps check.
	 */
	private ShadowDownloadManager manager;
	/**
	 * Reads the same downloads table the screen writes. row(int) queries it again on every call,
	 * so it sees the screen's latest changes.
	 */
	private SqlUtils sql;

	@Before
	public void setUp() {
		app = BaseApp.getInstance();
		manager = shadowOf(app.downloadmanager);
		sql = new SqlUtils(app);
		// Game ids 77 and 78 are what row(int) and the assertions look up. Each call leaves a row
		// that carries the download id of its request.
		app.downloadgame("http://www.gamesite.example/down/xingji.apk", "星际守卫", 77, "http://www.gamesite.example/g77.png", app);
		app.downloadgame("http://www.gamesite.example/down/feiche.apk", "飞车", 78, "http://www.gamesite.example/g78.png", app);
		// The statuses can only be set after both downloadgame calls, because each request exists
		// only once it has been enqueued. Game 77 is expected in the downloading list and 78 in
		// the downloaded list.
		shadowOf(manager.getRequest(row(77).getDownloadid())).setStatus(DownloadManager.STATUS_RUNNING);
		shadowOf(manager.getRequest(row(78).getDownloadid())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
	}

	@Test
	public void listsRunningAndFinishedDownloads() {
		// The screen is opened the way a user reaches it, from the settings button. The started
		// Intent is checked and then used to build the activity.
		SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		settings.findViewById(R.id.tv_downloadmanage).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(DownloadInfoActivity.class.getName(), intent.getComponent().getClassName());
		DownloadInfoActivity activity = Robolectric.buildActivity(DownloadInfoActivity.class, intent).setup().get();
		// Lets the adapters fill and lay out their rows before any row is read by position.
		LooperIdling.idleFor(100);

		View running = row(activity, R.id.lv_downloading, 0);
		assertEquals("星际守卫", text(running, R.id.tv_download_title));
		assertEquals("暂停", text(running, R.id.bt_download_del));
		assertEquals(1, ((ListView) activity.findViewById(R.id.lv_downloading)).getAdapter().getCount());
		assertEquals("飞车", text(row(activity, R.id.lv_downloaded, 0), R.id.tv_download_title));
		// The finished game's row must read status 1. The next test checks 2 after a cancel and 3
		// after a restart.
		assertEquals(1, row(78).getStatus());
		// downmam_ll is hidden while rows are present. The next test ends by checking that it is
		// visible once both lists are emptied.
		assertEquals(View.GONE, activity.findViewById(R.id.downmam_ll).getVisibility());
	}

	@Test
	public void cancelsRestartsAndDeletesDownloads() {
		DownloadInfoActivity activity = Robolectric.buildActivity(DownloadInfoActivity.class).setup().get();
		LooperIdling.idleFor(100);
		// Kept so that the original request can be checked as gone from the manager after the
		// cancel.
		long first = row(77).getDownloadid();

		// On a running row the same button cancels after confirmation. The request is removed, the
		// row stays with status 2, and the label switches back to the download label.
		row(activity, R.id.lv_downloading, 0).findViewById(R.id.bt_download_del).performClick();
		confirm("确认取消下载星际守卫?");
		assertNull(manager.getRequest(first));
		assertEquals(2, row(77).getStatus());
		assertEquals("下载", text(row(activity, R.id.lv_downloading, 0), R.id.bt_download_del));

		// A second press on the cancelled row restarts it without a dialog. It enqueues a new
		// request for the same URL and saves the new id and status 3 in the row.
		row(activity, R.id.lv_downloading, 0).findViewById(R.id.bt_download_del).performClick();
		LooperIdling.idleFor(100);
		long again = row(77).getDownloadid();
		assertEquals(3, row(77).getStatus());
		assertEquals("http://www.gamesite.example/down/xingji.apk", shadowOf(manager.getRequest(again)).getUri().toString());
		assertEquals("暂停", text(row(activity, R.id.lv_downloading, 0), R.id.bt_download_del));

		ListView downloading = (ListView) activity.findViewById(R.id.lv_downloading);
		// The long-click listener is called directly, passing the first child as the row at
		// position 0.
		downloading.getOnItemLongClickListener().onItemLongClick(downloading, downloading.getChildAt(0), 0, 0);
		confirm("确认删除该任务星际守卫?");
		// Deleting removes both the restarted request and the table row.
		assertNull(manager.getRequest(again));
		assertNull(row(77));

		// The downloaded list's row deletes through bt_download_stop. Afterwards both lists are
		// empty, so the empty-state view shows.
		row(activity, R.id.lv_downloaded, 0).findViewById(R.id.bt_download_stop).performClick();
		confirm("确认删除游戏？");
		assertNull(row(78));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.downmam_ll).getVisibility());
		assertEquals(0, downloading.getAdapter().getCount());
	}

	/** Leaving by the header's back button unregisters the download-complete receiver. */
	@Test
	public void headerBackUnregistersCompleteReceiver() {
		ActivityController<DownloadInfoActivity> controller = Robolectric.buildActivity(DownloadInfoActivity.class).setup();
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Exactly one receiver for the download-complete broadcast is registered while the screen
		// is up.
		assertEquals(1, shadowOf(app).getReceiversForIntent(done).size());
		controller.get().findViewById(R.id.header_leftBtn).performClick();
		assertTrue(controller.get().isFinishing());
		// Robolectric does not run the later lifecycle callbacks on finish alone. The controller
		// drives the activity to destroy before the receiver count is checked again.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(done).size());
	}

	/** DownLoadService: a restart without an intent does nothing; a download replaces an old file and starts the install. */
	@Test
	public void serviceDownloadReplacesOldFile() throws Exception {
		PortalServer portal = PortalServer.start();
		try {
			// Pairs the empty query fragment with the new bytes that the last assertion expects in
			// the file.
			portal.reply("", "NEW-APK");
			// Storage is marked mounted, and a partial file is written first at the path the
			// service downloads to. This way the test shows the old content is replaced rather
			// than kept or appended to.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File apk = new File(Environment.getExternalStorageDirectory() + "/download/xingji.apk");
			apk.getParentFile().mkdirs();
			Files.write(apk.toPath(), "OLD-PARTIAL".getBytes("US-ASCII"));
			Intent intent = new Intent().putExtra("updateName", "http://www.gamesite.example/down/xingji.apk").putExtra("updateCnName", "《星际守卫》").putExtra("index", 77);
			ServiceController<DownLoadService> controller = Robolectric.buildService(DownLoadService.class, intent).create();
			// restarted by the system after the process died
			controller.get().onStartCommand(null, 0, 1);
			controller.startCommand(0, 2);
			// Waits until the service has started the install activity, which comes after the file
			// has been written.
			assertTrue(LooperIdling.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The install Intent must point at the pre-filled file, whose content must now be the
			// new bytes.
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("NEW-APK", new String(Files.readAllBytes(apk.toPath()), "US-ASCII"));
		} finally {
			portal.stop();
		}
	}

	/** App lists: a failed pull-down refresh stops spinning; leaving before the reply closes the progress dialog. */
	@Test
	public void appListsReleaseSpinnerAndDialog() throws Exception {
		// The same Intent, with catid and title extras, is reused for both halves of the test.
		Intent intent = new Intent(app, ShouJiZhuShouListActivity.class).putExtra("catid", "327").putExtra("title", "装机必备");
		// a server that has not answered yet when the user leaves
		try (ServerSocket slow = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
			ActivityController<ShouJiZhuShouListActivity> leaving = Robolectric.buildActivity(ShouJiZhuShouListActivity.class, intent).setup();
			// The progress dialog shown while loading must be dismissed by destroy, even though no
			// reply ever came.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			leaving.get().findViewById(R.id.header_leftBtn).performClick();
			leaving.pause().stop().destroy();
			assertFalse(progress.isShowing());
		}

		PortalServer portal = PortalServer.start();
		try {
			// Both list screens use the assistant_list view and the same refresh checks, so one
			// loop tests both.
			Activity[] lists = { Robolectric.buildActivity(ShouJiZhuShouListActivity.class, intent).setup().get(),
					Robolectric.buildActivity(YingYongTuiJianActivity.class).setup().get() };
			for (Activity list : lists) {
				PullToRefreshListView ptr = list.findViewById(R.id.assistant_list);
				// Waits for the first load to be sent and its dialog closed, so that after clear
				// the pull-down's request is the only one.
				assertTrue(LooperIdling.idleUntil(() -> portal.requests().size() >= 1 && !ShadowDialog.getLatestDialog().isShowing()));
				portal.clear();
				NewsJobsTest.pullDown(ptr);
				assertTrue(ptr.isRefreshing());
				// The pull-down asks for page 1. The spinner must stop once that request has been
				// answered.
				assertTrue(LooperIdling.idleUntil(() -> portal.last("page=1") != null && !ptr.isRefreshing()));
			}
		} finally {
			portal.stop();
		}
	}

	/** Presses 确定 on the dialog now shown, which must ask this. */
	private static void confirm(String message) {
		// Takes the latest alert dialog, so it must be called right after the action that opens
		// it. The idle lets the positive button's work and the list updates finish before the
		// caller asserts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LooperIdling.idleFor(100);
	}

	/** The game's row in the downloads table, or null. */
	private DownloadBean row(int gameid) {
		// Scans the rows returned by search(null) afresh on each call and returns the first one
		// with this game id.
		for (DownloadBean bean : sql.search(null)) {
			if (bean.getGameid() == gameid) {
				return bean;
			}
		}
		return null;
	}

	private static View row(DownloadInfoActivity activity, int list, int position) {
		ListView listView = (ListView) activity.findViewById(list);
		// Returns a laid-out child, so the list must already be drawn. The result is null for a
		// position past the visible rows.
		return listView.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
