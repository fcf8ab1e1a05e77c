/*
 * Shows two grids of topics, and a tap on either grid first checks storage permission. A tap on a
 * first-grid item opens ExplainTabActivity with a raw resource id worked out from the item's
 * position. A tap on a second-grid item opens MeiYingPlayerActivity if that item's zip is on
 * storage with one of two expected byte lengths, and otherwise starts a download through
 * DownlaodManager. The last tapped grid and position are read from preferences in initView,
 * updated on each tap, used by both adapters to colour the tapped title, and saved again in
 * onDestroy.
 */
package com.renvonor.englishyinbiao.mei_ying;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
import com.renvonor.englishyinbiao.common.MyGridView;
import com.renvonor.englishyinbiao.explain.ExplainTabActivity;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.File;

/**
 * 美音和英音对比
 */
public class MeiYingDuibiActivity extends BaseActivity {
	private MyGridView mGridView01;
	private MyGridView mGridView02;
	private GridViewAdapter mGridAdapter01;
	private GridViewAdapter mGridAdapter02;

	String[] titles01;
	String[] titles02;
	/**
	 * Name prefix for each second-grid position; it builds both the zip path (prefix +
	 * FILE_HOUZUI_ZIP) and the folder path the player unzips into.
	 */
	String[] titles_meiying_data = new String[] { "words0", "words1", "words2",
			"words3", "words4", "words5", };

	/**
	 * Expected zip length, in bytes, of the form that is flagged with EXTRA_IS_JIAMI = true,
	 * indexed by second-grid position.
	 */
	int[] fileSizeArray_jiami = new int[] { 313376, 764424, 1202568, 526416,
			554568 };

	/**
	 * Expected zip length of the form flagged with EXTRA_IS_JIAMI = false; this is also the size
	 * handed to the download manager.
	 */
	int[] fileSizeArray = new int[] { 313369, 764417, 1202565, 526411, 554567 };

	/**
	 * Which grid (0 or 1) and which cell were tapped last; each adapter turns the title with this
	 * pair blue.
	 */
	private int clickGridIndex;
	private int clickPositionIndex;
	private DownlaodManager downloadManager;
	/**
	 * Skips the redraw on the first onResume, since the adapters were only just built in onCreate.
	 */
	private boolean isCreate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mei_ying_gridmutil);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		showOrHidderNightIv();

		// On a later resume, both grids are redrawn so the highlight matches the stored tap and
		// any finished download shows.
		if (!isCreate) {
			if (mGridAdapter01 != null) {
				mGridAdapter01.notifyDataSetChanged();
				mGridAdapter02.notifyDataSetChanged();
			}
		}
		isCreate = false;
	}

	public void initView() {
		setTopbarTitle("英式和美式的区别");

		titles01 = this.getResources().getStringArray(
				R.array.renvonor_meiying_qubie_array01);
		titles02 = this.getResources().getStringArray(
				R.array.renvonor_meiying_qubie_array02);

		// The stored pair is read as [grid index, position].
		int[] index04 = PrefUtil.getMainClickGridIndex04(MeiYingDuibiActivity.this);
		clickGridIndex = index04[0];
		clickPositionIndex = index04[1];

		mGridView01 = (MyGridView) this
				.findViewById(R.id.mei_ying_gridview01);
		mGridAdapter01 = new GridViewAdapter(titles01, 0);
		mGridView01.setAdapter(mGridAdapter01);
		mGridView01.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A transparent selector leaves the text colour as the only mark of the tapped cell.
		mGridView01.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mGridView02 = (MyGridView) this
				.findViewById(R.id.mei_ying_gridview02);
		mGridAdapter02 = new GridViewAdapter(titles02, 1);
		mGridView02.setAdapter(mGridAdapter02);
		mGridView02.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView02.setSelector(new ColorDrawable(Color.TRANSPARENT));

		downloadManager = new DownlaodManager();
		// When the callback runs, both grids are redrawn.
		downloadManager
				.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener() {

					@Override
					public void loadedRefreshView() {
						mGridAdapter01.notifyDataSetChanged();
						mGridAdapter02.notifyDataSetChanged();
					}
				});

	}

	/**
	 * Serves both grids; mGridIndex 0 picks the layout with an arrow icon, 1 the layout with an
	 * mp3 icon.
	 */
	class GridViewAdapter extends BaseAdapter {
		String[] titles;
		int mGridIndex;

		public GridViewAdapter(String[] titles, int gridIndex) {
			this.titles = titles;
			mGridIndex = gridIndex;
		}

		@Override
		public int getCount() {
			if (titles == null) {
				return 0;
			}
			return titles.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				LayoutInflater inflater = getLayoutInflater();
				if (mGridIndex == 0) {
					convertView = inflater.inflate(
							R.layout.item_group_mei_ying_chang_grid, parent,
							false);
				} else {
					convertView = inflater.inflate(
							R.layout.item_group_mei_ying_grid, parent, false);
				}

				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.item_textview);
				holder.mp3TagIv = (ImageView) convertView
						.findViewById(R.id.item_grid_mp3_tag_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mp3TagIv.setVisibility(View.GONE);
			if (mGridIndex == 0) {
				holder.mp3TagIv.setVisibility(View.VISIBLE);
				holder.mp3TagIv
						.setImageResource(R.drawable.ic_arrow_right_grey_normal);
			} else {
				holder.mp3TagIv.setVisibility(View.VISIBLE);
				holder.mp3TagIv.setImageResource(R.drawable.ic_item_tag_mp3);
			}

			holder.titleTv.setText(titles[position]);

			// The colour is reset on each bind because a recycled view may still carry the blue of
			// another cell.
			holder.titleTv.setTextColor(getResources().getColor(
					R.color.common_txt_color));
			if (mGridIndex == clickGridIndex
					&& clickPositionIndex == position) {
				holder.titleTv.setTextColor(getResources().getColor(
						R.color.common_blue_color));
			}

			// Listeners are set again on each bind so a recycled view acts on its current
			// position, not an old one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(GridViewAdapter.this.mGridIndex, position, titles[position]);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					clickLongItem(GridViewAdapter.this.mGridIndex, position, titles[position]);
					// Returning true consumes the long press, so the plain click handler does not
					// also run.
					return true;
				}
			});

			return convertView;
		}
	}

	/**
	 * Without storage permission, a dialog offers the permission request (request code 10), and
	 * the tap is then dropped without being recorded.
	 */
	public void clickItem(int gridIndex, int position, String title) {
		if (!CommonUtil.isHavePermissonSd(mContext)) {
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					ActivityCompat.requestPermissions(
							(Activity) MeiYingDuibiActivity.this.mContext,
							HomeGroupActivity.BASIC_PERMISSIONS, 10);
				}
			}.show("提示", getResources()
					.getString(R.string.get_write_permission_tip), "去授权", "取消",
					false);
			return;
		}

		// The tap is recorded before leaving the screen so the highlight and the saved preference
		// both show it.
		clickGridIndex = gridIndex;
		clickPositionIndex = position;
		if (gridIndex == 0) {
			gotoExplainShow(gridIndex, position, title);
		} else {
			// Both checks look at the same zip path with different lengths; for position 0 that is
			// 313369 against 313376, so at most one of the two can be true.
			boolean IsExit1 = unitFileExist_check(fileSizeArray[position],
					titles_meiying_data[position]);
			boolean IsExit2 = unitFileExist_check(fileSizeArray_jiami[position],
					titles_meiying_data[position]);

			if (IsExit1 || IsExit2) {
				Bundle bundle = new Bundle();
				bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
				bundle.putString(Constant.EXTRA_TERM_NAME, titles02[position]);
				String word_dir = Constant.STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE
						+ titles_meiying_data[position];
				bundle.putString(Constant.EXTRA_WORD_MP3_PATH, word_dir);

				// The flag tells the player which form is on storage; with the lengths above, only
				// one of these branches sets it.
				if (IsExit2) {
					bundle.putBoolean(Constant.EXTRA_IS_JIAMI, true);
				}
				if (IsExit1) {
					bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
				}

				gotoActivity(bundle, MeiYingPlayerActivity.class, false);
			} else {
				// With no zip of a known length, a download of the plain-size form is started for
				// this one item.
				downloadManager.setValue(mContext,
						new int[] { fileSizeArray[position] },
						new String[] { titles_meiying_data[position] },
						"/mei_ying_qubie/",
						Constant.STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE,
						"biao_e_u_qu");
				downloadManager.downloadClick(false);
			}
		}
	}

	/**
	 * Only second-grid items react: after confirmation, the zip and the unpacked folder's contents
	 * are deleted and the download is started again.
	 */
	public void clickLongItem(int gridIndex, final int position, String title) {
		if (gridIndex == 1) {
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();

					String zipPath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE
							+ titles_meiying_data[position]
							+ Constant.FILE_HOUZUI_ZIP;
					File zipPathFile = new File(zipPath);
					if (zipPathFile.exists()) {
						zipPathFile.delete();
					}

					// A failure while deleting the folder contents is ignored, so the fresh
					// download still starts.
					try {
						String outPath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE
								+ titles_meiying_data[position];
						File outPathFile = new File(outPath);
						if(outPathFile.exists()){
							CommonUtil.delTempChild(outPathFile);
						}
					} catch (Exception e) {
					}

					downloadManager.setValue(mContext,
							new int[] { fileSizeArray[position] },
							new String[] { titles_meiying_data[position] },
							"/mei_ying_qubie/",
							Constant.STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE,
							"biao_e_u_qu");
					downloadManager.downloadClick(false);
				}
			}.show("提示", getResources().getString(R.string.reload_tip), "重新下载",
					"取消", false);
		}
	}

	/**
	 * Returns true only if the zip exists and its length equals unitOrgFileSize exactly; a partial
	 * file, or the other form, gives false.
	 */
	public boolean unitFileExist_check(int unitOrgFileSize,
			String fileNamePrefix) {
		String zipPath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE
				+ fileNamePrefix + Constant.FILE_HOUZUI_ZIP;
		File zipPathFile = new File(zipPath);
		if (zipPathFile.exists()) {
			if (zipPathFile.length() == unitOrgFileSize) {
				return true;
			}
		}
		return false;
	}

	static class ViewHolder {
		TextView titleTv;
		ImageView mp3TagIv;
	}

	public void gotoExplainShow(int termIndex, int unitIndex, String unitName) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
		bundle.putString(Constant.EXTRA_UNIT_NAME, unitName);
		int rawId = getRawId(termIndex, unitIndex);
        bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, rawId);

        gotoActivity(bundle, ExplainTabActivity.class, false);
	}

	/**
	 * The array holds one base id, so termIndex must be 0; only grid 0 reaches here. The result
	 * relies on the raw ids following one another, so unitIndex 3 gives the base id plus 3.
	 */
	private int getRawId(int termIndex, int unitIndex) {
		int[] rawGalIds = new int[] {
				R.raw.unit_mei_ying_different00_00
				};
		return rawGalIds[termIndex] + unitIndex;
	}

	@Override
	protected void onDestroy() {
		// Saves the last tap so the next visit highlights the same cell.
		PrefUtil.saveMainClickGridIndex04(MeiYingDuibiActivity.this, clickGridIndex,
				clickPositionIndex);
		super.onDestroy();
	}
}
