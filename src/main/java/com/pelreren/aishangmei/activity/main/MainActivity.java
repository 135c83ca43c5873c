/*
 * Hosts a seven-page ViewPager of category fragments, with a scrolling top tab strip, a sliding
 * underline and a four-entry bottom bar that can open other screens. onCreate and onNewIntent
 * store the "fragmentID" and "status" extras. onResume then jumps to the asked page and, if status
 * is set, runs a posted RefreshNetData. onPause and onStop clear these requests so they fire only
 * once. checkPager keeps currentIndex in step with the pager, animates the underline from the old
 * tab offset to the new one and recolours the tab labels. The cart badge reads and writes the
 * count held by MyApplication.
 */
package com.pelreren.aishangmei.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.igexin.sdk.PushManager;
import com.pelreren.aishangmei.activity.cart.CarActivity;
import com.pelreren.aishangmei.activity.mine.MineActivity;
import com.pelreren.aishangmei.activity.search.SearchActivity;
import com.pelreren.aishangmei.adapter.MainFragmentPagerAdapter;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.Brand;
import com.pelreren.aishangmei.beans.Category;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.BadgeView;
import com.pelreren.aishangmei.fragment.AdultFragment;
import com.pelreren.aishangmei.fragment.BabyFragment;
import com.pelreren.aishangmei.fragment.BaseFragment;
import com.pelreren.aishangmei.fragment.DianZiFragment;
import com.pelreren.aishangmei.fragment.FoodFragment;
import com.pelreren.aishangmei.fragment.NewFamousFragment;
import com.pelreren.aishangmei.fragment.TodayFragment;
import com.pelreren.aishangmei.fragment.UniqloFragment;
import com.pelreren.aishangmei.tools.Tool;
import com.pelreren.aishangmei.uniqlofragment.RobbedFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks on the tabs and the bottom bar, and receives fragment callbacks that switch
 * to page 0, refresh a page's data or bump the cart badge.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener , TodayFragment.CartOtherChangeListener, RobbedFragment.BadgeImp{

	private ImageView ivBottomLine; // 底部横线
	
	private int bottomLineWidth; // 底部横线宽度
	private int screenWidth; 

	/**
	 * Page the underline and tab colours were last drawn for. checkPager reads it as the animation
	 * start and then sets it to the pager's item. It is also read by RefreshNetData, the back key
	 * and the search launch.
	 */
	private int currentIndex = 0; // 当前页卡编号
	
	private ViewPager mPager; // 页卡内容
	/**
	 * Filled by initViewPager in tab order, so position i is the page that the i-th tab and the
	 * onClick case calling setCurrentItem(i) show.
	 */
	ArrayList<Fragment> mList;// Tab页面列表
	
	
	/** 下面是底部用户信息、查询、用户组用的 */
	private ImageView cart_info_img;
	private LinearLayout home_info_lin;
	private LinearLayout _todayLayout;
	private LinearLayout _famousLayout;
	private LinearLayout _uniqloLayout;
	private LinearLayout babyLayout;
	private LinearLayout adultLayout;
	private LinearLayout foodLayout;
	private HorizontalScrollView horizontalScrollView;
	private MainFragmentPagerAdapter adapter; 
	
	/**
	 * Page asked for by the "fragmentID" extra. Zero means no jump in onResume.
	 */
	private int index;
	
	/**
	 * -1 means no refresh is pending. Any other value makes onResume call RefreshNetData once,
	 * until onStop clears it.
	 */
	private int status = -1;
	
	/**
	 * Passed with status to refreshData on every page except index 2.
	 */
	private int id;
	
	private int returnIndex;//点击返回所处的位置对应BaseFragment里的currentIndex
	
	/**
	 * Passed to refreshData on page 2 only; the other pages get id and status instead.
	 */
	private String key;
	
	
	public static final int BRAND_STATUS = 0;

	private Brand mBrand;

	public static final int CATEGORY_STATUS = 1;
	
	private Category mCategory;

	public static final int NET_SALE = 17;
		
	public static final int NET_SALE_MORE = 18;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		index = getIntent().getIntExtra("fragmentID", 0);
		
		status = getIntent().getIntExtra("status", -1);
		
		if(status != -1){
			
			key = getIntent().getStringExtra("key");
			
			id = getIntent().getIntExtra("id", 0);
			returnIndex = getIntent().getIntExtra("currentIndex", 0);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initView();
		
		status = getIntent().getIntExtra("status", -1);
		
		if(status != -1){
			
			key = getIntent().getStringExtra("key");
			id = getIntent().getIntExtra("id", 0);
			returnIndex = getIntent().getIntExtra("currentIndex", 0);
				
		}
		// A fresh launch jumps to the asked page: "fragmentID", else the search's "currentIndex".
		index = getIntent().getIntExtra("fragmentID", returnIndex);
			
		// Started with the application context rather than the activity.
		PushManager.getInstance().initialize(this.getApplicationContext());


		mPager = (ViewPager) findViewById(R.id.m_view_pager);
		
		// ViewPager keeps up to 7 pages on each side of the current one. That is more than the 6
		// other pages, so none of them is torn down while swiping.
		mPager.setOffscreenPageLimit(7);

	    // Order matters here. The pager must be found before initViewPager sets its adapter, and
	    // InitWidth must set the position_ offsets before checkPager uses them. With currentIndex
	    // 0 and item 0, this first checkPager builds a zero-length animation and marks tab 0 red.
	    initViewPager();
	    
		InitWidth();
		
		mPager.setCurrentItem(0);
		
		checkPager();

	}

	private User user;

	/**
	 * Static copies refreshed on every onResume, so other classes can read the login state.
	 */
	public static MyApplication application;
	//当处于登录状态时
	public static boolean islogin = false;
	/***购物车里的物品数量**/
	private int buyNum = 0;
	/**
	 * Badge drawn over the cart icon, created in initView.
	 */
	private BadgeView buyNumView;
	
	protected void onResume() {
		super.onResume();
		
		// Re-read on each resume because another screen may have logged in or changed the cart.
		application = (MyApplication) getApplication();
		islogin = application.isLogin();
		buyNum = application.getBuyNum();
		// Runs on every resume. The jump and refresh only fire when onNewIntent or onCreate stored
		// a request that onPause and onStop have not yet cleared.
		Log.e("currentIndex", index+"");
		if (index != 0) {
			mPager.setCurrentItem(index);
			checkPager();
		}
		
		if(status != -1){
			
			// Runs after the jump above, so currentIndex already names the page the intent asked
			// for. It is posted, so that on a fresh launch the pages have their views first.
			mPager.post(new Runnable() {
				public void run() {
					RefreshNetData();
				}
			});
		}
		
		// Passing 0 redisplays the stored cart count without changing it.
		badgeNumChange(0);
		//用户控件
		bottomTextColorChange(0);
	}
	
	/**
	 * Finds the tab and bottom-bar views and routes all their clicks to onClick. Tab 3 has id
	 * cart_fragment and tab 4 has mine_fragment, and onClick maps them by those ids.
	 */
	private void initView(){
		
		_todayLayout = (LinearLayout) findViewById(R.id.today_fragment);
		_famousLayout = (LinearLayout) findViewById(R.id.famousmeeting_fragment);
		_uniqloLayout = (LinearLayout) findViewById(R.id.uniqlo_fragment);
		babyLayout = (LinearLayout) findViewById(R.id.cart_fragment);
		foodLayout = (LinearLayout) findViewById(R.id.food);
		adultLayout = (LinearLayout) findViewById(R.id.mine_fragment);
		home_info_lin = (LinearLayout) findViewById(R.id.home_info_lin);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollview_ho);
		
		adultLayout.setOnClickListener(this);
		_todayLayout.setOnClickListener(this);
		_famousLayout.setOnClickListener(this);
		_uniqloLayout.setOnClickListener(this);
		babyLayout.setOnClickListener(this);
		foodLayout.setOnClickListener(this);
		home_info_lin.setOnClickListener(this);
		findViewById(R.id.dianzi).setOnClickListener(this);
		
		findViewById(R.id.user_info_lin).setOnClickListener(this);
		findViewById(R.id.search_info_lin).setOnClickListener(this);
		findViewById(R.id.cart_info_lin).setOnClickListener(this);
		cart_info_img = (ImageView) findViewById(R.id.cart_info);
		
		// Must follow the lookup of cart_info_img, since the badge is attached to that view.
		buyNumView = new BadgeView(MainActivity.this, cart_info_img);
		
	}

	/**
	 * Tab k's underline offset is k times what Tool.dp2px returns for 82, and tab 0 sits at 0. For
	 * example, if dp2px gives 164, tab 3 is at 492.
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();
		
		position_one = Tool.dp2px(getApplicationContext(), 82);
		position_two = position_one * 2;
		position_three = position_one * 3;
		position_four = position_one * 4;
		position_five = position_one * 5;
		position_six = position_one * 6;
		
		bottomLineWidth = (int) (screenWidth / 5.0);
		LinearLayout.LayoutParams lv = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
		// The underline is narrower than the 82 step between tabs, which leaves a gap between
		// neighbouring positions.
		lv.width = Tool.dp2px(getApplicationContext(), 72);
		
		ivBottomLine.setLayoutParams(lv);
		
	}

	private void initViewPager() {
		mList = new ArrayList<Fragment>();
		mList.add(new TodayFragment());
		mList.add(new NewFamousFragment());
		mList.add(new UniqloFragment());
		mList.add(new BabyFragment());
		mList.add(new AdultFragment());
		mList.add(new FoodFragment());
		mList.add(new DianZiFragment());
		
		adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mList);
		mPager.setAdapter(adapter);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Scrolls the tab strip so the selected tab sits about two slots from the left
				// edge. With screenWidth 1080 the step is 216, so page 4 scrolls to 432. Page 0
				// gives -432, which HorizontalScrollView.scrollTo clamps to 0. This step uses a
				// fifth of the screen width, not the 82 step used by the underline.
				horizontalScrollView.scrollTo((screenWidth / 5) * (arg0 - 2), 0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 2 = 滑动结束后的自动定位阶段
				if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
					checkPager();
				}
				
			}
		});
	}

	/**
	 * Top tabs only change the page; the underline follows through the SETTLING callback. Bottom
	 * entries first highlight themselves, then either show page 0 or start another activity.
	 */
	public void onClick(View v) {

		switch(v.getId()){
		
		case R.id.today_fragment:
			mPager.setCurrentItem(0);
			break;
		case R.id.famousmeeting_fragment:
			mPager.setCurrentItem(1);
			break;
		case R.id.uniqlo_fragment:
			mPager.setCurrentItem(2);
			break;
		case R.id.cart_fragment:
			mPager.setCurrentItem(3);
			break;
		case R.id.mine_fragment:
			mPager.setCurrentItem(4);
			break;
		case R.id.food:
			mPager.setCurrentItem(5);
			break;
		case R.id.dianzi:
			mPager.setCurrentItem(6);
			break;
			/** 底部 组合控件  */
		case R.id.home_info_lin:
			bottomTextColorChange(0);
			mPager.setCurrentItem(0);
			break;
		case R.id.user_info_lin:
		{
			bottomTextColorChange(1);
			Intent intent = new Intent();
			intent.setClass(this, MineActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.search_info_lin:
			bottomTextColorChange(2);
			Intent intent2 = new Intent();
			intent2.setClass(this, SearchActivity.class);
			// Hands the open page to the search screen. If it comes back with "currentIndex",
			// onCreate uses it as the fallback page and onNewIntent stores it in returnIndex.
			intent2.putExtra("currentIndex", currentIndex);
			startActivity(intent2);
			break;
		case R.id.cart_info_lin:
			bottomTextColorChange(3);
				Intent intent = new Intent();
				intent.setClass(this, CarActivity.class);
				startActivity(intent);
		break;
		}
	}
 
	private int position_one;
	private int position_two;
	private int position_three;
	/** 四组底边跟随动画*/
	private int position_four;
	private int position_five;
	private int position_six;
	/**
	 * Builds a translation from the offset of currentIndex to the offset of the pager's item. For
	 * example, going from 1 to 3 moves from position_one to position_three, or 164 to 492 in the
	 * example above. Each else branch covers currentIndex already equal to the target, which gives
	 * a zero-length move. currentIndex is then updated, and labels are recoloured from the new
	 * value.
	 */
	private void checkPager(){
		
		Animation animation = null;
		
		switch (mPager.getCurrentItem()) {
		
		case 0:
			
			if(currentIndex == 1){
				
				/**第零个正在显示 第一个先隐藏*/
				animation = new TranslateAnimation(position_one, 0, 0, 0);
				
			}else if(currentIndex == 2){
				
				animation = new TranslateAnimation(position_two, 0, 0, 0);
				
			}else if(currentIndex == 3){
				
				animation = new TranslateAnimation(position_three, 0, 0, 0);
			}else if(currentIndex == 4){
				animation = new TranslateAnimation(position_four, 0, 0, 0);
			}else if(currentIndex == 5){
				animation = new TranslateAnimation(position_five, 0, 0, 0);
			}else if(currentIndex == 6){
				animation = new TranslateAnimation(position_six, 0, 0, 0);
			}else{
				
				animation = new TranslateAnimation(0, 0, 0, 0);
			}
			currentIndex = 0;
			break;
			
		case 1:
			
			if(currentIndex == 0){
				
				/**第一个正在显示 第零个先隐藏*/
				animation = new TranslateAnimation(0, position_one, 0, 0);
				
			}else if(currentIndex == 2){
				
				/**第一个正在显示 第二个先隐藏*/
				animation = new TranslateAnimation(position_two, position_one, 0, 0);
			}else if(currentIndex == 3){
				
				animation = new TranslateAnimation(position_three, position_one, 0, 0);
				
			}else if(currentIndex == 4){
				animation = new TranslateAnimation(position_four, position_one, 0, 0);
			}else if(currentIndex == 5){
				animation = new TranslateAnimation(position_five, position_one, 0, 0);
			}else if(currentIndex == 6){
				animation = new TranslateAnimation(position_six, position_one, 0, 0);
			}else{
				
				animation = new TranslateAnimation(position_one, position_one, 0, 0);
			}
			
			currentIndex = 1;
			break;
			
		case 2:
			
			if(currentIndex == 0){
				
				/**第二个正在显示 第零个先隐藏*/
				animation = new TranslateAnimation(0, position_two, 0, 0);
				
			}else if(currentIndex == 1){
				
				/**第二个正在显示 第一个先隐藏*/
				animation = new TranslateAnimation(position_one, position_two, 0, 0);
				
			}else if(currentIndex == 3){
				
				animation = new TranslateAnimation(position_three, position_two, 0, 0);
			}else if(currentIndex == 4){
				animation = new TranslateAnimation(position_four, position_two, 0, 0);
			}else if(currentIndex == 5){
				animation = new TranslateAnimation(position_five, position_two, 0, 0);
			}else if(currentIndex == 6){
				animation = new TranslateAnimation(position_six, position_two, 0, 0);
			}else{
				
				animation = new TranslateAnimation(position_two, position_two, 0, 0);
			}
			currentIndex = 2;
			break;

		case 3:
			
			if(currentIndex == 0){
				
				/**第三个正在显示 第零个先隐藏*/
				animation = new TranslateAnimation(0, position_three, 0, 0);
				
			}else if(currentIndex == 1){
				
				animation = new TranslateAnimation(position_one, position_three, 0, 0);
			}else if(currentIndex == 2){
				
				animation = new TranslateAnimation(position_two, position_three, 0, 0);
				
			}else if(currentIndex == 4){
				animation = new TranslateAnimation(position_four, position_three, 0, 0);
			}else if(currentIndex == 5){
				animation = new TranslateAnimation(position_five, position_three, 0, 0);
			}else if(currentIndex == 6){
				animation = new TranslateAnimation(position_six, position_three, 0, 0);
			}else{
				
				animation = new TranslateAnimation(position_three, position_three, 0, 0);
			}
			
			currentIndex = 3;
			break;
			
		/****四组底边跟随动画******/	
		case 4:
			
			if(currentIndex == 0){
				
				
				animation = new TranslateAnimation(0, position_four, 0, 0);
				
			}else if(currentIndex == 1){
				
				animation = new TranslateAnimation(position_one, position_four, 0, 0);
			}else if(currentIndex == 2){
				
				animation = new TranslateAnimation(position_two, position_four, 0, 0);
				
			}else if(currentIndex == 3){
				animation = new TranslateAnimation(position_three, position_four, 0, 0);
			}else if(currentIndex == 5){
				animation = new TranslateAnimation(position_five, position_four, 0, 0);
			}else if(currentIndex == 6){
				animation = new TranslateAnimation(position_six, position_four, 0, 0);
			}else{
				
				animation = new TranslateAnimation(position_four, position_four, 0, 0);
			}
			
			currentIndex = 4;
			break;
		
		case 5:
			
			if(currentIndex == 0){
				
				
				animation = new TranslateAnimation(0, position_five, 0, 0);
				
			}else if(currentIndex == 1){
				
				animation = new TranslateAnimation(position_one, position_five, 0, 0);
			}else if(currentIndex == 2){
				
				animation = new TranslateAnimation(position_two, position_five, 0, 0);
				
			}else if(currentIndex == 3){
				animation = new TranslateAnimation(position_three, position_five, 0, 0);
			}else if(currentIndex == 4){
				animation = new TranslateAnimation(position_four, position_five, 0, 0);
			}else if(currentIndex == 6){
				animation = new TranslateAnimation(position_six, position_five, 0, 0);
			}else{
				
				animation = new TranslateAnimation(position_five, position_five, 0, 0);
			}
			
			currentIndex = 5;
			break;
			
			case 6:
			
			if(currentIndex == 0){
				
				
				animation = new TranslateAnimation(0, position_six, 0, 0);
				
			}else if(currentIndex == 1){
				
				animation = new TranslateAnimation(position_one, position_six, 0, 0);
			}else if(currentIndex == 2){
				
				animation = new TranslateAnimation(position_two, position_six, 0, 0);
				
			}else if(currentIndex == 3){
				
				animation = new TranslateAnimation(position_three, position_six, 0, 0);
			}else if(currentIndex == 4){
				
				animation = new TranslateAnimation(position_four, position_six, 0, 0);
				
			}else if(currentIndex == 5){
				
				animation = new TranslateAnimation(position_five, position_six, 0, 0);
				
			}else{
				
				animation = new TranslateAnimation(position_six, position_six, 0, 0);
			}
			
			currentIndex = 6;
			break;
		}
		
		textColorChange(currentIndex);
		// The view itself is not moved, so without fill-after the underline would snap back to tab
		// 0 when the 300 ms animation ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		
		ivBottomLine.startAnimation(animation);

	}
	
	/**
	 * Indexes 0 to 3 are home, user, search and cart. Every icon is set to its _1 drawable, then
	 * the selected one gets its plain drawable.
	 */
	private void initNavView(int index) {

		final int[] allViews = {R.id.home_info, R.id.user_info, R.id.search_info, R.id.cart_info};
		final int[] allImg = {R.drawable.main_home, R.drawable.main_user, R.drawable.main_search, R.drawable.main_cart};
		final int[] allImg1 = {R.drawable.main_home_1, R.drawable.main_user_1, R.drawable.main_search_1, R.drawable.main_cart_1};

		for (int i = 0; i < allViews.length; i++) {
			((ImageView) findViewById(allViews[i])).setImageResource(allImg1[i]);
		}
		((ImageView) findViewById(allViews[index])).setImageResource(allImg[index]);
	}

	private void initNavTextView(int index) {

		// Same 0 to 3 order as initNavView. The selected label turns white and the others grey.
		final int[] allViews = {R.id.home_info_tx, R.id.user_info_tx, R.id.search_info_tx, R.id.cart_info_tx};

		for (int i = 0; i < allViews.length; i++) {
			((TextView) findViewById(allViews[i])).setTextColor(Color.parseColor("#5b5b5b"));
		}
		((TextView) findViewById(allViews[index])).setTextColor(Color.parseColor("#ffffff"));
	}
	
	/**文字的高亮显示*/
	private void textColorChange(int index) {

		final int[] textID = {R.id.today_text, R.id.famousmeeting_text, R.id.uniqlo_text, R.id.cart_text,R.id.mine_text,R.id.food_text,R.id.dianzi_text};

		for (int i = 0; i < textID.length; i++) {
			((TextView) findViewById(textID[i])).setTextColor(Color.parseColor("#747474"));
		}
		((TextView) findViewById(textID[index])).setTextColor(Color.parseColor("#FF0000"));
	}
	/**底部组合控件的显示 */
	private int bottomIndex = 0;
	/**
	 * Paints all four bottom entries black, then updates the icons and labels for index, which
	 * must be 0 to 3.
	 */
	private void bottomTextColorChange(int index) {

		final int[] textID = {R.id.home_info_lin, R.id.user_info_lin, R.id.search_info_lin, R.id.cart_info_lin};

		for (int i = 0; i < textID.length; i++) {
			findViewById(textID[i]).setBackgroundColor(Color.parseColor("#000000"));
		}
		initNavView(index);
		initNavTextView(index);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		Log.e("onActivityResult", arg0+"");
		((TodayFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.m_view_pager + ":0")).ADAutoSwitch();
		
	}
	
	@Override
    protected void onPause() {
        index =0;
        super.onPause();
    }

	@Override
    protected void onStop() {
        super.onStop();
        index =0;
        status = -1;
        
    }

	@Override
	public void onClickTodayFragment() {
		mPager.setCurrentItem(0);
		checkPager();
	}

	@Override
	public void badgeNumChange(int add) {
		application = (MyApplication) getApplication();
		// add is 1 from getimp and 0 from onResume. For example, a stored count of 2 plus 1 shows 3
		// and stores 3. A negative total is clamped to 0 and hides the badge.
		buyNum = application.getBuyNum() + add; 
		// The badge style is reapplied on every call.
		buyNumView.setTextSize(8);
		buyNumView.setBackgroundResource(R.drawable.bage_shape);
		buyNumView.setBadgeMargin(0);
		buyNumView.setBadgePosition(1);
		if (buyNum > 0) {
			buyNumView.setText(buyNum+"");
			buyNumView.show();
		}else {
			buyNum = 0;
			buyNumView.hide();
		}
		
		// Writes back only on a real change, which happens when add is 1 or a negative total was
		// clamped to 0.
		if (buyNum != application.getBuyNum()) {
			application.setBuyNum(buyNum);
		}
	}
	
	/**
	 * Set by the first back press on page 0, and cleared by a timer after 1500 ms.
	 */
	private boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// On any page but 0, back returns to page 0. On page 0, the first press shows a toast and
		// arms isExit, and a second press within 1500 ms finishes the activity. Every key, back
		// included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(currentIndex != 0){
				
				mPager.setCurrentItem(0);
				checkPager();
				
			} else{
			
				if(!isExit){
					isExit = true;
					Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					Timer tExit = new Timer();
					tExit.schedule(new TimerTask() {

						@Override
						public void run() {
							// Runs on the Timer's own thread, not the UI thread.
							isExit = false;
						}
					}, 1500);
				}else{
					finish();
				}
			}
		}
		return false;
	}

	@Override
	public void getimp() {
		badgeNumChange(1);
	}
	
	NetworkInfo getNetworkInfo() {  
		  
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
	    // getActiveNetworkInfo returns null when there is no default network, so callers must
	    // check for null.
	    return connectivityManager.getActiveNetworkInfo();  
	}
	
	@Override
	public void RefreshNetData() {
		
		if(currentIndex == 2){
			
			((BaseFragment)mList.get(currentIndex)).refreshData(key);
			
		}else{
			
			((BaseFragment)mList.get(currentIndex)).refreshData(id, status);
		}
		mPager.setCurrentItem(currentIndex);
	}
}
