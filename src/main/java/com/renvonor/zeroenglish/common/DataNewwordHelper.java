/*
 * Keeps a per-unit vocabulary list in the newword table of newword.db under
 * Constant.WORDS_DIR_PATH. openNewword must succeed before the other methods, most of which use
 * mSQLiteDatabase without a null check. insertNewwordsData refuses duplicates through
 * wordHaveInNewword, queryNewwordsUnit returns a unit's words with their row ids, and
 * deleteNewwordsData removes a word by that id.
 */
package com.renvonor.zeroenglish.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvonor.zeroenglish.model.NewWord;

import java.io.File;
import java.util.ArrayList;

/**
 * 新单词库操作
 */
public class DataNewwordHelper {
	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * 新单词数据库  打开操作
	 * 
	 * @param context
	 * @throws SQLException
	 */
	public void openNewword(Context context) throws SQLException {
		// Both branches open the same path read-write; only a failure in the first branch reaches
		// the outer catch and calls file.delete(), while a failure in the second is swallowed, and
		// either way mSQLiteDatabase stays null.
		File file = new File(Constant.WORDS_DIR_PATH + "/newword.db");
		try {
			if (!file.exists()) {
				mSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.WORDS_DIR_PATH + "/newword.db", null,
						0);
			}else{
				try {
					mSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.WORDS_DIR_PATH + "/newword.db", null,
							0);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			file.delete();
		}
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
	 * 插入一个单词到【新单词】表中——会判断是否已有了！
	 */
	public long insertNewwordsData(NewWord newword) {
		if (wordHaveInNewword(newword)) {
			// 200 signals that the word is already stored for this term and unit; otherwise the
			// new row id or -1 from SQLite is returned.
			return 200;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("term", newword.getTerm());
		contentValues.put("unit", newword.getUnit());
		contentValues.put("word", newword.getWord());
		contentValues.put("yinbiao", newword.getYinbiao());
		contentValues.put("explain", newword.getExplain());
		contentValues.put("havemore", newword.getHavemore());
		return mSQLiteDatabase.insert("newword", "_id", contentValues);
	}
	
	/**
	 * newword库
	 * 
	 * @param newword
	 * @return
	 */
	public boolean wordHaveInNewword(NewWord newword) {
		if (newword == null) {
			return false;
		}
		// A word counts as a duplicate only within the same term and unit, so one word may be
		// stored once for each unit.
		String sqlString = "select word from newword where term=" + newword.getTerm()
				+ " and unit=" + newword.getUnit() + " and word=? limit 1";
		Cursor cursor = mSQLiteDatabase.rawQuery(sqlString, new String[] { String.valueOf(newword.getWord()) });
		if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}

	/**
	 * 删除一个单词 from 【新单词】表中
	 * @param key
	 * @return
	 */
	public boolean deleteNewwordsData(int key) {
		// key is the _id that queryNewwordsUnit put into each NewWord; true when a row was
		// removed.
		return mSQLiteDatabase.delete("newword", "_id=" + key, null) > 0;
	}

	/**
	 * 查询某课的所有生词，返回list
	 * @param termIndex
	 * @param unitIndex
	 * @return
	 */
	public ArrayList<NewWord> queryNewwordsUnit(int termIndex, int unitIndex) {
		ArrayList<NewWord> list = new ArrayList<NewWord>();
		NewWord newwords;
		// An unopened database yields an empty list instead of an exception.
		if (mSQLiteDatabase == null){
			return list;
		}
		String sqlString = "term=" + termIndex + " and unit=" + unitIndex;
		Log.v("info", "sql:" + sqlString);
		Cursor cursor = mSQLiteDatabase.query(true, "newword", new String[] { "_id", "term",
				"unit", "word", "yinbiao", "havemore", "explain" }, sqlString, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				return list;
			}
			cursor.moveToFirst();
			do {
				newwords = new NewWord();
				newwords.setKey(cursor.getInt(cursor.getColumnIndex("_id")));
				newwords.setTerm(cursor.getInt(cursor.getColumnIndex("term")));
				newwords.setUnit(cursor.getInt(cursor.getColumnIndex("unit")));
				newwords.setWord(cursor.getString(cursor.getColumnIndex("word")));
				newwords.setYinbiao(cursor.getString(cursor.getColumnIndex("yinbiao")));
				newwords.setHavemore(cursor.getString(cursor.getColumnIndex("havemore")));
				newwords.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
				list.add(newwords);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}

}
