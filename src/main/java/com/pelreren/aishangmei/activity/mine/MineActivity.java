/*
 * Sets the mine_activity layout and, on each resume until the lookup succeeds, fetches the
 * fragment registered under R.id.mine_fragment, casts it to MineFragment and keeps it in
 * mineFragment.
 */
package com.pelreren.aishangmei.activity.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.aishangwo.R;
import com.pelreren.aishangmei.fragment.MineFragment;

public class MineActivity extends FragmentActivity {

	MineFragment mineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mineFragment == null) {
			mineFragment = (MineFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mine_fragment);
		}
	}
}
