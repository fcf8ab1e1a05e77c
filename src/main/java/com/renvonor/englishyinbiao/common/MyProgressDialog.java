/*
 * Shows download progress in a dialog that cannot be cancelled by the user. The constructor
 * inflates the layout and picks a night or day background. setMax stores the total, and each
 * setProgress call updates the bar, a size label in megabytes and a percentage. A progress value
 * equal to max closes the dialog instead of drawing it, so setMax has to be called before progress
 * is reported.
 */
package com.renvonor.englishyinbiao.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvonor.zeroenglish.R;

import java.text.DecimalFormat;

public class MyProgressDialog {
    private Context mContext;
    private Dialog downloadDialog;
    private TextView sizeTv,percentTv;
    private TextView tipTv;
    private ProgressBar progressBar;
    private int max;

    public MyProgressDialog(Context context,boolean night) {
        this.mContext = context;
        initDownloadDialog(night);
    }

    private void initDownloadDialog(boolean night) {
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException here.
        LayoutInflater f = ((Activity)mContext).getLayoutInflater();
        View iView = f.inflate(R.layout.dialog_download, null);
        downloadDialog = new Dialog(mContext, R.style.commondialog);
        sizeTv = (TextView) iView.findViewById(R.id.download_size_tv);
        percentTv = (TextView) iView.findViewById(R.id.download_percent_tv);
        tipTv = (TextView) iView.findViewById(R.id.download_tip);
        progressBar = (ProgressBar) iView.findViewById(R.id.download_progressbar);
        View downloadContentLayout = iView.findViewById(R.id.dialog_content_layout);
        if(night){
            downloadContentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark_bg_color));
        }else{
            downloadContentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.commonbg_color));
        }

        downloadDialog.setContentView(iView);
        // With cancelable off, the back key does not dismiss the dialog; only cancel(), directly
        // or through setProgress reaching max, closes it.
        downloadDialog.setCancelable(false);
    }

    /**
     * INVISIBLE hides the size label but keeps its space in the layout.
     */
    public void setGoneSearch() {
        if(sizeTv != null){
            sizeTv.setVisibility(View.INVISIBLE);
        }
    }
    public void setMax(int m) {
        this.max = m;
        progressBar.setMax(m);
    }
    public void setTip(String tip) {
        tipTv.setText(tip);
    }
    public boolean isShowing() {
        return downloadDialog.isShowing();
    }
    public void setProgress(int progress) {
        // An exact match with max closes the dialog; if setMax was never called, max is 0 and a
        // first progress of 0 closes it at once.
        if (progress == max) {
            cancel();
        } else {
            progressBar.setProgress(progress);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // Byte counts become megabytes with one decimal, e.g. 1572864 formats as "1.5" and a
            // max of 3145728 as "3.0M".
            String current = decimalFormat.format(progress / 1024f / 1024f);

            String max_size = decimalFormat.format(max / 1024f / 1024f) + "M";

            String size = current + "/" + max_size;
            sizeTv.setText(size);

            // Float division avoids integer truncation to 0, e.g. 1572864 of 3145728 gives 50%.
            int  percent = (int) (progress / (float) max * 100);
            String  percent_str = percent+"%";
            percentTv.setText(percent_str);
        }
    }
    public void show() {
        downloadDialog.show();
    }
    public void cancel() {
        downloadDialog.cancel();
    }

}
