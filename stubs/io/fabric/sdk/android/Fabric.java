/*
 * Stand-in for Fabric's kit loader (crash reporting), which no package registry serves. It reports
 * nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	/**
	 * The kits are ignored and none is started, unlike Fabric.
	 */
	public static Fabric with(Context context, Object... kits) {
		return new Fabric();
	}
}
