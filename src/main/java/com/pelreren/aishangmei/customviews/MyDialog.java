package com.pelreren.aishangmei.customviews;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aishangwo.R;

/**
 * Builds the loading dialog shown while a request runs: a spinner above the message. The caller
 * shows and dismisses it.
 */
public class MyDialog {

	public Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.tv_loading_tip);
		// An empty message leaves only the spinner.
		if (TextUtils.isEmpty(msg)) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
		}
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key may close it, a touch beside it may not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}
}
