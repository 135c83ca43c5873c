/*
 * Loads one order for the signed-in user and shows its number, time, consignee, street, goods list
 * and a province-city-district line. onCreate reads the order id and paid state from a "bundle"
 * extra, shows a spinner and sends the detail request. When that succeeds, it fills myOrderDeatial
 * and goodsList, then asks for the region list. The region list is split by region_type and
 * matched against the order's ids to build the place names. The pay button hands the collected
 * fields to MyPayActivity. Cancel sends order_sn, which exists only after the detail response, and
 * on success goes back to MyOrderActivity.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.adapter.MyGoodsAdapter;
import com.pelreren.aishangmei.beans.MyGoods;
import com.pelreren.aishangmei.beans.MyOrderDeatial;
import com.pelreren.aishangmei.beans.Status;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.MyListView;
import com.pelreren.aishangmei.mytestbean.CityInfo;
import com.pelreren.aishangmei.mytestbean.CityNameInfo;
import com.pelreren.aishangmei.mytestbean.CityZoneInfo;
import com.pelreren.aishangmei.mytestbean.ProvinceCityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDeatialActivity extends Activity implements
		View.OnClickListener {

	private int position = 0;
	/**
	 * Read once when the activity object is created, and used in both the detail and cancel URLs.
	 */
	private String User_id = User.getInstance().getId();
	private String myAddress;
	private String name;
	/**
	 * Filled by the two network callbacks. Until those responses arrive, the pay button and cancel
	 * request see these as null.
	 */
	private String newStreet, StrName, StrMobile, Totalfee, order_sn,
			provinceName, cityName, zoneName, newAddress;
	private List<MyOrderDeatial> orderDeatialList;
	private TextView tvOrderId, tvOrderDate, tvOrderAddress, tvOrderStreet,
			tvOrderName, tvOrderStatus, tvCancleOrder;
	private MyListView listView;

	private BitmapUtils bitmapUtils;
	private ListView lvGoods;
	// 存放商品的集合
	private List<MyGoods> goodsList;
	/**
	 * Assigned only when the detail request succeeds. initCityData reads its region ids, so it
	 * must not run before that.
	 */
	MyOrderDeatial myOrderDeatial;

	private MyGoodsAdapter adapter;
	private LinearLayout imBack;
	private Button btnMustPay;
	private ProgressDialog dialog;

	private HttpUtils httpUtils;
	private String orderId;

	// 请求地址
	private static final String URL_DEATIAL = "http://www.shop.example/mapi.php?fun=order_detail&user_id=%s&order_id=%s";
	// 获取市区县
	private static final String URL_City = "http://www.shop.example/mapi.php?fun=region";
	// 取消订单
	private static final String Cancle_Order = "http://www.shop.example/mapi.php?fun=order_change&user_id=%s&order_sn=%s&type=cancel_order";

	/**
	 * cityList holds every region returned. The other three hold its type 1, 2 and 3 entries for
	 * matching.
	 */
	private List<CityInfo> cityList;
	private List<ProvinceCityInfo> provinceList;
	private List<CityNameInfo> cityNameList;
	private List<CityZoneInfo> cityZoneList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdeatial);
		// One HttpUtils instance serves the detail, region and cancel requests.
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		// 初始化信息集合
		orderDeatialList = new ArrayList<MyOrderDeatial>();
		goodsList = new ArrayList<MyGoods>();
		cityList = new ArrayList<CityInfo>();
		provinceList = new ArrayList<ProvinceCityInfo>();
		cityNameList = new ArrayList<CityNameInfo>();
		cityZoneList = new ArrayList<CityZoneInfo>();
		// The adapter keeps the goodsList reference. Later adds to that list appear once
		// notifyDataSetChanged is called.
		adapter = new MyGoodsAdapter(this, goodsList, bitmapUtils);

		// Runs after the adapter exists, because initUI attaches it to the goods list view.
		initUI();

		// 添加弹出层
		dialog = new ProgressDialog(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("努力加载中。。。");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();

		Intent data = getIntent();
		// The caller puts a Bundle under "bundle"; its "id" of 1 marks an unpaid order and
		// "orderId" names the order.
		Bundle bundle = (Bundle) data.getExtras().get("bundle");
		// 1是待付款,
		if (bundle.getInt("id") == 1) {
			btnMustPay.setVisibility(View.VISIBLE);
			tvOrderStatus.setText("未付款");
			tvOrderStatus.setTextColor(Color.parseColor("#FF3030"));
		}
		// 其他为已付款
		else {
			tvOrderStatus.setText("已付款");
			tvOrderStatus.setTextColor(Color.parseColor("#FF3030"));
			// Paid orders hide both the pay button and the cancel link.
			btnMustPay.setVisibility(View.INVISIBLE);
			tvCancleOrder.setVisibility(View.INVISIBLE);
		}
		// Used in the detail URL and passed on to MyPayActivity.
		orderId = bundle.getString("orderId");
		
		// Sets the image defaults before any goods rows load their pictures.
		initBitMapUtils();
		initLoadData();
	}
	
	private void initCityData() {
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_City,  new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resuString = responseInfo.result;
				try {
					// Expects {"val":[{region_id, region_name, parent_id, region_type}, ...]}.
					JSONArray array = new JSONObject(resuString).getJSONArray("val");
					for (int i = 0; i < array.length(); i++) {
						CityInfo cityInfo = new CityInfo();
						JSONObject obj = array.getJSONObject(i);
						cityInfo.setRegion_id(obj.getInt("region_id"));
						cityInfo.setRegion_name(obj.getString("region_name"));
						cityInfo.setParent_id(obj.getInt("parent_id"));
						cityInfo.setRegion_type(obj.getInt("region_type"));
						cityList.add(cityInfo);
					}
					// Type 1 becomes a province, type 2 a city and type 3 a district. Entries of
					// any other type are dropped.
					for (int i = 0; i < cityList.size(); i++) {
						if(cityList.get(i).getRegion_type() == 1) {
							ProvinceCityInfo provinceCityInfo = new ProvinceCityInfo();
							provinceCityInfo.setRegion_id(cityList.get(i).getRegion_id());
							provinceCityInfo.setRegion_name(cityList.get(i).getRegion_name());
							provinceList.add(provinceCityInfo);
						} else if (cityList.get(i).getRegion_type() == 2) {
							CityNameInfo cityNameInfo = new CityNameInfo();
							cityNameInfo.setRegion_id(cityList.get(i).getRegion_id());
							cityNameInfo.setRegion_name(cityList.get(i).getRegion_name());
							cityNameInfo.setParent_id(cityList.get(i).getParent_id());
							cityNameList.add(cityNameInfo);
						} else if (cityList.get(i).getRegion_type() == 3) {
							CityZoneInfo cityZoneInfo = new CityZoneInfo();
							cityZoneInfo.setRegion_id(cityList.get(i).getRegion_id());
							cityZoneInfo.setRegion_name(cityList.get(i).getRegion_name());
							cityZoneInfo.setParent_id(cityList.get(i).getParent_id());
							cityZoneList.add(cityZoneInfo);
						}
					}
					// A linear scan in which the last match wins. If no id matches, provinceName
					// keeps its earlier value. The two loops below work the same way for city and
					// district.
					for (int i = 0; i < provinceList.size(); i++) {
						if(myOrderDeatial.getProvince() == provinceList.get(i).getRegion_id()) {
							provinceName = provinceList.get(i).getRegion_name();
						}
					}
					for (int i = 0; i < cityNameList.size(); i++) {
						if(myOrderDeatial.getCity() == cityNameList.get(i).getRegion_id()) {
							cityName = cityNameList.get(i).getRegion_name();
						}
					}
					for (int i = 0; i < cityZoneList.size(); i++) {
						if(myOrderDeatial.getDistrict() == cityZoneList.get(i).getRegion_id()) {
							zoneName = cityZoneList.get(i).getRegion_name();
						}
					}
					// The displayed line joins the three names with dashes, for example "A-B-C".
					tvOrderAddress.setText((provinceName + "-" + cityName + "-" + zoneName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A failed region request leaves the address line unset.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

	private void initBitMapUtils() {
		// Caps decoded goods images at 85×85 px and shows the nopic drawable while loading or on
		// failure.
		bitmapUtils.configDefaultBitmapMaxSize(85, 85);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}

	private void initUI() {
		tvOrderId = (TextView) findViewById(R.id.tv_oDId);
		tvOrderDate = (TextView) findViewById(R.id.tv_oDTime);
		tvOrderAddress = (TextView) findViewById(R.id.tv_oDAddress);
		tvOrderStreet = (TextView) findViewById(R.id.tv_oDStreet);
		tvOrderName = (TextView) findViewById(R.id.tv_oDName);
		// The view is a MyListView, held through the ListView field.
		lvGoods = (MyListView) findViewById(R.id.lv_oDList);
		tvOrderStatus = (TextView) findViewById(R.id.tv_oDStatus);
		imBack = (LinearLayout) findViewById(R.id.image_back);
		tvCancleOrder = (TextView) findViewById(R.id.tv_cancleOrder);
		lvGoods.setAdapter(adapter);
		btnMustPay = (Button) findViewById(R.id.tv_mustPay);

		imBack.setOnClickListener(this);
		btnMustPay.setOnClickListener(this);
		tvCancleOrder.setOnClickListener(this);

	}

	/**
	 * 加载数据
	 */
	private void initLoadData() {
		// 发送get请求
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_DEATIAL, User_id,
				orderId), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;

				try {
					// Expects {"val":{order fields..., "goods_list":[...]}}.
					JSONObject obj = new JSONObject(result)
							.getJSONObject("val");
					myOrderDeatial = new MyOrderDeatial();
					myOrderDeatial.setOrder_id(obj.getInt("order_id"));
					myOrderDeatial.setOrder_sn(obj.getString("order_sn"));
					myOrderDeatial.setFormated_add_time(obj
							.getString("formated_add_time"));
					myOrderDeatial.setProvince(obj.getInt("province"));
					myOrderDeatial.setCity(obj.getInt("city"));
					myOrderDeatial.setDistrict(obj.getInt("district"));
					myOrderDeatial.setAddress(obj.getString("address"));
					myOrderDeatial.setConsignee(obj.getString("consignee"));
					myOrderDeatial.setMobile(obj.getString("mobile"));
					myOrderDeatial.setTotal_fee(obj.getString("total_fee"));
					JSONArray array = obj.getJSONArray("goods_list");

					// Each goods entry is parsed into a MyGoods and appended to the list the
					// adapter shows.
					for (int i = 0; i < array.length(); i++) {
						MyGoods myGoods = new MyGoods();
						JSONObject obj2 = array.getJSONObject(i);
						myGoods.setGoods_id(obj2.getInt("goods_id"));
						myGoods.setGoods_name(obj2.getString("goods_name"));
						myGoods.setGoods_sn(obj2.getString("goods_sn"));
						myGoods.setMarket_price(obj2.getDouble("market_price"));
						myGoods.setGoods_price(obj2.getDouble("goods_price"));
						myGoods.setGoods_number(obj2.getInt("goods_number"));
						myGoods.setGoods_img(obj2.getString("goods_img"));
						myGoods.setApp_goods_img(obj2
								.getString("app_goods_img"));
						myGoods.setSubtotal(obj2.getDouble("subtotal"));
						goodsList.add(myGoods);
					}
					// Refreshes the goods rows, then removes the loading spinner.
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					Log.e("goodsName", goodsList.get(0).getGoods_name());
					String.valueOf(myOrderDeatial.getProvince());
					String.valueOf(myOrderDeatial.getCity());
					String.valueOf(myOrderDeatial.getDistrict());
					tvOrderId.setText("订单编号:"
							+ myOrderDeatial.getOrder_sn());
					tvOrderDate.setText(myOrderDeatial.getFormated_add_time());
					// Saved for the cancel request and the pay screen.
					order_sn = myOrderDeatial.getOrder_sn();
					newStreet = myOrderDeatial.getAddress();
					Totalfee = myOrderDeatial.getTotal_fee();
					StrName = myOrderDeatial.getConsignee();
					StrMobile = myOrderDeatial.getMobile();
					tvOrderName.setText(StrName + "  " + StrMobile);
					tvOrderStreet.setText(newStreet);
					// the region names are matched against this order's ids, so they are asked for once it is in
					initCityData();

				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors take the same path as a network failure: close the spinner and
					// show the load-failed toast. That handler does not read its arguments.
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(MyOrderDeatialActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_cancleOrder:
			initCancleOrder();
			break;
		case R.id.tv_mustPay:
			// Builds the pay screen's extras from fields filled by the callbacks. Unlike the
			// displayed line, the address here joins the names and street with no separator.
			name = StrName + "  " + StrMobile;
			myAddress = (provinceName + cityName + zoneName + newStreet);
			Intent intent = new Intent(this, MyPayActivity.class);
			intent.putExtra("name", name);
			Log.e("province", "" + provinceName);
			Log.e("city", "" + cityName);
			Log.e("zone", "" + zoneName);
			Log.e("street", "" + newStreet);
			intent.putExtra("myAddress", myAddress);
			intent.putExtra("orderId", orderId);
			intent.putExtra("Totalfee", Totalfee);
			intent.putExtra("order_sn", order_sn);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends order_sn, which is set only after the detail response has been parsed.
	 */
	private void initCancleOrder() {
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(Cancle_Order, User_id,
				order_sn), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;

				Log.e("msg", "onSuccess");
				try {
					// Expects {"status":{"code":...}}, where code 1 means the cancel succeeded.
					// Any other code shows the failure toast.
					JSONObject SObj = new JSONObject(result)
							.getJSONObject("status");
					Status status = new Status();
					status.setCode(SObj.getInt("code"));
					if (status.getCode() == 1) {
						Toast.makeText(MyOrderDeatialActivity.this, "取消订单成功", Toast.LENGTH_SHORT)
								.show();
						// 取消完成后回到订单列表，列表重新加载
						Intent intentOrder = new Intent(MyOrderDeatialActivity.this, MyOrderActivity.class);
						// CLEAR_TOP removes the activities above an existing MyOrderActivity in
						// the back stack.
						intentOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentOrder);
						MyOrderDeatialActivity.this.finish();
					} else {
						Toast.makeText(MyOrderDeatialActivity.this, "取消订单失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("msg", e.toString());
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures show the same toast as a nonzero status code, and the screen
				// stays open.
				Toast.makeText(MyOrderDeatialActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
