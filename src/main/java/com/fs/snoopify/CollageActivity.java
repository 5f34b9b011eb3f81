/*
 * Runs a portrait collage editor that lays stickers over a shared base photo, held in
 * Constant.bitmap. Each sticker's drawable and its values are kept in seven static lists in
 * Constant, and this code keeps those lists aligned by index, always adding or removing at the
 * same position in all of them. Most edits change the lists at SELECTED_IMAGE_INDEX_FOR_MENUBAR,
 * then empty the frame and add a fresh PhotoSortrView that calls loadImages. Saving draws the
 * container into a bitmap, writes it to the media store as a JPEG, bumps a counter in the database
 * and opens a share chooser. A Twitter login listener can upload the saved file through an
 * AsyncTask.
 */
package com.fs.snoopify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fs.snoopify.db.Databasehelper;
import com.fs.snoopify.twitter.TwitterApp;
import com.fs.snoopify.twitter.TwitterImageUploadTask;
import com.fs.snoopify.utils.Analytics;
import com.fs.snoopify.utils.Constant;
import com.fs.snoopify.widgets.PhotoSortrView;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * Its own onClick handles only collageClearBtn. The toolbar and menu buttons are wired in
 * initControls to the separate clickListener field instead.
 */
public class CollageActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so it holds the most recently picked sticker drawable beyond this instance.
	 * onActivityResult sets it from the resource that the sticker screen returns.
	 */
	public static Drawable lastPickedSticker = null;
	RelativeLayout container;
	FrameLayout frame;
	ImageView image;
	/**
	 * These are static and are reassigned by each initControls call, so they point at the views of
	 * the newest instance.
	 */
	public static ImageView new_image, save, cat;
	public static LinearLayout menubar;
	private Button delete, toBack, flip, done, copy;
	/**
	 * Sent to the share chooser as EXTRA_TEXT, and also a second time under an empty extra key.
	 */
	public static final String DEFAULT_SHARE_TEXT = "Created with Jane Doe's @ExampleStickerApp free on the App Store! #snoopify. http://www.app.example ";
	private static final String tag = "CollageActivity";

	/**
	 * The request codes tell the results apart in onActivityResult: 10 for the sticker picker and
	 * 11 for the share chooser.
	 */
	private static final int REQUEST_CODE_STICKERS = 10;
	private static final int REQUEST_CODE_SHARE = 11;
	/**
	 * Filled from string resources on every onCreate.
	 */
	public static String twitterConsumerKey;
	public static String twitterConsumerSecret;
	public static String twitpicApiKey;
	protected String mSavedImageName;
	private TwitterApp mTwitter;
	private AsyncTask<URL, Integer, Long> mTwitterUploadTask;
	public Databasehelper db = null;
	/**
	 * Set once a save has produced a file path. After that, shareAction reuses mSavedImageName
	 * instead of rendering the collage again.
	 */
	boolean _savedFlag = false;
	ProgressDialog mProgressDialog = null;
	Drawable LastDrawable;
	/**
	 * Queries only the DATA column of the given content URI and returns that column from the first
	 * row as a file path. It expects a non-null cursor with at least one row. managedQuery ties
	 * the cursor's lifecycle to the activity.
	 */
	public static String getRealPathFromURI(Activity ctx, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ctx.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is locked to portrait, and initControls rotates landscape photos to match.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.collage);
		// context must be set before the database helper, the dialogs and the PhotoSortrView
		// instances use it.
		context = this;
		twitterConsumerKey = getString(R.string.twitter_consumer_key);
		twitterConsumerSecret = getString(R.string.twitter_secret_key);
		twitpicApiKey = getString(R.string.tweetpic_api_key);
		db = new Databasehelper(context);

		// The selection is reset and the seven lists are emptied before the views are wired, so
		// each new editor starts with no stickers.
		Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR = 0;
		clearAll();
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The base photo lives only in the static Constant.bitmap. If start-over or onDestroy has
		// recycled and cleared it, there is nothing to edit, so the screen closes.
		if (Constant.bitmap == null) {
			finish();
		}
	}

	private void initControls() {
		container = (RelativeLayout) findViewById(R.id.container);
		frame = (FrameLayout) findViewById(R.id.frame);
		image = (ImageView) findViewById(R.id.imageView1);
		// Any exception here, such as a null bitmap, is swallowed. The image stays empty and the
		// controls are still wired.
		try {
			// A wider-than-tall photo is rotated 90 degrees to fill the portrait view. For
			// example, 1600x1200 becomes 1200x1600. The rotated copy replaces the shared bitmap.
			if (Constant.bitmap.getWidth() > Constant.bitmap.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);

				Constant.bitmap = Bitmap.createBitmap(Constant.bitmap, 0, 0,
						Constant.bitmap.getWidth(), Constant.bitmap.getHeight(), matrix,
						true);
				image.setImageBitmap(Constant.bitmap);
			} else {
				image.setImageBitmap(Constant.bitmap);
			}
		} catch (Exception e) {
		}

		new_image = (ImageView) findViewById(R.id.img_new);
		save = (ImageView) findViewById(R.id.img_save);
		cat = (ImageView) findViewById(R.id.img_cat);
		menubar = (LinearLayout) findViewById(R.id.menu_items);
		// The sticker menu starts hidden. Copy, send back and flip show it; delete, done and a
		// newly added sticker hide it.
		menubar.setVisibility(View.GONE);
		delete = (Button) findViewById(R.id.button1);
		toBack = (Button) findViewById(R.id.button2);
		flip = (Button) findViewById(R.id.button3);
		done = (Button) findViewById(R.id.button4);
		copy = (Button) findViewById(R.id.button5);
		new_image.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
		cat.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);
		toBack.setOnClickListener(clickListener);
		flip.setOnClickListener(clickListener);
		done.setOnClickListener(clickListener);
		copy.setOnClickListener(clickListener);
	}

	/**
	 * Returns true only for MEDIA_MOUNTED. A read-only mount counts the same as no card.
	 */
	private boolean checkExternalMedia() {
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageWriteable = false;
		} else {
			// Can't read or write
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}

	/**
	 * Shows a non-cancelable alert whose single button only dismisses it.
	 */
	public void noSDcard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("WayCooler!");
		builder.setMessage(
				"SD card not found.\nFor Saving/Sharing SD Card is required.")
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	Context context = null;
	/**
	 * When true, done resets the selected sticker's alpha to 255. Both flip and done clear it.
	 */
	boolean opacityClick = false;

	/**
	 * Picks the action by view id. Sticker edits first remove the frame's children and finish by
	 * adding a new PhotoSortrView, so the overlay is rebuilt from the lists each time.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.img_new:
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				// "No" sits on the positive button and only dismisses the dialog. "Yes" is on the
				// negative button and starts over.
				alertbox.setMessage("Want to start over?");
				alertbox.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertbox.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							clearAll();
							// The shared bitmap is recycled and cleared after finish is requested, once
							// the photo view has let it go, since the screen may be drawn until it is
							// gone. onDestroy also checks it for null before it recycles it again.
							finish();
							image.setImageBitmap(null);
							if (Constant.bitmap != null) {
								Constant.bitmap.recycle();
								Constant.bitmap = null;
							}
						} catch (Exception e) {
							finish();
						}
					}
				});
				alertbox.show();
				break;
			case R.id.img_save:
				if (checkExternalMedia()) {
					boolean sdcardVal = Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState());
					if (sdcardVal) {
						// Makes sure DCIM/Camera exists. The image itself is written through the
						// media store in shareAction.
						File directory = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath(), "/DCIM/Camera");
						if (!directory.exists()) {
							directory.mkdirs();
						}
						// The drawing cache is turned off before createSavedBitmap draws the
						// container onto its own canvas.
						container.setDrawingCacheEnabled(false);

						shareAction();
					} else {
						noSDcard();
					}
				} else {
					noSDcard();
				}
				break;
			case R.id.img_cat:
				Intent tapIntent = new Intent(context,
						NewStickerActivity.class);
				// The picked sticker comes back through onActivityResult with
				// REQUEST_CODE_STICKERS.
				startActivityForResult(tapIntent, REQUEST_CODE_STICKERS);
				break;
			case R.id.button1:
				// Delete removes the selected index from all seven lists together, so later
				// stickers shift down by one. With stickers at 0, 1 and 2 and index 1 selected,
				// the old index 2 becomes index 1.
				frame.removeAllViews();
				try {
					Constant.IMAGES_DRB
					.remove(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);
					Constant.loggedState
					.remove(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);
					Constant.img_cx
					.remove(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);
					Constant.img_cy
					.remove(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);
					Constant.img_sx
					.remove(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);
					Constant.img_sy
					.remove(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);
					Constant.img_ag
					.remove(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR);
					overlays = new PhotoSortrView(context);
					frame.addView(overlays);
					overlays.loadImages(context);

				} catch (OutOfMemoryError e) {
					Log.e(tag, e.getMessage());
					finish();
				}
				menubar.setVisibility(View.GONE);
				new_image.setVisibility(View.VISIBLE);
				save.setVisibility(View.VISIBLE);
				cat.setVisibility(View.VISIBLE);
				break;
			// Moves the selected sticker to index 0 of every list. Order A, B, C with C selected
			// becomes C, A, B.
			case R.id.button2:

				frame.removeAllViews();
				// The index is captured before any list changes, so every get and remove below
				// uses the same position.
				final int selectedImgIndex = Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR;
				Log.i(tag, "Removing the image in index " + selectedImgIndex);
				Drawable selected = Constant.IMAGES_DRB.get(selectedImgIndex);
				Constant.IMAGES_DRB
				.remove(selectedImgIndex);
				// Each value must be read before it is removed at that index. Reading after the
				// remove would return the next sticker's value.
				boolean loggedState = Constant.loggedState
						.get(selectedImgIndex);
				Constant.loggedState
				.remove(selectedImgIndex);
				Float imgCx = Constant.img_cx
						.get(selectedImgIndex);
				Float imgCy = Constant.img_cy
						.get(selectedImgIndex);
				Float imgSx = Constant.img_sx
						.get(selectedImgIndex);
				Float imgSy = Constant.img_sy
						.get(selectedImgIndex);
				Float imgAg = Constant.img_ag
						.get(selectedImgIndex);
				Constant.img_cx
				.remove(selectedImgIndex);
				Constant.img_cy
				.remove(selectedImgIndex);
				Constant.img_sx
				.remove(selectedImgIndex);
				Constant.img_sy
				.remove(selectedImgIndex);
				Constant.img_ag
				.remove(selectedImgIndex);

				insertItemOnPos(selected, loggedState, imgCx, imgCy, imgSx, imgSy,
						imgAg);
				try {
					// Only this path sets DOWN_BUTTON_PRESS to true. Every other rebuild here sets
					// it to false.
					Constant.DOWN_BUTTON_PRESS = true;

					overlays = new PhotoSortrView(context);

					frame.addView(overlays);
					overlays.loadImages(context);
					menubar.setVisibility(View.VISIBLE);

				} catch (OutOfMemoryError e) {
					finish();
				}

				break;
			case R.id.button5:
				if (overlays != null) {
					try {
						frame.removeAllViews();
						// Appends another entry that uses the selected sticker's drawable, with its
						// position, scale and angle values all zero. The new entry is last, so the
						// selection becomes size - 1. With three stickers, the copy lands at index 3.
						Constant.IMAGES_DRB.add(Constant.IMAGES_DRB
								.get(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR));
						Constant.loggedState.add(true);
						Constant.img_cx.add(0f);
						Constant.img_cy.add(0f);
						Constant.img_sx.add(0f);
						Constant.img_sy.add(0f);
						Constant.img_ag.add(0f);
						Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR = Constant.IMAGES_DRB
								.size() - 1;
						Constant.DOWN_BUTTON_PRESS = false;

						overlays = new PhotoSortrView(context);

						frame.addView(overlays);
						overlays.loadImages(context);
						menubar.setVisibility(View.VISIBLE);
						new_image.setVisibility(View.GONE);
						save.setVisibility(View.GONE);
						cat.setVisibility(View.GONE);

					} catch (OutOfMemoryError e) {
						finish();
					}
				}
				break;
			// The mirrored bitmap replaces the drawable at the same index, so the sticker's
			// position, scale and angle values stay as they were. If flip returns null,
			// draw.getBitmap throws, and the catch below closes the screen.
			case R.id.button3:
				opacityClick = false;
				frame.removeAllViews();
				BitmapDrawable draw = flip((BitmapDrawable) Constant.IMAGES_DRB
						.get(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR));
				try {
					Drawable flip_d = new BitmapDrawable(draw.getBitmap());
					Constant.IMAGES_DRB.set(
							Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR, flip_d);
					Constant.DOWN_BUTTON_PRESS = false;

					overlays = new PhotoSortrView(context);

					frame.addView(overlays);
					overlays.loadImages(context);
					menubar.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					Log.e(tag, e.getMessage());
					finish();
				} catch (OutOfMemoryError e) {
					Log.e(tag, e.getMessage());
					finish();
				}

				break;
			case R.id.button4:
				frame.removeAllViews();
				if (overlays != null) {
					// The alpha reset only happens when both an overlay exists and opacityClick is
					// set.
					if (opacityClick) {
						opacityClick = false;
						Constant.IMAGES_DRB
								.get(Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR)
								.setAlpha(255);
					}
				}
				try {
					// Done sets DoneNotPress and hides the menu, then brings back the top toolbar.
					Constant.DoneNotPress = true;
					Constant.DOWN_BUTTON_PRESS = false;

					overlays = new PhotoSortrView(context);

					frame.addView(overlays);
					overlays.loadImages(context);
					menubar.setVisibility(View.GONE);

				} catch (OutOfMemoryError e) {
					finish();
				}
				new_image.setVisibility(View.VISIBLE);
				save.setVisibility(View.VISIBLE);
				cat.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		// Inserts at position 0 of each of the seven lists, shifting every existing entry up by
		// one so the lists stay aligned.
		private void insertItemOnPos(Drawable selected,
				boolean loggedState, Float imgCx, Float imgCy,Float imgSx, Float imgSy, Float imgAg) {
			int position = 0;
			Log.i(tag, "Inserting image in position " + position);
			Constant.IMAGES_DRB.add(position, selected);
			Constant.loggedState.add(position, loggedState);
			Constant.img_cx.add(position, imgCx);
			Constant.img_cy.add(position, imgCy);
			Constant.img_sx.add(position, imgSx);
			Constant.img_sy.add(position, imgSy);
			Constant.img_ag.add(position, imgAg);
		}
	};

	/**
	 * preScale(-1, 1) mirrors the bitmap horizontally into a new bitmap of the same size. The
	 * density is set to DENSITY_DEFAULT (160). On an exception or OutOfMemoryError, it logs,
	 * requests GC, finishes the activity and returns null.
	 */
	public BitmapDrawable flip(BitmapDrawable d) {
		try {
			Matrix m = new Matrix();
			m.preScale(-1, 1);
			Bitmap src = d.getBitmap();
			Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), m, false);
			dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			return new BitmapDrawable(dst);
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
			System.gc();
			finish();
		} catch (OutOfMemoryError e) {
			Log.e(tag, e.getMessage());
			System.gc();
			finish();
		}
		return null;
	}

	PhotoSortrView overlays;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new sticker is appended with its position, scale and angle values at zero, and the
		// overlay is rebuilt with the menu hidden. A missing "IMAGE" extra gives ID 0; getDrawable
		// then throws, and the screen closes.
		if (requestCode == REQUEST_CODE_STICKERS && resultCode == RESULT_OK) {
			try {
				// The sticker screen returns a drawable resource ID under the extra "IMAGE". It is
				// kept in the static lastPickedSticker.
				int ResID = data.getIntExtra("IMAGE", 0);
				lastPickedSticker = getResources().getDrawable(ResID);
				frame.removeAllViews();
				Constant.IMAGES_DRB.add(lastPickedSticker);
				Constant.loggedState.add(true);
				Constant.img_cx.add(0f);
				Constant.img_cy.add(0f);
				Constant.img_sx.add(0f);
				Constant.img_sy.add(0f);
				Constant.img_ag.add(0f);
				Constant.DOWN_BUTTON_PRESS = false;

				overlays = new PhotoSortrView(context);

				frame.addView(overlays);
				overlays.loadImages(context);
				menubar.setVisibility(View.GONE);
				new_image.setVisibility(View.VISIBLE);
				save.setVisibility(View.VISIBLE);
				cat.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				Log.e(tag, e.getMessage());
				finish();
			} catch (OutOfMemoryError e) {
				Log.e(tag, e.getMessage());
				finish();
			}
		} else if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
			// A share that returns RESULT_OK only logs an analytics event.
			Analytics.logEvent(this, Analytics.AnalyticsKey.ImageShared);
		}
	}

	/**
	 * Back empties the sticker lists after the default back handling.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		clearAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Broadcasts ACTION_MEDIA_MOUNTED for the external storage root so the media scanner
			// picks up saved files. Any exception is logged, and teardown continues.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		}
		// Resets the selection and recycles the shared photo. The null check skips the recycle
		// when start-over already released it.
		Constant.SELECTED_IMAGE_INDEX_FOR_MENUBAR = 0;
		if (Constant.bitmap != null) {
			Constant.bitmap.recycle();
			Constant.bitmap = null;
		}
	}

	public void shareAction() {
		// The collage is written to the media store only on the first share. Later shares reuse
		// mSavedImageName. A failed save shares nothing and leaves the flag clear, so the next tap
		// saves again.
		String savedImagePath = _savedFlag ? mSavedImageName : createSavedBitmap();
		_savedFlag = savedImagePath != null;
		if (!_savedFlag) {
			return;
		}
		// Shares the saved JPEG as a file URI stream through a chooser. Its result returns with
		// REQUEST_CODE_SHARE.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Snoopify for Android");
		sendIntent.putExtra(Intent.EXTRA_TEXT, DEFAULT_SHARE_TEXT);
		sendIntent.putExtra("", DEFAULT_SHARE_TEXT);
		Uri uri = Uri.fromFile(new File(savedImagePath));
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sendIntent.setType("image/jpeg");
		startActivityForResult(Intent.createChooser(sendIntent, "Send"), REQUEST_CODE_SHARE);
	}


	/**
	 * Starts TwitterImageUploadTask for the given path with an empty URL array. A null path is
	 * only logged.
	 */
	private void sendImageMethod(String filePath) {
		if (filePath != null) {
			mTwitterUploadTask = new TwitterImageUploadTask(CollageActivity.this,
					filePath, mProgressDialog);
			mTwitterUploadTask
			.execute(new URL[0]);
		} else {
			Log.e(tag,
					"The image name to share is null");
		}
	}

	/**
	 * Inserts a media store row first to obtain a URI, streams the bitmap into it as a quality-100
	 * JPEG, then maps the URI back to a file path. DATE_TAKEN is stored in milliseconds, while the
	 * other two dates are divided into seconds; 5,250 ms becomes 5. Any exception is logged and
	 * yields null.
	 */
	private String insertBitmapIntoMediaContentProvider(
			Bitmap alteredBitmap) {
		Log.i(tag, "Inserting bitmap to External Media");
		ContentValues contentValues = new ContentValues();
		contentValues.put(Media.TITLE, "Snoopify Saved Image");
		contentValues.put(Media.DISPLAY_NAME, "Snoopify");
		contentValues.put(Media.DATE_TAKEN,
				Calendar.getInstance().getTimeInMillis());
		contentValues.put(Media.DATE_MODIFIED,
				Calendar.getInstance().getTimeInMillis() / 1000);
		contentValues.put(Media.DATE_ADDED,
				Calendar.getInstance().getTimeInMillis() / 1000);
		Uri imageFileUri = getContentResolver().insert(
				Media.EXTERNAL_CONTENT_URI, contentValues);
		final String path;
		try {
			OutputStream imageFileOS = getContentResolver().openOutputStream(
					imageFileUri);
			alteredBitmap.compress(CompressFormat.JPEG, 100, imageFileOS);
			imageFileOS.close();
			path = getRealPathFromURI(CollageActivity.this, imageFileUri);
			Log.i(tag, "Imaged inserted and saved to path " + imageFileUri.getPath() + " path " + path);
			Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
			return path;
		} catch (Exception e) {
			Log.v(tag, e.getMessage());
		}
		return null;			
	}

	/**
	 * Reads the counter from the first column of the database cursor, renders the container at its
	 * current size as ARGB_8888 (4 bytes per pixel, so 720x1280 takes about 3.7 MB), and saves it.
	 * An exception finishes the activity and an OutOfMemoryError is ignored; both leave the return
	 * value null.
	 */
	private String createSavedBitmap() {
		String savedPhotoName = null;
		int Counter = 0;
		try {
			db.openDataBase();
			Cursor c = db.getImagesNameCounter();
			Counter = c.getInt(0);
			c.close();
			db.close();
			Bitmap screenBitmap = Bitmap.createBitmap(container.getWidth(),
					container.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screenBitmap);
			container.draw(canvas);
			savedPhotoName = insertBitmapIntoMediaContentProvider(screenBitmap);
			mSavedImageName = savedPhotoName;
		} catch (Exception e) {
			finish();
		} catch (OutOfMemoryError e) {
		}
		// The counter is incremented and written back whether or not the save succeeded.
		db.openDataBase();
		Counter++;
		db.setImagesNameCounter(Counter);
		db.close();
		return savedPhotoName;
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		}
	}

	/**
	 * On success, shows the Twitter user name, or "No Name" when it is empty, then uploads
	 * mSavedImageName. On error, it only shows a toast.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;

			Toast.makeText(context,
					"Connected to Twitter as " + username,
					Toast.LENGTH_LONG).show();
			Log.v("Twitter", "after...... connect.....");
			sendImageMethod(mSavedImageName);
		}

		public void onError(String value) {
			Toast.makeText(CollageActivity.this, "Twitter connection failed",
					Toast.LENGTH_LONG).show();

		}
	};

	/** Empties the seven sticker lists. */
	private void clearAll() {
		Constant.IMAGES_DRB.clear();
		Constant.loggedState.clear();
		Constant.img_cx.clear();
		Constant.img_cy.clear();
		Constant.img_sx.clear();
		Constant.img_sy.clear();
		Constant.img_ag.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collageClearBtn:
			clearAll();
			frame.removeAllViews();
			menubar.setVisibility(View.GONE);
			new_image.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
			cat.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
