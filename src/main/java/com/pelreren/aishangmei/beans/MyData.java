/*
 * Serializable holder for one MyWaitPay object, which stays null until setMyWaitPay is called.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;

public class MyData implements Serializable{
	private static final long serialVersionUID = 1L;
	private MyWaitPay myWaitPay;

	public MyWaitPay getMyWaitPay() {
		return myWaitPay;
	}

	public void setMyWaitPay(MyWaitPay myWaitPay) {
		this.myWaitPay = myWaitPay;
	}
	
}
