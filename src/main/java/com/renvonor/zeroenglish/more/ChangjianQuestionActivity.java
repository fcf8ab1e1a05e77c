/*
 * A static screen. onCreate inflates activity_changjian_question and sets the top bar title, and
 * the screen has no other behaviour.
 */
package com.renvonor.zeroenglish.more;

import android.os.Bundle;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;

/**
 * 常见问题
 */
public class ChangjianQuestionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changjian_question);
		setTopbarTitle("常见问题");
	}
}
