/*
 * Takes user 1 from the cart through settlement, an address pick and placing the order to the pay
 * screen, then checks the order tabs and an order's detail against the shop server's orders table.
 * placeOrder is the shared path: it drives the cart, the settle screen and a pick-mode address
 * list, hands the pick back by hand, and returns the intent meant for MyPayActivity. tab, group
 * and child read pager pages and adapter views directly, without a layout pass. Failure cases
 * point the proxy at port 1, or at a socket that never answers.
 */
package com.pelreren.aishangmei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.cart.SettleAccountActivity;
import com.pelreren.aishangmei.testing.ShopTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

/** Jobs J63-J66: settle, pay, the order lists and an order's detail, against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends ShopTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Searches inside a row or child view, where the Activity overload searches the whole window.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Alice settles her cart, picks her second address and places the order: the MyPayActivity intent. */
	private Intent placeOrder() throws Exception {
		logIn("1", "alice", "secret1");
		Activity cart = Robolectric.buildActivity(CarActivity.class).setup().get();
		ListView rows = (ListView) cart.findViewById(R.id.cart_goods_listview);
		// User 1's cart holds two lines; the count is polled because the cart loads by request.
		await(() -> rows.getAdapter().getCount() == 2);
		cart.findViewById(R.id.cart_goods_buy_lin).performClick();
		await(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Activity settle = Robolectric.buildActivity(SettleAccountActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup().get();
		// 837.0 is the settle total; committing before an address is picked is refused with a
		// toast.
		assertEquals("￥837.0", text(settle, R.id.tv_settleTotal));
		settle.findViewById(R.id.btn_settleCommit).performClick();
		assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());

		settle.findViewById(R.id.linear_settleAddress).performClick();
		Intent pick = shadowOf(settle).getNextStartedActivity();
		// Flag 1 opens the address list in pick mode, where tapping a row finishes it with that
		// address as its result.
		assertEquals(1, pick.getIntExtra("Flag", 0));
		Activity search = Robolectric.buildActivity(SearchAddressActivity.class, pick).setup().get();
		ListView addresses = (ListView) search.findViewById(R.id.lv_allAddress);
		await(() -> addresses.getAdapter().getCount() == 2);
		shadowOf(addresses).performItemClick(1);
		assertTrue(search.isFinishing());
		shadowOf(settle).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("王小明", text(settle, R.id.tv_settleName));
		assertEquals("浙江杭州西湖区文三路200号", text(settle, R.id.tv_settleAddress));

		settle.findViewById(R.id.btn_settleCommit).performClick();
		// Placing the order is a request, so the next started activity is polled; the settle
		// screen finishes once it has started the pay screen.
		await(() -> shadowOf(settle).peekNextStartedActivity() != null);
		assertTrue(settle.isFinishing());
		return shadowOf(settle).getNextStartedActivity();
	}

	private static JSONObject newest(List<JSONObject> orders) {
		// The last row is the newest only while the table keeps insertion order; an empty list
		// throws.
		return orders.get(orders.size() - 1);
	}

	/** The order list of one tab, once its answer is in. */
	private static ExpandableListView tab(FragmentActivity orders, int index, int count) throws Exception {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.vpOrder);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		// Selecting the page has the pager create its fragment; the await lasts until the fragment
		// getItem returns has a view.
		pager.setCurrentItem(index);
		await(() -> pages.getItem(index).getView() != null);
		ExpandableListView list = (ExpandableListView) pages.getItem(index).getView().findViewById(R.id.lv_waitPay);
		// count is the exact group count the tab must reach, not a minimum.
		await(() -> list.getExpandableListAdapter().getGroupCount() == count);
		return list;
	}

	private static View group(ExpandableListView list, int group) {
		return list.getExpandableListAdapter().getGroupView(group, true, null, list);
	}

	private static View child(ExpandableListView list, int group) {
		// Child 0 of the group, built with a new FrameLayout as parent instead of the list.
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, new FrameLayout(list.getContext()));
	}

	@Test
	public void j63SettlePicksAddressAndPlacesOrder() throws Exception {
		// Counting first means the check needs no fixed number of existing orders.
		int before = server.table("orders").size();
		Intent pay = placeOrder();
		assertEquals(MyPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(before + 1, server.table("orders").size());
		JSONObject order = newest(server.table("orders"));
		assertEquals(2, order.optInt("address_id"));
		assertEquals(2, order.getJSONArray("goods_list").length());
		// Placing the order empties user 1's cart on the server.
		assertTrue(server.table("carts").stream().noneMatch(r -> r.optInt("user_id") == 1));
	}

	@Test
	public void j64PayShowsTheOrder() throws Exception {
		Activity pay = Robolectric.buildActivity(MyPayActivity.class, placeOrder()).setup().get();
		assertEquals("王小明", text(pay, R.id.tv_payName));
		assertEquals("浙江杭州西湖区文三路200号", text(pay, R.id.tv_payAddress));
		assertEquals(newest(server.table("orders")).optString("order_sn"), text(pay, R.id.tv_payOrderSn));
		// The pay screen shows the total with two decimals, unlike the settle screen's 837.0.
		assertEquals("￥837.00", text(pay, R.id.tv_payTotal));
		pay.findViewById(R.id.image_back).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void j65FourTabsListTheirOrders() throws Exception {
		logIn("1", "alice", "secret1");
		FragmentActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// no_payment: order 4 (order 5 is cancelled); then ready_delivery 3, ready_recive 2, already_recive 1
		String[] sns = { "0325000004", "0320000003", "0315000002", "0301000001" };
		int[] tabs = { R.id.btn_WaitPay, R.id.btn_WaitFahuo, R.id.btn_waitReceive, R.id.btn_OrderComplete };
		// Pages 3 down to 0 each hold one order; only page 0 shows the unpaid status.
		for (int i = 3; i >= 0; i--) {
			orders.findViewById(tabs[i]).performClick();
			ExpandableListView list = tab(orders, i, 1);
			assertEquals(i, ((ViewPager) orders.findViewById(R.id.vpOrder)).getCurrentItem());
			assertEquals("订单号：" + sns[i], ((TextView) group(list, 0).findViewById(R.id.tv_expandBianHao)).getText().toString());
			assertEquals(i == 0 ? "待付款" : "已付款", ((TextView) group(list, 0).findViewById(R.id.tv_expandWaitPay)).getText().toString());
			ListView goods = (ListView) child(list, 0).findViewById(R.id.myListview);
			assertTrue(goods.getAdapter().getCount() > 1);
		}
		// lists whose requests fail after the screen has gone show nothing
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			Robolectric.buildActivity(MyOrderActivity.class).setup().pause().stop().destroy();
		}
		awaitRequests();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void j66PlacedOrderInUnpaidTabDetailPayAndCancel() throws Exception {
		placeOrder();
		JSONObject placed = newest(server.table("orders"));
		FragmentActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ExpandableListView unpaid = tab(orders, 0, 2);
		// The list shows the order number without its first four characters.
		assertEquals("订单号：" + placed.optString("order_sn").substring(4),
				((TextView) group(unpaid, 0).findViewById(R.id.tv_expandBianHao)).getText().toString());
		View foot = child(unpaid, 0);
		// The placed order's two goods plus one further row in the child's list.
		assertEquals(2 + 1, ((ListView) foot.findViewById(R.id.myListview)).getAdapter().getCount());
		// a child view handed back for the other order shows that order's goods and total
		View reused = unpaid.getExpandableListAdapter().getChildView(1, 0, true, foot, new FrameLayout(orders));
		assertEquals(text(child(unpaid, 1), R.id.tv_expandTotal), text(reused, R.id.tv_expandTotal));
		assertEquals(((ListView) child(unpaid, 1).findViewById(R.id.myListview)).getAdapter().getCount(),
				((ListView) reused.findViewById(R.id.myListview)).getAdapter().getCount());
		foot.findViewById(R.id.btn_expand).performClick();
		Intent open = shadowOf(orders).getNextStartedActivity();

		Activity detail = Robolectric.buildActivity(MyOrderDeatialActivity.class, open).setup().get();
		// Both fields are awaited, as the detail fills them from its answers after setup.
		await(() -> text(detail, R.id.tv_oDAddress).equals("浙江-杭州-西湖区"));
		await(() -> text(detail, R.id.tv_oDId).length() > 0);
		assertEquals("订单编号:" + placed.optString("order_sn"), text(detail, R.id.tv_oDId));
		assertEquals("未付款", text(detail, R.id.tv_oDStatus));
		assertEquals("王小明  13900001111", text(detail, R.id.tv_oDName));
		assertEquals(2, ((ListView) detail.findViewById(R.id.lv_oDList)).getAdapter().getCount());

		detail.findViewById(R.id.tv_mustPay).performClick();
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("浙江杭州西湖区文三路200号", pay.getStringExtra("myAddress"));
		// The total travels to the pay screen as a two-decimal string.
		assertEquals("837.00", pay.getStringExtra("Totalfee"));

		// another order's detail, paid before its answers are in, sends nothing of this order's
		Bundle four = new Bundle();
		four.putString("orderId", "4");
		four.putInt("id", 1);
		// Runs while holding the server object's monitor, so that, per the comment above, the pay
		// tap comes before order 4's answers; the started pay intent must not carry the placed
		// order's number.
		synchronized (server) {
			Activity other = Robolectric.buildActivity(MyOrderDeatialActivity.class,
					new Intent().putExtra("bundle", four)).setup().get();
			other.findViewById(R.id.tv_mustPay).performClick();
			assertNotEquals(placed.optString("order_sn"), shadowOf(other).getNextStartedActivity().getStringExtra("order_sn"));
		}

		// a cancel that cannot reach the server says so and stays; the list comes back once it is done
		System.setProperty("http.proxyPort", "1");
		detail.findViewById(R.id.tv_cancleOrder).performClick();
		await(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed cancel starts no screen and leaves the detail open.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		detail.findViewById(R.id.tv_cancleOrder).performClick();
		await(detail::isFinishing);
		// A successful cancel leaves order_status 2 on the server, finishes the detail and starts
		// the order list with only FLAG_ACTIVITY_CLEAR_TOP set.
		assertEquals(2, server.find("orders", "order_id", placed.optInt("order_id")).optInt("order_status"));
		Intent list = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, list.getFlags());
	}

	@Test
	public void j66ADetailThatFailsToLoadSaysSo() throws Exception {
		logIn("1", "alice", "secret1");
		Bundle bundle = new Bundle();
		bundle.putString("orderId", "6");// bob's: the server answers with an error and no order
		Intent open = new Intent().putExtra("bundle", bundle);
		Robolectric.buildActivity(MyOrderDeatialActivity.class, open).setup();
		await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be closed on an error answer too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Resetting toasts makes the second await see only the second screen's toast.
		ShadowToast.reset();
		// The same detail is opened again with no connection, so both the error answer and the
		// failed request must end in the failure toast.
		System.setProperty("http.proxyPort", "1");
		Robolectric.buildActivity(MyOrderDeatialActivity.class, open).setup();
		await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
