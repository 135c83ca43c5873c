package com.pelreren.aishangmei.curponfragment;

/**
 * CurponActivity's "已过期" tab: AllCurponFragment's list, for the coupons expired.
 */
public class BeyondCurponFragment extends AllCurponFragment {

	public BeyondCurponFragment() {
		super("expired");
	}
}
