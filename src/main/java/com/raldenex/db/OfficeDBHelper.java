/*
 * Defines the office table's name and columns and creates the table when SQLiteOpenHelper first
 * opens the database file.
 */
package com.raldenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class OfficeDBHelper extends SQLiteOpenHelper {

	public OfficeDBHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public static final String OFFICE_INFO_TABLE = "office_info_table";
	public static final String OFFICE_ID = "id";
	public static final String OFFICE_NO = "office_no";
	public static final String OFFICE_NAME = "officeName";
	public static final String PARENTID = "parentId";
	public static final String ORDER_NUM = "orderNum";
	
	/**
	 * Built once when the class loads: an autoincrement _id key plus five text columns, giving
	 * CREATE TABLE IF NOT EXISTS office_info_table (_id integer primary key autoincrement, id
	 * text, office_no text, ...).
	 */
	public static final StringBuffer OFFICE_SB = new StringBuffer();
	static{
		OFFICE_SB.append("CREATE TABLE IF NOT EXISTS ").append(OFFICE_INFO_TABLE).append(" (")
		.append(BaseColumns._ID).append(" integer primary key autoincrement,")
		.append(OFFICE_ID).append(" text,")
		.append(OFFICE_NO).append(" text,")
		.append(OFFICE_NAME).append(" text,")
		.append(PARENTID).append(" text,")
		.append(ORDER_NUM).append(" text);");
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(OFFICE_SB.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and all its rows, then rebuilds the empty schema
		// through onCreate.
		db.execSQL("DROP TABLE office_info_table;");
		onCreate(db);

	}

}
