/*
 * Binds CommentModel items to rows showing the comment text, the commenter and a star rating.
 * getView reuses rows through a ViewHolder kept in the view tag, logs each bound model and refills
 * every shown field. A null list gives zero rows.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.beans.CommentModel;

import java.util.List;

public class TodayCommentAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<CommentModel> mCommentModelList;
	
	public TodayCommentAdapter(Context context,List<CommentModel> mCommentModelList){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mCommentModelList = mCommentModelList;
	}

	@Override
	public int getCount() {
		return mCommentModelList == null ? 0 : mCommentModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentModel commentModel = mCommentModelList.get(position);
		Log.e("getView", commentModel.toString());
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null root ignores the item layout's own root layout params, so the
			// list gives the row default ones.
			convertView = inflater.inflate(R.layout.today_comment_item, null);
			holder.bar = (RatingBar) convertView.findViewById(R.id.my_ratingbar);
			holder.content = (TextView) convertView.findViewById(R.id.today_comment_content_tv);
			holder.userName = (TextView) convertView.findViewById(R.id.today_comm_user_name_tv);
			
			convertView.setTag(holder);
		} else {
			// 使用调整过的
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(commentModel.getContent());
		// When the user name is blank after trimming, for example "  ", the row shows the numeric
		// user_id instead. getUserName must not return null, or trim throws.
		if (!commentModel.getUserName().trim().equals("")) {
			holder.userName.setText(commentModel.getUserName());
		} else {
			holder.userName.setText(commentModel.getUser_id()+"");
		}
		// The score is written on every bind, so a recycled row never keeps the rating of the
		// comment it showed before.
		holder.bar.setRating(commentModel
				.getScore());
	
		return convertView;
	}
	class ViewHolder {
		TextView score;
		TextView commentTotal;
		TextView content;
		RatingBar bar;
		TextView userName;
	}
}
