/*
 * Names the hospital table and its seven text columns, builds the CREATE statement once at class
 * load, and runs it when the database file is first created. HospitalDB uses these constants as
 * its column keys.
 */
package com.raldenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HospitalDBHelper extends SQLiteOpenHelper {

	// 表1 医院信息表

	public static final String HOSPITAL_INFO_TABLE = "hospital_info_table";

	public static final String HOSPITAL_ID = "id";

	public static final String HOSPITAL_NAME = "name";

	public static final String HOSPITAL_ADDRESS = "address";

	public static final String HOSPITAL_ZIP = "zip";

	public static final String HOSPITAL_PHOTOID = "photoId";

	public static final String HOSPITAL_INTRODUCTION = "introduction";

	public static final String HOSPITAL_SWITCHBOARD = "switchboard";

	/**
	 * The static block below fills this buffer at class load, before any helper exists; onCreate
	 * only reads it.
	 */
	public static final StringBuffer HOSPITAL_SB = new StringBuffer();

	public HospitalDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(HOSPITAL_SB.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change removes the table with all its rows before onCreate rebuilds it
		// empty.
		db.execSQL("DROP TABLE " + HOSPITAL_INFO_TABLE + ";");

		onCreate(db);
	}

	// 数据库创建SQL
	static {
		HOSPITAL_SB.append("CREATE TABLE IF NOT EXISTS ")
			.append(HOSPITAL_INFO_TABLE).append(" (")
				.append("_id").append(" integer primary key autoincrement,")
				.append(HOSPITAL_ID).append(" text,")
				.append(HOSPITAL_NAME).append(" text,")
				.append(HOSPITAL_ADDRESS).append(" text,")
				.append(HOSPITAL_ZIP).append(" text,")
				.append(HOSPITAL_PHOTOID).append(" text,")
				.append(HOSPITAL_INTRODUCTION).append(" text,")
				.append(HOSPITAL_SWITCHBOARD).append(" text")
				.append(");");
	}

}
