/*
 * Shows one category's products in a pull-to-refresh grid and a countdown to the auction's end.
 * Products load from the network page by page and can be sorted by sales, price or discount.
 * onStart, a pull-down or a sort click resets to page 1 and calls RefreshData, which sends the
 * current type, order, category and page. onDao appends the parsed rows to Famouslist, posts a
 * message to mHandler, then asks for the server time. The handler's SERVERTIME case starts the
 * TimeDown with End_time minus that server time, and message 5 redraws the countdown text.
 */
package com.pelreren.aishangmei.activity.famousmeeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.FamousProductItemModel;
import com.pelreren.aishangmei.beans.JsonToModel;
import com.pelreren.aishangmei.beans.TimeDown;
import com.pelreren.aishangmei.customviews.CustomGridView;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.NetworkParameters;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own network, refresh, click and grid-item listener, so every callback shares
 * the list, page and sort fields below.
 */
public class FamousProductLis extends Activity implements NetworkListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>, View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView last_time;// 拍卖倒计时时间
	private ImageView price;// 价格升降
	private ImageView discount;// 折扣降序升序
	private ImageView sales_volume;// 销量升降
	private LinearLayout price_lin;// 价格按钮
	private LinearLayout discount_lin;// 折扣按钮
	private LinearLayout sales_volume_lin;// 销量按钮
	private CustomGridView gridView;// 大赏展示列表
	private String beginTime;// 拍卖的开始时间
	private String endTime;// 拍卖的结束时间
	private AQuery aQuery;
	private PictureAdapter adapter;
	private PullToRefreshScrollView mPullView;
	private TextView product_list_title_tv;
	private String id;
	private String title;
	private int cloths_id;
	/**
	 * Rows shown so far across all loaded pages. The adapter is handed this same list object, so
	 * clearing it here empties the grid at the next notify.
	 */
	private List<FamousProductItemModel> Famouslist = new ArrayList<FamousProductItemModel>();
	/**
	 * Holds only the most recent page's rows before they are appended to Famouslist.
	 */
	private List<FamousProductItemModel> newFamouslist = new ArrayList<FamousProductItemModel>();
	/**
	 * Sort field sent to the server: 1 at start, then 2 for sales, 3 for price or 4 for discount,
	 * set in onClick.
	 */
	private int type = 1;
	/**
	 * Direction sent with each request, copied from order3 (sales), order2 (price) or order1
	 * (discount), whichever the last clicked bar uses.
	 */
	private int order = 1;
	private int order1 = 1;
	private int order2 = 1;
	private int order3 = 1;
	/**
	 * Page asked for next: 1 after any reset, raised by pull-up, and lowered again by onError when
	 * that page fails.
	 */
	private int pageNo = 1;
	/**
	 * Sent as 0 with every request; nothing in this class changes it.
	 */
	private int is_have = 0;
	/**
	 * Stays -1 until a bar is clicked. The first click on a bar only selects it, and later clicks
	 * on the same bar flip its direction.
	 */
	private int clickedStatus = -1;// 当前点击的类型：17:折扣、18:价格、19:销量、20:状态
	private static final int STATUS_discount = 17;// 折扣
	private static final int STATUS_price = 18;// 价格
	private static final int STATUS_sales = 19;// 销量
	private static final int STATUS_available = 20;// 状态

	private static final int NETWORK_FAMOUS_LIST = 1;
	public static final int SERVERTIME = 21;
	/**
	 * Last server time read in onDao. It is static, so it is shared by every instance of this
	 * activity.
	 */
	private static long servertime;
	private TimeDown mTimeDown;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// onDao never touches views itself; it only posts these message codes, and the views are
		// updated here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				last_time.setText(mTimeDown.getDateString());
				break;
			case NETWORK_FAMOUS_LIST:
				adapter.setList(Famouslist);
				adapter.notifyDataSetChanged();
				mPullView.onRefreshComplete();
				break;
			// Posted when a page comes back empty; it tells the user everything is loaded and
			// stops the refresh spinner.
			case 99:
				Toast.makeText(getApplicationContext(), "已全部加载",
						Toast.LENGTH_SHORT).show();
				mPullView.onRefreshComplete();
				break;
			// Remaining time is End_time minus server time, so an End_time of "1000" and a server
			// time of 400 start the countdown at 600. The End_time extra must parse as a long.
			case SERVERTIME:
				mTimeDown.setTimes(Long.parseLong(endTime)
						- FamousProductLis.servertime);
				mTimeDown.startTime();
				last_time.setText(mTimeDown.getDateString());
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_product_list);
		beginTime = getIntent().getStringExtra("Begin_time");
		endTime = getIntent().getStringExtra("End_time");
		initView();
		adapter = new PictureAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		aQuery = ((MyApplication) getApplication()).getaQuery();
		id = getIntent().getStringExtra("id");// 商品分类的id
		cloths_id = Integer.parseInt(id);
		title = getIntent().getStringExtra("title");// 商品分类的title
		product_list_title_tv.setSelected(true);// 设置跑马灯效果；
		product_list_title_tv.setText(title);
		mPullView = (PullToRefreshScrollView) findViewById(R.id.gridview_pill_view);
		// BOTH allows pull-down, which reloads page 1, and pull-up, which appends the next page.
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullView.setSoundEffectsEnabled(true);
		mPullView.setOnRefreshListener(this);
		findViewById(R.id.today_back_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
		mTimeDown = TimeDown.instanceTimeDown();
		mTimeDown.openDown(mHandler);
		// The list is cleared on every start and reloaded from page 1, so the reload does not
		// append to rows already shown.
		if (Famouslist.size() > 0) {
			Famouslist.clear();
		}
		pageNo = 1;
		RefreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimeDown.cancelTime();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		gridView = (CustomGridView) findViewById(R.id.gridview);
		product_list_title_tv = (TextView) findViewById(R.id.product_list_title_tv);
		last_time = (TextView) findViewById(R.id.last_time);
		discount = (ImageView) findViewById(R.id.discount);
		price = (ImageView) findViewById(R.id.price);
		sales_volume = (ImageView) findViewById(R.id.sales_volume);
		discount_lin = (LinearLayout) findViewById(R.id.discount_lin);
		price_lin = (LinearLayout) findViewById(R.id.price_lin);
		sales_volume_lin = (LinearLayout) findViewById(R.id.sales_volume_lin);
		discount_lin.setOnClickListener(this);
		price_lin.setOnClickListener(this);
		sales_volume_lin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sales_volume_lin:
			type = 2;
			/** 销量处理 **/
			if (clickedStatus != STATUS_sales) {
				sales_volume_lin.setBackgroundColor(Color
						.parseColor("#111111"));
				discount_lin.setBackgroundColor(Color.parseColor("#555555"));
				price_lin.setBackgroundColor(Color.parseColor("#555555"));
				clickedStatus = STATUS_sales;
			} else {
				// Flips order3 between 1 and 0 and swaps the arrow. For example, order3 1 becomes
				// 0, so the request is sent with order 0.
				if (order3 == 1) {
					sales_volume.setImageResource(R.drawable.arrowhead1);
					sales_volume_lin.setBackgroundColor(Color
							.parseColor("#111111"));
					order3 = 0;
				} else {
					sales_volume.setImageResource(R.drawable.arrowhead);
					order3 = 1;
					sales_volume_lin.setBackgroundColor(Color
							.parseColor("#333333"));
				}
			}
			order = order3;
			onPullDownToRefresh(mPullView);
			break;
		case R.id.price_lin:
			type = 3;
			/** 价格排序 **/
			if (clickedStatus != STATUS_price) {
				clickedStatus = STATUS_price;
				price_lin.setBackgroundColor(Color.parseColor("#111111"));
				discount_lin.setBackgroundColor(Color.parseColor("#555555"));
				sales_volume_lin.setBackgroundColor(Color.parseColor("#555555"));
			} else {
				if (order2 == 1) {
					price_lin.setBackgroundColor(Color.parseColor("#111111"));
					price.setImageResource(R.drawable.arrowhead1);
					order2 = 0;
				} else {
					price.setImageResource(R.drawable.arrowhead);
					order2 = 1;
					price_lin.setBackgroundColor(Color.parseColor("#333333"));
				}
			}
			order = order2;
			onPullDownToRefresh(mPullView);
			break;
		case R.id.discount_lin:
			type = 4;
			if (clickedStatus != STATUS_discount) {
				clickedStatus = STATUS_discount;
				discount_lin.setBackgroundColor(Color.parseColor("#111111"));
				sales_volume_lin.setBackgroundColor(Color.parseColor("#555555"));
				price_lin.setBackgroundColor(Color.parseColor("#555555"));
			} else {
				if (order1 == 1) {
					discount.setImageResource(R.drawable.arrowhead1);
					discount_lin.setBackgroundColor(Color
							.parseColor("#111111"));
					order1 = 0;
				} else {
					discount.setImageResource(R.drawable.arrowhead);
					discount_lin.setBackgroundColor(Color
							.parseColor("#333333"));
					order1 = 1;
				}
			}
			order = order1;
			onPullDownToRefresh(mPullView);
			break;
		}
	}

	/**
	 * 获取商品列表
	 */
	private void RefreshData() {
		// The reply comes back through onDao or onError with id NETWORK_FAMOUS_LIST, which is how
		// those callbacks tell it apart from the server-time request.
		NetworkParameters params = new NetworkParameters();
		params.add("fun", "cloths_list");
		params.add("type", type);
		params.add("order", order);
		params.add("is_have", is_have);
		params.add("cloths_id", cloths_id);
		params.add("page", pageNo);
		NetworkApi.networkRequest(params, NETWORK_FAMOUS_LIST, this);

	}

	@Override
	public void onError(int id, int code, String msg) {
		Toast.makeText(FamousProductLis.this, msg, Toast.LENGTH_LONG).show();
		mPullView.onRefreshComplete();
		// A page that failed is asked for again by the next pull-up.
		if (id == NETWORK_FAMOUS_LIST && pageNo > 1) {
			pageNo--;
		}

	}

	@Override
	public void onDao(int id, JSONObject data) {
		if (id == NETWORK_FAMOUS_LIST && data != null) {
			if (newFamouslist.size() > 0) {
				newFamouslist.clear();
			}
			newFamouslist = JsonToModel.getFamousList(data);
			if (newFamouslist.size() > 0) {
				// Rows are appended rather than replaced. Pull-down, sort clicks and onStart clear
				// Famouslist first, so only pull-up actually accumulates pages.
				Famouslist.addAll(newFamouslist);
				mHandler.sendEmptyMessage(NETWORK_FAMOUS_LIST);
				NetworkApi.getServertime(this, SERVERTIME);
			} else {
				mHandler.sendEmptyMessage(99);
				NetworkApi.getServertime(this, SERVERTIME);
			}
		}
		if (id == SERVERTIME && data != null) {
			try {
				// Reads val.now_time. If parsing fails, the previous servertime stays and the
				// SERVERTIME message is still sent with it.
				servertime = data.getJSONObject("val").getInt("now_time");
				Log.e("now_time", servertime + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(SERVERTIME);
		}
	}

	@Override
	public void onComplete(int id) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("End_time", getIntent().getStringExtra("End_time"));
		intent.setClass(FamousProductLis.this, FamousProductDetail.class);
		intent.putExtra("good_id", Famouslist.get(position).getGoods_id());
		Log.e("positionId", Famouslist.get(position).getGoods_id());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The rows are dropped at once, but the grid keeps showing the old rows until the handler
		// calls notifyDataSetChanged after the reply.
		Famouslist.clear();
		pageNo = 1;
		RefreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Asks for the following page; onDao appends it, and onError steps pageNo back if it
		// fails.
		pageNo = pageNo + 1;
		RefreshData();

	}

	/**
	 * Renders the list given through setList. Until the first reply the list is null, so getCount
	 * returns 0 and the grid stays empty.
	 */
	class PictureAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<FamousProductItemModel> list;

		public PictureAdapter(Context c) {
			super();
			context = c;
			this.inflater = LayoutInflater.from(context);
		}

		public void setList(List<FamousProductItemModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item_layout,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.productImg = (ImageView) convertView
						.findViewById(R.id.product_babyimg);
				viewHolder.productPrice = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.productName = (TextView) convertView
						.findViewById(R.id.product_name);
				viewHolder.productCost = (TextView) convertView
						.findViewById(R.id.cost);
				viewHolder.productDiscount = (TextView) convertView
						.findViewById(R.id.discount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.productName.setText(list.get(position).getGoods_name());
			viewHolder.productPrice.setText("￥"
					+ list.get(position).getShop_price());
			viewHolder.productCost.setText("￥"
					+ list.get(position).getMarket_price());
			// Strikes through the market price so it reads as the original price beside the shop
			// price.
			viewHolder.productCost.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

			// The discount is expressed in tenths. A shop price of 80 against a market price of
			// 100 gives 10*80/100 = 8.0, shown as "8.0折". Both prices must parse as floats.
			float discount = (10 * Float.parseFloat(list.get(position)
					.getShop_price()))
					/ Float.parseFloat(list.get(position).getMarket_price());
			DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
			viewHolder.productDiscount.setText(df.format(discount) + "折");
			aQuery.id(viewHolder.productImg).image(
					list.get(position).getApp_goods_img(), true, true, 399, 0);
			return convertView;
		}

		class ViewHolder {
			public ImageView productImg;
			public TextView productName;
			public TextView productDiscount;
			public TextView productPrice;
			public TextView productCost;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTimeDown.cancelTime();
	}

}
