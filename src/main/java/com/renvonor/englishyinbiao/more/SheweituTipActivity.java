/*
 * A static screen. onCreate inflates activity_sheweitu_tip and sets the top bar title, and the
 * screen has no other logic.
 */
package com.renvonor.englishyinbiao.more;

import android.os.Bundle;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;

/**
 * 舌位图说明：舌位图和它的文字说明。
 */
public class SheweituTipActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sheweitu_tip);
		setTopbarTitle("舌位图说明");
	}
}
