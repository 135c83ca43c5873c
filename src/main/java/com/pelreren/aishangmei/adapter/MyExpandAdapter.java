/*
 * Drives an expandable list of orders. Each MyWaitPay group row shows the payment status, the
 * order number and the formatted add time. Each group has exactly one child, which embeds a
 * NoScrollListView of that order's goods and a footer with the total price and an action button. A
 * child view is built per order and tagged with that order object, so getChildView reuses a
 * recycled child only when it was built for the same order. Footer clicks open
 * MyOrderDeatialActivity with the order id in a bundle, and one BitmapUtils created here is shared
 * by every nested goods adapter.
 */
package com.pelreren.aishangmei.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.pelreren.aishangmei.beans.MyGoods;
import com.pelreren.aishangmei.beans.MyWaitPay;
import com.pelreren.aishangmei.customviews.NoScrollListView;
import com.pelreren.aishangmei.ui.MyOrderDeatialActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MyExpandAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<MyWaitPay> groupList;
	private List<MyGoods> childList = new ArrayList<MyGoods>();
	private Context context;
	/**
	 * Created once in the constructor and handed to every MyGoodsNewAdapter, so all nested goods
	 * lists load images through the same instance.
	 */
	private BitmapUtils bitmapUtils;

	public MyExpandAdapter(Context context, List<MyWaitPay> groupList,
			List<MyGoods> childList) {
		super();
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	public List<MyWaitPay> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<MyWaitPay> groupList) {
		this.groupList = groupList;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View childView;
		// 动态加载要显示的view; a view made for another order is not reused, as nothing binds it again
		if (convertView == null || convertView.getTag() != groupList.get(groupPosition)) {
			childView = newChildView(parent, groupPosition);

		} else {
			childView = convertView;
		}
		bindChildView(groupPosition, childPosition, childView);
		return childView;
	}

	private View newChildView(ViewGroup parent, final int groupPosition) {
		View v = inflater.inflate(R.layout.child_layout, null);
		// The tag is the group's MyWaitPay object itself; getChildView compares it by reference to
		// decide whether this view can be reused.
		v.setTag(groupList.get(groupPosition));
		NoScrollListView listview = (NoScrollListView) v
				.findViewById(R.id.myListview);
		// 给listview加入脚布
		final View foot = inflater.inflate(R.layout.foot_layout, null);
		// The footer is added before setAdapter, the order the platform's ListView requires on
		// older versions.
		listview.addFooterView(foot);
		
		MyGoodsNewAdapter adapter = new MyGoodsNewAdapter(context,
				groupList.get(groupPosition).getGoodList(), inflater,bitmapUtils);
		listview.setAdapter(adapter);
		TextView tvCount = (TextView) foot.findViewById(R.id.tv_expandTotal);
		// The total gets the 元 suffix; a total price of 99.5 shows as "99.5元".
		tvCount.setText(String.valueOf(groupList.get(groupPosition).getTotal_price())+"元" );
		Button btnExpand = (Button) foot.findViewById(R.id.btn_expand);
		// 进而处理是否要进行立即付款
		String Pay_status = groupList.get(groupPosition).getPay_status();
		String Order_status = groupList.get(groupPosition).getOrder_status();
		// pay_status等于0（未支付），且order_status等于0，说明这个订单是没有付款的
		if (Pay_status.equals("0") && Order_status.equals("0")) {
			btnExpand.setVisibility(View.VISIBLE);
		} else {
			btnExpand.setVisibility(View.GONE);
			// For orders that are not unpaid, the whole footer becomes the click target. It opens
			// the detail screen with only orderId and then finishes the host, so the context must
			// be an Activity.
			foot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(context,MyOrderDeatialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", String.valueOf(groupList.get(groupPosition).getOrder_id()));
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			});
			
		}
		// This listener is set in both branches, but the button is visible only for unpaid orders.
		// It adds id=1 next to orderId and keeps the current screen open.
		btnExpand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context,MyOrderDeatialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId", String.valueOf(groupList.get(groupPosition).getOrder_id()));
				bundle.putInt("id",1);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
				
			}
		});

		return v;
	}

	private void bindChildView(int groupPosition, int childPosition,
			View childView) {
	}

	@Override
	public int getGroupCount() {
		// There is no null check here, so groupList must be set before the list asks for groups.
		return groupList.size();
	}

	// 每个组固定返回1个子项，即将整个ChildView视为一个Item
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View groupView;
		if (convertView == null) {
			groupView = newGroupView(parent);
		} else {
			groupView = convertView;
		}
		groupView.setClickable(true);
		bindGroupView(groupPosition, groupView);
		return groupView;
	}

	// 新建完整的组视图
	private View newGroupView(ViewGroup parent) {
		return inflater.inflate(R.layout.group_item_layout, null);
	}

	// 给组View绑定完整的数据
	private void bindGroupView(int groupPosition, View groupView) {
		TextView tvWaitPay = (TextView) groupView
				.findViewById(R.id.tv_expandWaitPay);
		// 进而处理是否要进行立即付款
		String Pay_status = groupList.get(groupPosition).getPay_status();
		String Order_status = groupList.get(groupPosition).getOrder_status();
		// add_time is read as whole seconds; parseLong throws if its string form is not a plain
		// integer.
		String time = String.valueOf(groupList.get(groupPosition).getAdd_time());

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Seconds are turned into the milliseconds that java.sql.Date takes, so a value of 1
		// becomes 1000 ms. The result is formatted in the device's default time zone.
		String newTime = dateFormat.format(new Date(Long.parseLong(time) * 1000));
		
		// pay_status等于0（未支付），且order_status等于0，说明这个订单是没有付款的
		if (Pay_status.equals("0") && Order_status.equals("0")) {
			tvWaitPay.setText("待付款");
			tvWaitPay.setTextColor(Color.parseColor("#ff4a00"));
		} else {
			tvWaitPay.setText("已付款");
			tvWaitPay.setTextColor(Color.parseColor("#ff4a00"));
			tvWaitPay.setVisibility(View.VISIBLE);
		}
		TextView tvBianhao = (TextView) groupView
				.findViewById(R.id.tv_expandBianHao);
		// substring(4) drops the first four characters, so "SN0012345" shows as "订单号：12345". An
		// order_sn shorter than four characters throws.
		tvBianhao.setText("订单号：" + groupList.get(groupPosition).getOrder_sn().substring(4));

		TextView tvTime = (TextView) groupView.findViewById(R.id.tv_expandTime);
		tvTime.setText(newTime);
		
	}
	

}
