/*
 * Reads the word table of a SQLite dictionary file located under Constant.WORDS_DIR_PATH. open
 * must run first; when it cannot open the file the database stays null and both queries return
 * null. queryDictWord takes an exact English match and returns only its Chinese text,
 * queryWordSimilar a case-insensitive prefix match returning English and Chinese per row, and
 * close releases the database.
 */
package com.renvonor.zeroenglish.query;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvonor.zeroenglish.common.Constant;

import java.io.File;
import java.util.ArrayList;

public class DictWordDataHelper {
	/** 数据库名称 */
	public static final String DICT_NAME = "chinese_high_dict.db";
	
	/**
	 * Reset from Constant.WORDS_DIR_PATH on every open; being static, it is shared by all
	 * instances.
	 */
	public static String DICT_ROOT_PATH="";
	
	public static final String TABLE_NAME="word";
	/** 数据库表-id */
	public static final String TABLE_DICT_ID = "_id";
	/** 数据库表-英文 */
	public static final String TABLE_DICT_ENGLISH = "zi";
	/** 数据库表-中文*/
	public static final String TABLE_DICT_CHINESE = "explain";
	

	
	private Context mContext = null;

	/** 数据库对象 */
	private SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * 打开数据库，打开失败时删除数据库文件
	 * 
	 * @param context
	 *            Context
	 * @throws SQLException
	 */
	public void open(Context context) throws SQLException {
		DICT_ROOT_PATH=Constant.WORDS_DIR_PATH;
		mContext = context;
		String dictPath=DICT_ROOT_PATH+"/"+DICT_NAME;
		try{
		mSQLiteDatabase = SQLiteDatabase.openDatabase(dictPath, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(Exception ex){
			File file=new File(dictPath);
			if(file.exists()){
				file.delete();
			}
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
	
	/***
	 * 根据英文返回中文翻译，即：中文释义    如 abandon 丢弃
	 * @param str
	 * @return
	 */
	public DictWord queryDictWord(String str){
		// Returns null rather than an empty entry when the database is not open or no row matches.
		if (mSQLiteDatabase == null) {
			return null;
		}
		DictWord word=null;

		// The word is bound as a parameter; String.valueOf turns a null argument into the text
		// "null".
		String sql = "select * from "+TABLE_NAME+" where "+TABLE_DICT_ENGLISH+"=?";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(str)});

		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) cursor.close();
			return null;
		}
		cursor.moveToFirst();
		word=new DictWord();
		// Every matching row overwrites chinese, so with duplicate words the last row wins;
		// english is never set on the result.
		do {	
		   String chinese = cursor.getString(cursor.getColumnIndex(TABLE_DICT_CHINESE));
		   word.setChinese(chinese);
		    } while (cursor.moveToNext());
		cursor.close();
		return word;
	}
	
	/***
	 * 近似词，比如:ac查询  返回：ac  阿姨
	 * @param str
	 * @return
	 */
	public ArrayList<DictWord> queryWordSimilar(String str) {
		if (mSQLiteDatabase == null) {
			return null;
		}
		// Null or empty input returns null rather than listing the whole table.
		if(str==null || str.length()<1){
			return null;
		}
		String sql = "select * from "+TABLE_NAME+" where lower("+TABLE_DICT_ENGLISH+") like ?";
		// Lower-casing both sides and appending % gives a case-insensitive prefix search: "Ab"
		// matches both "about" and "ABC".
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{str.toLowerCase()+"%"});

		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) cursor.close();
			return null;
		}
		ArrayList<DictWord> list=new ArrayList<DictWord>();
		cursor.moveToFirst();
		do {
		    DictWord word = new DictWord();
		    String english = cursor.getString(cursor.getColumnIndex(TABLE_DICT_ENGLISH));
		    String chinese = cursor.getString(cursor.getColumnIndex(TABLE_DICT_CHINESE));
			word.setEnglish(english);
		    word.setChinese(chinese);		   
		    list.add(word);
		    } while (cursor.moveToNext());
		cursor.close();
		return list;
	}
}
