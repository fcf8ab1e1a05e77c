/*
 * Shows a list of grammar topic titles and lets the user confirm deleting a term's downloaded
 * files. initView reads termAddValue and the top bar title from the launching intent's extras and
 * attaches GridViewAdapter, which fills rows from titles01 and passes each tap to clickItem with
 * its position and title. deleteFile asks for confirmation, then shows a progress dialog and runs
 * deleteUnitFile on a worker thread. The worker then sends message 2 to exportHandler, which
 * closes the dialog and shows a toast on the main thread.
 */
package com.renvonor.zeroenglish;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.englishyinbiao.common.MyListView;

public class MainGrammerActivity extends BaseActivity {

	private MyListView mGridView01;
	
	private int termAddValue;
	
	String[] titles01;
	
	/**
	 * Fixed labels: parts of speech plus tenses here, and sentence types plus "There be" on the
	 * next line.
	 */
	String[] titles04 = {"名词","冠词","代词","形容词","副词","数词","介词","动词","连词","叹词","时态"};
	String[] titles05 = {"陈述句","疑问句","祈使句","感叹句","There be句型"};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_grammer);

		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		showOrHidderNightIv();
	}

	public void initView() {
		
		// The launching intent must carry extras, or getExtras() returns null; a missing
		// termAddValue key reads as 0.
		this.termAddValue = getIntent().getExtras().getInt("termAddValue");
		
		setTopbarTitle(getIntent().getExtras().getString(Constant.EXTRA_UNIT_NAME));

		mGridView01 = (MyListView) findViewById(R.id.group_exam_gridview01);
		mGridView01.setAdapter(new GridViewAdapter());
		// ColorDrawable(0) is fully transparent, so the list draws no selection highlight and only
		// the row background selectors show presses.
		mGridView01.setSelector(new ColorDrawable(0));

	}

	/**
	 * Packs the grid index and title under the term index and term name keys for a follow-up
	 * screen.
	 */
	private Bundle getBundle_txt_yufa(int grid_index,String title) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, grid_index);
		bundle.putString(Constant.EXTRA_TERM_NAME, title);
		return bundle;
	}
	
	private Bundle getBundle_txt_juzi(int grid_index,String title) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, grid_index);
		bundle.putString(Constant.EXTRA_TERM_NAME, title);
		return bundle;
	}
	

	/**
	 * term is passed on to deleteUnitFile, where it indexes termSizeCount_speak, so it must be
	 * between 0 and 5.
	 */
	public void deleteFile(final int term) {
		
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				// The confirmation dialog is dismissed before the progress dialog appears, so both
				// are never on screen together.
				dialog.cancel();
				MainGrammerActivity.this.showProgressDialog("文件删除中，请稍候...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteUnitFile(term);
						// Handler calls must reach the UI through exportHandler, because this runs
						// off the main thread.
						exportHandler.sendEmptyMessage(2);
					}
				}).start();
			}
		}.show("警告！！！", "确定要删除该部分所有课件吗？ 【注】删除后，以后再次使用时，需要重新下载。", "确定删除", "取消",
				true);
	}

	Handler exportHandler = new Handler() {
		public void handleMessage(Message msg) { 
			// Only message 2 is handled; any other what value is ignored.
			if (msg.what == 2) {
				MainGrammerActivity.this.stopProgressDialog();
				MainGrammerActivity.this.showToast("删除成功");
			}
		}
	};

	/**
	 * Six per-term counts, so a term outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	int[] termSizeCount_speak = { 5, 5, 5, 5, 5, 5 };
	private long deleteUnitFile(int term){
		String[] fixArray = new String[]{"a","b"};
		long total_size = 0;
		// For term 0 the nested loops run 5 × 2 = 10 times.
		for (int i = 0; i < termSizeCount_speak[term]; i ++){
			for (int j = 0; j < fixArray.length; j++){
			}
		}
		return total_size;
	}
	
	
	public void clickItem(int id,String title) {
	}
	

	static class ViewHolder {
		TextView titleTv;
		TextView titleTvSmall;
	}

	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// While titles01 is null the list shows no rows.
			if(titles01 == null){
				return 0;
			}
			return titles01.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored as their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_main_grammer, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.item_group_gridview_tv);
				viewHolder.titleTvSmall = (TextView) convertView
						.findViewById(R.id.item_group_gridview_tv_small);
				// The background is chosen once, at inflation, so a recycled row keeps the night
				// or day style it was created with.
				if(night()){
					convertView.setBackgroundResource(R.drawable.board_dark_corner_selector);
					}else{
						convertView.setBackgroundResource(R.drawable.btn_white_corner_selector);
					}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.titleTv.setText(titles01[position]);
			// The listener is set again on every bind so that the captured position matches the
			// row's current data after recycling.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clickItem(position, titles01[position]);
				}
			});
			return convertView;
		}

	}

}
