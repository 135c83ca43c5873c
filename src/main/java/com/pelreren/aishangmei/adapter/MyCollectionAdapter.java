/*
 * Lists the user's collected goods, each row showing image, name, price and stock left, with an
 * add-to-cart button and a cancel-collection button. Add to cart chooses between two GET requests
 * by the item's g_id, and only a success shows a toast. Cancel goes through NetworkHttp with
 * fun=collection_del and, once complete, removes the row and refreshes the list. Every request
 * carries User_Id, so setUser_Id must be called before any button is pressed. goods_Id is static
 * and so shared by all instances; binding writes it, and each click writes it again just before
 * its request reads it.
 */
package com.pelreren.aishangmei.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.androidquery.AQuery;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.customviews.MyDialog;
import com.pelreren.aishangmei.mytestbean.MyCollection;
import com.pelreren.aishangmei.service.NetworkHttp;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.NetworkParameters;

import java.util.List;

import org.json.JSONObject;

public class MyCollectionAdapter extends BaseAdapter{
	
	private BitmapUtils bitmapUtils;
	private Context context;
	private List<MyCollection> list;
	private ViewHolder viewHolder;
	
	Dialog dialog;
	AQuery aQuery;
	
	/**
	 * One HttpUtils per adapter sends the xUtils cart requests.
	 */
	private HttpUtils httpUtils = new HttpUtils();  
	/**
	 * String.format fills the two %s slots in order: user id, then the goods id or group-buy id.
	 */
	private static final String URL_NORMAL="http://www.mall.example/mapi.php?fun=cart_add&user_id=%s&goods_id=%s";
	private static final String URL_SPECIAL="http://www.mall.example/mapi.php?fun=group_add&user_id=%s&group_buy_id=%s";
	
	private static final String URL_CANCLE="http://www.mall.example/mapi.php?fun=collection_del&user_id=%s&goods_id=%s";
	//登录用户Id
	private String User_Id; 
	
	//取消收藏用到的ID
	private static int goods_Id;

	
	public AQuery getaQuery() {
		return aQuery;
	}

	public void setaQuery(AQuery aQuery) {
		this.aQuery = aQuery;
	}

	public MyCollectionAdapter(Context context,List<MyCollection> list){
		this.context=context;
		this.list=list;
		dialog =new MyDialog().createLoadingDialog(context, "");
	}
	
	public String getUser_Id() {
		return User_Id;
	}

	public void setUser_Id(String user_Id) {
		User_Id = user_Id;
	}

	public List<MyCollection> getList() {
		return list;
	}

	public void setList(List<MyCollection> list) {
		this.list = list;
	}

	/**
	 * Sets bitmapUtils, which getView uses for every row image.
	 */
	public MyCollectionAdapter(Context context,List<MyCollection> list,BitmapUtils bitmapUtils){
		this.context=context;
		this.list=list;
		this.bitmapUtils=bitmapUtils;
		dialog =new MyDialog().createLoadingDialog(context, "");
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.lv_mycollection_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.imCollection=(ImageView) convertView.findViewById(R.id.im_orderImage);
			viewHolder.tvCollectionName=(TextView) convertView.findViewById(R.id.tv_orderName);
			viewHolder.tvPrice=(TextView) convertView.findViewById(R.id.tv_orderPrice);
			viewHolder.tvNumber=(TextView) convertView.findViewById(R.id.tv_collectionNumber);
			viewHolder.btnCancleCollection=(Button) convertView.findViewById(R.id.btn_cancleCollection);
			viewHolder.btnAddCart=(Button) convertView.findViewById(R.id.button2);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind so a recycled row's buttons act on the position it
		// now shows, not the one it was inflated for.
		viewHolder.btnAddCart.setOnClickListener(new MyCartListener(position));
		viewHolder.btnCancleCollection.setOnClickListener(new CancelCollectionListener(position));
		
		
		// Leaves the static goods_Id at the last row drawn; both click listeners overwrite it from
		// their own row before sending.
		goods_Id=list.get(position).getGoods_id();
		String URL=list.get(position).getApp_goods_img();
		
		bitmapUtils.display(viewHolder.imCollection, URL);
		viewHolder.tvCollectionName.setText(list.get(position).getGoods_name());
		viewHolder.tvPrice.setText("￥"+list.get(position).getShop_pricep());
		// Wraps the stock count as 仅剩N件, so a goods_number of 3 reads 仅剩3件.
		viewHolder.tvNumber.setText("仅剩"+String.valueOf(list.get(position).getGoods_number())+"件");
		
		return convertView;
	}
	
	class ViewHolder{
		public ImageView imCollection;
		public TextView tvCollectionName;
		public TextView tvPrice;
		public TextView tvNumber;
		public Button btnCancleCollection;
		public Button btnAddCart;
	}
		
    /**
     * Passed to NetworkHttp.request by the cancel listener as the endpoint and method.
     */
    public static final String usingUrl = "http://www.mall.example/mapi.php";
    public static final String HTTPMETHOD_GET = "GET";
    
	/**
	 * Handed to NetworkHttp.request with the cancel request as its msgWhat; the callbacks here
	 * receive it but do not use it.
	 */
	public static final int DEL_LIST = 0x61;
	
	
	private void initLoadCancle(final int position){
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_CANCLE, User_Id,goods_Id), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				list.remove(position);
				notifyDataSetChanged();
				Log.e("ClickCancle", String.valueOf(list.size()));
			}
		});                 
	}
	
	/**
	 * The group-buy id goes into the URL as given; the failure callback does nothing, so only
	 * success gives feedback.
	 */
	private void initLoadAddSpecial(String groupBuyId){
		
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_SPECIAL, User_Id,groupBuyId), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
			}
		});                 
	}
	
	/**
	 * Takes no id parameter and reads the static goods_Id, so the caller must set it first, as
	 * MyCartListener does.
	 */
	private void initLoadNormal(){
		
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_NORMAL, User_Id,goods_Id), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
			}
		});                 
	}
	
	/**
	 * Captures the row position at bind time so the click acts on that row's item.
	 */
	class MyCartListener implements View.OnClickListener{

		public int position;
		
		public MyCartListener(int position) {
			this.position=position;
		}
		
		@Override
		public void onClick(View view) {
			goods_Id = list.get(position).getGoods_id();
			// A g_id of "0" routes to the plain cart add by goods id; any other value is sent as
			// the group-buy id. equals is called on getG_id, so it must not be null.
			if(list.get(position).getG_id().equals("0")){
				Log.e("getGid", String.valueOf(list.get(position).getG_id()));
				initLoadNormal();
			}else if (!list.get(position).getG_id().equals("0")) {
				initLoadAddSpecial(list.get(position).getG_id());
			}
		}
	}
	
	class CancelCollectionListener implements View.OnClickListener{

		public int position;
		public CancelCollectionListener(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View view) {
			
			// Kept in sync with the static field, though the parameters below are what this
			// request sends.
			goods_Id = list.get(position).getGoods_id();
			
			NetworkParameters parameters = new NetworkParameters();
			parameters.add("fun", "collection_del");
			parameters.add("goods_id", goods_Id);
			parameters.add("user_id", User_Id);
			// Sends fun, goods_id and user_id as query parameters to the endpoint with GET.
			NetworkHttp.request(usingUrl, parameters, HTTPMETHOD_GET, new NetworkListener() {

				@Override
				public void onError(final int msgWhat, final int error_code, final String msg) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onDao(final int msgWhat, final JSONObject jobj) {
				}

				@Override
				public void onComplete(final int msgWhat) {
					// Removes by the captured position; notifyDataSetChanged then rebinds rows,
					// giving every remaining button a listener with its new position.
					Toast.makeText(context, "取消成功", Toast.LENGTH_LONG).show();
					list.remove(position);
					notifyDataSetChanged();
				}
			}, DEL_LIST);
		}
	}
	
}
