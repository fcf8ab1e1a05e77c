/*
 * Builds a scrollable view that lists example words for one phonetic symbol, grouped by letter
 * combination, with coloured highlights and play and record buttons on each row. The constructor
 * inflates the layout and sets the header, then starts a worker thread that reads each group's
 * word file into the parallel lists wordsList and wordsZuList and notes where each group starts.
 * When loading ends, the thread posts message 100 to myHandler, which attaches a WordsListAdapter
 * and creates the PlayerHandler. Only after that does getView run: it parses each raw line into
 * English, Chinese and note parts and colours the matched spelling and symbol. releaseZiyuan frees
 * the player when the view is no longer needed.
 */
package com.renvonor.englishyinbiao.book;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonor.englishyinbiao.common.RecordDialog;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.CommonUtil;

import java.io.File;
import java.util.ArrayList;

public class ViewYinbiaoDetailWord {
	private WordsListAdapter mListAdapter;
	private Context mContext;
	private View rootView;
	private Typeface typeface;
	private int fontSize;
	private TextView headTextView;
	private ListView wordListView;
	
	/**
	 * Colour read once from resources and used for every highlight span, including the one in the
	 * header.
	 */
	private int wordRedColor;
	
	/**
	 * Group names in display order; each one is also the subfolder that holds the group's word,
	 * audio and recording files.
	 */
	private String[] wordZu;
	/**
	 * Holds one raw text line per list row; wordsZuList holds the group name for the same index,
	 * so the two lists always grow together and stay the same size.
	 */
	private ArrayList<String> wordsList;
	private ArrayList<String> wordsZuList;
	/**
	 * Holds the row index where each group starts; the first entry is always 0.
	 */
	private ArrayList<Integer> wordZuTitlePositionList;

	/**
	 * Holds the index of the first "变体" row and its English text, with any U+FEFF removed. These
	 * are set lazily the first time getView binds such a row and stay -1 and "" until then.
	 */
	private int biantiPosition = -1;
	private String biantiYinbiao = "";
	private String yinbiao;
	private String yinbiao_show;

	/**
	 * Stays null until message 100 is handled, which is why releaseZiyuan checks for null.
	 */
	private PlayerHandler mPlayerHandler;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object.
	 * Message 100 arrives only after the loader thread has filled every list, so the adapter never
	 * sees a half-loaded list.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				mListAdapter = new WordsListAdapter();
			
				wordListView = (ListView) rootView.findViewById(R.id.view_yinbiao_detail_word_list);
				wordListView.setAdapter(mListAdapter);
				
				mPlayerHandler = new PlayerHandler(mContext, myHandler);
				break;
			}
		}
	};

	/**
	 * Needs yinbiao_show to be non-null, because its length sizes the header span. wordZuArr is
	 * kept by reference, not copied.
	 */
	public ViewYinbiaoDetailWord(final Context context, Typeface typeface, int fontSize, String yinbiao_show, String yinbiao, final String[] wordZuArr, final boolean isJiaMi) {
		mContext = context;
		this.typeface = typeface;
		this.fontSize = fontSize;
		this.wordZu = wordZuArr;
		
		rootView = LayoutInflater.from(mContext).inflate(R.layout.view_yinbiao_detail_word, null);
		headTextView = (TextView)rootView.findViewById(R.id.view_yinbiao_detail_word_header);
		
		wordRedColor = mContext.getResources().getColor(R.color.word_red_color);
		wordsList = new ArrayList<String>();
		wordsZuList = new ArrayList<String>();
		wordZuTitlePositionList = new ArrayList<Integer>();
		
		this.yinbiao = yinbiao;
		this.yinbiao_show = yinbiao_show;

		// The span runs from 0 to yinbiao_show.length()+2 so that it covers both brackets. For a
		// two-character symbol, that colours indices 0 to 4, the whole "[xy]" prefix.
		String str = "[" + yinbiao_show + "]对应的发音字母组合";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		builder.setSpan(new ForegroundColorSpan(wordRedColor), 0, yinbiao_show.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		headTextView.setText(builder);
		
		wordZuTitlePositionList.add(0);
		
		// Runs file reads off the constructing thread; results reach the UI only through message
		// 100.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> tmpWordsList;
				for (int i=0; i<wordZu.length; i++) {
					String wordFilePath = "";
					// The isJiaMi flag picks both the file name and the loading mode passed to
					// loadTextListFromFile.
					if (isJiaMi) {
						wordFilePath = YinbiaoDetailActivity.storagePathRoot + yinbiao + "/" + wordZu[i] + "/_word.txt";
					} else {
						wordFilePath = YinbiaoDetailActivity.storagePathRoot + yinbiao + "/" + wordZu[i] + "/__word.txt";
					}
					tmpWordsList = CommonUtil.loadTextListFromFile(wordFilePath, mContext, isJiaMi);
					wordsList.addAll(tmpWordsList);
					for (int j=0; j<tmpWordsList.size(); j++) {
						wordsZuList.add(wordZu[i]);
					}
					
					// The start of the next group is the current row count. It is skipped after
					// the last group so that no title position points past the end. With groups of
					// 3 and 2 lines, the list becomes [0, 3].
					if (i != wordZu.length - 1) {
						wordZuTitlePositionList.add(wordsZuList.size());
					}
				}
				
				myHandler.sendEmptyMessage(100);
			}
		}).start();
	}
	
	/**
	 * Scans every start position and returns the group whose start equals position, or null for
	 * rows inside a group. When a group is empty, its start equals the next group's start, and the
	 * later match wins. With sizes 2, 0 and 1, the positions are [0, 2, 2], so row 2 shows the
	 * third title.
	 */
	private String getZuShowTitle(int position) {
		int zuPosition = -1;
		
		for(int i=0; i<wordZuTitlePositionList.size(); i++) {
			if (position == wordZuTitlePositionList.get(i)) {
				zuPosition = i;
			}
		}
		
		if (zuPosition != -1) {
			return wordZu[zuPosition];
		}
		
		return null;
	}
	
	
	public View getView() {
		return rootView;
	}
	

	/**
	 * 变体音标提示
	 */
	public String getBiantiTip(String yinbiaoStr) {
		// Returns an empty string for any code other than the four listed.
		String bianti = "";
		if ("103".equals(yinbiaoStr)) {
			bianti = mContext.getResources().getString(R.string.bianti_tip_103);
		} else if ("104".equals(yinbiaoStr)) {
			bianti = mContext.getResources().getString(R.string.bianti_tip_104);
		} else if ("109".equals(yinbiaoStr)) {
			bianti = mContext.getResources().getString(R.string.bianti_tip_109);
		} else if ("118".equals(yinbiaoStr)) {
			bianti = mContext.getResources().getString(R.string.bianti_tip_118);
		}
		
		return bianti;
	}
	
	
	
	class WordsListAdapter extends BaseAdapter {
		private String preWordTitle = "";
		@Override
		public int getCount() {
			return wordsList == null ? 0 : wordsList.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yinbiao_detail_word, parent, false);
				convertView.setTag(holder);
				holder.unitNameTextView = (TextView) convertView.findViewById(R.id.item_yinbiao_detail_word_zu_name);
				holder.textview_en = (TextView) convertView.findViewById(R.id.item_yinbiao_detail_word_tv_english);
				holder.textview_ch = (TextView) convertView.findViewById(R.id.item_yinbiao_detail_word_tv_chinese);
				holder.textview_note_tip = (TextView) convertView.findViewById(R.id.item_yinbiao_detail_word_tv_tip);
				holder.spaceViewIv = (ImageView)convertView.findViewById(R.id.item_yinbiao_detail_word_zu_space);
				holder.playIv = (ImageView)convertView.findViewById(R.id.view_yinbiao_detail_yin_play);
				holder.recordIv = (ImageView)convertView.findViewById(R.id.view_yinbiao_detail_yin_record);
				holder.playRecordIv = (ImageView)convertView.findViewById(R.id.view_yinbiao_detail_yin_play_record);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.unitNameTextView.setTypeface(typeface);
			// The group title is drawn 2 units larger than the English text, and the Chinese text
			// 3 units smaller.
			holder.unitNameTextView.setTextSize(fontSize+2);
			
			holder.textview_en.setTypeface(typeface);
			holder.textview_en.setTextSize(fontSize);
			
			holder.textview_ch.setTypeface(typeface);
			holder.textview_ch.setTextSize(fontSize-3);
			
			// Title and spacer are hidden by default and shown only on a row where a group starts.
			holder.unitNameTextView.setVisibility(View.GONE);
			holder.spaceViewIv.setVisibility(View.GONE);
			
			final String str = wordsList.get(position);
			
			holder.unitNameTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			String zuTitle = getZuShowTitle(position);
			if (zuTitle != null) {
				holder.unitNameTextView.setVisibility(View.VISIBLE);
				holder.spaceViewIv.setVisibility(View.VISIBLE);
				
				// For the "变体" group, the title shows the tip from getBiantiTip, aligned left,
				// instead of the group name.
				if (zuTitle.equals("变体")) {
					holder.unitNameTextView.setGravity(Gravity.LEFT);
					holder.unitNameTextView.setText(getBiantiTip(yinbiao));
				} else {
					holder.unitNameTextView.setText(zuTitle);	
				}
			}
			
			final String curZuName = wordsZuList.get(position);
			// The first row is a group start but never gets the spacer above its title.
			if (position == 0) {
				holder.spaceViewIv.setVisibility(View.GONE);
			}
			
			String englishStr = str;
			String chineseStr = " ";
			
			// Splits at the first "/". The Chinese part keeps the slash, and it defaults to a
			// single space when there is no slash.
			int chineseStartIdx = str.indexOf("/");
			if (chineseStartIdx != -1) {
				englishStr = str.substring(0, chineseStartIdx);
				chineseStr = str.substring(chineseStartIdx);
			}
			
			holder.textview_note_tip.setVisibility(View.GONE);
			// The end-of-list notes for these three codes appear only on the last row. A "_" note
			// found below replaces them.
			if (position == wordsList.size() - 1) {
				if (yinbiao.equals("22")) {
					holder.textview_note_tip.setVisibility(View.VISIBLE);
					holder.textview_note_tip.setText(mContext.getResources().getString(R.string.t_ed_note));
				} else if(yinbiao.equals("06")) {
					holder.textview_note_tip.setVisibility(View.VISIBLE);
					holder.textview_note_tip.setText(mContext.getResources().getString(R.string.I_ed_note));
				} else if (yinbiao.equals("122")) {
					holder.textview_note_tip.setVisibility(View.VISIBLE);
					holder.textview_note_tip.setText(mContext.getResources().getString(R.string.t_ed_note_mei));
				}
			}
			
			// Text after the first "_" in the Chinese part becomes the row's note and is removed
			// from the displayed Chinese text.
			int chineseNotePosition = chineseStr.indexOf("_");
			if (chineseNotePosition != -1) {
				String tipStr = chineseStr.substring(chineseNotePosition+1);
				chineseStr = chineseStr.substring(0,chineseNotePosition);
				
				holder.textview_note_tip.setVisibility(View.VISIBLE);
				holder.textview_note_tip.setText(tipStr);
			}
			
			
			holder.textview_en.setVisibility(View.VISIBLE);
			holder.textview_ch.setVisibility(View.VISIBLE);
			
			final String realWord = CommonUtil.getShowColorStr(curZuName);
			
			String englishPart = "";
			String englishAn = "";
			
			// An English part of the form "annotation_word" is split here. Only the text after "_"
			// is displayed; the text before it drives the multi-match colouring below.
			int enIndex = englishStr.indexOf("_");
			if (enIndex != -1) {
				englishPart = englishStr.substring(enIndex+1);
				englishAn = englishStr.substring(0, enIndex);
			} else {
				englishPart = englishStr;
			}
			
			int showIndex = englishPart.indexOf(realWord);
			if (showIndex != -1) {
				//标音中有1111的特殊处理
				if (yinbiao.equals("147") && englishPart.contains("1111")) {
					englishPart = englishPart.replace("1111", "");
					showIndex = showIndex - 4;
				}
				
				int nextIdx = englishPart.indexOf(realWord, showIndex+1);
				if (nextIdx == -1) {//一个字串只有一次
					SpannableStringBuilder builder = new SpannableStringBuilder(englishPart);
					builder.setSpan(new ForegroundColorSpan(wordRedColor), showIndex, showIndex+realWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textview_en.setText(builder);
				} else {//一个字串有好几次，按下划线前的标注标红
					// The annotation is split on "+". Numeric tokens n become zero-based indices
					// n-1 in list, and the other tokens go through startEnglishStr into listEn.
					// Each listEn entry is searched from just after the previous match. Entry m is
					// coloured unless haveInList reports m in list, so for tokens "1+x+x" only the
					// second x is coloured.
					if (enIndex != -1) {
						String[] indexStrs = englishAn.split("\\+");
						ArrayList<Integer> list = new ArrayList<Integer>();
						ArrayList<String> listEn = new ArrayList<String>();
						
						for(int m=0; m<indexStrs.length; m++) {
							String indexStr = indexStrs[m];
							if (CommonUtil.isNumericZidai(indexStr)) {
								int tmpInt = Integer.valueOf(indexStr);
								list.add(tmpInt-1);
							} else {
								listEn.add(CommonUtil.startEnglishStr(indexStr));
							}
						}
						
						SpannableStringBuilder builder = new SpannableStringBuilder(englishPart);
						int indexStart = 0;
						for(int m=0; m<listEn.size(); m++) {
							int bigIdx = englishPart.indexOf(listEn.get(m), indexStart);
							if (bigIdx != -1) {
								if (!CommonUtil.haveInList(m, list)) {
									builder.setSpan(new ForegroundColorSpan(wordRedColor), bigIdx, bigIdx+listEn.get(m).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
								indexStart = bigIdx + listEn.get(m).length();
							}
						}
						
						holder.textview_en.setText(builder);
					} else {
						// With no annotation, only the first occurrence is coloured.
						SpannableStringBuilder builder = new SpannableStringBuilder(englishPart);
						builder.setSpan(new ForegroundColorSpan(wordRedColor), showIndex, showIndex+realWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.textview_en.setText(builder);
					}
				}
			} else {
				// When the spelling is not found, the whole English part is shown plainly,
				// including any "_" annotation prefix.
				holder.textview_en.setText(englishStr);
			}
			
			
			// wordCode names this row's audio and recording files. "变体" rows use that literal
			// name, and other rows use CommonUtil.replaceWord on the English part.
			String wordCode = "变体";
			if ("变体".equals(wordsZuList.get(position))) {
				if (biantiPosition == -1) {
					biantiPosition = position;
					biantiYinbiao = englishStr.replace("\uFEFF", "").trim();	
				}
			} else {
				wordCode = CommonUtil.replaceWord(englishStr);
			}
			
			
			// Rows after the first "变体" row colour that row's text inside their own Chinese part.
			// Rows at or before it colour the symbol itself.
			if (biantiPosition != -1 && position > biantiPosition) {
				int biantiStart = chineseStr.indexOf(biantiYinbiao);
				if (biantiStart != -1) {
					SpannableStringBuilder biantiBuilder = new SpannableStringBuilder(chineseStr);
					biantiBuilder.setSpan(new ForegroundColorSpan(wordRedColor), biantiStart, biantiStart+biantiYinbiao.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textview_ch.setText(biantiBuilder);
				} else {
					holder.textview_ch.setText(chineseStr);
				}
			} else {
				// If the symbol is absent, "ɫ" is tried instead, but the span length still comes
				// from yinbiao_show. For symbol "k", a "kw" is coloured as two characters in place
				// of the symbol, but only when the symbol or "ɫ" was also found.
				int chineseStart = chineseStr.indexOf(yinbiao_show);
				int changeYinbiaoStart = -1;
				
				//k的kw有特殊处理
				if (yinbiao_show.equals("k")) {
					changeYinbiaoStart = chineseStr.indexOf("kw");
				}
				
				if (chineseStart == -1) {
					chineseStart = chineseStr.indexOf("ɫ"); //l的变体ɫ
				}
				
				if (chineseStart != -1) {
					// "**" marks a line whose Chinese text shows the symbol twice. The marker is
					// removed and only a later occurrence is coloured; when there is none, the
					// text is shown uncoloured.
					if (chineseStr.contains("**")) {
						//中文里多标一个音标，去掉**后只把后一个标红
						chineseStr = chineseStr.replace("**", "");
						int redStart = chineseStr.indexOf(yinbiao_show, chineseStart+1);
						
						if (redStart > chineseStart) { //位置不对时不标红
							SpannableStringBuilder builder = new SpannableStringBuilder(chineseStr);
							builder.setSpan(new ForegroundColorSpan(wordRedColor), redStart, redStart+yinbiao_show.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.textview_ch.setText(builder);
						} else {
							holder.textview_ch.setText(chineseStr);
						}
					} else {
						SpannableStringBuilder builder = new SpannableStringBuilder(chineseStr);
						if (changeYinbiaoStart != -1) { //k的kw有特殊处理
							builder.setSpan(new ForegroundColorSpan(wordRedColor), changeYinbiaoStart, changeYinbiaoStart+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							builder.setSpan(new ForegroundColorSpan(wordRedColor), chineseStart, chineseStart+yinbiao_show.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.textview_ch.setText(builder);
					}
				} else {
					holder.textview_ch.setText(chineseStr);
				}
			}
			
			
			
			// For code "147", this replaces whatever Chinese text was set above with one that
			// colours only "hw", and it does so only when "hw" is present.
			if (yinbiao.equals("147")) {
				//147中有hw需要标红
				int xyStart = chineseStr.indexOf("hw");
				if (xyStart != -1) {
					SpannableStringBuilder builder = new SpannableStringBuilder(chineseStr);
					builder.setSpan(new ForegroundColorSpan(wordRedColor), xyStart, xyStart+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textview_ch.setText(builder);
				}
			}
			
			// The recording's existence is checked at bind time. After a recording is saved,
			// positiveDo rebinds the list so this button switches from the grey toast state to
			// playable.
			final String pathYinRecord = YinbiaoDetailActivity.storagePathRoot + yinbiao + "/" + wordsZuList.get(position) + "/" + wordCode + "_record.amr";
			
			File tmpFile = new File(pathYinRecord);
			if (tmpFile.exists()) {
				holder.playRecordIv.setImageResource(R.drawable.btn_play_record_kong_listitem_selector);
				holder.playRecordIv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPlayerHandler.changePlaySource(pathYinRecord);
						mPlayerHandler.play();
					}
				});
			} else {
				holder.playRecordIv.setImageResource(R.drawable.ic_play_record_kong_listitem_grey);
				holder.playRecordIv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "请先录音", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			//播放音频
			final String finalEnglishStr = englishStr;
			holder.playIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the file name with the same rule as wordCode above and checks for the
					// file only when the button is clicked.
					String wordCode = "变体";
					if (!"变体".equals(wordsZuList.get(position))) {
						wordCode = CommonUtil.replaceWord(finalEnglishStr);
					}
					String path = YinbiaoDetailActivity.storagePathRoot + yinbiao + "/" + wordsZuList.get(position) + "/" + wordCode + ".mp3";
					
					File tmpFile = new File(path);
					if (!tmpFile.exists()) {
						Toast.makeText(mContext, "发音文件未找到", Toast.LENGTH_LONG).show();
					} else {
						mPlayerHandler.changePlaySource(path);
						mPlayerHandler.play();
					}
				}
			});
			
			//录音
			holder.recordIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RecordDialog dialog = new RecordDialog(mContext, pathYinRecord) {
						
						@Override
						public void positiveDo(Dialog dialog) {
							mListAdapter.notifyDataSetChanged();
						}
					};
					
					dialog.showRecordingDialog();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Caches the row's child views so a reused row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView unitNameTextView;
		TextView textview_en;
		TextView textview_ch;
		TextView textview_note_tip;
		ImageView playIv;
		ImageView recordIv;
		ImageView playRecordIv;
		ImageView spaceViewIv;
	}

	/**
	 * Does nothing if loading has not finished, since the player does not exist until then.
	 */
	public void releaseZiyuan() {
		if (mPlayerHandler != null) {
			mPlayerHandler.destory();
			mPlayerHandler.destoryRaw();
		}
	}

}
