/*
 * Shows a pull-to-refresh shop page made of an ad gallery, a second ad list and a grid of goods
 * that can be filtered by brand or type. onCreateView binds the views and adapters, then starts
 * three GET requests whose callbacks parse JSON into field lists and end the refresh indicator.
 * For goods, the callbacks post message 1 (unfiltered list) or 2 (filtered typeList) to handler,
 * which swaps the grid's adapter and records in typ which list is shown. page, isSearch, id and
 * status carry the query state between refreshData and the pull gestures. Pull-down reloads
 * everything from page 1 without a filter, and pull-up asks for the next page of whichever query
 * ran last.
 */
package com.pelreren.aishangmei.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.adapter.BaoKuanAdapter;
import com.pelreren.aishangmei.adapter.MyBabyAdapter;
import com.pelreren.aishangmei.adapter.MyBabyTypeAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.ADclass;
import com.pelreren.aishangmei.beans.BaoKuan;
import com.pelreren.aishangmei.beans.MyBaby;
import com.pelreren.aishangmei.customviews.CustomGridView;
import com.pelreren.aishangmei.customviews.MyListView;
import com.valrolor.android.widget.AdGallery;
import com.valrolor.android.widget.AdGalleryHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own refresh listener, so both pull gestures land in the two methods at the
 * end of the class.
 */
@SuppressLint("ShowToast")
public class DianZiFragment extends BaseFragment implements OnClickListener,
		OnRefreshListener2<ScrollView> {
	private static final String URL_DIANZI = "http://api.shop.example/mapi.php?";
	private static final String URL_ADDIANZI = "http://api.shop.example/mapi.php?fun=getad&type=29";
	private static final String URL_BAOKUAN = "http://api.shop.example/mapi.php?fun=getad&type=28";
	/**
	 * Which list the grid currently shows: -1 before the first result, 0 for list, 1 for typeList.
	 * Only handler sets it, and the grid click listener reads it.
	 */
	private int typ = -1;
	/**
	 * One-based page number sent with every goods request. Pull-up raises it before the request,
	 * and a failed request above page 1 lowers it again.
	 */
	private int page = 1;
	/**
	 * Set to true by refreshData and to false by pull-down. It decides whether pull-up repeats the
	 * filtered query or loads the next unfiltered page.
	 */
	private boolean isSearch = false;
	private View view;
	private CustomGridView customGridView;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private MyBabyAdapter adapter;
	private MyBabyTypeAdapter typeAdapter;
	private List<MyBaby> list;
	private MyBaby dianzi;
	private List<ADclass> adList;
	private ADclass aDclass;
	private List<MyBaby> typeList;
	private MyBaby typedianzi;
	private List<BaoKuan> baoKuanList;
	private BaoKuan baoKuan;
	private MyListView baoKuanListView;
	private BaoKuanAdapter baoKuanAdapter;
	private PullToRefreshScrollView refreshScrollView;
	private AdGallery mAdGallery;
	private LinearLayout _galleryContainer;
	private AdGalleryHelper mGalleryHelper;
	/**
	 * The last filter given to refreshData: id is the brand or type id, and status picks brand (0)
	 * or type (1). Pull-up replays them.
	 */
	int id;
	int status;
	private int ADIndex = 0;
	
	/**
	 * Applies goods results to the grid. Messages 1 and 2 each set the adapter anew together with
	 * typ, so grid positions always index the list being shown. Message 3 only shows a toast, and
	 * any other what value falls through to default and does nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final int what = msg.what;
			switch (what) {
			case 1:
				customGridView.setAdapter(adapter);
				adapter.setBabyList(list);
				adapter.notifyDataSetChanged();
				typ = 0;
				break;
			case 2:
				customGridView.setAdapter(typeAdapter);
				typeAdapter.setBabyList(typeList);
				typeAdapter.notifyDataSetChanged();
				typ = 1;
				break;
			case 3:
				Toast.makeText(getActivity(), "分类暂无数据", 1000).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView has to run first, because the listeners and requests below use the views it
		// looks up.
		view = inflater.inflate(R.layout.fragment_adult, container, false);
		initView();
		list = new ArrayList<MyBaby>();
		adList = new ArrayList<ADclass>();
		typeList = new ArrayList<MyBaby>();
		httpUtils = ((MyApplication) getActivity().getApplication())
				.getHttpUtils();
		bitmapUtils = ((MyApplication) getActivity().getApplication())
				.getBitmapUtils();
		adapter = new MyBabyAdapter(getActivity(), list,bitmapUtils);
		// The position is read from list or typeList according to typ, which handler changed
		// together with the adapter. While typ is still -1, neither branch runs and the intent
		// carries only fragmentID.
		customGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.setClass(getActivity(), FamousProductDetail.class);
				i.putExtra("fragmentID", 4);
				if (typ == 0) {
					i.putExtra("good_id", String.valueOf(list
							.get(position).getGoods_id()));
				} else if(typ == 1){
					i.putExtra("good_id", String
							.valueOf(typeList.get(position).getGoods_id()));
				}
				getActivity().startActivity(i);
			}
		});
		typeAdapter = new MyBabyTypeAdapter(getActivity(), typeList,bitmapUtils);
		
		baoKuanList = new ArrayList<BaoKuan>();
		baoKuanAdapter = new BaoKuanAdapter(getActivity(), baoKuanList, bitmapUtils);
		baoKuanListView.setAdapter(baoKuanAdapter);
		// The good_id extra here comes from the ad's ad_link string, and no fragmentID extra is
		// added.
		baoKuanListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent i = new Intent();
				i.setClass(getActivity(), FamousProductDetail.class);
				i.putExtra("good_id", baoKuanList.get(position).getAd_link());
				Log.e("getView", baoKuanList.get(position).getAd_code());
				getActivity().startActivity(i);
			}
		});
		// The three requests run independently, and each callback ends the refresh indicator on
		// its own. All lists and adapters their callbacks use exist by this point.
		initLoadTask();
		initLoadAdv();
		initBaoKuanAdv();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, the page returns to its top.
		refreshScrollView.scrollTo(0, 0);
	}
	private void initLoadAdv() {
		// Sets the HttpUtils cache expiry used for the GET requests that follow, given in
		// milliseconds as xUtils takes it, so 10000 means ten seconds.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpMethod.GET, URL_ADDIANZI,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						refreshScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						refreshScrollView.onRefreshComplete();
						String result = responseInfo.result;
						try {
							JSONObject adObject = new JSONObject(result);
							JSONObject status = adObject.getJSONObject("status");
							int code = status.getInt("code");
							if (code == 1) {
								JSONArray adArray = adObject
										.getJSONArray("val");
								// A pull-down loads the ads again: they and their gallery replace
								// the old ones.
								adList.clear();
								for (int i = 0; i < adArray.length(); i++) {
									JSONObject object = adArray.getJSONObject(i);
									aDclass = new ADclass();
									aDclass.setAd_name(object
											.getString("ad_name"));
									aDclass.setAd_code(object
											.getString("ad_code"));
									aDclass.setAd_link(object
											.getString("ad_link"));
									aDclass.setStart_time(object
											.getString("start_time"));
									aDclass.setEnd_time(object
											.getString("end_time"));
									adList.add(aDclass);
								}
								// The helper gets the new list, and the old gallery layout is
								// removed before the new one is added, so the container holds a
								// single gallery.
								mGalleryHelper.setaDclassGroup(adList);
								mAdGallery = mGalleryHelper.getAdGallery();
								_galleryContainer.removeAllViews();
								_galleryContainer.addView(mGalleryHelper
										.getLayout());
								mGalleryHelper.startAutoSwitch();
								handler.sendEmptyMessage(0);
								// The listener is attached to the gallery just obtained from the
								// helper, since each reload may replace it.
								mAdGallery.setOnItemClickListener(
										new OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view,
													int position,
													long id) {
												
												Intent i = new Intent();
												
												i.setClass(getActivity(), FamousProductDetail.class);
												// Gallery positions are reduced modulo the ad count.
												// With 3 ads, position 7 opens adList.get(1).
												i.putExtra(
												"good_id", adList.get(position % adList.size()).getAd_link());
												getActivity().startActivityForResult(i, 0);
												mAdGallery.stopAutoScroll();
												}
											});
								
							} else {
								// A code other than 1 is passed to this callback's own onFailure,
								// which only ends the refresh indicator; msg is not displayed.
								String msg = status.getString("msg");
								onFailure(new HttpException(), msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		customGridView = (CustomGridView) view.findViewById(R.id.gridview_adult);
		baoKuanListView  =(MyListView) view.findViewById(R.id.baokuan_ListView);
		_galleryContainer = (LinearLayout) view.findViewById(R.id.ad_adultGallery);
		mGalleryHelper = new AdGalleryHelper(getActivity(), 5000);
		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.refesh_adult);
		refreshScrollView.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
		// on this fragment.
		refreshScrollView.setMode(Mode.BOTH);
		refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void refreshData(int id, int status) {
		// A query from outside (the view is not refreshing) starts at its first page; a pull-up
		// repeats the same one at its raised page.
		if (!refreshScrollView.isRefreshing()) {
			page = 1;
		}
		// From here on, pull-up replays this query through refreshData until a pull-down clears
		// isSearch.
		isSearch = true;
		this.status = status;
		this.id = id;
		// Status 0 filters by brand and 1 by type. Any other value stores the query but sends no
		// request.
		switch (status) {
		case 0:
			initBrand(id);
			break;
		case 1:
			initType(id);
		default:
			break;
		}
	}
	
	private void initBaoKuanAdv() {
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpMethod.GET, URL_BAOKUAN,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						refreshScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						refreshScrollView.onRefreshComplete();
						// The list is cleared only once "val" is read, so a non-1 code keeps it; a
						// parse error shows what was read.
						String result = responseInfo.result;
						try {
							JSONObject adObject = new JSONObject(result);
							JSONObject status = adObject.getJSONObject("status");
							int code = status.getInt("code");
							if (code == 1) {
								JSONArray adArray = adObject
										.getJSONArray("val");
								baoKuanList.clear();
								for (int i = 0; i < adArray.length(); i++) {
									JSONObject object = adArray.getJSONObject(i);
									baoKuan = new BaoKuan();
									baoKuan.setAd_name(object.getString("ad_name"));
									baoKuan.setAd_code(object.getString("ad_code"));
									baoKuan.setAd_link(object.getString("ad_link"));
									baoKuan.setStart_time(object.getString("start_time"));
									baoKuan.setEnd_time(object.getString("end_time"));
									baoKuanList.add(baoKuan);
								}
								baoKuanAdapter.setmBaoKuans(baoKuanList);
								baoKuanAdapter.notifyDataSetChanged();
							} else {
								// As in initLoadAdv, a non-1 code only ends the refresh indicator
								// and leaves baoKuanList untouched.
								String msg = status.getString("msg");
								onFailure(new HttpException(), msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							baoKuanAdapter.notifyDataSetChanged();
						}
					}
				});
		
	}

	/**
	 * Loads the unfiltered goods ten per page into list; page 1 replaces its contents and later
	 * pages append. It does not set the cache expiry itself, so it uses whatever expiry the
	 * HttpUtils last received.
	 */
	private void initLoadTask() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "dianzi_list");
		params.addQueryStringParameter("size", "10");
		// After two pull-ups without a filter this sends page=3. If each earlier page returned ten
		// goods, the result is added after the first 20 items.
		params.addQueryStringParameter("page", String.valueOf(page));
		httpUtils.send(HttpMethod.GET, URL_DIANZI, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("errorMsg", msg);
						refreshScrollView.onRefreshComplete();
						// the page that failed is asked for again by the next pull-up
						if (page > 1) {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.e("AdultResult", result);
						refreshScrollView.onRefreshComplete();
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							// No status code is checked here. A response without an array "val"
							// throws before list is touched, and the catch still sends message 1,
							// which switches the grid back to list.
							JSONArray array = obj.getJSONArray("val");
							// Clearing only for page 1 makes a pull-down replace the grid's goods
							// while pull-up pages accumulate.
							if (page == 1) {
								if (!list.isEmpty()) {
									list.clear();
								}
							}
							// A missing or mistyped key throws JSONException and stops the loop.
							// Items already parsed stay in the list, and message 1 still shows them.
							for (int i = 0; i < array.length(); i++) {
								dianzi = new MyBaby();
								obj = array.getJSONObject(i);
								dianzi.setGoods_id(obj.getInt("goods_id"));
								dianzi.setGoods_name(obj
										.getString("goods_name"));
								dianzi.setName(obj.getString("name"));
								dianzi.setMarket_price(obj
										.getDouble("market_price"));
								dianzi.setShop_price(obj.getDouble("shop_price"));
								dianzi.setDiscount(obj.getDouble("discount"));
								dianzi.setGoods_img(obj.getString("goods_img"));
								list.add(dianzi);
							}
							handler.sendEmptyMessage(1);	
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				});

	}

	/**
	 * Sends the same request as initLoadTask plus an id parameter for a type filter. Its results
	 * go to typeList and message 2, or message 3 when the array is empty.
	 */
	private void initType(int id) {
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "dianzi_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("id", String.valueOf(id));
		httpUtils.send(HttpMethod.GET, URL_DIANZI, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						refreshScrollView.onRefreshComplete();
						// the page that failed is asked for again by the next pull-up
						if (page > 1) {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						refreshScrollView.onRefreshComplete();
						String result = responseInfo.result;
						Log.e("AdultTypeResult", result);
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							JSONArray array = obj.getJSONArray("val");
							// Every page of a filter replaces typeList rather than appending to
							// it, once all its goods are read. An empty or malformed result leaves
							// the list and the grid unchanged; an empty one sends what 3.
							if (array.length() > 0) {
								List<MyBaby> goods = new ArrayList<MyBaby>();
								for (int i = 0; i < array.length(); i++) {
									typedianzi = new MyBaby();
									obj = array.getJSONObject(i);
									typedianzi.setGoods_id(obj
											.getInt("goods_id"));
									typedianzi.setGoods_name(obj
											.getString("goods_name"));
									typedianzi.setName(obj.getString("name"));
									typedianzi.setMarket_price(obj
											.getDouble("market_price"));
									typedianzi.setShop_price(obj
											.getDouble("shop_price"));
									typedianzi.setDiscount(obj
											.getDouble("discount"));
									typedianzi.setGoods_img(obj
											.getString("goods_img"));
									goods.add(typedianzi);
								}
								if (typeList != null) {
									typeList.clear();
								}
								typeList.addAll(goods);
								Log.e("AdultTypeArray", String.valueOf(array.length()));
								handler.sendEmptyMessage(2);
							}else {
								handler.sendEmptyMessage(3);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Identical to initType except that the filter is sent as brand instead of id. Both methods
	 * fill typeList and share messages 2 and 3.
	 */
	private void initBrand(int id) {
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "dianzi_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("brand", String.valueOf(id));
		httpUtils.send(HttpMethod.GET, URL_DIANZI, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						refreshScrollView.onRefreshComplete();
						// the page that failed is asked for again by the next pull-up
						if (page > 1) {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						refreshScrollView.onRefreshComplete();
						String result = responseInfo.result;
						Log.e("AdultTypeResult", result);
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							JSONArray array = obj.getJSONArray("val");
							if (array.length() > 0) {
								List<MyBaby> goods = new ArrayList<MyBaby>();
								for (int i = 0; i < array.length(); i++) {
									typedianzi = new MyBaby();
									obj = array.getJSONObject(i);
									typedianzi.setGoods_id(obj
											.getInt("goods_id"));
									typedianzi.setGoods_name(obj
											.getString("goods_name"));
									typedianzi.setName(obj.getString("name"));
									typedianzi.setMarket_price(obj
											.getDouble("market_price"));
									typedianzi.setShop_price(obj
											.getDouble("shop_price"));
									typedianzi.setDiscount(obj
											.getDouble("discount"));
									typedianzi.setGoods_img(obj
											.getString("goods_img"));
									goods.add(typedianzi);
								}
								if (typeList != null) {
									typeList.clear();
								}
								typeList.addAll(goods);
								Log.e("AdultTypeArray", String.valueOf(array.length()));
								handler.sendEmptyMessage(2);
							}else {
								handler.sendEmptyMessage(3);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	
	}

	/**
	 * Returns to the unfiltered view. Page 1 and a false isSearch make initLoadTask's result
	 * replace list, and message 1 switches the grid back from typeList; the gallery and the second
	 * ad list are reloaded as well.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page = 1;
		isSearch = false;
		initLoadTask();
		initLoadAdv();
		initBaoKuanAdv();	
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// page is raised first, and refreshData sees the view refreshing and keeps it. For
		// example, after a type filter with id 7 at page 1, a pull-up requests page 2 with id 7
		// and its goods replace typeList.
		page += 1;
		if (isSearch) {
			refreshData(id, status);
		}else {
			initLoadTask();
		}
	}
	
}
