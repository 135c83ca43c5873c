/*
 * Shows a pull-to-refresh page holding a goods grid, an auto-switching ad gallery and a BaoKuan
 * list, each filled by a GET request to the same shop API through one HttpUtils taken from the
 * application object. onCreateView creates the backing lists and adapters, wires the views in
 * initView, then sends the three requests. Callbacks parse the JSON replies into fields and, for
 * the grid, post a message to handler, which puts the default, type or brand adapter on the grid
 * with a matching click listener. The page field is shared by the pull handlers, refreshData and
 * the list loads, and refreshData lets a caller filter the grid by brand or type.
 */
package com.pelreren.aishangmei.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.aishangwo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.adapter.BaoKuanAdapter;
import com.pelreren.aishangmei.adapter.MyBabyAdapter;
import com.pelreren.aishangmei.adapter.MyBabyBrandAdapter;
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
 * Lint's warning about the non-static Handler subclass is silenced; handler is an inner class that
 * reaches this fragment's grid, lists and adapters.
 */
@SuppressLint("HandlerLeak")
public class  BabyFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView>{

	private CustomGridView customGridView;
	private PullToRefreshScrollView refreshScrollView;
	private View view;
	/**
	 * One-based page number sent by initLoadTask and initBrand: pull-down and refreshData set it
	 * to 1, pull-up adds one before the request, and a failed initLoadTask takes that one back.
	 */
	private int page = 1;
	/**
	 * Scratch objects reused while parsing; each JSON item gets a new MyBaby assigned here before
	 * it is added to its list.
	 */
	private MyBaby myBaby; 
	private MyBaby mybrandBaby;
	private MyBaby mytypeBaby;
	/**
	 * Backs the default grid; it and the two lists below are assigned once in onCreateView and
	 * then only cleared and refilled, so the adapters built on them keep working with the same
	 * list objects.
	 */
	private List<MyBaby> list;
	private List<MyBaby> Typelist;
	private List<MyBaby> BrandList;
    private BaoKuan baoKuan;
	private BitmapUtils bitmapUtils;
	private MyBabyAdapter adapter;
	private MyBabyTypeAdapter Typeadapter;
	private MyBabyBrandAdapter brandAdapter;
	/**
	 * Ends in a query mark so that the RequestParams query strings of the list, brand and type
	 * loads can follow it.
	 */
	private final static String URL_BabyList = "http://www.shop.example/mapi.php?";
	private final static String URL_BabyAdv = "http://www.shop.example/mapi.php?fun=getad&type=21";
	private final static String Url_BAOKUAN = "http://www.shop.example/mapi.php?fun=getad&type=25";
	private HttpUtils httpUtils;
	private ADclass aDclass;
	private List<ADclass> adList;
	private int ADIndex = 0;
	private AdGalleryHelper mGalleryHelper;
	private LinearLayout _galleryContainer; 
	private AdGallery mAdGallery;
	private BaoKuanAdapter baoKuanAdapter;
	private MyListView baoKuanListView;
	private List<BaoKuan> baoKuanList;
	/**
	 * Runs grid updates on the main thread, keyed by msg.what: 0 shows the default list, 1 the
	 * type list, 4 the brand list, and 3 and 5 show a toast for an empty type or brand result; any
	 * other code does nothing.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The default adapter is set again because messages 1 and 4 may have put another
				// adapter on the grid.
				customGridView.setAdapter(adapter);
				adapter.setBabyList(list);
				adapter.notifyDataSetChanged();
				// The listener is replaced along with the adapter so that a clicked position
				// indexes the list now displayed; the goods id is read at click time.
				customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(getActivity(), FamousProductDetail.class);
						intent.putExtra("fragmentID", 3);
						intent.putExtra("good_id", String.valueOf(list.get(arg2).getGoods_id()));
						Log.e("PositionId", String.valueOf(list.get(arg2).getGoods_id()));
						startActivity(intent);
					}
				});
				break;
			case 1:
				// Empties the default list while type results are shown; a later page-1 load from
				// initLoadTask refills it and sends message 0.
				if (list != null) {
					list.clear();
				}
				Log.e("typeList", String.valueOf(Typelist.size()));
				Typeadapter.setBabyList(Typelist);
				customGridView.setAdapter(Typeadapter);
				Typeadapter.notifyDataSetChanged();
				customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(getActivity(), FamousProductDetail.class);
						intent.putExtra("fragmentID", 3);
						intent.putExtra("good_id", String.valueOf(Typelist.get(arg2).getGoods_id()));
						Log.e("PositionId", String.valueOf(Typelist.get(arg2).getGoods_id()));
						startActivity(intent);
					}
				});
				break;
			case 3:
				Toast.makeText(getActivity(), "分类暂无数据", 1000).show();
				break;
			case 4:
				if (list != null) {
					list.clear();
				}
				Log.e("brandList", String.valueOf(BrandList.size()));
				customGridView.setAdapter(brandAdapter);
				brandAdapter.setBabyList(BrandList);
				brandAdapter.notifyDataSetChanged();
				customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(getActivity(), FamousProductDetail.class);
						// Brand clicks mark the detail screen with fragmentID 4, where default and
						// type clicks use 3.
						intent.putExtra("fragmentID", 4);
						intent.putExtra("good_id", String.valueOf(BrandList.get(arg2).getGoods_id()));
						Log.e("PositionId", String.valueOf(BrandList.get(arg2).getGoods_id()));
						startActivity(intent);
					}
				});
				break;
			case 5:
				Toast.makeText(getActivity(), "品牌暂无数据", 1000).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onStart() {
		super.onStart();
		// refreshScrollView is set by initView during onCreateView, which runs before onStart, so
		// each return to this fragment starts scrolled to the top.
		refreshScrollView.scrollTo(0,0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_baby, container, false);
		// The lists and adapters must exist before initView, which puts adapter on the grid.
		list = new ArrayList<MyBaby>();
		Typelist = new ArrayList<MyBaby>();
		BrandList = new ArrayList<MyBaby>();
		adList = new ArrayList<ADclass>();
		// Every request in this fragment goes through this one HttpUtils, which is why each send
		// first sets its own cache expiry on it.
		httpUtils = ((MyApplication) getActivity().getApplication()).getHttpUtils();
		bitmapUtils = ((MyApplication) getActivity().getApplication()).getBitmapUtils();
		adapter = new MyBabyAdapter(getActivity(), list, bitmapUtils);
		Typeadapter = new MyBabyTypeAdapter(getActivity(), Typelist, bitmapUtils);
		brandAdapter = new MyBabyBrandAdapter(getActivity(), BrandList, bitmapUtils);
		initView();
		
		baoKuanListView = (MyListView) view.findViewById(R.id.baokuan_ListView);
		baoKuanList = new ArrayList<BaoKuan>();
		baoKuanAdapter = new BaoKuanAdapter(getActivity(), baoKuanList, bitmapUtils);
		baoKuanListView.setAdapter(baoKuanAdapter);
		baoKuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent();
				i.setClass(getActivity(), FamousProductDetail.class);
				// A BaoKuan item passes its ad_link string as good_id, unlike grid items, which
				// pass the numeric goods_id.
				i.putExtra("good_id", baoKuanList.get(arg2).getAd_link());
				Log.e("getView", baoKuanList.get(arg2).getAd_code());
				getActivity().startActivity(i);
			}
		});
		// The three requests run independently and may finish in any order; each callback ends the
		// pull-to-refresh animation on its own.
		initBaoKuanAdv();
		initLoadTask();
		initLoadAdv();
		
		refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
		
		return view;
	}
	
	private void initBaoKuanAdv() {
		// Expiry in milliseconds for cached GET replies on the shared HttpUtils: 10000 here and
		// for the ads and brand loads, 1000 for the list and type loads.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_BAOKUAN,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						refreshScrollView.onRefreshComplete();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						refreshScrollView.onRefreshComplete();
						String result = arg0.result;
						try {
							JSONObject adObject = new JSONObject(result);
							JSONObject status = adObject.getJSONObject("status");
							// A status code of 1 means the reply carries items under val;
							// baoKuanList is new from onCreateView, so items are appended without
							// a clear.
							if (status.getInt("code") == 1) {
								JSONArray adArray = adObject.getJSONArray("val");
								for (int i = 0; i < adArray.length(); i++) {
									JSONObject object  = adArray.getJSONObject(i);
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
								String msg = status.getString("msg");
								// A non-1 status is handed to this callback's own onFailure, which
								// only ends the refresh.
								onFailure(new HttpException(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
		
	}
	/**
	 *  广告图片滑动
	 */

	private void initLoadAdv() {
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_BabyAdv,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// the page may have gone while the request was out
						if (getActivity() != null) {
							Toast.makeText(getActivity(), arg1, Toast.LENGTH_LONG).show();
						}
						refreshScrollView.onRefreshComplete();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						refreshScrollView.onRefreshComplete();
						// Cleared before parsing so the gallery gets only this reply's ads.
						if (adList != null) {
							adList.clear();
						}
						try {
							JSONObject adObject = new JSONObject(arg0.result);
							JSONObject status = adObject.getJSONObject("status");
							if (status.getInt("code") == 1) {
								JSONArray adArray = adObject.getJSONArray("val");
								for (int i = 0; i < adArray.length(); i++) {
									JSONObject object  = adArray.getJSONObject(i);
									aDclass = new ADclass();
									aDclass.setAd_name(object.getString("ad_name"));
									aDclass.setAd_code(object.getString("ad_code"));
									aDclass.setAd_link(object.getString("ad_link"));
									aDclass.setStart_time(object.getString("start_time"));
									aDclass.setEnd_time(object.getString("end_time"));
									adList.add(aDclass);
								}
								// The helper takes the ads first, then the gallery is read from
								// it, its layout is added to the container and auto-switching
								// starts.
								mGalleryHelper.setaDclassGroup(adList);
								mAdGallery = mGalleryHelper.getAdGallery();
								_galleryContainer.addView(mGalleryHelper.getLayout());
								mGalleryHelper.startAutoSwitch();
								handler.sendEmptyMessage(2);
								mAdGallery
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Intent i = new Intent();
										i.setClass(getActivity(), FamousProductDetail.class);
										// The modulo maps any gallery position into adList; with 3
										// ads, position 7 gives index 7 % 3 = 1.
										i.putExtra("good_id", adList.get(arg2%adList.size()).getAd_link());
										// The detail screen is started from the activity with
										// request code 0, and auto scrolling stops once an ad is
										// opened.
										getActivity().startActivityForResult(i, 0);
										mAdGallery.stopAutoScroll();
									}
								});
							} else {
								String msg = status.getString("msg");
								// Sends the server's msg to onFailure above, which shows it as a
								// toast while the fragment is attached.
								onFailure(new HttpException(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}

	private void initView() {
		
		
		customGridView = (CustomGridView) view.findViewById(R.id.gridview_baby);
		customGridView.setAdapter(adapter);
		_galleryContainer = (LinearLayout) view.findViewById(R.id.ad_babyGallery);
		mGalleryHelper = new AdGalleryHelper(getActivity(),5000);
		refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refesh_baby);
		// With mode BOTH this fragment receives both pulls: down goes to onPullDownToRefresh and
		// up to onPullUpToRefresh.
		refreshScrollView.setOnRefreshListener(this);
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// First listener, used until message 0 installs one that also passes fragmentID 3.
		customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), FamousProductDetail.class);
				intent.putExtra("good_id", String.valueOf(list.get(arg2).getGoods_id()));
				Log.e("PositionId", String.valueOf(list.get(arg2).getGoods_id()));
				startActivity(intent);
			}
		});
		
	}

	private void initLoadTask() {
		RequestParams params = new RequestParams();
		// Asks for 10 goods of the current page; page is read when the params are built, so the
		// pull handlers update it before calling.
		params.addQueryStringParameter("fun", "muying_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		// A 1000 ms cache expiry, shorter than the 10000 ms used for the ads, so a repeated pull
		// soon reaches the server again.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_BabyList, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("errMsg", arg1);
						refreshScrollView.onRefreshComplete();
						// the page that failed is asked for again by the next pull-up
						if (page > 1) {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String BabyResult = arg0.result;
						Log.e("BabyResult", BabyResult);
						refreshScrollView.onRefreshComplete();
						try {
							// Only "val" is read, and the status code is not checked. A reply
							// without it keeps the list; if an item fails to parse, the items before
							// it stay in list and message 0 still shows them.
							JSONArray array = new JSONObject(BabyResult).getJSONArray("val");
							// Page 1 replaces the list and later pages append: after two pull-ups
							// page is 3 and list holds up to 30 goods; a pull-down sets page to 1
							// and the list restarts with at most 10.
							if (page == 1) {
								if (!list.isEmpty()) {
									list.clear();
								}
							}
							for (int i = 0; i < array.length(); i++) {
								myBaby = new MyBaby();
								JSONObject obj = array.getJSONObject(i);
								myBaby.setGoods_id(obj.getInt("goods_id"));
								myBaby.setGoods_name(obj.getString("goods_name"));
								myBaby.setName(obj.getString("name"));
								myBaby.setMarket_price(obj.getDouble("market_price"));
								myBaby.setShop_price(obj.getDouble("shop_price"));
								myBaby.setDiscount(obj.getDouble("discount"));
								myBaby.setGoods_img(obj.getString("goods_img"));
								list.add(myBaby);
							}
							handler.sendEmptyMessage(0);
						} catch (JSONException e1) {
							e1.printStackTrace();
							// Message 0 is sent on a parse error as well, so the grid shows
							// whatever list holds.
							handler.sendEmptyMessage(0);
						}
					}
				});
	}

	@Override
	public void onClick(View arg0) {
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> arg0) {
		// Reloads from the first page; the success callback clears list before adding.
		page = 1;
		initLoadTask();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> arg0) {
		// Advances before the request; if it fails, onFailure steps page back, for example 2 to 3
		// and back to 2.
		page++;
		initLoadTask();
	}
	@Override
	public void refreshData(int id, int status) {
		// A new filter starts from the first page; initBrand sends this value, while initType
		// sends page 1 whatever this field holds.
		page = 1;
		// status 0 filters by brand and 1 by type; any other status is ignored.
		switch (status) {
		case 0:
			initBrand(id);
			break;
		case 1:
			initType(id);
			break;
		default:
			break;
		}
	}

	private void initBrand(int brandId) {
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		Log.e("SlidBrandId", String.valueOf(brandId));
		params.addQueryStringParameter("fun", "muying_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		// The brand id narrows the same list call; it is the id passed to refreshData with status
		// 0.
		params.addQueryStringParameter("brand", String.valueOf(brandId));
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_BabyList, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				refreshScrollView.onRefreshComplete();
				String result = arg0.result;
				Log.e("BrandResult", result);
				try {
					JSONArray array = new JSONObject(result).getJSONArray("val");
					// An empty array only shows a toast; the grid keeps its previous adapter and
					// items. Only a result with goods replaces the brand list, once all of them
					// are read, so a malformed item leaves it as it is.
					if (array.length() > 0) {
						List<MyBaby> goods = new ArrayList<MyBaby>();
						for (int i = 0; i < array.length(); i++) {
							mybrandBaby = new MyBaby();
							JSONObject obj = array.getJSONObject(i);
							mybrandBaby.setGoods_id(obj.getInt("goods_id"));
							mybrandBaby.setGoods_name(obj.getString("goods_name"));
							mybrandBaby.setName(obj.getString("name"));
							mybrandBaby.setMarket_price(obj.getDouble("market_price"));
							mybrandBaby.setShop_price(obj.getDouble("shop_price"));
							mybrandBaby.setDiscount(obj.getDouble("discount"));
							mybrandBaby.setGoods_img(obj.getString("goods_img"));
							goods.add(mybrandBaby);
						}
						// BrandList is cleared and refilled rather than replaced, keeping the
						// object brandAdapter was built with.
						if (BrandList != null) {
							BrandList.clear();
						}
						BrandList.addAll(goods);
						Log.e("Brandarray", String.valueOf(array.length()));
						// Message 4 is posted only after BrandList holds the new goods, so the
						// handler shows them.
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	private void initType(int typeId) {
		RequestParams params = new RequestParams();
		Log.e("SlidTypeId", String.valueOf(typeId));
		params.addQueryStringParameter("fun", "muying_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", "1");
		// Type filtering uses the id parameter with status 1 from refreshData.
		params.addQueryStringParameter("id", String.valueOf(typeId));
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_BabyList, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				refreshScrollView.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				refreshScrollView.onRefreshComplete();
				String result = arg0.result;
				Log.e("123", result);
				try {
					JSONArray array = new JSONObject(result).getJSONArray("val");
					// Replaced only when "val" has goods and all of them are read, so a malformed
					// or empty reply keeps the previous type items.
					if (array.length() > 0) {
						List<MyBaby> goods = new ArrayList<MyBaby>();
						for (int i = 0; i < array.length(); i++) {
							mytypeBaby = new MyBaby();
							JSONObject obj = array.getJSONObject(i);
							mytypeBaby.setGoods_id(obj.getInt("goods_id"));
							mytypeBaby.setGoods_name(obj.getString("goods_name"));
							mytypeBaby.setName(obj.getString("name"));
							mytypeBaby.setMarket_price(obj.getDouble("market_price"));
							mytypeBaby.setShop_price(obj.getDouble("shop_price"));
							mytypeBaby.setDiscount(obj.getDouble("discount"));
							mytypeBaby.setGoods_img(obj.getString("goods_img"));
							goods.add(mytypeBaby);
						}
						// Typelist is cleared and refilled rather than replaced, keeping the
						// object Typeadapter was built with.
						if (Typelist != null) {
							Typelist.clear();
						}
						Typelist.addAll(goods);
						Log.e("array", String.valueOf(array.length()));
						// Message 1 follows the refill; the handler then shows the type goods and
						// empties the default list.
						handler.sendEmptyMessage(1);
					}else {
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	
}
