/*
 * Exercises the chat screen, its settings screen and the group rename screen under Robolectric,
 * with a PortalServer answering requests by query fragment. setUp installs a logged-in user with
 * id "1", which decides which messages count as mine and which group member is left out of the
 * grid. chat() keeps the ActivityController so tearDown can pause, stop and destroy the chat
 * screen before the server stops. groupInfo queues every reply the settings screen needs, then
 * waits for the member grid. The helpers list, record, row, items, started and pressEnter come
 * from FriendJobsTest.
 */
package com.lantarix.weiwan;

import static com.lantarix.weiwan.FriendJobsTest.items;
import static com.lantarix.weiwan.FriendJobsTest.list;
import static com.lantarix.weiwan.FriendJobsTest.listView;
import static com.lantarix.weiwan.FriendJobsTest.pressEnter;
import static com.lantarix.weiwan.FriendJobsTest.record;
import static com.lantarix.weiwan.FriendJobsTest.row;
import static com.lantarix.weiwan.FriendJobsTest.started;
import static com.lantarix.weiwan.FriendJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.ui.FriendChangeGroupNameActivity;
import com.lantarix.weiwan.ui.FriendChattingActivity;
import com.lantarix.weiwan.ui.FriendChattingInfoActivity;
import com.lantarix.weiwan.ui.FriendMyFriendsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import portal.PortalServer;

/**
 * Issue 9, J44-J46: chatting (text and voice), chat settings and renaming a group.
 */
@RunWith(HttpClientTestRunner.class)
public class ChatJobsTest {

	/**
	 * Success reply shared by the post, pin, clear, member and quit requests.
	 */
	private static final String OK = "{\"status\":200,\"exception\":0}";
	private PortalServer portal;
	/**
	 * Set only by chat(); it stays null in tests that never open the chat screen.
	 */
	private ActivityController<FriendChattingActivity> chatController;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		User user = new User();
		// Id "1" is matched against each message's userId to put own messages on the right.
		user.userid = "1";
		user.username = "wanjia";
		BaseApp.getInstance().user = user;
	}

	@After
	public void tearDown() {
		// Only tests that opened the chat screen have a controller to shut down.
		if (chatController != null) {
			// stops the chat's polling timer
			chatController.pause().stop().destroy();
		}
		portal.stop();
	}

	/** J44: the conversation shows (mine on the right), a text is posted, then the new messages come in. */
	@Test
	public void chatShowsMessagesAndSendsText() {
		// One message from the friend (8) and one from the logged-in user (1), so the second row
		// is mine.
		portal.reply("a=chatInfoList", list(msg("8", "你好") + "," + msg("1", "在呢")));
		// Served to the chat's polling, which appends the new message after the send.
		portal.reply("a=getNewMessage", list(msg("1", "晚上见")));
		portal.reply("a=postChat", OK);
		FriendChattingActivity chat = chat("8", "1", "阿强");
		ListView lv = listView(chat, R.id.lv_friend_chatting);
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 2));
		// The chat type goes out as typeId: 1 here for a private chat, 2 for a group.
		assertEquals("8", portal.last("a=chatInfoList").param("toId"));
		assertEquals("1", portal.last("a=chatInfoList").param("typeId"));
		assertEquals("阿强", text(chat.getWindow().getDecorView(), R.id.header_title));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.item_comment_icon_left).getVisibility());
		View mine = row(lv, 2);
		assertEquals("在呢", text(mine, R.id.item_comment_content));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.item_comment_icon_right).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.item_comment_icon_left).getVisibility());

		((TextView) chat.findViewById(R.id.et_friend_chatting_message)).setText("晚上见");
		chat.findViewById(R.id.btn_friend_chatting_send).performClick();
		// Waits both for the post and for the polled message, which grows the list from 2 to 3
		// rows.
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=postChat") != null && items(lv) >= 3));
		PortalServer.Request post = portal.last("a=postChat");
		assertEquals("POST", post.method);
		assertEquals("晚上见", post.param("message"));
		assertEquals("8", post.param("toId"));
		assertEquals("1", post.param("typeId"));
		assertEquals("晚上见", text(row(lv, 3), R.id.item_comment_content));
	}

	/** J44: holding the voice button records (SoundMeter) and releasing uploads the file as "myamr". */
	@Test
	public void voiceMessageIsRecordedAndUploaded() throws Exception {
		// list("") gives an empty conversation.
		portal.reply("a=chatInfoList", list(""));
		portal.reply("a=postChat", OK);
		FriendChattingActivity chat = chat("300", "2", "群聊");
		// The pop-up button swaps the text field for the voice button.
		chat.findViewById(R.id.iv_friend_chatting_popUp).performClick();
		TextView voice = chat.findViewById(R.id.tv_friend_chatting_msg_voiceBtn);
		assertEquals(View.VISIBLE, voice.getVisibility());

		// The press time also names the file the recorder writes.
		long down = SystemClock.elapsedRealtime();
		assertTrue(voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		// the pressed button's white text stays readable, and the pressed state shows
		int pressed = background(voice);
		// 4.5 is the WCAG minimum contrast for normal-size text.
		assertTrue(contrast(voice.getCurrentTextColor(), pressed) >= 4.5);
		// The microphone is shadowed: put down the file the recorder writes (its name is the press time).
		File amr = new File(chat.getExternalCacheDir() + "/" + down + ".amr");
		// "#!AMR\n" is the standard AMR file header, enough for the upload to have a real file.
		Files.write(amr.toPath(), "#!AMR\n".getBytes("US-ASCII"));
		// Moving the clock 3 seconds makes the recording last 3 s, which is why amrTime must be
		// "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		long up = SystemClock.elapsedRealtime();
		voice.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 0, 0, 0));
		// Releasing the button restores its unpressed background.
		assertNotEquals(pressed, background(voice));
		assertTrue(contrast(voice.getCurrentTextColor(), background(voice)) >= 4.5);

		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=postChat") != null));
		PortalServer.Request upload = portal.last("a=postChat");
		// The request text is the failure message, to show what was uploaded instead.
		assertTrue(upload.toString(), upload.files.contains("myamr"));
		assertEquals("3", upload.param("amrTime"));
		assertEquals("300", upload.param("toId"));
		assertEquals("2", upload.param("typeId"));
	}

	/** A voice clip unchecked while it still downloads stays silent; one left checked plays. */
	@Test
	public void voiceClipPlaysOnlyWhileChecked() throws Exception {
		// Both URLs contain "voice=1", so one queued reply answers both downloads.
		String[] clips = { "http://www.chat-service.example/a.amr?voice=1", "http://www.chat-service.example/b.amr?voice=1" };
		String voice = "{\"userId\":\"8\",\"icon\":\"\",\"message\":\"\",\"amrTime\":\"3\",\"amrUrl\":\"";
		portal.reply("a=chatInfoList", list(voice + clips[0] + "\"}," + voice + clips[1] + "\"}"));
		portal.reply("voice=1", "#!AMR\n");
		FriendChattingActivity chat = chat("8", "1", "阿强");
		for (String clip : clips) {
			// The local file name is the URL's last path segment, query included, inside the
			// external cache directory.
			String file = chat.getExternalCacheDir() + File.separator + clip.substring(clip.lastIndexOf('/') + 1);
			// Registering media info for that path lets the shadowed player prepare it: duration
			// 60000 ms, no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ListView lv = listView(chat, R.id.lv_friend_chatting);
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 2));
		// Reflection reaches the adapter's record player and its MediaPlayer, since neither is
		// exposed.
		Object recordPlayer = field(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter(), "recordPlayer");
		MediaPlayer player = (MediaPlayer) field(recordPlayer, "mMediaPlayer");

		CheckBox first = row(lv, 1).findViewById(R.id.item_comment_voice);
		first.performClick();
		// The second click unchecks the clip while its download is still pending.
		first.performClick();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("voice=1") != null));
		// Extra idle time so that a late start of playback would be seen.
		LooperIdling.idleFor(300);
		assertFalse(player.isPlaying());

		row(lv, 2).findViewById(R.id.item_comment_voice).performClick();
		assertTrue(LooperIdling.idleUntil(player::isPlaying));
	}

	/** J45 (group, as host): members, pin, clear, remove a member, add members, quit back into the chat. */
	@Test
	public void groupSettingsPinCleanMembersQuit() {
		portal.reply("a=chatInfoList", list(""));
		FriendChattingActivity chat = chat("300", "2", "群聊");
		chat.findViewById(R.id.header_rightBtn).performClick();
		Intent open = started(chat, FriendChattingInfoActivity.class);
		FriendChattingInfoActivity info = groupInfo(open);
		GridView gv = info.findViewById(R.id.gv_friend_chatting_info);
		// 阿强, 9号, remove tile, add tile (I am left out)
		assertEquals(4, gv.getAdapter().getCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_friend_chatting_info_quit).getVisibility());

		info.findViewById(R.id.cb_friend_chatting_info_isTop).performClick();
		info.findViewById(R.id.reltlayout_friend_chatting_clean).performClick();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=Group_Top") != null && portal.last("a=delMessage") != null));
		// Checking the pin box posts isTop "1".
		assertEquals("1", portal.last("a=Group_Top").param("isTop"));
		assertEquals("300", portal.last("a=Group_Top").param("groupId"));
		assertEquals("300", portal.last("a=delMessage").param("toId"));
		assertEquals("2", portal.last("a=delMessage").param("typeId"));

		// Position 3 is the add tile: it opens the friend picker with extId 1 and the ids of all
		// three members, mine included.
		gv.performItemClick(null, 3, gv.getItemIdAtPosition(3));
		Intent add = started(info, FriendMyFriendsActivity.class);
		assertEquals(1, add.getIntExtra("extId", 0));
		assertArrayEquals(new String[] { "1", "8", "9" }, add.getStringArrayExtra("IDs"));

		// Position 2 is the remove tile; the next tap, on position 0 (id 8), removes that member
		// and shrinks the grid from 4 to 3 tiles.
		gv.performItemClick(null, 2, gv.getItemIdAtPosition(2));
		gv.performItemClick(null, 0, gv.getItemIdAtPosition(0));
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=groupMemberManage") != null));
		assertEquals("8", portal.last("a=groupMemberManage").param("userId"));
		assertEquals("1", portal.last("a=groupMemberManage").param("isDel"));
		assertEquals(3, gv.getAdapter().getCount());

		info.findViewById(R.id.btn_friend_chatting_info_quit).performClick();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=signOutGroup") != null));
		assertEquals("300", portal.last("a=signOutGroup").param("groupId"));
		assertTrue(info.isFinishing());
		// Quitting finishes with result code 1 and isClean true; handing that result back to the
		// chat finishes the chat as well.
		Intent result = shadowOf(info).getResultIntent();
		assertEquals(1, shadowOf(info).getResultCode());
		assertTrue(result.getBooleanExtra("isClean", false));
		shadowOf(chat).receiveResult(open, 1, result);
		assertTrue(chat.isFinishing());
	}

	/** J46: the group name row opens the rename screen; the new name is posted and shown. */
	@Test
	public void renameGroup() {
		portal.reply("a=Edit_GroupName", OK);
		FriendChattingInfoActivity info = groupInfo(new Intent().putExtra("id", "300").putExtra("typeId", "2").putExtra("titleName", "群聊"));
		info.findViewById(R.id.reltlayout_friend_chatting_groupName).performClick();
		Intent open = started(info, FriendChangeGroupNameActivity.class);
		FriendChangeGroupNameActivity rename = Robolectric.buildActivity(FriendChangeGroupNameActivity.class, open).setup().get();
		TextView field = rename.findViewById(R.id.et_friend_chatting_groupName);
		field.setText("开黑群");
		pressEnter(field);
		// The rename screen finishes at once, before the reply arrives.
		assertTrue(rename.isFinishing());
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=Edit_GroupName") != null));
		assertEquals("300", portal.last("a=Edit_GroupName").param("groupId"));
		assertEquals("开黑群", portal.last("a=Edit_GroupName").param("groupName"));

		// Feeding the rename result back to the settings screen updates the shown group name.
		shadowOf(info).receiveResult(open, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("开黑群", text(info.getWindow().getDecorView(), R.id.tv_friend_chatting_groupName));
		info.findViewById(R.id.header_leftBtn).performClick();
		// The back button returns the new name to whoever opened the settings.
		assertEquals("开黑群", shadowOf(info).getResultIntent().getStringExtra("name"));
	}

	/** Send reply codes: not logged in, empty, other failure, server error. */
	@Test
	public void sendReplyCodes() {
		portal.reply("a=chatInfoList", list(""));
		FriendChattingActivity chat = chat("8", "1", "阿强");
		// Pairs of reply and expected toast: exception -99, -42, another code, then a server
		// error.
		String[][] cases = { { "{\"status\":200,\"exception\":-99}", "您还未登录 ！" },
				{ "{\"status\":200,\"exception\":-42}", "内容为空 ！" },
				{ "{\"status\":200,\"exception\":-3}", "发送失败，请重试！" },
				{ "{\"status\":500,\"exception\":0}", "网络异常 ！" } };
		for (String[] c : cases) {
			portal.reply("a=postChat", c[0]);
			chat.findViewById(R.id.btn_friend_chatting_send).performClick();
			assertTrue(c[1], LooperIdling.idleUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast())));
			// Reset so the next case's wait cannot be satisfied by the previous toast.
			ShadowToast.reset();
		}
	}

	/** Refusals: voice while logged out, a blank group name, an unknown chat type. */
	@Test
	public void refusedInput() {
		portal.reply("a=chatInfoList", list(""));
		FriendChattingActivity chat = chat("8", "1", "阿强");
		chat.findViewById(R.id.iv_friend_chatting_popUp).performClick();
		// The user is cleared only after the screen is open, so the login check happens when the
		// button is pressed.
		BaseApp.getInstance().user = null;
		long t = SystemClock.elapsedRealtime();
		// The touch is not consumed when no one is logged in.
		assertFalse(chat.findViewById(R.id.tv_friend_chatting_msg_voiceBtn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent(BaseApp.getInstance(), FriendChangeGroupNameActivity.class).putExtra("id", "300").putExtra("name", "群聊");
		FriendChangeGroupNameActivity rename = Robolectric.buildActivity(FriendChangeGroupNameActivity.class, intent).setup().get();
		((TextView) rename.findViewById(R.id.et_friend_chatting_groupName)).setText("  ");
		pressEnter(rename.findViewById(R.id.et_friend_chatting_groupName));
		assertEquals("您输入的群昵称为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing());

		// typeId "3" is neither private (1) nor group (2), so the screen reports bad data and
		// finishes.
		intent = new Intent(BaseApp.getInstance(), FriendChattingInfoActivity.class).putExtra("id", "8").putExtra("typeId", "3");
		FriendChattingInfoActivity info = Robolectric.buildActivity(FriendChattingInfoActivity.class, intent).setup().get();
		assertEquals("数据异常！", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=postChat"));
		assertNull(portal.last("a=Edit_GroupName"));
	}

	/** J45 private chat: the pin state comes from myChatInfo, and unpinning posts My_Top. */
	@Test
	public void privateChatPin() {
		// isTop "1" in myChatInfo starts the pin box checked; one tap then posts "0".
		portal.reply("a=myChatInfo", record("{\"userid\":\"8\",\"username\":\"阿强\",\"isTop\":\"1\"}"));
		portal.reply("a=My_Top", OK);
		Intent intent = new Intent(BaseApp.getInstance(), FriendChattingInfoActivity.class).putExtra("id", "8").putExtra("typeId", "1").putExtra("titleName", "阿强");
		FriendChattingInfoActivity info = Robolectric.buildActivity(FriendChattingInfoActivity.class, intent).setup().get();
		CheckBox top = info.findViewById(R.id.cb_friend_chatting_info_isTop);
		assertTrue(LooperIdling.idleUntil(top::isChecked));
		assertEquals("8", portal.last("a=myChatInfo").param("toId"));
		top.performClick();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=My_Top") != null));
		assertEquals("0", portal.last("a=My_Top").param("isTop"));
		assertEquals("8", portal.last("a=My_Top").param("toId"));
	}

	// ---- helpers ----

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static int background(TextView view) {
		// Takes the colour of the background's current state drawable, which changes with the
		// pressed state.
		return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	/** Contrast ratio of two colours (WCAG), 1 to 21. */
	private static double contrast(int a, int b) {
		// Luminances go from 0 to 1; for white on black this gives (1 + 0.05) / (0 + 0.05) = 21.
		double la = Color.luminance(a), lb = Color.luminance(b);
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	private static String msg(String userId, String message) {
		// The message is inserted without escaping, so test texts must not contain quotes or
		// backslashes.
		return "{\"userId\":\"" + userId + "\",\"icon\":\"\",\"message\":\"" + message + "\",\"amrUrl\":\"\",\"amrTime\":\"\"}";
	}

	private FriendChattingActivity chat(String id, String typeId, String title) {
		Intent intent = new Intent(BaseApp.getInstance(), FriendChattingActivity.class).putExtra("id", id).putExtra("typeId", typeId).putExtra("titleName", title);
		// The controller is kept so tearDown can stop the polling.
		chatController = Robolectric.buildActivity(FriendChattingActivity.class, intent).setup();
		return chatController.get();
	}

	/** Chat settings of group 300 that I host, members me, 阿强 and 9号; waits for the members. */
	private FriendChattingInfoActivity groupInfo(Intent intent) {
		// The group's userId "1" makes the logged-in user its host, which shows the quit button.
		portal.reply("a=Group_Member", record("{\"groupInfo\":{\"userId\":\"1\",\"isTop\":\"0\"},\"memberList\":["
				+ "{\"userid\":\"1\",\"username\":\"wanjia\"},{\"userid\":\"8\",\"username\":\"阿强\"},{\"userid\":\"9\",\"username\":\"9号\"}]}"));
		portal.reply("a=Group_Top", OK);
		portal.reply("a=delMessage", OK);
		portal.reply("a=groupMemberManage", OK);
		portal.reply("a=signOutGroup", OK);
		// setClass lets callers pass a bare Intent that carries only extras.
		intent.setClass(BaseApp.getInstance(), FriendChattingInfoActivity.class);
		FriendChattingInfoActivity info = Robolectric.buildActivity(FriendChattingInfoActivity.class, intent).setup().get();
		GridView gv = info.findViewById(R.id.gv_friend_chatting_info);
		// The grid gets its adapter only after the members have arrived.
		assertTrue(LooperIdling.idleUntil(() -> gv.getAdapter() != null));
		assertEquals("300", portal.last("a=Group_Member").param("groupId"));
		return info;
	}
}
