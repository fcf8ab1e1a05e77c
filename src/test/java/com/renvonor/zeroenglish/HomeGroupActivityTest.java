/*
 * Robolectric tests for the home screen: the privacy prompt that gates the tabs, switching tabs,
 * the exit confirmation on back, and the move of data from the old external-storage folder into
 * the app's package storage. Each test launches through App, which reconnects the app to the local
 * server before the activity is set up.
 */
package com.renvonor.zeroenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeGroupActivityTest {

	@Test
	public void acceptingThePrivacyPromptLeadsToTheTabs() {
		HomeGroupActivity activity = App.launch().get();
		assertTrue(App.dialogMessage().contains("隐私政策"));
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> activity.findViewById(R.id.base_start_layout).getVisibility() == View.GONE);
		assertFalse(activity.isFinishing());
		assertNotNull(activity.findViewById(R.id.main_grid_view));

		// Each pair is a bottom-bar button and a view found only once that tab's page is shown;
		// the last pair returns to the learning tab.
		int[][] tabs = { { R.id.main_group_bottombar_layout02, R.id.collect_listview },
				{ R.id.main_group_bottombar_layout_yinbiao, R.id.main_grid_view_qiehuan },
				{ R.id.main_group_bottombar_layout03, R.id.main_grid_view02 },
				{ R.id.main_group_bottombar_layout04, R.id.more_advice },
				{ R.id.main_group_bottombar_layout01, R.id.main_grid_view } };
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			App.idle();
			assertNotNull(activity.findViewById(tab[1]));
		}
		List<String> texts = new ArrayList<>();
		App.texts(activity.findViewById(R.id.main_group_bottombar_layout01_parent), texts);
		// Only visible, non-empty text views are collected, so these are the five tab labels in
		// bar order.
		assertEquals(List.of("学习", "收藏", "音标", "专题", "我的"), texts);
	}

	@Test
	public void decliningThePrivacyPromptClosesTheApp() {
		HomeGroupActivity activity = App.launch().get();
		App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		HomeGroupActivity activity = App.start();
		// Clears the privacy prompt so dialogMessage reads the exit dialog.
		ShadowAlertDialog.reset();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗？", App.dialogMessage());
		// The negative button keeps the app open; only the positive button finishes it.
		App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oldLayoutDataIsMovedToTheAppsStorage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File old = new File(Environment.getExternalStorageDirectory(), "renvonor_en_zero");
		File unit = new File(old, ".79cd__zero/a0_0");
		unit.getParentFile().mkdirs();
		Files.write(unit.toPath(), new byte[600]);
		// Points the saved root at the old external folder, which holds one 600-byte unit file.
		PrefUtil.save_ROOT_PATH(context, old.getPath());

		HomeGroupActivity activity = App.start();
		String root = CommonUtil.getPackageStorePath(activity);
		assertEquals(root, PrefUtil.get_ROOT_PATH(activity));
		assertEquals(600, new File(root, ".79cd__zero/a0_0").length());
		// After start the pref names the package storage, the file keeps its 600 bytes there, and
		// the old folder is gone.
		assertFalse(old.exists());
	}
}
