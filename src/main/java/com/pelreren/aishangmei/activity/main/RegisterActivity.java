/*
 * Runs the registration screen. The user can request a verification code for a phone or email
 * account, register with a password, or sign in through QQ or Sina Weibo via ShareSDK. Clicks
 * start a worker thread (ACrunnable) that checks the account format and posts message codes to
 * handler, which sends the network requests. Network results come back through onDao, which parses
 * and stores the user, and then onComplete, which fetches the cart list and finishes the screen.
 * The fields account, isGetCode, isOther, dialog and the static platform fields are shared across
 * these steps, so their order matters.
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

/**
 * 注册页
 */
public class RegisterActivity extends Activity implements View.OnClickListener, NetworkListener,
		PlatformActionListener {
	/**
	 * Request ids passed to NetworkHttp/NetworkApi and handed back to onDao, onComplete and
	 * onError to tell which request ended; they must stay distinct from OTHER_LOGIN and GET_CODE.
	 */
	private final static int NETWORK_REGISTER = 1;
	private static final int NETWORK_CART_LIST = 2;
	/*** 请求方法--GET */
	public static final String HTTPMETHOD_GET = "GET";
	/*** 请求方法--POST */
	public static final String HTTPMETHOD_POST = "POST";
	/*** 请求主地址 */
	public static final String usingUrl = "http://www.shop-api.example/mapi.php";
	/** 获得第三方信息 */
	public static final int OTHER_LOGIN = 35;
	/**
	 * Id of the verification-code request; both onComplete and onError clear isGetCode when it
	 * ends.
	 */
	public static final int GET_CODE = 36;
	/**
	 * Static, so the platform identity outlives this activity instance; a non-null platformID
	 * changes how an OTHER_LOGIN error is handled.
	 */
	private static String platformID;
	private static String platformType;
	private static String platformName = "";

	private EditText accountEdit;
	private EditText pwdEdt;
	private EditText repeatPwdEdit;
	private Button registerBtn;
	private EditText msg_code;
	private LinearLayout sinaLoginBtn;
	private LinearLayout qqLoginBtn;
	private TextView login_text;
	/**
	 * The verification code as typed, lowercased, so letter case does not affect the check.
	 */
	private String localCode;

	private Platform[] platformList;
	private ArrayList<Platform> platforms = new ArrayList<Platform>();
	private User user;
	/**
	 * Cart item count taken from the cart-list response in onDao and passed to the application in
	 * handler case 2.
	 */
	private int buyNum = 0;
	private MyApplication application;
	/**
	 * The one loading-dialog reference; each new dialog overwrites it, so code dismisses through
	 * whichever instance is current.
	 */
	Dialog dialog;
	/**
	 * Set when a third-party login starts; onStart uses it to show a loading dialog on return from
	 * the platform's screens, and messages 4 and 9 clear it.
	 */
	boolean isOtherLogin = false;
	/**
	 * Chooses ACrunnable's branch: true sends a code, false checks the account and goes on to
	 * registration.
	 */
	boolean isGetCode = false;
	/**
	 * Set by either third-party login and not cleared here; onComplete uses it to choose how the
	 * screen closes.
	 */
	boolean isOther = false;
	/**
	 * The value "bound" means registering should also link the platform identity held in User's
	 * static fields.
	 */
	private String bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		platformList = ShareSDK.getPlatformList();
		// Keeps only non-custom platforms that Tool.canGetUserInfo accepts in the platforms list.
		for (Platform p : platformList) {
			String name = p.getName();
			Log.e("onCreate-platforms", name);
			boolean isCustomize = p instanceof CustomPlatform;
			if (isCustomize || !Tool.canGetUserInfo(p.getContext(), name)) {
				continue;
			}
			platforms.add(p);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart, so it is re-read on every return to the screen; null becomes "" so
		// later bound.equals calls do not throw.
		bound = getIntent().getStringExtra("bound");
		if (bound == null) {
			bound = "";
		}
		application = (MyApplication) getApplication();
		user = application.getCurrentUser();
		// Platform authorization leaves this screen; on return the dialog covers the wait for the
		// server login started from message 12.
		if (isOtherLogin) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new MyDialog().createLoadingDialog(this, "");
			dialog.show();
			isOtherLogin = false;
		}
	}

	/** 初始化 */
	private void initView() {
		accountEdit = (EditText) findViewById(R.id.account);
		pwdEdt = (EditText) findViewById(R.id.pwd1);
		repeatPwdEdit = (EditText) findViewById(R.id.pwd2);
		msg_code = (EditText) findViewById(R.id.msg_code);
		login_text = (TextView) findViewById(R.id.login_text);
		login_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerBtn = (Button) findViewById(R.id.register);
		sinaLoginBtn = (LinearLayout) findViewById(R.id.sina_login);
		qqLoginBtn = (LinearLayout) findViewById(R.id.qq_login);
		findViewById(R.id.get_code).setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		sinaLoginBtn.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// 登陆
		findViewById(R.id.register_login_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_login:
			sinaLogin();
			break;
		case R.id.qq_login:
			qqLogin();
			break;
		case R.id.get_code:
			// The dialog is shown before validation; each failure path in getCode, isAccount and
			// handler case 13 dismisses it.
			dialog = new MyDialog().createLoadingDialog(this, "");
			dialog.show();
			getCode();
			break;
		case R.id.register: // 注册
			dialog = new MyDialog().createLoadingDialog(this, "");
			dialog.show();
			isAccount();
			break;
		default:
			break;
		}
	}

	String account;

	// 获得验证码
	private void getCode() {
		// Stored in a field so that ACrunnable, register and handler cases 15/16 all read the same
		// account.
		account = accountEdit.getText().toString().trim();
		if (account.equals("")) {// 当号码为空时
			dialog.dismiss();
			Toast.makeText(this, "亲，用户名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Set before the thread starts so ACrunnable takes the send-code branch.
			isGetCode = true;
			new Thread(ACrunnable).start();
		}
	}

	// 判断是否邮箱或者手机号
	private void isAccount() {

		account = accountEdit.getText().toString().trim();
		if (account.equals("")) {// 当号码为空时
			dialog.dismiss();
			Toast.makeText(this, "亲，用户名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(ACrunnable).start();

		}
	}

	/**
	 * Checks the account off the main thread and only posts message codes, so all UI work happens
	 * in handler. For example, a phone-form account from the register button posts 14, which calls
	 * register(). An email account from the code button posts 15, which sends reg_sendemail. A
	 * value that is neither phone nor email posts 13.
	 */
	Runnable ACrunnable = new Runnable() {

		@Override
		public void run() {
			if (!isGetCode) {
				if (Tool.isMobileNO(account)) {
					handler.sendEmptyMessage(14);
				} else if (Tool.isEmail(account)) {
					handler.sendEmptyMessage(14);

				} else {
					handler.sendEmptyMessage(13);
				}
			} else {
				if (Tool.isMobileNO(account)) {
					// Cleared before posting so the next run validates for registration unless
					// getCode sets it again.
					isGetCode = false;
					handler.sendEmptyMessage(16);
				} else if (Tool.isEmail(account)) {
					isGetCode = false;
					handler.sendEmptyMessage(15);
				} else {

					isGetCode = false;
					handler.sendEmptyMessage(13);
				}
			}
		}
	};

	/** 注册 */
	private void register() {
		String pwd = pwdEdt.getText().toString().trim();
		String repeatPwd = repeatPwdEdit.getText().toString().trim();
		localCode = msg_code.getText().toString().toLowerCase().trim();
		// Checks run in order: code empty, password empty, length outside 6–12 inclusive, then a
		// mismatch with the repeat. For example, "abc12" has length 5 and gets the length toast.
		// The dialog from case 14 is already dismissed, and a new one is shown only when all
		// checks pass.
		if (localCode.equals("")) {
			Toast.makeText(getApplicationContext(), "亲，验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(pwd)) {
			Toast.makeText(getApplicationContext(), "亲，请输入6—12位新密码", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6 || pwd.length() > 12) {
			Toast.makeText(getApplicationContext(), "亲，密码长度不正确(6—12位)", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(repeatPwd)) {
			Toast.makeText(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new MyDialog().createLoadingDialog(this, "");
			dialog.show();
			NetworkParameters params = new NetworkParameters();
			params.add("fun", "register");
			params.add("username", this.account);
			params.add("password", pwd);
			// For binding, adds the platform type, id and name that onComplete(Platform) saved
			// into User.
			if (bound.equals("bound")) {
				params.add("type", User.getPlatformType());
				params.add("user_id", User.getPlatformID());
				params.add("name", User.getPlatformName());
			}
			params.add("code", localCode);
			NetworkHttp.request(NetworkApi.usingUrl, params, HTTPMETHOD_POST, this, NETWORK_REGISTER);
		}
	}

	/** qq登陆 */
	private void qqLogin() {
		isOtherLogin = true;
		isOther = true;
		// showUser(null) starts the platform's authorization and user-info fetch; the result
		// arrives at this class's PlatformActionListener methods.
		for (Platform p : platformList) {
			String name = p.getName();
			Log.e("platforms", name);
			if ("QQ".equals(name)) {
				p.setPlatformActionListener(this);
				p.showUser(null);
			}
		}
	}

	/** 新浪登陆 */
	private void sinaLogin() {
		isOtherLogin = true;
		isOther = true;
		for (Platform p : platformList) {
			String name = p.getName();
			Log.e("platforms", name);
			if ("SinaWeibo".equals(name)) {
				p.setPlatformActionListener(this);
				p.showUser(null);
			}
		}
	}

	/*
	 * 第三方登陆完成
	 */
	protected void completeLogin() {
		// Sends the platform identity that onComplete(Platform) saved into User as a GET to
		// usingUrl, tagged OTHER_LOGIN.
		NetworkParameters params = new NetworkParameters();
		params.add("fun", "user_login_sdk");
		params.add("type", User.getPlatformType());
		params.add("user_id", User.getPlatformID());
		params.add("name", User.getPlatformName());
		NetworkHttp.request(usingUrl, params, HTTPMETHOD_GET, this, OTHER_LOGIN);
	}

	@Override
	public void onError(int id, int errorType, String errorObject) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// When the server login fails after a platform has authorized (platformID set), message 5
		// opens OtherLoginActivity instead of showing the error.
		if (id == OTHER_LOGIN) {
			if (platformID != null) {
				handler.sendEmptyMessage(5);
			} else {
				Toast.makeText(this, errorObject, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, errorObject, Toast.LENGTH_LONG).show();
		}
		// Clears the flag so a failed code request does not leave the next ACrunnable run on the
		// send-code branch.
		if (id == GET_CODE) {
			isGetCode = false;
		}

	}

	@Override
	public void onDao(int id, JSONObject result) {
		// Only a non-blank val.user_id updates and saves the user; a registration also stores the
		// account and password. A missing "val" throws JSONException, which is logged, and the
		// user stays unchanged.
		if (id == OTHER_LOGIN || id == NETWORK_REGISTER) {
			try {
				JSONObject val = result.getJSONObject("val");
				String user_id = val.optString("user_id");
				if (user_id != null && !user_id.trim().equals("")) {
					if (user == null) {
						user = application.getCurrentUser();
					}
					user.setId(user_id);
					if (id == NETWORK_REGISTER) {
						User.setAccount(account);
						User.setPwd(pwdEdt.getText().toString().trim());
					}
					application.setUser(user);
					application.saveLoginParams();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (id == NETWORK_CART_LIST) {
			JSONArray val = result.optJSONArray("val");
			buyNum = val.length();
		}
	}

	@Override
	public void onComplete(int id) {
		// Chains requests: login or register success fetches the cart using user.getId() parsed as
		// an int, and completing that fetch posts message 2 and closes the screen. For example,
		// with bound "bound" and isOther false, it shows the bind-success toast and opens
		// LoginActivity. Without "bound" it shows the register-success toast. A third-party login
		// just finishes.
		if (id == OTHER_LOGIN || id == NETWORK_REGISTER) {
			NetworkApi.getCartGoodsList(Integer.parseInt(user.getId()), this, NETWORK_CART_LIST);
		}
		if (id == NETWORK_CART_LIST) {
			handler.sendEmptyMessage(2);
			if (bound.equals("bound") && !isOther) {
				Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else if (!isOther) {
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				finish();
			}

		}
		if (id == GET_CODE) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			isGetCode = false;
		}

	}

	/**
	 * Created in a field initializer with no looper argument, so it runs on the thread that built
	 * the activity; every message code above arrives here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				application.setLogin(true);
				application.setBuyNum(buyNum);
				break;
			case 4: // Error
				isOtherLogin = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "onError", Toast.LENGTH_LONG).show();
				break;
			case 5: // 绑定
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), OtherLoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.to_left_in, R.anim.to_left_out);
				finish();
				break;
			case 9:
				isOtherLogin = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "onCancel", Toast.LENGTH_LONG).show();
				break;
			case 12:
				// Posting 12 moves the server login out of the platform callback and into this
				// handler.
				completeLogin();
				break;
			case 13: // 用户名不匹配的方式
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.e("ACrunnable", "14");
				Toast.makeText(RegisterActivity.this, "亲，手机或邮箱格式不正确", Toast.LENGTH_SHORT).show();
				break;
			case 14:// 用户名符合邮箱或者手机号的方式
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				register();
				break;
			case 15:// 用户名符合邮箱的方式
				// The code request's result comes back as GET_CODE in onComplete or onError.
				NetworkParameters params = new NetworkParameters();
				params.add("fun", "reg_sendemail");
				params.add("email", account);
				NetworkApi.networkRequest(params, GET_CODE, RegisterActivity.this);
				break;
			case 16:// 用户名符合手机号的方式
				NetworkParameters params2 = new NetworkParameters();
				params2.add("fun", "reg_sendsms");
				params2.add("phone", account);
				NetworkApi.networkRequest(params2, GET_CODE, RegisterActivity.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCancel(final Platform platform, int action) {
		Log.e("onCancel", action + "");
		handler.sendEmptyMessage(9);
		platform.removeAccount();
	}

	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		Log.e("onComplete=" + platform.getName(), "HashMap=" + res.toString());
		Log.e("onComplete=" + platform.getName(), "openID=" + platform.getDb().getUserId());
		// Saves the platform user id and name both in this class's static fields and in User's
		// static fields, which completeLogin and register read later.
		platformID = platform.getDb().getUserId();
		platformName = platform.getDb().getUserName();
		User.setPlatformID(platformID);
		User.setPlatformName(platformName);
		// Maps QQ to "qq" and SinaWeibo to "weibo"; any other platform sends its raw name as the
		// type.
		if ("QQ".equals(platform.getName())) {
			platformType = "qq";
		} else if ("SinaWeibo".equals(platform.getName())) {
			platformType = "weibo";
		} else {
			platformType = platform.getName();
		}
		User.setPlatformType(platformType);
		application.setUser(user);
		Message message = new Message();
		message.what = 12;
		message.obj = platform;
		handler.sendMessage(message);
		// Called after posting so the platform does not keep this authorization for the next login
		// attempt.
		platform.removeAccount();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.e("onError", action + "");
		Log.e("onError", t.toString() + "");
		// Message 4 clears isOtherLogin, dismisses the dialog and shows a toast;
		// platform.removeAccount() also runs, as in onCancel.
		handler.sendEmptyMessage(4);
		platform.removeAccount();
	}
}
