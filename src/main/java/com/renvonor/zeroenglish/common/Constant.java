/*
 * Gathers the app's shared settings as static fields: server base addresses and timeouts, storage
 * folders under one external-storage root, message codes, action and extra key strings, database
 * file, table and column names, and play-mode, play-count, speed and course-id values. ROOT_PATH
 * and every path built on it are computed once, when the class is first initialized. Many fields
 * are public non-final statics, so any code can reassign them at runtime. A value copied at load
 * time, such as URL_IP taken from URL_IP_FIRST, does not follow later changes to its source.
 */
package com.renvonor.zeroenglish.common;

import android.os.Environment;

public class Constant {

	public final static String APP_ID = "12";


	public static String FILE_MP3 = ".mp3";
	public static String FILE_HOUZUI = "";

	public static final int SECRET_INT = 1;

	public static final boolean IS_HUAWEI_TRY_USE = true;
	public static final int HUAWEI_TRY_USE_COUNT = 2;

	public static final String URL_IP_FIRST = "http://203.0.113.1:8080";// 第一服务器
	public static final String URL_IP_BACKUP ="http://203.0.113.2:8080";// 第二服务器
	public static final String URL_IP_THIRD = "http://203.0.113.3:8080";// 第三服务器
	/**
	 * Only the starting values are set here: the current base is the first server and the fallback
	 * is the backup, so switching to another server, including URL_IP_THIRD, means reassigning
	 * these fields.
	 */
	public static String URL_IP = URL_IP_FIRST;
	public static String URL_IP_OTHER = URL_IP_BACKUP;

	public static String URL_DIR_ROOT = "/a_renvonor_zero";
	public static String URL_DIR_ROOT_YINBIAO = "/csliyu_en_yinbiao_new02";


	public static final int CONN_TIME_OUT = 15000;//连接超时时间 15s设置
	public static final int READ_TIME_OUT = 20000;//读取数据资料超时时间20s设置

	/**
	 * getExternalStorageDirectory is read once during class initialization, so ROOT_PATH, every
	 * storage path and DB_DIR_PATH built from it keep that value for the life of the process.
	 */
	public static final String ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/renvonor_en_zero";


	/**
	 * Same text as the last segment of ROOT_PATH but a separate literal, so changing one leaves
	 * the other unchanged.
	 */
	public static String FILE_ROOT_DIR = "renvonor_en_zero";

	/**
	 * Each folder path is ROOT_PATH plus a slash and a name, with no trailing slash, so a file
	 * name must be joined with another "/".
	 */
	public static String STORAGE_PATH_USERINFO = ROOT_PATH + "/Userinfo";// 文件跟路径目录
	public static String STORAGE_PATH_UNITQUE = ROOT_PATH + "/unique";// 文件跟路径目录
	public static String STORAGE_PATH_DOWNLOADCOUNT = ROOT_PATH + "/download";// 下载统计文件目录
	public static String STORAGE_PATH_DESTORY = ROOT_PATH + "/destory";// 异常信息目录
	// 文件根路径——
	public static String STORAGE_PATH_ROOT_PREFIX_DUIBI = ROOT_PATH + "/duibi";// 文件跟路径目录
	public static String STORAGE_PATH_ROOT_PREFIX_MEI = ROOT_PATH + "/mei";// 文件跟路径目录
	public static String STORAGE_PATH_ROOT_PREFIX_CHU = ROOT_PATH + "/chu";// 文件跟路径目录
	public static String STORAGE_PATH_ROOT_PREFIX_GONG = ROOT_PATH + "/gong";// 文件跟路径目录
	public static String STORAGE_PATH_ROOT_PREFIX_ZERO = ROOT_PATH + "/zero";// 文件跟路径目录
	/**
	 * Declared without a value, so both are null until some code assigns them, and string
	 * concatenation before then yields the text "null".
	 */
	public static String STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE;
	public static String STORAGE_PATH_ROOT_PREFIX_X_SPEAK;
	
	/**
	 * PLAY_STYLE_LEARN and PLAY_STYLE_LOOP reuse 0 and 1, the same values as PLAY_STYLE_01_NORMAL
	 * and PLAY_STYLE_02_LIAN, so a stored int alone does not tell which set it belongs to.
	 */
	public static final int PLAY_STYLE_LEARN=0;//学习模式是0 播放一次 停  循环就是播放几次 暂停
	public static final int PLAY_STYLE_LOOP=1;

	public static String STORAGE_PATH_ROOT_PREFIX_VIDEO_DIARY_WORD = ROOT_PATH + "/videoword";// 单词
	public static String STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI = ROOT_PATH + "/videomei";// 视频
	public static String STORAGE_PATH_ROOT_PREFIX_VIDEO_YING = ROOT_PATH + "/videoying";// 视频

	/**
	 * 发送消息
	 */
	public static final int MSG_ANIM_END = 108;
	/**
	 * All the message codes in this class, including MSG_ANIM_END, are distinct, so one handler
	 * can switch over any mix of them; a new code must avoid 1, 2, 5, 8, 10, 11, 13, 108, 118,
	 * 201, 202, 301 and 302.
	 */
	public static final int MSG_SHOW_DIALOG = 1;
	public static final int MSG_CHANGE_PROGRESS = 2;
	public static final int MSG_DISPLAY_START_IMAGE = 10;
	public static final int MSG_REFRESH_PLAY_LISTVIEW = 8;
	
	public static final int MSG_CHECK_DOWNLOAD_ALL_BTN_STATE = 11;
	public static final int MSG_DOWNLOAD_RESULT = 13;
	/**
	 * Not final, so these two are not compile-time constants and cannot be case labels in a
	 * switch; they must be compared with if, and their values can change at runtime.
	 */
	public static int MSG_MEDIA_START = 301;
	public static int MSG_MEDIA_STOP = 302;
	public static final int MSG_MEDIA_COMPLETE = 202;
	public static final int MSG_MEDIA_CUR = 201;
	public static final int MSG_NO_POINTS = 5;

	// 专门用于登陆后的 自动登陆情况下
	public static final int MSG_AUTO_LOGIN = 118;

	public static final int FONT_SIZE_SMALL = 14;		// 字体小
	public static final int FONT_SIZE_MIDDLE = 16;		// 字体中
	public static final int FONT_SIZE_LARGE = 18;		// 字体大
	public static final int FONT_SIZE_TOO_BIG = 21;		// 字体大



	public static int LARGEST_COUNT_SHOW_PAY_VIDEO = 2;

	public static int LARGEST_COUNT_SHOW_PAY = 6;

	public static int LARGEST_COUNT_SHOW_PAY_OTHER = 4;
	/**
	 * SPEND_SINGLE_POINTS_BOOK and SPEND_SINGLE_POINTS_OTHER (10 each) are mutable, while
	 * SPEND_SINGLE_POINTS_VIDEO (20) is final.
	 */
	public static int SPEND_SINGLE_POINTS_BOOK = 10;

	public static final int SPEND_SINGLE_POINTS_VIDEO = 20;

	public static int SPEND_SINGLE_POINTS_OTHER = 10;

	public final static String WX_VALUE= "sample_wx_account";

	/**
	 * COLLECT_TERM and COLLECT_UNIT hold the same text as the term and unit column constants
	 * further down.
	 */
	public final static String COLLECT_TOPMENU01= "topmenu01";
    public final static String COLLECT_TOPMENU02= "topmenu02"; // 二级菜单
    public final static String COLLECT_PATH01= "path01";
    public final static String COLLECT_PATH02= "path02";
    public final static String COLLECT_TERM_ADD_VALUE= "term_add_value";
	public final static String COLLECT_TERM= "term";
	public final static String COLLECT_UNIT= "unit"; // 二级菜单
	public final static String COLLECT_UNITNAME= "unitname"; // 二级菜单
	
	/**
	 * Plain strings without a package prefix; a sender and a receiver match only when both use the
	 * same constant, and because the fields are non-final, reassigning one changes it for every
	 * later user.
	 */
	public static String ACTION_CLICK_ITEM_PLAYER="click.item.player";
	public static String ACTION_PAUSE="click.pause";
	public static String ACTION_PLAYER="click.player";
	public static String ACTION_MEDIA_CUR="media.cur";
	public static String ACTION_CHANGE_PLAYSOURCE="btn.change.source";
    public static String ACTION_COMPLETE_START_SERVICE="complete.start.service"; // 播放结束后，自动播放下一首用到了
    public static String ACTION_COMPLETE_MEDIAPLAY="complete.mediaplay";
    public static String ACTION_SHARED_REFRESH_POINTS="click.share.points";
    
    /**
     * An extra must be read back with the same constant it was written with, because the key text
     * is what is matched, not the field name; for example, EXTRA_WORD_MP3_PATH writes the key
     * mp3_path.
     */
    public static String EXTRA_DATA_SOURCE= "dataSource";
    public static String EXTRA_MEIDA_CUR= "mediaCurPosition";
    
    public static String EXTRA_CLICK_PLAYER_TIME="clickPlayTime";
    
	/** 五个界面 gridView点击,传递的参数 */
	public static String EXTRA_TERM_INDEX="termIndex";
	public static String EXTRA_GRID_INDEX="gridIndex";
	public static String EXTRA_TERM_NAME="termName";
	public static String EXTRA_UNIT_INDEX="unitIndex";
	//附刊，控制上一课，下一课的unitIndex
	public static String EXTRA_CURRENT_UNIT_INDEX= "current_unitIndex";
	public static String EXTRA_UNIT_NAME="unitName";
    public static String EXTRA_EXPLAIN_RAW_ID="explain_raw_id"; // 附刊笔记的RawId
    public static String EXTRA_HAVE_PRACTICE= "havePractice"; // 是否有练习,boolean类型
    public static String EXTRA_WORD_MP3_PATH= "mp3_path"; // 每个单词的 mp3url
    
    public static String EXTRA_WORD_MP4_PATH = "storePathDir_mp4";
    
    public static String EXTRA_WORD_RAW_ID= "word_raw_id"; // 每个单词的 RawId
    public static String EXTRA_OTHER_RAW_ID= "other_raw_id"; // 每个非单词的 RawId
    
    public static String EXTRA_WORD_TXT_FIRST_RAW_ID= "text_first_raw_id"; // 单词的第一层的rawID
    public static String EXTRA_WORD_OTHER_FIRST_RAW_ID= "other_first_raw_id"; // 非单词的第一层rawID
    public static String EXTRA_WORD_VIDEO_TOP_IMG_RESID= "topimgid"; // 视频顶部的图片Id MenuInfoActivity
    public static String EXTRA_WORD_VIDEO_FIRST_LIST_RESID= "firstlistimgid"; // 视频顶部的图片Id MenuInfoActivity
    
    public static final String EXTRA_INTRODUCE= "introducevi";
    
    public static final String EXTRA_TERM_ADD_VALUE="termAddValue"; // 有些课程有增益，有些没有
    
    public static String EXTRA_POINTS_TIP="points_tip";
    public static String EXTRA_POINTS_TIP_VALUE="points_tip_value";
    public static final String EXTRA_SUBTITLE_PATH="subtitlePath";

    
	/** 关于 PlayerActivity 传递的参数 */
    public static String EXTRA_PLAY_DATA_ARRAY="playDataArray";
    public static String EXTRA_STORE_PATH_DIR="storePathDir";
    public static String EXTRA_URL_PATH_TERM="urlDir";
    public static String EXTRA_TERM_COUNT_ARRAY="termCountArray";
	public static String EXTRA_UNIT_NAME_ARRAY="unitNameArray";
	public static String EXTRA_FILE_SIZE_ARRAY="fileSizeArray";
	public static String EXTRA_VIDEO_TIME_ARRAY="videoTimeArray";
	public static String EXTRA_TONGJI_STR="tongji_str";
	public static String EXTRA_BOOK_PAGE_ARRAY="bookpagearray";

    
    public static final String EXTRA_SPEND_SINGLE="spendSingle"; // 用到扣积分，需要这个字段传递数值

    /**
     * DataBaseFactory copies its bundled database files here, joining this folder, a slash and
     * DB_DB_NAME_DOWNLOAD or DB_COLLECT.
     */
    public static String DB_DIR_PATH = ROOT_PATH + "/database";
    public static String WORDS_DIR_PATH = ROOT_PATH + "/words";
    
    public static final String DB_DB_NAME = "dict_more.db";
    public static final String DB_DB_NAME_DOWNLOAD = "downloaded.db"; // 扩充下载的功能字段
    public static final String DB_NEWWORD_NAME = "newword.db"; //单词
    public static final String DB_COLLECT = "collectdb.db"; //收藏
    public static final String DB_DB_PRACTICE = "en_primary_practice09_t02.db";
    public static final String DB_DB_PRACTICE_ERROR = "word_error.db";
    public static final int DB_VERSION = 1;
    public static final int DB_VERSION_PRACTICE = 1;
	
	public static final String DB_TABLE_DICT = "worddict";
	public static final String DB_TABLE_PRACTICE = "practice";
	public static final String DB_TABLE_NEWWORDS = "newword";
	public static final String DB_TABLE_DOWNLOAD = "download";
	public static final String DB_COLLECT_TABLE = "mycollect";
	
	/**
	 * Column names are plain strings, and several tables share "_id", "term" and "unit", so the
	 * text of one such constant matches the column in any of them.
	 */
	public static final String TABLE_DICT_ID = "_id";
	public static final String TABLE_DICT_ENGLISH = "english";
	public static final String TABLE_DICT_CHINESE = "chinese";
	public static final String TABLE_DICT_EXAMPLE = "example";
	public static final String TABLE_DICT_USE_METHOD = "use_method";
	public static final String TABLE_DICT_TAG = "tag";
	
	public static final String TABLE_PRACTICE_ID = "_id";
	public static final String TABLE_PRACTICE_TERM = "term";
	public static final String TABLE_PRACTICE_UNIT = "unit";
	public static final String TABLE_PRACTICE_QUESTION = "question";
	public static final String TABLE_PRACTICE_OPTION1 = "option1";
	public static final String TABLE_PRACTICE_OPTION2 = "option2";
	public static final String TABLE_PRACTICE_OPTION3 = "option3";
	public static final String TABLE_PRACTICE_OPTION4 = "option4";
	public static final String TABLE_PRACTICE_ANSWER = "answer";
	public static final String TABLE_PRACTICE_EXPLAIN = "explain";
	public static final String TABLE_PRACTICE_ERROR = "error";
	
	public static final String TABLE_NEWWORDS_KEY_ID = "_id";
	public static final String TABLE_NEWWORDS_TERM = "term";
	public static final String TABLE_NEWWORDS_UNIT = "unit";
	public static final String TABLE_NEWWORDS_WORD = "word";
	public static final String TABLE_NEWWORDS_YINBIAO = "yinbiao";
	public static final String TABLE_NEWWORDS_EXPLAIN ="explain";
	public static final String TABLE_NEWWORDS_HAVEMORE = "havemore";

	//下载使用
	public static final String TABLE_DOWNLOAD_KEY_ID = "_id";
	public static final String TABLE_DOWNLOAD_TERM = "term";
	public static final String TABLE_DOWNLOAD_UNIT = "unit";
	public static final String TABLE_DOWNLOAD_TEMP = "temp02";
	
	// 收藏
	public static final String COLLECT_KEY_ID = "_id";
	
	public static final boolean IS_MY_SELF = false;
	
	/**
	 * Five play styles numbered 0 to 4 without gaps.
	 */
	public static final int PLAY_STYLE_01_NORMAL = 0; // 说明播放方式-顺序
	public static final int PLAY_STYLE_02_LIAN = 1; // 说明播放方式-顺序-连续
	public static final int PLAY_STYLE_03_LIAN_ONLY_BOOK = 2; // 说明播放方式-单词声音-连续
	public static final int PLAY_STYLE_04_XUNHUAN = 3; // 说明播放方式
	public static final int PLAY_STYLE_05_XUNHUAN_ONLY_BOOK = 4; // 说明播放方式
	
	/** 关于播放的几种次数;-1:代表无次数 */
	public static final int PLAY_TIME_01=-1;
	/**
	 * PLAY_TIME_TWENTY, PLAY_TIME_FORTY and PLAY_TIME_SIXTY hold 10, 20 and 30, the same values as
	 * PLAY_TIME_02, PLAY_TIME_03 and PLAY_TIME_04, and PLAY_TIME_NO equals PLAY_TIME_01, so either
	 * name of a pair gives the same comparison result.
	 */
	public static final int PLAY_TIME_02=10;
	public static final int PLAY_TIME_TWENTY=10;
	public static final int PLAY_TIME_03=20;
	public static final int PLAY_TIME_FORTY=20;
	public static final int PLAY_TIME_04=30;
	public static final int PLAY_TIME_SIXTY=30;
	public static final int PLAY_TIME_05=60;
	public static final int PLAY_TIME_NO=-1;
	
	/**
	 * Four speed factors in ascending order, with PLAY_SPEED03 at 1.0f; because they are floats,
	 * compare a value against these same constants, not against values computed from them.
	 */
	public static final float PLAY_SPEED01=0.6f;
	public static final float PLAY_SPEED02=0.8f;
	public static final float PLAY_SPEED03=1.0f;
	public static final float PLAY_SPEED04=1.3f;


    /** 关于章节 的循环 播放方式 的 唯一id 处理；*/
	public static final int ZERO_TERM_ZERO=0; // 零基础
	/**
	 * Distinct bases, in ascending order 0, 1000, 2000, 7000, 7100, 7300, 7500, 8000, 8500 and
	 * 9000, so the smallest gap is 100, between ZERO_TERM_VIDEO_DAIRY_WORD and ZERO_TERM_JICHU.
	 */
	public static final int ZERO_TERM_CHU=1000; // 优学课程初级
	public static final int ZERO_TERM_GONG=2000; // 优学课程初级
	public static final int ZERO_TERM_JICHU=7100; // 初级第二册-新
	public static final int ZERO_TERM_JICHU_MEI=7500; // 初级第二册-新
	public static final int ZERO_TERM_DUIBI=7300; // 对比-配音第二册
	public static final int ZERO_TERM_DUIBI_MEI=8500; // 对比-硬笔第一册
	public static final int ZERO_TERM_VIDEO_DAIRY_WORD=7000;
	public static final int ZERO_TERM_VIDEO_MEI=9000; // 美音视频讲座
	public static final int ZERO_TERM_VIDEO_YING=8000; // 硬笔视频讲座


	/**
	 * 关于音标元音的
	 */
	/**美音对于词典查询使用的 因为加密了，所以使用的不使用数字*/
	public static String FILE_HOUZUI_ZIP = ".zip"; //加密的文件 
	public static String FILE_MP4 = ".mp4";
	public static String FILE_HOUZUI_MP4 = "";

	/**美音章节的解压用到的*/
	/**美音-excel对于原有的美音练习,美音系列讲座都是使用的 FILE_HOUZUI 没有改过*/
	public static String EXTRA_FILE_SIZE_ARRAY_JIAMI="fileSizeArray_jiami";

	/**常见字母 */
	public static String EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW= "detail_yinbiao_show";
	public static String EXTRA_YINBIAO_DETAIL_YINBIAO_DATA= "detail_yinbiao_data";
	/** 相似字母展示到第二层的 */
	public static String EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW02= "detail_yinbiao_show02";
	public static String EXTRA_YINBIAO_DETAIL_YINBIAO_DATA02= "detail_yinbiao_data02";
	public static String EXTRA_IS_JIAMI= "isjiami";
	public static String EXTRA_IS_YING= "isYing";

	public static String EXTRA_YINBIAO_DETAIL_YINBIAO_STORAGE_PATH= "storage_path";
	public static String EXTRA_YINBIAO_DETAIL_WORD_ZU= "wordzu";


	/**关于credsi 的对比 list页面，数据要传递给 MenuInfoActivity */
	public static String EXTRA_DUIBI_LIST_SHOW= "listshow";
	public static String EXTRA_DUIBI_LIST_DATA= "listdata";

	
}
