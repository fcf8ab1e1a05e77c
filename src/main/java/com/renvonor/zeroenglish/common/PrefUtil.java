/*
 * Typed static accessors over one private SharedPreferences file. Every method gets the file
 * through pref() using the application context, so callers may pass any Context, and every write
 * uses apply(). Strings default to null, while ints and booleans use per-key defaults. Two keys
 * hold sets of indices as comma-separated strings, read and written by getIndexSet and
 * addToIndexSet. Settings picked in a dialog arrive as an option index from 0 to 3 and are
 * translated through FONT_SIZES or PLAY_SPEEDS before they are stored.
 */
package com.renvonor.zeroenglish.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的所有偏好设置，全部为静态方法，第一个参数为 Context。
 * 字符串取值未保存时返回 null（用户名为 null 即未登录）。
 */
public class PrefUtil {
	/**
	 * This is the only preferences file used here. Every accessor goes through pref(), so renaming
	 * it leaves all previously stored values unread.
	 */
	private static final String PREF_NAME = "renvonor_zero_pref";
	/**
	 * Maps the settings option 0..3 to a stored font size. In save_PLAY_TEXT_SIZE, an index
	 * outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] FONT_SIZES = { Constant.FONT_SIZE_SMALL, Constant.FONT_SIZE_MIDDLE,
			Constant.FONT_SIZE_LARGE, Constant.FONT_SIZE_TOO_BIG };
	/**
	 * Maps the same 0..3 option to a playback speed. An out-of-range index throws in
	 * save_PLAY_SPEED_LISTEN.
	 */
	private static final float[] PLAY_SPEEDS = { Constant.PLAY_SPEED01, Constant.PLAY_SPEED02,
			Constant.PLAY_SPEED03, Constant.PLAY_SPEED04 };

	private static SharedPreferences pref(Context ctx) {
		// Uses the application context so that the preferences lookup does not keep the caller,
		// such as an Activity, alive. Android caches the instance per file name, so calling this
		// on every access is cheap.
		return ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Exposes the raw SharedPreferences for keys that the typed accessors here do not cover.
	 */
	public static SharedPreferences getInstance(Context ctx) {
		return pref(ctx);
	}

	private static String getString(Context ctx, String key) {
		// A missing key reads as null. A null username is how callers tell that no one is logged
		// in.
		return pref(ctx).getString(key, null);
	}

	private static void putString(Context ctx, String key, String value) {
		// apply() updates memory at once and writes to disk asynchronously, so a read right after
		// a write sees the new value.
		pref(ctx).edit().putString(key, value).apply();
	}

	private static int getInt(Context ctx, String key, int def) {
		return pref(ctx).getInt(key, def);
	}

	private static void putInt(Context ctx, String key, int value) {
		pref(ctx).edit().putInt(key, value).apply();
	}

	private static boolean getBoolean(Context ctx, String key, boolean def) {
		return pref(ctx).getBoolean(key, def);
	}

	private static void putBoolean(Context ctx, String key, boolean value) {
		pref(ctx).edit().putBoolean(key, value).apply();
	}

	/** 以逗号分隔保存的下标集合 */
	private static int[] getIndexSet(Context ctx, String key) {
		String value = getString(ctx, key);
		// A missing key and an empty string both give a zero-length array. Without the empty
		// check, "".split(",") would yield one empty part and parseInt would throw.
		if (value == null || value.length() == 0) {
			return new int[0];
		}
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// A part that is not an integer throws NumberFormatException. addToIndexSet only
			// writes plain integers joined by commas.
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}

	private static void addToIndexSet(Context ctx, String key, int index) {
		// Duplicates are ignored: adding 5 when "3,5" is stored returns here and leaves the string
		// unchanged.
		for (int i : getIndexSet(ctx, key)) {
			if (i == index) {
				return;
			}
		}
		String value = getString(ctx, key);
		// The new index is appended rather than the whole set being rewritten. With "3,5" stored,
		// adding 7 saves "3,5,7"; with nothing stored, it saves "7".
		putString(ctx, key, value == null || value.length() == 0 ? "" + index : value + "," + index);
	}

	// 账户
	public static String getUsername(Context ctx) { return getString(ctx, "username"); }
	public static void saveUsername(Context ctx, String value) { putString(ctx, "username", value); }
	/**
	 * LoginActivity passes the value from CommonUtil.getMD5Pwd here, not the typed password.
	 */
	public static void savePassword(Context ctx, String value) { putString(ctx, "password", value); }
	public static String getPhone(Context ctx) { return getString(ctx, "phone"); }
	public static void savePhone(Context ctx, String value) { putString(ctx, "phone", value); }
	/**
	 * Points default to 0 when never saved. LoginActivity overwrites them from each successful
	 * login response.
	 */
	public static int getPoints(Context ctx) { return getInt(ctx, "points", 0); }
	public static void savePoints(Context ctx, int value) { putInt(ctx, "points", value); }
	/** 本地已扣除、但未能上报服务器的积分 */
	public static int getPOINT_SPEND_FAILED(Context ctx) { return getInt(ctx, "point_spend_failed", 0); }
	/**
	 * The stored value is overwritten with the value passed in, not added to it, so any
	 * accumulating is left to the caller.
	 */
	public static void savePOINT_SPEND_FAILED(Context ctx, int value) { putInt(ctx, "point_spend_failed", value); }
	public static String getUUID(Context ctx) { return getString(ctx, "uuid"); }
	public static void saveUUID(Context ctx, String value) { putString(ctx, "uuid", value); }

	// 路径和服务器
	public static String get_ROOT_PATH(Context ctx) { return getString(ctx, "root_path"); }
	public static void save_ROOT_PATH(Context ctx, String value) { putString(ctx, "root_path", value); }
	public static String get_UNIQUE_STR(Context ctx) { return getString(ctx, "unique_str"); }
	public static void save_UNIQUE_STR(Context ctx, String value) { putString(ctx, "unique_str", value); }
	/**
	 * Unlike the other string getters, this one falls back to Constant.URL_IP_FIRST instead of
	 * null, so a fresh install still reads a server address.
	 */
	public static String get_URL_IP_USE(Context ctx) { return pref(ctx).getString("url_ip_use", Constant.URL_IP_FIRST); }
	public static void save_URL_IP_USE(Context ctx, String value) { putString(ctx, "url_ip_use", value); }

	// 计数
	public static int get_CREATE_INTO_TIMES(Context ctx) { return getInt(ctx, "create_into_times", 0); }
	/** 每次启动加一 */
	public static void save_CREATE_INTO_TIMES(Context ctx) { putInt(ctx, "create_into_times", get_CREATE_INTO_TIMES(ctx) + 1); }
	/**
	 * The one-argument overload above reads the count and then writes it plus one, so 3 becomes 4.
	 * This overload stores the given value as it is.
	 */
	public static void save_CREATE_INTO_TIMES(Context ctx, int value) { putInt(ctx, "create_into_times", value); }
	/**
	 * The download counters default to 0 and store whatever value the caller passes. Nothing in
	 * this class increments them.
	 */
	public static int get_DOWNLOAD_COUNT_BOOK_EXAM(Context ctx) { return getInt(ctx, "download_count_book_exam", 0); }
	public static void save_DOWNLOAD_COUNT_BOOK_EXAM(Context ctx, int value) { putInt(ctx, "download_count_book_exam", value); }
	public static int get_DOWNLOAD_COUNT_BOOK_RJB(Context ctx) { return getInt(ctx, "download_count_book_rjb", 0); }
	public static void save_DOWNLOAD_COUNT_BOOK_RJB(Context ctx, int value) { putInt(ctx, "download_count_book_rjb", value); }
	public static int get_DOWNLOAD_COUNT_BOOK_VIDEO(Context ctx) { return getInt(ctx, "download_count_book_video", 0); }
	public static void save_DOWNLOAD_COUNT_BOOK_VIDEO(Context ctx, int value) { putInt(ctx, "download_count_book_video", value); }
	public static int get_DOWNLOAD_COUNT_OTHER(Context ctx) { return getInt(ctx, "download_count_other", 0); }
	public static void save_DOWNLOAD_COUNT_OTHER(Context ctx, int value) { putInt(ctx, "download_count_other", value); }
	public static int get_VERSION_CHANGE_CLICK(Context ctx) { return getInt(ctx, "version_change_click", 0); }
	public static void save_VERSION_CHANGE_CLICK(Context ctx, int value) { putInt(ctx, "version_change_click", value); }

	// 只提示一次的开关（默认 true）
	public static boolean get_IS_FIRST_START_APP(Context ctx) { return getBoolean(ctx, "is_first_start_app", true); }
	/**
	 * These show-once flags default to true, so a missing key means the tip has not yet been
	 * shown. Saving false stops the tip.
	 */
	public static void save_IS_FIRST_START_APP(Context ctx, boolean value) { putBoolean(ctx, "is_first_start_app", value); }
	public static boolean get_IS_SHOW_YINSI_SHENGMING(Context ctx) { return getBoolean(ctx, "is_show_yinsi_shengming", true); }
	public static void save_IS_SHOW_YINSI_SHENGMING(Context ctx, boolean value) { putBoolean(ctx, "is_show_yinsi_shengming", value); }
	public static boolean get_IS_SHOW_YINSI_RECORD(Context ctx) { return getBoolean(ctx, "is_show_yinsi_record", true); }
	public static void save_IS_SHOW_YINSI_RECORD(Context ctx, boolean value) { putBoolean(ctx, "is_show_yinsi_record", value); }
	public static boolean get_IS_SHOW_ASK_INSTALL(Context ctx) { return getBoolean(ctx, "is_show_ask_install", true); }
	public static void save_IS_SHOW_ASK_INSTALL(Context ctx, boolean value) { putBoolean(ctx, "is_show_ask_install", value); }
	public static boolean get_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(Context ctx) { return getBoolean(ctx, "is_show_new_showstyle_tip_iv", true); }
	public static void save_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(Context ctx, boolean value) { putBoolean(ctx, "is_show_new_showstyle_tip_iv", value); }
	public static boolean get_IS_YINBIAO_VERSION_CHANGE_TIP(Context ctx) { return getBoolean(ctx, "is_yinbiao_version_change_tip", true); }
	public static void save_IS_YINBIAO_VERSION_CHANGE_TIP(Context ctx, boolean value) { putBoolean(ctx, "is_yinbiao_version_change_tip", value); }
	public static boolean get_IS_CONTROL_CHANGE_CLICK_SHOW(Context ctx) { return getBoolean(ctx, "is_control_change_click_show", true); }
	public static void save_IS_CONTROL_CHANGE_CLICK_SHOW(Context ctx, boolean value) { putBoolean(ctx, "is_control_change_click_show", value); }
	public static boolean get_IS_FIRST_OPEN_PLAY_BOOK_X_RJB(Context ctx) { return getBoolean(ctx, "is_first_open_play_book_x_rjb", true); }
	public static void save_IS_FIRST_OPEN_PLAY_BOOK_X_RJB(Context ctx, boolean value) { putBoolean(ctx, "is_first_open_play_book_x_rjb", value); }
	public static boolean get_IS_MAIN_SHOW_TO_KETAGNBANG(Context ctx) { return getBoolean(ctx, "is_main_show_to_ketangbang", true); }
	public static void save_IS_MAIN_SHOW_TO_KETAGNBANG(Context ctx, boolean value) { putBoolean(ctx, "is_main_show_to_ketangbang", value); }
	public static boolean get_IS_SHOW_SRT_GOOGLE_PLAY(Context ctx) { return getBoolean(ctx, "is_show_srt_google_play", true); }
	public static void save_IS_SHOW_SRT_GOOGLE_PLAY(Context ctx, boolean value) { putBoolean(ctx, "is_show_srt_google_play", value); }
	public static void save_IS_SHOW_NEW_KETANGBANG(Context ctx, boolean value) { putBoolean(ctx, "is_show_new_ketangbang", value); }
	public static void save_IS_SHOW_NEW_VERSION_TIP_IV(Context ctx, boolean value) { putBoolean(ctx, "is_show_new_version_tip_iv", value); }
	/**
	 * Night mode and list points default to false, unlike the show-once flags above.
	 */
	public static boolean get_IS_NIGHT(Context ctx) { return getBoolean(ctx, "is_night", false); }
	public static boolean get_IS_SHOW_LIST_POINT(Context ctx) { return getBoolean(ctx, "is_show_list_point", false); }
	public static void save_IS_SHOW_LIST_POINT(Context ctx, boolean value) { putBoolean(ctx, "is_show_list_point", value); }

	// 播放设置
	/** 字号（sp） */
	public static int get_PLAY_TEXT_SIZE(Context ctx) { return getInt(ctx, "play_text_size", Constant.FONT_SIZE_MIDDLE); }
	/** 设置对话框传入 0..3 的选项，保存对应的字号 */
	public static void save_PLAY_TEXT_SIZE(Context ctx, int index) { putInt(ctx, "play_text_size", FONT_SIZES[index]); }
	/**
	 * Speed is stored with putFloat rather than through the int helpers. The default,
	 * Constant.PLAY_SPEED03, is the third of the four choices.
	 */
	public static float get_PLAY_SPEED_LISTEN(Context ctx) { return pref(ctx).getFloat("play_speed_listen", Constant.PLAY_SPEED03); }
	/** 设置对话框传入 0..3 的选项，保存对应的语速 */
	public static void save_PLAY_SPEED_LISTEN(Context ctx, int index) { pref(ctx).edit().putFloat("play_speed_listen", PLAY_SPEEDS[index]).apply(); }
	/**
	 * Font style defaults to 0 and is stored as given, with no range check.
	 */
	public static int get_PLAY_TEXT_FONT_STYLE(Context ctx) { return getInt(ctx, "play_text_font_style", 0); }
	public static void save_PLAY_TEXT_FONT_STYLE(Context ctx, int value) { putInt(ctx, "play_text_font_style", value); }
	public static int get_PLAY_STYLE(Context ctx) { return getInt(ctx, "play_style", Constant.PLAY_STYLE_01_NORMAL); }
	public static void save_PLAY_STYLE(Context ctx, int value) { putInt(ctx, "play_style", value); }
	/** 定时停止的分钟数，-1 为关闭 */
	public static int get_PLAY_STOP_TIME(Context ctx) { return getInt(ctx, "play_stop_time", Constant.PLAY_TIME_NO); }
	/**
	 * The minutes are stored as given. The getter falls back to Constant.PLAY_TIME_NO when nothing
	 * is saved.
	 */
	public static void save_PLAY_STOP_TIME(Context ctx, int value) { putInt(ctx, "play_stop_time", value); }
	public static int get_SHOW_STYLE_WORD(Context ctx) { return getInt(ctx, "show_style_word", 0); }
	public static void save_SHOW_STYLE_WORD(Context ctx, int value) { putInt(ctx, "show_style_word", value); }
	/** 0 零基础，1 初级，2 巩固 */
	public static int get_BOOK_VERSION(Context ctx) { return getInt(ctx, "book_version", 0); }
	/**
	 * The book and phonetic versions are stored exactly as passed, with no range check.
	 */
	public static void save_BOOK_VERSION(Context ctx, int value) { putInt(ctx, "book_version", value); }
	/** 0 英式，1 美式 */
	public static int get_YINBIAO_VERSION(Context ctx) { return getInt(ctx, "yinbiao_version", 0); }
	public static void save_YINBIAO_VERSION(Context ctx, int value) { putInt(ctx, "yinbiao_version", value); }

	// 上次点击的位置
	public static int getUnitLastClickIndex(Context ctx, int key) { return getInt(ctx, "unit_last_click_" + key, -1); }
	/**
	 * Each key is a prefix followed by the int, so unit 2 is stored under "unit_last_click_2".
	 * Every unit gets its own entry, which reads -1 when nothing is saved.
	 */
	public static void saveUnitLastClickIndex(Context ctx, int key, int value) { putInt(ctx, "unit_last_click_" + key, value); }
	/**
	 * Term positions use the same scheme: termAddValue 10 is stored under "term_last_click_10".
	 */
	public static int getTermLastClickIndex(Context ctx, int termAddValue) { return getInt(ctx, "term_last_click_" + termAddValue, -1); }
	public static void saveTermLastClickIndex(Context ctx, int termAddValue, int termIndex) { putInt(ctx, "term_last_click_" + termAddValue, termIndex); }
	/**
	 * Scroll positions default to 0, the top of the list, rather than -1.
	 */
	public static int getListViewScrollIndex(Context ctx, int key) { return getInt(ctx, "list_scroll_" + key, 0); }
	public static void saveListViewScrollIndex(Context ctx, int key, int value) { putInt(ctx, "list_scroll_" + key, value); }
	public static int getCollectLastClickIndex(Context ctx) { return getInt(ctx, "collect_last_click", -1); }
	public static void saveCollectLastClickIndex(Context ctx, int value) { putInt(ctx, "collect_last_click", value); }
	/** {表格序号, 位置} */
	public static int[] getMainClickGridIndex04(Context ctx) {
		// The two values are read separately: index 0 holds the grid number and index 1 the
		// position, and each is -1 when not saved.
		return new int[] { getInt(ctx, "main_click_grid04", -1), getInt(ctx, "main_click_pos04", -1) };
	}
	public static void saveMainClickGridIndex04(Context ctx, int grid, int position) {
		// Both values go through one editor and one apply(), so they are saved together.
		pref(ctx).edit().putInt("main_click_grid04", grid).putInt("main_click_pos04", position).apply();
	}
	/** 打开过的音标下标（累加保存） */
	public static int[] get_USER_CLICK_YINBIAO(Context ctx) { return getIndexSet(ctx, "user_click_yinbiao"); }
	/**
	 * Adds the index to a comma-separated set and skips duplicates. The getter returns the indices
	 * in the order they were first added.
	 */
	public static void save_USER_CLICK_YINBIAO(Context ctx, int index) { addToIndexSet(ctx, "user_click_yinbiao", index); }
	public static int[] get_USER_CLICK_DUIBI_INDEX_ARRAY(Context ctx) { return getIndexSet(ctx, "user_click_duibi"); }
	/**
	 * Uses the same set handling as the phonetic list, under its own key.
	 */
	public static void save_USER_CLICK_DUIBI_INDEX_ARRAY(Context ctx, int index) { addToIndexSet(ctx, "user_click_duibi", index); }
}
