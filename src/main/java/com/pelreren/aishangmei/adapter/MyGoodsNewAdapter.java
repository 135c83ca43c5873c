/*
 * Supplies the goods rows for a single order inside the expandable order list, where
 * MyExpandAdapter creates one instance per order with its shared inflater and BitmapUtils. Each
 * lv_newgoods_item row shows the product name, a price-times-quantity line and the product image,
 * with views cached in a ViewHolder tag. Only the four-argument constructor sets both the inflater
 * and the BitmapUtils that getView relies on.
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
 * @description:订单展开时候的商品列表,item的View为lv_newgoods_item
 */
public class MyGoodsNewAdapter extends BaseAdapter {

	private List<MyGoods> list;

	private Context context;

	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public MyGoodsNewAdapter(Context context, List<MyGoods> list,
			LayoutInflater inflater, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = inflater;
		this.bitmapUtils = bitmapUtils;
	}

	public MyGoodsNewAdapter(Context context, List<MyGoods> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public MyGoodsNewAdapter(Context context, List<MyGoods> list,
			LayoutInflater inflater) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {

		// A null goods list gives zero rows, so in the order list such an order shows only its
		// footer.
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(R.layout.lv_newgoods_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tvNewGoodsName = (TextView) convertView
					.findViewById(R.id.tv_newgoodsName);// 商品名字
			viewHolder.tvNewGoodsPrice = (TextView) convertView
					.findViewById(R.id.tv_newgoodsPrice);// 商品价格
			viewHolder.imExpandNewGoods = (ImageView) convertView
					.findViewById(R.id.im_expandNewgoodsImage);// 商品图片
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// list添加商品的图片URL或者商品名称
		String goodsPrice = String.valueOf(list.get(position).getGoods_price());
		String goodsNumber = String.valueOf(list.get(position)
				.getGoods_number());
		viewHolder.tvNewGoodsName.setText(list.get(position)
				.getGoods_name());
		// A price of 25 and a quantity of 2 show as "25*2"; the line shows unit price and count,
		// not their product.
		viewHolder.tvNewGoodsPrice.setText(goodsPrice + "*" + goodsNumber);

		String imageURL = list.get(position).getApp_goods_img(); // 大图URL

		bitmapUtils.display(viewHolder.imExpandNewGoods, imageURL);// 使用xutils显示商品图片
		// These calls set defaults on the shared BitmapUtils: images at most 90x90, icon_launcher
		// while loading and nopic on failure. Because the instance is shared, every goods list
		// using it gets the same settings.
		bitmapUtils.configDefaultBitmapMaxSize(90, 90);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nopic);

		return convertView;
	}

	class ViewHolder {
		public TextView tvNewGoodsName;
		public TextView tvNewGoodsPrice;
		public ImageView imExpandNewGoods;
	}
}
