package com.fs.snoopify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's database: one table with one row, the number of collages saved so far.
 */
public class Databasehelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "snoopify.db";
	private static final String TABLE = "images_counter";
	private static final String COUNTER = "counter";

	private SQLiteDatabase myDataBase;

	public Databasehelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COUNTER + " INTEGER NOT NULL)");
		db.execSQL("INSERT INTO " + TABLE + " (" + COUNTER + ") VALUES (0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates the database with its schema when it is not there yet. */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (SQLiteException e) {
			throw new IOException("Unable to create database", e);
		}
	}

	public void openDataBase() {
		myDataBase = getWritableDatabase();
	}

	/** The counter's row, with the cursor already on it. */
	public Cursor getImagesNameCounter() {
		Cursor c = myDataBase.query(TABLE, new String[] { COUNTER }, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public void setImagesNameCounter(int counter) {
		ContentValues values = new ContentValues();
		values.put(COUNTER, counter);
		myDataBase.update(TABLE, values, null, null);
	}
}
