package com.pelreren.aishangmei.curponfragment;

/**
 * CurponActivity's "未使用" tab: AllCurponFragment's list, for the coupons not yet used.
 */
public class NeverCurponFragment extends AllCurponFragment {

	public NeverCurponFragment() {
		super("unused");
	}
}
