/*
 * Binds a list of AllCurpon coupons to list rows, one row per coupon, showing its name, money
 * amount and begin time as text. Rows are inflated from lv_group_curpon with the inflater given to
 * the three-argument constructor. Each row's TextViews are cached in a ViewHolder stored as the
 * row's tag, so a recycled row skips findViewById and only has its texts replaced.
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
 * @description:我的优惠券遍历jsonArray的第二层
 */
public class MyCurponGroupAdapter extends BaseAdapter {

	private List<AllCurpon> groupList;

	private Context context;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row being bound at
	 * that moment.
	 */
	private ViewHolder viewHolder;
	private LayoutInflater inflater;

	public MyCurponGroupAdapter(List<AllCurpon> groupList, Context context) {
		super();
		this.groupList = groupList;
		this.context = context;
	}

	public MyCurponGroupAdapter(List<AllCurpon> groupList, Context context,
			LayoutInflater inflater) {
		super();
		this.groupList = groupList;
		this.context = context;
		this.inflater=inflater;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list shows no rows instead of failing.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {

		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_group_curpon,
					parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tvgroupName = (TextView) convertView
					.findViewById(R.id.group_curpon_name);// 优惠券名字
			viewHolder.tvgroupMoney = (TextView) convertView
					.findViewById(R.id.group_curpon_money);// 优惠券价格
			viewHolder.tvgroupTime = (TextView) convertView
					.findViewById(R.id.group_curpon_time);// 优惠券可使用时间
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvgroupName.setText(groupList.get(position).getName());
		// getMoney and getBegin_time go through String.valueOf, so the value is shown in its
		// default string form; a money value of 10 shows as "10".
		viewHolder.tvgroupMoney.setText(String.valueOf(groupList.get(position).getMoney()));
		viewHolder.tvgroupTime.setText(String.valueOf(groupList.get(position).getBegin_time()));
		

		return convertView;
	}

	class ViewHolder {
		public TextView tvgroupName;
		public TextView tvgroupMoney;
		public TextView tvgroupTime;
	}

}
