/*
 * Records finished downloads in the download table of downloaded.db, either as a term and unit
 * pair or as a single string in the temp02 column. Each insert first checks for an existing row
 * and returns 200 instead of adding a duplicate; otherwise it returns the new row id, or -1 on
 * failure.
 */
package com.renvonor.zeroenglish.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 下载数据库操作
 */
public class DataDownloadHelper {
	private Context mContext = null;
	public SQLiteDatabase mSQLiteDatabase = null;

	public void openDownload(Context context) throws SQLException {
		try {
			// Errors are swallowed, leaving mSQLiteDatabase null; the term and unit methods then
			// return -1 or false rather than throwing.
			mSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.DB_DIR_PATH + "/downloaded.db", null, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		try {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
			}
		} catch (Exception e) {
			mSQLiteDatabase = null;
		}
	}

	/**
	 * 插入  某一个文件
	 * @param term
	 * @param unit
	 * @return
	 */
	public long insertDownloadData(int term, int unit) {
		try {
			if (mSQLiteDatabase == null)
				return -1;
			if (wordHaveInDownload(term, unit)) {
				return 200;
			}
			ContentValues contentValues = new ContentValues();
			contentValues.put("term", term);
			contentValues.put("unit", unit);
			return mSQLiteDatabase.insert("download", "_id", contentValues);
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * from download
	 * @param term
	 * @param unit
	 * @return
	 */
	public boolean wordHaveInDownload(int term, int unit) {
		try {
			if (mSQLiteDatabase == null)
				return false;
			// term and unit are ints concatenated into the SQL, and limit 1 stops at the first
			// match since only existence matters.
			String sqlString = "select * from download where term=" + term + " and unit=" + unit + " limit 1";
			Cursor cursor = mSQLiteDatabase.rawQuery(sqlString, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return false;
			} else {
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}



	public long insertDownloadData(String string) {
		try {
			if (wordHaveInDownload(string)) {
				return 200;
			}
			ContentValues contentValues = new ContentValues();
			contentValues.put("temp02", string);
			return mSQLiteDatabase.insert("download", "_id", contentValues);
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Unlike the term and unit lookup this has no null-database check; the resulting exception is
	 * caught and reported as false, after which insertDownloadData(String) tries the insert, fails
	 * and returns -1.
	 */
	public boolean wordHaveInDownload(String string) {
		try {
			String sqlString = "select * from download where temp02=? limit 1";
			Cursor cursor = mSQLiteDatabase.rawQuery(sqlString, new String[] { String.valueOf(string) });
			if (cursor.getCount() == 0) {
				cursor.close();
				return false;
			} else {
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

}
