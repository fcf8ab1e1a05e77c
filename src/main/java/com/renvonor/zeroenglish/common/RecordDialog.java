/*
 * Records audio to a given file path behind a small modal dialog with a stop button, then hands
 * control to the subclass's positiveDo. showRecordingDialog may first show a one-time privacy
 * notice; showRecordingShenqing then checks the microphone permission on API 23 and later before
 * showDialog starts the recorder. A stop that comes less than one second after the start is
 * postponed through recordHandler, and both stop paths end by stopping the recorder, cancelling
 * the dialog and calling positiveDo.
 */
package com.renvonor.zeroenglish.common;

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

import androidx.core.app.ActivityCompat;

import com.renvonor.zeroenglish.R;
import com.renvonor.englishyinbiao.book.AudioRecoderUtils;

import java.util.Calendar;

public abstract class RecordDialog {
    private Context mContext ;
    private Dialog dialog;
    private AudioRecoderUtils recordUtils;
    String pathRecord;

    /**
     * startTime is taken right after recording starts; the stop button compares it with endTime to
     * enforce a minimum length.
     */
    private long startTime;
    private long endTime;
    private long sleepTime;

    public RecordDialog(Context mContext, String pathRecord) {
        this.mContext = mContext;
        this.pathRecord = pathRecord;
    }

    public void showRecordingDialog(){
        // While the privacy-notice flag is set, the user must confirm the notice before the
        // permission step; cancelling the notice does nothing further.
        if(PrefUtil.get_IS_SHOW_YINSI_RECORD(mContext)){
            BuilderDialog builderDialog = new BuilderDialog(mContext) {
                @Override
                public void positiveDo(Dialog alertDialog) {
                    alertDialog.cancel();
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


    public void showRecordingShenqing(){
        if (Build.VERSION.SDK_INT >= 23) {

            boolean recordPermission = CommonUtil.isHavePermission(mContext, Manifest.permission.RECORD_AUDIO);

            if(!recordPermission){
                // The cast requires the context to be an Activity; when permission is missing it
                // is requested with code 11 and no recording starts in this call.
                ActivityCompat.requestPermissions((Activity)mContext,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        11);
            }else{
                showDialog();
            }
        }else{
            showDialog();
        }
    }

    public void negativeDo(){
        cancel();
    }
    /**
     * Only valid after showDialog has created the dialog.
     */
    public void cancel(){
        dialog.cancel();
    }
    /**
     * Created with the object, so it is tied to the looper of the constructing thread, where its
     * delayed stop later runs.
     */
    private Handler recordHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 100 is the delayed stop queued by the stop button.
            if(msg.what==100){
                if(recordUtils!=null){
                    recordUtils.stopRecord();
                }
                dialog.cancel();
                positiveDo(dialog);



            }

        }
    };

    private void showDialog(){


        // Clearing the flag here means the privacy notice appears before the first recording only.
        if(PrefUtil.get_IS_SHOW_YINSI_RECORD(mContext)){
            //录音隐私提示
            PrefUtil.save_IS_SHOW_YINSI_RECORD(mContext,false);
        }
        dialog = new Dialog(mContext, R.style.commondialog);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_recording, null);
        Button btn_ok = (Button) view.findViewById(R.id.dialog_recording_stop_btn);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endTime = System.currentTimeMillis();

                long timeUser = endTime-startTime;
                if(timeUser<1000){
                    // Pads a short recording to just over one second: a stop after 300 ms waits
                    // 1000 - 300 + 100 = 800 ms before stopping.
                    sleepTime = 1000-timeUser+100;
                    btn_ok.setText("正在停止录音.....");
                    // Disabled so a second tap cannot queue another stop while the delay runs.
                    btn_ok.setEnabled(false);
                    recordHandler.sendEmptyMessageDelayed(100,sleepTime);
                }else{
                    if(recordUtils!=null){
                        recordUtils.stopRecord();
                    }
                    dialog.cancel();
                    positiveDo(dialog);


                }
            }
        });

        dialog.setContentView(view);
        // Not cancelable, so the recording ends only through the stop button.
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(0.0f);
        dialog.show();

        ImageView imageView = (ImageView)view.findViewById(R.id.recording_rotate_imageview);
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
        animationDrawable.start();


        recordUtils = new AudioRecoderUtils(pathRecord);
        recordUtils.startRecord();



        startTime = System.currentTimeMillis();
    }

    public boolean night(){
        boolean isNight = PrefUtil.get_IS_NIGHT(mContext);
        return isNight;
    }
    public boolean isNightTime(){
        boolean isNightTime = false;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // True from 21:00 through 07:59; hour 8 returns false.
        if(hour>=21||hour<=7){
            isNightTime = true;
        }
        return isNightTime;
    }

    /**
     * Called with the already-cancelled dialog after recording has stopped.
     */
    public abstract void positiveDo(Dialog alertDialog);
}
