/*
 * Builds a screen of goods from JSON endpoints: a paged product grid, an auto-switching ad gallery
 * and a list of daily hot items, each fetched through the application's shared HttpUtils.
 * onCreateView wires the views and adapters in initView, then fires three GET requests whose
 * callbacks parse the "val" array into bean lists and refresh the matching adapter. The grid is
 * shared by three sources (the main list, type results and brand results), and callbacks post
 * numbered messages to handler, which swaps the grid's adapter and click listener. The page field
 * is shared by all three list requests, and every request callback ends the pull-to-refresh
 * animation. Every item click opens FamousProductDetail with a "good_id" extra.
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
 * Listens for both pull directions: a pull-down reloads page 1 of the main list, and a pull-up
 * asks for the next page and appends it.
 */
@SuppressLint("HandlerLeak")
public class NewFamousFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private View view;
	/**
	 * The two ad endpoints differ only in the type query value; Url_famous ends at "?" so
	 * RequestParams supplies the whole query string.
	 */
	private static final String Url_BAOKUAN = "http://www.shop.example/mapi.php?fun=getad&type=24";
	private static final String Url_AdvFamous = "http://www.shop.example/mapi.php?fun=getad&type=14";
	private static final String Url_famous = "http://www.shop.example/mapi.php?";

	/**
	 * Both utilities come from MyApplication rather than being created here, so cache settings
	 * made through httpUtils affect the shared instance.
	 */
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;

	private PullToRefreshScrollView refreshScrollView;
	private CustomGridView customGridView;
	private LinearLayout _galleryContainer;
	private AdGalleryHelper mGalleryHelper;
	private AdGallery mAdGallery;

	/**
	 * One-based page number sent with every minping_list, type and brand request; refreshData and
	 * pull-down reset it to 1, pull-up raises it, and a failed main-list request lowers it again
	 * when above 1.
	 */
	private int page = 1;

	private MyBabyAdapter adapter;
	private List<MyBaby> list;
	private MyBaby baby;
	private MyBaby typeBaby;
	private MyBaby brandBaby;
	private List<ADclass> adList;
	private ADclass aDclass;
	private MyBabyTypeAdapter typeAdapter;
	private List<MyBaby> typeList;
	private List<MyBaby> brandList;
	private MyBabyBrandAdapter brandAdapter;
	private int ADIndex = 0;
	private BaoKuanAdapter baoKuanAdapter;
	private List<BaoKuan> baoKuanList;
	private MyListView baoKuanListView;
	private BaoKuan baoKuan;
	/**
	 * Holds the main grid listener so message 1 can put it back after the type or brand listener
	 * has replaced it.
	 */
	private AdapterView.OnItemClickListener mainListener;

	@Override
	public void onStart() {
		super.onStart();
		// Brings the scroll view back to the top each time the fragment becomes visible.
		refreshScrollView.scrollTo(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_newfamous, container, false);
		list = new ArrayList<MyBaby>();
		adList = new ArrayList<ADclass>();
		typeList = new ArrayList<MyBaby>();
		brandList = new ArrayList<MyBaby>();
		// Must run before initView, because initView hands bitmapUtils to the three grid adapters.
		httpUtils = ((MyApplication) getActivity().getApplication()).getHttpUtils();
		bitmapUtils = ((MyApplication) getActivity().getApplication()).getBitmapUtils();
		// Has to precede the requests below, since their callbacks use refreshScrollView, the
		// adapters and the gallery helper that initView creates.
		initView();
		// 初始化今日爆款表
		baoKuanListView = (MyListView) view.findViewById(R.id.baokuan_ListView);
		baoKuanList = new ArrayList<BaoKuan>();
		baoKuanAdapter = new BaoKuanAdapter(getActivity(), baoKuanList, bitmapUtils);
		baoKuanListView.setAdapter(baoKuanAdapter);
		baoKuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.setClass(getActivity(), FamousProductDetail.class);
				// Hot items carry their goods id in ad_link, unlike grid items, which use
				// goods_id.
				i.putExtra("good_id", (baoKuanList.get(position).getAd_link()));
				Log.e("getView", baoKuanList.get(position).getAd_code());
				getActivity().startActivity(i);
			}
		});
		// The three requests run independently and may complete in any order; each calls
		// onRefreshComplete on its own.
		initBaoKuanAdv();
		initLoadTask();
		initLoadAdv();
		refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
		return view;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		customGridView = (CustomGridView) view.findViewById(R.id.gridview_famous);
		_galleryContainer = (LinearLayout) view.findViewById(R.id.ad_FamousGallery);
		mGalleryHelper = new AdGalleryHelper(getActivity(), 3000);

		refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refesh_NewFamous);
		// BOTH enables the pull-down and pull-up callbacks at the bottom of this class.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshScrollView.setOnRefreshListener(this);
		adapter = new MyBabyAdapter(getActivity(), list, bitmapUtils);

		typeAdapter = new MyBabyTypeAdapter(getActivity(), typeList, bitmapUtils);

		brandAdapter = new MyBabyBrandAdapter(getActivity(), brandList, bitmapUtils);

		// The assignment inside the call stores the listener in mainListener while also installing
		// it.
		customGridView.setOnItemClickListener(mainListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), FamousProductDetail.class);
				intent.putExtra("good_id", String.valueOf(list.get(position).getGoods_id()));
				Log.e("PositionId", String.valueOf(list.get(position).getGoods_id()));

				startActivity(intent);
			}
		});

	}

	/**
	 * 初始化今日爆款广告
	 */
	private void initBaoKuanAdv() {
		// Sets the xUtils cache expiry used by the request sent on the next line.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_BAOKUAN, new RequestCallBack<String>() {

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
					// A status code of 1 is the only success case; any other code passes
					// status.msg to onFailure with a fresh HttpException.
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
							// baoKuanList is new for each created view and this request runs once
							// per view, so items are appended without clearing.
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
	 * 初始化广告
	 */
	private void initLoadAdv() {
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_AdvFamous, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// the page may have gone while the request was out
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				refreshScrollView.onRefreshComplete();
				String result = responseInfo.result;
				// 清空原有数据
				if (adList != null) {
					adList.clear();
				}
				try {
					JSONObject adObject = new JSONObject(result);
					JSONObject status = adObject.getJSONObject("status");
					int code = status.getInt("code");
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
						// The helper receives the full ad list before its gallery and layout are
						// taken, and auto switching starts only once the layout is in the
						// container.
						mGalleryHelper.setaDclassGroup(adList);
						mAdGallery = mGalleryHelper.getAdGallery();
						_galleryContainer.addView(mGalleryHelper.getLayout());
						mGalleryHelper.startAutoSwitch();

						handler.sendEmptyMessage(2);

						mAdGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent i = new Intent();
								i.setClass(getActivity(), FamousProductDetail.class);
								// The gallery position can exceed the ad count, so it is reduced
								// modulo the list size; with 3 ads, position 7 gives 7 % 3 = 1,
								// the second ad.
								i.putExtra("good_id", ((adList.get(position % adList.size()).getAd_link())));
								// Started through the activity with request code 0, and
								// auto-scrolling stops once an ad has been opened.
								getActivity().startActivityForResult(i, 0);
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

	/**
	 * Fetches page `page` of minping_list, ten goods per page; page 1 replaces the main list, and
	 * later pages are appended to it.
	 */
	private void initLoadTask() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "minping_list");
		params.addQueryStringParameter("size", "10");
		// For example, after two pull-ups from the first load, page is 3 and the query is
		// fun=minping_list&size=10&page=3.
		params.addQueryStringParameter("page", String.valueOf(page));
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_famous, params, new RequestCallBack<String>() {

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
				String result = responseInfo.result;
				Log.e("FamousResult", result);
				refreshScrollView.onRefreshComplete();
				// Only page 1 empties the list, so with ten goods per page, pages 1 and 2 leave 20
				// items.
				if (page == 1) {
					if (!list.isEmpty()) {
						list.clear();
					}
				}

				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("val");

					for (int i = 0; i < array.length(); i++) {
						baby = new MyBaby();
						JSONObject obj = array.getJSONObject(i);
						baby.setGoods_id(obj.getInt("goods_id"));
						baby.setGoods_name(obj.getString("goods_name"));
						baby.setName(obj.getString("name"));
						baby.setMarket_price(obj.getDouble("market_price"));
						baby.setShop_price(obj.getDouble("shop_price"));
						baby.setDiscount(obj.getDouble("discount"));
						baby.setGoods_img(obj.getString("goods_img"));
						list.add(baby);
					}
					// Message 1 rebinds the grid to the main adapter and listener, so a main-list
					// reply also ends a type or brand view.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * @param id
	 *            刷新时传进来的参数
	 * @param status
	 *            刷新时传进来的参数
	 */
	@Override
	public void refreshData(int id, int status) {
		// Any status other than 0 or 1 only resets page and sends no request.
		page = 1;
		// 判断，通过status的值来进行不同的操作
		// 如果为0，则进行品牌操作
		// 如果为1，则进行分类操作
		switch (status) {
		case 0:
			initBrand(id);
			break;

		case 1:
			initType(id);
			break;
		}
	}

	/**
	 * 加载分类
	 * 
	 * @param id
	 */
	private void initType(int id) {
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "minping_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("id", String.valueOf(id));
		// The later value, 1000, is the expiry in force when the request below is sent.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_famous, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("errorMsg", msg);
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				refreshScrollView.onRefreshComplete();
				Log.e("FamType", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("val");

					// An empty "val" leaves typeList as it is and sends message 4, which shows a
					// toast and leaves the grid adapter as it was. typeList is replaced only once
					// every item is read, so a malformed item leaves it as it is too.
					if (array.length() > 0) {
						List<MyBaby> goods = new ArrayList<MyBaby>();
						for (int i = 0; i < array.length(); i++) {
							typeBaby = new MyBaby();
							JSONObject obj = array.getJSONObject(i);
							typeBaby.setGoods_id(obj.getInt("goods_id"));
							typeBaby.setGoods_name(obj.getString("goods_name"));
							typeBaby.setName(obj.getString("name"));
							typeBaby.setMarket_price(obj.getDouble("market_price"));
							typeBaby.setShop_price(obj.getDouble("shop_price"));
							typeBaby.setDiscount(obj.getDouble("discount"));
							typeBaby.setGoods_img(obj.getString("goods_img"));
							goods.add(typeBaby);
						}
						// 在加载数据后替换数据源
						if (typeList != null) {
							typeList.clear();
						}
						typeList.addAll(goods);
						Log.e("array", String.valueOf(array.length()));
						// Message 3 switches the grid to typeAdapter, which shows typeList.
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 加载品牌
	 * 
	 * @param id
	 */
	private void initBrand(int id) {
		// Same flow as initType, but the id goes in the "brand" query value and the results go to
		// brandList.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fun", "minping_list");
		params.addQueryStringParameter("size", "10");
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("brand", String.valueOf(id));
		httpUtils.send(HttpRequest.HttpMethod.GET, Url_famous, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("errorMsg", msg);
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				refreshScrollView.onRefreshComplete();
				String result = responseInfo.result;
				Log.e("FamBrand", result);
				// brandList, like typeList, is replaced only when "val" has goods and all of them
				// are read, so an empty or malformed response leaves the brand grid as it is.
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("val");
					if (array.length() > 0) {
						List<MyBaby> goods = new ArrayList<MyBaby>();
						for (int i = 0; i < array.length(); i++) {
							brandBaby = new MyBaby();
							JSONObject obj = array.getJSONObject(i);
							brandBaby.setGoods_id(obj.getInt("goods_id"));
							brandBaby.setGoods_name(obj.getString("goods_name"));
							brandBaby.setName(obj.getString("name"));
							brandBaby.setMarket_price(obj.getDouble("market_price"));
							brandBaby.setShop_price(obj.getDouble("shop_price"));
							brandBaby.setDiscount(obj.getDouble("discount"));
							brandBaby.setGoods_img(obj.getString("goods_img"));
							goods.add(brandBaby);
						}
						if (brandList != null) {
							brandList.clear();
						}
						brandList.addAll(goods);
						Log.e("Brandarray", String.valueOf(array.length()));
						// Message 5 switches the grid to brandAdapter, which shows brandList.
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(6);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("ShowToast")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter is set again each time, so this also switches back from the type or
				// brand adapter.
				customGridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				customGridView.setOnItemClickListener(mainListener);
				break;
			// The type results replace the grid's adapter and click listener, and the main list is
			// emptied while they are shown; a later message 1 sets the main adapter and listener
			// again.
			case 3:
				if (list != null) {
					list.clear();
				}
				Log.e("typeList", String.valueOf(typeList.size()));
				customGridView.setAdapter(typeAdapter);
				typeAdapter.notifyDataSetChanged();
				// Positions are read from typeList, matching the adapter that was just installed.
				customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), FamousProductDetail.class);
						intent.putExtra("good_id", String.valueOf(typeList.get(position).getGoods_id()));
						Log.e("PositionId", String.valueOf(typeList.get(position).getGoods_id()));

						startActivity(intent);
					}
				});
				break;
			case 4:
				// Shown when a type request returns no goods; the grid keeps whatever it showed
				// before.
				Toast.makeText(getActivity(), "分类暂无数据", 1000).show();
				break;
			case 5:
				// Empties the main list while brand results are shown, as case 3 does for type
				// results.
				if (list != null) {
					list.clear();
				}
				Log.e("brandList", String.valueOf(brandList.size()));
				customGridView.setAdapter(brandAdapter);
				brandAdapter.notifyDataSetChanged();
				// Positions are read from brandList, matching brandAdapter.
				customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), FamousProductDetail.class);
						intent.putExtra("good_id", String.valueOf(brandList.get(position).getGoods_id()));
						Log.e("PositionId", String.valueOf(brandList.get(position).getGoods_id()));
						startActivity(intent);
					}
				});
				break;
			case 6:
				Toast.makeText(getActivity(), "品牌暂无数据", 1000).show();
				break;
			}

		}

	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Reloads only the main list; an active type or brand filter is not applied again, and the
		// reply's message 1 switches the grid back to the main adapter.
		page = 1;
		initLoadTask();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// page is raised before the request.
		page = page + 1;
		// While type or brand results are shown, list is empty and page is 1, so this loads page 2
		// into the empty list and message 1 shows only those goods. If the request fails,
		// onFailure lowers page back to 1.
		initLoadTask();
	}
}
