/*
 * Shows each MyCateGory's category name in one text cell of a grid, reusing recycled cells through
 * a ViewHolder kept in the view tag.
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

public class MyCateGridAdapter extends BaseAdapter{

	private Context context;
	private List<MyCateGory> myCategoryList;
	private ViewHolder viewHolder;
	
	public MyCateGridAdapter(List<MyCateGory> myCategoryList,Context context){
		this.myCategoryList=myCategoryList;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// The list is read as given, so it must be non-null; an empty list gives an empty grid.
		return myCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return myCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflated against parent without attaching, so the grid adds the cell and the
			// parent's layout params apply.
			convertView=LayoutInflater.from(context).inflate(R.layout.grid_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.tvGrid=(TextView) convertView.findViewById(R.id.tv_gridView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvGrid.setText(myCategoryList.get(position).getCat_name());
		return convertView;
	}

	class ViewHolder{
		public TextView tvGrid;
	}
}
