/*
 * Builds a scrolling grid of practice words for a pair of sounds, where each row has buttons to
 * play the word's audio, record the learner and play that recording back. The constructor inflates
 * the layout, sets the two bracketed headings and starts a background thread that reads the word
 * list from a file in the pair's folder. When the thread finishes it posts message 100, and only
 * then does the handler create the adapter and the player. The adapter builds each row's audio and
 * recording paths from the same folder and the word text. After a recording is saved it refreshes
 * itself, so the row's play-back button changes state.
 */
package com.renvonor.englishyinbiao.duibi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonor.englishyinbiao.common.RecordDialog;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;

import java.io.File;
import java.util.ArrayList;

public class ViewDuibiWord {
	private Context mContext;
	private View rootView;
	private ArrayList<String> wordsList;

	private PlayerHandler mPlayerHandler;
	private TextView leftTextView;
	private TextView rightTextView;
	private int wordRedColor;
	private int wordBlueColor;
	private String yinbiao;
	private String yinbiao_show;
	private String yinbiao02;
	private String yinbiao_show02;
	private String yinbiaoAppend;

	private WordsListAdapter mListAdapter;

	private GridView wordListView;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates this object. The adapter is attached only here, so the grid reads wordsList only
	 * after the loader thread has filled it.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// word list finished loading
			if (msg.what == 100) {
				mListAdapter = new WordsListAdapter();
				wordListView = (GridView) rootView
						.findViewById(R.id.view_yinbiao_detail_word_list);
				wordListView.setAdapter(mListAdapter);

				// The player is created in the same call as the adapter, before any row can be
				// drawn, so the row click listeners find it already set.
				mPlayerHandler = new PlayerHandler(mContext, myHandler);

			}
		};
	};

	private int fontSize;

	private Typeface typeface;

	public ViewDuibiWord(final Context context, final Typeface typeface,
			final int fontSize, String yinbiao_show, String yinbiao,
			String yinbiao_show02, String yinbiao02, final boolean isJiami) {
		this.mContext = context;
		this.typeface = typeface;
		this.fontSize = fontSize;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_duibi_word, null);
		leftTextView = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_word_title_left);
		rightTextView = (TextView) rootView
				.findViewById(R.id.view_yinbiao_detail_word_title_right);

		wordRedColor = mContext.getResources().getColor(
				R.color.word_red_color);
		wordBlueColor = mContext.getResources().getColor(
				R.color.normal_blue_color);

		wordsList = new ArrayList<String>();
		this.yinbiao = yinbiao;
		this.yinbiao_show = yinbiao_show;
		this.yinbiao02 = yinbiao02;
		this.yinbiao_show02 = yinbiao_show02;
		// Folder key for the pair: for example, yinbiao "x" and yinbiao02 "y" give "x_y". The word
		// list and every per-word audio or recording file live under this folder.
		this.yinbiaoAppend = this.yinbiao + "_" + this.yinbiao02;
		leftTextView.setText("[" + yinbiao_show + "]");
		rightTextView.setText("[" + yinbiao_show02 + "]");

		String pathWord = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
				+ yinbiaoAppend + "/单词";
		// isJiami picks the list file name, "_word.txt" when true and "__word.txt" when false. The
		// same flag is also passed to the loader.
		if (isJiami)
			pathWord += "/_word.txt";
		else
			pathWord += "/__word.txt";

		final String path = pathWord;
		// Reads the file off the main thread. The words are appended before message 100 is sent,
		// so the handler sees the complete list.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> list = CommonUtil.loadTextListFromFile(path,
						mContext, isJiami);
				wordsList.addAll(list);
				myHandler.sendEmptyMessage(100);
			}
		}).start();

	}

	public View getView() {
		return rootView;
	}

	static class ViewHolder {
		TextView textview_en;

		ImageView playIv;

		ImageView recordIv;

		ImageView playRecordIv;
	}

	class WordsListAdapter extends BaseAdapter {

		private String preWordTitle = "";

		@Override
		public int getCount() {
			return wordsList == null ? 0 : wordsList.size();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder = null;

			// Row recycling: a new row inflates its layout and keeps its holder as the tag, while
			// a recycled row reuses that holder. For that reason every text, colour, icon and
			// listener below is set again on each bind.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_duibi_word_view, parent, false);
				view.setTag(holder);

				holder.textview_en = (TextView) view
						.findViewById(R.id.item_yinbiao_detail_word_tv_english);
				holder.playIv = (ImageView) view
						.findViewById(R.id.view_yinbiao_detail_yin_play);
				holder.recordIv = (ImageView) view
						.findViewById(R.id.view_yinbiao_detail_yin_record);
				holder.playRecordIv = (ImageView) view
						.findViewById(R.id.view_yinbiao_detail_yin_play_record);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.textview_en.setTypeface(typeface);
			holder.textview_en.setTextSize(fontSize);

			final String engLishStr = wordsList.get(index);

			holder.textview_en.setVisibility(View.VISIBLE);
			holder.textview_en.setText(engLishStr);
			// Rows alternate by position: index 0 is red, 1 blue, 2 red and so on.
			if (index % 2 == 0) {
				holder.textview_en.setTextColor(wordRedColor);
			} else {
				holder.textview_en.setTextColor(wordBlueColor);
			}
			// The word passed through CommonUtil.replaceWord plus "_record.amr" in the pair
			// folder. The record dialog and the play-back button both use this same path.
			final String pathYinRecord = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
					+ yinbiaoAppend
					+ "/单词/"
					+ CommonUtil.replaceWord(engLishStr) + "_record.amr";
			// Checked at bind time, so the icon and click action match whether a recording existed
			// when the row was last drawn.
			if (new File(pathYinRecord).exists()) {
				holder.playRecordIv
						.setImageResource(R.drawable.btn_play_record_kong_listitem_selector);
				holder.playRecordIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mPlayerHandler.changePlaySource(pathYinRecord);
						mPlayerHandler.play();
					}
				});
			} else {
				holder.playRecordIv
						.setImageResource(R.drawable.ic_play_record_kong_listitem_grey);
				holder.playRecordIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Toast.makeText(mContext, "请先录音", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			holder.playIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The audio path is built and checked on every tap; if the file is missing, a
					// long toast is shown instead of playing.
					String path = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI
							+ yinbiaoAppend + "/单词/"
							+ CommonUtil.replaceWord(engLishStr) + ".mp3";
					if (!new File(path).exists()) {
						Toast.makeText(mContext, "发音文件未找到",
								Toast.LENGTH_LONG).show();
					} else {
						mPlayerHandler.changePlaySource(path);
						mPlayerHandler.play();
					}

				}
			});

			holder.recordIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new RecordDialog(mContext, pathYinRecord) {
						@Override
						public void positiveDo(Dialog dialog) {
							// Rebinds every row, so this row's play-back button is checked again
							// against the newly written recording file.
							mListAdapter.notifyDataSetChanged();
						}
					}.showRecordingDialog();
				}
			});

			return view;
		}
	}
}
