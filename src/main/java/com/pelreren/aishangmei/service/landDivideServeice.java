/*
 * Fetches the region list once per start command and parses it into CityInfo objects. It hands the
 * list to MyApplication and then stops itself, whether the request succeeds or fails. onBind
 * returns null, so the service is driven through start commands.
 */
package com.pelreren.aishangmei.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.mytestbean.CityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台加载省市区数据，保存到MyApplication后停止
 */
public class landDivideServeice extends Service {
	private static final String URL_City = "http://www.shop.example/mapi.php?fun=region";
	private HttpUtils httpUtils;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		httpUtils = new HttpUtils();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initLoadData();
		// With START_NOT_STICKY, the service is not restarted to retry the load if its process is
		// killed.
		return START_NOT_STICKY;
	}

	private void initLoadData() {
		httpUtils.send(HttpRequest.HttpMethod.GET, URL_City, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("landDivideServeice", msg + "");
				stopSelf();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resuString = responseInfo.result;
				List<CityInfo> cityList = new ArrayList<CityInfo>();
				try {
					// Expects an object whose "val" array holds objects with region_id,
					// region_name, parent_id and region_type. A missing key or non-JSON text
					// throws here, and then no list is stored.
					JSONArray array = (new JSONObject(resuString)).getJSONArray("val");
					for (int i = 0; i < array.length(); i++) {
						CityInfo cityInfo = new CityInfo();
						JSONObject obj = array.getJSONObject(i);
						cityInfo.setRegion_id(obj.getInt("region_id"));
						cityInfo.setRegion_name(obj.getString("region_name"));
						cityInfo.setParent_id(obj.getInt("parent_id"));
						cityInfo.setRegion_type(obj.getInt("region_type"));
						cityList.add(cityInfo);
					}
					// The list is handed over only after every entry has parsed, so a partial list
					// is never stored.
					MyApplication.setList(cityList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after the parse either succeeds or fails, so the service ends either
				// way.
				stopSelf();
			}
		});
	}
}
