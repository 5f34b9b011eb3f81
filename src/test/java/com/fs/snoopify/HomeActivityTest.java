/*
 * Robolectric tests of the home screen: sharing, the three link buttons, the camera and gallery
 * inputs that fill Constant.bitmap and open the collage, the storage check, and the rate dialog
 * that is counted across visits. Constant is static and lives longer than any one activity, so
 * setUp sets RATEFLAG to 0 and bitmap to null before each test. The helpers read what the screen
 * started, hand pictures back as results, and write test images of a chosen size and format.
 */
package com.fs.snoopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.fs.snoopify.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.installHost();
		Constant.RATEFLAG = 0;
		Constant.bitmap = null;
	}

	private static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The intent the activity started for a result, taken off both of Robolectric's lists. */
	private static Intent startedForResult(Activity activity) {
		// Robolectric records a start for a result in both its lists. Taking the plain entry as
		// well keeps a later getNextStartedActivity from returning this same chooser.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Clicks the photo icon and hands the file back as the picked picture; returns the picker's intent. */
	private static Intent pick(HomeActivity home, File file) {
		// The photo icon starts a chooser for a result. It is answered with the file's Uri as
		// data, and the wrapped picker intent is returned.
		home.findViewById(R.id.img_photo_icon).performClick();
		Intent chooser = startedForResult(home);
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void writePicture(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			// The bitmap is left blank, since only its size and format matter to these tests. JPEG
			// is written at quality 90.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		}
	}

	@Test
	public void shareOpensAChooserWithTheAppsTextAndLogsASharedResult() throws Exception {
		HomeActivity home = home();
		// The share text must contain the package name.
		home.findViewById(R.id.homeShareBtn).performClick();

		Intent chooser = startedForResult(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.fs.snoopify"));

		// Answering the chooser with RESULT_OK logs a SharedSnoopify event, which is then looked
		// for in Mixpanel's local store.
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(AppTestSupport.eventLogged("SharedSnoopify"));
	}

	@Test
	public void linksOpenTheirAddresses() {
		HomeActivity home = home();
		int[] buttons = { R.id.homeInstagramBtn, R.id.homeTwitterBtn, R.id.homeUpperPlayGroundBtn };
		String[] addresses = { "http://instagram.com/snoopifyapp", "https://twitter.com/SnoopifyApp", "https://www.app-studio.example/" };
		// Each button must start an ACTION_VIEW intent whose data is the address at the same
		// index.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent view = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(addresses[i], view.getDataString());
		}
	}

	@Test
	public void cameraPictureIsTurnedByItsExifAndOpensTheCollage() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.img_camera_icon).performClick();
		// The capture intent asks the camera to write temp.jpg in external storage.
		Intent capture = startedForResult(home);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		assertEquals(Uri.fromFile(temp), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// The host's camera writes a landscape JPEG that its EXIF says to turn by 90 degrees.
		writePicture(temp, 400, 200, Bitmap.CompressFormat.JPEG);
		// The EXIF tag says to turn the picture by 90 degrees, so the 400 by 200 picture must come
		// back 200 wide and 400 high. The temp file is then deleted and the collage opens.
		ExifInterface exif = new ExifInterface(temp.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

		assertEquals(200, Constant.bitmap.getWidth());
		assertEquals(400, Constant.bitmap.getHeight());
		assertFalse(temp.exists());
		assertEquals(CollageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraResultWithoutAPictureAsksForOne() {
		HomeActivity home = home();
		home.findViewById(R.id.img_camera_icon).performClick();
		// RESULT_OK with no file written brings a toast, leaves Constant.bitmap null and opens no
		// collage.
		shadowOf(home).receiveResult(startedForResult(home), Activity.RESULT_OK, null);

		assertEquals("Please take photo!!!", ShadowToast.getTextOfLatestToast());
		assertNull(Constant.bitmap);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void pickedPictureIsScaledToTwiceTheScreenAndOpensTheCollage() throws Exception {
		HomeActivity home = home();
		File picture = new File(home.getCacheDir(), "picked.png");
		// The picture is more than twice the screen width. For example, with devicewidth 320 it is
		// 1380 px wide, and it must come back 640 px wide.
		writePicture(picture, 2 * 2 * HomeActivity.devicewidth + 100, 300, Bitmap.CompressFormat.PNG);
		Intent pick = pick(home, picture);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		assertEquals(2 * HomeActivity.devicewidth, Constant.bitmap.getWidth());
		assertEquals(CollageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedFileThatIsNoImageShowsErrorFormat() throws Exception {
		HomeActivity home = home();
		// The picker returns a text file, which cannot be decoded as an image. The screen shows an
		// error toast and opens nothing.
		File text = new File(home.getCacheDir(), "notes.txt");
		try (OutputStream out = new FileOutputStream(text)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		pick(home, text);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error format"));
		assertNull(Constant.bitmap);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void photosNeedMountedStorage() {
		// Storage is unmounted before the activity is built, so the photo icon only shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		HomeActivity home = home();
		home.findViewById(R.id.img_photo_icon).performClick();

		assertEquals("External Media is NOT Available !!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Visits home three times and returns the rate dialog if the third visit showed it. */
	private static AlertDialog rateDialogAfterThreeVisits() {
		// Clearing old dialogs keeps a dialog from an earlier call being taken as this visit's
		// dialog.
		ShadowAlertDialog.reset();
		home();
		home();
		home();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A dialog that was created but is no longer showing counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static int storedRatingFlag(Context context) {
		// The flag lives under RATING_FLAG in the app's preference file. A missing value reads as
		// 0.
		return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
				.getInt("RATING_FLAG", 0);
	}

	@Test
	public void rateDialogComesBackAfterRemindMeLaterAndStopsAfterNoThanks() {
		AlertDialog dialog = rateDialogAfterThreeVisits();
		assertEquals("Remind Me Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		dialog = rateDialogAfterThreeVisits();
		assertEquals(0, storedRatingFlag(dialog.getContext()));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, storedRatingFlag(dialog.getContext()));

		assertNull(rateDialogAfterThreeVisits());
	}

	@Test
	public void rateItNowOpensTheStoreAndStopsTheDialog() {
		AlertDialog dialog = rateDialogAfterThreeVisits();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The store page is started through the application, not the home activity, so its intent
		// is read from the application's shadow.
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.fs.snoopify", market.getDataString());
		assertNull(rateDialogAfterThreeVisits());
	}
}
