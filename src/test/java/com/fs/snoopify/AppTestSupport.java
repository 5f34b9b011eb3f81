package com.fs.snoopify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.android.providers.media.MediaProviderStandIn;
import com.android.vending.billing.BillingServiceStandIn;
import com.fs.snoopify.billing.IabHelper;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.util.OfflineMode;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, shared by the start harness and the tests: storage mounted, the stand-ins put
 * where Android's services would be found, and waits for what the app does on other threads.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Mounts storage, registers the media provider and Play's billing stand-in; returns the latter. */
	public static BillingServiceStandIn installHost() {
		Application app = RuntimeEnvironment.getApplication();
		// The app checks this state before it uses storage. Tests of the unmounted case set it
		// again after this call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
		BillingServiceStandIn billing = new BillingServiceStandIn();
		bindPlayBilling(billing);
		// Mixpanel keeps its events here; nothing is sent off this machine.
		MPConfig.getInstance(app).setOfflineMode(new OfflineMode() {
			@Override
			public boolean isOffline() {
				return true;
			}
		});
		return billing;
	}

	/** Puts the binder where the app binds Play's billing service. */
	public static void bindPlayBilling(IBinder service) {
		// Only an intent with this action and package gets the binder. Other bind intents get
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.PLAY_PACKAGE),
				new ComponentName(IabHelper.PLAY_PACKAGE, "InAppBillingService"), service);
	}

	/** Runs the main looper until the condition holds; false when the time runs out. */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Uses wall-clock time, because other threads run in real time while the main looper is
		// idled by hand.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Runs posted callbacks first, so work handed back from other threads is done before
			// each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// With a timeout of zero or less the loop never runs, so the condition is never
			// checked and the result is false.
			Thread.sleep(20);
		}
		return false;
	}

	/** True once Mixpanel has stored an event of that name; its worker stores on its own thread. */
	public static boolean eventLogged(String name) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		return waitUntil(() -> {
			// The file appears only once Mixpanel stores its first event, and opening a missing
			// file read-only would fail.
			if (!app.getDatabasePath("mixpanel").exists()) {
				return false;
			}
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
					Cursor c = db.rawQuery("SELECT data FROM events", null)) {
				while (c.moveToNext()) {
					// Matches the stored JSON text, so the name must be spelled exactly as it was
					// logged.
					if (c.getString(0).contains("\"event\":\"" + name + "\"")) {
						return true;
					}
				}
			} catch (SQLiteException e) {
				// The table is not there yet.
			}
			return false;
		}, 5000);
	}

	/** The next activity that the given one started, waiting for it up to the timeout, or null. */
	public static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
		// The wait's result is ignored. On timeout the next line returns null.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, timeoutMs);
		return shadowOf(activity).getNextStartedActivity();
	}
}
