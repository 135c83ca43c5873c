/*
 * Lists saved delivery addresses, one row each with consignee, phone, the joined
 * province-city-district-street text and two ID card photos. Tapping a row's edit link copies that
 * row's fields into static fields, puts them into an intent for AddNewAddressActivity and hands
 * the intent to initCityData. initCityData downloads the region table asynchronously and turns the
 * province, city and district names into region ids. It adds them to the intent, starts the edit
 * screen and finishes the hosting activity. The static fields are shared by every instance of this
 * adapter, and each getView call rewrites them.
 */
package com.pelreren.aishangmei.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.beans.AllAddress;
import com.pelreren.aishangmei.mytestbean.CityInfo;
import com.pelreren.aishangmei.mytestbean.CityNameInfo;
import com.pelreren.aishangmei.mytestbean.CityZoneInfo;
import com.pelreren.aishangmei.mytestbean.ProvinceCityInfo;
import com.pelreren.aishangmei.ui.AddNewAddressActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAllAddressAdapter extends BaseAdapter{
	
	private Context context;
	private List<AllAddress> list;
	int mposition;
	/**
	 * Holds only the holder for the row currently being bound; getView reassigns it on each call.
	 */
	private ViewHolder viewHolder;
	private BitmapUtils bitmapUtils;
	/**
	 * Static, so one set of values is shared by all instances; each getView overwrites them with
	 * the row it draws, and the edit handler reloads them from its own row before use.
	 */
	private static String name;
	private static String phone;
	private static String province;
	private static String street;
	/**
	 * Filled only by the region lookup in initCityData; they stay null until a lookup matches a
	 * name.
	 */
	private static String provinceId;
	private static String cityId;
	private static String zoneId;
	private static String addressId;
	private static String provinceName;
	private static String cityName;
	private static String zoneName;
	/**
	 * Scratch lists filled by initCityData: cityList takes every region record, and the other
	 * three take them split by region_type.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	private static final String URL_City = "http://www.shop.example/mapi.php?fun=region";
	private List<CityInfo> cityList = new ArrayList<CityInfo>();
	private List<ProvinceCityInfo> provinceList = new ArrayList<ProvinceCityInfo>();
	private List<CityNameInfo> cityNameList = new ArrayList<CityNameInfo>();
	private List<CityZoneInfo> cityZoneList = new ArrayList<CityZoneInfo>();
	
	public MyAllAddressAdapter(Context context,List<AllAddress> list){
		this.context =context;
		this.list =list;
	}
	
	/**
	 * getView displays the photos through bitmapUtils, which only this constructor sets; the
	 * two-argument one leaves it null.
	 */
	public MyAllAddressAdapter(Context context,List<AllAddress> list,BitmapUtils bitmapUtils){
		this.context =context;
		this.list =list;
		this.bitmapUtils = bitmapUtils;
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
	public View getView(final int position,View convertView ,ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.lv_alladdressitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvName=(TextView) convertView.findViewById(R.id.tv_consignee);
			viewHolder.tvPhone=(TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.tvDeatialAddress=(TextView) convertView.findViewById(R.id.tv_deatialAddress);
			viewHolder.im_idcardSide=(ImageView) convertView.findViewById(R.id.im_idcardside);
			viewHolder.im_idcardOther=(ImageView) convertView.findViewById(R.id.im_idcardOtherSide);
			viewHolder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		name = list.get(position).getConsignee();
		phone = list.get(position).getMobile();
		// Names are joined with no separator, e.g. province "A", city "B" and district "C" give
		// "ABC"; the street is kept apart.
		province = list.get(position).getProvince()+list.get(position).getCity()+list.get(position).getDistrict();
		street = list.get(position).getAddress();
		provinceName = list.get(position).getProvince();
		cityName = list.get(position).getCity();
		zoneName = list.get(position).getDistrict();
		addressId = String.valueOf(list.get(position).getAddress_id());
		// A new listener is set on each bind, so a recycled row's edit link acts for the position
		// just bound.
		viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the static name, which may belong to whichever row was drawn last, next to
				// this row's consignee.
				Log.e("position", name+"="+list.get(position).getConsignee());
				// Reloads the statics from this row, because later getView calls overwrite them
				// before the click.
				name = list.get(position).getConsignee();
				phone = list.get(position).getMobile();
				provinceName = list.get(position).getProvince();
				cityName = list.get(position).getCity();
				zoneName = list.get(position).getDistrict();
				province = list.get(position).getProvince()+list.get(position).getCity()+list.get(position).getDistrict();
				street = list.get(position).getAddress();
				addressId = String.valueOf(list.get(position).getAddress_id());
				
				Intent intent = new Intent(context,AddNewAddressActivity.class);
				intent.putExtra("adapter",12);
				intent.putExtra("adapterName", name);
				Log.e("adapterName", name);
				intent.putExtra("adapterPhone", phone);
				Log.e("adapterPhone", phone);
				intent.putExtra("adapterProvince", province);
				Log.e("adapterProvince", province);
				intent.putExtra("adapterStreet", street);
				Log.e("adapterStreet", street);
				intent.putExtra("addressId", addressId);
				Log.e("addressId", addressId);
				// The region lookup fills the three ids, puts them in and starts the edit screen.
				initCityData(intent);
				
					 
			}
		});
		
		// name and phone here are the values just read for this position.
		Log.e("getView", name+"="+phone);
		viewHolder.tvName.setText(name);
		viewHolder.tvPhone.setText(phone);
		// The displayed address includes the street, unlike the province value sent to the edit
		// screen.
		viewHolder.tvDeatialAddress.setText(list.get(position).getProvince()+list.get(position).getCity()+list.get(position).getDistrict()+list.get(position).getAddress());
		
		String Url_Side = list.get(position).getId_card_photo1();
		String Url_OtherSide = list.get(position).getId_card_photo2();
		bitmapUtils.display(viewHolder.im_idcardSide, Url_Side);
		bitmapUtils.display(viewHolder.im_idcardOther, Url_OtherSide);
		return convertView;
	}
	
	class ViewHolder{
		public TextView tvName;
		public TextView tvPhone;
		public TextView tvDeatialAddress;
		public ImageView im_idcardSide;
		public ImageView im_idcardOther;
		public TextView tvEdit;
	}
	
	/**
	 * Downloads the region table and sorts it by region_type into province, city and zone lists.
	 * It then maps the current province, city and zone names to their region ids, puts them into
	 * the edit intent and starts it.
	 */
	private void initCityData(final Intent intent){
		// the clicked row's names: getView sets the static ones again for every row it draws
		final String province = provinceName, city = cityName, zone = zoneName;
		// Limits reuse of a cached response for this GET to 1000 ms.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_City, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resuString = responseInfo.result;
				try {
					JSONObject cityObject = new JSONObject(resuString);
					// The region records sit in a JSON array under the key val. Each must carry
					// region_id, region_name, parent_id and region_type, or a JSONException ends
					// the lookup without starting the edit screen.
					JSONArray cityArray  = cityObject.getJSONArray("val");
					for (int i = 0; i < cityArray.length(); i++) {
						CityInfo cityInfo = new CityInfo();
						JSONObject obj = cityArray.getJSONObject(i);
						cityInfo.setRegion_id(obj.getInt("region_id"));
						cityInfo.setRegion_name(obj.getString("region_name"));
						cityInfo.setParent_id(obj.getInt("parent_id"));
						cityInfo.setRegion_type(obj.getInt("region_type"));
						cityList.add(cityInfo);
					}
					// region_type 1 goes to provinceList, 2 to cityNameList with its parent_id,
					// and 3 to cityZoneList with its parent_id; other types are dropped.
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList.get(i).getRegion_type() == 1) {
							ProvinceCityInfo provinceCityInfo =new ProvinceCityInfo();
							provinceCityInfo.setRegion_id(cityList.get(i).getRegion_id());
							provinceCityInfo.setRegion_name(cityList.get(i).getRegion_name());
							provinceList.add(provinceCityInfo);
						}else if (cityList.get(i).getRegion_type() == 2) {
							CityNameInfo cityNameInfo =new CityNameInfo();
							cityNameInfo.setRegion_id(cityList.get(i).getRegion_id());
							cityNameInfo.setRegion_name(cityList.get(i).getRegion_name());
							cityNameInfo.setParent_id(cityList.get(i).getParent_id());
							cityNameList.add(cityNameInfo);
						}else if (cityList.get(i).getRegion_type() == 3) {
							CityZoneInfo cityZoneInfo =new CityZoneInfo();
							cityZoneInfo.setRegion_id(cityList.get(i).getRegion_id());
							cityZoneInfo.setRegion_name(cityList.get(i).getRegion_name());
							cityZoneInfo.setParent_id(cityList.get(i).getParent_id());
							cityZoneList.add(cityZoneInfo);
						}
					}
					// Name matching is exact and there is no break, so if two regions share a name
					// the last one wins; with no match the id keeps its earlier value.
					for (int i = 0; i < provinceList.size(); i++) {
						if (province.equals(provinceList.get(i).getRegion_name())) {
							provinceId = String.valueOf(provinceList.get(i).getRegion_id());
						}
					}
					for (int i = 0; i < cityNameList.size(); i++) {
						if (city.equals(cityNameList.get(i).getRegion_name())) {
							cityId = String.valueOf(cityNameList.get(i).getRegion_id());
						}						
					}
					for (int i = 0; i < cityZoneList.size(); i++) {
						if (zone.equals(cityZoneList.get(i).getRegion_name())) {
							zoneId = String.valueOf(cityZoneList.get(i).getRegion_id());
						}
					}
					Log.e("msgP", String.valueOf(provinceId));
					Log.e("msgC", String.valueOf(cityId));
					Log.e("msgZ", String.valueOf(zoneId));				
					// Ids go in as strings, or null when no lookup has matched.
					intent.putExtra("provinceId", provinceId);
					intent.putExtra("cityId", cityId);
					intent.putExtra("zoneId", zoneId);
					// context must be an Activity, since the cast below finishes it after the edit
					// screen is launched.
					context.startActivity(intent);
					((Activity) context).finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
}
