/*
 * Binds a list of MyWaitPay orders to list rows. Each row shows the order number, a status label,
 * the order time, the total and a nested grid of that order's goods. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, then refills every field from the order at that
 * position. A new MyGoodsAdapter is built on every bind from the order's goods and the
 * application's bitmap utility, so the context must belong to an app whose application object is a
 * MyApplication.
 */
package com.pelreren.aishangmei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.MyGoods;
import com.pelreren.aishangmei.beans.MyWaitPay;
import com.pelreren.aishangmei.customviews.CustomGridView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat") 
public class MyWaitPayAdapter extends BaseAdapter {
	/**
	 * These fields are shared by all rows, and getView overwrites them on each bind, so between
	 * calls they hold only the values from the row bound last.
	 */
	private List<MyGoods> goodsList;
	private List<MyWaitPay> list;
	private Context context;
	private MyGoodsAdapter goodsOrderAdapter;
	private ViewHolder viewHolder;
	private SimpleDateFormat dateFormat;
	public MyWaitPayAdapter(Context context, List<MyWaitPay> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Passing the parent with false applies the parent's layout params to the row without
			// attaching it, because the list attaches returned rows itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_waiypay_item, parent, false);
			viewHolder=new ViewHolder();
			
			viewHolder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_OrderId);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tv_orderTime);
			viewHolder.tvOrderMoney = (TextView) convertView.findViewById(R.id.tv_orderToatal);
			viewHolder.tvOrderPay = (TextView) convertView.findViewById(R.id.tv_nowPay);
			viewHolder.lvNewScroll = (CustomGridView) convertView.findViewById(R.id.lv_goodsNoScro);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		String Pay_status=list.get(position).getPay_status();
		String Order_status=list.get(position).getOrder_status();

		// Both status strings must be non-null. Only the pair "0" and "0" counts as unpaid, and
		// any other combination falls through to the paid label.
		if (Pay_status.equals("0")&&Order_status.equals("0")) {
			viewHolder.tvStatus.setText("待付款");
			viewHolder.tvStatus.setTextColor(Color.parseColor("#FF0000"));
			viewHolder.tvOrderPay.setText("立即支付");
			viewHolder.tvOrderPay.setVisibility(View.VISIBLE);
		}else
		{
			viewHolder.tvStatus.setText("已付款");
			viewHolder.tvStatus.setTextColor(Color.parseColor("#FF0000"));
			// INVISIBLE keeps the button's space, so paid and unpaid rows keep the same layout.
			viewHolder.tvOrderPay.setVisibility(View.INVISIBLE);
		}
			
		goodsList=list.get(position).getGoodList();
		goodsOrderAdapter=new MyGoodsAdapter(context,goodsList,
				((MyApplication) context.getApplicationContext()).getBitmapUtils());
		viewHolder.lvNewScroll.setAdapter(goodsOrderAdapter);
		
		// add_time is in seconds and Date takes milliseconds, so an add_time of 90 becomes 90000
		// ms before formatting.
		String time = String.valueOf(list.get(position).getAdd_time());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String newTime = dateFormat.format(new Date(Long.parseLong(time)*1000L));
		// The first four characters of order_sn are dropped, so "ABCD1234" shows as "1234". An
		// order_sn shorter than four characters throws.
		viewHolder.tvOrderId.setText("订单号:"+list.get(position).getOrder_sn().substring(4));
		viewHolder.tvOrderTime.setText(newTime);
		viewHolder.tvOrderMoney.setText("合计"+list.get(position).getTotal_price()+"元");
		
		return convertView;
	}
	class ViewHolder{
		public TextView tvOrderId;
		public TextView tvStatus;
		public TextView tvOrderTime;
		public TextView tvOrderMoney;
		public TextView tvOrderPay;
		public CustomGridView lvNewScroll;
		
	}

}
