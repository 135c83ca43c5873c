/*
 * Callbacks RefreshScrollView fires when a header or footer pull is released past full height.
 */
package com.valrolor.android.widget;

public interface PullOnloadViewListener {

    public void onRefresh();

    public void onLoadMore();

}
