package com.fs.snoopify.utils;

import android.app.Activity;
import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * Sends the app's events to Mixpanel.
 */
public class Analytics {

	/** The project's Mixpanel token is not in this source. */
	public static final String MIXPANEL_TOKEN = "";

	public enum AnalyticsKey {
		ViewedSnoopifyInstagram, ViewedSnoopifyTwitter, ViewedSnoopifyWeb, SharedSnoopify, ImageShared, StickerPressed
	}

	private static MixpanelAPI mixpanel(Context context) {
		return MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
	}

	public static void startAnalytics(Activity activity) {
		mixpanel(activity);
	}

	/** Sends the events kept so far. */
	public static void sendAnalyticsIfNeeded(Activity activity) {
		mixpanel(activity).flush();
	}

	public static void logEvent(Context context, AnalyticsKey key) {
		logEvent(context, key, null);
	}

	public static void logEvent(Context context, AnalyticsKey key, JSONObject properties) {
		mixpanel(context).track(key.name(), properties);
	}
}
