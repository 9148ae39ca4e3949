/*
 * Defines the SQLite schema for a single table of disease records and creates it when the database
 * is first built. On any version change it drops the table and creates it again, so all stored
 * rows are lost. Callers supply the database name and version, as DeaselDB does.
 */
package com.raldenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DeaseDBHelper extends SQLiteOpenHelper {
	
	
	public static final String DEASE_INFO_TABLE="dease_info_table";
	public static final String DEASE_ID="id";
	public static final String DEASE_NAME="name";
	public static final String DEASE_DESCRIPTION="description";
	public static final String DEASE_ICON="icon";
	public static final String DEASE_CATEGORYID="categoryId";
	
	/**
	 * Built once in the static block. Besides the autoincrement _ID key there is a separate text
	 * id column, and all five data columns are unconstrained text, so duplicate ids or names are
	 * accepted.
	 */
	public static final StringBuffer DEASEINFO_SB = new StringBuffer();
	static {
		DEASEINFO_SB.append("CREATE TABLE IF NOT EXISTS ")
				.append(DEASE_INFO_TABLE)
				.append(" (").append(BaseColumns._ID)
				.append(" integer primary key autoincrement,")
				.append(DEASE_ID).append(" text,")
				.append(DEASE_NAME).append(" text,")
				.append(DEASE_DESCRIPTION).append(" text,")
				.append(DEASE_ICON).append(" text,")
				.append(DEASE_CATEGORYID).append(" text")
				.append(");");
	}

	public DeaseDBHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DEASEINFO_SB.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// Runs for any version difference and copies nothing across before the drop.
		db.execSQL("DROP TABLE " + DEASE_INFO_TABLE + ";");
		onCreate(db);
	}

	
}
