/*
 * Shows a list of short phrases that contrast two sounds, colouring the letters of the first sound
 * red and those of the second blue, with buttons to play the phrase's mp3, record the user and
 * replay that recording. The constructor inflates the layout and starts a background thread that
 * reads the phrase lines from a text file into wordsList, then sends message 100 to myHandler.
 * Only when that message is handled does the list get its adapter, the PlayerHandler and its two
 * column titles, so mListAdapter and mPlayerHandler stay null until then. Every audio path is
 * built from the folder key yinbiao_append, the phrase text and a fixed suffix.
 */
package com.renvonor.englishyinbiao.duibi;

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
import com.renvonor.zeroenglish.common.Constant;

import java.io.File;
import java.util.ArrayList;

public class ViewDuibiDuanyu {

    private Context mContext;
    private View rootView;
    private Typeface typeface;
    private int fontSize;

    /**
     * The two *_show strings appear only in the column titles, while yinbiao and yinbiao02 build
     * the folder key used for every file path.
     */
    private String yinbiao_show;
    private String yinbiao_show02;
    private String yinbiao;
    private String yinbiao02;
    private String yinbiao_append;
    private ArrayList<String> wordsList;

    private int wordRedColor;
    private int wordBlueColor;

    private TextView leftTv;
    private TextView rightTv;

    private WordsListAdapter mListAdapter;
    private ListView wordListView;

    private PlayerHandler mPlayerHandler;


    public ViewDuibiDuanyu(Context context, Typeface f, int size, String yinbiao_show_str, String yinbiao_str,String yinbiao_show_str2, String yinbiao_str2,boolean isJiami) {
        mContext = context;
        typeface = f;
        fontSize = size;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_duibi_duanyu, null);

        yinbiao = yinbiao_str;
        yinbiao_show = yinbiao_show_str;

        yinbiao02 = yinbiao_str2;
        yinbiao_show02 = yinbiao_show_str2;

        // Folder key for this pair, joined with an underscore: yinbiao "a" and yinbiao02 "b" give
        // "a_b", so files are read from the prefix plus "a_b" and the fixed phrase subfolder.
        yinbiao_append = yinbiao+"_"+yinbiao02;

        wordRedColor = mContext.getResources().getColor(R.color.word_red_color);
        wordBlueColor = mContext.getResources().getColor(R.color.normal_blue_color);
        wordsList = new ArrayList<>();
        String path = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiao_append+"/短句";
        // The flag picks the file name, "_word.txt" when true and "__word.txt" when false, and is
        // passed on to the loader as well.
        if(isJiami){
            path = path +"/_word.txt";
        }else{
            path = path +"/__word.txt";
        }
        final String wordFilePath = path;
        // The file is read off the calling thread; myHandler is a field initializer, so it already
        // exists when this thread posts to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = CommonUtil.loadTextListFromFile(wordFilePath, mContext,isJiami);
                // The list is filled before the message is sent, so by the time the adapter is
                // created on the handler's thread wordsList already holds every loaded line.
                wordsList.addAll(list);
                myHandler.sendEmptyMessage(100);
            }
        }).start();

    }

    public View getView() {
        return rootView;
    }


    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs this object
     * and the view setup below runs there; messages with any code other than 100, including any
     * PlayerHandler may post here, are ignored.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // The adapter is attached only after loading finishes, so getView never runs
                // against a partly filled list.
                mListAdapter = new WordsListAdapter();
                wordListView = (ListView) rootView.findViewById(R.id.view_yinbiao_detail_word_list);
                wordListView.setAdapter(mListAdapter);
                // The player reports back to this same handler; every row's play buttons use this
                // single instance.
                mPlayerHandler = new PlayerHandler(mContext, myHandler);
                leftTv = (TextView) rootView.findViewById(R.id.view_yinbiao_detail_word_title_left);
                rightTv = (TextView) rootView.findViewById(R.id.view_yinbiao_detail_word_title_right);
                leftTv.setText("[" + yinbiao_show +"]发音（红色标注）");
                rightTv.setText("[" + yinbiao_show02 +"]发音(蓝色标注)");
            }
        }
    };


    /**
     * Each row is one line of the word file in the form "red_phrase_blue#chinese", where red and
     * blue are "+"-separated letter groups.
     */
    class WordsListAdapter extends BaseAdapter {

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
        public View getView(final int position, View view, ViewGroup parent) {
            // Rows are recycled through the tag, so every branch below must reset what it sets or
            // an old row's state shows through.
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_duibi_duanyu, parent, false);
                view.setTag(viewHolder);
                viewHolder.textview_en = (TextView) view.findViewById(R.id.item_yinbiao_detail_duanyu_tv_english);
                viewHolder.textview_ch = (TextView) view.findViewById(R.id.item_yinbiao_detail_duanyu_tv_chinese);
                viewHolder.playIv = (ImageView) view.findViewById(R.id.view_yinbiao_detail_yin_play);
                viewHolder.recordIv = (ImageView) view.findViewById(R.id.view_yinbiao_detail_yin_record);
                viewHolder.playRecordIv = (ImageView) view.findViewById(R.id.view_yinbiao_detail_yin_play_record);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.textview_en.setTypeface(typeface);
            viewHolder.textview_en.setTextSize(fontSize);
            viewHolder.textview_ch.setTypeface(typeface);
            // The Chinese line is drawn three units smaller than the English one.
            viewHolder.textview_ch.setTextSize(fontSize-3);
            String temp = wordsList.get(position);
            // Everything after the first "#" is the translation; without "#" the translation stays
            // empty and the whole line is parsed as English.
            int pos = temp.indexOf("#");
            String chineseStr = "";
            if (pos != -1) {
                chineseStr = temp.substring(pos + 1);
                temp = temp.substring(0, pos);
            }
            // pos and pos2 are the first two underscores, so the phrase itself must not contain
            // "_". A line without both is not coloured.
            pos = temp.indexOf("_");
            int pos2 = temp.indexOf("_",pos+1);
            // For "ee_see you_ou", pos is 2 and pos2 is 10, so englishStr is "see you"; without a
            // second underscore the whole text is used as the phrase, for file names too.
            final String englishStr = pos2 == -1 ? temp : temp.substring(pos+1,pos2);
            if (pos2 != -1) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(englishStr);
                String simplePronounce = temp.substring(0, pos);
                // Each "+"-separated token is either a letter group to find in the phrase or a
                // 1-based number marking a group that is found but not coloured.
                String[] arr = simplePronounce.split("\\+");
                ArrayList<String> list = new ArrayList<String>();
                ArrayList<Integer> ignoreReg = new ArrayList<Integer>();
                for (int j = 0; j < arr.length; j++) {
                    String str = arr[j];
                    if (CommonUtil.isNumericZidai(str)) {
                        // The number is stored 0-based and compared with r, the index among letter
                        // groups only: red part "e+e+1" yields two groups with ignoreReg [0], so
                        // the first match is skipped and the second is coloured.
                        ignoreReg.add(Integer.valueOf(str) - 1);
                    } else {
                        list.add(CommonUtil.startEnglishStr(str));
                    }
                }
                // Groups are searched left to right; each match moves the start past itself, so a
                // repeated group such as "e" hits the next occurrence rather than the same one.
                int toPosition = 0;
                // 发音字符标红
                for (int r = 0; r < list.size(); r++) {
                    int initToPosition = englishStr.indexOf(list.get(r), toPosition);
                    // A group that is not found leaves toPosition unchanged and is skipped,
                    // without counting against later groups.
                    if (initToPosition != -1) {
                        if (!CommonUtil.haveInList(r, ignoreReg)) {
                            ssb.setSpan(new ForegroundColorSpan(wordRedColor), initToPosition, initToPosition + list.get(r).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        toPosition = initToPosition + list.get(r).length();
                    }
                }

                //蓝色标注
                String simplePronounce02 = temp.substring(pos2+1);
                String[] arr02 = simplePronounce02.split("\\+");
                ArrayList<String> list02 = new ArrayList<String>();
                ArrayList<Integer> ignoreReg02 = new ArrayList<Integer>();
                for (int j = 0; j < arr02.length; j++) {
                    String str = arr02[j];
                    if (CommonUtil.isNumericZidai(str)) {
                        ignoreReg02.add(Integer.valueOf(str) - 1);
                    } else {
                        list02.add(CommonUtil.startEnglishStr(str));
                    }
                }
                // The blue search starts again from the beginning of the phrase, independent of
                // where the red search stopped.
                toPosition = 0;
                // 发音字符标蓝
                for (int r = 0; r < list02.size(); r++) {
                    int initToPosition = englishStr.indexOf(list02.get(r), toPosition);
                    if (initToPosition != -1) {
                        if (!CommonUtil.haveInList(r, ignoreReg02)) {
                            ssb.setSpan(new ForegroundColorSpan(wordBlueColor), initToPosition, initToPosition + list02.get(r).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        toPosition = initToPosition + list02.get(r).length();
                    }
                }

                viewHolder.textview_en.setVisibility(View.VISIBLE);
                viewHolder.textview_ch.setVisibility(View.VISIBLE);
                viewHolder.textview_en.setText(ssb);
                viewHolder.textview_ch.setText(chineseStr);
            }
            // The user's recording lives next to the phrase mp3, named from
            // CommonUtil.replaceWord(englishStr) with "_record.amr".
            final String pathYinRecord = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiao_append+"/短句/" + CommonUtil.replaceWord(englishStr) + "_record.amr";
            // Existence is checked when the row is bound, so the icon stays stale until the list
            // is refreshed after recording.
            if (new File(pathYinRecord).exists()) {
                viewHolder.playRecordIv.setImageResource(R.drawable.btn_play_record_kong_listitem_selector);
                viewHolder.playRecordIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerHandler.changePlaySource(pathYinRecord);
                        mPlayerHandler.play();
                    }
                });
            } else {
                viewHolder.playRecordIv.setImageResource(R.drawable.ic_play_record_kong_listitem_grey);
                viewHolder.playRecordIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, "请先录音", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            viewHolder.playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mp3 path is rebuilt and checked on each click, so a file added later is
                    // played without rebinding.
                    String path = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiao_append+"/短句/" +CommonUtil.replaceWord(englishStr)+".mp3";
                    File file =new File(path);
                    if(!file.exists()){
                        Toast.makeText(mContext, "发音文件未找到", Toast.LENGTH_LONG).show();
                    }else{
                        mPlayerHandler.changePlaySource(path);
                        mPlayerHandler.play();
                    }
                }
            });


            viewHolder.recordIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the dialog's positive action the whole list is rebound, which re-runs
                    // the check above and turns on the replay button for this row.
                    RecordDialog dialog = new RecordDialog(mContext, pathYinRecord) {
                        @Override
                        public void positiveDo(Dialog dialog) {
                            mListAdapter.notifyDataSetChanged();
                        }
                    };
                    dialog.showRecordingDialog();
                }
            });
            return view;
        }


    }

    /**
     * Holds the five child views found once per inflated row.
     */
    static class ViewHolder {
        TextView textview_en;
        TextView textview_ch;
        ImageView playIv;
        ImageView recordIv;
        ImageView playRecordIv;
    }
}
