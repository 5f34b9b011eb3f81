/*
 * Shows a paged sticker-pack picker. It returns the chosen sticker's drawable id to its caller and
 * sells locked packs through in-app billing. onCreate seeds ownership flags in SharedPreferences,
 * starts the billing helper and builds the pager, where each page holds two packs whose owned
 * state is read from flags keyed by product id. Purchases and inventory queries both arrive
 * through listener callbacks. These mark the pack paid in the adapter, persist the flag, hide the
 * view tagged with the SKU and refresh the pager. The helper field also marks the activity as
 * live: onDestroy nulls it, and each callback returns early once it is null.
 */
package com.fs.snoopify;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fs.snoopify.billing.IabHelper;
import com.fs.snoopify.billing.IabResult;
import com.fs.snoopify.billing.Inventory;
import com.fs.snoopify.billing.Purchase;
import com.fs.snoopify.model.StickerPackage;
import com.fs.snoopify.utils.Analytics;
import com.fs.snoopify.utils.Constant;
import com.fs.snoopify.utils.Utils;
import com.fs.snoopify.widgets.CirclePageIndicator;
import com.fs.snoopify.widgets.LibraryPagerAdapter;
import com.fs.snoopify.widgets.StickerPackagePage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewStickerActivity extends Activity implements View.OnClickListener {
  Button close;
  /**
   * Request code for real purchases; the helper matches it when onActivityResult forwards the
   * result.
   */
  static final int RC_REQUEST = 10001;
  /**
   * Request code used only when testingMode sends the static test product.
   */
  static final int TEST_REQUEST = 99999;
  private LibraryPagerAdapter libraryPagerAdapter;
  RelativeLayout parent;
  IabHelper mHelper;

  /**
   * Concatenates six constants in a fixed order, alternating Utils.incrementString and
   * Utils.reverseString. The result is the key handed to IabHelper, so changing any constant or
   * the order changes that key.
   */
  public static final String getPK() {
    return Utils.incrementString(Constant.CONSTANT_DATA_01)
        + Utils.reverseString(Constant.CONSTANT_DATA_03)
        + Utils.incrementString(Constant.CONSTANT_DATA_06)
        + Utils.reverseString(Constant.CONSTANT_DATA_04)
        + Utils.incrementString(Constant.CONSTANT_DATA_02)
        + Utils.reverseString(Constant.CONSTANT_DATA_05);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sticker_pack);
    // Must run before initViewPager so that the first-run free-pack flags exist when the pages
    // read them.
    loadData();
    String someBaseNotSoPublic = getPK();
    mHelper = new IabHelper(this, someBaseNotSoPublic); // Create the helper,
    // passing it our context and
    // the public key to verify
    // signatures with
    mHelper.enableDebugLogging(true);
    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      public void onIabSetupFinished(IabResult result) {
        Log.d(tag, "Setup finished.");
        if (!result.isSuccess()) {
          Log.e(tag, "Problem setting up in-app billing: " + result);
          return;
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null)
          return;
        // IAB is fully set up. Now, let's get an inventory of stuff we
        // own.
        Log.d(tag, "Setup successful. Querying inventory.");
        // Restores ownership from the store. The callback uses libraryPagerAdapter and mViewPager,
        // which this method assigns further down.
        mHelper.queryInventoryAsync(mGotInventoryListener);
      }
    });

    parent = (RelativeLayout) findViewById(R.id.RelativeLayout1);

    initControls();

    // Assigned before initViewPager, which sets its adapter and attaches the indicator to it.
    mViewPager = (ViewPager) findViewById(R.id.stickersViewPager);
    initViewPager();
  }

  /**
   * Pairs the packs two per page, stepping the index by two. Both lists are read at the same
   * index, so NUMBER_OF_PACKAGES must not exceed their 29 entries. With 29, i runs 0, 2, ..., 28
   * and gives 15 pages; the last page gets only pack1 because 29 is not below 29.
   */
  private void initViewPager() {
    int numberOfItems = Constant.NUMBER_OF_PACKAGES;
    ArrayList<StickerPackagePage> items = new ArrayList<StickerPackagePage>();
    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    for (int i = 0; i < numberOfItems; i = i + 2) {
      StickerPackagePage packPage = new StickerPackagePage();
      // Add Sticker 1
      double price = 1.99;
      // A pack counts as paid when a true flag is stored under its product id. That flag is
      // written either by loadData for free packs or by setItemAsBought.
      boolean isItem1Paid = sharedPref.getBoolean(productIdsArray.get(i), false);
      StickerPackage p1 = new StickerPackage(packageImagePrefixes.get(i), productIdsArray.get(i), 8, isItem1Paid, price);
      packPage.setPack1(p1);
      // Add Sticker 2
      if ((i + 1) < numberOfItems) {
        boolean isItem2Paid = sharedPref.getBoolean(productIdsArray.get(i + 1), false);
        StickerPackage p2 = new StickerPackage(packageImagePrefixes.get(i + 1), productIdsArray.get(i + 1), 8, isItem2Paid, price);
        packPage.setPack2(p2);
      }
      items.add(packPage);
    }
    // The click listener checks this weak reference before logging analytics, and skips the event
    // once it has been cleared.
    final WeakReference<NewStickerActivity> context = new WeakReference<NewStickerActivity>(NewStickerActivity.this);

    libraryPagerAdapter = new LibraryPagerAdapter(this, items, new LibraryPagerAdapter.OnStickerClickListener() {
      @Override
      public void onStickerClick(StickerPackage sp, int stickerIndex) {
        Log.i(tag, "OnStickerClick " + sp.toString());
        Intent returnIntent = new Intent();
        // Sticker indexes are zero-based but drawable names are one-based: prefix p with index 0
        // gives p1.
        String stickerName = sp.getImagePrefix() + String.valueOf(stickerIndex + 1);
        if (context.get() != null) {
          try {
            final JSONObject props = new JSONObject();
            props.put("name", stickerName);
            props.put("Pack ID", sp.getProductId());
            Analytics.logEvent(context.get(), Analytics.AnalyticsKey.StickerPressed, props);
          } catch (JSONException e) {
            Log.wtf(tag, "Failed to create props", e);
          }
        }
        Log.i(tag, "Returning with with image name " + stickerName);
        // Looks the name up as a drawable in this package. getIdentifier returns 0 when no such
        // drawable exists, and that 0 is put in the result unchanged.
        int imageId = getApplicationContext().getResources().getIdentifier(stickerName, "drawable", getApplicationContext().getPackageName());
        returnIntent.putExtra("IMAGE", imageId);
        // The caller reads the drawable id from the IMAGE extra under RESULT_OK.
        setResult(RESULT_OK, returnIntent);
        finish();
      }

      @Override
      public void onBuyStickerPackage(StickerPackage sp) {
        callInAppPurchase(sp);
      }
    });

    mViewPager.setAdapter(libraryPagerAdapter);

    CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.pagerIndicator);
    titleIndicator.setViewPager(mViewPager);
  }

  ViewPager mViewPager;

  private void initControls() {
    close = (Button) findViewById(R.id.close);
    // Closing returns result code 404 with no data, which lets the caller tell it apart from
    // RESULT_OK carrying an image.
    close.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The data to pass back to the calling Activity
        setResult(404);
        // Finish this Activity
        finish();
      }
    });
  }

  /**
   * Returns true whenever the system reports an active network, without looking at that network's
   * state.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null;
  }

  private String tag = getClass().getSimpleName();

  /**
   * Kept index-aligned with productIdsArray: entry i of both lists describes the same pack, and
   * this order is the order shown on the pager.
   */
  ArrayList<String> packageImagePrefixes = new ArrayList<String>(Arrays.asList(
      Constant.STICKER_SET_14_IMAGE_PREFIX,
      Constant.STICKER_SET_28_IMAGE_PREFIX,
      Constant.STICKER_SET_29_IMAGE_PREFIX,
      Constant.STICKER_SET_30_IMAGE_PREFIX,
      Constant.STICKER_SET_15_IMAGE_PREFIX,
      Constant.STICKER_SET_16_IMAGE_PREFIX,
      Constant.STICKER_SET_17_IMAGE_PREFIX,
      Constant.STICKER_SET_18_IMAGE_PREFIX,
      Constant.STICKER_SET_19_IMAGE_PREFIX,
      Constant.STICKER_SET_1_IMAGE_PREFIX,
      Constant.STICKER_SET_2_IMAGE_PREFIX,
      Constant.STICKER_SET_23_IMAGE_PREFIX,
      Constant.STICKER_SET_24_IMAGE_PREFIX,
      Constant.STICKER_SET_25_IMAGE_PREFIX,
      Constant.STICKER_SET_26_IMAGE_PREFIX,
      Constant.STICKER_SET_27_IMAGE_PREFIX,
      Constant.STICKER_SET_20_IMAGE_PREFIX,
      Constant.STICKER_SET_21_IMAGE_PREFIX,
      Constant.STICKER_SET_22_IMAGE_PREFIX,
      Constant.STICKER_SET_3_IMAGE_PREFIX,
      Constant.STICKER_SET_4_IMAGE_PREFIX,
      Constant.STICKER_SET_5_IMAGE_PREFIX,
      Constant.STICKER_SET_6_IMAGE_PREFIX,
      Constant.STICKER_SET_7_IMAGE_PREFIX,
      Constant.STICKER_SET_8_IMAGE_PREFIX,
      Constant.STICKER_SET_10_IMAGE_PREFIX,
      Constant.STICKER_SET_11_IMAGE_PREFIX,
      Constant.STICKER_SET_12_IMAGE_PREFIX,
      Constant.STICKER_SET_13_IMAGE_PREFIX));

  /**
   * Product ids double as SharedPreferences keys for the paid flags and as the view tags that the
   * billing callbacks hide after a purchase.
   */
  ArrayList<String> productIdsArray = new ArrayList<String>(Arrays.asList(
      "com.99centbrains.snoopify.ted.free",
      "com.99centbrains.snoopify.worldcup.free",
      "com.99centbrains.snoopify.worldcup.2",
      "com.99centbrains.snoopify.worldcup.3",
      "com.99centbrains.snoopify.funkpack.free",
      "com.99centbrains.snoopify.funkpack.2",
      "com.99centbrains.snoopify.funkpack.3",
      "com.99centbrains.snoopify.funkpack.4",
      "com.99centbrains.snoopify.eat2401",
      "com.99centbrains.snoopify.free01",
      "com.99centbrains.snoopify.free02",
      "com.99centbrains.snoopify.free03",
      "com.99centbrains.snoopify.riffpack01.free",
      "com.99centbrains.snoopify.riffpack01.2",
      "com.99centbrains.snoopify.riffpack01.3",
      "com.99centbrains.snoopify.riffpack01.4",
      "com.99centbrains.snoopify.pack04.1",
      "com.99centbrains.snoopify.pack04.2",
      "com.99centbrains.snoopify.pack04.3",
      "com.99centbrains.snoopify.sticker_pack_3",
      "com.99centbrains.snoopify.sticker_pack_4",
      "com.99centbrains.snoopify.sticker_pack_5",
      "com.99centbrains.snoopify.sticker_pack_6",
      "com.99centbrains.snoopify.sticker_pack_7",
      "com.99centbrains.snoopify.sticker_pack_8",
      "com.99centbrains.snoopify.sticker_pack_10",
      "com.99centbrains.snoopify.sticker_pack_11",
      "com.99centbrains.snoopify.sticker_pack_12",
      "com.99centbrains.snoopify.sticker_pack_13"));

  ArrayList<Boolean> paidItemsArray = new ArrayList<Boolean>();

  /**
   * When true, purchases use the static test product and the fixed Testing payload, and
   * verifyDeveloperPayload expects that payload.
   */
  private boolean testingMode = false;

  /**
   * Needs both a network and a live helper; otherwise it only shows a toast. The real payload is
   * the fixed prefix plus the first device account name. verifyDeveloperPayload rebuilds it later,
   * so the first account name must be unchanged when the purchase returns.
   */
  private void callInAppPurchase(StickerPackage sp) {
    if (isNetworkAvailable() && mHelper != null) {
      if (testingMode) {
        String testProductId = "android.test.purchased";
        mHelper.launchPurchaseFlow(NewStickerActivity.this, testProductId, TEST_REQUEST, mPurchaseFinishedListener, "Testing");
        Log.i(tag, "Buying Product " + testProductId);
      } else {
        String payload = "COM.FS.SNOOPIFY" + getSystemAccount();
        mHelper.launchPurchaseFlow(NewStickerActivity.this, sp.getProductId(), RC_REQUEST, mPurchaseFinishedListener, payload);
        Log.i(tag, "Buying Product " + sp.getProductId());
      }
    } else {
      Toast.makeText(NewStickerActivity.this, "No network!!!", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Serves both the startup query and the restore button; failures are only logged. On success,
   * each owned purchase is matched to a pack in the adapter by SKU. A match is marked paid and
   * persisted, any view tagged with the SKU is hidden, and the pager is refreshed once per
   * purchase.
   */
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
      // Have we been disposed of in the meantime? If so, quit.
      if (mHelper == null)
        return;
      if (result.isFailure()) {
        Log.e(tag, "Failure retrieving Inventory: " + result.getMessage());
      } else {
        List<Purchase> purchases = inv.getAllPurchases();
        for (Purchase purchase : purchases) {
          String sku = purchase.getSku();
          StickerPackage sp = libraryPagerAdapter.findItemWithId(sku);
          if (sp != null) {
            Log.i(tag, "Setting item as paid");
            sp.setPaid(true);
            setItemAsBought(sku);
          }

          View containerView = mViewPager.findViewWithTag(sku);
          if (containerView != null) {
            containerView.setVisibility(View.INVISIBLE);
          }
          libraryPagerAdapter.notifyDataSetChanged();
        }
      }
    }
  };

  /**
   * commit writes synchronously, so the flag is stored before initViewPager reads it on a later
   * launch.
   */
  private void setItemAsBought(String productId) {
    Log.i(tag, "Set Item as bought for item " + productId);
    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putBoolean(productId, true);
    editor.commit();

  }

  // Callback for when a purchase is finished
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    // Checks run in order: a disposed helper exits first, then failed results, then a payload
    // mismatch. Only a verified purchase updates the pack, the preferences and the UI, the same
    // way the inventory listener does.
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);
      // if we were disposed of in the meantime, quit.
      if (mHelper == null)
        return;
      if (result.isFailure()) {
        // A purchase that the user cancelled is not reported
        if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
          message("Error purchasing " + result);
        }
        return;
      }
      // A purchase whose payload does not match is reported like a failure and leaves the pack
      // locked.
      if (!verifyDeveloperPayload(purchase)) {
        message("Error purchasing " + result);
        return;
      }
      Log.d(tag, "Purchase successful.");
      String sku = purchase.getSku();
      Log.i(tag, "Making " + sku + " item visible");

      StickerPackage sp = libraryPagerAdapter.findItemWithId(sku);
      if (sp != null) {
        Log.i(tag, "Setting item as paid");
        sp.setPaid(true);
        setItemAsBought(sku);
      }

      View containerView = mViewPager.findViewWithTag(sku);
      if (containerView != null) {
        containerView.setVisibility(View.INVISIBLE);
      }

      libraryPagerAdapter.notifyDataSetChanged();
    }

  };

  /**
   * Verifies the developer payload of a purchase.
   */
  boolean verifyDeveloperPayload(Purchase purchase) {
    // Case-insensitive match against the same string callInAppPurchase sent. With no device
    // accounts, both sides reduce to the bare prefix.
    String payload = purchase.getDeveloperPayload();
    if (testingMode) {
      return payload.equalsIgnoreCase("Testing");
    } else {
      return payload.equalsIgnoreCase("COM.FS.SNOOPIFY" + getSystemAccount());
    }
  }

  /**
   * Returns the name of the first account AccountManager lists, or an empty string when there are
   * none.
   */
  private String getSystemAccount() {
    String account = "";
    AccountManager amngr = (AccountManager) this.getSystemService(ACCOUNT_SERVICE);
    Account[] list = amngr.getAccounts();
    if (list.length > 0) {
      account = list[0].name;
    }
    return account;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    // Pass on the activity result to the helper for handling
    if (mHelper != null) {
      if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
        // not handled, so handle it ourselves (here's where you'd
        // perform any handling of activity results not related to in-app
        // billing...
        super.onActivityResult(requestCode, resultCode, data);
      } else {
        Log.d(tag, "onActivityResult handled by IabHelper.");
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.v(tag, "first come here update UI");
  }

  // We're being destroyed. It's important to dispose of the helper here!
  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      Log.i(tag, "Stopping Service");
      if (mHelper != null) {
        // Nulling the field after dispose is what makes pending billing callbacks return early.
        mHelper.dispose();
        mHelper = null;
      }
    } catch (Exception e) {
      Log.e(tag, "Failed stopping service. " + e.getMessage());
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onClick(View v) {
    int currentItem = mViewPager.getCurrentItem();
    switch (v.getId()) {
      case R.id.stickersViewPagerLeftBtn:
        if (currentItem > 0) {
          mViewPager.setCurrentItem(currentItem - 1, true);
        }
        break;
      case R.id.stickersViewPagerRightBtn:
        // The integer division happens before Math.ceil. With 29 packages the bound is 14, so this
        // button advances only from pages 0 through 13.
        if (currentItem < Math.ceil(Constant.NUMBER_OF_PACKAGES / 2)) {
          mViewPager.setCurrentItem(currentItem + 1, true);
        }
        break;
      case R.id.stickerPackRestoreBtn:
        if (mHelper != null) {
          Log.i(tag, "Restoring transactions");
          Toast.makeText(NewStickerActivity.this, "Restoring transactions", Toast.LENGTH_LONG).show();
          // Restore reuses the startup inventory listener, so owned packs unlock the same way as
          // at launch.
          mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        break;
      default:
        break;
    }
  }

  // Marks the free packs as owned on first run and reads the stored sticker set flags
  void loadData() {
    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

    // Free packs are seeded once, guarded by this flag. Their keys are product ids, so
    // initViewPager shows these packs as paid.
    boolean isFirstTime = sharedPref.getBoolean("FIRST_TIME_FLAG1.1.4", false);

    if (!isFirstTime) {
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean("FIRST_TIME_FLAG1.1.4", true);
      editor.putBoolean("com.99centbrains.snoopify.ted.free", true);
      editor.putBoolean("com.99centbrains.snoopify.worldcup.free", true);
      editor.putBoolean("com.99centbrains.snoopify.funkpack.free", true);
      editor.putBoolean("com.99centbrains.snoopify.eat2401", true);
      editor.putBoolean("com.99centbrains.snoopify.free01", true);
      editor.putBoolean("com.99centbrains.snoopify.free02", true);
      editor.putBoolean("com.99centbrains.snoopify.free03", true);
      editor.putBoolean("com.99centbrains.snoopify.riffpack01.free", true);
      editor.commit();
    }

    final int numberOfItems = Constant.NUMBER_OF_PACKAGES;

    for (int i = 0; i < numberOfItems; i++) {
      Boolean value = sharedPref.getBoolean("STICKER_SET_" + String.valueOf(i + 1), false);
      paidItemsArray.add(i, value);
    }
  }

  void message(String message) {

    Toast.makeText(NewStickerActivity.this, message, Toast.LENGTH_LONG).show();
    Log.d(tag, "Showing message: " + message);

  }
}
