package com.pelreren.aishangmei.curponfragment;

/**
 * CurponActivity's "已使用" tab: AllCurponFragment's list, for the coupons used.
 */
public class UsedCurponFragment extends AllCurponFragment {

	public UsedCurponFragment() {
		super("used");
	}
}
