/*
 * Shows one row per group-buy deal (TeHui) with a picture, a name, a struck-through market price,
 * a reference price and a goods price. Tapping a row's cart icon reads the login state from
 * MyApplication at that moment. A logged-in user sees a copy of the icon fly to a target image
 * while a GET request adds the deal for the current user, and a toast reports the result. Anyone
 * else is sent to LoginActivity. The host must set the target image, overlay layout and badge
 * callback before such a click, and the badge callback runs when the flight ends.
 */
package com.pelreren.aishangmei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.Status;
import com.pelreren.aishangmei.beans.TeHui;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.uniqlofragment.RobbedFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTodayTeHuiAdapter extends BaseAdapter {
	private List<TeHui> list;
	private Context context;

	private ViewHolder viewHolder;

	/**
	 * A single HttpUtils instance sends every add request made by this adapter.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	private String User_Id = User.getInstance().getId();
	/**
	 * The first %s is filled with the user id and the second with the group-buy id, both in
	 * initLoadNormal.
	 */
	private static final String URL_NORMAL = "http://www.mall.example/mapi.php?fun=group_add&user_id=%s&group_buy_id=%s";
	private BitmapUtils bitmapUtils;
	private boolean isLogin = false;
	/**
	 * getView writes this for every row it binds, so it ends up holding the last bound row's id;
	 * the click handler rewrites it for its own position just before the request reads it.
	 */
	private String groupBuyId;

	/**
	 * 动画
	 */
	private MyApplication application;
	private User user;
	private ImageView img, imgIcon;
	RobbedFragment.BadgeImp badgeImp;
	/**
	 * Milliseconds; setAnim applies it to the whole animation set as well as to the scale step.
	 */
	private int AnimationDuration = 800; // 设置动画时间
	private int endX; // 动画结束点的X坐标
	private int endY; // 动画结束点的Y坐标
	private ViewGroup anim_mask_layout;
	/**
	 * Window coordinates of the tapped cart icon, captured on each logged-in click.
	 */
	int[] start_location;

	public MyTodayTeHuiAdapter(Context context, List<TeHui> list) {
		this.context = context;
		this.list = list;
	}

	public MyTodayTeHuiAdapter(Context context, List<TeHui> list,
							   BitmapUtils bitmapUtils) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Swaps the backing list only; the caller has to call notifyDataSetChanged for the rows to
	 * change.
	 */
	public void setList(List<TeHui> arrayList) {
		this.list = arrayList;
	}

	/**
	 * 动画
	 */
	public ViewGroup getAnim_mask_layout() {
		return anim_mask_layout;
	}

	/**
	 * Layout that receives the flying copy of the icon; a logged-in click needs it set first.
	 */
	public void setAnim_mask_layout(ViewGroup anim_mask_layout) {
		this.anim_mask_layout = anim_mask_layout;
	}

	public ImageView getImg() {
		return img;
	}

	/**
	 * Destination of the flight: its window position and size fix where the copy lands.
	 */
	public void setImg(ImageView img) {
		this.img = img;
	}

	public RobbedFragment.BadgeImp getBadgeImp() {
		return badgeImp;
	}

	/**
	 * Invoked once each time a flight animation ends.
	 */
	public void setBadgeImp(RobbedFragment.BadgeImp badgeImp) {
		this.badgeImp = badgeImp;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of throwing.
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Inflating and finding the child views happens once per row view; a recycled view gets
		// its cached holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_alluniqo_item, arg2, false);
			viewHolder = new ViewHolder();
			viewHolder.imUniqoDiscount = (ImageView) convertView
					.findViewById(R.id.discountImage);
			viewHolder.tvDiscountName = (TextView) convertView
					.findViewById(R.id.tv_uniqoname);
			viewHolder.tvDiscountPrice = (TextView) convertView
					.findViewById(R.id.tv_uniqoPrice);
			viewHolder.tvSeaPrice = (TextView) convertView
					.findViewById(R.id.tv_uniqoSeaPrice);

			viewHolder.tvGoodsPrice = (TextView) convertView
					.findViewById(R.id.tv_uniqogoodsPrice);
			viewHolder.imCart = (ImageView) convertView
					.findViewById(R.id.today_sale_cart_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String URL = list.get(position).getApp_goods_img();
		// bitmapUtils is set only by the three-argument constructor, so rows can only be bound
		// when the adapter was built with it.
		bitmapUtils.display(viewHolder.imUniqoDiscount, URL);
		viewHolder.tvDiscountName.setText(list.get(position).getGoods_name());
		// The market price gets a ￥ prefix and is drawn with a strike-through; the reference price
		// below gets a $ prefix.
		viewHolder.tvDiscountPrice.setText("￥" + list.get(position).getMarket_price());
		viewHolder.tvDiscountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线

		viewHolder.tvSeaPrice.setText("$" + list.get(position).getRefer_prices());
		// Concatenating with "" hands setText text, whatever type the getter returns.
		viewHolder.tvGoodsPrice.setText("" + list.get(position).getGoods_price());

		groupBuyId = String.valueOf(list.get(position).getGroup_buy_id());
		imgIcon = (ImageView) convertView
				.findViewById(R.id.today_sale_cart_img);
		viewHolder.imCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is read at click time, so a login that happens after the row was
				// bound still counts.
				application = (MyApplication) context
						.getApplicationContext();
				user = application.getCurrentUser();
				isLogin = application.isLogin();
				// Resets the shared id to this row's deal, because later getView calls may have
				// overwritten it.
				groupBuyId = String.valueOf(list.get(position).getGroup_buy_id());
				if (isLogin) {
					// Both this point and the target's position are window coordinates, so setAnim
					// can subtract them directly.
					start_location = new int[2];
					v.getLocationInWindow(start_location);
					setAnim(imgIcon, start_location);
					// The request starts together with the animation and does not wait for it to
					// finish.
					initLoadNormal();
				} else {
					Intent intent = new Intent(context,
							LoginActivity.class);
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	private void initLoadNormal() {
		// The user id is read from the User singleton at send time, not from the field captured at
		// construction.
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(URL_NORMAL, User.getInstance().getId(),
				groupBuyId), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;

				try {
					// Expects a body like {"status":{"code":n}}; code 1 shows the success toast
					// and any other code the failure toast. A body that is not JSON, or lacks
					// these keys, throws JSONException, which is logged and shows no toast.
					JSONObject SObj = new JSONObject(result)
							.getJSONObject("status");
					Status status = new Status();
					status.setCode(SObj.getInt("code"));
					if (status.getCode() == 1) {
						Toast.makeText(context, "加入成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "加入失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("msg", e.toString());
				}

			}

		});
	}

	class ViewHolder {
		public ImageView imUniqoDiscount, imCart;
		public TextView tvDiscountName, tvDiscountPrice, tvSeaPrice,
				tvGoodsPrice;

	}

	/**
	 * @param vg
	 *            动画运行的布局
	 * @param view
	 *            运行的动画View
	 * @param location
	 *            动画开始的像素
	 * @return 加入布局后的 view
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
									 int[] location) {
		int x = location[0];
		int y = location[1];
		// The copy is placed at the tap point through its left and top margins inside the overlay.
		vg.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	/**
	 * @param button
	 *            开始动画的View
	 * @param start_location
	 *            动画开始的像素
	 */
	private void setAnim(View button, int[] start_location) {

		// Shrinks from 1.5x to 0.1x around a pivot at 10% of the copy's width and height.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.1f, 1.5f, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);

		int[] end_location = new int[2];
		img.getLocationInWindow(end_location);
		// Offsets are measured from the copy's start point. For example, a target at x=600, width
		// 80, and a tap at x=100 give endX = 600-100+40 = 540. A target at y=1200, height 90, and
		// a tap at y=300 give endY = 900+30 = 930.
		endX = end_location[0] - start_location[0] + img.getWidth() / 2;// 动画结束点X坐标
		endY = end_location[1] - start_location[1] + img.getHeight() / 3;// 动画结束点的Y坐标

		// A new image of the button flies; the button itself stays in its row.
		final ImageView v = new ImageView(context);
		v.setImageDrawable(((ImageView) button).getDrawable());
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		// Horizontal motion is linear while vertical motion accelerates, so the copy follows a
		// curve that drops faster near the end.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setFillAfter(true);
		// false lets each child keep its own interpolator, which the curved path depends on.
		AnimationSet mAnimationSet = new AnimationSet(false);
		// The set does not keep its final transform; onAnimationEnd also hides the copy.
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(translateAnimationX);
		mAnimationSet.addAnimation(translateAnimationY);
		mAnimationSet.setDuration(AnimationDuration);
		view.startAnimation(mAnimationSet);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// badgeImp must be set before the flight ends, otherwise this call fails.
				badgeImp.getimp();
			}
		});
	}

}
