package com.fs.snoopify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fs.snoopify.db.Databasehelper;
import com.fs.snoopify.utils.Constant;
import com.fs.snoopify.widgets.PhotoSortrView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
	private CollageActivity collage;
	/**
	 * The container of the sticker layer; the helpers and tests take its child 0 as the view that
	 * draws every sticker.
	 */
	private FrameLayout frame;

	@Before
	public void setUp() {
		AppTestSupport.installHost();
		// The photo is 300 wide and 200 high, a landscape picture, so the first test can see it
		// come back turned to 200 by 300.
		Constant.bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// setup() runs the activity through create, start and resume, so Constant.bitmap must
		// already be set here.
		collage = Robolectric.buildActivity(CollageActivity.class).setup().get();
		frame = collage.findViewById(R.id.frame);
		// Runs work that was posted to the main looper during setup, so the views have their sizes
		// before any test measures or touches them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a sticker as the sticker screen would hand it back. */
	private PhotoSortrView addSticker(String name) {
		// The cat icon must start NewStickerActivity for a result, and the test answers that same
		// request.
		collage.findViewById(R.id.img_cat).performClick();
		Intent request = shadowOf(collage).getNextStartedActivityForResult().intent;
		assertEquals(NewStickerActivity.class.getName(), request.getComponent().getClassName());
		// getIdentifier returns 0 when no drawable has that name, so a misspelt name would hand
		// back the id 0 under "IMAGE".
		int id = collage.getResources().getIdentifier(name, "drawable", collage.getPackageName());
		shadowOf(collage).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("IMAGE", id));
		shadowOf(Looper.getMainLooper()).idle();
		// Both stickers in the menu test come back as this same child, so all stickers share one
		// PhotoSortrView layer.
		return (PhotoSortrView) frame.getChildAt(0);
	}

	/**
	 * Builds a touch with one pointer for each x,y pair, with pointer ids 0, 1 and so on. For
	 * example, four floats give two pointers, and an odd trailing value is dropped because n is
	 * length / 2.
	 */
	private static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now. The remaining arguments give meta state 0,
		// button state 0, precision 1 on both axes, device 0, edge flags 0, source 0 and flags 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Idling after the click lets any work the button posts finish before the test checks
	 * Constant.
	 */
	private void pressMenu(int button) {
		collage.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithALandscapePhotoTurnedUpright() {
		ImageView photo = collage.findViewById(R.id.imageView1);
		assertEquals(200, Constant.bitmap.getWidth());
		assertEquals(300, Constant.bitmap.getHeight());
		assertSame(Constant.bitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	@Test
	public void returnedStickerAppearsInTheMiddleOfThePhoto() {
		PhotoSortrView layer = addSticker("ted_1");
		assertEquals(1, Constant.IMAGES_DRB.size());
		assertEquals(layer.getWidth() / 2f, Constant.img_cx.get(0), 0.01f);
		assertEquals(layer.getHeight() / 2f, Constant.img_cy.get(0), 0.01f);

		Bitmap shown = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(shown));
		assertTrue(Color.alpha(shown.getPixel(layer.getWidth() / 2, layer.getHeight() / 2)) > 0);
		assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
	}

	@Test
	public void stickerIsSelectedMovedScaledAndTurnedByTouch() {
		PhotoSortrView layer = addSticker("ted_1");
		float x = Constant.img_cx.get(0), y = Constant.img_cy.get(0);
		touch(layer, MotionEvent.ACTION_DOWN, x, y);
		assertEquals(View.VISIBLE, CollageActivity.menubar.getVisibility());
		assertEquals(View.GONE, CollageActivity.save.getVisibility());

		touch(layer, MotionEvent.ACTION_MOVE, x + 30, y + 20);
		assertEquals(x + 30, Constant.img_cx.get(0), 0.01f);
		assertEquals(y + 20, Constant.img_cy.get(0), 0.01f);

		// The pointer index 1, shifted into the action's index bits, tells the view that the
		// second pointer went down. It lands 50 px to the right of the first pointer.
		touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 30, y + 20, x + 80, y + 20);
		// The second pointer goes from 50 px right of the first to 100 px below it. The distance
		// doubles from 50 to 100, which gives a scale of 2, and the direction turns from 0 to 90
		// degrees, which gives an angle of 90 with y growing downward.
		touch(layer, MotionEvent.ACTION_MOVE, x + 30, y + 20, x + 30, y + 120);
		assertEquals(2f, Constant.img_sx.get(0), 0.01f);
		assertEquals(2f, Constant.img_sy.get(0), 0.01f);
		assertEquals(90f, Constant.img_ag.get(0), 0.01f);
		touch(layer, MotionEvent.ACTION_UP, x + 30, y + 20);

		// A touch beside every sticker selects nothing.
		assertTrue(!layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}

	@Test
	public void menuSendsToBackFlipsCopiesDeletesAndCloses() {
		addSticker("ted_1");
		PhotoSortrView layer = addSticker("free_01_1");
		Drawable top = Constant.IMAGES_DRB.get(1);
		touch(layer, MotionEvent.ACTION_DOWN, Constant.img_cx.get(1), Constant.img_cy.get(1));
		assertEquals(1, Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);

		// Sending it to the back moves its drawable to index 0, and the selection follows it
		// there.
		pressMenu(R.id.button2);
		assertSame(top, Constant.IMAGES_DRB.get(0));
		assertEquals(0, Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);

		// A 2 by 1 bitmap, red on the left and blue on the right, shows a horizontal flip as blue
		// at pixel 0.
		Bitmap halves = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		halves.setPixel(0, 0, Color.RED);
		halves.setPixel(1, 0, Color.BLUE);
		Constant.IMAGES_DRB.set(0, new BitmapDrawable(collage.getResources(), halves));
		pressMenu(R.id.button3);
		assertEquals(Color.BLUE, ((BitmapDrawable) Constant.IMAGES_DRB.get(0)).getBitmap().getPixel(0, 0));

		// The copy is of the selected sticker, not of the one picked last.
		Drawable flipped = Constant.IMAGES_DRB.get(0);
		// The copy is appended at index 2 and becomes the selection. It holds the same Drawable
		// object as the flipped sticker.
		pressMenu(R.id.button5);
		assertEquals(3, Constant.IMAGES_DRB.size());
		assertSame(flipped, Constant.IMAGES_DRB.get(2));
		assertEquals(2, Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);

		// Delete removes the selection at index 2, which leaves the first sticker at index 1 and
		// hides the menubar.
		pressMenu(R.id.button1);
		assertEquals(2, Constant.IMAGES_DRB.size());
		assertNotSame(flipped, Constant.IMAGES_DRB.get(1));
		assertEquals(View.GONE, CollageActivity.menubar.getVisibility());

		// The sticker at index 0 is selected again, so that close has something to close. Close
		// hides the menubar, shows the cat icon again and removes no sticker.
		touch(frame.getChildAt(0), MotionEvent.ACTION_DOWN, Constant.img_cx.get(0), Constant.img_cy.get(0));
		pressMenu(R.id.button4);
		assertEquals(View.GONE, CollageActivity.menubar.getVisibility());
		assertEquals(View.VISIBLE, CollageActivity.cat.getVisibility());
		assertEquals(2, Constant.IMAGES_DRB.size());
	}

	@Test
	public void newAsksToStartOverAndYesClosesTheCollage() {
		addSticker("ted_1");
		// The negative button is the one that agrees to start over. Agreeing finishes the
		// activity, empties the sticker list and sets Constant.bitmap to null.
		collage.findViewById(R.id.img_new).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Want to start over?", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(collage.isFinishing());
		assertTrue(Constant.IMAGES_DRB.isEmpty());
		assertNull(Constant.bitmap);
		// The screen may still be drawn until it is gone, and the recycled photo no longer with it.
		collage.findViewById(R.id.imageView1).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void clearEmptiesTheCollage() {
		addSticker("ted_1");
		collage.findViewById(R.id.collageClearBtn).performClick();
		assertTrue(Constant.IMAGES_DRB.isEmpty() && Constant.img_cx.isEmpty() && Constant.loggedState.isEmpty());
		assertEquals(0, frame.getChildCount());
	}

	@Test
	public void saveWritesAJpegToTheMediaStoreCountsItAndShares() throws Exception {
		addSticker("ted_1");
		// Save starts a chooser for a result that wraps a send intent of type image/jpeg. Its
		// stream extra is a file Uri.
		collage.findViewById(R.id.img_save).performClick();

		Intent chooser = shadowOf(collage).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		File saved = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		try (FileInputStream in = new FileInputStream(saved)) {
			// The bytes FF D8 open every JPEG file, so the saved file is checked to be a real
			// JPEG.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		// After one save, the counter that Databasehelper keeps reads 1.
		Databasehelper db = new Databasehelper(collage);
		db.openDataBase();
		try (Cursor counter = db.getImagesNameCounter()) {
			assertEquals(1, counter.getInt(0));
		}
		db.close();
	}

	@Test
	public void aFailedSaveSharesNothingAndTheNextTapSavesAgain() throws Exception {
		// A file where the media store keeps its pictures makes the write fail.
		File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		// createNewFile returns false if the path already exists, so this also checks that the
		// folder was not there yet.
		assertTrue(pictures.createNewFile());
		collage.findViewById(R.id.img_save).performClick();
		// A failed write starts no chooser.
		assertNull(shadowOf(collage).getNextStartedActivityForResult());

		assertTrue(pictures.delete());
		// With the blocking file gone, the next tap writes a non-empty picture and shares it.
		collage.findViewById(R.id.img_save).performClick();
		Intent send = shadowOf(collage).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void saveWithoutAnSdCardSaysSo() {
		// With storage unmounted, save shows a dialog and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		collage.findViewById(R.id.img_save).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("SD card not found."));
		assertNull(shadowOf(collage).getNextStartedActivityForResult());
	}
}
