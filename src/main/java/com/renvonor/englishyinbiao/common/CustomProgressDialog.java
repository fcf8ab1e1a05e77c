/*
 * Builds a centered, cancelable loading dialog from a fixed layout whose image background is an
 * animation, started when the window focus changes. createDialog stores each new instance in a
 * shared static field, and the setters return that static instance rather than this, so chained
 * calls reach the most recently created dialog. The message setters look up text views by id and
 * skip any the layout lacks.
 */
package com.renvonor.englishyinbiao.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.zeroenglish.R;

/**
 * 自定义加载对话框
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Overwritten by every createDialog call; onWindowFocusChanged does nothing while it is still
	 * null.
	 */
	private static CustomProgressDialog customProgressDialog = null;

	private Context context = null;

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 返回dialog对象
	 * 
	 * @param context
	 * @return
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
		if(customProgressDialog == null) {
			return ;
		}
		// The view's background must be an AnimationDrawable or the cast throws; start is called
		// on every focus change, gained or lost.
		ImageView imageView = (ImageView) this.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	/**
	 * 设置标题
	 * 
	 * @param strTitle
	 * @return
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * 设置提示内容
	 * 
	 * @param strMessage
	 * @return
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}

	 /**
	  * Sets the main message and a second text line; each view is updated only if the layout
	  * contains it.
	  */
	 public CustomProgressDialog setMessage(String strMessage,String datastr) {
		TextView tvMsg = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg);
		
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		TextView tvMsg_time = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg_time);
		
		if (tvMsg_time != null) {
			tvMsg_time.setText(datastr);
		}
		return customProgressDialog;
	}	

}
