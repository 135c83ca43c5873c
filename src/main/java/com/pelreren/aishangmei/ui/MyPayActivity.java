/*
 * Shows a payment summary filled from the starting intent's extras and closes on the back control.
 * The extras are read once, in onCreate.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aishangwo.R;

/**
 * 订单支付界面：显示要支付的订单
 */
public class MyPayActivity extends Activity implements View.OnClickListener {
	private LinearLayout imageBack;
	private TextView tvName, tvAddress, tvOrderSn, tvTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypay);
		initUI();
	}

	private void initUI() {
		imageBack = (LinearLayout) this.findViewById(R.id.image_back);
		tvName = (TextView) this.findViewById(R.id.tv_payName);
		tvAddress = (TextView) this.findViewById(R.id.tv_payAddress);
		tvOrderSn = (TextView) this.findViewById(R.id.tv_payOrderSn);
		tvTotal = (TextView) this.findViewById(R.id.tv_payTotal);
		imageBack.setOnClickListener(this);

		// The caller puts "name", "myAddress", "order_sn" and "Totalfee" as string extras; the
		// keys are case sensitive.
		tvName.setText(getIntent().getStringExtra("name"));
		tvAddress.setText(getIntent().getStringExtra("myAddress"));
		tvOrderSn.setText(getIntent().getStringExtra("order_sn"));
		// The total is shown after a yuan sign, so "12.50" reads "￥12.50".
		tvTotal.setText("￥" + getIntent().getStringExtra("Totalfee"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
