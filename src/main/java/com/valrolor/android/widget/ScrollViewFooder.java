package com.valrolor.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.tools.Tool;
import com.pelreren.aishangmei.util.view.PullViewUtil;

/**
 * Footer for a pull-up refresh that shows an arrow or a spinner next to a tip and a time line.
 * Both texts are rewritten only by setState.
 */
public class ScrollViewFooder extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout fooderView;
	private TextView tipsTextview;
	private TextView fooderTimeView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	private Bitmap arrowImage = null;
	private ImageView arrowImageView;
	private ProgressBar fooderProgressBar;
	/**
	 * Starts at -1, which matches no state, so the setState(STATE_NORMAL) call in initView is not
	 * skipped by the equal-state check.
	 */
	private int mState = -1;
	private final int ROTATE_ANIM_DURATION = 180;
	// refresh time
	private Context mContext;
	private String lastRefreshTime = null;
	private int fooderHeight;
	private int fooderPad;

	public void setFooderPad(int fooderPad) {
		this.fooderPad = fooderPad;
		fooderView.setPadding(0, fooderPad, 0, 0);
	}

	public ScrollViewFooder(Context context) {
		super(context);
		initView(context);
	}

	public ScrollViewFooder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		fooderView = new LinearLayout(context);
		fooderView.setOrientation(LinearLayout.HORIZONTAL);
		fooderView.setGravity(Gravity.CENTER);
		fooderView.setPadding(0, 5, 0, 5);

		FrameLayout foodImage = new FrameLayout(context);
		// image
		arrowImageView = new ImageView(context);
		arrowImageView.setImageResource(R.drawable.arrow);

		fooderProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyle);
		fooderProgressBar.setVisibility(View.GONE);

		LayoutParams layoutParamsWW = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsWW.gravity = Gravity.CENTER;
		layoutParamsWW.width = 50;
		layoutParamsWW.height = 50;
		// Arrow and progress bar share one centred 50x50 slot in the frame, so they overlap and
		// setState shows only one of them at a time.
		foodImage.addView(arrowImageView, layoutParamsWW);
		foodImage.addView(fooderProgressBar, layoutParamsWW);


		LinearLayout foodTextLayout = new LinearLayout(context);
		tipsTextview = new TextView(context);
		fooderTimeView = new TextView(context);

		foodTextLayout.setOrientation(LinearLayout.VERTICAL);
		foodTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		foodTextLayout.setPadding(12, 0, 0, 0);
		LayoutParams layoutParamsWW2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		foodTextLayout.addView(tipsTextview, layoutParamsWW2);
		foodTextLayout.addView(fooderTimeView, layoutParamsWW2);
		// set font color and size
		tipsTextview.setTextColor(Color.rgb(107, 107, 107));
		fooderTimeView.setTextColor(Color.rgb(107, 107, 107));
		tipsTextview.setTextSize(15);
		fooderTimeView.setTextSize(14);


		LayoutParams layoutParamsWW3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsWW3.gravity = Gravity.CENTER;
		layoutParamsWW3.bottomMargin = 5;
		layoutParamsWW3.topMargin = 5;
		LinearLayout fooderLayout = new LinearLayout(context);
		fooderLayout.setOrientation(LinearLayout.HORIZONTAL);
		fooderLayout.setGravity(Gravity.CENTER);
		fooderLayout.addView(foodImage, layoutParamsWW3);
		fooderLayout.addView(foodTextLayout, layoutParamsWW3);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		fooderView.addView(fooderLayout, lp);

		addView(fooderView, lp);

		// 为获取foodHeight
		PullViewUtil.measureView(this);
		// Read only after the whole view tree is attached, since the measured height depends on
		// every child added above.
		fooderHeight = getMeasuredHeight();

		// init rotate animation
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		// Fill-after keeps the arrow at its end angle. Without it the arrow would snap back once
		// the 180 ms rotation ends.
		mRotateDownAnim.setFillAfter(true);
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);

		setState(STATE_NORMAL);
	}

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Repeating the current state does nothing, so animations are not restarted on every call.
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) { // 显示进度
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			fooderProgressBar.setVisibility(View.VISIBLE);
		} else { // 显示箭头图片
			arrowImageView.setVisibility(View.VISIBLE);
			fooderProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Only a READY to NORMAL step flips the arrow back. Coming from REFRESHING just drops
			// any leftover rotation.
			if (mState == STATE_READY) {
				arrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				arrowImageView.clearAnimation();
			}
			tipsTextview.setText("上拉刷新");
			// The first NORMAL state has no earlier time, so it stamps the current time and uses a
			// different label.
			if (lastRefreshTime == null) {
				lastRefreshTime = Tool
						.getCurrentDate(Tool.dateFormatHMS);
				fooderTimeView.setText("刷新时间：" + lastRefreshTime);
			} else {
				fooderTimeView.setText("上次刷新时间：" + lastRefreshTime);
			}
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(mRotateUpAnim);
				tipsTextview.setText("松开刷新");
				// The previous time is shown before it is replaced, so the READY label names the
				// last refresh and the new stamp is what REFRESHING shows next.
				fooderTimeView.setText("上次刷新时间：" + lastRefreshTime);
				lastRefreshTime = Tool
						.getCurrentDate(Tool.dateFormatHMS);
			}
			break;
		case STATE_REFRESHING:
			tipsTextview.setText("正在刷新...");
			fooderTimeView.setText("本次刷新时间：" + lastRefreshTime);
			break;
		default:
		}

		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights are clamped to 0.
		if (height < 0)
			height = 0;
		// The cast holds because fooderView was added to this LinearLayout, so its params are
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fooderView
				.getLayoutParams();
		lp.height = height;
		fooderView.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fooderView
				.getLayoutParams();
		return lp.height;
	}

	public LinearLayout getFooderView() {
		return fooderView;
	}

	/**
	 * Text set here lasts only until the next state change rewrites the time line.
	 */
	public void setRefreshTime(String time) {
		fooderTimeView.setText(time);
	}

	public int getFooderHeight() {
		return fooderHeight;
	}

	public void setTextColor(int color) {
		tipsTextview.setTextColor(color);
		fooderTimeView.setTextColor(color);
	}

	/**
	 * Colours only the inner footer view, not this outer layout.
	 */
	@Override
	public void setBackgroundColor(int color) {
		fooderView.setBackgroundColor(color);
	}

	public ProgressBar getFooderProgressBar() {
		return fooderProgressBar;
	}

	public void setFooderProgressBarDrawable(Drawable indeterminateDrawable) {
		fooderProgressBar.setIndeterminateDrawable(indeterminateDrawable);
	}
}
