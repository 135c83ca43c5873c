package com.pelreren.aishangmei.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.aishangwo.R;

/**
 * Bottom popup that confirms logging out. The exit button (btn_exit) closes the popup and reports
 * to the listener given; the cancel button just closes the popup.
 * <p>
 * It holds its PopupWindow rather than extending it: the caller passes a generic findViewById
 * result to showAtLocation, which the platform's hidden showAtLocation(IBinder, ...) overload
 * would make ambiguous.
 */
public class ExitView {

	private Button btn_exit, btn_cancel;
	private View mMenuView;
	private final PopupWindow popupWindow;

	public ExitView(Activity context, final View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popup_exit, null);
		btn_exit = (Button) mMenuView.findViewById(R.id.btn_exit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup closes before the listener runs, since the listener may finish the activity.
		btn_exit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popupWindow.dismiss();
				itemsOnClick.onClick(v);
			}
		});

		popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so the back key and a touch outside close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** Shows the popup in parent's window, placed by gravity and the x, y offsets. */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}
}
