/*
 * Stores and reads the user's saved units in the mycollect table of collectdb.db under
 * Constant.DB_DIR_PATH. openCollect must run first, since the other methods use mSQLiteDatabase
 * directly. A saved unit is identified by term, unit and term_add_value. insertCollect and
 * queryAllCollect turn a BookListBean into a row and back, keeping up to two store paths and two
 * top menu entries as separate columns. deleteCollect and queryIsCollect match on that triple.
 */
package com.renvonor.zeroenglish.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvonor.zeroenglish.bean.BookListBean;

import java.util.ArrayList;

/**
 * 收藏数据库操作
 */
public class DataCollectHelper {
	private Context mContext = null;
	public SQLiteDatabase mSQLiteDatabase = null;

	public void openCollect(Context context) throws SQLException {
		try {
			// Flags 0 opens the existing file read-write; a failure is swallowed and leaves
			// mSQLiteDatabase null.
			mSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.DB_DIR_PATH + "/collectdb.db", null, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 插到【我的收藏】表中——插入会整行！
	 */
	public long insertCollect(BookListBean rowbean) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("term", rowbean.getTermIndex());
		contentValues.put("unit", rowbean.getUnitIndex());
		contentValues.put("unitname", rowbean.getUnitName());		
		contentValues.put("term_add_value", rowbean.getTermAddValue());
		// Only the first two entries of each array are kept; the first is required, so an empty
		// array throws, and a single entry leaves the second column null.
		String[] storePathArray = rowbean.getStorePathArray();
		contentValues.put("path01", storePathArray[0]);
		if(storePathArray.length > 1){
			contentValues.put("path02", storePathArray[1]);
		}
		String[] topMenuArray = rowbean.getTopMenuArray();
		contentValues.put("topmenu01", topMenuArray[0]);
		if(topMenuArray.length > 1){
			contentValues.put("topmenu02", topMenuArray[1]);
		}		
		// Returns the new row id, or -1 when SQLite rejects the row; no duplicate check is made
		// here, so the same unit can be saved twice.
		return mSQLiteDatabase.insert("mycollect", "_id", contentValues);
	}
	
	/**
	 * 删除【我的收藏】表中的数据
	 */
	public boolean deleteCollect(BookListBean bookListBean) {
		// True when at least one row matched the triple, so all duplicate rows of a unit are
		// removed together.
		return mSQLiteDatabase.delete("mycollect",
				"term=" + bookListBean.getTermIndex() + " and unit=" 
				+ bookListBean.getUnitIndex() + " and term_add_value=" + bookListBean.getTermAddValue(), null) > 0;
	}
	
	/**
	 * 查询 我的收藏—返回所有项：term_add_value 这个key也是用于配套的课程类型，做一个区别 0：普通配套，
	 * 1：是升级版新概念，2：考研课程
	 * 
	 * @param term_add_value
	 * @return
	 */
	public ArrayList<BookListBean> queryAllCollect(int term_add_value) {
		ArrayList<BookListBean> list = new ArrayList<BookListBean>();
		
		String sqlString = "term_add_value= " + term_add_value;
		Cursor cursor = mSQLiteDatabase.query(true, 
				"mycollect", null, sqlString, // key
				null, // selectionArgs
				null, // groupBy
				null, // having
				null, // orderBy
				null // limit
		);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				return list;
			}
			BookListBean bookListBean;
			if (cursor.moveToFirst()){
				do {
					bookListBean = new BookListBean();
					bookListBean.setTermIndex(cursor.getInt(cursor.getColumnIndex("term")));
					bookListBean.setUnitIndex(cursor.getInt(cursor.getColumnIndex("unit")));
					bookListBean.setUnitName(cursor.getString(cursor.getColumnIndex("unitname")));
					bookListBean.setTermAddValue(cursor.getInt(cursor.getColumnIndex("term_add_value")));
					String temp01 = (cursor.getString(cursor.getColumnIndex("path01")));
					String temp02 = (cursor.getString(cursor.getColumnIndex("path02")));
					String[] storePathArray;
					// A null path02 marks a row saved from a one-entry array, so the bean gets
					// back an array of the same length insertCollect received: store paths {a}
					// come back as {a}, {a, b} as {a, b}.
					if(temp02 == null){
						storePathArray = new String[1];
						storePathArray[0] = temp01;
					}else{
						storePathArray = new String[2];
						storePathArray[0] = temp01;
						storePathArray[1] = temp02;
					}
					temp01 = (cursor.getString(cursor.getColumnIndex("topmenu01")));
					temp02 = (cursor.getString(cursor.getColumnIndex("topmenu02")));
					
					String[] topMenuArray;
					if(temp02 == null){
						topMenuArray = new String[1];
						topMenuArray[0] = temp01;
					}else{
						topMenuArray = new String[2];
						topMenuArray[0] = temp01;
						topMenuArray[1] = temp02;
					}
					bookListBean.setStorePathArray(storePathArray);
					bookListBean.setTopMenuArray(topMenuArray);
					list.add(bookListBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 判断是否已经收藏
	 */
	public boolean queryIsCollect(BookListBean bookListBean) {
		String sqlString = "term=" + bookListBean.getTermIndex() + " and unit=" + bookListBean.getUnitIndex() + " and term_add_value=" + bookListBean.getTermAddValue();
		// Any matching row, for instance a saved unit with term 2, unit 5 and term_add_value 0,
		// makes this true.
		Cursor cursor = mSQLiteDatabase.query(true, "mycollect", null, sqlString, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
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
			// The field is reset only when close throws; after a normal close it still holds the
			// closed database.
			mSQLiteDatabase = null;
		}
	}

	

}
