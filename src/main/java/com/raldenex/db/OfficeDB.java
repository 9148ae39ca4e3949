/*
 * Reads and writes office rows in a local SQLite table through OfficeDBHelper. getInstance hands
 * out one shared object. open(), or the lazy check in each data method, obtains the writable
 * database, and close() releases both the database and the helper. Rows go in one at a time and
 * come back by exact office name.
 */
package com.raldenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.raldenex.bean.OfficeInfo;

public class OfficeDB {
	public SQLiteDatabase db;
	private OfficeDBHelper moffhelper;
	private String DB_NAME = "office_db";
	private int DB_VERSION = 1;
	private static OfficeDB instance = null;
	
	public OfficeDB(Context mContext) {
		moffhelper = new OfficeDBHelper(mContext, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Double-checked creation: the helper keeps the context of the first caller, and contexts
	 * passed later are ignored.
	 */
	public static OfficeDB getInstance(Context context) {  
        if (instance == null) {  
            synchronized (HospitalDB.class) {  
                if (instance == null) {  
                    instance = new OfficeDB(context);  
                }  
            }  
        }  
        return instance;  
    } 
	
	/**
	 * Needs db set by open() or a data method first, or it throws NullPointerException.
	 */
	public boolean isOpen() {
		return db.isOpen();
	}
	
	public void open() {
		db = moffhelper.getWritableDatabase();
	}
	
	public void close() {
		db.close();
		moffhelper.close();
	}
	
	public void addHosInfo(OfficeInfo mInfo) {
		if (db == null || !db.isOpen()) {
			db = moffhelper.getWritableDatabase();
		}
		
		ContentValues values = new ContentValues();
		values.put(OfficeDBHelper.OFFICE_ID, mInfo.getId());
		values.put(OfficeDBHelper.OFFICE_NO, mInfo.getOfficeNo());
		values.put(OfficeDBHelper.OFFICE_NAME, mInfo.getOfficeName());
		values.put(OfficeDBHelper.PARENTID, mInfo.getParentId());
		values.put(OfficeDBHelper.ORDER_NUM, mInfo.getOrderNum());
		// insert returns the new row id, or -1 if the row could not be written; the result is
		// logged with the values.
		long res = db.insert(OfficeDBHelper.OFFICE_INFO_TABLE, null, values);
		Log.e("OfficeDB", values.toString() + "-------->" + res);
	}
	
	public OfficeInfo getOfficeInfo(String mOffName) {
		OfficeInfo info = null;
		if (db == null || !db.isOpen()) {
			db = moffhelper.getWritableDatabase();
		}
		Cursor mCursor = db.query(OfficeDBHelper.OFFICE_INFO_TABLE, null, OfficeDBHelper.OFFICE_NAME+ "=?", new String[] { mOffName }, null, null, null);
		// With no matching row a new OfficeInfo with no field set is returned, not null; with
		// several, fields come from the first row, since the loop never advances the cursor.
		if (mCursor != null) {
			info = new OfficeInfo();
			if (mCursor.moveToFirst()) {
				for (int i = 0; i < mCursor.getCount(); i++) {
					info.setId(mCursor.getString(mCursor
							.getColumnIndex(OfficeDBHelper.OFFICE_ID)));
					info.setOfficeNo(mCursor.getString(mCursor
							.getColumnIndex(OfficeDBHelper.OFFICE_NO)));
					info.setOfficeName(mCursor.getString(mCursor
							.getColumnIndex(OfficeDBHelper.OFFICE_NAME)));
					info.setParentId(mCursor.getString(mCursor
							.getColumnIndex(OfficeDBHelper.PARENTID)));
					info.setOrderNum(mCursor.getString(mCursor
							.getColumnIndex(OfficeDBHelper.ORDER_NUM)));
				}
			}
			mCursor.close();
		}
		return info;
	}
}
