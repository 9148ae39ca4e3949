/*
 * Defines the name and columns of the one doctor table and builds its CREATE statement once, when
 * the class loads. SQLiteOpenHelper runs that statement when the database file is first created.
 * DoctorInfoDB uses these constants as the keys for every insert and query, so renaming a column
 * here changes both the schema and the code that reads and writes it. A version change drops the
 * table with all its rows and recreates it from the same statement.
 */
package com.raldenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DoctorDBHelper extends SQLiteOpenHelper {

	// 表1 医生信息表
	public static final String DOCTORINFO_TABLE = "doctorinfo_table";

	public static final String DOC_UID = "uid";

	public static final String DOC_NAME = "name";
	
	public static final String DOC_ALIAS = "alias";
	
	public static final String DOC_SEX = "sex";
	
	public static final String DOC_HOSPITALID= "hospitalId";
	public static final String DOC_HOSPITALNAME = "hospitalName";
	
	public static final String DOC_PHOTOPATH = "photoPath";
	
	public static final String DOC_NATIVEPLACECD = "nativePlaceCd";
	
	public static final String DOC_NATION = "nation";
	
	public static final String DOC_ADDRESS = "address";
	
	public static final String DOC_MARRIAGE = "marriage";
	
	public static final String DOC_BEGINWORK = "beginwork";
	
	public static final String DOC_TELEPHONE = "telephone";
	
	public static final String DOC_MOBILE = "mobile";
	
	public static final String DOC_MAIL = "mail";
	
	public static final String DOC_QQCD = "qqCd";
	
	public static final String DOC_JOBTITLE = "jobTitle";
	
	public static final String DOC_JOBTITLENAME = "jobTitleName";
	
	public static final String DOC_EDUCATION = "education";
	
	/**
	 * These two columns hold a list as comma-joined text. DoctorInfoDB writes each item followed
	 * by a comma and splits on commas when reading, and items pair up by position across the two
	 * columns.
	 */
	public static final String DOC_SKILLEDS_IDS = "skilleds_ids";
	
	public static final String DOC_SKILLEDS_NAMES = "skilleds_names";
	
	public static final String DOC_PERSONALNOTE = "personalNote";
	
	public static final String DOC_PERSONALACHIEVEMENT = "personalAchievement";
	
	/**
	 * The three office columns are filled in one pass, so the id, number and name of one office
	 * sit at the same position in each.
	 */
	public static final String DOC_OFFICE_IDS = "office_ids";
	
	public static final String DOC_OFFICENOS = "officeNos";
	
	public static final String DOC_OFFICENAMES = "officeNames";
	
	/**
	 * Credential and profile files follow the same pattern as skills: an id column and a path
	 * column kept aligned by position.
	 */
	public static final String DOC_CREDFILE_IDS = "credFile_ids";
	
	public static final String DOC_CREDFILE_PATHS = "credFile_paths";
	
	public static final String DOC_PROFILE_IDS = "proFile_ids";
	
	public static final String DOC_PROFILE_PATHS = "proFile_paths";
	
	/**
	 * The static block below fills this buffer. Java runs static initializers in textual order, so
	 * the buffer already exists when the block appends to it, and onCreate only reads the finished
	 * text.
	 */
	public static final StringBuffer DOCTORINFO_SB = new StringBuffer();
	
	public DoctorDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The helper calls this only when the database file has no schema yet, and IF NOT EXISTS
		// makes a repeat run change nothing.
		db.execSQL(DOCTORINFO_SB.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is lost here, because the table is rebuilt empty by the onCreate call
		// that follows.
		db.execSQL("DROP TABLE " + DOCTORINFO_TABLE + ";");

		onCreate(db);
	}

	// 数据库创建SQL
	static {
		// The insert code never sets the _id column; SQLite assigns it. Every other column is
		// text, including the comma-joined list columns.
		DOCTORINFO_SB.append("CREATE TABLE IF NOT EXISTS ")
		.append(DOCTORINFO_TABLE).append(" (")
		
				.append("_id").append(" integer primary key autoincrement,")

				.append(DOC_UID).append(" text,")

				.append(DOC_NAME).append(" text,")
				.append(DOC_ALIAS).append(" text,")
				.append(DOC_SEX).append(" text,")
				.append(DOC_HOSPITALID).append(" text,")
				.append(DOC_HOSPITALNAME).append(" text,")
				.append(DOC_PHOTOPATH).append(" text,")
				.append(DOC_NATIVEPLACECD).append(" text,")
				.append(DOC_NATION).append(" text,")
				.append(DOC_ADDRESS).append(" text,")
				.append(DOC_MARRIAGE).append(" text,")
				.append(DOC_BEGINWORK).append(" text,")
				.append(DOC_TELEPHONE).append(" text,")
				.append(DOC_MOBILE).append(" text,")
				.append(DOC_MAIL).append(" text,")
				.append(DOC_QQCD).append(" text,")
				.append(DOC_JOBTITLE).append(" text,")
				.append(DOC_JOBTITLENAME).append(" text,")
				.append(DOC_EDUCATION).append(" text,")
				.append(DOC_SKILLEDS_IDS).append(" text,")
				.append(DOC_SKILLEDS_NAMES).append(" text,")
				.append(DOC_PERSONALNOTE).append(" text,")
				.append(DOC_PERSONALACHIEVEMENT).append(" text,")
				.append(DOC_OFFICE_IDS).append(" text,")
				.append(DOC_OFFICENOS).append(" text,")
				.append(DOC_OFFICENAMES).append(" text,")
				.append(DOC_CREDFILE_IDS).append(" text,")
				.append(DOC_CREDFILE_PATHS).append(" text,")
				.append(DOC_PROFILE_IDS).append(" text,")
				.append(DOC_PROFILE_PATHS).append(" text")
				.append(");");
	}

}
