package com.fs.snoopify.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;

/**
 * State shared between the screens. The seven sticker lists are parallel: one index is one
 * sticker on the collage.
 */
public class Constant {
	/** Visits to home since the rate dialog last showed. */
	public static int RATEFLAG = 0;
	public static float scale;
	public static Uri lastContentUri;
	/** The photo being edited in the collage. */
	public static Bitmap bitmap;

	public static ArrayList<Drawable> IMAGES_DRB = new ArrayList<Drawable>();
	/** True while a sticker has never been placed on the photo. */
	public static ArrayList<Boolean> loggedState = new ArrayList<Boolean>();
	public static ArrayList<Float> img_cx = new ArrayList<Float>();
	public static ArrayList<Float> img_cy = new ArrayList<Float>();
	public static ArrayList<Float> img_sx = new ArrayList<Float>();
	public static ArrayList<Float> img_sy = new ArrayList<Float>();
	public static ArrayList<Float> img_ag = new ArrayList<Float>();

	public static int SELECTED_IMAGE_INDEX_FOR_MENUBAR = 0;
	public static boolean DOWN_BUTTON_PRESS = false;
	public static boolean DoneNotPress = false;

	public static final int NUMBER_OF_PACKAGES = 29;

	public static final String STICKER_SET_1_IMAGE_PREFIX = "free_01_";
	public static final String STICKER_SET_2_IMAGE_PREFIX = "free_02_";
	public static final String STICKER_SET_3_IMAGE_PREFIX = "pack_01_1_";
	public static final String STICKER_SET_4_IMAGE_PREFIX = "pack_01_2_";
	public static final String STICKER_SET_5_IMAGE_PREFIX = "pack_01_3_";
	public static final String STICKER_SET_6_IMAGE_PREFIX = "pack_02_1_";
	public static final String STICKER_SET_7_IMAGE_PREFIX = "pack_02_2_";
	public static final String STICKER_SET_8_IMAGE_PREFIX = "pack_02_3_";
	public static final String STICKER_SET_10_IMAGE_PREFIX = "pack_03_1_";
	public static final String STICKER_SET_11_IMAGE_PREFIX = "pack_03_2_";
	public static final String STICKER_SET_12_IMAGE_PREFIX = "pack_03_3_";
	public static final String STICKER_SET_13_IMAGE_PREFIX = "pack_03_4_";
	public static final String STICKER_SET_14_IMAGE_PREFIX = "ted_";
	public static final String STICKER_SET_15_IMAGE_PREFIX = "funk_1_";
	public static final String STICKER_SET_16_IMAGE_PREFIX = "funk_2_";
	public static final String STICKER_SET_17_IMAGE_PREFIX = "funk_3_";
	public static final String STICKER_SET_18_IMAGE_PREFIX = "funk_4_";
	public static final String STICKER_SET_19_IMAGE_PREFIX = "eat240";
	public static final String STICKER_SET_20_IMAGE_PREFIX = "pack_04_1_";
	public static final String STICKER_SET_21_IMAGE_PREFIX = "pack_04_2_";
	public static final String STICKER_SET_22_IMAGE_PREFIX = "pack_04_3_";
	public static final String STICKER_SET_23_IMAGE_PREFIX = "free_03_";
	public static final String STICKER_SET_24_IMAGE_PREFIX = "riff_raff_01_";
	public static final String STICKER_SET_25_IMAGE_PREFIX = "riff_raff_02_";
	public static final String STICKER_SET_26_IMAGE_PREFIX = "riff_raff_03_";
	public static final String STICKER_SET_27_IMAGE_PREFIX = "riff_raff_04_";
	public static final String STICKER_SET_28_IMAGE_PREFIX = "worldcup_1_";
	public static final String STICKER_SET_29_IMAGE_PREFIX = "worldcup_2_";
	public static final String STICKER_SET_30_IMAGE_PREFIX = "worldcup_3_";

	// The parts of the billing key are not in this source: each stays empty, so no key is made.
	public static final String CONSTANT_DATA_01 = "";
	public static final String CONSTANT_DATA_02 = "";
	public static final String CONSTANT_DATA_03 = "";
	public static final String CONSTANT_DATA_04 = "";
	public static final String CONSTANT_DATA_05 = "";
	public static final String CONSTANT_DATA_06 = "";
}
