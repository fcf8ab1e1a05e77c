/*
 * Shows one explanation unit as a row of tabs above a ViewPager of WebView pages. initView reads
 * the extras and applies theme colours, then a worker thread splits the raw resource into tab
 * titles and page bodies, loads the day or night HTML template and wraps each page in it. The
 * thread then sends a message to myHandler, which on the main thread builds the tab TextViews and
 * WebViews and attaches the pager. tabArray and webConentList are written by the worker and read
 * by the handler only after that message. Tab clicks go through toSelect and swipes through
 * PlayerPagerChangeListener, and both call changeTopMenuBg so the tab highlight follows the page.
 */
package com.renvonor.englishyinbiao.explain;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ExplainTabActivity extends BaseActivity {

	private String unitName,tabArray[];

	private ViewPager playViePager;
	/**
	 * flipperIndex is the page and tab on screen; toSelect compares against it to ignore a click
	 * on the current tab.
	 */
	private int flipperIndex,rawId,unitIndex,termIndex,tabSelectBgColor,tabNormalBgColor;
	private ArrayList<View> viewList;
	/**
	 * Page HTML in page order: loadWords fills it on the worker thread, and the template wrapping
	 * then replaces each entry in place.
	 */
	private ArrayList<String> webConentList;
	private PlayerPageAdapter mPagerAdapter;
	private PlayerPagerChangeListener mChangeListener;
	int lineResColor=0;
	private boolean night;
	private ImageButton operateBtn;
	private boolean isCreate=true;
	private int selectTextColor,normalTextColor;
	private int fontSize,jiangjieTvColor,tabSelectTextColor,tabNormalTextColor;
	private View contentLayoutView;
	private LinearLayout tabLayout;
	private ImageView tabTwoLine;
	/**
	 * Tab views in creation order, so entry i is tab i and matches pager page i.
	 */
	private ArrayList<TextView>topMenuTvArray;
	/**
	 * setCompoundDrawables draws nothing without bounds, so setChangeNightStyle sets them to each
	 * drawable's minimum size.
	 */
	Drawable drawableLeft,drawableBottom;
	
	private Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain_tab_view);
		initView();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	public void initView(){
		// Keeps the screen on while this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		Bundle b = getIntent().getExtras();
		termIndex = b.getInt(Constant.EXTRA_TERM_INDEX);
		unitIndex = b.getInt(Constant.EXTRA_UNIT_INDEX);
		unitName = b.getString(Constant.EXTRA_UNIT_NAME);
		rawId = b.getInt(Constant.EXTRA_EXPLAIN_RAW_ID);
		webConentList=new ArrayList<String>();
		
		tabLayout=(LinearLayout)findViewById(R.id.explain_tab_topmenu_layout);
		tabTwoLine=(ImageView)findViewById(R.id.explain_tab_top_twoline);
		
		viewList=new ArrayList<View>();
		topMenuTvArray=new ArrayList<TextView>();
		flipperIndex=0;
		
		operateBtn = (ImageButton) findViewById(R.id.play_playorpause);
		setTopbarTitle(unitName);
		changeTopMenuBg(0);
		isCreate=true;
		// Must run after tabLayout and tabTwoLine are found, and before the worker starts, because
		// the worker reads night to pick the template.
		setChangeNightStyle();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reading the resources runs off the main thread; the views are only touched later
				// in the handler.
				fontSize=PrefUtil.get_PLAY_TEXT_SIZE(mContext);
				
				// Fills tabArray and webConentList; its return value is not used.
				loadWords(rawId);
				String htmlStyleContent;
				if(night){
					htmlStyleContent=loadWordsSingle(R.raw.template_night);
				}else{
					htmlStyleContent=loadWordsSingle(R.raw.template_day);
				}
				// Template sizes follow the user setting, e.g. fontSize 15 turns 12px into 14px
				// and 13px into 16px. 13px goes first, so a 12px turned into 13px stays.
				htmlStyleContent=htmlStyleContent.replace("13px", (fontSize+1)+"px");
				htmlStyleContent=htmlStyleContent.replace("12px", (fontSize-1)+"px");
				
				// wrap each page into the html template, scaling font sizes to the user setting
				for(int i=0;i<webConentList.size();i++){
					// Page sizes change before the page is put into the template, so the
					// template's 12px and 13px rules and the page's 16px and 14px rules don't
					// affect each other. With fontSize 15, 16px becomes 18px and 14px becomes
					// 16px. #337FE5 contains no regex characters, so replaceAll acts as a plain
					// replace here.
					String tmp=htmlStyleContent.replace("content_value", 
							webConentList.get(i).replace("16px", (fontSize+3)+"px").replace("14px", (fontSize+1)+"px").replaceAll("#337FE5","#5091d2"));
					webConentList.set(i, tmp);
				}
				
				// Message 0 means the lists are complete. The Handler was created with the
				// activity on the main thread, so handleMessage runs there.
				myHandler.obtainMessage(0).sendToTarget();	
			}
		}).start();
		
	}
	
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// One equal-width tab per title from the first line of the raw file; only the first
			// tab starts selected.
			for(int i=0;i<tabArray.length;i++){
				final TextView textTitle=new TextView(mContext);
				textTitle.setText(tabArray[i]);
				textTitle.setGravity(Gravity.CENTER);
				textTitle.setTextSize(16);
				if(i==0)
					textViewSelect(textTitle);
				else
					textViewNormal(textTitle);
						
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight=1.0f;
				tabLayout.addView(textTitle,lp);
				topMenuTvArray.add(textTitle);
				
				// Each tab keeps its own index, and a click moves the pager through toSelect.
				final int pp=i;
				textTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toSelect(pp,false);
					}
				});
			}
			
			// With one title the bar is hidden, and loadWords has then kept that first line as
			// page content.
			if(tabArray.length<2){
				tabLayout.setVisibility(View.GONE);
			}
			
			// One WebView per page, built once and kept in viewList for the life of the screen.
			for(int i=0;i<webConentList.size();i++){
				WebView wvContent=new WebView(mContext);
				wvContent.setVerticalScrollBarEnabled(false);
				wvContent.setBackgroundColor(Color.TRANSPARENT);
				viewList.add(wvContent);
				wvContent.loadDataWithBaseURL(null, webConentList.get(i), "text/html","utf-8", null);
			}
			
			// The adapter is attached only after viewList is filled, because getCount reads its
			// size.
			mPagerAdapter = new PlayerPageAdapter();
			mChangeListener = new PlayerPagerChangeListener();
			playViePager = (ViewPager) findViewById(R.id.play_viewpager);
			playViePager.setAdapter(mPagerAdapter);
			playViePager.setCurrentItem(0);
			playViePager.setOnPageChangeListener(mChangeListener);
		};
	};
	
	
	class PlayerPagerChangeListener implements ViewPager.OnPageChangeListener {
		private boolean autoPlay;
		
		public boolean isAutoPlay() {
			return autoPlay;
		}

		public void setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// A swipe updates flipperIndex, so a later click on that tab is ignored as already
			// selected.
			flipperIndex=index;
			changeTopMenuBg(index);
		}
	}
	
	/**
	 * Hands out the prebuilt views: destroyItem only detaches a page, and it stays in viewList, so
	 * the same WebView is added back without reloading.
	 */
	class PlayerPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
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
			return view == object;
		}
	}

	

	/**
	 * Unselected tab: transparent background, normal text colour and only the left drawable.
	 */
	private void textViewNormal(TextView textTitle){
		textTitle.setBackgroundColor(getResources().getColor(R.color.transparent));
		textTitle.setTextColor(tabNormalTextColor);
		textTitle.setCompoundDrawables(drawableLeft, null, null, null);
	}
	
	
	/**
	 * Selected tab: theme background and text colour, plus the bottom line drawable as the
	 * underline.
	 */
	private void textViewSelect(TextView textTitle){
		textTitle.setBackgroundColor(tabSelectBgColor);
		textTitle.setCompoundDrawables(drawableLeft, null, null, drawableBottom);
		textTitle.setTextColor(tabSelectTextColor);
	}	
	
	private void setChangeNightStyle() {
		night = night();
		
		contentLayoutView = findViewById(R.id.explain_tab_layout);
		if(night){
			selectTextColor = getResources().getColor(R.color.dark_normal_text_color);
			contentLayoutView.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			
		}else{
			selectTextColor = getResources().getColor(R.color.dialog_title_txt_color);
			contentLayoutView.setBackgroundColor(getResources().getColor(R.color.white));
		}
		
		// Runs after the first branch, so its colours win. Night ends with a dark_bg_color
		// background and day with commonbg_color. tabSelectBgColor is assigned twice, and the
		// tab_select_color value set last is used.
		if(night){
			lineResColor=getResources().getColor(R.color.black);
			normalTextColor=getResources().getColor(R.color.tab_normal_tv_color_night);
			selectTextColor = getResources().getColor(R.color.tab_select_tv_color_night);
			contentLayoutView.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			tabNormalTextColor=getResources().getColor(R.color.tab_normal_tv_color_night);
			tabSelectTextColor=getResources().getColor(R.color.tab_select_tv_color_night);
			tabSelectBgColor=getResources().getColor(R.color.dark_bg_color);
			
			tabNormalBgColor=getResources().getColor(R.color.tab_normal_color_night);
			tabSelectBgColor=getResources().getColor(R.color.tab_select_color_night);

			drawableLeft =getResources().getDrawable(R.drawable.tab_row_night);
			drawableBottom=getResources().getDrawable(R.drawable.tab_select_line_night);
			tabTwoLine.setBackgroundResource(R.drawable.two_line_night);
		}else{
			lineResColor=getResources().getColor(R.color.line_grey_color);
			normalTextColor=getResources().getColor(R.color.tab_normal_tv_color_day);
			selectTextColor = getResources().getColor(R.color.tab_select_tv_color_day);
			contentLayoutView.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
			tabNormalTextColor=getResources().getColor(R.color.tab_normal_tv_color_day);
			tabSelectTextColor=getResources().getColor(R.color.tab_select_tv_color_day);
			tabSelectBgColor=getResources().getColor(R.color.commonbg_color);
			jiangjieTvColor = getResources().getColor(R.color.white);
			tabNormalBgColor=getResources().getColor(R.color.tab_normal_color_day);
			tabSelectBgColor=getResources().getColor(R.color.tab_select_color_day);

			drawableLeft = getResources().getDrawable(R.drawable.tab_row);
			drawableBottom=getResources().getDrawable(R.drawable.tab_select_line);
			tabTwoLine.setBackgroundResource(R.drawable.two_line);
		}
		// Bounds are set once here and reused for every tab.
		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
		drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());
		tabLayout.setBackgroundColor(tabNormalBgColor);
	}
	
	
	/**
	 * Reads a unit file. The first line holds tab titles; a trimmed line starting with "*" closes
	 * the current page and is dropped, and other lines are trimmed and added with a newline. After
	 * the loop the open page is always added, so n separator lines give n+1 pages. Example: lines
	 * "A_B", "x", "*", "y" give tabs A and B and pages "x\n" and "y\n".
	 */
	public String loadWords(int resId) {
		StringBuffer sb = new StringBuffer();
		InputStream is = this.getResources().openRawResource(resId);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(is, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		BufferedReader br = new BufferedReader(reader);
		
		String line,lineTmp;
		try {
			// first line holds the tab titles separated by "_"
			lineTmp = br.readLine();
			// The "_" regex has no special characters, so it splits on each underscore.
			tabArray = lineTmp.split("_");
			if(tabArray.length<2){
				sb.append(lineTmp).append("\n");
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// a line starting with "*" starts the next page
			while ((line = br.readLine()) != null) {
				// The check is made after trimming, so an indented "*" also starts a new page.
				if(line.trim().startsWith("*")){			
					webConentList.add(sb.toString());
					sb=new StringBuffer();
				}else{
					line = line.trim();
					sb.append(line).append("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		webConentList.add(sb.toString());

		try {
			br.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns only the text of the last page.
		return sb.toString();
	}
	
	/**
	 * Reads the whole resource as UTF-8, trimming each line and ending it with a newline.
	 */
	public String loadWordsSingle(int resId) {
		StringBuffer sb = new StringBuffer();
		InputStream is = this.getResources().openRawResource(resId);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader br = new BufferedReader(reader);
		String line;
		try {
			while ((line = br.readLine()) != null) {
				line = line.trim();
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			br.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	/**
	 * Styles tab select as selected and every other tab as normal; an index outside the tabs
	 * leaves them all normal.
	 */
	public void changeTopMenuBg(int select){
		for(int i=0;i<topMenuTvArray.size();i++){
			if(i==select){
				textViewSelect(topMenuTvArray.get(i));
			}else{
				textViewNormal(topMenuTvArray.get(i));
			}
		}
	}
	
	
	
	/**
	 * Moving the pager also calls onPageSelected, which repeats the same highlight and index
	 * update. toPlayClick is only stored on the listener.
	 */
	public void toSelect(int index,boolean toPlayClick){
		if(flipperIndex==index){
			return;
		}
		changeTopMenuBg(index);
		this.flipperIndex=index;
		mChangeListener.setAutoPlay(toPlayClick);
		playViePager.setCurrentItem(flipperIndex);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
