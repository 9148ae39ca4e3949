/*
 * Names the work-item table and its columns, and builds the table the first time the database is
 * opened.
 */
package com.raldenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class WorkDBHelper extends SQLiteOpenHelper {
	public static final String WORK_INFO_TABLE = "work_info_table";
	public static final String WORK_ID = "id";
	public static final String WORK_ITEM_CD = "item_cd";
	public static final String WORK_ITEM_NAME = "item_name";
	public static final String WORK_CLASSIFY_CD = "classify_cd";
	/**
	 * Assembled once at class load: an autoincrement _id primary key followed by id, item_cd,
	 * item_name and classify_cd, all text.
	 */
	public static final StringBuffer WORKINFO_SB = new StringBuffer();
	static{
		WORKINFO_SB.append("CREATE TABLE IF NOT EXISTS ").append(WORK_INFO_TABLE).append(" (")
		.append(BaseColumns._ID).append(" integer primary key autoincrement,")
		.append(WORK_ID).append(" text,")
		.append(WORK_ITEM_CD).append(" text,")
		.append(WORK_ITEM_NAME).append(" text,")
		.append(WORK_CLASSIFY_CD).append(" text);");
	}
	/**
	 * WorkDB passes the file name work_info_db and version 1.
	 */
	public WorkDBHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(WORKINFO_SB.toString());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every stored row: the table is dropped and recreated empty.
		db.execSQL("DROP TABLE work_info_table;");
		onCreate(db);
	}
}
