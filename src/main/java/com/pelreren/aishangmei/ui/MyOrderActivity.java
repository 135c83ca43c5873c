/*
 * Shows the user's orders on four swipeable pages: awaiting payment, awaiting shipment, awaiting
 * receipt and completed. A row of text tabs sits above the pages, with a sliding indicator under
 * it. Tab clicks and page swipes both end in onPageSelected. That method repaints every tab label
 * black, highlights the chosen one and moves the pager to it. onPageScrolled moves the indicator
 * in step with the swipe, using the screen width that initUI records. initUI looks up views, so it
 * has to run after setContentView.
 */
package com.pelreren.aishangmei.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.orderfragment.CompleteOrderFragment;
import com.pelreren.aishangmei.activity.orderfragment.WaitPayFragment;
import com.pelreren.aishangmei.activity.orderfragment.WaitReceiveGoodsFragment;
import com.pelreren.aishangmei.activity.orderfragment.WaitSendFragment;
import com.pelreren.aishangmei.adapter.MyCurponFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own tab clicks and pager events, so every way of changing the page
 * goes through the same highlight logic.
 */
public class MyOrderActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private LinearLayout btnBack;
	private TextView btnWaitPay, btnWaitSend, btnWaitReceive, btnComplete;
	private LinearLayout tabIndicator;
	private List<Fragment> orderList;
	private ViewPager vpOrder;

	/**
	 * These page indexes must follow the order in which initUI adds fragments to orderList,
	 * because the pager and onPageSelected both use them as positions.
	 */
	private static final int TAB_WaitPay = 0;
	private static final int TAB_WaitSend = 1;
	private static final int TAB_WaitReceive = 2;
	private static final int TAB_Complete = 3;

	/**
	 * The shown code uses only this array's length: its four entries set how many equal slots the
	 * screen width is split into for the indicator.
	 */
	private String[] array = { "今日", "今日特惠", "即将抢光", "今日直邮" };
	/**
	 * Stays 0 until initUI runs, so onPageScrolled only places the indicator correctly after that.
	 */
	private int wid = 0;// 获取到当前屏幕的宽度
	/**
	 * Set when the object is built, which works only because array is declared above it.
	 */
	private int length = array.length; // 获取到数组的长度

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder);
		orderList = new ArrayList<Fragment>();
		initUI();
	}

	private void initUI() {
		btnWaitPay = (TextView) findViewById(R.id.btn_WaitPay);
		btnWaitSend = (TextView) findViewById(R.id.btn_WaitFahuo);
		btnWaitReceive = (TextView) findViewById(R.id.btn_waitReceive);
		btnComplete = (TextView) findViewById(R.id.btn_OrderComplete);
		vpOrder = (ViewPager) findViewById(R.id.vpOrder);
		btnBack = (LinearLayout) findViewById(R.id.image_back);

		tabIndicator = (LinearLayout) findViewById(R.id.linear_move);
		DisplayMetrics myDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
		wid = myDisplayMetrics.widthPixels;
		LinearLayout.LayoutParams ll_Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Each tab slot gets a quarter of the screen width. For example, 1080 px gives 1080 / 4 =
		// 270 px wide and 1080 / 60 = 18 px high.
		ll_Params.width = myDisplayMetrics.widthPixels / array.length;
		ll_Params.height = myDisplayMetrics.widthPixels / 60;

		btnWaitPay.setOnClickListener(this);
		btnWaitSend.setOnClickListener(this);
		btnWaitReceive.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		// Registering this activity sends swipes into onPageSelected and onPageScrolled.
		vpOrder.setOnPageChangeListener(this);

		// The order of these adds defines each page's position and must match the TAB_ constants.
		orderList.add(new WaitPayFragment());
		orderList.add(new WaitSendFragment());
		orderList.add(new WaitReceiveGoodsFragment());
		orderList.add(new CompleteOrderFragment());

		MyCurponFragmentAdapter adapter = new MyCurponFragmentAdapter(
				getSupportFragmentManager(), orderList);

		vpOrder.setAdapter(adapter);

		// Sets the initial highlight directly, so the first tab is marked when the screen opens on
		// page 0.
		setTextColor();
		btnWaitPay.setTextColor(Color.parseColor("#EE4000"));
		vpOrder.setCurrentItem(TAB_WaitPay);

	}

	@Override
	public void onClick(View v) {
		// Tab clicks call onPageSelected directly, so clicks and swipes share one code path for
		// the highlight and the page move.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_WaitPay:
			onPageSelected(TAB_WaitPay);
			break;
		case R.id.btn_WaitFahuo:
			onPageSelected(TAB_WaitSend);
			break;
		case R.id.btn_waitReceive:
			onPageSelected(TAB_WaitReceive);
			break;
		case R.id.btn_OrderComplete:
			onPageSelected(TAB_Complete);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Slides the indicator by whole slots plus the swipe fraction. With wid 1080 and length 4,
		// position 1 at offset 0.5 gives 1.5 * 1080 / 4 = 405 px.
		tabIndicator.setTranslationX((position + positionOffset) * wid
				/ length);
	}

	@Override
	public void onPageSelected(int position) {
		// Each case resets all labels, highlights one, then shows its page. Positions outside 0–3
		// are ignored.
		switch (position) {
		case TAB_WaitPay:
			setTextColor();
			btnWaitPay.setTextColor(Color.parseColor("#EE4000"));
			vpOrder.setCurrentItem(TAB_WaitPay);
			break;
		case TAB_WaitSend:
			setTextColor();
			btnWaitSend.setTextColor(Color.parseColor("#EE4000"));
			vpOrder.setCurrentItem(TAB_WaitSend);
			break;
		case TAB_WaitReceive:
			setTextColor();
			btnWaitReceive.setTextColor(Color.parseColor("#EE4000"));
			vpOrder.setCurrentItem(TAB_WaitReceive);
			break;
		case TAB_Complete:
			setTextColor();
			btnComplete.setTextColor(Color.parseColor("#EE4000"));
			vpOrder.setCurrentItem(TAB_Complete);
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before a tab is highlighted, so that only one label keeps the highlight color.
	 */
	private void setTextColor() {
		btnWaitPay.setTextColor(Color.parseColor("#000000"));
		btnWaitSend.setTextColor(Color.parseColor("#000000"));
		btnWaitReceive.setTextColor(Color.parseColor("#000000"));
		btnComplete.setTextColor(Color.parseColor("#000000"));
	}
}
