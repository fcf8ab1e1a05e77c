/*
 * Shows a side-by-side study screen for two items whose keys arrive together in two
 * underscore-joined intent extras. onCreate splits the extras into pairs and, if the matching
 * folder is not yet on storage, unzips it on a worker thread. Either way it posts message 7312 to
 * myHandler, and only then does initView build four pages into a ViewPager with four matching
 * tabs. The tabs, the pager listener and toSelect keep flipperIndex and the highlighted tab in
 * step. A settings dialog pauses playback and writes font, size, play style and stop time
 * preferences.
 */
package com.renvonor.englishyinbiao.duibi;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvonor.englishyinbiao.common.MyPlaySeekbar;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Every click in this screen (play button, settings button, four tabs) goes through the single
 * onClick below. Page content is built only after the data folder exists.
 */
public class YinbiaoDuibiDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The fields without a suffix hold the part of each extra before the first underscore. The 02
	 * fields hold the part after it. Each page view receives all four.
	 */
	private String yinbiao_show, yinbiao_data, yinbiao_show02, yinbiao_data02;
	ViewDuibiYin mViewYinbiaoDetailYin;
	ViewDuibiWord mViewDuibiWord;
	ViewDuibiDuanyu mViewDuibiDuanyu;
	ViewDuibiPractice mViewDuibiPractice;

	/**
	 * outPath is the extracted folder and zipPath its archive. Both are built from the full data
	 * extra, underscore included.
	 */
	String outPath;
	String zipPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_duibi_view);

		// getExtras returns null when the intent has no extras, so this screen needs to be started
		// with both extras present.
		Bundle bundle = getIntent().getExtras();
		String yinbiao_str=bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW);
		String yinbiao_show2_str=bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA);
		isJiami=bundle.getBoolean(Constant.EXTRA_IS_JIAMI);
		
		// Each extra needs at least one underscore: "x_y" splits to ["x","y"]. Without one,
		// strArr[1] throws ArrayIndexOutOfBoundsException.
		String[] strArr=yinbiao_str.split("_");
		String[] strArr2=yinbiao_show2_str.split("_");

		yinbiao_show=strArr[0];
		yinbiao_data=strArr2[0];

		yinbiao_show02=strArr[1];
		yinbiao_data02=strArr2[1];
		
		setTopbarTitle(yinbiao_show+"对比"+yinbiao_show02);
		termAddValue=bundle.getInt("termAddValue");
		
		//解压
		zipPath=Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI+yinbiao_show2_str+".zip";
		// For a data extra "x_y", the archive is the DUIBI prefix plus "x_y.zip", extracted into
		// the DUIBI prefix plus "x_y".
		outPath=Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI+yinbiao_show2_str;
		// The folder's existence is the only check, so a folder left from an earlier visit skips
		// extraction entirely.
		if(!(new File(outPath)).exists()){
			showProgressDialog();
			// Extraction runs off the UI thread. Its outcome comes back as a message, so initView
			// and the toast always run on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//解压zip文件
						CommonUtil.UnZipFolder(zipPath, outPath + ".part",mContext,isJiami);
						// The rename happens only after UnZipFolder returns without throwing. An
						// interrupted run leaves just the ".part" folder, and the next visit
						// extracts again.
						new File(outPath + ".part").renameTo(new File(outPath));// 解压完整才算已解压

						myHandler.sendEmptyMessage(7312);

					} catch (Exception ex) {
						// Any exception from extraction or rename reaches message 73, which
						// reports the failure and closes the progress dialog.
						myHandler.sendEmptyMessage(73);
						ex.printStackTrace();
					}
				}
			}).start();
		}
		else{
			// This is posted rather than calling initView directly. initView therefore runs after
			// onCreate returns, the same as on the extraction path.
			myHandler.sendEmptyMessage(7312);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	 
	/**
	 * Runs once per screen, from message 7312. The order matters: fonts are loaded before the
	 * pages that take them, and colours before the first tab highlight. Buttons are found before
	 * anything that touches them.
	 */
	public void initView() {
		try {
			// Keeps the screen on while this window is showing. Any failure to set the flag is
			// ignored.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e1) {
		}

		timeList = new ArrayList<Integer>();
		changeFontAndSize();
		
		wordsYinbiaoList = new ArrayList<String>();
 
		topMenuTv01 = (TextView) findViewById(R.id.play_books_topmenu_tv01);
		topMenuTv02 = (TextView) findViewById(R.id.play_books_topmenu_tv02);
		topMenuTv03 = (TextView) findViewById(R.id.play_books_topmenu_tv03);
		topMenuTv04 = (TextView) findViewById(R.id.play_books_topmenu_tv04);
 
		topMenuSelectIv01 = (ImageView) findViewById(R.id.play_books_topmenu_line01);
		topMenuSelectIv02 = (ImageView) findViewById(R.id.play_books_topmenu_line02);
		topMenuSelectIv03 = (ImageView) findViewById(R.id.play_books_topmenu_line03);
		topMenuSelectIv04 = (ImageView) findViewById(R.id.play_books_topmenu_line04);
		
		// Holding the tabs and underlines in arrays lets changeTopMenuBg address them by page
		// position 0 to 3.
		topMenuSelectIvArray[0] =topMenuSelectIv01;
		topMenuSelectIvArray[1] =topMenuSelectIv02;
		topMenuSelectIvArray[2] =topMenuSelectIv03;
		topMenuSelectIvArray[3] =topMenuSelectIv04;
		
		topMenuTvArray[0] =topMenuTv01;
		topMenuTvArray[1] =topMenuTv02;
		topMenuTvArray[2] =topMenuTv03;
		topMenuTvArray[3] =topMenuTv04; 

		String[] menuTitle=new String[]{"音标","单词","短句","练习"};
		// Four tabs, four titles and four pages: tab i selects page i through toSelect(i, false).
		for(int i=0;i<4;i++){
			topMenuTvArray[i].setText(menuTitle[i]);
			topMenuTvArray[i].setOnClickListener(this);
		}
		
		// Starting at 0 matches setCurrentItem(0) below, so tapping the first tab right away
		// returns early in toSelect.
		flipperIndex = 0;
		progressbar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
		operateBtn = (ImageButton) findViewById(R.id.play_playorpause);
		setBtn = (ImageButton) findViewById(R.id.play_set);
		toExplainBtn = (ImageButton) findViewById(R.id.play_explain);
		toPracticeBtn = (ImageButton) findViewById(R.id.play_practice);
		// Must follow the findViewById calls for operateBtn and progressbar, which it hides.
		checkBtnShowOrHidd();

		// Sets tabNormalTextColor, which changeTopMenuBg(0) reads two steps later. Reversing the
		// order would colour the tabs with 0.
		setChangeNightStyle();

		// The player handler is given myHandler along with this activity.
		mPlayerHandler = new PlayerHandler(this, myHandler);
		isCreate = true;

		changeTopMenuBg(0);

		getLayoutInflater();
		// The three text pages receive typeface and fontSize as they stand now. Later settings
		// changes do not reach these objects.
		mViewYinbiaoDetailYin = new ViewDuibiYin(YinbiaoDuibiDetailActivity.this,
				yinbiao_show,yinbiao_data,yinbiao_show02,yinbiao_data02,isJiami);
		mViewDuibiWord = new ViewDuibiWord(YinbiaoDuibiDetailActivity.this,typeface,fontSize,
				yinbiao_show,yinbiao_data,yinbiao_show02,yinbiao_data02,isJiami);
		
		mViewDuibiDuanyu = new ViewDuibiDuanyu(YinbiaoDuibiDetailActivity.this,typeface,fontSize,
				yinbiao_show,yinbiao_data,yinbiao_show02,yinbiao_data02,isJiami);
		mViewDuibiPractice = new ViewDuibiPractice(YinbiaoDuibiDetailActivity.this,typeface,fontSize,
				yinbiao_show,yinbiao_data,yinbiao_show02,yinbiao_data02,isJiami);
		 
		// List order is page order and must match menuTitle: 0 音标, 1 单词, 2 短句, 3 练习.
		viewList = new ArrayList<View>();
		viewList.add(mViewYinbiaoDetailYin.getView());
		viewList.add(mViewDuibiWord.getView());
		viewList.add(mViewDuibiDuanyu.getView());
		viewList.add(mViewDuibiPractice.getView());
		
		mPagerAdapter = new PlayerPageAdapter();
		mChangeListener = new PlayerPagerChangeListener();
		// The flag is only stored on the listener. onPageSelected does not read it.
		mChangeListener.setAutoPlay(false);
		playViePager = (ViewPager) findViewById(R.id.play_viewpager);
		playViePager.setAdapter(mPagerAdapter);
		playViePager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so the initial page does not fire onPageSelected.
		// Tab 0 was already highlighted above.
		playViePager.setOnPageChangeListener(mChangeListener);

		// Puts the "play" tag on the button, which onClick and showPopupWindow compare against.
		operateShowPlay();
		initButtonClickListener();

	}

	/**
	 * Chooses the colour set from night(). It also stores night, which showPopupWindow reads to
	 * style the settings dialog.
	 */
	private void setChangeNightStyle() {
		night = night();
		View bgLayout = findViewById(R.id.play_layout);
		View bottomLayout = findViewById(R.id.play_bottombar_layout);

		if (night) {
			lineResColor = getResources().getColor(R.color.black);
			normalTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			bgLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			tabNormalTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			tabSelectTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			tabSelectBgColor = getResources().getColor(R.color.dark_bg_color);

			// Looked up only in night mode, so in day mode seekbarNightIv stays null.
			seekbarNightIv = (ImageView) findViewById(R.id.seekbar_night_iv);
			seekbarNightIv.setVisibility(View.VISIBLE);
			
			explainTextColor =getResources().getColor(R.color.explain_color_night);
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.dark_bottom_color));
		} else {
			lineResColor = getResources().getColor(R.color.line_grey_color);
			normalTextColor = getResources().getColor(
					R.color.common_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);
			bgLayout.setBackgroundColor(getResources().getColor(R.color.white));
			tabNormalTextColor = getResources().getColor(R.color.common_txt_color);
			tabSelectTextColor = getResources().getColor(R.color.black);
			tabSelectBgColor = getResources().getColor(R.color.commonbg_color);

			explainTextColor =getResources().getColor(R.color.explain_color_day);
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.bottom_bar_bg_color));
		}

	}

	public void initButtonClickListener() {
		operateBtn.setOnClickListener(this);
		toPracticeBtn.setOnClickListener(this);
		toExplainBtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_playorpause:
			// The tag holds the button's current state: "play" means playback is stopped, so a
			// click starts it, and otherwise a click pauses.
			if (operateBtn.getTag().toString().equals(TAG_BTN_PLAY)) {
				sendPlayerMessage();
			} else {
				sendPauseMessage();
			}
			break;
		case R.id.play_set:
			showPopupWindow();
			break;
		 

		// Tab taps never request auto play. The one-time tip runs even when the tapped tab is
		// already selected.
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
		}

	}

	/**
	 * The preference acts as a show-once flag. It is cleared right after the first display, so the
	 * tip never appears again.
	 */
	private void checkTipDialog() {
		if (PrefUtil.get_IS_CONTROL_CHANGE_CLICK_SHOW(YinbiaoDuibiDetailActivity.this)) {
			showTipDialog(getResources().getString(R.string.control_change_tip_click), "我知道了");
			PrefUtil.save_IS_CONTROL_CHANGE_CLICK_SHOW(YinbiaoDuibiDetailActivity.this, false);
		}
	}

	/**
	 * The parameter shadows the field of the same name. It must be 0 to 3, or the array access
	 * throws.
	 */
	public void changeTopMenuBg(int flipperIndex) {
		for (int i = 0; i < topMenuTvArray.length; i++) {
			topMenuTvArray[i].setBackgroundColor(getResources().getColor(
					R.color.transparent));
			topMenuTvArray[i].setTextColor(tabNormalTextColor);
			topMenuSelectIvArray[i].setVisibility(View.INVISIBLE);
		}
		// The selected tab uses a fixed colour resource in both day and night, not
		// tabSelectTextColor.
		topMenuTvArray[flipperIndex].setTextColor(
				getResources().getColor(R.color.bottom_bar_text_color_select));
			topMenuSelectIvArray[flipperIndex].setVisibility(View.VISIBLE);

	}
	
	/**
	 * A repeat selection of the current page returns before touching the tabs or pager.
	 */
	public void toSelect(int flipperIndex, boolean isAutoPlayBook) {
		if (this.flipperIndex == flipperIndex) {
			return;
		}

		changeTopMenuBg(flipperIndex);

		this.flipperIndex = flipperIndex;
		{
			mChangeListener.setAutoPlay(isAutoPlayBook);
			// setCurrentItem fires onPageSelected, which recolours the tabs and sets flipperIndex
			// again to the same value.
			playViePager.setCurrentItem(this.flipperIndex);
		}
	}

	/**
	 * 设置弹出框
	 */
	private void showPopupWindow() {
		// A "pause" tag means playback was running. Cancel then restarts it, while OK leaves
		// playback paused.
		if (operateBtn.getTag().toString().equals(TAG_BTN_PAUSE)) {
			clickAutoPlay = true;
		} else {
			clickAutoPlay = false;
		}

		sendPauseMessage();
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_playset_word, null);

		final Dialog dialog = new Dialog(mContext, R.style.commondialog);
 
		 
		
		Button okButton = ((Button) dialogView.findViewById(R.id.playdialog_ok));
		Button cancelButton = ((Button) dialogView.findViewById(R.id.playdialog_cancel));
		View contentLayout=dialogView.findViewById(R.id.dialog_content_layout);
		View bottomLayout=dialogView.findViewById(R.id.playdialog_bottom);
		ImageView rowLine=((ImageView) dialogView.findViewById(R.id.playdialog_row_line));
		// Each optional part of the dialog layout is styled only if the layout contains it.
		if (night) {
			if(contentLayout!=null)
				contentLayout.setBackgroundResource(R.drawable.board_red_darkgrey_shape);
			if(bottomLayout!=null)
				bottomLayout.setBackgroundColor(mContext.getResources()
						.getColor(R.color.btn_press_night));
			if(okButton!=null)
				okButton.setBackgroundResource(R.drawable.btn_grey_black_selector);
			if(cancelButton!=null)
				cancelButton.setBackgroundResource(R.drawable.btn_grey_black_selector);
			if(rowLine!=null)
				rowLine.setBackgroundColor(mContext.getResources().getColor(R.color.black));
			
		} else {
			if(contentLayout!=null)
				contentLayout.setBackgroundResource(R.drawable.board_red_white_shape);
			if(bottomLayout!=null) 
				bottomLayout.setBackgroundColor(mContext.getResources()
					.getColor(R.color.bottom_bar_bg_color));
			if(okButton!=null) 
				okButton.setBackgroundResource(R.drawable.btn_word_more_selector);
			if(cancelButton!=null) 
				cancelButton.setBackgroundResource(R.drawable.btn_word_more_selector);
			if(rowLine!=null) 
				rowLine.setBackgroundColor(mContext.getResources().getColor(
					R.color.line_grey_color));
		}

		// 字体大小
		int size = PrefUtil.get_PLAY_TEXT_SIZE(YinbiaoDuibiDetailActivity.this);
		RadioButton sizeButton = null;
		// The preference values 14, 16 and 18 choose the first three size buttons. Any other
		// value selects the fourth. The confirm handler's 0 to 3 are stored as these sizes.
		if (size == Constant.FONT_SIZE_SMALL) {
			sizeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_size01));
		} else if (size == Constant.FONT_SIZE_MIDDLE) {
			sizeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_size02));
		} else if (size == Constant.FONT_SIZE_LARGE) {
			sizeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_size03));
		} else {
			sizeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_size04));
		}
		sizeButton.setChecked(true);

		// 字体风格
		int fontStyle = PrefUtil.get_PLAY_TEXT_FONT_STYLE(mContext);
		RadioButton fontstyleButton = null;
		// Style 0 and 1 select the first two buttons, and 2 or any other value selects the third.
		if (fontStyle == 0) {
			fontstyleButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_font01));
		} else if (fontStyle == 1) {
			fontstyleButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_font02));
		} else {
			fontstyleButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_font03));
		}
		fontstyleButton.setChecked(true);

		// 播放模式
		int playStyle = PrefUtil.get_PLAY_STYLE(mContext);
		RadioButton playStyleButton = null;
		// This dialog offers styles 0 and 1; the book player's other styles show as 1.
		if (playStyle == Constant.PLAY_STYLE_LEARN) {
			playStyleButton = ((RadioButton) dialogView
					.findViewById(R.id.playdialog_playstyle01));
		} else {
			playStyleButton = ((RadioButton) dialogView
					.findViewById(R.id.playdialog_playstyle02));
		}
		playStyleButton.setChecked(true);

		// 停留时间
		int timeValue = PrefUtil.get_PLAY_STOP_TIME(mContext);
		RadioButton timeButton = null;
		// A stored time matching none of the first three constants checks the fourth button.
		if (timeValue == Constant.PLAY_TIME_01) {
			timeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_time01));
		} else if (timeValue == Constant.PLAY_TIME_02) {
			timeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_time02));
		} else if (timeValue == Constant.PLAY_TIME_03) {
			timeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_time03));
		} else {
			timeButton = ((RadioButton) dialogView.findViewById(R.id.playdialog_time04));
		}
		timeButton.setChecked(true);

		// Each RadioGroup is read by its checked id. If a group has nothing checked, no case
		// matches and that preference keeps its old value.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (((RadioGroup) dialogView
						.findViewById(R.id.playdialog_rg_font))
						.getCheckedRadioButtonId()) {
				// The stored style 0, 1 or 2 is what changeFontAndSize maps back to a typeface.
				case R.id.playdialog_font01:
					PrefUtil.save_PLAY_TEXT_FONT_STYLE(mContext, 0);
					break;
				case R.id.playdialog_font02:
					PrefUtil.save_PLAY_TEXT_FONT_STYLE(mContext, 1);
					break;
				case R.id.playdialog_font03:
					PrefUtil.save_PLAY_TEXT_FONT_STYLE(mContext, 2);
					break;
				}

				switch (((RadioGroup) dialogView
						.findViewById(R.id.playdialog_rg_size))
						.getCheckedRadioButtonId()) {
				case R.id.playdialog_size01:
					PrefUtil.save_PLAY_TEXT_SIZE(mContext, 0);
					break;
				case R.id.playdialog_size02:
					PrefUtil.save_PLAY_TEXT_SIZE(mContext, 1);
					break;
				case R.id.playdialog_size03:
					PrefUtil.save_PLAY_TEXT_SIZE(mContext, 2);
					break;
				case R.id.playdialog_size04:
					PrefUtil.save_PLAY_TEXT_SIZE(mContext, 3);
					break;
				}

				switch (((RadioGroup) dialogView
						.findViewById(R.id.playdialog_rg_play_style))
						.getCheckedRadioButtonId()) {
				// Style 0 is single play and style 1 is loop. The player handler is updated
				// immediately, while the other settings take effect through
				// MSG_REFRESH_PLAY_LISTVIEW.
				case R.id.playdialog_playstyle01:
					PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_LEARN);
					mPlayerHandler.setLoop(false);
					break;
				case R.id.playdialog_playstyle02:
					PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_LOOP);
					mPlayerHandler.setLoop(true);
					break;
				}

				switch (((RadioGroup) dialogView
						.findViewById(R.id.playdialog_rg_time))
						.getCheckedRadioButtonId()) {
				case R.id.playdialog_time01:
					PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_01);
					break;
				case R.id.playdialog_time02:
					PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_02);
					break;
				case R.id.playdialog_time03:
					PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_03);
					break;
				case R.id.playdialog_time04:
					PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_04);
					break;
				}
				// The dialog closes before the refresh message is posted. Playback is not resumed
				// on this path.
				dialog.cancel();
				// MSG_REFRESH_PLAY_LISTVIEW reloads the typeface and font size into the fields
				// only. The page views created in initView keep the values they were given.
				myHandler.sendEmptyMessage(Constant.MSG_REFRESH_PLAY_LISTVIEW);
			}
		});
		// Cancel writes no preference and resumes playback only if it was running when the dialog
		// opened.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				if (clickAutoPlay) {
					sendPlayerMessage();
				}
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();

	}

	/**
	 * action
	 */
	private boolean clickAutoPlay;
	/**
	 * These tag strings are compared with equals against operateBtn's tag, so the values set in
	 * operateShowPlay and operateShowPause must stay identical to them.
	 */
	public String TAG_BTN_PLAY = "play";
	public String TAG_BTN_PAUSE = "pause";
	private boolean isTimeRemark = true;

	/**
	 * Shows the pause icon first, then asks the player handler to play the item with this id.
	 */
	public void sendClickPlayerMessage(int id) {
		operateShowPause();
		mPlayerHandler.clickItemPlay(id);
	}

	/**
	 * Each send method swaps the button icon and tag before calling the player, so the button
	 * always reflects the last request.
	 */
	public void sendPauseMessage() {
		operateShowPlay();
		mPlayerHandler.pause();
	}

	public void sendPlayerMessage() {
		operateShowPause();
		mPlayerHandler.play();
	}

	public void sendChangeSourceMessage() {
		mPlayerHandler.changePlaySource(filePath);
	}

	/**
	 * View
	 */

	public void operateShowPlay() {
		operateBtn.setTag(TAG_BTN_PLAY);
		operateBtn.setImageResource(R.drawable.ic_play);
	}

	public void operateShowPause() {
		operateBtn.setTag(TAG_BTN_PAUSE);
		operateBtn.setImageResource(R.drawable.ic_pause);
	}

	/**
	 * 字体、字号操作
	 */
	public void changeFontAndSize() {
		// Style 0 and 1 load bundled font assets. Style 2 and any other value leave typeface null.
		int fontStyle = PrefUtil.get_PLAY_TEXT_FONT_STYLE(mContext);
		if (fontStyle == 0) {
			typeface = Typeface.createFromAsset(getAssets(),
					"font/segoeui.ttf");
		} else if (fontStyle == 1) {
			typeface = Typeface.createFromAsset(getAssets(),
					"font/genar.TTF");
		} else if (fontStyle == 2) {
			typeface = null;
		} else {
			typeface = null;
		}
		// The size preference is copied as stored, without mapping.
		fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
	}

	public void doChange() {
	}


	/**
	 * Parses "m:s.cc", where the digits after the dot count hundredths. For example, "01:23.45"
	 * gives 60000 + 23000 + 450 = 83450, minus 400 is 83050. A string lacking ":" or "." makes
	 * substring throw, and times under 0.4 s come out negative: "00:00.10" gives -300.
	 */
	public int timeToMsec(String timeStr) {
		int subStrOne, subStrTwo;
		String minutes, second, msec;
		subStrOne = timeStr.indexOf(":");
		subStrTwo = timeStr.indexOf(".");
		minutes = timeStr.substring(0, subStrOne);
		second = timeStr.substring(subStrOne + 1, subStrTwo);
		msec = timeStr.substring(subStrTwo + 1);
		int temp = Integer.valueOf(minutes) * 1000 * 60;
		temp += Integer.valueOf(second) * 1000;
		temp += Integer.valueOf(msec) * 10;
		return temp - 400;
	}


	/**
	 * 反加密算法
	 */
	public String removeSecret(String str) {
		StringBuffer temp = new StringBuffer();
		char[] strToChar = str.toCharArray();
		for (int i = 0; i < strToChar.length; i++) {
			char ch = (char) (strToChar[i] - 1);
			temp.append(ch + "");
		}
		return temp.toString();
	}

	/**
	 * ==============variables=============
	 */
 

	private TextView topMenuTv01, topMenuTv02, topMenuTv03, topMenuTv04;
	/**
	 * Filled in initView. Both arrays are indexed by page position, like viewList.
	 */
	private TextView[] topMenuTvArray=new TextView[4];
	private ImageView topMenuSelectIv01, topMenuSelectIv02, topMenuSelectIv03,
			topMenuSelectIv04;
	private ImageView[] topMenuSelectIvArray=new ImageView[4];

	private PlayerHandler mPlayerHandler;

	/**
	 * Current page position, written by toSelect and onPageSelected so that tab taps and swipes
	 * agree.
	 */
	private int flipperIndex;

	private int lineResColor;
	private int normalTextColor;
	private int selectTextColor;
	private int tabNormalTextColor;
	private int tabSelectBgColor;
	private int tabSelectTextColor;
	private int explainTextColor;

	private boolean night, autoPlayBook;

	private MyPlaySeekbar progressbar;
	private ImageButton operateBtn, setBtn, toExplainBtn, toPracticeBtn;

	private PlayerPagerChangeListener mChangeListener;
	private PlayerPageAdapter mPagerAdapter;
 
	private ViewPager playViePager;
	/**
	 * termAddValue is read from the extras in onCreate.
	 */
	private int curPlayIndex, termAddValue;
	private boolean isCreate = true;

	private Typeface typeface;
	private int fontSize; 
	private long timeClock;
	private ImageView seekbarNightIv;
 
	private String filePath,unitName; 
	private ArrayList<Integer> timeList;
	private ArrayList<View> viewList;
	private ArrayList<String> wordsYinbiaoList;
	private boolean isJiami;

	/**
	 * Created during activity construction on the main thread, so it binds to the main looper.
	 * Messages from the extraction thread are handled here on the UI thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 解压完成
			case 7312:
				initView();
				stopProgressDialog();
				break;
			// timeList is empty after initView, so the size check keeps get(size - 1) from
			// throwing. A missing "autoplay" key reads as false and leaves the button in its play
			// state.
			case 100:
				stopProgressDialog();
				doChange();
				
				if (timeList.size() > 0) {
					progressbar.setMax(timeList.get(timeList.size() - 1));
					progressbar.setProgress(0);
				}
				
				Bundle data=msg.getData();
				autoPlayBook=data.getBoolean("autoplay");
				if (autoPlayBook) {
					sendPlayerMessage();
				} else {
					operateShowPlay();
				}
				 
				break;
			// In learn style the button returns to play once the media completes. In any other
			// style it keeps its pause state.
			case Constant.MSG_MEDIA_COMPLETE:
				if (PrefUtil.get_PLAY_STYLE(mContext) == Constant.PLAY_STYLE_LEARN) {
					operateShowPlay();
				}
				break;

			// 设置弹出框确认后刷新字体、字号
			case Constant.MSG_REFRESH_PLAY_LISTVIEW:
				changeFontAndSize(); 
				break;

			// 解压失败
			case 73:
				Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
				// The shared exception text is shown at most once and then cleared, so a later
				// failure does not repeat it.
				if(HomeGroupActivity.exceptionStr!=null){
					new BuilderDialog(mContext){
						@Override
						public void positiveDo(Dialog dialog){
						}
					}.showTipDialog(HomeGroupActivity.exceptionStr, "我知道了");
					HomeGroupActivity.exceptionStr=null;
				}
				stopProgressDialog();
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Both releases are null-checked because initView may never have run, for example after a
	 * failed extraction. Any exception from the releases or from super.onDestroy is swallowed by
	 * the empty catch.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (mPlayerHandler != null) {
				mPlayerHandler.destory();
			}
			if(mViewYinbiaoDetailYin!=null){
				mViewYinbiaoDetailYin.releaseZiyuan();
			}
 
			super.onDestroy();
			
		} catch (Exception e) {
		} 
	}
 
	/**
	 * Pages are the four prebuilt views in viewList. Each view is its own key object, which is why
	 * isViewFromObject compares by identity.
	 */
	class PlayerPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager. viewList keeps the same instance, so a
			// returning page is re-added with its earlier state.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Listens for page changes, whether from swipes or from toSelect's setCurrentItem.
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
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Swipes reach this too, so the tabs and flipperIndex follow the page.
		 */
		@Override
		public void onPageSelected(int arg0) {
			// Only the tab highlight and the index are updated on a page change. Playback is left
			// as it is.
			changeTopMenuBg(arg0);
			flipperIndex = arg0;
		}
	}

	private void checkBtnShowOrHidd() {
		// this screen's own player gets no source: each page plays its sounds, the set button stays at the right
		operateBtn.setVisibility(View.GONE);
		// INVISIBLE keeps the seekbar's layout space, unlike the play button above, which is
		// removed with GONE.
		progressbar.setVisibility(View.INVISIBLE);
	}
}
