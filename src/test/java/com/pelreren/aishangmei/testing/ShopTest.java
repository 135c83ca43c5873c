package com.pelreren.aishangmei.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.pelreren.aishangmei.application.MyApplication;
import com.pelreren.aishangmei.beans.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.ShopServer;

/** Starts the shop server for each test and sends the app's HTTP to it, as the README's setting does. */
public abstract class ShopTest {
	protected ShopServer server;
	/**
	 * Activities this test created and did not destroy, and which of them are started and resumed.
	 * stopShop ends them, so that no countdown thread of theirs runs on into the next test.
	 */
	private final Set<Activity> created = new LinkedHashSet<>(), started = new HashSet<>(), resumed = new HashSet<>();

	@Before
	public void startShop() throws Exception {
		server = ShopServer.start(0);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
			public void onActivityStarted(Activity activity) { started.add(activity); }
			public void onActivityResumed(Activity activity) { resumed.add(activity); }
			public void onActivityPaused(Activity activity) { resumed.remove(activity); }
			public void onActivityStopped(Activity activity) { started.remove(activity); }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { created.remove(activity); }
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// User keeps its state in statics, which outlive one test's application
		User.getInstance().setId(null);
		User.setAccount(null);
		User.setPwd(null);
		User.setPlatformID(null);
		User.setPlatformName(null);
		User.setPlatformType(null);
	}

	@After
	public void stopShop() throws Exception {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		for (Activity activity : new ArrayList<>(created)) {
			if (resumed.contains(activity)) {
				in.callActivityOnPause(activity);
			}
			if (started.contains(activity)) {
				in.callActivityOnStop(activity);
			}
			in.callActivityOnDestroy(activity);
		}
		// Requests still on their way are this test's: they are answered while the server runs. The
		// main looper is not run, as the activities may be gone: their callbacks stay queued, and the
		// looper's reset for the next test drops them.
		awaitRequests();
		server.stop();
	}

	/** Waits until HttpUtils has no request on its way, without running the main looper. */
	public static void awaitRequests() throws Exception {
		AtomicInteger onTheirWay = ReflectionHelpers.getStaticField(HttpUtils.class, "ON_THEIR_WAY");
		await(() -> onTheirWay.get() == 0, false);
	}

	/**
	 * The activity comes back from behind another screen in the platform's order: it is stopped,
	 * starts again, gets the new intent (if there is one), then resumes.
	 */
	public static void comeBack(Activity activity, Intent newIntent) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(activity);
		in.callActivityOnStop(activity);
		in.callActivityOnRestart(activity);
		in.callActivityOnStart(activity);
		if (newIntent != null) {
			in.callActivityOnNewIntent(activity, newIntent);
		}
		in.callActivityOnResume(activity);
	}

	/** Leaves the app logged in as the given user, as LoginActivity does after a good login. */
	public static MyApplication logIn(String userId, String username, String password) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		User.getInstance().setId(userId);
		User.setAccount(username);
		User.setPwd(password);
		app.setUser(User.getInstance());
		app.setLogin(true);
		return app;
	}

	/** Runs the main looper until the condition holds (answers come back on it), or fails after 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		await(condition, true);
	}

	/** Waits until the condition holds, running the main looper between checks if asked, or fails after 10 s. */
	private static void await(Callable<Boolean> condition, boolean runMainLooper) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (runMainLooper) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}
}
