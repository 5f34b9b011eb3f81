/*
 * Drives SplashActivity through Robolectric's lifecycle. It checks that setup alone creates the
 * app database file, that a StartActivity intent follows later, and that the splash then finishes.
 */
package com.fs.snoopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fs.snoopify.db.Databasehelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startScreenOpensAfterTheTimerWithTheDatabaseCreated() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.getDatabasePath(Databasehelper.DB_NAME).exists());

		// The start intent comes only after the splash timer, so AppTestSupport polls for it
		// instead of reading the shadow once.
		Intent next = AppTestSupport.waitForStartedActivity(splash, 5000);
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppTestSupport.waitUntil(splash::isFinishing, 1000));
	}
}
