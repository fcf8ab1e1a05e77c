/*
 * Shows a list of unit names passed in by the launching intent, marks the unit last clicked for
 * this term in blue, and opens the explanation screen for a clicked unit. initView reads the
 * extras, sets the theme colours, attaches the adapter and loads the last clicked row from
 * PrefUtil. Each click updates clickPosition, and onDestroy writes it back under the same key. A
 * click only opens a screen when termAddValue equals one of the two ZERO_TERM_JICHU constants, and
 * row 3 opens SheweituTipActivity instead of an explanation.
 */
package com.renvonor.englishyinbiao.exam;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonor.englishyinbiao.explain.ExplainTabActivity;
import com.renvonor.englishyinbiao.more.SheweituTipActivity;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

public class ExamExplainUnitActivity extends BaseActivity {

	private String[] unitNameArray;
	private ListView mListView;
	
	private UnitListAdapter listAdapter;
	
	/**
	 * Divider colour painted on each row's line image when the row is inflated; set by
	 * setChangeNightStyle before the adapter exists.
	 */
	int lineResColor = 0 ;
	/**
	 * isCreate skips the refresh on the first onResume after onCreate, because the adapter was
	 * attached moments before.
	 */
	private boolean night,isCreate=true;
	private int selectTextColor;
	/**
	 * clickPosition is the row drawn in blue: it starts from the saved preference, changes on each
	 * click and is saved in onDestroy.
	 */
	private int gridIndex,clickPosition;
	
	/**
	 * firstRawId is the raw resource of row 0, and row n uses firstRawId+n, so the unit resources
	 * must have consecutive ids in list order.
	 */
	private int firstRawId,termIndex,termAddValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a unit screen redraws the rows, so the blue highlight moves to the row
		// clicked before leaving.
		if(!isCreate){
			listAdapter.notifyDataSetChanged();
		}
		isCreate=false;
	}
	
	
	public void initView(){
		// getExtras must not be null here; every value shown in this screen comes from the intent.
		termIndex = getIntent().getExtras().getInt(Constant.EXTRA_TERM_INDEX);
		termAddValue = getIntent().getExtras().getInt("termAddValue");
		gridIndex = getIntent().getExtras().getInt(Constant.EXTRA_GRID_INDEX);
		firstRawId = getIntent().getExtras().getInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
		unitNameArray = getIntent().getExtras().getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
		setTopbarTitle(getIntent().getExtras().getString(Constant.EXTRA_TERM_NAME));
		
		// Colours and the night flag must be set before the adapter draws any row, since getView
		// reads them.
		setChangeNightStyle();
		mListView = (ListView) findViewById(R.id.unit_listview);
		
		listAdapter = new UnitListAdapter();
		mListView.setAdapter(listAdapter);
		// The preference key is termIndex+termAddValue, the same sum onDestroy uses when saving.
		clickPosition = PrefUtil.getUnitLastClickIndex(mContext, termIndex+termAddValue);
		
		initListListener();
	}
	
	
	private void setChangeNightStyle() {
		night = night();
		if(night){
			lineResColor=getResources().getColor(R.color.black);
			selectTextColor = getResources().getColor(R.color.dark_select_text_color);
		}else{
			lineResColor=getResources().getColor(R.color.line_grey_color);
			selectTextColor = getResources().getColor(R.color.dialog_title_txt_color);
		}
	}
	
	public void initListListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The position is recorded on every click, even when no screen opens, so it is
				// what gets saved.
				clickPosition=index;
				if(termAddValue==Constant.ZERO_TERM_JICHU||termAddValue==Constant.ZERO_TERM_JICHU_MEI){
					if(index==3){
						gotoActivity(null, SheweituTipActivity.class, false);
					}else{
						gotoExplainShow(termIndex, index);
					}
				}
			}
			
		});
		
	}
	
	
	public void gotoExplainShow(int termIndex,int index){
		Bundle b = new Bundle();
		b.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		b.putInt(Constant.EXTRA_UNIT_INDEX, index);
		b.putString(Constant.EXTRA_UNIT_NAME, unitNameArray[index]);
		b.putInt(Constant.EXTRA_EXPLAIN_RAW_ID,getRawId(index));
		gotoActivity(b, ExplainTabActivity.class, false);
	}
	
	/**
	 * Example: firstRawId 100 and index 2 give resource 102.
	 */
	private int getRawId(int index){
		return firstRawId+index;
	}
	
	
	class UnitListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A missing unit array shows an empty list instead of failing in getView.
			if(unitNameArray==null){
				return 0;
			}
			return unitNameArray.length;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; the click listener works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View convertview, ViewGroup viewgroup) {
			ViewHolder viewHolder ;
			// The theme background and divider colour are set only when a row is inflated, because
			// they do not change while this screen lives.
			if(convertview==null){
				convertview = getLayoutInflater().inflate(R.layout.item_unit_text, viewgroup,false);
				viewHolder = new ViewHolder();
				
				viewHolder.wordTextView = (TextView) convertview.findViewById(R.id.item_unit_textview);
				viewHolder.lineIv = (ImageView) convertview.findViewById(R.id.item_unit_line);
				viewHolder.lineIv.setBackgroundColor(lineResColor);
				
				if(night){
					viewHolder.wordTextView.setBackgroundResource(R.drawable.btn_item_click_selector_night);
				}else{
					viewHolder.wordTextView.setBackgroundResource(R.drawable.btn_word_more_selector);
				}
				convertview.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertview.getTag();
			}
			viewHolder.wordTextView.setText(unitNameArray[index]);
			// The normal colour is reset on every bind because a recycled row may have been the
			// blue one.
			viewHolder.wordTextView.setTextColor(selectTextColor);
			if(index==clickPosition){
				viewHolder.wordTextView.setTextColor(getResources().getColor(R.color.normal_blue_color));
			}
			return convertview;
		}
		
	}
	
	static class ViewHolder{
		TextView wordTextView;
		ImageView lineIv;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last click is stored only when the activity is destroyed, not on pause.
		PrefUtil.saveUnitLastClickIndex(mContext, termIndex+termAddValue, clickPosition);
	}
}
