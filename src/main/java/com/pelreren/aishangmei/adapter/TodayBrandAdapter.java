/*
 * Fills the search screen's grid with SortModel items that arrive already sorted by letter. Each
 * cell shows the item's name and its picture, loaded through the BitmapUtils given in
 * setBitmapUtils. That instance must be set before the first cell is drawn, because getView uses
 * it without a check. A cell shows its letter header only when it is the first position in the
 * list that has that letter.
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
import com.pelreren.aishangmei.utils.SortModel;

import java.util.List;

/**
 * The search screen's grid of brands or categories, sorted by letter: each cell shows the picture
 * and the name, and the first cell of each letter group also shows the letter.
 */
public class TodayBrandAdapter extends BaseAdapter {
	private Context context;
	private List<SortModel> list;
	/**
	 * Injected by the owner rather than created here, so one image loader and its cache can be
	 * shared.
	 */
	private BitmapUtils bitmapUtils;

	public TodayBrandAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public List<SortModel> getList() {
		return list;
	}

	/**
	 * Replaces the list without notifying, so the grid keeps showing the old rows until something
	 * calls notifyDataSetChanged; updateListView does both.
	 */
	public void setList(List<SortModel> list) {
		this.list = list;
	}

	/**
	 * 当数据变化时，更新显示
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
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
		ViewHolder viewHolder;
		SortModel sortModel = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.today_brand_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.brand_catalog);
			viewHolder.imBrand = (ImageView) convertView.findViewById(R.id.brand_img);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.brand_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 如果当前位置是该分类首字母第一次出现的位置，则显示首字母
		if (position == getFirstPositionOfLetter(sortModel.getSortLetters())) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(sortModel.getSortLetters());
		} else {
			// Set on every bind, because a recycled cell may still carry a header from its
			// previous position.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(sortModel.getName());
		bitmapUtils.display(viewHolder.imBrand, sortModel.getImgUri());
		return convertView;
	}

	/**
	 * The position of the first item sorted under this letter.
	 */
	private int getFirstPositionOfLetter(String letters) {
		// Scans from the start on every call, so binding a cell near the end walks most of the
		// list.
		for (int i = 0; i < list.size(); i++) {
			String sortLetters = list.get(i).getSortLetters();
			// Items with no letter are skipped; an item whose own letter is null gets -1, which
			// never equals a position, so it shows no header.
			if (sortLetters != null && sortLetters.equals(letters)) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView tvLetter;
		ImageView imBrand;
		TextView tvName;
	}
}
