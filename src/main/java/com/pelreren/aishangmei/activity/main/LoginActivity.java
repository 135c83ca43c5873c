/*
 * Signs a user in with an account and password, or through QQ or Sina Weibo via ShareSDK, and then
 * fetches the cart so the app knows how many items it holds. Server replies arrive through the
 * NetworkListener callbacks: onDao stores the returned user id, onComplete then requests the cart
 * list, and the cart reply posts message 2 to handler, which marks the application logged in and
 * closes the screen. Third-party sign-in runs through the PlatformActionListener callbacks, which
 * copy the platform identity into User's static fields and post message 12 so that completeLogin
 * sends it to the server. The dialog field and the isOtherLogin flag are shared by these paths to
 * show and clear the loading state.
 */
package com.pelreren.aishangmei.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.aishangwo.R;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.MyDialog;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkHttp;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.NetworkParameters;
import com.pelreren.aishangmei.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, NetworkListener, Handler.Callback, PlatformActionListener {
	
	/**
	 * Every request from this screen goes to this one endpoint, and the "fun" parameter selects
	 * the server action.
	 */
	public final static String usingUrl="http://api.shop.example/mapi.php";
	public final static String HTTPMETHOD_POST="POST";
	public final static String HTTPMETHOD_GET="GET";
	/**
	 * Request ids are passed to the network calls and handed back to the callbacks, which use them
	 * to tell the replies apart.
	 */
	private final static int NETWORK_LOGIN = 1;
    private final static int NETWORK_CART_LIST = 2;
	public static final int COLLECT = 34;
	public static final int OTHER_LOGIN = 35;
	private EditText accountEdt;
	private EditText pwdEdt;
	private Button loginBtn;
	private Button forgetPwdBtn;
	private String account;
	private String pwd;
	private MyApplication application;
	private User user;
	/**
	 * The value "bound" makes the password login also bind the third-party identity held in User.
	 * It is cleared in onPause and read again from the intent in onStart.
	 */
	private String bound;
	private TextView register_text;
	/**
	 * These are static, so the last third-party identity outlives this activity instance. onError
	 * relies on platformID being non-null to decide that a failed OTHER_LOGIN goes to
	 * OtherLoginActivity.
	 */
	private static String platformName="";
	private static String platformID;
	private static String platformType;
	private LinearLayout sinaLoginBtn;
	private LinearLayout qqLoginBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before getPlatformList below, which reads the platforms it
		// registered.
		ShareSDK.initSDK(getApplicationContext());
		setContentView(R.layout.activity_login);
		initView();
		platformList=ShareSDK.getPlatformList();
		for (Platform p : platformList) {
			String name = p.getName();
			Log.e("onCreate-platforms", name);
			// Only built-in platforms that Tool.canGetUserInfo accepts are kept in platforms,
			// while qqLogin and sinaLogin search the full platformList.
			if(!(p instanceof CustomPlatform)){
					if (Tool.canGetUserInfo(p.getContext(), name)) {
						platforms.add(p);
					}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		bound=getIntent().getStringExtra("bound");
		if(bound==null){
			bound="";
		}
		application=(MyApplication) getApplication();
		user=application.getCurrentUser();
		// isOtherLogin was set before leaving for third-party authorization, so on return a fresh
		// loading dialog covers the pending server call. Any earlier dialog is dismissed first so
		// that only one shows.
		if(isOtherLogin ==true){
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			dialog=new MyDialog().createLoadingDialog(this, "");
			dialog.show();
			isOtherLogin=false;
		}
		// A user who is already logged in never sees this screen; it closes at once.
		if(application.isLogin()){
			finish();
		}
	}
	private void initView(){
		accountEdt=(EditText) findViewById(R.id.account);
		pwdEdt=(EditText) findViewById(R.id.pwd);
		loginBtn=(Button) findViewById(R.id.login);
		register_text=(TextView) findViewById(R.id.register_text);
		register_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdBtn=(Button) findViewById(R.id.forget_pwd);
		forgetPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		sinaLoginBtn=(LinearLayout) findViewById(R.id.sina_login);
		qqLoginBtn=(LinearLayout) findViewById(R.id.qq_login);
		loginBtn.setOnClickListener(this);
		forgetPwdBtn.setOnClickListener(this);
		sinaLoginBtn.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		// Back returns result code 0 without the intent, whereas the success path in handler
		// returns 0 together with getIntent().
		findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
			
		});
		findViewById(R.id.register_bt).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login:
			login();
			break;
		case R.id.forget_pwd:
			Intent intent = new Intent(this, FindPwdMobileActivity.class);
			startActivity(intent);
			break;
			
		case R.id.sina_login:
			sinaLogin();
			break;
		case R.id.qq_login:
			qqLogin();
			break;
		case R.id.register_bt:
			Intent intent_1 = new Intent(this, RegisterActivity.class);
			startActivity(intent_1);
			break;
		}
	}


	/**
	 * showUser(null) asks the SDK to authorize and fetch the current user. The outcome comes back
	 * to this activity through onComplete, onError or onCancel.
	 */
	private void qqLogin(){
		isOtherLogin=true;
		for (Platform p : platformList) {
			String name = p.getName();
			Log.e("platforms", name);
			if ("QQ".equals(name)) {
				p.setPlatformActionListener(this);
				p.showUser(null);
			}
		}
	}
	private void sinaLogin(){
		isOtherLogin=true;
		for (Platform p : platformList) {
			String name = p.getName();
			Log.e("platforms", name);
			if ("SinaWeibo".equals(name)) {
				p.setPlatformActionListener(this);
				p.showUser(null);
			}
		}
	}
	/**
	 * Runs after third-party authorization and sends the type, id and name that
	 * onComplete(Platform, ...) stored in User. The reply comes back under id OTHER_LOGIN.
	 */
	protected void completeLogin() {
		NetworkParameters params=new NetworkParameters();
		params.add("fun", "user_login_sdk");
		params.add("type", User.getPlatformType());
		params.add("user_id", User.getPlatformID());
		params.add("name", User.getPlatformName());
		NetworkHttp.request(usingUrl, params, HTTPMETHOD_GET, this, OTHER_LOGIN);
	}

	private void login(){
		// Both fields are trimmed before checking, so "  abc123 " counts as six characters.
		account=accountEdt.getText().toString().trim();
		pwd=pwdEdt.getText().toString().trim();
		if(account.equals("")){
			Toast.makeText(getApplicationContext(), "亲，用户名不能为空", Toast.LENGTH_SHORT).show();
		}else if(pwd.equals("")){
			Toast.makeText(getApplicationContext(), "亲，请输入6—12位新密码", Toast.LENGTH_SHORT).show();
		}else if(pwd.length()<6 || pwd.length()>12){
			Toast.makeText(getApplicationContext(), "亲，密码长度不正确(6—12位)", Toast.LENGTH_SHORT).show();
		}else{
			dialog=new MyDialog().createLoadingDialog(this, "");
			dialog.show();
			// In binding mode the credentials are posted together with the stored platform
			// identity. Otherwise NetworkApi.login sends a plain login.
			if(bound.equals("bound")){
				NetworkParameters params=new NetworkParameters();
				params.add("fun", "user_login");
				params.add("username", account);
				params.add("password", pwd);
				params.add("type", User.getPlatformType());
				params.add("user_id", User.getPlatformID());
				params.add("name", User.getPlatformName());
				NetworkHttp.request(usingUrl, params, HTTPMETHOD_POST, this, NETWORK_LOGIN);
			}else{
				NetworkApi.login(account, pwd, NETWORK_LOGIN, this);			
			}
			}
		}
	Dialog dialog;

    /**
     * Message codes are: 0 shows msg.obj, 4 and 9 clear the loading state after an SDK error or
     * cancel, 12 starts the server third-party login, 2 finishes a successful login, and 5 opens
     * OtherLoginActivity. The handler is built without a looper argument, so it is tied to the
     * main thread that constructs the activity, and SDK callbacks hand their UI work to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 4:
        		isOtherLogin=false;
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                Toast.makeText(getApplicationContext(), "onError", Toast.LENGTH_LONG).show();
                break;      
            case 9:
        		isOtherLogin=false;
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                Toast.makeText(getApplicationContext(), "onCancel", Toast.LENGTH_LONG).show();
                break;
            case 12:
                completeLogin();
                break;   
            case 2:
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if(bound.equals("bound")){
                	 Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                }
                // buyNum was set from the cart reply in onDao before this message was posted.
                application.setLogin(true);
                application.setBuyNum(buyNum);
                setResult(0,getIntent());
                finish();
                break;
            case 5:
        		Intent intent = new Intent();
    			intent.setClass(getApplicationContext(),
    					OtherLoginActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.to_left_in, R.anim.to_left_out);
    			finish();
            	break;
            }
        }
    };

	@Override
	public boolean handleMessage(android.os.Message msg) {
		return false;
	}
	boolean isOtherLogin=false;
	@Override
	public void onError(int id, int code, String msg) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// A failed third-party login with a known platform id leads to OtherLoginActivity through
		// message 5. Every other failure shows the server's message.
		if(id==OTHER_LOGIN){
			if(platformID!=null){
				handler.sendEmptyMessage(5);
			}else{
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
		}
		isOtherLogin=false; 
	}

	@Override
	public void onDao(int id, JSONObject data) {
		// user_id is read from the "val" object. A missing or blank id leaves user unchanged, and
		// a JSONException is only printed.
		if (id == NETWORK_LOGIN) {
			try {
				String user_id = data.getJSONObject("val").optString("user_id");
				if (user_id != null && !user_id.trim().equals("")) {
					if(user==null){
						user=application.getCurrentUser();
					}
					user.setId(user_id);
					// The account and password are stored on User only for password logins; the
					// OTHER_LOGIN branch below stores just the id.
					User.setAccount(account);
					User.setPwd(pwd);
					application.setUser(user);
					application.saveLoginParams();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (id == OTHER_LOGIN) {
			try {
				String user_id = data.getJSONObject("val").optString("user_id");
				if (user_id != null && !user_id.trim().equals("")) {
					if(user==null){
						user=application.getCurrentUser();
					}
					user.setId(user_id);
					application.setUser(user);
					application.saveLoginParams();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        // buyNum is the number of entries in the "val" array, so three cart rows give 3.
        if(id==NETWORK_CART_LIST){   
        	JSONArray val=data.optJSONArray("val");
        	buyNum=val.length();
            handler.sendEmptyMessage(2);
        }
	}
	private int buyNum=0;
	@Override
	public void onComplete(int id) {
        // This runs after onDao for the same id, so user.getId() holds the server id. parseInt
        // needs it to be a decimal string such as "1024".
        if(id == NETWORK_LOGIN ||id==OTHER_LOGIN){
        	NetworkApi.getCartGoodsList(Integer.parseInt(user.getId()), this, NETWORK_CART_LIST);
        }
        // Message 2 is also posted here, so success can be reached from either onDao or this
        // callback for the cart request.
        if(id==NETWORK_CART_LIST){
            handler.sendEmptyMessage(2);
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		bound="";
	}
	private ArrayList<Platform> platforms = new ArrayList<Platform>();
	private Platform[] platformList;

	@Override
	public void onCancel(Platform platform, int action) {
		Log.e("onCancel", action + "");
		handler.sendEmptyMessage(9);
		// removeAccount clears the platform's stored authorization, so the next tap asks the user
		// again.
		platform.removeAccount();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Log.e("onComplete="+platform.getName(), "HashMap="+res.toString());
		Log.e("onComplete="+platform.getName(), "openID="+platform.getDb().getUserId());
		// Remember the third-party identity for the SDK login request
		platformID = platform.getDb().getUserId();
		platformName=platform.getDb().getUserName();
		User.setPlatformID(platformID);
		User.setPlatformName(platformName);
		// Platform names are mapped to the server's type strings: "QQ" becomes "qq", "SinaWeibo"
		// becomes "weibo", and any other name passes through unchanged.
		if("QQ".equals(platform.getName())){
		platformType="qq";
		}else if("SinaWeibo".equals(platform.getName())){
			platformType="weibo";
		}else{
			platformType=platform.getName();
		}
		User.setPlatformType(platformType);
		application.setUser(user);
		Message message=new Message();
		message.what=12;
		message.obj=platform;
		// completeLogin is reached through handler as message 12 rather than being called directly
		// from this SDK callback.
		handler.sendMessage(message);
		platform.removeAccount();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.e("onError", action + "");
		Log.e("onError", t.toString() + "");
		handler.sendEmptyMessage(4);
		platform.removeAccount();
	}
}
