/*
 * Loads the orders of type already_recive for the id held by User and shows them in an expandable
 * list. onCreateView inflates the layout, binds a MyExpandAdapter over the shared waitPayList,
 * then calls initLoadData, which sends an asynchronous GET carrying that id. On success the JSON
 * "val" array becomes MyWaitPay objects, each holding its own MyGoods list. They are appended to
 * waitPayList, handed to the adapter and refreshed, and expandView then opens one group per parsed
 * order.
 */
package com.pelreren.aishangmei.activity.orderfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.aishangwo.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.adapter.MyExpandAdapter;
import com.pelreren.aishangmei.adapter.MyWaitPayAdapter;
import com.pelreren.aishangmei.beans.MyGoods;
import com.pelreren.aishangmei.beans.MyWaitPay;
import com.pelreren.aishangmei.beans.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOrderFragment extends Fragment {
	private MyExpandAdapter expandAdapter;
	private MyWaitPayAdapter adapter;
	private HttpUtils httpUtils;
	private static final String URL_ORDER_LIST = "http://shop.example/mapi.php?fun=order_list&user_id=%s&type=already_recive";
	/**
	 * Read once from the User singleton when the fragment object is constructed, so this instance
	 * never sees a later change of id.
	 */
	private String User_Id = User.getInstance().getId();
	private List<MyWaitPay> waitPayList;
	/**
	 * Never assigned here, so the adapter is built with null as its third argument; each order's
	 * goods travel through MyWaitPay.setGoodList instead.
	 */
	private List<MyGoods> goodsList;
	private ListView lvWaitPay;
	private ExpandableListView expandableListView;
	MyWaitPay myWaitPay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waitpay, container,
				false);
		httpUtils = new HttpUtils();
		// Created before the adapter so the adapter and the response callback work on the same
		// list object; each newly created view starts empty.
		waitPayList = new ArrayList<MyWaitPay>();
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.lv_waitPay);
		expandAdapter = new MyExpandAdapter(getActivity(), waitPayList,
				goodsList);
		expandableListView.setAdapter(expandAdapter);
		// Passing null hides the default expand/collapse arrow.
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);// 取消列表之间的分隔线
		// Must follow setAdapter, because the response callback uses both expandAdapter and
		// expandableListView.
		initLoadData();
		return view;
	}

	/**
	 * Expands group indexes 0 through size-1; with 3 parsed orders it calls expandGroup(0), (1)
	 * and (2). It is only called after the adapter has been notified.
	 */
	private void expandView() {
		for (int i = 0; i < waitPayList.size(); i++) {
			expandableListView.expandGroup(i);// 展开分组
		}
	}

	private void initLoadData() {
		httpUtils.configHttpCacheSize(0); // 设置HTTP缓存大小为0
		httpUtils.configCurrentHttpCacheExpiry(1000); // 设置该请求的缓存时间为1秒
		// %s takes User_Id, e.g. id 42 gives ...user_id=42&type=already_recive; the request is
		// asynchronous, so onCreateView returns before any order arrives.
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_ORDER_LIST, User_Id),
				new RequestCallBack<String>() {
					// Network errors are dropped: the list stays as it was and the user sees no
					// message.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.e("Payresult", result);
						try {
							// Any missing key or wrong type in an order or goods object throws
							// JSONException and ends parsing at that point.
							JSONObject val = new JSONObject(result);
							JSONArray array = val.getJSONArray("val");
							for (int j = 0; j < array.length(); j++) {
								MyWaitPay myWaitPay = new MyWaitPay();
								List<MyGoods> gList = new ArrayList<MyGoods>();
								JSONObject orderObj = array.getJSONObject(j);
								myWaitPay.setOrder_id(orderObj
										.getInt("order_id"));
								myWaitPay.setOrder_sn(orderObj
										.getString("order_sn"));
								myWaitPay.setAdd_time(orderObj
										.getInt("add_time"));
								myWaitPay.setOrder_status(orderObj
										.getString("order_status"));
								myWaitPay.setPay_status(orderObj
										.getString("pay_status"));
								myWaitPay.setTotal_price(orderObj
										.getDouble("total_price"));
								JSONArray arrayGoods = orderObj
										.getJSONArray("goods_list");
								Log.e("gList.arrayGoods.length()()",
										arrayGoods.length() + "");
								for (int x = 0; x < arrayGoods.length(); x++) {
									JSONObject goods = arrayGoods
											.getJSONObject(x);
									MyGoods myGoods = new MyGoods();
									myGoods.setGoods_id(goods
											.getInt("goods_id"));
									myGoods.setGoods_name(goods
											.getString("goods_name"));
									myGoods.setGoods_sn(goods
											.getString("goods_sn"));
									myGoods.setMarket_price(goods
											.getDouble("market_price"));
									myGoods.setGoods_price(goods
											.getDouble("goods_price"));
									myGoods.setGoods_number(goods
											.getInt("goods_number"));
									myGoods.setGoods_img(goods
											.getString("goods_img"));
									myGoods.setApp_goods_img(goods
											.getString("app_goods_img"));
									myGoods.setSubtotal(goods
											.getDouble("subtotal"));
									gList.add(myGoods);
								}
								myWaitPay.setGoodList(gList);
								Log.e("gList.size()", gList.size() + "");
								// Orders are appended. If the third order fails to parse, the
								// first two stay in waitPayList, but the adapter is not refreshed,
								// because the catch skips the steps below.
								waitPayList.add(myWaitPay);
							}

							expandAdapter.setGroupList(waitPayList);
							expandAdapter.notifyDataSetChanged();
							expandView();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
