/*
 * Looks up dictionary entries in the worddict table, always matching the english column against
 * the word after CommonUtil.addSecretAndEncode, so stored keys must be in that encoded form.
 * queryParaphrase fills a Dict with meaning, usage and example, while wordHaveMoreDict only tests
 * whether a row exists; both read mSQLiteDatabase, which close() releases.
 */
package com.renvonor.zeroenglish.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvonor.zeroenglish.model.Dict;

/**
 * 数据库操作
 */
public class DataBaseHelper {
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;

	public void open(Context context) throws SQLException {
	}

	
	/**
	 * 关闭数据库
	 */
	public void close() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
	}
	
	/**
	 * 返回指定单词的释义
	 * @param english
	 * @return
	 */
	public Dict queryParaphrase(String english){
		Dict dict = new Dict();
		dict.setEnglish(english);
		// Placeholder meaning kept when no row matches, so callers always get a Dict with english
		// set.
		dict.setChinese("暂无该单词的其他释义");
		String sqlString = "";
		sqlString = "select * from worddict where english=?";		
		Cursor cursor = mSQLiteDatabase.rawQuery(sqlString, new String[] { String.valueOf(CommonUtil.addSecretAndEncode(english)) });
        if (cursor != null) {
        	if(cursor.getCount() == 0){
        		return dict;
        	}
        	cursor.moveToFirst();        	
        	String str = cursor.getString(cursor.getColumnIndex("chinese"));
        	dict.setChinese(str);
        	str = cursor.getString(cursor.getColumnIndex("use_method"));
        	dict.setUseMethod(str);
        	str = cursor.getString(cursor.getColumnIndex("example"));
        	dict.setExample(str);
        	cursor.close();
        }	
		return dict;
	}
	
	/**
	 * 单词是否有多余的词典
	 * @param word
	 * @return
	 */
	public boolean wordHaveMoreDict(String word){
		try {
			// An empty word returns false before any query; any exception, such as a null word or
			// an unopened database, is caught and also yields false.
			if(word.length() == 0) return false;
			String sqlString = "select english from worddict where english=? limit 1";
			Cursor cursor = mSQLiteDatabase.rawQuery(sqlString, new String[] { String.valueOf(CommonUtil.addSecretAndEncode(word)) });
			if(cursor.getCount() == 0){
				cursor.close();
				return false;
			}else{
				cursor.close();
				return true;
			}	
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
}
