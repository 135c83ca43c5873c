/*
 * Robolectric tests for the brand-sale screens, run against the ShopServer that ShopTest keeps in
 * the server field. Each test opens a screen through open() or hostFamous(), uses ShopTest's await
 * to poll until the server's answers have reached the views, then checks them through the count,
 * text, first and remaining helpers. State that outlives one screen lives in the server's tables,
 * the default locale and the http.proxyPort system property. withLocale puts the locale back when
 * it finishes, and j44 puts the proxy port back to the server's port.
 */
package com.pelreren.aishangmei.activity.famousmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.FamousProductItemModel;
import com.pelreren.aishangmei.fragment.FamousFragment;
import com.pelreren.aishangmei.testing.ShopTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import server.ShopServer;

/** Jobs J39, J40, J43 and J44: the brand sales (FamousFragment, FamousProductLis) and FamousProductDetail. */
@RunWith(RobolectricTestRunner.class)
public class FamousScreensJobsTest extends ShopTest {
	/** Starts a screen; ShopTest ends it after the test, which ends its countdown. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and becoming visible, so the
		// returned screen has already sent its first requests.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** FamousFragment in a plain support FragmentActivity, once its ads, bao-kuan and cloths are shown. */
	public static FamousFragment hostFamous() throws Exception {
		FragmentActivity host = open(FragmentActivity.class, null);
		FamousFragment fragment = new FamousFragment();
		// The commit runs later on the main looper, so the fragment's view does not exist yet when
		// this returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// All three conditions must hold: the ad gallery has children and both lists have adapters
		// with rows. Otherwise the tests would read half-loaded views.
		await(() -> fragment.getView() != null
				&& ((ViewGroup) fragment.getView().findViewById(R.id.famous_ad_gallery)).getChildCount() > 0
				&& count(fragment.getView().findViewById(R.id.baokuan_ListView)) > 0
				&& count(fragment.getView().findViewById(R.id.famous_listview)) > 0);
		return fragment;
	}

	@Test
	public void j39DetailShowsProductOfItsSectionWithChoicesCommentsCountdownAndTabs() throws Exception {
		FamousProductDetail a = open(FamousProductDetail.class, detail(3, "201"));
		ListView comments = (ListView) a.findViewById(R.id.famous_detail_comment_listview);
		// goods 201 is in brand sale 3, which ends 72 hours after the server's hour
		await(() -> remaining(a, R.id.famous_dedail_time_down_tv, 72) && count(comments) == 2);
		assertEquals("蓓乐 婴儿配方奶粉 1段", text(a, R.id.famous_detail_title));
		assertEquals("￥241.00", text(a, R.id.famous_dedail_shop_price));
		// 241 over 268 is about 0.899, which the screen shows as 9.0折.
		assertEquals("市场价：￥268.00（9.0折）", text(a, R.id.famous_dedail_market_price));
		assertEquals("商品评论：2", text(a, R.id.famous_dedail_sale_comment_tv));
		assertEquals("4.5", text(a, R.id.user_comm_score_btn));
		GridView colours = (GridView) a.findViewById(R.id.famous_gridview);
		ListView sizes = (ListView) a.findViewById(R.id.size_list);
		assertEquals(1, count(colours));
		assertEquals(3, count(sizes));
		// Row 1 is the second of the three sizes. getView builds it from the adapter directly, so
		// it does not depend on the list being laid out.
		assertEquals("2段", ((TextView) sizes.getAdapter().getView(1, null, sizes).findViewById(R.id.size_btn)).getText());
		assertTrue(shadowOf((WebView) a.findViewById(R.id.famous_detail_webview)).getLastLoadDataWithBaseURL().data
				.contains("<h3>蓓乐 婴儿配方奶粉 1段</h3>"));
		a.findViewById(R.id.famous_detail_comment_bt).performClick();
		// 0 is View.VISIBLE and 8 is View.GONE. The two tab buttons switch which of comments and
		// web view is shown.
		assertEquals(0, comments.getVisibility());
		assertEquals(8, a.findViewById(R.id.famous_detail_webview).getVisibility());
		a.findViewById(R.id.famous_detail_detail_bt).performClick();
		assertEquals(8, comments.getVisibility());
		assertEquals(0, a.findViewById(R.id.famous_detail_webview).getVisibility());
		// back from another screen, the countdown runs on (a tick of the stopped one may still land)
		comeBack(a, null);
		// Over a second of real time passes, then the looper is drained. The text read after that
		// is the baseline, so a stray tick from the stopped countdown cannot pass for the new one.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(a, R.id.famous_dedail_time_down_tv);
		await(() -> !shown.equals(text(a, R.id.famous_dedail_time_down_tv)));
		// a locale that writes a decimal comma still gets the rating
		withLocale(Locale.GERMANY, () -> {
			FamousProductDetail de = open(FamousProductDetail.class, detail(3, "201"));
			// 4.5 is exact in float, so == is safe as a test here and fails only if the rating was
			// parsed wrongly.
			await(() -> ((RatingBar) de.findViewById(R.id.my_ratingbar)).getRating() == 4.5f);
		});
	}

	@Test
	public void j40DetailChoosesColourSizeQuantityAddsToCartCollectsOrAsksLogin() throws Exception {
		FamousProductDetail out = open(FamousProductDetail.class, detail(1, "101"));
		// getNextStartedActivity removes the intent it returns, so each pass checks the intent
		// started by its own click.
		for (int id : new int[] { R.id.sale_collect_bt, R.id.sale_cart_bt, R.id.famous_details_goods_buy_lin }) {
			out.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		}
		MyApplication app = logIn("2", "bob", "secret2");
		FamousProductDetail a = open(FamousProductDetail.class, detail(1, "101"));
		GridView colours = (GridView) a.findViewById(R.id.famous_gridview);
		ListView sizes = (ListView) a.findViewById(R.id.size_list);
		await(() -> count(colours) == 3 && count(sizes) == 4);
		// Colour index 1 and size index 2 are the choices that come back in the cart row as "颜色:黑色
		// 尺码:L".
		shadowOf(colours).performItemClick(1);
		shadowOf(sizes).performItemClick(2);
		// the grids are drawn again on the next frame, which takes the chosen names
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int id : new int[] { R.id.famou_product_del, R.id.famou_product_add, R.id.famou_product_add, R.id.famou_product_del }) {
			a.findViewById(id).performClick();
		}
		assertEquals("2", text(a, R.id.famous_product_number));
		a.findViewById(R.id.famous_details_goods_buy_lin).performClick();
		// The check reads the server's carts table, so it proves the request was sent with user,
		// goods, quantity and attribute text.
		await(() -> server.table("carts").stream().anyMatch(r -> r.optInt("user_id") == 2 && r.optInt("goods_id") == 101
				&& r.optInt("goods_number") == 2 && "颜色:黑色 尺码:L".equals(r.optString("goods_attr"))));
		// The looper is advanced inside the poll, so main-thread work posted after the cart answer
		// can raise the application's buy count.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return app.getBuyNum() == 1;
		});
		ImageView collect = (ImageView) a.findViewById(R.id.sale_collect_bt);
		collect.performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.table("collections").stream().anyMatch(r -> r.optInt("user_id") == 2 && r.optInt("goods_id") == 101));
		// The collect icon must be switched to the collected drawable once the first collect
		// succeeds.
		assertEquals(R.drawable.today_collect_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		// No await here, so the duplicate message must already be the latest toast when
		// performClick returns.
		assertEquals("该收藏已经存在", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.sale_cart_bt).performClick();
		assertEquals(CarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailRefusesMissingOrUnknownGoodsAndCountsNothingDownOffSale() throws Exception {
		FamousProductDetail none = open(FamousProductDetail.class, detail(1, "0"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button has to finish the screen. isFinishing is polled because finishing
		// may be posted.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> none.isFinishing());
		open(FamousProductDetail.class, detail(4, "9999"));
		// The dialog is compared by identity with the first one, so only a new dialog for the
		// unknown goods passes.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// goods 301 is in no running sale: its end time is 0, so the countdown shows nothing left
		FamousProductDetail off = open(FamousProductDetail.class, detail(4, "301"));
		await(() -> "瑞思 乳清蛋白粉".equals(text(off, R.id.famous_detail_title)));
		await(() -> "剩0天00:00:00".equals(text(off, R.id.famous_dedail_time_down_tv)));
	}

	/** A product whose detail has no colour or size options shows, with neither choice. */
	@Test
	public void detailWithoutOptionsShowsWithoutChoices() throws Exception {
		ShopServer.Fun info = server.fun("chengren_info");
		// The stock handler is kept and wrapped: its answer is passed on with "properties" taken
		// out, and every other field is left alone.
		server.register("chengren_info", req -> {
			JSONObject goods = (JSONObject) info.call(req);
			goods.remove("properties");
			return goods;
		});
		FamousProductDetail a = open(FamousProductDetail.class, detail(4, "301"));
		await(() -> "瑞思 乳清蛋白粉".equals(text(a, R.id.famous_detail_title)));
		assertEquals(8, a.findViewById(R.id.color_tx).getVisibility());
		assertEquals(8, a.findViewById(R.id.size_tx).getVisibility());
	}

	@Test
	public void j43FamousFragmentListsClothsWithAdsAndBaoKuanPagesAndOpensOne() throws Exception {
		FamousFragment f = hostFamous();
		ListView cloths = (ListView) f.getView().findViewById(R.id.famous_listview);
		assertEquals(3, count(cloths));
		assertEquals(3, count(f.getView().findViewById(R.id.baokuan_ListView)));
		assertEquals(2, ((ViewGroup) f.getView().findViewById(R.id.home_pop_gallery_mark)).getChildCount());
		TextView title = (TextView) cloths.getAdapter().getView(0, null, cloths).findViewById(R.id.title);
		assertEquals("安雅 · 芙蓉 春季新品特卖", title.getText().toString());
		// The fragment is called directly with a null view, which stands in for a pull-up on the
		// list. The second page adds one row, taking the count from 3 to 4.
		f.onPullUpToRefresh(null);
		await(() -> count(cloths) == 4);
		f.onPullUpToRefresh(null);
		// A third pull finds nothing more. It shows the all-loaded toast and leaves four rows.
		await(() -> "已全部加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, count(cloths));
		// while the first page is on its way, the list has let its old rows go
		synchronized (server) {
			f.onPullDownToRefresh(null);
			// getCount is read from the ListView itself right after the call, while the refresh is
			// still under way.
			assertEquals(0, cloths.getCount());
		}
		await(() -> count(cloths) == 3);
		shadowOf(cloths).performItemClick(1);
		Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(FamousProductLis.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("id"));
		assertEquals("唯美 轻奢箱包专场", intent.getStringExtra("title"));
		long end = Long.parseLong(intent.getStringExtra("End_time"));
		// Begin and end are in seconds. This sale lasts 108 hours, that is 388800 seconds.
		assertEquals(108 * 3600, end - Long.parseLong(intent.getStringExtra("Begin_time")));
	}

	@Test
	public void j44ProductListSortsPagesCountsDownAndOpensDetail() throws Exception {
		FamousFragment f = hostFamous();
		shadowOf((ListView) f.getView().findViewById(R.id.famous_listview)).performItemClick(0);
		FamousProductLis a = open(FamousProductLis.class, shadowOf(f.getActivity()).getNextStartedActivity());
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		await(() -> count(grid) == 6 && remaining(a, R.id.last_time, 120));
		assertEquals("安雅 · 芙蓉 春季新品特卖", text(a, R.id.product_list_title_tv));
		assertEquals("安雅 法式碎花半身裙", first(grid));
		TextView discount = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.discount);
		assertEquals("9.0折", discount.getText().toString());
		// Each pair is an R.id field name and the goods expected first after that tap. Sales
		// volume is tapped twice and must change the order both times. The first discount tap
		// leaves the price result's first item in place.
		String[][] taps = { { "sales_volume_lin", "芙蓉 编织手提包" }, { "sales_volume_lin", "安雅 法式碎花半身裙" },
				{ "price_lin", "芙蓉 陶瓷表带腕表" }, { "discount_lin", "芙蓉 陶瓷表带腕表" }, { "discount_lin", "芙蓉 刺绣改良旗袍" } };
		for (String[] tap : taps) {
			// The id is looked up by reflection from the field name in the table.
			a.findViewById(R.id.class.getField(tap[0]).getInt(null)).performClick();
			await(() -> count(grid) == 6 && tap[1].equals(first(grid)));
		}
		// a pull-up that fails is asked for again by the next one
		System.setProperty("http.proxyPort", "1");
		// With the proxy port set to 1 the request cannot connect. The port is then set back to
		// the server's, which the requests otherwise go through.
		a.onPullUpToRefresh(null);
		await(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		a.onPullUpToRefresh(null);
		// Eight rows after the retry means the failed pull did not count as a loaded page, so the
		// retry fetched page two.
		await(() -> count(grid) == 8);
		a.onPullUpToRefresh(null);
		await(() -> "已全部加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, count(grid));
		shadowOf(grid).performItemClick(0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(FamousProductDetail.class.getName(), intent.getComponent().getClassName());
		// Goods 107 is first under the last discount sort, and the list's end time is handed on to
		// the detail unchanged.
		assertEquals("107", intent.getStringExtra("good_id"));
		assertEquals(a.getIntent().getStringExtra("End_time"), intent.getStringExtra("End_time"));
		// back from the detail, the list starts again from its first page
		comeBack(a, null);
		// Besides going back to six rows, the first item shows that the discount order is kept.
		await(() -> count(grid) == 6 && "芙蓉 刺绣改良旗袍".equals(first(grid)));
	}

	/** Runs the step with the default locale set to the given one. */
	public static void withLocale(Locale locale, Step step) throws Exception {
		// The finally block restores the earlier locale even when the step throws, so later tests
		// do not run under the changed one.
		Locale before = Locale.getDefault();
		Locale.setDefault(locale);
		try {
			step.run();
		} finally {
			Locale.setDefault(before);
		}
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so lambdas can call open and await.
	 */
	public interface Step {
		void run() throws Exception;
	}

	private static Intent detail(int fragmentID, String goodsId) {
		// fragmentID goes in as an int extra and good_id as a String extra.
		return new Intent(RuntimeEnvironment.getApplication(), FamousProductDetail.class)
				.putExtra("fragmentID", fragmentID).putExtra("good_id", goodsId);
	}

	private static String first(GridView grid) {
		return ((FamousProductItemModel) grid.getAdapter().getItem(0)).getGoods_name();
	}

	/**
	 * The parameter is Object so a findViewById result can be passed without a cast. A missing
	 * adapter counts as 0, which lets await poll before the first answer arrives.
	 */
	static int count(Object list) {
		android.widget.Adapter adapter = ((android.widget.AdapterView<?>) list).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Whether a countdown text ("剩D天HH:MM:SS") shows the time left to an end the given number of
	 * hours after the server's hour (the data's times count from the hour the server started).
	 */
	public static boolean remaining(Activity a, int id, int hours) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("剩(\\d+)天(\\d+):(\\d+):(\\d+)").matcher(text(a, id));
		// A text that does not match, such as one set before the first tick, returns false, so
		// await keeps polling.
		if (!m.matches()) {
			return false;
		}
		// "剩2天23:59:50" gives 2×86400 + 23×3600 + 59×60 + 50 = 259190 seconds.
		long left = Long.parseLong(m.group(1)) * 86400 + Long.parseLong(m.group(2)) * 3600
				+ Long.parseLong(m.group(3)) * 60 + Long.parseLong(m.group(4));
		// For 72 hours the window is above 255590 and at most 259200, so 259190 passes. The lower
		// bound allows up to an hour already gone since the server's hour, plus 10 seconds of
		// slack.
		return left > (hours - 1) * 3600L - 10 && left <= hours * 3600L;
	}
}
