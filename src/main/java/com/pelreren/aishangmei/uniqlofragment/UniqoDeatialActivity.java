/*
 * Shows the detail screen for one sale item. Prices, reason and thumbnail come from the launching
 * Intent. The HTML description, the comments, collecting and add-to-cart each use an HttpUtils GET
 * to a mapi.php endpoint. onCreate reads the extras first, because goodsId and shopId from those
 * extras are formatted into the later request URLs. Each response is parsed with org.json in its
 * callback, and onClick switches between the description and comment tabs or checks the login
 * state of MyApplication before calling the server or opening LoginActivity.
 */
package com.pelreren.aishangmei.uniqlofragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.adapter.MyUniqloCommentAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.CollectionId;
import com.pelreren.aishangmei.beans.MyPingLun;
import com.pelreren.aishangmei.beans.MyUniqoBean;
import com.pelreren.aishangmei.beans.Status;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *@title 特卖详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class UniqoDeatialActivity extends Activity implements OnClickListener {
    private List<MyUniqoBean> deatialList;
    private HttpUtils httpUtils;
    private WebView webView;
    private BitmapUtils bitmapUtils;
    private MyUniqoBean myUniqoBean;
    private TextView tvDiscount, tvReason, tvGoodsprice, tvReferPrice, tvMarketPrice, tvToatalprice;
    private ImageView imUnoqoImage, imCollection;
    /**
     * Raw Intent extras, read in initUI. goodsId is the group-buy id used by URL_JUMP and AddCart,
     * and shopId is the goods id used by URL_PINGLUN and URL_SURECollection.
     */
    private String Discount, referPrices, Reason, goodsPrice, marketPrice, goodsId, imageURL, shopId;
    /**
     * Each template's %s slots are filled by String.format, and a null argument is formatted as
     * the text "null".
     */
    private static final String URL_PINGLUN = "http://www.shopdemo.example/mapi.php?fun=comment_lists&goods_id=%s";
    private static final String URL_JUMP = "http://www.shopdemo.example/mapi.php?fun=group_buy&id=%s";
    private static final String AddCart = "http://www.shopdemo.example/mapi.php?fun=group_add&user_id=%s&group_buy_id=%s";
    private MyListView myListView;
    /**
     * This is the same list object given to the comment adapter in onCreate; initPingLun's
     * callback appends rows to it.
     */
    private List<MyPingLun> pinglunList;
    private MyUniqloCommentAdapter adapter;
    private ScrollView scrollView;
    private TextView tvGoodsDeatial, tvGoodsComment;
    private LinearLayout linGoodsDeatial, linGoodsComment, today_details_goods_buy_lin;
    /**
     * Refreshed from MyApplication in onStart and again on each collect or buy click, so a login
     * finished in LoginActivity is picked up on return.
     */
    private boolean isLogin = false;
    private MyApplication application;
    private boolean isCollect = false;
    private User user;
    private static final String URL_SURECollection = "http://www.shopdemo.example/mapi.php?fun=collection_add&user_id=%s&goods_id=%s";
    private static final String URL_COLLECTIONLIST = "http://www.shopdemo.example/mapi.php? fun=collection_list&user_id=623";
    /**
     * Receives the rec_id values from each collection response; nothing here clears it, so entries
     * accumulate over repeated collect clicks.
     */
    private List<CollectionId> idList;
    private String User_Id = User.getInstance().getId();
    private Button btnTOP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uniqodeatial);
        // The lists and the adapter are built before initUI because initUI attaches the adapter to
        // the comment list view.
        httpUtils = new HttpUtils();
        deatialList = new ArrayList<MyUniqoBean>();
        pinglunList = new ArrayList<MyPingLun>();
        idList = new ArrayList<CollectionId>();
        bitmapUtils = new BitmapUtils(this);
        adapter = new MyUniqloCommentAdapter(this, pinglunList);
        // initUI must come first: it reads goodsId and shopId from the Intent, and initLoadData
        // and initPingLun format those into their URLs. InitWeb configures the WebView that
        // initLoadData's callback writes into.
        initUI();
        InitWeb();
        initLoadData();
        initBitMapUtils();
        initLoadADV();
        initPingLun();
    }

    private void initLoadADV() {//顶部广告图片
        httpUtils.send(HttpMethod.GET, "", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

            }

        });
    }

    /*
     * 评论
     */
    private void initPingLun() {
        // Requests comments for shopId; on success each element of the "val" array becomes one
        // MyPingLun appended to pinglunList.
        httpUtils.send(HttpMethod.GET,
                String.format(URL_PINGLUN, shopId),
                new RequestCallBack<String>() {

                    // Network failures are ignored and the comment list stays as it was.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("val");
                            // A missing key or wrong type in any element throws JSONException,
                            // which ends the loop with earlier rows already added and skips the
                            // refresh below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyPingLun myPingLun = new MyPingLun();
                                JSONObject jsonSub = jsonArray.getJSONObject(i);
                                myPingLun.setContent(jsonSub.getString("content"));
                                myPingLun.setAdd_time(jsonSub.getString("add_time"));
                                myPingLun.setUser_id(jsonSub.getInt("user_id"));
                                myPingLun.setAgree(jsonSub.getInt("agree"));
                                myPingLun.setScore(jsonSub.getInt("score"));
                                myPingLun.setUser_name(jsonSub.getString("user_name"));
                                myPingLun.setUser_photo(jsonSub.getString("user_photo"));
                                pinglunList.add(myPingLun);
                            }
                            // Rows were added to the list directly, so the adapter has to be told
                            // to redraw the list view.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                });

    }

    /*
     * 收藏
     */
    private void initSurecollection() {
        // Sends a collect request for shopId. The user id comes from the User singleton, not from
        // the user field set in onClick.
        httpUtils.send(HttpMethod.GET,
                String.format(URL_SURECollection, User.getInstance().getId(), shopId),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(UniqoDeatialActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A response without a "val" array, or an element without an integer
                            // "rec_id", falls into the catch, and no success toast is shown.
                            JSONArray jsonArray = jsonObject.getJSONArray("val");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CollectionId collectionId = new CollectionId();
                                JSONObject jsonSub = jsonArray.getJSONObject(i);
                                collectionId.setRec_id(jsonSub.getInt("rec_id"));
                                idList.add(collectionId);
                            }
                            // Shown once the whole array is parsed, even when the array is empty.
                            Toast.makeText(UniqoDeatialActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void initBitMapUtils() {
        // Defaults for BitmapUtils.display calls made after this point: decoding capped at
        // 120x130, a placeholder while loading and a fallback image on failure.
        bitmapUtils.configDefaultBitmapMaxSize(120, 130);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_launcher);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
    }

    private void initLoadData() {//加载网页（图文详情）
        // Fetches the group-buy record for goodsId and renders its "s_desc" HTML in the WebView;
        // failures leave the WebView empty.
        httpUtils.send(HttpMethod.GET, String.format(URL_JUMP, goodsId),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responInfo) {
                        String result = responInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            JSONObject subObj = jsonObj.getJSONObject("val");
                            myUniqoBean = new MyUniqoBean();
                            myUniqoBean.setS_desc(subObj.getString("s_desc"));
                            // s_desc is loaded as a utf-8 HTML string; with a null base URL the
                            // page has no base against which relative links resolve.
                            webView.loadDataWithBaseURL(null, myUniqoBean.getS_desc(),
                                    "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initUI() {
        webView = (WebView) findViewById(R.id.uniqo_webview);
        tvDiscount = (TextView) findViewById(R.id.tv_uniqoDiscount);
        tvReason = (TextView) findViewById(R.id.tv_Reason);
        tvGoodsprice = (TextView) findViewById(R.id.tv_uniqoGoodsPrice);
        tvReferPrice = (TextView) findViewById(R.id.tv_uniqoRePrice);
        tvMarketPrice = (TextView) findViewById(R.id.tv_uniqomarketPrice);
        imUnoqoImage = (ImageView) findViewById(R.id.im_uniqoImage);
        imCollection = (ImageView) findViewById(R.id.sale_collect_bt);
        tvToatalprice = (TextView) findViewById(R.id.totle_price);
        myListView = (MyListView) findViewById(R.id.mylistview_pinglun);
        tvGoodsDeatial = (TextView) findViewById(R.id.uniqlo_detail_detail_tv);
        tvGoodsComment = (TextView) findViewById(R.id.uniqlo_detail_comment_tv);
        linGoodsDeatial = (LinearLayout) findViewById(R.id.uniqlo_detail_detail_bt);
        linGoodsComment = (LinearLayout) findViewById(R.id.uniqlo_detail_comment_bt);
        today_details_goods_buy_lin = (LinearLayout) findViewById(R.id.today_details_goods_buy_lin);
        // Every extra is read as a String, and a missing extra is null, which appears as "null" in
        // the labels built below.
        goodsId = getIntent().getStringExtra("group_buy_id");
        Discount = getIntent().getStringExtra("discount");
        Reason = getIntent().getStringExtra("reason");
        goodsPrice = getIntent().getStringExtra("shopPrice");
        referPrices = getIntent().getStringExtra("referPrices");
        marketPrice = getIntent().getStringExtra("marketPrice");
        imageURL = getIntent().getStringExtra("goods_thumb");
        bitmapUtils.display(imUnoqoImage, imageURL);
        shopId = getIntent().getStringExtra("shopId");
        Log.e("shopId", shopId);
        // For example, discount "5.5" gives the label "5.5折/"; the price labels are built the same
        // way with their currency prefixes.
        tvDiscount.setText(Discount + "折/");
        tvReason.setText(Reason);
        tvDiscount.setTextColor(Color.parseColor("#FF3030"));
        tvGoodsprice.setText("￥" + goodsPrice);
        tvGoodsprice.setTextColor(Color.parseColor("#FF3030"));
        tvReferPrice.setText("海外参考价＄：" + referPrices);
        tvReferPrice.setTextColor(Color.parseColor("#FF3030"));
        tvMarketPrice.setText("大陆市场价￥" + marketPrice);
        tvMarketPrice.setTextColor(Color.parseColor("#FF3030"));
        tvToatalprice.setText("￥" + goodsPrice);
        tvToatalprice.setTextColor(Color.parseColor("#FF3030"));
        scrollView = (ScrollView) findViewById(R.id.today_detail_scroll_view);
        // Attached here, before initPingLun's callback fills the adapter's list.
        myListView.setAdapter(adapter);
        // Only the collect icon, the two tab texts and the buy bar use this activity as listener,
        // and onClick dispatches on their ids.
        imCollection.setOnClickListener(this);
        tvGoodsDeatial.setOnClickListener(this);
        tvGoodsComment.setOnClickListener(this);
        today_details_goods_buy_lin.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first show and on every return to this activity, so the login flag and user
        // follow logins made elsewhere.
        application = (MyApplication) getApplication();
        isLogin = application.isLogin();
        if (isLogin) {
            user = application.getCurrentUser();
        }
    }

    private void InitWeb() {
        WebSettings webSettings = webView.getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置是否支持布局
        webSettings
                .setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uniqlo_detail_detail_tv://图文详情
                // Switches back from comments: the list is hidden, the WebView is shown and the
                // red highlight moves to the detail tab. If neither view is shown, for example
                // because a parent is hidden, the click does nothing.
                if (webView.isShown() || myListView.isShown()) {
                    myListView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    linGoodsComment.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    linGoodsDeatial.setBackgroundColor(Color.parseColor("#FF0000"));
                }
                break;
            case R.id.uniqlo_detail_comment_tv://评论
                // Acts only while the WebView is shown, so a second click on the comment tab
                // changes nothing. It highlights the comment tab, hides the WebView and shows the
                // list.
                if (webView.isShown()) {
                    linGoodsComment.setBackgroundColor(Color.parseColor("#FF0000"));
                    linGoodsDeatial.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    webView.setVisibility(View.GONE);
                    myListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.sale_collect_bt://收藏
                // Login state is read again at click time instead of relying on the values from
                // onStart.
                application = (MyApplication) getApplication();
                user = application.getCurrentUser();
                isLogin = application.isLogin();
                // A logged-in user triggers the collect request, and a logged-out user is sent to
                // LoginActivity.
                if (isLogin) {
                    initSurecollection();
                } else if (isLogin && isCollect) {
                    Toast.makeText(getApplicationContext(), "该收藏已经存在", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this,
                            LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.today_details_goods_buy_lin:
                application = (MyApplication) getApplication();
                user = application.getCurrentUser();
                isLogin = application.isLogin();
                // Same login gate as collecting: a logged-in user goes to initShop, and otherwise
                // LoginActivity is started.
                if (isLogin) {
                    initShop();
                } else {
                    Intent intent = new Intent(this,
                            LoginActivity.class);
                    startActivity(intent);
                }
                break;

        }

    }

    private void initShop() {
        // Adds group buy goodsId to the cart of the User singleton's id. The integer at
        // status.code picks the toast: 1 shows success, any other value shows failure.
        httpUtils.send(HttpMethod.GET,
                String.format(AddCart, User.getInstance().getId(), goodsId),
                new RequestCallBack<String>() {

                    // Network failures show nothing to the user.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            // A missing "status" object or a non-integer "code" throws
                            // JSONException, so neither toast appears and the error is only
                            // logged.
                            JSONObject SObj = new JSONObject(result)
                                    .getJSONObject("status");
                            Status status = new Status();
                            status.setCode(SObj.getInt("code"));
                            if (status.getCode() == 1) {
                                Toast.makeText(UniqoDeatialActivity.this, "加入成功", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(UniqoDeatialActivity.this, "加入失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("msg", e.toString());
                        }
                    }
                });

    }


}
