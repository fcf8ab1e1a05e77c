/*
 * Builds a list of phrase entries for one phonetic symbol, grouped by word group. The constructor
 * inflates the layout and starts a thread. For each name in wordZus, that thread loads lines from
 * a text file under storagePathRoot/yinbiao/group, appends them to wordsList and adds the group
 * name to wordsZuList once per line, so the two lists stay index-aligned. Message 100 then
 * attaches the adapter and creates the PlayerHandler. Each row splits its line into highlighted
 * English text and a translation, and wires its play, record and play-recording buttons to files
 * named after the English text. releaseZiyuan frees the player.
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
import android.view.LayoutInflater;
import android.view.View;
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

public class ViewYinbiaoDetailDuanyu {

	private Context mContext;
	private View rootView;

	private ArrayList<String> wordsList;
	/**
	 * Entry i is the group name of line i in wordsList.
	 */
	private ArrayList<String> wordsZuList;
	
	private WordsListAdapter mListAdapter;

	private String yinbiao;
	private String[] wordZu;

	private Typeface typeface;
	private PlayerHandler mPlayerHandler;

	private int wordRedColor;
	private ListView wordListView;
	private int fontSize;

	/**
	 * Returns at once: the list stays empty until the loading thread finishes and message 100 is
	 * handled.
	 */
	public ViewYinbiaoDetailDuanyu(final Context context, Typeface typeface,
			int fontSize, final String yinbiao,final String[] wordZus,final boolean isJiaMi) {

		mContext = context;
		this.typeface = typeface;
		this.fontSize = fontSize;
		this.wordZu = wordZus;
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.view_yinbiao_detail_duanyu, null);

		wordRedColor = mContext
				.getResources().getColor(R.color.word_red_color);

		wordsList = new ArrayList<String>();
		wordsZuList=new ArrayList<String>();
		this.yinbiao = yinbiao;

		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < wordZus.length; i++) {

					// For yinbiao "a" and group "g1", the file read is storagePathRoot +
					// "a/g1/_word.txt" when isJiaMi is set, and storagePathRoot +
					// "a/g1/__word.txt" otherwise.
					String folderPath = YinbiaoDetailActivity.storagePathRoot + yinbiao + "/"
							+ wordZus[i];
					ArrayList<String> list = null;
					if(isJiaMi)
					 list = CommonUtil.loadTextListFromFile(folderPath+"/_word.txt",
							mContext, isJiaMi);
					else
					 list = CommonUtil.loadTextListFromFile(folderPath+"/__word.txt",
								mContext, isJiaMi);
					// Both lists are filled here before any adapter exists, because the adapter is
					// created only after this loop ends.
					wordsList.addAll(list);
					
					for(int j=0;j<list.size();j++)
					{
						wordsZuList.add(wordZus[i]);
					}
				}
				myHandler.sendEmptyMessage(100);
			}
		}).start();

	}
	
	/**
	 * Built during construction, so it runs on the looper of the constructing thread. Only message
	 * 100 is acted on; any other message is ignored.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==100)
			{
				mListAdapter=new WordsListAdapter();
				
				 wordListView = (ListView) rootView
						.findViewById(R.id.view_yinbiao_detail_duanyu_list);
				wordListView.setAdapter(mListAdapter);
				

				// The player is created here, after the adapter is set. Row clicks can only happen
				// after this, so mPlayerHandler exists when the listeners fire.
				mPlayerHandler = new PlayerHandler(mContext,myHandler);

			}
		};
		
	};

	public View getView() {
		return rootView;
	}

	class WordsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (wordsList == null)
				return 0;
			return wordsList.size();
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
			ViewHolder holder;
			final View view;
			// Recycled rows keep their ViewHolder in the view tag. Because of that, every per-row
			// setting below is reapplied on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_yinbiao_detail_duanyu, arg2, false);
				view.setTag(holder);
				holder.unitNameTextView = (TextView) view
						.findViewById(R.id.item_yinbiao_detail_duanyu_zu_name);
				holder.textview_en = (TextView) view
						.findViewById(R.id.item_yinbiao_detail_duanyu_tv_english);
				holder.textview_ch = (TextView) view
						.findViewById(R.id.item_yinbiao_detail_duanyu_tv_chinese);
				holder.spaceViewIv= (ImageView) view
						.findViewById(R.id.item_yinbiao_detail_duanyu_zu_space);
				holder.playIv = (ImageView) view
						.findViewById(R.id.view_yinbiao_detail_yin_play);
				holder.recordIv = (ImageView) view
						.findViewById(R.id.view_yinbiao_detail_yin_record);
				holder.playRecordIv = (ImageView) view
						.findViewById(R.id.view_yinbiao_detail_yin_play_record);

			} else {

				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.unitNameTextView.setTypeface(typeface);
            holder.unitNameTextView.setTextSize(fontSize-3);
			holder.textview_en.setTypeface(typeface);
			holder.textview_en.setTextSize(fontSize);
			holder.textview_ch.setTypeface(typeface);
			holder.textview_ch.setTextSize(fontSize-3);
			// Hidden by default so that a recycled row does not keep a header from its last
			// position.
			holder.unitNameTextView.setVisibility(View.GONE);
			holder.spaceViewIv.setVisibility(View.GONE);

			
			final String encodehtml=wordsList.get(position);
			String zuName=wordsZuList.get(position);
			// With groups [g1, g1, g2], headers show at positions 0 and 2.
			if(position==0||!zuName.equals(wordsZuList.get(position-1)))//组的第一行显示组名
			{
				holder.unitNameTextView.setVisibility(View.VISIBLE);
				holder.spaceViewIv.setVisibility(View.VISIBLE);
				holder.unitNameTextView.setText(zuName);
			}
			
			// A line has the form encoding_english#translation. The text after the first '#'
			// becomes the translation, and the rest is split at its first '_'.
			String stateHouchu = "";
			int stateIndex = encodehtml.indexOf("#");
			String encWordNew = "";
			if (stateIndex != -1) {
				encWordNew = encodehtml.substring(0, stateIndex);
				stateHouchu = encodehtml.substring(stateIndex + 1);
			} else {
				encWordNew = encodehtml;
			}

			int underscoreIndex = encWordNew.indexOf("_");
			
			// With no '_', underscoreIndex is -1 and the whole part is taken as the English text.
			// It is then used only for file paths, and the text views are not updated.
			final String wordOldEnglish=encWordNew.substring(underscoreIndex+1);
			// The recording is stored as storagePathRoot/yinbiao/group/ followed by
			// replaceWord(english) and then "_record.amr".
			final String pathYinRecord=YinbiaoDetailActivity.storagePathRoot + yinbiao + "/"+wordsZuList.get(position)+"/"+CommonUtil.replaceWord(wordOldEnglish)+"_record.amr";

			if (underscoreIndex != -1) {
				String encWord = encWordNew.substring(0, underscoreIndex);

				// Items split on '+' go into one of two lists. A numeric item n adds n-1 to
				// wordsZi. Any other item becomes a keyword in wordsEn, so "2" marks the keyword
				// at index 1 of wordsEn.
				String[] encWordSz = encWord.split("\\+");

				ArrayList<String> wordsEn =new ArrayList<String>();		
				ArrayList<Integer> wordsZi=new ArrayList<Integer>();		
				
				for(int i=0;i<encWordSz.length;i++)
				{
					String item=encWordSz[i];
					if(CommonUtil.isNumericZidai(item))
					{   
						wordsZi.add(Integer.valueOf(item)-1);
					}	
					else
					{
						wordsEn.add(CommonUtil.startEnglishStr(item));
					}
				
				}	
				
				SpannableStringBuilder style = new SpannableStringBuilder(
						wordOldEnglish);
				int preLastIndex=0;
				for(int i=0;i<wordsEn.size();i++)
				{
						String keyWord=wordsEn.get(i);
						
						// Each search starts after the previous match, so the keywords are matched
						// in order and do not overlap. A keyword that is not found leaves
						// preLastIndex unchanged.
						int index = wordOldEnglish.indexOf(keyWord, preLastIndex);
						if(index!=-1)
						{
							// Found keywords are colored red unless their index in wordsEn appears
							// in wordsZi. Even when not colored, they still advance preLastIndex.
							if(!CommonUtil.haveInList(i, wordsZi))
							{
								int lengthEn = wordsEn.get(i).length();
								style.setSpan(new ForegroundColorSpan(wordRedColor), index,
										index + lengthEn,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							preLastIndex=index+wordsEn.get(i).length();
						}
				}
				holder.textview_en.setVisibility(View.VISIBLE);
				holder.textview_ch.setVisibility(View.VISIBLE);
				holder.textview_en.setText(style);
				holder.textview_ch.setText(stateHouchu);
			}
			
			
			// The file is checked on every bind. After a recording is saved, positiveDo calls
			// notifyDataSetChanged, and the row switches to the active play button.
			if(new File(pathYinRecord).exists())
			{
				holder.playRecordIv.setImageResource(R.drawable.btn_play_record_kong_listitem_selector);
				holder.playRecordIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
                        mPlayerHandler.changePlaySource(pathYinRecord);
   					    mPlayerHandler.play();
					}
				});
			}
			else
			{
				holder.playRecordIv.setImageResource(R.drawable.ic_play_record_kong_listitem_grey);
				holder.playRecordIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Toast.makeText(mContext, "请先录音", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			// The mp3 path is built at click time, so its existence is checked when the button is
			// pressed rather than when the row is bound.
			final int positionInside=position;
			holder.playIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String mp3path=YinbiaoDetailActivity.storagePathRoot + yinbiao + "/"+wordsZuList.get(positionInside)+"/"+CommonUtil.replaceWord(wordOldEnglish)+".mp3";
					if(new File(mp3path).exists())
					{
						mPlayerHandler.changePlaySource(mp3path);
						mPlayerHandler.play();
					}
					else
					{
						Toast.makeText(mContext, "发音文件未找到", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			
			holder.recordIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new RecordDialog(mContext,pathYinRecord) {
						@Override
						public void positiveDo(Dialog d) {
							mListAdapter.notifyDataSetChanged();
						}
					}.showRecordingDialog();
					
				}
			});
			
			return view;
		}
	}

	static class ViewHolder {
		TextView unitNameTextView;

		TextView textview_en;
		TextView textview_ch;
		
		ImageView spaceViewIv;
		
		ImageView playIv;
		ImageView recordIv;
		ImageView playRecordIv;
	}
	
 
	/**
	 * Does nothing if message 100 has not been handled yet, because mPlayerHandler is still null
	 * then.
	 */
	public void releaseZiyuan()
	{
		if(mPlayerHandler!=null)
		{
			mPlayerHandler.destory();
			mPlayerHandler.destoryRaw();
		}
		
	}
}
