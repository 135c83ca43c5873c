package com.pelreren.aishangmei.beans;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 特价团购商品
 */
//序列化 数据结构
public class TodayGoods implements Parcelable {
	
    /**
     * The declaration order here matches writeToParcel, but the parcel order is what counts.
     */
    private String group_buy_id;
     //   团购活动 id 
	private String goods_name;
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	private String goods_thumb;
    //商品缩略图
	private String start_date;
        //开始时间 
	private String end_date;
      //结束时间
	private double market_price;
        //市场价格
	private double shop_price;
        //商品价格
	private int    all_sale;
	private double discount;
        //当前折扣
	private Bitmap mBitmap;
	//用于缓存上面的 商品缩论图
	public Bitmap getmBitmap() {
		return mBitmap;
	}



	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	private String app_goods_img;
	public String getApp_goods_img() {
		return app_goods_img;
	}



	public void setApp_goods_img(String app_goods_img) {
		this.app_goods_img = app_goods_img;
	}
	/**
	 * @return the group_buy_id
	 */
	public String getGroup_buy_id() {
		return group_buy_id;
	}



	/**
	 * @param group_buy_id the group_buy_id to set
	 */
	public void setGroup_buy_id(String group_buy_id) {
		this.group_buy_id = group_buy_id;
	}



	/**
	 * @return the goods_thumb
	 */
	public String getGoods_thumb() {
		return goods_thumb;
	}



	/**
	 * @param goods_thumb the goods_thumb to set
	 */
	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}



	/**
	 * @return the start_date
	 */
	public String getStart_date() {
		return start_date;
	}



	/**
	 * @param start_date the start_date to set
	 */
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}



	/**
	 * @return the end_date
	 */
	public String getEnd_date() {
		return end_date;
	}



	/**
	 * @param end_date the end_date to set
	 */
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}



	/**
	 * @return the market_price
	 */
	public double getMarket_price() {
		return market_price;
	}



	/**
	 * @param market_price the market_price to set
	 */
	public void setMarket_price(int market_price) {
		// Takes an int that is widened to double, so only whole prices can be set this way. The
		// constructor accepts a full double.
		this.market_price = market_price;
	}



	/**
	 * @return the shop_price
	 */
	public double getShop_price() {
		return shop_price;
	}



	/**
	 * @param shop_price the shop_price to set
	 */
	public void setShop_price(int shop_price) {
		this.shop_price = shop_price;
	}



	/**
	 * @return the all_sale
	 */
	public int getAll_sale() {
		return all_sale;
	}



	/**
	 * @param all_sale the all_sale to set
	 */
	public void setAll_sale(int all_sale) {
		this.all_sale = all_sale;
	}



	/**
	 * @return the discount
	 */
	public double getDiscount() {
		return discount;
	}



	/**
	 * @param discount the discount to set
	 */
	public void setDiscount(float discount) {
		// The float is widened into the double field.
		this.discount = discount;
	}
	public TodayGoods() {
		
	}



   
	public TodayGoods(String group_buy_id,String goods_name,String goods_thumb, String start_date,
			String end_date, double market_price, double shop_price, int all_sale, double discount, String app_goods_img) {
		super();
		this.group_buy_id = group_buy_id;
		this.goods_name = goods_name;
		this.goods_thumb = goods_thumb;
		this.start_date = start_date;
		this.end_date = end_date;
		this.market_price = market_price;
		this.shop_price = shop_price;
		this.all_sale = all_sale;
		this.discount = discount;
		this.app_goods_img = app_goods_img;
	}

	@Override
	public String toString() {
		// app_goods_img is left out of this text.
		return "TodayGoods [group_buy_id=" + group_buy_id + ", goods_name="+goods_name+", goods_thumb="
				+ goods_thumb + ", start_date="
				+ start_date + ", end_date=" + end_date + ", market_price="
				+ market_price + ", shop_price=" + shop_price + ", all_sale="
				+ all_sale + ", discount=" + discount + ", mBitmap=" + mBitmap
				+ "]";
	}



	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields must be written in exactly the order the Parcel constructor reads them.
		// Reordering either side mixes up the values.
		dest.writeString(group_buy_id);
		dest.writeString(goods_name);
		dest.writeString(goods_thumb);
		dest.writeString(start_date);
		dest.writeString(end_date);
		dest.writeDouble(market_price);
		dest.writeDouble(shop_price);
		dest.writeInt(all_sale);
		dest.writeDouble(discount);
		// writeParcelable also records a null Bitmap, and readParcelable then returns null.
		dest.writeParcelable(mBitmap, flags);
		dest.writeString(app_goods_img);
	}
	
	public TodayGoods(Parcel source){
		group_buy_id = source.readString();
		goods_name = source.readString();
		goods_thumb = source.readString();
		start_date = source.readString();
		end_date = source.readString();
		market_price = source.readDouble();
		shop_price = source.readDouble();
		all_sale = source.readInt();
		discount = source.readDouble();
		//与writeParcelable对应读取
		mBitmap = source.readParcelable(Bitmap.class.getClassLoader());
		app_goods_img = source.readString();
	}
	
	public static final Parcelable.Creator<TodayGoods> CREATOR = new Creator<TodayGoods>() {

		@Override
		public TodayGoods createFromParcel(Parcel source) {
			//直接调用读取Parcel的构造器就可以了 
			return new TodayGoods(source);
		}

		@Override
		public TodayGoods[] newArray(int size) {
			return new TodayGoods[size];
		}
	};

	
}
