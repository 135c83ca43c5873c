/*
 * Starts the app through the manifest's launcher intent and checks that it lands on MainActivity
 * with seven pages, page 0 current and TodayFragment behind it. It then prints the visible texts
 * of the first screen and draws the window into target/start.png. launch() is public and static so
 * the same start can be reused, and collectTexts walks the view tree depth first.
 */
package com.pelreren.aishangmei.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aishangwo.R;
import com.pelreren.aishangmei.fragment.TodayFragment;
import com.pelreren.aishangmei.testing.ShopTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the activity the manifest's MAIN/LAUNCHER intent resolves to,
 * against the shop server. Prints the first screen's visible texts and saves a picture of it as
 * target/start.png (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ShopTest {

	/** Starts the launcher activity and waits for the first page's answers. */
	public static Activity launch() throws Exception {
		// The intent is limited to this package and resolved as a launcher would; the manifest's
		// answer names the activity class.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The class is loaded by name, so the test builds whatever the manifest names, and the
		// assertion below checks that it is MainActivity.
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void launcherOpensMainActivityWithSevenPagesTodayOnShow() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof MainActivity);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.m_view_pager);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// FragmentPagerAdapter tags each page fragment "android:switcher:<view id>:<position>";
		// the fragment at position 0 must be TodayFragment.
		assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:2131034311:0") instanceof TodayFragment);
		ListView sales = (ListView) activity.findViewById(R.id.today_sale_lv);
		await(() -> sales.getAdapter() != null && sales.getAdapter().getCount() > 0);

		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("First screen:" + texts);
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a width or height of 0, so each size is kept at 1 or more in case
		// the window has no size yet.
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// GraphicsMode NATIVE makes this draw real pixels into the bitmap.
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream(new File("target/start.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collectTexts(View view, StringBuilder into) {
		// isShown also checks ancestors, so a hidden subtree is skipped as a whole.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out, so the printed line holds only words a user can see.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
