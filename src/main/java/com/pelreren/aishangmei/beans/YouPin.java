/*
 * Holds a shop as a dp_id and a shop_name, set through the two-argument constructor or the
 * setters; toString prints dp_id under the label "higher".
 */
package com.pelreren.aishangmei.beans;

//所属的上级优品馆 就是这个 dp_id
public class YouPin {
	
   private String dp_id;
	public String getDp_id() {
	return dp_id;
   }

	public String getShop_name() {
	return shop_name;
   }

	public void setDp_id(String dp_id) {
	this.dp_id = dp_id;
   }

	public void setShop_name(String shop_name) {
	this.shop_name = shop_name;
   }

	public YouPin() {
	super();
   }

	public YouPin(String dp_id, String shop_name) {
	super();
	this.dp_id = dp_id;
	this.shop_name = shop_name;
   }

	private String shop_name;
	@Override
	public String toString() {
		return "YouPin [higher=" + dp_id + ", shop_name=" + shop_name + "]";
	}
}
