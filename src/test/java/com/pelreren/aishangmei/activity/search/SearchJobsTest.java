/*
 * Opens SearchActivity from MainActivity's bottom search item on a chosen page. It checks how the
 * screen lists categories or brands, sorts them by initial letter, filters them by typed text, and
 * sends the choice back. One MainActivity controller is kept in main: launch() builds it once,
 * openSearch() stops it while SearchActivity runs, and back() restarts it and hands it
 * SearchActivity's intent as a new intent. The tests then read that page's lists. names() and
 * letters() join a list's names or sort letters with spaces, so a whole order is compared in one
 * assertion.
 */
package com.pelreren.aishangmei.activity.search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.main.MainActivity;
import com.pelreren.aishangmei.beans.MyBaby;
import com.pelreren.aishangmei.beans.MyUniqoGoods;
import com.pelreren.aishangmei.testing.ShopTest;
import com.pelreren.aishangmei.utils.ClearEditText;
import com.pelreren.aishangmei.utils.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J73-J74: SearchActivity from MainActivity's bottom search item, and the way back to the page. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends ShopTest {
	/**
	 * Controller of the single MainActivity per test; null until launch() runs.
	 */
	private ActivityController<MainActivity> main;

	@Test
	public void j73CategoriesAndBrandsSortedFilteredAndATapFiltersThePage() throws Exception {
		// The dianzi tab is page 6, so the search screen shows that page's categories and brands.
		SearchActivity search = openSearch(6, R.id.dianzi);
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.brand_listview);
		// the server answers in id order: 手机 耳机 平板电脑, 星辰 诺亚 凯越
		await(() -> names(grid).equals("耳机 平板电脑 手机"));
		// Each entry carries the upper-case initial of its name's pinyin, and the list is ordered
		// by it.
		assertEquals("E P S", letters(grid));
		// The brand tab swaps the grid to brands, sorted the same way.
		search.findViewById(R.id.tv_brand_bt).performClick();
		await(() -> names(grid).equals("凯越 诺亚 星辰"));
		assertEquals("K N X", letters(grid));
		// Returns to the category tab; idling lets the switch finish before the filter is typed.
		search.findViewById(R.id.tv_sort_bt).performClick();
		shadowOf(getMainLooper()).idle();

		TextView edit = (TextView) search.findViewById(R.id.select_filter_edit);
		edit.requestFocus();
		// Typing filters by name: "机" keeps the two categories that contain it.
		edit.setText("机");
		assertEquals("耳机 手机", names(grid));
		// "sh" matches through pinyin, leaving only 手机.
		edit.setText("sh");
		assertEquals("手机", names(grid));
		shadowOf(grid).performItemClick(0);
		Intent back = back(search);
		assertEquals(6, back.getIntExtra("currentIndex", -1));
		assertEquals(SearchActivity.CATEGORY_STATUS, back.getIntExtra("status", -1));
		// The returned intent carries page 6, the category status and the tapped category's id,
		// 13.
		assertEquals(13, back.getIntExtra("id", 0));
		AdapterView<?> goods = (AdapterView<?>) page(6).findViewById(R.id.gridview_adult);
		// Page 6's goods grid now holds only goods of the chosen category.
		await(() -> names(goods).equals("星辰 X1 全面屏手机 星辰 青春版手机 诺亚 商务手机 凯越 老人手机"));
	}

	@Test
	public void j73OtherInitialsGoUnderHashLastAndEachLetterHeadsItsGroupOnce() throws Exception {
		// The renames give one brand name that starts with a digit and one that starts with a
		// Latin letter.
		server.find("brands", "brand_id", 13).put("brand_name", "3C星辰");
		server.find("brands", "brand_id", 14).put("brand_name", "kk数码");
		SearchActivity search = openSearch(6, R.id.dianzi);
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.brand_listview);
		search.findViewById(R.id.tv_brand_bt).performClick();
		await(() -> grid.getCount() == 3);
		assertEquals("kk数码 凯越 3C星辰", names(grid));
		// A Latin initial sorts under its own letter, while a name that starts with any other
		// character goes under "#", after the letters.
		assertEquals("K K #", letters(grid));
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		String heads = "";
		// Builds each row view. A row shows its letter header only when it is the first row with
		// that letter, so the three rows give "K", hidden, "#".
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView head = (TextView) adapter.getView(i, null, grid).findViewById(R.id.brand_catalog);
			heads += head.getVisibility() == View.VISIBLE ? head.getText() : "-";
		}
		assertEquals("K-#", heads);
	}

	@Test
	public void j74UniqloTextSearchKeyReachesTheTabOnShow() throws Exception {
		launch();
		main.get().findViewById(R.id.uniqlo_fragment).performClick();
		shadowOf(getMainLooper()).idle();
		// The discount tab is position 1 of the uniqlo page's inner pager, the fragment that later
		// gets the key.
		main.get().findViewById(R.id.uniqlo_tab_discount).performClick();
		SearchActivity search = openSearch(2, 0);
		// On page 2 the brand and category buttons are hidden; that page is searched by text only.
		assertEquals(View.GONE, search.findViewById(R.id.tv_brand_bt).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.tv_sort_bt).getVisibility());
		TextView edit = (TextView) search.findViewById(R.id.select_filter_edit);
		// Spaces around the text are trimmed, so the key sent back is "霜".
		edit.setText(" 霜 ");
		search.findViewById(R.id.search_bt).performClick();
		Intent back = back(search);
		assertEquals("霜", back.getStringExtra("key"));
		AdapterView<?> list = (AdapterView<?>) main.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.uniqlo_view_pager + ":1").getView()
				.findViewById(R.id.lv_uniqoNoscro);
		await(() -> names(list).equals("欧岚 保湿面霜 欧岚 紧致眼霜 品尚 修护晚霜"));
		// The search screen's grid stays empty on this page.
		assertEquals(0, ((AdapterView<?>) search.findViewById(R.id.brand_listview)).getCount());
	}

	@Test
	public void j74TheKeyboardSearchKeySendsTheKeyToo() throws Exception {
		launch();
		main.get().findViewById(R.id.uniqlo_fragment).performClick();
		SearchActivity search = openSearch(2, 0);
		ClearEditText edit = (ClearEditText) search.findViewById(R.id.select_filter_edit);
		edit.setText("包 ");
		// The keyboard's search action sends the same trimmed key as the search button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("包", shadowOf(search).getNextStartedActivity().getStringExtra("key"));
	}

	@Test
	public void j73WithoutNetworkSearchSaysSo() throws Exception {
		launch();
		// With no active network, opening the search screen shows the no-network toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SearchActivity search = openSearch(5, R.id.food);
		assertEquals("亲，网络不可用，请先连接网络", ShadowToast.getTextOfLatestToast());
		// Gives queued work half a second and runs the main looper, then checks that the grid is
		// still empty.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, ((AdapterView<?>) search.findViewById(R.id.brand_listview)).getCount());
	}

	/** Starts the launcher activity as StartTest.launch() does, keeping its controller. */
	private void launch() throws Exception {
		// JUnit creates a new test instance for each test, so main is null at the start of each
		// one and the activity is built once per test.
		if (main == null) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0).activityInfo.getComponentName());
			main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		}
	}

	/** Taps the page's top tab (if any), then the bottom search item; opens what it started. */
	private SearchActivity openSearch(int page, int tab) throws Exception {
		launch();
		MainActivity activity = main.get();
		// A tab of 0 means the page needs no top tab tap.
		if (tab != 0) {
			activity.findViewById(tab).performClick();
		}
		shadowOf(getMainLooper()).idle();
		activity.findViewById(R.id.search_info_lin).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(page, intent.getIntExtra("currentIndex", -1));
		// Stops MainActivity as the search screen covers it; back() restarts it.
		main.pause().stop();
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** MainActivity is singleTask: what SearchActivity starts comes to it as a new intent. */
	private Intent back(Activity search) {
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Replays restart, newIntent and resume in that order, as for a stopped singleTask
		// activity that receives an intent.
		main.restart().newIntent(intent).resume();
		return intent;
	}

	private View page(int index) {
		Fragment page = main.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.m_view_pager + ":" + index);
		return page.getView();
	}

	private static String names(AdapterView<?> view) {
		String out = "";
		// A list with no adapter gives an empty string, so a wait on names keeps polling until the
		// data arrives.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			// Items are SortModel in the search grid, MyBaby in the baby and adult grids, and
			// otherwise read as MyUniqoGoods.
			out += (i > 0 ? " " : "") + (item instanceof SortModel ? ((SortModel) item).getName()
					: item instanceof MyBaby ? ((MyBaby) item).getGoods_name() : ((MyUniqoGoods) item).getGoods_name());
		}
		return out;
	}

	private static String letters(AdapterView<?> view) {
		String out = "";
		// Only the search screen's grid is read here, so every item is taken as a SortModel.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			out += (i > 0 ? " " : "") + ((SortModel) view.getAdapter().getItem(i)).getSortLetters();
		}
		return out;
	}
}
