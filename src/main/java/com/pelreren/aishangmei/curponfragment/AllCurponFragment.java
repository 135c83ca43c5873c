/*
 * Shows the user's coupons in an expandable list, fetched from the favourable endpoint, optionally
 * filtered by one state. onCreateView sends the request, then builds the lists, the adapter and a
 * progress dialog. The asynchronous callback fills allCurponList from the JSON "val" array, gives
 * each coupon its own brand and category lists, refreshes the adapter and dismisses the dialog. A
 * failed request or failed parsing ends the same way: the dialog is dismissed and a short toast
 * appears while the fragment is attached.
 */
package com.pelreren.aishangmei.curponfragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.adapter.MyCurponAdapter;
import com.pelreren.aishangmei.beans.AllCurpon;
import com.pelreren.aishangmei.beans.MyBrand;
import com.pelreren.aishangmei.beans.MyCateGory;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.CustomGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCurponFragment extends Fragment{
/**
 * The %s takes the user id; for example, id 42 with state "used" gives ...user_id=42&state=used,
 * and a null state leaves the query ending at the id.
 */
private static final String URL_CURPON = "http://app1.mall.example/mapi.php?fun=favourable&user_id=%s";

	private ExpandableListView lvAllCurpon;

	private MyCurponAdapter adapter;
	//首先访问网络请求数据
	private HttpUtils httpUtils;
	
	/**
	 * Read once, when this fragment object is built, from the shared User instance; an id set
	 * afterwards is not seen by this fragment.
	 */
	private String  User_Id = User.getInstance().getId();
	
	//正在加载中请稍候
	private ProgressDialog dialog;
	
	private List<AllCurpon> allCurponList =new ArrayList<AllCurpon>();

	private CustomGridView customGridView;
	
	private List<MyBrand> myBrandList =new ArrayList<MyBrand>();
	
	private List<MyCateGory> myCategoryList = new ArrayList<MyCateGory>();
	
	/**
	 * The state favourable is asked for ("unused", "used" or "expired"); null, for this tab, asks
	 * for every coupon.
	 */
	private final String state;
	
	/**
	 * Android recreates fragments through a public no-argument constructor; this one gives the
	 * all-coupons tab, with no state filter.
	 */
	public AllCurponFragment() {
		this(null);
	}
	
	/** For the state tabs (Never, Used, Beyond): the same list, for coupons in one state. */
	protected AllCurponFragment(String state) {
		this.state = state;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_allcurpon, container, false);
		
		//网络请求数据
		httpUtils = new HttpUtils();
		// The request goes out before the lists, the adapter and the dialog below exist; its
		// callbacks use them, so they depend on running after this method has set them.
		initLoadData();
		
		// These replace the field lists; allCurponList is the instance handed to the adapter and
		// later filled by onSuccess, while the brand and category lists handed over stay empty
		// here.
		allCurponList = new ArrayList<AllCurpon>();
		myBrandList = new ArrayList<MyBrand>();
		myCategoryList = new ArrayList<MyCateGory>();
		lvAllCurpon = (ExpandableListView) view.findViewById(R.id.lv_mycurpon);
		
		
		adapter = new MyCurponAdapter(getActivity(), allCurponList,myBrandList,myCategoryList);
	

		
		
		
		
		lvAllCurpon.setAdapter(adapter);
		//进度条
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("温馨提示");
		dialog.setMessage("正在加载中，请稍候");
		//设置进度条为不确定模式
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// With touches outside ignored, the dialog closes only through dismiss, after the answer
		// has been shown or has failed.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return view;
	}
	
	
	
	

		

	
	
	private void initLoadData() {
		
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_CURPON, User_Id) + (state == null ? "" : "&state=" + state), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				// getActivity returns null once the fragment is detached, and a toast needs a
				// context.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.e("result", result);
				JSONObject jsonObject;
				try {
					// Any missing key or wrong type throws JSONException and aborts the rest.
					// Coupons already added stay in the list and are shown, and the failure is
					// told as a failed request is.
					jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("val");
					// An empty "val" array adds nothing, so the list stays empty and the dialog is
					// simply dismissed.
					for (int i = 0; i < array.length(); i++) {
						AllCurpon allCurpon = new AllCurpon();
						
						// Fresh lists for each coupon, so no two coupons share brand or category
						// entries.
						List<MyBrand> myBList = new ArrayList<MyBrand>();
						List<MyCateGory> myCList = new ArrayList<MyCateGory>();
						JSONObject obj = array.getJSONObject(i);
						//favourable
						allCurpon.setId(obj.getInt("id"));
						allCurpon.setName(obj.getString("name"));
						allCurpon.setType(obj.getInt("type"));
						allCurpon.setOutmoney((float)obj.getDouble("outmoney"));
						allCurpon.setMoney((float)obj.getDouble("money"));
						allCurpon.setBegin_time(obj.getInt("begin_time"));
						allCurpon.setEnd_time(obj.getInt("end_time"));
						
						JSONArray arrayBrand = obj.getJSONArray("brand_list");
						
						for (int j = 0; j < arrayBrand.length(); j++) {
							JSONObject brandObj = arrayBrand.getJSONObject(j);
							MyBrand myBrand = new MyBrand();
							myBrand.setBrand_name(brandObj.getString("brand_name"));
							
							myBList.add(myBrand);
						}
						
						allCurpon.setBrandList(myBList);
						
						JSONArray arrayCate = obj.getJSONArray("category_list");
						
						for (int k = 0; k < arrayCate.length(); k++) {
							MyCateGory myCateGory = new MyCateGory();
							JSONObject cateObj = arrayCate.getJSONObject(k);
							myCateGory.setCat_name(cateObj.getString("cat_name"));
							
							myCList.add(myCateGory);
						}
						allCurpon.setCategoryList(myCList);
						
						allCurponList.add(allCurpon);
					}
					
					// Passes the same list the adapter already holds, then refreshes the view.
					adapter.setGroupList(allCurponList);
					
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Refreshes first so coupons parsed before the error are shown; onFailure then
					// dismisses the dialog and toasts, reading neither of its null arguments.
					adapter.notifyDataSetChanged();
					onFailure(null, null);
				}
				
			}
		});
		
	}

	
}
