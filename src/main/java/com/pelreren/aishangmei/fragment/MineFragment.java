/*
 * Shows the account tab: a login prompt when signed out, or a profile panel with name, balance and
 * avatar when signed in. On each start it reads the login flag from MyApplication and, if set,
 * loads the profile with a GET request. Menu clicks open a feature activity when signed in and
 * LoginActivity otherwise. A new avatar goes gallery or camera → crop → saved to head.jpg → POSTed
 * as Base64, along with the email, birthday and mobile held in static fields from the last profile
 * load. Inline login goes through NetworkApi, and its results come back through the
 * NetworkListener callbacks here.
 */
package com.pelreren.aishangmei.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.Status;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.CircleImageView;
import com.pelreren.aishangmei.customviews.SelectPicPopupWindow;
import com.pelreren.aishangmei.mytestbean.MyUser;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.landDivideServeice;
import com.pelreren.aishangmei.tools.BitMapToBase64;
import com.pelreren.aishangmei.ui.CurponActivity;
import com.pelreren.aishangmei.ui.MyCollectionActivity;
import com.pelreren.aishangmei.ui.MyOrderActivity;
import com.pelreren.aishangmei.ui.PsInformationActivity;
import com.pelreren.aishangmei.ui.SearchAddressActivity;
import com.pelreren.aishangmei.ui.SettingActivity;
import com.pelreren.aishangmei.ui.ShouhouActivity;
import com.pelreren.aishangmei.ui.SuggestionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view and dispatches on the view id; the NetworkListener
 * callbacks receive the login result for request id NETWORK_LOGIN.
 */
public class MineFragment extends Fragment implements View.OnClickListener,
		NetworkListener {
	private RelativeLayout relativeLayout, relativePsInformation,relaLOGIN,relatvLin;
	private ScrollView scrollView;
	private Button btnWaitPay, btnAddress, btnCurpon,
			btnCollection, btnPersonLogin;
	private MyApplication application;

	private List<MyUser> myuserList;
	private MyUser myUser;
	private ImageView btnSetting;
	private RelativeLayout myReceiveInfoLayout,reShouhou;
	private LinearLayout imageLinearLayout;

	/**
	 * Read once from the User singleton when the fragment instance is built, so a later sign-in
	 * does not change this value.
	 */
	private String User_Id = User.getInstance().getId();
	/**
	 * Static, so the last photo URL from a profile response outlives this fragment instance and is
	 * reused if a later response fails before the photo field is parsed.
	 */
	private static String urlHEAD;

	private BitmapUtils bitmapUtils;
	private TextView tvpersonName;
	private TextView tvMyMoney;
	/**
	 * Base64 of the latest cropped avatar, filled in onActivityResult just before initPostBitMap
	 * sends it as the "face" parameter.
	 */
	private static String strImage;
	/**
	 * email, birthDay and mobile are set by the profile GET and resent unchanged by the avatar
	 * upload; they stay null until a profile load succeeds.
	 */
	private static String email;
	private static String birthDay;
	private static String mobile;
    private static String name;

	private TimeCount time;
	/**
	 * Starts at -1 and becomes 0 when the 20-second TimeCount started in onCreate finishes.
	 */
	private int next = -1;
	/**
	 * The head.jpg file in this directory serves as the camera output, the crop source for camera
	 * shots, and the cached avatar read in onCreateView.
	 */
	private static String path = "/sdcard/myHead/";
	private SelectPicPopupWindow menuWindow;
	private CircleImageView imHead;

	private Bitmap head;
	/**
	 * POST target for the avatar upload; the "fun" body parameter selects the server action.
	 */
	private static final String uploadHost = "http://www.shop.example/mapi.php?";
	private HttpUtils httpUtils;

	private RelativeLayout relativeCallPhone,myOrderRelative;
	/**
	 * The %s is filled with the current user id in initLoadData.
	 */
	private static final String Url_Money = "http://www.shop.example/mapi.php?fun=user_info&user_id=%s";
	/**
	 * Refreshed from the application on every start and before every guarded click, so it follows
	 * sign-ins made in other screens.
	 */
	private boolean isLogin = false;
	private User user;
	private String id;

	private Button forgetPwdBtn, sinaLoginBtn, qqLoginBtn;
	private EditText accountEdt, pwdEdt;
	private Button loginBtn;
	/**
	 * Request id passed to NetworkApi.login and handed back as the id argument of the listener
	 * callbacks.
	 */
	private static final int NETWORK_LOGIN = 5;
	/**
	 * Kept in fields so onDao can store the same trimmed credentials once the server confirms a
	 * user id.
	 */
	private String account, pwd;
	
	/**
	 * The pre-login and post-login panels that onComplete swaps after an inline login.
	 */
	private LinearLayout mLoginBefore;
	private LinearLayout mLinearSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs once per fragment creation, so the service is started again each time this fragment
		// is recreated.
		super.onCreate(savedInstanceState);
		// 自定义开启服务的操作
		Intent i = new Intent(getActivity(), landDivideServeice.class);
		getActivity().startService(i);
		// Counts 20000 ms in 1000 ms steps; only onFinish has an effect.
		time = new TimeCount(20000, 1000);
		time.start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_fragment_mine, container, false);

		imageLinearLayout = (LinearLayout) view.findViewById(R.id.image_back);

		tvpersonName = (TextView) view.findViewById(R.id.tv_peraonName);
		tvMyMoney = (TextView) view.findViewById(R.id.tv_money);
		btnCurpon = (Button) view.findViewById(R.id.btn_discount);
		imHead = (CircleImageView) view.findViewById(R.id.image_head);
		scrollView = (ScrollView) view.findViewById(R.id.scro_view);

		btnSetting = (ImageView) view.findViewById(R.id.btn_mineSetting);
		btnWaitPay = (Button) view.findViewById(R.id.btn_waitingPay);
		btnAddress = (Button) view.findViewById(R.id.btn_address);
		btnCollection = (Button) view.findViewById(R.id.btn_collection);
		// 我的收货信息
		myReceiveInfoLayout = (RelativeLayout) view
				.findViewById(R.id.relative_mine_receinfor);
		// 意见建议
		relativeLayout = (RelativeLayout) view
				.findViewById(R.id.relative_suggestion);
		// 配送信息
		relativePsInformation = (RelativeLayout) view
				.findViewById(R.id.relative_psinformation);
		// 联系客服
		relativeCallPhone = (RelativeLayout) view
				.findViewById(R.id.relative_callPhone);
		//我的售后
		reShouhou=(RelativeLayout) view.findViewById(R.id.rela_shouhou);
		// 我的订单
		myOrderRelative = (RelativeLayout) view.findViewById(R.id.relative_myOrder);
		
		accountEdt = (EditText) view.findViewById(R.id.account);
		pwdEdt = (EditText) view.findViewById(R.id.pwd);
		loginBtn = (Button) view.findViewById(R.id.login);
		forgetPwdBtn = (Button) view.findViewById(R.id.forget_pwd);
		sinaLoginBtn = (Button) view.findViewById(R.id.sina_login);
		qqLoginBtn = (Button) view.findViewById(R.id.qq_login);
		
		mLoginBefore = (LinearLayout) view.findViewById(R.id.linear_loginbefore);
		mLinearSuccess = (LinearLayout)view.findViewById(R.id.linear_loginAfter);
		
		// The HttpUtils and BitmapUtils come from the application object; initBitMapUtils then
		// changes the defaults of that BitmapUtils.
		application = (MyApplication) this.getActivity().getApplication();
		httpUtils = application.getHttpUtils();
		bitmapUtils = application.getBitmapUtils();
		myuserList = new ArrayList<MyUser>();
		initBitMapUtils();

		relatvLin=(RelativeLayout) view.findViewById(R.id.tv_lin);
		// 如果没有登录的话
		relaLOGIN = (RelativeLayout) view.findViewById(R.id.relative_login);
		btnPersonLogin = (Button) view.findViewById(R.id.personal_login_button);
		// The Runnable posted below runs after layout, so the view ends up scrolled to the bottom,
		// not the top.
		scrollView.smoothScrollTo(0, 0);

		btnPersonLogin.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		scrollView.post(new Runnable() {

			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		btnWaitPay.setOnClickListener(this);

		btnAddress.setOnClickListener(this);

		// 优惠券
		btnCurpon.setOnClickListener(this);
		// 我的收藏
		btnCollection.setOnClickListener(this);

		imHead.setOnClickListener(this);

		// 意见反馈
		relativeLayout.setOnClickListener(this);
		// 配送信息
		relativePsInformation.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		// 收货信息
		myReceiveInfoLayout.setOnClickListener(this);
		// 联系客服
		relativeCallPhone.setOnClickListener(this);
		//我的订单
		myOrderRelative.setOnClickListener(this);
		//我的售后
		reShouhou.setOnClickListener(this);
		
		imageLinearLayout.setOnClickListener(this);
		
		// Makes sure the avatar directory exists, then shows a previously saved head.jpg;
		// decodeFile returns null when the file is missing or unreadable, so the layout's default
		// image stays.
		File file = new File(path);
		file.mkdirs();
		Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");
		if (bt != null) {
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(bt);
			imHead.setImageDrawable(drawable);
		}

		
		return view;

	}

	/**
	 * Images loaded through bitmapUtils are capped at 45×45 pixels, and the nopic drawable is
	 * shown when a load fails.
	 */
	private void initBitMapUtils() {
		bitmapUtils.configDefaultBitmapMaxSize(45, 45);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);
	}
	
	@Override
	public void onStart() {
		// onStart also runs when returning from LoginActivity, so a sign-in made there shows the
		// profile panel and triggers a fresh profile load.
		super.onStart();
		application = (MyApplication) this.getActivity().getApplication();
		user=application.getCurrentUser();
		isLogin = application.isLogin();
		if (isLogin) {
			user=application.getCurrentUser();
			relaLOGIN.setVisibility(View.GONE);
			relatvLin.setVisibility(View.VISIBLE);
			// This id is what initLoadData puts into Url_Money.
			id=user.getId();
			initLoadData();

		} else {
			relaLOGIN.setVisibility(View.VISIBLE);
			relatvLin.setVisibility(View.GONE);
		}

	}

	// 发送请求 获取我的余额
	private void initLoadData() {
		// Sets the response cache expiry to 10 seconds, so restarts inside that window may be
		// answered from the cached response.
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(Url_Money,id),
				new RequestCallBack<String>() {

					public void onFailure(HttpException error, String msg) {

					}

					// Fields are read from the "val" object in order. A missing key throws
					// JSONException, which skips every later field, but the avatar display after
					// the catch still runs. For example, user_money 12.5 shows as "账户余额12.5元".
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							myUser = new MyUser();

							JSONObject obj = new JSONObject(result);

							JSONObject object = obj.getJSONObject("val");
							// 获取姓名，余额
							myUser.setUser_name(object.getString("user_name"));
							myUser.setUser_money(object.getDouble("user_money"));
							myUser.setUser_photo(object.getString("user_photo"));
							// Each successful load appends another entry, so the list grows with
							// every restart.
							myuserList.add(myUser);
							Log.e("myusername", myUser.getUser_name());
							tvpersonName.setText(myUser.getUser_name());
							urlHEAD = myUser.getUser_photo();
							
							//获取邮箱地址，出生年月，手机号
							myUser.setEmail(object.getString("email"));
							myUser.setBirthday(object.getString("birthday"));
							myUser.setMobile(object.getString("mobile_phone"));
							
							email=myUser.getEmail();
							Log.e("email", email);
							
							birthDay=myUser.getBirthday();
							
							mobile=myUser.getMobile();
							
							Log.e("mobile_phone", mobile);
							
							tvMyMoney.setText("账户余额" + myUser.getUser_money()
									+ "元");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs even after a parse failure, using whatever photo URL the static
						// field holds at that point.
						if (urlHEAD != null)
							bitmapUtils.display(imHead, urlHEAD);
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Most branches re-read the login state right before acting, because it may have changed
		// since onStart.
		switch (view.getId()) {
		case R.id.image_back:
			
			// Closes the hosting activity, not just this fragment.
			this.getActivity().finish();
			
			break;
		// 设置
		case R.id.btn_mineSetting:
			
			 application = (MyApplication) this.getActivity().getApplication();
		     user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intent5 = new Intent(getActivity(),
						SettingActivity.class);
				startActivity(intent5);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
			
			break;
		case R.id.login:
			login();
			break;
		// 头像
		case R.id.image_head:
			// The popup is anchored to the pop_main view in the activity's layout and shown at
			// bottom centre; its buttons are handled by itemsOnClick.
			menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
			menuWindow.showAtLocation(
					getActivity().findViewById(R.id.pop_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
			break;
		// 带支付订单
		case R.id.btn_waitingPay:

			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intentwait = new Intent(getActivity(),
						MyOrderActivity.class);
				startActivity(intentwait);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

			break;
		// 地址
		case R.id.btn_address:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intentAddress = new Intent(getActivity(),
						SearchAddressActivity.class);
				startActivity(intentAddress);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		// 优惠券
		case R.id.btn_discount:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intent = new Intent(getActivity(), CurponActivity.class);
				startActivity(intent);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
			
			
			
			break;

		case R.id.btn_collection:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent myIntent = new Intent(getActivity(),
						MyCollectionActivity.class);
				startActivity(myIntent);
				
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

			break;
		// Always opens LoginActivity without checking the login state, since this button only
		// shows while signed out.
		case R.id.personal_login_button:

			Intent intent100 = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent100);
			break;
			
		case R.id.relative_myOrder:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			// Opens the same MyOrderActivity as the waiting-pay button; likewise btn_address and
			// relative_mine_receinfor both open SearchAddressActivity.
			if(isLogin){
				Intent intentOrder = new Intent(getActivity(), MyOrderActivity.class);
				startActivity(intentOrder);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.rela_shouhou:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if(isLogin){
				Intent intentShouhou=new Intent(getActivity(), ShouhouActivity.class);
				startActivity(intentShouhou);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
			break;

		// 配送信息
		case R.id.relative_psinformation:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intent3 = new Intent(getActivity(),
						PsInformationActivity.class);
				startActivity(intent3);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			

			break;
		// 我的收货信息
		case R.id.relative_mine_receinfor:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intent6 = new Intent(getActivity(),
						SearchAddressActivity.class);
				startActivity(intent6);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
			
			break;
		// 意见建议
		case R.id.relative_suggestion:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intent2 = new Intent(getActivity(),
						SuggestionActivity.class);
				startActivity(intent2);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			
			
			break;
		// 联系客服
		case R.id.relative_callPhone:
			
			application = (MyApplication) this.getActivity().getApplication();
		    user=application.getCurrentUser();
			isLogin = application.isLogin();
			
			if (isLogin) {
				Intent intent1 = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				intent1.setAction(Intent.ACTION_DIAL);
				intent1.setData(Uri.parse("tel:4000-000-000"));
				startActivity(intent1);
			}
			//没有登录的状态下做处理
			else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				
			}
			
			
			break;

		default:
			break;

		}

	}

	/**
	 * Sends the trimmed account and password; the outcome arrives in onError, onDao or onComplete
	 * with id NETWORK_LOGIN.
	 */
	private void login() {
		account = accountEdt.getText().toString().trim();
		pwd = pwdEdt.getText().toString().trim();
		NetworkApi.login(account, pwd, NETWORK_LOGIN, this);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Closes the popup before launching the chosen source, so it is not left showing over the
		// camera or gallery.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The camera writes the full-size shot to head.jpg, so result code 2 reads that
				// file rather than the returned Intent.
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(path, "head.jpg")));
				startActivityForResult(intent2, 2);

				break;

			case R.id.btn_pick_photo:
				// The gallery returns the chosen image's URI in the result data, which request 1
				// passes on to cropping.
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent1, 1);
				break;

			default:
				break;
			}

		}

	};

	// 此方法 为从相册选择后 修剪
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes chain: 1 (gallery) and 2 (camera) both lead to cropPhoto, whose result
		// comes back as 3.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				cropPhoto(data.getData());

			}

			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// path already ends in a slash, so this builds ".../myHead//head.jpg"; the file
				// system treats this the same as the path the camera wrote to.
				File temp = new File(path + "/head.jpg");
				cropPhoto(Uri.fromFile(temp));// 裁剪图片
			}

			break;
		case 3:
			// Case 3 checks for result data instead of the result code; the bitmap is in the
			// extras because cropPhoto asks for return-data.
			if (data != null) {
				Bundle extras = data.getExtras();
				head = extras.getParcelable("data");

				if (head != null) {

					// Saving first overwrites head.jpg, so onCreateView shows the new avatar next
					// time even if the upload below fails.
					setPicToView(head);// 保存在SD卡中
					imHead.setImageBitmap(head);// 用ImageView显示出来

					strImage = BitMapToBase64.bitmapToBase64(head);
					Log.e("1111111111", strImage);
					initPostBitMap();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 跳入裁剪界面
	public void cropPhoto(Uri uri) {

		// Asks for a square 150×150 crop with the bitmap returned inline under the "data" extra,
		// which case 3 of onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);

	}

	private void setPicToView(Bitmap mBitmap) {
		// Returns without saving when external storage is not mounted; the avatar is still shown
		// and uploaded by the caller.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		file.mkdirs();// 创建文件夹

		String fileName = path + "head" + ".jpg";// 图片名字
		try {
			b = new FileOutputStream(fileName);

			// JPEG at quality 100 replaces any earlier head.jpg under the same name.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flush and close run whether or not compress succeeded, as long as the stream was
			// opened.
			try {
				if (b != null) {
					b.flush();

					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(int id, int resultCode, String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDao(int id, JSONObject jsonObject) {
		try {
			// optString returns an empty string when user_id is absent, so the blank check alone
			// decides whether the login is stored.
			JSONObject val = jsonObject.getJSONObject("val");
			String userId = val.optString("user_id");
			if (userId != null && !userId.trim().equals("")) {
				// Updates the user object fetched in onStart, then hands it back to the
				// application and persists the login parameters.
				user.setId(userId);
				User.setAccount(account);
				User.setPwd(pwd);
				application.setUser(user);
				application.saveLoginParams();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(int id) {
		Toast.makeText(getActivity(), "登陆成功", Toast.LENGTH_LONG).show();
		// isShown is true only if the panel and all its ancestors are visible, so the panels are
		// swapped only while the pre-login panel is on screen.
		if (mLoginBefore.isShown()) {
			mLoginBefore.setVisibility(View.GONE);
			mLinearSuccess.setVisibility(View.VISIBLE);										
		}
		// Setting the flag lets later guarded clicks go straight to their feature activities.
		application.setLogin(true);
	}

	/**
	 * 倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Marks that the 20-second countdown from onCreate has run out.
			next = 0;

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}

	private void initPostBitMap() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("fun", "user_update");
		// Takes the user id from the User singleton at send time, not from the id field set in
		// onStart.
		params.addBodyParameter("user_id", User.getInstance().getId());
		params.addBodyParameter("email", email);
		params.addBodyParameter("birthday", birthDay);
		params.addBodyParameter("phone", mobile);
		params.addBodyParameter("face", strImage);

		// Cache expiry is set to one second before the POST.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), msg + error,
								Toast.LENGTH_SHORT).show();
						Log.e("msgfaild", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.e("msg", "onSuccess");
						try {
							JSONObject obj = new JSONObject(result);
							JSONObject SObj = obj.getJSONObject("status");
							Status status = new Status();
							status.setCode(SObj.getInt("code"));
							// A status code of 1 counts as success; any other code shows the
							// failure toast. A missing "status" or "code" is only logged.
							if (status.getCode() == 1) {
								Toast.makeText(getActivity(), "发送成功",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(getActivity(), "发送失败",
										Toast.LENGTH_SHORT).show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("msg", e.toString());
						}

					}
				});

	}

}
