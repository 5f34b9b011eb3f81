/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks. It keeps the
 * rows inserted, gives each a JPEG file under external storage for openOutputStream and answers
 * the DATA column with that file's path.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

public class MediaProviderStandIn extends ContentProvider {
	private final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = rows.size() + 1;
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.MediaColumns._ID, id);
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		row.put(MediaStore.MediaColumns.DATA, new File(dir, id + ".jpg").getAbsolutePath());
		rows.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	private ContentValues row(Uri uri) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		if (id < 1 || id > rows.size()) {
			throw new FileNotFoundException("No media row for " + uri);
		}
		return rows.get((int) id - 1);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] columns = projection != null ? projection
				: new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		try {
			// Selection, selectionArgs and sortOrder are ignored here, so every row comes back in
			// insertion order. Android's media provider filters and sorts rows by them.
			for (ContentValues row : uri.getLastPathSegment().matches("\\d+") ? Collections.singletonList(row(uri)) : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
		} catch (FileNotFoundException e) {
			// No such row: the cursor stays empty.
		}
		return cursor;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(row(uri).getAsString(MediaStore.MediaColumns.DATA));
		file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This stub changes nothing and returns 0, while Android's provider updates the matching
		// rows and returns their count.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// This stub deletes nothing and returns 0, while Android's provider removes the matching
		// rows.
		return 0;
	}
}
