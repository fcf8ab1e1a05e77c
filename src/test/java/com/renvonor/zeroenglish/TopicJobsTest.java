/*
 * Robolectric tests that drive the home screen's topic grid with clicks and dialog buttons, then
 * check row texts, stored files, toasts and the points held by the shared ServiceStandIn account.
 * Each test first serves its videos with serveVideo, then starts the app and opens one topic with
 * openTopic. It then works on that topic's unit rows through row and download. download resets the
 * toast record before clicking, so its wait can only end on a success toast raised by this click.
 */
package com.renvonor.zeroenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.renvonor.englishyinbiao.book.VideoPlayerActivity;
import com.renvonor.zeroenglish.book.UnitVideoActivity;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import stubs.ServiceStandIn;

/** The topic tab: topics, their video lists, downloads and playback. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
	/** GroupVideoClassView's sizes of topic 1 (衣) and of the first video of topic 3 (住). */
	private static final int[] CLOTHES = { 25889968, 15494838, 13018995, 22917929 };
	/**
	 * The same server instance that App hands out, so accounts seeded here are the ones the app
	 * logs into and spends points from.
	 */
	private final ServiceStandIn server = App.server();

	/**
	 * Puts a file of the given byte count under the topic's term folder; the checks only compare
	 * that count with the stored file's length.
	 */
	private static void serveVideo(int topic, int unit, int size) throws IOException {
		App.sized(new File(App.content, "a_renvonor_zero/zhuanti/video_word/term" + topic + "/unit" + unit + ".mp4"), size);
	}

	/**
	 * Path where the app keeps a downloaded unit: the video-diary prefix, then topic and unit,
	 * e.g. topic 0, unit 3 gives the prefix followed by "0_3".
	 */
	private static File stored(int topic, int unit) {
		return new File(Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_DIARY_WORD + topic + "_" + unit);
	}

	private static View child(AbsListView list, int position) {
		return App.row(list, position);
	}

	/**
	 * Goes through the bottom bar's third tab to the topic grid, where the grid position is the
	 * topic number used by serveVideo and stored, so 0 is 衣.
	 */
	private static UnitVideoActivity openTopic(int topic) {
		HomeGroupActivity home = App.home.get();
		home.findViewById(R.id.main_group_bottombar_layout03).performClick();
		App.idle();
		child(home.findViewById(R.id.main_grid_view), topic).performClick();
		return App.next(home);
	}

	/** The list's row of a unit (the list has a header first). */
	private static View row(UnitVideoActivity videos, int unit) {
		return child(videos.findViewById(R.id.unit_listview), unit + 1);
	}

	/**
	 * Clicks the unit's row, confirms the dialog and waits until the latest toast reads 下载成功.
	 */
	private static void download(UnitVideoActivity videos, int unit) {
		// Without this reset, the success toast of an earlier download would end the wait at once.
		ShadowToast.reset();
		row(videos, unit).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		App.idle();
	}

	@Test
	public void topicsAndTheirUnitLists() {
		HomeGroupActivity home = App.start();
		home.findViewById(R.id.main_group_bottombar_layout03).performClick();
		AbsListView topics = home.findViewById(R.id.main_grid_view);
		String[] names = { "衣", "食", "住", "行", "学" };
		for (int i = 0; i < names.length; i++) {
			View cell = child(topics, i);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.item_unit_video_title)).getText().toString());
			// Topic images are consecutive drawables, so topic i is expected to use
			// ic_video_class0 + i.
			assertEquals(R.drawable.ic_video_class0 + i, shadowOf(((ImageView) cell.findViewById(R.id.item_unit_video_pic))
					.getDrawable()).getCreatedFromResId());
		}
		// The time cell of 食 shows 10, the same unit count its list title reports below as 10 小节.
		assertEquals("10", ((TextView) child(topics, 1).findViewById(R.id.item_unit_video_time)).getText().toString());

		UnitVideoActivity videos = openTopic(1);
		// 11 rows: the header plus 10 units.
		assertEquals(11, ((AbsListView) videos.findViewById(R.id.unit_listview)).getAdapter().getCount());
		View first = row(videos, 0);
		assertEquals("食·第 1 节", ((TextView) first.findViewById(R.id.item_unit_textview)).getText().toString());
		assertEquals("01:05", ((TextView) first.findViewById(R.id.item_unit_play_pic_time)).getText().toString());
		// The expected size text comes from the activity's own formatter, so the check does not
		// depend on its number format.
		assertEquals(videos.formatFileSize(28351817), ((TextView) first.findViewById(R.id.item_unit_size)).getText().toString());
		assertEquals(R.drawable.ic_video_shi01, shadowOf(first.findViewById(R.id.item_unit_play_pic).getBackground())
				.getCreatedFromResId());
		assertEquals("10 小节", App.text(videos, R.id.unit_video_title_tv_num));
	}

	@Test
	public void downloadTrialPointsAndPlay() throws IOException {
		// Serves units 0 to 3 of topic 0, with the sizes in CLOTHES.
		for (int unit = 0; unit < 4; unit++) {
			serveVideo(0, unit, CLOTHES[unit]);
		}
		App.start();
		UnitVideoActivity videos = openTopic(0);
		// logged out: the first unit is free, and the trial allows two downloads in all
		download(videos, 0);
		download(videos, 1);
		assertEquals(CLOTHES[1], stored(0, 1).length());
		// A third download while logged out does not give a success toast; confirming leads to the
		// payment screen, whose tip names the 20 points a video costs.
		row(videos, 2).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		WXPayEntryActivity pay = App.next(videos);
		assertEquals(videos.getString(R.string.points_top_tip_video) + "20积分", App.text(pay, R.id.recharge_tip_tv));

		// a downloaded video plays
		row(videos, 0).performClick();
		VideoPlayerActivity player = App.next(videos);
		StyledPlayerView view = player.findViewById(R.id.player_view);
		// The player and its media item may be set after the activity starts, so the test waits
		// for both before reading them.
		App.waitFor(() -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);
		// The item's path is the stored file, so unit 0 plays from its local copy.
		assertEquals(stored(0, 0).getPath(), view.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());
		player.finish();

		// logged in with points: 20 points a video, paid once
		server.addAccount("13800000031", CommonUtil.getMD5Pwd("secret31"), 50, "13800000031");
		// The list is closed and reopened after login, so the rows are built again for the
		// logged-in account with 50 points.
		videos.finish();
		App.login("13800000031", "secret31");
		videos = openTopic(0);
		assertEquals("20积分", ((TextView) row(videos, 3).findViewById(R.id.item_unit_textview_price)).getText().toString());
		download(videos, 3);
		assertEquals(CLOTHES[3], stored(0, 3).length());
		// 50 - 20 = 30; the charge may reach the server after the success toast, hence the wait.
		App.waitFor(() -> server.points("13800000031") == 30);

		// a long press downloads it again, free
		try (RandomAccessFile f = new RandomAccessFile(stored(0, 3), "rw")) {
			f.write('x');
		}
		ShadowToast.reset();
		row(videos, 3).performLongClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		try (RandomAccessFile f = new RandomAccessFile(stored(0, 3), "r")) {
			// 0 rather than 'x' shows that the long press rewrote the copy from the served file.
			assertEquals(0, f.read());
		}
		// Still 30, so the repeat download cost no points.
		assertEquals(30, (int) server.points("13800000031"));
	}

	@Test
	public void downloadAllAndDeleteTheTopicsFiles() throws IOException {
		// Sizes of the nine units of topic 2 (住).
		int[] home = { 31388825, 26925797, 27635835, 17697391, 21221772, 15936718, 17403533, 20311871, 24880356 };
		for (int unit = 0; unit < home.length; unit++) {
			serveVideo(2, unit, home[unit]);
		}
		server.addAccount("13800000032", CommonUtil.getMD5Pwd("secret32"), 200, "13800000032");
		App.start();
		App.login("13800000032", "secret32");
		UnitVideoActivity videos = openTopic(2);
		View all = videos.findViewById(R.id.unit_download_all);
		// Waits until the download-all button shows before clicking it.
		App.waitFor(() -> all.getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		all.performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		for (int unit = 0; unit < home.length; unit++) {
			assertEquals(home[unit], stored(2, unit).length());
		}
		// eight videos at 20 points, the first one free
		App.waitFor(() -> server.points("13800000032") == 40);

		// The top bar's right icon starts deleting the topic's files; two confirmations come
		// before the 删除成功 toast.
		videos.findViewById(R.id.topbar_right_iv).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		for (int unit = 0; unit < home.length; unit++) {
			assertFalse(stored(2, unit).exists());
		}
		// The download-all button stays visible after the files are deleted.
		assertTrue(all.getVisibility() == View.VISIBLE);
	}
}
