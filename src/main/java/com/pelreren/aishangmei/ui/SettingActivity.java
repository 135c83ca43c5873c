/*
 * Settings screen that shows the app version and the formatted size of the cache directory. It
 * clears caches after confirmation, opens the store details page for rating, opens the about
 * screen, and logs out from a bottom popup. After clearing, it posts message 100 to the handler,
 * which sets the size label to 0 MB instead of measuring again. Logging out resets the login state
 * kept in MyApplication and closes the screen.
 */
package com.pelreren.aishangmei.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aishangwo.R;
import com.androidquery.util.AQUtility;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.ExitView;
import com.pelreren.aishangmei.tools.CacheSize;
import com.pelreren.aishangmei.tools.DataCleanManager;
import com.pelreren.aishangmei.tools.PackgeTools;

/**
 * 设置界面
 * 
 */
@SuppressLint("NewApi")
public class SettingActivity extends Activity implements View.OnClickListener {
	private Button btnExitLogin;
	private LinearLayout imBack;
	private ToggleButton toggleButton;
	private TextView tvCacheSize;
	private ExitView exitView;
	private User user;
	private MyApplication application;
	private boolean islogin = false;

	private RelativeLayout relativeComment;
	private RelativeLayout relativeCleanCache;
	private RelativeLayout relaAboutASW;

	private TextView tvAppVersion;

	/**
	 * Only message 100 is handled; it resets the cache label after a clear.
	 */
	private Handler handler;

	private long Size;
	private String MySize;
	private CacheSize cacheSize;
	/**
	 * This is the folder handed to DataCleanManager along with the application context when the
	 * cache is cleared.
	 */
	private String path = "/data/data//cache";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate but still before setContentView, which is what the
		// no-title request needs.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		application = (MyApplication) this.getApplication();
		cacheSize = new CacheSize();
		// 初始化
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					tvCacheSize.setText("0 MB");
					break;

				default:
					break;
				}

			}

		};
		initUI();
		// This is set after initUI, so it replaces the activity's own listener on image_back; both
		// paths just call finish.
		findViewById(R.id.image_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@SuppressLint("ShowToast")
	private void initUI() {
		btnExitLogin = (Button) this.findViewById(R.id.btn_exitLogin);
		imBack = (LinearLayout) this.findViewById(R.id.image_back);
		toggleButton = (ToggleButton) this.findViewById(R.id.btn_toggle);
		imBack.setOnClickListener(this);
		btnExitLogin.setOnClickListener(this);

		tvCacheSize = (TextView) this.findViewById(R.id.tv_cachesize);
		relativeCleanCache = (RelativeLayout) this
				.findViewById(R.id.relative_cleanCache);
		relativeComment = (RelativeLayout) this
				.findViewById(R.id.relative_comment);
		relativeComment.setOnClickListener(this);
		relativeCleanCache.setOnClickListener(this);

		tvAppVersion = (TextView) this.findViewById(R.id.tv_version);
		tvAppVersion.setText(PackgeTools.getVersion(this));
		try {

			// CacheSize measures getCacheDir and formats the result. Any exception is only
			// printed, leaving the label with whatever text the layout gives it.
			Size = cacheSize.getFolderSize(getCacheDir());
			MySize = cacheSize.getFormatSize(Size);
			Log.e("MyCacheSize", MySize);
			tvCacheSize.setText(MySize);
			tvCacheSize.setTextColor(Color.parseColor("#FF0000"));
		} catch (Exception e) {

			e.printStackTrace();
		}

		// The toggle only logs its new state; nothing else reads it.
		toggleButton
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean ischecked) {
						if (ischecked) {
							Log.e("ischeched", "打开开关按钮");
						} else {
							Log.e("unchecked", "关闭开关按钮");
						}

					}
				});

		relaAboutASW = (RelativeLayout) this.findViewById(R.id.relative_aboutASW);
		relaAboutASW.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.relative_cleanCache:
			DeleteDialog();
			break;
		case R.id.relative_comment:
			// Opens the app's market details page through start, which shows a toast if no store
			// app can handle it.
			start(this, Url_Deatial);
			break;
		case R.id.relative_aboutASW:
			Intent intentASW = new Intent(SettingActivity.this, AboutASWActivity.class);
			startActivity(intentASW);
			break;
		case R.id.btn_exitLogin:
			// The popup receives itemsOnClick and is shown at the bottom centre of linear_setting.
			exitView = new ExitView(SettingActivity.this, itemsOnClick);
			exitView.showAtLocation(this.findViewById(R.id.linear_setting),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

	private void DeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingActivity.this);
		builder.setMessage("确定清除应用缓存？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 清除缓存
						DataCleanManager.cleanApplicationData(
								getApplicationContext(), path);
						AQUtility.cleanCacheAsync(getApplicationContext());
						// The label is reset by message rather than re-measured, because
						// cleanCacheAsync may still be running.
						handler.sendEmptyMessage(100);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 设置应用的点击事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Only the exit button acts: it clears the login flag, clears and re-initialises the login
		// parameters in MyApplication, then finishes.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exit:
				application.setLogin(false);
				application.clearLoginParams();
				application.initLoginParams();
				finish();
				break;
			default:
				break;
			}
		}
	};

	private static final String Url_Market = "market://search?q=爱尚我";
	private static final String Url_Deatial = "market://details?id=com.pelreren.aishangmei";
	private static final String Url_Comment = "http://sj.qq.com/myapp/detail.htm?apkName=com.pelreren.aishangmei";

	public static void start(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK is required when the given context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开的应用市场", Toast.LENGTH_SHORT).show();
		}
	}
}
