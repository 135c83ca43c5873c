/*
 * Shows the logged-in user's saved items and opens the matching detail screen when a row is
 * tapped. onCreate wires the ListView, configures image loading and attaches MyCollectionAdapter
 * to myCollectionList. Only when the application reports a login does it show a loading dialog and
 * send a GET request with that user's id. The success callback parses each entry of the "val"
 * array into a MyCollection, adds it to the list and refreshes the adapter. Without a login no
 * request is made and the list stays empty.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.activity.famousmeeting.FamousProductDetail;
import com.pelreren.aishangmei.activity.today.TodaySaleDetailsActivity;
import com.pelreren.aishangmei.adapter.MyCollectionAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.customviews.MyDialog;
import com.pelreren.aishangmei.mytestbean.MyCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends Activity implements View.OnClickListener{
	private ListView lvCollection;
	private MyCollectionAdapter adapter;
	private HttpUtils httpUtils;
	private MyCollection myCollection;
	private List<MyCollection> myCollectionList;
	/**
	 * The %s is replaced with the user id through String.format.
	 */
	private static final String URL_COLLECTION="http://www.mall.example/mapi.php?fun=collection_list&user_id=%s";
	private BitmapUtils bitmapUtils;
	private LinearLayout btnBack;
	private String User_Id;
	Dialog dialog;
	MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		myCollectionList=new ArrayList<MyCollection>();
		httpUtils=new HttpUtils();
		bitmapUtils=new BitmapUtils(this);
		// Looked up before initUI, which attaches the row listener to this view.
		lvCollection=(ListView) findViewById(R.id.lv_myCollection);
		initUI();
		// Bitmap defaults are set before the adapter receives bitmapUtils.
		initBitMapUtils();
	    adapter=new MyCollectionAdapter(this, myCollectionList, bitmapUtils);
		lvCollection.setAdapter(adapter);
		application=(MyApplication) getApplication();
		adapter.setaQuery(application.getaQuery());
		if(application.isLogin()){
			User_Id = application.getCurrentUser().getId();
			adapter.setUser_Id(User_Id);
			Log.e("User_Id", User_Id+"");
			// The dialog is created before the request starts, so both callbacks can close it.
			dialog=new MyDialog().createLoadingDialog(this, "");
			dialog.show();
			initLoadData();
		}
	}
	private void initBitMapUtils() {
		// Images are limited to 105 by 95 and show the nopic drawable while loading or after a
		// failed load.
		bitmapUtils.configDefaultBitmapMaxSize(105, 95);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nopic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
		
	}
	private void initUI(){
		btnBack=(LinearLayout) findViewById(R.id.image_back);
		btnBack.setOnClickListener(this);
		lvCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// rec_type picks the destination: 1 and 2 open the sale detail with g_id as
				// Group_id, 0 opens the product detail with goods_id, and any other value does
				// nothing.
				int code=myCollectionList.get(position).getRec_type();
				if(code==1){
					Intent intent=new Intent(MyCollectionActivity.this,TodaySaleDetailsActivity.class);
					intent.putExtra("Group_id", String.valueOf(myCollectionList.get(position).getG_id()));
					startActivity(intent);
				}
				if(code==2){
					Intent intent=new Intent(MyCollectionActivity.this,TodaySaleDetailsActivity.class);
					intent.putExtra("Group_id", String.valueOf(myCollectionList.get(position).getG_id()));
					startActivity(intent);
				}
				if(code==0){
					Intent intent=new Intent(MyCollectionActivity.this,FamousProductDetail.class);
					intent.putExtra("good_id", String.valueOf(myCollectionList.get(position).getGoods_id()));
					startActivity(intent);
				}
			}
			
		});
	}
	private void initLoadData(){
		// Cached responses to this URL expire after 1000 ms, so reopening the screen shortly
		// afterwards may reuse the last result.
		httpUtils.configCurrentHttpCacheExpiry(1000); 
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_COLLECTION, User_Id),new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,String msg) {
						Log.e("User_Id", User_Id+msg);
						// The dialog is closed on failure as well, so the screen is not left
						// blocked.
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
					}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					String result=responseInfo.result;
					Log.e("result", result);
					try {
						// Every key read below must be present with a matching type; the first
						// missing or mistyped one throws JSONException, leaving the items parsed
						// so far in the list.
						JSONArray array=new JSONObject(result).getJSONArray("val");
						for(int i=0;i<array.length();i++){
							// A new object is made for each entry, so the list never holds the
							// same instance twice even though the field is reused.
							myCollection = new MyCollection();
							JSONObject obj=array.getJSONObject(i);
							myCollection.setRec_id(obj.getInt("rec_id"));
							myCollection.setIs_attention(obj.getInt("is_attention"));
							myCollection.setGoods_id(obj.getInt("goods_id"));
							myCollection.setGoods_name(obj.getString("goods_name"));
							myCollection.setMarket_price(obj.getDouble("market_price"));
							myCollection.setShop_pricep(obj.getDouble("shop_price"));
							myCollection.setPromote_pricel(obj.getDouble("promote_price"));
							myCollection.setGoods_number(obj.getInt("goods_number"));
							myCollection.setGoods_thumb(obj.getString("goods_thumb"));
							myCollection.setGoods_img(obj.getString("goods_img"));
							myCollection.setRefer_prices(obj.getDouble("refer_prices"));
							myCollection.setRec_type(obj.getInt("rec_type"));
							myCollection.setG_id(obj.getString("g_id"));
							myCollection.setApp_goods_img(obj.getString("app_goods_img"));
							myCollectionList.add(myCollection);
							// The adapter is given the list and refreshed after each added item.
							adapter.setList(myCollectionList);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("User_Id", e.getMessage()+"");
					}
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
}
