/*
 * Builds the pull-down header's view tree in code: an outer horizontal box, whose layout height is
 * the visible height, holds a frame with the arrow and spinner stacked in it, beside a column of
 * two text lines. initView wires the tree, builds the two arrow rotations, enters the normal
 * state, measures the full height and then collapses the box. After that, callers drive it through
 * setVisibleHeight and setState. The mState field decides which animation and which texts each
 * state change uses.
 */
package com.valrolor.android.widget;

import android.content.Context;
import android.graphics.Color;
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
 * Header for a pull-down refresh, the twin of ScrollViewFooter: an arrow or a spinner next to a
 * tip and a time line. It starts collapsed (visible height 0); RefreshScrollView grows it while
 * the user pulls. Both texts are rewritten only by setState.
 */
public class ScrollViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout headerView;
	private TextView tipsTextview;
	private TextView headerTimeView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	private ImageView arrowImageView;
	private ProgressBar headerProgressBar;
	/**
	 * -1 matches no state, so the first setState(STATE_NORMAL) in initView is never skipped by the
	 * early return.
	 */
	private int mState = -1;
	private final int ROTATE_ANIM_DURATION = 180;
	// refresh time
	private String lastRefreshTime = null;
	/**
	 * Height with all content showing, kept fixed while the visible height changes.
	 */
	private int headerHeight;

	public ScrollViewHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		// The content sits at the bottom, so it comes into sight first as the header grows.
		headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Padding, margins and the 50 sizes below are raw pixels, not dp.
		headerView.setPadding(0, 5, 0, 5);

		FrameLayout headImage = new FrameLayout(context);
		// image
		arrowImageView = new ImageView(context);
		arrowImageView.setImageResource(R.drawable.arrow);

		headerProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyle);
		headerProgressBar.setVisibility(View.GONE);

		LayoutParams layoutParamsWW = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsWW.gravity = Gravity.CENTER;
		// Arrow and spinner share these centred 50x50 params in one FrameLayout, so they overlap;
		// setState keeps only one of them visible.
		layoutParamsWW.width = 50;
		layoutParamsWW.height = 50;
		headImage.addView(arrowImageView, layoutParamsWW);
		headImage.addView(headerProgressBar, layoutParamsWW);

		LinearLayout headTextLayout = new LinearLayout(context);
		tipsTextview = new TextView(context);
		headerTimeView = new TextView(context);

		headTextLayout.setOrientation(LinearLayout.VERTICAL);
		headTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		headTextLayout.setPadding(12, 0, 0, 0);
		LayoutParams layoutParamsWW2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headTextLayout.addView(tipsTextview, layoutParamsWW2);
		headTextLayout.addView(headerTimeView, layoutParamsWW2);
		// set font color and size
		tipsTextview.setTextColor(Color.rgb(107, 107, 107));
		headerTimeView.setTextColor(Color.rgb(107, 107, 107));
		tipsTextview.setTextSize(15);
		headerTimeView.setTextSize(14);

		LayoutParams layoutParamsWW3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsWW3.gravity = Gravity.CENTER;
		layoutParamsWW3.bottomMargin = 5;
		layoutParamsWW3.topMargin = 5;
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setGravity(Gravity.CENTER);
		headerLayout.addView(headImage, layoutParamsWW3);
		headerLayout.addView(headTextLayout, layoutParamsWW3);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		headerView.addView(headerLayout, lp);

		addView(headerView, lp);

		// init rotate animation
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// 180 ms, so the arrow flips in under a fifth of a second.
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// Fill-after keeps the arrow at its end angle.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);

		setState(STATE_NORMAL);

		// 为获取headerHeight: measured with the texts set and the full content showing, then
		// collapsed until the user pulls.
		PullViewUtil.measureView(this);
		headerHeight = getMeasuredHeight();
		setVisibleHeight(0);
	}

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// A repeated state returns here, so an arrow animation already running is not restarted.
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) { // 显示进度
			// Clearing first drops the fill-after rotation, so the arrow reappears pointing down
			// the next time it is shown.
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			headerProgressBar.setVisibility(View.VISIBLE);
		} else { // 显示箭头图片
			arrowImageView.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Leaving READY plays the reverse flip, from -180 back to 0; leaving REFRESHING just
			// clears any animation.
			if (mState == STATE_READY) {
				arrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				arrowImageView.clearAnimation();
			}
			tipsTextview.setText("下拉刷新");
			// On the first normal state there is no earlier refresh, so the current time is
			// stamped and shown as the refresh time.
			if (lastRefreshTime == null) {
				lastRefreshTime = Tool
						.getCurrentDate(Tool.dateFormatHMS);
				headerTimeView.setText("刷新时间：" + lastRefreshTime);
			} else {
				headerTimeView.setText("上次刷新时间：" + lastRefreshTime);
			}
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(mRotateUpAnim);
				tipsTextview.setText("松开刷新");
				// Shows the previous time before stamping the current one. The new stamp is what
				// REFRESHING reports as this refresh's time and what NORMAL later reports as the
				// last one.
				headerTimeView.setText("上次刷新时间：" + lastRefreshTime);
				lastRefreshTime = Tool
						.getCurrentDate(Tool.dateFormatHMS);
			}
			break;
		case STATE_REFRESHING:
			tipsTextview.setText("正在刷新...");
			// Uses the time stamped when READY was entered. Coming straight from NORMAL, it is the
			// stamp from the last READY, or from the first NORMAL.
			headerTimeView.setText("本次刷新时间：" + lastRefreshTime);
			break;
		default:
		}

		mState = state;
	}

	public void setVisibleHeight(int height) {
		// Negative pull distances clamp to 0, which fully hides the content.
		if (height < 0)
			height = 0;
		// The cast holds because initView added headerView to this LinearLayout with
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		// Reads the layout height, not the measured one, so it is 0 right after construction and
		// follows each setVisibleHeight.
		return lp.height;
	}

	/** The full height of the header content, measured once when it is built. */
	public int getHeaderHeight() {
		return headerHeight;
	}
}
