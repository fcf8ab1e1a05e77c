/*
 * Robolectric tests that drive the mine tab's account jobs end to end through App: log in,
 * register, reset a password, log out, delete an account, settle points at start, check for
 * updates, recharge, share and print a spend reply. Each test creates accounts on the one local
 * server that the whole run shares, launches the home screen, clicks views and types into fields.
 * App.waitFor lets the app's worker threads answer before the test checks dialogs, toasts, prefs
 * or server balances. Because server state lasts for the whole run, each test uses its own phone
 * number, and tests that raise the version set it back to 5 in finally.
 */
package com.renvonor.zeroenglish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvonor.englishyinbiao.explain.ExplainTabActivity;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.more.AboutUsActivity;
import com.renvonor.zeroenglish.more.ChangjianQuestionActivity;
import com.renvonor.zeroenglish.net.MyHttpClient;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.ServiceStandIn;

/** The account jobs of the mine tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The same server object for every test in the run, so accounts added earlier remain.
	 */
	private final ServiceStandIn server = App.server();

	private static String md5(String password) {
		// Accounts are stored with the app's own MD5 of the password, so a login with the plain
		// password matches.
		return CommonUtil.getMD5Pwd(password);
	}

	private static int verifyIcon() {
		// Reads which drawable resource the verify icon was last set from; the home screen must
		// already be launched.
		return shadowOf(((ImageView) App.home.get().findViewById(R.id.iv_verify_phone)).getDrawable())
				.getCreatedFromResId();
	}

	/** Answers the captcha that the screen shows and asks for the SMS code. */
	private static void getSmsCode(Activity activity, String phone) {
		// The captcha is loaded asynchronously, so the wait lasts until it reads like "3 + 4 = ?".
		App.waitFor(() -> App.text(activity, R.id.verify_tv_value).endsWith("= ?"));
		String[] q = App.text(activity, R.id.verify_tv_value).split(" ");
		App.type(activity, R.id.register_edit_username, phone);
		// Split on spaces, "3 + 4 = ?" gives q[0] = "3" and q[2] = "4", so the answer typed is 7.
		App.type(activity, R.id.verify_et_verify_result, "" + (Integer.parseInt(q[0]) + Integer.parseInt(q[2])));
		activity.findViewById(R.id.verify_tv_getcode).performClick();
		App.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Gets the SMS code, types it with the password, agrees to the terms and submits. */
	private void submitWithSmsCode(Activity activity, String phone, String password) {
		getSmsCode(activity, phone);
		// The code is the one the server issued to this phone.
		App.type(activity, R.id.verify_et_code, server.smsCode(phone));
		App.type(activity, R.id.register_edit_password, password);
		((CheckBox) activity.findViewById(R.id.login_register_checkbox)).setChecked(true);
		activity.findViewById(R.id.register_tv_commit).performClick();
		// A successful submit finishes the screen; a failure would leave it open and time out the
		// wait.
		App.waitFor(activity::isFinishing);
	}

	@Test
	public void login() {
		// The arguments are phone, hashed password, points and bound phone; a null bound phone
		// leads to the not-verified icon elsewhere in this class.
		server.addAccount("13800000001", md5("secret1"), 30, "13800000001");
		App.start();
		Activity login = App.openLogin();
		login.findViewById(R.id.register_tv_commit).performClick();
		// The empty form is rejected locally, so the dialog is present without waiting.
		assertEquals("手机号未填写！", App.dialogMessage());

		App.type(login, R.id.register_edit_username, "13800000001");
		App.type(login, R.id.register_edit_password, "wrong1");
		login.findViewById(R.id.register_tv_commit).performClick();
		// The wrong password is reported only after the server replies, hence the wait.
		App.waitFor(() -> App.dialogMessage().equals("密码错误！"));

		App.type(login, R.id.register_edit_password, "secret1");
		login.findViewById(R.id.register_tv_commit).performClick();
		App.waitFor(login::isFinishing);
		HomeGroupActivity home = App.backHome();
		// the saved phone and password stay in the app's private files
		assertTrue(new File(home.getFilesDir(), "qqloyuefu/temp.txt").exists());
		assertEquals("13800000001", App.text(home, R.id.more_personal_username_tv));
		// The points label puts two spaces between the word and the number.
		assertEquals("积分  30", App.text(home, R.id.more_personal_point_tv));
		assertEquals(R.drawable.ic_already_verify, verifyIcon());
	}

	@Test
	public void registerWithCaptchaAndSmsCode() {
		App.start();
		Activity login = App.openLogin();
		login.findViewById(R.id.login_tv_to_register).performClick();
		Activity register = App.next(login);

		App.waitFor(() -> App.text(register, R.id.verify_tv_value).endsWith("= ?"));
		App.type(register, R.id.register_edit_username, "13800000002");
		// The answer "1" is expected to be wrong; the error dialog is dismissed before the real
		// submit reuses the screen.
		App.type(register, R.id.verify_et_verify_result, "1");
		register.findViewById(R.id.verify_tv_getcode).performClick();
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& App.dialogMessage().equals("题目回答错误，请重新作答！"));
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);

		submitWithSmsCode(register, "13800000002", "secret2");
		assertEquals("13800000002", App.text(App.backHome(), R.id.more_personal_username_tv));

		register.findViewById(R.id.login_register_yinsi).performClick();
		// The privacy link opens ExplainTabActivity, whose first page is a WebView loaded with the
		// policy text.
		ExplainTabActivity privacy = App.next(register);
		ViewPager pages = privacy.findViewById(R.id.play_viewpager);
		App.waitFor(() -> pages.getChildCount() > 0);
		assertEquals("隐私政策", App.text(privacy, R.id.topbar_text));
		assertTrue(shadowOf((WebView) pages.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("录音文件只保存在本机"));
		register.findViewById(R.id.login_register_xieyi).performClick();
		// The terms link passes the raw resource to show through explain_raw_id.
		assertEquals(R.raw.yonghu_xieyi, shadowOf(register).getNextStartedActivity().getIntExtra("explain_raw_id", 0));
	}

	@Test
	public void forgottenPassword() {
		server.addAccount("13800000003", md5("old123"), 5, "13800000003");
		App.start();
		Activity login = App.openLogin();
		login.findViewById(R.id.login_tv_forget).performClick();
		Activity forget = App.next(login);

		forget.findViewById(R.id.register_tv_contract_kefu).performClick();
		// The contact dialog text begins with the forget_dialog_tip01 string.
		assertTrue(App.dialogMessage().startsWith(RuntimeEnvironment.getApplication().getString(R.string.forget_dialog_tip01)));
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);

		submitWithSmsCode(forget, "13800000003", "new123");
		HomeGroupActivity home = App.backHome();
		assertEquals("13800000003", App.text(home, R.id.more_personal_username_tv));
		assertEquals("积分  5", App.text(home, R.id.more_personal_point_tv));

		home.findViewById(R.id.more_exit_v).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Logging in with the new password after logout shows the reset took effect on the server.
		App.login("13800000003", "new123");
		assertEquals("13800000003", PrefUtil.getUsername(home));
	}

	@Test
	public void logoutDestroyAndTheVerifiedMark() {
		server.addAccount("13800000004", md5("secret4"), 0, null);
		server.addAccount("13800000005", md5("secret5"), 0, "13800000005");
		HomeGroupActivity home = App.start();
		App.login("13800000004", "secret4");
		// This account has no bound phone, so it shows as not verified.
		assertEquals(R.drawable.ic_not_verify, verifyIcon());
		home.findViewById(R.id.more_exit_v).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.more_personal_notlogin).getVisibility());

		App.login("13800000005", "secret5");
		assertEquals(R.drawable.ic_already_verify, verifyIcon());
		home.findViewById(R.id.more_destory_zhanghao_tv).performClick();
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Deleting needs two confirmations, each clicked in turn.
		App.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.more_personal_notlogin).getVisibility());

		Activity login = App.openLogin();
		App.type(login, R.id.register_edit_username, "13800000005");
		App.type(login, R.id.register_edit_password, "secret5");
		login.findViewById(R.id.register_tv_commit).performClick();
		// A deleted account is refused at login, and the check on the next screen also refuses to
		// register its number again.
		assertEquals("该账号已注销，不能再登录。", App.dialogMessage());
		login.findViewById(R.id.login_tv_to_register).performClick();
		Activity register = App.next(login);
		App.type(register, R.id.register_edit_username, "13800000005");
		register.findViewById(R.id.register_tv_commit).performClick();
		assertEquals("已注销用户不支持重新注册。请使用其他手机号码注册。", App.dialogMessage());
	}

	@Test
	public void startWithTheServer() {
		server.addAccount("13800000006", md5("secret6"), 50, "13800000006");
		App.start();
		// Saved credentials make the next launch log in by itself; the wait lasts until the
		// server's 50 points appear.
		CommonUtil.saveUserInfoToFile("13800000006", md5("secret6"));
		App.launch();
		App.waitFor(() -> PrefUtil.getPoints(App.home.get()) == 50);
		assertEquals("13800000006", PrefUtil.getUsername(App.home.get()));

		// A failed spend of 10 recorded locally is settled on the next launch: 50 - 10 = 40 on
		// both sides, and the counter goes back to 0.
		PrefUtil.savePOINT_SPEND_FAILED(App.home.get(), 10);
		App.launch();
		App.waitFor(() -> PrefUtil.getPoints(App.home.get()) == 40);
		assertEquals(40, (int) server.points("13800000006"));
		assertEquals(0, PrefUtil.getPOINT_SPEND_FAILED(App.home.get()));

		server.setVersion(6, "修复了播放问题");
		try {
			// Resetting makes the wait see only the update dialog, not the privacy prompt from the
			// launch before.
			ShadowAlertDialog.reset();
			App.launch();
			App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("修复了播放问题", App.dialogMessage());
		} finally {
			// Restored so later tests see no pending update.
			server.setVersion(5, "");
		}
	}

	@Test
	public void rechargeIsPaidOnlyByWeChatsResult() {
		server.addAccount("13800000007", md5("secret7"), 0, "13800000007");
		HomeGroupActivity home = App.start();
		App.login("13800000007", "secret7");
		home.findViewById(R.id.more_personal_chongzhi).performClick();
		WXPayEntryActivity pay = App.next(home);
		ListView prices = pay.findViewById(R.id.recharge_listview);
		// The price list loads asynchronously; the test expects three rows.
		App.waitFor(() -> prices.getAdapter().getCount() == 3);
		assertEquals("6 元 = 60 积分", prices.getAdapter().getItem(0));

		WeChatShadow.requests.clear();
		// Tapping the first row places a real order on the server and sends a PayReq.
		shadowOf(prices).performItemClick(0);
		App.waitFor(() -> !WeChatShadow.requests.isEmpty());
		PayReq req = (PayReq) WeChatShadow.requests.get(0);
		assertTrue(req.prepayId.startsWith("wx"));
		// The request was recorded but the send reported failure, so the toast appears and no
		// points are added yet.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals(0, (int) server.points("13800000007"));

		PayResp resp = new PayResp();
		// Error code 0 is success; calling onResp directly plays the part of WeChat's reply.
		resp.errCode = 0;
		pay.onResp(resp);
		App.waitFor(() -> App.text(pay, R.id.recharge_points_tv).equals("当前积分：60"));
		// Points are added only after the pay result, 0 before and 60 after, on the server and on
		// screen.
		assertEquals(60, (int) server.points("13800000007"));
	}

	@Test
	public void checkForUpdate() throws Exception {
		HomeGroupActivity home = App.start();
		App.mineTab().findViewById(R.id.more_checkupdate).performClick();
		// At version 5 the check reports that the app is up to date.
		App.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		try {
			// each version's APK is its own file: the next update does not resume into the earlier one;
			// the same version again offers the APK already downloaded
			for (int version : new int[] { 6, 7, 7 }) {
				byte[] apk = new byte[version == 6 ? 3000 : 7000];
				// Filling each file with its version byte lets the byte comparison tell the
				// versions apart.
				Arrays.fill(apk, (byte) version);
				// Overwrites the file that the server offers for download.
				Files.write(new File(App.content, "zeroenglish.apk").toPath(), apk);
				server.setVersion(version, "新增音标视频" + version);
				ShadowAlertDialog.reset();
				home.findViewById(R.id.more_checkupdate).performClick();
				App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				assertEquals("新增音标视频" + version, App.dialogMessage());
				App.clickDialog(DialogInterface.BUTTON_POSITIVE);
				if (version == 6) { // the install permission is asked about once
					App.waitFor(() -> App.dialogMessage().equals(home.getString(R.string.install_ask_tip_tuijian)));
					App.clickDialog(DialogInterface.BUTTON_POSITIVE);
				}
				App.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
				Intent install = shadowOf(home).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, install.getAction());
				// The install intent points through the app's file provider at a file in the
				// package storage.
				assertEquals("com.renvonor.zeroenglish.provider", install.getData().getAuthority());
				assertEquals("application/vnd.android.package-archive", install.getType());
				File offered = new File(CommonUtil.getPackageStorePath(home), install.getData().getLastPathSegment());
				// The offered file must match the served bytes exactly: no resume into the earlier
				// file and no stale reuse.
				assertArrayEquals(apk, Files.readAllBytes(offered.toPath()));
			}
		} finally {
			server.setVersion(5, "");
		}
	}

	@Test
	public void shareToWeChat() {
		HomeGroupActivity home = App.start();
		WeChatShadow.requests.clear();
		App.mineTab().findViewById(R.id.more_share_friend).performClick();
		home.findViewById(R.id.more_share_weixin).performClick();
		// The first request goes to the timeline and the second to a chat, with the share page URL
		// and a non-empty thumbnail.
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) WeChatShadow.requests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals("http://app-share.example/share_page/index_en_zero.html",
				((WXWebpageObject) timeline.message.mediaObject).webpageUrl);
		assertTrue(timeline.message.thumbData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WeChatShadow.requests.get(1)).scene);
	}

	@Test
	public void aboutQuestionsAndTheKetangbangDialog() {
		server.addAccount("13800000008", md5("secret8"), 20, "13800000008");
		HomeGroupActivity home = App.start();
		App.mineTab().findViewById(R.id.more_aboutus).performClick();
		assertNotNull(App.<AboutUsActivity>next(home));
		home.findViewById(R.id.more_advice).performClick();
		assertNotNull(App.<ChangjianQuestionActivity>next(home));
		// The other-apps entry is hidden while no user is logged in.
		assertEquals(View.GONE, home.findViewById(R.id.more_mysoft).getVisibility());

		App.login("13800000008", "secret8");
		// Relaunches after login and waits for the start layout to hide before the entry is
		// clicked.
		App.launch();
		App.waitFor(() -> App.home.get().findViewById(R.id.base_start_layout).getVisibility() == View.GONE);
		App.mineTab().findViewById(R.id.more_mysoft).performClick();
		assertTrue(App.dialogMessage().contains("课堂帮"));
	}

	@Test
	public void myHttpClientPrintsTheReplyToASpend() throws Exception {
		server.addAccount("13900000001", md5("123456"), 80, null);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output as UTF-8 to read what MyHttpClient.main prints; the finally
		// block restores it.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			MyHttpClient.main(new String[0]);
			App.waitFor(() -> printed.toString().contains("rspcode"));
		} finally {
			System.setOut(out);
		}
		// The printed reply must match exactly, and the server balance must no longer be 80.
		assertEquals("{\"rspcode\":0,\"rspmsg\":\"成功\",\"integarl\":30}", printed.toString("UTF-8").trim());
		assertNotEquals(80, (int) server.points("13900000001"));
	}
}
