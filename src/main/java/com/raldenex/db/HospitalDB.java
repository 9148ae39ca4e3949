/*
 * Gives one shared access point to the hospital table. The two add methods each insert a row
 * holding the seven fields of a Hospital_info, and the two getters look rows up by name or by id
 * and copy the columns back into a Hospital_info. Every method that reads or writes rows first
 * opens the database through the helper when db is null or closed, so calling open() first is not
 * required for them.
 */
package com.raldenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldenex.bean.Hospital_info;

public class HospitalDB {
	private HospitalDBHelper mhoshelper;

	/**
	 * This field is public and stays null until open() or one of the row methods sets it.
	 */
	public SQLiteDatabase db;

	private String DB_NAME = "hos_info_db";

	private int DB_VERSION = 1;

	private static HospitalDB instance = null;

	private HospitalDB(Context context) {

		mhoshelper = new HospitalDBHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Only the first caller's context is passed to the helper; every later call returns that same
	 * object.
	 */
	public static HospitalDB getInstance(Context context) {
		if (instance == null) {
			synchronized (HospitalDB.class) {
				if (instance == null) {
					instance = new HospitalDB(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The null check lets this be called before anything has opened the database.
	 */
	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	public void open() {
		db = mhoshelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		mhoshelper.close();
	}

	/**
	 * Every field is put even when it is null, which stores NULL. No existing row is checked, so
	 * repeated calls for the same hospital add further rows.
	 */
	public void addHosInfo(Hospital_info hosinfo) {
		if (null == db || !db.isOpen())
			db = mhoshelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(HospitalDBHelper.HOSPITAL_ID, hosinfo.getId());

		values.put(HospitalDBHelper.HOSPITAL_NAME, hosinfo.getName());

		values.put(HospitalDBHelper.HOSPITAL_ADDRESS, hosinfo.getAddress());

		values.put(HospitalDBHelper.HOSPITAL_ZIP, hosinfo.getZip());

		values.put(HospitalDBHelper.HOSPITAL_PHOTOID, hosinfo.getPhotoId());

		values.put(HospitalDBHelper.HOSPITAL_INTRODUCTION,
				hosinfo.getIntroduction());

		values.put(HospitalDBHelper.HOSPITAL_SWITCHBOARD,
				hosinfo.getSwitchboard());

		db.insert(HospitalDBHelper.HOSPITAL_INFO_TABLE, null, values);

	}

	/**
	 * Matches on the name column with a bound argument, so the name needs no quoting. A new
	 * Hospital_info is returned even when nothing matches, and when several rows match, each
	 * overwrites the previous one, so the last row's values are returned.
	 */
	public Hospital_info getHospital_info(String hosPital) {
		Hospital_info hosinfo = null;

		if (null == db || !db.isOpen())
			db = mhoshelper.getWritableDatabase();
		String query_HOS_INFO = HospitalDBHelper.HOSPITAL_NAME + "=?";

		Cursor mCursor = db.query(HospitalDBHelper.HOSPITAL_INFO_TABLE, null,
				query_HOS_INFO, new String[] { hosPital }, null, null, null);

		if (mCursor != null) {
			hosinfo = new Hospital_info();
			while (mCursor.moveToNext()) {
				hosinfo.setId(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_ID)));

				hosinfo.setName(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_NAME)));

				hosinfo.setAddress(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_ADDRESS)));

				hosinfo.setZip(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_ZIP)));

				hosinfo.setPhotoId(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_PHOTOID)));

				hosinfo.setIntroduction(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_INTRODUCTION)));

				hosinfo.setSwitchboard(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_SWITCHBOARD)));

			}
			mCursor.close();
		}

		return hosinfo;

	}

	/**
	 * Writes the same seven columns as addHosInfo and follows the same rules on null fields and
	 * repeated rows.
	 */
	public void addHosInfo_new(Hospital_info hosinfo) {
		if (null == db || !db.isOpen())
			db = mhoshelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(HospitalDBHelper.HOSPITAL_ID, hosinfo.getId());

		values.put(HospitalDBHelper.HOSPITAL_NAME, hosinfo.getName());

		values.put(HospitalDBHelper.HOSPITAL_ADDRESS, hosinfo.getAddress());

		values.put(HospitalDBHelper.HOSPITAL_ZIP, hosinfo.getZip());

		values.put(HospitalDBHelper.HOSPITAL_PHOTOID, hosinfo.getPhotoId());

		values.put(HospitalDBHelper.HOSPITAL_INTRODUCTION,
				hosinfo.getIntroduction());

		values.put(HospitalDBHelper.HOSPITAL_SWITCHBOARD,
				hosinfo.getSwitchboard());

		db.insert(HospitalDBHelper.HOSPITAL_INFO_TABLE, null, values);

	}

	/**
	 * Looks up by the id column with a bound argument. As with the name lookup, a non-matching id
	 * returns an object with no setter called, and among several matches the last row wins.
	 */
	public Hospital_info getHospital_detail_info(String hosPital_id) {
		Hospital_info hosinfo = null;

		if (null == db || !db.isOpen())
			db = mhoshelper.getWritableDatabase();
		String query_HOS_INFO = HospitalDBHelper.HOSPITAL_ID + "=?";

		Cursor mCursor = db.query(HospitalDBHelper.HOSPITAL_INFO_TABLE, null,
				query_HOS_INFO, new String[] { hosPital_id }, null, null, null);

		if (mCursor != null) {
			hosinfo = new Hospital_info();
			while (mCursor.moveToNext()) {
				hosinfo.setId(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_ID)));

				hosinfo.setName(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_NAME)));

				hosinfo.setAddress(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_ADDRESS)));

				hosinfo.setZip(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_ZIP)));

				hosinfo.setPhotoId(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_PHOTOID)));

				hosinfo.setIntroduction(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_INTRODUCTION)));

				hosinfo.setSwitchboard(mCursor.getString(mCursor
						.getColumnIndex(HospitalDBHelper.HOSPITAL_SWITCHBOARD)));

			}
			mCursor.close();
		}

		return hosinfo;

	}
}
