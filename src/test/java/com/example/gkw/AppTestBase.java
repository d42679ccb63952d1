/*
 * Base for Robolectric tests that drive the app against the local SiteServer. Before each test the
 * server is started and the screens map is cleared. start and follow open activities through
 * ActivityControllers that are kept in screens, so destroy can later take them through pause, stop
 * and destroy. waitUntil and runFor pump the main looper while background threads do real network
 * work. siteDown breaks requests at the HTTP proxy port, and goOffline breaks them at the
 * ConnectivityManager.
 */
package com.example.gkw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.example.stubs.SiteServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Runs the app on Robolectric against the stubs/ site server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Holds only activities opened by start(); startMain's activity is not kept, so destroy can't
	 * be used on it.
	 */
	private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	@Before
	public void startSite() {
		SiteServer.start();
		screens.clear();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds; tasks and pictures load on real threads. */
	protected static void waitUntil(BooleanSupplier done) {
		// A ten-second limit; each pass idles the looper, checks done, then sleeps 10 ms to give
		// other threads time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs everything already queued on the main looper, including what background
			// threads have posted since the last pass, before done is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run for a while, for what the code posts with a delay. */
	protected static void settle(long millis) {
		// idleFor advances the looper's fake clock so delayed posts run without real waiting;
		// unlike waitUntil, it gives background threads no real time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	protected static MainActivity startMain() {
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.put(screen.get(), screen);
		return screen.get();
	}

	/** Closes a screen that start() opened, as the device does: pause, stop, destroy. */
	protected static void destroy(Activity a) {
		// remove returns null for an activity that start() didn't open.
		screens.remove(a).pause().stop().destroy();
	}

	/** The next activity that the app asked to start, or null. */
	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the next activity that the app asked for, as the device would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		// Matches by class name, so an intent for another activity fails with both names in the
		// message.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return start(expected, intent);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The toast of a failed or impossible request. */
	protected static final String NET = "当前网络不可用，请稍后再试。";

	/** Points the requests at a port where nothing listens, so each fails; SiteServer.start() points them back. */
	protected static void siteDown() {
		// Port 0 gets a free loopback port, and try-with-resources closes it at once, so nothing
		// listens there when http.proxyPort is pointed at it.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for ms of real time, for what other threads post. */
	protected static void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Always waits the full ms while pumping the looper every 10 ms; because waitUntil gives
		// up after 10 seconds, an ms above about 10000 ends in "timed out waiting".
		waitUntil(() -> System.currentTimeMillis() >= end);
	}

	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetHelper.IsHaveInternet returns false and getAPNType returns
		// -1.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
