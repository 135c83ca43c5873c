/*
 * Drives the address list, the add and edit form, the region picker, the coupon tabs and the
 * collection through Robolectric, against the shop server that ShopTest starts, logged in as user
 * 1. Most tests reach their screen through fromMine, which taps a button on the Mine page and
 * builds the activity from the intent that tap started. Answers are handled on the main looper, so
 * checks go through await, which idles the looper until a view or a server table has changed.
 * Failure paths set http.proxyPort to 1 so requests cannot connect, then restore the server's
 * port. Screens that start others for a result are finished by hand: the started intent is read
 * off the shadow and receiveResult hands back the picker's or the crop's answer.
 */
package com.pelreren.aishangmei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aishangwo.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.activity.mine.MineActivity;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.testing.ShopTest;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs J67-J72: addresses, the region picker, coupons and the collection, as alice. */
@RunWith(RobolectricTestRunner.class)
public class AddressCouponCollectionJobsTest extends ShopTest {

	@Test
	public void j67AddressListReloadsAndDeletesByLongPress() throws Exception {
		SearchAddressActivity screen = fromMine(R.id.btn_address, SearchAddressActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_allAddress);
		// The rows appear only after the address answer is handled on the main looper, so the
		// child count is polled; user 1 has two addresses in the server's data.
		await(() -> list.getChildCount() == 2);
		assertEquals("广东广州天河区体育西路100号", text(list.getChildAt(0), R.id.tv_deatialAddress));
		assertEquals("王小明", text(list.getChildAt(1), R.id.tv_consignee));

		PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.ptrAllScroView);
		// as a pull released: refreshing, then the listener
		refresh.setRefreshing(false);
		// The listener is called directly after setRefreshing, as a released pull would do; the
		// await then lasts until the load's answer has stopped the indicator.
		screen.onPullDownToRefresh(refresh);
		await(() -> !refresh.isRefreshing());
		assertEquals(2, list.getAdapter().getCount());

		// a refresh and a delete that cannot reach the server: the indicator stops, the row stays
		System.setProperty("http.proxyPort", "1");
		Thread.sleep(1100);// past the list's 1 s cache
		refresh.setRefreshing(false);
		screen.onPullDownToRefresh(refresh);
		await(() -> !refresh.isRefreshing());
		// The long-press listener is called directly for row 0, which opens a confirm dialog; its
		// positive button sends the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The failed connection is reported on the main looper, so the toast is awaited; the
		// adapter still holding two rows shows that nothing was removed locally.
		await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
		// Points the proxy back at the shop server so the next delete reaches it.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Address 1 is the first row's; both the server table and the list are polled, since the
		// toast, the delete on the server and the reload of the list can land at different times.
		await(() -> server.find("addresses", "address_id", 1) == null);
		await(() -> list.getChildCount() == 1);
		assertEquals("王小明", text(list.getChildAt(0), R.id.tv_consignee));
	}

	@Test
	public void j67InPickModeALongPressOnlyAsksToDelete() throws Exception {
		logIn("1", "alice", "secret1");
		// Flag 1 is the extra the settle screen puts on its pick intent, which opens the list in
		// pick mode.
		SearchAddressActivity screen = Robolectric.buildActivity(SearchAddressActivity.class,
				new Intent().putExtra("Flag", 1)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_allAddress);
		await(() -> list.getChildCount() == 2);
		// a finger held on the first row past the long-press time, then lifted
		float y = list.getChildAt(0).getTop() + 5;
		long down = SystemClock.uptimeMillis();
		// A real down event goes through the ListView, so its own long-press timer runs; idling
		// the paused looper for one second passes the long-press timeout and fires it.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The up event after the long press must not also count as a tap: in pick mode a tap
		// finishes the screen, which the last check rules out.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void j68AddAnAddressWithRegionAndIdCardPhotos() throws Exception {
		SearchAddressActivity addresses = fromMine(R.id.btn_address, SearchAddressActivity.class);
		addresses.findViewById(R.id.btn_addNewAddress).performClick();
		// The add screen is built from the intent the button started, so it gets whatever extras
		// that intent carries.
		AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class,
				shadowOf(addresses).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.ed_consigneeName)).setText("赵六");
		((EditText) add.findViewById(R.id.ed_consigneePhone)).setText("13700000006");
		((EditText) add.findViewById(R.id.ed_Street)).setText("深南大道6号");
		// Rows 1, 1 and 1 of province, city and zone give the region text checked next and the ids
		// 3, 8 and 18 that the server row holds later.
		pickRegion(add, 1, 1, 1);
		assertEquals("广东深圳福田区", text(add.getWindow().getDecorView(), R.id.tv_backContent));
		// front side by camera, back side from the gallery; each goes through the crop
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null answer takes the camera path, and photo checks for ACTION_IMAGE_CAPTURE; the
		// gallery side answers with a content Uri.
		photo(add, R.id.relative_IdCardFront, R.id.btn_take_photo, null);
		photo(add, R.id.relative_otherSide, R.id.btn_pick_photo,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// The commit starts the address list at once, before the server answers; the success toast
		// follows once the add request has been answered.
		add.findViewById(R.id.btn_inforCommit).performClick();
		assertEquals(SearchAddressActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject row = server.find("addresses", "consignee", "赵六");
		// Reads as user id, province, city and district ids, then the street and phone typed
		// above.
		assertEquals("1 3 8 18 深南大道6号 13700000006", row.getInt("user_id") + " " + row.getInt("province") + " "
				+ row.getInt("city") + " " + row.getInt("district") + " " + row.getString("address") + " "
				+ row.getString("mobile"));
		// Both cropped photos reach the server as base64 JPEG data URIs.
		assertTrue(row.getString("id_card_photo1").startsWith("data:image/jpeg;base64,"));
		assertTrue(row.getString("id_card_photo2").startsWith("data:image/jpeg;base64,"));
		// the saved photo stays in the app's own folder
		assertTrue(new File(add.getExternalFilesDir("myidcard"), "idcard.jpg").isFile());

		// a later add screen starts without those photos
		AddNewAddressActivity next = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
		((EditText) next.findViewById(R.id.ed_consigneeName)).setText("孙七");
		((EditText) next.findViewById(R.id.ed_consigneePhone)).setText("13700000007");
		((EditText) next.findViewById(R.id.ed_Street)).setText("深南大道7号");
		// The second screen picks the same region but takes no photos; its row having no first
		// photo field shows the earlier screen's pictures were not carried over.
		pickRegion(next, 1, 1, 1);
		next.findViewById(R.id.btn_inforCommit).performClick();
		await(() -> server.find("addresses", "consignee", "孙七") != null);
		assertFalse(server.find("addresses", "consignee", "孙七").has("id_card_photo1"));
		// and one that cannot reach the server says so
		System.setProperty("http.proxyPort", "1");
		// A fresh screen committed at once, with the proxy unreachable, ends with the failure
		// toast.
		Robolectric.buildActivity(AddNewAddressActivity.class).setup().get().findViewById(R.id.btn_inforCommit)
				.performClick();
		await(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j69EditAnAddressFromItsRowWithItsRegionIds() throws Exception {
		SearchAddressActivity addresses = fromMine(R.id.btn_address, SearchAddressActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.lv_allAddress);
		await(() -> list.getChildCount() == 2);
		// the first edit of the session: the lookup must have filled the ids before the screen starts
		list.getChildAt(0).findViewById(R.id.tv_edit).performClick();
		// Waiting for the list screen to finish covers the lookup the edit tap starts; the started
		// intent is read only after it.
		await(addresses::isFinishing);
		Intent edit = shadowOf(addresses).getNextStartedActivity();
		// Province, city, zone and address ids, each as a string extra: 3, 7, 15 and 1.
		assertEquals("3 7 15 1", edit.getStringExtra("provinceId") + " " + edit.getStringExtra("cityId") + " "
				+ edit.getStringExtra("zoneId") + " " + edit.getStringExtra("addressId"));

		AddNewAddressActivity form = Robolectric.buildActivity(AddNewAddressActivity.class, edit).setup().get();
		View root = form.getWindow().getDecorView();
		// The form fills name, phone, region text and street from the edit intent's extras.
		assertEquals("李爱丽 13800000001 广东广州天河区 体育西路100号", text(root, R.id.ed_consigneeName) + " "
				+ text(root, R.id.ed_consigneePhone) + " " + text(root, R.id.tv_backContent) + " "
				+ text(root, R.id.ed_Street));
		((EditText) form.findViewById(R.id.ed_Street)).setText("体育东路1号");
		form.findViewById(R.id.btn_inforCommit).performClick();
		await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The edit changes address 1 in place, keeping the region ids it was opened with.
		JSONObject row = server.find("addresses", "address_id", 1);
		assertEquals("体育东路1号 3 7 15", row.getString("address") + " " + row.getInt("province") + " "
				+ row.getInt("city") + " " + row.getInt("district"));
		assertEquals(3, server.table("addresses").size());
	}

	@Test
	public void j70RegionPickerRefusesIncompleteChoices() throws Exception {
		// Adds a province under parent 1 with no cities and a city under parent 4 with no
		// districts, for the empty-choice checks below.
		server.insert("regions", "region_id", new JSONObject("{region_name:台湾,parent_id:1,region_type:1}"));
		server.insert("regions", "region_id", new JSONObject("{region_name:开封,parent_id:4,region_type:2}"));
		AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
		MyCityActivity picker = openPicker(add);
		// Each picker button refuses, with its own toast, until the one before it has a choice; OK
		// refuses an incomplete choice.
		picker.findViewById(R.id.btn_city).performClick();
		assertEquals("省份为空，请先选择省份！", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.btn_zone).performClick();
		assertEquals("请先选择相应城市！", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("请填充完全", ShadowToast.getTextOfLatestToast());
		// a province without cities, and a city without districts, leave those choices empty
		choose(picker, R.id.btn_province, 3);
		assertEquals("", text(picker.getWindow().getDecorView(), R.id.btn_city));
		choose(picker, R.id.btn_province, 2);
		choose(picker, R.id.btn_city, 2);
		assertEquals("", text(picker.getWindow().getDecorView(), R.id.btn_zone));
		// a province alone shows its first city but leaves the zone to choose
		choose(picker, R.id.btn_province, 0);
		assertEquals("杭州", text(picker.getWindow().getDecorView(), R.id.btn_city));
		ShadowToast.reset();
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("请填充完全", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		choose(picker, R.id.btn_city, 0);
		choose(picker, R.id.btn_zone, 1);
		picker.findViewById(R.id.btn_sure).performClick();
		// Names come back as string extras and ids as int extras; rows 0, 0 and 1 give ids 2, 5
		// and 12.
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("浙江杭州上城区 2 5 12", result.getStringExtra("provinceName") + result.getStringExtra("cityName")
				+ result.getStringExtra("zoneName") + " " + result.getIntExtra("provinceId", -1) + " "
				+ result.getIntExtra("cityId", -1) + " " + result.getIntExtra("zoneId", -1));
		// The picker's result is handed to the add screen by hand, matched to the intent it
		// started for a result.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		assertEquals("浙江杭州上城区", text(add.getWindow().getDecorView(), R.id.tv_backContent));
	}

	@Test
	public void j71CouponsInFourTabsByState() throws Exception {
		CurponActivity coupons = fromMine(R.id.btn_discount, CurponActivity.class);
		// Parallel arrays by page index: page 0 lists all four coupons, which pages 1 to 3 split
		// as 2, 1 and 1.
		int[] tabs = { R.id.btn_AllCurpon, R.id.btn_NeverCurpon, R.id.btn_UsedCurpon, R.id.btn_BeyondCurpon };
		int[] labels = { R.id.btn_AllCurpon_tv, R.id.btn_NeverCurpon_tv, R.id.btn_UsedCurpon_tv, R.id.btn_BeyondCurpon_tv };
		String[] names = { "名品满300减30", "名品满300减30", "母婴满200减20", "数码满1000减100" };
		int[] counts = { 4, 2, 1, 1 };
		// Pages go from 3 down to 0; after each tap the chosen label is white and the next label,
		// wrapping from 3 to 0, is black.
		for (int i = 3; i >= 0; i--) {
			coupons.findViewById(tabs[i]).performClick();
			ExpandableListView list = couponList(coupons, i);
			// Each page loads its coupons by a request once its view exists, so the group count is
			// polled before it is checked exactly.
			await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
			assertEquals(counts[i], list.getExpandableListAdapter().getGroupCount());
			// Group and child views are asked of the adapter directly, with no layout pass of the
			// list.
			View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
			assertEquals(names[i], text(group, R.id.group_curpon_name));
			assertEquals(0xFFFFFFFF, ((TextView) coupons.findViewById(labels[i])).getCurrentTextColor());
			assertEquals(0xFF000000, ((TextView) coupons.findViewById(labels[(i + 1) % 4])).getCurrentTextColor());
		}
		// the first coupon's brands and categories
		ExpandableListView all = couponList(coupons, 0);
		// The first coupon's child holds two grids: two entries in the first, one in the second.
		View child = all.getExpandableListAdapter().getChildView(0, 0, true, null, all);
		assertEquals(2, ((GridView) child.findViewById(R.id.myGridview1)).getAdapter().getCount());
		assertEquals(1, ((GridView) child.findViewById(R.id.myGridview2)).getAdapter().getCount());
		// the view handed back for another coupon shows that coupon's brands and categories
		View fresh = all.getExpandableListAdapter().getChildView(3, 0, true, null, all);
		View reused = all.getExpandableListAdapter().getChildView(3, 0, true, child, all);
		for (int grid : new int[] { R.id.myGridview1, R.id.myGridview2 }) {
			assertEquals(((GridView) fresh.findViewById(grid)).getAdapter().getCount(),
					((GridView) reused.findViewById(grid)).getAdapter().getCount());
		}
	}

	@Test
	public void j71ACouponListThatFailsToLoadSaysSo() throws Exception {
		// With the proxy unreachable the coupon load fails; a failure toast must show and the
		// loading dialog be closed.
		System.setProperty("http.proxyPort", "1");
		fromMine(R.id.btn_discount, CurponActivity.class);
		await(() -> ShadowToast.showedToast("加载失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j72CollectionOpensAddsToCartAndCancels() throws Exception {
		MyCollectionActivity screen = fromMine(R.id.btn_collection, MyCollectionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_myCollection);
		await(() -> list.getChildCount() == 3);
		// newest first: goods 3 (today sale 1003), 601 (global sale 1201), 102 (plain goods)
		shadowOf(list).performItemClick(0);
		Intent sale = shadowOf(screen).getNextStartedActivity();
		assertEquals(TodaySaleDetailsActivity.class.getName() + " 1003",
				sale.getComponent().getClassName() + " " + sale.getStringExtra("Group_id"));
		shadowOf(list).performItemClick(2);
		Intent goods = shadowOf(screen).getNextStartedActivity();
		assertEquals(FamousProductDetail.class.getName() + " 102",
				goods.getComponent().getClassName() + " " + goods.getStringExtra("good_id"));

		// The toast count is kept so each add-to-cart wait tells its own toast from the earlier
		// ones, as both adds may show the same text.
		int toasts = ShadowToast.shownToastCount();
		// a row view that showed another row before acts on the goods it shows now
		View recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		recycled.findViewById(R.id.button2).performClick();
		await(() -> cartLine(102) != null && ShadowToast.shownToastCount() == toasts + 1);
		// A plain goods line has rec_type 0, g_id 0 and quantity 1; the global sale line below has
		// rec_type 2 and its sale id 1201 as g_id.
		assertEquals("0 0 1", cartLine(102).getInt("rec_type") + " " + cartLine(102).getInt("g_id") + " "
				+ cartLine(102).getInt("goods_number"));
		list.getChildAt(1).findViewById(R.id.button2).performClick();
		await(() -> cartLine(601) != null && ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("2 1201", cartLine(601).getInt("rec_type") + " " + cartLine(601).getInt("g_id"));
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

		// Cancelling row 0 must drop goods 3 from user 1's collection both in the list and in the
		// server table.
		list.getChildAt(0).findViewById(R.id.btn_cancleCollection).performClick();
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		for (JSONObject row : server.table("collections")) {
			assertFalse(row.getInt("user_id") == 1 && row.getInt("goods_id") == 3);
		}
	}

	/** Logs alice in and opens a screen by the Mine page's button. */
	private static <T extends Activity> T fromMine(int button, Class<T> type) {
		logIn("1", "alice", "secret1");
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(button).performClick();
		// The started intent's target is checked before it builds the screen, so the caller gets
		// the activity type it asked for.
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(View root, int id) {
		// The cast needs id to name a TextView or a subclass such as EditText or Button.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The region picker the add screen starts for its result, with the regions loaded. */
	private static MyCityActivity openPicker(AddNewAddressActivity add) throws Exception {
		add.findViewById(R.id.relative_zone).performClick();
		// peek leaves the intent queued, so pickRegion can still take it with
		// getNextStartedActivityForResult when it hands the result back.
		Intent intent = shadowOf(add).peekNextStartedActivityForResult().intent;
		MyCityActivity picker = Robolectric.buildActivity(MyCityActivity.class, intent).setup().get();
		// Right after setup the latest dialog is the picker's loading dialog; its closing marks
		// the regions answer as handled.
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		return picker;
	}

	/** Opens one of the picker's lists by its button and taps a row. */
	private static void choose(MyCityActivity picker, int button, int row) {
		picker.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The row list is the first child of the dialog's content view; tapping a row must also
		// close the dialog.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).performItemClick(row);
		assertFalse(dialog.isShowing());
	}

	/** Province, city and zone by their rows in the picker, answered back to the add screen. */
	private static void pickRegion(AddNewAddressActivity add, int province, int city, int zone) throws Exception {
		MyCityActivity picker = openPicker(add);
		choose(picker, R.id.btn_province, province);
		choose(picker, R.id.btn_city, city);
		choose(picker, R.id.btn_zone, zone);
		picker.findViewById(R.id.btn_sure).performClick();
		ShadowActivity shadow = shadowOf(add);
		// The picker's result intent is delivered as the answer to the request the add screen
		// started.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
	}

	/** One ID card side: the popup's choice, its answer (camera or gallery), then the crop's picture. */
	private static void photo(AddNewAddressActivity add, int side, int choice, Intent answer) {
		add.findViewById(side).performClick();
		// Tapping the side shows a popup window; the chosen button is found in its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice)
				.performClick();
		ShadowActivity shadow = shadowOf(add);
		Intent source = shadow.getNextStartedActivityForResult().intent;
		// A null answer means the camera was chosen, anything else the gallery.
		assertEquals(answer == null ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, source.getAction());
		shadow.receiveResult(source, Activity.RESULT_OK, answer);
		// After the source's answer the form starts a crop, answered here with a 150 by 150 bitmap
		// in the data extra.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
	}

	private ExpandableListView couponList(CurponActivity coupons, int page) throws Exception {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so a
		// page's fragment is found only once the pager has created it.
		await(() -> page(coupons, page) != null && page(coupons, page).getView() != null);
		return (ExpandableListView) page(coupons, page).getView().findViewById(R.id.lv_mycurpon);
	}

	private static Fragment page(FragmentActivity activity, int page) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpCurpon + ":" + page);
	}

	private JSONObject cartLine(int goodsId) {
		for (JSONObject row : server.table("carts")) {
			// optInt gives 0 for a missing field, so such a row never matches user 1; null means
			// the goods is not in user 1's cart.
			if (row.optInt("user_id") == 1 && row.optInt("goods_id") == goodsId) {
				return row;
			}
		}
		return null;
	}
}
