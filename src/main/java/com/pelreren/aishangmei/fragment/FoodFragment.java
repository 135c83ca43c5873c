/*
 * Shows a food goods screen inside a pull-to-refresh scroll view: an auto-switching ad gallery, a
 * list of items from a second ad query, and a grid of goods in pages of 10 that can be swapped for
 * brand or category results. onCreateView builds the lists and views, then starts three
 * independent HTTP GET requests whose callbacks parse JSON into those lists. Grid changes go
 * through the handler: message 1 shows unfiltered goods, 2 shows category results, 4 shows brand
 * results, 3 and 5 toast when those come back empty, and 0 loads the ad bitmaps. Pull-down reloads
 * page 1, pull-up asks for the next page, and refreshData starts a brand or category query.
 */
package com.pelreren.aishangmei.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelreren.aishangmei.adapter.MyBabyBrandAdapter;
import com.pelreren.aishangmei.adapter.MyBabyTypeAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.ADclass;
import com.pelreren.aishangmei.beans.BaoKuan;
import com.pelreren.aishangmei.beans.MyBaby;
import com.pelreren.aishangmei.customviews.CustomGridView;
import com.pelreren.aishangmei.customviews.MyListView;
import com.pelreren.aishangmei.service.ImageLoaderListener;
import com.pelreren.aishangmei.service.NetworkApi;
import com.valrolor.android.widget.AdGallery;
import com.valrolor.android.widget.AdGalleryHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FoodFragment extends BaseFragment implements OnClickListener ,OnRefreshListener2<ScrollView>{
	
	
	/**
	 * Root inflated layout; initView looks its widgets up here, so it is assigned before initView
	 * runs.
	 */
	private View view;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private PullToRefreshScrollView refreshScrollView;
	private CustomGridView customGridView;
	private MyBabyAdapter adapter;
	private MyBabyTypeAdapter typeAdapter;
	private MyBabyBrandAdapter BrandAdapter;
	/**
	 * Scratch holder for the item being parsed in initLoadTask; only the list keeps the items.
	 */
	private MyBaby baby;
	private MyListView baoKuanListView;
	//爆款
	private BaoKuan baoKuan;
	private List<BaoKuan> baoKuanList;
	private BaoKuanAdapter baoKuanAdapter;
	private MyBaby brandBaby;
	private MyBaby typeBaby;
	/**
	 * Unfiltered goods shown by adapter; page 1 replaces its contents and later pages append to
	 * it.
	 */
	private List<MyBaby> list;
	private List<MyBaby> typeList;
	private List<MyBaby> BrandList;
	/**
	 * Page sent by initLoadTask, initBrand and initType; starts at 1, is reset by pull-down and
	 * refreshData, and is raised by pull-up.
	 */
	private int page=1;
	
	private AdGallery mAdGallery;
	private AdGalleryHelper mGalleryHelper;
	private LinearLayout _galleryContainer;
	private List<ADclass> adList;
	private ADclass aDclass;
	/**
	 * Counts finished ad bitmap loads, whether or not a bitmap came back; message 0 resets it.
	 */
	private int ADIndex = 0;
	
	
	//请求网络地址的前缀
	private static final String Url_food="http://www.mall.example/mapi.php?";
	
	//加载爆款的地址
	private static final String Url_BAOKUAN="http://www.mall.example/mapi.php?fun=getad&type=27";
	/**
	 * Ad query whose items fill the gallery, unlike the query that fills baoKuanList.
	 */
	private static final String Url_AdvFood="http://www.mall.example/mapi.php?fun=getad&type=22";
	
	/**
	 * The default constructor binds this handler to the looper of the thread that constructs the
	 * fragment; each network callback sends it a message number rather than touching the grid
	 * itself.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Sent by initLoadAdv once adList is filled and the gallery exists, so the bitmaps
			// land in ADclass objects the gallery already holds.
			case 0 :
				if (adList != null && adList.size() > 0) {
					ADIndex = 0;
					for (int i = 0; i < adList.size(); i++) {
						// The index i travels with the request and comes back as id, so a bitmap
						// goes to its own ad even when loads finish out of order.
						NetworkApi.getBitmap(i,adList.get(i).getAd_code(), new ImageLoaderListener() {

							@Override
							public void onImageLoadComplete(int id, Bitmap imageBitmap,
									String imageUrl) {
								// A failed load leaves that ad without a bitmap.
								if (imageBitmap != null) {
									adList.get(id).setmBitmap(imageBitmap);
								}

								ADIndex += 1;
								if (ADIndex >= adList.size()) {
								}

							}

						});
					}
				}
				break;
			case 1:
				// One grid shows three different adapters. Each case sets its adapter and a click
				// listener that reads from the same list the adapter shows, so a click position
				// matches the item shown.
				customGridView.setAdapter(adapter);
				adapter.setBabyList(list);
				adapter.notifyDataSetChanged();
				customGridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						Intent intent=new Intent(getActivity(),FamousProductDetail.class);
						intent.putExtra("fragmentID", 4);
						// The detail screen gets fragmentID 4 and the goods id as a string, e.g.
						// goods_id 57 becomes "57".
						intent.putExtra("good_id", String.valueOf(list.get(position).getGoods_id()));
						Log.e("PositionId", String.valueOf(list.get(position).getGoods_id()));
						startActivity(intent);
					}
				});
				break;
			case 2 :
				// The unfiltered goods are dropped while category results are shown.
				if (list!=null) {
					list.clear();
				}
				Log.e("FoodtypeList", String.valueOf(typeList.size()));
				customGridView.setAdapter(typeAdapter);
				typeAdapter.setBabyList(typeList);
				typeAdapter.notifyDataSetChanged();
				customGridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						Intent intent=new Intent(getActivity(),FamousProductDetail.class);
						intent.putExtra("fragmentID", 4);
						intent.putExtra("good_id", String.valueOf(typeList.get(position).getGoods_id()));
						Log.e("PositionId", String.valueOf(typeList.get(position).getGoods_id()));
						startActivity(intent);
					}
				});
				break;
			case 3:
				// The category query answered with an empty "val" array, so the grid keeps what it
				// showed.
				Toast.makeText(getActivity(), "分类暂无数据", 1000).show();
				break;
			case 4 :
				if (list!=null) {
					list.clear();
				}
				// Unlike case 2, the brand list is handed to its adapter before the adapter is
				// attached to the grid.
				Log.e("brandList", String.valueOf(BrandList.size()));
				BrandAdapter.setBabyList(BrandList);
				customGridView.setAdapter(BrandAdapter);
				BrandAdapter.notifyDataSetChanged();
				customGridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						Intent intent=new Intent(getActivity(),FamousProductDetail.class);
						intent.putExtra("fragmentID", 4);
						intent.putExtra("good_id", String.valueOf(BrandList.get(position).getGoods_id()));
						Log.e("PositionId", String.valueOf(BrandList.get(position).getGoods_id()));
						startActivity(intent);
					}
				});
				break;
			case 5:
				// The brand query answered with an empty "val" array; the grid is left unchanged.
				Toast.makeText(getActivity(), "品牌暂无数据", 1000).show();
				break;
			}
		};
	};
	@Override
	public void onStart() {
		super.onStart();
		// Every start scrolls the pull-to-refresh view back to the top.
		refreshScrollView.scrollTo(0, 0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view=inflater.inflate(R.layout.fragment_food, container,false);
		
		// initView passes these lists and bitmapUtils to the adapter constructors, so all of them
		// must exist before it is called.
		this.list=new ArrayList<MyBaby>();
		this.typeList=new ArrayList<MyBaby>();
		this.BrandList=new ArrayList<MyBaby>();
		
		this.adList=new ArrayList<ADclass>();
		this.httpUtils=((MyApplication)getActivity().getApplication()).getHttpUtils();
		this.bitmapUtils=((MyApplication)getActivity().getApplication()).getBitmapUtils();
		initView();
		//爆款
		this.baoKuanListView=(MyListView) this.view.findViewById(R.id.baokuan_ListView);
		this.baoKuanList=new ArrayList<BaoKuan>();
		// The adapter is built over baoKuanList, the same list initBaoKuanAdv appends to.
		this.baoKuanAdapter=new BaoKuanAdapter(getActivity(), this.baoKuanList, this.bitmapUtils);
		baoKuanListView.setAdapter(this.baoKuanAdapter);
		baoKuanListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				Intent i = new Intent();
				i.setClass(getActivity(),
						FamousProductDetail.class);
				// Unlike the grid, this sends the item's ad_link as good_id and sets no
				// fragmentID.
				i.putExtra("good_id",
						baoKuanList.get(position).getAd_link());
				Log.e("getView", baoKuanList.get(position).getAd_code());
				getActivity().startActivity(i);
			}
		});
		
		//加載爆款的網絡請求
		initBaoKuanAdv();
		// None of the three requests waits for another; each callback ends the refresh indicator
		// on its own.
		initLoadTask();
		initLoadAdv();
		// Scrolls the inner scroll view to the top.
		refreshScrollView.getRefreshableView().smoothScrollTo(0,0);
		return this.view;
	}
	
	

	/*
	 * 加载广告控件
	 * */
	private void initLoadAdv() {
		// Sets the cache expiry to 10000 before sending, as initBaoKuanAdv, initBrand and initType
		// do; initLoadTask does not call it.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpMethod.GET, Url_AdvFood, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					refreshScrollView.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					refreshScrollView.onRefreshComplete();
					JSONObject adObject;
					try {
						adObject = new JSONObject(result);
						JSONObject status = adObject.getJSONObject("status");
						// Only status code 1 counts as success; any other code is passed to
						// onFailure with the server's msg, which only ends the refresh indicator.
						if (status.getInt("code") == 1) {
							JSONArray adArray = adObject.getJSONArray("val");
							for (int i = 0; i < adArray.length(); i++) {
								JSONObject object = adArray.getJSONObject(i);
								aDclass = new ADclass();
								aDclass.setAd_name(object.getString("ad_name"));
								aDclass.setAd_code(object.getString("ad_code"));
								aDclass.setAd_link(object.getString("ad_link"));
								aDclass.setStart_time(object
										.getString("start_time"));
								aDclass.setEnd_time(object.getString("end_time"));
								// Items are appended to adList, which onCreateView created empty.
								adList.add(aDclass);
							}
							// The gallery is built only after every ad is parsed; a JSONException
							// part way through skips it, and no gallery is shown.
							mGalleryHelper.setaDclassGroup(adList);
							mAdGallery = mGalleryHelper.getAdGallery();
							_galleryContainer.addView(mGalleryHelper.getLayout());
							mGalleryHelper.startAutoSwitch();
							// Bitmap loading starts after the gallery has its ads, so each loaded
							// bitmap is set on an ad the gallery holds.
							handler.sendEmptyMessage(0);
							mAdGallery.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent i = new Intent();
									i.setClass(getActivity(),
											FamousProductDetail.class);
									i.putExtra("good_id",
											adList.get(position % adList.size()).getAd_link());
									// Auto-scrolling is stopped once a detail screen has been
									// opened.
									getActivity().startActivityForResult(i, 0);
									// 停止自动播放
									mAdGallery.stopAutoScroll();
								}
							});
						}else{
							String msg = status.getString("msg");
							onFailure(new HttpException(), msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
	}
	
	/**
	 * Fills baoKuanList from the second ad query and refreshes its list view.
	 */
	private void initBaoKuanAdv(){
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpMethod.GET,Url_BAOKUAN, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					refreshScrollView.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					refreshScrollView.onRefreshComplete();
					String result = responseInfo.result;
					JSONObject adObject;
					try {
						adObject = new JSONObject(result);
						JSONObject status = adObject.getJSONObject("status");
						// Same status rule as initLoadAdv: a code other than 1 goes to onFailure
						// with the server's msg.
						if (status.getInt("code") == 1) {
							JSONArray adArray = adObject.getJSONArray("val");
							for (int i = 0; i < adArray.length(); i++) {
								JSONObject object = adArray.getJSONObject(i);
								baoKuan = new BaoKuan();
								baoKuan.setAd_name(object.getString("ad_name"));
								baoKuan.setAd_code(object.getString("ad_code"));
								baoKuan.setAd_link(object.getString("ad_link"));
								baoKuan.setStart_time(object.getString("start_time"));
								baoKuan.setEnd_time(object.getString("end_time"));
								// Items are appended, so they add to whatever baoKuanList already
								// holds.
								baoKuanList.add(baoKuan);
							}
							// Passes the same list the adapter was built with, then redraws it.
							baoKuanAdapter.setmBaoKuans(baoKuanList);
							baoKuanAdapter.notifyDataSetChanged();
						}else{
							String msg = status.getString("msg");
							onFailure(new HttpException(), msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		
	}
	
	/*
	 * 布局的初始化
	 * */
	private void initView() {
		adapter=new MyBabyAdapter(getActivity(), list, bitmapUtils);
		typeAdapter=new MyBabyTypeAdapter(getActivity(), typeList, bitmapUtils);
		refreshScrollView=(PullToRefreshScrollView) view.findViewById(R.id.refesh_food);
		BrandAdapter=new MyBabyBrandAdapter(getActivity(), BrandList, bitmapUtils);
		// BOTH enables pull-down and pull-up, so both refresh callbacks on this fragment can fire.
		refreshScrollView.setMode(Mode.BOTH);
		refreshScrollView.setOnRefreshListener(this);
		customGridView=(CustomGridView) view.findViewById(R.id.gridview_food);
		_galleryContainer=(LinearLayout) view.findViewById(R.id.ad_foodGallery);
		mGalleryHelper = new AdGalleryHelper(getActivity(), 5000);
	}

	
	/*
	 * 
	 * 请求所有的商品
	 * 
	 * */
	private void initLoadTask() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "youji_list");
		params.addQueryStringParameter("size", "10");
		// page is read when the request is built; with size 10, three pull-ups after a fresh load
		// send page=4.
		params.addQueryStringParameter("page", String.valueOf(page));

		httpUtils.send(HttpMethod.GET, Url_food, params,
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
						refreshScrollView.onRefreshComplete();
						String result = responseInfo.result;
						Log.e("FoodResult", result);
						refreshScrollView.onRefreshComplete();
						// Page 1 replaces the unfiltered goods, while any later page is appended,
						// e.g. page 2 adds up to 10 items after the first 10.
						if (page==1 && !list.isEmpty()) {
							list.clear();
						}
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							// No status check is made here; a missing "val" throws and is caught,
							// so the grid is not redrawn, and items parsed before a bad entry stay
							// in the list.
							JSONArray array = obj.getJSONArray("val");
							for (int i = 0; i < array.length(); i++) {
								baby = new MyBaby();
								JSONObject object = array.getJSONObject(i);
								baby.setGoods_id(object.getInt("goods_id"));
								baby.setGoods_name(object.getString("goods_name"));
								baby.setName(object.getString("name"));
								// getDouble accepts numeric strings and keeps any fraction, so "12.9"
								// stays 12.9.
								baby.setMarket_price(object.getDouble("market_price"));
								baby.setShop_price(object.getDouble("shop_price"));
								baby.setDiscount(object.getDouble("discount"));
								baby.setGoods_img(object.getString("goods_img"));
								list.add(baby);
							}
							// Message 1 binds the grid back to the unfiltered adapter even if
							// brand or category results were showing.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	
	
	
	
	
	@Override
	public void onClick(View view) {
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down always returns to unfiltered goods from page 1, since message 1 replaces any
		// brand or category adapter.
		page=1;
		initLoadTask();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The page is raised before the request; initLoadTask's failure path lowers it again.
		page++;
		initLoadTask();
	}

	@Override
	public void refreshData(int id, int status) {
		// Filtered queries always start from page 1; a status other than 0 or 1 only resets the
		// page.
		page=1;
		// Status 0 filters by brand and status 1 by category; id is sent to the server unchanged.
		switch(status){
		case 0 :
			initBrand(id);
			break;
		case 1:
			initType(id);
			break;
		}
	}
	/*
	 * 
	 * 按品牌请求商品
	 * */
	private void initBrand(int id){
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "youji_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		// The brand is sent as "brand", while initType sends its value as "id".
		params.addQueryStringParameter("brand", String.valueOf(id));
		
		httpUtils.send(HttpMethod.GET, Url_food, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				refreshScrollView.onRefreshComplete();
				String result=responseInfo.result;
				JSONObject obj;
				Log.e("FoodBrandResult", result);
				try {
					obj=new JSONObject(result);
					JSONArray array=obj.getJSONArray("val");
					// An empty array sends message 5 and leaves BrandList as it was.
					if (array.length() > 0) {
						List<MyBaby> goods = new ArrayList<MyBaby>();
						for (int i = 0; i < array.length(); i++) {
							brandBaby=new MyBaby();
							JSONObject json=array.getJSONObject(i);
							brandBaby.setGoods_id(json.getInt("goods_id"));
							brandBaby.setGoods_name(json.getString("goods_name"));
							brandBaby.setName(json.getString("name"));
							brandBaby.setMarket_price(json.getDouble("market_price"));
							brandBaby.setShop_price(json.getDouble("shop_price"));
							brandBaby.setDiscount(json.getDouble("discount"));
							brandBaby.setGoods_img(json.getString("goods_img"));
							goods.add(brandBaby);
						}
						// Brand results replace the previous ones rather than being added to
						// them, once all of them are read.
						if (BrandList != null) {
							BrandList.clear();
						}
						BrandList.addAll(goods);
						Log.e("FoodBrandarray", String.valueOf(array.length()));
						// BrandList now holds only this response's goods, so grid positions match
						// them.
						handler.sendEmptyMessage(4);
					}else{
						handler.sendEmptyMessage(5);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/*
	 * 按分类请求商品
	 * */
	private void initType(int id) {
		// Same flow as initBrand, but the category is sent as "id" and the results go to typeList
		// with messages 2 and 3.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "youji_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("id", String.valueOf(id));

		httpUtils.send(HttpMethod.GET, Url_food, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						refreshScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						refreshScrollView.onRefreshComplete();
						String result=responseInfo.result;
						JSONObject obj;
						Log.e("FoodType", result);
						try {
							obj=new JSONObject(result);
							JSONArray array=obj.getJSONArray("val");
							// The list is replaced only once "val" has goods and all of them are
							// read, so an empty, malformed or missing "val" leaves the earlier
							// category results in place, as in initBrand.
							if (array.length() > 0) {
								List<MyBaby> goods = new ArrayList<MyBaby>();
								for (int i = 0; i < array.length(); i++) {
									typeBaby=new MyBaby();
									JSONObject json=array.getJSONObject(i);
									typeBaby.setGoods_id(json.getInt("goods_id"));
									typeBaby.setGoods_name(json.getString("goods_name"));
									typeBaby.setName(json.getString("name"));
									typeBaby.setMarket_price(json.getDouble("market_price"));
									typeBaby.setShop_price(json.getDouble("shop_price"));
									typeBaby.setDiscount(json.getDouble("discount"));
									typeBaby.setGoods_img(json.getString("goods_img"));
									goods.add(typeBaby);
								}
								if (typeList != null) {
									typeList.clear();
								}
								typeList.addAll(goods);
								Log.e("FoodTypeArray", String.valueOf(array.length()));
								// typeList now holds only this response's goods, matching
								// positions in the grid.
								handler.sendEmptyMessage(2);
							}else{
								handler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
