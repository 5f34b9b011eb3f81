package com.fs.snoopify.utils;

/**
 * String transforms that getPK applies to the billing key's parts.
 */
public class Utils {

	/** The key's encoding is not part of this source: the argument comes back unchanged. */
	public static String incrementString(String s) {
		return s;
	}

	/** The key's encoding is not part of this source: the argument comes back unchanged. */
	public static String reverseString(String s) {
		return s;
	}
}
