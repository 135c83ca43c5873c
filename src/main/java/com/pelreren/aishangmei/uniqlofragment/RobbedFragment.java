/*
 * Shows an ad carousel above a paged list of discounted goods inside a pull-to-refresh scroll
 * view, and opens the sale details screen when a list item or an ad is tapped. onCreateView wires
 * the views and adapters and starts the ad request. It then loads page 1 from the server, or, when
 * offline, from the last response cached under myRobbedResult. Pull-down resets page to 1 and
 * replaces the list, pull-up raises page and appends, and a failed load steps page back.
 * refreshData runs a keyword search whose result replaces both the list and the cache, while
 * uniqlList, advList and imList are shared between the adapters and the asynchronous callbacks
 * that fill them.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the scroll view's two-way refresh listener and the pager's page listener,
 * and registers itself as both in onCreateView.
 */
@SuppressLint("HandlerLeak")
public class RobbedFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>,ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	private List<ImageView> imList;
	private Handler handler;
	MyImageAdapter imageAdapter;
	BadgeImp badgeImp;
	/**
	 * Filled by the ad response; its size and order decide when onPageSelected adds pages and
	 * which ad a tapped page opens.
	 */
	private List<MyAdv> advList;
	/**
	 * The same list instance is given to the list adapter and passed again by setList after each
	 * load, so clearing it here also clears what the list shows.
	 */
	private List<MyUniqoGoods> uniqlList;
	private MyTodayDiscountAdapter adapter;
	private NoScrollListView noScrollListView;
	private PullToRefreshScrollView refreshScrollView;
	private final static String URL_ADV="http://www.shop.example/mapi.php?fun=getad&type=13";
	/**
	 * %s receives the page number, e.g. page 2 gives ...&type=2&page=2.
	 */
	private final static String URL_UniqoRobbed="http://www.shop.example/mapi.php?fun=global_purchase&type=2&page=%s";
	private int index;
	/**
	 * Page that the current or next list request fetches; starts at 1, is reset by pull-down and
	 * search, and is raised by pull-up.
	 */
	private int page=1;
	
	// 用于产生动画的layout
	private ViewGroup anim_mask_layout;
	/**
	 * Cart icon taken from the host activity; the list adapter receives it together with the
	 * animation layer.
	 */
	private ImageView imgIcon;
	// 图片缓存框架，在加载网络图片上，可以有效减少内存溢出的问题。
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private ACache aCache;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement BadgeImp. The instance is handed to the list adapter in
		// onCreateView.
		try {
			badgeImp=(BadgeImp)activity;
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
	    	// onStart runs after onCreateView has assigned refreshScrollView, so a returning
	    	// fragment shows the top of the page.
	    	refreshScrollView.scrollTo(0, 0);//滚动条回到顶部
    	}
	 //创建view时调用
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_alluniqlo, container, false);
			// Holds the raw list JSON used when the fragment starts without a network.
			aCache = ACache.get(getActivity());
			viewPager=(ViewPager)view.findViewById(R.id.vp_alladv);
			noScrollListView=(NoScrollListView)view.findViewById(R.id.lv_uniqoNoscro);
			//购物车动画图标
			imgIcon=(ImageView)getActivity().findViewById(R.id.cart_info);
			anim_mask_layout = createAnimLayout();
			imList=new ArrayList<ImageView>();
			//请求方式
			httpUtils = ((MyApplication) getActivity().getApplication()).getHttpUtils();
			bitmapUtils = ((MyApplication) getActivity().getApplication()).getBitmapUtils();
			// The ad callback uses advList and imageAdapter, which are only assigned below, so it
			// depends on arriving after this method has gone on past these lines.
			initLoadADV();//加載廣告图片
			viewPager.setOnPageChangeListener(this);
			/*
			 * 轮播图
			 */
			imageAdapter=new MyImageAdapter(imList);
			advList=new ArrayList<MyAdv>();
			uniqlList = new ArrayList<MyUniqoGoods>(); 
			adapter = new MyTodayDiscountAdapter(getActivity(), uniqlList, bitmapUtils);
			adapter.setBadgeImp(badgeImp);
			adapter.setAnim_mask_layout(anim_mask_layout);
			adapter.setImg(imgIcon);
			viewPager.setAdapter(imageAdapter);
			noScrollListView.setAdapter(adapter);
			noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(getActivity(),TodaySaleDetailsActivity.class);
					// position indexes uniqlList directly, the list the adapter shows, and the id
					// is sent as a string extra.
					intent.putExtra("Group_id", String.valueOf(uniqlList.get(position).getGroup_buy_id()));
					startActivity(intent);
				}
			});
			// 实例化下刷列表 
			refreshScrollView=(PullToRefreshScrollView)view.findViewById(R.id.ptrScroView);
			// 设定下拉刷新模式: set offline too, so a pull loads the list once the network is back
			refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshScrollView.setOnRefreshListener(this);
			if (MyNetWorkState.isConnect(getActivity())) {
				initLoadTask();
			} else {
				// Raw JSON of whichever came last, a successful list load or a search, or null if
				// neither has succeeded yet.
				String MyRobbedCache=aCache.getAsString("myRobbedResult");
				try {
					if (page == 1 && !uniqlList.isEmpty()) {
						uniqlList.clear();
					}
					if (MyRobbedCache == null) {
						// Sending a missing cache into the catch below skips parsing, so the list
						// stays empty but is still refreshed.
						throw new JSONException("nothing cached yet");
					}
					JSONObject jsonObject = new JSONObject(MyRobbedCache);
					JSONArray jsonArray = jsonObject.getJSONArray("val");
					// A missing or mistyped field in any entry throws and ends the loop, keeping
					// only the entries parsed before it.
					for (int i = 0; i < jsonArray.length(); i++) {
						MyUniqoGoods myUniqoGoods = new MyUniqoGoods();
						JSONObject obj = jsonArray.getJSONObject(i);
						myUniqoGoods.setGroup_buy_id(obj.getInt("group_buy_id"));
						myUniqoGoods.setGoods_name(obj.getString("goods_name"));
						myUniqoGoods.setGoods_thumb(obj.getString("goods_thumb"));
						myUniqoGoods.setStart_date(obj.getString("start_date"));
						myUniqoGoods.setEnd_date(obj.getString("end_date"));
						myUniqoGoods.setApp_goods_img(obj.getString("app_goods_img"));
						myUniqoGoods.setMarket_price(obj.getDouble("market_price"));
						myUniqoGoods.setGoods_price(obj.getDouble("shop_price"));
						myUniqoGoods.setDiscount(obj.getDouble("discount"));
						myUniqoGoods.setAll_sale(obj.getInt("all_sale"));
						myUniqoGoods.setR_reasono(obj.getString("r_reasono"));
						myUniqoGoods.setRefer_prices(obj.getDouble("refer_prices"));
						myUniqoGoods.setGoods_id(obj.getInt("goods_id"));
						uniqlList.add(myUniqoGoods);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.setList(uniqlList);
				adapter.notifyDataSetChanged();
			}
			// Sets defaults for later display calls: images capped at 120 by 130 pixels, and nopic
			// shown when a load fails.
			initBitMapUtils();
			return view;
		}
		/**
		 * 初始化BitMapUtils
		 */
		private void initBitMapUtils() {
			this.bitmapUtils.configDefaultBitmapMaxSize(120, 130);// 图片的最大宽和高
			this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);// 加载失败时默认的图片
		}
		//加载刷新参数的接口
		private void initLoadTask(){
			// The expiry is 1000 × 10 milliseconds, so a repeat GET of the same page URL within 10
			// seconds may be answered from the HTTP cache.
			httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
			httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_UniqoRobbed,page),
					new RequestCallBack<String>() {
    
						@Override
						public void onFailure(HttpException error, String msg) {
							refreshScrollView.onRefreshComplete();
							// the page that failed is asked for again by the next pull-up
							if (page > 1) {
								// E.g. if page 3 fails, page drops to 2 and the next pull-up asks
								// for 3 again; page 1 is never lowered.
								page--;
							}
							// the page may have gone while the request was out
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "加载失败，请检查网络状态",Toast.LENGTH_LONG).show();
							}
						}
    
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Page 1 replaces the list and any other page appends.
							if (page == 1 && !uniqlList.isEmpty()) {
								uniqlList.clear();
							}
							String result=responseInfo.result;
							// Only the latest response is kept, so after a pull-up the cache holds
							// that one page and an offline start shows only it.
							aCache.put("myRobbedResult", result);
							try {
								JSONObject jsonObject=new JSONObject(result);
								JSONArray jsonArray=jsonObject.getJSONArray("val");
								for (int i = 0; i < jsonArray.length(); i++) {
									MyUniqoGoods myUniqoGoods=new MyUniqoGoods();
									JSONObject obj=jsonArray.getJSONObject(i);
									myUniqoGoods.setGroup_buy_id(obj.getInt("group_buy_id"));
									myUniqoGoods.setGoods_name(obj.getString("goods_name"));
									myUniqoGoods.setGoods_thumb(obj.getString("goods_thumb"));
									myUniqoGoods.setStart_date(obj.getString("start_date"));
									myUniqoGoods.setEnd_date(obj.getString("end_date"));
									myUniqoGoods.setApp_goods_img(obj.getString("app_goods_img"));
									myUniqoGoods.setMarket_price(obj.getDouble("market_price"));
									myUniqoGoods.setGoods_price(obj.getDouble("shop_price"));
									myUniqoGoods.setDiscount(obj.getDouble("discount"));
									myUniqoGoods.setAll_sale(obj.getInt("all_sale"));
									myUniqoGoods.setR_reasono(obj.getString("r_reasono"));
									myUniqoGoods.setRefer_prices(obj.getDouble("refer_prices"));
									myUniqoGoods.setGoods_id(obj.getInt("goods_id"));
									uniqlList.add(myUniqoGoods);
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.setList(uniqlList);
						adapter.notifyDataSetChanged();
						// The refresh indicator is ended only after the list is updated, and this
						// also happens when parsing failed.
						refreshScrollView.onRefreshComplete();
						}
					});
		}
		/**
		 * viewPager页面切换监听
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// When the selected index equals the ad count, another round of views is appended, one
			// per ad in ad order, and the pager is told its count grew.
			if(position==advList.size()){
				for (int i = 0; i < advList.size(); i++) {
					ImageView imageView=new ImageView(getActivity());
					String URL=advList.get(i).getAd_code();
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imList.add(imageView);
					bitmapUtils.display(imageView, URL);
				}
				imageAdapter.notifyDataSetChanged();
			}
		}
		/*
		 * 轮播图片的适配器
		 */
		class MyImageAdapter extends PagerAdapter{
			/**
			 * This is the fragment's imList object, so views appended there change getCount
			 * directly.
			 */
			private  List<ImageView> imList;;
			public MyImageAdapter(List<ImageView> imList){
				this.imList=imList;
			}
			@Override
			public int getCount() {
				return imList.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity check
				// matches the page to its view.
				return view==object;
			}
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Views in imList are reused, so the listener is rebound on each instantiation.
				// Pages past the first round repeat the ads in order, and the ad's ad_link is sent
				// as "Group_id".
				imList.get(position).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),TodaySaleDetailsActivity.class);
						// The modulo maps repeated rounds back to an ad, e.g. with 3 ads page 4
						// gives 4 % 3 = 1, the second ad.
						intent.putExtra("Group_id", String.valueOf(advList.get(position % advList.size()).getAd_link()));
						startActivity(intent);
					}
				});
				container.addView(imList.get(position));
				return imList.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view detaches it from the container, so the same view can be added
				// again when its page is re-created.
				container.removeView(imList.get(position));
			}
			
		}
		/**
		 * Fetches the ad list, builds one image view per ad and refreshes the pager; a failed
		 * request is ignored and leaves the carousel empty.
		 */
		private void initLoadADV(){
			httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
			httpUtils.send(HttpRequest.HttpMethod.GET, URL_ADV,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}
						@Override
						public void onSuccess(ResponseInfo<String> responInfo) {
							String result=responInfo.result;
							try {
								JSONObject jsonObject=new JSONObject(result);
								JSONArray jsonArray=jsonObject.getJSONArray("val");
								for (int i = 0; i < jsonArray.length(); i++) {
									MyAdv adv=new MyAdv();
									JSONObject obj=jsonArray.getJSONObject(i);
									adv.setAd_name(obj.getString("ad_name"));
									adv.setAd_link(obj.getString("ad_link"));
									adv.setAd_code(obj.getString("ad_code"));
									adv.setStart_time(obj.getString("start_time"));
									adv.setEnd_time(obj.getString("end_time"));
									advList.add(adv);
								}
								// getActivity() is checked on each step because the fragment may
								// be detached by the time the response arrives, and an ImageView
								// needs a context.
								for (int i = 0; getActivity() != null && i < advList.size(); i++) {
									ImageView imageView=new ImageView(getActivity());
									String URL=advList.get(i).getAd_code();
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									imList.add(imageView);
									bitmapUtils.display(imageView, URL);
								}
								// Called even when no views were added, so the pager always
								// reflects imList after the ad response.
								imageAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Set before the network check, so even an offline pull-down makes the next load start
			// at page 1.
			page = 1;
			// 网络已连接
			if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
				initLoadTask();
			} else {
				Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
				refreshScrollView.onRefreshComplete();
			}
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// 网络已连接
			if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
				// Raised only when online; the failure path of initLoadTask lowers it again so the
				// page is retried.
				page++;
				initLoadTask();
			} else {
				Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
				refreshScrollView.onRefreshComplete();
			}
		}
		/**
	     * 创建动画层
	     */
		private ViewGroup createAnimLayout() {
	        // The layer is added to the activity's decor view with match-parent size and a
	        // transparent background, so it spans the whole window.
	        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
	        LinearLayout animLayout = new LinearLayout(getActivity());
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.MATCH_PARENT);
	        animLayout.setLayoutParams(lp);
	        animLayout.setBackgroundResource(android.R.color.transparent);
	        rootView.addView(animLayout);
	        return animLayout;
	    }		
		 // 获得NetworkInfo对象
	    NetworkInfo getNetworkInfo() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns null when no network is active, so callers must check before using the
			// result.
			return connectivityManager.getActiveNetworkInfo();
		}
	    /**
	     * Implemented by the host activity; onAttach enforces this and hands the instance to the
	     * list adapter.
	     */
	    public interface BadgeImp{
	    	void getimp();
	    }
	    
	    
	    /*
	     *选择搜索
	     */
	    @Override
	    public void refreshData(String string) {
	    	// Page 1 makes the search callback replace the list instead of appending to it.
	    	page=1;
	    	searchData(string);
	    }
	    
	    private void searchData(String key) {
			// Search responses may be served from the HTTP cache only within one second of the
			// same query.
			httpUtils.configCurrentHttpCacheExpiry(1000);
			// 搜索关键字需编码后再拼入URL
			String encodedKey = key;
			try {
				// Encoding keeps spaces, ampersands and non-ASCII text from breaking the query
				// string, e.g. a b becomes a+b; if encoding throws, the raw key is used.
				encodedKey = key == null ? null : URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://www.shop.example/mapi.php?fun=global_search&key="+encodedKey;
			httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (page == 1 && !uniqlList.isEmpty()) {
								uniqlList.clear();
							}
							String result=responseInfo.result;
							// Overwrites the list cache, so an offline start after a search shows
							// these search results.
							aCache.put("myRobbedResult", result);
							try {
								JSONObject jsonObject=new JSONObject(result);
								JSONArray jsonArray=jsonObject.getJSONArray("val");
								for (int i = 0; i < jsonArray.length(); i++) {
									MyUniqoGoods myUniqoGoods=new MyUniqoGoods();
									JSONObject obj=jsonArray.getJSONObject(i);
									myUniqoGoods.setGroup_buy_id(obj.getInt("group_buy_id"));
									myUniqoGoods.setGoods_name(obj.getString("goods_name"));
									myUniqoGoods.setGoods_thumb(obj.getString("goods_thumb"));
									myUniqoGoods.setStart_date(obj.getString("start_date"));
									myUniqoGoods.setEnd_date(obj.getString("end_date"));
									myUniqoGoods.setApp_goods_img(obj.getString("app_goods_img"));
									myUniqoGoods.setMarket_price(obj.getDouble("market_price"));
									myUniqoGoods.setGoods_price(obj.getDouble("shop_price"));
									myUniqoGoods.setDiscount(obj.getDouble("discount"));
									myUniqoGoods.setAll_sale(obj.getInt("all_sale"));
									myUniqoGoods.setR_reasono(obj.getString("r_reasono"));
									myUniqoGoods.setRefer_prices(obj.getDouble("refer_prices"));
									myUniqoGoods.setGoods_id(obj.getInt("goods_id"));
									uniqlList.add(myUniqoGoods);
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.setList(uniqlList);
						// Neither search callback touches the refresh indicator, and the list
						// shows the search hits until the next pull.
						adapter.notifyDataSetChanged();
						}
					});
		}

}
