/*
 * Stand-in for Mobclix's full-screen ad view, an ad service that no package registry serves. It
 * shows no ad.
 */
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixFullScreenAdView {

	/**
	 * Both methods do nothing, unlike Mobclix, which fetches and shows an ad.
	 */
	public MobclixFullScreenAdView(Activity activity) {
	}

	public void requestAndDisplayAd() {
	}
}
