package net.quanotec.app.leshan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;
import net.quanotec.app.leshan.common.Constants;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.utils.SharedPreUtil;

/**
 * Starts one back-end stand-in for the test JVM and points the app at it before Constants is
 * loaded; helpers to wait for network answers and to sign in.
 */
public abstract class AppTestBase {

	static {
		if (System.getProperty("leshan.server") == null) {
			try {
				System.setProperty("leshan.server", Backend.start(0).url());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static final String TEL = "13800000001";
	public static final String PASSWORD = "123456";

	@Before
	public void resetSession() {
		SharedPreUtil.initSharedPreference(RuntimeEnvironment.getApplication());
		SharedPreUtil.getInstance().delete(User.class.getSimpleName());
		Constants.CACHES.USER = null;
		Constants.CACHES.MY_ACTIVE_MAP.clear();
		Constants.CACHES.MY_COUPON_MAP.clear();
		Constants.CACHES.MY_USER_MAP.clear();
	}

	/** Idles the main looper until the condition holds (network callbacks arrive there). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** Starts an activity as Android would, with the given intent. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper();
	}
}
