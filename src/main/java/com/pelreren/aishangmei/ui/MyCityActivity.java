/*
 * Lets the user pick a province, city and zone for an address and returns the choice to the
 * calling screen. One GET request fetches every region as a flat JSON array. Its success callback
 * sorts the regions by region_type into province, city and zone lists while a spinner blocks the
 * screen. Each button opens a Dialog whose ListView uses one of three inner adapters. Picking a
 * province filters cities by parent_id into newcityNameList, and picking a city filters zones into
 * newcityZoneList. Confirm puts the three names and ids into the result Intent.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.mytestbean.CityInfo;
import com.pelreren.aishangmei.mytestbean.CityNameInfo;
import com.pelreren.aishangmei.mytestbean.CityZoneInfo;
import com.pelreren.aishangmei.mytestbean.ProvinceCityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCityActivity extends Activity implements View.OnClickListener{
	private Button btnProvince;
	private Button btnCity;
	private Button btnZone;
	private TextView btnSure;
	/**
	 * Every region parsed from the response, in server order; the three typed lists below are
	 * derived from it.
	 */
	private List<CityInfo> cityList;
	private List<ProvinceCityInfo>provinceList;
	private List<CityNameInfo>cityNameList;
	private List<CityZoneInfo>cityZoneList;
	private ProgressDialog dialog;
	/**
	 * Region ids of the current selection, returned with the names; they are set by the picker
	 * dialogs and keep their default of 0 until then.
	 */
	private int provinceId;
	private int cityId;
	private int zoneId;
	private LinearLayout imBack;
	private Context context;
	private MyApplication myApplication;
	private String ProvinceName;
	private String CityName;
	private String ZoneName;
	private static final String URL_City="http://www.mall.example/mapi.php?fun=region";
	private boolean isCity=true;
	private boolean isCounty=true;
	private HttpUtils httpUtils;
	/**
	 * Cities under the chosen province and zones under the chosen city. They are cleared and
	 * refilled in place and never reassigned after onCreate, because adapter1 and adapter2 hold
	 * these same list objects.
	 */
	private List<CityNameInfo>newcityNameList;
	private List<CityZoneInfo>newcityZoneList;
	private List<String>cityString;
	/**
	 * Index of the last row tapped in whichever picker was used last.
	 */
	private int pPosition;
	private int cPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycity);
		httpUtils=new HttpUtils();
		newcityNameList=new ArrayList<CityNameInfo>();
		newcityZoneList=new ArrayList<CityZoneInfo>();
		// The request is sent before the lists below are created; its success callback adds to
		// cityList, provinceList, cityNameList and cityZoneList, so all four must exist by the
		// time it runs.
		initLoadData();
		initUI();
		cityList=new ArrayList<CityInfo>();
		provinceList=new ArrayList<ProvinceCityInfo>();
		cityNameList=new ArrayList<CityNameInfo>();
		cityZoneList=new ArrayList<CityZoneInfo>();
		myApplication=(MyApplication) getApplicationContext();
		// Passes cityList to the application while it is still empty; the request callback fills
		// it later.
		myApplication.setList(cityList);
	}
	private void initUI(){
		btnProvince = (Button) findViewById(R.id.btn_province);
		btnCity = (Button) findViewById(R.id.btn_city);
		btnZone = (Button) findViewById(R.id.btn_zone);
		imBack=(LinearLayout)findViewById(R.id.image_back);
		btnProvince.setOnClickListener(this);
		btnCity.setOnClickListener(this);
		btnZone.setOnClickListener(this);
		btnSure=(TextView) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
		imBack.setOnClickListener(this);
		pPosition=0;
		cPosition=0;
		// The spinner shown here is closed by the request's success callback once parsing ends.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("用户提示");
		dialog.setMessage("正在加载...");
		dialog.show();
	}
	
	/**
	 * 获得需要加载的数据
	 */
	private void initLoadData(){
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_City, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resuString=responseInfo.result;
				try {
				// The body must be a JSON object whose "val" array holds objects with region_id,
				// region_name, parent_id and region_type; a missing key throws JSONException,
				// which ends parsing and is only printed.
				JSONArray array= (new JSONObject(resuString)).getJSONArray("val");
				for(int i=0;i<array.length();i++){
					CityInfo cityInfo=new CityInfo();
					JSONObject obj=array.getJSONObject(i);
					cityInfo.setRegion_id(obj.getInt("region_id"));
					cityInfo.setRegion_name(obj.getString("region_name"));
					cityInfo.setParent_id(obj.getInt("parent_id"));
					cityInfo.setRegion_type(obj.getInt("region_type"));
					cityList.add(cityInfo);
				}
				// Splits regions by region_type: 1 becomes a province, 2 a city and 3 a zone, the
				// last two keeping parent_id; any other type is dropped. For example {region_id
				// 10, parent_id 2, region_type 2} joins cityNameList as a city under province 2.
				for(int j=0;j<cityList.size();j++){
					if(cityList.get(j).getRegion_type()==1){
						ProvinceCityInfo provinceCityInfo=new ProvinceCityInfo();
						provinceCityInfo.setRegion_id(cityList.get(j).getRegion_id());
						provinceCityInfo.setRegion_name(cityList.get(j).getRegion_name());
						provinceList.add(provinceCityInfo);
					}else if(cityList.get(j).getRegion_type()==2){
						CityNameInfo cityNameInfo=new CityNameInfo();
						cityNameInfo.setRegion_id(cityList.get(j).getRegion_id());
						cityNameInfo.setRegion_name(cityList.get(j).getRegion_name());
						cityNameInfo.setParent_id(cityList.get(j).getParent_id());
						cityNameList.add(cityNameInfo);
					}else if(cityList.get(j).getRegion_type()==3){
						CityZoneInfo cityZoneInfo=new CityZoneInfo();
						cityZoneInfo.setRegion_id(cityList.get(j).getRegion_id());
						cityZoneInfo.setRegion_name(cityList.get(j).getRegion_name());
						cityZoneInfo.setParent_id(cityList.get(j).getParent_id());
						cityZoneList.add(cityZoneInfo);
					}
				}
				// The spinner closes only after both loops have finished.
				dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			// Back opens a new address-entry screen and closes this one, rather than only
			// finishing.
			Intent intent=new Intent(this,AddNewAddressActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_sure:
			// Confirm reads the names from the button labels, so an empty label on any of the
			// three blocks the result and shows a toast instead.
			ProvinceName=btnProvince.getText().toString();
			CityName=btnCity.getText().toString();
			ZoneName=btnZone.getText().toString();
			if(ProvinceName.equals("")||CityName.equals("")||ZoneName.equals("")){
				Toast.makeText(this, "请填充完全", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent1=new Intent(this,AddNewAddressActivity.class);
				intent1.putExtra("provinceName", ProvinceName);
				intent1.putExtra("cityName", CityName);
				intent1.putExtra("zoneName", ZoneName);
				intent1.putExtra("provinceId", provinceId);
				intent1.putExtra("cityId", cityId);
				intent1.putExtra("zoneId", zoneId);
				// setResult delivers these extras to the caller when it started this screen for a
				// result.
				setResult(RESULT_OK, intent1);
				finish();
			}
			break;
		case R.id.btn_province:
			createDialog(1);
			break;
		case R.id.btn_city:
			// The city picker needs a chosen province, detected by the province button still
			// showing its prompt text.
			if(btnProvince.getText().toString().equals("请选择省份")){
				Toast.makeText(MyCityActivity.this, "省份为空，请先选择省份！", Toast.LENGTH_SHORT).show();
			}else{
				createDialog(2);
			}
			break;
		case R.id.btn_zone:
			// The zone picker is refused while the city label is empty, which also happens when
			// the chosen province has no cities.
			if(btnCity.getText().toString().equals("")){
				Toast.makeText(MyCityActivity.this, "请先选择相应城市！", Toast.LENGTH_SHORT).show();
			}else{
				createDialog(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adapters of the city and zone pickers, kept as fields so a later province or city choice can
	 * refresh a picker built earlier; both stay null until their dialog first opens.
	 */
	CityNameAdapter adapter1=null;
	CityZoneAdapter adapter2=null;

	public void createDialog(int type){
		ListView lvProvince = null;
		ListView lvCity = null;
		ListView lvZone = null;
		// This local dialog hides the ProgressDialog field of the same name, so the row listeners
		// below close the picker, not the spinner; it is final so they can reach it.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("省份列表选择框");
		if (type == 1) {
			lvProvince=new ListView(this);
		    ProvinceAdapter adapter=new ProvinceAdapter(provinceList);
			lvProvince.setAdapter(adapter);
			lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					pPosition = position;
					// Picking a province clears the zone label and the zone list, so a zone of the
					// previous province is not kept.
					if(btnZone.getText().toString()!=null){
						btnZone.setText("");
						newcityZoneList.clear();
					}
					btnProvince.setText(provinceList.get(position).getRegion_name());
					provinceId=provinceList.get(position).getRegion_id();
					if(newcityNameList.size()>0){
						newcityNameList.clear();
					}
					// Collects the cities whose parent_id equals the chosen province id; e.g.
					// province 5 keeps every city with parent_id 5 in server order, and the first
					// of them fills the city label.
					for(int i=0;i<cityNameList.size();i++){
						int parentId=cityNameList.get(i).getParent_id();
						if(provinceId==parentId){
							newcityNameList.add(cityNameList.get(i));
						}
					}
					btnCity.setText(newcityNameList.isEmpty() ? "" : newcityNameList.get(0).getRegion_name());
					// A city picker opened earlier wraps newcityNameList, so it is told that the
					// list changed.
					if(adapter1!=null){
						adapter1.notifyDataSetChanged();
					}
					dialog.dismiss();
				}
			});
		}else if(type == 2){
			lvCity=new ListView(this);
			// Wraps the shared newcityNameList, so it shows the cities filtered by the last
			// province choice.
			adapter1 = new CityNameAdapter(newcityNameList);
			lvCity.setAdapter(adapter1);
			lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					pPosition = position;
					btnCity.setText(newcityNameList.get(position).getRegion_name());
					cityId=newcityNameList.get(position).getRegion_id();
					if(newcityZoneList.size()>0){
						newcityZoneList.clear();
					}
					// Filters zones by the chosen city id in the same way and preselects the
					// first, setting zoneId to its id, or to 0 when the city has no zones.
					for(int i=0;i<cityZoneList.size();i++){
						int parentId=cityZoneList.get(i).getParent_id();
						if(cityId==parentId){
							newcityZoneList.add(cityZoneList.get(i));
						}
					}
					btnZone.setText(newcityZoneList.isEmpty() ? "" : newcityZoneList.get(0).getRegion_name());
					zoneId=newcityZoneList.isEmpty() ? 0 : newcityZoneList.get(0).getRegion_id();
					if(adapter2!=null){
						adapter2.notifyDataSetChanged();
					}
					dialog.dismiss();
				}
			});
		}else if(type == 3){
			lvZone=new ListView(this);
			lvZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					pPosition = position;
					btnZone.setText(newcityZoneList.get(position).getRegion_name());
					zoneId=newcityZoneList.get(position).getRegion_id();
					Log.e("zoneId", zoneId+"");
					dialog.dismiss();
				}
			});
			// Lists newcityZoneList as filled by the last city choice.
			adapter2=new CityZoneAdapter(newcityZoneList);
			lvZone.setAdapter(adapter2);
		}
		// Shows the list built for the requested type; any type other than 1, 2 or 3 shows no
		// dialog.
		if (type == 1) {
			dialog.setContentView(lvProvince);
			dialog.show();
		}else if(type == 2){
			dialog.setContentView(lvCity);
			dialog.show();
		}else if(type==3){
			dialog.setContentView(lvZone);
			dialog.show();
		}
	}

	/**
	 * Each of the three adapters builds a new TextView per row with the region name, padding 20,
	 * text size 18 and a fixed color, and getItemId returns the position itself.
	 */
	class ProvinceAdapter extends BaseAdapter {
		private List<ProvinceCityInfo> provinceList;
		public ProvinceAdapter(List<ProvinceCityInfo> provinceList) {
			this.provinceList = provinceList;
		}

		@Override
		public int getCount() {
			return provinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView tv=new TextView(MyCityActivity.this);
			tv.setPadding(20, 20, 20, 20);
			tv.setTextSize(18);
			tv.setText(provinceList.get(position).getRegion_name());
			tv.setTextColor(Color.parseColor("#CD661D"));
			return tv;
		}
	}
	/**
	 * Reads the list passed in, which is newcityNameList, so its rows follow the changes made to
	 * that list.
	 */
	class CityNameAdapter extends BaseAdapter {
		private List<CityNameInfo> newcityNameList;
		@Override
		public int getCount() {
			return newcityNameList.size();
		}
		public CityNameAdapter(List<CityNameInfo> newcityNameList) {
			this.newcityNameList = newcityNameList;
		}

		@Override
		public Object getItem(int position) {
			return newcityNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView tv=new TextView(MyCityActivity.this);
			tv.setPadding(20, 20, 20, 20);
			tv.setTextSize(18);
			tv.setText(newcityNameList.get(position).getRegion_name());
			tv.setTextColor(Color.parseColor("#CD661D"));
			return tv;
		}
	}
	/**
	 * Reads the list passed in, which is newcityZoneList, so its rows follow each city choice.
	 */
	class CityZoneAdapter extends BaseAdapter {
		private List<CityZoneInfo> newcityZoneList;
		@Override
		public int getCount() {
			return newcityZoneList.size();
		}
		public CityZoneAdapter(List<CityZoneInfo> newcityZoneList) {
			this.newcityZoneList = newcityZoneList;
		}

		@Override
		public Object getItem(int position) {
			return newcityZoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView tv=new TextView(MyCityActivity.this);
			tv.setPadding(20, 20, 20, 20);
			tv.setTextSize(18);
			tv.setText(newcityZoneList.get(position).getRegion_name());
			tv.setTextColor(Color.parseColor("#CD661D"));
			return tv;
		}
	}
}
