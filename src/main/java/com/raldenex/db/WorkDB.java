/*
 * Stores and looks up work items in a local SQLite table defined by WorkDBHelper. Only getInstance
 * can build the object, so callers share one helper. Data methods open the writable database
 * themselves when it is null or closed, and close() shuts both database and helper.
 */
package com.raldenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldenex.bean.WorkInfo;

public class WorkDB {
	private String DB_NAME = "work_info_db";
	private int DB_VERSION = 1;
	private WorkDBHelper helper;
	private SQLiteDatabase db;
	private static WorkDB instance = null;
	private WorkDB(Context context) {
		helper = new WorkDBHelper(context, DB_NAME, null, DB_VERSION);
	}
	public static WorkDB getInstance(Context context) {  
        if (instance == null) {  
            synchronized (WorkDB.class) {  
                if (instance == null) {  
                    instance = new WorkDB(context);  
                }  
            }  
        }  
        return instance;  
    } 
	/**
	 * Needs db set by open() or a data method first, or it throws NullPointerException.
	 */
	public boolean isOpen(){
		return db.isOpen();
	}
	public void open(){
		db = helper.getWritableDatabase();
	}
	public void close(){
		db.close();
		helper.close();
	}
	public void addWorkInfo(WorkInfo info){
		if(db == null || !db.isOpen()){
			db = helper.getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put(WorkDBHelper.WORK_ID, info.getId());
		values.put(WorkDBHelper.WORK_ITEM_CD, info.getItem_cd());
		values.put(WorkDBHelper.WORK_ITEM_NAME, info.getItem_name());
		values.put(WorkDBHelper.WORK_CLASSIFY_CD, info.getClassify_cd());
		// Each call adds a new row; the same id can be stored twice, since the only key is the
		// autoincrement _id.
		db.insert(WorkDBHelper.WORK_INFO_TABLE, null, values);
	}
	
	public WorkInfo getWorkInfo(String funName){
		WorkInfo info = null;
		if(db == null || !db.isOpen()){
			db = helper.getWritableDatabase();
		}
		Cursor mCursor = db.query(WorkDBHelper.WORK_INFO_TABLE, null, WorkDBHelper.WORK_ITEM_NAME + "=?", new String[]{funName}, null, null, null);
		// Every matching row overwrites the same object, so the last row wins; with none, a new
		// WorkInfo with no fields set is returned rather than null.
		if(mCursor!=null){
			info = new WorkInfo();
			while (mCursor.moveToNext()) {
				info.setId(mCursor.getString(mCursor.getColumnIndex(WorkDBHelper.WORK_ID))); 
				info.setItem_cd(mCursor.getString(mCursor.getColumnIndex(WorkDBHelper.WORK_ITEM_CD))); 
				info.setItem_name(mCursor.getString(mCursor.getColumnIndex(WorkDBHelper.WORK_ITEM_NAME))); 
				info.setClassify_cd(mCursor.getString(mCursor.getColumnIndex(WorkDBHelper.WORK_CLASSIFY_CD))); 
			}
			mCursor.close();
		}
		
		return info;
	}
}
