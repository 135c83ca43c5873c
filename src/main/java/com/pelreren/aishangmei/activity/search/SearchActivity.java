/*
 * Lists a mall's brands or categories in a grid, switches between them with two tabs and a sliding
 * underline, filters the list as the user types, and opens MainActivity with the chosen id or
 * typed key. onCreate reads "currentIndex" from the launching intent; unless it is 2, two worker
 * threads download brands and categories, append them to mBrandsList and mCategoryList, and post
 * UPDATE_UI to mHandler. The handler rebuilds sortList from the list that status selects, sorts it
 * and gives it to the adapter. Tab clicks change status and post the same message, and each text
 * change filters the current sortList. When currentIndex is 2, the tabs and underline are hidden,
 * no lists are loaded, and the screen only submits the typed key.
 */
package com.pelreren.aishangmei.activity.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.main.MainActivity;
import com.pelreren.aishangmei.adapter.TodayBrandAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.Brand;
import com.pelreren.aishangmei.beans.Category;
import com.pelreren.aishangmei.utils.CharacterParser;
import com.pelreren.aishangmei.utils.ClearEditText;
import com.pelreren.aishangmei.utils.HttpUtil;
import com.pelreren.aishangmei.utils.PinyinComparator;
import com.pelreren.aishangmei.utils.SortModel;
import com.valrolor.android.widget.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 品牌 **/
	public static final int BRAND_STATUS = 0;
	/** 分类 **/
	public static final int CATEGORY_STATUS = 1;
	private GridView mBrandListView;
	private TextView sortTV;
	private TextView brandTV;
	private TextView search_bt;
	private List<Brand> mBrandsList = new ArrayList<Brand>();
	private List<Category> mCategoryList = new ArrayList<Category>();
	private Brand mBrand;
	private Category mCategory;
	/**
	 * Starts on the category tab, which matches the colours set in initView; the handler reads it
	 * to pick the source list, and every intent sent to MainActivity carries it.
	 */
	private int status = CATEGORY_STATUS;
	private ClearEditText select_filter_edit;
	private TodayBrandAdapter brandAdapter;
	private View ivBottomLine;
	/**
	 * Horizontal pixel distance from the sort tab to the brand tab, recomputed by InitPosition on
	 * each tab click and used as the underline's translation offset.
	 */
	private int position_one;
	private int screenWidth;
	int[] po1 = new int[2];
	int[] po2 = new int[2];
	/**
	 * Comes from the intent extra, or -1 if the extra is absent; it picks the request URL, and the
	 * value 2 switches the screen into text search mode.
	 */
	int currentIndex = -1;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The list the adapter shows; the handler replaces it on each UPDATE_UI, and filterData uses
	 * it as the source to filter.
	 */
	private List<SortModel> sortList = new ArrayList<SortModel>();
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must be read before initView, because initView checks for the value 2 to wire the search
		// button and the edit text's click callback.
		currentIndex = getIntent().getIntExtra("currentIndex", -1);
		initView();
		// Runs after initView, which is where ivBottomLine is found.
		InitLine();

		// getActiveNetworkInfo returns null when no network is active, so null is checked before
		// isAvailable is called.
		if (getNetworkInfo() != null && getNetworkInfo().isAvailable()) {
			if (currentIndex != 2) {
				// The two threads run at the same time and each posts UPDATE_UI on its own, so the
				// grid may refresh twice; only the list that matches status is shown.
				new Thread(runnableBrandList).start();
				new Thread(runnableCategoryList).start();
			}
		} else {
			Toast.makeText(SearchActivity.this, "亲，网络不可用，请先连接网络",
					Toast.LENGTH_LONG).show();
		}
		// Search mode hides both tabs and the underline, so only the edit text and the search
		// button are left.
		if (currentIndex == 2) {
			brandTV.setVisibility(View.GONE);
			sortTV.setVisibility(View.GONE);
			ivBottomLine.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void InitLine() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivBottomLine
				.getLayoutParams();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Display.getWidth is deprecated, hence the suppression on this method.
		screenWidth = wm.getDefaultDisplay().getWidth();

		// Width given to each tab: the screen width minus 80dp, split in two.
		int textWidth = (screenWidth - Util.dpToPx(getApplicationContext(), 80)) / 2;
		// Centres the line under the sort tab. If dpToPx gives 240 for 80 and 90 for 30 on a 1080
		// wide screen, textWidth is 420 and the margin is 540 - 210 - 90 = 240.
		int lineMargin = (screenWidth / 2) - (textWidth / 2)
				- Util.dpToPx(getApplicationContext(), 30);
		lp.leftMargin = lineMargin;
		ivBottomLine.setLayoutParams(lp);
		// Logs the layout values at error level.
		Log.e("InitLine()", "screenWidth=" + screenWidth + "textWidth="
				+ textWidth + "ivBottomLine.getWidth()="
				+ ivBottomLine.getWidth() + "lineMargin=" + lineMargin);
	}

	/**
	 * 线移动的位置
	 */
	private void InitPosition() {
		// These locals hide the po1 and po2 fields, which this method leaves unchanged.
		int[] po1 = new int[2];
		int[] po2 = new int[2];
		brandTV.getLocationInWindow(po1);
		sortTV.getLocationInWindow(po2);
		// getLocationInWindow fills x then y; for example, a brand tab at x 600 and a sort tab at
		// x 200 give an offset of 400.
		position_one = po1[0] - po2[0];
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mBrandListView = (GridView) findViewById(R.id.brand_listview);
		// The adapter starts with the current sortList; the handler later passes each rebuilt list
		// through setList.
		brandAdapter = new TodayBrandAdapter(getApplicationContext(),
				sortList);
		brandAdapter.setBitmapUtils(((MyApplication) this
				.getApplication()).getBitmapUtils());
		brandTV = (TextView) findViewById(R.id.tv_brand_bt);
		brandTV.setOnClickListener(this);
		sortTV = (TextView) findViewById(R.id.tv_sort_bt);
		sortTV.setOnClickListener(this);
		
		
		/**
		 * 按文字搜索
		 * */
		if (currentIndex == 2) {
			search_bt = (TextView) findViewById(R.id.search_bt);
			search_bt.setVisibility(View.VISIBLE);
			search_bt.setOnClickListener(this);
		}

		ivBottomLine = findViewById(R.id.line);
		sortTV.setTextColor(Color.parseColor("#ff4a00"));
		brandTV.setTextColor(Color.parseColor("#000000"));
		mBrandListView.setAdapter(brandAdapter);
		mBrandListView.setOnItemClickListener(this);
		findViewById(R.id.image_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		select_filter_edit = (ClearEditText) findViewById(R.id.select_filter_edit);
		
		// In search mode, the edit text's click callback sends the same extras as the search
		// button: the index, the status and the trimmed key.
		if (currentIndex == 2) {
		select_filter_edit.setClickIML(
			new ClearEditText.OnClickIML() {
				@Override
				public void onClick() {
					String key = select_filter_edit
							.getText().toString().trim();
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this,
							MainActivity.class);
					intent.putExtra("currentIndex",
							currentIndex);
					intent.putExtra("status", status);
					intent.putExtra("key", key);
					startActivity(intent);
				}
		});
		}
		// 根据输入框输入值的改变来过滤搜索
		select_filter_edit.addTextChangedListener(new TextWatcher() {

			// Every edit re-runs the filter against the list that is currently loaded.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Both helpers are used only later, by text changes and by the handler after data arrives.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_bt:
			// The key is trimmed, so a query made only of spaces is sent as an empty string.
			String key = select_filter_edit.getText().toString().trim();
			Intent intent = new Intent();
			intent.setClass(SearchActivity.this,
					MainActivity.class);
			intent.putExtra("currentIndex",
					currentIndex);
			intent.putExtra("status", status);
			intent.putExtra("key", key);
			startActivity(intent);
			break;
		case R.id.tv_sort_bt:
			Animation animation;
			InitPosition();
			// Coming from the brand tab, the line slides from position_one back to 0; if the sort
			// tab is already active, a zero-length translation keeps it in place.
			if (status == BRAND_STATUS) {
				animation = new TranslateAnimation(position_one, 0, 0, 0);
			} else {
				animation = new TranslateAnimation(0, 0, 0, 0);
			}
			this.status = CATEGORY_STATUS;
			sortTV.setTextColor(Color.parseColor("#ff4a00"));
			brandTV.setTextColor(Color.parseColor("#000000"));
			// Without fill-after, the underline would jump back to its layout position when the
			// animation ends.
			animation.setFillAfter(true); // True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);

			status = CATEGORY_STATUS;
			// Rebuilds the grid from lists that were already downloaded; no new request is made.
			mHandler.sendEmptyMessage(UPDATE_UI);
			break;
		case R.id.tv_brand_bt:
			InitPosition();
			Animation animation2;
			// Coming from the sort tab, the line slides from 0 to position_one; if the brand tab
			// is already active, it is held at position_one.
			if (status == CATEGORY_STATUS) {
				animation2 = new TranslateAnimation(0, position_one, 0, 0);
			} else {
				animation2 = new TranslateAnimation(position_one, position_one,
						0, 0);
			}
			this.status = BRAND_STATUS;
			brandTV.setTextColor(Color.parseColor("#ff4a00"));
			sortTV.setTextColor(Color.parseColor("#000000"));
			animation2.setFillAfter(true); // True:图片停在动画结束位置
			animation2.setDuration(300);
			ivBottomLine.startAnimation(animation2);
			status = BRAND_STATUS;
			mHandler.sendEmptyMessage(UPDATE_UI);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("currentIndex", currentIndex);
		intent.putExtra("status", status);
		// arg2 indexes the adapter's current list, which may be the filtered one, so the id
		// matches the tapped cell; it holds a brand_id or a category id, depending on status.
		intent.putExtra("id", brandAdapter.getList().get(arg2).getArea_id());
		startActivity(intent);
	}

	private final static int UPDATE_UI = 100;
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by the
	 * worker threads are handled there, and only there is the adapter changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				// Empties the list the adapter still holds before the rebuilt list replaces it.
				if (sortList != null) {
					sortList.clear();
				}
				if (status == BRAND_STATUS) {
					sortList = filledData(mBrandsList);
				} else {
					sortList = filledCategoryData(mCategoryList);
				}
				// 根据a-z进行排序源数据
				Collections.sort(sortList, pinyinComparator);
				brandAdapter.setList(sortList);
				brandAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	Runnable runnableBrandList = new Runnable() {
		@Override
		public void run() {
			// Indexes 0, 1 and 3 to 6 each map to their own brand listing function, and 2 maps to
			// the bare endpoint.
			String url = null;
			if (currentIndex == 0) {
				url = "http://www.mall.example/mapi.php?fun=brand_list";
			} else if (currentIndex == 1) {
				url = "http://www.mall.example/mapi.php?fun=brand_minpinglist";
			} else if (currentIndex == 3) {
				url = "http://www.mall.example/mapi.php?fun=brand_muyinglist";
			} else if (currentIndex == 4) {
				url = "http://www.mall.example/mapi.php?fun=brand_chengrenlist";
			} else if (currentIndex == 5) {
				url = "http://www.mall.example/mapi.php?fun=brand_youjilist";
			} else if (currentIndex == 6) {
				url = "http://www.mall.example/mapi.php?fun=brand_dianzilist";
			} else if (currentIndex == 2) {
				url = "http://www.mall.example/mapi.php";
			}

			String data = HttpUtil.requestFromHttpURLGet(url);
			JSONObject jsonObject = null;
			// A null response ends the thread without posting UPDATE_UI, so the grid stays as it
			// was.
			if (data == null) {
				return;
			}
			try {
				jsonObject = new JSONObject(data);
				// The response is expected as {"status":{"code":…},"val":[…]}, and only code 1 is
				// parsed; this local hides the status field.
				int status = jsonObject.getJSONObject("status").getInt("code");
				if (status == 1) {
					JSONArray groupJsonArray = jsonObject
							.getJSONArray("val");
					for (int i = 0; i < groupJsonArray.length(); i++) {
						JSONObject groupJson = groupJsonArray.getJSONObject(i);
						mBrand = new Brand(groupJson.getInt("brand_id"),
								groupJson.getString("brand_name"));
						mBrand.setBrand_img(groupJson.getString("brand_img"));
						// goods_num is optional, but a missing brand_id, brand_name or brand_img
						// throws JSONException; that stops the loop, keeps the brands added so far
						// and posts no update.
						mBrand.setGoods_num(groupJson.optString("goods_num"));
						// Appended on this worker thread and read by the handler on the main
						// thread.
						mBrandsList.add(mBrand);
					}
					mHandler.sendEmptyMessage(UPDATE_UI);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("runnableBrandList", e.getMessage());
			}
		}
	};

	Runnable runnableCategoryList = new Runnable() {
		@Override
		public void run() {
			String url = null;
			if (currentIndex == 0) {
				url = "http://www.mall.example/mapi.php?fun=categories_list";
			} else if (currentIndex == 1) {
				url = "http://www.mall.example/mapi.php?fun=categories_minpinglist";
			} else if (currentIndex == 3) {
				url = "http://www.mall.example/mapi.php?fun=categories_muyinglist";
			} else if (currentIndex == 4) {
				url = "http://www.mall.example/mapi.php?fun=categories_chengrenlist";
			} else if (currentIndex == 5) {
				url = "http://www.mall.example/mapi.php?fun=categories_youjilist";
			} else if (currentIndex == 6) {
				url = "http://www.mall.example/mapi.php?fun=categories_dianzilist";
			} else if (currentIndex == 2) {
				url = "http://www.mall.example/mapi.php";
			}

			String data = HttpUtil.requestFromHttpURLGet(url);
			JSONObject jsonObject = null;
			if (data == null) {
				return;
			}
			try {
				jsonObject = new JSONObject(data);
				int status = jsonObject.getJSONObject("status").getInt("code");
				if (status == 1) {
					JSONArray groupJsonArray = jsonObject
							.getJSONArray("val");
					for (int i = 0; i < groupJsonArray.length(); i++) {
						JSONObject groupJson = groupJsonArray.getJSONObject(i);
						// Category entries use the keys id, name and category_img; a missing key
						// ends parsing in the same way as for brands.
						mCategory = new Category(groupJson.getInt("id"),
								groupJson.getString("name"));
						mCategory.setCategory_img(groupJson
								.getString("category_img"));
						mCategoryList.add(mCategory);
					}
					mHandler.sendEmptyMessage(UPDATE_UI);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Turns each brand into a SortModel holding its name, id, image and section letter. The letter
	 * is the first character of the string getSelling returns, in upper case: "n…" gives "N", and
	 * a digit or symbol gives "#". The order of the input list is kept, and sorting happens
	 * afterwards.
	 */
	private List<SortModel> filledData(List<Brand> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getBrand_name());
			int area_id = date.get(i).getBrand_id();
			String area_name = date.get(i).getBrand_name();
			sortModel.setArea_id(area_id);
			sortModel.setName(area_name);
			sortModel.setImgUri(date.get(i).getBrand_img());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(area_name);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Same conversion for categories, using the category id, name and image.
	 */
	private List<SortModel> filledCategoryData(List<Category> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getCat_name());
			int area_id = date.get(i).getCat_id();
			String area_name = date.get(i).getCat_name();
			sortModel.setArea_id(area_id);
			sortModel.setName(area_name);
			sortModel.setImgUri(date.get(i).getCategory_img());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(area_name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * Empty text shows the whole sortList, sorted in place. Otherwise an entry is kept when its
	 * name contains the text or its getSelling result starts with it, case-sensitively; for
	 * example, "ab" keeps a name containing "ab". The result goes to updateListView, and sortList
	 * itself is left unchanged.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sortList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : sortList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		brandAdapter.updateListView(filterDateList);
	}

	/**
	 * Returns null when no network is active, which is why onCreate checks for null.
	 */
	NetworkInfo getNetworkInfo() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity.getActiveNetworkInfo();
	}

}
