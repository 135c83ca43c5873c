/*
 * Shows a static delivery-information layout whose only wired control is the back view, which
 * finishes the activity.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.aishangwo.R;

/**
 * 配送信息
 */
public class PsInformationActivity extends Activity implements View.OnClickListener {
	private LinearLayout imageBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psinformation);
		initUI();
	}

	private void initUI() {
		imageBack = (LinearLayout) this.findViewById(R.id.image_back);
		imageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view has this listener, so other ids are ignored.
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
