/*
 * Robolectric tests that drive the Mine screen (MineActivity) against the shop test server
 * inherited from ShopTest. They cover the logged-out and logged-in layouts, inline login, the menu
 * rows, replacing the avatar through camera or gallery plus crop, and the settings and small
 * screens. Each test builds fresh activities through the private helpers at the bottom, which use
 * Robolectric's setup() so pages are resumed before any view is touched. Tests that need a user
 * call logIn before building the page they inspect, and started intents are read back from the
 * shadow activity queue in click order.
 */
package com.pelreren.aishangmei.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.activity.main.LoginActivity;
import com.pelreren.aishangmei.activity.mine.MineActivity;
import com.androidquery.util.Constants;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.mytestbean.CityInfo;
import com.pelreren.aishangmei.service.landDivideServeice;
import com.pelreren.aishangmei.testing.ShopTest;
import com.pelreren.aishangmei.ui.AboutASWActivity;
import com.pelreren.aishangmei.ui.CurponActivity;
import com.pelreren.aishangmei.ui.MyCollectionActivity;
import com.pelreren.aishangmei.ui.MyOrderActivity;
import com.pelreren.aishangmei.ui.PsInformationActivity;
import com.pelreren.aishangmei.ui.SearchAddressActivity;
import com.pelreren.aishangmei.ui.SettingActivity;
import com.pelreren.aishangmei.ui.ShouhouActivity;
import com.pelreren.aishangmei.ui.SuggestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs J53-J58: the Mine page (MineActivity with MineFragment), its menu and avatar, and settings. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest extends ShopTest {

	@Test
	public void j53MinePageLoggedInAndOut() throws Exception {
		// With the region list cleared, building the page is expected to start landDivideServeice,
		// which the next lines capture and run by hand.
		MyApplication.setList(null);
		MineActivity out = mine();
		assertTrue(out.findViewById(R.id.relative_login).isShown());
		assertTrue(out.findViewById(R.id.linear_loginbefore).isShown());
		assertFalse(out.findViewById(R.id.tv_lin).isShown());
		// getNextStartedService pops the oldest recorded startService intent, so it must be the
		// region service the page just asked for.
		Intent regions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(landDivideServeice.class.getName(), regions.getComponent().getClassName());
		// Robolectric only records startService calls; create() and startCommand run the service
		// here so it can fill MyApplication's list.
		Robolectric.buildService(landDivideServeice.class, regions).create().startCommand(0, 1);
		await(() -> MyApplication.getList() != null);
		CityInfo xihu = null;
		// Keeps the last city whose region_id is 11; if none matches, xihu stays null.
		for (CityInfo city : MyApplication.getList()) {
			xihu = city.getRegion_id() == 11 ? city : xihu;
		}
		assertEquals("西湖区", xihu.getRegion_name());
		assertEquals(5, xihu.getParent_id());

		logIn("1", "alice", "secret1");
		MineActivity in = mine();
		TextView name = (TextView) in.findViewById(R.id.tv_peraonName);
		await(() -> "alice".equals(name.getText().toString()));
		assertEquals("账户余额120.5元", ((TextView) in.findViewById(R.id.tv_money)).getText().toString());
		assertFalse(in.findViewById(R.id.relative_login).isShown());
		// The stored photo holds an {img} placeholder; replacing it with the local /img base gives
		// the exact URL the avatar should be tagged with.
		String face = server.find("users", "user_id", 1).optString("photo").replace("{img}", "http://localhost:" + server.port() + "/img");
		// AQuery records the URL it loaded under Constants.TAG_URL, so the tag shows which image
		// was requested without comparing bitmaps.
		await(() -> face.equals(in.findViewById(R.id.image_head).getTag(Constants.TAG_URL)));
	}

	@Test
	public void j54InlineLoginOnTheMinePage() throws Exception {
		MineActivity mine = mine();
		// bob logs in with secret2 elsewhere, so this first attempt with secret1 must be refused.
		type(mine, R.id.account, "bob");
		type(mine, R.id.pwd, "secret1");
		mine.findViewById(R.id.login).performClick();
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().isLogin());
		type(mine, R.id.pwd, "secret2");
		mine.findViewById(R.id.login).performClick();
		// Login completes asynchronously, so the application flag is awaited before the toast and
		// layout are checked.
		await(() -> app().isLogin());
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertFalse(mine.findViewById(R.id.linear_loginbefore).isShown());
		assertTrue(mine.findViewById(R.id.linear_loginAfter).isShown());
		// The id is persisted in the "user" shared preferences under user_id; bob is user 2.
		assertEquals("2", app().getSharedPreferences("user", 0).getString("user_id", null));
	}

	@Test
	public void j55MineMenuOpensItsScreensOrLogin() throws Exception {
		// rows and screens are parallel arrays: screens[i] is what rows[i] opens once logged in,
		// and null marks the call row, which dials instead. A new row needs its screen at the same
		// index.
		int[] rows = { R.id.btn_mineSetting, R.id.btn_waitingPay, R.id.btn_address, R.id.btn_discount,
				R.id.btn_collection, R.id.relative_myOrder, R.id.rela_shouhou, R.id.relative_mine_receinfor,
				R.id.relative_psinformation, R.id.relative_suggestion, R.id.relative_callPhone };
		Class<?>[] screens = { SettingActivity.class, MyOrderActivity.class, SearchAddressActivity.class,
				CurponActivity.class, MyCollectionActivity.class, MyOrderActivity.class, ShouhouActivity.class,
				SearchAddressActivity.class, PsInformationActivity.class, SuggestionActivity.class, null };
		MineActivity out = mine();
		// Logged out, every row leads to LoginActivity; each click's intent is popped here so the
		// next iteration reads its own.
		for (int row : rows) {
			out.findViewById(row).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		}
		logIn("1", "alice", "secret1");
		MineActivity in = mine();
		for (int i = 0; i < rows.length; i++) {
			in.findViewById(rows[i]).performClick();
			Intent started = shadowOf(in).getNextStartedActivity();
			// Example: index 10 is relative_callPhone, whose screens entry is null, so its intent
			// is checked as ACTION_DIAL with a tel: URI.
			if (screens[i] == null) {
				assertEquals(Intent.ACTION_DIAL, started.getAction());
				assertEquals("tel:4000-000-000", started.getDataString());
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
		}
	}

	@Test
	public void j56ChangeTheAvatar() throws Exception {
		// the page is made while bob is logged in; alice logs in since
		logIn("2", "bob", "secret2");
		ActivityController<MineActivity> page = Robolectric.buildActivity(MineActivity.class).setup();
		page.pause().stop();
		logIn("1", "alice", "secret1");
		// restart().resume() runs onRestart, onStart and onResume without recreating the activity,
		// so the name switching to alice shows user data is reloaded there.
		MineActivity mine = page.restart().resume().get();
		await(() -> "alice".equals(((TextView) mine.findViewById(R.id.tv_peraonName)).getText().toString()));
		// the old face (the server's 60 px picture) is in before a new one is chosen
		ImageView oldFace = (ImageView) mine.findViewById(R.id.image_head);
		await(() -> oldFace.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) oldFace.getDrawable()).getBitmap().getWidth() == 60);
		Intent camera = choose(mine, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries the Uri the photo is written to; crop() later checks the crop
		// request points at this same Uri.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A cancelled capture must not start a crop, so the started-activity queue stays empty.
		shadowOf(mine).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(mine).getNextStartedActivity());
		// An OK result with no data intent is what a camera writing to EXTRA_OUTPUT returns; the
		// crop must then target shot.
		shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
		crop(mine, shot, Color.RED);
		String photo = server.find("users", "user_id", 1).optString("photo");
		// The message argument shows the actual photo value if it is not a /upload/ URL on the
		// local port.
		assertTrue(photo, photo.startsWith("http://localhost:" + server.port() + "/upload/"));

		Intent gallery = choose(mine, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// Any content Uri works here, since crop() only checks that the crop intent carries it
		// back.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(mine).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop(mine, picked, Color.BLUE);
		String second = server.find("users", "user_id", 1).optString("photo");
		// The second upload must store a photo value different from the first.
		assertFalse(second.equals(photo));

		// opened again once its 10 s cache of user_info has run out, the Mine page shows the uploaded face
		Thread.sleep(10000);
		MineActivity again = mine();
		ImageView head = (ImageView) again.findViewById(R.id.image_head);
		// AQuery loads the face's URL into the avatar, halving the 150-pixel picture for its 45-pixel size
		await(() -> second.equals(head.getTag(Constants.TAG_URL)) && head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 75);
	}

	@Test
	public void j57Settings() throws Exception {
		// A 2048-byte file gives a known cache size: 2048 / 1024 = 2.00 KB in tv_cachesize.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		SettingActivity setting = setting();
		assertEquals("1.0", text(setting, R.id.tv_version));
		assertEquals("2.00 KB", text(setting, R.id.tv_cachesize));
		setting.findViewById(R.id.relative_cleanCache).performClick();
		// The negative button dismisses without clearing, so the file must survive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(cached.exists());
		setting.findViewById(R.id.relative_cleanCache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing finishes asynchronously; the label is awaited before the file is checked, and
		// an empty cache reads 0 MB, not 0.00 KB.
		await(() -> "0 MB".equals(text(setting, R.id.tv_cachesize)));
		assertFalse(cached.exists());

		setting.findViewById(R.id.relative_comment).performClick();
		Intent market = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pelreren.aishangmei", market.getDataString());
		// where no app can open the link, the row says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for the unresolved
		// market intent, which the row must turn into a toast.
		setting.findViewById(R.id.relative_comment).performClick();
		assertEquals("没有可以打开的应用市场", ShadowToast.getTextOfLatestToast());
		// Switched back off so the About row's intent is recorded without a resolving activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		setting.findViewById(R.id.relative_aboutASW).performClick();
		assertEquals(AboutASWActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j58SmallScreensOpenAndClose() throws Exception {
		logIn("1", "alice", "secret1");
		MineActivity mine = mine();
		// Each pair is a Mine row and the button on its screen that should finish it; suggestion
		// and after-sales screens are closed both by their commit button and by back.
		int[][] rows = { { R.id.relative_suggestion, R.id.btn_suggestionCommit }, { R.id.relative_suggestion, R.id.image_back },
				{ R.id.relative_psinformation, R.id.image_back }, { R.id.rela_shouhou, R.id.btnCommit },
				{ R.id.rela_shouhou, R.id.image_back } };
		for (int[] row : rows) {
			mine.findViewById(row[0]).performClick();
			// open builds the started screen for real, since a recorded intent alone launches
			// nothing under Robolectric.
			Activity screen = open(shadowOf(mine).getNextStartedActivity());
			screen.findViewById(row[1]).performClick();
			// isFinishing turns true once finish() is called, which is all a close button is
			// checked for.
			assertTrue(screen.isFinishing());
		}
		SettingActivity setting = setting();
		setting.findViewById(R.id.relative_aboutASW).performClick();
		Activity about = open(shadowOf(setting).getNextStartedActivity());
		assertEquals("1.0", text(about, R.id.tv_aboutVersion));
		about.findViewById(R.id.image_back).performClick();
		assertTrue(about.isFinishing());
	}

	/** Taps the avatar and a button of the picture popup; gives the intent it starts. */
	private static Intent choose(MineActivity mine, int button) {
		// Tapping the avatar shows a popup window; Robolectric tracks the latest one on the
		// application shadow, so its buttons are reached through getContentView.
		mine.findViewById(R.id.image_head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
		return shadowOf(mine).getNextStartedActivity();
	}

	/** Checks the crop the picture's answer starts, and answers it with a picture of one colour; waits for the upload. */
	private void crop(MineActivity mine, Uri picture, int colour) throws Exception {
		// The crop request must be the next activity started after the picture result, with
		// nothing queued in between.
		Intent crop = shadowOf(mine).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		// outputX of 150 matches the 150 by 150 bitmap handed back below.
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Bitmap face = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		face.eraseColor(colour);
		// Reset so the wait below sees this upload's toast, not one left from an earlier crop.
		ShadowToast.reset();
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// assertSame: the avatar shows the very bitmap returned in the crop result's data extra.
		assertSame(face, ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.image_head)).getDrawable()).getBitmap());
	}

	/**
	 * Logs alice in, opens Mine, taps its settings row and builds SettingActivity from the intent
	 * that row started.
	 */
	private static SettingActivity setting() {
		logIn("1", "alice", "secret1");
		MineActivity mine = mine();
		mine.findViewById(R.id.btn_mineSetting).performClick();
		return (SettingActivity) open(shadowOf(mine).getNextStartedActivity());
	}

	private static Activity open(Intent intent) {
		try {
			// Builds whatever activity the intent names, passing the intent so its extras reach
			// onCreate; an unknown class name becomes an AssertionError.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static MineActivity mine() {
		// Each call builds a new MineActivity, so login state at the moment of the call is what
		// the page sees when created.
		return Robolectric.buildActivity(MineActivity.class).setup().get();
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
