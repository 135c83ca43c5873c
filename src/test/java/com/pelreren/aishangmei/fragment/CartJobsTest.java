/*
 * Robolectric tests run the cart screen for users logged in with known cart rows, and check its
 * totals, its edit and delete flow, settling, and where a row leads. The static helpers open the
 * cart and wait for it, lay the list out to reach real row views, and tap settle. settle returns
 * the settle intent, or null when only a toast came. cartDels counts delete requests from the
 * network log, so a test can prove a delete was not sent twice. Several tests log in, open a cart
 * with two rows, act, then poll the server's tables or the views until the asynchronous answers
 * land.
 */
package com.pelreren.aishangmei.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.cart.SettleAccountActivity;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.testing.ShopTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J59-J62: the cart (CarActivity with CartFragment) against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends ShopTest {

	/** Opens the cart and waits for its list (rows > 0) or its empty view. */
	static Activity openCart(int rows) throws Exception {
		// setup takes the activity through create, start and resume, so the cart's first load has
		// already been sent.
		Activity cart = Robolectric.buildActivity(CarActivity.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.cart_goods_listview);
		// A count of 0 means waiting for the empty layout; any other count waits for that many
		// adapter rows and a visible list layout.
		await(() -> rows == 0 ? cart.findViewById(R.id.cart_layout2).getVisibility() == View.VISIBLE
				: list.getAdapter().getCount() == rows && cart.findViewById(R.id.cart_layout1).isShown());
		return cart;
	}

	static View row(Activity cart, int position) {
		ListView list = (ListView) cart.findViewById(R.id.cart_goods_listview);
		// The list is measured and laid out by hand so it creates its child views. The 2000-pixel
		// height fits every row, so getChildAt matches the adapter position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps settle and waits until it opens the settle screen or toasts. */
	static Intent settle(Activity cart) throws Exception {
		// The toast count is taken before the tap, so only a toast shown by this settle ends the
		// wait.
		int toasts = ShadowToast.shownToastCount();
		cart.findViewById(R.id.cart_goods_buy_lin).performClick();
		// peekNextStartedActivity leaves the intent queued. When only a toast came,
		// getNextStartedActivity returns null.
		await(() -> shadowOf(cart).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		return shadowOf(cart).getNextStartedActivity();
	}

	private int cartDels(String recId) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Network-Dedug")) {
			// A log line counts only when it names both the cart_del call and this row's rec_id.
			n += item.msg.contains("fun=cart_del") && item.msg.contains("rec_id=" + recId) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void j59CartListsTotalAndQuantity() throws Exception {
		// Alice's cart holds two rows totalling 837.0.
		MyApplication app = logIn("1", "alice", "secret1");
		Activity cart = openCart(2);
		assertEquals("￥837.0", text(cart, R.id.fee));
		assertEquals(2, app.getBuyNum());
		View first = row(cart, 0);
		assertEquals("安雅 法式碎花半身裙", ((TextView) first.findViewById(R.id.cart_product_title)).getText().toString());
		// One add raises row 0 to 2, and the total rises to 1196.0, so that row's unit price is
		// 1196 − 837 = 359.
		first.findViewById(R.id.cart_product_add).performClick();
		assertEquals("2", ((TextView) first.findViewById(R.id.cart_product_number)).getText().toString());
		assertEquals("￥1196.0", text(cart, R.id.fee));
		first.findViewById(R.id.cart_product_del).performClick();
		// Two taps on minus from 2 leave 1, so the quantity stops at 1 and the total returns to
		// 837.0.
		first.findViewById(R.id.cart_product_del).performClick();
		assertEquals("1", ((TextView) first.findViewById(R.id.cart_product_number)).getText().toString());
		assertEquals("￥837.0", text(cart, R.id.fee));
		// a reload on its way has emptied the rows, and the list lays out without them
		synchronized (server) {
			comeBack(cart, null);
			row(cart, 0);
			assertEquals(0, ((ListView) cart.findViewById(R.id.cart_goods_listview)).getCount());
		}

		// Dave's cart is empty, so the empty view shows its own message.
		logIn("4", "dave@example.com", "secret4");
		Activity empty = openCart(0);
		assertEquals("您的购物车是空的，快去选购吧", text(empty, R.id.cart_alert));
	}

	@Test
	public void j59LoggedOutCartAsksForLogin() throws Exception {
		// With no login, the empty view shows at once with the login prompt, and no wait is
		// needed.
		Activity cart = Robolectric.buildActivity(CarActivity.class).setup().get();
		assertTrue(cart.findViewById(R.id.cart_layout2).isShown());
		assertEquals("亲，你还没有登录请先登录哦！", text(cart, R.id.cart_alert));
		cart.findViewById(R.id.cart_stroll_lin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		cart.findViewById(R.id.cart_back_bt).performClick();
		assertTrue(cart.isFinishing());
	}

	@Test
	public void j60DeleteRowsThenClearCart() throws Exception {
		logIn("1", "alice", "secret1");
		Activity cart = openCart(2);
		// In edit mode, the row's delete mark queues the row and confirm sends the delete; the
		// first row is rec_id 1.
		cart.findViewById(R.id.edit).performClick();
		row(cart, 0).findViewById(R.id.cart_item_delect_img).performClick();
		cart.findViewById(R.id.confirm).performClick();
		await(() -> server.find("carts", "rec_id", 1) == null);
		ListView list = (ListView) cart.findViewById(R.id.cart_goods_listview);
		await(() -> list.getAdapter().getCount() == 1 && !ShadowAlertDialog.getLatestDialog().isShowing());
		// What remains is the other row: 837 − 359 = 478.
		assertEquals("￥478.0", text(cart, R.id.fee));
		// a later confirm sends no delete again for the row already gone
		cart.findViewById(R.id.edit).performClick();
		cart.findViewById(R.id.confirm).performClick();
		await(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		// Exactly one cart_del naming rec_id 1 is in the log.
		assertEquals(1, cartDels("1"));

		cart.findViewById(R.id.edit).performClick();
		// In edit mode this button clears the whole cart after the positive answer in the dialog.
		cart.findViewById(R.id.cart_buttom_tv).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the list is emptied at once, so an earlier reload can show the empty view before clear_cart is answered
		await(() -> server.table("carts").stream().noneMatch(r -> r.optInt("user_id") == 1));
		await(() -> cart.findViewById(R.id.cart_layout2).isShown());
		assertEquals("您的购物车是空的，快去选购吧", text(cart, R.id.cart_alert));
	}

	@Test
	public void j61SettleSendsQuantitiesAndOpensSettle() throws Exception {
		logIn("1", "alice", "secret1");
		Activity cart = openCart(2);
		// Row 1 is rec_id 2 with 2 units and a subtotal of 478. One add makes 3 units, and the
		// total becomes 837 + 239 = 1076.
		row(cart, 1).findViewById(R.id.cart_product_add).performClick();
		Intent settle = settle(cart);
		assertEquals(SettleAccountActivity.class.getName(), settle.getComponent().getClassName());
		assertEquals(1076f, settle.getFloatExtra("total", 0), 0.001);
		assertEquals(1, settle.getIntExtra("delivery_id", 0));
		assertEquals(3, server.find("carts", "rec_id", 2).optInt("goods_number"));
	}

	@Test
	public void j61MixedPlacesRefusedThenSettleAfterDelete() throws Exception {
		logIn("2", "bob", "secret2");
		Activity cart = openCart(2);
		// Bob's two rows ship from different places, so settle only toasts and starts nothing.
		assertEquals(null, settle(cart));
		assertEquals("产品不是同一个发货地点", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.edit).performClick();
		row(cart, 0).findViewById(R.id.cart_item_delect_img).performClick();
		// Deleting row 0 removes rec_id 3, leaving rows from a single place.
		cart.findViewById(R.id.confirm).performClick();
		ListView list = (ListView) cart.findViewById(R.id.cart_goods_listview);
		await(() -> list.getAdapter().getCount() == 1 && !ShadowAlertDialog.getLatestDialog().isShowing());
		// the reload sent beside the delete may answer last: let every reload come back first
		Thread.sleep(500);
		await(() -> list.getAdapter().getCount() == 1);
		Intent settle = settle(cart);
		assertEquals(SettleAccountActivity.class.getName(), settle.getComponent().getClassName());
		// The deleted row is gone from the server before settling succeeds.
		assertEquals(null, server.find("carts", "rec_id", 3));
		assertEquals(1, settle.getIntExtra("delivery_id", 0));
	}

	@Test
	public void j62RowOpensItsProductScreen() throws Exception {
		logIn("1", "alice", "secret1");
		Activity cart = openCart(2);
		// Row 0 opens the goods screen with good_id 101, while row 1 opens the sale detail with
		// Group_id 1001.
		row(cart, 0).findViewById(R.id.buy_cart_item).performClick();
		Intent goods = shadowOf(cart).getNextStartedActivity();
		assertEquals(FamousProductDetail.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("good_id"));
		row(cart, 1).findViewById(R.id.buy_cart_item).performClick();
		Intent sale = shadowOf(cart).getNextStartedActivity();
		assertEquals(TodaySaleDetailsActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals("1001", sale.getStringExtra("Group_id"));
	}
}
