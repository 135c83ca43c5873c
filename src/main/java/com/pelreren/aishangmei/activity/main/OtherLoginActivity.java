/*
 * Shows three buttons, each opening another screen with the same slide transition and then
 * finishing this one. back_btn opens LoginActivity plainly, find_have opens LoginActivity and
 * find_no opens RegisterActivity. The last two both pass the extra "bound" set to "bound".
 */
package com.pelreren.aishangmei.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aishangwo.R;

public class OtherLoginActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_other_login);
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				// overridePendingTransition must follow startActivity to apply to this switch.
				// finish then removes this screen from the back stack.
				overridePendingTransition(R.anim.to_left_out, R.anim.to_left_in);
				finish();
			}
		});
		
		/*******
		 * 绑定关联用户
		 */
		findViewById(R.id.find_have).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				// find_no sends the same extra, so either target screen can tell it was opened
				// from here.
				intent.putExtra("bound", "bound");
				startActivity(intent);
				overridePendingTransition(R.anim.to_left_out, R.anim.to_left_in);
				finish();
				
			}
		});
		/*****
		 * 新建用户
		 * */
		
		findViewById(R.id.find_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RegisterActivity.class);
				intent.putExtra("bound", "bound");
				startActivity(intent);
				overridePendingTransition(R.anim.to_left_out, R.anim.to_left_in);
				finish();
				
			}
		});
		
	}

}
