/*
 * Robolectric tests that drive page 2 of MainActivity against ShopTest's test server: the
 * UniqloFragment, with an all tab and three list tabs. They check tab switching, lists and
 * carousels, paging by pull, offline caches, search results, cart taps and the detail screens that
 * taps open. Most tests start with openUniqlo, which sets the field main that every non-static
 * helper reads. Tabs are found by their FragmentPagerAdapter tag, and lists and carousels are read
 * through their adapters, with row fields fetched by getter name. Network state is set through the
 * connectivity shadow's active network and the http.proxyPort property, which tests switch between
 * a dead port and the server's port.
 */
package com.pelreren.aishangmei.uniqlofragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aishangwo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.activity.main.MainActivity;
import com.pelreren.aishangmei.activity.main.StartTest;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.fragment.UniqloFragment;
import com.pelreren.aishangmei.testing.ShopTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs J30-J36 (JOBS.md): page 2 of MainActivity, UniqloFragment and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class UniqloJobsTest extends ShopTest {
	/**
	 * Title views of the four tabs in pager order, so TAB_IDS[i] selects page i of
	 * uniqlo_view_pager; the loops rely on index 0 being the all tab and 1 to 3 the list tabs.
	 */
	private static final int[] TAB_IDS = { R.id.uniqlo_tab_all, R.id.uniqlo_tab_discount, R.id.uniqlo_tab_robbed,
			R.id.uniqlo_tab_dm };
	/**
	 * Activity of the current test, set by openUniqlo or by a direct launch.
	 */
	private MainActivity main;

	@Test
	public void j30_fourTabsSwitchByTapAndBySwipe() throws Exception {
		openUniqlo();
		ViewPager tabs = (ViewPager) main.findViewById(R.id.uniqlo_view_pager);
		assertTrue(tab(0) instanceof AllUniqloFragment);
		assertTrue(main.findViewById(R.id.uniqlo_tab_all).isSelected());
		Class<?>[] types = { AllUniqloFragment.class, TodayDiscountFragment.class, RobbedFragment.class,
				UniqloDmFragment.class };
		// Taps the tabs in a scrambled order, so a check cannot pass just because the pager
		// already sat on that page; after each tap only that tab's title may be selected.
		for (int i : new int[] { 2, 3, 1, 0 }) {
			main.findViewById(TAB_IDS[i]).performClick();
			// Runs the click's page change and its listeners before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, tabs.getCurrentItem());
			assertTrue(types[i].isInstance(tab(i)) && tab(i).getView().isShown());
			for (int t = 0; t < 4; t++) {
				assertEquals(t == i, main.findViewById(TAB_IDS[t]).isSelected());
			}
		}
		tabs.setCurrentItem(3); // a swipe ends in the same call
		shadowOf(Looper.getMainLooper()).idle();
		// Selection must follow a page change made on the pager itself, not only a title tap.
		assertTrue(main.findViewById(R.id.uniqlo_tab_dm).isSelected() && !main.findViewById(R.id.uniqlo_tab_all).isSelected());
	}

	@Test
	public void j31_allUniqloShowsItsAdsAndTheTehuiRobbedAndZyLists() throws Exception {
		openUniqlo();
		Fragment all = tab(0);
		// Waits on the carousel and the ZY list only; the TeHui and Robbed lists are checked right
		// after without a wait of their own.
		await(() -> ads(all) == 3 && ids(all, R.id.lv_uniqoZY).size() == 4);
		assertEquals(Arrays.asList(1201, 1202, 1203, 1204), ids(all, R.id.lv_uniqoTeHui));
		assertEquals(Arrays.asList(1301, 1302, 1303, 1304), ids(all, R.id.lv_uniqoRobbed));
		assertEquals(Arrays.asList(1401, 1402, 1403, 1404), ids(all, R.id.lv_uniqoZY));
		assertEquals("欧岚 保湿面霜", item(all, R.id.lv_uniqoTeHui, 0, "getGoods_name"));
	}

	@Test
	public void j32_listTabsShowTheirAdsAndPageByPullUpAndReloadByPullDown() throws Exception {
		openUniqlo();
		for (int i = 1; i <= 3; i++) {
			Fragment tab = showTab(i);
			// first is 1200 for the discount tab, 1300 for robbed and 1400 for DM, so page 1 holds
			// ids first+1 to first+6, e.g. 1201 to 1206.
			int first = 1100 + 100 * i;
			await(() -> ads(tab) == 2);
			assertEquals(Arrays.asList(first + 1, first + 2, first + 3, first + 4, first + 5, first + 6),
					ids(tab, R.id.lv_uniqoNoscro));
			Object firstRow = list(tab, R.id.lv_uniqoNoscro).getItem(0);
			// A pull-up must append page 2: two more rows, the last being first+8, e.g. 1208 in
			// the discount tab.
			pull(tab, false);
			// a page-1 reload would put new rows in place of the first ones
			await(() -> list(tab, R.id.lv_uniqoNoscro).getItem(0) != firstRow || rows(tab) != 6);
			assertEquals(8, rows(tab));
			assertEquals(first + 8, item(tab, R.id.lv_uniqoNoscro, 7, "getGroup_buy_id"));
			// A pull-down reloads page 1 alone, dropping back to six rows ending at first+6.
			pull(tab, true);
			await(() -> rows(tab) == 6);
			assertEquals(first + 6, item(tab, R.id.lv_uniqoNoscro, 5, "getGroup_buy_id"));
		}
	}

	@Test
	public void j33_offlineEachTabShowsWhatItCached() throws Exception {
		openUniqlo();
		// Waits for the all tab's first load, then opens each list tab once so that each has had
		// an online load.
		await(() -> rows(tab(0)) == 4 && ads(tab(0)) == 3);
		for (int i = 1; i <= 3; i++) {
			showTab(i);
		}
		// a search in the discount tab is not what the robbed tab shows offline
		Fragment discount = showTab(1);
		search("包");
		await(() -> rows(discount) == 8);
		// From here the app is offline and launched afresh, so everything shown must come from
		// what the earlier launch stored.
		networkOff();
		openUniqlo();
		Fragment all = tab(0);
		assertEquals(3, ads(all));
		assertEquals(Arrays.asList(1201, 1202, 1203, 1204), ids(all, R.id.lv_uniqoTeHui));
		assertEquals(Arrays.asList(1401, 1402, 1403, 1404), ids(all, R.id.lv_uniqoZY));
		for (int i = 1; i <= 3; i++) {
			Fragment tab = showTab(i);
			// Each list tab shows its page 1 with six rows; the discount tab's eight search rows
			// did not take the place of its stored page.
			assertEquals(1100 + 100 * i + 1, item(tab, R.id.lv_uniqoNoscro, 0, "getGroup_buy_id"));
			assertEquals(6, rows(tab));
		}
	}

	@Test
	public void j33_offlineWithNothingCachedTheTabsOpenAndAPullFillsThemOnceOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept before networkOff so the real network can be given back later.
		NetworkInfo info = cm.getActiveNetworkInfo();
		networkOff();
		openUniqlo();
		for (int i = 1; i <= 3; i++) {
			int t = i;
			main.findViewById(TAB_IDS[i]).performClick();
			// Only the tab's view is awaited, since an empty list is the expected state here.
			await(() -> tab(t) != null && tab(t).getView() != null);
			assertEquals(0, rows(tab(t)));
		}
		shadowOf(cm).setActiveNetworkInfo(info);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// the user drags the robbed tab down
		Fragment robbed = tab(2);
		main.findViewById(TAB_IDS[2]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View pull = robbed.getView().findViewById(R.id.ptrScroView);
		// A hand-made drag at x=100, events 20 ms apart, moving from y=10 down to 600 and then
		// lifting, as a finger pulling the list down would.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], 100, e[1], 0));
		}
		// Six rows, one page 1, show the drag loaded the empty tab.
		await(() -> rows(robbed) == 6);
	}

	@Test
	public void j34_searchFromSearchActivityFillsTheTabOnShow() throws Exception {
		openUniqlo();
		Fragment discount = showTab(1);
		// after a pull-up, the results replace the list
		pull(discount, false);
		await(() -> rows(discount) == 8);
		search("包");
		// Eight results from the 12xx, 13xx and 14xx groups take the place of the eight paged
		// rows.
		await(() -> ids(discount, R.id.lv_uniqoNoscro).equals(Arrays.asList(1203, 1206, 1301, 1304, 1307, 1402, 1405, 1408)));
		assertEquals("品尚 卡包", item(discount, R.id.lv_uniqoNoscro, 7, "getGoods_name"));
		// The returning intent's currentIndex 2 keeps MainActivity on its page 2.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.m_view_pager)).getCurrentItem());
	}

	@Test
	public void j35_addToCartFromARowRaisesTheBadge() throws Exception {
		openUniqlo();
		Fragment robbed = showTab(2);
		// logged in after the rows were made
		logIn("1", "alice", "secret1");
		// Row 0 of the robbed tab is group 1301; the cart row must carry user 1 and rec_type 2.
		tapCart(robbed, 0);
		await(() -> server.table("carts").stream().anyMatch(c -> c.optInt("user_id") == 1
				&& c.optInt("g_id") == 1301 && c.optInt("rec_type") == 2));
		await(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		// Gives delayed main-thread work a second to run before the badge is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// MainActivity's private cart badge, read by reflection.
		TextView badge = ReflectionHelpers.getField(main, "buyNumView");
		await(() -> badge.isShown() && "1".equals(badge.getText().toString()));
		// the first tab's three lists, made before the login too, add for alice
		Fragment all = showTab(0);
		// Each pair is a list id and the group of its first row; 1301 was already added from the
		// robbed tab, so its goods_number must reach 2 while the other two stay at 1.
		int[][] lists = { { R.id.lv_uniqoTeHui, 1201 }, { R.id.lv_uniqoRobbed, 1301 }, { R.id.lv_uniqoZY, 1401 } };
		for (int[] l : lists) {
			lv(all, l[0]).getChildAt(0).findViewById(R.id.today_sale_cart_img).performClick();
			await(() -> server.table("carts").stream().anyMatch(c -> c.optInt("user_id") == 1
					&& c.optInt("g_id") == l[1] && c.optInt("goods_number") == (l[1] == 1301 ? 2 : 1)));
		}
	}

	@Test
	public void allUniqloCarouselStopsWithItsView() throws Exception {
		openUniqlo();
		await(() -> ads(tab(0)) == 3);
		ViewPager gone = carousel(tab(0));
		// The carousel is held across the close, so its page can still be read after the destroy.
		close(main);
		int shown = gone.getCurrentItem();
		// Lets time pass before idling; a carousel that went on advancing after the destroy would
		// show another page.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, gone.getCurrentItem());
	}

	@Test
	public void listTabPullsThatFailEndAndAreAskedForAgain() throws Exception {
		openUniqlo();
		for (int i = 1; i <= 3; i++) {
			Fragment tab = showTab(i);
			PullToRefreshBase<?> view = (PullToRefreshBase<?>) tab.getView().findViewById(R.id.ptrScroView);
			// the next tab, made beside this one, loads first
			awaitRequests();
			// Port 1 makes the coming pull fail.
			System.setProperty("http.proxyPort", "1");
			// Puts the view into its refreshing state without scrolling, so the failed pull has a
			// refresh to end.
			view.setRefreshing(false);
			pull(tab, false);
			awaitRequests();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(!view.isRefreshing());
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			// Eight rows show the failed pull-up did not use up page 2.
			pull(tab, false);
			await(() -> rows(tab) == 8);
		}
	}

	/** Requests of the app's pages that fail, or are answered, after it has closed show nothing. */
	@Test
	public void requestsEndingAfterTheAppClosedShowNothing() throws Exception {
		// A listening socket that nothing in the test accepts or answers on, so the first launch's
		// requests stay open until the try closes it after the app is gone.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			main = (MainActivity) StartTest.launch();
			main.findViewById(R.id.uniqlo_fragment).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			close(main);
		}
		// Lets those requests fail and their callbacks run after the destroy; the test has no
		// assertion and passes if nothing throws.
		awaitRequests();
		shadowOf(Looper.getMainLooper()).idle();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The second launch opens the DM tab and closes while this thread holds the server's lock,
		// the case of answers that arrive after the close.
		synchronized (server) {
			main = (MainActivity) StartTest.launch();
			main.findViewById(R.id.uniqlo_fragment).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(TAB_IDS[3]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			close(main);
		}
		awaitRequests();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cartTapLoggedOutOpensLogin() throws Exception {
		openUniqlo();
		// Row 0 of the DM tab is group 1401; logged out, the tap must start LoginActivity and add
		// no cart row for it.
		tapCart(showTab(3), 0);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.table("carts").stream().noneMatch(c -> c.optInt("g_id") == 1401));
	}

	@Test
	public void j36_rowAndAdTapsOpenTheSaleDetails() throws Exception {
		openUniqlo();
		Fragment all = tab(0);
		// rows(all) > 0 also waits for the TeHui list, the first one tapped.
		await(() -> ads(all) == 3 && rows(all) > 0);
		// performItemClick takes a list position: TeHui row 1 is 1202, Robbed row 0 is 1301 and ZY
		// row 3 is 1404.
		shadowOf(lv(all, R.id.lv_uniqoTeHui)).performItemClick(1);
		assertEquals("1202", nextGroupId());
		shadowOf(lv(all, R.id.lv_uniqoRobbed)).performItemClick(0);
		assertEquals("1301", nextGroupId());
		shadowOf(lv(all, R.id.lv_uniqoZY)).performItemClick(3);
		assertEquals("1404", nextGroupId());
		// Ads carry their own groups: page 1 of the all tab's carousel opens 1305.
		tapAd(all, 1);
		assertEquals("1305", nextGroupId());
		Fragment dm = showTab(3);
		shadowOf(lv(dm, R.id.lv_uniqoNoscro)).performItemClick(2);
		assertEquals("1403", nextGroupId());
		await(() -> ads(dm) == 2);
		tapAd(dm, 1);
		assertEquals("1301", nextGroupId());
	}

	@Test
	public void allUniqloPullDownReloadsOneRoundOfAds() throws Exception {
		openUniqlo();
		AllUniqloFragment all = (AllUniqloFragment) tab(0);
		await(() -> ads(all) == 3);
		// Kept so that a reloaded carousel can be told from the first one by object identity.
		Object firstPage = all.imageAdapter.getImList().get(0);
		pull(all, true);
		// Stops once the ad count changes or the first ad is a new object; the count must then
		// still be 3, so the reload replaced the ads and did not append a second round.
		await(() -> ads(all) != 3 || all.imageAdapter.getImList().get(0) != firstPage);
		assertEquals(3, ads(all));
		tapAd(all, 2);
		assertEquals("1401", nextGroupId());
	}

	@Test
	public void listTabAdTapsPastTheLastAdRepeatTheAds() throws Exception {
		openUniqlo();
		for (int i = 1; i <= 3; i++) {
			Fragment tab = showTab(i);
			await(() -> ads(tab) == 2);
			// the carousel's listener adds a second round of pages when page 2 (= ad count) comes up
			((ViewPager.OnPageChangeListener) tab).onPageSelected(2);
			// The two ads, doubled to four pages.
			assertEquals(4, ads(tab));
			// Pages 2 and 3 repeat ads 0 and 1, so in every list tab they open 1201 and 1301.
			tapAd(tab, 2);
			assertEquals("1201", nextGroupId());
			tapAd(tab, 3);
			assertEquals("1301", nextGroupId());
		}
	}

	@Test
	public void pullUpWithoutNetworkToastsAndTheNextPullUpAsksPage2() throws Exception {
		openUniqlo();
		Fragment robbed = showTab(2);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network: the pull-up must stop at the toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(robbed, false);
		assertEquals("亲，网络不可用，请先连接网络", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(info);
		pull(robbed, false);
		// Eight rows are page 1's six plus page 2's two, so the offline pull-up did not count as a
		// page.
		await(() -> rows(robbed) == 8);
	}

	// ---- helpers ----

	/** The app closes: its screen is paused, stopped and destroyed. */
	private static void close(MainActivity main) {
		// Drives the lifecycle by hand, in the order pause, stop, destroy, without finish(), so
		// the activity and its views can still be read after the close.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnStop(main);
		in.callActivityOnDestroy(main);
	}

	/** Starts the app and taps the top tab of page 2. */
	private void openUniqlo() throws Exception {
		main = (MainActivity) StartTest.launch();
		// The bottom tab that shows page 2 of m_view_pager.
		main.findViewById(R.id.uniqlo_fragment).performClick();
		await(() -> tab(0) != null && tab(0).getView() != null);
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<item id>, so this
		// finds MainActivity's page 2.
		assertTrue(((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.m_view_pager + ":2") instanceof UniqloFragment);
	}

	private Fragment tab(int i) {
		// Null until the pager has created page i; the item id in the tag is the position unless
		// the adapter overrides getItemId.
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.uniqlo_view_pager + ":" + i);
	}

	/** Taps the tab's title and waits for its list. */
	private Fragment showTab(int i) throws Exception {
		main.findViewById(TAB_IDS[i]).performClick();
		// rows > 0 also waits for the tab's first page to arrive.
		await(() -> tab(i) != null && tab(i).getView() != null && rows(tab(i)) > 0);
		return tab(i);
	}

	private static ListView lv(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	private static ListAdapter list(Fragment f, int id) {
		return lv(f, id).getAdapter();
	}

	private static int rows(Fragment f) {
		// The all tab is counted by its TeHui list and the others by their single list; before an
		// adapter is set the count is 0.
		ListAdapter a = list(f, f instanceof AllUniqloFragment ? R.id.lv_uniqoTeHui : R.id.lv_uniqoNoscro);
		return a == null ? 0 : a.getCount();
	}

	private static Object item(Fragment f, int id, int row, String getter) {
		// Calls the named getter on the adapter's row object; getGroup_buy_id must give an int,
		// since callers compare it with Integer lists and int values.
		return ReflectionHelpers.callInstanceMethod(list(f, id).getItem(row), getter);
	}

	private static List<Object> ids(Fragment f, int id) {
		List<Object> out = new ArrayList<Object>();
		// Group ids of every row, in adapter order.
		for (int i = 0; i < list(f, id).getCount(); i++) {
			out.add(item(f, id, i, "getGroup_buy_id"));
		}
		return out;
	}

	private static ViewPager carousel(Fragment f) {
		return (ViewPager) f.getView().findViewById(R.id.vp_alladv);
	}

	private static int ads(Fragment f) {
		// Counts carousel pages, which can be more than the ads after a repeat round, e.g. 2 ads
		// give 4.
		return carousel(f).getAdapter().getCount();
	}

	/** Shows the carousel page and taps the view the pager shows there. */
	private static void tapAd(Fragment f, int page) throws Exception {
		ViewPager pager = carousel(f);
		// Jumps without smooth scrolling; idling lets the pager create that page's view.
		pager.setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		// ViewPager keeps its live pages in the private mItems list; each entry's position and
		// object fields say which page it is and what instantiateItem returned, here a View.
		for (Object info : (List<?>) ReflectionHelpers.getField(pager, "mItems")) {
			if ((Integer) ReflectionHelpers.getField(info, "position") == page) {
				((View) ReflectionHelpers.getField(info, "object")).performClick();
				return;
			}
		}
		// Reached when the page is not among the pages the pager has created.
		throw new AssertionError("no carousel page " + page);
	}

	private static void pull(Fragment f, boolean down) {
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ScrollView> l = (PullToRefreshBase.OnRefreshListener2<ScrollView>) f;
		if (down) {
			l.onPullDownToRefresh(null);
		} else {
			l.onPullUpToRefresh(null);
		}
	}

	/** What SearchActivity's search button sends back to the singleTask MainActivity stopped behind it. */
	private void search(String key) {
		// The intent asks for page 2 with status 1 and the search key; ShopTest's comeBack
		// delivers it to the stopped activity.
		comeBack(main, new Intent(main, MainActivity.class).putExtra("currentIndex", 2)
				.putExtra("status", 1).putExtra("key", key));
	}

	private void tapCart(Fragment f, int row) throws Exception {
		ListView rows = lv(f, R.id.lv_uniqoNoscro);
		// getChildAt counts laid-out rows from the top visible one, so row matches the adapter
		// position only while the list is unscrolled.
		await(() -> rows.getChildCount() > row);
		rows.getChildAt(row).findViewById(R.id.today_sale_cart_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextGroupId() {
		// Takes the oldest started activity not yet read, so each call matches one tap.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TodaySaleDetailsActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("Group_id");
	}

	/** No network: the connectivity service has no active network and nothing answers. */
	private void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// A dead proxy port, so requests that still go out fail.
		System.setProperty("http.proxyPort", "1");
	}
}
