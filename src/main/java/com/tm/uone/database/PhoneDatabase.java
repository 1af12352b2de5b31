/*
 * Looks up phone numbers in a prebuilt SQLite file that ships as the raw resource mobile.
 * openDatabase copies that resource into the app's databases directory on first use and opens it,
 * caching the handle in a field that the existence checks and close share. openDatabase must be
 * called before existsPhone or existsPhoneNumber. Until then the checks hit a null handle, the
 * exception is caught and they return false.
 */
package com.tm.uone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tm.uone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhoneDatabase {
	public static final String TABLE_NAME = "Dm_Mobile";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";
	public static final String COLUMN_REGION_CODE = "region_code";
	public static final String COLUMN_ISP_CODE = "isp_code";
	public String DB_NAME = "mobile.db";
	public String appDirName = com.tm.uone.BrowserApp.getAppPackage();
	/**
	 * Environment.getDataDirectory() is normally /data, so this normally resolves to
	 * /data/data/<package>/databases.
	 */
	public String dbDirPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + appDirName
			+ "/databases";
	public static PhoneDatabase instance;
	private SQLiteDatabase database;
	
	public static PhoneDatabase getInstance(){
		if(instance == null){
			synchronized (PhoneDatabase.class) {
				if(instance == null){
					instance = new PhoneDatabase();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns the opened database, or null if copying or opening fails. mkdir creates only the
	 * last directory level, not any missing parents.
	 */
	public SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			String dbfile = dbDirPath + "/" + DB_NAME;
			File dbDir = new File(dbDirPath);
			if (!dbDir.exists()) {
				dbDir.mkdir();
			}
			// The resource is copied to a .tmp file first and renamed only after the copy
			// finishes. An interrupted copy therefore never leaves a partial file at the final
			// path, where the next call would take it as already present.
			if (!(new File(dbfile).exists())) {
				is = context.getResources().openRawResource(R.raw.mobile);
				File tmpFile = new File(dbfile + ".tmp");
				fos = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				if (!tmpFile.renameTo(new File(dbfile))) {
					throw new IOException("Could not move " + tmpFile + " to " + dbfile);
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			db = database;
			return db;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// These closes repeat the ones inside the try so that the streams are also closed when
			// the copy fails partway; closing an already closed stream does nothing.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException exc) {

			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException exc) {

			}
		}
		return db;
	}
	
	/**
	 * 数据库是否已打开
	 */
	public boolean isOpen(){
		return database != null ? database.isOpen() : false;
	}
	
	/**
	 * 关闭数据库
	 */
	public synchronized void close(){
		if(database != null){
			database.close();
		}
	}
	
	/**
	 * 号码是否存在
	 */
	public boolean existsPhone(String mobile,String provinceCode,String cityCode){
		return queryExists(TABLE_NAME,COLUMN_PHONE_NUMBER,mobile,COLUMN_REGION_CODE,provinceCode,COLUMN_ISP_CODE,cityCode);
	}
	
	/**
	 * 号码是否存在
	 */
	public boolean existsPhoneNumber(String mobile){
		return queryExistsByColumn(TABLE_NAME,COLUMN_PHONE_NUMBER,mobile);
	}
	
	private boolean queryExists(String tableName,String column1,String value1,String column2,String value2,String column3,String value3){
		Cursor cursor = null;
		try{
			cursor = database.query(true, tableName, null, column1+"= ? and "+column2+" = ? and "+column3+" = ?", new String[]{value1,value2,value3}, null, null, null, null);
			boolean result = (cursor != null && cursor.getCount() > 0);
			return result;
		}catch(Exception e){
			return false;
		}finally{
			if(cursor != null)	cursor.close();
		}
	}
	
	private boolean queryExistsByColumn(String tableName,String column,String value){
		Cursor cursor = null;
		try{
			cursor = database.query(tableName, null, column+" = ?", new String[]{value}, null, null, null);
			boolean result = (cursor != null && cursor.getCount() > 0);
			return result;
		}catch(Exception e){
			return false;
		}finally{
			if(cursor != null)	cursor.close();
		}
	}
}
