/*
 * Tests the store, from the grid and banner on the main screen through a product's page, the
 * virtual and physical exchange forms and the exchange records, each test against a fresh
 * PortalServer. Replies are registered by query key before the screen that requests them is built.
 * login() sets the app's user, stores encrypted credentials and registers a login reply. When a
 * form re-registers that login reply with a lower amount after an exchange, the form shows the
 * amount from the reply. pull() and tap() send raw touch sequences, so pull-to-refresh and the
 * banner react as they would to a finger. idleUntil runs the looper until the reply's effect
 * appears.
 */
package com.lantarix.weiwan;

import static com.lantarix.weiwan.LooperIdling.idleUntil;
import static com.lantarix.weiwan.PortalReplies.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lantarix.weiwan.model.bean.StoreProductBean;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.ui.ExchangeRecordActivity;
import com.lantarix.weiwan.ui.ExchangeRecordDetailActivity;
import com.lantarix.weiwan.ui.LoginActivity;
import com.lantarix.weiwan.ui.MainActivity;
import com.lantarix.weiwan.ui.StoreExchangePhysicalActivity;
import com.lantarix.weiwan.ui.StoreExchangeVirtualActivity;
import com.lantarix.weiwan.ui.StoreProductDetailActivity;
import com.lantarix.weiwan.utils.EncryptDecryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Issue 8, store J32-J36: browsing the store, a product's page, exchanging a virtual or a physical
 * product, and the exchange records.
 */
@RunWith(HttpClientTestRunner.class)
public class StoreJobsTest {

	/**
	 * Query keys for the portal's actions. Appending "&page=2" to a key gives the second page.
	 */
	private static final String PRODUCTS = "m=content&c=index&a=lists&catid=322&ptype=0";
	private static final String BANNER = "m=content&c=index&a=lists&catid=387&posid=56";
	private static final String DETAIL = "m=content&c=index&a=show&catid=322&id=4002";
	private static final String VIRTUAL = "m=ypzyshop&c=cart&a=insert_xn";
	private static final String PHYSICAL = "m=ypzyshop&c=cart&a=insert_sw";
	private static final String RECORDS = "m=ypzyshop&c=cart&a=order_list";
	private static final String LOGIN = "m=member&c=app&a=login";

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
	public void storeShowsBannerAndProductsPagesAndOpensProduct() {
		// 1200 is both the in-memory balance and the login reply's amount, so the store header
		// shows it whichever source it reads.
		login("1200");
		// Both pages report pages=2, so a pull past page 2 must end with the no-more-data toast
		// and no further page.
		portal.reply(PRODUCTS, list(2, product("4001", "10元话费充值卡"), product("4002", "微玩定制T恤")));
		portal.reply(PRODUCTS + "&page=2", list(2, product("4003", "游戏周边抱枕")));
		portal.reply(BANNER, list(1, "{\"id\":\"561\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"4\",\"toId\":\"4002\"}",
				"{\"id\":\"562\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"4\",\"toId\":\"4001\"}"));
		MainActivity main = openStore();
		GridView grid = (GridView) main.findViewById(R.id.gv_store_products);
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_store_banner);
		PullToRefreshScrollView store = (PullToRefreshScrollView) main.findViewById(R.id.sv_store_scrollView);
		assertTrue(idleUntil(() -> grid.getCount() == 2 && banner.getAdapter() != null));
		assertEquals("商城", text(main, R.id.header_title));
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals("已有玩币: 1200", text(main, R.id.tv_store_allamount));
		// Grid children exist only after layout, which this short idle allows.
		LooperIdling.idleFor(100);
		assertEquals("微玩定制T恤", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_wdsc_products_title)).getText().toString());

		pullUp(store);
		assertTrue(idleUntil(() -> grid.getCount() == 3));
		assertEquals("游戏周边抱枕", ((StoreProductBean) grid.getItemAtPosition(2)).title);
		// Page 2 of 2 is already loaded, so this second pull gets the toast without another
		// request.
		pullUp(store);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// Drops intents queued earlier, so the next read is the one from the grid click.
		shadowOf(main).clearNextStartedActivities();
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4002", next.getStringExtra("id"));
	}

	@Test
	public void productPageShowsPriceAndOpensPhysicalForm() {
		login("5000");
		portal.reply(DETAIL, detail("3"));
		StoreProductDetailActivity page = openDetail();
		assertEquals("微玩定制T恤", text(page, R.id.tv_store_detail_title));
		assertEquals("兑换该商品需要3000玩币", text(page, R.id.tv_store_detail_amount));
		// The balance line is filled after the login reply, unlike the title and amount, which
		// come from the detail reply.
		assertTrue(idleUntil(() -> "您有5000玩币".equals(text(page, R.id.tv_store_detail_userAmount))));
		assertEquals(1, ((ViewPager) page.findViewById(R.id.vp_store_detail_banner)).getAdapter().getCount());
		assertEquals("<p>纯棉定制</p>", shadowOf((WebView) page.findViewById(R.id.wv_spxq_content)).getLastLoadDataWithBaseURL().data);

		page.findViewById(R.id.btn_store_detail_join).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(StoreExchangePhysicalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4002", next.getStringExtra("id"));
		assertEquals("微玩定制T恤", next.getStringExtra("title"));
		assertEquals("3000", next.getStringExtra("amount"));
	}

	@Test
	public void virtualExchangePostsPhoneAndShowsNewBalance() {
		login("5000");
		portal.reply(DETAIL, detail("2"));
		StoreProductDetailActivity page = openDetail();
		page.findViewById(R.id.btn_store_detail_join).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(StoreExchangeVirtualActivity.class.getName(), next.getComponent().getClassName());
		StoreExchangeVirtualActivity form = Robolectric.buildActivity(StoreExchangeVirtualActivity.class, next).setup().get();
		assertEquals("微玩定制T恤", text(form, R.id.tv_store_exchange_virtual_title));
		assertEquals("13800000000", text(form, R.id.et_store_exchange_virtual_phone));

		portal.reply(VIRTUAL, "{\"status\":200,\"exception\":0}");
		// Re-registered with 2000 (5000 minus the 3000 price). The balance shown after the
		// exchange comes from this refreshed login reply.
		portal.reply(LOGIN, loginReply("2000"));
		((TextView) form.findViewById(R.id.et_store_exchange_virtual_phone)).setText("13900000001");
		form.findViewById(R.id.btn_store_exchange_virtual_submit).performClick();
		assertTrue(idleUntil(() -> "剩余玩币： 2000".equals(text(form, R.id.tv_store_exchange_virtual_userAmount))));
		// last() returns the most recent request matching the key, so its method and form
		// parameters can be checked.
		PortalServer.Request order = portal.last(VIRTUAL);
		assertEquals("POST", order.method);
		assertEquals("4002", order.param("id"));
		assertEquals("13900000001", order.param("mobile"));
		assertEquals("322", order.param("catid"));
		assertEquals("您的请求已提交，请等待工作人员处理！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void physicalExchangeConfirmsAndPostsAddress() {
		login("5000");
		StoreExchangePhysicalActivity form = openPhysical();
		// The form fills the cost from the amount extra, and the user's name, postcode and phone
		// from BaseApp.user.
		assertEquals("消耗玩币： 3000", text(form, R.id.tv_store_exchange_physical_amount));
		assertEquals("剩余玩币： 5000", text(form, R.id.tv_store_exchange_physical_userAmount));
		assertEquals("张三", text(form, R.id.et_store_exchange_physical_name));
		assertEquals("100000", text(form, R.id.et_store_exchange_physical_zcode));

		((TextView) form.findViewById(R.id.et_store_exchange_physical_address)).setText("北京市海淀区二街2号");
		form.findViewById(R.id.btn_store_exchange_physical_submit).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.linlay_store_exchange_physical_userInfo).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.linlay_store_exchange_physical_makeSure).getVisibility());
		assertEquals("即将扣除3000玩币，请确认！", text(form, R.id.tv_store_exchange_physical_costTip));

		portal.reply(PHYSICAL, "{\"status\":200,\"exception\":0}");
		portal.reply(LOGIN, loginReply("2000"));
		form.findViewById(R.id.btn_store_exchange_physical_submitAgain).performClick();
		assertTrue(idleUntil(() -> "剩余玩币： 2000".equals(text(form, R.id.tv_store_exchange_physical_userAmount))));
		PortalServer.Request order = portal.last(PHYSICAL);
		assertEquals("4002", order.param("id"));
		assertEquals("张三", order.param("realName"));
		assertEquals("北京市海淀区二街2号", order.param("address"));
		assertEquals("13800000000", order.param("mobile"));
		assertEquals("100000", order.param("zipCode"));
		assertEquals("322", order.param("catid"));
		assertEquals("收件信息已提交，商品将以快递方式寄出，请注意查收！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void exchangeRecordsPageAndOpenDetail() {
		login("5000");
		portal.reply(RECORDS, list(2, record("9001", "微玩定制T恤", "3000"), record("9002", "", "5")));
		// list() always writes page 1, so the page number is patched to 2 for the second page.
		portal.reply(RECORDS + "&page=2", list(2, record("9003", "10元话费充值卡", "1000")).replace("\"page\":1", "\"page\":2"));
		ExchangeRecordActivity records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.lv_dhjl);
		ListView lv = ptr.getRefreshableView();
		// Position 0 is taken by the list's header, so more than two items means both records are
		// in.
		assertTrue(idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2));
		LooperIdling.idleFor(100);
		assertEquals("消耗3000积分，兑换了微玩定制T恤", rowText(lv, 1));
		assertEquals("签到获得了5积分", rowText(lv, 2));

		// Scrolling to the last row and reporting an idle scroll state makes the list ask for the
		// next page.
		lv.setSelection(lv.getCount() - 1);
		LooperIdling.idleFor(100);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(idleUntil(() -> portal.last(RECORDS + "&page=2") != null && lv.getAdapter().getCount() > 3));
		lv.setSelection(0);
		LooperIdling.idleFor(100);

		// Position 1 is the first record, the one with orderid 9001.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		Intent next = shadowOf(records).getNextStartedActivity();
		assertEquals(ExchangeRecordDetailActivity.class.getName(), next.getComponent().getClassName());
		ExchangeRecordDetailActivity detail = Robolectric.buildActivity(ExchangeRecordDetailActivity.class, next).setup().get();
		assertEquals("微玩定制T恤", text(detail, R.id.tv_dhxq_name));
		assertEquals("所需玩币：3000", text(detail, R.id.tv_dhxq_need));
		assertEquals("北京市海淀区一街1号", text(detail, R.id.et_dhxq_addr));
		assertEquals("13800000000", text(detail, R.id.et_dhxq_phone));
		assertEquals("张三", text(detail, R.id.et_dhxq_name));
		detail.findViewById(R.id.bt_dhxq_look).performClick();
		Intent product = shadowOf(detail).getNextStartedActivity();
		assertEquals(StoreProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("4002", product.getStringExtra("id"));

		// Back on the detail screen starts the records screen with CLEAR_TOP. Masking the flags
		// checks only that bit.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(ExchangeRecordActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void recordTappedWhileTheListRefreshesOpensItsDetail() {
		login("5000");
		portal.reply(RECORDS, list(1, record("9001", "微玩定制T恤", "3000")));
		ExchangeRecordActivity records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.lv_dhjl);
		ListView lv = ptr.getRefreshableView();
		assertTrue(idleUntil(() -> lv.getAdapter() != null && lv.getChildCount() > 1));
		// A downward pull from the top starts a refresh. The tap below must still open the detail
		// while the refresh is in progress.
		pull(ptr, 1);
		assertTrue(ptr.isRefreshing());
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		assertEquals("微玩定制T恤", shadowOf(records).getNextStartedActivity().getStringExtra("title"));
		assertTrue(idleUntil(() -> !ptr.isRefreshing()));
	}

	@Test
	public void failedStoreRequestsEndThePullAndBannerTapsKeepTheStore() {
		portal.reply(PRODUCTS, list(2, product("4001", "10元话费充值卡")));
		portal.reply(PRODUCTS + "&page=2", "{\"status\":500,\"exception\":0}");
		portal.reply(BANNER, list(1));
		MainActivity main = openStore();
		GridView grid = (GridView) main.findViewById(R.id.gv_store_products);
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_store_banner);
		PullToRefreshScrollView store = (PullToRefreshScrollView) main.findViewById(R.id.sv_store_scrollView);
		assertTrue(idleUntil(() -> grid.getCount() == 1 && banner.getAdapter() != null));
		tap(banner);
		LooperIdling.idleFor(300);
		// Nothing else answers banner taps, so after 300 ms of idling a null here shows the tap
		// sent no hits request.
		assertNull(portal.last("c=hits"));

		pullUp(store);
		assertTrue(store.isRefreshing());
		// Page 2 answers with status 500, and the refresh must still end after the network-error
		// toast.
		assertTrue(idleUntil(() -> ShadowToast.showedToast("网络异常 ！") && !store.isRefreshing()));

		portal.reply(BANNER, list(1, "{\"id\":\"561\",\"thumb\":\"\",\"islink\":\"0\",\"sortId\":\"4\",\"toId\":\"4002\"}"));
		store.getRefreshableView().scrollTo(0, 0);
		// Pulling down from the top reloads the banner with one linked item.
		pull(store, 1);
		assertTrue(idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1));
		tap(banner);
		// No reply is registered for the hits request, so it fails with the server-error toast.
		// The id is sent all the same, and no screen opens.
		assertTrue(idleUntil(() -> ShadowToast.showedToast("服务器异常！")));
		assertEquals("561", portal.last("c=hits").param("id"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void exchangeNeedsLoginAndEnoughCoins() {
		portal.reply(DETAIL, detail("3"));
		StoreProductDetailActivity page = openDetail();
		// Without BaseApp.user the page shows the not-logged-in line. Joining then toasts and
		// starts LoginActivity.
		assertEquals("您还未登陆", text(page, R.id.tv_store_detail_userAmount));
		page.findViewById(R.id.btn_store_detail_join).performClick();
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// 100 coins is less than the 3000 price, so joining is refused with a toast and no intent
		// is started.
		user("100");
		page.findViewById(R.id.btn_store_detail_join).performClick();
		assertEquals("您的玩币不足！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void virtualExchangeRefusesEmptyPhoneAndShowsPortalRefusal() {
		user("5000");
		StoreExchangeVirtualActivity form = Robolectric.buildActivity(StoreExchangeVirtualActivity.class,
				productIntent(StoreExchangeVirtualActivity.class)).setup().get();
		((TextView) form.findViewById(R.id.et_store_exchange_virtual_phone)).setText("");
		form.findViewById(R.id.btn_store_exchange_virtual_submit).performClick();
		assertEquals("您输入的手机号码为空！", ShadowToast.getTextOfLatestToast());
		LooperIdling.idleFor(300);
		assertNull(portal.last(VIRTUAL));

		// A status 200 reply whose exception is -30 is reported as too few coins.
		portal.reply(VIRTUAL, "{\"status\":200,\"exception\":-30}");
		((TextView) form.findViewById(R.id.et_store_exchange_virtual_phone)).setText("13900000001");
		form.findViewById(R.id.btn_store_exchange_virtual_submit).performClick();
		assertTrue(idleUntil(() -> "您的玩币不足！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void physicalExchangeShowsPortalRefusalAndServerError() {
		user("5000");
		StoreExchangePhysicalActivity form = openPhysical();
		((TextView) form.findViewById(R.id.et_store_exchange_physical_address)).setText("");
		form.findViewById(R.id.btn_store_exchange_physical_submit).performClick();
		// Exception -33 is shown as the toast asking for name, address and phone.
		portal.reply(PHYSICAL, "{\"status\":200,\"exception\":-33}");
		form.findViewById(R.id.btn_store_exchange_physical_submitAgain).performClick();
		assertTrue(idleUntil(() -> "请提供姓名、地址及联系手机！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", portal.last(PHYSICAL).param("address"));

		portal.reply(PHYSICAL, "{\"status\":500,\"exception\":0}");
		form.findViewById(R.id.btn_store_exchange_physical_submitAgain).performClick();
		assertTrue(idleUntil(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void listsToastOnServerError() {
		portal.reply(RECORDS, "{\"status\":500,\"exception\":0}");
		Robolectric.buildActivity(ExchangeRecordActivity.class).setup();
		assertTrue(idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));

		// Clears the earlier toast so the detail screen's identical text has to be shown again.
		ShadowToast.reset();
		portal.reply(DETAIL, "{\"status\":500,\"exception\":0}");
		StoreProductDetailActivity page = Robolectric.buildActivity(StoreProductDetailActivity.class,
				new Intent().putExtra("id", "4002")).setup().get();
		assertTrue(idleUntil(() -> "网络异常 ！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(page.isFinishing());
	}

	/** Scrolled to the end, the store is pulled up further, as a finger drags it up and lets go. */
	private static void pullUp(PullToRefreshScrollView ptr) {
		// Scrolling by the content's full height clamps at the bottom, so the upward pull starts
		// from the end.
		ptr.getRefreshableView().scrollTo(0, ptr.getRefreshableView().getChildAt(0).getHeight());
		pull(ptr, -1);
	}

	/** The store, as the left menu opens it from the main screen. */
	private static MainActivity openStore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The header's left button opens the side menu before the store item is clicked.
		main.findViewById(R.id.header_leftBtn).performClick();
		main.findViewById(R.id.menu_left_store).performClick();
		LooperIdling.idleFor(100);
		return main;
	}

	/** Drags the view down from its top (dir 1) or up from its bottom (dir -1) past its loading row and lets go. */
	static void pull(PullToRefreshBase<?> ptr, int dir) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the top or bottom edge. For dir 1 the path runs 10, 30, 40, 310,
		// 320. For dir -1 it runs the same distances upward from height minus 10.
		float y = dir > 0 ? 10 : ptr.getHeight() - 10;
		// The first small moves let the view claim the drag. The big jump carries it past the
		// loading row, so lifting the finger triggers a refresh.
		float[] path = { y, y + dir * 20, y + dir * 30, y + dir * 300, y + dir * 310 };
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, path[0], 0));
		for (int i = 1; i < path.length; i++) {
			// Every event shares the down time t and is spaced 10 ms apart. The finger lifts at
			// t+100 at the last point.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, path[i], 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, path[path.length - 1], 0));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// A down and up at the same point, 50 ms apart, counts as a tap rather than a drag for a
		// ViewPager.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	private StoreProductDetailActivity openDetail() {
		StoreProductDetailActivity page = Robolectric.buildActivity(StoreProductDetailActivity.class,
				new Intent().putExtra("id", "4002")).setup().get();
		// Waits for the detail reply, since the title stays empty until it is handled.
		assertTrue(idleUntil(() -> text(page, R.id.tv_store_detail_title).length() > 0));
		return page;
	}

	private StoreExchangePhysicalActivity openPhysical() {
		return Robolectric.buildActivity(StoreExchangePhysicalActivity.class, productIntent(StoreExchangePhysicalActivity.class)).setup().get();
	}

	/** The extras StoreProductDetailActivity passes to an exchange form. */
	private static Intent productIntent(Class<? extends Activity> form) {
		return new Intent(BaseApp.getInstance(), form).putExtra("id", "4002").putExtra("thumb", "")
				.putExtra("title", "微玩定制T恤").putExtra("amount", "3000");
	}

	/** Logged in as LoginActivity leaves it: the user, the stored login and the portal's login reply. */
	private void login(String amount) {
		user(amount);
		// The credentials are stored encrypted under "default_user", so a screen that logs in
		// again finds them and receives the login reply registered below.
		BaseApp.getInstance().getSharedPreferences("default_user", Context.MODE_PRIVATE).edit()
				.putString("username", EncryptDecryptUtil.encrypt("wanjia"))
				.putString("password", EncryptDecryptUtil.encrypt("mima123")).commit();
		portal.reply(LOGIN, loginReply(amount));
	}

	private static void user(String amount) {
		User user = new User();
		user.userid = "42";
		user.username = "wanjia";
		user.amount = amount;
		user.mobile = "13800000000";
		user.realName = "张三";
		user.address = "北京市海淀区一街1号";
		user.zipCode = "100000";
		BaseApp.getInstance().user = user;
	}

	private static String loginReply(String amount) {
		return "{\"status\":200,\"exception\":0,\"record\":{\"userid\":\"42\",\"username\":\"wanjia\",\"amount\":\"" + amount
				+ "\",\"mobile\":\"13800000000\",\"realName\":\"张三\",\"address\":\"北京市海淀区一街1号\",\"zipCode\":\"100000\"}}";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView lv, int position) {
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// With the first visible at 0, position 1 is child 1.
		return ((TextView) lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.item_dhjl_jfcz)).getText().toString();
	}

	private static String product(String id, String title) {
		// Every product costs 1000 and has a stock of 8. Only the id and title vary between rows.
		return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"thumb\":\"\",\"amount\":\"1000\",\"kucun\":\"8\"}";
	}

	private static String detail(String ptype) {
		return "{\"status\":200,\"exception\":0,\"record\":{\"id\":\"4002\",\"title\":\"微玩定制T恤\",\"thumb\":\"\",\"picthumb\":\"\","
				+ "\"amount\":\"3000\",\"ptype\":\"" + ptype + "\",\"content\":\"<p>纯棉定制</p>\"}}";
	}

	private static String record(String orderid, String title, String amount) {
		return "{\"orderid\":\"" + orderid + "\",\"goodId\":\"4002\",\"title\":\"" + title + "\",\"amount\":\"" + amount
				+ "\",\"ctime\":\"1718000000\",\"thumb\":\"\",\"address\":\"北京市海淀区一街1号\",\"mobile\":\"13800000000\",\"realName\":\"张三\"}";
	}
}
