/*
 * Robolectric test of the launch screen. It must start LoginActivity and finish itself, and the
 * industry list, loaded asynchronously into Constants.CACHES.CATEGORY_LIST, must reach 20 entries
 * with 广告 first.
 */
package net.quanotec.app.leshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quanotec.app.leshan.activity.LoginActivity;
import net.quanotec.app.leshan.activity.StartActivity;
import net.quanotec.app.leshan.common.Constants;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestBase {

	@Test
	public void launchLoadsIndustriesThenOpensLogin() {
		// Clearing the cache first means the wait below proves this launch loaded the list, not an
		// earlier test.
		Constants.CACHES.CATEGORY_LIST.clear();
		StartActivity start = start(StartActivity.class);
		Intent next = nextStarted(start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		waitUntil(() -> Constants.CACHES.CATEGORY_LIST.size() == 20);
		assertEquals("广告", Constants.CACHES.CATEGORY_LIST.get(0).getName());
	}
}
