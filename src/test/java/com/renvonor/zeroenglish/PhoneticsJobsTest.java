/*
 * Drives the app's phonetics tab under Robolectric against a local content and account server.
 * Each test starts the app, switches to the tab, then taps grid cells, dialogs and detail screens
 * and checks texts, text colors, stored zip lengths and point balances. The helpers share the home
 * activity held in App.home, so phoneticsTab has to run before any cell lookup. Zips are served at
 * the sizes the app lists for them, and a stored file whose length equals that size counts as a
 * finished download. The @Before hook gives every media source a length, so the players can
 * prepare and play empty audio entries.
 */
package com.renvonor.zeroenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvonor.englishyinbiao.GroupZimuActivity;
import com.renvonor.englishyinbiao.book.YinbiaoDetailActivity;
import com.renvonor.englishyinbiao.mei_ying.MeiYingDuibiActivity;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import stubs.ServiceStandIn;

/** The phonetics tab: British/American grids, symbol downloads, the symbol detail, letters. */
@RunWith(RobolectricTestRunner.class)
public class PhoneticsJobsTest {
	/** The plain sizes of the British zips 01 (iː) and 21 (p) in GroupMainView_renvonor. */
	private static final int SIZE_01 = 1402826, SIZE_21 = 1031904;
	/**
	 * The same server App uses. Tests add accounts to it and read point balances back from it to
	 * check what a download charged.
	 */
	private final ServiceStandIn server = App.server();

	@Before
	public void anyAudioPlays() {
		// Every data source reports a 2000 ms duration and no preparation delay. Without this,
		// ShadowMediaPlayer has no info for the empty mp3 entries and the play assertions could
		// not hold.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** A plain symbol zip as the detail pages read it, made to the size in the app's table. */
	private static void serveZip(String path, String code, int size) throws IOException {
		// The arguments after the size alternate entry name and entry content. The audio entries
		// are empty. The tip has two lines, the word lists hold word/phonetic/meaning lines, and
		// phrase and sentence lines carry a group before "_" and the Chinese after "#". The detail
		// pages read these entries after unzipping.
		App.serveZip(path, size, code + ".mp3", "", "__" + code + "_tip.txt", "发音时舌尖抵住下齿。\n嘴角向两边咧开。",
				"e/__word.txt", "me/miː/我\nhe/hiː/他", "e/me.mp3", "", "ee/__word.txt", "see/siː/看见",
				"短语/__word.txt", "ee_see you#再见", "短语/seeyou.mp3", "", "句子/__word.txt", "ee_I see.#我明白了。",
				code + "_tip.png", App.png());
	}

	/**
	 * Opens the phonetics tab from the bottom bar and returns the tab's content layout.
	 */
	private static View phoneticsTab() {
		HomeGroupActivity home = App.home.get();
		home.findViewById(R.id.main_group_bottombar_layout_yinbiao).performClick();
		// Idles the main looper so the tab's grids are built before callers look for cells.
		App.idle();
		return home.findViewById(R.id.lay_contant);
	}

	/**
	 * Returns the label of one symbol cell. Its parent is the clickable cell.
	 */
	private static TextView cell(int grid, int position) {
		AbsListView list = App.home.get().findViewById(grid);
		// getChildAt only sees rows that have been laid out and returns null before that. So this
		// waits until the grid holds more than position children.
		App.waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position).findViewById(R.id.item_group_main_tv);
	}

	/**
	 * Resolves a color resource so it can be compared with getCurrentTextColor. The symbol labels
	 * are grey before a download, black after it, and blue once opened.
	 */
	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/**
	 * Taps a symbol, confirms the download dialog and waits for the success toast.
	 */
	private static void tapAndDownload(int grid, int position) {
		// Clears earlier toasts. Otherwise the success toast of a previous download would end the
		// wait at once.
		ShadowToast.reset();
		((View) cell(grid, position).getParent()).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		App.idle();
	}

	/**
	 * The first switch explains itself in a dialog and the second uses a toast. Two taps in a row
	 * cancel each other out.
	 */
	@Test
	public void britishAndAmericanSwitch() {
		App.start();
		phoneticsTab();
		assertEquals("iː", cell(R.id.main_grid_view_yuanyin_chang, 0).getText().toString());
		App.home.get().findViewById(R.id.main_grid_view_qiehuan).performClick();
		// The switch takes effect after a delay, so the looper is advanced 300 ms before anything
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(App.home.get().getString(R.string.change_version_tip), App.dialogMessage());
		// Version 1 is the American set, whose first long vowel reads "i" instead of "iː".
		assertEquals(1, PrefUtil.get_YINBIAO_VERSION(App.home.get()));
		assertEquals("i", cell(R.id.main_grid_view_yuanyin_chang, 0).getText().toString());

		App.home.get().findViewById(R.id.main_grid_view_qiehuan).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("已切换为【英式】音标", ShadowToast.getTextOfLatestToast());
		assertEquals("iː", cell(R.id.main_grid_view_yuanyin_chang, 0).getText().toString());

		// two quick taps come back to the version shown, which stays
		App.home.get().findViewById(R.id.main_grid_view_qiehuan).performClick();
		// Both taps land before the 300 ms advance, so the grid ends on the British set it started
		// with.
		App.home.get().findViewById(R.id.main_grid_view_qiehuan).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("iː", cell(R.id.main_grid_view_yuanyin_chang, 0).getText().toString());
	}

	/**
	 * Covers the free quota while logged out, the color states, a re-download by long press, and
	 * the pay screen once the quota is used up.
	 */
	@Test
	public void symbolGridsAndDownloads() throws IOException {
		serveZip("csliyu_en_yinbiao_new02/01.zip", "01", SIZE_01);
		serveZip("csliyu_en_yinbiao_new02/21.zip", "21", SIZE_21);
		App.start();
		phoneticsTab();
		// Grey means the symbol's zip is not stored yet.
		assertEquals(color(R.color.about_grey), cell(R.id.main_grid_view_yuanyin_chang, 0).getCurrentTextColor());

		// logged out: the free quota
		tapAndDownload(R.id.main_grid_view_yuanyin_chang, 0);
		// Cell 0 of the voiceless consonant grid is zip 21, so this serves as the second free
		// download.
		tapAndDownload(R.id.main_grid_view_fuyin_qing, 0);
		// A stored length equal to SIZE_01 shows the whole zip arrived.
		assertEquals(SIZE_01, new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + "01.zip").length());
		assertEquals(color(R.color.black_text_color), cell(R.id.main_grid_view_yuanyin_chang, 0).getCurrentTextColor());

		// opened once: blue, and only that symbol
		((View) cell(R.id.main_grid_view_yuanyin_chang, 0).getParent()).performClick();
		// App.next returns the activity started from home, which here must be the symbol detail.
		Activity detail = App.next(App.home.get());
		assertTrue(detail instanceof YinbiaoDetailActivity);
		detail.finish();
		// Returning home rebinds the grid, so the "opened" color can show.
		App.backHome();
		assertEquals(color(R.color.normal_blue_color), cell(R.id.main_grid_view_yuanyin_chang, 0).getCurrentTextColor());
		// Only the opened symbol turns blue. The downloaded but unopened consonant stays black.
		assertEquals(color(R.color.black_text_color), cell(R.id.main_grid_view_fuyin_qing, 0).getCurrentTextColor());

		// a long press downloads it again
		new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + "01").mkdirs();
		((View) cell(R.id.main_grid_view_yuanyin_chang, 0).getParent()).performLongClick();
		// The long press asks twice, and both confirmations are needed before the download starts.
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + "01.zip").length() == SIZE_01);
		// The folder made before the long press is gone afterwards, so a re-download clears the
		// unpacked files along with replacing the zip.
		assertTrue(!new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + "01").exists());

		// no quota left and no points: the pay screen
		PrefUtil.save_DOWNLOAD_COUNT_BOOK_RJB(App.home.get(), Constant.LARGEST_COUNT_SHOW_PAY);
		((View) cell(R.id.main_grid_view_yuanyin_chang, 1).getParent()).performClick();
		// With the count saved at LARGEST_COUNT_SHOW_PAY and no account, confirming the download
		// of symbol 1 opens WXPayEntryActivity instead of downloading.
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(App.<WXPayEntryActivity>next(App.home.get()));
	}

	/**
	 * Each of the 20 vowel symbols costs 10 points when logged in. The account starts with 200.
	 */
	@Test
	public void pointsAndDownloadAll() throws IOException {
		// Sizes of zips 01 to 20 in order. Index i is served as code i + 1.
		int[] sizes = { SIZE_01, 1268064, 1425336, 1868161, 1449662, 1342976, 897175, 1078031, 1305441, 1102395,
				1206306, 1251254, 1490088, 1085604, 865493, 1177931, 1182742, 1492345, 1087673, 1075297 };
		for (int i = 0; i < sizes.length; i++) {
			// Codes are two digits, e.g. i = 0 gives "01" and i = 19 gives "20".
			String code = String.format("%02d", i + 1);
			serveZip("csliyu_en_yinbiao_new02/" + code + ".zip", code, sizes[i]);
		}
		server.addAccount("13800000021", CommonUtil.getMD5Pwd("secret21"), 200, "13800000021");
		App.start();
		App.login("13800000021", "secret21");
		phoneticsTab();
		tapAndDownload(R.id.main_grid_view_yuanyin_chang, 0);
		// One paid symbol: 200 - 10 = 190.
		App.waitFor(() -> server.points("13800000021") == 190);

		View all = App.home.get().findViewById(R.id.main_grid_view_yuanyin_downloadall);
		assertEquals(View.VISIBLE, all.getVisibility());
		ShadowToast.reset();
		all.performClick();
		// The 19 symbols left at 10 points each come to 190, the whole remaining balance.
		assertTrue(App.dialogMessage().contains("下载共需要 190 积分"));
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		App.waitFor(() -> server.points("13800000021") == 0);
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + String.format("%02d", i + 1) + ".zip").length());
		}
		// The download-all button hides once every symbol in the grid is stored.
		assertEquals(View.GONE, all.getVisibility());
	}

	/**
	 * Walks the detail screen's sound, word and phrase pages, its players and its recording
	 * controls on symbol 01.
	 */
	@Test
	public void symbolDetailPages() throws IOException {
		serveZip("csliyu_en_yinbiao_new02/01.zip", "01", SIZE_01);
		App.start();
		phoneticsTab();
		tapAndDownload(R.id.main_grid_view_yuanyin_chang, 0);
		((View) cell(R.id.main_grid_view_yuanyin_chang, 0).getParent()).performClick();
		YinbiaoDetailActivity detail = App.next(App.home.get());
		ViewPager pages = detail.findViewById(R.id.play_viewpager);
		App.waitFor(() -> pages.getAdapter() != null);
		View sound = pages.getChildAt(0);
		sound.findViewById(R.id.view_yinbiao_detail_yin_play).performClick(); // before its player is made
		// The tip text only appears after the zip has been read, so the assertions wait for it.
		App.waitFor(() -> ((TextView) sound.findViewById(R.id.view_yinbiao_detail_yin_tip_tv)).getText().length() > 0);
		assertEquals("[iː]", App.text(detail, R.id.view_yinbiao_detail_yin_tv));
		assertTrue(App.text(detail, R.id.view_yinbiao_detail_yin_tip_tv).startsWith("发音时舌尖抵住下齿。"));
		// The tip picture comes from the zip's png entry and decodes to a 200-pixel-wide drawable.
		assertEquals(200, ((ImageView) sound.findViewById(R.id.view_yinbiao_detail_yin_tip_iv)).getDrawable().getIntrinsicWidth());

		sound.findViewById(R.id.view_yinbiao_detail_yin_play).performClick();
		// Reads the private player of the sound page to check its MediaPlayer directly.
		Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "mViewYinbiaoDetailYin"), "mPlayerHandler");
		android.media.MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
		assertTrue(media.isPlaying());

		sound.findViewById(R.id.view_yinbiao_detail_yin_play_record).performClick();
		// Playing the recording before any recording exists only shows this toast.
		assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		sound.findViewById(R.id.view_yinbiao_detail_yin_record).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		android.app.Dialog recording = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		recording.findViewById(R.id.dialog_recording_stop_btn).performClick();
		// Two seconds of looper time let the recording dialog close after stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(!recording.isShowing());
		// the microphone is not here: the recording the device would write stands in a file
		File record = new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + "01/01_record.amr");
		record.createNewFile();
		sound.findViewById(R.id.view_yinbiao_detail_yin_play_record).performClick();
		// The record-play button hands the player the symbol's record file in its unpacked folder.
		assertEquals(record.getPath(), ReflectionHelpers.callInstanceMethod(player, "getCurrentPath"));

		sound.findViewById(R.id.view_yinbiao_detail_yin_shweitu_tipbtn).performClick();
		// The tongue-position tip opens a dialog with this title.
		assertEquals("舌位图说明", shadowOf(App.dialog()).getTitle().toString());

		detail.findViewById(R.id.play_books_topmenu_tv02).performClick();
		App.idle();
		ListView words = detail.findViewById(R.id.view_yinbiao_detail_word_list);
		// Three rows: two words from e/__word.txt and one from ee/__word.txt.
		App.waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() == 3);
		assertEquals("e", ((TextView) words.getChildAt(0).findViewById(R.id.item_yinbiao_detail_word_zu_name)).getText().toString());
		words.getChildAt(0).findViewById(R.id.view_yinbiao_detail_yin_play).performClick();
		Object wordPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "mViewYinbiaoDetailWord"), "mPlayerHandler");
		// The row's audio is looked up under the word's group folder.
		assertTrue(((String) ReflectionHelpers.callInstanceMethod(wordPlayer, "getCurrentPath")).endsWith("01/e/me.mp3"));

		detail.findViewById(R.id.play_books_topmenu_tv03).performClick();
		App.idle();
		ListView phrases = detail.findViewById(R.id.view_yinbiao_detail_duanyu_list);
		App.waitFor(() -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 2);
		App.waitFor(() -> phrases.getChildCount() > 0);
		// a row bound again still heads its group
		phrases.getAdapter().getView(1, null, phrases);
		// Row 1 is requested twice with no view to reuse. The second binding must still show the
		// group header.
		assertEquals(View.VISIBLE, phrases.getAdapter().getView(1, null, phrases)
				.findViewById(R.id.item_yinbiao_detail_duanyu_zu_name).getVisibility());
		// The Chinese shown is the text after "#" in the phrase line.
		assertEquals("再见", ((TextView) phrases.getChildAt(0).findViewById(R.id.item_yinbiao_detail_duanyu_tv_chinese)).getText().toString());
		phrases.getChildAt(0).findViewById(R.id.view_yinbiao_detail_yin_play).performClick();
		Object phrasePlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "mViewYinbiaoDetailDuanyu"), "mPlayerHandler");
		assertTrue(((String) ReflectionHelpers.callInstanceMethod(phrasePlayer, "getCurrentPath")).endsWith("01/短语/seeyou.mp3"));
	}

	/**
	 * The letters screen lists 26 letters with their phonetics and plays a raw sound on tap.
	 */
	@Test
	public void lettersPlayTheirSound() {
		App.start();
		phoneticsTab();
		AbsListView menu = App.home.get().findViewById(R.id.main_grid_view_top_menu);
		// The phonetics menu has four entries, and entry 1 opens the letters.
		App.waitFor(() -> menu.getChildCount() == 4);
		menu.getChildAt(1).performClick();
		GroupZimuActivity letters = App.next(App.home.get());
		AbsListView grid = letters.findViewById(R.id.group_exam_gridview01);
		App.waitFor(() -> grid.getChildCount() == 26);
		assertEquals("/eɪ/", ((TextView) grid.getChildAt(0).findViewById(R.id.item_group_gridview_tv_yinbiao)).getText().toString());
		grid.getChildAt(25).performClick();
		Object player = ReflectionHelpers.getField(letters, "mPlayerHandler");
		// Letter sounds play through the player's raw-resource MediaPlayer, not the file one.
		android.media.MediaPlayer media = ReflectionHelpers.getField(player, "rawMediaPlayer");
		assertTrue(media.isPlaying());
		// GroupZimuActivity plays the raw id 2131821681 + position: the letter sounds are pinned there
		assertEquals(2131821681 + 25, R.raw.zimu_z);
	}

	/**
	 * Two links on the phonetics tab: a bottom text that opens a dialog, and the
	 * British-versus-American entry.
	 */
	@Test
	public void ketangbangAndBritishVersusAmericanLinks() {
		App.start();
		phoneticsTab();
		App.home.get().findViewById(R.id.main_bottom_soft_tv).performClick();
		// Only part of the dialog message is checked.
		assertTrue(App.dialogMessage().contains("课堂帮"));
		App.home.get().findViewById(R.id.main_mei_ying_tv).performClick();
		assertNotNull(App.<MeiYingDuibiActivity>next(App.home.get()));
	}
}
