/*
 * Shows one product's detail screen. It requests the product record and its comments, then fills
 * in prices, ratings, colour and size pickers, an HTML description and a sale countdown. The user
 * can change the quantity, add the item to the cart, favourite it or open the cart. Network
 * results arrive in onDao, onComplete and onError keyed by request id, and most are forwarded as
 * messages to mHandler, which updates the views. The product response triggers a server-time
 * request, and the countdown length is the product end time minus that server time. Adding to cart
 * flies a shrinking copy of the product icon to the cart button, then raises the badge count
 * stored in the application.
 */
package com.pelreren.aishangmei.activity.famousmeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.androidquery.AQuery;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.adapter.TodayCommentAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.ColorModel;
import com.pelreren.aishangmei.beans.CommentModel;
import com.pelreren.aishangmei.beans.FamousDetailModel;
import com.pelreren.aishangmei.beans.JsonToModel;
import com.pelreren.aishangmei.beans.SizeModel;
import com.pelreren.aishangmei.beans.TimeDown;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.BadgeView;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.NetworkParameters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its own buttons and as the NetworkListener for every request
 * it starts, so the request id decides which branch of onDao, onComplete and onError handles a
 * response.
 */
public class FamousProductDetail extends Activity implements
		View.OnClickListener, NetworkListener {

	/**
	 * Request ids 1, 33, 34, 35, 36 and 37 share mHandler's message codes with 5 and 8, so a new
	 * id must not reuse any of them.
	 */
	private static final int NETWORK_PRODUCT_INFO = 1;
	// 商品详情
	private TextView famous_detail_title;
	private TextView famous_detail_goods_detail;
	private TextView famous_dedail_shop_price;
	private TextView famous_dedail_market_price;
	private TextView famous_dedail_total_sale_tv;
	private TextView famous_dedail_sale_comment_tv;
	private TextView famous_product_number;
	private TextView totle_price;
	private TextView famous_dedail_time_down_tv;

	private RatingBar my_ratingbar;
	private RatingBar my_ratingbar_comm;
	private WebView	webView;

	private ScrollView mScrollView;
	/**
	 * Scroll offset sampled at the last touch on mScrollView, restored when switching back to the
	 * details tab.
	 */
	private int scrollY;
	
	// 销售
	private LinearLayout sale_cart_lin;
	private LinearLayout sale_collect_lin;
	private LinearLayout famous_detail_detail_bt;
	private TextView famous_detail_detail_tv;
	private LinearLayout famous_detail_comment_bt;
	private TextView famous_detail_comment_tv;

	// 购买
	private LinearLayout goods_buy_lin;

	// 购物车
	private BadgeView badge;
	private ImageView sale_cart_bt;
	private ImageView sale_collect_bt;

	// 商品颜色
	private GridView gridview;
	private ColorAdapter colorAdapter;

	/**
	 * Replaced by the model's lists in the handler and handed to the adapters through setList, so
	 * both sides hold the same list objects.
	 */
	public List<ColorModel> cList = new ArrayList<ColorModel>();
	public List<SizeModel> sList = new ArrayList<SizeModel>();
	/**
	 * Both start at 0, so the first colour and the first size are selected until the user taps
	 * another.
	 */
	private int colorSelection;
	private int sizeSelection;
	private ListView sizeList;
	private SizeAdapter sizeAdapter;

	private FamousDetailModel model;

	private ViewGroup anim_mask_layout;// 动画层
	private ImageView iconView;
	private int[] start_location = new int[2];// 一个整型数组，用来存储动画起点在窗口中的X、Y坐标
	private int[] end_location = new int[2];// 一个整型数组，用来存储购物车按钮在窗口中的X、Y坐标

	private MyApplication application;
	private AQuery aQuery;
	private TimeDown mTimeDown;
	private TextView user_comm_score_btn;
	private TextView user_comm_totle_btn;
	private RelativeLayout user_comm_lin;

	private List<CommentModel> commentModelsList = new ArrayList<CommentModel>();
	private ListView commentListView;
	private TodayCommentAdapter commentAdapter;
	String commentTotal;
	private ImageView famous_product_img;
	// 购买数量
	private int buyNum;
	/**
	 * Cart count shown on the badge; loaded from the application in onStart and written back after
	 * each add-to-cart animation.
	 */
	private int badgeNum = 0;

	/**
	 * Static, so the value is shared by every instance of this screen; filled from the server-time
	 * response and subtracted from the product end time.
	 */
	private static long servertime;
	private String endTime="0";
	private boolean isLogin = false;

	public static final int DETAILSADDCART = 33;

	/**
	 * Chooses which detail endpoint onCreate calls; it is -1 when the extra is missing, which
	 * falls to the default endpoint.
	 */
	private int fragmentID = -1;
	private boolean isCollect = false;
	private String goods_id;
	/**
	 * Goods ids of the user's favourites, appended from each collect-list response and searched
	 * for goods_id in the handler.
	 */
	private List<Integer> collectList = new ArrayList<Integer>();
	public static final int DETAILSCOLLECTLIST = 35;
	public static final int DETAILSCOMMENTLIST = 36;
	public static final int SERVERTIME = 37;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_product_detail_layout);

		fragmentID = getIntent().getIntExtra("fragmentID", -1);
		if(getIntent().getStringExtra("End_time")!=null){
			endTime=getIntent().getStringExtra("End_time");
		}

		// TimeDown is obtained through instanceTimeDown and given mHandler; the handler's case 5
		// repaints the countdown text from it.
		mTimeDown = TimeDown.instanceTimeDown();
		mTimeDown.openDown(mHandler);
		initView();
		webInit();
		// The dialog's single button closes the whole screen, and touches outside it do not
		// dismiss it.
		alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("温馨提示").setMessage("非常抱歉，后台没数据！")
		.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
        alertDialog =alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
		// The badge is attached to the cart icon, so initView must already have set sale_cart_bt.
		badge = new BadgeView(this.getApplicationContext(), sale_cart_bt);
		badge.setTextSize(8);
		badge.setBackgroundResource(R.drawable.bage_shape);// 设置badge的背景
		badge.setBadgePosition(1);

		goods_id = getIntent().getStringExtra("good_id");
		// goods_id must be a numeric string, since parseInt throws on a missing or non-numeric
		// extra; zero or a negative id shows the no-data dialog instead of requesting anything.
		if (Integer.parseInt(goods_id) > 0) {
			NetworkParameters params = new NetworkParameters();
			String funString;
			// fragmentID picks the endpoint name sent as fun. Ids 1, 3, 4 and 5 each have their
			// own endpoint, and any other value, including 2 and -1, uses minping_info; every
			// branch sends the same goods_id parameter.
			switch (fragmentID) {
			case 1:
				funString = "minping_info";
				params.add("goods_id", goods_id);
				break;
			case 3:
				funString = "muying_info";
				params.add("goods_id", goods_id);
				break;
			case 4:
				funString = "chengren_info";
				params.add("goods_id", goods_id);
				break;
			case 5:
				funString = "youji_info";
				params.add("goods_id", goods_id);
				break;
			default:
				funString = "minping_info";
				params.add("goods_id", goods_id);
				break;
			}
			params.add("fun", funString);
			// Product info and the comment list are requested side by side, and onDao handles each
			// result separately by its request id.
			NetworkApi.networkRequest(params, NETWORK_PRODUCT_INFO,
					this);
			NetworkApi.getCommentList(Integer.parseInt(goods_id), this, DETAILSCOMMENTLIST);
		} else {
			alertDialog.show();
		}

	}
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Looks up the views and wires the listeners; the details tab starts highlighted to match
	 * tv_state_detail being true.
	 */
	private void initView() {
		famous_detail_title = (TextView) findViewById(R.id.famous_detail_title);
		famous_detail_goods_detail = (TextView) findViewById(R.id.famous_detail_goods_detail);
		famous_dedail_shop_price = (TextView) findViewById(R.id.famous_dedail_shop_price);
		famous_dedail_market_price = (TextView) findViewById(R.id.famous_dedail_market_price);
		famous_dedail_total_sale_tv = (TextView) findViewById(R.id.famous_dedail_total_sale_tv);
		famous_dedail_sale_comment_tv = (TextView) findViewById(R.id.famous_dedail_sale_comment_tv);
		totle_price = (TextView) findViewById(R.id.totle_price);
		famous_product_number = (TextView) findViewById(R.id.famous_product_number);
		famous_dedail_time_down_tv = (TextView) findViewById(R.id.famous_dedail_time_down_tv);

		famous_detail_detail_tv = (TextView) findViewById(R.id.famous_detail_detail_tv);
		famous_detail_comment_tv = (TextView) findViewById(R.id.famous_detail_comment_tv);
		famous_detail_comment_bt = (LinearLayout) findViewById(R.id.famous_detail_comment_bt);
		sale_collect_lin = (LinearLayout) findViewById(R.id.sale_collect_lin);
		famous_detail_comment_bt.setOnClickListener(this);
		sale_cart_lin = (LinearLayout) findViewById(R.id.sale_cart_lin);
		sale_cart_lin.setOnClickListener(this);
		sale_collect_lin.setOnClickListener(this);
		famous_detail_detail_bt = (LinearLayout) findViewById(R.id.famous_detail_detail_bt);
		famous_detail_detail_bt.setOnClickListener(this);

		famous_detail_detail_bt
				.setBackgroundResource(R.drawable.today_detail_web_item_left);
		famous_detail_detail_tv.setTextColor(Color.WHITE);

		goods_buy_lin = (LinearLayout) findViewById(R.id.famous_details_goods_buy_lin);
		my_ratingbar = (RatingBar) findViewById(R.id.my_ratingbar);
		famous_product_img = (ImageView) findViewById(R.id.famous_product_img);
		iconView = (ImageView) findViewById(R.id.famous_product_icon);
		mScrollView = (ScrollView)findViewById(R.id.famous_detail_scroll_view);
		commentListView = (ListView) findViewById(R.id.famous_detail_comment_listview);

		sizeList = (ListView) findViewById(R.id.size_list);
		sizeAdapter = new SizeAdapter(this.getApplicationContext());
		sizeList.setAdapter(sizeAdapter);

		// The animation layer is added to the window once per activity and reused by every
		// add-to-cart animation.
		anim_mask_layout = createAnimLayout();
		// buyNum starts from whatever number the layout puts in the quantity text; parseInt throws
		// if that text is not an integer.
		buyNum = Integer.parseInt(famous_product_number.getText().toString());

		user_comm_lin = (RelativeLayout) findViewById(R.id.user_comm_lin);
		user_comm_score_btn = (TextView) findViewById(R.id.user_comm_score_btn);
		user_comm_totle_btn = (TextView) findViewById(R.id.user_comm_totle_btn);
		my_ratingbar_comm = (RatingBar) findViewById(R.id.my_ratingbar_comm);
		sale_collect_bt = (ImageView) findViewById(R.id.sale_collect_bt);
		sale_collect_bt.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.famous_gridview);
		
		webView = (WebView) findViewById(R.id.famous_detail_webview);

		sale_cart_bt = (ImageView) findViewById(R.id.sale_cart_bt);
		sale_cart_bt.setOnClickListener(this);
		goods_buy_lin.setOnClickListener(this);
		findViewById(R.id.famou_product_add).setOnClickListener(this);
		findViewById(R.id.famou_product_del).setOnClickListener(this);

		colorAdapter = new ColorAdapter(this);
		gridview.setAdapter(colorAdapter);

		// A transparent selector hides the grid's default highlight; the selection is shown
		// instead by setSelected in ColorAdapter.getView.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Redrawing the grid makes getView record the newly selected colour's name and id
				// in nColor and nColorId.
				colorSelection = position;
				colorAdapter.notifyDataSetChanged();
			}

		});

		sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Redrawing the list makes getView record the newly selected size's name and id in
				// nSize and nSizeId.
				sizeSelection = position;
				sizeAdapter.notifyDataSetChanged();
			}

		});

		findViewById(R.id.famous_back_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Going back returns RESULT_CANCELED with the starting intent as the
						// result data.
						setResult(RESULT_CANCELED, getIntent());
						finish();
					}
				});
		
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the ScrollView, so this only samples the
				// offset on each touch.
				scrollY = mScrollView.getScrollY();
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		super.onStart();
		// Application, aQuery, login state and user are refreshed on every start, so a login
		// finished on another screen takes effect without recreating this one.
		application = ((MyApplication) getApplication());
		aQuery = application.getaQuery();
		isLogin = application.isLogin();
		if(isLogin){
			user = application.getCurrentUser();
		}

		// Here the badge is shown only when the stored count is positive; with a count of zero it
		// stays as it was.
		badgeNum = application.getBuyNum();
		if (badgeNum > 0) {
			badge.setText(badgeNum + "");
			badge.setBadgePosition(1);
			badge.show();
		}
		// Back from another screen, the countdown that onStop cancelled starts again from a fresh
		// server time.
		if (model != null) {
			mTimeDown = TimeDown.instanceTimeDown();
			mTimeDown.openDown(mHandler);
			NetworkApi.getServertime(this, SERVERTIME);
		}
	}

	
	/**
	 * Track which tab is active, so a tap on the tab that is already active does nothing.
	 */
	private boolean tv_state_detail = true,tv_state_comment = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sale_collect_bt:
			// When logged in and not yet favourited, it sends the favourite request and switches
			// the icon at once, before the server replies. When logged in and already favourited,
			// it only shows a toast. When not logged in, it opens the login screen.
			if (isLogin && !isCollect) {
				saleCollect();
				sale_collect_bt.setImageResource(R.drawable.today_collect_icon);
			} else {
				if (isLogin && isCollect) {
					Toast.makeText(getApplicationContext(), "该收藏已经存在",
							Toast.LENGTH_SHORT).show();
					sale_collect_bt
							.setImageResource(R.drawable.today_collect_icon);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.sale_cart_bt:// 进入购物车
			saleCart();
			break;
		case R.id.famou_product_del:
			// Quantity never drops below 1: for example, 1 minus 1 gives 0, which is reset to 1.
			// Increments have no upper bound.
			buyNum--;
			if (buyNum <= 1)
				buyNum = 1;
			famous_product_number.setText(buyNum + "");
			break;
		case R.id.famou_product_add:
			buyNum++;
			famous_product_number.setText(buyNum + "");
			break;
		case R.id.famous_detail_detail_bt://详情
			// Switching to details shows the WebView, restores the offset captured by the touch
			// listener, and hides the comment list and score header.
			if(!tv_state_detail){
				famous_detail_detail_bt.setBackgroundResource(R.drawable.today_detail_web_item_left);
				famous_detail_detail_tv.setTextColor(Color.WHITE);
				tv_state_detail = true;
				webView.setVisibility(View.VISIBLE);
				mScrollView.scrollTo(0, scrollY);
				commentListView.setVisibility(View.GONE);
				user_comm_lin.setVisibility(View.GONE);
				
				famous_detail_comment_bt.setBackgroundResource(R.drawable.today_detail_web_item_right_no);
				famous_detail_comment_tv.setTextColor(Color.parseColor("#ff4a00"));
				tv_state_comment = false;
			}
			break;
		case R.id.famous_detail_comment_bt://评论
			// Switching to comments hides the WebView and shows the score header and the list that
			// the DETAILSCOMMENTLIST message fills.
			if(!tv_state_comment){
				famous_detail_detail_bt.setBackgroundResource(R.drawable.today_detail_web_item_left_no);
				famous_detail_detail_tv.setTextColor(Color.parseColor("#ff4a00"));
				tv_state_comment = true;
				
				famous_detail_comment_bt.setBackgroundResource(R.drawable.today_detail_web_item_right);
				famous_detail_comment_tv.setTextColor(Color.WHITE);
				tv_state_detail = false;
				user_comm_lin.setVisibility(View.VISIBLE);
				commentListView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
			break;
		case R.id.famous_details_goods_buy_lin:
			addCart();
			break;
		default:
			break;
		}
	}

	/**
	 * JavaScript is enabled for the goods description HTML that the handler loads into this
	 * WebView.
	 */
	private void webInit() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");// 获取信息以utf-8编码
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
	}

	private User user;

	private String selectColor;
	private int nSizeId;
	private String nSize;
	private String nColor;
	private String nColorId;
	/* 加入购物车 */
	private void addCart() {
		// spec joins the colour and size names the adapters last recorded while drawing their
		// selected rows; for example, colour Red with size M gives "Red,M".
		String spec = nColor + "," + nSize;
		application = ((MyApplication) getApplication());
		isLogin = application.isLogin();
		if (isLogin) {
			user = application.getCurrentUser();
		}
		if (isLogin) {
			// The quantity is read from the text view, which buyNum keeps in step. The user id and
			// goods_id must parse as integers. Completion with DETAILSADDCART starts the
			// fly-to-cart animation.
			NetworkApi.famousAddSaleCart(Integer.parseInt(user.getId()),
					Integer.parseInt(goods_id),
					Integer.parseInt(famous_product_number.getText().toString()),
					spec, this, DETAILSADDCART);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/* 进入购物车 */
	private void saleCart() {
		// Opens the cart when logged in and the login screen otherwise; no request is made.
		MyApplication application = (MyApplication) getApplication();
		if (application.isLogin()) {
			Intent intent = new Intent(this, CarActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/* 加入收藏 */
	private void saleCollect() {
		if (((MyApplication) getApplication()).isLogin()) {
			// Uses the goods id from the loaded model, so the product response must already have
			// arrived; request id 34 routes completion to the success toast in mHandler.
			NetworkApi.collect(((MyApplication) getApplication()).getCurrentUser()
					.getId(), Integer.parseInt(model.getGoods_id()), this,
					34);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onError(int id, int code, String msg) {
		// A failed product request shows the dialog that closes the screen; any other failure only
		// toasts the server message.
		if(id==NETWORK_PRODUCT_INFO){
			alertDialog.show();
		}else{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDao(int id, JSONObject data) {
		if (id == NETWORK_PRODUCT_INFO) {
			// Parsing the product starts the server-time request, so the countdown can be computed
			// from both values.
			model = JsonToModel.getDetailModel(data);
			NetworkApi.getServertime(this, SERVERTIME);
		}
		if (id == SERVERTIME && data != null) {
			JSONObject jsonObject;
			try {
				jsonObject = data.getJSONObject("val");
				// now_time is read as an int and stored in the long. If parsing fails, the
				// previous value stays, and the SERVERTIME message is still sent.
				servertime = jsonObject.getInt("now_time");
				Log.e("now_time", servertime + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mHandler.sendEmptyMessage(SERVERTIME);
		}
		if (id == DETAILSCOLLECTLIST && data != null) {
			try {
				JSONArray groupJsonArray = data.getJSONArray("val");
				int count = groupJsonArray.length();
				// An empty favourites list posts no message, so isCollect keeps its current value.
				if (count > 0) {
					JSONObject cateJson;
					for (int i = 0; i < count; i++) {
						cateJson = groupJsonArray.getJSONObject(i);
						// Ids are appended rather than replaced, so repeated responses add
						// duplicates, and the handler's lookup still finds a match.
						collectList.add(cateJson.getInt("goods_id"));
					}
					mHandler.sendEmptyMessage(DETAILSCOLLECTLIST);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (data != null) {

			// Comments are parsed into commentModelsList, and the page total becomes the count
			// shown beside the score. A missing key ends the loop in the catch block, keeping the
			// comments parsed so far but posting no message.
			if (id == DETAILSCOMMENTLIST && data != null) {
				try {
					JSONArray groupJsonArray = data.getJSONArray("val");
					JSONObject jsonObject = data.getJSONObject("page");
					commentTotal = jsonObject.getString("total");
					for (int i = 0; i < groupJsonArray.length(); i++) {
						JSONObject cateJson = groupJsonArray.getJSONObject(i);
						commentModel = new CommentModel(
								cateJson.getInt("user_id"),
								cateJson.getInt("score"),
								cateJson.getString("add_time"),
								cateJson.getString("content"),
								cateJson.getString("user_name"),
								cateJson.getString("user_photo"));
						commentModelsList.add(commentModel);
						Log.e("DETAILSCOMMENTLIST", commentModel.toString());
					}
					mHandler.sendEmptyMessage(DETAILSCOMMENTLIST);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("DETAILSCOMMENTLIST", e.getMessage());
				}
			}
		}
	}
	private CommentModel commentModel;

	@Override
	public void onComplete(int id) {
		// Posting message 1 here fills the views once onDao has parsed model; the favourites list
		// is then requested for the current user, taken from the application if onStart did not
		// set it.
		if (id == NETWORK_PRODUCT_INFO) {
			mHandler.sendEmptyMessage(NETWORK_PRODUCT_INFO);
			if (user == null) {
				user = ((MyApplication) getApplication()).getCurrentUser();
			}
			// user must be non-null at this point, and the favourites request is sent only when
			// its id is set.
			if (user.getId() != null) {
				NetworkApi.getCollectList(Integer.parseInt(user.getId()), this,
						DETAILSCOLLECTLIST);
			}
		}
		if (id == DETAILSADDCART) {
			setAnim(iconView, start_location, end_location);
		}
		// 收藏请求完成
		if (id == 34) {
			mHandler.sendEmptyMessage(34);
		}
	}

	/**
	 * Built with the default constructor while the activity is created on the main thread, so
	 * handleMessage runs on that thread's looper and may update views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NETWORK_PRODUCT_INFO:
				if (model.getEnd_time() != null) {
					endTime = model.getEnd_time();
				}
				// An empty colour or size list hides its label; the adapters receive the same list
				// objects this activity keeps.
				cList = model.getProperties().getColorList();
				if(cList.size()==0){
					findViewById(R.id.color_tx).setVisibility(View.GONE);
				}
				colorAdapter.setList(cList);

				sList = model.getProperties().getSizeList();
				if(sList.size()==0){
					findViewById(R.id.size_tx).setVisibility(View.GONE);
				}
				sizeAdapter.setList(sList);
				sizeAdapter.notifyDataSetChanged();
				colorAdapter.notifyDataSetChanged();

				famous_detail_title.setText(model.getGoods_name());
				famous_detail_title.setSelected(true);
				famous_detail_goods_detail.setText(model.getGoods_name());
				famous_dedail_shop_price.setText("￥" + model.getShop_price());
				totle_price.setText("￥" + model.getShop_price());
				famous_dedail_market_price.setText("市场价：￥"
						+ model.getMarket_price() + "（" + model.getDiscount()
						+ "折）");
				famous_dedail_total_sale_tv.setText((model.getSalesnum())
						+ "人已经购买");
				famous_dedail_sale_comment_tv.setText("商品评论："
						+ model.getComment_num());
				// avg must be a numeric string; a value of zero leaves both rating bars and the
				// score text unchanged.
				float avg = Float.parseFloat(model.getAvg());
				user_comm_totle_btn.setText(commentTotal);
				webView.loadDataWithBaseURL(null, model.getGoods_desc(),
						"text/html", "utf-8", null);
				
				if (avg != 0) {
					// Rounds to one decimal through text with a point, for example 4.26 becomes "4.3"
					// and then 4.3f.
					my_ratingbar.setRating(Float.parseFloat(new DecimalFormat(
							"0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(avg)));
					// This text uses the default locale, so its decimal separator may be a comma;
					// it is only displayed, never parsed.
					user_comm_score_btn.setText(new DecimalFormat("0.0")
							.format(avg));
					my_ratingbar_comm.setRating(Float
							.parseFloat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(avg)));
				}
				aQuery.id(famous_product_img).image(model.getApp_goods_img(), true, true, 399, 0);
				aQuery.id(iconView).image(model.getApp_goods_img(), true, true, 399, 0);

				break;
			case DETAILSCOLLECTLIST:
				// Marks the item as favourited when goods_id appears anywhere in collectList; the
				// Integer elements are unboxed for the comparison.
				int id = Integer.parseInt(goods_id);
				for (int i = 0; i < collectList.size(); i++) {
					if (collectList.get(i) == id) {
						sale_collect_bt
								.setImageResource(R.drawable.today_collect_icon);
						isCollect = true;
					}
				}

				break;

			case DETAILSCOMMENTLIST:
				// A new adapter is built over the shared commentModelsList each time this message
				// arrives.
				commentAdapter = new TodayCommentAdapter(
						getApplicationContext(), commentModelsList);
				commentListView.setAdapter(commentAdapter);
				break;
			case 8:// 执行加入购物车的动画
				setAnim(iconView, start_location, end_location);
				break;
			case 34:
				// Reached only after a favourite request completes; the flag makes later taps show
				// the already-favourited toast.
				isCollect = true;
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				sale_collect_bt.setImageResource(R.drawable.today_collect_icon);
				break;
			case 5:
				famous_dedail_time_down_tv.setText(mTimeDown.getDateString());
				break;
			case SERVERTIME:
				// Countdown length is the model's end time minus the server now_time; for example,
				// 1000500 minus 1000000 gives 500. end_time must parse as a long.
				mTimeDown.setTimes(Long.parseLong(model.getEnd_time()) - servertime);
				mTimeDown.startTime();
				famous_dedail_time_down_tv.setText(mTimeDown.getDateString());
				break;
			}

		};
	};

	/**
	 * Grid adapter for colour names. Besides drawing, getView copies the selected colour into
	 * nColor and nColorId, which addCart reads.
	 */
	class ColorAdapter extends BaseAdapter {

		public List<ColorModel> cList;
		private LayoutInflater inflater;

		public ColorAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public void setList(List<ColorModel> list) {
			cList = list;
		}

		@Override
		public int getCount() {
			return (cList != null) ? cList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cList != null ? cList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.color_item, parent,
						false);
				holder.color = (TextView) convertView
						.findViewById(R.id.color_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The selection is recorded only when the selected position is drawn, so it follows
			// the last redraw rather than the tap itself.
			if (colorSelection == position) {
				holder.color.setSelected(true);
				nColor = cList.get(position).getName();
				nColorId=cList.get(position).getId();
			} else {
				holder.color.setSelected(false);
			}
			holder.color.setText(cList.get(position).getName());

			return convertView;
		}

		class ViewHolder {
			private TextView color;
		}

	}

	/**
	 * Follows the same pattern as ColorAdapter for sizes, recording nSize and nSizeId; here an
	 * item's id is its position.
	 */
	class SizeAdapter extends BaseAdapter {

		public List<SizeModel> sList;
		private LayoutInflater inflater;

		public SizeAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public void setList(List<SizeModel> sList) {
			this.sList = sList;
		}

		@Override
		public int getCount() {
			return (sList != null) ? sList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return sList != null ? sList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.size_item, parent,
						false);
				holder.size = (TextView) convertView.findViewById(R.id.size_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (sizeSelection == position) {
				holder.size.setSelected(true);
				nSize = sList.get(position).getName();
				nSizeId=sList.get(position).getId();
			} else {
				holder.size.setSelected(false);
			}
			holder.size.setText(sList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			private TextView size;
		}

	}

	/**
	 * One length shared by the scale, the translation and the set that plays them together.
	 */
	private int AnimationDuration = 800;// 毫秒
	private int goodsNumber = 0;

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-size transparent LinearLayout as the last child of the decor view, so the
		// flying icon is drawn above the content and can cross the whole window.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将View添加到动画层
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		// Inside the vertical LinearLayout layer, the view is positioned only by its top margin,
		// the y coordinate of the start point.
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;

	}

	/**
	 * 移动动画
	 */
	private void setAnim(final View v, int[] start_location, int[] end_location) {

		// Shrinks from 1.5 times to 0.01 times the icon size around its top-left corner, so the
		// icon seems to fall into the cart.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.01f, 1.5f, 0.01f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);

		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);

		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.today_detail_FragmentLayout);
		// The start point is the window position of the frame layout, not of the icon.
		frameLayout.getLocationInWindow(start_location);// 获取起始位置
		ViewGroup vg = (ViewGroup) v.getParent();
		// The icon must leave its current parent before addView, since a view can have only one
		// parent; on later runs that parent is the animation layer itself.
		vg.removeView(v);// 从原布局中移除
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);// 加入动画层
		sale_cart_bt.getLocationInWindow(end_location);

		// 计算位移

		int endX = end_location[0] - start_location[0] + sale_cart_bt.getWidth() / 2;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1] + sale_cart_bt.getHeight() / 2;// 动画位移的y坐标

		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);

		mTranslateAnimation.setDuration(AnimationDuration);
		mTranslateAnimation.setFillAfter(true);

		// false lets each child keep its own interpolator; fill-after is off for the set, and the
		// icon is hidden when the translation ends.
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillBefore(true);
		mAnimationSet.setFillAfter(false);

		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setDuration(AnimationDuration);
		view.startAnimation(mAnimationSet);

		// When the translation ends, the icon is hidden and the badge count grows by one. The
		// count is saved to the application, so onStart reads it later.
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				badgeNum++;
				badge.setText(badgeNum + "");
				badge.setBadgePosition(1);
				badge.show();
				application.setBuyNum(badgeNum);
			}
		});

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the countdown whenever the screen leaves view.
		mTimeDown.cancelTime();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimeDown.cancelTime();
		// clearCache(true) also removes the WebView's cached files on disk.
		webView.clearCache(true);
	}

}
