/*
 * Shows one unit of practice questions as a list of multiple-choice items and marks each answer as
 * it is picked. onCreate reads the term and unit indexes from the intent extras, applies the day
 * or night colours, opens DataPracticeHelper and calls loadDataUnit, which queries the unit on a
 * background thread and posts the result to myHandler. On the main thread the handler stores the
 * list in wordsModelList and inflates one item view per question into contentLayout, so a child's
 * index in contentLayout equals its question's position in the list. selectAnswer and
 * showRemoveDialog both address items by that position, and the helper opened in onCreate is
 * closed in onDestroy.
 */
package com.renvonor.zeroenglish.practice;

import com.renvonor.englishyinbiao.practice.Practice;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.Constant;

import java.util.ArrayList;

public class PracticeActivity extends BaseActivity {

	private LinearLayout contentLayout;
	

	/**
	 * Questions of the loaded unit; set only when the handler receives a non-null query result,
	 * and walked in order by setDataList.
	 */
	private ArrayList<Practice> wordsModelList;
	
	private DataPracticeHelper practiceHelper;
	private int termIndex;
	private int unitIndex;
	
	private boolean night;
	private View contentLayoutView;
	
	/**
	 * Text colour for questions and options, chosen by setChangeNightStyle; onCreate calls that
	 * before loadDataUnit so the colour is set before any item view is inflated.
	 */
	private int selectTextColor;

	/**
	 * Background resource that addView applies to each item's divider line.
	 */
	int lineResId = 0;

	public static final String PREF_PRACTICE_OPERATE = "practice_operate";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice);
		mContext=this;

		// getExtras returns null when the intent carries no extras, so the starting intent must
		// put both the term and the unit index.
		Bundle bundle = getIntent().getExtras();
		termIndex=bundle.getInt(Constant.EXTRA_TERM_INDEX);
		unitIndex=bundle.getInt(Constant.EXTRA_UNIT_INDEX);
		
		contentLayout=(LinearLayout) findViewById(R.id.activity_practice_content_layout);
		setChangeNightStyle();
		practiceHelper=new DataPracticeHelper();
		// If open throws, loadDataUnit is skipped and only a toast appears; a failure of the query
		// itself arrives later as message 1 on myHandler.
		try {
			practiceHelper.open(this);
			loadDataUnit();
		} catch (Exception ex) {
			showToast(getResources().getString(R.string.db_open_failed));
		}

	}
	/***
	 * 加载单元数据
	 */
	public void loadDataUnit(){
		// The progress dialog stays up until message 0 reaches myHandler, which calls
		// stopProgressDialog.
		showProgressDialog("题目读取中，请稍候...");
		// The query runs off the main thread and its result is handed back through myHandler,
		// because Android views may only be changed on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					ArrayList<Practice> list=practiceHelper.queryPracticeUnit(termIndex,unitIndex);
					// Message 0 carries the list, possibly null, in obj; any exception is sent
					// instead as message 1, which closes the screen.
					myHandler.obtainMessage(0, list).sendToTarget();

					}
					catch(Exception ex){
					 myHandler.sendEmptyMessage(1);
					}	
			}
		}).start();
	}
	
	
	/***
	 * 根据夜间模式，设置不同的样式
	 */
	private void setChangeNightStyle() {
		night=night();
		contentLayoutView =  findViewById(R.id.content_layout);

		if (night) {// 黑夜模式
			selectTextColor = getResources().getColor(R.color.dark_normal_text_color);
			contentLayoutView.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {// 白天模式
			selectTextColor = getResources().getColor(R.color.common_txt_color);
			contentLayoutView.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	/***
	 * 设置模块列表
	 */
	public void setDataList() {

		// Items are added in list order, so question i becomes child i of contentLayout, the index
		// the answer listeners later pass to selectAnswer.
		for (int i = 0; i < wordsModelList.size(); i++) {
			final Practice model = wordsModelList.get(i);
			addView(model, i);
		}
	}
	
	
	/***
	 * 添加一条数据
	 * @param model
	 * @param position
	 */
	public void addView(final Practice model,final int position) {
		// Inflated without a parent; the item is attached only at the end of this method by
		// contentLayout.addView.
		View view = getLayoutInflater().inflate(R.layout.item_practice, null);
		TextView question = (TextView) view.findViewById(R.id.item_practice_question);
		RadioButton optionA = (RadioButton) view.findViewById(R.id.item_practice_rb01);
		RadioButton optionB = (RadioButton) view.findViewById(R.id.item_practice_rb02);
		RadioButton optionC = (RadioButton) view.findViewById(R.id.item_practice_rb03);
		RadioButton optionD = (RadioButton) view.findViewById(R.id.item_practice_rb04);
		ImageView line=(ImageView)view.findViewById(R.id.item_practice_line);
		question.setTextColor(selectTextColor);
		optionA.setTextColor(selectTextColor);
		optionB.setTextColor(selectTextColor);
		optionC.setTextColor(selectTextColor);
		optionD.setTextColor(selectTextColor);
		line.setBackgroundResource(lineResId);
		
		question.setText(model.getQuestion());
		optionA.setText(model.getOption1());
		optionB.setText(model.getOption2());
		// Each option's listener passes a fixed index from 0 to 3, the same numbering used by
		// getAnswerIndex, formatIntAnswerToStr and getOptionStr.
		optionA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAnswer(model,position,0);
			}
		});
		optionB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAnswer(model,position,1);
			}
		});

		optionC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAnswer(model,position,2);
			}
		});

		optionD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAnswer(model,position,3);
			}
		});

		// Options C and D are hidden when their text is null or empty, so a two-option question
		// shows only A and B, which this code never hides.
		if (TextUtils.isEmpty(model.getOption3())) {
			optionC.setVisibility(View.GONE);
		} else {
			optionC.setVisibility(View.VISIBLE);
			optionC.setText(model.getOption3());
		}
		if (TextUtils.isEmpty(model.getOption4())) {
			optionD.setVisibility(View.GONE);
		} else {
			optionD.setVisibility(View.VISIBLE);
			optionD.setText(model.getOption4());
		}
		contentLayout.addView(view);
	}
	/***
	 * 选择了某一个答案
	 * @param practice
	 * @param position
	 * @param answer
	 */
	public void selectAnswer(Practice practice,int position,int answer){
		// Looks the item up by position as a child index, relying on setDataList having added
		// items in list order.
		View view=contentLayout.getChildAt(position);
		TextView answerIndex = (TextView) view.findViewById(R.id.item_practice_answer_result_title);
		answerIndex.setVisibility(View.VISIBLE);
		TextView answerText = (TextView) view.findViewById(R.id.item_practice_answer_result_tv);
		answerText.setVisibility(View.VISIBLE);

		// The correct letter is shown whatever was picked; for example an answer index of 2 shows
		// "C".
		answerText.setText(formatIntAnswerToStr(practice.getAnswerIndex()));

		// 答对了
		if (answer == practice.getAnswerIndex()) {
			selectAnswerRadio(view, practice, answer, true);
			// 答错了
		} else {
			answerText.setTextColor(getResources().getColor(R.color.common_red_color));
			selectAnswerRadio(view, practice, practice.getAnswerIndex(),true);
			selectAnswerRadio(view, practice, answer,false);
		}
		TextView explain = (TextView) view.findViewById(R.id.item_practice_explain_tv);
		String explainStr = practice.getExplain();
		// Explanations shorter than two characters are treated as absent and hidden.
		if (explainStr != null && explainStr.length() >= 2) {
			explain.setVisibility(View.VISIBLE);
			explain.setText(explainStr);
		} else {
			explain.setVisibility(View.GONE);
			explain.setText("");
		}
	}
	/***
	 * 整型答案转换成字符串
	 * @param index
	 * @return
	 */
	public String formatIntAnswerToStr(int index){
        // Maps 0, 1, 2, 3 to A, B, C, D; the index must lie in that range.
        String[] answerArray={"A","B","C","D"};
	    return answerArray[index];
	}
	/***
	 * 选择了某一个选项
	 * @param parentView
	 * @param practice
	 * @param position
	 * @param result
	 *            true:答案 false:选项
	 */
	public void selectAnswerRadio(View parentView, Practice practice, int position, boolean result) {
		// Only a wrong pick gets a letter-specific wrong drawable and is set checked; the correct
		// option keeps its drawable and changes only its text colour and suffix.
		RadioButton radioButton = null;
		switch (position) {
		case 0:
			radioButton = (RadioButton) parentView.findViewById(R.id.item_practice_rb01);
			if (result == false) {
				radioButton.setButtonDrawable(R.drawable.radiobutton_selector_wrong_a);
			}
			break;
		case 1:
			radioButton = (RadioButton) parentView.findViewById(R.id.item_practice_rb02);
			if (result == false) {
				radioButton.setButtonDrawable(R.drawable.radiobutton_selector_wrong_b);
			}
			break;
		case 2:
			radioButton = (RadioButton) parentView.findViewById(R.id.item_practice_rb03);
			if (result == false) {
				radioButton.setButtonDrawable(R.drawable.radiobutton_selector_wrong_c);
			}
			break;
		case 3:
			radioButton = (RadioButton) parentView.findViewById(R.id.item_practice_rb04);
			if (result == false) {
				radioButton.setButtonDrawable(R.drawable.radiobutton_selector_wrong_d);
			}
			break;
		}
		// The text is rebuilt from the model on every call, so marking the same option again does
		// not stack suffixes.
		String optionStr=getOptionStr(practice,position);
		if(result){
		radioButton.setTextColor(getResources().getColor(R.color.textgreen));
		radioButton.setText(optionStr+" √");
		}else{
			radioButton.setChecked(true);
			radioButton.setTextColor(getResources().getColor(R.color.common_red_color));
			radioButton.setText(optionStr+" ×");
		}
	}
	/**
	 * Returns option1 to option4 for positions 0 to 3 and null for any other value.
	 */
	public String getOptionStr(Practice practice, int position) {
		String optionStr = null;
		switch (position) {
		case 0:
			optionStr = practice.getOption1();
			break;
		case 1:
			optionStr = practice.getOption2();
			break;
		case 2:
			optionStr = practice.getOption3();
			break;
		case 3:
			optionStr = practice.getOption4();
			break;
		}
		return optionStr;
	}
	/***
	 * 弹出移动到回收站弹框
	 * @param model
	 * @param position
	 */
	public void showRemoveDialog(final Practice model, final int position) {
		BuilderDialog dialog = new BuilderDialog(this) {

			@Override
			public void positiveDo(Dialog dialog) {
				// Confirming passes the question to updatePracticeToError with state 2 and, only
				// if that reports success, removes the item view at position.
				boolean result=practiceHelper.updatePracticeToError(model, 2);			
				if (result) {
					showToast("移动成功");
					contentLayout.removeViewAt(position);
				} else {
					showToast("移动失败");
				}
				dialog.cancel();
			}
		};
		dialog.show("提示", "确定要将该题移动到回收站里吗？（移动并不会删除，点击左上角【回收站】按钮，仍可随时查看）", "确定", "取消", true);
	}

	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler runs
	 * handleMessage on the main thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopProgressDialog();
				// A null list leaves the screen empty and the title unchanged.
				if(msg.obj!=null){
					wordsModelList=(ArrayList<Practice>)msg.obj;
					setDataList();
				    setTopbarTitle("题目精练（共"+wordsModelList.size()+"题）");
				}
				break;
			case 1:
				showToast("数据查询失败");
				finish();
				break;
			}
		}
	};
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database that onCreate opened.
		practiceHelper.close();
	}
}
