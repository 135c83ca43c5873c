/*
 * Robolectric tests drive the today-sale detail screen, the global sale detail screen and the ad
 * web page, and check what they show and what they write to the test server's tables. Each test
 * opens its screen from an intent it either catches from another screen or builds with the sale or
 * global helpers. It then polls with await until the server's answers arrive. Login comes from
 * logIn, so a screen opened before it acts for no user until that call. The started helper
 * consumes Robolectric's started-activity queue, so each call reads the next intent in the order
 * the taps made them.
 */
package com.pelreren.aishangmei.activity.today;

import static com.pelreren.aishangmei.activity.famousmeeting.FamousScreensJobsTest.hostFamous;
import static com.pelreren.aishangmei.activity.famousmeeting.FamousScreensJobsTest.open;
import static com.pelreren.aishangmei.activity.famousmeeting.FamousScreensJobsTest.remaining;
import static com.pelreren.aishangmei.activity.famousmeeting.FamousScreensJobsTest.withLocale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aishangwo.R;
import com.androidquery.util.Constants;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.famousmeeting.FamousScreensJobsTest;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.activity.main.StartTest;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.fragment.FamousFragment;
import com.pelreren.aishangmei.testing.ShopTest;
import com.pelreren.aishangmei.uniqlofragment.UniqoDeatialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.net.URL;
import java.util.Locale;

/** Jobs J37, J38, J41 and J42: the sale detail, the global sale detail and the ad page. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensJobsTest extends ShopTest {

	@Test
	public void j37SaleDetailShowsGroupBuyCommentsCountdownAndTabs() throws Exception {
		// The detail is reached as a user would reach it: the first today row starts it, and that
		// same intent, goods_thumb extra included, is reused for the German-locale run below.
		Activity main = StartTest.launch();
		ListView sales = (ListView) main.findViewById(R.id.today_sale_lv);
		// The list is filled from a server answer, so the test polls until the adapter exists and
		// has a row.
		await(() -> sales.getAdapter() != null && sales.getAdapter().getCount() > 0);
		shadowOf(sales).performItemClick(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		TodaySaleDetailsActivity a = open(TodaySaleDetailsActivity.class, intent);
		ListView comments = (ListView) a.findViewById(R.id.today_detail_comment_listview);
		// sale 1001 ends 48 hours after the server's hour
		await(() -> remaining(a, R.id.today_dedail_time_down_tv, 48) && comments.getAdapter() != null);
		assertEquals("安雅 真丝印花连衣裙", text(a, R.id.today_detail_goods_name));
		assertEquals("￥239.0", text(a, R.id.today_dedail_shop_price));
		assertEquals("市场价：￥399.0（", text(a, R.id.today_dedail_market_price));
		// The value matches 239 ÷ 399 × 10 ≈ 5.99, shown to one decimal as 6.0.
		assertEquals("6.0折", text(a, R.id.today_dedail_market_dis));
		assertEquals("30人已经购买", text(a, R.id.today_dedail_total_sale_tv));
		assertEquals("商品评论：3", text(a, R.id.today_dedail_sale_comment_tv));
		assertEquals("4.0", text(a, R.id.user_comm_score_btn));
		assertEquals("3", text(a, R.id.user_comm_totle_btn));
		// getView is called directly with no convertView, so the row is built without any layout
		// pass; position 0 is the newest comment.
		View newest = comments.getAdapter().getView(0, null, comments);
		assertEquals("物流有点慢，衣服还可以。", ((TextView) newest.findViewById(R.id.today_comment_content_tv)).getText());
		assertEquals("13900000003", ((TextView) newest.findViewById(R.id.today_comm_user_name_tv)).getText());
		WebView web = (WebView) a.findViewById(R.id.today_detail_webview);
		// The detail HTML goes in through loadDataWithBaseURL, and the shadow keeps the data of
		// the last such call.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>安雅 真丝印花连衣裙</h3>"));
		// the row's thumbnail is shown, not the detail's large image
		assertEquals(intent.getStringExtra("goods_thumb"), a.findViewById(R.id.today_detail_img).getTag(Constants.TAG_URL));
		// The comment and detail buttons act as exclusive tabs: each shows its own view and hides
		// the other, checked in both directions.
		a.findViewById(R.id.today_detail_comment_bt).performClick();
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		a.findViewById(R.id.today_detail_detail_bt).performClick();
		assertEquals(View.GONE, comments.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// a locale that writes a decimal comma still gets the rating
		withLocale(Locale.GERMANY, () -> {
			TodaySaleDetailsActivity de = open(TodaySaleDetailsActivity.class, intent);
			// The comparison with 4f is exact because 4.0 is exactly representable as a float.
			await(() -> ((RatingBar) de.findViewById(R.id.today_ratingbar)).getRating() == 4f);
		});
	}

	@Test
	public void j38SaleDetailCollectsAddsToCartOpensCartOrAsksLogin() throws Exception {
		TodaySaleDetailsActivity out = open(TodaySaleDetailsActivity.class, sale("1002"));
		// With no login, each of the three buttons starts LoginActivity instead of acting, and
		// started consumes that intent before the next tap.
		for (int id : new int[] { R.id.sale_collect_bt, R.id.sale_cart_bt, R.id.today_details_goods_buy_lin }) {
			out.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), started(out));
		}
		// The application is kept so the cart badge count can be read through getBuyNum later.
		MyApplication app = logIn("1", "alice", "secret1");
		// alice has collected goods 3 (sale 1003): collection_list marks it
		TodaySaleDetailsActivity collected = open(TodaySaleDetailsActivity.class, sale("1003"));
		ImageView mark = (ImageView) collected.findViewById(R.id.sale_collect_bt);
		// getCreatedFromResId tells which drawable resource the mark was given; today_collect_icon
		// is the collected state.
		await(() -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.today_collect_icon);
		mark.performClick();
		assertEquals("该收藏已经存在", ShadowToast.getTextOfLatestToast());
		TodaySaleDetailsActivity a;
		// The open and the tap both run inside the block, so the tap comes before any answer. The
		// await on the name then shows answers resume once the block exits.
		synchronized (server) { // the server answers nothing meanwhile: a tap before the details collects nothing
			a = open(TodaySaleDetailsActivity.class, sale("1002"));
			a.findViewById(R.id.sale_collect_bt).performClick();
		}
		await(() -> text(a, R.id.today_detail_goods_name).length() > 0);
		ImageView collect = (ImageView) a.findViewById(R.id.sale_collect_bt);
		// The mark still shows the not-collected drawable, which shows the early tap collected
		// nothing.
		assertEquals(R.drawable.today_detail_collect_state, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Sale 1002 is goods 2 in the server data, so the new collections row carries goods_id 2.
		assertTrue(server.table("collections").stream().anyMatch(r -> r.optInt("user_id") == 1 && r.optInt("goods_id") == 2));
		assertEquals(R.drawable.today_collect_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.today_details_goods_buy_lin).performClick();
		// The cart row is keyed by g_id, the sale id 1002, not by the goods id, with quantity 1.
		await(() -> server.table("carts").stream().anyMatch(r -> r.optInt("user_id") == 1 && r.optInt("g_id") == 1002
				&& r.optInt("goods_number") == 1));
		// the goods' icon flies to the cart; when it lands the badge counts it
		await(() -> {
			// Each poll advances the main looper's clock by 100 ms so the flying icon's animation
			// can reach its end and update the badge.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return app.getBuyNum() == 1;
		});
		a.findViewById(R.id.sale_cart_bt).performClick();
		assertEquals(CarActivity.class.getName(), started(a));
	}

	@Test
	public void saleDetailTakesImageFromDetailWithoutThumbAndRefusesUnknownSale() throws Exception {
		// Sale 1002's intent carries no goods_thumb, so the image URL comes from the detail
		// answer, built on the server's port.
		TodaySaleDetailsActivity a = open(TodaySaleDetailsActivity.class, sale("1002"));
		await(() -> text(a, R.id.today_detail_goods_name).length() > 0);
		assertEquals("http://localhost:" + server.port() + "/img/g2.png", a.findViewById(R.id.today_detail_img).getTag(Constants.TAG_URL));
		// With no Group_id, the dialog is already showing when open returns, with no wait for the
		// server.
		open(TodaySaleDetailsActivity.class, sale(null));
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(none.isShowing());
		TodaySaleDetailsActivity unknown = open(TodaySaleDetailsActivity.class, sale("9999"));
		// For an id the server doesn't know, the dialog comes later, so the test waits for one
		// other than the first.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != none && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The negative button finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> unknown.isFinishing());
	}

	@Test
	public void j41GlobalSaleDetailShowsExtrasDetailCommentsCollectsAndAddsToCart() throws Exception {
		// The global screen takes its prices and reason from intent extras; this copy is opened
		// before any login and is reused after it.
		UniqoDeatialActivity out = open(UniqoDeatialActivity.class, global());
		for (int id : new int[] { R.id.sale_collect_bt, R.id.today_details_goods_buy_lin }) {
			out.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), started(out));
		}
		logIn("2", "bob", "secret2");
		UniqoDeatialActivity a = open(UniqoDeatialActivity.class, global());
		ListView comments = (ListView) a.findViewById(R.id.mylistview_pinglun);
		WebView web = (WebView) a.findViewById(R.id.uniqo_webview);
		// Both the two comments and the detail HTML come from the server, so the test waits for
		// both.
		await(() -> comments.getAdapter().getCount() == 2 && shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>欧岚 保湿面霜</h3>"));
		// The extras render as shown: discount "7.0" becomes "7.0折/", and referPrices "55.00"
		// becomes "海外参考价＄：55.00". The total repeats shopPrice "209.00".
		assertEquals("7.0折/", text(a, R.id.tv_uniqoDiscount));
		assertEquals("海外直采，正品保证", text(a, R.id.tv_Reason));
		assertEquals("￥209.00", text(a, R.id.tv_uniqoGoodsPrice));
		assertEquals("海外参考价＄：55.00", text(a, R.id.tv_uniqoRePrice));
		assertEquals("大陆市场价￥299.00", text(a, R.id.tv_uniqomarketPrice));
		assertEquals("￥209.00", text(a, R.id.totle_price));
		View newest = comments.getAdapter().getView(0, null, comments);
		assertEquals("alice", ((TextView) newest.findViewById(R.id.today_comm_user_name_tv)).getText());
		a.findViewById(R.id.uniqlo_detail_comment_tv).performClick();
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		a.findViewById(R.id.uniqlo_detail_detail_tv).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		// the screen opened before the login collects and adds for the user who logged in since
		out.findViewById(R.id.sale_collect_bt).performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.table("collections").stream().anyMatch(r -> r.optInt("user_id") == 2 && r.optInt("goods_id") == 601));
		out.findViewById(R.id.today_details_goods_buy_lin).performClick();
		await(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		// The cart row is keyed by g_id 1201, the group_buy_id extra, and records quantity 2.
		assertTrue(server.table("carts").stream().anyMatch(r -> r.optInt("user_id") == 2 && r.optInt("g_id") == 1201
				&& r.optInt("goods_number") == 2));
	}

	@Test
	public void j42AdPageShowsTitleAndStepsBackInItsHistory() throws Exception {
		// ad 34 is a web page; no screen lists its type, so its screen is opened as the gallery would
		String url = "http://localhost:" + server.port() + "/ad/34.html";
		// AD_url and AD_name are the only extras the ad screen reads here.
		Intent intent = new Intent().putExtra("AD_url", url).putExtra("AD_name", "名品汇 春季品牌周");
		TodayADActivity a = open(TodayADActivity.class, intent);
		assertEquals("名品汇 春季品牌周", text(a, R.id.today_ad_name));
		WebView web = (WebView) a.findViewById(R.id.today_ad_webView);
		// The URL from the extra is loaded directly into the WebView.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView keeps no history of its own: each page it loads is entered in it
		shadowOf(web).pushEntryToHistory(url);
		// Firing the page-load callbacks is what hides the progress bar, checked further down.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		String next = new URL(new URL(url), "/ad/34-2.html").toString();
		// True means the screen's client handles the link itself. The looper is idled so its load
		// runs before the last loaded URL is read.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(next);
		assertEquals(View.GONE, a.findViewById(R.id.today_ad_progressbar).getVisibility());
		// With two history entries, back calls goBack once, returns true and leaves the screen
		// open.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// After one goBack the shadow's history stands at its first entry, so this back closes the
		// screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void adPageLoadsOnlyWebLinks() throws Exception {
		// ad 9 links goods 101, not a web page: nothing is loaded and back closes the screen
		TodayADActivity a = open(TodayADActivity.class, adIntent(0));
		WebView web = (WebView) a.findViewById(R.id.today_ad_webView);
		assertNull(shadowOf(web).getLastLoadedUrl());
		// A mailto link is claimed by the client, yet nothing is loaded.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:shop@example.com"));
		assertNull(shadowOf(web).getLastLoadedUrl());
		// With nothing loaded there is no history, so back finishes at once.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** The ad screen FamousFragment's rebuilt gallery (ADAutoSwitch) opens for its ad at the position. */
	private Intent adIntent(int position) throws Exception {
		FamousFragment f = hostFamous();
		// ADAutoSwitch rebuilds the gallery before it is looked up, so the click goes to the
		// current adapter.
		f.ADAutoSwitch();
		AdapterView<?> gallery = (AdapterView<?>) f.getView().findViewById(R.id.gallerypop);
		// A null view is passed because the click only needs the position to pick the ad.
		gallery.performItemClick(null, position, 0);
		// The intent is started by the fragment's host activity, so it is read from that
		// activity's shadow.
		Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(TodayADActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent sale(String groupId) {
		// A null groupId still adds the extra, which the test for a missing sale relies on.
		return new Intent(RuntimeEnvironment.getApplication(), TodaySaleDetailsActivity.class).putExtra("Group_id", groupId);
	}

	/** The extras of global sale 1201 (goods 601). */
	private Intent global() {
		return new Intent(RuntimeEnvironment.getApplication(), UniqoDeatialActivity.class)
				.putExtra("group_buy_id", "1201").putExtra("shopId", "601").putExtra("discount", "7.0")
				.putExtra("reason", "海外直采，正品保证").putExtra("shopPrice", "209.00").putExtra("referPrices", "55.00")
				.putExtra("marketPrice", "299.00").putExtra("goods_thumb", "http://localhost:" + server.port() + "/img/g601_thumb.png");
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
