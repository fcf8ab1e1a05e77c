/*
 * Builds a phonetic-symbol home screen: it inflates one layout, fills five symbol grids and a top
 * menu grid, and routes taps to downloads or to other screens. Each symbol cell turns its grid
 * index and position into one flat index into parallel arrays of spelling groups and expected zip
 * sizes. A tap either starts a DownlaodManager download, when no zip of a matching size is on
 * disk, or records the click in preferences and opens the detail screen. Cell colours come from
 * zip presence and the stored click list, and they are redrawn by refreshView and by the download
 * listener. A tap made without storage permission is held in tempClickBean until
 * permissionRequestClick replays it.
 */
package com.renvonor.englishyinbiao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvonor.englishyinbiao.book.DownlaodManager;
import com.renvonor.englishyinbiao.book.UnitVideoActivity;
import com.renvonor.englishyinbiao.book.YinbiaoDetailActivity;
import com.renvonor.englishyinbiao.duibi.UnitDuibiActivity;
import com.renvonor.englishyinbiao.exam.ExamExplainUnitActivity;
import com.renvonor.englishyinbiao.mei_ying.MeiYingDuibiActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.ClickBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.File;

/**
 * A plain helper that owns a view tree rather than an Activity; the host shows getView() and must
 * call refreshView, permissionRequestClick and onDestroy at the matching moments for the state
 * below to stay current.
 */
public class GroupMainView_renvonor {

	/**
	 * Cast to Activity for navigation and permission requests, so the constructor must receive an
	 * Activity or those taps throw ClassCastException.
	 */
	private Context mContext;
	/**
	 * Created at the end of initView; the download-all handlers that use it only run later, on
	 * user taps.
	 */
	private DownlaodManager downloadManager;

	private View rootView;

	private GridView mGridview_yuanyin_chang;
	private GridView mGridview_yuanyin_duan;
	private GridView mGridview_yuanyin_shuang;
	private GridView mGridview_fuyin_qing;
	private GridView mGridview_fuyin_zhuo;
	private GridView mGridview_menu;

	private GridViewAdapterMenu adapterMenu;
	private TextView mei_ying_tv;

	private TextView downloadAllYuanyin;
	private TextView downloadAllFuyin;
	private TextView bottom_more_soft_tv;

	/**
	 * Kept as fields so refreshView can redraw every grid after the stored clicks change.
	 */
	private GridViewAdapter mGridViewAdapter01_ying;// 元音长
	private GridViewAdapter mGridViewAdapter02_ying;// 元音短
	private GridViewAdapter mGridViewAdapter03_ying;// 元音双
	private GridViewAdapter mGridViewAdapter04_ying;// 辅音清
	private GridViewAdapter mGridViewAdapter05_ying;// 辅音浊

	/**
	 * Set to titles_menu01 in initView; getBundle_duibi reads index 2 from it, so it must be
	 * assigned before the menu is tapped.
	 */
	private String[] titles_menu;
	private String[] titles_menu01 = { "基础知识", "字母发音", "音标对比", "视频学习" };
	private String[] titles_menu_addbook = { "基础知识", "字母发音", "音标对比", "视频学习", "教材英语" };

	/**
	 * Each shown-title array is index-aligned with the _change array of the same length below,
	 * whose two-digit code names the zip and folder for that cell.
	 */
	private String[] titles_yuanyin_chang = { "iː", "ɜː", "ɑː", "ɔː", "uː" };
	private String[] titles_yuanyin_duan = { "ɪ", "e", "æ", "ə", "ʌ", "ɒ", "ʊ" };
	private String[] titles_yuanyin_shuang = { "eɪ", "aɪ", "ɔɪ", "əʊ", "aʊ", "ɪə", "eə",
			"ʊə" };
	private String[] titles_fuyin_qing = { "p", "t", "k", "f", "s", "ʃ", "θ", "h",
			"tʃ", "ts", "tr" };
	private String[] titles_fuyin_zhuo = { "b", "d", "ɡ", "v", "z", "ʒ", "ð", "r",
			"dʒ", "dz", "dr", "m", "n", "ŋ", "l", "w", "j" };

	/**
	 * Twenty rows in flat vowel order (5 chang, then 7 duan, then 8 shuang); for example flat
	 * index 7 is the third duan cell "æ" and gets {"a"}. The row is passed to the detail screen as
	 * EXTRA_YINBIAO_DETAIL_WORD_ZU.
	 */
	private String[][] zu_yuanyin = { { "e", "ee", "ea", "ei", "ie", "i", "eo" },
			{ "er", "ear", "ir", "ur", "or" },
			{ "a", "ar", "au", "ear", "er", "al" }, { "a", "al", "ar", "aw", "au", "or", "ough", "our", "ore" },
			{ "o", "oo", "ou", "u", "oe", "ui", "ew" }, { "i", "a", "u", "e", "y", "ui" }, { "e", "ea", "a" }, { "a" },
			{ "a", "o", "u", "ar", "er", "or", "ur", "ou" }, { "o", "u", "ou", "oo" }, { "o", "a", "ow" },
			{ "o", "oo", "oul", "u" }, { "a", "ai", "ay", "ei", "ey" }, { "i", "y", "uy" }, { "oi", "oy" },
			{ "o", "oa", "oe", "ow", "ou" }, { "ou", "ow" }, { "ea", "ear", "eer", "ere" }, { "air", "are", "ear", "ere", "eir" },
			{ "oor", "our", "ure" } };

	/**
	 * Twenty-eight rows: the 11 qing cells, then the 17 zhuo cells, addressed by the consonant
	 * flat index computed in clickItem.
	 */
	private String[][] zu_fuyin = { { "p-", "-p", "-p-" }, { "t-", "-t", "-t-", "-ed" },
			{ "k-", "-k", "c-", "ch", "ck", "qu" }, { "f-", "-f", "ff", "ph", "gh" }, { "s-", "-ss", "-s", "-s-", "c" },
			{ "sh", "s", "-ss-", "-sc-", "-c-", "-t-", "sch-", "ch" }, { "th-", "-th", "-th-" }, { "h-", "wh-", "-h-" },
			{ "ch-", "-ch", "tch", "-t-" }, { "-ts" }, { "tr" }, { "b-", "-b", "-b-" }, { "d-", "-d", "-d-", "-ed" },
			{ "g-", "-g", "-g-" }, { "v-", "-v", "f" }, { "z", "s", "-s", "-ss-" }, { "-s-", "-z-", "-si-", "g" },
			{ "th-", "-th", "-th-" }, { "r", "-rr-", "rh-", "wr-" }, { "j", "g", "dg", "d" }, { "-ds" }, { "dr" },
			{ "m-", "-m", "-m-" }, { "n-", "-n", "-n-" }, { "-ng", "n" }, { "l-", "-l", "-l-", "ll" }, { "w", "wh", "-u-" },
			{ "y-", "i" } };

	/**
	 * The codes run from 01 to 48 across all five grids, so vowel flat index i has code i+1 and
	 * consonant flat index j has code j+21.
	 */
	private String[] titles_yuanyin_chang_change = { "01", "02", "03", "04", "05" };
	private String[] titles_yuanyin_duan_change = { "06", "07", "08", "09", "10", "11", "12" };
	private String[] titles_yuanyin_shuang_change = { "13", "14", "15", "16", "17", "18", "19", "20" };
	private String[] titles_fuyin_qing_change = { "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
	private String[] titles_fuyin_zhuo_change = { "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43",
			"44", "45", "46", "47", "48" };
	/**
	 * Concatenations of the _change arrays, used by the download-all buttons and by
	 * checkDownloadAllState.
	 */
	private String[] arrayDownloadAllYuanyin = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
			"13", "14", "15", "16", "17", "18", "19", "20" };
	private String[] arrayDownloadAllFuyin = { "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32",
			"33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46", "47", "48" };
	private int[] singleFileSizeArray_yuanyin_old_more = { 1416408, 1268232, 1425520, 1868416, 1449808, 1343296, 897256,
			1078128, 1305136, 1102528, 1206424, 1251384, 1490248, 1085752, 865624, 1178104, 1182888, 1492576, 1087920,
			1075456 };
	private int[] singleFileSizeArray_fuyin_old_more = { 1031992, 1457064, 1606288, 1431664, 1109976, 1418224, 1336512,
			872544, 1093736, 455104, 297568, 1535152, 1493176, 1357552, 975976, 954376, 939616, 1194392, 1097960,
			1056472, 453456, 291696, 941128, 1472072, 764280, 900488, 1085632, 1074256 };
	private int[] singleFileSizeArray_yuanyin_old = { 1416408, 1268232, 1425520, 1868416, 1449808, 1343296, 897304,
			1078128, 1305136, 1102528, 1206424, 1251384, 1490248, 1085752, 865624, 1178104, 1182888, 1492576, 1087920,
			1075456 };
	private int[] singleFileSizeArray_fuyin_old = { 1031992, 1457064, 1606288, 1431664, 1109976, 1418224, 1336512,
			872544, 1093736, 455104, 297568, 1535152, 1493176, 1357552, 975976, 954376, 939616, 1194392, 1097960,
			1056472, 453456, 291696, 942288, 1472072, 764280, 900616, 1085632, 1074256 };

	/**
	 * A second accepted length for each zip, index-aligned with the matching array below;
	 * clickItem treats a zip as present when its length equals either value.
	 */
	private int[] singleFileSizeArray_yuanyin_jiami = { 1402472, 1268232, 1425512, 1868424, 1449816, 1343304, 897264,
			1078128, 1305168, 1102536, 1206424, 1251400, 1490256, 1085760, 865624, 1178112, 1182888, 1492576, 1087920,
			1075456 };
	private int[] singleFileSizeArray_fuyin_jiami = { 1031992, 1457072, 1606288, 1431664, 1109984, 1418232, 1336512,
			872568, 1093736, 455104, 297568, 1535152, 1492672, 1357560, 975984, 954392, 939624, 1194400, 1097960,
			1055976, 453456, 291696, 941136, 1472072, 764280, 963736, 1085632, 1074264 };
	/**
	 * Sizes checked first by clickItem and passed to every download, index-aligned with
	 * arrayDownloadAllYuanyin; the fuyin array below aligns with arrayDownloadAllFuyin.
	 */
	private int[] singleFileSizeArray_yuanyin = { 1402826, 1268064, 1425336, 1868161, 1449662, 1342976, 897175, 1078031,
			1305441, 1102395, 1206306, 1251254, 1490088, 1085604, 865493, 1177931, 1182742, 1492345, 1087673, 1075297 };
	private int[] singleFileSizeArray_fuyin = { 1031904, 1456780, 1606130, 1431522, 1109842, 1417875, 1336319, 872455,
			1093539, 454913, 297414, 1535013, 1492518, 1357432, 975836, 954271, 939694, 1194240, 1097825, 1055789,
			453277, 291559, 941021, 1471949, 764172, 963659, 1085554, 1074123 };

	/**
	 * Flat indexes of cells the user has opened, read from preferences; consonants are stored with
	 * 20 added, so vowels and consonants share the one range 0 to 47.
	 */
	private int[] arrayClick;
	/**
	 * True until the first refreshView call, which skips the reload because initView has just
	 * loaded everything.
	 */
	private boolean isCreate = true;
	// 每组音标的数量：元音长/短/双，辅音清/浊
	int[] termCount_yuanyin = { 5, 7, 8 };
	/**
	 * These counts must equal the lengths of the qing and zhuo title arrays, and the vowel counts
	 * above must equal the three vowel arrays; clickItem and isClick sum them to flatten
	 * positions.
	 */
	int[] termCount_fuyin = { 11, 17 };

	/**
	 * Holds a tap made without storage permission, so it can be replayed once permission arrives.
	 */
	private ClickBean tempClickBean;

	/**
	 * Inflated with no parent, so the host decides where the view goes; initView runs at once, so
	 * every grid, adapter and the download manager exist when construction returns.
	 */
	public GroupMainView_renvonor(Context context) {
		this.mContext = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.activity_group_main_ying_view, null);

		initView();
	}

	public View getView() {
		return rootView;
	}

	// 刷新界面
	public void refreshView() {
		// After the first call, reload the stored clicks and redraw all five grids so cells opened
		// on another screen turn blue.
		if (!isCreate) {
			// 重新获取点击
			arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mContext);
			mGridViewAdapter01_ying.notifyDataSetChanged();
			mGridViewAdapter02_ying.notifyDataSetChanged();
			mGridViewAdapter03_ying.notifyDataSetChanged();
			mGridViewAdapter04_ying.notifyDataSetChanged();
			mGridViewAdapter05_ying.notifyDataSetChanged();// 显示下载过了
			checkDownloadAllState();
		}
		isCreate = false;
		// Runs on every call, so the download-all buttons also track files added or removed while
		// this view was hidden.
		checkDownloadAllState();
	}

	public void initView() {

		// 重新获取点击
		arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mContext);

		mGridview_yuanyin_chang = (GridView) rootView.findViewById(R.id.main_grid_view_yuanyin_chang);
		mGridview_yuanyin_duan = (GridView) rootView.findViewById(R.id.main_grid_view_yuanyin_duan);
		mGridview_yuanyin_shuang = (GridView) rootView.findViewById(R.id.main_grid_view_yuanyin_shuang);
		mGridview_fuyin_qing = (GridView) rootView.findViewById(R.id.main_grid_view_fuyin_qing);
		mGridview_fuyin_zhuo = (GridView) rootView.findViewById(R.id.main_grid_view_fuyin_zhuo);

		// 一键下载音标
		downloadAllYuanyin = (TextView) rootView.findViewById(R.id.main_grid_view_yuanyin_downloadall);
		downloadAllYuanyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without storage permission a dialog offers to request it, and the download is
				// not started.
				boolean isHavePermissonSd = CommonUtil.isHavePermissonSd(mContext);
				if (!isHavePermissonSd) {
					// 没有存储权限时提示去授权
					new BuilderDialog(mContext) {
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							permissionQingqiu();
						}
					}.show("提示", mContext.getResources().getString(R.string.get_write_permission_tip),
							"去授权", "取消", false);
					return;
				}
				// Queues all 20 vowel codes at once with their expected sizes; the single-cell
				// path in clickItem calls downloadClick with an extra true argument.
				downloadManager.setValue(mContext, singleFileSizeArray_yuanyin, arrayDownloadAllYuanyin, "/",
						Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK, "biao_e");
				downloadManager.downloadClick(false);
			}
		});
		downloadAllFuyin = (TextView) rootView.findViewById(R.id.main_grid_view_fuyin_downloadall);
		downloadAllFuyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean isHavePermissonSd = CommonUtil.isHavePermissonSd(mContext);
				if (!isHavePermissonSd) {
					// 没有存储权限时提示去授权
					new BuilderDialog(mContext) {
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							permissionQingqiu();
						}
					}.show("提示", mContext.getResources().getString(R.string.get_write_permission_tip),
							"去授权", "取消", false);
					return;
				}
				// Same as the vowel button, but with the 28 consonant codes and sizes.
				downloadManager.setValue(mContext, singleFileSizeArray_fuyin, arrayDownloadAllFuyin, "/",
						Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK, "biao_e");
				downloadManager.downloadClick(false);
			}
		});

		// Each adapter gets gridIndex 0 to 4; isClick and clickItem use values below 3 for vowels
		// and 3 or more for consonants. The listener near the end of this method captures these
		// locals, which are the same objects stored in the fields.
		GridViewAdapter mGridViewAdapter01_ying = new GridViewAdapter(titles_yuanyin_chang,
				titles_yuanyin_chang_change, 0);
		mGridview_yuanyin_chang.setAdapter(mGridViewAdapter01_ying);
		// A transparent selector removes the grid's default press highlight.
		mGridview_yuanyin_chang.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mGridViewAdapter01_ying = mGridViewAdapter01_ying;// 元音长
		GridViewAdapter mGridViewAdapter02_ying = new GridViewAdapter(titles_yuanyin_duan, titles_yuanyin_duan_change,
				1);
		mGridview_yuanyin_duan.setAdapter(mGridViewAdapter02_ying);
		mGridview_yuanyin_duan.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mGridViewAdapter02_ying = mGridViewAdapter02_ying;// 元音短
		GridViewAdapter mGridViewAdapter03_ying = new GridViewAdapter(titles_yuanyin_shuang,
				titles_yuanyin_shuang_change, 2);
		mGridview_yuanyin_shuang.setAdapter(mGridViewAdapter03_ying);
		mGridview_yuanyin_shuang.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mGridViewAdapter03_ying = mGridViewAdapter03_ying;// 元音双
		GridViewAdapter mGridViewAdapter04_ying = new GridViewAdapter(titles_fuyin_qing, titles_fuyin_qing_change, 3);
		mGridview_fuyin_qing.setAdapter(mGridViewAdapter04_ying);
		mGridview_fuyin_qing.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mGridViewAdapter04_ying = mGridViewAdapter04_ying;// 辅音清
		GridViewAdapter mGridViewAdapter05_ying = new GridViewAdapter(titles_fuyin_zhuo, titles_fuyin_zhuo_change, 4);
		mGridview_fuyin_zhuo.setAdapter(mGridViewAdapter05_ying);
		mGridview_fuyin_zhuo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mGridViewAdapter05_ying = mGridViewAdapter05_ying;// 辅音浊

		// 美音点击事件
		mei_ying_tv = (TextView) rootView.findViewById(R.id.main_mei_ying_tv);
		// setFlags replaces every paint flag, which clears anti-aliasing, so it is turned on again
		// on the next line.
		mei_ying_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mei_ying_tv.getPaint().setAntiAlias(true);// 抗锯齿
		mei_ying_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivityFromMain((Activity) mContext, null, MeiYingDuibiActivity.class);
			}
		});

		bottom_more_soft_tv = (TextView) rootView.findViewById(R.id.main_bottom_soft_tv);
		bottom_more_soft_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An information dialog whose only button closes it.
				new BuilderDialog(mContext) {
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
					}
				}.showKetangBangDialog("关闭");

			}
		});

		titles_menu = titles_menu01;
		// 获取对应的控件
		mGridview_menu = (GridView) rootView.findViewById(R.id.main_grid_view_top_menu);
		// 实现适配器
		GridViewAdapterMenu mGridViewAdapter = new GridViewAdapterMenu(titles_menu);
		// 绑定适配器
		mGridview_menu.setAdapter(mGridViewAdapter);
		mGridview_menu.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.adapterMenu = mGridViewAdapter;
		// Built last; its listener redraws the grids after a download finishes, but it does not
		// reload arrayClick.
		downloadManager = new DownlaodManager();
		downloadManager.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener() {

			@Override
			public void loadedRefreshView() {
				mGridViewAdapter01_ying.notifyDataSetChanged();
				mGridViewAdapter02_ying.notifyDataSetChanged();
				mGridViewAdapter03_ying.notifyDataSetChanged();
				mGridViewAdapter04_ying.notifyDataSetChanged();
				mGridViewAdapter05_ying.notifyDataSetChanged();// 显示下载过了
				checkDownloadAllState();
			}
		});
	}

	// 有未下载的音标时才显示一键下载
	private void checkDownloadAllState() {
		// With no stored username both buttons stay hidden, whatever files are present.
		if (PrefUtil.getUsername(mContext) == null) {
			downloadAllYuanyin.setVisibility(View.GONE);
			downloadAllFuyin.setVisibility(View.GONE);
			return;
		}
		boolean isShowYuanyin = false;
		// Only presence is checked, not size, and one missing code is enough; if only "13.zip" is
		// absent the vowel button shows, while the consonant button depends on its own loop.
		for (int i = 0; i < arrayDownloadAllYuanyin.length; i++) {
			if (!unitFileExist(arrayDownloadAllYuanyin[i])) {
				isShowYuanyin = true;
				break;
			}
		}
		boolean isShowFuyin = false;
		for (int i = 0; i < arrayDownloadAllFuyin.length; i++) {
			if (!unitFileExist(arrayDownloadAllFuyin[i])) {
				isShowFuyin = true;
				break;
			}
		}
		if (isShowYuanyin) {
			downloadAllYuanyin.setVisibility(View.VISIBLE);
		} else {
			downloadAllYuanyin.setVisibility(View.GONE);
		}
		if (isShowFuyin) {
			downloadAllFuyin.setVisibility(View.VISIBLE);
		} else {
			downloadAllFuyin.setVisibility(View.GONE);
		}
	}

	// 长按重新下载音标，gridIndex是一级索引，position是二级索引
	public void clickLongItem(final int gridIndex, final int position, final String title, final String data) {

		new BuilderDialog(mContext) {
			public void positiveDo(Dialog dialog) {

				dialog.cancel();
				// Same path rule as unitFileExist: storage prefix, then the code, then the zip
				// suffix.
				final String pathZip = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + data + Constant.FILE_HOUZUI_ZIP;
				File file_zip = new File(pathZip);

				if (file_zip.exists()) {
					file_zip.delete();
				}
				// Failures while clearing the unpacked folder are swallowed, so the re-download
				// below still runs.
				try {
					// 删除文件夹下的所有文件夹和文件
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + data;
					file_zip = new File(filePath);
					if (file_zip.exists()) {// 如果文件存在
						CommonUtil.delTempChild(file_zip);
					}
				} catch (Exception e) {

				}
				// With the zip gone, clickItem finds no size match and starts a fresh download, or
				// stores the tap if permission is missing.
				clickItem(gridIndex, position, title, data);
			}

		}.show("提示", mContext.getResources().getString(R.string.reload_tip), "重新下载", "取消", false);
	}

	private void clickItem(int gridIndex, int position, String title, String data) {

		int totalSize = 0, totalSize_jiami = 0;
		String[] config_arr = null;

		// Permission is checked before any path or index work, and the tap is saved so
		// permissionRequestClick can repeat it with the same arguments.
		boolean isHavePermissonSd = CommonUtil.isHavePermissonSd(mContext);
		if (!isHavePermissonSd) {
			// 保存这次点击的地方，拿到权限回调之后自动点击
			tempClickBean = new ClickBean();
			tempClickBean.setGridIndex(gridIndex);
			tempClickBean.setPosition(position);
			tempClickBean.setYinbiao(title);
			tempClickBean.setData(data);
			new BuilderDialog(mContext) {
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					permissionQingqiu();
				}
			}.show("提示", mContext.getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
			return;
		}
		// When no storage root is set, it is restored from preferences and every path is rebuilt
		// (then the view is refreshed); otherwise the folders are created.
		if (Constant.WORDS_DIR_PATH == null) { // 检查是否有默认存储路径
			String contrast_path = PrefUtil.get_ROOT_PATH(mContext);
			if (contrast_path != null) {
				Constant.WORDS_DIR_PATH = contrast_path;
				CommonUtil.setAllPath(mContext);
				refreshView();
			} else {
				CommonUtil.initDirAndPath(mContext, false);// 创建相应的文件夹
			}
		}
		// Flattens the grid position. Example: gridIndex 1 (duan), position 2 gives 5+2=7, so
		// sizes[7], zu_yuanyin[7]={"a"} and data "08".
		int dataIndex = 0;
		if (gridIndex < 3) {// 说明是前3组音标
			for (int i = 0; i < gridIndex; i++) {
				dataIndex += termCount_yuanyin[i];
			}
			dataIndex += position;
			totalSize = singleFileSizeArray_yuanyin[dataIndex];
			totalSize_jiami = singleFileSizeArray_yuanyin_jiami[dataIndex];
			config_arr = zu_yuanyin[dataIndex];
		} else {// 说明是后2组音标，索引从3开始
			// Consonants restart at 0. Example: gridIndex 4, position 0 gives 11+0=11, so
			// zu_fuyin[11]={"b-","-b","-b-"} and data "32".
			for (int i = 3; i < gridIndex; i++) {
				dataIndex += termCount_fuyin[i - 3];
			}
			dataIndex += position;
			totalSize = singleFileSizeArray_fuyin[dataIndex];
			totalSize_jiami = singleFileSizeArray_fuyin_jiami[dataIndex];
			config_arr = zu_fuyin[dataIndex];
		}
		// 按未加密和加密两种大小校验压缩包
		boolean isExist = unitFileExist_check(totalSize, data);
		boolean isExist_jiami = unitFileExist_check(totalSize_jiami, data);
		// The download starts only if the zip matches neither size; otherwise the click is saved
		// (31 for the zhuo example above, matching what isClick computes) and the detail screen
		// opens.
		if (!isExist && !isExist_jiami) {
			// Only the first size array is passed to the download, so the expected size for new
			// downloads always comes from it.
			downloadManager.setValue(mContext, new int[] { totalSize }, new String[] { data }, "/",
					Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK, "biao_e");
			downloadManager.downloadClick(false, true);
		} else {
			// 文件已经下载好了，直接跳转
			// 记录用户点击了哪个地方（辅音记在元音的 20 个之后）
			PrefUtil.save_USER_CLICK_YINBIAO(mContext, gridIndex < 3 ? dataIndex : dataIndex + 20);

			Bundle bundle = new Bundle();
			bundle.putStringArray(Constant.EXTRA_YINBIAO_DETAIL_WORD_ZU, config_arr);

			bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW, title);
			bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA, data);

			// Order matters: when the length matches both sizes, the later put overwrites with
			// false.
			if (isExist_jiami) {
				bundle.putBoolean(Constant.EXTRA_IS_JIAMI, true);
			}
			if (isExist) {// 两者都符合时以未加密为准
				bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
			}

			CommonUtil.gotoActivityFromMain((Activity) mContext, bundle, YinbiaoDetailActivity.class);

		}
	}

	// 申请存储权限
	private void permissionQingqiu() {
		// Request code 10 is the value the hosting Activity receives in its permission-result
		// callback.
		ActivityCompat.requestPermissions((Activity) mContext,
				new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10);

	}

	// 拿到权限后重新执行保存的点击
	public void permissionRequestClick() {
		// Clears the saved tap after replaying it, so each stored tap runs at most once.
		if (tempClickBean != null) {
			clickItem(tempClickBean.getGridIndex(), tempClickBean.getPosition(), tempClickBean.getYinbiao(),
					tempClickBean.getData());
			tempClickBean = null;
		}
	}

	/**
	 * Each outer array has a single row, and there is a single subtitle path, so termIndex must be
	 * 0, as clickItem_menu passes.
	 */
	private Bundle getBundle_video_ying(int termIndex) {
		int[][] sizeArray_jiami = { { 3553928, 3601720, 1256280, 1569944, 3239496, 1249728, 1184864, 1556328, 6945808,
				1579120, 3227160, 1351784, 3006984, 1797040, 1592376, 1979080, 3041392, 1631528, 3298360, 3888904,
				3995416, 3899504, 3809120, 3653680, 3479872, 3165648, 2755768, 5526664, 2741152, 2855480, 2160264,
				2115304, 4606344, 1319736, 3129064, 3125136, 3423384, 3685624, 3824192, 1978112, 6250288, 6066744,
				3583336, 1588392 } };

		int[][] sizeArray = { { 3553923, 3601719, 1256278, 1569942, 3239492, 1249726, 1184863, 1556320, 6945800,
				1579113, 3227154, 1351783, 3006982, 1797033, 1592372, 1979076, 3041390, 1631520, 3298355, 3888903,
				3995415, 3899496, 3809118, 3653673, 3479871, 3165647, 2755760, 5526657, 2741144, 2855476, 2160256,
				2115297, 4606337, 1319734, 3129061, 3125135, 3423377, 3685623, 3824189, 1978105, 6250286, 6066736,
				3583329, 1588384 } };

		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		bundle.putInt("termAddValue", Constant.ZERO_TERM_VIDEO_YING);
		bundle.putString(Constant.EXTRA_TERM_NAME, "视频学习");
		bundle.putString(Constant.EXTRA_TONGJI_STR, "biao_e_video");
		bundle.putString(Constant.EXTRA_STORE_PATH_DIR, Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING + "0");
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/video_ying/term0/");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY,
				mContext.getResources().getIntArray(R.array.renvonor_termCountArray_video_ying));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY,
				mContext.getResources().getStringArray(R.array.renvonor_unitNameArray_yinbiao_video_ying));
		// Unit names are generated rather than stored: "unit0" to "unit43", one for each of the 44
		// sizes.
		String[] dataArray = new String[sizeArray[termIndex].length];
		{
			for (int j = 0; j < sizeArray[termIndex].length; j++) {
				dataArray[j] = "unit" + (j);
			}
		}
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, dataArray);
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[termIndex]);
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI, sizeArray_jiami[termIndex]);
		{// 字幕文件
			String[] filePath_T1_txt_str_word = {
					"file:///android_asset/srt/unit_video_ying_srt" };

			// Passes a string path under a key whose name ends in RAW_ID;
			// getBundle_txt_yinbiaojichu puts an int resource id under the same key.
			bundle.putString(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, filePath_T1_txt_str_word[termIndex]);
		}
		return bundle;
	}

	private Bundle getBundle_duibi() {
		// The three arrays below are index-aligned with this one (25 entries each); each data
		// entry joins the codes of the shown pair, e.g. "iː_ɪ" is "01_06", because 01 and 06 are
		// the codes of iː and ɪ in the title arrays.
		String[] arrayShow = {
				"iː_ɪ", "ɪ_e", "e_æ", "æ_ɑː", "ɒ_ɔː", "ʊ_uː", "æ_ʌ", "ɑː_ʌ", "ɜː_ə", "e_eɪ", "ɑː_aɪ", "əʊ_aʊ", "əʊ_ɔː",
				"p_b", "t_d", "k_g", "f_v", "s_z", "θ_ð", "s_θ", "m_n", "n_ŋ", "l_n", "l_r", "w_v" };
		String[] arrayData = {
				"01_06", "06_07", "07_08", "08_03", "11_04", "12_05", "08_10", "03_10", "02_09", "07_13", "03_14",
				"16_17", "16_04", "21_32", "22_33", "23_34", "24_35", "25_36", "27_38", "25_27", "43_44", "44_45",
				"46_44", "46_39", "47_35" };
		int[] arraySize = {
				684622, 569163, 567367, 668207, 623673, 606364, 694798, 584576, 619736, 565441, 688319, 632267, 601157,
				546811, 537477, 563288, 597729, 602360, 570030, 549780, 680685, 569511, 552528, 826803, 721886 };
		int[] arraySize_jiami = {
				684576, 569328, 567560, 668464, 623864, 606568, 694976, 584776, 619992, 565592, 688552, 632496, 601320,
				546976, 537608, 563448, 597872, 602528, 570240, 550064, 680808, 569712, 552656, 827040, 722000 };
		Bundle bundle = new Bundle();
		bundle.putInt("termAddValue", Constant.ZERO_TERM_DUIBI);
		// Takes the screen title from titles_menu, so it follows whichever menu array initView
		// selected.
		bundle.putString(Constant.EXTRA_TERM_NAME, titles_menu[2]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/duibi/");
		bundle.putString(Constant.EXTRA_TONGJI_STR, "biao_e_dui");
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_SHOW, arrayShow);
		bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, arrayData);
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, arraySize);
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI, arraySize_jiami);
		return bundle;
	}

	// 是否点击过，改成二级索引
	public boolean isClick(int gridIndex, int position) {
		// Repeats the flattening in clickItem, but adds 20 for consonants to match what clickItem
		// saved; gridIndex 4, position 0 gives 11+0+20=31.
		int dataIndex = 0;
		if (gridIndex < 3) {// 说明是前3组音标
			for (int i = 0; i < gridIndex; i++) {
				dataIndex += termCount_yuanyin[i];
			}
			dataIndex += position;
		} else {// 说明是后2组音标，索引从3开始
			for (int i = 3; i < gridIndex; i++) {
				dataIndex += termCount_fuyin[i - 3];
			}
			dataIndex += position + 20;
		}
		// A linear scan of the stored clicks; it needs arrayClick to be non-null, which initView
		// guarantees.
		for (int i = 0; i < arrayClick.length; i++) {
			if (dataIndex == arrayClick[i]) {
				return true;
			}
		}
		return false;
	}

	public void clickItem_menu(int position, String title) {
		// Only positions 0 to 3 have a branch; any other position does nothing.
		if (position == 0) {// 基础知识
			Bundle bundle = getBundle_txt_yinbiaojichu(title);
			CommonUtil.gotoActivityFromMain((Activity) mContext, bundle, ExamExplainUnitActivity.class);

		} else if (position == 1) {// 字母发音

			Bundle bundle = new Bundle();
			bundle.putString(Constant.EXTRA_UNIT_NAME, title);

			CommonUtil.gotoActivityFromMain((Activity) mContext, bundle, GroupZimuActivity.class);
		} else if (position == 2) {// 音标对比

			Bundle bundle = getBundle_duibi();
			CommonUtil.gotoActivityFromMain((Activity) mContext, bundle, UnitDuibiActivity.class);
		} else if (position == 3) {// 视频学习
			Bundle bundle = getBundle_video_ying(0);
			CommonUtil.gotoActivityFromMain((Activity) mContext, bundle, UnitVideoActivity.class);
		}
	}

	/*
	 * 基础知识
	 */

	private Bundle getBundle_txt_yinbiaojichu(String title) {
		// The term index is fixed at 0, and the text content comes from a single raw resource.
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, 0);
		bundle.putInt("termAddValue", Constant.ZERO_TERM_JICHU);
		bundle.putString(Constant.EXTRA_TERM_NAME, title);
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY,
				mContext.getResources().getStringArray(R.array.renvonor_unitNameArray_yinbiao_jichu));
		bundle.putInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, R.raw.yinbiao_jichu00);
		return bundle;
	}

	/**
	 * 检查音标压缩包是否存在
	 */

	public boolean unitFileExist(String data) {
		// Presence only: any file at the zip path counts, whatever its length.
		final String pathZip = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + data + Constant.FILE_HOUZUI_ZIP;

		File file_zip = new File(pathZip);
		if (file_zip.exists())
			return true;
		else
			return false;
	}

	// 压缩包存在且大小与给定值一致
	public boolean unitFileExist_check(int totalSize, String data) {
		final String pathZip = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + data + Constant.FILE_HOUZUI_ZIP;

		File file_zip = new File(pathZip);
		// Exact length equality; a zip whose length differs from the given size counts as absent.
		return file_zip.exists() && file_zip.length() == totalSize;
	}

	public void onDestroy() {
		// Closes the download manager's database; the host should call this once, when its screen
		// is destroyed.
		if (downloadManager != null) {
			downloadManager.closeDb();
		}
	}

	/**
	 * Caches a symbol cell's views in the view tag so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		TextView titleTv;
		ImageView imageRowIv;
	}

	static class ViewHolderMenu {
		TextView titleTv;
		ImageView imageIv;
		ImageView newPointIv;
	}

	/**
	 * Binds the top menu; each item's image and click both derive from its position.
	 */
	class GridViewAdapterMenu extends BaseAdapter {

		private String[] titles;

		public GridViewAdapterMenu(String[] titles) {
			this.titles = titles;
		}

		public int getCount() {
			if (titles == null) {
				return 0;
			}
			return titles.length;
		}

		/**
		 * Nothing looks items up by id or object; clicks are handled by per-view listeners set in
		 * getView.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolderMenu vh;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_group_main_menu_yinbiao, parent, false);
				vh = new ViewHolderMenu();
				vh.titleTv = view.findViewById(R.id.item_group_main_menu_tv);
				vh.imageIv = view.findViewById(R.id.item_group_main_menu_iv);
				vh.newPointIv = view.findViewById(R.id.item_group_main_menu_newpoint);

				view.setTag(vh);
			} else {
				vh = (ViewHolderMenu) view.getTag();
			}
			vh.titleTv.setText(titles[position]);

			// Adds position to the first drawable id, so the menu images must have consecutive
			// resource ids in menu order.
			vh.imageIv.setImageResource(R.drawable.group_main_menu_yinbiao_img00 + position);
			vh.newPointIv.setVisibility(View.GONE);
			// The listener is set again on every bind, because recycled views would otherwise keep
			// an earlier position.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					clickItem_menu(position, titles[position]);
				}
			});
			return view;
		}
	}

	/**
	 * Binds one symbol grid; gridIndex links each cell to the flat index used by isClick and
	 * clickItem.
	 */
	class GridViewAdapter extends BaseAdapter {

		private String[] titles_show, titles_data;
		private int gridIndex;

		public GridViewAdapter(String[] titles_show, String[] titles_data, int gridIndex) {
			this.titles_show = titles_show;
			this.titles_data = titles_data;
			this.gridIndex = gridIndex;
		}

		public int getCount() { // 有多少个按钮
			if (titles_show == null) {
				return 0;
			}
			return titles_show.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_group_main_new_yinbiao, parent, false);
				vh = new ViewHolder();
				vh.titleTv = view.findViewById(R.id.item_group_main_tv);
				vh.imageRowIv = view.findViewById(R.id.item_group_main_right_row);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.titleTv.setText(titles_show[position]);
			vh.imageRowIv.setVisibility(View.VISIBLE);
			// The arrow image is hidden on every fifth cell (positions 4, 9, 14) and shown on all
			// others; it is reset to visible first because views are recycled.
			if ((position + 1) % 5 == 0) {
				vh.imageRowIv.setVisibility(View.GONE);
			}
			// Grey when no zip is present, blue when the zip is present and the cell was opened,
			// black otherwise.
			if (unitFileExist(titles_data[position])) {
				// unit文件存在
				if (isClick(gridIndex, position)) {// 点击了

					vh.titleTv.setTextColor(mContext.getResources().getColor(R.color.normal_blue_color));
				} else {
					vh.titleTv.setTextColor(mContext.getResources().getColor(R.color.black_text_color));
				}
			} else {
				vh.titleTv.setTextColor(mContext.getResources().getColor(R.color.about_grey));
			}
			// Both listeners are reattached on each bind, so a recycled view always acts for its
			// current position and data code.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					clickItem(gridIndex, position, titles_show[position], titles_data[position]);
				}
			});
			// 长按删除后重新下载
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					clickLongItem(gridIndex, position, titles_show[position], titles_data[position]);
					// Returning true consumes the long press, so a normal click does not also
					// fire.
					return true;
				}
			});
			return view;
		}
	}
}
