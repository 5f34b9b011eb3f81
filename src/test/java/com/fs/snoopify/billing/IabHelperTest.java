package com.fs.snoopify.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.fs.snoopify.AppTestSupport;
import com.fs.snoopify.NewStickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives IabHelper against the Play billing binding in two setups. In the first, the bind action
 * is declared unbindable, and setup, inventory query and purchase must each report a failed result
 * instead of throwing. In the second, a service bound through AppTestSupport grants a buy screen.
 * Every listener appends to the shared results list, so the assertions read outcomes by index in
 * the order they were reported.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty and its indexes start at
	 * 0 in each test.
	 */
	private final List<IabResult> results = new ArrayList<IabResult>();

	private IabHelper setUpHelper() {
		IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), NewStickerActivity.getPK());
		helper.startSetup(results::add);
		// Idling the main looper runs posted work such as the bind callback. That puts the setup
		// result in results before the helper is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return helper;
	}

	@Test
	public void withoutPlayEveryCallReportsAFailureInsteadOfThrowing() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IabHelper.BIND_ACTION);
		IabHelper helper = setUpHelper();
		helper.queryInventoryAsync((result, inv) -> results.add(result));
		// The inventory result may arrive later. The test waits until the list holds both the
		// setup and query results before starting a purchase.
		assertTrue(AppTestSupport.waitUntil(() -> results.size() == 2, 5000));
		helper.launchPurchaseFlow(Robolectric.setupActivity(Activity.class), "sku", 1, (result, p) -> results.add(result), "");

		// Setup fails because the bind is refused, and that failure is reported as the
		// billing-unavailable code.
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, results.get(0).getResponse());
		assertTrue(results.get(1).isFailure() && results.get(2).isFailure());
	}

	@Test
	public void cancelIsReportedAs1005AndAPurchaseIsNeverVerifiedWithoutTheKey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A Play that grants the buy screen, which the stand-in never does.
		BillingServiceStandIn granting = new BillingServiceStandIn() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				Bundle b = new Bundle();
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
				return b;
			}
		};
		// Binding this subclass makes the helper's setup succeed, so purchase flows can actually
		// start.
		AppTestSupport.bindPlayBilling(granting);
		IabHelper helper = setUpHelper();
		assertTrue(results.get(0).isSuccess());
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<Purchase> purchases = new ArrayList<Purchase>();
		IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> {
			results.add(result);
			purchases.add(purchase);
		};

		helper.launchPurchaseFlow(activity, "sku", 7, listener, "payload");
		// Request code 8 does not match the 7 given to launchPurchaseFlow, so the helper ignores
		// it and returns false. With the matching code, a cancel maps to IABHELPER_USER_CANCELLED.
		assertFalse(helper.handleActivityResult(8, Activity.RESULT_CANCELED, new Intent()));
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_CANCELED, new Intent()));
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, results.get(1).getResponse());

		helper.launchPurchaseFlow(activity, "sku", 7, listener, "payload");
		// The JSON is well formed, but the signature cannot match the key passed at setup, so
		// verification must fail.
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"sku\",\"developerPayload\":\"payload\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, bought));
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(2).getResponse());
		// The index is 1 because the cancelled flow also appended a purchase entry. The failing
		// flow still hands over a Purchase parsed from the JSON.
		assertEquals("sku", purchases.get(1).getSku());
	}
}
