package com.pelreren.aishangmei.activity.cart;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.aishangwo.R;

/**
 * Shopping cart screen. Its layout holds CartFragment, which does the work, and the back button
 * cart_back_bt that the fragment wires through getActivity().
 */
public class CarActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car);
	}
}
