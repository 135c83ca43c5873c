/*
 * Binds today's sale goods to rows and handles each row's add-to-cart button. A tap records the
 * button's window position. When logged in, it sends an add-to-cart request through NetworkApi
 * with mNetworkListener; otherwise it opens LoginActivity. When the request completes, the
 * listener dismisses the loading dialog if it is showing and calls setAnim. setAnim flies a
 * shrinking copy of the cart icon from the recorded position toward img inside anim_mask_layout,
 * then tells cartOtherChangeListener to add one to the badge. setApplication must run before any
 * row is bound.
 */
package com.pelreren.aishangmei.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.androidquery.AQuery;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.TodayGoods;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.MyDialog;
import com.pelreren.aishangmei.fragment.TodayFragment;
import com.pelreren.aishangmei.service.NetworkApi;
import com.pelreren.aishangmei.service.NetworkListener;

import java.util.List;

import org.json.JSONObject;

public class TodaySaleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<TodayGoods> mTodayGoodsList;
	private User user;
	/**
	 * Request code passed to addSaleCart and handed back as the action in the listener callbacks.
	 */
	private static final int NETWORK_ADD_CART = 1;
	private ImageView img;// 靠边的图标
	/**
	 * setAnim recomputes endX and endY on every run, so values given through their setters are
	 * replaced by the next animation.
	 */
	private int endX;
	private int endY;
	private ViewGroup anim_mask_layout;
	private ImageView imgIcon;

	/**
	 * Shared by every row: each tap replaces it, so a completing request animates from the button
	 * tapped last.
	 */
	int[] start_location;
	private AQuery aQuery;
	private MyApplication application;
	
	/**
	 * Read when a button is tapped, not when the row is bound, so setLogin changes the behaviour
	 * of rows already on screen.
	 */
	private boolean isLogin = false;// 是否登录
	
	private int buyNum = 0;
	
	private Dialog mDialog;

	private TodayFragment.CartOtherChangeListener cartOtherChangeListener;// 用来刷新购物车数量
	
	
	public boolean isLogin() {
		return isLogin;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
		
	}

	public TodayFragment.CartOtherChangeListener getCartOtherChangeListener() {
		return cartOtherChangeListener;
	}

	public void setCartOtherChangeListener(
			TodayFragment.CartOtherChangeListener cartOtherChangeListener) {
		this.cartOtherChangeListener = cartOtherChangeListener;
	}

	/**
	 * getView dereferences aQuery for every row, so this must be called before the adapter is
	 * attached to a list.
	 */
	public void setApplication(MyApplication application) {
		this.application = application;
		aQuery = application.getaQuery();
	}


	public ImageView getImg() {
		return img;
	}

	public void setImg(ImageView img) {
		this.img = img;
	}


	public ViewGroup getAnim_mask_layout() {
		return anim_mask_layout;
	}

	public void setAnim_mask_layout(ViewGroup anim_mask_layout) {
		this.anim_mask_layout = anim_mask_layout;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}


	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	public List<TodayGoods> getmTodayGoodsList() {
		return mTodayGoodsList;
	}

	/**
	 * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
	 */
	public void setmTodayGoodsList(List<TodayGoods> mTodayGoodsList) {
		this.mTodayGoodsList = mTodayGoodsList;
	}

	public TodaySaleAdapter(Context context, List<TodayGoods> mTodayGoodsList,boolean isLogin) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mTodayGoodsList = mTodayGoodsList;
		this.isLogin = isLogin;

		// Built once here with an empty message; onComplete dismisses it only if it is showing.
		mDialog = new MyDialog().createLoadingDialog(context, "");
	}

	@Override
	public int getCount() {
		return mTodayGoodsList == null ? 0 : mTodayGoodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTodayGoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 给item创建一个缓存ViewHolder
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.today_sale_list_item, null);

			holder.goods_name = (TextView) convertView
					.findViewById(R.id.today_sale_name_tv);
			holder.goods_pic = (ImageView) convertView
					.findViewById(R.id.today_sale_item_img);
			holder.market_price = (TextView) convertView
					.findViewById(R.id.today_goods_market_price);
			holder.shop_price = (TextView) convertView
					.findViewById(R.id.today_goods_shop_price);
			holder.all_sale = (TextView) convertView
					.findViewById(R.id.today_goods_all_sale);
			// This field keeps only the cart button of the row inflated last. onComplete flies a
			// new image of it from the tapped button's place.
			imgIcon = (ImageView) convertView
					.findViewById(R.id.today_sale_cart_img);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.today_sale_cart_img);
			
			convertView.setTag(holder);
		} else {
			// 使用调整过的
			holder = (ViewHolder) convertView.getTag();
		}
		final TodayGoods goods = mTodayGoodsList.get(position);
		holder.goods_name.setText(goods.getGoods_name());
		holder.market_price.setText(goods.getMarket_price()+"元");
		// setFlags replaces the paint's flag set rather than adding to it, so the market price
		// text is left with only the strike-through flag.
		holder.market_price.getPaint().setFlags(
		Paint.STRIKE_THRU_TEXT_FLAG); 
		holder.shop_price.setText(goods.getShop_price()+"元");
		
		// AQuery loads the image with memory and file caching, targets a width of 200 pixels and
		// passes 0 as the fallback resource.
		aQuery.id(holder.goods_pic).image(goods.getApp_goods_img(), true,
				true, 200, 0);
		holder.all_sale.setText(goods.getAll_sale()+"人已经购买");
		
		// The listener is replaced on every bind, so in a recycled row it captures the goods now
		// shown rather than the goods the row showed before.
		holder.imgIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 加入购物车并弹出动画操作
				// The user is read at tap time, so a login after binding is picked up without
				// rebinding.
				user = application.getCurrentUser();
				start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的XY坐标
				v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的XY坐标（这也是动画开始的坐标）				
				if (isLogin) {// 已经登陆
					
					// Both ids must be numeric strings, or parseInt throws. getCurrentUser() must
					// return a user whenever isLogin is true.
					NetworkApi.addSaleCart(Integer.parseInt(goods.getGroup_buy_id()), 
							Integer.parseInt(user.getId()), mNetworkListener, NETWORK_ADD_CART);
					
				}else {
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
					
				}
			}
		});

		return convertView;
	}

	/**
	 * No callback checks the action. onError toasts the message, onDao ignores the JSON, and
	 * onComplete runs the animation for each completed request.
	 */
	NetworkListener mNetworkListener = new NetworkListener() {
		
		@Override
		public void onError(int action, int requestCode, String errMsg) {
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			
		}
		
		@Override
		public void onDao(int action, JSONObject jsonresult) {
		}
		
		@Override
		public void onComplete(int action) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			setAnim(imgIcon, start_location);// 开始执行动画
		}
	};

	/**
	 * Places the view by setting its left and top margins to the given window coordinates. The
	 * view lands on the button's spot only when the overlay itself starts at the window origin.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// 动画开始坐标
		int x = location[0];
		int y = location[1];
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
	 * Duration in milliseconds for the scale animation and, through setDuration on the set, for
	 * every animation in it.
	 */
	private int AnimationDuration = 800;

	/**
	 * 把图标移到动画层，边缩小边飞向购物车图标：<br>
	 * 缩放 1.5 倍到 0.1 倍，水平匀速移动，竖直加速移动；结束后刷新购物车数量。
	 * @param button
	 * @param start_location
	 */
	private void setAnim(View button, int[] start_location) {

		// Shrinks from 1.5 to 0.1 times the icon's size about a pivot at 10% of its width and
		// height.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.1f, 1.5f, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);// 前4个参数为放大与缩小的比例
		mScaleAnimation.setDuration(AnimationDuration);// 设置动画执行时间
		mScaleAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态

		int[] end_location = new int[2];// 存放购物车的坐标信息
		img.getLocationInWindow(end_location);// 获取购物车图标在窗口中的坐标

		// Offsets run from the button to a point in the cart icon. For example, cart x 900, button
		// x 700 and cart width 60 give 900 - 700 + 30 = 230. Cart y 100, button y 1200 and cart
		// height 60 give 100 - 1200 + 20 = -1080.
		endX = end_location[0] - start_location[0] + img.getWidth() / 2;
		endY = end_location[1] - start_location[1] + img.getHeight() / 3;

		// A new image of the button flies; the button itself stays in its row.
		final ImageView v = new ImageView(context);
		v.setImageDrawable(((ImageView) button).getDrawable());
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);

		// Linear horizontal motion combined with accelerating vertical motion makes the path curve
		// instead of running straight.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationY.setFillAfter(true);

		// false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(translateAnimationX);
		mAnimationSet.addAnimation(translateAnimationY);
		mAnimationSet.setDuration(AnimationDuration);
		
		view.startAnimation(mAnimationSet);
		// The animation begins on the next drawn frame, so this listener, attached right after
		// startAnimation, still receives onAnimationStart.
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
				// The flown image stays hidden in the overlay.
				// cartOtherChangeListener must be set, or this throws.
				v.setVisibility(View.GONE);
				// Exactly one is added per completed request.
				cartOtherChangeListener.badgeNumChange(1);
			}
		});

	}
	
	class ViewHolder {
		TextView goods_name;
		ImageView goods_pic;
		TextView market_price;
		TextView shop_price;
		TextView all_sale;
		ImageView imgIcon;
	}

}
