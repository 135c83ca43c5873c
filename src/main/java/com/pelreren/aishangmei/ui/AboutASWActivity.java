/*
 * Shows a screen with the app's version name and a back control that closes it. The version comes
 * from PackgeTools, which gives an empty string when it cannot be read.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.tools.PackgeTools;

/**
 * 关于我们：显示应用的版本号
 */
public class AboutASWActivity extends Activity implements View.OnClickListener {
	private LinearLayout imageBack;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutasw);
		initUI();
	}

	private void initUI() {
		imageBack = (LinearLayout) this.findViewById(R.id.image_back);
		tvVersion = (TextView) this.findViewById(R.id.tv_aboutVersion);
		imageBack.setOnClickListener(this);
		tvVersion.setText(PackgeTools.getVersion(this));
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered, so other ids fall through to default.
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
