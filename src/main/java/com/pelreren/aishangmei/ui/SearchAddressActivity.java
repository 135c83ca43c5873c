/*
 * Lists the current user's saved addresses and lets a long press delete one. When started with the
 * extra Flag set to 1, it also returns the tapped address to the caller as a result. onCreate
 * builds the list, the adapter and a loading dialog, then initLoadData fills addressList from the
 * address_list response and notifies the adapter. A long press stores the address id and list
 * position in fields and asks for confirmation. initDeleteData then reads those fields and drops
 * the row only after the server answers with status code 1. Pulling down sets page back to 1 and
 * reloads.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.aishangwo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.adapter.MyAllAddressAdapter;
import com.pelreren.aishangmei.beans.AllAddress;
import com.pelreren.aishangmei.beans.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private LinearLayout btnBack;
	private Button btnAddNewAddress;
	private ListView lvAllAddress;
	private ListView listView;
	private PullToRefreshScrollView refreshScrollView;
	/**
	 * Read once from the User singleton when the activity is created, then used in both request
	 * URLs.
	 */
	public String userID = User.getInstance().getId();
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private MyAllAddressAdapter adapter;
	private List<AllAddress> addressList;
	/**
	 * Address_ID and nposition are set together by the long-press listener and read later by
	 * initDeleteData, so they always describe the most recent long press.
	 */
	private static int Address_ID;
	private String addressId;
	private int nposition;
	/**
	 * When page is 1, a load clears the list before adding the parsed rows.
	 */
	private int page = 1;

	/**
	 * These statics are copied from the tapped row just before being put into the result intent.
	 */
	private static String name;
	private static String mobile;
	private static String province;
	private static String city;
	private static String zone;
	private static String street;
	ProgressDialog dialog;

	/**
	 * Each %s is filled by String.format in argument order; the delete URL takes the address id
	 * first and then the user id.
	 */
	private static final String URL_SeAddress = "http://www.shop.example/mapi.php?fun=address_list&uid=%s";
	private static final String URL_DELETEADDRESS = "http://www.shop.example/mapi.php?fun=address_del&address_id=%s&user_id=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchaddress);
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(SearchAddressActivity.this);
		addressList = new ArrayList<AllAddress>();
		adapter = new MyAllAddressAdapter(SearchAddressActivity.this,
				addressList, bitmapUtils);
		// The spinner can't be dismissed by an outside touch; only the success and failure
		// callbacks of initLoadData close it.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("用户提示");
		dialog.setMessage("正在加载。。。");
		dialog.show();
		Toast.makeText(SearchAddressActivity.this, "长按可删除相应地址",
				Toast.LENGTH_SHORT).show();
		// The request is asynchronous and its callbacks run after onCreate returns, so
		// refreshScrollView, which they use, has been assigned by initUI by then.
		initLoadData();
		initBitMapUtils();
		initUI();

	}

	private void initBitMapUtils() {
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_launcher);

	}

	private void initDeleteData() {
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				String.format(URL_DELETEADDRESS, Address_ID, userID),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SearchAddressActivity.this, "删除失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// 服务器删掉之后才从列表中去掉
							if (new JSONObject(responseInfo.result).getJSONObject("status").getInt("code") == 1) {
								// nposition is the position of the last long press; for example, a
								// long press on the third row removes index 2.
								addressList.remove(nposition);
								adapter.notifyDataSetChanged();
								Toast.makeText(SearchAddressActivity.this, "删除成功", Toast.LENGTH_LONG).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached when status.code is not 1 or the body fails to parse. The
						// failure handler is reused only for its toast, which ignores both
						// arguments.
						onFailure(null, null);
					}

				});
	}

	private void initUI() {
		btnAddNewAddress = (Button) this.findViewById(R.id.btn_addNewAddress);
		btnAddNewAddress.setOnClickListener(this);
		refreshScrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.ptrAllScroView);
		refreshScrollView.setOnRefreshListener(this);
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lvAllAddress = (ListView) this.findViewById(R.id.lv_allAddress);
		lvAllAddress.setAdapter(adapter);

		// Opened for picking an address: return the selected one to the caller
		if (getIntent().getIntExtra("Flag", 0) == 1) {
			lvAllAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent();
							// Every value comes from the row at the clicked position. District
							// goes out under the key zone, address under street, and the numeric
							// address_id is sent as a String under addressId.
							name = addressList.get(position).getConsignee();
							mobile = addressList.get(position).getMobile();
							province = addressList.get(position).getProvince();
							city = addressList.get(position).getCity();
							zone = addressList.get(position).getDistrict();
							street = addressList.get(position).getAddress();
							addressId = String.valueOf(addressList.get(position).getAddress_id());
							intent.putExtra("name", name);
							intent.putExtra("mobile", mobile);
							intent.putExtra("addressId", addressId);
							intent.putExtra("province", province);
							intent.putExtra("city", city);
							intent.putExtra("zone", zone);
							intent.putExtra("street", street);
							// RESULT_OK with these extras goes back to the starting activity, and
							// finish closes this list at once.
							SearchAddressActivity.this.setResult(RESULT_OK, intent);
							SearchAddressActivity.this.finish();
						}
					});
		}

		lvAllAddress
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes the long press, so no item click, and no
						// pick-and-finish in Flag mode, follows it.
						Address_ID = addressList.get(position).getAddress_id();
						nposition = position;
						DeleteDialog();
						return true;
					}

				});
		Log.e("userID", userID);
		btnBack = (LinearLayout) this.findViewById(R.id.image_back);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Only the positive button starts the delete; the negative button has an empty handler and
	 * just lets the dialog close.
	 */
	protected void DeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SearchAddressActivity.this);
		builder.setMessage("确定删除该地址？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						initDeleteData();

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	private void initLoadData() {
		// This makes xUtils reuse a cached GET response for this URL for 1000 ms at most, so a
		// refresh after that refetches.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				String.format(URL_SeAddress, userID, page),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						refreshScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String json = responseInfo.result;
						if (addressList.isEmpty()) {
							adapter.notifyDataSetChanged();
						}
						// Page 1 means a fresh load, so the old rows are cleared and the response
						// replaces them; other page values append to what is there.
						if (page == 1) {
							if (!addressList.isEmpty()) {
								addressList.clear();
							}
						}
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONArray jsonArray = jsonObject
									.getJSONArray("val");
							int length = jsonArray.length();
							// getInt and getString throw JSONException on a missing key, which
							// ends the loop but keeps the rows already added. For example, with
							// three entries where the second lacks tel, only the first stays. The
							// adapter is notified after each add.
							for (int i = 0; i < length; i++) {
								AllAddress allAddress = new AllAddress();
								JSONObject object = jsonArray.getJSONObject(i);
								allAddress.setAddress_id(object
										.getInt("address_id"));
								allAddress.setUser_id(object.getInt("user_id"));
								allAddress.setConsignee(object
										.getString("consignee"));
								allAddress.setCountry(object
										.getString("country"));
								allAddress.setProvince(object
										.getString("province"));
								allAddress.setCity(object.getString("city"));
								allAddress.setDistrict(object
										.getString("district"));
								allAddress
										.setAddress(object.getString("address"));
								allAddress
										.setId_card(object.getString("id_card"));
								allAddress.setId_card_photo(object
										.getString("id_card_photo"));
								allAddress
										.setZipcode(object.getString("zipcode"));
								allAddress.setTel(object.getString("tel"));
								allAddress
										.setMobile(object.getString("mobile"));
								allAddress.setSign_building(object
										.getString("sign_building"));
								allAddress.setBest_time(object
										.getString("best_time"));
								allAddress.setDefault(object
										.getString("default"));
								allAddress.setId_card_photo1(object
										.getString("id_card_photo1"));
								allAddress.setId_card_photo2(object
										.getString("id_card_photo2"));
								/**
								 * 最后添加到集合中
								 */
								addressList.add(allAddress);
								adapter.notifyDataSetChanged();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after both a full parse and a caught JSONException, so the
						// pull-to-refresh indicator stops in either case.
						refreshScrollView.onRefreshComplete();

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		// This opens AddNewAddressActivity and finishes the list, so going back from that screen
		// does not return here.
		case R.id.btn_addNewAddress:
			Intent intent = new Intent(SearchAddressActivity.this,
					AddNewAddressActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		page = 1;
		initLoadData();

	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		page++;
		initLoadData();
	}
}
