/*
 * Shows the after-sales layout, where both the back control and the commit button just close the
 * screen.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aishangwo.R;

public class ShouhouActivity extends Activity implements View.OnClickListener {
	private LinearLayout imageBack;
	private Button btnCommit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouhou);
		initUI();
	}

	private void initUI() {
		imageBack =(LinearLayout)this.findViewById(R.id.image_back);
		btnCommit = (Button) this.findViewById(R.id.btnCommit);
		imageBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Commit reads no input and sends nothing; like back, it only finishes the activity.
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.btnCommit:
			this.finish();
			break;

		default:
			break;
		}
	}
}
