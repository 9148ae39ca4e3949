/*
 * Stores three role id strings (doctor, patient and visitors) in a private preferences file named
 * "medicine_db". Each getter returns null when its key was never set.
 */
package com.raldenex.uitils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefenceDb {

	private Context mContext;

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	public SharedPrefenceDb(Context context) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences("medicine_db", Context.MODE_PRIVATE);
	}

	public String getDoctorRoleid() {
		return mPreferences.getString("doctor", null);
	}

	public void setDoctorRoleid(String doctor) {
		// A fresh editor is taken for each write, and commit saves it synchronously.
		mEditor = mPreferences.edit();
		mEditor.putString("doctor", doctor);
		mEditor.commit();
	}
	public String getPatientRoleid() {
		return mPreferences.getString("patient", null);
	}

	public void setPatientRoleid(String patient) {
		mEditor = mPreferences.edit();
		mEditor.putString("patient", patient);
		mEditor.commit();
	}

	public String getVisitorsRoleid() {
		return mPreferences.getString("visitors", null);
	}

	/**
	 * Picks the stored value by role name. Any other name returns null, and a null roleid throws
	 * NullPointerException on equals.
	 */
	public String getRoleid(String roleid) {
		String doctor = null;
		if(roleid.equals("doctor")) {
			doctor = mPreferences.getString("doctor", null);
		} else if (roleid.equals("patient")) {
			doctor = mPreferences.getString("patient", null);
		} else if (roleid.equals("visitors")) {
			doctor = mPreferences.getString("visitors", null);
		}
		return doctor;
	}

	public void setVisitorsRoleid(String visitors) {
		mEditor = mPreferences.edit();
		mEditor.putString("visitors", visitors);
		mEditor.commit();
	}
}
