package com.renvonor.zeroenglish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ServiceStandIn;

import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Starts the app from its launcher intent and drives it as a user would. */
public final class App {
	private App() {
	}

	/** The content server's address, set before the start as the pref and URL_IP_OTHER. */
	public static final String CONTENT = "http://127.0.0.1";
	private static ServiceStandIn server;
	/** The folder the stand-in serves files from. */
	public static File content;
	public static ActivityController<HomeGroupActivity> home;

	/** The stand-in server, started once for the whole run. */
	public static ServiceStandIn server() {
		// Built once per run; its folder and accounts carry over between tests.
		if (server == null) {
			try {
				content = Files.createTempDirectory("content").toFile();
				server = new ServiceStandIn(content).start();
			} catch (IOException e) {
				// A setup failure fails the calling test.
				throw new AssertionError(e);
			}
		}
		return server;
	}

	/** Makes the file, and its folder, the given length: the app checks downloads by size. */
	static File sized(File file, long length) throws IOException {
		file.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// Extends with zero bytes or truncates; below the zip's own length the central
			// directory would be cut off.
			f.setLength(length);
		}
		return file;
	}

	/** A zip on the content server with the given entries (name, text or bytes), made to the size in the app's table. */
	static void serveZip(String path, int size, Object... entries) throws IOException {
		File zip = new File(content, path);
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Entries go in pairs, a name then a String (written as UTF-8) or a byte[]; an odd
			// count throws.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				Object data = entries[i + 1];
				out.write(data instanceof byte[] ? (byte[]) data : ((String) data).getBytes(StandardCharsets.UTF_8));
			}
		}
		sized(zip, size);
	}

	/** A small real PNG picture, as the content's tip pictures are. */
	static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 200 by 120 all-black RGB image.
		ImageIO.write(new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	public static ActivityController<HomeGroupActivity> launch() {
		server();
		// The app keeps one LoadDataManager with the first context; each test has a new one.
		ReflectionHelpers.setStaticField(LoadDataManager.class, "Instance", null);
		// Both the saved pref and the constant point at the local server before the activity
		// starts.
		PrefUtil.save_URL_IP_USE(RuntimeEnvironment.getApplication(), CONTENT);
		Constant.URL_IP_OTHER = CONTENT;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.renvonor.zeroenglish", HomeGroupActivity.class.getName());
		// setup() runs create, start and resume; home is replaced on each launch.
		home = Robolectric.buildActivity(HomeGroupActivity.class, intent).setup();
		return home;
	}

	/** Opens the activity that from started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Consumes the started intent, so one start can be opened only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Back on the home screen after another screen closed. */
	public static HomeGroupActivity backHome() {
		// Pausing and resuming lets the home screen refresh after the other screen finished.
		home.pause().resume();
		idle();
		return home.get();
	}

	/** Launches, accepts the privacy prompt and waits for the tabs. */
	public static HomeGroupActivity start() {
		HomeGroupActivity activity = launch().get();
		// Assumes the privacy prompt is the latest dialog.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> activity.findViewById(R.id.base_start_layout).getVisibility() == View.GONE);
		return activity;
	}

	public static AlertDialog dialog() {
		// The latest dialog shown, which may already be dismissed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void clickDialog(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and lets worker threads go on until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// the app's clock goes with the worker threads' real time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				// Real sleep so worker threads get time to reply.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever became due as the condition turned true.
		idle();
	}

	/** The texts of the visible text views under view, in order. */
	public static void texts(View view, List<String> out) {
		// A hidden view hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static HomeGroupActivity mineTab() {
		HomeGroupActivity home = App.home.get();
		home.findViewById(R.id.main_group_bottombar_layout04).performClick();
		App.idle();
		return home;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String dialogMessage() {
		return ((TextView) App.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	public static Activity openLogin() {
		HomeGroupActivity home = mineTab();
		home.findViewById(R.id.more_personal_notlogin).performClick();
		return App.next(home);
	}

	public static void login(String phone, String password) {
		Activity login = openLogin();
		type(login, R.id.register_edit_username, phone);
		type(login, R.id.register_edit_password, password);
		login.findViewById(R.id.register_tv_commit).performClick();
		App.waitFor(login::isFinishing);
		App.backHome();
	}

	/** The view of a list's row, scrolled into sight. */
	public static View row(AbsListView list, int position) {
		// Scrolls only when rows exist and the position is off screen.
		if (list.getChildCount() > 0 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())) {
			list.setSelection(position);
		}
		App.waitFor(() -> position >= list.getFirstVisiblePosition()
				&& list.getChildCount() > position - list.getFirstVisiblePosition());
		// Children are indexed from the first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
