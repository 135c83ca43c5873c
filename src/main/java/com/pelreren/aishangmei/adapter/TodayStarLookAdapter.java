/*
 * Shows a list of StarUse images, one ImageView per row, loaded through an AQuery instance given
 * by setaQuery. getView reuses rows through a ViewHolder kept in the view tag and requests each
 * row's image URL with memory and file caching at a target width of 399. setaQuery must be called
 * before the first row is bound, or getView throws.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aishangwo.R;
import com.androidquery.AQuery;
import com.pelreren.aishangmei.beans.StarUse;

import java.util.List;

public class TodayStarLookAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<StarUse> mStarUseList;
	public AQuery getaQuery() {
		return aQuery;
	}

	public void setaQuery(AQuery aQuery) {
		this.aQuery = aQuery;
	}

	/**
	 * Not created in the constructor, so the adapter cannot load images until this is set.
	 */
	private AQuery aQuery;
	
	
	public TodayStarLookAdapter(Context context,List<StarUse> mStarUseList){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mStarUseList = mStarUseList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return mStarUseList == null ? 0 : mStarUseList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStarUseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null root ignores the item layout's own root layout params, so the
			// list gives the row default ones.
			convertView = inflater.inflate(R.layout.today_star_list_item, null);
			holder.goods_pic = (ImageView) convertView.findViewById(R.id.today_star_img);
			
			convertView.setTag(holder);
		} else {
			// 使用调整过的
			holder = (ViewHolder) convertView.getTag();
		}
		aQuery.id(holder.goods_pic).image(mStarUseList.get(position).getImg(), true, true, 399, 0);
		return convertView;
	}
	class ViewHolder{
		ImageView goods_pic;
	}
}
