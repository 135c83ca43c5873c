/*
 * Builds a pull-up refresh footer in code: an arrow image and a spinner stacked in one frame,
 * beside a tip line and a time line, all inside an inner footerView whose height the host can
 * drive. setState is the state machine the host calls. The normal and ready states show the arrow
 * and flip it with 180-degree rotations, and the refreshing state swaps in the spinner.
 * lastRefreshTime is shared across states, so the time captured on entering ready is the one shown
 * while refreshing. setVisibleHeight and getVisibleHeight work on footerView's layout params,
 * while getFooterHeight reports a height measured once at construction.
 */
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

public class ScrollViewFooter extends LinearLayout {

	/**
	 * States accepted by setState; any other value still toggles the arrow and spinner visibility
	 * but changes no text.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout footerView;
	private TextView tipsTextview;
	private TextView footerTimeView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	private Bitmap arrowImage = null;
	private ImageView arrowImageView;
	private ProgressBar footerProgressBar;
	/**
	 * Starts at -1, which matches no state, so the setState(STATE_NORMAL) call at the end of
	 * initView is not skipped by the equality check.
	 */
	private int mState = -1;
	private final int ROTATE_ANIM_DURATION = 180;
	// refresh time
	private Context mContext;
	/**
	 * Null until the first switch to STATE_NORMAL; each entry into STATE_READY then overwrites it
	 * with the current time.
	 */
	private String lastRefreshTime = null;
	private int footerHeight;
	private int footerPad;

	/**
	 * Replaces the padding set in initView, so the bottom padding drops from 5 to 0 and the top
	 * padding becomes footerPad.
	 */
	public void setFooterPad(int footerPad) {
		this.footerPad = footerPad;
		footerView.setPadding(0, footerPad, 0, 0);
	}

	public ScrollViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public ScrollViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 5, 0, 5);

		FrameLayout footerImage = new FrameLayout(context);
		// image
		arrowImageView = new ImageView(context);
		arrowImageView.setImageResource(R.drawable.arrow);

		footerProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyle);
		// Starts GONE; the first setState call makes it INVISIBLE, so from then on it keeps its
		// slot in the frame.
		footerProgressBar.setVisibility(View.GONE);

		LayoutParams layoutParamsWW = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsWW.gravity = Gravity.CENTER;
		// The arrow and the spinner share these 50-by-50 centered params, so they overlap in the
		// same spot of the FrameLayout and only visibility decides which one shows.
		layoutParamsWW.width = 50;
		layoutParamsWW.height = 50;
		footerImage.addView(arrowImageView, layoutParamsWW);
		footerImage.addView(footerProgressBar, layoutParamsWW);


		LinearLayout footerTextLayout = new LinearLayout(context);
		tipsTextview = new TextView(context);
		footerTimeView = new TextView(context);

		footerTextLayout.setOrientation(LinearLayout.VERTICAL);
		footerTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		footerTextLayout.setPadding(12, 0, 0, 0);
		LayoutParams layoutParamsWW2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerTextLayout.addView(tipsTextview, layoutParamsWW2);
		footerTextLayout.addView(footerTimeView, layoutParamsWW2);
		// set font color and size
		tipsTextview.setTextColor(Color.rgb(107, 107, 107));
		footerTimeView.setTextColor(Color.rgb(107, 107, 107));
		tipsTextview.setTextSize(15);
		footerTimeView.setTextSize(14);


		LayoutParams layoutParamsWW3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsWW3.gravity = Gravity.CENTER;
		layoutParamsWW3.bottomMargin = 5;
		layoutParamsWW3.topMargin = 5;
		LinearLayout footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.addView(footerImage, layoutParamsWW3);
		footerLayout.addView(footerTextLayout, layoutParamsWW3);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		footerView.addView(footerLayout, lp);

		addView(footerView, lp);

		// 为获取foodHeight
		PullViewUtil.measureView(this);
		// Read right after measureView and before this view is laid out; it is never updated
		// later, so getFooterHeight keeps returning this value.
		footerHeight = getMeasuredHeight();

		// init rotate animation
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		// fillAfter keeps the arrow at its end angle, so after the up rotation it stays flipped
		// until the down rotation or clearAnimation resets it.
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
		// A repeated call with the current state returns early, so the arrow animation is not
		// restarted.
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) { // 显示进度
			// Clearing drops any retained rotation while the arrow is hidden behind the spinner.
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			footerProgressBar.setVisibility(View.VISIBLE);
		} else { // 显示箭头图片
			arrowImageView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			if (mState == STATE_READY) {
				// Only a change from ready back to normal plays the down rotation, undoing the
				// flip that the up rotation left in place.
				arrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				arrowImageView.clearAnimation();
			}
			tipsTextview.setText("上拉刷新");
			// On the first normal state there is no earlier time, so the current time is stored
			// and shown under a different label.
			if (lastRefreshTime == null) {
				lastRefreshTime = Tool
						.getCurrentDate(Tool.dateFormatHMS);
				footerTimeView.setText("刷新时间：" + lastRefreshTime);
			} else {
				footerTimeView.setText("上次刷新时间：" + lastRefreshTime);
			}
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(mRotateUpAnim);
				tipsTextview.setText("松开刷新");
				// This line shows the previous time, which is replaced right after. For example,
				// with a previous time T1 and ready reached at T2, ready shows T1 and the
				// following refreshing state shows T2.
				footerTimeView.setText("上次刷新时间：" + lastRefreshTime);
				lastRefreshTime = Tool
						.getCurrentDate(Tool.dateFormatHMS);
			}
			break;
		case STATE_REFRESHING:
			tipsTextview.setText("正在刷新...");
			footerTimeView.setText("本次刷新时间：" + lastRefreshTime);
			break;
		default:
		}

		mState = state;
	}

	public void setVisibleHeight(int height) {
		// Negative heights are clamped, so -30 becomes 0 and the footer collapses instead of
		// getting an invalid size.
		if (height < 0)
			height = 0;
		// The cast holds because footerView was added to this LinearLayout, so its params are
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView
				.getLayoutParams();
		lp.height = height;
		footerView.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView
				.getLayoutParams();
		// Until setVisibleHeight is first called this is WRAP_CONTENT, a negative constant rather
		// than a pixel height.
		return lp.height;
	}

	public LinearLayout getFooterView() {
		return footerView;
	}

	public void setRefreshTime(String time) {
		// Only the shown text changes; lastRefreshTime is untouched, and the next setState into
		// any of the three states rewrites this line.
		footerTimeView.setText(time);
	}

	public int getFooterHeight() {
		return footerHeight;
	}

	public void setTextColor(int color) {
		tipsTextview.setTextColor(color);
		footerTimeView.setTextColor(color);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Colors the inner footerView instead of this outer layout.
		footerView.setBackgroundColor(color);
	}

	public ProgressBar getFooterProgressBar() {
		return footerProgressBar;
	}

	public void setFooterProgressBarDrawable(Drawable indeterminateDrawable) {
		footerProgressBar.setIndeterminateDrawable(indeterminateDrawable);
	}
}
