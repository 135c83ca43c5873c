/*
 * Robolectric tests of the Today tab of MainActivity, launched through the launcher intent against
 * the shop test server from ShopTest. start() builds the activity, looks up the TodayFragment by
 * its pager tag and waits for the first page of sales, and every other helper reads views through
 * that fragment, so each test calls start() first. Pull refreshes are driven by calling the
 * fragment's pull callbacks directly, and filters by restarting the activity with a new intent.
 * Several expectations are read from the server's tables and request log rather than fixed in the
 * test.
 */
package com.pelreren.aishangmei.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aishangwo.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.activity.main.MainActivity;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.ADclass;
import com.pelreren.aishangmei.beans.TodayGoods;
import com.pelreren.aishangmei.testing.ShopTest;
import com.valrolor.android.widget.AdGallery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Jobs J8-J14: the Today page of the home screen, started from the launcher against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class TodayFragmentJobsTest extends ShopTest {
	/**
	 * Shared by the helpers and set by start(); main is kept so tests can drive the lifecycle.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity a;
	private TodayFragment today;
	private ListView sales;

	private void start() throws Exception {
		// The launcher intent is resolved through the package manager so the activity starts with
		// the component a launcher would use; this throws if no launcher activity is declared.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
				.getComponentInfo().getComponentName());
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		a = main.get();
		// If the tag does not match, today is null and every view lookup below throws.
		today = (TodayFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:2131034311:0");
		sales = (ListView) view(R.id.today_sale_lv);
		// The first page loads asynchronously; every test starts from a non-empty sale list.
		await(() -> sales.getAdapter().getCount() > 0);
	}

	private View view(int id) {
		return today.getView().findViewById(id);
	}

	private PullToRefreshScrollView pull() {
		return (PullToRefreshScrollView) view(R.id.today_pill_view);
	}

	/** The group buys the sale list shows, in order. */
	private List<Integer> shown() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < sales.getAdapter().getCount(); i++) {
			// Ids are collected as Integers so the list compares equal to range() results.
			ids.add(Integer.valueOf(((TodayGoods) sales.getAdapter().getItem(i)).getGroup_buy_id()));
		}
		return ids;
	}

	/**
	 * Inclusive on both ends: range(1001, 1010) has ten ids.
	 */
	private static List<Integer> range(int from, int to) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = from; i <= to; i++) {
			ids.add(i);
		}
		return ids;
	}

	/** The goods field of the group buy's goods. */
	private int goodsField(int groupBuyId, String field) {
		// Two lookups: the group buy gives goods_id, then the goods row gives the field; optInt
		// yields 0 when a field is absent.
		int goods = server.find("group_buys", "group_buy_id", groupBuyId).optInt("goods_id");
		return server.find("goods", "goods_id", goods).optInt(field);
	}

	/** Comes back from SearchActivity with a brand (0) or category (1) filter of the Today page. */
	private void filter(int status, int id) {
		// Stopping, then restarting with newIntent, delivers the extras to onNewIntent before the
		// page resumes.
		main.pause().stop();
		main.restart().newIntent(new Intent(a, MainActivity.class).putExtra("currentIndex", 0).putExtra("status", status)
				.putExtra("id", id)).resume();
	}

	/** Lets the main looper's clock run 100 ms at a time (animations) until the condition holds. */
	private static void awaitFrames(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		await(() -> {
			// idleFor advances the main looper's clock so delayed main-thread work and animation
			// frames run before each check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	private Intent opened(Class<?> screen) {
		// Pops the oldest recorded start, so calls must follow the order of the clicks.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void j8SalesPageOneThenPullUpAddsPageTwoAndPullDownReloads() throws Exception {
		start();
		// Page one holds ten sales, 1001 to 1010; page two adds the remaining two, giving 12.
		assertEquals(range(1001, 1010), shown());
		today.onPullUpToRefresh(pull());
		await(() -> sales.getAdapter().getCount() == 12);
		assertEquals(range(1001, 1012), shown());
		// Pull-down reloads from page one and replaces the list, so the count drops back to 10.
		today.onPullDownToRefresh(pull());
		await(() -> sales.getAdapter().getCount() == 10);
		assertEquals(range(1001, 1010), shown());
		today.onPullUpToRefresh(pull());
		await(() -> sales.getAdapter().getCount() == 12);
		// past the last page the pages shown stay, and the next pull-up asks for page 3 again
		today.onPullUpToRefresh(pull());
		// Counting page=3 lines in the server log shows the request was made even though it brings
		// no rows.
		await(() -> server.log().stream().filter(l -> l.contains("page=3")).count() == 1);
		// The sleep and idle let any reply to page 3 reach the list before checking nothing
		// changed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(range(1001, 1012), shown());
		today.onPullUpToRefresh(pull());
		// A second page=3 request shows the page number did not advance past the empty page.
		await(() -> server.log().stream().filter(l -> l.contains("page=3")).count() == 2);
	}

	@Test
	public void withoutAFlashSaleThePageStillOpens() throws Exception {
		// Removes every group buy of kind sg, so the flash-sale list comes back empty.
		server.delete("group_buys", row -> "sg".equals(row.optString("kind")));
		start();
		await(() -> server.log().stream().anyMatch(l -> l.contains("fun=sg_list")));
		// Waiting for the request, then letting its reply be handled, shows the page survives an
		// empty flash-sale list with a blank title.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((TextView) view(R.id.shangou_title_tx)).getText().toString());
	}

	@Test
	public void j9AdGalleryFromGetadOpensTheSaleOfTheTappedAd() throws Exception {
		start();
		ViewGroup container = (ViewGroup) view(R.id.ad_gallery);
		// The ad view is added once ads load; three radio marks mean three ads.
		await(() -> container.getChildCount() == 1
				&& ((RadioGroup) container.findViewById(R.id.home_pop_gallery_mark)).getChildCount() == 3);
		AdGallery gallery = (AdGallery) container.findViewById(R.id.gallerypop);
		assertTrue(gallery.isAutoScrolling());
		ADclass ad = (ADclass) gallery.getSelectedItem();
		assertEquals(server.find("ads", "ad_id", 1).optString("ad_name"), ad.getAd_name());
		// after its interval (5 s) the gallery moves on to the next ad by itself
		awaitFrames(() -> ((ADclass) gallery.getSelectedItem()).getAd_name()
				.equals(server.find("ads", "ad_id", 2).optString("ad_name")));
		// Tapping the selected position taps the ad now showing, the second one.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		// The ad opens its sale with startActivityForResult, so the intent is read from the
		// for-result queue.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(TodaySaleDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1004", intent.getStringExtra("Group_id"));
	}

	@Test
	public void j10StarListFromStarsuseOpensTheTappedStarsSale() throws Exception {
		start();
		ListView stars = (ListView) view(R.id.today_star_look_ListView);
		await(() -> stars.getAdapter() != null && stars.getAdapter().getCount() == 3);
		// Position 1 is the second star, whose sale is 1003 in the seeded data.
		shadowOf(stars).performItemClick(1);
		assertEquals("1003", opened(TodaySaleDetailsActivity.class).getStringExtra("Group_id"));
	}

	@Test
	public void j11FlashSaleCountsDownFromTheServersTimesAndOpensItsSale() throws Exception {
		start();
		TextView title = (TextView) view(R.id.shangou_title_tx);
		TextView left = (TextView) view(R.id.shangou_last_time);
		JSONObject sale;
		// Reads the same sg_list reply the page uses, straight from the server, to get the sale's
		// times and prices.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/mapi.php?fun=sg_list").openStream()) {
			sale = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("val")
					.getJSONObject(0);
		}
		await(() -> sale.getString("act_name").equals(title.getText().toString()));
		// Remaining seconds come from the server's two timestamps; the 5 s delta allows for time
		// between reply and check.
		long remaining = sale.getLong("terminal_time") - sale.getLong("now_time");
		assertEquals(remaining, seconds(left), 5);
		assertEquals("原价:￥" + sale.getString("market_price"),
				((TextView) view(R.id.shougou_market_price)).getText().toString());
		long shown = seconds(left);
		// Sleeping over two seconds lets the per-second countdown tick at least once.
		Thread.sleep(2200);
		await(() -> seconds(left) < shown);
		// a sale's details counting down at the same time leave this countdown its own
		Activity details = Robolectric.buildActivity(TodaySaleDetailsActivity.class,
				new Intent().putExtra("Group_id", "1001")).setup().get();
		TextView detailsLeft = (TextView) details.findViewById(R.id.today_dedail_time_down_tv);
		await(() -> detailsLeft.getText().toString().startsWith("剩"));
		// With the details countdown running too, this countdown must stay within 10 s of the
		// server's value, not be sped up by the second timer.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(remaining, seconds(left), 10);
		view(R.id.shangou_lin).performClick();
		assertEquals(sale.getString("group_buy_id"), opened(TodaySaleDetailsActivity.class).getStringExtra("Group_id"));
	}

	/** "剩d天hh:mm:ss" in seconds. */
	private static long seconds(TextView countdown) {
		// Strips 剩 and splits on 天 and colons. Example: 剩1天02:03:04 gives 1, 02, 03, 04, so 86400
		// + 7200 + 180 + 4 = 93784 seconds.
		String[] p = countdown.getText().toString().replaceAll("[剩]", "").split("[天:]");
		return Long.parseLong(p[0]) * 86400 + Long.parseLong(p[1]) * 3600 + Long.parseLong(p[2]) * 60
				+ Long.parseLong(p[3]);
	}

	@Test
	public void j12TappingASaleRowOpensItsSaleWithTheThumb() throws Exception {
		start();
		// Position 2 is the third row, group buy 1003, since page one starts at 1001.
		shadowOf(sales).performItemClick(2);
		Intent intent = opened(TodaySaleDetailsActivity.class);
		assertEquals("1003", intent.getStringExtra("Group_id"));
		assertEquals(((TodayGoods) sales.getAdapter().getItem(2)).getGoods_thumb(), intent.getStringExtra("goods_thumb"));
		// The thumb is passed on as the image URL under the server's /img/ path.
		assertTrue(intent.getStringExtra("goods_thumb").contains("/img/"));
	}

	@Test
	public void j13AddToCartFliesToTheCartAndRaisesTheBadgeOrAsksToLogIn() throws Exception {
		MyApplication app = logIn("1", "alice", "secret1");
		start();
		// Rows are laid out only after frames run, and getChildAt needs them.
		awaitFrames(() -> sales.getChildCount() > 0);
		// Row 1 is group buy 1002; frames are stepped until the app's cart count reaches 1.
		sales.getChildAt(1).findViewById(R.id.today_sale_cart_img).performClick();
		awaitFrames(() -> app.getBuyNum() == 1);
		// The badge is the second child of the cart icon's parent.
		View badge = ((ViewGroup) a.findViewById(R.id.cart_info).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", ((TextView) badge).getText().toString());
		assertEquals(1, server.find("carts", "g_id", 1002).optInt("user_id"));
		assertEquals(1, server.find("carts", "g_id", 1002).optInt("goods_number"));
		// a new image flew: every row keeps its own cart button, on page 2 too
		today.onPullUpToRefresh(pull());
		// After page two loads all 12 rows are laid out, and each must still show its cart button.
		awaitFrames(() -> sales.getChildCount() == 12);
		for (int i = 0; i < sales.getChildCount(); i++) {
			View button = sales.getChildAt(i).findViewById(R.id.today_sale_cart_img);
			assertTrue(button != null && button.isShown());
		}

		app.setLogin(false);
		main.pause().stop().restart().resume();
		// Logged out, tapping a cart button must open LoginActivity and add no cart row for 1003.
		sales.getChildAt(2).findViewById(R.id.today_sale_cart_img).performClick();
		opened(LoginActivity.class);
		assertEquals(null, server.find("carts", "g_id", 1003));
	}

	@Test
	public void addToCartRefusedByTheServerToastsAndLeavesTheBadge() throws Exception {
		MyApplication app = logIn("1", "alice", "secret1");
		start();
		awaitFrames(() -> sales.getChildCount() > 0);
		// the sale ends while the list is shown
		server.find("group_buys", "group_buy_id", 1003).put("end_h", -1);
		sales.getChildAt(2).findViewById(R.id.today_sale_cart_img).performClick();
		awaitFrames(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该活动不在进行中", ShadowToast.getTextOfLatestToast());
		// Two more seconds of clock show no delayed update raises the count after the refusal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, app.getBuyNum());
		assertEquals(null, server.find("carts", "g_id", 1003));
	}

	@Test
	public void j14BrandFilterFromSearchListsThatBrandsSalesAtTheSaleSection() throws Exception {
		start();
		// Brand 4 has three sales in the seeded data; each is checked against its goods' brand_id.
		filter(MainActivity.BRAND_STATUS, 4);
		await(() -> sales.getAdapter().getCount() == 3);
		for (int id : shown()) {
			assertEquals(4, goodsField(id, "brand_id"));
		}
		// A positive scrollY shows the filter scrolled the page down to the sale section.
		assertTrue(((ScrollView) pull().getRefreshableView()).getScrollY() > 0);
	}

	@Test
	public void pullUpOnACategoryFilterListsThatCategorysNextPage() throws Exception {
		// category 5 (童装) gets 12 sales: two pages of 10
		for (int i = 0; i < 9; i++) {
			// Each new group buy sells goods 2, and all 12 listed ids are later checked to be
			// category 5.
			server.insert("group_buys", "group_buy_id", new JSONObject().put("kind", "today").put("goods_id", 2)
					.put("price", 99).put("start_h", -24).put("end_h", 48).put("all_sale", i)
					.put("restrict_amount", 5));
		}
		start();
		filter(MainActivity.CATEGORY_STATUS, 5);
		// Ten rows is the first filtered page of the twelve.
		await(() -> sales.getAdapter().getCount() == 10 && shown().contains(1002));
		today.onPullUpToRefresh(pull());
		await(() -> sales.getAdapter().getCount() == 12);
		List<Integer> ids = shown();
		// Twelve distinct ids show page two added the two remaining sales without repeating page
		// one's.
		assertEquals(12, new java.util.HashSet<Integer>(ids).size());
		for (int id : ids) {
			assertEquals(5, goodsField(id, "cat_id"));
		}
	}

	@Test
	public void pullsWithoutANetworkOnlyToast() throws Exception {
		start();
		ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the pulls stop before any request; both directions must
		// toast at once.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		today.onPullUpToRefresh(pull());
		assertEquals("亲，网络不可用，请先连接网络", ShadowToast.getTextOfLatestToast());
		// Reset so the second assertion proves pull-down toasted too.
		ShadowToast.reset();
		today.onPullDownToRefresh(pull());
		assertEquals("亲，网络不可用，请先连接网络", ShadowToast.getTextOfLatestToast());
	}
}
