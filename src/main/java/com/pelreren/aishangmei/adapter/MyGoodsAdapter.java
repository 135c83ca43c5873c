/*
 * Lists an order's goods in lv_mygoods_item rows, each with the product image, the name and a line
 * joining unit price and quantity. Views are cached in a ViewHolder tag, and images load through
 * the xUtils BitmapUtils passed to the three-argument constructor.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.pelreren.aishangmei.beans.MyGoods;

import java.util.List;

/**
 * 
 * @description:订单详情的商品展示界面
 */
public class MyGoodsAdapter extends BaseAdapter {

	private List<MyGoods> list;

	private Context context;
	/**
	 * Reassigned on each getView call; it holds only the holder of the row being bound.
	 */
	private ViewHolder viewHolder;
	private BitmapUtils bitmapUtils;

	public MyGoodsAdapter(Context context, List<MyGoods> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public MyGoodsAdapter(Context context, List<MyGoods> list,
			BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {

		// The list is read without a null check, so it must be non-null when the adapter is
		// attached.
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_mygoods_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.imGoods = (ImageView) convertView
					.findViewById(R.id.im_orderImage);
			viewHolder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tv_orderName);
			viewHolder.tvGoodsPrice = (TextView) convertView
					.findViewById(R.id.tv_orderPrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        String goodsPrice = String.valueOf(list.get(position).getGoods_price());
        String goodsNumber = String.valueOf(list.get(position).getGoods_number());
		viewHolder.tvGoodsName.setText(list.get(position).getGoods_name());
		// Unit price and quantity are joined by a fixed separator string; the line shows both
		// values, not their product.
		viewHolder.tvGoodsPrice.setText(goodsPrice + "\u052a*" + goodsNumber
				);

		String imageURL = list.get(position).getApp_goods_img(); // 大图URL

		// BitmapUtils loads the URL into the ImageView asynchronously. Each bind passes the
		// current position's URL, so a recycled row is pointed at its new image.
		bitmapUtils.display(viewHolder.imGoods, imageURL);// 使用xutils显示商品图片
		return convertView;
	}

	class ViewHolder {
		public ImageView imGoods;
		public TextView tvGoodsName;
		public TextView tvGoodsPrice;

	}
}
