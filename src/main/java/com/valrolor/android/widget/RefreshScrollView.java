/*
 * Wraps content in a vertical layout that can be pulled down to refresh and pulled up to load
 * more. Content goes in through setupContainer below a header, and the first setScrollEnd call
 * adds a footer. onInterceptTouchEvent takes over a drag when the content sits at its top or
 * scrollEnd is set; onTouchEvent then grows the header or footer by the drag divided by 1.8 and,
 * on release past full height, switches it to refreshing and calls the listener. One Scroller
 * animates the heights back through computeScroll, with mScrollBack picking the view, and
 * stopRefresh or stopLoadMore end the state and collapse it.
 */
package com.valrolor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.util.Calendar;

public class RefreshScrollView extends LinearLayout {
	private static final int SCROLL_DURATION = 200;
	/**
	 * Drag damping: a 90 px finger move grows the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final String TAG="LILITH";
	Calendar LastRefreshTime;
	/**
	 * mLastY is shared by onInterceptTouchEvent and onTouchEvent, so after an intercept the first
	 * handled move measures from the last intercepted position.
	 */
	private float mLastY,mLastX;
	private int headerHeight=0;
	private int refreshTargetTop=-60;
	/**
	 * mScrollBack tells computeScroll which view the running Scroller animation belongs to.
	 */
	private int mScrollBack,mFooterViewHeight;
	private PullOnloadViewListener mListViewListener;
	private Scroller scroller=null;
	private LinearLayout scrollContainer= null;
	private ScrollViewHeader headerView=null;
	private ScrollViewFooter mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading,mIsFooterReady=false;
	private Context mContext;
	private boolean scrollEnd=false;
	private int count=0,data=0;
	boolean isfirst=true;
	
	public RefreshScrollView(Context context){
		super(context);
		initView(context);
		mContext=context;
	}
	/**
	 * set scellView is end;
	 * @param v
	 */
	public void setScrollEnd(boolean v){
		this.scrollEnd=v;
		if(isfirst){
			// Adding the footer twice would throw, since a View can have only one parent, so
			// isfirst limits this to the first call.
			addView(mFooterView);
			isfirst=false;
		} 
	}
	/**
	 * set count=adapter.getCount
	 * @param v
	 */
	public void setCount(int v){
		this.count=v;
	}
	
	public RefreshScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
		mContext=context;
	}
	/**
	 * In this step,we need not add scrollView to this custom view;
	 * you can use : public void setupContainer(Context context, View containerView); 
	 * parameters to add your view to this custom view;
	 * @param context
	 */
	private void initView(Context context){
		scroller=new Scroller(context);
		headerView = new ScrollViewHeader(context);
		LayoutParams headerViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollContainer=new LinearLayout(context);
		scrollContainer.addView(headerView,headerViewParams);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		// The header and content live in scrollContainer, child 0. The footer becomes child 1 once
		// setScrollEnd runs.
		addView(scrollContainer);
		// Full heights the header and footer must be pulled to before a release triggers refresh
		// or load.
		headerHeight = headerView.getHeaderHeight();
		mFooterView = new ScrollViewFooter(context);
		mFooterViewHeight=mFooterView.getFooterHeight();
		mFooterView.setGravity(Gravity.BOTTOM);
		
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
	}
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			// INVISIBLE hides the footer but keeps its layout space.
			mFooterView.setVisibility(View.INVISIBLE);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
		}
	}
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) { 
			headerView.setVisibility(View.INVISIBLE);
		} else {
			headerView.setVisibility(View.VISIBLE);
		}
	}
	public void setupContainer(Context context,View containerView){
		// The content becomes child 1 of scrollContainer, which canScroll inspects.
		scrollContainer.addView(containerView);
	}
	public void stopRefresh() {
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			// With mPullRefreshing cleared, resetHeaderHeight takes its else branch and animates
			// the header to 0.
			resetHeaderHeight();
		}
		data=count;
	}

	public void stopLoadMore() {
		if (mPullLoading == true) {
			mPullLoading = false;
			// Same for the footer through the else branch of resetFooterHeight.
			resetFooterHeight();
		} 
	}
	
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			// A refresh starts only when the header was pulled to full height and scrollEnd is
			// unset.
			if (mEnablePullRefresh && headerView.getVisibleHeight() >= headerHeight && !scrollEnd ) {
				mScrollBack = SCROLLBACK_HEADER;
				mPullRefreshing = true;
				headerView.setState(ScrollViewHeader.STATE_REFRESHING);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			if (mEnablePullRefresh) {
				// With pull refresh on, runs on every release: a refreshing, fully pulled header
				// settles at full height, any other header collapses.
				resetHeaderHeight();
			}
			// Only one Scroller exists, so whichever reset starts last owns the animation: the
			// footer is reset only when it shows, and so leaves a pulled header its own.
			if (mEnablePullLoad && (mFooterView.getVisibleHeight() >= mFooterViewHeight)) {
				mScrollBack = SCROLLBACK_FOOTER;
				mPullLoading = true;
				mFooterView.setState(ScrollViewFooter.STATE_REFRESHING);
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
			if (mEnablePullLoad && mFooterView.getVisibleHeight() > 0) {
				resetFooterHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Downward drags, or any drag while the header shows, resize the header; with pull
			// refresh on, only upward drags with no header showing reach the footer, e.g. an 18 px
			// upward move adds 10 px.
			if (mEnablePullRefresh && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				Log.e("childView", scrollEnd+"");
			} else if (mEnablePullLoad && (headerView.getVisibleHeight() > 0 || deltaY < 0)) {
				Log.e("childView", "1");
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}

			break;
		default:
			break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e){
		int action=e.getAction();
		boolean b=false;
		int y=(int) e.getRawY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			 float m=(y-mLastY);
			 mLastY=y;
			 // Takes over a downward move of more than 6 px when the content is at its top and
			 // scrollEnd is unset, or any upward move when scrollEnd is set; a 4 px downward move
			 // stays with the child.
			 if(m>6 && canScroll()&& !scrollEnd){
					Log.e("canScroll", "ture");
					b=true;
				}else if(m<0 && scrollEnd){
					Log.e("childView", scrollEnd+"");
					b=true;
				}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastY=y;
			break;
		case MotionEvent.ACTION_UP:
			
			break;
	
		default:
			break;
		}
		return b;
		
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame applies the current y as the chosen view's visible
		// height, and postInvalidate requests the next frame.
		if (scroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				headerView.setVisibleHeight(scroller.getCurrY());
			} else if (mScrollBack == SCROLLBACK_FOOTER) {
				mFooterView.setVisibleHeight(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
	
	/**
	 * Checks the content, scrollContainer's child after the header. A ListView counts as at the
	 * top when row 0 is first and its top is within 3 px of the list padding. A ScrollView counts
	 * as at the top at scrollY 0.
	 */
	private boolean canScroll() {
        if (scrollContainer.getChildCount() > 1) {
            View childView = scrollContainer.getChildAt(1);
            //child is ListView
            if (childView instanceof ListView) {
                int top = ((ListView) childView).getChildAt(0).getTop();
                 int pad =  ((ListView) childView).getListPaddingTop();
                 if (Math.abs(top - pad) < 3&& ((ListView) childView).getFirstVisiblePosition() == 0){
                     return true;
                 }else return false;
                 //child is ScrollView
            } else if (childView instanceof  ScrollView) {
                  // A ScrollView scrolled away from its top falls through to return false.
                  if(((ScrollView) childView).getScrollY()==0){
                      return true;
                  }
            } else
                return false;
        }
        return false;
    }
	

	private void updateHeaderHeight(float delta) {
		// The int cast drops the fraction of delta, so a 0.9 px move leaves the height unchanged.
		int newHeight = (int) delta + headerView.getVisibleHeight();
		headerView.setVisibleHeight(newHeight);
		// State is left alone while refreshing so the refreshing indicator is not replaced by
		// READY or NORMAL.
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (headerView.getVisibleHeight() >= headerHeight) {
				headerView.setState(ScrollViewHeader.STATE_READY);
			} else {
				headerView.setState(ScrollViewHeader.STATE_NORMAL);
			}
		}
	}

	private void updateFooterHeight(float delta) {
		int newHeight = (int) delta + mFooterView.getVisibleHeight();
		mFooterView.setVisibleHeight(newHeight);
		if (mEnablePullLoad && !mPullLoading) {
			if (mFooterView.getVisibleHeight() >= mFooterViewHeight) {
				mFooterView.setState(ScrollViewFooter.STATE_READY);
			} else {
				mFooterView.setState(ScrollViewFooter.STATE_NORMAL);
			}
		}
	}

	private void resetHeaderHeight() {
		int height = headerView.getVisibleHeight();
		// While refreshing and fully pulled, a taller header animates down to its full height,
		// e.g. 130 px with a 100 px header scrolls by -30 over 200 ms; in every other case it
		// animates to 0.
		if (height >= headerHeight&& mPullRefreshing) {
			if (height > headerHeight || !mPullRefreshing) {
				mScrollBack = SCROLLBACK_HEADER;
				scroller.startScroll(0, height,0, headerHeight - height,SCROLL_DURATION); 
			}
		} else {
			mScrollBack = SCROLLBACK_HEADER;
			scroller.startScroll(0,height, 0, -1 * height,SCROLL_DURATION);
		}
		
		// invalidate leads to computeScroll, which drives the animation frame by frame.
		invalidate();
	}

	private void resetFooterHeight() {
		int height = mFooterView.getVisibleHeight();
		if (height >= mFooterViewHeight&& mPullLoading) {
			if (height > mFooterViewHeight || !mPullLoading) {
				mScrollBack = SCROLLBACK_FOOTER;
				scroller.startScroll(0, height,0, mFooterViewHeight - height,SCROLL_DURATION);
			}
		} else {
			mScrollBack = SCROLLBACK_FOOTER;
			// The Scroller runs from -height up to 0 here, and computeScroll passes each value to
			// the footer; a 40 px footer starts at -40.
			scroller.startScroll(0,-1*height,0, height,SCROLL_DURATION);
		}
		
		invalidate();
	}


	public void setOnPullViewListener(PullOnloadViewListener listViewListener) {
		mListViewListener = listViewListener;
	}
	
	public ScrollViewFooter getFooterView() {
		return mFooterView;
	}
	
}
