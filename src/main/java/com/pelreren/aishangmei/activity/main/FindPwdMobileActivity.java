/*
 * Resets a password using a phone number, an SMS code and a locally drawn image captcha.
 * Code.getInstance supplies both the captcha bitmap and the text it is checked against, and
 * change-code redraws it. Get-code sends send_sms with GET; the shared mListener tells the two
 * requests apart by GET_PHONE_CODE and FIND_PWD and, on SMS success, starts a TimeDown countdown.
 * The countdown posts what==5 messages to handler, which shows the remaining seconds, locks the
 * get-code button and may set the timeout flag. Find-now checks every field, the captcha and that
 * flag before POSTing change_password; a link switches to FindPwdEmailActivity.
 */
package com.pelreren.aishangmei.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.pelreren.aishangmei.beans.TimeDown;
import com.pelreren.aishangmei.service.NetworkHttp;
import com.pelreren.aishangmei.service.NetworkListener;
import com.pelreren.aishangmei.service.NetworkParameters;
import com.pelreren.aishangmei.utils.Code;

import org.json.JSONObject;

public class FindPwdMobileActivity extends Activity implements
        OnClickListener {
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private ImageView codeImg;
    private TextView changeCode;
    private EditText msgCodeEdit;
    private LinearLayout getMsgCode;
    private EditText newPwdEdit;
    private EditText ensurePwdEdit;
    private Button alterPwdBtn;
    /**
     * Typed captcha, lowercased and trimmed at find-now.
     */
    private String localCode;
    /**
     * Captcha text read from code at find-now, lowercased so the comparison ignores case.
     */
    private String codeStr;
    private Code code;
    /**
     * SMS code typed by the user; only emptiness is checked here.
     */
    private String phoneCode;
    private String phoneNum;
    private String pwd1;
    private String pwd2;
    private LinearLayout email_callback;
    TimeDown down;
    public static final String HTTPMETHOD_GET = "GET";
    public static final String HTTPMETHOD_POST = "POST";
    public static final String usingUrl = "http://www.shop-app.example/mapi.php";
    /**
     * Set true by handler when the countdown reaches zero and the SMS box is still empty; find-now
     * refuses while it is set.
     */
    boolean timeCom = false;
    /**
     * Request ids passed to NetworkHttp and handed back to mListener.onComplete to pick the
     * success action.
     */
    public static final int GET_PHONE_CODE = 97;
    public static final int FIND_PWD = 98;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_mobile);

        mobileEdit = (EditText) findViewById(R.id.mobile);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code);
        codeImg = (ImageView) findViewById(R.id.code_img);
        changeCode = (TextView) findViewById(R.id.change_code);
        changeCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        msgCodeEdit = (EditText) findViewById(R.id.msg_code);
        getMsgCode = (LinearLayout) findViewById(R.id.get_code);
        newPwdEdit = (EditText) findViewById(R.id.new_pwd);
        ensurePwdEdit = (EditText) findViewById(R.id.ensure_pwd);
        alterPwdBtn = (Button) findViewById(R.id.find_now);

        email_callback = (LinearLayout) findViewById(R.id.email_callback);
        down = TimeDown.instanceTimeDown();

        TextView email_callback_tv = (TextView) findViewById(R.id.email_callback_tv);
        email_callback_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        changeCode.setOnClickListener(this);
        getMsgCode.setOnClickListener(this);
        alterPwdBtn.setOnClickListener(this);
        // getInstance is called again on the next line; later captcha checks and redraws use that
        // stored reference.
        codeImg.setImageBitmap(Code.getInstance(getApplicationContext())
                .createBitmap());
        code = Code.getInstance(getApplicationContext());

        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        email_callback.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.change_code:
                // Redraws the image; find-now reads code.getCode() at click time for the
                // comparison.
                codeImg.setImageBitmap(code.createBitmap());
                break;
            case R.id.get_code:
                // 获取验证码倒计时
                phoneNum = mobileEdit.getText().toString().trim();
                if (phoneNum.equals("")) {
                    Toast.makeText(getApplicationContext(), "亲，电话号码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                NetworkParameters rp = new NetworkParameters();
                rp.add("fun", "send_sms");
                rp.add("phone", phoneNum);
                // Sent with GET_PHONE_CODE, so success starts the countdown rather than closing
                // the screen.
                NetworkHttp.request(usingUrl, rp, HTTPMETHOD_GET, mListener,
                        GET_PHONE_CODE);

                break;
            case R.id.find_now:
                // 修改密码
                phoneNum = mobileEdit.getText().toString().trim();
                if (phoneNum.equals("")) {
                    Toast.makeText(getApplicationContext(), "亲，手机号码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Lowercased here and codeStr lowercased below, so "AbC" typed against "abc"
                // passes.
                localCode = verifyCodeEdit.getText().toString().toLowerCase().trim();
                if (localCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "亲，验证码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                phoneCode = msgCodeEdit.getText().toString().trim();
                if (phoneCode.equals("")) {
                    Toast.makeText(getApplicationContext(), "亲，验证码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                pwd1 = newPwdEdit.getText().toString().trim();
                if (pwd1.equals("")) {
                    Toast.makeText(getApplicationContext(), "亲，请输入6—12位新密码", Toast.LENGTH_SHORT).show();
                    break;
                }

                else if (pwd1.length() < 6 || pwd1.length() > 12) {
                    Toast.makeText(getApplicationContext(), "亲，密码长度不正确", Toast.LENGTH_SHORT).show();
                    break;
                }
                pwd2 = ensurePwdEdit.getText().toString().trim();
                if (pwd2.equals("")) {
                    Toast.makeText(getApplicationContext(), "亲，请重新输入6—12位新密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                else if (!pwd2.equals(pwd1)) {
                    Toast.makeText(getApplicationContext(), "亲，两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The captcha is checked only after all the field checks pass; on a mismatch the
                // image is redrawn, so the user must read and type a new one.
                codeStr = code.getCode().toLowerCase();
                if (!localCode.equals(codeStr)) {
                    Toast.makeText(getApplicationContext(), "亲，图片验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    codeImg.setImageBitmap(code.createBitmap());
                    break;
                }

                // Checked last among the local checks, so a timed-out session still reports field
                // errors first.
                if (timeCom) {
                    Toast.makeText(getApplicationContext(), "输入验证码超时", Toast.LENGTH_SHORT).show();
                    break;
                }

                NetworkParameters rp2 = new NetworkParameters();
                rp2.add("fun", "change_password");
                rp2.add("code", phoneCode);
                rp2.add("username", phoneNum);
                rp2.add("password", pwd1);
                rp2.add("password1", pwd2);
                // FIND_PWD makes onComplete show success and close the activity.
                NetworkHttp.request(usingUrl, rp2, HTTPMETHOD_POST, mListener,
                        FIND_PWD);

                break;
            case R.id.email_callback:
                Intent i = new Intent(this, FindPwdEmailActivity.class);
                startActivity(i);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles both requests; onError shows the server message whichever request failed, and
     * onComplete branches on the id.
     */
    NetworkListener mListener = new NetworkListener() {
        @Override
        public void onDao(int id, JSONObject data) {

        }

        @Override
        public void onError(int id, int errorCode, String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(int id) {
            if (id == GET_PHONE_CODE) {
                down.openDown(handler);
                // 60000L / 1000 = 60 seconds, set after openDown registers the handler and before
                // startTime begins the ticks.
                down.setTimes(60000L / 1000);
                down.startTime();
            }
            if (id == FIND_PWD) {
                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    /**
     * Each what==5 tick clears timeCom, disables the get-code button and swaps the label for the
     * remaining-seconds text from down.getSecond(); other message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    timeCom = false;
                    getMsgCode.setClickable(false);
                    ((TextView) findViewById(R.id.get_code_text_view)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.get_code_text_view1)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.get_code_text_view)).setText(down.getSecond()+"");
                    // At zero the label comes back, the timer is cancelled and the button is
                    // re-enabled; if the SMS box is still empty, timeCom blocks find-now until the
                    // next countdown's first tick clears it.
                    if(down.getSecond()==0){
                        ((TextView) findViewById(R.id.get_code_text_view)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.get_code_text_view1)).setVisibility(View.VISIBLE);
                        down.cancelTime();
                        getMsgCode.setClickable(true);
                        phoneCode = msgCodeEdit.getText().toString().trim();
                        if (phoneCode.equals(""))
                            timeCom = true;
                    }
                break;
            }
        }
    };
}
