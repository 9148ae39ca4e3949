/*
 * Wraps the disease database in a process-wide singleton: getInstance builds one DeaseDBHelper on
 * its first call. The add and get methods reopen a writable database whenever db is null or
 * closed, so they do not need open to be called first. close shuts both the database and the
 * helper, and a later add or get opens the database again.
 */
package com.raldenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldenex.bean.DeseaseInfo;

public class DeaselDB {

	private static DeaselDB instance = null;
	private String DB_NAME = "dease_info_db";
	/**
	 * Raising DB_VERSION makes DeaseDBHelper.onUpgrade drop and recreate the table.
	 */
	private int DB_VERSION = 1;
	private DeaseDBHelper mdeasehelper;
	public SQLiteDatabase db;

	private DeaselDB(Context context) {
		mdeasehelper = new DeaseDBHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Uses double-checked creation; only the first caller's context is used, and contexts passed
	 * later are ignored.
	 */
	public static DeaselDB getInstance(Context context) {
		if (instance == null) {
			synchronized (DeaselDB.class) {
				if (instance == null) {
					instance = new DeaselDB(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Dereferences db directly, so open, addDeaseInfo or getDeseaseInfo must have run first.
	 */
	public boolean isOpen(){
		return db.isOpen();
	}

	public void open() {
		db = mdeasehelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		mdeasehelper.close();
	}

	
	/**存储Dease到数据库**/
	public void addDeaseInfo(DeseaseInfo info){
		if (db == null || !db.isOpen()) {
			db = mdeasehelper.getWritableDatabase();
		}
		ContentValues values=new ContentValues();
		values.put(DeaseDBHelper.DEASE_ID, info.getId());
		values.put(DeaseDBHelper.DEASE_NAME, info.getName());
		values.put(DeaseDBHelper.DEASE_DESCRIPTION, info.getDescription());
		values.put(DeaseDBHelper.DEASE_ICON, info.getIcon());
		values.put(DeaseDBHelper.DEASE_CATEGORYID, info.getCategoryId());
		// Each call inserts a new row without checking for an existing id or name, so the same
		// disease can be stored more than once.
		db.insert(DeaseDBHelper.DEASE_INFO_TABLE, null, values);
	}
	
	
	/**
	 * Builds a DeseaseInfo from the rows whose name matches exactly. Each matching row overwrites
	 * the fields, so with duplicates the last row read wins; with no match, the result is a new
	 * DeseaseInfo whose setters were never called.
	 */
	public DeseaseInfo getDeseaseInfo(String name){
		if (db == null || !db.isOpen()) {
			db = mdeasehelper.getWritableDatabase();
		}
		DeseaseInfo info=null;
		Cursor mCursor = db.query(DeaseDBHelper.DEASE_INFO_TABLE, null, "name=?", new String[] { name }, null, null, null);
		if (mCursor != null) {
			info=new DeseaseInfo();
			while (mCursor.moveToNext()) {
				info.setId(mCursor.getString(mCursor
						.getColumnIndex(DeaseDBHelper.DEASE_ID)));
				info.setName(mCursor.getString(mCursor
						.getColumnIndex(DeaseDBHelper.DEASE_NAME)));
				info.setDescription(mCursor.getString(mCursor
						.getColumnIndex(DeaseDBHelper.DEASE_DESCRIPTION)));
				info.setIcon(mCursor.getString(mCursor
						.getColumnIndex(DeaseDBHelper.DEASE_ICON)));
				info.setCategoryId(mCursor.getString(mCursor
						.getColumnIndex(DeaseDBHelper.DEASE_CATEGORYID)));
			}
			mCursor.close();
			return info;
		}else{
			return info;
		}
	}

}
