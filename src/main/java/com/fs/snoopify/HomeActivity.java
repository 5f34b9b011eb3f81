/*
 * Home screen where the user takes a camera photo or picks a gallery image, which is shrunk and
 * rotated into the shared Constant.bitmap before CollageActivity opens to edit it. onCreate sets
 * up a fullscreen portrait layout, an ad, the static screen size fields and the rate-prompt
 * counter. onClick launches the camera, the picker, a share chooser or a browser page.
 * onActivityResult first empties the shared Constant lists, then routes each request code to its
 * handler. The camera handler reads the fixed temp.jpg file on external storage that the camera
 * was told to write, so the click must come before the result.
 */
package com.fs.snoopify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.fs.snoopify.utils.Analytics;
import com.fs.snoopify.utils.Constant;
import com.mobclix.android.sdk.MobclixFullScreenAdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HomeActivity extends Activity implements View.OnClickListener {

	private static final String tag = "HomeActivity";
	/**
	 * Copy of the stored RATING_FLAG preference, read once per onCreate.
	 */
	int flag;
	/**
	 * Request codes let onActivityResult tell camera, picker and share results apart.
	 */
	private static final int REQUEST_CODE_CAMERA = 1888;
	private static final int REQUEST_CODE_SELECT_PICTURE = 1;
	private static final int REQUEST_CODE_SHARED_SNOOPIFY = 133;
	/**
	 * Pixel size of the default display, set in onCreate; both image handlers take their target
	 * width from devicewidth, so they rely on onCreate having run.
	 */
	public static int devicewidth;
	public static int deviceheight;
	MobclixFullScreenAdView fsAdView;

	Context context = null;
	/**
	 * Static, so it outlives this instance; set before the camera starts, and the camera handler
	 * falls back to Constant.lastContentUri when it is null.
	 */
	private static Uri mCapturedImageURI = null;

	private ImageView img_camera_icon = null;
	private ImageView img_photo_icon = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.startAnalytics(this); 
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.home);
        context = this;
        
        fsAdView = new MobclixFullScreenAdView(this);
		fsAdView.requestAndDisplayAd();

		// 0 means the flag was never written, so the dialog may show; 1 is stored once the user
		// rated or declined, and then it never shows again.
		flag = getSharedPreferences(getString(R.string.preference_file_key),
				Context.MODE_PRIVATE).getInt("RATING_FLAG", 0);
		// Constant.RATEFLAG counts creations between prompts: starting from 0, the first two
		// creations raise it to 1 and 2, and the third shows the dialog and resets it to 0. Once
		// RATING_FLAG is 1 the counter just keeps rising and the dialog never shows.
		if (Constant.RATEFLAG == 2 && flag == 0) {
			Constant.RATEFLAG = 0;
			openRateDialog();
		} else {
			Constant.RATEFLAG++;
		}
				
		// Screen density is stored in Constant for other code to read.
		Constant.scale = getApplicationContext().getResources().getDisplayMetrics().density;
		 // Width and height are captured once per creation into the static fields.
		 Display display = getWindowManager().getDefaultDisplay();
		 devicewidth = display.getWidth();
		 deviceheight = display.getHeight();
		
		img_camera_icon= (ImageView) findViewById(R.id.img_camera_icon);
		img_camera_icon.setOnClickListener(this);
		img_photo_icon = (ImageView) findViewById(R.id.img_photo_icon);
		img_photo_icon.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Analytics.sendAnalyticsIfNeeded(this); 
	}

	/**
	 * Shows a dialog that cannot be cancelled. "Rate It Now" (only with a network) and "No,
	 * Thanks" both store RATING_FLAG 1. "Remind Me Later" stores nothing, so the prompt returns
	 * the next time the counter reaches 2.
	 */
	private void openRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_rate_title);
		builder.setMessage(R.string.rate_string)
				.setCancelable(false)
				.setPositiveButton("Rate It Now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (isNetworkAvailable()) {
									// Opens the app's store page through the market scheme; the
									// flag is saved only after this launch.
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id=com.fs.snoopify"));
									
									startActivity(goToMarket);

									// Rating Done
									SharedPreferences sharedPref = getApplicationContext()
											.getSharedPreferences(
													getString(R.string.preference_file_key),
													Context.MODE_PRIVATE);
									sharedPref.edit().putInt("RATING_FLAG", 1).commit();
								} else {
									// Without a network the flag stays 0, so the prompt can appear
									// again later.
									Toast.makeText(context, "No network",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
		builder.setNeutralButton("Remind Me Later",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.setNegativeButton("No, Thanks",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences sharedPref = getApplicationContext()
								.getSharedPreferences(
										getString(R.string.preference_file_key),
										Context.MODE_PRIVATE);
						sharedPref.edit().putInt("RATING_FLAG", 1).commit();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * True when ConnectivityManager reports any active network; its connected state is not read.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.homeShareBtn:
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Snoopify app for Android");

			String sAux = "Checkout Snoop Dogg's @SnoopifyApp Free for Android http://play.google.com/store/apps/details?id=com.fs.snoopify";
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
			// Started for a result so onActivityResult can log a share event when the chooser
			// returns RESULT_OK.
			startActivityForResult(
					Intent.createChooser(shareIntent, "Share with"),
					REQUEST_CODE_SHARED_SNOOPIFY);
			break;

		case R.id.homeInstagramBtn:
			// Each link button logs its analytics event before opening the page in a browser.
			Analytics.logEvent(this, Analytics.AnalyticsKey.ViewedSnoopifyInstagram); 
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://instagram.com/snoopifyapp"));
			startActivity(i);
			break;

		case R.id.homeTwitterBtn:

			Analytics.logEvent(this, Analytics.AnalyticsKey.ViewedSnoopifyTwitter); 
			
			Intent ti = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/SnoopifyApp"));
			startActivity(ti);
			break;

		case R.id.homeUpperPlayGroundBtn:

			Analytics.logEvent(this, Analytics.AnalyticsKey.ViewedSnoopifyWeb); 
			
			Intent myIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.app-studio.example/"));
			startActivity(myIntent);
			break;
		case R.id.img_camera_icon:
			try {

				// The camera is told to write its photo to temp.jpg at the root of external
				// storage. The same path is rebuilt in handleCameraActivityResult, so the two must
				// stay in step.
				String fileName = "temp.jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);

				File file = new File(Environment.getExternalStorageDirectory()
						+ "/", "temp.jpg");
				if (file != null) {

					mCapturedImageURI = Uri.fromFile(file);
					// The output Uri is also kept in Constant so it can be found when the static
					// field is null.
					Constant.lastContentUri = mCapturedImageURI;
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							mCapturedImageURI);
					startActivityForResult(intent, REQUEST_CODE_CAMERA);
				}

			} catch (Exception e) {
				// Any failure here is only logged; no camera is started.
				Log.w(tag, e);
			}
			break;
		case R.id.img_photo_icon:
			
			try{
				// The picker opens only when storage is mounted read-write; a read-only mount
				// counts as unavailable and shows a toast.
				if (checkExternalMedia()) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							"Select Picture"), REQUEST_CODE_SELECT_PICTURE);	
				}else{
					Toast.makeText(context, "External Media is NOT Available !!!", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) {
			}	
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the texture drawable into Constant.bitmap and opens CollageActivity; if decoding
	 * returns null, it only logs.
	 */
	private void handleNewCollage() {
		Constant.bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.texture);

		if (Constant.bitmap != null) {
			Intent intent = new Intent(context, CollageActivity.class);
			startActivity(intent);
		} else {
			Log.w(tag, "Something went wrong while loading default background");
		}
	}

	/**
	 * Handles the activity result from the camera. If everythings going smoothy
	 * it loads a bitmap into our system and starts editing that one.
	 * 
	 * @param resultCode
	 */
	
	private void handleCameraActivityResult(int resultCode) {
		// Non-OK results, such as a cancelled camera, only log and leave Constant.bitmap
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			int orientation = 0;
			if (mCapturedImageURI == null) {

				mCapturedImageURI = Constant.lastContentUri;
			}

			final String capturedImageFilePath = Environment
					.getExternalStorageDirectory() + "/temp.jpg";
			
			try {
				File f = new File(capturedImageFilePath);
				if (f != null) {
					// Reads the EXIF orientation tag from temp.jpg and maps the four handled
					// values to degrees; on an IOException the angle stays 0.
					ExifInterface ei = new ExifInterface(f.getPath());
					int exifOrientation = ei
							.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);
					if (exifOrientation == ExifInterface.ORIENTATION_NORMAL) {
						orientation = 0;
					} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
						orientation = 90;
					} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
						orientation = 180;
					} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
						orientation = 270;
					}
				}
			} catch (IOException e) {
				Log.w("TAG", "-- Error in setting image");
			}
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, giving
			// the original size.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(capturedImageFilePath, opt);

			int orw = opt.outWidth;
			int orh = opt.outHeight;

			// The target is twice the screen width, capped at the image width. Example:
			// devicewidth 480 gives 960; a 3264-wide photo halves once to 1632 (1632/2 = 816 is
			// not above 960), so the sample size is 2 and the scale is 960/1632 ≈ 0.59, ending
			// about 960 wide.
			int target_w = (int)((devicewidth) / 0.5);

			if (target_w > orw) {
				target_w = orw;
			}

			// decode full image pre-resized
			BitmapFactory.Options o= new BitmapFactory.Options();

			int scaleCounter = 1;
			// Halving stops at the last power of two that keeps the sampled width above the
			// target, so the Matrix only ever scales down.
			while (orw > 0) { // a file that is no image has width -1
				if (orw / 2 > target_w) {
					orw = orw / 2;
					orh = orh / 2;
					scaleCounter = scaleCounter * 2;
				} else {
					break;
				}
			}
			 Bitmap temp = null;
			 float scale = (float)target_w / (float)orw;
			try {
				// decode with inSampleSize
				o.inJustDecodeBounds = false;
				o.inDither = false;
				// inSampleSize is the power of two found above, so the decoder does most of the
				// shrinking while reading.
				o.inSampleSize = scaleCounter;
				o.inScaled = false;
				// ARGB_8888 keeps full colour, and turning off inScaled stops density scaling, so
				// the size follows only the sample size and the matrix.
				o.inPreferredConfig = Bitmap.Config.ARGB_8888;

				temp = BitmapFactory.decodeFile(capturedImageFilePath, o);
				Matrix mat = new Matrix();
				mat.postScale(scale, scale);
				// Rotation is applied after scaling so the EXIF angle turns the already-shrunk
				// image; orientation stays 0 for any EXIF value other than the four handled ones
				// or when EXIF reading fails. A missing or undecodable file gives no bitmap.
				mat.postRotate(orientation);
				// createBitmap with filtering applies the scale and rotation in one pass into the
				// shared Constant.bitmap that CollageActivity uses.
				Constant.bitmap = temp == null ? null : Bitmap.createBitmap(temp, 0, 0,
						temp.getWidth(), temp.getHeight(), mat, true);
				// With temp cleared, the OutOfMemoryError branch recycles it only when the failure
				// came before this point.
				temp = null;

				if (Constant.bitmap != null) {
					// Delete the image from the SD card
					File fd = new File(
							Environment.getExternalStorageDirectory() + "/",
							"temp.jpg");
					// temp.jpg is deleted only after a bitmap was made; on failure the file
					// remains.
					fd.delete();
					Intent intent = new Intent(context, CollageActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "Please take photo!!!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (OutOfMemoryError e) {
				// On out-of-memory, both bitmaps are recycled, a new HomeActivity is started with
				// a retake message, and this one finishes.
				if (temp != null) {
					temp.recycle();
				}
				if (Constant.bitmap != null) {
					Constant.bitmap.recycle();
					Constant.bitmap = null;
				}

				Intent intent = new Intent(context, HomeActivity.class);
				startActivity(intent);
				Toast.makeText(context, "Unknown error Please retake photo!!!",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			
		} else {
			Log.w(tag, "Camera Activity result was not OK");
		}
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including cancels and share results, empties these shared Constant lists
		// before being dispatched.
		Constant.IMAGES_DRB.clear();
		Constant.loggedState.clear();
		Constant.img_cx.clear();
		Constant.img_cy.clear();
		Constant.img_sx.clear();
		Constant.img_sy.clear();
		Constant.img_ag.clear();
		
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			handleCameraActivityResult(resultCode);
			break;
		case REQUEST_CODE_SELECT_PICTURE:
			// The select picture activity has returned.
			handleSelectPictureActivityResult(resultCode, data);
			break;
		case REQUEST_CODE_SHARED_SNOOPIFY:
			if (resultCode == Activity.RESULT_OK) {
				Analytics.logEvent(this, Analytics.AnalyticsKey.SharedSnoopify); 
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * Handles loading of an picture from the gallery image viewer.
	 * 
	 * @param resultCode
	 * @param data
	 */
	private void handleSelectPictureActivityResult(int resultCode, Intent data) {
		// Sizing matches the camera path, but no EXIF rotation is read: the rotation is always 0.
		if (resultCode == Activity.RESULT_OK) {
			try {
				// A null data Intent or an unreadable Uri throws here and lands in the outer
				// catch, which shows the format toast.
				Uri selectedImageUri = data.getData();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// The stream is opened twice because the bounds-only decode consumes the first
				// one.
				InputStream input = this.getContentResolver().openInputStream(selectedImageUri);
				
				BitmapFactory.decodeStream(input , null, options);
				input.close();
				int orw = options.outWidth;
				int orh = options.outHeight;

				int target_w = (int)((devicewidth) / 0.5);

				if (target_w > orw) {
					target_w = orw;
				}

				int scaleCounter = 1;
				while (orw > 0) { // a file that is no image has width -1
					if (orw / 2 > target_w) {
						orw = orw / 2;
						orh = orh / 2;
						scaleCounter = scaleCounter * 2;
					} else {
						break;
					}
				}
				
				float scale = (float)target_w / (float)orw;

				Bitmap temp = null;
				try {
					// decode with inSampleSize
					options.inJustDecodeBounds = false;
					options.inDither = false;
					options.inSampleSize = scaleCounter;
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					input = this.getContentResolver().openInputStream(selectedImageUri);
					temp = BitmapFactory.decodeStream(input, null, options);
					input.close();
	              
					Matrix mat = new Matrix();
					mat.postScale(scale, scale);
					mat.postRotate(0);
					// If decodeStream returned null, temp.getWidth throws a NullPointerException,
					// which the outer catch turns into the error toast.
					Constant.bitmap = Bitmap.createBitmap(temp, 0, 0,temp.getWidth(), temp.getHeight(), mat, true);
					temp = null;
					if (Constant.bitmap != null) {
						Intent intent = new Intent(context,	CollageActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(context, "Please take photo!!!",Toast.LENGTH_SHORT).show();
					}
				} catch (OutOfMemoryError e) {
					Log.w(tag, "Clear Memory here");

					if (temp != null) {
						temp.recycle();
					}
					if (Constant.bitmap != null) {
						Constant.bitmap.recycle();
						Constant.bitmap = null;
					}

					// On out-of-memory this instance finishes and a fresh HomeActivity is started
					// with a message asking for another photo.
					finish();

					Intent intent = new Intent(context, HomeActivity.class);
					startActivity(intent);
					Toast.makeText(
							context,
							"Out of Memory error. Please select another photo!!!",
							Toast.LENGTH_SHORT).show();
				}finally{
					input.close();
				}
				
			}// end of try
			catch (Exception e) {
				// Any other exception drops the shared bitmap, so CollageActivity never gets a
				// partly loaded image from this path.
				if(Constant.bitmap != null){
					Constant.bitmap.recycle();
					Constant.bitmap = null;
				}
				Log.w(tag, e);
				Toast.makeText(context, "error format........ \nPlease, select another photo!!!",Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.w(tag, "Select photo didn't return OK");
		}
	}	
	
	/**
	 * Queries the MediaStore DATA column for the Uri through managedQuery and returns the first
	 * row's value; the Activity manages the cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * True only for MEDIA_MOUNTED; read-only and every other storage state return false.
	 */
	private boolean checkExternalMedia(){
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // Can read and write the media
		    mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // Can only read the media
		    mExternalStorageAvailable = false;
		} else {
		    // Can't read or write
		    mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}
}
