/*
 * Feeds a list of MyPingLun comments into rows of the today_comment_item layout. Each row shows
 * the comment text, the author, and the score as a star rating. A row's views are looked up once
 * and kept in a ViewHolder stored as the view's tag, so a recycled row skips findViewById. A null
 * list counts as zero rows.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.beans.MyPingLun;

import java.util.List;

/**
 * The comments of a group-buy item: each comment's text, author and star rating, in the same row
 * layout as TodayCommentAdapter.
 */
public class MyUniqloCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MyPingLun> pinglunList;

	public MyUniqloCommentAdapter(Context context, List<MyPingLun> pinglunList) {
		this.context = context;
		// Taken once here so getView reuses the same inflater for every new row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pinglunList = pinglunList;
	}

	@Override
	public int getCount() {
		return pinglunList == null ? 0 : pinglunList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check; positions come from the list view within getCount.
		return pinglunList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPingLun myPingLun = pinglunList.get(position);
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is attached as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout params from the XML are not applied.
			convertView = inflater.inflate(R.layout.today_comment_item, null);
			holder.bar = (RatingBar) convertView.findViewById(R.id.my_ratingbar);
			holder.content = (TextView) convertView.findViewById(R.id.today_comment_content_tv);
			holder.userName = (TextView) convertView.findViewById(R.id.today_comm_user_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(myPingLun.getContent());
		// A blank name falls back to the user id.
		if (!myPingLun.getUser_name().trim().equals("")) {
			holder.userName.setText(myPingLun.getUser_name());
		} else {
			// Appending "" turns the id into a String before it reaches setText.
			holder.userName.setText(myPingLun.getUser_id() + "");
		}
		holder.bar.setRating(myPingLun.getScore());
		return convertView;
	}

	class ViewHolder {
		TextView content;
		RatingBar bar;
		TextView userName;
	}
}
