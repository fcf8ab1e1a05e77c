/*
 * The base for the app's AlertDialogs. Each show method builds a non-cancelable dialog through the
 * private builder, and the subclass supplies positiveDo for the confirm button. A positive tap
 * runs positiveDo and then dismisses the dialog. A negative button exists only when negative text
 * is given; it dismisses the dialog first and then calls the optional CancelListener. Callers
 * create an anonymous subclass for each dialog, as LoginActivity and CheckVersionManager do.
 */
package com.renvonor.zeroenglish.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.zeroenglish.R;

/**
 * 通用对话框：确定按钮调用 positiveDo，取消按钮关闭对话框并通知 CancelListener。
 * 按下确定后对话框总会关闭，子类的 positiveDo 可以只做自己的事。
 */
public abstract class BuilderDialog {
	private Context mContext;
	private CancelListener iCancelListener;

	public interface CancelListener {
		void doCancel();
	}

	public BuilderDialog(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Called from the click listener before dismiss. The dialog is passed in so an implementation
	 * can read its views.
	 */
	public abstract void positiveDo(Dialog dialog);

	public void setiCancelListener(CancelListener iCancelListener) {
		this.iCancelListener = iCancelListener;
	}

	/**
	 * isWarn 为 true 时（退出登录、删除等）确定按钮显示为红色。
	 */
	public void show(String title, String msg, String positiveText, String negativeText, boolean isWarn) {
		// show() must come before getButton, because AlertDialog creates its buttons only when it
		// is shown. Before that, getButton returns null.
		AlertDialog dialog = builder(title, msg, positiveText, negativeText).show();
		if (isWarn) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setTextColor(mContext.getResources().getColor(R.color.common_red_color));
		}
	}

	/** 只有一个按钮的提示 */
	public void showTipDialog(String msg, String btnText) {
		builder(null, msg, btnText, null).show();
	}

	public void showWarnDialog(String msg, String btnText) {
		builder("提示", msg, btnText, null).show();
	}

	/** 首次启动的隐私政策提示：同意继续，不同意退出 */
	public void showXieyiDialog() {
		// This dialog has both buttons, so tapping the refusal button reaches the CancelListener,
		// and that is how a caller reacts to "不同意".
		builder(mContext.getString(R.string.xieyi_dialog_title), mContext.getString(R.string.xieyi_dialog_tip),
				"同意", "不同意").show();
	}

	public void showExitDialog() {
		builder("提示", "确定要退出吗？", "退出", "取消").show();
	}

	public void showKetangBangDialog(String btnText) {
		builder(mContext.getString(R.string.ketangbang_title), mContext.getString(R.string.ketangbang_tip),
				btnText, null).show();
	}

	/** 忘记密码时联系客服 */
	public void showForgetDialog(String tip01, String tip02) {
		builder("联系客服", tip01 + "\n" + tip02, "我知道了", null).show();
	}

	/** 舌位图说明 */
	public void showTipSheweituImageDialog() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.ic_sheweitu);
		imageView.setAdjustViewBounds(true);
		layout.addView(imageView);
		TextView textView = new TextView(mContext);
		textView.setText(R.string.sheweitu_tip);
		layout.addView(textView);
		// The title and button still come from builder. The message is null, so the custom
		// vertical layout of image and text fills the body.
		builder("舌位图说明", null, "我知道了", null).setView(layout).show();
	}

	private AlertDialog.Builder builder(String title, String msg, String positiveText, String negativeText) {
		// setCancelable(false) makes the back key and outside taps do nothing. The dialog closes
		// only through its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						positiveDo((Dialog) dialog);
						dialog.dismiss();
					}
				});
		// When negativeText is null, the second button is left out. This gives the single-button
		// tip and warning dialogs.
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (iCancelListener != null) {
						iCancelListener.doCancel();
					}
				}
			});
		}
		return builder;
	}
}
