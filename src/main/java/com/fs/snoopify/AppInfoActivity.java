package com.fs.snoopify;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's information page.
 */
public class AppInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);
	}
}
