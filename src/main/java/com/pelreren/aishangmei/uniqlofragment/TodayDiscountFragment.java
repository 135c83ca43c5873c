/*
 * Shows a discount screen made of two parts: an ad image pager loaded from URL_ADV, and a
 * non-scrolling product list inside a pull-to-refresh scroll view, filled from the paged
 * URL_UniqoDiscount endpoint or from a keyword search. onCreateView wires the views and starts the
 * ad request. When online it fetches page 1; when offline it rebuilds the list from the raw
 * response cached under "myDiscountData". The page field and uniqlList are shared by every
 * callback: a pull-down sets page to 1, a pull-up increments it, and each success clears the list
 * on page 1 or appends otherwise. Tapping a list row or an ad opens TodaySaleDetailsActivity with
 * a "Group_id" extra.
 */
package com.pelreren.aishangmei.uniqlofragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.adapter.MyTodayDiscountAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.MyAdv;
import com.pelreren.aishangmei.beans.MyUniqoGoods;
import com.pelreren.aishangmei.customviews.NoScrollListView;
import com.pelreren.aishangmei.fragment.BaseFragment;
import com.pelreren.aishangmei.tools.ACache;
import com.pelreren.aishangmei.tools.MyNetWorkState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayDiscountFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * Image views shown by the ad pager. The same list object is handed to MyImageAdapter, so
	 * adding views here and calling notifyDataSetChanged adds pages.
	 */
	private List<ImageView> imList;
	/**
	 * Ads parsed from URL_ADV. Image view i shows ad i, and so do views i + n, i + 2n and so on
	 * once extra rounds are appended in onPageSelected.
	 */
	private List<MyAdv> advList;
	/**
	 * Products shown in the list. The same list is passed to MyTodayDiscountAdapter and set on it
	 * again with setList after each parse.
	 */
	private List<MyUniqoGoods> uniqlList;
	private NoScrollListView noScrollListView;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private Handler handler;
	private int index;
	/**
	 * String.format fills %s with the page number, so page 2 gives "...&page=2".
	 */
	private static final String URL_UniqoDiscount = "http://www.shopfront.example/mapi.php?fun=global_purchase&type=1&page=%s";
	private static final String URL_ADV = "http://www.shopfront.example/mapi.php?fun=getad&type=13";
	private ViewPager viewPager;
	private LinearLayout group;
	private ImageView[] tips;
	private int oldPosition = 0;
	private Runnable runnable;
	private MyTodayDiscountAdapter adapter;
	private ScheduledExecutorService scheduledExecutorService;
	private int autoChangeTime = 2000;
	boolean isScrolled = false;
	/**
	 * Page of URL_UniqoDiscount to request next. A value of 1 makes the response replace the list;
	 * higher values append to it.
	 */
	private int page = 1;
	RobbedFragment.BadgeImp badgeImp;
	private PullToRefreshScrollView refreshScrollView;
	/**
	 * Holds the last raw discount response under "myDiscountData", which the offline path of
	 * onCreateView parses.
	 */
	private ACache aCache;
	MyImageAdapter imageAdapter;
	private int currentItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement RobbedFragment.BadgeImp; any other host fails here
			// with a ClassCastException while the fragment attaches.
			badgeImp = (RobbedFragment.BadgeImp) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnArticleSelectedListener");
		}

	}

	public void onStart() {
		super.onStart();
		refreshScrollView.scrollTo(0, 0);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alluniqlo, container,
				false);

		aCache = ACache.get(getActivity());
		viewPager = (ViewPager) view.findViewById(R.id.vp_alladv);
		noScrollListView = (NoScrollListView) view
				.findViewById(R.id.lv_uniqoNoscro);
		// cart_info is looked up in the host activity's layout, not in the inflated view, so the
		// host must contain it.
		imgIcon = (ImageView) getActivity().findViewById(R.id.cart_info);
		// A new overlay layer is added to the activity window every time onCreateView runs.
		anim_mask_layout = createAnimLayout();
		group = (LinearLayout) view.findViewById(R.id.viewgroup);
		advList = new ArrayList<MyAdv>();
		imList = new ArrayList<ImageView>();

		// initLoadADV, called below, uses both httpUtils and bitmapUtils, so these assignments
		// must come first.
		httpUtils = ((MyApplication) getActivity().getApplication())
				.getHttpUtils();
		bitmapUtils = ((MyApplication) getActivity().getApplication())
				.getBitmapUtils();
		// Starts the asynchronous ad request; its success callback fills advList and imList and
		// then refreshes imageAdapter.
		initLoadADV();//加載廣告图片
		imageAdapter = new MyImageAdapter(imList);
		uniqlList = new ArrayList<MyUniqoGoods>();
		adapter = new MyTodayDiscountAdapter(getActivity(), uniqlList,
				bitmapUtils);
		adapter.setBadgeImp(badgeImp);
		adapter.setAnim_mask_layout(anim_mask_layout);
		adapter.setImg(imgIcon);
		viewPager.setAdapter(imageAdapter);
		viewPager.setOnPageChangeListener(this);
		noScrollListView.setAdapter(adapter);
		noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						TodaySaleDetailsActivity.class);
				// The tapped row indexes uniqlList directly, and its group_buy_id is sent as text,
				// so 57 becomes "57".
				intent.putExtra("Group_id", String.valueOf(uniqlList
						.get(position).getGroup_buy_id()));
				startActivity(intent);

			}
		});

		initBitMapUtils();
		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.ptrScroView);
		// Pulling is enabled in both directions, offline too, so a pull loads the list once the
		// network is back. Online, the first page is fetched. Offline, the list is rebuilt from the
		// last raw response that initLoadTask stored under "myDiscountData".
		refreshScrollView.setOnRefreshListener(this);
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// Startup uses MyNetWorkState.isConnect to choose a path, while the pull handlers check
		// getNetworkInfo instead.
		if (MyNetWorkState.isConnect(getActivity())) {
			initLoadTask();
			refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
		} else {
			String MyDiscountData = aCache.getAsString("myDiscountData");
			try {

				// Page 1 replaces the list; a later page (pull-up) is appended to it.
				if (page == 1) {
					if (!uniqlList.isEmpty()) {
						uniqlList.clear();
					}
				}

				// A missing cache entry is turned into a JSONException so it lands in the same
				// catch as bad JSON, and the list stays empty.
				if (MyDiscountData == null) {
					throw new JSONException("nothing cached yet");
				}
				JSONObject object = new JSONObject(MyDiscountData);
				JSONArray array = object.getJSONArray("val");

				// Every element must carry all thirteen keys read below. A missing or mistyped key
				// throws and ends the loop, keeping the items already added. For example, five
				// items where the third lacks goods_id leave two items in the list, and the
				// adapter is not notified because setList sits after the loop.
				for (int i = 0; i < array.length(); i++) {
					MyUniqoGoods myUniqoGoods = new MyUniqoGoods();
					JSONObject object2 = array.getJSONObject(i);
					myUniqoGoods.setGroup_buy_id(object2
							.getInt("group_buy_id"));
					myUniqoGoods.setGoods_name(object2.getString("goods_name"));
					myUniqoGoods
							.setGoods_thumb(object2.getString("goods_thumb"));
					myUniqoGoods.setStart_date(object2.getString("start_date"));
					myUniqoGoods.setApp_goods_img(object2
							.getString("app_goods_img"));
					myUniqoGoods.setEnd_date(object2.getString("end_date"));
					myUniqoGoods.setMarket_price(object2
							.getDouble("market_price"));
					// The JSON key shop_price is stored through setGoods_price.
					myUniqoGoods.setGoods_price(object2.getDouble("shop_price"));
					myUniqoGoods.setDiscount(object2.getDouble("discount"));
					myUniqoGoods.setAll_sale(object2.getInt("all_sale"));
					myUniqoGoods.setR_reasono(object2.getString("r_reasono"));
					myUniqoGoods.setRefer_prices(object2
							.getDouble("refer_prices"));
					myUniqoGoods.setGoods_id(object2.getInt("goods_id"));

					uniqlList.add(myUniqoGoods);

				}

				adapter.setList(uniqlList);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				index = viewPager.getCurrentItem();
				index = index + 1;
				handler.sendMessage(message);

			}
		};
		return view;
	}

	private void initLoadADV() {
		// The HttpUtils cache expiry is set to 10000 ms for this ad request.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_ADV,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						// Ends any running pull indicator whether or not the ads arrived.
						if (refreshScrollView != null) {
							refreshScrollView.onRefreshComplete();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						if (refreshScrollView != null) {
							refreshScrollView.onRefreshComplete();
						}
						try {
							JSONObject object = new JSONObject(result);
							JSONArray array = object.getJSONArray("val");
							for (int i = 0; i < array.length(); i++) {
								MyAdv adv = new MyAdv();
								JSONObject object2 = array.getJSONObject(i);
								adv.setAd_name(object2.getString("ad_name"));
								adv.setAd_link(object2.getString("ad_link"));
								adv.setAd_code(object2.getString("ad_code"));
								adv.setStart_time(object2
										.getString("start_time"));
								adv.setEnd_time(object2.getString("end_time"));
								// Ads are appended without clearing advList first, so each call of
								// initLoadADV adds to what is already there.
								advList.add(adv);
							}

							// getActivity() is checked on every pass because the fragment may be
							// detached when the response arrives. In that case no views are made,
							// and imList ends up shorter than advList.
							for (int i = 0; getActivity() != null && i < advList.size(); i++) {

								ImageView imageView = new ImageView(
										getActivity());

								String URL = advList.get(i).getAd_code();
								imageView
										.setScaleType(ImageView.ScaleType.FIT_XY);
								imList.add(imageView);
								// The ad_code value is used as the image URL and is loaded into
								// the view by bitmapUtils.
								bitmapUtils.display(imageView, URL);
							}

							imageAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 加载图片的工具类配置
	 */
	private void initBitMapUtils() {

		// The bitmapUtils instance comes from MyApplication, so these defaults (at most 120×130,
		// nopic on failure) apply to everything loaded through it, including the list adapter's
		// images.
		bitmapUtils.configDefaultBitmapMaxSize(120, 130);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);

	}

	private void initLoadTask() {
		// page is read here to build the URL and read again later in the callback. A pull that
		// changes page between the request and its response therefore changes whether the result
		// replaces the list or is appended to it.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				String.format(URL_UniqoDiscount, page),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (refreshScrollView != null) {
							refreshScrollView.onRefreshComplete();
						}
						// the page that failed is asked for again by the next pull-up
						if (page > 1) {
							page--;
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						if (refreshScrollView != null) {
							refreshScrollView.onRefreshComplete();
						}

						// The raw response is cached before it is parsed, so a response that fails
						// to parse still replaces the copy the offline path reads.
						aCache.put("myDiscountData", result);

						try {

							// For example, a pull-down sets page to 1 and the old items are
							// cleared, while a pull-up to page 2 keeps them and appends the new
							// ones after them.
							if (page == 1) {
								if (!uniqlList.isEmpty()) {
									uniqlList.clear();
								}
							}

							JSONObject object = new JSONObject(result);
							JSONArray array = object.getJSONArray("val");

							for (int i = 0; i < array.length(); i++) {
								MyUniqoGoods myUniqoGoods = new MyUniqoGoods();
								JSONObject object2 = array.getJSONObject(i);
								myUniqoGoods.setGroup_buy_id(object2
										.getInt("group_buy_id"));
								myUniqoGoods.setGoods_name(object2
										.getString("goods_name"));
								myUniqoGoods.setGoods_thumb(object2
										.getString("goods_thumb"));
								myUniqoGoods.setStart_date(object2
										.getString("start_date"));
								myUniqoGoods.setApp_goods_img(object2
										.getString("app_goods_img"));
								myUniqoGoods.setEnd_date(object2
										.getString("end_date"));
								myUniqoGoods.setMarket_price(object2
										.getDouble("market_price"));
								myUniqoGoods.setGoods_price(object2
										.getDouble("shop_price"));
								myUniqoGoods.setDiscount(object2
										.getDouble("discount"));
								myUniqoGoods.setAll_sale(object2
										.getInt("all_sale"));
								myUniqoGoods.setR_reasono(object2
										.getString("r_reasono"));
								myUniqoGoods.setRefer_prices(object2
										.getDouble("refer_prices"));
								myUniqoGoods
										.setGoods_id(object2.getInt("goods_id"));

								uniqlList.add(myUniqoGoods);

							}

							adapter.setList(uniqlList);
							adapter.notifyDataSetChanged();
							refreshScrollView.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// When the selected page index equals the ad count n, another n image views for the same
		// ads are appended. With 3 ads, selecting page 3 grows imList from 3 views to 6.
		if (position == advList.size()) {

			for (int i = 0; i < advList.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				String URL = advList.get(i).getAd_code();
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imList.add(imageView);
				bitmapUtils.display(imageView, URL);
			}
			imageAdapter.notifyDataSetChanged();

		}
	}

	// 广告图片的适配器
	class MyImageAdapter extends PagerAdapter {

		/**
		 * This is the fragment's own imList object, so views appended by the fragment become pages
		 * here after notifyDataSetChanged.
		 */
		private List<ImageView> imList;

		public MyImageAdapter(List<ImageView> list) {
			imList = list;

		}

		@Override
		public int getCount() {
			return imList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// The click listener is set again each time the page is instantiated, capturing this
			// position for the modulo lookup.
			imList.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TodaySaleDetailsActivity.class);
					// The ad's ad_link is sent under the same "Group_id" extra as a tapped list
					// item, so the details screen reads both the same way. Pages past the first
					// round repeat the ads in order.
					intent.putExtra("Group_id", String.valueOf(advList.get(
							position % advList.size()).getAd_link()));
					startActivity(intent);
				}
			});
			// The same ImageView object per position is reused. It is added here and removed in
			// destroyItem, so instantiating the page again re-adds the view that destroyItem took
			// out.
			container.addView(imList.get(position));
			return imList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view by position, which matches the view instantiateItem added for that
			// position.
			container.removeView(imList.get(position));
		}

	}

	// 动画效果的绑定
	private ViewGroup anim_mask_layout;
	private ImageView imgIcon;

	/**
	 * Builds a transparent layer that fills the window's decor view and sits above its content.
	 * The list adapter receives this layer together with imgIcon.
	 */
	private ViewGroup createAnimLayout() {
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
		// Pulling down reloads page 1; pulling up asks for the next page.
		page = 1;
		// getActiveNetworkInfo returns null when no network is active, which is why it is
		// null-checked before isAvailable is called.
		if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {

			initLoadTask();

		} else {
			// The indicator must be completed here, because no request callback will do it.
			Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
			refreshScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
			page++;

			initLoadTask();

		} else {
			Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
			refreshScrollView.onRefreshComplete();
		}
	}

	NetworkInfo getNetworkInfo() {

		// Needs the fragment to be attached, since the connectivity service is fetched through
		// getActivity().
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivityManager.getActiveNetworkInfo();

	}

	// 实现接口，按关键字刷新数据
	@Override
	public void refreshData(String string) {

		// Resetting page to 1 makes the search results replace the list instead of being appended
		// to it.
		page = 1;
		searchData(string);

	}

	private void searchData(String string) {
		// 关键字需编码后再拼接到URL中
		String key = string;
		if (string != null) {
			try {
				// URL-encoding makes spaces and non-ASCII keywords fit in the query; for example,
				// "a b" becomes "a+b".
				key = URLEncoder.encode(string, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Search requests get a shorter cache expiry of 1000 ms, against 10000 ms for page loads.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.shopfront.example/mapi.php?fun=global_search&key="
						+ key, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						}
						if (refreshScrollView != null) {
							refreshScrollView.onRefreshComplete();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (refreshScrollView != null) {
							refreshScrollView.onRefreshComplete();
						}
						// page is still 1 here unless a pull-up changed it while the search was
						// running, in which case the results are appended instead.
						if (page == 1) {
							if (!uniqlList.isEmpty()) {
								uniqlList.clear();
							}
						}

						// Search results are parsed into uniqlList but, unlike page loads, are not
						// written to aCache.
						String result = responseInfo.result;

						try {

							JSONObject object = new JSONObject(result);
							JSONArray array = object.getJSONArray("val");

							for (int i = 0; i < array.length(); i++) {
								MyUniqoGoods myUniqoGoods = new MyUniqoGoods();
								JSONObject object2 = array.getJSONObject(i);
								myUniqoGoods.setGroup_buy_id(object2
										.getInt("group_buy_id"));
								myUniqoGoods.setGoods_name(object2
										.getString("goods_name"));
								myUniqoGoods.setGoods_thumb(object2
										.getString("goods_thumb"));
								myUniqoGoods.setStart_date(object2
										.getString("start_date"));
								myUniqoGoods.setEnd_date(object2
										.getString("end_date"));
								myUniqoGoods.setApp_goods_img(object2
										.getString("app_goods_img"));
								myUniqoGoods.setMarket_price(object2
										.getDouble("market_price"));
								myUniqoGoods.setGoods_price(object2
										.getDouble("shop_price"));
								myUniqoGoods.setDiscount(object2
										.getDouble("discount"));
								myUniqoGoods.setAll_sale(object2
										.getInt("all_sale"));
								myUniqoGoods.setR_reasono(object2
										.getString("r_reasono"));
								myUniqoGoods.setRefer_prices(object2
										.getDouble("refer_prices"));
								myUniqoGoods
										.setGoods_id(object2.getInt("goods_id"));

								uniqlList.add(myUniqoGoods);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// setList runs outside the try, so after a parse error the adapter still
						// shows whatever was added before the error, such as a cleared list
						// holding only the first few results.
						adapter.setList(uniqlList);
						adapter.notifyDataSetChanged();

					}
				});

	}

}
