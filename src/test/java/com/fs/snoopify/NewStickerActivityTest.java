package com.fs.snoopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.android.vending.billing.BillingServiceStandIn;
import com.fs.snoopify.widgets.CirclePageIndicator;
import com.fs.snoopify.widgets.LibraryPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewStickerActivityTest {
	private BillingServiceStandIn play;
	private NewStickerActivity stickers;
	private LibraryPagerAdapter adapter;

	@Before
	public void setUp() throws Exception {
		play = AppTestSupport.installHost();
		stickers = Robolectric.buildActivity(NewStickerActivity.class).setup().get();
		adapter = (LibraryPagerAdapter) stickers.mViewPager.getAdapter();
		// Billing setup asks Play for the owned packs once.
		assertTrue(AppTestSupport.waitUntil(() -> play.getPurchaseQueries() == 1, 5000));
	}

	private String productId(int pack) {
		// Pack indices follow productIdsArray, so pack 2 is the first pack on page 1.
		return stickers.productIdsArray.get(pack);
	}

	/** The grid of the first or second pack on the given page. */
	private GridView grid(int page, int slot) {
		// Takes the pager's child at the page's index as that page's view, so the page must
		// already be laid out as a child. Any slot other than 1 gives the second grid.
		View pageView = stickers.mViewPager.getChildAt(page);
		return pageView.findViewById(slot == 1 ? R.id.stickerPackGridView1 : R.id.stickerPackGridView2);
	}

	@Test
	public void opensWithTheEightFreePacksOwnedAndTheOthersLocked() {
		int owned = 0;
		for (int i = 0; i < stickers.productIdsArray.size(); i++) {
			// Exactly eight packs must be owned. Each pack's id is also the tag of a view, which
			// is hidden for the owned pack 0 and shown for the locked pack 2.
			owned += adapter.findItemWithId(productId(i)).isPaid() ? 1 : 0;
		}
		assertEquals(8, owned);
		assertEquals(View.INVISIBLE, stickers.mViewPager.findViewWithTag(productId(0)).getVisibility());
		assertEquals(View.VISIBLE, stickers.mViewPager.findViewWithTag(productId(2)).getVisibility());
	}

	/**
	 * Draws the indicator as the screen lays it out and tells whether the filled dot shows at the
	 * page's place: the centre of that page's share of the row of dots, on the middle line.
	 */
	private static boolean filledDotShownAt(CirclePageIndicator indicator, int page, int pages) {
		Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(drawn));
		// Scans the middle row for the first and last non-transparent pixels, which mark the ends
		// of the row of dots.
		int y = drawn.getHeight() / 2, first = -1, last = -1;
		for (int x = 0; x < drawn.getWidth(); x++) {
			if (Color.alpha(drawn.getPixel(x, y)) > 0) {
				first = first < 0 ? x : first;
				last = x;
			}
		}
		// The span is split into one equal share per page, and the sample point is the centre of
		// the page's share. For example, with first 10, last 109, 5 pages and page 2, place is 10
		// + 2.5 * 100 / 5 = 60.
		float place = first + (page + 0.5f) * (last + 1 - first) / pages;
		// If nothing was drawn, first stays -1 and the check returns false before reading any
		// pixel. A fully opaque pixel means the filled dot.
		return first >= 0 && Color.alpha(drawn.getPixel((int) place, y)) == 255;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void leftAndRightTurnThePagesAndTheIndicatorFollows() {
		CirclePageIndicator indicator = stickers.findViewById(R.id.pagerIndicator);
		int pages = adapter.getCount();
		assertTrue(filledDotShownAt(indicator, 0, pages));
		// Right is clicked pages - 1 times, which reaches the last page.
		for (int i = 1; i < pages; i++) {
			stickers.findViewById(R.id.stickersViewPagerRightBtn).performClick();
		}
		assertEquals(pages - 1, stickers.mViewPager.getCurrentItem());
		assertTrue(filledDotShownAt(indicator, pages - 1, pages));
		// Left is clicked once more than needed, so the pager must stop at page 0.
		for (int i = 0; i < pages; i++) {
			stickers.findViewById(R.id.stickersViewPagerLeftBtn).performClick();
		}
		assertEquals(0, stickers.mViewPager.getCurrentItem());
		assertTrue(filledDotShownAt(indicator, 0, pages));
	}

	@Test
	public void stickerOfAnOwnedPackIsReturnedAndOneOfALockedPackIsNot() throws Exception {
		// The first pack on page 1 is pack 2, which is locked, so tapping its sticker leaves the
		// screen open.
		grid(1, 1).performItemClick(null, 0, 0);
		assertFalse(stickers.isFinishing());

		// Position 2 of the first owned pack returns the ted_3 drawable's id with RESULT_OK,
		// finishes the screen and logs StickerPressed.
		grid(0, 1).performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
		int ted3 = stickers.getResources().getIdentifier("ted_3", "drawable", stickers.getPackageName());
		assertEquals(ted3, shadowOf(stickers).getResultIntent().getIntExtra("IMAGE", 0));
		assertTrue(stickers.isFinishing());
		assertTrue(AppTestSupport.eventLogged("StickerPressed"));
	}

	@Test
	public void unlockAsksPlayWhichRefusesAndOfflineSaysNoNetwork() {
		stickers.mViewPager.findViewWithTag(productId(2)).performClick();
		// Play refused the buy; the helper was set up.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing IabResult: Unable to buy item"));
		assertFalse(adapter.findItemWithId(productId(2)).isPaid());

		ConnectivityManager connectivity = (ConnectivityManager) stickers.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same tap shows a toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		stickers.mViewPager.findViewWithTag(productId(2)).performClick();
		assertEquals("No network!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreAsksPlayAndAPurchaseWithoutAValidSignatureStaysLocked() throws Exception {
		play.addPurchase(stickers.getPackageName(), productId(2), "COM.FS.SNOOPIFY");
		stickers.findViewById(R.id.stickerPackRestoreBtn).performClick();
		assertEquals("Restoring transactions", ShadowToast.getTextOfLatestToast());
		// Restore sends a second purchase query. The idle then delivers the result on the main
		// thread.
		assertTrue(AppTestSupport.waitUntil(() -> play.getPurchaseQueries() == 2, 5000));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(adapter.findItemWithId(productId(2)).isPaid());
		// The pack stays unpaid, and nothing is stored under its id in the preferences.
		assertFalse(stickers.getSharedPreferences(stickers.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
				.getBoolean(productId(2), false));
	}

	@Test
	public void closeReturns404() {
		// Close finishes the screen with result code 404 and no result intent.
		stickers.findViewById(R.id.close).performClick();
		assertEquals(404, shadowOf(stickers).getResultCode());
		assertTrue(stickers.isFinishing());
		assertNull(shadowOf(stickers).getResultIntent());
	}
}
