/*
 * Binds a list of Robbed items into the same row layout as the discount list: an image, a name, a
 * struck-through market price, a dollar reference price, the goods price and a cart icon. A tap on
 * the cart icon reads the login state from MyApplication. A logged-out user goes to LoginActivity.
 * A logged-in user sees a copy of the icon fly toward img, a GET request adds that row's group buy
 * to the cart, and badgeImp is called when the flight ends. anim_mask_layout, img and badgeImp
 * must be set through the setters before any logged-in tap.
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
import com.pelreren.aishangmei.beans.Robbed;
import com.pelreren.aishangmei.beans.Status;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.uniqlofragment.RobbedFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTodayRobbedAdapter extends BaseAdapter {
	private HttpUtils httpUtils =new HttpUtils();
	/**
	 * The first %s takes the user id and the second takes the group buy id.
	 */
	private static final String  URL_NORMAL="http://api.shop.example/mapi.php?fun=group_add&user_id=%s&group_buy_id=%s";
	private List<Robbed> list;//uniqo商品列表
	private Context context;
	private ViewHolder viewHolder; //获取uniqo商品列表控件
	private boolean isLogin=false;
	private MyApplication application;

	private User user;
	private String User_Id=User.getInstance().getId();
	private ImageView imgIcon;
	/**
	 * Written by every getView call and by every tap, and read later by initLoadNormal.
	 */
	private String groupBuyId;
	private ViewGroup anim_mask_layout;//动画层
	
	private ImageView img;
	RobbedFragment.BadgeImp badgeImp;
	int [] start_location;// 初始化全局变量，动画开始的坐标

	private int endX;
	private int endY;
	
	/**
	 * Milliseconds used for the scale step and for the whole animation set.
	 */
	private int AnimationDuration=800;
	private BitmapUtils bitmapUtils;

	
	
	/**
	 * bitmapUtils stays null with this constructor, and getView calls display on it for every row.
	 */
	public MyTodayRobbedAdapter(Context context, List<Robbed> list) {
		this.context = context;
		this.list = list;
	}
	public MyTodayRobbedAdapter(Context context, List<Robbed> list, BitmapUtils bitmapUtils) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
	}
	public List<Robbed> getList() {
		return list;
	}
	public void setList(List<Robbed> list) {
		this.list = list;
	}
	
	public RobbedFragment.BadgeImp getBadgeImp() {
		return badgeImp;
	}
	public void setBadgeImp(RobbedFragment.BadgeImp badgeImp) {
		this.badgeImp = badgeImp;
	}
	public ViewGroup getAnim_mask_layout() {
		return anim_mask_layout;
	}
	public void setAnim_mask_layout(ViewGroup anim_mask_layout) {
		this.anim_mask_layout = anim_mask_layout;
	}
	public ImageView getImg() {
		return img;
	}
	public void setImg(ImageView img) {
		this.img = img;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions and change when setList replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_alluniqo_item, parent, false);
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
				viewHolder.imCart = (ImageView) convertView.findViewById(R.id.today_sale_cart_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String URL=list.get(position).getApp_goods_img();
			bitmapUtils.display(viewHolder.imUniqoDiscount, URL);
			viewHolder.tvDiscountName.setText(list.get(position).getGoods_name());
			viewHolder.tvDiscountPrice.setText("￥"+list.get(position).getMarket_price());
			viewHolder.tvDiscountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //文字加中折线
			viewHolder.tvSeaPrice.setText("$"+list.get(position).getRefer_prices());
			viewHolder.tvGoodsPrice.setText(list.get(position).getGoods_price() +"");
			//单位是人民币的符号 ￥ ,他的缩写也可以用RMB或CNY表示。
			//单位是美元的符号 $ ,他的缩写也可以用USD表示。
			
			groupBuyId=String.valueOf(list.get(position).getGroup_buy_id());

			imgIcon = (ImageView) convertView.findViewById(R.id.today_sale_cart_img);
			// Only one click listener is set per bind, and it captures the final position of the
			// row.
			viewHolder.imCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					application=(MyApplication)context.getApplicationContext();
					user=application.getCurrentUser();
					isLogin=application.isLogin();
					// Taken from this row's own item, because other binds may have changed the
					// shared field since.
					groupBuyId=String.valueOf(list.get(position).getGroup_buy_id());
					if (isLogin) {
						start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
						setAnim(imgIcon, start_location);   
						// Starts at the same moment as the animation; neither waits for the other.
						initLoadNormal();
					} else {
						// A logged-out tap sends no request and plays no animation.
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});

		return convertView;
	}
	class ViewHolder {
		public ImageView imUniqoDiscount;// uniqo优惠商品图片
		public TextView tvDiscountName;// uniqo优惠商品名称
		public TextView tvDiscountPrice;// uniqo优惠商品原价
		public TextView tvSeaPrice;// uniqo优惠商品价格（$）
		public TextView tvGoodsPrice;// uniqo优惠商品折扣价格
		public ImageView imCart;

	}
    //加入购物车
	private void initLoadNormal()
	{
		// The user id comes from the User singleton, not from the user read in onClick. A reply
		// whose status code equals 1 shows the success toast; anything else shows the failure
		// toast.
		httpUtils.send(HttpRequest.HttpMethod.GET,String.format(URL_NORMAL, User.getInstance().getId(),groupBuyId), new RequestCallBack<String>() {
			// A failed request is ignored without any message.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// Missing fields or malformed JSON are only logged, and no toast appears.
					JSONObject SObj = new JSONObject(result).getJSONObject("status");
					Status status = new Status();
					status.setCode(SObj.getInt("code"));
					if (status.getCode() == 1) {
						 Toast.makeText(context, "加入成功",Toast.LENGTH_SHORT).show();
					}else{
						 Toast.makeText(context, "加入失败",Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Log.e("msg", e.toString());
				}
			}
		});
	}
    //加入购物车动画
	private View addViewToAnimLayout(final ViewGroup vg, final View view,int[] location) {
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The start point's window coordinates are used as margins to place the copy inside the
		// mask layer.
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}
    //加入购物车动画方法
	private void setAnim(View button, int[] start_location) {
		// Scales the copy from 1.5x down to 0.1x, pivoting near its own top-left corner.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.1f, 1.5f, 0.1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.1f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);

		int[] end_location = new int[2];// 一个整型数组，用来存储目标图标在屏幕的X、Y坐标
		img.getLocationInWindow(end_location);// 获取目标图标在屏幕的X、Y坐标（动画结束的坐标）
	
		// The target's width/2 and height/3 are added so the copy lands inside the target icon
		// rather than at its corner; for example, a 60x60 target adds 30 and 20.
		endX = end_location[0]-start_location[0]+img.getWidth()/2;
		endY = end_location[1]-start_location[1]+img.getHeight()/3;
		// A new image of the button flies; the button itself stays in its row.
		final ImageView v = new ImageView(context);
		v.setImageDrawable(((ImageView) button).getDrawable());
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);// start_location 起始点

		// 计算位移
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX , 0, 0);
		// Linear horizontal motion combined with accelerating vertical motion gives an arced
		// flight.
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY );
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setFillAfter(true);

		// false keeps each child's own interpolator instead of sharing one.
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(translateAnimationX);
		mAnimationSet.addAnimation(translateAnimationY);
		// Overrides each child's duration with this one value.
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
				// Hides the copy and then lets the host refresh its badge; badgeImp must be
				// non-null by this point.
				badgeImp.getimp();
			}

		});
	}
}
