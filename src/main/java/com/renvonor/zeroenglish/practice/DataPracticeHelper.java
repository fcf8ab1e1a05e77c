/*
 * Reads and updates multiple-choice practice questions kept in two SQLite files under
 * Constant.WORDS_DIR_PATH: a main practice database and an error database, each with a "practice"
 * table. open and openErrorDb must succeed before the methods that use the matching handle are
 * called. All reads go through queryPractice, which maps cursor rows to Practice objects and
 * restores the text columns with removeAndDecode. The static helpers form a reversible text
 * encoding used for those columns.
 */
package com.renvonor.zeroenglish.practice;

import com.renvonor.englishyinbiao.practice.Practice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvonor.zeroenglish.common.Constant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DataPracticeHelper {
    private Context mContext = null;
    /**
     * Null until open succeeds; used by queryPracticeUnit and updatePracticeToError.
     */
    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Null until openErrorDb succeeds; used by queryPracticeError and deleteErrorPractice.
     */
    private SQLiteDatabase errorSQLiteDatabase = null;

    /**
     * Every exception is caught here, so the declared SQLException does not escape. If opening
     * fails, the existing file is deleted and mSQLiteDatabase stays null.
     */
    public void open(Context context) throws SQLException {
        File old_file = new File(Constant.WORDS_DIR_PATH
                + "/en_primary_practice09_t02.db");
        mContext = context;
        try {
            mSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.WORDS_DIR_PATH
                    + "/en_primary_practice09_t02.db", null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            if (old_file.exists()) {
                old_file.delete();
            }
        }

    }

    /**
     * A failure here is swallowed, which leaves errorSQLiteDatabase null and the file in place.
     */
    public void openErrorDb(Context context) throws SQLException {
        mContext = context;


        try {
            errorSQLiteDatabase = SQLiteDatabase.openDatabase(Constant.WORDS_DIR_PATH
                    + "/word_error.db", null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
        }

    }


    /**
     * Acts only on the main practice handle, and only if open succeeded.
     */
    public void close() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
        }
    }

    public ArrayList<Practice> queryPracticeUnit(int term, int unit) {
        // The filter is built by string concatenation of the two ints; for example term 1 and unit
        // 3 give "term=1 and unit=3".
        String where = "term=" + term + " and unit=" + unit;
        return queryPractice(mSQLiteDatabase, where);
    }

    public ArrayList<Practice> queryPracticeError(int term, int unit) {
        String where = "term=" + term + " and unit=" + unit;
        return queryPractice(errorSQLiteDatabase, where);
    }

    /**
     * Matches rows whose error column is 1 in whichever database is passed in.
     */
    public ArrayList<Practice> queryAllOldError(SQLiteDatabase sql) {
        String where = "error=1";
        return queryPractice(sql, where);
    }

    public ArrayList<Practice> queryPractice(SQLiteDatabase sql, String where) {
        ArrayList<Practice> array = new ArrayList<Practice>();

        Cursor dbUnit = null;

        // A DISTINCT query over the listed columns, with the where text inserted as-is and no
        // selection arguments.
        dbUnit = sql.query(true, "practice",
                new String[]{"_id", "term", "unit",
                        "question", "option1", "option2",
                        "option3", "option4", "answer",
                        "explain", "error"}, where, null, null, null, null, null);

        // An empty list is returned when there are no rows, and the cursor is closed on both
        // return paths.
        if (dbUnit == null || dbUnit.getCount() == 0) {
            if (dbUnit != null) {
                dbUnit.close();
            }
            return array;
        }

        dbUnit.moveToFirst();

        // A do-while loop is safe here because the check above guarantees at least one row after
        // moveToFirst.
        do {
            Practice p = new Practice();

            p.setId(dbUnit.getInt(dbUnit.getColumnIndex("_id")));
            p.setTermIndex(dbUnit.getInt(dbUnit.getColumnIndex("term")));
            p.setUnitIndex(dbUnit.getInt(dbUnit.getColumnIndex("unit")));
            // Text columns are stored encoded and pass through removeAndDecode, while numeric
            // columns are read directly.
            p.setQuestion(removeAndDecode(dbUnit.getString(dbUnit.getColumnIndex("question"))));
            p.setOption1(removeAndDecode(dbUnit.getString(dbUnit.getColumnIndex("option1"))));
            p.setOption2(removeAndDecode(dbUnit.getString(dbUnit.getColumnIndex("option2"))));
            p.setOption3(removeAndDecode(dbUnit.getString(dbUnit.getColumnIndex("option3"))));
            p.setOption4(removeAndDecode(dbUnit.getString(dbUnit.getColumnIndex("option4"))));
            p.setAnswerIndex(dbUnit.getInt(dbUnit.getColumnIndex("answer")));
            p.setExplain(removeAndDecode(dbUnit.getString(dbUnit.getColumnIndex("explain"))));
            p.setError(dbUnit.getInt(dbUnit.getColumnIndex("error")));

            array.add(p);
        } while (dbUnit.moveToNext());

        dbUnit.close();

        return array;
    }

    /**
     * Returns true when at least one row with this id was removed from the error database.
     */
    public boolean deleteErrorPractice(int id) {
        return errorSQLiteDatabase.delete("practice",
                "_id=" + id, null) > 0;
    }

    public boolean updatePracticeToError(Practice practice, int index) {
        ContentValues values = new ContentValues();
        values.put("error", index);
        // Writes index into the error column of the main-database row with this practice's id; an
        // index of 1 makes that row match queryAllOldError. Returns true when a row changed.
        return mSQLiteDatabase.update("practice", values,
                "_id=" + practice.getId(), null) > 0;
    }

    // shifts every character back by one
    public static String removeSecret(String sec) {
        StringBuffer temp = new StringBuffer();
        char[] chars = sec.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            temp.append((char) (chars[i] - 1) + "");
        }
        return temp.toString();
    }


    public static String removeAndDecode(String string) {
        try {
            // Decoding must come before the back-shift to undo addSecretAndEncode in reverse
            // order. For example, "abc" is shifted to "bcd" and then encoded; decoding returns
            // "bcd", and removeSecret gives "abc". URLDecoder also turns "+" into a space.
            string = URLDecoder.decode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return removeSecret(string);
    }

    /**
     * Shifts every character forward by one, then URL-encodes the result.
     */

    public static String addSecretAndEncode(String sec) {
        String result = "";
        try {
            // The shift of 1 matches the one-step back-shift in removeSecret, which keeps the
            // round trip exact.
            result = URLEncoder.encode(addSecret(sec, 1), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String addSecret(String sec, int num) {
        StringBuffer temp = new StringBuffer();
        char[] chars = sec.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            temp.append((char) (chars[i] + num) + "");
        }
        return temp.toString();
    }

    public void checkOldFile() {
    }
}
