/*
 * Shows the 26 English letters in a grid, each with its British or American transcription picked
 * from the stored version, and plays the letter's audio when a cell is tapped. onCreate calls
 * initView, which chooses the string table, sets the adapter and creates the player. The adapter
 * splits each entry into letter and transcription, a tap goes to clickItem, and onDestroy releases
 * the player.
 */
package com.renvonor.englishyinbiao;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.englishyinbiao.common.MyGridView;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.PrefUtil;

public class GroupZimuActivity extends BaseActivity {
    private MyGridView mGridView01;
    
    private PlayerHandler mPlayerHandler;
	
	/**
	 * Each entry is the upper and lower letter, a space, then the transcription between slashes;
	 * the adapter relies on that first slash to split it.
	 */
	private String[] titles_zimu_ying = new String[] {
			"A a /eɪ/",
			"B b /biː/",
			"C c /siː/",
			"D d /diː/",
			"E e /iː/",
			"F f /ef/",
			"G g /dʒiː/", 
			"H h /eɪtʃ/",
			"I i /aɪ/",
			"J j /dʒeɪ/", 
			"K k /keɪ/",
			"L l /el/",
			"M m /em/",
			"N n /en/",
			"O o /əʊ/",
			"P p /piː/",
			"Q q /kjuː/",
			"R r /ɑː/",
			"S s /es/",
			"T t /tiː/",
			"U u /juː/", 
			"V v /viː/", 
			"W w /'dʌbljuː/",
			"X x /eks/",
			"Y y /waɪ/",
			"Z z /ziː/"
	};
	private String[] titles_zimu_mei = new String[] {
			"A a /e/",
			"B b /bi/",
			"C c /si/",
			"D d /di/",
			"E e /i/",
			"F f /ɛf/",
			"G g /dʒi/", 
			"H h /etʃ/",
			"I i /aɪ/",
			"J j /dʒe/", 
			"K k /ke/",
			"L l /ɛl/",
			"M m /ɛm/",
			"N n /ɛn/",
			"O o /oʊ/",
			"P p /pi/",
			"Q q /kju/",
			"R r /ɑr/",
			"S s /ɛs/",
			"T t /ti/",
			"U u /ju/", 
			"V v /vi/", 
			"W w /'dʌblju/",
			"X x /ɛks/",
			"Y y /waɪ/",
			"Z z /zi/"
	};
	
	/**
	 * Points at one of the two tables; it is set in initView, which here runs only from onCreate,
	 * so a version change shows the next time the activity is created.
	 */
	private String[] titles_zimu ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_speak_view);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showOrHidderNightIv();
	}
	
	
	public void initView() {
		//初始化数据
		int version_renvonor = PrefUtil.get_YINBIAO_VERSION(mContext);
		if(version_renvonor == 0){
			titles_zimu = titles_zimu_ying;
		}else {
			titles_zimu = titles_zimu_mei;
		}
		
		mGridView01 = (MyGridView) findViewById(R.id.group_exam_gridview01);
		
		mGridView01.setAdapter(new GridViewAdapter());
		mGridView01.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView01.setSelector(new ColorDrawable(Color.TRANSPARENT));
	
		setTopbarTitle("【字母音标表】");
		
		mPlayerHandler = new PlayerHandler(this, new Handler());
	}
	
	
	class GridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows the chosen table, 26 in both.
			return titles_zimu.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_zimu, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_group_gridview_tv);
				viewHolder.yinbiaoTv = (TextView) convertView.findViewById(R.id.item_group_gridview_tv_yinbiao);
				viewHolder.newTag = (ImageView) convertView.findViewById(R.id.item_group_gridview_iv_newtag);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			//获取当前项的整个字符串
			String allTitle = titles_zimu[position];
			String title;
			String yinbiao;
			
			//获取字母和音标
			int indexOf = allTitle.indexOf("/");
			// Splits at the first slash: "W w /'dʌbljuː/" gives the title "W w " with its trailing
			// space and the transcription "/'dʌbljuː/". An entry without a slash would make
			// indexOf return -1 and substring throw.
			title = allTitle.substring(0, indexOf);
			yinbiao = allTitle.substring(indexOf);
			
			viewHolder.titleTv.setText(title);
			viewHolder.yinbiaoTv.setText(yinbiao);
			// Hides the tag on every bind, recycled rows included, so none carries it over.
			viewHolder.newTag.setVisibility(View.GONE);
			
			//设置点击监听
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is set anew on every bind because a recycled view may now stand
					// for another position, and the captured position picks the audio.
					clickItem(position);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * 播放字母和音标的拼读音频
	 * @param position
	 */
	public void clickItem(int position){
		//播放音频，字母音频资源从该ID开始连续排列
		int rawid = position + 2131821681;
		// Position p adds p to the base ID, so C at position 2 plays the resource two after A's;
		// this needs the 26 letter resources in the same order as the tables.
		mPlayerHandler.initData(rawid,false);
		mPlayerHandler.playRaw();
	}
	
	/**
	 * 释放播放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player exists only if initView ran, hence the null check.
		if(mPlayerHandler != null){
			mPlayerHandler.destoryRaw();
		}
	}

	 /**
	  * Caches the three child views of a cell so that recycled cells skip findViewById.
	  */
	 static class ViewHolder {
		TextView titleTv;
		TextView yinbiaoTv;
		ImageView newTag;
	}
}
