/*
 * Fills the category filter grid with one cell per MyCateGory, showing getCat_name. It uses the
 * same grid_item layout and tv_gridView text as the brand grid, and inflates with the inflater
 * given to the three-argument constructor. The TextView is cached in a ViewHolder tag for recycled
 * cells.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.beans.MyCateGory;

import java.util.List;

/**
 * 
 * @description: 这是分类筛选GRIDVIEW的适配器
 */
public class MyGridTwoAdapter extends BaseAdapter {

	private List<MyCateGory> cateList;

	private Context context;
	private ViewHolder viewHolder;
	private LayoutInflater inflater;

	public MyGridTwoAdapter(List<MyCateGory> cateList, Context context) {
		super();
		this.cateList = cateList;
		this.context = context;
	}

	public MyGridTwoAdapter(List<MyCateGory> cateList, Context context,
			LayoutInflater inflater) {
		super();
		this.cateList = cateList;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {

		// The list is read without a null check, so the constructor must receive a non-null list.
		return cateList.size();
	}

	@Override
	public Object getItem(int position) {

		return cateList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are simply positions, so they stay valid only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item,
					parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tvGrid = (TextView) convertView
					.findViewById(R.id.tv_gridView);// 分类名字
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the category name is shown; getItem returns the full MyCateGory for the same
		// position.
		viewHolder.tvGrid.setText(cateList.get(position).getCat_name());

		return convertView;
	}

	class ViewHolder {
		public TextView tvGrid;
	}

}
