/*
 * Logs in with the username and password carried by the start intent, and records the result in
 * the shared MyApplication object. The request goes through NetworkApi.login. On a server success
 * the returned user_id is stored on the current user, the application is marked logged in and the
 * service stops itself. On an error the application's login parameters are cleared and set up
 * again.
 */
package com.pelreren.aishangmei.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelreren.aishangmei.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends Service{

    private String username = null;
    private String password = null;
    private String user_id = null; 

    private MyApplication application;
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Reached through the default onStartCommand, which calls this method; either extra is
        // null if the starter did not put it in the intent.
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        
        application = (MyApplication) this.getApplication();
        
        NetworkApi.login(username, password, 0, new NetworkListener() {
			
        	@Override
        	public void onError(int id, int code, String msg) {
        		application.clearLoginParams();
        		application.initLoginParams();
        		Log.e("LoginService", msg);
        	}
        	@Override
        	public void onDao(int id, JSONObject data) {
        		JSONObject groupJson;
        		if(data != null) {
					try {
						groupJson = data.getJSONObject("val");
						user_id = groupJson.getString("user_id");
						application.getCurrentUser().setId(user_id);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("LoginService", e.getMessage());
					}
				}
        	}
        	@Override
        	public void onComplete(int id) {
        		// Delivered through NetworkHttp's handler, so it runs only after onDao has
        		// returned.
        		application.setLogin(true);
        		Log.e("LoginService", "onComplete");
        		LoginService.this.stopSelf();
        	}
        });
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
