/*
 * Runs a voice-recording flow. showRecordingDialog may first show an explanation dialog on Android
 * 6.0 and later while a preference flag is set. showRecordingShenqing then either requests
 * RECORD_AUDIO or, when it is already granted or on older versions, calls showDialog. showDialog
 * starts an animation and an AudioRecoderUtils recording to the given path, and the stop button
 * ends it and hands the dialog to the subclass's positiveDo. Recordings stopped before one second
 * are stretched by delaying the stop through recordHandler.
 */
package com.renvonor.englishyinbiao.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvonor.englishyinbiao.book.AudioRecoderUtils;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.PrefUtil;

/**
 * 录音对话框
 */
public abstract class RecordDialog {

    PopupWindow changeCollectPw;
    /**
     * Output path handed to AudioRecoderUtils each time a recording starts.
     */
    String pathRecord;
    private Context mContext;
    private Dialog dialog;
    private AudioRecoderUtils recordUtils;
    /**
     * startTime, endTime and sleepTime measure how long the current recording ran and how much
     * longer to wait before stopping it.
     */
    private long startTime;
    private long endTime;
    private long sleepTime;
    /**
     * Message 100 performs the same stop as the button's immediate path: stop recording, close the
     * dialog, then call positiveDo. The handler is tied to the looper of the thread that creates
     * this object.
     */
    private Handler recordHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (recordUtils != null) {
                    recordUtils.stopRecord();
                }
                dialog.cancel();
                positiveDo(dialog);
            }
        }
    };

    public RecordDialog(Context context,String path) {
        this.mContext = context;
        this.pathRecord = path;
    }

    /**
     * 点击 录音  按钮   显示    录音进度 对话框
     */
    public void showRecordingDialog() {
        // The explanation appears only on 6.0+ while the flag is true. Confirming clears the flag
        // so it is not shown again, while cancelling does nothing and leaves the flag set, so it
        // shows again next time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PrefUtil.get_IS_SHOW_YINSI_RECORD(mContext)){
            BuilderDialog builderDialog = new BuilderDialog(mContext) {
                @Override
                public void positiveDo(Dialog dialog) {
                    PrefUtil.save_IS_SHOW_YINSI_RECORD(mContext,false);
                    dialog.cancel();
                    showRecordingShenqing();
                }
            };
            builderDialog.setiCancelListener(new BuilderDialog.CancelListener() {
                @Override
                public void doCancel() {
                }
            });
            builderDialog.show("提示", mContext.getResources().getString(R.string.record_shenqing_tip), "去授权", "取消", false);
        }else{
            showRecordingShenqing();
        }
    }

    /**
     * 发送  录音   动态   申请
     */
    public void showRecordingShenqing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isHave = CommonUtil.isHavePermission(mContext,Manifest.permission.RECORD_AUDIO);
            if (!isHave) {
                //无权限  向用户申请
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.RECORD_AUDIO},11);
            } else {
                // 有权限  直接开始录音
                showDialog();
            }
        } else {
            // 6.0以下  直接录音
            showDialog();
        }
    }

    /**
     * Each call builds a new Dialog and AudioRecoderUtils, replacing the ones held in the fields.
     */
    private void showDialog() {
        dialog = new Dialog(mContext, R.style.commondialog);
        LayoutInflater f = dialog.getLayoutInflater();
        View iView = f.inflate(R.layout.dialog_recording, null);
        final Button stopBtn = (Button) iView.findViewById(R.id.dialog_recording_stop_btn);
        stopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endTime = System.currentTimeMillis();
                long recordTime = endTime - startTime;
                // 录音时间不得小于1秒钟
                if (recordTime < 1000) {
                    // The stop is delayed until about 100 ms past the one-second mark, e.g. a
                    // press at 400 ms gives sleepTime 600 + 100 = 700, so the recording ends near
                    // 1100 ms.
                    sleepTime = (1000 - recordTime) + 100;
                    stopBtn.setText("正在停止录音.....");
                    // The button is disabled while waiting, so one stop message is scheduled.
                    stopBtn.setEnabled(false);
                    recordHandler.sendEmptyMessageDelayed(100, sleepTime);
                }else{
                    // stopRecord runs before positiveDo, so the recorder has been told to stop
                    // before the subclass gets the dialog.
                    if (recordUtils != null) {
                        recordUtils.stopRecord();
                    }
                    dialog.cancel();
                    positiveDo(dialog);
                }
            }

        });
        dialog.setContentView(iView);
        dialog.setCancelable(false);
        dialog.show();
        ImageView rotatImageView = (ImageView) iView.findViewById(R.id.recording_rotate_imageview);
        // The image's background is assumed to be an AnimationDrawable; any other background type
        // throws ClassCastException here.
        AnimationDrawable rotatingAnimationDrawable = (AnimationDrawable) rotatImageView.getBackground();
        rotatingAnimationDrawable.start();
        recordUtils = new AudioRecoderUtils(pathRecord);
        recordUtils.startRecord();
        // startTime is taken after startRecord returns, so the measured length counts from when
        // recording has started.
        startTime = System.currentTimeMillis();
    }

    public abstract void positiveDo(Dialog dialog);



    public void negativeDo() {
        cancel();
    }

    /**
     * Valid only after showDialog has created the dialog; before that the field is null.
     */
    public void cancel() {
        dialog.cancel();
    }

    /**
     * Applies night or day colors and backgrounds to whichever standard dialog views exist in
     * iView, skipping any that the layout lacks.
     */
    private void setNightStyle(View iView) {
        View contentView = iView.findViewById(R.id.dialog_content_layout);
        View bottomLayout = iView.findViewById(R.id.commondialog_bottom_layout);
        TextView commondialogTip = (TextView) iView.findViewById(R.id.commondialog_tipmsg);
        Button commondialogOk = (Button) iView.findViewById(R.id.commondialog_ok);
        Button commondialogCancel = (Button) iView.findViewById(R.id.commondialog_cancel);
        ImageView rowLine = (ImageView) iView.findViewById(R.id.commondialog_row_line);
        if (night()) {
            if (contentView != null) {
                contentView.setBackgroundResource(R.drawable.board_red_darkgrey_shape);
            }
            if (commondialogTip != null) {
                commondialogTip.setTextColor(mContext.getResources().getColor(R.color.dark_select_text_color));
            }
            if (bottomLayout != null) {
                bottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.btn_press_night));
            }
            if (commondialogOk != null) {
                commondialogOk.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if (commondialogCancel != null) {
                commondialogCancel.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if (rowLine != null) {
                rowLine.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            }
        } else {

            if (contentView != null) {
                contentView.setBackgroundResource(R.drawable.board_red_white_shape);
            }
            if (commondialogTip != null) {
                commondialogTip.setTextColor(mContext.getResources().getColor(R.color.common_txt_color));
            }
            if (bottomLayout != null) {
                bottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_bar_bg_color));
            }
            if (commondialogOk != null) {
                commondialogOk.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if (commondialogCancel != null) {
                commondialogCancel.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if (rowLine != null) {
                rowLine.setBackgroundColor(mContext.getResources().getColor(R.color.line_grey_color));
            }
        }
    }

    /**
     * Night mode is read from preferences on every call, so the current setting is always used.
     */
    public boolean night() {
        return PrefUtil.get_IS_NIGHT(mContext);
    }

}
