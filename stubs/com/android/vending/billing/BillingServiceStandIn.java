/*
 * Stand-in for Google Play's in-app billing service. It answers unpaid: billing is supported, no
 * purchase is owned unless a test adds one with addPurchase, and every buy is refused.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;

	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSkus = new ArrayList<String>();
	private int purchaseQueries;

	/** Records a purchase as owned; Play's signature cannot be made here, so it is left empty. */
	public void addPurchase(String packageName, String sku, String developerPayload) throws JSONException {
		JSONObject data = new JSONObject().put("packageName", packageName).put("productId", sku)
				.put("purchaseState", 0).put("developerPayload", developerPayload);
		ownedData.add(data.toString());
		ownedSkus.add(sku);
	}

	public int getPurchaseQueries() {
		return purchaseQueries;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle refused = new Bundle();
		refused.putInt("RESPONSE_CODE", RESULT_ERROR);
		return refused;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		purchaseQueries++;
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", RESULT_OK);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < ownedData.size(); i++) {
			// Empty signatures, unlike Play, which signs each purchase.
			signatures.add("");
		}
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return owned;
	}
}
