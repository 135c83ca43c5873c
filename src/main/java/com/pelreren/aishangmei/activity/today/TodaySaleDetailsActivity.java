/*
 * Shows the details of one flash-sale group item, loaded from the "Group_id" intent extra.
 * onCreate requests the details. The network listener parses each JSON reply and posts the request
 * code to the handler, which updates the views. A details reply fills mDetail, then the handler
 * asks for comments and the listener asks for the server time that drives the countdown. When the
 * user is logged in, finishing the details request also fetches the collect list. The login state,
 * read from the application in onStart, gates collecting, opening the cart and buying, and a
 * successful purchase flies the icon to the cart and raises the badge count.
 */
package com.pelreren.aishangmei.activity.today;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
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
import com.lidroid.xutils.BitmapUtils;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.adapter.TodayCommentAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.CommentModel;
import com.pelreren.aishangmei.beans.StarUse;
import com.pelreren.aishangmei.beans.TimeDown;
import com.pelreren.aishangmei.beans.TodayGoods;
import com.pelreren.aishangmei.beans.TodaySaleDetail;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.BadgeView;
import com.pelreren.aishangmei.customviews.MyDialog;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaySaleDetailsActivity extends Activity implements
		View.OnClickListener {

	// 卖家今日抢购商品详情
	public static final int DETAILS = 51;
	// 加入购物车
	public static final int DETAILSADDCART = 17;
	// 收藏
	public static final int DETAILSCOLLECT = 18;
	// 收藏列表
	public static final int DETAILSCOLLECTLIST = 19;
	// 评论列表
	public static final int DETAILSCOMMENTLIST = 20;
	// 获取服务器时间
	public static final int SERVERTIME = 21;
	// 错误
	public static final int ERROR = 153;

	private AQuery aQuery;

	/**
	 * Flying icon for the add-to-cart animation; it gets the same picture as mImageView, and
	 * setAnim moves it out of its parent into anim_mask_layout.
	 */
	private ImageView iconView;

	/**
	 * Only the DETAILS reply in onDao sets this, and it stays null until then; the DETAILS and
	 * collect-list messages and the collect click check it for null.
	 */
	private TodaySaleDetail mDetail;
	private TodayGoods mGoods;
	private StarUse mStarUse;

	private TextView mTextView;
	private WebView mWebView;
	private ImageView mImageView;
	private ScrollView mScrollView;
	private int scrollY;
	private ImageView sale_collect_bt;
	private ImageView sale_cart_bt;
	private BadgeView badge;
	private LinearLayout today_back_bt;
	private LinearLayout today_details_goods_buy_lin;
	private LinearLayout today_detail_detail_bt;
	private LinearLayout today_detail_comment_bt;

	private TimeDown mTimeDown;
	/**
	 * Static, so one value is shared by every instance; it is set from the server time reply's
	 * "now_time" and subtracted from the end date to size the countdown.
	 */
	private static long servertime = 0;
	private TextView today_dedail_shop_price;
	private TextView today_dedail_market_price;
	private TextView today_dedail_market_dis;
	private TextView today_dedail_sale_comment_tv;
	private TextView today_dedail_total_sale_tv;
	private TextView today_dedail_time_down_tv;
	private TextView today_detail_detail_tv;
	private TextView today_detail_comment_tv;
	private TextView totle_price;
	private Dialog mDialog;
	private User user;
	/**
	 * Tab state: initView selects the detail tab, and each tab click sets its own flag and clears
	 * the other one.
	 */
	private boolean tv_state_detail = false;
	private boolean tv_state_comment = false;
	private boolean isLogin = false;
	/**
	 * Becomes true when the goods id is found in the collect list or a collect request completes;
	 * while true, the collect click only shows a toast.
	 */
	private boolean isCollect = false;

	/**
	 * Goods ids from the collect-list reply are appended here, and the DETAILSCOLLECTLIST message
	 * scans them for the current goods id.
	 */
	private List<Integer> collectList = new ArrayList<Integer>();
	/**
	 * Filled on the listener's callback and then handed whole to a new TodayCommentAdapter by the
	 * DETAILSCOMMENTLIST message.
	 */
	private List<CommentModel> commentModelsList = new ArrayList<CommentModel>();
	private CommentModel commentModel;
	private ListView commentListView;
	private TodayCommentAdapter commentAdapter;
	private RelativeLayout user_comm_lin;
	private TextView user_comm_score_btn;
	private TextView user_comm_totle_btn;
	private RatingBar my_ratingbar_comm;
	String commScore;
	/**
	 * The "total" string from the comment reply's "page" object, shown as is.
	 */
	String commentTotal;
	private RatingBar today_ratingbar;
	private RatingBar my_ratingbar;

	/**
	 * Cart count mirrored from MyApplication: reloaded in each onStart, raised by one at the end
	 * of each add-to-cart animation, and written back.
	 */
	private int buyNum = 0;
	/**
	 * Taken from the "fragmentID" extra, -1 when absent, and passed as is to NetworkApi.details.
	 */
	private int fragmentID = -1;

	/**
	 * When this extra is present, onCreate shows it at once and the DETAILS message skips loading
	 * goods_img into the two image views.
	 */
	private String goods_thumb;

	private String group_flag;

	private String group_id;

	/**
	 * Transparent full-window layer on the decor view; setAnim moves the flying icon into it so
	 * the icon can travel across the whole window.
	 */
	private ViewGroup anim_mask_layout;

	/**
	 * Filled with window coordinates by getLocationInWindow inside setAnim: start from the image
	 * frame, end from the cart button.
	 */
	private int[] start_location = new int[2];

	private int[] end_location = new int[2];

	// 从主线程获取数据
	private Handler handler = new Handler() {
		// The Handler is built with its no-argument constructor while the activity is constructed,
		// so it runs on the main thread, and the listener posts codes here to keep view changes on
		// that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(getApplicationContext(), "加载数据错误",
						Toast.LENGTH_SHORT).show();
				break;
			// The comment list is requested only from here, so comments are asked for once details
			// exist and their goods id is known.
			case DETAILS:
				if (mDetail != null) {
					if (goods_thumb == null) {
						bitmapUtils.display(mImageView, mDetail.getGoods_img());
						bitmapUtils.display(iconView, mDetail.getGoods_img());// 动画图标
					}
					NetworkApi.getCommentList(mDetail.getGoods_id(),
							mNetworkListener, DETAILSCOMMENTLIST);
					mTextView.setText(mDetail.getGoods_name());
					// The HTML from goods_desc_app is loaded with a null base URL as UTF-8 text.
					mWebView.loadDataWithBaseURL(null, mDetail.getS_desc(),
							"text/html", "utf-8", null);
					today_dedail_shop_price.setText("￥"
							+ mDetail.getShop_price());
					// The market price text ends in an opening bracket; the discount follows in
					// its own view.
					today_dedail_market_price.setText("市场价：￥"
							+ mDetail.getMarket_price() + "（");
					today_dedail_market_dis.setText(mDetail.getDiscount() + "折");
					today_dedail_sale_comment_tv.setText("商品评论："
							+ mDetail.getComment_num());
					today_dedail_total_sale_tv.setText(mDetail.getTotal_sale()
							+ "人已经购买");
					totle_price.setText("￥" + mDetail.getShop_price());

					int comment_scores = mDetail.getComment_scores();
					today_ratingbar.setVisibility(View.VISIBLE);

					// A score of 0 leaves both rating bars and the score text unchanged.
					if (comment_scores != 0) {

						// comment_scores is on a 0 to 100 scale and the rating bars show 0 to 5
						// stars. For example, 86 gives 86 * 5.0 / 100 = 4.3, and the "0.0" format
						// rounds the result to one decimal place (with a point, which parseFloat reads).
						float try_comment_scores = (float) (comment_scores * 5.0 / 100);
						today_ratingbar
								.setRating(Float.parseFloat(new DecimalFormat(
										"0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(try_comment_scores)));
						user_comm_score_btn.setText(""
								+ new DecimalFormat("0.0")
										.format(try_comment_scores));// 商品评分
						my_ratingbar_comm
								.setRating(Float.parseFloat(new DecimalFormat(
										"0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(try_comment_scores)));
					}

				}
				break;
			case SERVERTIME:
				// Countdown length is end_date (read with Long.decode) minus servertime; for
				// example end_date "5000" and servertime 4400 give 600, shown at once in the text
				// view.
				Log.e("SERVERTIME", mDetail.getEnd_date() + "=" + servertime);
				mTimeDown.setTimes(Long.decode(mDetail.getEnd_date())
						- servertime);
				mTimeDown.startTime();
				today_dedail_time_down_tv.setText(mTimeDown.getDateString());
				break;
			case DETAILSCOMMENTLIST:
				// Each reply builds a fresh adapter over the whole commentModelsList.
				user_comm_totle_btn.setText(commentTotal);// 总评论数量

				commentAdapter = new TodayCommentAdapter(
						getApplicationContext(), commentModelsList);
				commentListView.setAdapter(commentAdapter);
				break;
			// 倒计时刷新
			case 5:
				today_dedail_time_down_tv.setText(mTimeDown.getDateString());
				break;
			case DETAILSCOLLECTLIST:
				// The id stays -1 while details are missing, so no saved goods id matches unless
				// the list holds -1.
				int id = -1;
				if (mDetail != null) {
					id = mDetail.getGoods_id();
				}

				for (int i = 0; i < collectList.size(); i++) {
					if (collectList.get(i) == id) {
						sale_collect_bt
								.setImageResource(R.drawable.today_collect_icon);
						isCollect = true;
					}

				}
				break;
			// 收藏成功
			case 34:
				// Posted from onComplete for request 34, once the collect request has finished.
				sale_collect_bt.setImageResource(R.drawable.today_collect_icon);
				break;
			default:
				break;
			}
		};
	};

	// 监听器接口
	NetworkListener mNetworkListener = new NetworkListener() {

		@Override
		public void onError(int requestCode, int errorCode, String msg) {
			// A failed details request shows the alert, whose only button closes the activity; any
			// other failure only shows the server message in a toast.
			if (requestCode == DETAILS) {
				alertDialog.show();
			} else {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onDao(int requestCode, JSONObject jo) {
			// Each branch runs only for its request code with a non-null reply; a JSONException is
			// only logged, so that branch's message is not sent and the views stay as they were.
			JSONArray groupJsonArray = null;
			if (requestCode == DETAILS && jo != null) {
				try {
					JSONObject groupJson = jo.getJSONObject("val");
					// group_id comes from the "Group_id" extra and must be a decimal integer
					// string, because it is parsed with Integer.parseInt here and again when
					// adding to the cart.
					mDetail = new TodaySaleDetail(Integer.parseInt(group_id),
							groupJson.getInt("goods_id"),
							groupJson.getString("goods_name"),
							groupJson.getString("start_date"),
							groupJson.getString("end_date"),
							groupJson.getDouble("market_price"),
							groupJson.getDouble("shop_price"),
							groupJson.getDouble("discount"),
							groupJson.getInt("total_sale"),
							groupJson.getInt("comment_num"),
							groupJson.getInt("comment_scores"),
							groupJson.getInt("collect"),
							groupJson.getString("goods_desc_app"),// 详情数据
							groupJson.getString("app_goods_img"));// 今日抢购商品大圖

					Log.e("SERVERTIME",
							groupJson.getString("end_date") + "="
									+ mDetail.toString());
					handler.sendEmptyMessage(DETAILS);
					// Server time is requested only after mDetail exists, because the SERVERTIME
					// message reads its end date.
					NetworkApi.getServertime(mNetworkListener, SERVERTIME);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("detailRunnable:", e.getMessage() + "");
				}

			}
			if (requestCode == SERVERTIME && jo != null) {
				JSONObject jsonObject;
				try {

					jsonObject = jo.getJSONObject("val");
					servertime = jsonObject.getInt("now_time");

					Log.e("now_time", servertime + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sent even when parsing failed, in which case servertime keeps its previous
				// value, 0 on first use in the process.
				handler.sendEmptyMessage(SERVERTIME);
			}
			if (requestCode == DETAILSCOLLECTLIST && jo != null) {
				try {
					groupJsonArray = jo.getJSONArray("val");
					int groupLength = groupJsonArray.length();
					// An empty list sends no message, so the collect icon and isCollect keep their
					// current state.
					if (groupLength > 0) {
						for (int i = 0; i < groupLength; i++) {
							JSONObject cateJson = groupJsonArray
									.getJSONObject(i);
							collectList.add(cateJson.getInt("goods_id"));
						}

						handler.sendEmptyMessage(DETAILSCOLLECTLIST);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (requestCode == DETAILSCOMMENTLIST && jo != null) {
				try {
					groupJsonArray = jo.getJSONArray("val");

					JSONObject pageJson = jo.getJSONObject("page");
					commentTotal = pageJson.getString("total");

					// Every entry is appended to the existing list, and the message is sent once
					// after the loop.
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
					handler.sendEmptyMessage(DETAILSCOMMENTLIST);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("DETAILSCOMMENTLIST", e.getMessage());
				}
			}
		}

		@Override
		public void onComplete(int requestCode) {
			// 收藏请求完成
			if (requestCode == 34) {
				isCollect = true;
				handler.sendEmptyMessage(34);
				Toast.makeText(getApplicationContext(), "收藏成功",
						Toast.LENGTH_SHORT).show();
			}
			if (requestCode == DETAILSADDCART && isLogin) {
				setAnim(iconView, start_location, end_location);
			}

			if (requestCode == DETAILS && isLogin) {
				NetworkApi.getCollectList(Integer.parseInt(user.getId()),
						mNetworkListener, DETAILSCOLLECTLIST);
			}
		}
	};

	AlertDialog.Builder alertDialogBuilder;

	/**
	 * Built in initView; shown when the group id is missing or the details request fails.
	 */
	Dialog alertDialog;

	private MyApplication application;
	/**
	 * Milliseconds used for the scale, the translation and the set that holds them.
	 */
	private int AnimationDuration = 800;
	private int goodsNumber = 0;

	/**
	 * Created before the goods_thumb check below, which uses it.
	 */
	BitmapUtils bitmapUtils;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_product_detail_layout);
		fragmentID = getIntent().getIntExtra("fragmentID", -1);
		// initView must run before anything below, because it finds the views used by webInit and
		// builds the alertDialog that is shown when group_id is null.
		initView();
		// The layer is added after setContentView, so it is the decor view's last child and draws
		// above the content.
		anim_mask_layout = createAnimLayout();

		aQuery = ((MyApplication) getApplication()).getaQuery();

		group_id = getIntent().getStringExtra("Group_id");
		goods_thumb = getIntent().getStringExtra("goods_thumb");

		bitmapUtils = new BitmapUtils(getApplicationContext());
		webInit();

		mDialog = new MyDialog().createLoadingDialog(getApplicationContext(),
				"");

		if (goods_thumb != null) {
			bitmapUtils.display(mImageView, goods_thumb);
			bitmapUtils.display(iconView, goods_thumb);// 动画图标
		}

		// Without a group id no request is sent, and the alert lets the user leave.
		if (group_id == null) {
			alertDialog.show();
		} else {
			NetworkApi.details(fragmentID, group_id, mNetworkListener, DETAILS);
		}

	}

	@Override
	protected void onStart() {
		// TimeDown.instanceTimeDown supplies the timer, and each start hands it this handler; the
		// login state is reread here, so it is current when the user comes back from
		// LoginActivity.
		super.onStart();

		mTimeDown = TimeDown.instanceTimeDown();
		mTimeDown.openDown(handler);
		application = (MyApplication) getApplication();

		isLogin = application.isLogin();
		if (isLogin) {
			user = application.getCurrentUser();
		}

		buyNum = application.getBuyNum();
		// A count of 0 leaves the badge as it was.
		if (buyNum > 0) {
			badge.setText(buyNum + "");
			badge.setBadgePosition(1);
			badge.show();
		}

		if (mTimeDown != null) {
			mTimeDown.startTime();
		}
	}

	@Override
	protected void onStop() {
		// The countdown stops while hidden, and clearCache(true) also deletes the WebView's disk
		// cache.
		super.onStop();
		mTimeDown.cancelTime();

		mWebView.clearCache(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimeDown.cancelTime();
	}

	private void initView() {

		// Besides finding views, this builds the missing-data alert, selects the detail tab and
		// registers the click listeners.
		mTextView = (TextView) findViewById(R.id.today_detail_goods_name);
		mWebView = (WebView) findViewById(R.id.today_detail_webview);
		mImageView = (ImageView) findViewById(R.id.today_detail_img);
		iconView = (ImageView) findViewById(R.id.today_detail_icon);
		sale_collect_bt = (ImageView) findViewById(R.id.sale_collect_bt);
		sale_cart_bt = (ImageView) findViewById(R.id.sale_cart_bt);

		mScrollView = (ScrollView) findViewById(R.id.today_detail_scroll_view);
		commentListView = (ListView) findViewById(R.id.today_detail_comment_listview);

		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("温馨提示")
				.setMessage("非常抱歉，后台没数据！")
				.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);

		user_comm_lin = (RelativeLayout) findViewById(R.id.user_comm_lin);
		user_comm_score_btn = (TextView) findViewById(R.id.user_comm_score_btn);
		user_comm_totle_btn = (TextView) findViewById(R.id.user_comm_totle_btn);
		my_ratingbar_comm = (RatingBar) findViewById(R.id.my_ratingbar_comm);

		today_dedail_time_down_tv = (TextView) findViewById(R.id.today_dedail_time_down_tv);
		today_dedail_shop_price = (TextView) findViewById(R.id.today_dedail_shop_price);
		today_dedail_market_price = (TextView) findViewById(R.id.today_dedail_market_price);
		today_dedail_market_dis = (TextView) findViewById(R.id.today_dedail_market_dis);
		today_dedail_sale_comment_tv = (TextView) findViewById(R.id.today_dedail_sale_comment_tv);
		today_dedail_total_sale_tv = (TextView) findViewById(R.id.today_dedail_total_sale_tv);

		today_detail_detail_tv = (TextView) findViewById(R.id.today_detail_detail_tv);
		today_detail_comment_tv = (TextView) findViewById(R.id.today_detail_comment_tv);
		totle_price = (TextView) findViewById(R.id.totle_price);// 购买价

		today_details_goods_buy_lin = (LinearLayout) findViewById(R.id.today_details_goods_buy_lin);
		today_back_bt = (LinearLayout) findViewById(R.id.today_back_bt);// 返回
		today_detail_detail_bt = (LinearLayout) findViewById(R.id.today_detail_detail_bt);
		today_detail_comment_bt = (LinearLayout) findViewById(R.id.today_detail_comment_bt);



		// 首先默认选中左面
		today_detail_detail_bt
				.setBackgroundResource(R.drawable.today_detail_web_item_left);
		today_detail_detail_tv.setTextColor(Color.WHITE);
		tv_state_detail = true;

		today_ratingbar = (RatingBar) findViewById(R.id.today_ratingbar);

		sale_collect_bt.setOnClickListener(this);

		// The badge is attached to the cart button and only shown once there is a positive count.
		badge = new BadgeView(getApplicationContext(), sale_cart_bt);
		badge.setTextSize(8);
		badge.setBackgroundResource(R.drawable.bage_shape);
		badge.setBadgePosition(1);
		sale_cart_bt.setOnClickListener(this);
		today_details_goods_buy_lin.setOnClickListener(this);

		today_back_bt.setOnClickListener(this);
		today_detail_detail_bt.setOnClickListener(this);
		today_detail_comment_bt.setOnClickListener(this);

		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scroll offset is recorded on each touch; returning false lets the ScrollView
				// still handle the gesture.
				scrollY = mScrollView.getScrollY();
				return false;
			}
		});

	}

	private void webInit() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on for the HTML description, with UTF-8 as the default encoding and
		// single-column layout.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

	}

	// 设置监听器listen 处理返回或点击事件
	@Override
	public void onClick(View v) {
		// Collect, cart and buy send a logged-out user to LoginActivity; the two tab buttons
		// switch between the HTML description and the comment list with its score summary.
		switch (v.getId()) {
		case R.id.today_back_bt:
			setResult(RESULT_CANCELED, this.getIntent());// 返回数据
			finish();
			break;
		case R.id.sale_collect_bt:// 收藏
			if (isLogin) {
				// 判断是否已经收藏
				if (isCollect) {
					Toast.makeText(getApplicationContext(), "该收藏已经存在",
							Toast.LENGTH_SHORT).show();
					sale_collect_bt
							.setImageResource(R.drawable.today_collect_icon);
				} else if (mDetail != null) {
					NetworkApi.collect(user.getId(), mDetail.getGoods_id(),
							mNetworkListener, 34);

				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.sale_cart_bt:
			if (isLogin) {
				Intent intent = new Intent(this, CarActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// A logged-out user also gets the collect icon reset to its uncollected image.
				sale_collect_bt
						.setImageResource(R.drawable.today_detail_collect_state);
			}
			break;
		case R.id.today_details_goods_buy_lin:
			if (isLogin) {

				// Both ids are parsed as ints; the fly-to-cart animation starts in onComplete, not
				// here.
				NetworkApi.addSaleCart(Integer.parseInt(group_id),
						Integer.parseInt(user.getId()), mNetworkListener,
						DETAILSADDCART);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				sale_collect_bt
						.setImageResource(R.drawable.today_detail_collect_state);
			}
			break;
		case R.id.today_detail_detail_bt:
			// Acts only when the detail tab is not already selected: it shows the WebView, hides
			// the comments and score summary, and styles the comment tab as unselected.
			if (!tv_state_detail) {
				today_detail_detail_bt
						.setBackgroundResource(R.drawable.today_detail_web_item_left);
				today_detail_detail_tv.setTextColor(Color.WHITE);
				tv_state_detail = true;
				mWebView.setVisibility(View.VISIBLE);

				commentListView.setVisibility(View.GONE);
				user_comm_lin.setVisibility(View.GONE);

				today_detail_comment_bt
						.setBackgroundResource(R.drawable.today_detail_web_item_right_no);
				today_detail_comment_tv.setTextColor(Color
						.parseColor("#ff4a00"));
				tv_state_comment = false;

			}

			break;
		case R.id.today_detail_comment_bt:
			// The mirror of the detail tab: it shows the comment list and summary, hides the
			// WebView, and swaps the tab styling.
			if (!tv_state_comment) {
				today_detail_detail_bt
						.setBackgroundResource(R.drawable.today_detail_web_item_left_no);
				today_detail_detail_tv
						.setTextColor(Color.parseColor("#ff4a00"));
				tv_state_comment = true;

				today_detail_comment_bt
						.setBackgroundResource(R.drawable.today_detail_web_item_right);
				today_detail_comment_tv.setTextColor(Color.WHITE);
				tv_state_detail = false;
				commentListView.setVisibility(View.VISIBLE);
				user_comm_lin.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 创建动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// The layer fills the window, has a transparent background and the id Integer.MAX_VALUE,
		// and is added directly to the decor view.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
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
	 * 
	 * 将该view添加到动画层
	 * 
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The view is placed with left margin 0 and top margin from location[1]; for example a
		// start y of 300 puts its top 300 pixels down the layer.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 0;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 
	 * @param v
	 *            开始动画的View
	 * @param start_location
	 *            动画的起始位置
	 * @param end_location
	 *            动画的终点位置
	 */
	private void setAnim(final View v, int[] start_location, int[] end_location) {
		// The scale runs from 1.5 to 0.01 around the view's top-left corner, so the icon shrinks
		// while it moves.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.01f, 1.5f, 0.01f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);

		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.today_detail_FragmentLayout);
		frameLayout.getLocationInWindow(start_location);// 获取起点坐标

		ViewGroup vg = (ViewGroup) v.getParent();
		// The icon leaves its layout parent and goes to the mask layer, so it can move above every
		// other view.
		vg.removeView(v);

		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);

		sale_cart_bt.getLocationInWindow(end_location);// 获取终点坐标

		// The offset aims at the cart button's centre; for example a start x of 0, a cart x of 600
		// and a width of 80 give 600 - 0 + 40 = 640.
		int endX = end_location[0] - start_location[0] + sale_cart_bt.getWidth()
				/ 2;// 两个坐标的距离
		int endY = end_location[1] - start_location[1] + sale_cart_bt.getHeight()
				/ 2;// 两个坐标的距离

		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		mTranslateAnimation.setDuration(AnimationDuration);
		mTranslateAnimation.setFillAfter(true);

		// With false, each child keeps its own interpolator; the set does not keep its end state,
		// and the end callback hides the icon.
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillBefore(true);
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setDuration(AnimationDuration);

		view.startAnimation(mAnimationSet);

		// The listener sits on the translate child: its start shows the icon, and its end hides
		// it, raises buyNum, refreshes the badge and stores the count in MyApplication.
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
				buyNum++;
				badge.setText(buyNum + "");// 购物车数量
				badge.setBadgePosition(1);
				badge.show();
				application.setBuyNum(buyNum);
			}
		});

	}

}
