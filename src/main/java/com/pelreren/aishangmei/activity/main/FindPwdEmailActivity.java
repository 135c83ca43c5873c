/*
 * Resets a forgotten password by email in two server calls: the get-code button sends the typed
 * address to the send_email function with GET, and the find-now button checks the code and both
 * password boxes locally, then POSTs change_password. The email field is the shared state between
 * the two clicks: get-code fills it, and find-now reuses it, reading the edit box only if no code
 * was requested. Server replies reach the user only as toasts, because both onDao bodies are empty
 * and the response JSON is never read. A link switches to FindPwdMobileActivity and finishes this
 * screen.
 */
package com.pelreren.aishangmei.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.pelreren.aishangmei.service.NetworkHttp;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.NetworkParameters;

import org.json.JSONObject;

public class FindPwdEmailActivity extends Activity implements OnClickListener{
	
	private EditText emailEdit;
	String email;
	private EditText codeEdit;
	String code;
	private ImageView codeView;
	private TextView changeCode;
	private EditText newPwdEdit;
	String pwd1;
	private EditText ensurePwdEdit;
	String pwd2;
	private Button findNowBtn;
	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_POST = "POST";
	public static final String usingUrl = "http://www.shop-app.example/mapi.php";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_email);
		
		emailEdit = (EditText) findViewById(R.id.email);
		codeEdit = (EditText) findViewById(R.id.verify_code);
		codeView = (ImageView) findViewById(R.id.code_img);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd);
		ensurePwdEdit = (EditText) findViewById(R.id.ensure_pwd);
		
		TextView moblie_callback_tv = (TextView) findViewById(R.id.moblie_callback_tv);
		moblie_callback_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		findViewById(R.id.find_now).setOnClickListener(this);
		findViewById(R.id.moblie_callback).setOnClickListener(this);
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.get_code).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Kept in the field, so find-now later posts this address even if the box is
				// edited after the code is requested.
				email = emailEdit.getText().toString();
				// Blank or whitespace-only input returns with no request and no toast; otherwise
				// the untrimmed text is sent.
				if(email.trim().equals("")){
					return;
				}
				NetworkParameters rp = new NetworkParameters();
				rp.add("fun", "send_email");
				rp.add("email", email);
				// Request id 0 comes back in each callback, but these callbacks do not read it.
				NetworkHttp.request(usingUrl, rp, HTTPMETHOD_GET, new NetworkListener(){
					@Override
					public void onDao(int id, JSONObject data) {
					}

					@Override
					public void onError(int id, int errorCode, String msg) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete(int id) {
						Toast.makeText(getApplicationContext(), "验证码已经发送，请注意查收", Toast.LENGTH_LONG).show();
					}
				}, 0);
			}
		});
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.find_now:
			// Falls back to the edit box only when get-code was never clicked in this activity.
			if(email == null){
				email = emailEdit.getText().toString();
			}
			code = codeEdit.getText().toString().trim();
			if(code.equals("")){
				Toast.makeText(getApplicationContext(), "请先输入验证码", Toast.LENGTH_LONG).show();
				break;
			}
			if(code.equals("")){
				Toast.makeText(getApplicationContext(), "亲，验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Trimmed before the length check, so "  abcde  " counts as 5 characters and is
			// rejected; 6 to 12 inclusive passes.
			pwd1 = newPwdEdit.getText().toString().trim();
			if(pwd1.equals("")){
				Toast.makeText(getApplicationContext(), "亲，请输入6—12位新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(pwd1.length()<6||pwd1.length()>12){
				Toast.makeText(getApplicationContext(), "亲，密码长度不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			pwd2 = ensurePwdEdit.getText().toString().trim();
			if(pwd2.equals("")){
				Toast.makeText(getApplicationContext(), "亲，请重新输入6—12位新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(!pwd2.equals(pwd1)){
				Toast.makeText(getApplicationContext(), "亲，两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The address goes in the username field, and both password entries are sent.
			NetworkParameters rp = new NetworkParameters();
			rp.add("fun", "change_password");
			rp.add("code", code);
			rp.add("username", email);
			rp.add("password", pwd1);
			rp.add("password1", pwd2);
			// On success, onComplete shows a toast and closes this screen; on error, the server
			// message is shown and the form stays open for another try.
			NetworkHttp.request(usingUrl, rp, HTTPMETHOD_POST, new NetworkListener(){
				@Override
				public void onDao(int id, JSONObject data) {
				}

				@Override
				public void onError(int id, int errorCode, String msg) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onComplete(int id) {
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
					finish();
				}
			}, 1);
			
			break;
		case R.id.moblie_callback:
			Intent i = new Intent(this, FindPwdMobileActivity.class);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}
}
