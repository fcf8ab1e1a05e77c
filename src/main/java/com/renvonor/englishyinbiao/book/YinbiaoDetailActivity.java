/*
 * Shows one phonetic symbol's study screen: on create it makes sure that symbol's data zip has
 * been unpacked under a storage root, doing the unzip on a background thread when the output
 * folder is missing. Completion or failure is posted to myHandler, which builds the screen through
 * initView or shows an error dialog on the main thread. initView builds three page views (symbol,
 * words, phrases) and hosts them in a ViewPager under three top tabs. flipperIndex holds the
 * current page and is kept in step with the tab highlight by tab clicks, toSelect/toPre/toNext and
 * page swipes. onDestroy releases whichever page views were built.
 */
package com.renvonor.englishyinbiao.book;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.File;
import java.util.ArrayList;

public class YinbiaoDetailActivity extends BaseActivity implements View.OnClickListener {
	private String yinbiao_show;
	private String yinbiao_data;
	private String[] zuArray;
	ViewYinbiaoDetailYin mViewYinbiaoDetailYin;
	ViewYinbiaoDetailWord mViewYinbiaoDetailWord;
	ViewYinbiaoDetailDuanyu mViewYinbiaoDetailDuanyu;
	/**
	 * Holds the same array reference as zuArray and is the word groups handed to the word page.
	 */
	private String[] wordZu;

	private ViewPager playViePager;

	private TextView topMenuTv01;
	private TextView topMenuTv02;
	private TextView topMenuTv03;

	private TextView[] topMenuTvArray = new TextView[3];

	private ImageView topMenuSelectIv01;
	private ImageView topMenuSelectIv02;
	private ImageView topMenuSelectIv03;

	private ImageView[] topMenuSelectIvArray = new ImageView[3];

	private ArrayList<View> viewList;
	private PlayerPageAdapter mPagerAdapter;
	private PlayerPagerChangeListener mChangeListener;

	private int tabNormalTextColor;

	private Typeface typeface;
	private int fontSize;

	/**
	 * Index of the shown page, 0 to 2; toSelect, toPre and toNext compare against it, so swipes
	 * must keep it current too.
	 */
	private int flipperIndex;
	/**
	 * Static, so it is shared by every instance and the value from the most recent onCreate is the
	 * one seen.
	 */
	public static String storagePathRoot;
	String zipPath;
	String outPath;

	private boolean isJiami;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_books_view);
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with its extras set.
		Bundle bundle = this.getIntent().getExtras();
		yinbiao_show = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW);
		yinbiao_data = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA);
		zuArray = bundle.getStringArray(Constant.EXTRA_YINBIAO_DETAIL_WORD_ZU);
		wordZu = zuArray;
		storagePathRoot = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_STORAGE_PATH);
		isJiami = bundle.getBoolean(Constant.EXTRA_IS_JIAMI);
		setTopbarTitle(yinbiao_show);

		if (storagePathRoot == null) {
			storagePathRoot = Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK;
		}

		// Paths are plain concatenation with no separator added, so the root must end with one:
		// root "/a/" and data "b" give "/a/b.zip" and "/a/b".
		zipPath = storagePathRoot + yinbiao_data + ".zip";
		outPath = storagePathRoot + yinbiao_data;

		File outPathFile = new File(outPath);
		// An existing output folder is taken as already unpacked and the unzip is skipped. The zip
		// is unpacked beside it and renamed only when whole, so a partly extracted folder never
		// passes this check.
		if (outPathFile.exists()) { // 已解压
			myHandler.sendEmptyMessage(7312);
		} else {
			// Unzipping runs off the main thread; results come back only as handler messages,
			// since views may not be touched from this thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						CommonUtil.UnZipFolder(zipPath, outPath + ".part", mContext, isJiami);
						new File(outPath + ".part").renameTo(outPathFile);
						myHandler.sendEmptyMessage(7312);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(73);
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	/**
	 * Routes the codes posted above: 7312 builds the screen and 73 reports failure.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The unzip thread can finish after the user has left, and building views for a
			// destroyed activity would be wasted or fail.
			if (isDestroyed()) { // 解压完成前已离开本页
				return;
			}
			switch (msg.what) {
			case 7312: {
				// 解压完成
				initView();
				break;
			}
			case 73: {
				// 解压失败
				String msgStr2 = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!";
				// A detail message left in the shared static field is appended to the message,
				// then cleared at the end of this case so it is shown only once.
				if (HomeGroupActivity.exceptionStr != null) {
					msgStr2 = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!\n" + HomeGroupActivity.exceptionStr;
				}
				new BuilderDialog(mContext) {
					@Override
					public void positiveDo(Dialog dialog) {
					}
				}.showTipDialog(msgStr2, "\u6211\u77e5\u9053\u4e86");
				HomeGroupActivity.exceptionStr = null;
				break;
			}
			// Reloads only the stored font fields; pages already built received their values when
			// they were constructed.
			case Constant.MSG_REFRESH_PLAY_LISTVIEW: {
				changeFontAndSize();
				break;
			}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before the page views are created, because typeface and fontSize are passed to
		// their constructors.
		changeFontAndSize();

		topMenuTv01 = (TextView) findViewById(R.id.play_books_topmenu_tv01);
		topMenuTv02 = (TextView) findViewById(R.id.play_books_topmenu_tv02);
		topMenuTv03 = (TextView) findViewById(R.id.play_books_topmenu_tv03);

		topMenuSelectIv01 = (ImageView) findViewById(R.id.play_books_topmenu_line01);
		topMenuSelectIv02 = (ImageView) findViewById(R.id.play_books_topmenu_line02);
		topMenuSelectIv03 = (ImageView) findViewById(R.id.play_books_topmenu_line03);

		
		this.topMenuSelectIvArray[0] = topMenuSelectIv01;
		this.topMenuSelectIvArray[1] = topMenuSelectIv02;
		this.topMenuSelectIvArray[2] = topMenuSelectIv03;

		this.topMenuTvArray[0] = topMenuTv01;
		this.topMenuTvArray[1] = topMenuTv02;
		this.topMenuTvArray[2] = topMenuTv03;

		String[] topMenuTextArray = new String[] { "\u97f3\u6807", "\u5355\u8bcd", "\u77ed\u53e5" };
		for (int i = 0; i < topMenuTvArray.length; i++) {
			this.topMenuTvArray[i].setText(topMenuTextArray[i]);
			topMenuTvArray[i].setOnClickListener(this);
		}

		flipperIndex = 0;

		// Must precede changeTopMenuBg, which paints unselected tabs with tabNormalTextColor;
		// before this runs the field is 0, a fully transparent color.
		setChangeNightStyle();
		changeTopMenuBg(0);

		getLayoutInflater();

		// Each page object is built once and kept in a field so onDestroy can release it.
		mViewYinbiaoDetailYin = new ViewYinbiaoDetailYin(this, typeface, yinbiao_show, yinbiao_data, isJiami);
		mViewYinbiaoDetailWord = new ViewYinbiaoDetailWord(this, typeface, fontSize, yinbiao_show, yinbiao_data, wordZu, isJiami);
		mViewYinbiaoDetailDuanyu = new ViewYinbiaoDetailDuanyu(this, typeface, fontSize, yinbiao_data, new String[] { "\u77ed\u8bed", "\u53e5\u5b50" }, isJiami);

		viewList = new ArrayList<View>();
		viewList.add(mViewYinbiaoDetailYin.getView());
		viewList.add(mViewYinbiaoDetailWord.getView());
		viewList.add(mViewYinbiaoDetailDuanyu.getView());

		// Auto play starts off; only toSelect and toNext pass another value.
		mPagerAdapter = new PlayerPageAdapter();
		mChangeListener = new PlayerPagerChangeListener();
		mChangeListener.setAutoPlay(false);

		playViePager = (ViewPager) findViewById(R.id.play_viewpager);
		playViePager.setAdapter(mPagerAdapter);
		playViePager.setCurrentItem(0);
		playViePager.setOnPageChangeListener(mChangeListener);

		// A message left in the shared field while the pages were built is reported as a partial
		// load, then cleared.
		if (HomeGroupActivity.exceptionStr != null) {
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
				}
			}.showTipDialog("\u90e8\u5206\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff01\n" + HomeGroupActivity.exceptionStr, "\u6211\u77e5\u9053\u4e86");
			HomeGroupActivity.exceptionStr = null;
		}
	}

	/**
	 * Keeps flipperIndex and the tab highlight in step when the user swipes instead of tapping a
	 * tab.
	 */
	class PlayerPagerChangeListener implements ViewPager.OnPageChangeListener {
		private boolean autoPlay;

		public boolean isAutoPlay() {
			return autoPlay;
		}

		public void setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
		}

		@Override
		public void onPageSelected(int position) {
			flipperIndex = position;
			changeTopMenuBg(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Serves the three prebuilt views from viewList instead of inflating per position.
	 */
	class PlayerPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager only; viewList still holds it, so instantiateItem
			// can add the same view back later.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the view itself, so identity comparison is
			// enough.
			return view == object;
		}
	}

	/**
	 * 白天、夜晚颜色切换
	 */
	private void setChangeNightStyle() {
		tabNormalTextColor = getResources().getColor(R.color.common_txt_color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_books_topmenu_tv01:
			toSelect(0, false);
			checkTipDialog();
			break;
		case R.id.play_books_topmenu_tv02:
			toSelect(1, false);
			checkTipDialog();
			break;
		case R.id.play_books_topmenu_tv03:
			toSelect(2, false);
			checkTipDialog();
			break;
		case R.id.play_books_topmenu_tv04:
			toSelect(3, false);
			checkTipDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The tip is shown once: the preference is cleared right after the first display, so later tab
	 * clicks skip it.
	 */
	private void checkTipDialog() {
		if (PrefUtil.get_IS_CONTROL_CHANGE_CLICK_SHOW(this)) {
			showTipDialog(getResources().getString(R.string.control_change_tip_click), "\u6211\u77e5\u9053\u4e86");
			PrefUtil.save_IS_CONTROL_CHANGE_CLICK_SHOW(this, false);
		}
	}

	/**
	 * Clears all three tabs first, then highlights the one at type, so exactly one tab stays
	 * marked; type must be 0 to 2.
	 */
	public void changeTopMenuBg(int type) {

		for (int i = 0; i < topMenuTvArray.length; i++) {
			topMenuTvArray[i].setBackgroundColor(getResources().getColor(R.color.transparent));
			topMenuTvArray[i].setTextColor(tabNormalTextColor);
			topMenuSelectIvArray[i].setVisibility(View.INVISIBLE);
		}

		topMenuTvArray[type].setTextColor(getResources().getColor(R.color.bottom_bar_text_color_select));
		topMenuSelectIvArray[type].setVisibility(View.VISIBLE);
	}

	/**
	 * 根据输入索引进行页面切换
	 */
	public void toSelect(int targetIndex, boolean autoPlay) {
		// Tapping the current tab does nothing here, though onClick still runs checkTipDialog
		// afterward.
		if (flipperIndex == targetIndex) {
			return;
		}

		changeTopMenuBg(targetIndex);

		// Set before setCurrentItem, so when the pager calls onPageSelected it writes back the
		// same index and repaints the same tab.
		flipperIndex = targetIndex;
		mChangeListener.setAutoPlay(autoPlay);
		playViePager.setCurrentItem(flipperIndex);
	}

	public void toPre() {
		// Stops at the first page; from page 2 a call moves to page 1 and turns auto play off.
		if (flipperIndex == 0) {
			return;
		}

		flipperIndex--;
		changeTopMenuBg(flipperIndex);

		mChangeListener.setAutoPlay(false);
		playViePager.setCurrentItem(flipperIndex);
	}

	public void toNext(boolean isAutoPlay) {
		// The upper bound is the tab count minus one, 3 - 1 = 2, so a call on the last page
		// returns without moving.
		if (flipperIndex >= topMenuTvArray.length - 1) {
			return;
		}

		flipperIndex++;
		changeTopMenuBg(flipperIndex);

		mChangeListener.setAutoPlay(isAutoPlay);
		playViePager.setCurrentItem(flipperIndex);
	}

	public void doChange() {
	}

	public String formatShowText(String tempStr) {
		return tempStr;
	}

	public void changeFontAndSize() {
		PrefUtil.get_PLAY_TEXT_FONT_STYLE(mContext);
		// typeface is set to null here, and that null is what initView passes to the page views.
		typeface = null;
		fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
	}

	@Override
	protected void onDestroy() {
		// Each page field is still null if initView never ran, as when the unzip failed or was
		// still running, hence the null checks; any exception in this block is ignored.
		try {
			if (mViewYinbiaoDetailYin != null) {
				mViewYinbiaoDetailYin.releaseZiyuan();
			}

			if (mViewYinbiaoDetailWord != null) {
				mViewYinbiaoDetailWord.releaseZiyuan();
			}

			if (mViewYinbiaoDetailDuanyu != null) {
				mViewYinbiaoDetailDuanyu.releaseZiyuan();
			}

			super.onDestroy();
		} catch (Exception e) {
		}
	}
}
