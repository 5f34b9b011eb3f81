package com.fs.snoopify.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it: the signed JSON and its signature.
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson + " signature " + mSignature;
	}
}
