package com.fs.snoopify.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

	/** Opens the address in the browser. */
	public static void openBrowserInUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
