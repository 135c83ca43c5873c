/*
 * A scroll view that reports scrolling to an optional listener, telling it whether each
 * over-scroll callback found the view at its bottom edge.
 */
package com.valrolor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TodayScrollView extends ScrollView {

    protected Context ctx = null;

    protected OnScrollStateChanged sc = null;

    public TodayScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
    }

    public TodayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    public TodayScrollView(Context context) {
        super(context);
        ctx = context;
    }

    public void setOnScrollStateChanged(OnScrollStateChanged _sc) {
        sc = _sc;
    }

    @Override
    //当ScrollView滑到底部或顶部的时候，会执行这个方法。
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        // 滚动位置加上可见高度达到内容长度时，视为已滑到底部
        if (sc != null) {
            // The view is at the bottom when the top offset plus the visible height covers the
            // full range; for example, range 1000, height 400 and scrollY 600 calls ScrollBottom.
            if (scrollY + getHeight() >= computeVerticalScrollRange()) {
                sc.ScrollBottom();
            } else {
                sc.Scroll();
            }
        }
        // The superclass call runs whether or not a listener is set.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public interface OnScrollStateChanged {
        public void Scroll();

        public void ScrollBottom();
    }

}
