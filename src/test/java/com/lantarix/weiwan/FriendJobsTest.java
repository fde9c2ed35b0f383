/*
 * Drives the friends screens under Robolectric against a local PortalServer stub. Each test
 * registers canned JSON replies with portal.reply, sets the app-wide BaseApp user through login()
 * or leaves it unset, builds activities, and then polls the main looper with LooperIdling until
 * lists fill, dialogs close or toasts appear. The checks read the requests the portal recorded
 * (portal.last(...).param) and the intents the screens queued, which started() drains. The static
 * helpers build reply bodies (user, list, record) and reach past the pull-to-refresh wrapper to
 * the app's own adapter. Row positions count the header first, so the first app row is position 1.
 */
package com.lantarix.weiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.ui.FriendChattingActivity;
import com.lantarix.weiwan.ui.FriendMyFriendsActivity;
import com.lantarix.weiwan.ui.FriendSayHiActivity;
import com.lantarix.weiwan.ui.FriendSearchByNameActivity;
import com.lantarix.weiwan.ui.FriendSearchResultActivity;
import com.lantarix.weiwan.ui.FriendUserInfoActivity;
import com.lantarix.weiwan.ui.LoginActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.widget.MyHorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Issue 9, J37-J43: friends home and conversations, discover, search by name, profile and report,
 * say hi, my friends (requests, delete) and creating a group chat.
 */
@RunWith(HttpClientTestRunner.class)
public class FriendJobsTest {

	/**
	 * A new stub is started for each test, so replies and recorded requests do not carry over from
	 * one test into the next.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so the stub is always stopped.
		portal.stop();
	}

	/** J37: left menu "交朋友" lists the conversations; tap opens the chat, long-press deletes one. */
	@Test
	public void friendsHomeListsConversationsAndDeletesOne() {
		// Without a user, the friends home toasts and opens the login screen instead, as
		// emptyInputAndLoggedOutAreRefused checks.
		login();
		// The reply holds two conversations. The first is one-to-one with toId 8 (typeId 1) and 2
		// unread messages. The second is a group with toId 300 (typeId 2) whose userName is empty,
		// and the list shows it as "群聊".
		portal.reply("m=chat&c=prompt", list("{\"id\":\"5\",\"toId\":\"8\",\"typeId\":\"1\",\"userName\":\"阿强\",\"message\":\"晚上开黑\",\"messageNum\":\"2\",\"utime\":\"1400000000\"},"
				+ "{\"id\":\"6\",\"toId\":\"300\",\"typeId\":\"2\",\"userName\":\"\",\"message\":\"大家好\",\"messageNum\":\"0\",\"utime\":\"1400000000\"}"));
		MainActivity main = openFriends();
		ListView lv = listView(main, R.id.lv_friend_noticeList);
		// items counts only the app adapter, so 2 means both conversations are bound; with the
		// header first, row 1 is the first conversation.
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 2));
		View first = row(lv, 1);
		assertEquals("阿强", text(first, R.id.item_friend_notice_list_name));
		assertEquals("晚上开黑", text(first, R.id.item_friend_notice_list_msg));
		assertEquals("2", text(first, R.id.item_friend_notice_list_number));
		assertEquals("群聊", text(row(lv, 2), R.id.item_friend_notice_list_name));

		// Position 2 is the group. Its chat intent takes toId as "id", passes typeId on, and uses
		// the "群聊" title instead of the empty name.
		lv.performItemClick(null, 2, 0);
		Intent chat = started(main, FriendChattingActivity.class);
		assertEquals("300", chat.getStringExtra("id"));
		assertEquals("2", chat.getStringExtra("typeId"));
		assertEquals("群聊", chat.getStringExtra("titleName"));

		// Long-pressing the first conversation and picking the dialog's first item deletes it. The
		// request must carry that row's toId 8 and typeId 1, and afterwards the list holds one
		// conversation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=delPrompt") != null));
		assertEquals("8", portal.last("a=delPrompt").param("toId"));
		assertEquals("1", portal.last("a=delPrompt").param("typeId"));
		assertEquals(1, items(lv));

		// My friends is opened from here with extId 0, the same extra that myFriends() builds by
		// hand.
		main.findViewById(R.id.btn_friend_main_bottom_friends).performClick();
		assertEquals(0, started(main, FriendMyFriendsActivity.class).getIntExtra("extId", -1));
	}

	/** J38: the search tab lists people by game; a user opens the profile, the first row the name search. */
	@Test
	public void discoverFriendsOpensProfileAndNameSearch() {
		login();
		// The reply has one user under posFriend, and one game under posGame with one player.
		portal.reply("a=Pos_Friend", record("{\"posFriend\":[" + user("7", "小美") + "],\"posGame\":[{\"title\":\"王者\",\"userlist\":[" + user("8", "阿强") + "]}]}"));
		MainActivity main = openFriends();
		main.findViewById(R.id.rbtn_friend_main_bottom_search).performClick();
		// Idling lets the tab switch and its request get under way before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = listView(main, R.id.lv_event_events);
		// That reply gives five app rows. The asserts place the name-search entry at 1, 小美 at 3,
		// the title line built around the game name 王者 at 4, and its player 阿强 at 5.
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 5));
		// The username sent is the logged-in user's name, set by login().
		assertEquals("wanjia", portal.last("a=Pos_Friend").param("username"));
		assertEquals("小美", text(row(lv, 3), R.id.item_friend_search_list_name));
		assertEquals("正在玩《王者》游戏的", text(row(lv, 4), R.id.item_friend_search_list_title));

		// The list's own item id is passed so the handler sees what a real tap would give. Row 5
		// opens the profile with userid 8 as a long extra.
		lv.performItemClick(null, 5, lv.getItemIdAtPosition(5));
		assertEquals(8L, started(main, FriendUserInfoActivity.class).getLongExtra("id", -1));
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		assertNotNull(started(main, FriendSearchByNameActivity.class));
	}

	/** J39: a name typed and Enter open the results; a result opens the profile. */
	@Test
	public void searchByNameListsUsers() {
		// Two matches: 阿强 first, then 阿强二号 with userid 18.
		portal.reply("a=Search_Name", list(user("8", "阿强") + "," + user("18", "阿强二号")));
		FriendSearchByNameActivity search = Robolectric.buildActivity(FriendSearchByNameActivity.class).setup().get();
		TextView field = search.findViewById(R.id.et_friend_searchByName);
		// The spaces around the name are trimmed before the keyword is passed on, as the next
		// asserts show.
		field.setText(" 阿强 ");
		// The search starts on Enter in the field, not from a button.
		pressEnter(field);
		Intent it = started(search, FriendSearchResultActivity.class);
		assertEquals("阿强", it.getStringExtra("keyword"));

		// The result screen is built from the intent the search queued, so the keyword reaches the
		// Search_Name request as its username parameter.
		FriendSearchResultActivity result = Robolectric.buildActivity(FriendSearchResultActivity.class, it).setup().get();
		ListView lv = listView(result, R.id.lv_friend_search_result);
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 2));
		assertEquals("阿强", portal.last("a=Search_Name").param("username"));
		assertEquals("阿强二号", text(row(lv, 2), R.id.item_friend_list_name));
		lv.performItemClick(null, 2, lv.getItemIdAtPosition(2));
		// Profile ids travel as long extras, here 18 from row 2.
		assertEquals(18L, started(result, FriendUserInfoActivity.class).getLongExtra("id", -1));
	}

	/** J40: a profile shows name and games, reports the user, and "打招呼" opens the greeting. */
	@Test
	public void profileShowsGamesReportsAndSaysHi() {
		login();
		// The profile has two collected games. Both titles must appear somewhere under the games
		// layout, which texts() flattens into one string.
		portal.reply("a=UserInfo", record("{\"userid\":\"8\",\"username\":\"阿强\",\"icon\":\"\",\"collectlist\":[{\"title\":\"王者荣耀\"},{\"title\":\"开心消消乐\"}]}"));
		portal.reply("a=Report", "{\"status\":200,\"exception\":0}");
		// With isFriend 0, the report button stays visible and "打招呼" opens the greeting screen.
		// With 1, the same button opens the chat instead (see profileBranches).
		FriendUserInfoActivity info = profile(8L, 0L);
		TextView name = info.findViewById(R.id.tv_friend_userInfo_name);
		// The name appears only once the UserInfo reply is bound, so waiting for it also waits for
		// that request.
		assertTrue(LooperIdling.idleUntil(() -> "阿强".equals(name.getText().toString())));
		assertEquals("8", portal.last("a=UserInfo").param("userid"));
		String games = texts(info.findViewById(R.id.linlayout_friend_userInfo_games));
		assertTrue(games, games.contains("王者荣耀") && games.contains("开心消消乐"));

		info.findViewById(R.id.btn_friend_userInfo_report).performClick();
		assertTrue(LooperIdling.idleUntil(() -> "举报成功 ！".equals(ShadowToast.getTextOfLatestToast())));
		// The report names the user by both id and name, taken from the loaded profile.
		assertEquals("8", portal.last("a=Report").param("b_userId"));
		assertEquals("阿强", portal.last("a=Report").param("b_userName"));

		info.findViewById(R.id.btn_friend_userInfo_sendMsg).performClick();
		// The greeting screen gets the id as a String, although the profile received it as a long.
		assertEquals("8", started(info, FriendSayHiActivity.class).getStringExtra("id"));
	}

	/** J41: the greeting is posted and the screen closes on success. */
	@Test
	public void sayHiSendsGreeting() {
		portal.reply("a=Greet", "{\"status\":200,\"exception\":0}");
		// sayHi() passes id "8", which becomes the greeting's toId.
		FriendSayHiActivity hi = sayHi();
		((TextView) hi.findViewById(R.id.et_friend_sayHi_msg)).setText("一起玩吧");
		hi.findViewById(R.id.header_rightBtn).performClick();
		// A successful send calls finish(), after which isFinishing turns true.
		assertTrue(LooperIdling.idleUntil(hi::isFinishing));
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		PortalServer.Request greet = portal.last("a=Greet");
		// The greeting goes out as a POST with the form parameters toId and message.
		assertEquals("POST", greet.method);
		assertEquals("8", greet.param("toId"));
		assertEquals("一起玩吧", greet.param("message"));
	}

	/** J42: friends by letter with requests on top; accept a request, open and delete a friend. */
	@Test
	public void myFriendsAcceptsRequestOpensAndDeletesFriend() {
		login();
		// myFriends() registers the friend list, one pending request from user 12 with msgId 55,
		// and success replies for accept and delete.
		FriendMyFriendsActivity friends = myFriends();
		ListView lv = listView(friends, R.id.lv_friend_list_friends);
		// request, "A", 阿强, "#", 9号
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 5));
		// Row 1 is the pending request, which sits above the lettered groups.
		View request = row(lv, 1);
		assertEquals("加我好友", text(request, R.id.item_friend_list_msg));
		assertEquals("A", text(row(lv, 2), R.id.item_friend_list_title));
		// Clearing the record here means a Manage_Friend request seen below proves the list was
		// fetched again after accepting.
		portal.clear();
		request.findViewById(R.id.item_friend_btn_manager_accept).performClick();
		assertTrue(LooperIdling.idleUntil(() -> "处理成功！".equals(ShadowToast.getTextOfLatestToast())));
		PortalServer.Request accept = portal.last("a=Add_Friend");
		// Accepting sends the request's msgId 55 as id, the requester's userid 12 as friendId, and
		// isGreet 1.
		assertEquals("55", accept.param("id"));
		assertEquals("12", accept.param("friendId"));
		assertEquals("1", accept.param("isGreet"));
		// reloaded: the list again, then the requests on top
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=Manage_Friend") != null && items(lv) == 5));

		// Position 3 is 阿强 under "A". His profile opens with id 8 and isFriend 1, both as longs.
		lv.performItemClick(null, 3, 0);
		Intent profile = started(friends, FriendUserInfoActivity.class);
		assertEquals(8L, profile.getLongExtra("id", -1));
		assertEquals(1L, profile.getLongExtra("isFriend", 0));

		// Long-pressing the same friend and picking the dialog's first item deletes him. The
		// request carries friendId 8, and the list goes from 5 rows to 4.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=Delete_Friend") != null));
		assertEquals("8", portal.last("a=Delete_Friend").param("friendId"));
		assertEquals(4, items(lv));
	}

	/** J43: the header button turns on picking; the friends picked and I make a group, then its chat opens. */
	@Test
	public void pickedFriendsMakeGroupChat() {
		login();
		// The group reply returns the new chat's toId 300.
		portal.reply("a=Creat_Group", record("{\"toId\":\"300\"}"));
		FriendMyFriendsActivity friends = myFriends();
		ListView lv = listView(friends, R.id.lv_friend_list_friends);
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 5));
		// The header's right button switches the list into picking mode and shows the bottom bar.
		friends.findViewById(R.id.header_rightBtn).performClick();
		assertEquals(View.VISIBLE, friends.findViewById(R.id.reltlayout_friend_list_friends_bottom).getVisibility());
		// Rows 3 and 5 are 阿强 (8) and 9号 (9), and ticking each one adds an icon to the strip.
		row(lv, 3).findViewById(R.id.item_friend_cb_friend_selected).performClick();
		row(lv, 5).findViewById(R.id.item_friend_cb_friend_selected).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyHorizontalListView strip = friends.findViewById(R.id.lv_friend_list_friends_bottom_icons);
		// The strip's first child holds one icon per picked friend, 2 here.
		assertEquals(2, ((ViewGroup) strip.getChildAt(0)).getChildCount());

		friends.findViewById(R.id.btn_friend_list_friends_bottom_sure).performClick();
		assertTrue(LooperIdling.idleUntil(() -> shadowOf(friends).peekNextStartedActivity() != null));
		// userId joins the picked ids 8 and 9, followed by the logged-in user's id 1 from login().
		assertEquals("8,9,1", portal.last("a=Creat_Group").param("userId"));
		Intent chat = started(friends, FriendChattingActivity.class);
		assertEquals("300", chat.getStringExtra("id"));
		assertEquals("2", chat.getStringExtra("typeId"));
		// Once the group is made, picking mode ends and the bottom bar hides again.
		assertEquals(View.GONE, friends.findViewById(R.id.reltlayout_friend_list_friends_bottom).getVisibility());
	}

	/** Refusals before any request: logged out, empty name, empty greeting, nothing picked. */
	@Test
	public void emptyInputAndLoggedOutAreRefused() {
		// the home feed's requests fail here and toast too, in their own time
		MainActivity main = openFriends();
		// No user is set yet, so the friends home refuses and opens the login screen.
		assertTrue(ShadowToast.showedToast("您还未登录！"));
		assertNotNull(started(main, LoginActivity.class));

		FriendSearchByNameActivity search = Robolectric.buildActivity(FriendSearchByNameActivity.class).setup().get();
		// Pressing Enter on the empty name field is refused with a toast and starts nothing.
		pressEnter(search.findViewById(R.id.et_friend_searchByName));
		assertEquals("您未输入任何关键字！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		FriendSayHiActivity hi = sayHi();
		((TextView) hi.findViewById(R.id.et_friend_sayHi_msg)).setText("  ");
		hi.findViewById(R.id.header_rightBtn).performClick();
		assertEquals("您输入的内容为空！", ShadowToast.getTextOfLatestToast());

		// Logging in now lets the list load, so the only refusal left is the empty pick.
		login();
		FriendMyFriendsActivity friends = myFriends();
		assertTrue(LooperIdling.idleUntil(() -> items(listView(friends, R.id.lv_friend_list_friends)) == 5));
		friends.findViewById(R.id.btn_friend_list_friends_bottom_sure).performClick();
		assertEquals("您未选中任何好友！", ShadowToast.getTextOfLatestToast());
		// Any stray request gets 300 ms to reach the portal before the asserts that none came.
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=Greet"));
		assertNull(portal.last("a=Creat_Group"));
	}

	/** Say-hi replies: already friends, other failure, server error; the screen stays open. */
	@Test
	public void sayHiReplyCodes() {
		FriendSayHiActivity hi = sayHi();
		((TextView) hi.findViewById(R.id.et_friend_sayHi_msg)).setText("你好");
		// Each pair is a reply body and the toast it must produce: exception -40, exception -1,
		// and status 500.
		String[][] cases = { { "{\"status\":200,\"exception\":-40}", "该用户已经是您的好友" },
				{ "{\"status\":200,\"exception\":-1}", "发送失败，请重试" },
				{ "{\"status\":500,\"exception\":0}", "网络异常 ！" } };
		for (String[] c : cases) {
			portal.reply("a=Greet", c[0]);
			// Enter on the message field sends the greeting, just as the header button does.
			pressEnter(hi.findViewById(R.id.et_friend_sayHi_msg));
			assertTrue(c[1], LooperIdling.idleUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast())));
			// Resetting makes the next case wait for its own toast rather than a leftover one.
			ShadowToast.reset();
		}
		// None of the three failures finishes the screen.
		assertFalse(hi.isFinishing());
	}

	/** Profile: no id closes, a friend's profile opens the chat, the second report and a logged-out reply toast. */
	@Test
	public void profileBranches() {
		// Without an id extra, the profile toasts and finishes at once.
		FriendUserInfoActivity none = Robolectric.buildActivity(FriendUserInfoActivity.class).setup().get();
		assertEquals("数据异常！", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		// The friend's profile has no collected games.
		portal.reply("a=UserInfo", record("{\"userid\":\"8\",\"username\":\"阿强\",\"collectlist\":[]}"));
		FriendUserInfoActivity friend = profile(8L, 1L);
		// The text is read through the decor view, since text() accepts any parent.
		assertTrue(LooperIdling.idleUntil(() -> "阿强".equals(text(friend.getWindow().getDecorView(), R.id.tv_friend_userInfo_name))));
		// For a friend (isFriend 1), the report button is hidden and "打招呼" opens the one-to-one
		// chat with typeId "1".
		assertEquals(View.GONE, friend.findViewById(R.id.btn_friend_userInfo_report).getVisibility());
		friend.findViewById(R.id.btn_friend_userInfo_sendMsg).performClick();
		Intent chat = started(friend, FriendChattingActivity.class);
		assertEquals("8", chat.getStringExtra("id"));
		assertEquals("1", chat.getStringExtra("typeId"));

		// A report reply with exception -41 means this user was already reported.
		portal.reply("a=Report", "{\"status\":200,\"exception\":-41}");
		FriendUserInfoActivity other = profile(8L, 0L);
		assertTrue(LooperIdling.idleUntil(() -> "阿强".equals(text(other.getWindow().getDecorView(), R.id.tv_friend_userInfo_name))));
		other.findViewById(R.id.btn_friend_userInfo_report).performClick();
		assertTrue(LooperIdling.idleUntil(() -> "您已经举报过该用户！".equals(ShadowToast.getTextOfLatestToast())));

		// A UserInfo reply with exception -99 is the logged-out reply, so no profile is loaded.
		portal.reply("a=UserInfo", "{\"status\":200,\"exception\":-99}");
		FriendUserInfoActivity loggedOut = profile(9L, 0L);
		assertTrue(LooperIdling.idleUntil(() -> "您还未登录！".equals(ShadowToast.getTextOfLatestToast())));
		// no profile: send and report do nothing
		portal.clear();
		loggedOut.findViewById(R.id.btn_friend_userInfo_sendMsg).performClick();
		loggedOut.findViewById(R.id.btn_friend_userInfo_report).performClick();
		assertNull(shadowOf(loggedOut).getNextStartedActivity());
		// Any stray request gets 300 ms to arrive before the check.
		LooperIdling.idleFor(300);
		assertNull(portal.last("a=Report"));
	}

	/** Failed requests (no reply) end the progress dialog and the pull-down refresh, and are no success. */
	@Test
	public void failedRequestsReleaseTheScreen() {
		// No replies are registered for the feed, so every request in this part fails.
		login();
		MainActivity main = openFriends();
		// This is the dialog shown while the conversations load.
		Dialog progress = ShadowDialog.getLatestDialog();
		// the menu item was tapped with the menu closed, so it opened: close it
		main.showContent();
		// The request went out and its failure dismissed the dialog.
		assertTrue(LooperIdling.idleUntil(() -> portal.last("m=chat&c=prompt") != null && !progress.isShowing()));
		refreshFails(main.findViewById(R.id.lv_friend_noticeList));
		// The search tab shows its own dialog while Pos_Friend loads.
		main.findViewById(R.id.rbtn_friend_main_bottom_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog searching = ShadowDialog.getLatestDialog();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=Pos_Friend") != null && !searching.isShowing()));
		refreshFails(main.findViewById(R.id.lv_event_events));

		// The profile is opened the same way with no reply waiting, and so is my friends below,
		// built without myFriends().
		profile(8L, 0L);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=UserInfo") != null && !loading.isShowing()));

		Intent intent = new Intent(BaseApp.getInstance(), FriendMyFriendsActivity.class).putExtra("extId", 0);
		FriendMyFriendsActivity friends = Robolectric.buildActivity(FriendMyFriendsActivity.class, intent).setup().get();
		Dialog listing = ShadowDialog.getLatestDialog();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("a=MyFrined_List") != null && !listing.isShowing()));
		PullToRefreshListView list = friends.findViewById(R.id.lv_friend_list_friends);
		refreshFails(list);
		// the list comes, then accepting a request fails
		portal.reply("a=MyFrined_List", record("{\"A\":[" + user("8", "阿强") + "]}"));
		portal.reply("a=Manage_Friend", list("{\"userid\":\"12\",\"username\":\"新人\",\"icon\":\"\",\"msgId\":\"55\",\"message\":\"加我好友\"}"));
		NewsJobsTest.pullDown(list);
		ListView lv = list.getRefreshableView();
		assertTrue(LooperIdling.idleUntil(() -> items(lv) == 3));
		// Resetting makes sure the toast waited on comes from the accept.
		ShadowToast.reset();
		row(lv, 1).findViewById(R.id.item_friend_btn_manager_accept).performClick();
		assertTrue(LooperIdling.idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		// After another 200 ms the network-error toast is still the latest one, so no success
		// toast followed it.
		LooperIdling.idleFor(200);
		assertEquals("网络异常 ！", ShadowToast.getTextOfLatestToast());
	}

	/** The search tab sends the user logged in now, once, each time it opens. */
	@Test
	public void searchTabSendsCurrentUserOnce() {
		// Leaving the search tab and coming back fetches again, using whichever user is logged in
		// at that moment.
		login();
		MainActivity main = openFriends();
		main.findViewById(R.id.rbtn_friend_main_bottom_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("username=wanjia") != null));
		// The logged-in user is renamed between the two visits.
		BaseApp.getInstance().user.username = "xiaomei";
		main.findViewById(R.id.rbtn_friend_main_bottom_chat).performClick();
		main.findViewById(R.id.rbtn_friend_main_bottom_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LooperIdling.idleUntil(() -> portal.last("username=xiaomei") != null));
		String query = portal.last("username=xiaomei").query;
		// The query carries username once, after siteid=3, with the new name; the earlier name is
		// not sent alongside it.
		assertTrue(query, query.endsWith("&siteid=3&username=xiaomei"));
		assertFalse(query, query.contains("wanjia"));
	}

	/** Lists: no search result shows the empty image; a status 500 reply toasts. */
	@Test
	public void emptyResultAndServerErrors() {
		// list("") produces an empty recordset.
		portal.reply("a=Search_Name", list(""));
		FriendSearchResultActivity result = Robolectric.buildActivity(FriendSearchResultActivity.class,
				new Intent(BaseApp.getInstance(), FriendSearchResultActivity.class).putExtra("keyword", "无人")).setup().get();
		// With no results, the empty image shows and the list hides.
		assertTrue(LooperIdling.idleUntil(() -> result.findViewById(R.id.iv_friend_search_result).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, result.findViewById(R.id.lv_friend_search_result).getVisibility());

		login();
		// A status 500 reply to the conversations request ends in the network-error toast.
		portal.reply("m=chat&c=prompt", "{\"status\":500,\"exception\":0}");
		openFriends();
		assertTrue(LooperIdling.idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
	}

	// ---- helpers ----

	/** A pull-down refresh whose request fails must stop spinning. */
	private static void refreshFails(PullToRefreshListView list) {
		// pullDown comes from NewsJobsTest. The spinner must start at once and stop once the
		// failed request has been handled.
		NewsJobsTest.pullDown(list);
		assertTrue(list.isRefreshing());
		assertTrue(LooperIdling.idleUntil(() -> !list.isRefreshing()));
	}

	/**
	 * Sets the app-wide user. Tests expect its userid 1 and username wanjia in requests, such as
	 * Pos_Friend's username and the trailing 1 of Creat_Group's userId.
	 */
	private static void login() {
		User user = new User();
		user.userid = "1";
		user.username = "wanjia";
		BaseApp.getInstance().user = user;
	}

	/** MainActivity, then the left menu's "交朋友". */
	private static MainActivity openFriends() {
		// The friends home is reached through the main screen's left menu, and idling the looper
		// lets its first requests start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_left_friends).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** My friends as the friends home starts it (extId 0), with one request and two friends. */
	private FriendMyFriendsActivity myFriends() {
		// The friends come in two groups: "A" with 阿强 (8) and "__" with 9号 (9). With the request
		// from 新人 (12, msgId 55) on top and the two group titles, that makes five rows.
		portal.reply("a=MyFrined_List", record("{\"A\":[" + user("8", "阿强") + "],\"__\":[" + user("9", "9号") + "]}"));
		portal.reply("a=Manage_Friend", list("{\"userid\":\"12\",\"username\":\"新人\",\"icon\":\"\",\"msgId\":\"55\",\"message\":\"加我好友\"}"));
		portal.reply("a=Add_Friend", "{\"status\":200,\"exception\":0}");
		portal.reply("a=Delete_Friend", "{\"status\":200,\"exception\":0}");
		// extId 0 matches what the friends home itself passes, as checked in
		// friendsHomeListsConversationsAndDeletesOne.
		Intent intent = new Intent(BaseApp.getInstance(), FriendMyFriendsActivity.class).putExtra("extId", 0);
		return Robolectric.buildActivity(FriendMyFriendsActivity.class, intent).setup().get();
	}

	private static FriendUserInfoActivity profile(long id, long isFriend) {
		// id and isFriend go as long extras, which the asserts elsewhere read back with
		// getLongExtra.
		Intent intent = new Intent(BaseApp.getInstance(), FriendUserInfoActivity.class).putExtra("id", id).putExtra("isFriend", isFriend);
		return Robolectric.buildActivity(FriendUserInfoActivity.class, intent).setup().get();
	}

	private static FriendSayHiActivity sayHi() {
		// Here the id is passed as a String, not a long.
		Intent intent = new Intent(BaseApp.getInstance(), FriendSayHiActivity.class).putExtra("id", "8");
		return Robolectric.buildActivity(FriendSayHiActivity.class, intent).setup().get();
	}

	private static String user(String id, String name) {
		// Builds a user object with an empty icon. The id and name are pasted in without escaping,
		// so they must not contain quotes.
		return "{\"userid\":\"" + id + "\",\"username\":\"" + name + "\",\"icon\":\"\"}";
	}

	static String list(String items) {
		// Wraps comma-joined items in a success body with one page of paging. records stays "2"
		// whatever the item count, and an empty string gives an empty recordset.
		return "{\"status\":200,\"exception\":0,\"recordset\":[" + items + "],\"paging\":{\"page\":1,\"page_size\":10,\"pages\":1,\"records\":\"2\"}}";
	}

	static String record(String object) {
		// Builds a success body holding a single record object.
		return "{\"status\":200,\"exception\":0,\"record\":" + object + "}";
	}

	static ListView listView(Activity activity, int id) {
		// The view must be a PullToRefreshListView, and its inner refreshable ListView is
		// returned.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Rows of the app's own adapter (the pull-to-refresh list wraps it with a header). */
	static int items(ListView lv) {
		// Returns -1 while no adapter is set, so idleUntil(items(lv) == n) keeps polling instead
		// of throwing. When there is a header wrapper, the wrapped adapter's count leaves the
		// header out.
		if (!(lv.getAdapter() instanceof HeaderViewListAdapter)) {
			return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
		}
		ListAdapter wrapped = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return wrapped == null ? -1 : wrapped.getCount();
	}

	/** The view the list shows at this position (header included, as the app's click handlers count). */
	static View row(ListView lv, int position) {
		// Builds a new view through the list's adapter with no convertView, so reads and clicks on
		// it run the adapter's own bindings.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View parent, int id) {
		// Throws if the id is missing under parent or is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String texts(View view) {
		// Adds each TextView's text plus a space, visiting children depth first, so a contains()
		// check finds any text under the view.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static void pressEnter(View field) {
		// Only a key-down event is sent, and the screens act on that alone.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The next activity started (skipping others) that is of the given class. */
	static Intent started(Activity from, Class<?> target) {
		Intent intent;
		// Each call takes intents off the started-activity queue. Non-matching ones are consumed
		// and lost, so the order of calls matters when a screen starts several activities.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		// Fails the test when no queued intent targets the class.
		throw new AssertionError("not started: " + target.getSimpleName());
	}
}
