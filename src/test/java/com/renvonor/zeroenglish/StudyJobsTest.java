/*
 * Drives the study and collect tabs under Robolectric: stage switching, each term's unit list,
 * free and paid unit downloads, download-all, the lesson player and favourites. Units are served
 * by serveUnit as a text and a word mp3 whose lengths add up to the unit's size. The app stores
 * them as a0_u and b0_u under STORAGE_PATH_ROOT_PREFIX_ZERO, and textFile reads the first of
 * these. Paid downloads are checked both against the server's balance and against the points kept
 * in preferences. openPlayer downloads the two free units, gives their files a chosen audio
 * length, and opens the player on unit 0 for the player tests.
 */
package com.renvonor.zeroenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvonor.zeroenglish.book.BooksPlayerCommonActivityNew;
import com.renvonor.zeroenglish.book.UnitBookActivity;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

import stubs.ServiceStandIn;

/** The study and collect tabs: stages, units of a term, downloads, the lesson player, favourites. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {
	/** GroupMainView's sizes of the first units of zero-basics term 1 (text and word files together). */
	private static final int[] TERM0_SIZES = { 1633448, 1526450, 1149660, 1285078, 1516837, 1361356, 1247044, 829503,
			1337950, 1087802 };
	/**
	 * Tests add accounts here and read balances back to check charges.
	 */
	private final ServiceStandIn server = App.server();

	/** The content server holds unit u of zero-basics term 1: its text and word audio. */
	private static void serveUnit(int unit) throws IOException {
		File dir = new File(App.content, "a_renvonor_zero/zero/term0");
		int half = TERM0_SIZES[unit] / 2;
		App.sized(new File(dir, "unittext" + unit + ".mp3"), half);
		App.sized(new File(dir, "unitword" + unit + ".mp3"), TERM0_SIZES[unit] - half);
	}

	/**
	 * Opens term index term from the study tab's grid and returns the unit list it starts.
	 */
	private static UnitBookActivity openTerm(int term) {
		HomeGroupActivity home = App.home.get();
		home.findViewById(R.id.main_group_bottombar_layout01).performClick();
		App.idle();
		App.row((AbsListView) home.findViewById(R.id.main_grid_view), term).performClick();
		return App.next(home);
	}

	/**
	 * A hidden price label reads as "", so a hidden label and an empty one compare the same.
	 */
	private static String price(UnitBookActivity units, int unit) {
		TextView price = App.row(units.findViewById(R.id.unit_listview), unit).findViewById(R.id.item_unit_textview_price);
		return price.getVisibility() == View.VISIBLE ? price.getText().toString() : "";
	}

	/** Taps a unit and confirms the download dialog. */
	private static void download(UnitBookActivity units, int unit) {
		ShadowToast.reset();
		App.row(units.findViewById(R.id.unit_listview), unit).findViewById(R.id.item_unit_line_layout).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private static void waitDownloaded() {
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The stored text audio of a unit. The word audio is stored beside it as b0_ plus the unit.
	 */
	private static File textFile(int unit) {
		return new File(Constant.STORAGE_PATH_ROOT_PREFIX_ZERO + "a0_" + unit);
	}

	/**
	 * Stage 0 has 12 terms. Stage 1, chosen from the popup, has 14, and its term index 2 has 15
	 * units.
	 */
	@Test
	public void stageSwitchAndTermGrid() {
		HomeGroupActivity home = App.start();
		assertEquals(12, ((GridView) home.findViewById(R.id.main_grid_view)).getAdapter().getCount());
		home.findViewById(R.id.topbar_collect_middle_tv).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView stages = popup.getContentView().findViewById(R.id.popup_night_choose_lv);
		assertEquals(3, stages.getAdapter().getCount());
		shadowOf(stages).performItemClick(1);
		App.idle();
		// Popup item 1 stores book version 1 and renames the title.
		assertEquals(1, PrefUtil.get_BOOK_VERSION(home));
		assertEquals("初级", App.text(home, R.id.topbar_collect_middle_tv));
		assertEquals(14, ((GridView) home.findViewById(R.id.main_grid_view)).getAdapter().getCount());

		UnitBookActivity units = openTerm(2);
		assertEquals("初级英语 3", App.text(units, R.id.topbar_text));
		assertEquals(15, ((ListView) units.findViewById(R.id.unit_listview)).getAdapter().getCount());
	}

	private static AbsListView openStudyGrid(HomeGroupActivity home) {
		home.findViewById(R.id.main_group_bottombar_layout01).performClick();
		App.idle();
		return home.findViewById(R.id.main_grid_view);
	}

	/**
	 * Covers the free unit 0, the pay gate while logged out, a paid download while logged in, and
	 * a free re-download after delete-all.
	 */
	@Test
	public void freeUnitsPointsGateAndPaidUnits() throws IOException {
		for (int unit = 0; unit < 3; unit++) {
			serveUnit(unit);
		}
		App.start();
		UnitBookActivity units = openTerm(0);
		assertEquals("免费", price(units, 0));
		// Logged out, a paid unit shows no price.
		assertEquals("", price(units, 2));

		download(units, 0);
		waitDownloaded();
		// Both stored files together equal the served size, so the unit arrived whole.
		assertEquals(TERM0_SIZES[0], textFile(0).length() + new File(Constant.STORAGE_PATH_ROOT_PREFIX_ZERO + "b0_0").length());

		download(units, 2);
		WXPayEntryActivity pay = App.next(units);
		// Logged out, unit 2 opens the pay screen asking for 10 points, and nothing is stored.
		assertEquals(units.getString(R.string.points_top_tip_book) + "10积分", App.text(pay, R.id.recharge_tip_tv));
		assertFalse(textFile(2).exists());

		server.addAccount("13800000011", CommonUtil.getMD5Pwd("secret11"), 19, "13800000011");
		units.finish();
		App.login("13800000011", "secret11");
		units = openTerm(0);
		// Once logged in, the unit shows its price.
		assertEquals("10积分", price(units, 2));
		download(units, 2);
		waitDownloaded();
		// 19 - 10 = 9.
		App.waitFor(() -> server.points("13800000011") == 9);
		// The balance kept in preferences follows the server's balance.
		assertEquals(9, PrefUtil.getPoints(units));

		// the term's files deleted and unit 3 downloaded again: paid once, so free even with fewer than 10 points
		units.findViewById(R.id.topbar_right_iv).performClick();
		// Delete-all needs two confirmations.
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> !textFile(2).exists());
		// A unit already paid for shows as free, so the 9 points left are enough to download it.
		assertEquals("免费", price(units, 2));
		download(units, 2);
		waitDownloaded();
		assertTrue(textFile(2).exists());
		assertEquals(9, (int) server.points("13800000011"));
	}

	/**
	 * The account starts with 100 points. Unit 5 costs 10 and download-all costs 70, leaving 20.
	 */
	@Test
	public void reDownloadDeleteAndDownloadAll() throws IOException {
		for (int unit = 0; unit < 10; unit++) {
			serveUnit(unit);
		}
		server.addAccount("13800000012", CommonUtil.getMD5Pwd("secret12"), 100, "13800000012");
		App.start();
		App.login("13800000012", "secret12");
		UnitBookActivity units = openTerm(0);
		download(units, 0);
		waitDownloaded();
		download(units, 5);
		waitDownloaded();

		// a long press downloads a whole unit again
		try (RandomAccessFile f = new RandomAccessFile(textFile(0), "rw")) {
			// Overwrites the first byte. The served audio starts with a zero byte, so reading 0
			// back shows the file was downloaded again.
			f.write('x');
		}
		ShadowToast.reset();
		App.row(units.findViewById(R.id.unit_listview), 0).findViewById(R.id.item_unit_line_layout).performLongClick();
		assertTrue(App.dialogMessage().contains("重新下载"));
		// Here one confirmation is enough for the re-download.
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitDownloaded();
		try (RandomAccessFile f = new RandomAccessFile(textFile(0), "r")) {
			assertEquals(0, f.read());
		}

		// download all: units 2 to 9 but 5, each 10 points; the finished units 0 and 5 are skipped
		App.sized(textFile(3), 1000);
		View all = units.findViewById(R.id.unit_download_all);
		App.waitFor(() -> all.getVisibility() == View.VISIBLE);
		all.performClick();
		// Seven units, 2, 3, 4, 6, 7, 8 and 9, at 10 points each: 70.
		assertTrue(App.dialogMessage().contains("下载共需花费 70 积分"));
		ShadowToast.reset();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitDownloaded();
		for (int unit = 0; unit < 10; unit++) {
			assertTrue(textFile(unit).length() > 1000);
		}
		// 100 - 10 - 70 = 20.
		App.waitFor(() -> server.points("13800000012") == 20);
		assertEquals(View.GONE, all.getVisibility());
	}

	/** Downloads the free units 0 and 1 and opens the player on unit 0. */
	private BooksPlayerCommonActivityNew openPlayer() throws IOException {
		// Ten seconds of audio per page.
		return openPlayer(10000);
	}

	/** The same, with audio of the given length. */
	private BooksPlayerCommonActivityNew openPlayer(int audioMs) throws IOException {
		serveUnit(0);
		serveUnit(1);
		App.start();
		UnitBookActivity units = openTerm(0);
		for (int unit = 0; unit < 2; unit++) {
			download(units, unit);
			waitDownloaded();
			for (String page : new String[] { "a", "b" }) {
				// Gives both stored files of each unit the chosen length, so the end of the audio
				// arrives when a test needs it.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.STORAGE_PATH_ROOT_PREFIX_ZERO + page + "0_" + unit),
						new ShadowMediaPlayer.MediaInfo(audioMs, 0));
			}
		}
		App.row(units.findViewById(R.id.unit_listview), 0).findViewById(R.id.item_unit_line_layout).performClick();
		BooksPlayerCommonActivityNew player = App.next(units);
		// The text page of unit 0 shows five lines.
		App.waitFor(() -> pageList(player).getAdapter().getCount() == 5);
		return player;
	}

	/**
	 * findViewById returns the first play_listview_item in the pager's hierarchy.
	 */
	private static ListView pageList(Activity player) {
		androidx.viewpager.widget.ViewPager pager = player.findViewById(R.id.play_viewpager);
		return (ListView) pager.findViewById(R.id.play_listview_item);
	}

	private static int lineColor(AbsListView list, int line) {
		return ((TextView) App.row(list, line).findViewById(R.id.item_textview)).getCurrentTextColor();
	}

	/**
	 * The highlighted line follows the playing position, both in play and after a tap on a line.
	 */
	@Test
	public void lessonPlayerFollowsTheAudio() throws IOException {
		BooksPlayerCommonActivityNew player = openPlayer();
		ListView text = pageList(player);
		assertEquals("第 1 册 第 1 课", ((TextView) App.row(text, 0).findViewById(R.id.item_textview)).getText().toString());
		assertEquals("Hello!", ((TextView) App.row(text, 1).findViewById(R.id.item_textview)).getText().toString());
		// 10000 ms reads as "00:10".
		assertEquals("00:10", App.text(player, R.id.play_seekbar_time_end_tv));

		player.findViewById(R.id.play_playorpause).performClick();
		int green = player.getResources().getColor(R.color.textgreen);
		// "[00:02.00]Hello!" is marked from 650 ms before its time
		App.waitFor(() -> lineColor(text, 1) == green);
		// "[00:02.00]" is 2000 ms, so the mark starts at 2000 - 650 = 1350 ms.
		assertTrue(((android.widget.SeekBar) player.findViewById(R.id.play_words_seekbar)).getProgress() >= 1350);

		player.findViewById(R.id.play_playorpause).performClick();
		// A second tap pauses the player.
		assertFalse(((ShadowMediaPlayer) shadowOf(mediaPlayer(player))).isReallyPlaying());

		shadowOf(text).performItemClick(3);
		App.waitFor(() -> lineColor(text, 3) == green);
		assertTrue(mediaPlayer(player).getCurrentPosition() >= 5500);

		// the term of the last opened lesson is marked in the grid
		player.finish();
		AbsListView grid = openStudyGrid(App.backHome());
		// Only term 0, the term of the last lesson opened, shows its marker.
		assertEquals(View.VISIBLE, App.row(grid, 0).findViewById(R.id.item_group_main_tv).getVisibility());
		assertEquals(View.INVISIBLE, App.row(grid, 1).findViewById(R.id.item_group_main_tv).getVisibility());
	}

	/**
	 * Reads the player's private MediaPlayer through its player handler.
	 */
	private static android.media.MediaPlayer mediaPlayer(BooksPlayerCommonActivityNew player) {
		Object handler = org.robolectric.util.ReflectionHelpers.getField(player, "mPlayerHandler");
		return org.robolectric.util.ReflectionHelpers.getField(handler, "mMediaPlayer");
	}

	/** Chooses the given radio buttons in the settings dialog and confirms it. */
	private static void settings(Activity player, int... choices) {
		player.findViewById(R.id.play_set).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : choices) {
			((android.widget.RadioButton) dialog.findViewById(id)).setChecked(true);
		}
		dialog.findViewById(R.id.playdialog_ok).performClick();
		App.idle();
	}

	/**
	 * The resource the play button's current icon was made from.
	 */
	private static int playIcon(Activity player) {
		return shadowOf(((android.widget.ImageView) player.findViewById(R.id.play_playorpause)).getDrawable())
				.getCreatedFromResId();
	}

	/**
	 * The settings dialog sets text size, speed and a sleep timer. When the timer runs out,
	 * playback stops.
	 */
	@Test
	public void settingsAndTheSleepTimer() throws IOException {
		// 30 minutes of audio, so the audio does not end before the timer.
		BooksPlayerCommonActivityNew player = openPlayer(30 * 60000);
		settings(player, R.id.playdialog_size03, R.id.playdialog_time02, R.id.playdialog_speed04);
		// Size button 3 stores 18 and speed button 4 stores 1.3.
		assertEquals(18, PrefUtil.get_PLAY_TEXT_SIZE(player));
		assertEquals(1.3f, PrefUtil.get_PLAY_SPEED_LISTEN(player), 0);
		ListView text = pageList(player);
		// The 18 is in sp, so the TextView's pixel size is 18 times scaledDensity.
		assertEquals(18 * player.getResources().getDisplayMetrics().scaledDensity,
				((TextView) App.row(text, 0).findViewById(R.id.item_textview)).getTextSize(), 0.01);
		assertEquals(View.VISIBLE, player.findViewById(R.id.play_time_counter_tv).getVisibility());

		player.findViewById(R.id.play_playorpause).performClick();
		// Time button 2 starts a counter reading 09 or 10 minutes.
		assertTrue(App.text(player, R.id.play_time_counter_tv).matches("(09|10):\\d\\d"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals("定时停止", ShadowToast.getTextOfLatestToast());
		assertFalse(mediaPlayer(player).isPlaying());
		assertEquals(R.drawable.ic_play_normal, playIcon(player));
		// After the stop, the stored stop time is reset to -1.
		assertEquals(-1, PrefUtil.get_PLAY_STOP_TIME(player));
		// the same time can be set again
		settings(player, R.id.playdialog_time02);
		// Picking the same time again restarts the counter.
		assertEquals(View.VISIBLE, player.findViewById(R.id.play_time_counter_tv).getVisibility());
	}

	/**
	 * With 3000 ms of audio, the end arrives quickly. Play style 0 stops there, and style 1 moves
	 * to the word page and then the next unit.
	 */
	@Test
	public void endOfAudioFollowsThePlayStyleAndUnitsChange() throws IOException {
		BooksPlayerCommonActivityNew player = openPlayer(3000);
		// style 0: stop at the end
		player.findViewById(R.id.play_playorpause).performClick();
		App.waitFor(() -> playIcon(player) == R.drawable.ic_play_normal);
		assertEquals("第 1 课", App.text(player, R.id.topbar_text));

		// style 1: the word page, then the next unit
		settings(player, R.id.playdialog_playstyle02);
		// Style 1 is now stored, so playing runs on past the end of the text page.
		player.findViewById(R.id.play_playorpause).performClick();
		androidx.viewpager.widget.ViewPager pager = player.findViewById(R.id.play_viewpager);
		App.waitFor(() -> pager.getCurrentItem() == 1);
		App.waitFor(() -> "第 2 课".equals(App.text(player, R.id.topbar_text)));
		// The next unit opens on its text page.
		assertEquals(0, pager.getCurrentItem());
		player.findViewById(R.id.play_playorpause).performClick();

		// the previous unit from the word page loads into the text page
		player.findViewById(R.id.play_books_topmenu_tv02).performClick();
		// Tab 2 is the word page.
		App.waitFor(() -> pager.getCurrentItem() == 1);
		player.findViewById(R.id.play_pre).performClick();
		// The previous unit opens on its text page even when asked from the word page.
		App.waitFor(() -> pager.getCurrentItem() == 0 && "第 1 课".equals(App.text(player, R.id.topbar_text)));
		App.waitFor(() -> pageList(player).getCount() == 5);
		assertEquals("Hello!", ((TextView) App.row(pageList(player), 1).findViewById(R.id.item_textview)).getText().toString());

		player.findViewById(R.id.play_next).performClick();
		App.waitFor(() -> "第 2 课".equals(App.text(player, R.id.topbar_text)));
		player.findViewById(R.id.play_next).performClick();
		// Unit 2 was never downloaded, so the next button only shows this toast.
		assertEquals("下一课的资源还未下载", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A favourite appears in the collect tab, reopens its lesson, and is removed when collect is
	 * tapped again.
	 */
	@Test
	public void collectedUnitsAreListedByStage() throws IOException {
		BooksPlayerCommonActivityNew player = openPlayer();
		player.findViewById(R.id.play_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		player.finish();
		HomeGroupActivity home = App.backHome();
		home.findViewById(R.id.main_group_bottombar_layout02).performClick();
		ListView collected = home.findViewById(R.id.collect_listview);
		App.waitFor(() -> collected.getAdapter().getCount() == 1);
		assertEquals("第 1 课", ((TextView) App.row(collected, 0).findViewById(R.id.item_textview)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.collect_nodata).getVisibility());

		shadowOf(collected).performItemClick(0);
		BooksPlayerCommonActivityNew again = App.next(home);
		App.waitFor(() -> pageList(again).getCount() == 5);
		assertEquals("第 1 课", App.text(again, R.id.topbar_text));
		again.findViewById(R.id.play_collect).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		again.finish();
		App.backHome();
		// Returning home reloads the collect list, which is then empty and shows the no-data view.
		App.waitFor(() -> collected.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.collect_nodata).getVisibility());
	}

	@Test
	public void lineTimesAreReadAsMinutesSecondsAndHundredths() throws IOException {
		BooksPlayerCommonActivityNew player = openPlayer();
		// 200 ms early, as the player marks lines
		assertEquals(62300, player.timeToMsec("01:02.50"));
		// The 200 ms is taken off even at zero, so the result can be negative.
		assertEquals(-200, player.timeToMsec("00:00.00"));
	}
}
