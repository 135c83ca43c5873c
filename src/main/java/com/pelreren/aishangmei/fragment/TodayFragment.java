/*
 * Builds the daily-sale page: a rotating ad gallery, one flash-sale item with a countdown, a
 * star-pick list and a paged list of sale goods. Ads, star items and the flash sale are requested
 * through NetworkHttp and parsed in mNetworkListener. Page 1 of the sale goods comes through the
 * xUtils HttpUtils client in getTodaySale, and later pages come from a worker thread running
 * runnableTodaySaleMore. Sale and star results are parsed into staging lists, moved into the lists
 * the adapters read, and drawn through handler messages. refreshData sets saleID and status, which
 * shape the sale URL and where the page scrolls after loading. The host activity must implement
 * CartOtherChangeListener, and the shared TimeDown countdown is opened in onStart and cancelled in
 * onPause, onStop and onDestroy.
 */
package com.pelreren.aishangmei.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.adapter.TodaySaleAdapter;
import com.pelreren.aishangmei.adapter.TodayStarLookAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.ADclass;
import com.pelreren.aishangmei.beans.ShangouGoods;
import com.pelreren.aishangmei.beans.StarUse;
import com.pelreren.aishangmei.beans.TimeDown;
import com.pelreren.aishangmei.beans.TodayGoods;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.MyDialog;
import com.pelreren.aishangmei.customviews.MyListView;
import com.pelreren.aishangmei.service.NetworkHttp;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.NetworkParameters;
import com.pelreren.aishangmei.utils.HttpUtil;
import com.valrolor.android.widget.AdGallery;
import com.valrolor.android.widget.AdGalleryHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayFragment extends BaseFragment implements
		OnItemClickListener, OnRefreshListener2<ScrollView> {
	/**
	 * Transparent full-window layer from createAnimLayout; it is handed to the sale adapter as an
	 * overlay.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	private PullToRefreshScrollView mPullView;
	private MyListView saleListView;
	private BitmapUtils bitmapUtils;
	private User user;
	/**
	 * Still false when onActivityCreated builds the sale adapter; onStart reads the real value
	 * from the application and pushes it into the adapter.
	 */
	private boolean isLogin = false;
	// 广告栏
	private AdGalleryHelper mGalleryHelper;
	private Dialog dialog;
	private LinearLayout star_lin;
	// 今日特卖展示数据
	private TodayGoods mTodayGoods;
	/**
	 * List the sale adapter reads. It is filled from newTodayGoodsList only after a whole page has
	 * parsed, so the adapter never sees a half-parsed page.
	 */
	private List<TodayGoods> mTodayGoodsList = new ArrayList<TodayGoods>();
	/**
	 * Staging list for one parsed page. It is emptied once its items move into mTodayGoodsList,
	 * and again before each next-page request.
	 */
	private List<TodayGoods> newTodayGoodsList = new ArrayList<TodayGoods>();
	/**
	 * Staging list for the star items of one response; handler message 2 moves them into
	 * mStarUseList.
	 */
	private List<StarUse> newStarUseList = new ArrayList<StarUse>();
	/**
	 * List the star adapter reads; it is refilled in place so the adapter built on first load
	 * keeps working.
	 */
	private List<StarUse> mStarUseList = new ArrayList<StarUse>();
	private RelativeLayout shangou_lin;
	private ADclass aDclass;
	private List<ADclass> aDclassGroup;
	private StarUse mStarUse;
	private List<Bitmap> mADBitmapList = new ArrayList<Bitmap>();
	private ShangouGoods shangouGoods;
	private int screenWidth;
	private int screenHeight;
	private ImageView shangouImg;
	private TextView shangou_title_tx;
	private TextView shougou_shop_price;
	private TextView shougou_market_price;
	private TextView shangou_last_num;
	/**
	 * Cart count copied from the application in onStart and passed on to the sale adapter.
	 */
	private int buyNum = 0;// 购物车数量
	/**
	 * 1-based page index sent as page= in every sale request. Pull-down and filter changes reset
	 * it to 1, and pull-up raises it.
	 */
	private int pageNo = 1;// 第页数
	private TimeDown mTimeDown;// 时间控件
	private TodaySaleAdapter saleAdapter;
	private TodayStarLookAdapter starLookAdapter;
	private LinearLayout todaySaleStatue;
	private LinearLayout iv_line;
	private TextView shangou_last_time;
	private MyListView starListView;
	private int ADIndex = 0;// 广告栏position
	private MyApplication application;
	/**
	 * Filter id for the sale list; status decides whether it is sent as brand_id or cat_id.
	 * Pull-down resets it to 0.
	 */
	private int saleID = 0;
	/**
	 * Status 0 sends saleID as brand_id and any other value sends it as cat_id. After loading, -1
	 * scrolls back to the top and any other value scrolls down to the sale section.
	 */
	private int status = -1;
	private View view;
	private LinearLayout shougou_title;
	private View otherView;
	private int endX;
	private int endY;
	private HttpUtils httpUtils;

	/**
	 * The host activity, cast in onAttach; the sale adapter receives it so cart changes reach the
	 * activity.
	 */
	private CartOtherChangeListener cartOtherChangeListener;
	private ImageView imgIcon;

	/**
	 * Callbacks the host activity must provide; onAttach rejects any activity that does not
	 * implement them.
	 */
	public interface CartOtherChangeListener {
		public void badgeNumChange(int buyCount);

		public void RefreshNetData();

		public void onClickTodayFragment();
	}

	/**
	 * One endpoint serves every request; the fun parameter picks the server action.
	 */
	public static final String usingUrl = "http://api.store.example/mapi.php";
	private int todaySize = 0;
	/**
	 * Request ids passed to NetworkHttp and handed back to mNetworkListener, which branches on
	 * them.
	 */
	public static final int GET_AD = 33; // 轮播
	public static final int GET_SALE = 34;
	public static final int GET_STAR = 35;
	public static final int GET_SHANGOU = 36;
	public static final String HTTPMETHOD_GET = "GET";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting at attach time makes a wrong host fail at once, with a message that names the
		// activity.
		try {
			cartOtherChangeListener = (CartOtherChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement cartOtherChangeListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept in a field because initView finds the child views through it after onCreateView has
		// returned.
		view = inflater.inflate(R.layout.activity_fragment_today, container,
				false);
		// Container for the ad gallery; ADAutoSwitch swaps the helper's layout in and out of it.
		_galleryContainer = (LinearLayout) view.findViewById(R.id.ad_gallery);
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		application = (MyApplication) getActivity().getApplication();
		WindowManager window = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();
		screenHeight = window.getDefaultDisplay().getHeight();
		// initView has to run before the listeners and adapters below, because it assigns the list
		// views and the pull view they use.
		initView();

		starListView.setOnItemClickListener(this);
		saleListView.setOnItemClickListener(this);
		// 获得想要添加的根布局
		anim_mask_layout = createAnimLayout();

		aDclassGroup = new ArrayList<ADclass>();
		// ADAutoSwitch builds each replacement helper with the same 5000 argument.
		mGalleryHelper = new AdGalleryHelper(getActivity(), 5000);
		saleAdapter = new TodaySaleAdapter(getActivity(), mTodayGoodsList,
				isLogin);
		saleListView.setAdapter(saleAdapter);
		httpUtils = application.getHttpUtils();
		// Runs after createAnimLayout and initView so the adapter gets the overlay layer and the
		// cart icon rather than nulls.
		initAdapter();
		NetworkInfo info = getNetworkInfo();

		// With no network nothing is requested and no loading dialog appears. Otherwise the dialog
		// is closed by the first response that reaches a dismissing path, such as a sale page, the
		// star list, the ad rebuild or an error.
		if (info != null && info.isAvailable()) {
			dialog = new MyDialog().createLoadingDialog(getActivity(), "");
			dialog.show();
			getTodaySale();
			getADData();
			getStarUseData();
			getShanGouData();
		}
	}

	/**
	 * Asks for the ad list with fun=getad; the reply reaches onDao under GET_AD.
	 */
	private void getADData() {
		NetworkParameters params = new NetworkParameters();
		params.add("fun", "getad");
		NetworkHttp.request(usingUrl, params, HTTPMETHOD_GET, mNetworkListener,
				GET_AD);
	}

	/**
	 * Asks for the flash sale with fun=sg_list; onDao parses it and onComplete renders it.
	 */
	private void getShanGouData() {
		NetworkParameters params = new NetworkParameters();
		params.add("fun", "sg_list");
		NetworkHttp.request(usingUrl, params, HTTPMETHOD_GET, mNetworkListener,
				GET_SHANGOU);
	}

	/**
	 * Asks for the star picks with fun=starsuse; onDao parses them under GET_STAR.
	 */
	private void getStarUseData() {
		NetworkParameters params = new NetworkParameters();
		params.add("fun", "starsuse");
		NetworkHttp.request(usingUrl, params, HTTPMETHOD_GET, mNetworkListener,
				GET_STAR);
	}

	/**
	 * Handles replies to the three NetworkHttp requests. onDao parses them into fields and posts
	 * handler messages for ads and star items. The flash sale is drawn from onComplete once
	 * parsing has finished.
	 */
	NetworkListener mNetworkListener = new NetworkListener() {
		@Override
		public void onError(int requestId, int resultCode, String reString) {
			// An error from any of the three requests closes the shared loading dialog and ends
			// the pull animation, even while other requests are still pending.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// The fragment can be detached by the time a reply lands, so the toast needs a live
			// activity.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), reString, Toast.LENGTH_SHORT)
						.show();
			}

			mPullView.onRefreshComplete();
		}

		@Override
		public void onDao(int requestId, JSONObject valObject) {
			if (valObject != null) {
				// Each ad is appended to aDclassGroup, which nothing clears. Message 1 is posted
				// after every ad, and each one leads to a full gallery rebuild through message 9.
				if (requestId == GET_AD) {
					JSONArray groupJsonArray;
					try {
						groupJsonArray = valObject.getJSONArray("val");
						for (int i = 0; i < groupJsonArray.length(); i++) {
							JSONObject groupJson = groupJsonArray
									.getJSONObject(i);
							aDclass = new ADclass(groupJson.getString("ad_name"),
									groupJson.getString("ad_link"), groupJson
											.getString("ad_code"),
									groupJson.getString("end_time"));
							aDclassGroup.add(aDclass);
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// All star items are staged first, and a single message 2 after the loop moves
				// them to the screen. A JSONException skips that message, so the list on screen
				// keeps its old items.
				if (requestId == GET_STAR) {
					Log.e("明星都在用", "GET_AD");
					JSONArray groupJsonArray;
					try {
						groupJsonArray = valObject.getJSONArray("val");
						for (int i = 0; i < groupJsonArray.length(); i++) {
							JSONObject groupJson = groupJsonArray
									.getJSONObject(i);
							mStarUse = new StarUse(groupJson.getInt("ad_id"),
									groupJson.getString("group_buy_id"),
									groupJson.getString("img"));
							newStarUseList.add(mStarUse);
						}
						handler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("明星都在用", e.getMessage());

					}
				}
				// Only the first element of val is read. An empty array makes getJSONObject throw
				// JSONException, which is caught, so shangouGoods is not replaced.
				if (requestId == GET_SHANGOU) {
					Log.e("GET_SHANGOU", "GET_AD");
					JSONArray groupJsonArray;
					try {
						groupJsonArray = valObject.getJSONArray("val");
						JSONObject groupJson = groupJsonArray.getJSONObject(0);
						shangouGoods = new ShangouGoods();
						shangouGoods.setAct_name(groupJson.getString("act_name"));
						shangouGoods.setApp_goods_img(groupJson
								.getString("app_goods_img"));
						// Read with optString, so a missing group_buy_id does not abort the parse
						// the way the getString fields do.
						shangouGoods.setGroup_buy_id(groupJson
								.optString("group_buy_id"));
						shangouGoods.setGoods_id(groupJson.getString("goods_id"));
						shangouGoods.setTerminal_time(groupJson
								.getString("terminal_time"));
						shangouGoods.setBegin_time(groupJson
								.getString("begin_time"));
						shangouGoods
								.setAll_sale(groupJson.getString("all_sale"));
						shangouGoods
								.setDiscount(groupJson.getString("discount"));
						shangouGoods.setMarket_price(groupJson
								.getString("market_price"));
						shangouGoods.setNow_time(groupJson.getString("now_time"));
						shangouGoods.setShop_price(groupJson
								.getString("shop_price"));
						shangouGoods.setRestrict_amount(groupJson
								.getString("restrict_amount"));

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("GET_SHANGOU", e.getMessage());
					}
				}
			}
		}

		@Override
		public void onComplete(int requestId) {
			// Fills the flash-sale view only after onDao has parsed a sale from the response.
			if (requestId == GET_SHANGOU && shangouGoods != null) {
				shangouInit();
			}
		}
	};

	/**
	 * Pushes the cart icon, cart count, host callback, application and overlay layer into
	 * saleAdapter, so it needs saleAdapter to exist. Handler case 8 calls it again when it
	 * rebuilds the adapter.
	 */
	private void initAdapter() {
		if (application == null) {
			application = (MyApplication) getActivity().getApplication();
		}

		// imgIcon is the host activity's cart icon, found in initView, and not a view of this
		// fragment.
		saleAdapter.setImg(imgIcon);
		saleAdapter.setBuyNum(buyNum);
		saleAdapter.setCartOtherChangeListener(cartOtherChangeListener);
		saleAdapter.setApplication(application);
		saleAdapter.setAnim_mask_layout(anim_mask_layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Shared countdown. openDown hands it this fragment's handler, and because pause, stop and
		// destroy cancel it, it is reopened on every start.
		mTimeDown = TimeDown.instanceTimeDown();
		mTimeDown.openDown(handler);
		application = (MyApplication) getActivity().getApplication();
		user = application.getCurrentUser();
		isLogin = application.isLogin();
		buyNum = application.getBuyNum();
		httpUtils = application.getHttpUtils();
		// The adapter was built in onActivityCreated with the defaults; this applies the current
		// login state and cart count and redraws.
		if (saleAdapter != null) {
			saleAdapter.setApplication(application);
			saleAdapter.setBuyNum(buyNum);
			saleAdapter.setLogin(isLogin);
			saleAdapter.notifyDataSetChanged();
		}
		NetworkInfo info = getNetworkInfo();
		if (info != null && info.isAvailable()) {
			getShanGouData();
		}
		// scrollView was set by initView in onActivityCreated, and each return to the page starts
		// at the top.
		scrollView.smoothScrollTo(0, 0);
	}

	private LinearLayout _galleryContainer;

	private ScrollView scrollView;

	/**
	 * 初始化控件
	 */

	private void initView() {
		// iv_line and imgIcon are looked up in the host activity, not in this fragment's view;
		// findViewById gives null if that layout lacks those ids.
		shangou_lin = (RelativeLayout) view.findViewById(R.id.shangou_lin);
		shougou_title = (LinearLayout) view.findViewById(R.id.shangou_tilte_lin);
		otherView = view.findViewById(R.id.j_view);
		star_lin = (LinearLayout) view.findViewById(R.id.star_lin);
		iv_line = (LinearLayout) getActivity().findViewById(R.id.iv_bottom_line_lin);
		starListView = (MyListView) view.findViewById(R.id.today_star_look_ListView);
		shangouImg = (ImageView) view.findViewById(R.id.shangou_item_img);
		shangou_last_time = (TextView) view.findViewById(R.id.shangou_last_time);
		shangou_title_tx = (TextView) view.findViewById(R.id.shangou_title_tx);
		shougou_shop_price = (TextView) view.findViewById(R.id.shougou_shop_price);
		shougou_market_price = (TextView) view.findViewById(R.id.shougou_market_price);
		shangou_last_num = (TextView) view.findViewById(R.id.shangou_last_num);
		todaySaleStatue = (LinearLayout) view.findViewById(R.id.today_sale_layout);
		mPullView = (PullToRefreshScrollView) view.findViewById(R.id.today_pill_view);
		saleListView = (MyListView) view.findViewById(R.id.today_sale_lv);
		imgIcon = (ImageView) getActivity().findViewById(R.id.cart_info);
		// 异步加载网络图片
		bitmapUtils = new BitmapUtils(getActivity());
		// Scrolling acts on the inner ScrollView. Mode.BOTH turns on pull-down (reload) and
		// pull-up (next page), which call back into this fragment.
		scrollView = mPullView.getRefreshableView();
		mPullView.setMode(Mode.BOTH);
		mPullView.setSoundEffectsEnabled(true);
		mPullView.setOnRefreshListener(this);
	}

	// 闪购初始化
	private void shangouInit() {

		// Draws the current shangouGoods and needs it set, which onComplete checks first. The
		// click handler reads shangouGoods at click time, so it opens whichever sale was parsed
		// last.
		shangou_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent();
				intent1.putExtra("Group_id", shangouGoods.getGroup_buy_id());
				intent1.setClass(getActivity(), TodaySaleDetailsActivity.class);
				getActivity().startActivity(intent1);
			}
		});
		// The countdown length is terminal_time minus now_time, both taken from the server, so the
		// phone's clock plays no part. For example, terminal 1000 and now 400 give 600. A
		// non-numeric value makes Long.parseLong throw NumberFormatException, which nothing here
		// catches.
		if (shangouGoods.getNow_time() != null) {
			mTimeDown.setTimes(Long.parseLong(shangouGoods.getTerminal_time())
					- Long.parseLong(shangouGoods.getNow_time()));
			mTimeDown.startTime();
			// When TimeDown invokes mFreshIML, it reopens the countdown and fetches the flash sale
			// again.
			mTimeDown.setFreshIML(mFreshIML);
		}
		shangou_last_time.setText(mTimeDown.getDateString());

		// 利用BitmapUtils加载网络图片

		bitmapUtils.display(shangouImg, shangouGoods.getApp_goods_img());
		shangou_title_tx.setText(shangouGoods.getAct_name());
		shougou_shop_price.setText(shangouGoods.getShop_price());
		shougou_market_price.setText("原价:￥" + shangouGoods.getMarket_price());
		// setFlags replaces the whole flag set, so strike-through is the only paint flag left on
		// this text.
		shougou_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		shangou_last_num.setText(shangouGoods.getRestrict_amount());
	}

	/**
	 * Gets the shared countdown again and gives it the handler before asking for the next flash
	 * sale; the onComplete of that request restarts the timer.
	 */
	TimeDown.ReFreshIML mFreshIML = new TimeDown.ReFreshIML() {

		@Override
		public void reFlashTime() {
			mTimeDown = TimeDown.instanceTimeDown();
			mTimeDown.openDown(handler);
			getShanGouData();
		}
	};

	/**
	 * 初始化网络数据
	 */
	private void getTodaySale() {
		// Builds the URL from pageNo, saleID and status. For example, saleID 7, status 0 and page
		// 2 give page=2&brand_id=7, while status -1 or 3 give cat_id=7 instead. A negative saleID
		// sends no filter.
		String url;
		if (saleID >= 0) {
			if (status == 0) {
				url = usingUrl + "?fun=todaysale&size=10&page=" + pageNo
						+ "&brand_id=" + saleID;
			} else {
				url = usingUrl + "?fun=todaysale&size=10&page=" + pageNo
						+ "&cat_id=" + saleID;
			}
		} else {
			url = usingUrl + "?fun=todaysale&size=10&page=" + pageNo;
		}
		// xUtils takes this expiry in milliseconds, so a repeat of the same URL within 10 seconds
		// can be answered from its cache.
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						mPullView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The pull animation ends before parsing, so a parse failure still
						// releases it.
						mPullView.onRefreshComplete();
						String result = responseInfo.result;
						Log.e("FoodType", result);

						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray array = jsonObject.getJSONArray("val");
							int count = array.length();
							// Both branches below leave mTodayGoodsList holding exactly this page.
							// That suits this method's callers, which start from page 1; later
							// pages are appended by runnableTodaySaleMore instead.
							if (count > 0) {
								for (int i = 0; i < count; i++) {
									JSONObject cateJson = array
											.getJSONObject(i);
									mTodayGoods = new TodayGoods(
											cateJson.getString("group_buy_id"),
											cateJson.getString("goods_name"),
											cateJson.getString("goods_thumb"),
											cateJson.getString("start_date"),
											cateJson.getString("end_date"),
											cateJson.getDouble("market_price"),
											cateJson.getDouble("shop_price"),
											cateJson.getInt("all_sale"),
											cateJson.getDouble("discount"),
											cateJson.getString("app_goods_img"));
									newTodayGoodsList.add(mTodayGoods);
								}
								if (dialog != null) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
								if (mTodayGoodsList.size() == 0) {
									if (newTodayGoodsList.size() > 0) {
										mTodayGoodsList
												.addAll(newTodayGoodsList);
										newTodayGoodsList.clear();
									}

								} else {
									// 如果更新了网络数据，则清空list
									mTodayGoodsList.clear();

									if (newTodayGoodsList.size() > 0) {
										mTodayGoodsList
												.addAll(newTodayGoodsList);
										newTodayGoodsList.clear();
									}
								}

								saleAdapter.setmTodayGoodsList(mTodayGoodsList);
								saleAdapter.notifyDataSetChanged();

								// 跳转到头
								scrollView.scrollTo(0, 0);
								// With a filter set, the page jumps to the sale section: the
								// height above it from getScrollHeight plus the section's own
								// measured height.
								if (status != -1) {

									int scoll[] = new int[2];
									int line_scoll[] = new int[2];
									todaySaleStatue.getLocationInWindow(scoll);

									iv_line.getLocationInWindow(line_scoll);

									Log.e("mPullView.scrollTo", "scrollTo="
											+ mPullView.getScrollY() + "=y="
											+ scoll[1]);

									scrollView.scrollTo(0, getScrollHeight()
											+ todaySaleStatue.getMeasuredHeight());

								}
							} else {
								// An empty page keeps the current list, and a toast says
								// everything has loaded.
								Log.e("getTodaySale()", "getTodaySale()=51");
								if (dialog != null) {
									if (dialog.isShowing()) {
										dialog.dismiss();

									}
								}
								saleAdapter.notifyDataSetChanged();
								Toast.makeText(getActivity(), "已全部加载",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

				});
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so the worker thread and the
	 * network callbacks route their view changes through it.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {

			// Message codes: 1 ad parsed, 2 star list ready, 5 countdown tick, 6 and 8 finish
			// loading, 7 next page parsed, 9 rebuild gallery, 51 reload page 1, 99 error text in
			// obj. None is handled once the page has gone while its request was out.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case 1:

				// Every parsed ad ends up here and then in case 9, which rebuilds the gallery from
				// all of aDclassGroup.
				handler.sendEmptyMessage(9);
				mPullView.onRefreshComplete();

				break;
			case 2:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				// The first load builds the star adapter over mStarUseList. Later loads refill
				// that same list in place, so the existing adapter shows them after
				// notifyDataSetChanged.
				if (mStarUseList.size() == 0) {
					if (newStarUseList.size() > 0) {
						mStarUseList.addAll(newStarUseList);
						newStarUseList.clear();
					}
					starLookAdapter = new TodayStarLookAdapter(getActivity(),
							mStarUseList);
					if (application == null) {
						application = (MyApplication) getActivity()
								.getApplication();
					}
					starLookAdapter.setaQuery(application.getaQuery());
					starListView.setAdapter(starLookAdapter);
				} else {
					// 如果更新了网络数据，则清空list
					mStarUseList.clear();

					if (newStarUseList.size() > 0) {
						mStarUseList.addAll(newStarUseList);
						newStarUseList.clear();
					}
				}
				starLookAdapter.notifyDataSetChanged();
				mPullView.onRefreshComplete();
				// With a filter chosen, the pull view moves down by the sale section's window y,
				// which getLocationInWindow puts in scoll[1].
				if (status == -1) {
					mPullView.scrollTo(0, 0);

				} else {

					int scoll[] = new int[2];
					todaySaleStatue.getLocationInWindow(scoll);
					Log.e("mPullView.scrollTo", "scrollTo="
							+ mPullView.getScrollY() + "=y=" + scoll[1]);
					mPullView.scrollTo(0, mPullView.getScrollY() + scoll[1]);
				}

				break;
			case 51:
				Log.e("getTodaySale()", "getTodaySale()=51");
				// Resets paging and reloads the sale list with the saleID and status that
				// refreshData stored.
				saleViewChange(saleID, status);

				break;
			case 5:

				// Redraws the flash-sale time left from the shared countdown.
				shangou_last_time.setText(mTimeDown.getDateString());
				break;
			case 6:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				mPullView.onRefreshComplete();

				break;
			// Appends the page staged by the worker thread after the pages already shown. For an
			// empty or failed page nothing is added, but case 8 still runs to close the dialog and
			// redraw. newTodayGoodsList is left filled here, and onPullUpToRefresh empties it
			// before the next page.
			case 7:
				mPullView.onRefreshComplete();
				Log.e("ase 7", newTodayGoodsList.size() + "===");
				if (newTodayGoodsList.size() > 0) {
					Log.e("ase 7", newTodayGoodsList.size() + "");
					todaySize = newTodayGoodsList.size();
					mTodayGoodsList.addAll(newTodayGoodsList);
					handler.sendEmptyMessage(8);
				} else {
					handler.sendEmptyMessage(8);

				}
				break;
			case 8:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				// saleAdapter is normally built in onActivityCreated; if it is missing, this
				// branch builds it and applies initAdapter again.
				if (saleAdapter == null) {
					saleAdapter = new TodaySaleAdapter(getActivity(),
							mTodayGoodsList, isLogin);
					initAdapter();
					saleListView.setAdapter(saleAdapter);
				} else {

					saleAdapter.setmTodayGoodsList(mTodayGoodsList);

				}
				mPullView.onRefreshComplete();
				saleAdapter.notifyDataSetChanged();
				if (status == -1) {

					mPullView.scrollTo(0, 0);
				} else {
					int scoll[] = new int[2];
					todaySaleStatue.getLocationInWindow(scoll);
					// 网络数据下载完，转到分类位置
					Log.e("mPullView.scrollT==", "scrollTo="
							+ mPullView.getScrollY() + "==y=" + scoll[1]);
					mPullView.scrollTo(0, mPullView.getScrollY() + scoll[1]);
				}

				break;

			case 98:
				Toast.makeText(getActivity(), "shangoushanxin", Toast.LENGTH_LONG)
						.show();

				break;
			case 99:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				// obj carries the exception text posted by runnableTodaySaleMore.
				String smgMessage = (String) msg.obj;
				Toast.makeText(getActivity(), smgMessage, Toast.LENGTH_SHORT)
						.show();
				mPullView.onRefreshComplete();
				break;
			case 9:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				// The gallery is rebuilt only when at least one ad exists, so an empty ad list
				// leaves the current gallery in place.
				if (aDclassGroup != null && aDclassGroup.size() > 0) {
					ADAutoSwitch();

				}

				mPullView.scrollTo(0, 0);
			}
		}

	};

	/**
	 * 重建广告栏并开始自动轮播
	 */
	public void ADAutoSwitch() {

		// The old helper's layout is removed before a new helper is made, so repeated calls (one
		// per parsed ad) leave a single gallery in the container.
		_galleryContainer.removeView(mGalleryHelper.getLayout());
		if (mGalleryHelper != null) {
			mGalleryHelper = null;
			mGalleryHelper = new AdGalleryHelper(getActivity(), 5000);
		}

		mGalleryHelper.setaDclassGroup(aDclassGroup);
		if (mGalleryHelper.getLayout() != null) {
			_galleryContainer.addView(mGalleryHelper.getLayout());
			mAdGallery = mGalleryHelper.getAdGallery();
			mAdGallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent i = new Intent();
					i.setClass(getActivity(), TodaySaleDetailsActivity.class);
					// Taking the position modulo the ad count keeps the index inside aDclassGroup;
					// for example, position 7 with 3 ads picks index 1. The ad's link is sent as
					// the group id.
					i.putExtra("Group_id",
							aDclassGroup.get(position % aDclassGroup.size())
									.getAd_link());
					getActivity().startActivityForResult(i, 0);
					mAdGallery.stopAutoScroll();
				}
			});
			mGalleryHelper.startAutoSwitch();
		}
	}

	private AdGallery mAdGallery;

	/**
	 * 计算listview所有子项的总高度
	 * 
	 * @param listView
	 */
	public static int getListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}
		// Adds the height of every row, each measured with unspecified size, then one divider
		// between each pair. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 =
		// 304. An adapter with no rows gives minus one divider height.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		return totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Both lists share this listener, so the id of the clicked view picks the list. The
		// position indexes straight into the backing list that list's adapter shows.
		switch (arg0.getId()) {
		case R.id.today_star_look_ListView:
			Intent intent = new Intent();
			intent.putExtra(
					"Group_id",
					mStarUseList.get(position).getGroup_buy_id()
							+ "");
			intent.setClass(getActivity(), TodaySaleDetailsActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.today_sale_lv:
			
			TodayGoods todayGoods = mTodayGoodsList.get(position);
			Intent intent3 = new Intent();
			intent3.putExtra("Group_id", todayGoods.getGroup_buy_id());
			// Sale rows also send goods_thumb, while star rows send only the group id.
			intent3.putExtra("goods_thumb", todayGoods.getGoods_thumb());
			intent3.setClass(getActivity(), TodaySaleDetailsActivity.class);
			getActivity().startActivity(intent3);
			break;
		default:
			break;
		}

	}

	// 在窗口根布局上添加透明的动画层
	private ViewGroup createAnimLayout() {
		// The layer is added last to the window's decor view, sized to fill it, with a transparent
		// background so it hides nothing beneath it.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 刷新
		mTodayGoodsList.clear();
		newTodayGoodsList.clear();
		mStarUseList.clear();
		newStarUseList.clear();
		pageNo = 1;
		saleID = 0;
		status = -1;
		NetworkInfo info = getNetworkInfo();
		if (info != null && info.isAvailable()) {
			// Ads are refetched only when none are held, because GET_AD appends to aDclassGroup
			// rather than replacing it.
			if (aDclassGroup.size() == 0) {
				getADData();
			}

			getStarUseData();
			// Posts 51, which reloads page 1 through saleViewChange, with saleID 0 and status -1.
			this.refreshData(0, -1);
		} else {
			Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络",
					Toast.LENGTH_LONG).show();
			mPullView.onRefreshComplete();
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		// 获取下一页数据
		newTodayGoodsList.clear();
		++pageNo;

		NetworkInfo info = getNetworkInfo();
		if (info != null && info.isAvailable()) {

			// HttpUtil blocks, so the request runs on its own thread, and results come back
			// through handler messages 7 and 99.
			Thread thread = new Thread(runnableTodaySaleMore);
			thread.start();
		} else {
			Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络",
					Toast.LENGTH_LONG).show();

			mPullView.onRefreshComplete();
		}

	}

	Runnable runnableTodaySaleMore = new Runnable() {
		int count = 0;

		@Override
		public void run() {
			String url;

			// Only a positive saleID adds a filter here, while getTodaySale also filters on 0.
			// Status 0 sends brand_id and any other status cat_id, as getTodaySale does.
			if (saleID > 0) {

				if (pageNo == 1) {
					mTodayGoodsList.clear();
				}

				if (status == 0) {
					url = usingUrl + "?fun=todaysale&size=10&page=" + pageNo
							+ "&brand_id=" + saleID;
				} else {
					url = usingUrl + "?fun=todaysale&size=10&page=" + pageNo
							+ "&cat_id=" + saleID;
				}
			} else {
				url = usingUrl + "?fun=todaysale&size=10&page=" + pageNo;
			}
			Log.e("runnableTodaySaleMore", url);
			// Runs synchronously on this worker thread.
			String data = HttpUtil.requestFromHttpURLGet(url);
			if (data != null) {
				try {
					Log.e("data", data.toString());
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonstatus = jsonData.getJSONObject("status");
					// This local status hides the status field. A code of 1 means the page holds
					// data. Any other code, an empty val or a null response keep the pages shown
					// and step pageNo back, so the next pull-up asks for the same page again.
					int status = jsonstatus.getInt("code");
					if (status == 1) {
						JSONArray groupJsonArray = jsonData.getJSONArray("val");
						count = groupJsonArray.length();
						Log.e("status", count + "");
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								JSONObject cateJson = groupJsonArray
										.getJSONObject(i);
								// Same fields as getTodaySale parses. A missing or non-numeric
								// value throws JSONException and ends up in handler message 99.
								mTodayGoods = new TodayGoods(
										cateJson.getString("group_buy_id"),
										cateJson.getString("goods_name"),
										cateJson.getString("goods_thumb"),
										cateJson.getString("start_date"),
										cateJson.getString("end_date"),
										cateJson.getDouble("market_price"),
										cateJson.getDouble("shop_price"),
										cateJson.getInt("all_sale"),
										cateJson.getDouble("discount"),
										cateJson.getString("app_goods_img"));
								newTodayGoodsList.add(mTodayGoods);
								Log.e("status", mTodayGoods.toString() + "");
							}

							// 给界面发送消息刷新
							handler.sendEmptyMessage(7);

						} else {
							// 数据加载完毕
							--pageNo;
							handler.sendEmptyMessage(7);
						}
					} else {
						--pageNo;
						handler.sendEmptyMessage(7);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 99;
					message.obj = e.toString();
					handler.sendMessage(message);
				}
			} else {
				--pageNo;
				handler.sendEmptyMessage(7);
			}
		}
	};

	// 获取网络连接
	NetworkInfo getNetworkInfo() {
		// Gives null when no network is active, and every caller treats null as offline. It needs
		// an attached activity for getSystemService.
		ConnectivityManager connManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connManager.getActiveNetworkInfo();
	}

	@Override
	public void onDestroy() {
		// mTimeDown is assigned in onStart, so these lifecycle calls rely on onStart having run
		// first.
		mTimeDown.cancelTime();
		status = -1;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mTimeDown.cancelTime();
		super.onPause();
	}

	@Override
	public void onStop() {
		mTimeDown.cancelTime();
		super.onStop();
	}

	@Override
	public void refreshData(int saleId, int status) {
		saleID = saleId;
		this.status = status;

		handler.sendEmptyMessage(51);
	}

	public void saleViewChange(int position, int status) {

		// Switching filter always restarts at page 1. Both lists are emptied so the new result is
		// not merged with the old one. position is only logged; getTodaySale reads the saleID
		// field.
		pageNo = 1;

		this.status = status;

		// 切换的时候将前一次的清空，便于每次切换重新定位
		Log.e("position", position + "==" + status);
		mTodayGoodsList.clear();
		newTodayGoodsList.clear();
		getTodaySale();
	}

	// 获取滚动条mPullView高度
	private int getScrollHeight() {

		// Adds the measured heights of the gallery, the flash-sale title and the star block, plus
		// three and one eighth times otherView's height, using integer division. For example, 300,
		// 50, 400 and an otherView of 16 give 750 + 48 + 2 = 800. Each height is 0 until that view
		// has been measured.
		int galleryHeight = _galleryContainer.getMeasuredHeight();
		int shangouHeight = shougou_title.getMeasuredHeight();
		int starHeight = star_lin.getMeasuredHeight();

		return galleryHeight + shangouHeight + starHeight
				+ otherView.getMeasuredHeight() * 3
				+ otherView.getMeasuredHeight() / 8;
	}
}
