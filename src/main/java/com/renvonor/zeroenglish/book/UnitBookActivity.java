/*
 * Shows the units of one term of a book as a list and lets the user open, download, re-download
 * and delete each unit's audio files. Intent extras set the term, the unit names, the expected
 * byte size of each unit and the points charged per unit. Each "is this unit present" check
 * compares the bytes of the unit's files on disk with that expected size. Downloads run on
 * background threads (DownloadThread, plus DownloadThreadOther for the second half of a
 * download-all), which write or resume files and post progress and results to myHandler. The
 * threads and the handler share the counters mLoadCount, pointCount, failedCount and succedCount.
 * myHandler retries failed runs and then charges points through subPoints, leaving out units
 * recorded as downloaded before and free-trial units.
 */
package com.renvonor.zeroenglish.book;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.BookListBean;
import com.renvonor.zeroenglish.bean.ChangePointBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.DataDownloadHelper;
import com.renvonor.englishyinbiao.common.MyProgressDialog;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class UnitBookActivity extends BaseActivity {
	private Button downloadAllBtn;
	private ListView mListView;

	private UnitListAdapter listAdapter;
	/**
	 * Index of the shown term into termCountArray and the raw-id tables. termIndex + termAddValue
	 * is the preference key for the last clicked unit and the list scroll position.
	 */
	private int termIndex;

	private MyProgressDialog progressDialog;

	private boolean night;
	private String[] unitNameArray;
	private String urlPathTerm;
	private String tongjiStr;

	/**
	 * Unit count per term. Entry [termIndex] bounds every loop over the units of this term.
	 */
	public int[] termCountArray;
	/**
	 * Expected total bytes of each unit's files, indexed by unit. unitFileExist treats a unit as
	 * present once the bytes on disk reach this value.
	 */
	private int[] singleUnitFileSize;
	/**
	 * Bytes still missing when a download-all starts. It is the progress maximum and the base of
	 * the percentage in the failure dialog.
	 */
	private long allShouldLoadFileSize;
	/**
	 * Units fetched successfully, not as a reload, since the last charge. myHandler passes this
	 * count to subPoints and then zeroes it.
	 */
	private int pointCount;
	/**
	 * Free-trial units among pointCount that were not already counted in subAgoDownloadValue, so
	 * no unit is subtracted twice.
	 */
	private int huaweiCount;
	/**
	 * Points per unit. An extra of 0, or a missing one, falls back to
	 * Constant.SPEND_SINGLE_POINTS_BOOK in initView.
	 */
	private int spend_single;
	private LoadDataManager loadManager;

	private int firstTextRawId;
	private int firstOtherRawId = -1;

	private int termAddValue;
	/**
	 * Key under which DataDownloadHelper records which units of this term were downloaded before.
	 */
	private int termOriginIndex_addvalue;

	int lineResColor = 0;
	private DataDownloadHelper agoDownloadedHelper;
	/**
	 * Units in the current run that were already in the download history. subPoints subtracts them
	 * from the charge and resets the count to 0.
	 */
	private int subAgoDownloadValue = 0;

	private int currentBookVersion = 0;

	private int selectTextColor;
	/**
	 * True only until the first onResume, which follows onCreate and so needs no extra refresh.
	 */
	private boolean isCreate = true;

	/**
	 * Text of the last download exception, shown in the failure dialog.
	 */
	private String exceptionDownload = "";
	/**
	 * Unit highlighted as last opened. onDestroy saves it and onResume reloads it.
	 */
	private int clickPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		// initView must run first, because it creates listAdapter, which changeView notifies.
		initView();
		changeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the player saves the unit it ended on
		clickPosition = PrefUtil.getUnitLastClickIndex(mContext, (termIndex + termAddValue));
		// Re-evaluated on every return, because the files and the stored username that it checks
		// can change while the activity is hidden.
		checkDownLoadAllBtnState();

		// The first resume comes straight after onCreate, which has already notified the adapter.
		if (!isCreate) {
			listAdapter.notifyDataSetChanged();
		}
		isCreate = false;
	}

	public void initView() {

		currentBookVersion = PrefUtil.get_BOOK_VERSION(this);

		// The history is opened here, because the adapter and the charge logic query it for units
		// downloaded before.
		agoDownloadedHelper = new DataDownloadHelper();
		agoDownloadedHelper.openDownload(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
			String termName = bundle.getString(Constant.EXTRA_TERM_NAME);
			setTopbarTitle(termName);
			urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
			termCountArray = bundle.getIntArray(Constant.EXTRA_TERM_COUNT_ARRAY);
			unitNameArray = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);

			singleUnitFileSize = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
			// termAddValue picks the book type (ZERO_TERM_ZERO, ZERO_TERM_CHU or ZERO_TERM_GONG).
			// The type decides file name prefixes, server paths and which bundle builder itemClick
			// uses.
			termAddValue = bundle.getInt("termAddValue");

			spend_single = bundle.getInt("spendSingle");
			if (spend_single == 0) {
				spend_single = Constant.SPEND_SINGLE_POINTS_BOOK;
			}

			termOriginIndex_addvalue = termIndex + termAddValue;

			firstTextRawId = bundle.getInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
			firstOtherRawId = bundle.getInt(Constant.EXTRA_WORD_OTHER_FIRST_RAW_ID);
			tongjiStr = bundle.getString(Constant.EXTRA_TONGJI_STR);
		}
		// Read outside the null check, so without extras it reads the key for 0 + 0.
		clickPosition = PrefUtil.getUnitLastClickIndex(mContext, (termIndex + termAddValue));
		// Must run before the adapter inflates rows, because getView reads night, lineResColor and
		// selectTextColor.
		setChangeNightStyle();

		ImageView topbar_right_iv = (ImageView) findViewById(R.id.topbar_right_iv);
		topbar_right_iv.setVisibility(View.VISIBLE);
		topbar_right_iv.setImageResource(R.drawable.ic_delete_file);
		topbar_right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteFile();
			}
		});

		downloadAllBtn = (Button) findViewById(R.id.unit_download_all);

		mListView = (ListView) findViewById(R.id.unit_listview);
		listAdapter = new UnitListAdapter();
		mListView.setAdapter(listAdapter);

		progressDialog = new MyProgressDialog(this, night());

		// Restores the scroll position stored under the same term key as clickPosition.
		mListView.setSelection(PrefUtil.getListViewScrollIndex(mContext, (termIndex + termAddValue)));
		loadManager = LoadDataManager.getInstance(this);

	}

	private void setChangeNightStyle() {
		night = night();
		if (night) {
			lineResColor = getResources().getColor(R.color.line_grey_color);
			selectTextColor = getResources().getColor(R.color.dark_select_text_color);
		} else {
			lineResColor = getResources().getColor(R.color.line_grey_color);
			selectTextColor = getResources().getColor(R.color.dialog_title_txt_color);
		}
	}

	// Units downloaded before are not charged again
	private void checkIsAgoDownload(int current) {
		// The first successful download of a unit inserts it into the history. Every later
		// download of that unit increments subAgoDownloadValue, so subPoints does not charge it
		// again.
		boolean ishave = agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, current);
		if (ishave) {
			subAgoDownloadValue++;
		} else {
			agoDownloadedHelper.insertDownloadData(termOriginIndex_addvalue, current);
		}
	}

	/**
	 * Asks for confirmation twice. Only the positive button of the second dialog deletes the
	 * files.
	 */
	public void deleteFile() {

		new BuilderDialog(mContext) {

			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				new BuilderDialog(mContext) {

					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
						showProgressDialog("\u6587\u4ef6\u5220\u9664\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
						// Deletion runs off the main thread. The result goes through exportHandler
						// because only the main thread may touch the list and the dialog.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// With delete set to true the size lookup also removes each
								// existing file. The download history is left as it is, so the
								// list still shows these units with the free label.
								for (int i = 0; i < termCountArray[termIndex]; i++) {
									getSingleUnitAlreadyDownloadSizeInt(i, true);
								}
								exportHandler.sendEmptyMessage(2);
							}
						}).start();
					}
				}.show("\u8b66\u544a\uff01\uff01\uff01", "\u786e\u5b9a\u5220\u9664\u5417\uff1f", "\u786e\u5b9a\u5220\u9664", "\u53d6\u6d88", false);
			}
		}.show("\u8b66\u544a\uff01\uff01\uff01",
				"\u5df2\u4e0b\u8f7d\u7684\u8bfe\u7a0b\u6587\u4ef6\uff0c\u53ef\u4ee5\u901a\u8fc7\u70b9\u51fb\u8be5\u6309\u94ae\uff0c\u8fdb\u884c\u5220\u9664\u3002\u786e\u5b9a\u8981\u7ee7\u7eed\u6267\u884c\u5220\u9664\u64cd\u4f5c\u5417\uff1f \u3010\u6ce8\u3011\u6587\u4ef6\u5220\u9664\u540e\u4e0d\u53ef\u6062\u590d\uff0c\u4ee5\u540e\u82e5\u8981\u518d\u6b21\u4f7f\u7528\uff0c\u9700\u8981\u91cd\u65b0\u82b1\u8d39\u79ef\u5206\u4e0b\u8f7d\u3002",
				"\u786e\u5b9a\u5220\u9664", "\u53d6\u6d88", false);
	}

	/**
	 * Receives message 2 from the deletion thread and, on the main thread, closes the dialog,
	 * shows a toast, redraws the rows and re-evaluates the download-all button.
	 */
	Handler exportHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				stopProgressDialog();
				showToast("\u5220\u9664\u6210\u529f");
				listAdapter.notifyDataSetChanged();
				checkDownLoadAllBtnState();
			}
		}
	};

	public void changeView() {
		listAdapter.notifyDataSetChanged();
	}

	class UnitListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null when the activity started without extras, giving an empty list.
			if (unitNameArray == null) {
				return 0;
			}
			return unitNameArray.length;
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

			ViewHolder holder;

			// A new row gets its holder and its night-dependent backgrounds and line colours once.
			// Recycled rows reuse the holder stored in the tag.
			if (null == convertView) {

				convertView = getLayoutInflater().inflate(R.layout.item_unit, parent, false);
				holder = new ViewHolder();

				holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.item_unit_line_layout);
				if (night) {
					holder.lineLayout.setBackgroundResource(R.drawable.btn_item_click_selector_night);
				} else {
					holder.lineLayout.setBackgroundResource(R.drawable.btn_word_more_selector);
				}

				holder.itemRight = (ImageView) convertView.findViewById(R.id.item_right);
				holder.itemTag = (ImageView) convertView.findViewById(R.id.item_unit_tag);

				holder.lineIv = (ImageView) convertView.findViewById(R.id.item_unit_line);
				holder.lineIv.setBackgroundColor(lineResColor);
				holder.wordTextView = (TextView) convertView.findViewById(R.id.item_unit_textview);
				holder.unitLineIv = (ImageView) convertView.findViewById(R.id.item_unit_line_unitname);
				holder.unitLineIv.setBackgroundColor(lineResColor);
				holder.unitNameTextView = (TextView) convertView.findViewById(R.id.item_unit_textview_unitname);
				holder.authorTextView = (TextView) convertView.findViewById(R.id.item_unit_author);
				holder.textView_price = (TextView) convertView.findViewById(R.id.item_unit_textview_price);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Reset on every bind, since a recycled row still carries the colours and price of the
			// unit it showed before.
			holder.wordTextView.setTextColor(selectTextColor);
			holder.textView_price.setVisibility(View.GONE);
			holder.textView_price.setText(spend_single + "\u79ef\u5206");

			if (unitFileExist(termIndex, position)) {
				holder.itemTag.setImageResource(R.drawable.ic_unit_read_tag_grey);
				holder.itemRight.setVisibility(View.VISIBLE);
				holder.itemRight.setImageResource(R.drawable.ic_arrow_right_grey);
				// The last opened unit is drawn in blue only when its files are complete.
				if (clickPosition == position) {
					holder.wordTextView.setTextColor(getResources().getColor(R.color.normal_blue_color));
					holder.itemRight.setImageResource(R.drawable.ic_arrow_right_blue);
					holder.itemTag.setImageResource(R.drawable.ic_unit_read_tag_blue);
				}
			} else {
				holder.itemRight.setVisibility(View.INVISIBLE);
				holder.itemTag.setImageResource(R.drawable.ic_reload_small);
				// A free-trial unit shows the free label whether or not the user is logged in.
				boolean isHuawei = CommonUtil.isHuaweiTryUse(position, termIndex, termAddValue);
				if (isHuawei) {
					holder.textView_price.setVisibility(View.VISIBLE);
					holder.textView_price.setText("\u514d\u8d39");
				} else if (PrefUtil.getUsername(mContext) != null || PrefUtil.get_IS_SHOW_LIST_POINT(mContext)) {
					holder.textView_price.setVisibility(View.VISIBLE);
					boolean ishave = agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position);
					if (ishave) {// downloaded before, free now
						holder.textView_price.setText("\u514d\u8d39");
					} else {
						holder.textView_price.setText(spend_single + "\u79ef\u5206");
					}
				}
			}

			// With an expected size of 0 the unit always counts as present (0 >= 0), and its tag
			// is hidden.
			if (singleUnitFileSize[position] == 0) {
				holder.itemTag.setVisibility(View.GONE);
			} else {
				holder.itemTag.setVisibility(View.VISIBLE);
			}

			String textContent = unitNameArray[position];

			holder.authorTextView.setText("");
			holder.unitNameTextView.setVisibility(View.GONE);
			holder.unitLineIv.setVisibility(View.GONE);
			holder.wordTextView.setText(textContent);

			// Listeners are set on every bind so that a recycled row calls back with its current
			// position.
			holder.lineLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick(position);
				}
			});

			holder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					itemLongClick(position);
					return true;
				}
			});

			return convertView;
		}

	}

	/**
	 * Progress is zeroed before cancelling, so the next show starts from 0. The refresh redraws
	 * rows whose files just completed.
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.setProgress(0);
			progressDialog.cancel();
		}
		listAdapter.notifyDataSetChanged();
	}

	static class ViewHolder {
		RelativeLayout lineLayout;
		TextView wordTextView;
		TextView unitNameTextView;
		TextView authorTextView;
		TextView textView_price;
		ImageView lineIv;
		ImageView unitLineIv;
		ImageView itemTag;
		ImageView itemRight;
	}

	/**
	 * Repeats the click that asked for storage permission, using the position stored in
	 * tempPosition.
	 */
	@Override
	public void resultOperate_granted() {
		super.resultOperate_granted();
		itemClick(tempPosition);
	}

	/**
	 * Hidden for a user with no stored username or when every unit of the term is complete. The
	 * click listener is set again on every visible call.
	 */
	public void checkDownLoadAllBtnState() {

		if (PrefUtil.getUsername(mContext) == null || isAllFileAlreadyDownload()) {
			downloadAllBtn.setVisibility(View.GONE);
			return;
		}

		downloadAllBtn.setVisibility(View.VISIBLE);
		downloadAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code 12 does not store tempPosition. After the grant the user has to tap
				// the button again.
				boolean limited = !CommonUtil.isHavePermissonSd(mContext);
				if (limited) {
					new BuilderDialog(mContext) {

						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							ActivityCompat.requestPermissions((Activity) mContext,
									HomeGroupActivity.BASIC_PERMISSIONS, 12);
						}
					}.show("\u63d0\u793a", getResources().getString(R.string.tip_offline_ask), "\u53bb\u6388\u6743", "\u53d6\u6d88", false);
					return;
				}

				// Restores the storage root from preferences before any path is built. Without a
				// stored root it falls back to initOriginViewAndData.
				if (Constant.WORDS_DIR_PATH == null) {
					String back = PrefUtil.get_ROOT_PATH(mContext);
					if (back != null) {
						Constant.WORDS_DIR_PATH = back;
						CommonUtil.setAllPath(mContext);
						setClickResumePath();
						listAdapter.notifyDataSetChanged();
					} else {
						initOriginViewAndData(false, false);
					}
				}

				// Example: 12 units, units 0 to 2 complete, unit 5 in the history, no trial units.
				// Units 3 to 11 are missing, 9 in all, minus unit 5 gives 8. At 10 points each, 80
				// points are needed.
				int shouldLoadCount = getShouldLoadUnitCount();
				int usernamePoints = getPoints();
				int pointsNeed = shouldLoadCount * spend_single;
				if (usernamePoints < pointsNeed) {
					
					new BuilderDialog(mContext) {

						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							myHandler.sendEmptyMessage(Constant.MSG_NO_POINTS);
						}
					}.show("\u63d0\u793a", "\u5168\u90e8\u4e0b\u8f7d\u5171\u9700\u8981" + (pointsNeed) + "\u79ef\u5206,\u5f53\u524d\u8d26\u6237\u7684\u79ef\u5206\u4f59\u989d\u4e3a" + usernamePoints + "\uff0c\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u5145\u503c\uff1f", "\u53bb\u5145\u503c", "\u53d6\u6d88", false);
					
				} else {
					BuilderDialog dialog = new BuilderDialog(mContext) {

						@Override
						public void positiveDo(Dialog dialog) {
							dialog.cancel();
							// first half on the main server, second half on the other server
							downloadResultReceivedCount = 0;
							int value = termCountArray[termIndex] / 2;
							download(value, termIndex, true, false);
							downloadOther(value, termCountArray[termIndex], termIndex);
						}
					};
					String msg = "";
					// mLoadCount starts at 0, so the progress bar counts only this run's bytes
					// against the missing total.
					allShouldLoadFileSize = getAllUnloadFileSizeInt();
					mLoadCount = 0;
					if (CommonUtil.isWifi(mContext)) {
						msg = "\u5269\u4f59\u7684\u8bfe\u4ef6\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize((int) allShouldLoadFileSize) + "\uff0c\u4e0b\u8f7d\u5171\u9700\u82b1\u8d39 " + pointsNeed + " \u79ef\u5206\uff0c\u5f53\u524d\u8d26\u6237\u7684\u79ef\u5206\u4f59\u989d\u4e3a" + usernamePoints + "\u3002";
					} else {
						msg = "\u5269\u4f59\u7684\u8bfe\u4ef6\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize((int) allShouldLoadFileSize) + "\uff0c\u4e0b\u8f7d\u5171\u9700\u82b1\u8d39 " + pointsNeed + " \u79ef\u5206\uff0c\u5f53\u524d\u8d26\u6237\u7684\u79ef\u5206\u4f59\u989d\u4e3a" + usernamePoints + "\u3002";
					}
					dialog.show("\u63d0\u793a", msg, "\u4e0b\u8f7d\uff08" + pointsNeed + "\u79ef\u5206\uff09", "\u53d6\u6d88", false);
				}
			}
		});
	}

	/**
	 * Checks permission, then makes sure the storage root is set, then either opens the player for
	 * a complete unit or offers a download for an incomplete one.
	 */
	private void itemClick(final int position) {

		boolean limited = !CommonUtil.isHavePermissonSd(mContext);
		if (limited) {
			new BuilderDialog(mContext) {

				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					// Request code 10 stores the position, so resultOperate_granted can repeat
					// this click.
					tempPosition = position;
					ActivityCompat.requestPermissions((Activity) mContext,
							HomeGroupActivity.BASIC_PERMISSIONS, 10);
				}
			}.show("\u63d0\u793a", getResources().getString(R.string.tip_offline_ask), "\u53bb\u6388\u6743", "\u53d6\u6d88", false);
			return;
		}

		if (Constant.WORDS_DIR_PATH == null) {

			String back = PrefUtil.get_ROOT_PATH(mContext);
			if (back != null) {
				Constant.WORDS_DIR_PATH = back;
				CommonUtil.setAllPath(mContext);
				setClickResumePath();
				listAdapter.notifyDataSetChanged();
			} else {
				initOriginViewAndData(false, false);
			}
		}

		boolean fileExist = unitFileExist(termIndex, position);
		if (fileExist) {

			PrefUtil.saveTermLastClickIndex(mContext, termAddValue, termIndex);

			Bundle bundle = new Bundle();
			bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
			bundle.putInt(Constant.EXTRA_CURRENT_UNIT_INDEX, position);
			String unitName = unitNameArray[position];
			bundle.putString(Constant.EXTRA_UNIT_NAME, unitName);
			bundle.putInt("termAddValue", termAddValue);
			boolean havePractice = isHavePractice(position);
			bundle.putBoolean(Constant.EXTRA_HAVE_PRACTICE, havePractice);
			
			// Each book type has its own bundle builder. For any other termAddValue no screen
			// opens, but clickPosition is still updated.
			if (termAddValue == Constant.ZERO_TERM_ZERO) {
				gotoActivity(getBundle_zero(position), BooksPlayerCommonActivityNew.class, false);
			} else if (termAddValue == Constant.ZERO_TERM_CHU) {
				gotoActivity(getBundle_chu(position), BooksPlayerCommonActivityNew.class, false);
			} else if (termAddValue == Constant.ZERO_TERM_GONG) {
				gotoActivity(getBundle_gong(position), BooksPlayerCommonActivityNew.class, false);
			}

			clickPosition = position;

		} else {
			downloadOrReload(position, false);
		}
	}

	private boolean isHavePractice(int unitIndex) {
		return false;
	}

	private void itemLongClick(int position) {

		// A long press offers a re-download only for a complete unit with a nonzero expected size.
		if (singleUnitFileSize[position] > 0) {
			boolean fileExist = unitFileExist(termIndex, position);
			if (fileExist) {
				downloadOrReload(position, true);
			}
		}
	}

	private int getRawTextId_listen(int unitIndex) {
		// Relies on the raw resource ids of a term's units being consecutive from the first one,
		// for example first id + 3 for unit 3.
		return firstTextRawId + unitIndex;
	}

	private int getRawOtherId_listen(int unitIndex) {
		return firstOtherRawId + unitIndex;
	}

	/**
	 * Builds the play list for every unit of the term, not only the tapped one.
	 * EXTRA_CURRENT_UNIT_INDEX tells the player where to start.
	 */
	private Bundle getBundle_zero(int unitIndex) {
		int termIndex = this.termIndex;

		String[] topMenuArray = new String[] { "\u8bfe\u6587", " \u5355\u8bcd" };

		int[] rawTexts_zero = { R.raw.unittext00_00, R.raw.unittext01_00, R.raw.unittext02_00, R.raw.unittext03_00, R.raw.unittext04_00, R.raw.unittext05_00, R.raw.unittext06_00, R.raw.unittext07_00, R.raw.unittext08_00, R.raw.unittext09_00, R.raw.unittext10_00, R.raw.unittext11_00, };

		int[] rawWords_zero = { R.raw.unitword00_00, R.raw.unitword01_00, R.raw.unitword02_00, R.raw.unitword03_00, R.raw.unitword04_00, R.raw.unitword05_00, R.raw.unitword06_00, R.raw.unitword07_00, R.raw.unitword08_00, R.raw.unitword09_00, R.raw.unitword10_00, R.raw.unitword11_00, };

		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_CURRENT_UNIT_INDEX, unitIndex);

		String[] filePaths = { "a", "b" };

		ArrayList<BookListBean> playDataArrayList = new ArrayList<BookListBean>();
		for (int i = 0; i < termCountArray[this.termIndex]; i++) {
			BookListBean playDataArray = new BookListBean();

			// Offsets from the term's first text and word resource. Example: term 1, unit 3 gives
			// rawTexts_zero[1] + 3 and rawWords_zero[1] + 3. termIndex must stay below the table
			// length (12 here).
			int rawIds[] = { rawTexts_zero[termIndex] + i, rawWords_zero[termIndex] + i };
			playDataArray.setRawIdArray(rawIds);

			String[] storePathArray = new String[2];
			for (int j = 0; j < filePaths.length; j++) {
				// Same path scheme as downloadOprate and getSingleUnitAlreadyDownloadSizeInt, so
				// the player reads the files the download wrote.
				String path = Constant.STORAGE_PATH_ROOT_PREFIX_ZERO + filePaths[j] + this.termIndex + "_" + i + Constant.FILE_HOUZUI;
				storePathArray[j] = path;
			}
			playDataArray.setTermIndex(this.termIndex);
			playDataArray.setUnitIndex(i);
			playDataArray.setTermAddValue(termAddValue);
			playDataArray.setStorePathArray(storePathArray);
			playDataArray.setTopMenuArray(topMenuArray);
			String unitName = unitNameArray[i];
			playDataArray.setUnitName(unitName);
			playDataArrayList.add(playDataArray);
		}
		bundle.putSerializable(Constant.EXTRA_PLAY_DATA_ARRAY, playDataArrayList);

		return bundle;
	}

	private Bundle getBundle_chu(int unitIndex) {

		int termIndex = this.termIndex;

		String[] topMenuArray = new String[] { "\u8bfe\u6587", " \u5355\u8bcd" };

		int[] rawTexts_chu = { R.raw.unit_text_chu00_00, R.raw.unit_text_chu01_00, R.raw.unit_text_chu02_00, R.raw.unit_text_chu03_00, R.raw.unit_text_chu04_00, R.raw.unit_text_chu05_00, R.raw.unit_text_chu06_00, R.raw.unit_text_chu07_00, R.raw.unit_text_chu08_00, R.raw.unit_text_chu09_00, R.raw.unit_text_chu10_00, R.raw.unit_text_chu11_00, R.raw.unit_text_chu12_00, R.raw.unit_text_chu13_00, };

		int[] rawWords_chu = { R.raw.unit_word_chu00_00, R.raw.unit_word_chu01_00, R.raw.unit_word_chu02_00, R.raw.unit_word_chu03_00, R.raw.unit_word_chu04_00, R.raw.unit_word_chu05_00, R.raw.unit_word_chu06_00, R.raw.unit_word_chu07_00, R.raw.unit_word_chu08_00, R.raw.unit_word_chu09_00, R.raw.unit_word_chu10_00, R.raw.unit_word_chu11_00, R.raw.unit_word_chu12_00, R.raw.unit_word_chu13_00, };

		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_CURRENT_UNIT_INDEX, unitIndex);

		String[] filePaths = { "a", "b" };

		ArrayList<BookListBean> playDataArrayList = new ArrayList<BookListBean>();
		for (int i = 0; i < termCountArray[this.termIndex]; i++) {

			BookListBean playDataArray = new BookListBean();
			int rawIds[] = { rawTexts_chu[termIndex] + i, rawWords_chu[termIndex] + i };
			playDataArray.setRawIdArray(rawIds);

			String[] storePathArray = new String[2];
			for (int j = 0; j < filePaths.length; j++) {
				String path = Constant.STORAGE_PATH_ROOT_PREFIX_CHU + filePaths[j] + this.termIndex + "_" + i + Constant.FILE_HOUZUI;
				storePathArray[j] = path;
			}

			playDataArray.setTermIndex(this.termIndex);
			playDataArray.setUnitIndex(i);
			playDataArray.setTermAddValue(termAddValue);
			playDataArray.setStorePathArray(storePathArray);
			playDataArray.setTopMenuArray(topMenuArray);
			String unitName = unitNameArray[i];
			playDataArray.setUnitName(unitName);
			playDataArrayList.add(playDataArray);
		}
		bundle.putSerializable(Constant.EXTRA_PLAY_DATA_ARRAY, playDataArrayList);

		return bundle;
	}

	private Bundle getBundle_gong(int unitIndex) {

		int termIndex = this.termIndex;

		// This book type has one file per unit, so every array here has a single entry.
		String[] topMenuArray = new String[] { "\u8bfe\u6587" };

		int[] rawTexts_gong = { R.raw.unit_text_gong00_00, R.raw.unit_text_gong01_00, R.raw.unit_text_gong02_00, R.raw.unit_text_gong03_00, R.raw.unit_text_gong04_00, R.raw.unit_text_gong05_00, R.raw.unit_text_gong06_00, R.raw.unit_text_gong07_00, R.raw.unit_text_gong08_00, R.raw.unit_text_gong09_00, R.raw.unit_text_gong10_00, R.raw.unit_text_gong11_00, R.raw.unit_text_gong12_00, R.raw.unit_text_gong13_00, R.raw.unit_text_gong14_00, R.raw.unit_text_gong15_00, R.raw.unit_text_gong16_00, R.raw.unit_text_gong17_00, R.raw.unit_text_gong18_00, R.raw.unit_text_gong19_00, R.raw.unit_text_gong20_00, R.raw.unit_text_gong21_00, R.raw.unit_text_gong22_00, R.raw.unit_text_gong23_00, R.raw.unit_text_gong24_00, R.raw.unit_text_gong25_00, };

		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_CURRENT_UNIT_INDEX, unitIndex);

		String[] filePaths = { "a" };

		ArrayList<BookListBean> playDataArrayList = new ArrayList<BookListBean>();
		for (int i = 0; i < termCountArray[this.termIndex]; i++) {

			BookListBean playDataArray = new BookListBean();
			int rawIds[] = { rawTexts_gong[termIndex] + i };
			playDataArray.setRawIdArray(rawIds);

			String[] storePathArray = new String[1];
			for (int j = 0; j < filePaths.length; j++) {
				String path = Constant.STORAGE_PATH_ROOT_PREFIX_GONG + filePaths[j] + this.termIndex + "_" + i + Constant.FILE_HOUZUI;
				storePathArray[j] = path;
			}

			playDataArray.setTermIndex(this.termIndex);
			playDataArray.setUnitIndex(i);
			playDataArray.setTermAddValue(termAddValue);
			playDataArray.setStorePathArray(storePathArray);
			playDataArray.setTopMenuArray(topMenuArray);
			String unitName = unitNameArray[i];
			playDataArray.setUnitName(unitName);
			playDataArrayList.add(playDataArray);
		}
		bundle.putSerializable(Constant.EXTRA_PLAY_DATA_ARRAY, playDataArrayList);

		return bundle;
	}

	private int tempPosition;

	/**
	 * Shows a confirmation dialog. For a first download or a resume, the message states the
	 * remaining size and mLoadCount starts at the bytes already on disk.
	 */
	public void downloadOrReload(int position, final boolean reload) {
		BuilderDialog dialog = new BuilderDialog(mContext) {

			@Override
			public void positiveDo(Dialog dialog) {

				dialog.cancel();
				int countPoints = getPoints();
				boolean isHuawei = CommonUtil.isHuaweiTryUse(position, termIndex, termAddValue);
				// Starts the download when the unit is a trial unit, a reload, affordable with the
				// current points, or in the download history. Otherwise it opens the points screen
				// through MSG_NO_POINTS.
				if (isHuawei || reload || countPoints >= spend_single || agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position)) {
					download(position, termIndex, false, reload);
				} else {
					PrefUtil.get_DOWNLOAD_COUNT_BOOK_EXAM(mContext);
					myHandler.sendEmptyMessage(Constant.MSG_NO_POINTS);
				}

			}
		};
		String msg = "";
		if (reload) {
			// A reload deletes and rewrites every file, so progress counts from 0.
			mLoadCount = 0;
			String result = "\u5982\u679c\u51fa\u73b0\u65e0\u6cd5\u64ad\u653e\u8bed\u97f3\u7684\u60c5\u51b5\uff0c\u53ef\u4ee5\u91cd\u65b0\u4e0b\u8f7d\u6587\u4ef6\u3002\u4f60\u786e\u5b9a\u8981\u91cd\u65b0\u4e0b\u8f7d\u5417?";
			dialog.show("\u63d0\u793a", result, "\u91cd\u65b0\u4e0b\u8f7d", "\u53d6\u6d88", false);
		} else {
			long alreadydownload = getSingleUnitAlreadyDownloadSizeInt(position);
			mLoadCount = alreadydownload;
			if (alreadydownload > 0) {
				// Example: expected 1,000,000 bytes with 250,000 on disk shows 25% done and
				// 750,000 bytes left. Progress resumes from 250,000.
				int failedFileSize = (int) (singleUnitFileSize[position] - alreadydownload);

				msg = "\u4f60\u5df2\u4e0b\u8f7d\u8be5\u5355\u5143\u7684\u90e8\u5206\u6587\u4ef6\uff08" + CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) + "\uff09\uff0c\u5269\u4f59\u6587\u4ef6\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize(failedFileSize);
			} else {
				msg = "\u672c\u5355\u5143\u7684\u542c\u529b\u7ec3\u4e60\u7b49\u6587\u4ef6\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize(singleUnitFileSize[position]);
				mLoadCount = 0;
			}
			dialog.show("\u63d0\u793a", msg + "\u3002", "\u4e0b\u8f7d", "\u53d6\u6d88", false);
		}
	}

	/**
	 * For a download-all, value is the exclusive end of the unit range. Otherwise it is the single
	 * unit index.
	 */
	public void download(final int value, final int term, boolean isDownloadAll, boolean reload) {
		failedCount = 0;// before the threads start, so neither clears the other's failures
		DownloadThread downloadThread = new DownloadThread(value, term, isDownloadAll, reload);
		new Thread(downloadThread).start();
	}

	public void downloadOther(final int start, final int end, int term) {
		DownloadThreadOther downloadThread = new DownloadThreadOther(start, end, term);
		new Thread(downloadThread).start();
	}

	// otherServer: download from the other server
	public void downloadSingle(int unitIndex, boolean reload, boolean otherServer) {
		// If termAddValue matches none of the three types, nothing is fetched and success stays
		// true.
		boolean success = true;
		if (termAddValue == Constant.ZERO_TERM_ZERO) {
			String[] typeNameArray = new String[] { "/unittext", "/unitword" };
			String[] zeroPathArray = new String[] { "a", "b" };
			success = downloadOprate(Constant.STORAGE_PATH_ROOT_PREFIX_ZERO, otherServer, typeNameArray, zeroPathArray, urlPathTerm, unitIndex, reload);
		} else if (termAddValue == Constant.ZERO_TERM_CHU) {
			String[] typeNameArray = new String[] { "/unit", "/unit_word" };
			String[] chuPathArray = new String[] { "a", "b" };
			success = downloadOprate(Constant.STORAGE_PATH_ROOT_PREFIX_CHU, otherServer, typeNameArray, chuPathArray, urlPathTerm, unitIndex, reload);
		} else if (termAddValue == Constant.ZERO_TERM_GONG) {
			String[] typeNameArray = new String[] { "/unit" };
			String[] gongshiPathArray = new String[] { "a" };
			success = downloadOprate(Constant.STORAGE_PATH_ROOT_PREFIX_GONG, otherServer, typeNameArray, gongshiPathArray, urlPathTerm, unitIndex, reload);
		}
		// Only a successful first download or resume is counted for charging. A reload is never
		// charged.
		if (!reload && success) {
			pointCount++;
			int agoDownloaded = subAgoDownloadValue;
			checkIsAgoDownload(unitIndex);
			boolean isHuawei = CommonUtil.isHuaweiTryUse(unitIndex, termIndex, termAddValue);
			// a free unit that was paid before is already left out of the charge once
			if (isHuawei && subAgoDownloadValue == agoDownloaded) {
				huaweiCount++;
			}
		}
	}

	/**
	 * Downloads all files of one unit; on failure switches the server address.
	 */
	private boolean downloadOprate(String path, boolean otherServer, String[] typeNameArray, String[] localPathArray, String downUrlTerm, int unitIndex, boolean reload) {
		boolean success = true;
		// Example: term 1, unit 3 of the first book type requests URL_IP + URL_DIR_ROOT +
		// urlPathTerm + "1" + "/unittext" + "3" + FILE_MP3. It is stored at the prefix + "a1_3" +
		// FILE_HOUZUI.
		String url = Constant.URL_IP + Constant.URL_DIR_ROOT + downUrlTerm + termIndex;
		if (otherServer) {
			url = Constant.URL_IP_OTHER + Constant.URL_DIR_ROOT + downUrlTerm + termIndex;
		}
		for (int i = 0; i < typeNameArray.length; i++) {
			String downLoadUrl = url + typeNameArray[i] + unitIndex + Constant.FILE_MP3;
			

			String localPath = path + localPathArray[i] + termIndex + "_" + unitIndex + Constant.FILE_HOUZUI;

			boolean downSuccess = downloadFile(downLoadUrl, localPath, reload);

			// A failed file switches the server address through CommonUtil and rebuilds url, so
			// the unit's remaining files use the new address. The loop goes on, and the unit
			// reports failure.
			if (!downSuccess) {
				failedCount++;
				if (otherServer) {
					CommonUtil.changeOtherUriIp(this);
					url = Constant.URL_IP_OTHER + Constant.URL_DIR_ROOT + downUrlTerm + termIndex;
				} else {
					CommonUtil.changeUriIp(this);
					url = Constant.URL_IP + Constant.URL_DIR_ROOT + downUrlTerm + termIndex;
				}
				success = false;
			}
		}
		return success;
	}

	private int failedCount;

	/**
	 * Returns true when the storage root holds at least 26 entries or
	 * HomeGroupActivity.countFromFile exceeds 7. Returns false for a missing or non-directory root
	 * or on any exception.
	 */
	public boolean downloadFull() {

		try {
			if (Constant.WORDS_DIR_PATH == null) {
				return false;
			}
			File root = new File(Constant.WORDS_DIR_PATH);
			if (!root.exists()) {
				return false;
			}
			if (!root.isDirectory()) {
				return false;
			}
			int fileCount = root.listFiles() == null ? 0 : root.listFiles().length;
			if (fileCount >= 26) {
				return true;
			}
			if (HomeGroupActivity.countFromFile > 7) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Example: points is 5, with 1 unit in the history and 1 trial unit. 3 units are charged,
	 * which at 10 points each is 30. The stored balance becomes the old balance minus 30, or 0 if
	 * that is not positive.
	 */
	private void subPoints(int points) {

		int countPoints = PrefUtil.getPoints(this);
		int countDownload_temp = PrefUtil.get_DOWNLOAD_COUNT_BOOK_EXAM(mContext);
		// units downloaded before and free trial units are not charged
		final int downloadCount = points - subAgoDownloadValue - huaweiCount;
		subAgoDownloadValue = 0;
		huaweiCount = 0;

		// The download counter grows by the charged units only.
		PrefUtil.save_DOWNLOAD_COUNT_BOOK_EXAM(mContext, countDownload_temp + downloadCount);
		if (downloadCount > 0 && countPoints > 0) {
			final int subValue = spend_single * downloadCount;
			if (countPoints - subValue > 0) {

				PrefUtil.savePoints(this, countPoints - subValue);
			} else {
				PrefUtil.savePoints(this, 0);
			}
			// The local balance is lowered at once. The server call runs on its own thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ChangePointBean bean = loadManager.getSpendPointBean(subValue);

					// On success the server's balance replaces the local one. Otherwise the amount
					// is added to POINT_SPEND_FAILED.
					if (bean != null && bean.getCode() == 0) {
						PrefUtil.savePoints(mContext, bean.getCountPoints());
					} else {
						int failedValue = PrefUtil.getPOINT_SPEND_FAILED(mContext) + subValue;
						PrefUtil.savePOINT_SPEND_FAILED(mContext, failedValue);
					}

					if (tongjiStr != null && tongjiStr.length() > 0) {
						try {
							// subValue / spend_single gives back downloadCount, the number of
							// charged units.
							loadManager.getTongjiBean(tongjiStr, subValue / spend_single);
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}

	}

	private int succedCount;

	/**
	 * Returns false on any exception or for a result under 500 bytes. An existing file goes to
	 * downResumeFile unless reload is set, in which case it is deleted and fetched whole.
	 */
	public boolean downloadFile(String url, String filePath, boolean reload) {
		// an existing file is resumed, unless reload is set
		boolean reFlag = true;
		File pathFile = new File(filePath);

		if (pathFile.exists()) {
			if (!reload) {

				return downResumeFile(url, filePath);
			}

			pathFile.delete();

		}
		InputStream input = null;
		BufferedOutputStream output = null;
		try {
			URL urls = new URL(url);
			URLConnection ucon = urls.openConnection();
			ucon.setConnectTimeout(Constant.CONN_TIME_OUT);
			ucon.setReadTimeout(Constant.READ_TIME_OUT);

			input = ucon.getInputStream();
			input = new BufferedInputStream(input);
			// false truncates, so the file holds only this response.
			output = new BufferedOutputStream(new FileOutputStream(pathFile, false));

			byte[] buf = new byte[102400];
			int offset = 0;
			while ((offset = input.read(buf, 0, 102400)) != -1) {
				output.write(buf, 0, offset);
				// mLoadCount is added to by both threads during a download-all. Each message
				// carries the value read when it was sent.
				mLoadCount += offset;
				Message msg = new Message();
				msg.obj = mLoadCount;
				msg.what = Constant.MSG_CHANGE_PROGRESS;
				myHandler.sendMessage(msg);
			}
			output.flush();
			// Too small for a real audio file. It is removed, so the unit stays incomplete and can
			// be fetched again.
			if (pathFile.length() < 500) {// too small to be a valid audio file
				pathFile.delete();
				reFlag = false;
			}
			succedCount++;

		} catch (Exception e) {
			reFlag = false;
			exceptionDownload = e.toString();
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {

				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e1) {

				}
			}
		}

		return reFlag;
	}

	/**
	 * Appends to the existing file by asking the server for the bytes after its current length.
	 * Returns true when the file is complete or the copy ends without an exception.
	 */
	public boolean downResumeFile(String path, String saveFilePath) {
		URL url;
		HttpURLConnection conn = null;

		RandomAccessFile threadfile = null;
		InputStream inStream = null;
		try {
			File file = new File(saveFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			threadfile = new RandomAccessFile(new File(saveFilePath), "rw");
			// Example: 40,000 bytes on disk give the header "bytes=40000-", and writing continues
			// at offset 40,000.
			long range = threadfile.length();

			threadfile.seek(range);
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(Constant.CONN_TIME_OUT);
			conn.setReadTimeout(Constant.READ_TIME_OUT);
			conn.setRequestProperty("User-Agent", "NetFox");

			// continue from the bytes already on disk
			conn.setRequestProperty("RANGE", "bytes=" + range + "-");

			byte[] buffer = new byte[1024];

			if (conn.getResponseCode() == 416) {
				return true;// the file on disk is already whole
			}
			if (conn.getResponseCode() == 200) {// the server sent the whole file: write it again
				// setLength(0) also moves the file pointer back to 0, so the full response
				// overwrites the old bytes from the start.
				threadfile.setLength(0);
			}
			inStream = conn.getInputStream();

			// A zero content length means no bytes remain after the requested offset.
			if (conn.getContentLength() == 0) {
				return true;// nothing left to download
			}

			while (true) {
				int len = inStream.read(buffer);
				if (len == -1) {
					break;
				}
				threadfile.write(buffer, 0, len);
				mLoadCount += len;
				Message msg = new Message();
				msg.obj = mLoadCount;
				msg.what = Constant.MSG_CHANGE_PROGRESS;
				myHandler.sendMessage(msg);
			}
			inStream.close();
			threadfile.close();
			succedCount++;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			exceptionDownload = e.toString() + "resume";
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (inStream != null) inStream.close();
				if (threadfile != null) threadfile.close();
			} catch (IOException e) {
			}
		}
		return true;

	}

	/**
	 * Set to 0 only before a download-all and not by retries. A retry's single result therefore
	 * already finds the count above 1 and is handled at once.
	 */
	private int downloadResultReceivedCount;
	/**
	 * Consecutive failed runs. Three automatic retries are made, and the fourth failure shows the
	 * dialog and resets the count.
	 */
	private int failedTimes;

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.MSG_CHANGE_PROGRESS: // download progress
				if (msg.obj != null) {
					// Runs on the main thread, so the worker threads never touch progressDialog
					// directly.
					progressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
					progressDialog.setTip("\u6587\u4ef6\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
				}
				break;
			case Constant.MSG_SHOW_DIALOG:// download started: set total size and show the dialog

				if (msg.obj != null) {
					progressDialog.setMax(Integer.valueOf(msg.obj.toString()));
				}
				// During a download-all both threads send this message, and only the first shows
				// the dialog. The second only sets the maximum again.
				if (progressDialog != null && (!progressDialog.isShowing())) {
					if (mLoadCount == 0) {
						progressDialog.setProgress(0);
						progressDialog.setTip("\u670d\u52a1\u5668\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
					} else {
						progressDialog.setProgress((int) mLoadCount);
						progressDialog.setTip("\u6587\u4ef6\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
					}
					progressDialog.show();
				}
				break;
			case Constant.MSG_DOWNLOAD_RESULT:// download finished


				// obj is true only for download-all runs, which are counted toward the two
				// expected results.
				boolean downloadAll = Boolean.valueOf(msg.obj.toString());

				if (downloadAll) {
					downloadResultReceivedCount++;
				}

				// downloading all runs two threads; wait for both results
				if (downloadAll && downloadResultReceivedCount <= 1) {
					break;
				}

				// No failures but no file written, for example when every file was already
				// complete: the server address is switched and nothing is charged.
				if (failedCount == 0) {
					if (succedCount > 0) {
						showToast("\u4e0b\u8f7d\u6210\u529f");
						subPoints(pointCount);
						pointCount = 0;
					} else {
						CommonUtil.changeUriIp(mContext);
					}
					cancelProgressDialog();
				} else {
					failedTimes++;
					if (failedTimes > 3) {
						// Example: 4 units done before the fourth failure. Those 4 are charged
						// through subPoints, then the dialog offers to continue.
						if (pointCount > 0) {// charge for the units that did finish
							subPoints(pointCount);
							pointCount = 0;
						}
						cancelProgressDialog();
						showDownloadFailedDialog(msg.arg1, downloadAll);
						failedTimes = 0;
					} else {
						// Retries the same range or unit on the main server through
						// DownloadThread. For a download-all, arg1 covers every unit of the term.
						download(msg.arg1, termIndex, downloadAll, false);
					}
				}
				// Run after every handled result, and the shared counters are reset for the next
				// run.
				checkDownLoadAllBtnState();
				failedCount = 0;
				succedCount = 0;

				break;
			case Constant.MSG_NO_POINTS:

				// Stored so that list rows start showing prices from now on.
				PrefUtil.save_IS_SHOW_LIST_POINT(mContext, true);

				Bundle bundle = new Bundle();
				String pointTopTip = getResources().getString(R.string.points_top_tip_book);

				bundle.putString(Constant.EXTRA_POINTS_TIP, pointTopTip);
				bundle.putString(Constant.EXTRA_POINTS_TIP_VALUE, spend_single + "");
				gotoActivity(bundle, WXPayEntryActivity.class, false);

				break;
			case Constant.MSG_CHECK_DOWNLOAD_ALL_BTN_STATE:
				checkDownLoadAllBtnState();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * position is msg.arg1, an end bound for a download-all, and the unit to retry otherwise. It
	 * is passed back to download unchanged.
	 */
	private void showDownloadFailedDialog(final int position, final boolean isDownloadAll) {

		new BuilderDialog(this) {

			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				download(position, termIndex, isDownloadAll, false);
			}
		}.show("\u63d0\u793a", isDownloadAll ? "\u5df2\u4e0b\u8f7d\uff08" + CommonUtil.getPercentStr(mLoadCount, allShouldLoadFileSize) + "\uff09\uff0c\u90e8\u5206\u6587\u4ef6\u4e0b\u8f7d\u4e2d\u65ad\uff0c\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\uff0c\u53ef\u4ee5\u7ee7\u7eed\u4e0b\u8f7d\u3002\n" + CommonUtil.getExceptionShowStr(exceptionDownload) : "\u5df2\u4e0b\u8f7d\uff08" + CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) + "\uff09\uff0c\u90e8\u5206\u6587\u4ef6\u4e0b\u8f7d\u4e2d\u65ad\uff0c\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\uff0c\u53ef\u4ee5\u7ee7\u7eed\u4e0b\u8f7d\u3002\n" + CommonUtil.getExceptionShowStr(exceptionDownload), "\u7ee7\u7eed\u4e0b\u8f7d", "\u53d6\u6d88", false);
	}

	private long mLoadCount;// bytes downloaded so far

	/**
	 * Downloads on the main server either units 0 up to position (download-all) or the single unit
	 * at position. It then posts MSG_DOWNLOAD_RESULT.
	 */
	class DownloadThread implements Runnable {
		private int position;
		private boolean downloadAll;
		private int termIndex;
		private boolean reload;

		public DownloadThread(int position, int termIndex, boolean downloadAll, boolean reload) {
			this.position = position;
			this.downloadAll = downloadAll;
			this.termIndex = termIndex;
			this.reload = reload;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = Constant.MSG_SHOW_DIALOG;
			if (downloadAll) {
				msg.obj = allShouldLoadFileSize;
				myHandler.sendMessage(msg);
				// position is the end of the range here
				for (int i = 0; i < position; i++) {
					boolean exist = unitFileExist(termIndex, i);
					if (exist) {
						continue;
					}
					downloadSingle(i, false, false);
				}
			} else {
				msg.obj = singleUnitFileSize[position];
				myHandler.sendMessage(msg);
				downloadSingle(position, reload, false);
			}
			// Adds the units counted so far to the shared total and writes that total to file.
			HomeGroupActivity.countFromFile = HomeGroupActivity.countFromFile + pointCount;
			CommonUtil.inputDownloadCountToFile(HomeGroupActivity.countFromFile);
			msg = new Message();
			msg.what = Constant.MSG_DOWNLOAD_RESULT;
			msg.arg1 = downloadAll ? termCountArray[termIndex] : position;// a retry of all covers both halves
			msg.obj = downloadAll;
			myHandler.sendMessage(msg);
		}

	}

	/**
	 * Second half of a download-all: fetches units start up to end on the other server. It always
	 * reports as a download-all result.
	 */
	private class DownloadThreadOther implements Runnable {

		private int start, end;

		private int term;

		public DownloadThreadOther(int start, int end, int term) {
			super();
			this.start = start;
			this.end = end;
			this.term = term;
		}

		@Override
		public void run() {

			Message msg = new Message();
			msg.what = Constant.MSG_SHOW_DIALOG;

			msg.obj = allShouldLoadFileSize;
			myHandler.sendMessage(msg);

			// Complete units are skipped, so a retried range fetches only what is missing.
			for (int i = start; i < end; i++) {
				if (unitFileExist(term, i)) {
					continue;
				}
				downloadSingle(i, false, true);

			}
			msg = new Message();
			msg.what = Constant.MSG_DOWNLOAD_RESULT;
			msg.arg1 = end;
			msg.obj = true;
			myHandler.sendMessage(msg);

		}
	}

	/**
	 * Whether all units of the current term are fully downloaded.
	 */
	public boolean isAllFileAlreadyDownload() {
		// Returns true for a term with zero units.
		for (int i = 0; i < termCountArray[termIndex]; i++) {
			boolean exist = unitFileExist(termIndex, i);
			if (!exist) {

				return false;
			}
		}
		return true;
	}

	public String getAllUnloadFileSizeStr() {
		return formatFileSize(getAllUnloadFileSizeInt());
	}

	/**
	 * Example: expected sizes 100, 200 and 300 with 100, 50 and 0 bytes on disk give 600 - 150 =
	 * 450 missing bytes.
	 */
	public int getAllUnloadFileSizeInt() {

		int alreadyLoadFileSize = 0;
		int allFileSize = 0;
		for (int i = 0; i < termCountArray[termIndex]; i++) {
			alreadyLoadFileSize += getSingleUnitAlreadyDownloadSizeInt(i);
			allFileSize += singleUnitFileSize[i];
		}
		return allFileSize - alreadyLoadFileSize;
	}

	private int getShouldLoadUnitCount() {
		int count = 0;
		// units that still have to be paid for
		for (int i = 0; i < unitNameArray.length; i++) {
			boolean exist = unitFileExist(termIndex, i);

			if (!exist) {
				boolean ishave = agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, i);
				// Unit 0 is never counted toward the points needed, and neither are history and
				// trial units.
				if (!ishave && i != 0) {
					boolean isHuawei = CommonUtil.isHuaweiTryUse(i, termIndex, termAddValue);
					if (!isHuawei) {
						count++;
					}
				}
			}
		}
		return count;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The files checked are those of this.termIndex, built inside
	 * getSingleUnitAlreadyDownloadSizeInt.
	 */
	public boolean unitFileExist(int term, int unitIndex) {

		long alreadyDownload = getSingleUnitAlreadyDownloadSizeInt(unitIndex);
		if (alreadyDownload >= singleUnitFileSize[unitIndex]) {
			return true;
		}
		return false;
	}

	private long getSingleUnitAlreadyDownloadSizeInt(int i) {
		return getSingleUnitAlreadyDownloadSizeInt(i, false);
	}

	/**
	 * Sums the sizes of the unit's files, for example prefix + "a2_5" and "b2_5" for term 2, unit
	 * 5. With delete set to true it also removes each file it finds.
	 */
	private long getSingleUnitAlreadyDownloadSizeInt(int i, boolean delete) {
		long alreadyDownload = 0;
		if (termAddValue == Constant.ZERO_TERM_ZERO) {
			String[] nameArray = new String[] { "a", "b" };
			for (int j = 0; j < nameArray.length; j++) {
				String fullPath = Constant.STORAGE_PATH_ROOT_PREFIX_ZERO + nameArray[j] + this.termIndex + "_" + i + Constant.FILE_HOUZUI;

				File file = new File(fullPath);
				if (file.exists()) {
					alreadyDownload += file.length();
					if (delete) {
						file.delete();
					}
				}
			}
		} else if (termAddValue == Constant.ZERO_TERM_CHU) {
			String[] nameArray = new String[] { "a", "b" };
			for (int j = 0; j < nameArray.length; j++) {
				String fullPath = Constant.STORAGE_PATH_ROOT_PREFIX_CHU + nameArray[j] + this.termIndex + "_" + i + Constant.FILE_HOUZUI;

				File file = new File(fullPath);
				if (file.exists()) {
					alreadyDownload += file.length();
					if (delete) {
						file.delete();
					}
				}
			}
		} else if (termAddValue == Constant.ZERO_TERM_GONG) {
			String[] nameArray = new String[] { "a" };
			for (int j = 0; j < nameArray.length; j++) {
				String fullPath = Constant.STORAGE_PATH_ROOT_PREFIX_GONG + nameArray[j] + this.termIndex + "_" + i + Constant.FILE_HOUZUI;

				File file = new File(fullPath);
				if (file.exists()) {
					alreadyDownload += file.length();
					if (delete) {
						file.delete();
					}
				}
			}
		}
		return alreadyDownload;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saved under the same term key that onResume and initView read.
		PrefUtil.saveUnitLastClickIndex(mContext, (termIndex + termAddValue), clickPosition);
	}
}
