/*
 * Builds the detail page for one phonetic symbol: a view showing the symbol, buttons to play its
 * reference audio, record the user's voice and play that recording back, plus optional tip text,
 * tip image and video. Each file path is derived in the constructor from
 * YinbiaoDetailActivity.storagePathRoot and the yinbiao key. initView then wires the widgets and
 * starts a background thread that reads the tip text and bitmap. That thread posts message 100 to
 * mHandler, which creates the PlayerHandler, fills in the tips and decides which optional sections
 * stay visible. Clicks do nothing until that message has run, and releaseZiyuan frees the players
 * and video.
 */
package com.renvonor.englishyinbiao.book;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonor.englishyinbiao.common.GooglePlayVideo;
import com.renvonor.englishyinbiao.common.MyScaleImageView;
import com.renvonor.englishyinbiao.common.RecordDialog;
import com.renvonor.englishyinbiao.second.PlayerHandler;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;

import java.io.File;

/**
 * Owns one inflated view plus its player; the host obtains the view through getView, and
 * releaseZiyuan frees what the view allocated.
 */
public class ViewYinbiaoDetailYin implements View.OnClickListener {

    private View rootView;
    private ImageView playIv;
    private ImageView recordIv;
    private ImageView playRecordIv;
    private TextView yinbiaoTv;

    private GooglePlayVideo mGooglePlayVideo;

    private View tipImageViewLayout;
    private TextView tipTextView;

    private MyScaleImageView tipImageView;
    private Typeface typeface;


    private TextView sheweituShuomingBtn;
    /**
     * Chooses which tip-text file name is read, and is passed to CommonUtil.loadTextFromFile along
     * with that path.
     */
    private boolean isJiami;
    /**
     * Null until the load message is handled, since it is created there; onClick checks for this,
     * but sendPauseMessage and sendPlayerMessage need the load to have finished first.
     */
    private PlayerHandler mPlayerHandler;
    /**
     * yinbiao_show is the text drawn in brackets and tested against "l"; yinbiao is the folder and
     * file-name key used in every path.
     */
    private String yinbiao_show, yinbiao;
    private Context mContext;

    private String tipText;
    private Bitmap tipBitmap;

    /**
     * Each path has the form root + key + "/" + key + suffix, so for key "46" the audio is root +
     * "46/46.mp3" and the recording is root + "46/46_record.amr".
     */
    public ViewYinbiaoDetailYin(Context mContext, Typeface typeface, String yinbiao_show, String yinbiao,
                                boolean isJiami) {
        this.mContext = mContext;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_yinbiao_detail_yin, null);
        this.yinbiao_show = yinbiao_show;
        this.yinbiao = yinbiao;
        this.typeface = typeface;
        this.isJiami = isJiami;
        pathYin = YinbiaoDetailActivity.storagePathRoot + this.yinbiao + "/" + this.yinbiao + ".mp3";

        pathYinRecord = YinbiaoDetailActivity.storagePathRoot + this.yinbiao + "/" + this.yinbiao + "_record.amr";
        pathYinVideo = YinbiaoDetailActivity.storagePathRoot + this.yinbiao + "/" + this.yinbiao + ".mp4";
        // The tip-text file name gets one leading underscore when isJiami is true and two
        // otherwise, e.g. "_46_tip.txt" versus "__46_tip.txt".
        if (this.isJiami) {
            pathYinTipText = YinbiaoDetailActivity.storagePathRoot + this.yinbiao + "/_" + this.yinbiao + "_tip.txt";
        } else {
            pathYinTipText = YinbiaoDetailActivity.storagePathRoot + this.yinbiao + "/__" + this.yinbiao + "_tip.txt";
        }
        pathYinTipImage = YinbiaoDetailActivity.storagePathRoot + this.yinbiao + "/" + this.yinbiao + "_tip.png";

        // Must run after the paths are set, because it checks the recording file and the loader
        // thread reads the tip paths.
        initView();
    }

    public View getView() {
        return rootView;
    }

    private void initView() {
        yinbiaoTv = (TextView) rootView.findViewById(R.id.view_yinbiao_detail_yin_tv);

        yinbiaoTv.setTypeface(typeface);


        playIv = (ImageView) rootView.findViewById(R.id.view_yinbiao_detail_yin_play);
        recordIv = (ImageView) rootView.findViewById(R.id.view_yinbiao_detail_yin_record);
        playRecordIv = (ImageView) rootView.findViewById(R.id.view_yinbiao_detail_yin_play_record);



        tipImageViewLayout = rootView.findViewById(R.id.view_yinbiao_detail_yin_tip_layout);
        tipTextView = (TextView) rootView.findViewById(R.id.view_yinbiao_detail_yin_tip_tv);
        tipImageView = (MyScaleImageView) rootView.findViewById(R.id.view_yinbiao_detail_yin_tip_iv);


        playIv.setOnClickListener(this);
        recordIv.setOnClickListener(this);

        playRecordIv.setOnClickListener(this);


        // For example, a yinbiao_show of "l" is displayed as "[l]".
        yinbiaoTv.setText("[" + this.yinbiao_show + "]");


        // The play-record icon stays grey until a recording file exists; the record dialog's
        // positive action switches it later.
        if (new File(pathYinRecord).exists()) {
            playRecordIv.setImageResource(R.drawable.btn_play_record_selector);
        } else {
            playRecordIv.setImageResource(R.drawable.ic_play_record_grey);
        }

        sheweituShuomingBtn = (TextView) rootView.findViewById(R.id.view_yinbiao_detail_yin_shweitu_tipbtn);
        sheweituShuomingBtn.setOnClickListener(this);

        // Load the tip text and image off the UI thread, then finish setup in mHandler
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both results go into fields that the handler reads once the message arrives;
                // decodeFile yields null when the image cannot be decoded, which the handler
                // treats as no image.
                tipText = CommonUtil.loadTextFromFile(pathYinTipText, mContext, isJiami);
                tipBitmap = BitmapFactory.decodeFile(pathYinTipImage);
                // The 120 ms delay postpones the rest of setup, and 100 is the only code mHandler
                // acts on.
                mHandler.sendEmptyMessageDelayed(100, 120);
            }
        }).start();


    }

    /**
     * The field initializer runs before the constructor body, so this handler exists before
     * initView starts the loader and is bound to the constructing thread's looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {

                mPlayerHandler = new PlayerHandler(mContext, myHandler);
                // The player starts on the reference audio; onClick later swaps its source between
                // this path and the recording.
                mPlayerHandler.initData(pathYin, false);

                tipTextView.setText(tipText);
                tipImageViewLayout.setVisibility(View.VISIBLE);


                // The tip image is shown only when a bitmap was decoded and the storage root
                // differs from Constant.STORAGE_PATH_ROOT_PREFIX_MEI; otherwise the whole tip
                // image block is hidden.
                if (tipBitmap != null && !YinbiaoDetailActivity.storagePathRoot.equals(Constant.STORAGE_PATH_ROOT_PREFIX_MEI)) {
                    tipImageView.setImageBitmap(tipBitmap);

                    sheweituShuomingBtn.setText(Html.fromHtml("<u>舌位图说明？</u>"));
                } else {
                    tipImageViewLayout.setVisibility(View.GONE);
                }

                // Only the symbol shown as "l" gets the extra note; key "46" selects the
                // l_tip_other text and any other key selects l_tip_other_mei.
                if (yinbiao_show.equals("l")) {
                    rootView.findViewById(R.id.note_other_content_layout).setVisibility(View.VISIBLE);
                    TextView otherTipBtn = (TextView) rootView.findViewById(R.id.view_yinbiao_detail_yin_note_other_tipbtn);
                    TextView detail = (TextView) rootView.findViewById(R.id.view_yinbiao_detail_yin_note_other_tv);
                    MyScaleImageView otherTipIv = (MyScaleImageView) rootView.findViewById(R.id.view_yinbiao_detail_yin_note_other_iv);
                    otherTipBtn.setText(Html.fromHtml("<u>点击发音</u>"));
                    if (yinbiao.equals("46")) {
                        detail.setText(mContext.getResources().getString(R.string.l_tip_other));
                    } else {
                        detail.setText(mContext.getResources().getString(R.string.l_tip_other_mei));
                    }

                    otherTipIv.setImageResource(R.drawable.l_tip_other);
                    otherTipBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Loads the bundled raw clip into the same PlayerHandler that plays
                            // the reference audio, then plays it.
                            mPlayerHandler.initData(R.raw.l_other, false);
                            mPlayerHandler.playRaw();
                        }
                    });
                }


                // When no mp4 sits beside the audio, the video section is hidden instead of a
                // player being built.
                if (pathYinVideo != null && new File(pathYinVideo).exists()) {

                    mGooglePlayVideo = new GooglePlayVideo(mContext);
                    mGooglePlayVideo.initGooglePlay_video_half(rootView, pathYinVideo, null);
                } else {
                    rootView.findViewById(R.id.video_play_content_layout).setVisibility(View.GONE);
                }
            }
        }
    };

    String pathYin;
    String pathYinRecord;
    String pathYinVideo;
    String pathYinTipText;
    String pathYinTipImage;

    @Override
    public void onClick(View view) {
        if (mPlayerHandler == null) { // 页面加载完才有播放器
            return;
        }
        switch (view.getId()) {

            case R.id.view_yinbiao_detail_yin_play:
                if (!new File(pathYin).exists()) {
                    Toast.makeText(mContext, "发音文件未找到", Toast.LENGTH_LONG).show();
                } else {
                    // If the player currently holds the recording, it is switched back to the
                    // reference audio before playing; otherwise the current source is played as it
                    // is.
                    if (mPlayerHandler.getCurrentPath().equals(pathYinRecord)) {
                        mPlayerHandler.changePlaySource(pathYin);
                    }
                    sendPlayerMessage();
                }

                break;
            case R.id.view_yinbiao_detail_yin_record:
                // The dialog records to pathYinRecord; its positive action only swaps the
                // play-record icon to the active selector.
                new RecordDialog(mContext, pathYinRecord) {

                    @Override
                    public void positiveDo(Dialog dialog) {
                        playRecordIv.setImageResource(R.drawable.btn_play_record_selector);
                    }
                }.showRecordingDialog();
                break;

            case R.id.view_yinbiao_detail_yin_play_record:
                // Plays the user's recording after loading it as the player's source; when the
                // file is absent, a toast is shown instead.
                if (new File(pathYinRecord).exists()) {

                    if (mPlayerHandler.getCurrentPath().equals(pathYin)) {
                        mPlayerHandler.changePlaySource(pathYinRecord);
                    }
                    mPlayerHandler.changePlaySource(pathYinRecord);
                    sendPlayerMessage();
                } else {
                    Toast.makeText(mContext, "请先录音", Toast.LENGTH_LONG).show();
                }

                break;


            case R.id.view_yinbiao_detail_yin_shweitu_tipbtn:
                new BuilderDialog(mContext) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                    }
                }.showTipSheweituImageDialog();
                break;
        }
    }

    /**
     * Passed to PlayerHandler when it is created; it acts on no message codes.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };


    /**
     * Pauses the player directly rather than posting a message, so it needs the load message to
     * have run first, because mPlayerHandler is null before that.
     */
    public void sendPauseMessage() {
        mPlayerHandler.pause();
    }

    public void sendPlayerMessage() {
        mPlayerHandler.play();
    }

    /**
     * Frees the video and both player sources and drops the bitmap reference. Every step checks
     * for null, and a pending load message is dropped, so it is safe to call before the
     * background load has finished.
     */
    public void releaseZiyuan() {
        mHandler.removeMessages(100);
        if (mGooglePlayVideo != null) {
            mGooglePlayVideo.releaseVideo();
        }
        if (mPlayerHandler != null) {
            // Frees both the file-based player and the raw-clip player, the latter being the one
            // used by the "l" note.
            mPlayerHandler.destory();
            mPlayerHandler.destoryRaw();
        }
        tipBitmap = null;
    }


}
