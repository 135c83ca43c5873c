/*
 * Feeds a grid of products from a list of MyBaby beans, each cell showing the goods image, name,
 * shop price, crossed-out market price and discount. The list can be replaced by updateListView,
 * which also asks the attached view to redraw, or by setBabyList, which does not notify. Each
 * cell's widgets are looked up once when it is inflated and kept on the cell in a ViewHolder tag,
 * so a recycled cell is rebound without new lookups.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.pelreren.aishangmei.beans.MyBaby;

import java.util.List;

public class MyBabyBrandAdapter extends BaseAdapter{
	
	private Context context;
	private List<MyBaby> babyList;
	private BitmapUtils bitmapUtils;
	/**
	 * Reassigned on every getView call and only read within that call, so it holds whichever cell
	 * was bound last.
	 */
	private ViewHolder viewHolder;
	
	public List<MyBaby> getBabyList() {
		return babyList;
	}

	public void setBabyList(List<MyBaby> babyList) {
		this.babyList = babyList;
	}

	public MyBabyBrandAdapter(Context context,List<MyBaby> babyList,BitmapUtils bitmapUtils){
		this.context=context;
		this.babyList=babyList;
		this.bitmapUtils=bitmapUtils;
	}
	
	public void updateListView(List<MyBaby> babyList){
	    this.babyList = babyList;

	    // Without this notify the grid keeps drawing from its old count and rows until something
	    // else triggers a redraw.
	    notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list yields zero cells instead of a failure.
		return (babyList == null) ? 0:babyList.size();
	}

	@Override
	public Object getItem(int position) {
		return babyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh cell is inflated and searched; a recycled cell already carries its holder
		// in its tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.gridview_baby_item_layout, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.productBabyImg=(ImageView) convertView.findViewById(R.id.product_babyimg);
			viewHolder.productBabyName=(TextView) convertView.findViewById(R.id.product_baby_name);
			viewHolder.productBabyPrice=(TextView) convertView.findViewById(R.id.shop_price);
			viewHolder.productBabyCost=(TextView) convertView.findViewById(R.id.mark_cost);
			viewHolder.productBabyDiscount=(TextView) convertView.findViewById(R.id.baby_discount);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		String Url_image=babyList.get(position).getGoods_img();
		// The image address is handed to bitmapUtils, which loads it into this cell's image view.
		bitmapUtils.display(viewHolder.productBabyImg, Url_image);
		
		viewHolder.productBabyName.setText(babyList.get(position).getGoods_name());
		// Prices are printed with String.valueOf and prefixed by the ￥ sign.
		viewHolder.productBabyPrice.setText("￥"+String.valueOf(babyList.get(position).getShop_price()));
		viewHolder.productBabyCost.setText("￥"+String.valueOf(babyList.get(position).getMarket_price()));
		// setFlags replaces the paint's flags with the strike-through flag alone, so the market
		// price is drawn crossed out; it is set again on every bind.
		viewHolder.productBabyCost.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
		// The discount is printed as String.valueOf renders it, followed by 折.
		viewHolder.productBabyDiscount.setText(String.valueOf(babyList.get(position).getDiscount())+"折");
		
		return convertView;
	}

	class ViewHolder{
		public ImageView productBabyImg;
		public TextView productBabyName;
		public TextView productBabyPrice;
		public TextView productBabyCost;
		public TextView productBabyDiscount;
	}
}
