/*
 * Builds the topic tab's content as one view, inflated once in the constructor, that holds two
 * grids, each driven by a GridViewAdapter over a title array. The first grid shows the five
 * category titles with cover images and a per-category count read from a resource int array. The
 * second grid is given an empty array, so it shows no cells. Tapping a cell builds a Bundle of
 * per-category extras in getBundle_video_exam and opens UnitVideoActivity with it through
 * CommonUtil.gotoActivity. The hosting activity takes the content through getView.
 */
package com.renvonor.zeroenglish;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.zeroenglish.book.UnitVideoActivity;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.englishyinbiao.common.MyGridView;

public class GroupVideoClassView {

	private Activity mActivity;
	private View rootView;
	/**
	 * The order of these titles is the position used to index termCountArray, fileSizeArray, the
	 * resource arrays and the icon array in getBundle_video_exam, so all of them follow the same
	 * order.
	 */
	String[] titles01 = new String[] { "衣", "食", "住", "行", "学" };
	private MyGridView mGridView01;
	String[] titles02 = new String[] { };
	private MyGridView mGridView02;
	/**
	 * Loaded in initView before the adapters are set, because getView reads
	 * termCountArray[position] for every cell it binds.
	 */
	private int[] termCountArray;
	String[] titles03 = new String[] { "词汇", "美文" };

	public GroupVideoClassView(Activity activity) {
		this.mActivity = activity;
		rootView = LayoutInflater.from(mActivity).inflate(
				R.layout.activity_group_video_class, null);
		initView();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Runs from the constructor after rootView is inflated, since both grids are looked up inside
	 * rootView.
	 */
	public void initView() {
		termCountArray = mActivity.getResources().getIntArray(
				R.array.termCountArray_video_word);
		mGridView01 = (MyGridView) rootView.findViewById(R.id.main_grid_view);
		mGridView01.setAdapter(new GridViewAdapter(titles01,0));
		mGridView01.setStretchMode(MyGridView.STRETCH_COLUMN_WIDTH);
		mGridView01.setSelector(new ColorDrawable(0));// 设置 GridView 点击时的背景颜色为透明

		mGridView02 = (MyGridView) rootView.findViewById(R.id.main_grid_view02);
		mGridView02.setAdapter(new GridViewAdapter(titles02,1));
		mGridView02.setStretchMode(MyGridView.STRETCH_COLUMN_WIDTH);
		mGridView02.setSelector(new ColorDrawable(0));// 设置 GridView 点击时的背景颜色为透明

	}

	static class ViewHolder {
		TextView titleTv;
		ImageView picIv;
		TextView countTv;// 数量
	}

	/**
	 * Binds one title array to a grid. A gridIndex of 0 picks a cover image per position; any
	 * other value uses the shared corner cover. A null array gives zero cells.
	 */
	class GridViewAdapter extends BaseAdapter {
		private String[] titleArray;private int gridIndex;
		public GridViewAdapter(String[] titleArray,int gridIndex) {
			this.titleArray = titleArray;
			this.gridIndex=gridIndex;
		}

		@Override
		public int getCount() {
			if (titleArray == null) {
				return 0;
			}
			return titleArray.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its three child views are cached in a ViewHolder stored as
			// the tag. A recycled convertView gets its holder back from the tag and skips the
			// lookups.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.item_group_video_class, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.item_unit_video_title);
				viewHolder.picIv = (ImageView) convertView
						.findViewById(R.id.item_unit_video_pic);
				viewHolder.countTv = (TextView) convertView
						.findViewById(R.id.item_unit_video_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleTv.setText(titleArray[position]);
			if(gridIndex==0){
				// 各分类的封面图资源 id 连续排列
				viewHolder.picIv.setImageResource(2131231187 +position);
				
			}else{
				viewHolder.picIv.setImageResource(R.drawable.bg_cover_corner_chang_item);
				
			}
			viewHolder.countTv.setText(termCountArray[position] + "");
			// A new listener is set on every bind, so a recycled row opens the category at its
			// current position rather than the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(gridIndex,position, titles01[position]);
				}
			});
			return convertView;
		}

	}

	public void onResume() {
	}

	/**
	 * Hands the extras for the tapped category to CommonUtil.gotoActivity, with UnitVideoActivity
	 * as the target screen.
	 */
	public void clickItem(int gridIndex,int position, String name) {
		CommonUtil.gotoActivity(mActivity,
				getBundle_video_exam(position, name), UnitVideoActivity.class);
	}

	public void clickItem_other(int position, String name) {
		
	}

	/**
	 * Position must be 0 to 4, because fileSizeArray has five rows and the icon array five
	 * entries; a larger value throws ArrayIndexOutOfBoundsException. Example: position 2 puts the
	 * third row (nine sizes) and the third icon.
	 */
	private Bundle getBundle_video_exam(int position, String name) {
		// The rows hold 4, 10, 9, 6 and 6 values, and only the row for position goes into the
		// bundle.
		int[][] fileSizeArray = new int[][] {
				{ 25889968, 15494838, 13018995, 22917929 },
				{ 28351817, 14451623, 16252674, 17699623, 11921982, 16658968,
						9111925, 16328547, 36289504, 55258265 },
				{ 31388825, 26925797, 27635835, 17697391, 21221772, 15936718,
						17403533, 20311871, 24880356 },
				{ 11783709, 30534117, 36555066, 46421854, 34184316, 27526474 },
				{ 21219105, 23613855, 17560744, 13293232, 15062122, 19358537 } };
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		
		bundle.putInt("termAddValue", Constant.ZERO_TERM_VIDEO_DAIRY_WORD);
		bundle.putString(Constant.EXTRA_TERM_NAME, name);
		bundle.putString(Constant.EXTRA_STORE_PATH_DIR,
				Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_DIARY_WORD);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM,
				"/zhuanti/video_word/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, mActivity
				.getResources().getIntArray(R.array.termCountArray_video_word)); // 章节对应的小章节数目
		// Both string array lookups add position to a fixed base id, so the arrays for consecutive
		// categories sit at consecutive resource ids.
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, mActivity
				.getResources().getStringArray(2130903100 + position)); // 小章节对应的名字
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, fileSizeArray[position]); // 每一小节文件的大小
		bundle.putStringArray(Constant.EXTRA_VIDEO_TIME_ARRAY, mActivity
				.getResources().getStringArray(2130903106 + position)); // 每一小节对应的视频时间
		String[] introduceArray = mActivity.getResources().getStringArray(
				R.array.video_word_introduce_array);
		
		bundle.putInt("spendSingle", 20);
		// introduceArray is indexed by the same position, so it needs an entry for every category.
		bundle.putString("introducevi", introduceArray[position]);
		bundle.putString(Constant.EXTRA_TONGJI_STR, "zero_video_word");
		
		// Picks the first-list icon for the category by indexing an inline five-element array with
		// position.
		bundle.putInt(Constant.EXTRA_WORD_VIDEO_FIRST_LIST_RESID, new int[]
				{ R.drawable.ic_video_yi01,R.drawable.ic_video_shi01, R.drawable.ic_video_zhu01,
				R.drawable.ic_video_xing01,
				R.drawable.ic_video_wanxue01 }[position]);
		return bundle;
	}
}
