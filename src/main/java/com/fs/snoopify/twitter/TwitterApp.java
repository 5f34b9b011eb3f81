package com.fs.snoopify.twitter;

import twitter4j.auth.AccessToken;

/**
 * The Twitter session: the user signed in, if any.
 */
public class TwitterApp {
	private AccessToken mAccessToken;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	/** The signed-in user's screen name, or "" when nobody is signed in. */
	public String getUsername() {
		return mAccessToken == null ? "" : mAccessToken.getScreenName();
	}
}
