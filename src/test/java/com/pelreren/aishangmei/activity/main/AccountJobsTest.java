/*
 * Drives the account screens through Robolectric against the shop server that ShopTest provides.
 * Each test opens LoginActivity the way the Mine page does, types into fields by view id and
 * clicks. It then checks toasts, the application's login state, the "user" shared preferences, and
 * the server's tables and request log. Screens chain through next(), which takes the intent the
 * previous activity started and builds the activity it names, so each call must come right after
 * the click that started that screen. Third-party logins use the account given to
 * ShareSDK.setAccount, and restartLogsIn replays the app start over the saved login.
 */
package com.pelreren.aishangmei.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.mine.MineActivity;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.service.LoginService;
import com.pelreren.aishangmei.testing.ShopTest;
import com.pelreren.aishangmei.ui.SettingActivity;
import com.pelreren.aishangmei.utils.Code;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

/** Jobs J45-J52 (account): log in, third-party login, register, find the password, saved login, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ShopTest {

	/**
	 * Runs after every test and clears both platform accounts, so an account set in one test
	 * cannot turn another test's third-party click into a login. The QQ test relies on this: its
	 * first click runs with no account set.
	 */
	@After
	public void forgetPlatformAccounts() {
		ShareSDK.setAccount("QQ", null, null);
		ShareSDK.setAccount("SinaWeibo", null, null);
	}

	@Test
	public void j45LogInWithAccountAndPassword() throws Exception {
		LoginActivity login = openLogin();
		// The account is checked before the password, so clicking with both fields empty gives the
		// empty-username toast.
		click(login, R.id.login);
		assertEquals("亲，用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.account, "alice");
		// Three characters is outside the 6 to 12 range that the toast names, so this click stops
		// at the length check.
		type(login, R.id.pwd, "sec");
		click(login, R.id.login);
		assertEquals("亲，密码长度不正确(6—12位)", ShadowToast.getTextOfLatestToast());
		type(login, R.id.pwd, "secret1");
		click(login, R.id.login);
		// The login screen finishes only once the server's answer has been handled, so the checks
		// below wait for it.
		await(login::isFinishing);
		assertTrue(app().isLogin());
		// Counts user 1's cart rows on the server. After login, the application's buy count must
		// equal this number, so a login that does not load the cart fails at the second assertion.
		int lines = 0;
		for (JSONObject row : server.table("carts")) {
			lines += row.optInt("user_id") == 1 ? 1 : 0;
		}
		assertTrue(lines > 0);
		assertEquals(lines, app().getBuyNum());
		// The login is saved as id, name and password under the "user" preferences; restartLogsIn
		// reads the same keys back when it replays a start.
		SharedPreferences saved = app().getSharedPreferences("user", 0);
		assertEquals("1", saved.getString("user_id", null));
		assertEquals("alice", saved.getString("username", null));
		assertEquals("secret1", saved.getString("password", null));
		assertNoPasswordInUrls();
	}

	@Test
	public void j46ThirdPartyLoginKnownAndUnknown() throws Exception {
		LoginActivity login = openLogin();
		// With no QQ account set, the platform reports a cancel, which the screen shows as an
		// "onCancel" toast.
		click(login, R.id.qq_login);
		awaitToast("onCancel");
		// This openid is bound to user 1 on the server, so the second click logs in directly and
		// records the platform type as "qq".
		ShareSDK.setAccount("QQ", "QQ-ALICE-0001", "爱丽丝");
		click(login, R.id.qq_login);
		await(login::isFinishing);
		assertTrue(app().isLogin());
		assertEquals("1", app().getCurrentUser().getId());
		assertEquals("qq", User.getPlatformType());

		// Logs out in memory only, so the Weibo attempt below starts logged out while the saved
		// preferences stay as they are.
		app().setLogin(false);
		// An openid with no binding opens OtherLoginActivity. The platform id and type are kept
		// statically on User, but the app stays logged out until the user binds an account or
		// registers.
		OtherLoginActivity other = unknownWeibo("WB-NEW-0046");
		assertEquals("WB-NEW-0046", User.getPlatformID());
		assertEquals("weibo", User.getPlatformType());
		assertFalse(app().isLogin());
		assertTrue(other.findViewById(R.id.find_have).isShown());
	}

	@Test
	public void j47OtherLoginBindsAnAccountOrCreatesOne() throws Exception {
		OtherLoginActivity other = unknownWeibo("WB-NEW-0047");
		// find_have opens LoginActivity with the extra "bound". With that extra, a successful
		// login binds the pending openid and shows the bind-success toast instead of only logging
		// in.
		click(other, R.id.find_have);
		LoginActivity bound = next(other, LoginActivity.class);
		assertEquals("bound", bound.getIntent().getStringExtra("bound"));
		type(bound, R.id.account, "bob");
		type(bound, R.id.pwd, "secret2");
		click(bound, R.id.login);
		await(bound::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The new binding row points at user 2, the account just typed, not at whoever was logged
		// in before.
		assertEquals(2, server.find("user_bindings", "openid", "WB-NEW-0047").optInt("user_id"));
		assertTrue(app().isLogin());

		app().setLogin(false);
		other = unknownWeibo("WB-NEW-0048");
		// find_no registers a new account for the pending openid instead; the phone number's code
		// is read from the server log.
		click(other, R.id.find_no);
		RegisterActivity register = next(other, RegisterActivity.class);
		type(register, R.id.account, "13700000048");
		click(register, R.id.get_code);
		awaitToast("发送成功");
		type(register, R.id.msg_code, code("13700000048"));
		type(register, R.id.pwd1, "newpass1");
		// The two password fields differ here, so register stops with the mismatch toast before
		// anything is sent; the next line corrects the second field.
		type(register, R.id.pwd2, "newpass2");
		click(register, R.id.register);
		awaitToast("两次输入的密码不一致，请重新输入");
		type(register, R.id.pwd2, "newpass1");
		click(register, R.id.register);
		await(register::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The new user's id must equal the binding row's user id, which shows that registering
		// also bound WB-NEW-0048 to the new account.
		JSONObject user = server.find("users", "username", "13700000048");
		assertEquals(user.optInt("user_id"), server.find("user_bindings", "openid", "WB-NEW-0048").optInt("user_id"));
		await(() -> app().isLogin());
		// After registering, RegisterActivity starts LoginActivity, and that is the next activity
		// it started.
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertNoPasswordInUrls();
	}

	@Test
	public void j48RegisterWithAnEmailAddress() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.register_bt);
		RegisterActivity register = next(login, RegisterActivity.class);
		// "12345" is neither a phone number nor an email address, so asking for a code gives the
		// format toast.
		type(register, R.id.account, "12345");
		click(register, R.id.get_code);
		awaitToast("亲，手机或邮箱格式不正确");
		type(register, R.id.account, "new@example.com");
		click(register, R.id.get_code);
		awaitToast("发送成功");
		type(register, R.id.msg_code, code("new@example.com"));
		type(register, R.id.pwd1, "newpass1");
		type(register, R.id.pwd2, "newpass1");
		click(register, R.id.register);
		// the answer to register (request 1) is handled: the user logs in as the new account
		await(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		await(() -> app().isLogin());
		// The loading dialog shown while registering must be closed once the answer has been
		// handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JSONObject user = server.find("users", "username", "new@example.com");
		assertEquals(user.optString("user_id"), app().getCurrentUser().getId());
		// The saved preferences must now hold the new user's id, not an earlier one.
		assertEquals(user.optString("user_id"), app().getSharedPreferences("user", 0).getString("user_id", null));
		// the saved login is the registered account's
		assertTrue(restartLogsIn());
		assertEquals(user.optString("user_id"), app().getCurrentUser().getId());
	}

	@Test
	public void registerWithAnEmptyAccountTakesTheLoadingDialogDown() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.register_bt);
		RegisterActivity register = next(login, RegisterActivity.class);
		// Both buttons must refuse an empty account. Resetting the toast before each click means
		// the assertion reads this click's toast, and the loading dialog must not be left showing
		// after the refusal.
		for (int button : new int[] { R.id.get_code, R.id.register }) {
			ShadowToast.reset();
			click(register, button);
			assertEquals("亲，用户名不能为空", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void j49FindThePasswordByEmail() throws Exception {
		LoginActivity login = openLogin();
		// forget_pwd opens the mobile form first; email_callback switches to the email form.
		click(login, R.id.forget_pwd);
		FindPwdMobileActivity mobile = next(login, FindPwdMobileActivity.class);
		click(mobile, R.id.email_callback);
		FindPwdEmailActivity email = next(mobile, FindPwdEmailActivity.class);
		type(email, R.id.email, "alice@example.com");
		click(email, R.id.get_code);
		awaitToast("验证码已经发送，请注意查收");
		type(email, R.id.new_pwd, "newpass1");
		type(email, R.id.ensure_pwd, "newpass1");
		// With both passwords typed but no verification code, find_now refuses with the enter-code
		// toast.
		click(email, R.id.find_now);
		assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
		type(email, R.id.verify_code, code("alice@example.com"));
		click(email, R.id.find_now);
		await(email::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server's stored password for user 1 is now the new one.
		assertEquals("newpass1", server.find("users", "user_id", 1).optString("password"));
		assertNoPasswordInUrls();
	}

	@Test
	public void j50FindThePasswordByMobile() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.forget_pwd);
		FindPwdMobileActivity mobile = next(login, FindPwdMobileActivity.class);
		type(mobile, R.id.mobile, "13800000002");
		click(mobile, R.id.get_code);
		TextView seconds = (TextView) mobile.findViewById(R.id.get_code_text_view);
		// Waiting for a countdown value above 50 catches the timer in its first seconds after the
		// code was requested. The code button must not be clickable while the countdown runs.
		await(() -> seconds.isShown() && Integer.parseInt(seconds.getText().toString()) > 50);
		assertFalse(mobile.findViewById(R.id.get_code).isClickable());
		// Cancels the activity's countdown so it does not keep ticking while the rest of the form
		// is filled.
		mobile.down.cancelTime();
		type(mobile, R.id.msg_code, code("13800000002"));
		type(mobile, R.id.new_pwd, "newpass2");
		type(mobile, R.id.ensure_pwd, "newpass2");
		// A wrong picture code is refused with its own toast even though the message code and
		// passwords are right. The correct value is then read from the Code instance for this
		// activity.
		type(mobile, R.id.verify_code, "0000");
		click(mobile, R.id.find_now);
		assertEquals("亲，图片验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(mobile, R.id.verify_code, Code.getInstance(mobile).getCode());
		click(mobile, R.id.find_now);
		await(mobile::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The change went to user 2, the account behind this mobile number on the server.
		assertEquals("newpass2", server.find("users", "user_id", 2).optString("password"));
		assertNoPasswordInUrls();
	}

	@Test
	public void j51SavedLoginLogsInAgainAtStart() throws Exception {
		// Saves a login for user 1 so that the restart has something to replay.
		logIn("1", "alice", "secret1").saveLoginParams();
		assertTrue(restartLogsIn());
		assertEquals("1", app().getCurrentUser().getId());
		// a saved password the server no longer takes: the saved login goes
		server.find("users", "user_id", 1).put("password", "changed1");
		assertFalse(restartLogsIn());
		assertNull(app().getSharedPreferences("user", 0).getString("user_id", null));
		// and a login from LoginActivity still works
		LoginActivity login = openLogin();
		type(login, R.id.account, "alice");
		type(login, R.id.pwd, "changed1");
		click(login, R.id.login);
		await(login::isFinishing);
		assertTrue(app().isLogin());
		assertEquals("1", app().getCurrentUser().getId());
		// log out as settings does, then a Weibo login as bob: the restart does not log in as alice
		app().setLogin(false);
		app().clearLoginParams();
		app().initLoginParams();
		// Bob's Weibo openid is bound to user 2, so this click logs in as user 2 after the saved
		// login was cleared.
		ShareSDK.setAccount("SinaWeibo", "WB-BOB-0002", "鲍勃");
		LoginActivity weibo = openLogin();
		click(weibo, R.id.sina_login);
		await(weibo::isFinishing);
		assertEquals("2", app().getCurrentUser().getId());
		// Whatever the restart does now, it must not end logged in as user 1; the first account's
		// saved login must not come back.
		assertFalse(restartLogsIn() && "1".equals(app().getCurrentUser().getId()));
	}

	@Test
	public void j52LogOutFromSettings() throws Exception {
		logIn("2", "bob", "secret2").saveLoginParams();
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		click(mine, R.id.btn_mineSetting);
		SettingActivity setting = next(mine, SettingActivity.class);
		click(setting, R.id.btn_exitLogin);
		// The exit button opens a popup window. Its buttons are reached through the latest popup
		// recorded by the application's shadow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Cancel closes the popup and leaves the user logged in.
		popup.findViewById(R.id.btn_cancel).performClick();
		assertTrue(app().isLogin());
		click(setting, R.id.btn_exitLogin);
		// Exit finishes settings, logs out, empties the "user" preferences and sets the buy count
		// to 0.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_exit).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(app().isLogin());
		assertTrue(app().getSharedPreferences("user", 0).getAll().isEmpty());
		assertEquals(0, app().getBuyNum());
	}

	/** No URL the server was asked for carries a password: it goes in a POST body. */
	private void assertNoPasswordInUrls() {
		// Checks every line the server logged; the offending line becomes the failure message.
		for (String line : server.log()) {
			assertFalse(line, line.contains("password"));
		}
	}

	/** Starts the app again over its saved login and runs the LoginService it starts; whether it logged in. */
	private boolean restartLogsIn() throws Exception {
		MyApplication app = app();
		// Logs out first, so that isLogin can only be true again if the service logs in.
		app.setLogin(false);
		// Clearing the recorded services makes getNextStartedService return the one this onCreate
		// starts, not an earlier one.
		shadowOf(app).clearStartedServices();
		app.onCreate();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LoginService.class.getName(), started.getComponent().getClassName());
		SharedPreferences saved = app.getSharedPreferences("user", 0);
		// The service gets the saved name and password through its intent extras.
		assertEquals(saved.getString("username", null), started.getStringExtra("username"));
		assertEquals(saved.getString("password", null), started.getStringExtra("password"));
		// Robolectric records started services without running them, so the service is built here
		// and its start command is called directly.
		Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
		// Waits for one of the two outcomes: logged in, or the saved user_id removed after a
		// refused login. isLogin then tells which one happened.
		await(() -> app.isLogin() || app.getSharedPreferences("user", 0).getString("user_id", null) == null);
		return app.isLogin();
	}

	/** Logs in with a Weibo account no user is bound to; gives the OtherLoginActivity that opens. */
	private OtherLoginActivity unknownWeibo(String openid) throws Exception {
		ShareSDK.setAccount("SinaWeibo", openid, "新人");
		LoginActivity login = openLogin();
		click(login, R.id.sina_login);
		// The Weibo answer is handled later, so the test waits until LoginActivity has started its
		// next screen; that screen must be OtherLoginActivity.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		return next(login, OtherLoginActivity.class);
	}

	/** LoginActivity as the Mine page's login button opens it. */
	static LoginActivity openLogin() {
		// Builds the Mine page fully and clicks its login button, so LoginActivity receives the
		// same intent it gets in the app.
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		click(mine, R.id.personal_login_button);
		return next(mine, LoginActivity.class);
	}

	/** The screen from started last, which must be of the given type, set up with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once; next() fails if the last start was of another type.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The last code the server "sent" to the target (its log line "code <target> <code>"). */
	private String code(String target) {
		String code = null;
		for (String line : server.log()) {
			if (line.startsWith("code " + target + " ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void awaitToast(String text) throws Exception {
		// Compares with the latest toast only, so an earlier toast with the same text does not
		// satisfy the wait.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
