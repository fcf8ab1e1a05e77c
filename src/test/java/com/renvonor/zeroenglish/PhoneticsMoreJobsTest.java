/*
 * Exercises the phonetics menu's other screens: basics explanations, sound-pair zips with their
 * detail pages and practice, lesson videos with subtitles, and the British-versus-American word
 * packs. Tests reach a screen through openMenu or a tab link, then use App.next to get the
 * activity just started. Downloads are served through the content server at the sizes the screens
 * expect and are confirmed by stored file length. Paid bulk downloads run against an account whose
 * balance must end at zero. Private players are read through ReflectionHelpers to check which file
 * each tap handed them.
 */
package com.renvonor.zeroenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.renvonor.englishyinbiao.book.UnitVideoActivity;
import com.renvonor.englishyinbiao.book.VideoPlayerActivity;
import com.renvonor.englishyinbiao.duibi.UnitDuibiActivity;
import com.renvonor.englishyinbiao.duibi.YinbiaoDuibiDetailActivity;
import com.renvonor.englishyinbiao.exam.ExamExplainUnitActivity;
import com.renvonor.englishyinbiao.explain.ExplainTabActivity;
import com.renvonor.englishyinbiao.mei_ying.MeiYingDuibiActivity;
import com.renvonor.englishyinbiao.mei_ying.MeiYingPlayerActivity;
import com.renvonor.englishyinbiao.more.SheweituTipActivity;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.stream.Stream;

/** The phonetics menu: basics, sound pairs, videos, British vs American. */
@RunWith(RobolectricTestRunner.class)
public class PhoneticsMoreJobsTest {
	/**
	 * Calls App.server() before any test starts the app. The returned server is not kept, because
	 * only one test needs it and that test calls it again.
	 */
	@Before
	public void anyAudioPlays() {
		App.server();
		// Every media source gets a 2000 ms length, so the players can start on empty audio
		// entries.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Opens the phonetics tab's menu entry. */
	private static <T extends Activity> T menu(int position) {
		App.start();
		return openMenu(position);
	}

	/**
	 * Menu positions used here: 0 basics, 2 sound pairs, 3 videos.
	 */
	private static <T extends Activity> T openMenu(int position) {
		HomeGroupActivity home = App.home.get();
		home.findViewById(R.id.main_group_bottombar_layout_yinbiao).performClick();
		AbsListView menu = home.findViewById(R.id.main_grid_view_top_menu);
		// Waits for the menu's four entries to be laid out, since getChildAt returns null before
		// that.
		App.waitFor(() -> menu.getChildCount() == 4);
		menu.getChildAt(position).performClick();
		return App.next(home);
	}

	private static View child(AbsListView list, int position) {
		return App.row(list, position);
	}

	private static void download(View item) {
		// Clears earlier toasts so a previous "下载成功" cannot end the wait.
		ShadowToast.reset();
		item.performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		App.idle();
	}

	/**
	 * Number of pages of an explanation screen, read once its pager has an adapter.
	 */
	private static int pages(ExplainTabActivity explain) {
		ViewPager pager = explain.findViewById(R.id.play_viewpager);
		App.waitFor(() -> pager.getAdapter() != null);
		return pager.getAdapter().getCount();
	}

	/**
	 * Unit 1 opens a two-page explanation, while unit 3 starts the tongue-position screen instead.
	 */
	@Test
	public void basicsPages() {
		ExamExplainUnitActivity basics = menu(0);
		AbsListView list = basics.findViewById(R.id.unit_listview);
		assertEquals(5, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		ExplainTabActivity explain = App.next(basics);
		assertEquals(2, pages(explain));
		LinearLayout tabs = explain.findViewById(R.id.explain_tab_topmenu_layout);
		assertEquals("例子", ((TextView) tabs.getChildAt(1)).getText().toString());
		WebView page = (WebView) ((ViewPager) explain.findViewById(R.id.play_viewpager)).getChildAt(0);
		// The page is filled with loadDataWithBaseURL, so its HTML is read from the shadow instead
		// of a URL.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>元音：发音时气流不受阻碍"));
		assertTrue(html.contains("font-size:17px"));

		shadowOf(list).performItemClick(3);
		// getNextStartedActivity reads the started intent without running the activity.
		assertEquals(SheweituTipActivity.class.getName(), shadowOf(basics).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Name and content pairs for a pair zip of symbols 01 and 06. The 01 tip holds two parts split
	 * by a blank line: the tip, then the technique text. The test file holds blocks of two options
	 * and the index of the right one, so "see/sit/0" and "sit/seat/0" both expect the first
	 * option.
	 */
	private static final String[] PAIR = { "01.mp3", "", "__01.txt", "嘴角向两边咧开。\n\n发长音。", "06.mp3", "", "__06.txt", "短促。",
			"单词/__word.txt", "see\nsit", "单词/see.mp3", "", "短句/__word.txt", "ee_see it_i#看它\nsee you#再见", "测试/__word.txt",
			"see\nsit\n0\n\nsit\nseat\n0\n", "测试/listen0.mp3", "" };

	/**
	 * Follows one pair from download through its detail pages, practice, settings and delete-all.
	 */
	@Test
	public void soundPairs() throws IOException {
		// the left symbol's tip picture, as real content has it
		App.serveZip("csliyu_en_yinbiao_new02/duibi/01_06.zip", 684622,
				Stream.concat(Arrays.stream(PAIR), Stream.of("01.png", App.png())).toArray());
		// Entry 2 of the menu is the sound-pair grid.
		UnitDuibiActivity pairs = menu(2);
		AbsListView grid = pairs.findViewById(R.id.unit_duibi_gridview);
		TextView left = child(grid, 0).findViewById(R.id.item_unit_textview_left);
		// Grey marks a pair that is not downloaded.
		assertEquals(pairs.getResources().getColor(R.color.about_grey), left.getCurrentTextColor());
		download(child(grid, 0));
		assertEquals(684622, new File(Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + "01_06.zip").length());

		child(grid, 0).performClick();
		YinbiaoDuibiDetailActivity detail = App.next(pairs);
		App.waitFor(() -> ((TextView) detail.findViewById(R.id.view_yinbiao_detail_yin_tip_tv)).getText().length() > 0);
		// The title joins the two symbols of codes 01 and 06.
		assertEquals("iː对比ɪ", App.text(detail, R.id.topbar_text));
		// the screen's own player has nothing to play: no play button or seek bar, the set button stays
		assertFalse(detail.findViewById(R.id.play_playorpause).isShown() || detail.findViewById(R.id.play_books_seekbar).isShown());
		// Only the set button is shown, and it opens the shared settings dialog used later.
		assertTrue(detail.findViewById(R.id.play_set).isShown());
		// Only the part of the tip before the blank line is shown here.
		assertEquals("嘴角向两边咧开。", App.text(detail, R.id.view_yinbiao_detail_yin_tip_tv).trim());
		detail.findViewById(R.id.view_yinbiao_detail_yin_jiqiao_tipbtn).performClick();
		// The technique button shows the part after the blank line.
		assertEquals("发长音。", App.dialogMessage().trim());
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);

		AbsListView words = detail.findViewById(R.id.view_yinbiao_detail_word_list);
		// Two rows, for the two lines "see" and "sit".
		App.waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() == 2);
		detail.findViewById(R.id.play_books_topmenu_tv04).performClick();
		LinearLayout practice = detail.findViewById(R.id.activity_practice_content_layout);
		// Two questions, one per block in 测试/__word.txt.
		App.waitFor(() -> practice != null && practice.getChildCount() == 2);
		((RadioButton) practice.getChildAt(0).findViewById(R.id.item_practice_rb01)).setChecked(true);
		((RadioButton) practice.getChildAt(1).findViewById(R.id.item_practice_rb02)).setChecked(true);
		// The first answer picks option 1, which is index 0, the right one. The second picks
		// option 2 where index 0 is right, so it is marked wrong.
		assertEquals(R.drawable.ic_answer_right, shadowOf(((ImageView) practice.getChildAt(0)
				.findViewById(R.id.item_practice_answer_result_imageview)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_answer_wrong, shadowOf(((ImageView) practice.getChildAt(1)
				.findViewById(R.id.item_practice_answer_result_imageview)).getDrawable()).getCreatedFromResId());

		// a phrase line without the "_" marks is listed too
		AbsListView phrases = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "mViewDuibiDuanyu"), "wordListView");
		// Both sentence lines are listed, including "see you#再见", which has no "_" marks.
		App.waitFor(() -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 2);
		phrases.getAdapter().getView(1, null, phrases);
		// after a swipe to the first page, the last tapped tab opens again
		ViewPager pager = detail.findViewById(R.id.play_viewpager);
		// Tab 4 maps to page index 3.
		pager.setCurrentItem(0);
		detail.findViewById(R.id.play_books_topmenu_tv04).performClick();
		// Tapping the practice tab again after the swipe moves the pager back to page 3.
		assertEquals(3, pager.getCurrentItem());

		// the settings dialog opens whatever play style the book player stored
		PrefUtil.save_PLAY_STYLE(detail, 3);
		// Play style 3 has been stored by the book player, and the dialog must still open with it.
		detail.findViewById(R.id.play_set).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((RadioButton) settings.findViewById(R.id.playdialog_size04)).setChecked(true);
		settings.findViewById(R.id.playdialog_ok).performClick();
		// The fourth size button stores FONT_SIZE_TOO_BIG.
		assertEquals(Constant.FONT_SIZE_TOO_BIG, PrefUtil.get_PLAY_TEXT_SIZE(detail));

		// delete all
		detail.finish();
		// The top-right bin deletes every stored pair after two confirmations.
		pairs.findViewById(R.id.topbar_right_iv).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + "01_06.zip").exists());
	}

	/**
	 * Lesson videos: the list, download, playback with subtitles, re-download and delete-all.
	 */
	@Test
	public void phoneticsVideos() throws IOException {
		// Puts unit 0 of the British video term 0 on the server at the size the list shows.
		App.sized(new File(App.content, "csliyu_en_yinbiao_new02/video_ying/term0/unit0.mp4"), 3553923);
		UnitVideoActivity videos = menu(3);
		AbsListView list = videos.findViewById(R.id.unit_listview);
		App.waitFor(() -> list.getChildCount() > 2);
		// 45 rows. Row 0 is not a lesson, since row 1 is "第 1 课".
		assertEquals(45, list.getAdapter().getCount());
		View first = list.getChildAt(1);
		assertEquals("第 1 课", ((TextView) first.findViewById(R.id.item_unit_textview)).getText().toString());
		assertEquals(videos.formatFileSize(3553923), ((TextView) first.findViewById(R.id.item_unit_size)).getText().toString());
		// The price label is empty, so the first lesson is not charged.
		assertEquals("", ((TextView) first.findViewById(R.id.item_unit_textview_price)).getText().toString());
		download(first);
		// The stored name joins the term and unit, 0 and unit0.
		File stored = new File(Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING + "0unit0");
		assertEquals(3553923, stored.length());

		child(list, 1).performClick();
		VideoPlayerActivity player = App.next(videos);
		StyledPlayerView view = player.findViewById(R.id.player_view);
		App.waitFor(() -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);
		MediaItem item = view.getPlayer().getCurrentMediaItem();
		// The player plays the stored file itself.
		assertEquals(stored.getPath(), item.localConfiguration.uri.getPath());
		// Subtitles come from an srt asset picked by the term and unit.
		assertEquals("file:///android_asset/srt/unit_video_ying_srt00_00.srt",
				item.localConfiguration.subtitleConfigurations.get(0).uri.toString());
		TextView subtitles = player.findViewById(R.id.play_srt_show_or_close);
		assertEquals("字幕开", subtitles.getText().toString());
		subtitles.performClick();
		assertEquals("字幕关", subtitles.getText().toString());
		// Turning subtitles off is stored in preferences as false.
		assertFalse(PrefUtil.get_IS_SHOW_SRT_GOOGLE_PLAY(player));
		player.finish();

		// a long press downloads it again; the bin deletes all
		try (RandomAccessFile f = new RandomAccessFile(stored, "rw")) {
			// Overwrites the first byte. The served file starts with a zero byte, so reading 0
			// back below shows the file was replaced.
			f.write('x');
		}
		ShadowToast.reset();
		child(list, 1).performLongClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		try (RandomAccessFile f = new RandomAccessFile(stored, "r")) {
			assertEquals(0, f.read());
		}
		// The bin deletes the stored video after two confirmations.
		videos.findViewById(R.id.topbar_right_iv).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> !stored.exists());
	}

	/**
	 * The first explanation opens a two-page tab screen. Pack 0, once downloaded, plays its words
	 * from the unpacked folder.
	 */
	@Test
	public void britishVersusAmerican() throws IOException {
		// Pack 0 holds two audio entries, and the player lists one row for each.
		App.serveZip("csliyu_en_yinbiao_new02/mei_ying_qubie/words0.zip", 313369, "tomato.mp3", "", "water_E.mp3", "");
		HomeGroupActivity home = App.start();
		home.findViewById(R.id.main_group_bottombar_layout_yinbiao).performClick();
		App.idle();
		home.findViewById(R.id.main_mei_ying_tv).performClick();
		MeiYingDuibiActivity compare = App.next(home);
		AbsListView explanations = compare.findViewById(R.id.mei_ying_gridview01);
		// The first explanation is the vowel differences page.
		child(explanations, 0).performClick();
		ExplainTabActivity page = App.next(compare);
		assertEquals(2, pages(page));
		assertEquals("元音的区别", App.text(page, R.id.topbar_text));

		AbsListView packs = compare.findViewById(R.id.mei_ying_gridview02);
		download(child(packs, 0));
		child(packs, 0).performClick();
		MeiYingPlayerActivity player = App.next(compare);
		AbsListView british = player.findViewById(R.id.group_exam_listview02);
		App.waitFor(() -> british.getChildCount() == 2);
		TextView tomato = british.getChildAt(0).findViewById(R.id.item_group_gridview_tv);
		assertEquals("tomato", tomato.getText().toString());
		tomato.performClick();
		Object handler = ReflectionHelpers.getField(player, "mPlayerHandler");
		// The tapped word's audio is taken from the unpacked words0 folder, named after the word.
		assertTrue(((String) ReflectionHelpers.callInstanceMethod(handler, "getCurrentPath")).endsWith("words0/tomato.mp3"));
		british.getChildAt(1).findViewById(R.id.item_group_gridview_tv).performClick();
		// The second row plays water_E.mp3, so the row is tied to the file name with its suffix.
		assertTrue(((String) ReflectionHelpers.callInstanceMethod(handler, "getCurrentPath")).endsWith("words0/water_E.mp3"));
	}

	/**
	 * Download-all for the sound pairs, charged to an account, then a long-press re-download that
	 * costs nothing.
	 */
	@Test
	public void soundPairsDownloadAllAndAgain() throws IOException {
		// 250 points, the exact price of all pairs, so the balance ends at zero.
		App.server().addAccount("13800000041", CommonUtil.getMD5Pwd("secret41"), 250, "13800000041");
		App.start();
		App.login("13800000041", "secret41");
		UnitDuibiActivity pairs = openMenu(2);
		// The pair codes and their sizes come from the grid's intent. Each zip is served at the
		// size the grid expects.
		String[] codes = pairs.getIntent().getStringArrayExtra(Constant.EXTRA_DUIBI_LIST_DATA);
		int[] sizes = pairs.getIntent().getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY);
		for (int i = 0; i < codes.length; i++) {
			App.serveZip("csliyu_en_yinbiao_new02/duibi/" + codes[i] + ".zip", sizes[i], PAIR);
		}
		View all = pairs.findViewById(R.id.unit_download_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		ShadowToast.reset();
		all.performClick();
		// The prompt shows the total price for every pair not yet stored.
		assertTrue(App.dialogMessage().contains("下载共需要 250 积分"));
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		App.waitFor(() -> App.server().points("13800000041") == 0);
		for (int i = 0; i < codes.length; i++) {
			assertEquals(sizes[i], new File(Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + codes[i] + ".zip").length());
		}
		// The download-all button hides once every pair is stored.
		assertEquals(View.GONE, all.getVisibility());

		// a long press downloads a pair again, paid once so free
		ShadowToast.reset();
		// The long press asks twice, and both confirmations are needed.
		child(pairs.findViewById(R.id.unit_duibi_gridview), 0).performLongClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sizes[0], new File(Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + codes[0] + ".zip").length());
		// A pair paid for once downloads again without a charge, so the balance stays at zero.
		assertEquals(0, (int) App.server().points("13800000041"));
	}
}
