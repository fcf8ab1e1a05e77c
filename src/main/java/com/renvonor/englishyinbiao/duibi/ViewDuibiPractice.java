/*
 * Builds a listening quiz for a pair of sounds, one row per question with two options, a result
 * icon and a play button. The constructor reads the colours, creates the PlayerHandler and starts
 * loadDataUnit, whose background thread reads Practice items from the test folder and hands them
 * to myHandler as message 0, or sends 1 on any exception. On message 0 the list is stored and
 * setDataList inflates and appends one row per item in list order, so a row's child index in
 * contentLayout equals its question position. selectAnswer depends on that match to find the row
 * to mark right or wrong.
 */
package com.renvonor.englishyinbiao.duibi;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonor.englishyinbiao.practice.Practice;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;

import java.io.File;
import java.util.ArrayList;

public class ViewDuibiPractice {
    private Context mContext;
    private View rootView;
    private Typeface typeface;
    private int fontSize;
    private int wordRedColor;
    private ArrayList<Practice> wordsModelList;

    private boolean isJiami;
    private String yinbiao;
    private String yinbiao02;
    private String yinbiao_show;
    private String yinbiao_show02;
    private String yinbiaoAppend;

    private int selectTextColor;
    private PlayerHandler mPlayerHandler;

    /**
     * Colour of the separator line under each row, set by setChangeNightStyle.
     */
    int lineResColor = 0;

    private LinearLayout contentLayout;

    public ViewDuibiPractice(Context context, Typeface f, int size, String yinbiao_show_str, String yinbiao_str, String yinbiao_show_str02, String yinbiao_str02, boolean jiami) {
        mContext = context;
        typeface = f;
        fontSize = size;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_duibi_practice, null);
        wordRedColor = mContext.getResources().getColor(R.color.word_red_color);

        yinbiao = yinbiao_str;
        yinbiao_show = yinbiao_show_str;

        yinbiao_show02 = yinbiao_show_str02;
        yinbiao02 = yinbiao_str02;
        // Folder key for this pair, e.g. "a" and "b" give "a_b"; the questions and their audio sit
        // under this key in the test subfolder.
        yinbiaoAppend = yinbiao + "_" + yinbiao02;

        isJiami = jiami;
        // myHandler is a field initializer and already exists here, so the player can be bound to
        // it before loading starts.
        mPlayerHandler = new PlayerHandler(mContext, myHandler);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.activity_practice_content_layout);
        // Must run before any row is added, because addView reads lineResColor and selectTextColor
        // for every row.
        setChangeNightStyle();
        loadDataUnit();
    }


    public View getView() {
        return rootView;
    }

    public void loadDataUnit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Practice> shareList = new ArrayList<>();
                    String path = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiaoAppend + "/测试";
                    if (isJiami) {
                        path = path + "/_word.txt";
                    } else {
                        path = path + "/__word.txt";
                    }
                    shareList.addAll(CommonUtil.loadPracticeListFromFile(path, mContext,isJiami));
                    // The list is passed as the message object so it reaches the handler's thread.
                    myHandler.obtainMessage(0, shareList).sendToTarget();
                } catch (Exception e) {
                    // Message 1 falls into the default branch and nothing happens, so a failed
                    // load leaves the content area empty.
                    myHandler.sendEmptyMessage(1);
                }
            }
        }).start();

    }


    private void setChangeNightStyle() {
        lineResColor = mContext.getResources().getColor(R.color.line_grey_color);
        selectTextColor = mContext.getResources().getColor(R.color.common_txt_color);
    }


    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        wordsModelList = (ArrayList<Practice>) msg.obj;
                        setDataList();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public void setDataList() {
        // Rows are appended without clearing contentLayout, so each call adds another full set.
        for (int i = 0; i < wordsModelList.size(); i++) {
            addView(wordsModelList.get(i), i);
        }
    }

    public void addView(final Practice model, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_duibi_practice_view, null);
        TextView questionView = view.findViewById(R.id.item_practice_question);
        RadioButton option1Rb = view.findViewById(R.id.item_practice_rb01);
        RadioButton option2Rb = view.findViewById(R.id.item_practice_rb02);
        ImageView line = view.findViewById(R.id.item_practice_line);
        ImageView playIv = view.findViewById(R.id.item_practice_play);
        questionView.setTextColor(selectTextColor);
        option1Rb.setTextColor(selectTextColor);
        option2Rb.setTextColor(selectTextColor);
        line.setBackgroundColor(lineResColor);
        questionView.setText(model.getQuestion());
        option1Rb.setText(model.getOption1());
        option2Rb.setText(model.getOption2());
        // Only the true callback is acted on, so the option being unchecked is never graded;
        // option 1 reports 0 and option 2 reports 1.
        option1Rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAnswer(model, position, 0);
                }
            }
        });
        option2Rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAnswer(model, position, 1);
                }
            }
        });
        playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is looked up by question position: the third question (position 2) plays
                // "listen2.mp3" in the test subfolder, and a missing file only shows a toast.
                String path = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + yinbiaoAppend + "/测试/" + "listen" + position + ".mp3";
                File file = new File(path);
                if (!file.exists()) {
                    Toast.makeText(mContext, "发音文件未找到", Toast.LENGTH_LONG).show();
                } else {
                    mPlayerHandler.changePlaySource(path);
                    mPlayerHandler.play();
                }
            }
        });
        contentLayout.addView(view);
    }

    public void selectAnswer(Practice model, int position, int selectPosition) {
        // Assumes child index equals question position, which holds only while contentLayout
        // contains just the rows added by addView in order.
        View view = contentLayout.getChildAt(position);
        ImageView resultIv = view.findViewById(R.id.item_practice_answer_result_imageview);
        resultIv.setVisibility(View.VISIBLE);
        // answerIndex is compared as 0-based: 0 for the first option, 1 for the second.
        if(selectPosition==model.getAnswerIndex()){
            resultIv.setImageResource(R.drawable.ic_answer_right);
        }else{
            resultIv.setImageResource(R.drawable.ic_answer_wrong);
        }
    }

    /**
     * Maps 0 to 3 onto A to D, e.g. 2 gives "C"; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String formatIntAnswerToStr(int index) {
        String[] letters = {"A", "B", "C", "D"};
        return letters[index];
    }

    /**
     * selectPosition must be 0 to 3, naming rb01 to rb04; the option text is then shown in green
     * with a check mark when right or red with a cross when wrong.
     */
    public void selectAnswerRadio(View view, Practice model, int selectPosition, boolean right) {
        RadioButton radioButton = null;
        switch (selectPosition) {
            case 0:
                radioButton = view.findViewById(R.id.item_practice_rb01);
                break;
            case 1:
                radioButton = view.findViewById(R.id.item_practice_rb02);
                break;
            case 2:
                radioButton = view.findViewById(R.id.item_practice_rb03);
                break;
            case 3:
                radioButton = view.findViewById(R.id.item_practice_rb04);
                break;
        }
        String content = getOptionStr(model, selectPosition);
        if (right) {
            radioButton.setTextColor(mContext.getResources().getColor(R.color.textgreen));
            radioButton.setText(content + "   √");
        } else {
            radioButton.setTextColor(mContext.getResources().getColor(R.color.red));
            radioButton.setText(content + "   ×");
        }
    }

    /**
     * Maps 0 to 3 onto option1 to option4; any other position returns null.
     */
    public String getOptionStr(Practice model, int position) {
        String content = null;
        switch (position) {
            case 0:
                content = model.getOption1();
                break;
            case 1:
                content = model.getOption2();
                break;
            case 2:
                content = model.getOption3();
                break;
            case 3:
                content = model.getOption4();
                break;
        }
        return content;
    }

}
