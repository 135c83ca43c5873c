/*
 * Shows each BaoKuan item as a single image in a list row, fetching the picture from the item's
 * ad_code URL through AQuery; a null list counts as empty.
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
import com.lidroid.xutils.BitmapUtils;
import com.pelreren.aishangmei.beans.BaoKuan;

import java.util.List;

public class BaoKuanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BaoKuan> mBaoKuans;
	private BitmapUtils bitmapUtils;

	public List<BaoKuan> getmBaoKuans() {
		return mBaoKuans;
	}

	/**
	 * Only swaps the reference; rows redraw after notifyDataSetChanged.
	 */
	public void setmBaoKuans(List<BaoKuan> mBaoKuans) {
		this.mBaoKuans = mBaoKuans;
	}

	public BaoKuanAdapter(Context context, List<BaoKuan> mBaoKuans,
			BitmapUtils bitmapUtils) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mBaoKuans = mBaoKuans;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return mBaoKuans == null ? 0 : mBaoKuans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBaoKuans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		AQuery aq_img;
		// Rows are inflated once and then recycled; the holder stored in the tag saves a
		// findViewById on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.today_star_list_item, null);
			holder.goods_pic = (ImageView) convertView
					.findViewById(R.id.today_star_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		aq_img = new AQuery(context);
		// Memory and file caching are on, the image is downsampled to a target width of 399 px,
		// and 0 means no fallback resource.
		aq_img.id(holder.goods_pic).image(
				mBaoKuans.get(position).getAd_code(),
				true, true, 399, 0);
		return convertView;
	}

	class ViewHolder {
		ImageView goods_pic;
	}
}
