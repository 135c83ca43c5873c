/*
 * Shows a suggestion form with a text field, a commit button and a back control, and wires both
 * buttons to this listener.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aishangwo.R;

/**
 * 意见建议
 */
public class SuggestionActivity extends Activity implements View.OnClickListener {
	private LinearLayout imageBack;
	private EditText edSuggestion;
	private Button btnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initUI();
	}

	private void initUI() {
		imageBack = (LinearLayout) this.findViewById(R.id.image_back);
		edSuggestion = (EditText) this.findViewById(R.id.ed_suggestion);
		btnCommit = (Button) this.findViewById(R.id.btn_suggestionCommit);
		imageBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		// Commit closes the screen exactly as back does.
		case R.id.btn_suggestionCommit:
			this.finish();
			break;

		default:
			break;
		}
	}
}
