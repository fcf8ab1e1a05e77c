/*
 * A static screen. onCreate inflates activity_about_us and sets the top bar title, and the screen
 * has no other behaviour.
 */
package com.renvonor.zeroenglish.more;

import android.os.Bundle;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTopbarTitle("关于我们");
	}
}
