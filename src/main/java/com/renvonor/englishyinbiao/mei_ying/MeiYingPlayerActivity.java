/*
 * Plays the audio for one comparison topic. onCreate reads the folder path from the extras and
 * unzips the matching zip on a background thread into a ".part" folder, then renames it. Handler
 * message 7312 builds the three lists through initView, and message 73 shows a failure toast. A
 * tap on a word or on its phonetic text plays an mp3 from that folder and highlights the tapped
 * text through clickWordStr. The adapters and clickItem depend on initView having run, so nothing
 * is shown until the folder is ready.
 */
package com.renvonor.englishyinbiao.mei_ying;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonor.englishyinbiao.common.MyListView;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;

import java.io.File;

public class MeiYingPlayerActivity extends BaseActivity {
	private String title;
	private int termIndex;

	private String[] titles_word_mei;
	private String[] titles_word_ying;
	private String[] titles_word_chinese;
	private MyListView mListView01;
	private MyListView mListView02;
	private MyListView mListView03;
	private ListViewAdapter mListViewAdapter01;
	private ListViewAdapter mListViewAdapter02;
	private ListViewAdapter mListViewAdapter03;

	private String wordDir;
	String zipPath;
	String outPath;
	private PlayerHandler mPlayerHandler;

	private String clickWordStr;
	private TextView floorTipTv;
	private boolean isJiami;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mei_ying_player);

		// These extras come from the caller; a missing EXTRA_IS_JIAMI reads as false.
		termIndex = getIntent().getExtras().getInt(Constant.EXTRA_TERM_INDEX);
		title = getIntent().getExtras().getString(Constant.EXTRA_TERM_NAME);
		wordDir = getIntent().getExtras()
				.getString(Constant.EXTRA_WORD_MP3_PATH);

		isJiami = getIntent().getExtras().getBoolean(Constant.EXTRA_IS_JIAMI);
		mPlayerHandler = new PlayerHandler(MeiYingPlayerActivity.this,
				new Handler());
		setTopbarTitle(title);

		// wordDir is the unpacked folder; the zip sits beside it at the same path plus ".zip".
		zipPath = wordDir + ".zip";
		outPath = "" + wordDir;

		File file = new File(outPath);
		// The folder is taken as fully unpacked if it exists, since it only gets its final name
		// after unzipping into the ".part" folder ends without error.
		if (!file.exists()) {
			showProgressDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						CommonUtil.UnZipFolder(zipPath, outPath + ".part", mContext,
								isJiami);
						new File(outPath + ".part").renameTo(file);// 解压完整才算已解压
						myHandler.sendEmptyMessage(7312);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(73);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			// The message is posted rather than calling initView directly, so both branches build
			// the lists the same way, after onCreate returns.
			myHandler.sendEmptyMessage(7312);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		showOrHidderNightIv();
	}

	public void initView() {
		// Array ids are found as a base id plus termIndex, which relies on the arrays having
		// consecutive ids; termIndex 2 gives the array two after the base.
		titles_word_chinese = this.getResources().getStringArray(
				R.array.mei_ying_qubie_word_mei_xhinese + termIndex);
		titles_word_ying = this.getResources().getStringArray(
				R.array.mei_ying_qubie_word_mei_ying + termIndex);
		titles_word_mei = this.getResources().getStringArray(
				R.array.mei_ying_qubie_word_mei_9 + termIndex);

		mListView01 = (MyListView) findViewById(R.id.group_exam_listview01);
		mListViewAdapter01 = new ListViewAdapter(titles_word_chinese, 0);
		mListView01.setAdapter(mListViewAdapter01);

		mListView02 = (MyListView) findViewById(R.id.group_exam_listview02);
		mListViewAdapter02 = new ListViewAdapter(titles_word_ying, 1);
		mListView02.setAdapter(mListViewAdapter02);

		mListView03 = (MyListView) findViewById(R.id.group_exam_listview03);
		mListViewAdapter03 = new ListViewAdapter(titles_word_mei, 2);
		mListView03.setAdapter(mListViewAdapter03);

		floorTipTv = (TextView) findViewById(R.id.mei_ying_qubie_tip);
		// The tip below the lists is shown only for the topic at index 4.
		if (termIndex == 4) {
			floorTipTv.setVisibility(View.VISIBLE);
		} else {
			floorTipTv.setVisibility(View.GONE);
		}
	}

	/**
	 * rowIndex is 0, 1 or 2 for the titles_word_chinese, titles_word_ying and titles_word_mei
	 * lists, and it is passed to clickItem.
	 */
	class ListViewAdapter extends BaseAdapter {
		private String[] array;
		private int rowIndex;

		public ListViewAdapter(String[] array, int rowIndex) {
			this.array = array;
			this.rowIndex = rowIndex;
		}

		@Override
		public int getCount() {
			return array.length;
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
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_mei_ying_qubie, parent, false);

				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.item_group_gridview_tv);
				holder.yinbiaoTv = (TextView) convertView
						.findViewById(R.id.item_group_gridview_tv_yinbiao);
				holder.newTag = (ImageView) convertView
						.findViewById(R.id.item_group_gridview_iv_newtag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String titlePrefix = "";
			String titleSufix = "";
			String title = array[position];
			// Entries are split at the first "/": "abc/def" shows "abc" with "def" as phonetic
			// text, while "abc" alone hides the phonetic view and leaves it empty.
			final int ipos = title.indexOf("/");
			holder.yinbiaoTv.setVisibility(View.GONE);
			if (ipos != -1) {
				titlePrefix = title.substring(0, ipos);
				titleSufix = title.substring(ipos + 1);
				holder.yinbiaoTv.setVisibility(View.VISIBLE);
			} else {
				titlePrefix = title;
			}

			holder.titleTv.setText(titlePrefix);
			holder.yinbiaoTv.setText(titleSufix);

			holder.titleTv.setTextColor(getResources().getColor(
					R.color.common_txt_color));
			holder.yinbiaoTv.setTextColor(getResources().getColor(
					R.color.common_txt_color));
            //如果填充字母和音标重复
			if ((titlePrefix + rowIndex).equalsIgnoreCase(clickWordStr)) {
				holder.titleTv.setTextColor(getResources().getColor(
						R.color.normal_blue_color));
			}
			if ((titleSufix + rowIndex).equalsIgnoreCase(clickWordStr)) {
				holder.yinbiaoTv.setTextColor(getResources().getColor(
						R.color.normal_blue_color));
			}

			holder.newTag.setVisibility(View.GONE);

			// Row 0 uses smaller title text than the other two rows.
			if (rowIndex == 0) {
				holder.titleTv.setTextSize(13);
			} else {
				holder.titleTv.setTextSize(15);
			}

			final String valueFayin = titlePrefix;
			holder.titleTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(valueFayin, rowIndex);
				}
			});

			final String valueFayin02 = titleSufix;
			holder.yinbiaoTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(valueFayin02, rowIndex);
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		TextView titleTv;
		TextView yinbiaoTv;
		ImageView newTag;
	}

	/**
	 * The tapped text plus its row becomes the highlight key, and the text after replaceWord names
	 * the mp3.
	 */
	public void clickItem(String valueFayin, int rowIndex) {
		String word = valueFayin + rowIndex;
		clickWordStr = word;
		String word2 = CommonUtil.replaceWord(valueFayin);

		String path = wordDir + "/" + word2 + ".mp3";

		File file = new File(path);
		// If "<name>.mp3" is missing, row 1 falls back to "<name>_E.mp3" and the other rows to
		// "<name>_U.mp3", so "abc" in row 2 plays "abc_U.mp3"; the fallback path is not checked.
		if (!file.exists()) {
			if (rowIndex == 1) {
				path = wordDir + "/" + word2 + "_E.mp3";
			} else {
				path = wordDir + "/" + word2 + "_U.mp3";
			}
		}
		
		mPlayerHandler.changePlaySource(path);
		mPlayerHandler.play();

		// All three lists are redrawn, so the new word is highlighted and the old one is not.
		mListViewAdapter01.notifyDataSetChanged();
		mListViewAdapter02.notifyDataSetChanged();
		mListViewAdapter03.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Releases the player, both its raw and its file sources, when the screen closes.
		super.onDestroy();
		if (mPlayerHandler != null) {
			mPlayerHandler.destoryRaw();
			mPlayerHandler.destory();
		}
	}

	/**
	 * 7312 builds the lists, then closes the progress dialog; 73 only closes the dialog and shows
	 * the toast, so the lists stay empty.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7312:
				initView();
				stopProgressDialog();
				break;
			case 73:
				Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
				stopProgressDialog();
				break;
			}
		}
	};
}
