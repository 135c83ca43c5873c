/*
 * Shows a pager of ad images and a paged list of goods, both filled from HTTP GET responses parsed
 * as JSON objects whose "val" array holds one entry per item. onCreateView wires the views and
 * adapters, starts the ad request, and then either requests the first goods page or, when offline,
 * parses the last goods response stored in ACache under "myDMtest". Pull-down reloads page 1 and
 * pull-up fetches the next page; in each response the shared page field decides whether uniqlList
 * is cleared or appended to, and a failed later page steps it back. refreshData runs a keyword
 * search whose results replace the list. onAttach must run before onCreateView, and onCreateView
 * before onStart, because each one uses fields that the previous one sets.
 */
package com.pelreren.aishangmei.uniqlofragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own pull-to-refresh listener, for both directions, and its own page-change
 * listener for the ad pager.
 */
@SuppressLint("HandlerLeak")
public class UniqloDmFragment extends BaseFragment implements
		OnRefreshListener2<ScrollView>, OnPageChangeListener {
	private static final String URL_UniqoDM = "http://www.shop.example/mapi.php?fun=global_purchase&type=3&page=%s";
	private static final String URL_ADV= "http://www.shop.example/mapi.php?fun=getad&type=13";
	private int index;
	private ViewPager viewPager;
	private NoScrollListView noScrollListView;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private Handler handler;
	private MyTodayDiscountAdapter adapter;
	private List<MyUniqoGoods> uniqlList;
	MyImageAdapter imageAdapter;
	RobbedFragment.BadgeImp badgeImp;
	private List<ImageView> imList;
	private ImageView imgIcon;
	private ViewGroup anim_mask_layout;
	// 当前页，从1开始
	private int page = 1;
	private ACache aCache;
	private PullToRefreshScrollView refreshScrollView;
	
	private List<MyAdv> advList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement RobbedFragment.BadgeImp. The cast happens here
			// because onCreateView hands badgeImp to the list adapter.
			badgeImp = (RobbedFragment.BadgeImp) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// refreshScrollView is assigned in onCreateView, so this returns the content to the top
		// each time the fragment starts again.
		refreshScrollView.scrollTo(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alluniqlo, container,
				false);

		// The cache is read below when starting offline and written by every successful goods
		// request.
		aCache = ACache.get(getActivity());
		viewPager = (ViewPager) view.findViewById(R.id.vp_alladv);
		noScrollListView = (NoScrollListView) view
				.findViewById(R.id.lv_uniqoNoscro);
		// The cart icon is looked up in the host activity's layout, not in this fragment's view,
		// and is handed to the list adapter together with the overlay layer created on the next
		// line.
		imgIcon = (ImageView) getActivity().findViewById(R.id.cart_info);
		anim_mask_layout = createAnimLayout();

		imList = new ArrayList<ImageView>();
		httpUtils = ((MyApplication) getActivity().getApplication())
				.getHttpUtils();
		bitmapUtils = ((MyApplication) getActivity().getApplication())
				.getBitmapUtils();
		// The ad request only starts here. Its callback fills advList and imList when the response
		// arrives, which is after both lists and the pager adapter below exist.
		initLoadADV();//加載廣告图片
		advList = new ArrayList<MyAdv>();
		viewPager.setOnPageChangeListener(this);
		imageAdapter = new MyImageAdapter(imList);
		uniqlList = new ArrayList<MyUniqoGoods>();
		adapter = new MyTodayDiscountAdapter(getActivity(), uniqlList,
				bitmapUtils);
		adapter.setBadgeImp(badgeImp);
		adapter.setAnim_mask_layout(anim_mask_layout);
		adapter.setImg(imgIcon);

		viewPager.setAdapter(imageAdapter);
		noScrollListView.setAdapter(adapter);
		// 每一栏点击的商品详情
		noScrollListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						TodaySaleDetailsActivity.class);
				// The list row's group_buy_id is sent as a string under "Group_id". Ad clicks use
				// the same key with the ad link.
				intent.putExtra("Group_id", String.valueOf(uniqlList.get(
						position).getGroup_buy_id()));
				startActivity(intent);
				refreshScrollView.getRefreshableView()
						.smoothScrollTo(0, 0);
			}
		});

		// 下拉刷新
		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.ptrScroView);
		// Pulling is enabled in both directions, offline too, so a pull loads the list once the
		// network is back. Online, the first page is fetched. Offline, only the cached response is
		// shown.
		refreshScrollView.setOnRefreshListener(this);
		refreshScrollView.setMode(Mode.BOTH);
		if (MyNetWorkState.isConnect(getActivity())) {
			initLoadTask();
		} else {

			// This is the raw text of the last successful goods response for any page, not only
			// page 1, because onSuccess stores every response under this key.
			String MyResult = aCache.getAsString("myDMtest");
			// nothing cached yet, leave the list empty
			if (MyResult != null) {
				Log.e("myCacheResult", MyResult);

				try {

					if (page == 1 && !uniqlList.isEmpty()) {
						uniqlList.clear();

					}
					JSONObject obj1 = new JSONObject(MyResult);
					JSONArray arrays = obj1.getJSONArray("val");
					for (int i = 0; i < arrays.length(); i++) {
						MyUniqoGoods myUniqoGoods = new MyUniqoGoods();
						JSONObject obj = arrays.getJSONObject(i);
						// Each entry must carry every key read here with a matching type. The
						// first missing or mistyped key throws JSONException and stops the loop,
						// leaving the goods read before it in uniqlList.
						myUniqoGoods.setGroup_buy_id(obj.getInt("group_buy_id"));
						myUniqoGoods.setGoods_name(obj.getString("goods_name"));
						myUniqoGoods.setGoods_thumb(obj.getString("goods_thumb"));
						myUniqoGoods.setStart_date(obj.getString("start_date"));
						myUniqoGoods.setEnd_date(obj.getString("end_date"));
						myUniqoGoods.setMarket_price(obj.getDouble("market_price"));
						myUniqoGoods.setGoods_price(obj.getDouble("shop_price"));
						myUniqoGoods.setDiscount(obj.getDouble("discount"));
						myUniqoGoods.setAll_sale(obj.getInt("all_sale"));
						myUniqoGoods.setR_reasono(obj.getString("r_reasono"));
						myUniqoGoods.setApp_goods_img(obj.getString("app_goods_img"));
						myUniqoGoods.setRefer_prices(obj.getDouble("refer_prices"));
						myUniqoGoods.setGoods_id(obj.getInt("goods_id"));
						uniqlList.add(myUniqoGoods);
					}
					adapter.setList(uniqlList);
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		initBitMapUtils();
		return view;
	}

	private int[] ids = new int[] { R.drawable.first, R.drawable.second,
			R.drawable.third,
	};

	private void initBitMapUtils() {
		// Bitmaps decoded by this BitmapUtils are limited to 120 by 130 pixels, and the nopic
		// drawable is shown when an image fails to load.
		bitmapUtils.configDefaultBitmapMaxSize(120, 130);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}

	private void initLoadTask() {
		// The expiry is in milliseconds: 10 * 1000 gives 10 seconds, the same value the ad request
		// sets. The search request uses 1 second.
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		// page is formatted into the query when the request is sent. Pulling up from page 2
		// therefore requests page=3, and the callbacks read the same field when the response
		// arrives.
		httpUtils.send(HttpMethod.GET,
				String.format(URL_UniqoDM, page),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The refresh indicator is closed first, so a pull always ends even when
						// the activity is gone and no toast can be shown.
						refreshScrollView.onRefreshComplete();
						// the page that failed is asked for again by the next pull-up
						if (page > 1) {
							page--;
						}
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "加载失败，请检查网络状态", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The response is cached before parsing, so even a response that fails to
						// parse replaces the offline copy.
						aCache.put("myDMtest", result);
						try {

							// With page 1 the response replaces the list; a later page (pull-up)
							// is appended to it.
							if (page == 1 && !uniqlList.isEmpty()) {
								uniqlList.clear();

							}
							JSONObject obj1 = new JSONObject(result);
							JSONArray arrays = obj1.getJSONArray("val");
							for (int i = 0; i < arrays.length(); i++) {
								MyUniqoGoods myUniqoGoods = new MyUniqoGoods();
								JSONObject obj = arrays.getJSONObject(i);
								myUniqoGoods.setGroup_buy_id(obj
										.getInt("group_buy_id"));
								myUniqoGoods.setGoods_name(obj
										.getString("goods_name"));
								myUniqoGoods.setGoods_thumb(obj
										.getString("goods_thumb"));
								myUniqoGoods.setStart_date(obj
										.getString("start_date"));
								myUniqoGoods.setEnd_date(obj
										.getString("end_date"));
								myUniqoGoods.setMarket_price(obj
										.getDouble("market_price"));
								myUniqoGoods.setGoods_price(obj
										.getDouble("shop_price"));
								myUniqoGoods.setDiscount(obj
										.getDouble("discount"));
								myUniqoGoods.setAll_sale(obj.getInt("all_sale"));
								myUniqoGoods.setR_reasono(obj
										.getString("r_reasono"));
								myUniqoGoods.setApp_goods_img(obj
										.getString("app_goods_img"));
								myUniqoGoods.setRefer_prices(obj
										.getDouble("refer_prices"));
								myUniqoGoods.setGoods_id(obj.getInt("goods_id"));
								uniqlList.add(myUniqoGoods);
							}
							adapter.setList(uniqlList);
							adapter.notifyDataSetChanged();
							refreshScrollView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							// the list shows what was read, and the pull ends as a failure does
							adapter.notifyDataSetChanged();
							onFailure(null, null);
						}
					}

				});
	}

	/**
	 * Pages are the ImageViews in imList, which is the fragment's own list, so ImageViews appended
	 * by initLoadADV or onPageSelected become pages after notifyDataSetChanged.
	 */
	class MyImageAdapter extends PagerAdapter {
		private List<ImageView> imList;

		public MyImageAdapter(List<ImageView> imList) {
			super();
			this.imList = imList;
		}

		@Override
		public int getCount() {
			return imList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages past the first round repeat the ads in order, so the click reads advList at
			// the position modulo its size.
			imList.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TodaySaleDetailsActivity.class);
					// For example, with 3 ads the page at position 4 opens ad 1. The ad link is
					// what is sent as "Group_id".
					intent.putExtra("Group_id",
							String.valueOf(advList.get(position % advList.size()).getAd_link()));
					startActivity(intent);
				}
			});
			container.addView(imList.get(position));
			return imList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imList.get(position));
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// This branch runs only when the selected index equals the ad count. It then appends one
		// more ImageView per ad, in order, and notifies the pager. With 3 ads, selecting position
		// 3 would add positions 3 to 5, showing ads 0 to 2 again.
		if (position == advList.size()) {

			for (int i = 0; i < advList.size(); i++) {

				ImageView imageView = new ImageView(getActivity());
				String URL = advList.get(i).getAd_code();
				imageView.setScaleType(ScaleType.FIT_XY);
				imList.add(imageView);
				bitmapUtils.display(imageView, URL);
			}
			imageAdapter.notifyDataSetChanged();
			return;
		}
	}

	private void initLoadADV() {
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);

		httpUtils.send(HttpMethod.GET,
				URL_ADV, new RequestCallBack<String>() {

					// A failed ad request leaves the pager empty and shows no message.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							JSONObject obj1 = new JSONObject(result);
							JSONArray arrays = obj1.getJSONArray("val");
							for (int i = 0; i < arrays.length(); i++) {
								MyAdv adv = new MyAdv();
								JSONObject obj = arrays.getJSONObject(i);
								adv.setAd_name(obj.getString("ad_name"));
								adv.setAd_link(obj.getString("ad_link"));
								adv.setAd_code(obj.getString("ad_code"));
								adv.setStart_time(obj.getString("start_time"));
								adv.setEnd_time(obj.getString("end_time"));

								// Ads are appended, never cleared; only onCreateView starts this
								// request.
								advList.add(adv);

							}

							// The activity check is in the loop condition because a new ImageView
							// needs a context, and the response may arrive after the fragment is
							// detached. In that case no images are added.
							for (int i = 0; getActivity() != null && i < advList.size(); i++) {

								ImageView imageView = new ImageView(
										getActivity());
								// ad_code holds the image URL, while ad_link is what a click on
								// the ad sends on.
								String URL = advList.get(i).getAd_code();
								imageView.setScaleType(ScaleType.FIT_XY);
								imList.add(imageView);
								bitmapUtils.display(imageView, URL);
							}
							imageAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// page is reset before the network check, so it is back at 1 even when no request is sent.
		page = 1;
		// getNetworkInfo returns null when there is no active network, so the null check must come
		// before isAvailable.
		if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
			initLoadTask();
		} else {
			Toast.makeText(getActivity(),
					"亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
			refreshScrollView.onRefreshComplete();
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-up asks for the next page, which is appended to the list.
		if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
			// page is increased only when a request really goes out. An offline pull-up therefore
			// does not skip a page.
			page++;
			initLoadTask();
		} else {
			Toast.makeText(getActivity(),
					"亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
			refreshScrollView.onRefreshComplete();
		}

	}

	/**
	 * Adds a full-size transparent LinearLayout on top of the window's decor view and returns it.
	 * Each call adds one more layer, and onCreateView makes one call per created view.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getActivity().getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(this.getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	NetworkInfo getNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
	@Override
	public void refreshData(String content){
		// Setting page to 1 makes the search response clear the goods list instead of appending to
		// it.
		page = 1;
		searchData(content);
	}
	private void searchData(String key){
		String encodedKey;
		try {
			// String.valueOf turns a null key into the text "null" before encoding. If UTF-8 were
			// unsupported, the raw key would be placed in the URL unencoded.
			encodedKey = URLEncoder.encode(String.valueOf(key), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedKey = key;
		}
		httpUtils.configCurrentHttpCacheExpiry(1 * 1000);
		// Search results are not written to ACache and do not end a pull-to-refresh. Offline start
		// still shows the last goods page.
		httpUtils.send(HttpMethod.GET,
				"http://www.shop.example/mapi.php?fun=global_search" +"&key=" + encodedKey,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null) {
							// msg comes straight from the HTTP library, so the toast text is
							// whatever message it reports.
							Toast.makeText(getActivity(), msg,
                                Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {					
						// The list is cleared before parsing starts, so a response that fails to
						// parse still leaves the old goods removed.
						if (page == 1 && !uniqlList.isEmpty()) {
							uniqlList.clear();

						}
				
						String result = responseInfo.result;
						try {
							
							JSONObject obj1 = new JSONObject(result);
							JSONArray arrays = obj1.getJSONArray("val");
							for (int i = 0; i < arrays.length(); i++) {
								MyUniqoGoods myUniqoGoods = new MyUniqoGoods();
								JSONObject obj = arrays.getJSONObject(i);
								myUniqoGoods.setGroup_buy_id(obj
										.getInt("group_buy_id"));
								myUniqoGoods.setGoods_name(obj
										.getString("goods_name"));
								myUniqoGoods.setGoods_thumb(obj
										.getString("goods_thumb"));
								myUniqoGoods.setStart_date(obj
										.getString("start_date"));
								myUniqoGoods.setEnd_date(obj
										.getString("end_date"));
								myUniqoGoods.setApp_goods_img(obj
										.getString("app_goods_img"));
								myUniqoGoods.setMarket_price(obj
										.getDouble("market_price"));
								myUniqoGoods.setGoods_price(obj
										.getDouble("shop_price"));
								myUniqoGoods.setDiscount(obj
										.getDouble("discount"));
								myUniqoGoods.setAll_sale(obj.getInt("all_sale"));
								myUniqoGoods.setR_reasono(obj
										.getString("r_reasono"));
								myUniqoGoods.setRefer_prices(obj
										.getDouble("refer_prices"));
								myUniqoGoods.setGoods_id(obj.getInt("goods_id"));
								uniqlList.add(myUniqoGoods);

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
						// This runs after the catch as well, so a partly parsed response shows the
						// goods read before the bad entry.
						adapter.setList(uniqlList);
						adapter.notifyDataSetChanged();
						
					}
				});
	}

}
