/*
 * Shows each AllCurpon's name as a one-line row from lv_count_curpon_item. It inflates with a
 * LayoutInflater taken from the stored context and keeps the TextView in a ViewHolder tag, so
 * recycled rows are only re-texted.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.beans.AllCurpon;

import java.util.List;

/**
 * 
 * @description:个人中心优惠券统计界面，以getItem从json的第二层中取出，对应的如10元优惠券
 */
public class MyCurponNewAdapter extends BaseAdapter {

	private List<AllCurpon> allCurponlist;

	private Context context;
	private ViewHolder viewHolder;

	public MyCurponNewAdapter(Context context, List<AllCurpon> allCurponlist) {
		super();
		this.context = context;
		this.allCurponlist = allCurponlist;
	}

	@Override
	public int getCount() {

		// The list is read without a null check, so the constructor must receive a non-null list.
		return allCurponlist.size();
	}

	@Override
	public Object getItem(int position) {

		return allCurponlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_count_curpon_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvCurponName = (TextView) convertView
					.findViewById(R.id.tv_count_curpon);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder set when it was inflated, so only the name
			// below is rebound.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvCurponName.setText(allCurponlist.get(position).getName());

		return convertView;
	}

	class ViewHolder {
		public TextView tvCurponName;
	}
}
