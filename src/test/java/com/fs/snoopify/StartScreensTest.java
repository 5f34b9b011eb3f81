/*
 * Checks the start screen and the screens it opens, using Robolectric. On StartActivity it checks
 * the running cat animation and the activity each button launches, on AppInfoActivity its single
 * content view, and on CentbrainsActivity its social buttons and web view. Each click is followed
 * by reading the next started intent from the activity's shadow. That read also removes the intent
 * from the queue, so each check sees only the intent of its own click.
 */
package com.fs.snoopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	@Test
	public void startScreenAnimatesAndItsButtonsOpenHomeAboutAndAppInfo() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView cat = start.findViewById(R.id.startAnimationImageView);
		assertTrue(((AnimationDrawable) cat.getBackground()).isRunning());

		// The buttons and screens arrays are parallel: index 0 pairs the start button with
		// HomeActivity. Both arrays must keep the same order and length.
		int[] buttons = { R.id.startStartBtnImageView, R.id.startAboutBtn, R.id.startAppInfoBtn };
		Class<?>[] screens = { HomeActivity.class, CentbrainsActivity.class, AppInfoActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			start.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(start).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// None of the three clicks may finish the start screen.
		assertFalse(start.isFinishing());
	}

	@Test
	public void appInfoScreenShowsItsPage() {
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		ViewGroup content = info.findViewById(android.R.id.content);
		// Only the count is checked: the activity's layout must put exactly one root view under
		// the content frame.
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void aboutScreenSocialButtonsOpenTheBrowserOnlyWhenOnline() {
		CentbrainsActivity about = Robolectric.buildActivity(CentbrainsActivity.class).setup().get();
		int[] buttons = { R.id.facebook, R.id.twitter, R.id.instagram, R.id.tumbler };
		// The addresses pair with the buttons by index and are compared as exact strings, so the
		// trailing '?' in the twitter address must match too.
		String[] addresses = { "http://www.facebook.com/examplestudio", "http://mobile.twitter.com/examplestudio?",
				"http://statigr.am/examplestudio", "http://examplestudio.tumblr.com/" };
		for (int i = 0; i < buttons.length; i++) {
			about.findViewById(buttons[i]).performClick();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(addresses[i], view.getDataString());
		}

		// With no active network the activity must see itself as offline. Each click should then
		// show a toast instead of starting the browser.
		ConnectivityManager connectivity = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		for (int button : buttons) {
			// Resetting before each click means the latest toast must have come from this click,
			// not an earlier one.
			ShadowToast.reset();
			about.findViewById(button).performClick();
			assertEquals("No network", ShadowToast.getTextOfLatestToast());
			// Null proves this click started nothing, since the first loop already took every
			// earlier intent off the queue.
			assertNull(shadowOf(about).getNextStartedActivity());
		}
	}

	@Test
	public void aboutScreenKeepsItsStartPageSendsOtherLinksToTheBrowserAndCloses() {
		CentbrainsActivity about = Robolectric.buildActivity(CentbrainsActivity.class).setup().get();
		WebView web = about.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The URL that the activity loaded during setup counts as its start page.
		String startPage = shadowOf(web).getLastLoadedUrl();

		// False means the WebView loads the start page itself and no intent goes out. Any other
		// URL returns true and is handed on as an intent carrying that URL.
		assertFalse(client.shouldOverrideUrlLoading(web, startPage));
		assertNull(shadowOf(about).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/other"));
		assertEquals("http://example.com/other", shadowOf(about).getNextStartedActivity().getDataString());

		about.findViewById(R.id.close).performClick();
		assertTrue(about.isFinishing());
	}
}
