package com.fs.snoopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
		return stickers.productIdsArray.get(pack);
	}

	/** The grid of the first or second pack on the given page. */
	private GridView grid(int page, int slot) {
		View pageView = stickers.mViewPager.getChildAt(page);
		return pageView.findViewById(slot == 1 ? R.id.stickerPackGridView1 : R.id.stickerPackGridView2);
	}

	@Test
	public void opensWithTheEightFreePacksOwnedAndTheOthersLocked() {
		int owned = 0;
		for (int i = 0; i < stickers.productIdsArray.size(); i++) {
			owned += adapter.findItemWithId(productId(i)).isPaid() ? 1 : 0;
		}
		assertEquals(8, owned);
		assertEquals(View.INVISIBLE, stickers.mViewPager.findViewWithTag(productId(0)).getVisibility());
		assertEquals(View.VISIBLE, stickers.mViewPager.findViewWithTag(productId(2)).getVisibility());
	}

	@Test
	public void leftAndRightTurnThePagesAndTheIndicatorFollows() {
		CirclePageIndicator indicator = stickers.findViewById(R.id.pagerIndicator);
		stickers.findViewById(R.id.stickersViewPagerRightBtn).performClick();
		assertEquals(1, stickers.mViewPager.getCurrentItem());
		assertEquals(1, indicator.getCurrentPage());
		stickers.findViewById(R.id.stickersViewPagerLeftBtn).performClick();
		stickers.findViewById(R.id.stickersViewPagerLeftBtn).performClick();
		assertEquals(0, stickers.mViewPager.getCurrentItem());
		assertEquals(0, indicator.getCurrentPage());
	}

	@Test
	public void stickerOfAnOwnedPackIsReturnedAndOneOfALockedPackIsNot() throws Exception {
		grid(1, 1).performItemClick(null, 0, 0);
		assertFalse(stickers.isFinishing());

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
		shadowOf(connectivity).setActiveNetworkInfo(null);
		stickers.mViewPager.findViewWithTag(productId(2)).performClick();
		assertEquals("No network!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreAsksPlayAndAPurchaseWithoutAValidSignatureStaysLocked() throws Exception {
		play.addPurchase(stickers.getPackageName(), productId(2), "COM.FS.SNOOPIFY");
		stickers.findViewById(R.id.stickerPackRestoreBtn).performClick();
		assertEquals("Restoring transactions", ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.waitUntil(() -> play.getPurchaseQueries() == 2, 5000));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(adapter.findItemWithId(productId(2)).isPaid());
		assertFalse(stickers.getSharedPreferences(stickers.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
				.getBoolean(productId(2), false));
	}

	@Test
	public void closeReturns404() {
		stickers.findViewById(R.id.close).performClick();
		assertEquals(404, shadowOf(stickers).getResultCode());
		assertTrue(stickers.isFinishing());
		assertNull(shadowOf(stickers).getResultIntent());
	}
}
