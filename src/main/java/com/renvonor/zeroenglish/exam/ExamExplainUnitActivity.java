/*
 * Lists the unit names passed in the intent, highlights the last unit tapped for this term, and
 * opens an explanation screen for a tapped unit. initView reads the term, grid index, first raw
 * resource id and unit names from the extras and picks colours in setChangeNightStyle. It then
 * attaches UnitListAdapter and restores clickPosition from PrefUtil under the key
 * termIndex+termAddValue. A tap records its position and starts ExplainTabActivity with that
 * unit's name and raw id. onResume repaints the list on every return after the first, and
 * onDestroy saves clickPosition under the same key.
 */
package com.renvonor.zeroenglish.exam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.englishyinbiao.explain.ExplainTabActivity;
import com.renvonor.zeroenglish.practice.PracticeActivity;

public class ExamExplainUnitActivity extends BaseActivity {

	private ListView mListView;
	private UnitListAdapter listAdapter;
	/**
	 * Row painted in blue: restored from preferences, replaced on each tap and saved in onDestroy.
	 */
	private int clickPosition;

	private int selectTextColor; // 选中的text字体颜色
	/**
	 * Starts transparent and changes only in day mode, so night mode draws invisible divider
	 * lines.
	 */
	int lineResColor = 0x0;

	/**
	 * Lets the first onResume after onCreate skip a refresh, since the adapter was just attached.
	 */
	private boolean isCreate = true;

	private int termIndex;

	private int gridIndex;

	/**
	 * raw的resId起始值
	 */
	private int firstRawId;

	private String[] unitNameArray; // 单元名

	private int termAddValue;

	private boolean night;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) { // 在handler中处理消息,当收到消息后就会执行此方法
			super.handleMessage(msg);
			@SuppressWarnings("unused")
			int size = msg.what;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isCreate) {
			// The user may have tapped another unit before leaving, so repainting moves the blue
			// highlight to the new clickPosition.
			listAdapter.notifyDataSetChanged();
		}
		isCreate = false;
	}

	public void initView() {
		// 1.获取绑定的数据
		termIndex = getIntent().getExtras().getInt(Constant.EXTRA_TERM_INDEX);
		termAddValue =  getIntent().getExtras().getInt("termAddValue");
		gridIndex = getIntent().getExtras().getInt(Constant.EXTRA_GRID_INDEX);
		firstRawId = getIntent().getExtras().getInt(
				Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
		unitNameArray = getIntent().getExtras().getStringArray(
				Constant.EXTRA_UNIT_NAME_ARRAY);
		setTopbarTitle(getIntent().getExtras()
				.getString(Constant.EXTRA_TERM_NAME));
		setChangeNightStyle();
		
		mListView = (ListView) findViewById(R.id.unit_listview);
		listAdapter = new UnitListAdapter();
		mListView.setAdapter(listAdapter);
		// The key combines both values, e.g. termIndex 2 with termAddValue 10 gives key 12;
		// onDestroy must save under the same sum.
		clickPosition = PrefUtil.getUnitLastClickIndex(mContext, termIndex+termAddValue);
		initListListener();
		
	}

	

	/**
	 * Must run before the adapter inflates rows, because getView reads night, lineResColor and
	 * selectTextColor.
	 */
	private void setChangeNightStyle() {
		night = night();
		if (night) {
			selectTextColor = getResources().getColor(
					R.color.dark_select_text_color);
		} else {
			lineResColor = getResources().getColor(R.color.line_grey_color);
			selectTextColor = getResources().getColor(
					R.color.dialog_title_txt_color);
		}
	}

	public void initListListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before navigating so that the next onResume highlights this row and
				// onDestroy persists it.
				clickPosition = position;
				gotoExplainShow(termIndex, position);
			}
		});
	}

	public void gotoExplainShow(int term, int unit) {
		Bundle mBundle = new Bundle();
		mBundle.putInt(Constant.EXTRA_TERM_INDEX, term);
		mBundle.putInt(Constant.EXTRA_UNIT_INDEX, unit);
		// unit must be a valid index into unitNameArray.
		mBundle.putString(Constant.EXTRA_UNIT_NAME, unitNameArray[unit]);
		mBundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, getRawId(unit));
		gotoActivity(mBundle, ExplainTabActivity.class, false);
	}

	public void gotoPrictice(int unit) {
		Bundle mBundle = new Bundle();
		// The practice screen receives the term shifted by 10, e.g. termIndex 3 becomes 13.
		mBundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex + 10);
		mBundle.putInt(Constant.EXTRA_UNIT_INDEX, unit);
		gotoActivity(mBundle, PracticeActivity.class, false);
	}

	public void gotoPricticeError(int unit) {
		Bundle mBundle = new Bundle();
		// Here the unit, not the term, is shifted by 10, e.g. unit 4 becomes 14.
		mBundle.putInt(Constant.EXTRA_TERM_INDEX, unit + 10);
	}

	private int getRawId(int unit) {
		// Unit resources are found by offset, e.g. firstRawId 500 with unit 3 gives 503.
		return firstRawId + unit;
	}

	static class ViewHolder {
		TextView wordTextView;
		ImageView lineIv;
	}

	class UnitListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (unitNameArray == null) {
				return 0;
			}
			return unitNameArray.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_unit_text, arg2, false);
				viewHolder = new ViewHolder();
				viewHolder.wordTextView = (TextView) convertView
						.findViewById(R.id.item_unit_textview);
				viewHolder.lineIv = ((ImageView) convertView
						.findViewById(R.id.item_unit_line));
				// The line colour is applied only at inflation, so recycled rows keep the colour
				// they were created with.
				viewHolder.lineIv.setBackgroundColor(lineResColor);
				if (night) {
					viewHolder.wordTextView
							.setBackgroundResource(R.drawable.btn_item_click_selector_night);
				} else {
					viewHolder.wordTextView
							.setBackgroundResource(R.drawable.btn_word_more_selector);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.wordTextView.setText(unitNameArray[position]);
			// The default colour is reset on every bind because a recycled view may still carry
			// the blue highlight from another position.
			viewHolder.wordTextView.setTextColor(selectTextColor);

			if (position == clickPosition) {
				viewHolder.wordTextView.setTextColor(ExamExplainUnitActivity.this.getResources().getColor(R.color.normal_blue_color));
			}

			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The saved key must match the one read in initView, so termIndex and termAddValue have to
		// be unchanged since then.
		PrefUtil.saveUnitLastClickIndex(mContext, termIndex+termAddValue,clickPosition);
	}
}
