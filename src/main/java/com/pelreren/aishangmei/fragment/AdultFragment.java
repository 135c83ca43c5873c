/*
 * Shows a pull-to-refresh screen with an auto-switching ad gallery, a BaoKuan list and a product
 * grid, all filled from JSON fetched with the application's shared HttpUtils. onCreateView wires
 * the views and lists, then starts three requests; each callback parses the "val" array into beans
 * and either updates an adapter directly or posts a message to handler. The handler swaps the grid
 * between the unfiltered list and the filtered typeList and records the choice in typ. The page,
 * isSearch, id and status fields carry paging and filter state between refreshData, the pull-down
 * and pull-up callbacks and the request methods.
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
import com.lidroid.xutils.http.client.HttpRequest;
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
 * Product list screen with an ad gallery, an item list and a paged product grid. It supports
 * pull-down reload, pull-up paging and brand or type filtering through refreshData.
 */
public class AdultFragment extends BaseFragment implements
		OnClickListener, OnRefreshListener2<ScrollView> {
	private static final String Url_advAdult = "http://shop.example/mapi.php?fun=getad&type=23";
	/**
	 * Base for the product queries; initLoadTask, initType and initBrand add fun, size and page,
	 * plus id or brand, as query parameters.
	 */
	private static final String Url_Adult = "http://shop.example/mapi.php?";
	private static final String Url_BAOKUAN = "http://shop.example/mapi.php?fun=getad&type=26";
	private BitmapUtils bitmapUtils;
	private MyBabyAdapter adapter;
	private MyBabyTypeAdapter typeAdapter;
	private BaoKuanAdapter baoKuanAdapter;
	private CustomGridView customGridView;
	private MyListView baoKuanListView;
	private View view;
	private HttpUtils httpUtils;
	/**
	 * list backs the unfiltered grid and typeList the filtered grid; both are created in
	 * onCreateView and handed to their adapters, which read them when notified.
	 */
	private List<MyBaby> list, typeList;
	private List<ADclass> adList;
	/**
	 * Scratch references reused by the parsing loops; every item gets a new instance, so entries
	 * in the lists are distinct objects.
	 */
	private ADclass aDclass;
	private MyBaby baby, typeBaby;
	private BaoKuan baoKuan;
	private List<BaoKuan> baoKuanList;
	/**
	 * Which list backs the grid: 0 for list, 1 for typeList, set by handler when it swaps
	 * adapters; it stays -1 until the first grid message arrives.
	 */
	private int typ = -1;
	/**
	 * 1-based page sent with every product query; pull-down resets it to 1, pull-up raises it
	 * before the request, and a failed later page lowers it again.
	 */
	private int page=1;
	
	private LinearLayout _galleryContainer;
	private AdGallery mAdGallery;
	private AdGalleryHelper mGalleryHelper;
	private PullToRefreshScrollView refreshScrollView;
	/**
	 * True while the grid shows a brand or type query, so a pull-up pages that query instead of
	 * the unfiltered list.
	 */
	private boolean isSearch=false;
	
	private int ADIndex = 0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated before initView, which looks up every child view from this one.
		view = inflater.inflate(R.layout.fragment_adult, container, false);
		initView();
		
		// The lists exist before the requests below start, since their callbacks add into them.
		list = new ArrayList<MyBaby>();
		adList = new ArrayList<ADclass>();
		typeList = new ArrayList<MyBaby>();
		httpUtils = ((MyApplication)getActivity().getApplication()).getHttpUtils();
		bitmapUtils=((MyApplication)getActivity().getApplication()).getBitmapUtils();
		adapter = new MyBabyAdapter(getActivity(), list,bitmapUtils);
		customGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i = new Intent();
				i.setClass(getActivity(), FamousProductDetail.class);
				i.putExtra("fragmentID", 4);
				// Positions index whichever list handler last put behind the grid, so typ picks
				// the matching list; after message 2, position 3 reads typeList.get(3).
				if(typ==0){
					i.putExtra("good_id", String.valueOf(list.get(position).getGoods_id()));
				}else if(typ==1){
					i.putExtra("good_id", String.valueOf(typeList.get(position).getGoods_id()));
				}
				getActivity().startActivity(i);
			}
			});
		typeAdapter = new MyBabyTypeAdapter(getActivity(), typeList,bitmapUtils);
		baoKuanList = new ArrayList<BaoKuan>();
		baoKuanAdapter = new BaoKuanAdapter(getActivity(), baoKuanList,bitmapUtils);
		baoKuanListView.setAdapter(baoKuanAdapter);
		baoKuanListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent i = new Intent();
				i.setClass(getActivity(), FamousProductDetail.class);
				// The BaoKuan entry's ad_link is passed as the product id.
				i.putExtra("good_id", baoKuanList.get(position).getAd_link());
				Log.e("getView", baoKuanList.get(position).getAd_code());
				getActivity().startActivity(i);
			}
		});
		// Three independent requests whose callbacks may arrive in any order; each one ends the
		// pull-to-refresh state on its own.
		initLoadTask();
		initAdultAdv();
		initBaoKuanAdv();
		refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
		
		return view;
				
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Returns the scroll to the top each time the fragment starts, not only after the first
		// creation.
		refreshScrollView.scrollTo(0, 0);
	}
	
	/**
	 * 成人专享后台滚动视图
	 */
	private void initAdultAdv() {
		// Set before sending so the 10000 ms cache expiry applies to this GET.
		httpUtils.configCurrentHttpCacheExpiry(10000);	
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_advAdult,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						refreshScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The refresh state ends first, so a parse error below still leaves the
						// view out of refreshing.
						refreshScrollView.onRefreshComplete();
						String result = responseInfo.result;
						try {
							JSONObject adObject = new JSONObject(result);
							JSONObject status = adObject.getJSONObject("status");
							int code = status.getInt("code");
							// Only a status code of 1 fills the gallery; any other code passes the
							// server's msg to onFailure, which just ends the refresh.
							if (code == 1) {
								JSONArray adArray = adObject.getJSONArray("val");
								for (int i = 0; i < adArray.length(); i++) {
									JSONObject object = adArray.getJSONObject(i);
									aDclass = new ADclass();
									aDclass.setAd_name(object.getString("ad_name"));
									aDclass.setAd_code(object.getString("ad_code"));
									aDclass.setAd_link(object.getString("ad_link"));
									aDclass.setStart_time(object.getString("start_time"));
									aDclass.setEnd_time(object.getString("end_time"));
									adList.add(aDclass);
								}
								// The helper gets the full ad list, then its layout is added to
								// the container and auto-switching starts, so the gallery appears
								// only after a successful load.
								mGalleryHelper.setaDclassGroup(adList);	
								mAdGallery = mGalleryHelper.getAdGallery();

								_galleryContainer.addView(mGalleryHelper.getLayout());
								
								mGalleryHelper.startAutoSwitch();
								handler.sendEmptyMessage(0);
								mAdGallery.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Intent i = new Intent();
										i.setClass(getActivity(), FamousProductDetail.class);
										// The position is wrapped by the list size; with 3 ads,
										// position 7 maps to index 1.
										i.putExtra("good_id", adList.get(position%adList.size()).getAd_link());
										getActivity().startActivityForResult(i, 0);
										// Auto-scrolling stops once a detail screen is opened from
										// an ad.
										mAdGallery.stopAutoScroll();
									}
								});
							} else {
								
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
		
		customGridView = (CustomGridView) view
				.findViewById(R.id.gridview_adult);
		baoKuanListView = (MyListView) view
				.findViewById(R.id.baokuan_ListView);
		_galleryContainer=(LinearLayout) view.findViewById(R.id.ad_adultGallery);
		mGalleryHelper = new AdGalleryHelper(getActivity(),5000);
		refreshScrollView=(PullToRefreshScrollView) view.findViewById(R.id.refesh_adult);
		refreshScrollView.setOnRefreshListener(this);
		// BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
		// onPullUpToRefresh.
		refreshScrollView.setMode(Mode.BOTH);
		
	}

	@SuppressLint("ShowToast")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Unfiltered list loaded: the grid shows list and typ becomes 0.
			case 11:
				customGridView.setAdapter(adapter);
				adapter.setBabyList(list);
				adapter.notifyDataSetChanged();
				typ=0;
				break;
			// Filtered query loaded: the grid shows typeList and typ becomes 1, which the grid
			// click listener relies on.
			case 2:
				customGridView.setAdapter(typeAdapter);
				typeAdapter.setBabyList(typeList);
				typeAdapter.notifyDataSetChanged();
				typ=1;
				break;
			// A brand or type query returned no goods; the grid keeps what it already showed.
			case 3:
				Toast.makeText(getActivity(), "分类暂无数据", 1000).show();
			default:
				break;
			}
		}
	};
	
	/**
	 * 宝款后台图片数据
	 */
	private void initBaoKuanAdv(){
		httpUtils.configCurrentHttpCacheExpiry(10000);	
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_BAOKUAN,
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
							// A code other than 1 only ends the refresh; baoKuanList stays as it
							// was.
							if (code == 1) {
								JSONArray adArray = adObject.getJSONArray("val");
								for (int i = 0; i < adArray.length(); i++) {
									JSONObject object = adArray.getJSONObject(i);
									baoKuan = new BaoKuan();
									baoKuan.setAd_name(object.getString("ad_name"));
									baoKuan.setAd_code(object.getString("ad_code"));
									baoKuan.setAd_link(object.getString("ad_link"));
									baoKuan.setStart_time(object.getString("start_time"));
									baoKuan.setEnd_time(object.getString("end_time"));
									// Entries are appended to the same list the adapter was built
									// with, which is then handed to it again and redrawn.
									baoKuanList.add(baoKuan);
								}
								baoKuanAdapter.setmBaoKuans(baoKuanList);
								baoKuanAdapter.notifyDataSetChanged();
							} else {
								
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
	 * Loads one page of ten unfiltered products. The page number is read when the request is
	 * built, so callers set page first.
	 */
	private void initLoadTask() {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("fun", "chengren_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_Adult, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("errorMsg", msg);
						refreshScrollView.onRefreshComplete();
						// the page that failed is asked for again by the next pull-up
						if(page>1)
							page--;
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.e("AdultResult", result);
						refreshScrollView.onRefreshComplete();
						// Page 1 replaces the list and later pages append; with size 10, page 3
						// adds items 21 to 30 after the 20 from pages 1 and 2.
						if(page==1&&!list.isEmpty()){
							list.clear();
						}
						try {
							JSONObject obj = new JSONObject(result);
							JSONArray array = obj.getJSONArray("val");
							for (int i = 0; i < array.length(); i++) {
								baby = new MyBaby();
								JSONObject object = array.getJSONObject(i);
								baby.setGoods_id(object.getInt("goods_id"));
								baby.setGoods_name(object.getString("goods_name"));
								baby.setName(object.getString("name"));
								baby.setMarket_price(object.getDouble("market_price"));
								baby.setShop_price(object.getDouble("shop_price"));
								baby.setDiscount(object.getDouble("discount"));
								baby.setGoods_img(object.getString("goods_img"));
								list.add(baby);
							}
							// Sent only once the whole array is parsed; on a JSONException the
							// items read so far stay in list, but the grid is not notified.
							handler.sendEmptyMessage(11);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Last query passed to refreshData, reused by onPullUpToRefresh to fetch its next page.
	 */
	int id;
	int status;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void refreshData(int id,int status) {
		// id and status are kept so a later pull-up can ask for the next page of the same query.
		// A query from outside (the view is not refreshing) starts at its first page.
		if(!refreshScrollView.isRefreshing())
			page=1;
		this.status=status;
		this.id=id;
		isSearch=true;
		// Status 0 queries by brand and 1 by type; any other value sends no request, though
		// isSearch is still set.
		switch(status){
		case 0:initBrand(id);break;
		case 1:initType(id);break;
		default:break;	
		}
	}

	/**
	 * Fetches one page of ten goods filtered by the id parameter and shows them in the grid
	 * through message 2.
	 */
	private void initType(int id){
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("fun", "chengren_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("id", String.valueOf(id));
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_Adult, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						refreshScrollView.onRefreshComplete();
						if(page>1)
							page--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						refreshScrollView.onRefreshComplete();
						String result = responseInfo.result;
						Log.e("AdultTypeResult", result);
						try {
							JSONObject object = new JSONObject(result);
							JSONArray array = object.getJSONArray("val");
							// Page 1 starts the result list afresh. Later pages append, so a
							// pull-up extends the current results. The list changes only once
							// a page with goods is read whole.
							if(array.length()>0){
							List<MyBaby> goods = new ArrayList<MyBaby>();
							for (int i = 0; i < array.length(); i++) {
								typeBaby = new MyBaby();
								JSONObject obj = array.getJSONObject(i);
								typeBaby.setGoods_id(obj.getInt("goods_id"));
								typeBaby.setGoods_name(obj
										.getString("goods_name"));
								typeBaby.setName(obj.getString("name"));
								typeBaby.setMarket_price(obj
										.getDouble("market_price"));
								typeBaby.setShop_price(obj.getDouble("shop_price"));
								typeBaby.setDiscount(obj.getDouble("discount"));
								typeBaby.setGoods_img(obj
										.getString("goods_img"));
								goods.add(typeBaby);
							}
							if(page==1&&typeList!=null)
								typeList.clear();
							typeList.addAll(goods);
							Log.e("AdultTypeArray", String.valueOf(array.length()));
							handler.sendEmptyMessage(2);
							}else{
								// An empty page sends message 3 and leaves typeList and page
								// unchanged, so after an empty page 2 the next pull-up asks for
								// page 3.
								handler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Same flow as initType, but the filter is sent as brand instead of id; the result also fills
	 * typeList through message 2 or 3.
	 */
	private void initBrand(int id){
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("fun", "chengren_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("brand", String.valueOf(id));
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_Adult, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						refreshScrollView.onRefreshComplete();
						if(page>1)
							page--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						refreshScrollView.onRefreshComplete();
						String result = responseInfo.result;
						Log.e("AdultTypeResult", result);
						try {
							JSONObject object = new JSONObject(result);
							JSONArray array = object.getJSONArray("val");
							if(array.length()>0){
							List<MyBaby> goods = new ArrayList<MyBaby>();
							for (int i = 0; i < array.length(); i++) {
								typeBaby = new MyBaby();
								JSONObject obj = array.getJSONObject(i);
								typeBaby.setGoods_id(obj.getInt("goods_id"));
								typeBaby.setGoods_name(obj
										.getString("goods_name"));
								typeBaby.setName(obj.getString("name"));
								typeBaby.setMarket_price(obj
										.getDouble("market_price"));
								typeBaby.setShop_price(obj.getDouble("shop_price"));
								typeBaby.setDiscount(obj.getDouble("discount"));
								typeBaby.setGoods_img(obj
										.getString("goods_img"));
								goods.add(typeBaby);
							}
							if(page==1&&typeList!=null)
								typeList.clear();
							typeList.addAll(goods);
							Log.e("AdultTypeArray", String.valueOf(array.length()));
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down always goes back to the unfiltered list from its first page; the filtered
		// results stay on screen until message 11 swaps the adapter.
		page=1;
		isSearch=false;
		initLoadTask();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The page is raised before the request is built. During a pull-up the view is refreshing,
		// so refreshData keeps this page instead of resetting it; from page 1, a search asks for
		// page 2 with the same id and status.
		page++;
		if(isSearch){
			refreshData(id,status);
		}else{
			initLoadTask();
		}
	}
	
}
