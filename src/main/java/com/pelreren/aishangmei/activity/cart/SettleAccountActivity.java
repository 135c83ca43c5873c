/*
 * Runs the checkout step: it shows the cart total passed in the Intent, lets the user pick a
 * delivery address, and submits the order. onCreate reads the "total" and "delivery_id" extras
 * before building the views. Tapping the address row opens SearchAddressActivity with Flag 1. The
 * chosen address then comes back through onActivityResult and fills addressId. The commit button
 * sends a GET request only once addressId is set. If the response has status code 1, the order
 * fields go on to MyPayActivity and this screen closes; otherwise a toast shows the server's
 * message.
 */
package com.pelreren.aishangmei.activity.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.ui.MyPayActivity;
import com.pelreren.aishangmei.ui.SearchAddressActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算界面：显示购物车合计，选择收货地址，提交订单
 */
public class SettleAccountActivity extends Activity implements View.OnClickListener {
	// 选择收货地址的请求码
	private static final int REQUEST_ADDRESS = 1;
	// 提交订单
	private static final String URL_ORDER_ADD = "http://www.shop.example/mapi.php?fun=order_add&user_id=%s&address_id=%s&delivery_id=%s";

	private LinearLayout imBack;
	private LinearLayout linearAddress;
	private TextView tvName, tvMobile, tvAddress, tvTotal;
	private Button btnCommit;

	private HttpUtils httpUtils;
	/**
	 * Cart total from the "total" extra, 0 if it is absent; it is shown only once, in initUI.
	 */
	private float total;
	/**
	 * From the "delivery_id" extra, 0 if absent; sent unchanged as delivery_id when the order is
	 * submitted.
	 */
	private int deliveryId;
	/**
	 * Stays null until an address result arrives, and the commit button refuses to submit while it
	 * is null.
	 */
	private String addressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settleaccount);
		httpUtils = new HttpUtils();
		// Read before initUI, because initUI writes total into tvTotal; in the other order the
		// screen would show ￥0.0.
		total = getIntent().getFloatExtra("total", 0);
		deliveryId = getIntent().getIntExtra("delivery_id", 0);
		initUI();
	}

	private void initUI() {
		imBack = (LinearLayout) this.findViewById(R.id.image_back);
		linearAddress = (LinearLayout) this.findViewById(R.id.linear_settleAddress);
		tvName = (TextView) this.findViewById(R.id.tv_settleName);
		tvMobile = (TextView) this.findViewById(R.id.tv_settleMobile);
		tvAddress = (TextView) this.findViewById(R.id.tv_settleAddress);
		tvTotal = (TextView) this.findViewById(R.id.tv_settleTotal);
		btnCommit = (Button) this.findViewById(R.id.btn_settleCommit);
		imBack.setOnClickListener(this);
		linearAddress.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// Float concatenation prints Java's default float text, so 128.5f shows as "￥128.5" and
		// 99f as "￥99.0".
		tvTotal.setText("￥" + total);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.linear_settleAddress:
			// 以选择模式打开收货地址列表
			Intent intent = new Intent(this, SearchAddressActivity.class);
			intent.putExtra("Flag", 1);
			// The chosen address comes back in onActivityResult, which accepts it only when the
			// request code matches REQUEST_ADDRESS.
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		case R.id.btn_settleCommit:
			// Without a picked address there is nothing to send as address_id, so the user is
			// asked to choose one first.
			if (addressId == null) {
				Toast.makeText(this, "请先选择收货地址", Toast.LENGTH_SHORT).show();
			} else {
				initOrderAdd();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data leaves the previously shown address and
		// addressId unchanged.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
			addressId = data.getStringExtra("addressId");
			tvName.setText(data.getStringExtra("name"));
			tvMobile.setText(data.getStringExtra("mobile"));
			// 与地址列表的显示相同：省市区加街道
			tvAddress.setText(data.getStringExtra("province") + data.getStringExtra("city")
					+ data.getStringExtra("zone") + data.getStringExtra("street"));
		}
	}

	/**
	 * 提交订单：服务器把该用户购物车中的商品生成订单
	 */
	private void initOrderAdd() {
		// 下单不能读缓存的应答
		httpUtils.configCurrentHttpCacheExpiry(0);
		// For example, user id 7, address "12" and delivery 3 give
		// "...user_id=7&address_id=12&delivery_id=3".
		httpUtils.send(HttpRequest.HttpMethod.GET,
				String.format(URL_ORDER_ADD, User.getInstance().getId(), addressId, deliveryId),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject SObj = jsonObject.getJSONObject("status");
							// Only code 1 counts as success; any other code falls to the toast
							// with the optional "msg" text.
							if (SObj.getInt("code") == 1) {
								JSONObject obj = jsonObject.getJSONObject("val");
								Intent intent = new Intent(SettleAccountActivity.this, MyPayActivity.class);
								// Each field of "val" is passed on under the extra key
								// MyPayActivity reads: consignee as name, address as myAddress,
								// order_id as orderId, order_amount as Totalfee, and order_sn
								// under the same name.
								intent.putExtra("name", obj.getString("consignee"));
								intent.putExtra("myAddress", obj.getString("address"));
								intent.putExtra("orderId", obj.getString("order_id"));
								intent.putExtra("Totalfee", obj.getString("order_amount"));
								intent.putExtra("order_sn", obj.getString("order_sn"));
								startActivity(intent);
								// Closing here means going back from the payment screen skips this
								// screen instead of offering a second submit.
								SettleAccountActivity.this.finish();
							} else {
								Toast.makeText(SettleAccountActivity.this, "提交订单失败：" + SObj.optString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// If the body is not JSON or lacks a key, the error is only logged and
							// the user sees no message.
							e.printStackTrace();
							Log.e("SettleAccountActivity", e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Covers request-level failures only; an answer the server rejects is
						// handled in onSuccess.
						Toast.makeText(SettleAccountActivity.this, "网络连接错误，请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
