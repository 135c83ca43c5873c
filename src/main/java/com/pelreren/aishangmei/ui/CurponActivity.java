/*
 * Shows a four-tab screen in which a row of tab buttons and a swipeable pager of fragments stay in
 * step. Tab clicks and pager swipes both go through onPageSelected. That method blackens every
 * label and whitens the chosen one. It then resets every button background, highlights the chosen
 * button and moves the pager to that page. The tab index is the shared key that picks the
 * fragment, the button and the background drawable by position.
 */
package com.pelreren.aishangmei.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.adapter.MyCurponFragmentAdapter;
import com.pelreren.aishangmei.curponfragment.AllCurponFragment;
import com.pelreren.aishangmei.curponfragment.BeyondCurponFragment;
import com.pelreren.aishangmei.curponfragment.NeverCurponFragment;
import com.pelreren.aishangmei.curponfragment.UsedCurponFragment;

import java.util.ArrayList;
import java.util.List;

public class CurponActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * These indices must match the order in which initUI adds the fragments and setBackground
	 * lists the buttons, because all three are looked up by the same position.
	 */
	private static final int TAB_ALLCURPON = 0;
	private static final int TAB_NEVERCURPON = 1;
	private static final int TAB_USEDCURPON = 2;
	private static final int TAB_BEYONDCURPON = 3;

	private LinearLayout btnAllCurpon;
	private LinearLayout btnNeverCurpon;
	private LinearLayout btnUsedCurpon;
	private LinearLayout btnBeyondCurpon;
	private TextView btnBeyondCurpon_tv;
	private TextView btnNeverCurpon_tv;
	private TextView btnUsedCurpon_tv;
	private TextView btnAllCurpon_tv; // 用来设置字体颜色
	private LinearLayout imBack;
	private ViewPager vpCurpon;// 显示内容
	private List<Fragment> curponList;// viewpager的数据源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_curpon);
		curponList = new ArrayList<Fragment>();
		initUI();
	}

	private void initUI() {
		btnAllCurpon = (LinearLayout) findViewById(R.id.btn_AllCurpon);
		btnNeverCurpon = (LinearLayout) findViewById(R.id.btn_NeverCurpon);
		btnUsedCurpon = (LinearLayout) findViewById(R.id.btn_UsedCurpon);
		btnBeyondCurpon = (LinearLayout) findViewById(R.id.btn_BeyondCurpon);
		btnBeyondCurpon_tv = (TextView) findViewById(R.id.btn_BeyondCurpon_tv);
		btnNeverCurpon_tv = (TextView) findViewById(R.id.btn_NeverCurpon_tv);
		btnUsedCurpon_tv = (TextView) findViewById(R.id.btn_UsedCurpon_tv);
		btnAllCurpon_tv = (TextView) findViewById(R.id.btn_AllCurpon_tv);
		vpCurpon = (ViewPager) findViewById(R.id.vpCurpon);
		imBack = (LinearLayout) findViewById(R.id.image_back);
		imBack.setOnClickListener(this);
		
		btnAllCurpon.setOnClickListener(this);
		btnNeverCurpon.setOnClickListener(this);
		btnUsedCurpon.setOnClickListener(this);
		btnBeyondCurpon.setOnClickListener(this);
		// Swipes report the new page through onPageSelected, so the tab row follows the pager
		// without extra code.
		vpCurpon.setOnPageChangeListener(this);

		// The order of adding sets each fragment's page index: All is page 0 and Beyond is page 3,
		// matching the TAB constants.
		curponList.add(new AllCurponFragment());
		curponList.add(new NeverCurponFragment());
		curponList.add(new UsedCurponFragment());
		curponList.add(new BeyondCurponFragment());
		// No tab is styled here. The highlight is only applied once a tab is clicked or a page is
		// selected, and until then the layout's own look shows.
		MyCurponFragmentAdapter adapter = new MyCurponFragmentAdapter(getSupportFragmentManager(), curponList);
		vpCurpon.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_AllCurpon:
			// Clicks call the page-selection handler directly, so clicking and swiping style the
			// tabs the same way.
			onPageSelected(TAB_ALLCURPON);
			break;
		case R.id.btn_NeverCurpon:
			onPageSelected(TAB_NEVERCURPON);
			break;
		case R.id.btn_UsedCurpon:
			onPageSelected(TAB_USEDCURPON);
			break;
		case R.id.btn_BeyondCurpon:
			onPageSelected(TAB_BEYONDCURPON);
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Any index outside 0 to 3 falls through to default and changes nothing.
		switch (arg0) {
		case TAB_ALLCURPON:
			// setTextColor blackens all four labels, so it must run before the chosen label is
			// whitened.
			setTextColor();
			btnAllCurpon_tv.setTextColor(Color.parseColor("#FFFFFF"));
			setBackground(TAB_ALLCURPON);
			vpCurpon.setCurrentItem(TAB_ALLCURPON);
			break;
		case TAB_NEVERCURPON:
			setTextColor();
			btnNeverCurpon_tv.setTextColor(Color.parseColor("#FFFFFF"));
			setBackground(TAB_NEVERCURPON);
			vpCurpon.setCurrentItem(TAB_NEVERCURPON);
			break;
		case TAB_USEDCURPON:
			setTextColor();
			setBackground(TAB_USEDCURPON);
			btnUsedCurpon_tv.setTextColor(Color.parseColor("#FFFFFF"));
			vpCurpon.setCurrentItem(TAB_USEDCURPON);
			break;
		case TAB_BEYONDCURPON:
			setBackground(TAB_BEYONDCURPON);
			setTextColor();	        
			btnBeyondCurpon_tv.setTextColor(Color.parseColor("#FFFFFF"));
			vpCurpon.setCurrentItem(TAB_BEYONDCURPON);
			break;
		default:
			break;
		}

	}

	/**
	 * Resets all four buttons and then overrides only the chosen one. The position must be 0 to 3,
	 * or the list lookup throws.
	 */
	private void setBackground(int position) {
		List<LinearLayout> backgroundList = new ArrayList<LinearLayout>();
		backgroundList.add(btnAllCurpon);
		backgroundList.add(btnNeverCurpon);
		backgroundList.add(btnUsedCurpon);
		backgroundList.add(btnBeyondCurpon);
		
		btnAllCurpon.setBackgroundResource(R.drawable.today_detail_web_item_left_no);
		btnNeverCurpon.setBackgroundResource(R.drawable.today_detail_web_item_left_no);
		btnUsedCurpon.setBackgroundResource(R.drawable.today_detail_web_item_left_no);
		btnBeyondCurpon.setBackgroundResource(R.drawable.today_detail_web_item_right_no);
		
		// Indexed by tab position: the two outer tabs get their own end drawables, and the middle
		// two share one. For example, position 2 gives btnUsedCurpon the normal drawable.
		int[] bg = new int[]{
				R.drawable.today_detail_web_item_left,
				R.drawable.today_detail_web_item_normal,
				R.drawable.today_detail_web_item_normal,
				R.drawable.today_detail_web_item_right
		};
		backgroundList.get(position).setBackgroundResource(bg[position]);

	}

	/**
	 * Resets all four labels to black, so only the label whitened afterwards stands out.
	 */
	private void setTextColor() {
		btnBeyondCurpon_tv.setTextColor(Color.parseColor("#000000"));
		btnNeverCurpon_tv.setTextColor(Color.parseColor("#000000"));
		btnUsedCurpon_tv.setTextColor(Color.parseColor("#000000"));
		btnAllCurpon_tv.setTextColor(Color.parseColor("#000000"));

	}
}
