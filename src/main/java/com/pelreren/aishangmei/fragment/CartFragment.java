/*
 * Shows the logged-in user's shopping cart and lets them change quantities, delete rows, clear the
 * cart and go to settlement. onStart checks the login state and calls refreshData, which requests
 * the cart list through NetworkApi. mNetworkListener stores the parsed rows in cartItemList and
 * posts NETWORK_CART_LIST to mHandler, which switches between the list and empty layouts and
 * passes the rows to CartAdapter. Quantity edits change only the local models and the total from
 * computeFee until settlement sends one quantity request per row. Deletes and clears are sent to
 * the server and are then followed by a fresh list request.
 */
package com.pelreren.aishangmei.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.androidquery.AQuery;
import com.pelreren.aishangmei.activity.cart.SettleAccountActivity;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.activity.main.MainActivity;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.CartItemModel;
import com.pelreren.aishangmei.beans.JsonToModel;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.MyDialog;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CartFragment extends Fragment implements OnClickListener {

	private View view;
	/**
	 * Rows from the last list reply. onDao replaces this reference, and mHandler then gives the
	 * same object to the adapter, so later removals through the adapter also shrink this list.
	 */
	private List<CartItemModel> cartItemList = new ArrayList<CartItemModel>();
	/**
	 * Rows the user removed in edit mode. They are gathered here and sent as delete requests only
	 * when confirm is pressed.
	 */
	private List<CartItemModel> delectCartItemList = new ArrayList<CartItemModel>();
	private ListView listView;
	private TextView fee;
	private TextView edit;
	private TextView confirm;
	private LinearLayout cart_stroll_lin;
	private TextView cart_alert;
	private TextView cart_stroll_tv;
	private CartAdapter adapter;
	private LinearLayout cart_goods_buy_lin;
	private MyApplication application;
	private User user;
	private LinearLayout cart_layout1, cart_layout2;
	private RelativeLayout cart_title_1, cart_title_2;
	private Dialog loadingDialog;
	private boolean isEdit = false;
	private boolean isLogin = false;
	private boolean isfirst = true;
	private RelativeLayout cart_buttom_lin;
	public  static int FragmentID = 3;
	/**
	 * Number of cart lines in the last list reply, stored in the application through setBuyNum.
	 */
	private int totalNum = 1;
	/**
	 * Counts quantity-sync replies, both successes and errors, during a settle. Settlement opens
	 * when this equals cartItemList.size().
	 */
	private int cartComNum = 0;
	/**
	 * Request ids are passed to each NetworkApi call and come back in the listener callbacks, so a
	 * reply can be matched to the request that caused it.
	 */
	private static final int NETWORK_CART_LIST = 65;
	private static final int NETWORK_CART_CLEAR_LIST = 66;
	private static final int NETWORK_CART_DELECT_LIST = 67;
	private static final int NETWORK_CART_REFRESH_NUM = 68;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_cart, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		edit = (TextView) view.findViewById(R.id.edit);
		confirm = (TextView) view.findViewById(R.id.confirm);
		listView = (ListView) view.findViewById(R.id.cart_goods_listview);
		fee = (TextView) view.findViewById(R.id.fee);
		cart_alert = (TextView) view.findViewById(R.id.cart_alert);
		cart_stroll_tv = (TextView) view.findViewById(R.id.cart_stroll_tv);
		cart_goods_buy_lin = (LinearLayout) view
				.findViewById(R.id.cart_goods_buy_lin);
		cart_layout1 = (LinearLayout) view.findViewById(R.id.cart_layout1);
		cart_layout2 = (LinearLayout) view.findViewById(R.id.cart_layout2);
		cart_stroll_lin = (LinearLayout) view
				.findViewById(R.id.cart_stroll_lin);
		cart_title_1 = (RelativeLayout) view.findViewById(R.id.cart_title_1);
		cart_title_2 = (RelativeLayout) view.findViewById(R.id.cart_title_2);
		cart_buttom_lin = (RelativeLayout) view.findViewById(R.id.cart_buttom_lin);
		adapter = new CartAdapter(getActivity());
		listView.setAdapter(adapter);
	
		edit.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cart_goods_buy_lin.setOnClickListener(this);
		cart_stroll_lin.setOnClickListener(this);
		view.findViewById(R.id.cart_buttom_tv).setOnClickListener(this);
		// The back button is looked up in the host activity's view tree, not in the fragment's own
		// layout.
		getActivity().findViewById(R.id.cart_back_bt).setOnClickListener(this);
	
	

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning from LoginActivity re-reads the login state and
		// reloads the cart.
		cartComNum = 0;
		application = (MyApplication) getActivity().getApplication();
		// Must run before any row is drawn, because getView loads images through the AQuery taken
		// from the application here.
		adapter.setApplication(application);
		user = application.getCurrentUser();
		isLogin = application.isLogin();
		if (isLogin) {

			refreshData();


			// The empty-cart text is set here so that mHandler only needs to show the layout if
			// the reply has no rows.
			cart_alert.setText("您的购物车是空的，快去选购吧");
			cart_stroll_tv.setText("开始购物");
		} else {
			cart_layout1.setVisibility(View.GONE);
			cart_layout2.setVisibility(View.VISIBLE);
			cart_title_2.setVisibility(View.GONE);
			cart_title_1.setVisibility(View.VISIBLE);
			cart_buttom_lin.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			cart_alert.setText("亲，你还没有登录请先登录哦！");
			cart_stroll_tv.setText("去登录");
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cart_goods_buy_lin) {// 结算
			// Sync every item's quantity to the server; settlement starts once all replies are counted
			cartComNum = 0;
			// With an empty cart no request is sent, so cartComNum is never counted and settlement
			// never opens. The settle id has no case in the switch below, so nothing else happens
			// for that click.
			for (int i = 0 ; i < cartItemList.size() ; i++){
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				} else {
					loadingDialog = new MyDialog().createLoadingDialog(getActivity(), "");
					loadingDialog.show();
				}
				// Each reply arrives under NETWORK_CART_REFRESH_NUM and is counted in onComplete
				// or onError.
				NetworkApi.refreshCartNum(user.getId(), cartItemList.get(i).getRec_id(), cartItemList.get(i).getGoods_number(), mNetworkListener, NETWORK_CART_REFRESH_NUM);
			}
			
		}
		
		switch (v.getId()) {
		case R.id.cart_back_bt:
			getActivity().finish();
			break;
		case R.id.edit:
			cart_title_2.setVisibility(View.VISIBLE);
			cart_title_1.setVisibility(View.GONE);
			isEdit = true;
			cart_buttom_lin.setVisibility(View.GONE);
			// Redraws every row so that getView, now seeing isEdit true, shows the delete icons.
			adapter.notifyDataSetChanged();
			break;
		case R.id.confirm:
			isEdit = false;
			for (int i = 0; i < delectCartItemList.size(); i++) {
				String rec_id = delectCartItemList.get(i).getRec_id();
				// The dialog is created only when none is showing, so at most one dialog is opened
				// for the whole batch of deletes.
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					loadingDialog = new MyDialog().createLoadingDialog(
							getActivity(), "");
					loadingDialog.show();
				}
				// User id and rec_id are parsed as ints, so a non-numeric value throws
				// NumberFormatException here. Each delete reply, whether success or error, calls
				// refreshData again.
				NetworkApi.delectCartGoodsItem(Integer.parseInt(user.getId()),
						Integer.parseInt(rec_id), mNetworkListener,
						NETWORK_CART_DELECT_LIST);
			}
			delectCartItemList.clear();
			refreshData();
			break;
		case R.id.cart_stroll_lin:
			// A logged-in user goes back to the main shopping screen, and a guest goes to the
			// login screen.
			if (isLogin) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.cart_buttom_tv:
			isEdit = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle("是否清空")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The local list is emptied and redrawn at once. The clear
									// reply, success or error, then reloads the cart from the
									// server through refreshData.
									cartItemList.clear();
									adapter.notifyDataSetChanged();
									NetworkApi.clearCartGoodsList(
											Integer.parseInt(user.getId()),
											mNetworkListener,
											NETWORK_CART_CLEAR_LIST);
									
								}
							}).setNegativeButton("取消", null);
			builder.show();
	
	}
	}


	 boolean isSameDelivery(List<CartItemModel> cartItemList)
     {
         // Compares only neighbouring rows. Once one pair differs, the isSame check keeps the
         // result false. Example: ids a, a, b gives true at i = 1 and false at i = 2. An empty
         // list or a one-item list returns true.
         boolean isSame = true;
         for (int i = 1; i < cartItemList.size(); i++)
         {
             if (isSame && cartItemList.get(i - 1).getDelivery_id() == cartItemList.get(i).getDelivery_id())
             {
                 isSame = true;
             }
             else
             {
                 isSame = false;
             }
         }
         return isSame;
     }

	@Override
	public void onStop() {
		super.onStop();
		isfirst = true;
	}

	/**
	 * Inner adapter that reads and writes fragment state (isEdit, delectCartItemList, fee,
	 * mHandler). Its list stays null, and getCount stays 0, until mHandler calls setList.
	 */
	class CartAdapter extends BaseAdapter {

		MyApplication application;
		private AQuery aQuery;
		public List<CartItemModel> list;

		public MyApplication getApplication() {
			return application;
		}

		public void setApplication(MyApplication application) {
			this.application = application;
			aQuery = application.getaQuery();
		}

		LayoutInflater inflater;

		public CartAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setList(List<CartItemModel> list) {
			this.list = list;
		}

		public List<CartItemModel> getList() {
			return list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Row views are inflated once and cached in a ViewHolder tag, so recycled rows skip
			// the findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.buy_cart_item,
						parent, false);
				holder = new ViewHolder();
				holder.add = (TextView) convertView
						.findViewById(R.id.cart_product_add);
				holder.del = (TextView) convertView
						.findViewById(R.id.cart_product_del);
				holder.fee = (TextView) convertView
						.findViewById(R.id.cart_product_fee);
				holder.title = (TextView) convertView
						.findViewById(R.id.cart_product_title);
				holder.number = (TextView) convertView
						.findViewById(R.id.cart_product_number);
				holder.productImg = (ImageView) convertView
						.findViewById(R.id.cart_product_img);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.buy_cart_item);
				holder.cart_item_delect_img = (ImageView) convertView
						.findViewById(R.id.cart_item_delect_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (isEdit) {
				holder.cart_item_delect_img.setVisibility(View.VISIBLE);

				holder.cart_item_delect_img
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// position is fixed when the row is bound. The row is moved to the
								// pending-delete list, message 99 makes mHandler redraw, and the
								// total is recomputed without it.
								delectCartItemList.add(list.get(position));
								list.remove(position);
								mHandler.sendEmptyMessage(99);
								fee.setText("￥" + computeFee());
							}
						});
			} else {
				holder.cart_item_delect_img.setVisibility(View.GONE);
			}
			final CartItemModel cartItemModel = list.get(position);
			// AQuery loads the image with memory and file caching and a target width of 399.
			aQuery.id(holder.productImg).image(
					cartItemModel.getApp_goods_img(), true, true, 399, 0);
			holder.fee.setText("￥" + cartItemModel.getGoods_price());
			holder.title.setText(cartItemModel.getGoods_name());
			// goods_number is a String, so this sets the text directly.
			holder.number.setText(cartItemModel.getGoods_number());
			// A quantity of 1 draws the minus button greyed, because it cannot go lower.
			if (Integer.parseInt(cartItemModel.getGoods_number()) == 1) {
				holder.del.setBackgroundResource(R.drawable.cart_add_item_state_no);
				holder.del.setTextColor(Color.parseColor("#999999"));
			}
			holder.add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new count comes from the displayed text, not the model. Example: 1
					// becomes 2, the minus button turns back to black, and the model and total are
					// updated. The change stays local until settlement.
					int newNum = Integer.parseInt(holder.number.getText()
							.toString());
					newNum++;
					if (newNum == 2) {
						holder.del
								.setBackgroundResource(R.drawable.cart_add_item_state);
						holder.del.setTextColor(Color.parseColor("#000000"));
					}
					if (newNum > 1) {
						holder.number.setText(newNum + "");
					} else {
						newNum = 1;
						holder.number.setText(newNum + "");
					}
					cartItemModel.setGoods_number(newNum + "");
					fee.setText("￥" + computeFee());
				}
			});
			holder.del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Quantity never drops below 1. Example: 3 becomes 2; 2 becomes 1 and greys
					// the minus button; 1 stays 1.
					int newNum = Integer.parseInt(holder.number.getText()
							.toString());
					if (newNum == 1) {
						holder.del
								.setBackgroundResource(R.drawable.cart_add_item_state_no);
						holder.del
								.setTextColor(Color.parseColor("#999999"));
					} else {
						newNum--;
						if (newNum == 1) {
							holder.del
									.setBackgroundResource(R.drawable.cart_add_item_state_no);
							holder.del
									.setTextColor(Color.parseColor("#999999"));
						}
					}
					if (newNum > 1) {
						holder.number.setText(newNum + "");
					} else {
						newNum = 1;
						holder.number.setText(newNum + "");
					}
					cartItemModel.setGoods_number(newNum + "");
					fee.setText("￥" + computeFee());
				}
			});
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads from cartItemList, which is the same object the adapter shows once
					// mHandler has called setList.
					CartItemModel cartItemModel = cartItemList
							.get(position);
					int recType = cartItemModel.getRec_type();
				// rec_type 1 and 2 open the group-sale detail screen with the group id and image.
				// rec_type 0 opens the product detail screen with the goods id. Any other value
				// does nothing.
				if (recType == 1) {
					Log.e("good_id", recType + "");
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							TodaySaleDetailsActivity.class);
					intent.putExtra("Group_id", cartItemModel.getG_id());
					intent.putExtra("goods_thumb",
							cartItemModel.getOriginal_img());
					getActivity().startActivity(intent);
				    Log.e("onItemClick", "onItemClick");

				} else if (recType == 0){
				 Log.e("good_id", recType + "=="+cartItemModel.getGoods_id());
                 Intent intent = new Intent();
				 intent.setClass(getActivity(),
				      FamousProductDetail.class);
			     intent.putExtra("good_id", cartItemModel.getGoods_id());
			     getActivity().startActivity(intent);
					
				} else if (recType == 2){
						Log.e("good_id", recType + "");
						Intent intent = new Intent();
						intent.setClass(getActivity(),
						TodaySaleDetailsActivity.class);
						intent.putExtra("Group_id", cartItemModel.getG_id());
						intent.putExtra("goods_thumb",
						cartItemModel.getOriginal_img());
						getActivity().startActivity(intent);
				}
				
			}

			});
			return convertView;
		}

		class ViewHolder {
			public ImageView cart_item_delect_img;
			public ImageView productImg;
			public TextView title;
			public TextView del;
			public TextView number;
			public TextView fee;
			public TextView add;
			LinearLayout layout;

		}
	}

	/**
	 * Sums price times quantity over the adapter's rows, with negative quantities counted as 0.
	 * Example: "12.5" × 2 plus "3" × 1 gives 28.0. With no adapter list it returns 0. Non-numeric
	 * strings throw NumberFormatException.
	 */
	private float computeFee() {
		float allFee = 0;
		if (adapter != null && adapter.list != null) {
			for (int i = 0; i < adapter.list.size(); i++) {
				int num = Integer.parseInt(adapter.list.get(i).getGoods_number());
				if(num<=0){
					num = 0;
				}
				allFee += Double.parseDouble(adapter.list.get(i).getGoods_price()) * num;
			}
		}
		return allFee;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The list reply arrives here after onComplete posts it. A non-empty cart shows the
			// list, edit button and bottom bar and recomputes the total, while an empty cart shows
			// the empty-cart prompt.
			case NETWORK_CART_LIST:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (cartItemList.size() > 0) {
					cart_layout1.setVisibility(View.VISIBLE);
					cart_layout2.setVisibility(View.GONE);
					cart_title_1.setVisibility(View.VISIBLE);
					cart_title_2.setVisibility(View.GONE);
					cart_buttom_lin.setVisibility(View.VISIBLE);
					edit.setVisibility(View.VISIBLE);
					adapter.setList(cartItemList);
					adapter.notifyDataSetChanged();
					fee.setText("￥" + computeFee());
				} else {
					cart_layout1.setVisibility(View.GONE);
					cart_layout2.setVisibility(View.VISIBLE);
					cart_title_1.setVisibility(View.VISIBLE);
					cart_title_2.setVisibility(View.GONE);
					cart_buttom_lin.setVisibility(View.GONE);
					edit.setVisibility(View.GONE);
					cart_buttom_lin.setVisibility(View.GONE);
					cart_alert.setText("您的购物车是空的，快去选购吧");
					cart_stroll_tv.setText("开始购物");
				}
				// Runs for both branches, so an empty reply stores a buy count of 0.
				totalNum = cartItemList.size();
				application.setBuyNum(totalNum);
				isfirst = true;
				break;
			// Posted by the delete icon so the list redraws after a row is removed.
			case 99:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	public void refreshData() {
		if (isLogin) {
			// Any dialog already open is dismissed before a new one replaces loadingDialog, so no
			// earlier dialog is left on screen without a reference.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Current rows are cleared first so stale rows are not shown while the new list loads.
			// The adapter shares this object after setList, so it is emptied too.
			if (cartItemList.size() > 0) {
				cartItemList.clear();
				adapter.notifyDataSetChanged();
			}
			isEdit = false;
			loadingDialog = new MyDialog().createLoadingDialog(
					getActivity(), "");
			loadingDialog.show();
			// The reply is handled in mNetworkListener under NETWORK_CART_LIST, and that handling
			// dismisses this dialog.
			NetworkApi.getCartGoodsList(Integer.parseInt(user.getId()),
					mNetworkListener, NETWORK_CART_LIST);
		} else {
			cart_layout1.setVisibility(View.GONE);
			cart_layout2.setVisibility(View.VISIBLE);
			cart_title_2.setVisibility(View.GONE);
			cart_title_1.setVisibility(View.VISIBLE);
			cart_buttom_lin.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			cart_alert.setText("亲，你还没有登录请先登录哦！");
			cart_stroll_tv.setText("去登录");
		}
	}

	NetworkListener mNetworkListener = new NetworkListener() {

		@Override
		public void onError(int id,int code, String message) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A failed delete or clear still reloads the list, so the screen matches the server's
			// state.
			if (id == NETWORK_CART_DELECT_LIST) {
				refreshData();
			}
			if (id ==NETWORK_CART_CLEAR_LIST) {
				refreshData();
			}
			

			// A failed quantity sync shows the server message but is still counted, so settlement
			// can open even if some updates failed. Unlike the success path, this intent carries
			// no delivery_id.
			if(id == NETWORK_CART_REFRESH_NUM){
				cartComNum ++;
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				if(cartComNum == cartItemList.size()){
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (cartComNum == cartItemList.size()) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if(isSameDelivery(cartItemList)){
							Intent intent = new Intent(getActivity(), SettleAccountActivity.class);
							intent.putExtra("total", computeFee());
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), "产品不是同一个发货地点", Toast.LENGTH_LONG).show();
						}
						
					}
				}
			}
		}

		@Override
		public void onDao(int id, JSONObject jsonObject) {
			// Only the list reply is parsed. A null body leaves the previous list in place.
			if(id==NETWORK_CART_LIST&&jsonObject!=null){
				cartItemList = JsonToModel.getCartListModel(jsonObject);
			}
		}

		@Override
		public void onComplete(int id) {
			
			if (id == NETWORK_CART_LIST) {
				// View changes for the list reply go through mHandler, which also sets the adapter
				// list and recomputes the total.
				mHandler.sendEmptyMessage(NETWORK_CART_LIST);
			}
			// Recomputed after every reply type, using whatever list the adapter holds at this
			// moment.
			fee.setText("￥" + computeFee());
			if (id == NETWORK_CART_DELECT_LIST) {
				refreshData();
			} else if (id ==NETWORK_CART_CLEAR_LIST) {
				refreshData();
			}
			// Each quantity-sync reply, whether it succeeds or fails, counts once in cartComNum.
			// Settlement opens only when the count equals the number of cart lines. cartComNum is
			// reset to 0 when a settle starts (and in onStart).
			if(id == NETWORK_CART_REFRESH_NUM){
				cartComNum ++;
				if(cartComNum == cartItemList.size()){
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if(isSameDelivery(cartItemList)){
						Intent intent = new Intent(getActivity(), SettleAccountActivity.class);
						intent.putExtra("total", computeFee());
						// cartComNum is at least 1 here and equals the list size, so row 0 exists.
						// Because isSameDelivery is true, its delivery id applies to every row.
						intent.putExtra("delivery_id", cartItemList.get(0).getDelivery_id());
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "产品不是同一个发货地点", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		}

	};

}
