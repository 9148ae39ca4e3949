/*
 * Keeps one process-wide access point to the doctor table. Saving a DoctorInfoBase writes one row
 * and turns each of its lists into comma-joined text columns; reading rebuilds a DoctorInfoBase by
 * splitting those columns back into parallel arrays. The arrays live in instance fields shared by
 * every read, so the read loop resets them at the start of each row. Add and get open a writable
 * database on demand, while isOpen, close and clearDoctorInfo use db as it stands.
 */
package com.raldenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.raldenex.bean.CredFiles;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.Officesinfo;
import com.raldenex.bean.ProFiles;
import com.raldenex.bean.Skilled;

import java.util.ArrayList;
import java.util.List;

public class DoctorInfoDB {

	private DoctorDBHelper dochelper;

	private SQLiteDatabase db;

	private String DB_NAME = "doc_info_db";

	/**
	 * Raising this number makes the helper's onUpgrade drop and recreate the table on devices
	 * holding an older file, which loses the stored rows.
	 */
	private int DB_VERSION = 2;

	/**
	 * This field and the eight arrays below hold the split results for the row being read. Each is
	 * set only when its column is non-empty and otherwise stays null for that row after the reset
	 * in getDoctorInfoBase.
	 */
	private String[] skilled_ids;

	private String[] skilled_names;

	private String[] office_ids;

	private String[] office_nos;

	private String[] office_names;

	private String[] cred_ids;

	private String[] cred_paths;

	private String[] pro_ids;

	private String[] pro_paths;

	private static DoctorInfoDB instance = null;

	private DoctorInfoDB(Context context) {

		dochelper = new DoctorDBHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Only the first caller's context reaches the helper; later calls get the same object whatever
	 * context they pass. The lock is taken only while no instance exists yet.
	 */
	public static DoctorInfoDB getInstance(Context context) {
		if (instance == null) {
			synchronized (DoctorInfoDB.class) {
				if (instance == null) {
					instance = new DoctorInfoDB(context);
				}
			}
		}
		return instance;
	}

	/**
	 * This dereferences db without a null check, so open(), addHosInfo or getDoctorInfoBase must
	 * have set it first.
	 */
	public boolean isOpen() {
		return db.isOpen();
	}

	public void open() {

		// getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade
		// when DB_VERSION is higher than the stored version.
		db = dochelper.getWritableDatabase();
	}

	/**
	 * After this, the next addHosInfo or getDoctorInfoBase sees a closed db and reopens it through
	 * the helper.
	 */
	public void close() {
		db.close();
		dochelper.close();
	}

	/**
	 * Each call inserts a new row, and rows from earlier calls stay until clearDoctorInfo deletes
	 * them all.
	 */
	public void addHosInfo(DoctorInfoBase hosinfo) {
		if (null == db || !db.isOpen()) {
			db = dochelper.getWritableDatabase();
		}

		ContentValues values = new ContentValues();
		// TextUtils.isEmpty is true for null and for "", so such fields are left out of the values
		// and their columns are stored as NULL.
		if(!TextUtils.isEmpty(hosinfo.getUid())){
			values.put(DoctorDBHelper.DOC_UID, hosinfo.getUid());
		}
		if(!TextUtils.isEmpty(hosinfo.getName())){
			values.put(DoctorDBHelper.DOC_NAME, hosinfo.getName());
		}
		if(!TextUtils.isEmpty(hosinfo.getAlias())){
			values.put(DoctorDBHelper.DOC_ALIAS, hosinfo.getAlias());
		}
		if(!TextUtils.isEmpty(hosinfo.getSex())){
			values.put(DoctorDBHelper.DOC_SEX, hosinfo.getSex());
		}
		if(!TextUtils.isEmpty(hosinfo.getHospitalId())){
			values.put(DoctorDBHelper.DOC_HOSPITALID, hosinfo.getHospitalId());
		}
		if(!TextUtils.isEmpty(hosinfo.getHospitalName())){
			values.put(DoctorDBHelper.DOC_HOSPITALNAME, hosinfo.getHospitalName());
		}
		if(!TextUtils.isEmpty(hosinfo.getHospitalName())){
			values.put(DoctorDBHelper.DOC_HOSPITALNAME, hosinfo.getHospitalName());
		}
		if(!TextUtils.isEmpty(hosinfo.getPhotoPath())){
			values.put(DoctorDBHelper.DOC_PHOTOPATH, hosinfo.getPhotoPath());
		}
		if(!TextUtils.isEmpty(hosinfo.getNativePlaceCd())){
			values.put(DoctorDBHelper.DOC_NATIVEPLACECD, hosinfo.getNativePlaceCd());
		}
		
		if(!TextUtils.isEmpty(hosinfo.getNation())){
			values.put(DoctorDBHelper.DOC_NATION, hosinfo.getNation());
		}
		if(!TextUtils.isEmpty(hosinfo.getAddress())){
			values.put(DoctorDBHelper.DOC_ADDRESS, hosinfo.getAddress());
		}
		if(!TextUtils.isEmpty(hosinfo.getMarriage())){
			values.put(DoctorDBHelper.DOC_MARRIAGE, hosinfo.getMarriage());
		}
		if(!TextUtils.isEmpty(hosinfo.getBeginwork())){
			values.put(DoctorDBHelper.DOC_BEGINWORK, hosinfo.getBeginwork());
		}
		if(!TextUtils.isEmpty(hosinfo.getTelephone())){
			values.put(DoctorDBHelper.DOC_TELEPHONE, hosinfo.getTelephone());
		}
		if(!TextUtils.isEmpty(hosinfo.getMobile())){
			values.put(DoctorDBHelper.DOC_MOBILE, hosinfo.getMobile());
		}
		if(!TextUtils.isEmpty(hosinfo.getMail())){
			values.put(DoctorDBHelper.DOC_MAIL, hosinfo.getMail());
		}
		if(!TextUtils.isEmpty(hosinfo.getQqCd())){
			values.put(DoctorDBHelper.DOC_QQCD, hosinfo.getQqCd());
		}
		if(!TextUtils.isEmpty(hosinfo.getJobTitle())){
			values.put(DoctorDBHelper.DOC_JOBTITLE, hosinfo.getJobTitle());
		}
		if(!TextUtils.isEmpty(hosinfo.getJobTitleName())){
			values.put(DoctorDBHelper.DOC_JOBTITLENAME, hosinfo.getJobTitleName());
		}
		if(!TextUtils.isEmpty(hosinfo.getEducation())){
			values.put(DoctorDBHelper.DOC_EDUCATION, hosinfo.getEducation());
		}
		// Each item is written as its text followed by a comma, so skills with ids 3 and 7 give
		// "3,7,". Names are appended in the same loop, which keeps them aligned with the ids. A
		// null or empty list writes neither column.
		List<Skilled> skillList=hosinfo.getSkilleds();
		StringBuffer skillp_ids=new StringBuffer();
		StringBuffer skilp_names=new StringBuffer();
		if(skillList!=null){
			if(skillList.size()>0){
				for(int i=0;i<skillList.size();i++){
					skillp_ids.append(skillList.get(i).getId()+",");
					skilp_names.append(skillList.get(i).getName()+",");
				}
				values.put(DoctorDBHelper.DOC_SKILLEDS_IDS, skillp_ids.toString());
				values.put(DoctorDBHelper.DOC_SKILLEDS_NAMES, skilp_names.toString());
			}
		}
		if(!TextUtils.isEmpty(hosinfo.getPersonalNote())){
			values.put(DoctorDBHelper.DOC_PERSONALNOTE, hosinfo.getPersonalNote());
		}
		if(!TextUtils.isEmpty(hosinfo.getPersonalAchievement())){
			values.put(DoctorDBHelper.DOC_PERSONALACHIEVEMENT, hosinfo.getPersonalAchievement());
		}
		
		// Offices are written the same way, one comma-terminated entry per office in each of the
		// three buffers.
		List<Officesinfo> offices=hosinfo.getOffices();
		if(offices!=null){
			if(offices.size()>0){
				StringBuffer offids=new StringBuffer();
				StringBuffer offnos=new StringBuffer();
				StringBuffer offnames=new StringBuffer();
				for(int i=0;i<offices.size();i++){
					offids.append(offices.get(i).getId()+",");
					offnos.append(offices.get(i).getOfficeNo()+",");
					offnames.append(offices.get(i).getOfficeName()+",");
				}
				values.put(DoctorDBHelper.DOC_OFFICE_IDS, offids.toString());
				values.put(DoctorDBHelper.DOC_OFFICENOS, offnos.toString());
				values.put(DoctorDBHelper.DOC_OFFICENAMES, offnames.toString());
			}
		}
		
		// Credential and profile files are written the same way: an id buffer and a path buffer
		// filled in one loop.
		List<CredFiles> credFiles=hosinfo.getCredFiles();
		if(credFiles!=null){
			if(credFiles.size()>0){
				StringBuffer creids=new StringBuffer();
				StringBuffer crepaths=new StringBuffer();
				for(int j=0;j<credFiles.size();j++){
					creids.append(credFiles.get(j).getId()+",");
					crepaths.append(credFiles.get(j).getPath()+",");
				}
				values.put(DoctorDBHelper.DOC_CREDFILE_IDS, creids.toString());
				values.put(DoctorDBHelper.DOC_CREDFILE_PATHS, crepaths.toString());
				
			}
		}
		
		List<ProFiles> proFiles=hosinfo.getProFiles();
		if(proFiles!=null){
			if(proFiles.size()>0){
				StringBuffer proids=new StringBuffer();
				StringBuffer propaths=new StringBuffer();
				for(int k=0;k<proFiles.size();k++){
					proids.append(proFiles.get(k).getId()+",");
					propaths.append(proFiles.get(k).getPath()+",");
				}
				values.put(DoctorDBHelper.DOC_PROFILE_IDS, proids.toString());
				values.put(DoctorDBHelper.DOC_PROFILE_PATHS, propaths.toString());
			}
		}
		if (values != null)
			db.insert(DoctorDBHelper.DOCTORINFO_TABLE, null, values);
	}

	/**
	 * Reads every row into one DoctorInfoBase that is reused across rows, so each later row
	 * overwrites the plain fields set by the row before it. The returned object reflects the last
	 * row. With an empty table the caller gets a newly constructed DoctorInfoBase with no setter
	 * called, not null.
	 */
	public DoctorInfoBase getDoctorInfoBase() {
		DoctorInfoBase dochosinfo = null;

		if (null == db || !db.isOpen())
			db = dochelper.getWritableDatabase();
		Cursor mCursor = db.query(DoctorDBHelper.DOCTORINFO_TABLE, null, null,
				null, null, null, null);
		if (mCursor != null) {
			dochosinfo = new DoctorInfoBase();
			while (mCursor.moveToNext()) {
				// Each row starts with no lists of its own, not the lists of the previous read.
				skilled_ids = skilled_names = office_ids = office_nos = office_names = null;
				cred_ids = cred_paths = pro_ids = pro_paths = null;
				dochosinfo.setUid(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_UID)));
				dochosinfo.setName(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_NAME)));
				dochosinfo.setAlias(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_ALIAS)));
				dochosinfo.setSex(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_SEX)));
				dochosinfo.setHospitalId(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_HOSPITALID)));
				dochosinfo.setHospitalName(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_HOSPITALNAME)));
				dochosinfo.setPhotoPath(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PHOTOPATH)));
				dochosinfo.setNativePlaceCd(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_NATIVEPLACECD)));
				dochosinfo.setNation(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_NATION)));
				dochosinfo.setAddress(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_ADDRESS)));
				dochosinfo.setMarriage(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_MARRIAGE)));
				dochosinfo.setBeginwork(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_BEGINWORK)));
				dochosinfo.setTelephone(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_TELEPHONE)));
				dochosinfo.setMobile(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_MOBILE)));
				dochosinfo.setMail(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_MAIL)));
				dochosinfo.setQqCd(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_QQCD)));
				dochosinfo.setJobTitle(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_JOBTITLE)));
				dochosinfo.setJobTitleName(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_JOBTITLENAME)));
				dochosinfo.setEducation(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_EDUCATION)));
				// The check skips NULL and empty columns and leaves the array null for this row.
				// String.split drops trailing empty strings, so the stored "3,7," yields ["3","7"]
				// with no empty last item.
				if (!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_SKILLEDS_IDS))))
					skilled_ids = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_SKILLEDS_IDS)).split(",");
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_SKILLEDS_NAMES))))
					skilled_names = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_SKILLEDS_NAMES)).split(",");
				List<Skilled> skillList = new ArrayList<Skilled>();
				// The loop counts over the ids and reads the names at the same index. The skill
				// list is set only when both columns were present; otherwise the object keeps any
				// skill list an earlier row set.
				if(skilled_ids!=null&&skilled_names!=null){
					for(int s1=0;s1<skilled_ids.length;s1++){
						Skilled s=new Skilled();
						s.setId(skilled_ids[s1]);
						s.setName(skilled_names[s1]);
						skillList.add(s);
					}
					dochosinfo.setSkilleds(skillList);
				}
				// The note and achievement are set only when non-empty, so an empty value in a
				// later row does not clear an earlier row's text.
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PERSONALNOTE))))
					dochosinfo.setPersonalNote(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PERSONALNOTE)));
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PERSONALACHIEVEMENT))))
					dochosinfo.setPersonalAchievement(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PERSONALACHIEVEMENT)));
				
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_OFFICE_IDS))))
					office_ids = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_OFFICE_IDS)).split(",");
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_OFFICENOS))))
					office_nos = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_OFFICENOS)).split(",");
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_OFFICENAMES))))
					office_names = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_OFFICENAMES)).split(",");
				List<Officesinfo> officesinfos=new ArrayList<Officesinfo>();
				// The loop counts over the names array and reads ids and numbers at the same
				// index, which relies on addHosInfo having written the three columns together.
				// Unlike skills, the office list is always set, and it is empty when any of the
				// three columns is missing.
				if(office_ids!=null&&office_nos!=null&&office_names!=null){
					for(int o=0;o<office_names.length;o++){
						Officesinfo off=new Officesinfo();
						off.setId(office_ids[o]);
						off.setOfficeNo(office_nos[o]);
						off.setOfficeName(office_names[o]);
						officesinfos.add(off);
					}
				}
				dochosinfo.setOffices(officesinfos);
				
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_CREDFILE_IDS))))
					cred_ids = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_CREDFILE_IDS)).split(",");
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_CREDFILE_PATHS))))
					cred_paths = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_CREDFILE_PATHS)).split(",");
				List<CredFiles> credFiles=new ArrayList<CredFiles>();
				// Credential files pair ids with paths by index and loop over the paths array.
				// Profile files below work the same way, and both lists are always set, even when
				// empty.
				if(cred_ids!=null&&cred_paths!=null){
					for(int c=0;c<cred_paths.length;c++){
						CredFiles cf=new CredFiles();
						cf.setId(cred_ids[c]);
						cf.setPath(cred_paths[c]);
						credFiles.add(cf);
					}
				}
				dochosinfo.setCredFiles(credFiles);
				
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PROFILE_IDS))))
					pro_ids = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PROFILE_IDS)).split(",");
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PROFILE_PATHS))))
					pro_paths = mCursor.getString(mCursor.getColumnIndex(DoctorDBHelper.DOC_PROFILE_PATHS)).split(",");
				List<ProFiles> proFiles=new ArrayList<ProFiles>();
				if(pro_ids!=null&&pro_paths!=null){
					for(int p=0;p<pro_paths.length;p++){
						ProFiles pro=new ProFiles();
						pro.setId(pro_ids[p]);
						pro.setPath(pro_paths[p]);
						proFiles.add(pro);
					}
				}
				dochosinfo.setProFiles(proFiles);
			}
			
			// The cursor is closed only after the loop has run over every row.
			mCursor.close();
		}

		return dochosinfo;

	}

	/**
	 * This deletes every row but keeps the table. It uses db as it stands, so the database must
	 * already be open.
	 */
	public void clearDoctorInfo() {
		String sql = "DELETE FROM " + DoctorDBHelper.DOCTORINFO_TABLE + ";";
		
		db.execSQL(sql);
	}

}
