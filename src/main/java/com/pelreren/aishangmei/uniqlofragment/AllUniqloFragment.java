/*
 * Shows a shopping page with an auto-advancing ad carousel above three product lists, filled from
 * the "tehui", "qiangguang" and "zy" arrays of one JSON response. onCreateView wires the views and
 * adapters and requests the ads. When connected it also requests the products; otherwise it
 * rebuilds both from the raw responses last saved in ACache. Each successful response is saved
 * under its cache key before parsing; pull-down reloads ads and products, while pull-up reloads
 * only products. A Timer posts to a Handler every two seconds to move the pager on, and tapping a
 * product or an ad opens TodaySaleDetailsActivity with a "Group_id" extra.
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
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.pelreren.aishangmei.adapter.MyTodayRobbedAdapter;
import com.pelreren.aishangmei.adapter.MyTodayTeHuiAdapter;
import com.pelreren.aishangmei.adapter.MyTodayZYAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.MyAdv;
import com.pelreren.aishangmei.beans.MyUniqoGoods;
import com.pelreren.aishangmei.beans.Robbed;
import com.pelreren.aishangmei.beans.TeHui;
import com.pelreren.aishangmei.beans.ZY;
import com.pelreren.aishangmei.customviews.NoScrollListView;
import com.pelreren.aishangmei.fragment.BaseFragment;
import com.pelreren.aishangmei.tools.ACache;
import com.pelreren.aishangmei.tools.MyNetWorkState;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the pull-to-refresh listener for both directions and as the
 * carousel's page listener. The lint suppression covers the anonymous Handler created in
 * onCreateView.
 */
@SuppressLint("HandlerLeak")
public class AllUniqloFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>,ViewPager.OnPageChangeListener {
    /**
     * Product feed. Its "val" object holds the three arrays parsed in initLoadTask and in the
     * offline branch of onCreateView.
     */
    private static final String URL_AllGlobal = "http://api.shop.example/mapi.php?fun=global_purchase&type=0";
    /**
     * Ad feed. Its "val" is an array of ads: each ad_code is displayed as the page image URL, and
     * each ad_link is sent as the Group_id when the page is tapped.
     */
    private static final String URL_ADV = "http://api.shop.example/mapi.php?fun=getad&type=18";
    private PullToRefreshScrollView refreshScrollView;
    private NoScrollListView noTeScrollListView,noRobbedScrollListView,noZYScrollListView;
    /**
     * Backing lists for the three sections. The click handlers read the group id from these lists
     * by row position, so each list must hold the same rows as its adapter.
     */
    private List<TeHui> tehuiList;
    private List<Robbed> robbedList;
    private List<ZY> zyList;
    private List<MyAdv> advList;
    private MyTodayTeHuiAdapter teHuiAdapter;
    private MyTodayRobbedAdapter robbedAdapter;
    private MyTodayZYAdapter todayZYAdapter;
    /**
     * Transparent full-window layer from createAnimLayout, handed to all three adapters.
     */
    private ViewGroup anim_mask_layout;//動畫層
    private HttpUtils httpUtils;
    private BitmapUtils bitmapUtils;
    /**
     * Always 1 in this class, since both pull handlers reset it. Every load therefore clears the
     * three lists and replaces them instead of appending.
     */
    private int page=1;
    private ACache aCache;
    RobbedFragment.BadgeImp badgeImp;

    private ViewPager viewPager;
    private ImageView imgIcon;
    /**
     * One ImageView per carousel page. MyImageAdapter holds this same list object, so adding to it
     * or clearing it here changes the page count once notifyDataSetChanged runs.
     */
    private List<ImageView> imList;
    /**
     * Next carousel page. It is written on the Timer's thread and read by the Handler on the main
     * thread.
     */
    private int index;
    MyImageAdapter imageAdapter;
    /**
     * Assigned after the timer is scheduled. This works because the first tick comes only two
     * seconds later.
     */
    private Handler handler;
    /** Moves the carousel; it goes with the view, in onDestroyView. */
    private Timer timer;
    private List<MyUniqoGoods> uniqlList;//海淘商品

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement RobbedFragment.BadgeImp. The same reference is
            // handed to all three list adapters.
            badgeImp=(RobbedFragment.BadgeImp)activity;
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
        // Returns the pull-to-refresh wrapper to the top each time the fragment starts.
        refreshScrollView.scrollTo(0,0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_globalall, container,false);
        aCache=ACache.get(getActivity());
        viewPager=(ViewPager)view.findViewById(R.id.vp_alladv);
        noTeScrollListView=(NoScrollListView)view.findViewById(R.id.lv_uniqoTeHui);
        noRobbedScrollListView=(NoScrollListView)view.findViewById(R.id.lv_uniqoRobbed);
        noZYScrollListView=(NoScrollListView) view.findViewById(R.id.lv_uniqoZY);
        // Looked up in the host activity's view tree, not the inflated fragment view, so the
        // activity layout must contain cart_info.
        imgIcon=(ImageView)getActivity().findViewById(R.id.cart_info);
        // Each call to onCreateView adds one more layer to the window's decor view.
        anim_mask_layout=createAnimLayout();
        tehuiList=new ArrayList<TeHui>();
        robbedList=new ArrayList<Robbed>();
        zyList=new ArrayList<ZY>();
        advList=new ArrayList<>();
        tehuiList=new ArrayList<TeHui>();
        robbedList=new ArrayList<Robbed>();
        zyList=new ArrayList<ZY>();
        advList=new ArrayList<MyAdv>();
        imList=new ArrayList<ImageView>();
        // The adapter starts with the empty imList. Pages appear only after an ad load fills that
        // list and calls notifyDataSetChanged.
        viewPager.setOnPageChangeListener(this);
        imageAdapter=new MyImageAdapter(imList);
        viewPager.setAdapter(imageAdapter);
        MyApplication application=(MyApplication) getActivity().getApplication();
        httpUtils=application.getHttpUtils();
        bitmapUtils=application.getBitmapUtils();
        // The ad request is sent even when offline. If its success arrives, it clears and replaces
        // whatever the cache branch below put into the ad lists. Its callbacks run after this
        // method has assigned refreshScrollView.
        initLoadADV();//加載廣告图片
        // Sets the decode size and the failure image on the application's BitmapUtils before any
        // product or ad image is displayed.
        initBitMapUtils();
        // All three adapters get the same BitmapUtils, badge callback, animation layer and cart
        // icon. Only the list and row type differ.
        teHuiAdapter=new MyTodayTeHuiAdapter(getActivity(),tehuiList,bitmapUtils);
        teHuiAdapter.setBadgeImp(badgeImp);
        teHuiAdapter.setAnim_mask_layout(anim_mask_layout);
       teHuiAdapter.setImg(imgIcon);
        noTeScrollListView.setAdapter(teHuiAdapter);
        robbedAdapter=new MyTodayRobbedAdapter(getActivity(), robbedList, bitmapUtils);
        robbedAdapter.setBadgeImp(badgeImp);
        robbedAdapter.setAnim_mask_layout(anim_mask_layout);
        robbedAdapter.setImg(imgIcon);
        noRobbedScrollListView.setAdapter(robbedAdapter);
        todayZYAdapter=new MyTodayZYAdapter(getActivity(),zyList,bitmapUtils);
        todayZYAdapter.setBadgeImp(badgeImp);
        todayZYAdapter.setAnim_mask_layout(anim_mask_layout);
        todayZYAdapter.setImg(imgIcon);
        noZYScrollListView.setAdapter(todayZYAdapter);
        refreshScrollView=(PullToRefreshScrollView)view.findViewById(R.id.ptrAllScroView);
        // The pull-to-refresh listener is registered offline too, so a pull loads the page once
        // the network is back.
        refreshScrollView.setOnRefreshListener(this);
        // BOTH enables both handlers below: a pull-down calls onPullDownToRefresh and a pull-up
        // calls onPullUpToRefresh.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        if (MyNetWorkState.isConnect(getActivity())) {
            initLoadTask();
            // Scrolls the inner ScrollView to the top.
            refreshScrollView.getRefreshableView().smoothScrollTo(0,0);
        } else {
            // Raw response strings stored by the success callbacks of initLoadTask and
            // initLoadADV. Either is null until that request has succeeded once.
            String MyAllUniqlodata=aCache.getAsString("MyAllUniqloData");
            String MyAllUniqloAdv=aCache.getAsString("MyAllUniqloAdv");
            try {
                // A missing cache entry is thrown as a JSONException so that it ends in the same
                // catch as malformed data.
                if (MyAllUniqlodata == null) {
                    throw new JSONException("nothing cached yet");
                }
                // All three sections parse inside one try block. A missing key or wrong type in
                // any item stops parsing there: earlier sections stay filled, later ones stay
                // empty, and no adapter is notified.
                JSONObject object1=new JSONObject(MyAllUniqlodata);
                JSONObject obj1=object1.getJSONObject("val");
                JSONArray jsonArray=obj1.getJSONArray("tehui");
                JSONArray jsonArray1=obj1.getJSONArray("qiangguang");
                JSONArray jsonArray2=obj1.getJSONArray("zy");
                //特惠
                if (page==1){
                    if (!tehuiList.isEmpty()){
                        tehuiList.clear();
                    }
                }
                // Each array item becomes one row. The JSON key "shop_price" is stored through
                // setGoods_price, and every other key goes to the setter of the same name.
                for (int k = 0; k < jsonArray.length(); k++) {
                    TeHui hui=new TeHui();
                    JSONObject o1 = jsonArray.getJSONObject(k);
                    hui.setGroup_buy_id(o1.getInt("group_buy_id"));
                    hui.setGoods_name(o1.getString("goods_name"));
                    hui.setGoods_thumb(o1.getString("goods_thumb"));
                    hui.setStart_date(o1.getString("start_date"));
                    hui.setEnd_date(o1.getString("end_date"));
                    hui.setMarket_price(o1.getDouble("market_price"));
                    hui.setGoods_price(o1.getDouble("shop_price"));
                    hui.setDiscount(o1.getDouble("discount"));
                    hui.setAll_sale(o1.getInt("all_sale"));
                    hui.setR_reasono(o1.getString("r_reasono"));
                    hui.setApp_goods_img(o1.getString("app_goods_img"));
                    hui.setRefer_prices(o1.getDouble("refer_prices"));
                    hui.setGoods_id(o1.getInt("goods_id"));
                    tehuiList.add(hui);
                }
                teHuiAdapter.setList(tehuiList);
                //抢光
                if (page==1){
                    if (!robbedList.isEmpty()){
                        robbedList.clear();
                    }
                }
                for (int k = 0; k < jsonArray1.length(); k++) {
                    Robbed robbed=new Robbed();
                    JSONObject o2 = jsonArray1.getJSONObject(k);
                    robbed.setGroup_buy_id(o2.getInt("group_buy_id"));
                    robbed.setGoods_name(o2.getString("goods_name"));
                    robbed.setGoods_thumb(o2.getString("goods_thumb"));
                    robbed.setStart_date(o2.getString("start_date"));
                    robbed.setEnd_date(o2.getString("end_date"));
                    robbed.setMarket_price(o2.getDouble("market_price"));
                    robbed.setGoods_price(o2.getDouble("shop_price"));
                    robbed.setDiscount(o2.getDouble("discount"));
                    robbed.setAll_sale(o2.getInt("all_sale"));
                    robbed.setR_reasono(o2.getString("r_reasono"));
                    robbed.setApp_goods_img(o2.getString("app_goods_img"));
                    robbed.setRefer_prices(o2.getDouble("refer_prices"));
                    robbed.setGoods_id(o2.getInt("goods_id"));
                    robbedList.add(robbed);
                }
                robbedAdapter.setList(robbedList);
                //zy
                if (page==1){
                    if (!zyList.isEmpty()){
                        zyList.clear();
                    }
                }
                for (int k = 0; k < jsonArray2.length(); k++) {
                    ZY zy=new ZY();
                    JSONObject o3 = jsonArray2.getJSONObject(k);
                    zy.setGroup_buy_id(o3.getInt("group_buy_id"));
                    zy.setGoods_name(o3.getString("goods_name"));
                    zy.setGoods_thumb(o3.getString("goods_thumb"));
                    zy.setStart_date(o3.getString("start_date"));
                    zy.setEnd_date(o3.getString("end_date"));
                    zy.setMarket_price(o3.getDouble("market_price"));
                    zy.setGoods_price(o3.getDouble("shop_price"));
                    zy.setDiscount(o3.getDouble("discount"));
                    zy.setAll_sale(o3.getInt("all_sale"));
                    zy.setApp_goods_img(o3.getString("app_goods_img"));
                    zy.setR_reasono(o3.getString("r_reasono"));
                    zy.setRefer_prices(o3.getDouble("refer_prices"));
                    zy.setGoods_id(o3.getInt("goods_id"));
                    zyList.add(zy);
                }
                todayZYAdapter.setList(zyList);
                // The adapters are notified only after all three sections parse without error.
                teHuiAdapter.notifyDataSetChanged();
                robbedAdapter.notifyDataSetChanged();
                todayZYAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //廣告解析
            try {
                if (MyAllUniqloAdv == null) {
                    throw new JSONException("nothing cached yet");
                }
                JSONObject object = new JSONObject(MyAllUniqloAdv);
                JSONArray jsonArray = object.getJSONArray("val");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MyAdv adv = new MyAdv();
                    JSONObject o = jsonArray.getJSONObject(i);
                    adv.setAd_name(o.getString("ad_name"));
                    adv.setAd_link(o.getString("ad_link"));
                    adv.setAd_code(o.getString("ad_code"));
                    adv.setStart_time(o.getString("start_time"));
                    adv.setEnd_time(o.getString("end_time"));
                    advList.add(adv);
                }
                // Builds one page per ad, in feed order. Each page loads its image from ad_code,
                // and FIT_XY stretches the image to fill the page.
                for (int i = 0; i < advList.size(); i++) {
                    ImageView im = new ImageView(getActivity());
                    String URL= advList.get(i).getAd_code();
                    im.setScaleType(ImageView.ScaleType.FIT_XY);
                    imList.add(im);
                    bitmapUtils.display(im,URL);
                }
                imageAdapter.setImList(imList);
                imageAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // Even when parsing fails, the pager is told to recount its pages from imList.
                imageAdapter.notifyDataSetChanged();
            }
        }
        // The tapped row's position indexes tehuiList, and the row's group_buy_id is sent as a
        // decimal string under "Group_id". The other two sections below do the same with their own
        // lists.
        noTeScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                Intent intent=new Intent(getActivity(),TodaySaleDetailsActivity.class);
                intent.putExtra("Group_id",String.valueOf(tehuiList.get(position).getGroup_buy_id()));
                startActivity(intent);
            }
        });
        noRobbedScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                Intent intent=new Intent(getActivity(),TodaySaleDetailsActivity.class);
                intent.putExtra("Group_id",String.valueOf(robbedList.get(position).getGroup_buy_id()));
                startActivity(intent);
            }
        });
        noZYScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                Intent intent=new Intent(getActivity(),TodaySaleDetailsActivity.class);
                intent.putExtra("Group_id",String.valueOf(zyList.get(position).getGroup_buy_id()));
                startActivity(intent);
            }
        });
        // Runs on the Timer's own thread. It reads the current page and stores the next one, and
        // the Handler applies it on the main thread. For example, with page 1 showing, index
        // becomes 2 and the pager moves to page 2.
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                // 2 is the only message code the Handler acts on.
                Message message=new Message();
                message.what=2;
                index=viewPager.getCurrentItem();
                index=index+1;
                handler.sendMessage(message);
            }
        };
        timer=new Timer();
        // The first tick comes 2000 ms after scheduling, then one every 2000 ms until
        // onDestroyView cancels the timer.
        timer.schedule(task,2000,2000);
        // Created on the main thread inside onCreateView, so handleMessage runs there and may
        // change the ViewPager.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        viewPager.setCurrentItem(index);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        return view;
    }
    private void initLoadADV() {
        // Sets xUtils' HTTP cache expiry to 10 * 1000 ms. A repeat GET within ten seconds may
        // therefore be answered from the cache with the same body.
        httpUtils.configCurrentHttpCacheExpiry(10*1000);
        httpUtils.send(HttpRequest.HttpMethod.GET,URL_ADV,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Ends the refresh indicator whether or not a pull started this request.
                refreshScrollView.onRefreshComplete();
                // the page may have gone while the request was out
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "加载失败！！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responInfo) {
                refreshScrollView.onRefreshComplete();
                String result=responInfo.result;
                // The raw body is cached before it is parsed, so even text that fails to parse
                // replaces the last saved ads for the offline path.
                aCache.put("MyAllUniqloAdv",result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("val");
                    // A reload (pull-down) replaces the ads and their carousel pages.
                    advList.clear();
                    imList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MyAdv adv = new MyAdv();
                        JSONObject o = jsonArray.getJSONObject(i);
                        adv.setAd_name(o.getString("ad_name"));
                        adv.setAd_link(o.getString("ad_link"));
                        adv.setAd_code(o.getString("ad_code"));
                        adv.setStart_time(o.getString("start_time"));
                        adv.setEnd_time(o.getString("end_time"));
                        advList.add(adv);
                    }
                    // no views are built once the page has gone while the request was out
                    for (int i = 0; getActivity() != null && i < advList.size(); i++) {
                        ImageView im = new ImageView(getActivity());
                        String URL= advList.get(i).getAd_code();
                        im.setScaleType(ImageView.ScaleType.FIT_XY);
                        imList.add(im);
                        bitmapUtils.display(im,URL);
                    }
                    // Hands the adapter the same list object it already holds, then recounts the
                    // pages.
                    imageAdapter.setImList(imList);
                    imageAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void initBitMapUtils() {
        // 设置图片显示大小
        bitmapUtils.configDefaultBitmapMaxSize(120, 130);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
    }
    private void initLoadTask() {
        // Uses the same ten-second HTTP cache window as initLoadADV.
        httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.GET, URL_AllGlobal, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
                refreshScrollView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Cached before parsing, so the offline branch of onCreateView reads exactly this
                // body next time.
                aCache.put("MyAllUniqloData", result);
                refreshScrollView.onRefreshComplete();
                // If the body is not JSON, object stays null and nothing below runs, so the lists
                // and adapters keep their previous rows.
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONObject obj1 = null;
                if (object != null) {
                    try {
                        obj1 = object.getJSONObject("val");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // no object under "val": each section below finds no array
                        obj1 = new JSONObject();
                    }
                    // Each array is fetched on its own. A missing or non-array key leaves that
                    // variable null, and the loop for that section is then skipped.
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = obj1.getJSONArray("tehui");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    JSONArray jsonArray1 = null;
                    try {
                        jsonArray1 = obj1.getJSONArray("qiangguang");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    JSONArray jsonArray2 = null;
                    try {
                        jsonArray2 = obj1.getJSONArray("zy");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // One try block covers all three sections. A bad field in any item stops the
                    // later sections and skips every notifyDataSetChanged call.
                    try {
                        //特惠
                        if (page == 1) {
                            if (!tehuiList.isEmpty()) {
                                tehuiList.clear();
                            }
                        }
                        if (jsonArray != null) {
                            for (int k = 0; k < jsonArray.length(); k++) {
                                TeHui hui = new TeHui();
                                JSONObject o1 = jsonArray.getJSONObject(k);
                                hui.setGroup_buy_id(o1.getInt("group_buy_id"));
                                hui.setGoods_name(o1.getString("goods_name"));
                                hui.setGoods_thumb(o1.getString("goods_thumb"));
                                hui.setStart_date(o1.getString("start_date"));
                                hui.setEnd_date(o1.getString("end_date"));
                                hui.setMarket_price(o1.getDouble("market_price"));
                                hui.setGoods_price(o1.getDouble("shop_price"));
                                hui.setDiscount(o1.getDouble("discount"));
                                hui.setAll_sale(o1.getInt("all_sale"));
                                hui.setR_reasono(o1.getString("r_reasono"));
                                hui.setApp_goods_img(o1.getString("app_goods_img"));
                                hui.setRefer_prices(o1.getDouble("refer_prices"));
                                hui.setGoods_id(o1.getInt("goods_id"));
                                tehuiList.add(hui);
                            }
                            teHuiAdapter.setList(tehuiList);
                        }
                        //抢光
                        if (page == 1) {
                            if (!robbedList.isEmpty()) {
                                robbedList.clear();
                            }
                        }
                        if (jsonArray1 != null) {
                            for (int k = 0; k < jsonArray1.length(); k++) {
                                Robbed robbed = new Robbed();
                                JSONObject o2 = jsonArray1.getJSONObject(k);
                                robbed.setGroup_buy_id(o2.getInt("group_buy_id"));
                                robbed.setGoods_name(o2.getString("goods_name"));
                                robbed.setGoods_thumb(o2.getString("goods_thumb"));
                                robbed.setStart_date(o2.getString("start_date"));
                                robbed.setEnd_date(o2.getString("end_date"));
                                robbed.setMarket_price(o2.getDouble("market_price"));
                                robbed.setGoods_price(o2.getDouble("shop_price"));
                                robbed.setDiscount(o2.getDouble("discount"));
                                robbed.setAll_sale(o2.getInt("all_sale"));
                                robbed.setR_reasono(o2.getString("r_reasono"));
                                robbed.setApp_goods_img(o2.getString("app_goods_img"));
                                robbed.setRefer_prices(o2.getDouble("refer_prices"));
                                robbed.setGoods_id(o2.getInt("goods_id"));
                                robbedList.add(robbed);
                            }
                            robbedAdapter.setList(robbedList);
                        }
                        //zy
                        if (page == 1) {
                            if (!zyList.isEmpty()) {
                                zyList.clear();
                            }
                        }
                        if (jsonArray2 != null) {
                            for (int k = 0; k < jsonArray2.length(); k++) {
                                ZY zy = new ZY();
                                JSONObject o3 = jsonArray2.getJSONObject(k);
                                zy.setGroup_buy_id(o3.getInt("group_buy_id"));
                                zy.setGoods_name(o3.getString("goods_name"));
                                zy.setGoods_thumb(o3.getString("goods_thumb"));
                                zy.setStart_date(o3.getString("start_date"));
                                zy.setEnd_date(o3.getString("end_date"));
                                zy.setMarket_price(o3.getDouble("market_price"));
                                zy.setGoods_price(o3.getDouble("shop_price"));
                                zy.setDiscount(o3.getDouble("discount"));
                                zy.setAll_sale(o3.getInt("all_sale"));
                                zy.setApp_goods_img(o3.getString("app_goods_img"));
                                zy.setR_reasono(o3.getString("r_reasono"));
                                zy.setRefer_prices(o3.getDouble("refer_prices"));
                                zy.setGoods_id(o3.getInt("goods_id"));
                                zyList.add(zy);
                            }
                            todayZYAdapter.setList(zyList);
                        }
                        teHuiAdapter.notifyDataSetChanged();
                        robbedAdapter.notifyDataSetChanged();
                        todayZYAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Logs the parse error with URL_ADV as the log tag.
                        Log.e(URL_ADV, e.getMessage());
                    }
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new timer with the new view
        timer.cancel();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-down starts from page 1 again and reloads both the carousel and the product lists.
        page=1;
        // getNetworkInfo is called twice. It returns null when no network is active, and that case
        // goes to the toast branch.
        if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
            initLoadADV();
            initLoadTask();
        } else {
            Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
            // Without this call the pull indicator would keep spinning, because no request was
            // sent to end it.
            refreshScrollView.onRefreshComplete();
        }
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-up also resets page to 1, so it reloads the product lists rather than fetching a
        // further page. The ads are left as they are.
        page=1;
        if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
            initLoadTask();
        } else {
            Toast.makeText(getActivity(), "亲，网络不可用，请先连接网络", Toast.LENGTH_LONG).show();
            refreshScrollView.onRefreshComplete();
        }
    }
    @Override
    public void onPageScrollStateChanged(int status) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs only when the selected index equals the ad count exactly. It then appends one more
        // ImageView per ad, in feed order, and the page click handler maps these extra pages back
        // to ads with a modulo.
        if (position==advList.size()){
            for (int i = 0; i < advList.size(); i++) {
                ImageView im = new ImageView(getActivity());
                String URL= advList.get(i).getAd_code();
                im.setScaleType(ImageView.ScaleType.FIT_XY);
                imList.add(im);
                bitmapUtils.display(im,URL);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Needs an attached activity. Returns the active network, or null when there is none.
     */
    NetworkInfo getNetworkInfo(){
        ConnectivityManager cm=(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
    /**
     * Pager adapter whose pages are the ImageViews in the list it holds. Each view is returned as
     * its own page key.
     */
    class MyImageAdapter extends PagerAdapter{
        private List<ImageView> imList;
        public List<ImageView> getImList() {
            return imList;
        }

        public void setImList(List<ImageView> imList) {
            this.imList = imList;
        }

        public MyImageAdapter(List<ImageView> imList) {
            this.imList = imList;
        }

        @Override
        public int getCount() {
            // The page count is the current size of the shared imList, so it changes as soon as
            // that list changes and notifyDataSetChanged runs.
            return imList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Sets a new click listener each time the page is instantiated, capturing that page's
            // position.
            imList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),TodaySaleDetailsActivity.class);
                    // pages past the first round repeat the ads in order
                    MyAdv adv=advList.get(position % advList.size());
                    // An ad with an empty ad_link sends "0" as Group_id; otherwise the link text
                    // itself is sent. For example, with 3 ads, page 4 maps to ad 1.
                    if (adv.getAd_link().equals("")){
                        intent.putExtra("Group_id",String.valueOf(0));
                    }else{
                        intent.putExtra("Group_id",String.valueOf(adv.getAd_link()));
                    }
                    startActivity(intent);
                }
            });
            // Adds the stored view itself, not a copy. A view can have only one parent, so
            // destroyItem must remove it before this page is instantiated again.
            container.addView(imList.get(position));
            return imList.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            // Removes the view currently at this position in imList.
            container.removeView(imList.get(position));
        }
    }
    /**
     * 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Uses the window's top-level view so the layer can cover the whole screen, outside this
        // fragment's own layout.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        // The match-parent, transparent LinearLayout is added as the decor view's last child, so
        // it draws over the existing window content without hiding it.
        rootView.addView(animLayout);
        return animLayout;
    }
}
