/*
 * Fills a grid with brand names, one grid_item cell per MyBrand showing getBrand_name. Cells are
 * inflated by the inflater given to the three-argument constructor and keep their TextView in a
 * ViewHolder tag, so recycled cells only have their text replaced.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.beans.MyBrand;

import java.util.List;

/**
 * 
 * @description:自定义gridview适配器
 */
public class MyGridAdapter extends BaseAdapter {

	private List<MyBrand> brandList;

	private Context context;
	private ViewHolder viewHolder;
	private LayoutInflater inflater;

	public MyGridAdapter(List<MyBrand> brandList, Context context) {
		super();
		this.brandList = brandList;
		this.context = context;
	}

	public MyGridAdapter(List<MyBrand> brandList, Context context,
			LayoutInflater inflater) {
		super();
		this.brandList = brandList;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {

		// The list is used without a null check, so it must be non-null when the grid asks for its
		// count.
		return brandList.size();
	}

	@Override
	public Object getItem(int position) {

		return brandList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids follow list order and change whenever the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item,
					parent, false);
			viewHolder = new ViewHolder();

			viewHolder.tvGrid = (TextView) convertView
					.findViewById(R.id.tv_gridView);// 品牌名字
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the brand name is shown; getItem returns the whole MyBrand for the same position.
		viewHolder.tvGrid.setText(brandList.get(position).getBrand_name());

		return convertView;
	}

	class ViewHolder {
		public TextView tvGrid;
	}
}
