/*
 * Holds one order: id, serial, creation time, status texts, total price and its goods lines, each
 * read and written as given. It is Serializable, but Java serialization of a whole order works
 * only if the list and its MyGoods elements are serializable too.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;
import java.util.List;

/** One order of the user, with its goods lines. */
public class MyWaitPay implements Serializable {
	private int order_id;
	private String order_sn;
	private int add_time;
	private String order_status;
	private String pay_status;
	/**
	 * total_price is set from outside and is not summed from goodList here.
	 */
	private double total_price;
	/**
	 * The setter keeps the list object itself and the getter hands back that same object, so a
	 * change made through either reference shows in this order.
	 */
	private List<MyGoods> goodList;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public int getAdd_time() {
		return add_time;
	}

	public void setAdd_time(int add_time) {
		this.add_time = add_time;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	public List<MyGoods> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<MyGoods> goodList) {
		this.goodList = goodList;
	}
}
