package com.renvonor.zeroenglish;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app from its launcher intent and drives it as a user would. */
public final class App {
	private App() {
	}

	public static ActivityController<HomeGroupActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.renvonor.zeroenglish", HomeGroupActivity.class.getName());
		return Robolectric.buildActivity(HomeGroupActivity.class, intent).setup();
	}

	/** Launches, accepts the privacy prompt and waits for the tabs. */
	public static HomeGroupActivity start() {
		HomeGroupActivity activity = launch().get();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> activity.findViewById(R.id.base_start_layout).getVisibility() == View.GONE);
		return activity;
	}

	public static AlertDialog dialog() {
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
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** The texts of the visible text views under view, in order. */
	public static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
