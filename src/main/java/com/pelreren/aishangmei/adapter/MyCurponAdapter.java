/*
 * Drives an expandable list of coupons: each AllCurpon is a group row with its name, amount and
 * validity period, and each group has exactly one child, a panel with two grids for the coupon's
 * brands and categories. Group rows are recycled freely and rebound on every call. Child panels
 * are tagged with the coupon they were built for, and getChildView checks that tag before reusing
 * one. getChild reads from the separately supplied childList rather than from the coupon's own
 * lists.
 */
package com.pelreren.aishangmei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.beans.AllCurpon;
import com.pelreren.aishangmei.beans.MyBrand;
import com.pelreren.aishangmei.beans.MyCateGory;
import com.pelreren.aishangmei.customviews.CustomGridView;
import com.pelreren.aishangmei.customviews.NoScrollListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for creating SimpleDateFormat without a Locale, as bindGroupView
 * does.
 */
@SuppressLint("SimpleDateFormat")
public class MyCurponAdapter extends BaseExpandableListAdapter{
	
	/**
	 * These widget fields are reassigned on each bind, so they only ever point at the row bound
	 * last.
	 */
	private TextView tvCurponPrice;
	private TextView tvCurponName;
	private TextView tvCurponTime;
	private ImageView imArrowRight;
	private NoScrollListView noScrollListView;
	private Context context;
	private List<AllCurpon> groupList;
	private List<MyBrand> childList=new ArrayList<MyBrand>();
	private List<MyCateGory> cateGories=new ArrayList<MyCateGory>();
	private LayoutInflater inflater;
	private CustomGridView customGridView;
	private CustomGridView customGridView2;
	
	public MyCurponAdapter(Context context,List<AllCurpon> groupList,List<MyBrand> childList){
		this.context=context;
		this.groupList=groupList;
		this.childList=childList;
		inflater = LayoutInflater.from(context);
	}
	
	public MyCurponAdapter(Context context,List<AllCurpon> groupList,List<MyBrand> childList,List<MyCateGory> cateGories){
		this.context=context;
		this.groupList=groupList;
		this.childList=childList;
		this.cateGories=cateGories;
		inflater = LayoutInflater.from(context);
	}
	
	public List<AllCurpon> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<AllCurpon> groupList) {
		this.groupList = groupList;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View childView;

		// a view made for another coupon is not reused, as nothing binds its grids again
		if (convertView == null || convertView.getTag() != groupList.get(groupPosition)) {
			// A new panel is built with grids tied to this group's coupon.
			childView = newChildView(parent,groupPosition);
		} else {
			childView = convertView;
		}

		bindChildView(groupPosition, childPosition, childView);

		return childView;
	
	}
	
	private View newChildView(ViewGroup parent,int groupPosition) {
		// Inflated with a null parent, so the root's layout_* attributes are dropped and the list
		// gives the view default params.
		View v=inflater.inflate(R.layout.gd_child_curpon, null);
		// The coupon object itself is the tag, and getChildView compares it by reference.
		v.setTag(groupList.get(groupPosition));
		customGridView=(CustomGridView) v.findViewById(R.id.myGridview1);
		customGridView2=(CustomGridView) v.findViewById(R.id.myGridview2);
		// The grid adapters get this coupon's own brand and category lists; the customGridView
		// fields keep only the latest panel's grids.
		MyGridAdapter adapter=new MyGridAdapter(groupList.get(groupPosition).getBrandList(), context, inflater);
		MyGridTwoAdapter adapter2=new MyGridTwoAdapter(groupList.get(groupPosition).getCategoryList(), context, inflater);		
		customGridView.setAdapter(adapter);
		customGridView2.setAdapter(adapter2);
		
		return v;
	}
	
	private void bindChildView(int groupPosition, int childPosition, View childView) {
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every coupon has exactly one child, the two-grid panel, whatever its lists hold.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is always 0 here, so this returns the first entry of childList for any
		// group and needs that list to be non-empty.
		return childList.get(childPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View groupView;
		// 用于优化：如果有可用的可回收view就不必重新创建
		if (convertView == null) {
			groupView = newGroupView(parent);
		} else {
			groupView = convertView;
		}
		
		imArrowRight=(ImageView) groupView.findViewById(R.id.im_arrowright);
		if (isExpanded) {
			// The arrow image follows isExpanded and is set on every call because recycled rows
			// keep the previous image.
			imArrowRight.setImageResource(R.drawable.arrowbuttom);
		} else {
			imArrowRight.setImageResource(R.drawable.arrowright);
		}
		
		bindGroupView(groupPosition, groupView);

		return groupView;
	}
	
	private View newGroupView(ViewGroup parent) {
		return inflater.inflate(R.layout.lv_group_curpon, null);
	}
	
	private void bindGroupView(int groupPosition, View groupView) {
		tvCurponName=(TextView) groupView.findViewById(R.id.group_curpon_name);
		tvCurponPrice=(TextView) groupView.findViewById(R.id.group_curpon_money);
		tvCurponTime=(TextView) groupView.findViewById(R.id.group_curpon_time);
		
		imArrowRight=(ImageView) groupView.findViewById(R.id.im_arrowright);
		
		tvCurponName.setText(groupList.get(groupPosition).getName());
		tvCurponName.setTextColor(Color.parseColor("#FFFFFF"));
		tvCurponPrice.setText("￥"+groupList.get(groupPosition).getMoney());
		tvCurponPrice.setTextColor(Color.parseColor("#FFFFFF"));
		
		// begin_time and end_time are treated as seconds and multiplied by 1000 for Date, so 60
		// becomes 60000 ms; each is formatted in the device's time zone, and a non-numeric value
		// makes Long.parseLong throw.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String begintime=String.valueOf(groupList.get(groupPosition).getBegin_time());
		String newBeginTime=dateFormat.format(new Date(Long.parseLong(begintime)*1000L));
		String endtime=String.valueOf(groupList.get(groupPosition).getEnd_time());
		String newendTime=dateFormat.format(new Date(Long.parseLong(endtime)*1000L));
		// Start and end times are joined by 至.
		tvCurponTime.setText(newBeginTime+"至"+newendTime);
		tvCurponTime.setTextColor(Color.parseColor("#FFFFFF"));
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
