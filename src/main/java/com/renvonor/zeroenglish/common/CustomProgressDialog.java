/*
 * Builds a centered, cancelable loading dialog from the dialog_progress layout and the
 * commondialog style, starts the background animation of loadingImageView on each window focus
 * change, and fills its message and time labels.
 */
package com.renvonor.zeroenglish.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.zeroenglish.R;

public class CustomProgressDialog extends Dialog {
	private Context context = null;
	/**
	 * One shared static instance; each createDialog call replaces it. The setters below change
	 * this dialog and return the shared one.
	 */
	private static CustomProgressDialog customProgressDialog = null;

	/**
	 * Only this constructor stores the context; the themed constructor that createDialog uses
	 * leaves context null.
	 */
	public CustomProgressDialog(Context context) {
		super(context);

		this.context = context;
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Must be called before any setter, because it sets the content view that they look up.
	 */
	public static CustomProgressDialog createDialog(Context context) {

		customProgressDialog = new CustomProgressDialog(context,
				R.style.commondialog);
		customProgressDialog.setContentView(R.layout.dialog_progress);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		customProgressDialog.setCancelable(true);

		return customProgressDialog;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This guard checks the static field, not this dialog, so it passes after any createDialog
		// call; the lookup then needs the layout's image, and the cast throws ClassCastException
		// if that background is not an AnimationDrawable.
		if (customProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) this
				.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * The title argument is ignored, and the method only returns the shared instance.
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * 
	 * [设置内容]
	 * 
	 * 
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}
	// begin 设置时间
	
	/**
	 * 
	 * [设置内容]
	 * 
	 * 
	 */
	public CustomProgressDialog setMessage(String strMessage,String timeTotal) {
		TextView tvMsg = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		// Each label is set on its own, so with a layout that lacks the time view the message is
		// still set.
		TextView tvMsgTime = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg_time);

		if (tvMsgTime != null) {
			tvMsgTime.setText(timeTotal);
		}

		return customProgressDialog;
	}
	// end
}
