/*
 * Serializable entry that pairs an ad id and a group_buy_id with an img string and an optional
 * loaded Bitmap.
 */
package com.pelreren.aishangmei.beans;

import android.graphics.Bitmap;

import java.io.Serializable;

public class StarUse implements Serializable{
	
	private int ad_id;
	private String group_buy_id;
	

	public String getGroup_buy_id() {
		return group_buy_id;
	}
	public void setGroup_buy_id(String group_buy_id) {
		this.group_buy_id = group_buy_id;
	}
	/**
	 * The full constructor leaves mBitmap null, so the bitmap must be set separately.
	 */
	public StarUse(int ad_id, String group_buy_id,String img) {
		super();
		this.ad_id = ad_id;
		this.group_buy_id = group_buy_id;
		this.img = img;
	}
	public StarUse() {
		super();
	}
	private String img;
	/**
	 * Marked transient, so the bitmap is left out of serialization and comes back null after an
	 * instance is deserialized.
	 */
	private transient Bitmap mBitmap;
	
	public int getAd_id() {
		return ad_id;
	}
	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public Bitmap getmBitmap() {
		return mBitmap;
	}
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
	
}
