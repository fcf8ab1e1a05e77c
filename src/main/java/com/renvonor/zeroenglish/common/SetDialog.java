/*
 * Shows a modal playback-settings dialog for text size, font, play style, sleep timer and playback
 * speed. showPopupWindow inflates the layout, themes it for night or day from preferences, and
 * checks the radio button matching each stored setting. The OK handler reads each radio group's
 * checked button back into preferences, cancels the dialog and tells the optional
 * SetDialogListener whether the chosen play style loops. Cancel only closes the dialog and calls
 * doSetCancel. The play-style section can be hidden through the two-argument constructor, and the
 * speed section is hidden below API 23.
 */
package com.renvonor.zeroenglish.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvonor.zeroenglish.R;

public class SetDialog {
    private Activity mContext;

    //外部传入界面是否不同显示设置项
    private boolean isShowPlayStyleSet =true;

    /**
     * Assigned only inside the OK handler from the checked play style: the first style gives false
     * and the other four give true.
     */
    private boolean isLoop;
    /**
     * Optional; both callbacks are skipped when it is null.
     */
    private SetDialogListener iSetOkListener;


    /**
     * With this constructor the play-style section stays visible.
     */
    public SetDialog(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Passing false hides the play-style section; its stored value is still pre-checked, so OK
     * saves it again unchanged.
     */
    public SetDialog(Activity mContext, boolean isShowPlayStyleSet) {
        this.mContext = mContext;
        this.isShowPlayStyleSet = isShowPlayStyleSet;
    }

    public SetDialogListener getSetDialogListener() {
        return iSetOkListener;
    }

    public void setSetDialogListener(SetDialogListener setDialogListener) {
        this.iSetOkListener = setDialogListener;
    }


    /**功能描述:点击小设置按钮时出现弹出框*/
    public void showPopupWindow() {
        LayoutInflater inflater = mContext.getLayoutInflater();
        // A new view and dialog are created on every call, so each show starts from the stored
        // preferences.
        final View dialogView = inflater.inflate(R.layout.dialog_playset_word, null);

        // The content view is attached only at the end, after every button has its listener and
        // every group its checked button.
        final Dialog dialog = new Dialog(mContext, R.style.commondialog);



        final Button okButton = (Button) dialogView
                .findViewById(R.id.playdialog_ok);
        final Button cancelButton = (Button) dialogView
                .findViewById(R.id.playdialog_cancel);
        final View contentLayout = dialogView.findViewById(R.id.dialog_content_layout);
        View bottomLayout = dialogView.findViewById(R.id.playdialog_bottom);
        ImageView rowLineIv = (ImageView) dialogView.findViewById(R.id.playdialog_row_line);

        // Each themed view is null-checked, so a layout lacking one of them still gets the rest of
        // the theme.
        if(PrefUtil.get_IS_NIGHT(mContext)){
            if(contentLayout!=null){
                contentLayout.setBackgroundResource(R.drawable.board_red_darkgrey_shape);
            }
            if(bottomLayout!=null){
                bottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.btn_press_night));
            }
            if(okButton!=null){
                okButton.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if(cancelButton!=null){
                cancelButton.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if(rowLineIv!=null) {
                rowLineIv.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            }
        }else{
            if(contentLayout!=null){
                contentLayout.setBackgroundResource(R.drawable.board_red_white_shape);
            }
            if(bottomLayout!=null){
                bottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_bar_bg_color));
            }
            if(okButton!=null){
                okButton.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if(cancelButton!=null){
                cancelButton.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if(rowLineIv!=null) {
                rowLineIv.setBackgroundColor(mContext.getResources().getColor(R.color.line_grey_color));
            }
        }

        //初始化字体选择
        int fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
        RadioButton rbFontSize = null;
        // A stored size matching none of the three constants falls through to the fourth button.
        if(fontSize == Constant.FONT_SIZE_SMALL){
            rbFontSize = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_size01);
        }else if(fontSize == Constant.FONT_SIZE_MIDDLE){
            rbFontSize = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_size02);
        }else if(fontSize == Constant.FONT_SIZE_LARGE){
            rbFontSize = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_size03);
        }else{
            rbFontSize = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_size04);
        }
        rbFontSize.setChecked(true);

        int fontStyle = PrefUtil.get_PLAY_TEXT_FONT_STYLE(mContext);
        RadioButton rbFontStyle = null;
        // Font style 0 or 1 picks the first or second button; any other value picks the third.
        if(fontStyle==0){
            rbFontStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_font01);
        }else if(fontStyle==1){
            rbFontStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_font02);
        }else{
            rbFontStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_font03);
        }
        rbFontStyle.setChecked(true);

        //循环播放
        int playStyle = PrefUtil.get_PLAY_STYLE(mContext);//0单一播放
        RadioButton rbFontPlayStyle = null;
        if(playStyle == Constant.PLAY_STYLE_01_NORMAL){
            rbFontPlayStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_playstyle01);
        }else if(playStyle == Constant.PLAY_STYLE_02_LIAN){
            rbFontPlayStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_playstyle02);
        }else if(playStyle == Constant.PLAY_STYLE_03_LIAN_ONLY_BOOK){
            rbFontPlayStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_playstyle03);
        }else if(playStyle == Constant.PLAY_STYLE_04_XUNHUAN){
            rbFontPlayStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_playstyle04);
        }else if(playStyle == Constant.PLAY_STYLE_05_XUNHUAN_ONLY_BOOK){
            rbFontPlayStyle = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_playstyle05);
        }
        rbFontPlayStyle.setChecked(true);
        // Hiding happens after the button is checked, so the hidden group still holds the stored
        // style when OK reads it.
        if(!isShowPlayStyleSet){
            dialogView.findViewById(R.id.playdialog_playstyle_title_tv).setVisibility(View.GONE);
            dialogView.findViewById(R.id.playdialog_rg_play_style).setVisibility(View.GONE);
        }

        //定时停止播放
        int playStopTime = PrefUtil.get_PLAY_STOP_TIME(mContext);
        RadioButton rbFontPlayStopTime = null;
        // Each stop time matches one of five constants; any other value pre-selects the fifth
        // button, the same as PLAY_TIME_05.
        if(playStopTime == Constant.PLAY_TIME_01){
            rbFontPlayStopTime = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_time01);
        }else if(playStopTime == Constant.PLAY_TIME_02){
            rbFontPlayStopTime = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_time02);
        }else if(playStopTime == Constant.PLAY_TIME_03){
            rbFontPlayStopTime = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_time03);
        }else if(playStopTime == Constant.PLAY_TIME_04){
            rbFontPlayStopTime = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_time04);
        }else if(playStopTime == Constant.PLAY_TIME_05){
            rbFontPlayStopTime = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_time05);
        }else{
            rbFontPlayStopTime = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_time05);
        }
        rbFontPlayStopTime.setChecked(true);


        //SDK 23以下隐藏播放速度设置
        if(Build.VERSION.SDK_INT<23){
            dialogView.findViewById(R.id.playdialog_speed_title_tv).setVisibility(View.GONE);
            dialogView.findViewById(R.id.playdialog_speed_layout).setVisibility(View.GONE);
        }

        //播放速度
        float playSpeed = PrefUtil.get_PLAY_SPEED_LISTEN(mContext);
        RadioButton rbFontPlaySpeed = null;
        // The stored speed is a float compared exactly with each constant; an unmatched value
        // pre-selects the third button.
        if(playSpeed == Constant.PLAY_SPEED01){
            rbFontPlaySpeed = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_speed01);
        }else if(playSpeed == Constant.PLAY_SPEED02){
            rbFontPlaySpeed = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_speed02);
        }else if(playSpeed == Constant.PLAY_SPEED03){
            rbFontPlaySpeed = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_speed03);
        }else if(playSpeed == Constant.PLAY_SPEED04){
            rbFontPlaySpeed = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_speed04);
        }else{
            rbFontPlaySpeed = (RadioButton) dialogView
                    .findViewById(R.id.playdialog_speed03);
        }
        rbFontPlaySpeed.setChecked(true);


        /** 确定 */
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each group is read by its checked button id; an id matching no case, such as -1
                // when nothing is checked, leaves that preference untouched.
                RadioGroup rgFont = (RadioGroup) dialogView.findViewById(R.id.playdialog_rg_font);
                int fontId = rgFont.getCheckedRadioButtonId();
                switch (fontId){
                    case R.id.playdialog_font01:
                        // Font style is saved as 0, 1 or 2, the same values used to pre-check its
                        // buttons, so an unchanged dialog writes back what it read.
                        PrefUtil.save_PLAY_TEXT_FONT_STYLE(mContext, 0);
                        break;
                    case R.id.playdialog_font02:
                        PrefUtil.save_PLAY_TEXT_FONT_STYLE(mContext,1);
                        break;
                    case R.id.playdialog_font03:
                        PrefUtil.save_PLAY_TEXT_FONT_STYLE(mContext,2);
                        break;
                }

                RadioGroup rgSize = (RadioGroup) dialogView.findViewById(R.id.playdialog_rg_size);
                int sizeId = rgSize.getCheckedRadioButtonId();
                switch (sizeId){
                    case R.id.playdialog_size01 :
                        // Text size is saved as the button position, 0 to 3.
                        PrefUtil.save_PLAY_TEXT_SIZE(mContext,0);
                        break;
                    case R.id.playdialog_size02 :
                        PrefUtil.save_PLAY_TEXT_SIZE(mContext,1);
                        break;
                    case R.id.playdialog_size03 :
                        PrefUtil.save_PLAY_TEXT_SIZE(mContext,2);
                        break;
                    case R.id.playdialog_size04 :
                        PrefUtil.save_PLAY_TEXT_SIZE(mContext,3);
                        break;
                }
                RadioGroup rgPlayStyle = (RadioGroup) dialogView.findViewById(R.id.playdialog_rg_play_style);
                int playstyleId = rgPlayStyle.getCheckedRadioButtonId();
                switch (playstyleId){
                    case R.id.playdialog_playstyle01 :
                        // Play style saves the same constants used to pre-check its buttons, and
                        // each case also sets isLoop for the listener.
                        PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_01_NORMAL);
                        isLoop = false;//单一播放
                        break;
                    case R.id.playdialog_playstyle02 :
                        PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_02_LIAN);
                        isLoop = true;//循环播放
                        break;
                    case R.id.playdialog_playstyle03 :
                        PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_03_LIAN_ONLY_BOOK);
                        isLoop = true;//循环播放
                        break;
                    case R.id.playdialog_playstyle04 :
                        PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_04_XUNHUAN);
                        isLoop = true;//循环播放
                        break;
                    case R.id.playdialog_playstyle05 :
                        PrefUtil.save_PLAY_STYLE(mContext, Constant.PLAY_STYLE_05_XUNHUAN_ONLY_BOOK);
                        isLoop = true;//循环播放
                        break;
                }
                RadioGroup rgPlayTime = (RadioGroup) dialogView.findViewById(R.id.playdialog_rg_time);
                int playTimeId = rgPlayTime.getCheckedRadioButtonId();
                switch (playTimeId){
                    case R.id.playdialog_time01 :
                        // Stop-time buttons save the same constants that choose them when the
                        // dialog opens, so a round trip keeps the value.
                        PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_01);
                        break;
                    case R.id.playdialog_time02 :
                        PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_02);
                        break;
                    case R.id.playdialog_time03 :
                        PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_03);
                        break;
                    case R.id.playdialog_time04 :
                        PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_04);
                        break;
                    case R.id.playdialog_time05 :
                        PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_05);
                        break;
                }

                //播放速度
                RadioGroup rgPlaySpeed = (RadioGroup) dialogView.findViewById(R.id.playdialog_rg_speed);
                int playSpeedId = rgPlaySpeed.getCheckedRadioButtonId();
                switch (playSpeedId){
                    case R.id.playdialog_speed01 :
                        // Speed is saved as the button position, 0 to 3.
                        PrefUtil.save_PLAY_SPEED_LISTEN(mContext,0);
                        break;
                    case R.id.playdialog_speed02 :
                        PrefUtil.save_PLAY_SPEED_LISTEN(mContext,1);
                        break;
                    case R.id.playdialog_speed03 :
                        PrefUtil.save_PLAY_SPEED_LISTEN(mContext,2);
                        break;
                    case R.id.playdialog_speed04 :
                        PrefUtil.save_PLAY_SPEED_LISTEN(mContext,3);
                        break;
                }

                // The dialog closes before the listener runs, and the listener receives the isLoop
                // value set by this click.
                dialog.cancel();
                if(iSetOkListener!=null){
                    iSetOkListener.doSetOk(isLoop);
                }

            }
        });

        /** 取消 */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing, so any radio changes made in this dialog are dropped with
                // its view.
                dialog.cancel();
                if(iSetOkListener!=null){
                    iSetOkListener.doSetCancel();
                }
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();

    }


    /**
     * Callbacks for the two buttons; doSetOk runs only after every group has been saved.
     */
    public interface SetDialogListener{
        public void doSetOk(boolean isLoop);
        public void doSetCancel();
    }
}
