package com.pelreren.aishangmei.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aishangwo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.activity.main.MainActivity;
import com.pelreren.aishangmei.activity.main.StartTest;
import com.pelreren.aishangmei.beans.ADclass;
import com.pelreren.aishangmei.beans.BaoKuan;
import com.pelreren.aishangmei.beans.MyBaby;
import com.pelreren.aishangmei.testing.ShopTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.ShopServer;

/** Jobs J15-J29: the five category pages inside MainActivity, against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPagesJobsTest extends ShopTest {

	/** A category page: its tab, pager position, section, grid, gallery box, ad and bao-kuan types, grid's fragmentID. */
	private static final Object[] NEW_FAMOUS = { R.id.famousmeeting_fragment, 1, "minping", R.id.gridview_famous, R.id.ad_FamousGallery, 14, 24, -1 };
	private static final Object[] BABY = { R.id.cart_fragment, 3, "muying", R.id.gridview_baby, R.id.ad_babyGallery, 21, 25, 3 };
	private static final Object[] ADULT = { R.id.mine_fragment, 4, "chengren", R.id.gridview_adult, R.id.ad_adultGallery, 23, 26, 4 };
	private static final Object[] FOOD = { R.id.food, 5, "youji", R.id.gridview_food, R.id.ad_foodGallery, 22, 27, 4 };
	private static final Object[] DIANZI = { R.id.dianzi, 6, "dianzi", R.id.gridview_adult, R.id.ad_adultGallery, 29, 28, 4 };

	private Activity main;
	private Fragment page;
	private AdapterView<?> grid;
	private ListView baoKuan;
	private ViewGroup gallery;

	@Test
	public void j15NewFamousBrowse() throws Exception {
		browse(NEW_FAMOUS);
	}

	/** Also: a fractional price shows as the server gives it. */
	@Test
	public void j16BabyBrowse() throws Exception {
		server.find("goods", "goods_id", 201).put("shop_price", 99.9);
		browse(BABY);
		assertEquals("￥99.9", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.shop_price)).getText());
	}

	/** Also: pages pulled up before a stop are not asked for again after it. */
	@Test
	public void j17AdultBrowse() throws Exception {
		browse(ADULT);
		pagesKeptAcrossAStop(ADULT);
	}

	/** The next pull-up asks again for the page whose pull-up failed. */
	@Test
	public void aFailedPullUpIsAskedForAgain() throws Exception {
		for (Object[] p : new Object[][] { NEW_FAMOUS, BABY, ADULT, FOOD, DIANZI }) {
			show(p);
			awaitRequests();
			System.setProperty("http.proxyPort", "1");
			((OnRefreshListener2<?>) page).onPullUpToRefresh(null);
			awaitRequests();
			shadowOf(Looper.getMainLooper()).idle();
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			((OnRefreshListener2<?>) page).onPullUpToRefresh(null);
			await(() -> grid.getCount() == 12);
			assertEquals(goods(p, null, 0), shown(grid));
		}
	}

	/**
	 * A brand or category with no goods, or whose goods can't all be read, picked while another
	 * one's goods show, leaves them and their taps.
	 */
	@Test
	public void emptyOrMalformedFilterKeepsTheShownFilterGrid() throws Exception {
		JSONArray malformed = new JSONArray("[{\"goods_id\": 1}]");
		for (Object[] p : new Object[][] { BABY, NEW_FAMOUS, ADULT, FOOD, DIANZI }) {
			show(p);
			int brand = server.find("goods", "goods_id", goods(p, null, 0).get(4)).optInt("brand_id");
			int cat = server.find("goods", "goods_id", goods(p, null, 0).get(0)).optInt("cat_id");
			ShopServer.Fun list = server.fun(p[2] + "_list");
			for (Object[] f : new Object[][] { { 0, "brand_id", brand }, { 1, "cat_id", cat } }) {
				List<String> want = goods(p, (String) f[1], (Integer) f[2]);
				search(p, (Integer) f[0], (Integer) f[2]);
				await(() -> shown(grid).equals(want));
				search(p, (Integer) f[0], 9999);
				await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("暂无数据"));
				assertEquals(want.get(1), tap(grid, 1).getStringExtra("good_id"));
				ShadowToast.reset();
				server.register(p[2] + "_list", req -> malformed);
				search(p, (Integer) f[0], 9998);
				shadowOf(Looper.getMainLooper()).idle();
				awaitRequests();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(want, shown(grid));
				assertEquals(want.get(1), tap(grid, 1).getStringExtra("good_id"));
				server.register(p[2] + "_list", list);
			}
		}
	}

	/** After a stop and a restart, a pull-up asks for the page after those shown. */
	private void pagesKeptAcrossAStop(Object[] p) throws Exception {
		((OnRefreshListener2<?>) page).onPullUpToRefresh(null);
		await(() -> grid.getCount() == 12);
		comeBack(main, null);
		((OnRefreshListener2<?>) page).onPullUpToRefresh(null);
		awaitRequests();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(goods(p, null, 0), shown(grid));
	}

	@Test
	public void j18FoodBrowse() throws Exception {
		browse(FOOD);
	}

	/** Also: a pull-down rebuilds the one ad gallery instead of adding another over the old ads. */
	@Test
	public void j19DianZiBrowse() throws Exception {
		browse(DIANZI);
		pagesKeptAcrossAStop(DIANZI);
	}

	/** Also: after a filter, a pull-down's grid opens the main list's item. */
	@Test
	public void j20NewFamousFilter() throws Exception {
		filter(NEW_FAMOUS);
	}

	@Test
	public void j21BabyFilter() throws Exception {
		filter(BABY);
	}

	@Test
	public void j22AdultFilter() throws Exception {
		filter(ADULT);
	}

	/** Also: a brand result's tap opens the brand's item. */
	@Test
	public void j23FoodFilter() throws Exception {
		filter(FOOD);
	}

	/** Also: a pull-up past the filter's last page keeps its results and their taps. */
	@Test
	public void j24DianZiFilter() throws Exception {
		filter(DIANZI);
		int brand = server.find("goods", "goods_id", goods(DIANZI, null, 0).get(4)).optInt("brand_id");
		List<String> want = goods(DIANZI, "brand_id", brand);
		search(DIANZI, 0, brand);
		await(() -> shown(grid).equals(want));
		// as a pull released: refreshing, then the listener
		((PullToRefreshBase<?>) ReflectionHelpers.getField(page, "refreshScrollView")).setRefreshing(false);
		((OnRefreshListener2<?>) page).onPullUpToRefresh(null);
		await(() -> "分类暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(want.get(1), tap(grid, 1).getStringExtra("good_id"));
	}

	@Test
	public void j25NewFamousOpenProduct() throws Exception {
		open(NEW_FAMOUS);
	}

	@Test
	public void j26BabyOpenProduct() throws Exception {
		open(BABY);
	}

	@Test
	public void j27AdultOpenProduct() throws Exception {
		open(ADULT);
	}

	@Test
	public void j28FoodOpenProduct() throws Exception {
		open(FOOD);
	}

	@Test
	public void j29DianZiOpenProduct() throws Exception {
		open(DIANZI);
	}

	/** A brand or category with no goods on the page only toasts; the grid keeps the main list and its taps. */
	@Test
	public void emptyFilterResultToastsAndKeepsTheMainList() throws Exception {
		show(FOOD);
		List<String> goods = goods(FOOD, null, 0).subList(0, 10);
		for (Object[] f : new Object[][] { { 0, "品牌暂无数据" }, { 1, "分类暂无数据" } }) {
			search(FOOD, (Integer) f[0], 1);
			await(() -> f[1].equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(goods, shown(grid));
			assertEquals(goods.get(1), tap(grid, 1).getStringExtra("good_id"));
		}
	}

	/** Grid of 10, bao-kuan rows and ads of the page's types; pull-up adds page 2, pull-down shows page 1 again. */
	private void browse(Object[] p) throws Exception {
		List<String> goods = goods(p, null, 0);
		show(p);
		assertEquals(goods.subList(0, 10), shown(grid));
		assertEquals(links(p[6]), shown(baoKuan));
		assertEquals(1, gallery.getChildCount());
		AdapterView<?> ads = (AdapterView<?>) gallery.findViewById(R.id.gallerypop);
		assertEquals(links(p[5]), adLinks(ads));

		((OnRefreshListener2<?>) page).onPullUpToRefresh(null);
		await(() -> grid.getCount() == 12);
		assertEquals(goods, shown(grid));

		((OnRefreshListener2<?>) page).onPullDownToRefresh(null);
		await(() -> grid.getCount() == 10 && baoKuan.getCount() == 3
				&& (p != DIANZI || gallery.getChildAt(gallery.getChildCount() - 1).findViewById(R.id.gallerypop) != ads));
		assertEquals(goods.subList(0, 10), shown(grid));
		assertEquals(1, gallery.getChildCount());
		assertEquals(links(p[5]), adLinks((AdapterView<?>) gallery.findViewById(R.id.gallerypop)));
	}

	/** After a pull-up, brand, then category from search, each tapped; then a pull-down's main list is tapped. */
	private void filter(Object[] p) throws Exception {
		show(p);
		((OnRefreshListener2<?>) page).onPullUpToRefresh(null);
		await(() -> grid.getCount() == 12);
		int brand = server.find("goods", "goods_id", goods(p, null, 0).get(4)).optInt("brand_id");
		int cat = server.find("goods", "goods_id", goods(p, null, 0).get(0)).optInt("cat_id");
		for (Object[] f : new Object[][] { { 0, "brand_id", brand }, { 1, "cat_id", cat } }) {
			List<String> want = goods(p, (String) f[1], (Integer) f[2]);
			search(p, (Integer) f[0], (Integer) f[2]);
			await(() -> shown(grid).equals(want));
			assertEquals(want.get(1), tap(grid, 1).getStringExtra("good_id"));
		}
		((OnRefreshListener2<?>) page).onPullDownToRefresh(null);
		await(() -> grid.getCount() == 10);
		assertEquals(goods(p, null, 0).get(1), tap(grid, 1).getStringExtra("good_id"));
	}

	/** A grid item (with the page's fragmentID), a bao-kuan row and an ad each open FamousProductDetail on their goods. */
	private void open(Object[] p) throws Exception {
		show(p);
		AdapterView<?> ads = (AdapterView<?>) gallery.findViewById(R.id.gallerypop);
		Intent item = tap(grid, 2);
		assertEquals(p[7], item.getIntExtra("fragmentID", -1));
		Intent[] opened = { item, tap(baoKuan, 0), tap(ads, ads.getSelectedItemPosition()) };
		String[] want = { goods(p, null, 0).get(2), links(p[6]).get(0),
				links(p[5]).get(ads.getSelectedItemPosition() % links(p[5]).size()) };
		for (int i = 0; i < opened.length; i++) {
			assertEquals(FamousProductDetail.class.getName(), opened[i].getComponent().getClassName());
			assertEquals(want[i], opened[i].getStringExtra("good_id"));
			Activity detail = Robolectric.buildActivity(FamousProductDetail.class, opened[i]).setup().get();
			TextView title = (TextView) detail.findViewById(R.id.famous_detail_title);
			String name = server.find("goods", "goods_id", want[i]).optString("goods_name");
			await(() -> name.equals(title.getText().toString()));
		}
	}

	/** Starts the app, opens the page by its tab and waits for its grid, bao-kuan rows and gallery. */
	private void show(Object[] p) throws Exception {
		main = StartTest.launch();
		main.findViewById((Integer) p[0]).performClick();
		page = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("android:switcher:2131034311:" + p[1]);
		grid = (AdapterView<?>) page.getView().findViewById((Integer) p[3]);
		baoKuan = (ListView) page.getView().findViewById(R.id.baokuan_ListView);
		gallery = (ViewGroup) page.getView().findViewById((Integer) p[4]);
		await(() -> grid.getAdapter() != null && grid.getCount() == 10 && baoKuan.getCount() == 3
				&& gallery.getChildCount() > 0);
	}

	/** Sends the filter as SearchActivity does: MainActivity (stopped behind it) starts again, gets the intent, resumes. */
	private void search(Object[] p, int status, int id) {
		comeBack(main, new Intent(main, MainActivity.class).putExtra("currentIndex", (Integer) p[1])
				.putExtra("status", status).putExtra("id", id));
	}

	/** Taps a row and returns the activity it started. */
	private Intent tap(AdapterView<?> view, int position) {
		view.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The section's goods ids in shop.json, optionally those with field == value. */
	private List<String> goods(Object[] p, String field, int value) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject g : server.table("goods")) {
			if (p[2].equals(g.optString("section")) && (field == null || g.optInt(field) == value)) {
				ids.add(g.optString("goods_id"));
			}
		}
		return ids;
	}

	/** The goods ids the ads of a type open. */
	private List<String> links(Object type) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject ad : server.table("ads")) {
			if (ad.optInt("type") == (Integer) type) {
				ids.add(ad.optString("goods_id"));
			}
		}
		return ids;
	}

	/** What the rows of a grid or bao-kuan list open: goods ids or ad links. */
	private static List<String> shown(AdapterView<?> view) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			Object item = view.getItemAtPosition(i);
			ids.add(item instanceof MyBaby ? String.valueOf(((MyBaby) item).getGoods_id())
					: ((BaoKuan) item).getAd_link());
		}
		return ids;
	}

	/** The ads a gallery cycles through: its items until the first comes back. */
	private static List<String> adLinks(AdapterView<?> ads) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; ids.isEmpty() || ads.getItemAtPosition(i) != ads.getItemAtPosition(0); i++) {
			ids.add(((ADclass) ads.getItemAtPosition(i)).getAd_link());
		}
		return ids;
	}
}
