/*
 * Starts MainActivity from the launcher intent and checks its page tabs, swipe, bottom bar, back
 * key, cart badge, the filter that returns from search, and the ad gallery. start() keeps the
 * ActivityController in main so that tests can replay lifecycle steps such as pause, stop, restart
 * and newIntent. It returns only once today's sale list has rows. assertTab is the shared check:
 * it lets the main looper run one second so the pager scroll and the underline animation settle.
 * It then compares the current page, the underline's x offset and each tab text's colour.
 */
package com.pelreren.aishangmei.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.mine.MineActivity;
import com.pelreren.aishangmei.activity.search.SearchActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.MyBaby;
import com.pelreren.aishangmei.beans.TodayGoods;
import com.pelreren.aishangmei.customviews.BadgeView;
import com.pelreren.aishangmei.testing.ShopTest;
import com.pelreren.aishangmei.tools.Tool;
import com.pelreren.aishangmei.uniqlofragment.RobbedFragment;
import com.pelreren.aishangmei.utils.SortModel;
import com.valrolor.android.widget.AdGallery;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs J2-J7: the home screen, started from the launcher against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest extends ShopTest {
	/**
	 * Controller of the activity built by start(); j5 and j6 drive its lifecycle through it.
	 */
	private ActivityController<MainActivity> main;

	private MainActivity start() throws Exception {
		// The launcher intent is resolved through the package manager, so the component comes from
		// the manifest's MAIN/LAUNCHER entry; the activity built with it is MainActivity.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
				.getComponentInfo().getComponentName());
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ListView sales = (ListView) main.get().findViewById(R.id.today_sale_lv);
		// Waits until today's page has loaded rows, so every test starts from a filled first page.
		await(() -> sales.getAdapter().getCount() > 0);
		return main.get();
	}

	/** Where the tab underline ends up, in px. */
	private static float lineX(Activity a) {
		// The underline moves by an animation on iv_bottom_line. Its transformation is read at
		// 10000 ms after a start time of 0, well past its end, which gives the final position.
		Animation animation = a.findViewById(R.id.iv_bottom_line).getAnimation();
		animation.initialize(0, 0, 0, 0);
		animation.setStartTime(0);
		Transformation t = new Transformation();
		animation.getTransformation(10000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		// MTRANS_X is the x translation entry of the 3×3 matrix, which is the underline's offset
		// in px.
		return values[Matrix.MTRANS_X];
	}

	/** Checks the page, underline and tab texts once the pages have settled (frames of the next second). */
	private static void assertTab(Activity a, int page) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.m_view_pager);
		// Runs the main looper's messages for one second of clock time, which covers the pager's
		// smooth scroll and the tab handlers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll(); // the frame that reaches the page
		pager.computeScroll(); // and the one that ends the scroll
		assertEquals(page, pager.getCurrentItem());
		// The check expects each tab to be 82 dp wide: for page 5 the underline must sit at 5 ×
		// dp2px(82) px, within half a pixel.
		assertEquals(Tool.dp2px(a, 82) * page, lineX(a), 0.5f);
		int[] texts = { R.id.today_text, R.id.famousmeeting_text, R.id.uniqlo_text, R.id.cart_text, R.id.mine_text,
				R.id.food_text, R.id.dianzi_text };
		// The texts array follows page order, so only the text at the current page's index is red
		// and all the others are #747474.
		for (int i = 0; i < texts.length; i++) {
			assertEquals(i == page ? Color.RED : Color.parseColor("#747474"),
					((TextView) a.findViewById(texts[i])).getCurrentTextColor());
		}
	}

	@Test
	public void j2TabAndSwipeMoveThePageUnderlineAndRedText() throws Exception {
		MainActivity a = start();
		assertTab(a, 0);
		// The food tab is page 5 and the famousmeeting tab is page 1, so the pager jumps both
		// forward and back.
		a.findViewById(R.id.food).performClick();
		assertTab(a, 5);
		a.findViewById(R.id.famousmeeting_fragment).performClick();
		assertTab(a, 1);
		// a finger drags the pages from right to left: the next page
		ViewPager pager = (ViewPager) a.findViewById(R.id.m_view_pager);
		// The drag runs near the pager's bottom edge, from 10 px inside its right edge to 10 px
		// from its left edge, in ten moves 20 ms apart. Starting from page 1, it must settle on
		// page 2.
		float y = pager.getHeight() - 20, from = pager.getWidth() - 10, to = 10;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, y, 0));
		assertTab(a, 2);
	}

	@Test
	public void j3BottomBarOpensHomeUserSearchWithPageAndCart() throws Exception {
		MainActivity a = start();
		// The cart tab is page 3, the page the search item must then report.
		a.findViewById(R.id.cart_fragment).performClick();
		assertTab(a, 3);
		a.findViewById(R.id.search_info_lin).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search item sends the current page as "currentIndex", so the search screen knows
		// which page it filters.
		assertEquals(3, search.getIntExtra("currentIndex", -1));
		a.findViewById(R.id.user_info_lin).performClick();
		assertEquals(MineActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Tapping the user item turns its label white.
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.user_info_tx)).getCurrentTextColor());
		a.findViewById(R.id.cart_info_lin).performClick();
		assertEquals(CarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.home_info_lin).performClick();
		assertTab(a, 0);
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.home_info_tx)).getCurrentTextColor());
		// The home item turns its label white, and the cart label goes back to #5b5b5b.
		assertEquals(Color.parseColor("#5b5b5b"), ((TextView) a.findViewById(R.id.cart_info_tx)).getCurrentTextColor());
	}

	@Test
	public void j4BackGoesToPageZeroThenToastsThenFinishesWithin1500ms() throws Exception {
		MainActivity a = start();
		// dianzi leaves page 0, so the first back press only returns to page 0 and shows no toast.
		a.findViewById(R.id.dianzi).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTab(a, 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		// A back press on page 0 starts the exit window with its press-again toast, without
		// finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// the window closes after 1.5 s: the next press only toasts again
		Thread.sleep(1700);
		ShadowToast.reset();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A second press inside the window finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void j5BadgeShowsBuyNumAndCallbacksRaiseIt() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Set before start, so the badge reads the count when the activity is created.
		app.setBuyNum(2);
		MainActivity a = start();
		View cart = a.findViewById(R.id.cart_info);
		// The badge is the second child of the cart icon's parent.
		BadgeView badge = (BadgeView) ((ViewGroup) cart.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		((RobbedFragment.BadgeImp) a).getimp();
		assertEquals("3", badge.getText().toString());
		assertEquals(3, app.getBuyNum());
		// a count that falls below one hides the badge and is kept as 0
		a.badgeNumChange(-5);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, app.getBuyNum());
		// back from another screen, the badge shows what the application holds now
		app.setBuyNum(7);
		// Replays the calls Android makes when a stopped activity returns to the front, in the
		// same order.
		main.pause().stop().restart().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("7", badge.getText().toString());
	}

	@Test
	public void j6FilterFromSearchRefreshesTheCurrentPageThroughOnNewIntent() throws Exception {
		MainActivity a = start();
		a.findViewById(R.id.search_info_lin).performClick();
		Intent toSearch = shadowOf(a).getNextStartedActivity();
		// MainActivity is stopped while SearchActivity covers it, as in the app.
		main.pause().stop();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		GridView grid = (GridView) search.findViewById(R.id.brand_listview);
		await(() -> grid.getAdapter().getCount() > 0);
		// the category tab is shown first: tap 童装 (category 5)
		int pick = 0;
		// Finds the grid position of category 5 instead of relying on its place in the list.
		while (((SortModel) grid.getAdapter().getItem(pick)).getArea_id() != 5) {
			pick++;
		}
		grid.performItemClick(grid.getAdapter().getView(pick, null, grid), pick, pick);
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The running MainActivity gets the returning intent through newIntent between restart and
		// resume.
		main.restart().newIntent(back).resume();
		ListView sales = (ListView) a.findViewById(R.id.today_sale_lv);
		// With category 5 the sale list holds three rows. Each row's group buy leads on the server
		// to goods whose cat_id is 5.
		await(() -> sales.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			String id = ((TodayGoods) sales.getAdapter().getItem(i)).getGroup_buy_id();
			int goods = server.find("group_buys", "group_buy_id", id).optInt("goods_id");
			assertEquals(5, server.find("goods", "goods_id", goods).optInt("cat_id"));
		}
		// Filtering refreshes the page the user was on and does not move the pager.
		assertTab(a, 0);
	}

	@Test
	public void aFilterFromSearchThatStartsTheAppAfreshRefreshesItsPage() throws Exception {
		// Baby (page 3), category 5
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("currentIndex", 3).putExtra("status", 1).putExtra("id", 5)).setup().get();
		// Started fresh with the extras currentIndex 3, status 1 and id 5, the baby page's grid
		// must fill with four goods, all of category 5.
		GridView grid = (GridView) a.findViewById(R.id.gridview_baby);
		await(() -> grid.getAdapter() != null && grid.getCount() == 4);
		for (int i = 0; i < 4; i++) {
			int goods = ((MyBaby) grid.getItemAtPosition(i)).getGoods_id();
			assertEquals(5, server.find("goods", "goods_id", goods).optInt("cat_id"));
		}
		assertTab(a, 3);
	}

	@Test
	public void j7ReturnFromAnAdRestartsTodaysGallery() throws Exception {
		MainActivity a = start();
		ViewGroup container = (ViewGroup) a.findViewById(R.id.ad_gallery);
		// The gallery is added to the container only after the ads have loaded.
		await(() -> container.getChildCount() == 1);
		AdGallery gallery = (AdGallery) container.findViewById(R.id.gallerypop);
		// Tapping the selected ad stops auto scrolling and starts the ad screen for a result.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		assertFalse(gallery.isAutoScrolling());
		Intent ad = shadowOf(a).getNextStartedActivityForResult().intent;
		// A cancelled result makes the activity replace the gallery: the container still has one
		// child, but it is a new gallery that scrolls on its own again.
		shadowOf(a).receiveResult(ad, Activity.RESULT_CANCELED, null);
		assertEquals(1, container.getChildCount());
		AdGallery fresh = (AdGallery) container.findViewById(R.id.gallerypop);
		assertNotSame(gallery, fresh);
		assertTrue(fresh.isAutoScrolling());
	}
}
