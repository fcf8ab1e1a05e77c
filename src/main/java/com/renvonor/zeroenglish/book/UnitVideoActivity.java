/*
 * Lists the video units of one term and lets the user play a unit whose file is fully on disk, or
 * download it at a per-unit points price. initView reads the term data from the intent extras. The
 * list adapter calls unitFileExist to show either a play tag or a price, and clicks go through
 * itemClick and downloadOrReload to download, which starts a DownloadThread. Worker threads write
 * files through downloadFile or downResumeFile, add to the shared counters mLoadCount, succedCount
 * and failedCount, and post progress and result messages to myHandler; on the main thread it
 * drives the progress dialog, retries failures, and calls subPoints to charge for finished units.
 * Download-all splits the units at the midpoint between a main-server thread and an other-server
 * thread, and the handler judges the outcome only after both have reported.
 */
package com.renvonor.zeroenglish.book;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.englishyinbiao.book.VideoPlayerActivity;
import com.renvonor.zeroenglish.bean.ChangePointBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.DataDownloadHelper;
import com.renvonor.englishyinbiao.common.MyProgressDialog;
import com.renvonor.englishyinbiao.common.MyScaleImageView;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UnitVideoActivity extends BaseActivity {
    /**
     * Static so it outlives this instance; read from the "termAddValue" extra, compared with
     * Constant.ZERO_TERM_VIDEO_DAIRY_WORD to choose row content and deletion paths, and reset to
     * -1 in onDestroy.
     */
    public static int termAddValue = -1;
    /**
     * Prefix of every unit file path, built as storePathDir + term + "_" + unit +
     * Constant.FILE_HOUZUI.
     */
    public static String storePathDir;
    /**
     * Indexed by termIndex to give the number of units in the shown term.
     */
    public int[] termCountArray;
    int lineColor = 0;
    /**
     * True only until the first onResume, so the list is not refreshed right after initView has
     * just bound it.
     */
    private boolean isCreate = true;
    private MyProgressDialog progressDialog;
    private String urlPathTerm;
    /**
     * Expected byte size of each unit's file; a unit with size 0 counts as present in
     * unitFileExist.
     */
    private int[] singleUnitFileSize;
    private TextView downloadAllBtn;
    private String title;
    private String[] unitNameArray;
    private String[] pageArray;
    private String[] timeArray;
    private ImageView rightDeleteIv;
    /**
     * Record of units downloaded before, keyed by termOriginIndex_addvalue and unit; recorded
     * units are offered free.
     */
    private DataDownloadHelper agoDownloadedHelper;
    /**
     * Remembers the clicked row while storage permission is requested, so resultOperate_granted
     * can replay the click.
     */
    private int tempPosition;
    /**
     * Bytes counted for the progress bar; worker threads add to it while writing, and it starts at
     * the partial file length when a single unit resumes.
     */
    private long mLoadCount;
    /**
     * Bytes still missing for all units of the term; used as the progress maximum for download-all
     * and as the base of its failure percentage.
     */
    private long allShouldLoadFileSize;
    /**
     * Number of failed result rounds in a row; after the fourth the failure dialog is shown
     * instead of a further automatic retry.
     */
    private int failedTimes;
    private LoadDataManager loadManager;
    /**
     * Text of the last download exception, shown in the failure dialog.
     */
    private String exceptionDownload = "";
    /**
     * termIndex + termAddValue, the key for the saved scroll position, the last clicked unit and
     * the download record.
     */
    private int termOriginIndex_addvalue;
    private int termIndex;
    /**
     * Unit last opened for playback; its row is highlighted and it is saved in onDestroy.
     */
    private int clickPosition;
    private boolean night;
    private int spaceViewColor;
    private int selectTextColor;
    private int firstWordRawId;
    private int firstListImageResid;
    private ListView mListView;
    private UnitListAdapter listAdapter;
    /**
     * Counts download-all result messages so the handler acts only once both threads have
     * reported.
     */
    private int downloadResultReceivedCount = 0;
    /**
     * Files that failed in the current round; reset by download and after each handled result.
     */
    private int failedCount;
    /**
     * Files completed since the last charge; subPoints uses it and it is then zeroed.
     */
    private int succedCount;
    /**
     * Successful downloads of units already in the download record; subtracted from the charge in
     * subPoints.
     */
    private int subAgoDownloadValue = 0;
    /**
     * Set to 1 when unit 0 downloads, so subPoints does not charge for that free unit.
     */
    private int firstFreeCount = 0;
    /**
     * Points charged per unit, taken from the "spendSingle" extra.
     */
    private int spend_single;
    private String tongjiStr;
    private String introduceStr;
    private int topImageResid;
    private View headView;
    private MyScaleImageView topImageView;
    private View contentLayoutView;
    /**
     * Runs on the main thread and receives every progress and result message posted by the
     * download threads.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // obj carries the progress maximum; the dialog is shown only if it is not already
                // visible, with the connecting tip when no bytes are counted yet.
                case Constant.MSG_SHOW_DIALOG: {
                    if (msg.obj != null) {
                        progressDialog.setMax(Integer.valueOf(msg.obj.toString()));
                    }
                    if ((progressDialog != null) && (!progressDialog.isShowing())) {
                        if (mLoadCount == 0) {
                            progressDialog.setProgress(0);
                            progressDialog.setTip("服务器连接中，请稍候...");
                        } else {
                            progressDialog.setProgress((int) mLoadCount);
                            progressDialog.setTip("文件下载中，请稍候...");
                        }
                        progressDialog.show();
                    }

                    break;
                }
                // obj is the cumulative mLoadCount, not the size of the last chunk.
                case Constant.MSG_CHANGE_PROGRESS: {
                    if (msg.obj != null) {
                        progressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
                        progressDialog.setTip("文件下载中，请稍候...");
                    }
                    break;
                }
                case Constant.MSG_DOWNLOAD_RESULT: {
                    // obj is true for download-all results from either thread and false for a
                    // single-unit result.
                    boolean isSingle = Boolean.valueOf(msg.obj.toString());
                    // Download-all posts two results; the first arrives with the counter at 1 and
                    // returns, and the second, at 2, reaches the checks below. A retry pushes the
                    // counter past 2, so its single result is judged at once.
                    if (isSingle) {
                        downloadResultReceivedCount++;
                    }
                    // 判断全部文件下载完成
                    if (isSingle && downloadResultReceivedCount <= 1) {
                        return;
                    }
                    // A round succeeds only if no file failed and at least one finished; e.g. 5
                    // successes and 0 failures close the dialog and charge for 5 units.
                    if ((failedCount == 0) && (succedCount > 0)) {
                        cancelProgressDialog();
                        showToast("下载成功");
                        subPoints(succedCount);
                        succedCount = 0;
                    } else {
                        // failedTimes goes 1, 2, 3 with an automatic retry each time; on the
                        // fourth failed round it resets to 0 and the user gets the retry dialog.
                        failedTimes++;
                        if (failedTimes > 3) {
                            cancelProgressDialog();
                            // Units that did finish before the failure are still charged.
                            if (succedCount > 0) {
                                subPoints(succedCount);
                                succedCount = 0;
                            }
                            failedTimes = 0;
                            showDownloadFailedDialog(msg.arg1, isSingle);
                        } else {
                            // For download-all arg1 is the unit count, so the retry runs one
                            // DownloadThread over every unit from the main server, skipping units
                            // already complete.
                            download(msg.arg1, termIndex, isSingle, false);
                        }
                    }
                    // Refreshes the download-all button, then clears the failure count so the next
                    // round starts from zero.
                    checkDownLoadAllBtnState();
                    failedCount = 0;
                    break;
                }
                // Opens the payment screen with the video points tip and the per-unit price.
                case Constant.MSG_NO_POINTS: {
                    Bundle bundle = new Bundle();
                    String pointTip = getResources().getString(R.string.points_top_tip_video);
                    bundle.putString(Constant.EXTRA_POINTS_TIP, pointTip);
                    bundle.putString(Constant.EXTRA_POINTS_TIP_VALUE, "" + spend_single);
                    gotoActivity(bundle, WXPayEntryActivity.class, false);
                    break;
                }
                case Constant.MSG_CHECK_DOWNLOAD_ALL_BTN_STATE: {
                    checkDownLoadAllBtnState();
                }
            }
        }

    };
    /**
     * Receives what = 2 from the delete worker, then closes the progress dialog and refreshes the
     * rows and the download-all button.
     */
    Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                stopProgressDialog();
                showToast("删除成功");
                listAdapter.notifyDataSetChanged();
                checkDownLoadAllBtnState();
            }
        }

    };
    int[] termCount_video_exam = {8, 3};
    int[] termCount_video_exam_xunlian = {20, 20};

    int[] termCount_video_exam_linadu = {9};

    /**
     * initView builds the list and its adapter before changeView refreshes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_video);
        initView();
        changeView();
    }

    /**
     * Refreshes the download-all button on every return; after the first resume it also redraws
     * rows whose files may have changed while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkDownLoadAllBtnState();
        if (!isCreate) {
            listAdapter.notifyDataSetChanged();
        }
        isCreate = false;
    }

    // 初始化控件
    public void initView() {
        // The download record is opened here because the adapter and the price checks query it
        // during the first layout.
        agoDownloadedHelper = new DataDownloadHelper();
        agoDownloadedHelper.openDownload(this);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
            title = bundle.getString(Constant.EXTRA_TERM_NAME);
            storePathDir = bundle.getString(Constant.EXTRA_STORE_PATH_DIR);
            urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
            termCountArray = bundle.getIntArray(Constant.EXTRA_TERM_COUNT_ARRAY);
            unitNameArray = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
            pageArray = bundle.getStringArray(Constant.EXTRA_BOOK_PAGE_ARRAY);
            timeArray = bundle.getStringArray(Constant.EXTRA_VIDEO_TIME_ARRAY);
            singleUnitFileSize = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
            firstWordRawId = bundle.getInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
            termAddValue = bundle.getInt("termAddValue");

            topImageResid = bundle.getInt(Constant.EXTRA_WORD_VIDEO_TOP_IMG_RESID);
            firstListImageResid = bundle.getInt(Constant.EXTRA_WORD_VIDEO_FIRST_LIST_RESID);
            tongjiStr = bundle.getString(Constant.EXTRA_TONGJI_STR);
            spend_single = bundle.getInt("spendSingle");
            introduceStr = bundle.getString("introducevi");
            // Combined key shared with the saved preferences and the download record.
            termOriginIndex_addvalue = (termIndex + termAddValue);
            // 初始化ActiobBar
            setTopbarTitle(title);
        }

        // Inflated before setChangeNightStyle, which colours a layout inside this header.
        headView = getLayoutInflater().inflate(R.layout.unit_video_ying_header, null, false);
        // Restores the highlighted unit saved in onDestroy for this term key.
        clickPosition = PrefUtil.getUnitLastClickIndex(mContext, termOriginIndex_addvalue);
        setChangeNightStyle();
        downloadAllBtn = (TextView) headView.findViewById(R.id.unit_download_all);
        mListView = (ListView) findViewById(R.id.unit_listview);
        mListView.addHeaderView(headView);
        listAdapter = new UnitListAdapter();
        mListView.setAdapter(listAdapter);

        progressDialog = new MyProgressDialog(UnitVideoActivity.this, night());
        // Restores the scroll index saved in onDestroy for this term key.
        mListView.setSelection(PrefUtil.getListViewScrollIndex(mContext, termOriginIndex_addvalue));

        loadManager = LoadDataManager.getInstance(this);

        topImageView = (MyScaleImageView) headView.findViewById(R.id.unit_video_ad_iv);
        // The listener only unregisters itself at the first layout pass.
        topImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        View infoLayout = headView.findViewById(R.id.headview_info_layout);
        if (night) {
            infoLayout.setBackgroundResource(R.drawable.board_dark_corner_shape);
            topImageView.setImageResource(R.drawable.bg_cover_corner_heng_full_dark);
        } else {
            topImageView.setImageResource(R.drawable.bg_cover_corner_heng_full);
            infoLayout.setBackgroundResource(R.drawable.board_white_corner_shape);
        }
        // An extra of -1 or 0 means the term has no top image, so the view is hidden.
        if (topImageResid == -1 || topImageResid == 0) {
            topImageView.setVisibility(View.GONE);
        } else {
            topImageView.setVisibility(View.VISIBLE);
            topImageView.setBackgroundResource(topImageResid);
        }
        // 设置标题
        TextView titleTextView = (TextView) headView.findViewById(R.id.unit_video_title_tv);
        TextView numTextView = (TextView) headView.findViewById(R.id.unit_video_title_tv_num);
        titleTextView.setText(introduceStr);
        titleTextView.setTextColor(selectTextColor);
        // The unit count comes from termCountArray for the current term.
        numTextView.setText(termCountArray[termIndex] + " 小节");

        rightDeleteIv = (ImageView) findViewById(R.id.topbar_right_iv);
        rightDeleteIv.setVisibility(View.VISIBLE);
        rightDeleteIv.setImageResource(R.drawable.ic_delete_file);
        rightDeleteIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteFile(termIndex);
            }
        });
    }

    /**
     * Sets the colours read later by the adapter and header, choosing dark or light values from
     * night().
     */
    private void setChangeNightStyle() {
        night = night();
        contentLayoutView = findViewById(R.id.content_layout);
        View headContentLayout = headView.findViewById(R.id.content_layout);
        if (night) {
            lineColor = getResources().getColor(R.color.black);
            selectTextColor = getResources().getColor(R.color.dark_select_text_color);

            contentLayoutView.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
            spaceViewColor = getResources().getColor(R.color.tran);
            headContentLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
        } else {
            lineColor = getResources().getColor(R.color.line_grey_color);
            selectTextColor = getResources().getColor(R.color.black_text_color);

            contentLayoutView.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
            spaceViewColor = getResources().getColor(R.color.bg_color);
            headContentLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));

        }
    }

    /**
     * Forces the adapter to rebind every row.
     */
    public void changeView() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The positive button restarts the same download; for download-all the percentage is measured
     * against allShouldLoadFileSize, otherwise against the unit's own size.
     */
    private void showDownloadFailedDialog(final int position, final boolean downloadAll) {
        // 重新下载
        new BuilderDialog(this) {
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                download(position, termIndex, downloadAll, false);

            }
        }.show("提示", downloadAll ? "已下载（" + CommonUtil.getPercentStr(mLoadCount, allShouldLoadFileSize) + "），部分文件下载中断，点击下方按钮，可以继续下载。\n" + CommonUtil.getExceptionShowStr(exceptionDownload) :
                "已下载（" + CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) + "），部分文件下载中断，点击下方按钮，可以继续下载。\n" + CommonUtil.getExceptionShowStr(exceptionDownload), "继续下载", "取消", false);
    }

    /**
     * Resets progress to 0 before cancelling so the next show starts empty, then rebinds rows so
     * finished units show the play tag.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setProgress(0);
            progressDialog.cancel();
        }
        listAdapter.notifyDataSetChanged();
    }

    // 初始化下载全部按钮
    public void checkDownLoadAllBtnState() {
        // 是否登陆
        if ((PrefUtil.getUsername(mContext) != null) && (!isAllFileAlreadyDownload())) {
            downloadAllBtn.setVisibility(View.VISIBLE);
            downloadAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断存储权限
                    if (!CommonUtil.isHavePermissonSd(mContext)) {
                        new BuilderDialog(mContext) {
                            public void positiveDo(Dialog dialog) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions((Activity) mContext, HomeGroupActivity.BASIC_PERMISSIONS, 12);
                            }
                        }.show("提示", getResources().getString(R.string.tip_offline_ask), "去授权", "取消", false);
                        return;
                    }
                    // Restores the storage root from preferences when it is unset; with nothing
                    // saved, initOriginViewAndData is called instead.
                    if (null == Constant.WORDS_DIR_PATH) {
                        String path_saved = PrefUtil.get_ROOT_PATH(mContext);
                        if (null != path_saved) {
                            Constant.WORDS_DIR_PATH = path_saved;
                            CommonUtil.setAllPath(mContext);
                            setClickResumePath();
                            listAdapter.notifyDataSetChanged();
                        } else {
                            initOriginViewAndData(false, false);
                        }
                    }
                    firstFreeCount = 0;

                    // Counts units past 0 that are neither on disk nor in the record; the price is
                    // spend_single times this, e.g. 2 points and 5 units give 10.
                    final int shouldUnit = getShouldLoadUnitCount();
                    // Balance captured for the dialog text; positiveDo reads getPoints again
                    // before deciding.
                    final int currentPoints = getPoints();

                    // Cleared so the handler waits for both threads of this download-all.
                    downloadResultReceivedCount = 0;
                    BuilderDialog dialog = new BuilderDialog(mContext) {
                        public void positiveDo(Dialog dialog) {
                            dialog.cancel();
                            if (getPoints() >= spend_single * shouldUnit) {
                                // Splits at the midpoint, e.g. 9 units give center 4: the main
                                // thread loads units 0 to 3 and the other thread units 4 to 8.
                                int center = termCountArray[termIndex] / 2;
                                download(center, termIndex, true, false);
                                downloadOther(center, termCountArray[termIndex], termIndex);
                            } else {
                                // A zero balance goes straight to payment; otherwise the user
                                // confirms the shortfall first.
                                if (currentPoints == 0) {
                                    myHandler.sendEmptyMessage(Constant.MSG_NO_POINTS);
                                } else {
                                    new BuilderDialog(mContext) {
                                        @Override
                                        public void positiveDo(Dialog dialog) {
                                            dialog.cancel();
                                            myHandler.sendEmptyMessage(Constant.MSG_NO_POINTS);
                                        }
                                    }.show("提示", "全部下载共需要 " + (spend_single * shouldUnit) + " 积分,当前帐号仅剩余 " + currentPoints + " 积分，余额不足，是否充值？", "去充值", "取消", false);
                                }
                            }
                        }
                    };
                    // Computed before the download starts so it can serve as the progress maximum,
                    // and mLoadCount starts at 0 so only new bytes are counted.
                    allShouldLoadFileSize = getAllUnloadFileSizeInt();
                    mLoadCount = 0;
                    // The message adds a mobile-data note when not on Wi-Fi.
                    String msg = CommonUtil.isWifi(mContext) ? "剩余的视频文件总大小为：" + formatFileSize((int) allShouldLoadFileSize) + "，下载共需花费 " + (spend_single * shouldUnit) + " 积分，当前帐号余额为 " + currentPoints + " 积分。"
                            : "剩余的视频文件总大小为：" + formatFileSize((int) allShouldLoadFileSize) + "（请留意手机流量），下载共需花费 " + (spend_single * shouldUnit) + " 积分，当前帐号余额为 " + currentPoints + " 积分。";
                    dialog.show("提示", msg, "下载 （" + (spend_single * shouldUnit) + "积分）", "取消", false);
                }
            });
        } else {
            downloadAllBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Checks permission and the storage root, then plays the unit if its file is complete or
     * offers a download if not.
     */
    private void itemClick(int position) {
        // 判断存储权限
        if (!CommonUtil.isHavePermissonSd(mContext)) {
            new BuilderDialog(mContext) {
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                    // Saved so the click can be replayed once permission is granted.
                    tempPosition = position;
                    ActivityCompat.requestPermissions((Activity) mContext, HomeGroupActivity.BASIC_PERMISSIONS, 10);
                }
            }.show("提示", getResources().getString(R.string.tip_offline_ask), "去授权", "取消", false);
            return;
        }

        if (null == Constant.WORDS_DIR_PATH) {
            String path_saved = PrefUtil.get_ROOT_PATH(mContext);
            if (null != path_saved) {
                Constant.WORDS_DIR_PATH = path_saved;
                CommonUtil.setAllPath(mContext);
                setClickResumePath();
                listAdapter.notifyDataSetChanged();
            } else {
                initOriginViewAndData(false, false);
            }
        }

        // 若当前单元视频已存在，播放视频，否则下载
        if (unitFileExist(termIndex, position)) {
            clickPosition = position;
            Bundle bundle = new Bundle();
            bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
            bundle.putInt(Constant.EXTRA_UNIT_INDEX, position);

            String unitName = unitNameArray[position];
            bundle.putString(Constant.EXTRA_UNIT_NAME, unitName);
            bundle.putInt("termAddValue", termAddValue);

            // The path passed to the player has no Constant.FILE_HOUZUI suffix, unlike the
            // download path.
            String mp4Path = storePathDir + termIndex + "_" + position;
            bundle.putString(Constant.EXTRA_WORD_MP3_PATH, mp4Path);
            gotoActivity(bundle, VideoPlayerActivity.class, false);
        } else {
            downloadOrReload(position, false);
        }
    }

    /**
     * A long press offers a fresh download only for complete units with a nonzero expected size.
     */
    private void itemLongClick(int position) {
        if (singleUnitFileSize[position] > 0 && unitFileExist(termIndex, position)) {
            downloadOrReload(position, true);
        }

    }

    /**
     * Shows a confirmation dialog; its positive button decides whether the download may start or
     * payment is needed.
     */
    public void downloadOrReload(final int position, final boolean reload) {

        BuilderDialog dialog = new BuilderDialog(mContext) {
            public void positiveDo(Dialog dialog) {
                dialog.cancel();

                int currentPoints = getPoints();
                firstFreeCount = 0;
                // Allowed when reloading, when the balance covers one unit, for unit 0, for a
                // recorded unit, or for a guest whose download count is below
                // Constant.LARGEST_COUNT_SHOW_PAY_VIDEO while downloadFull is false.
                if (reload ||
                        currentPoints >= spend_single ||
                        (position == 0) ||
                        (agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position))
                        || (PrefUtil.getUsername(mContext) == null &&
                        (PrefUtil.get_DOWNLOAD_COUNT_BOOK_VIDEO(mContext) < Constant.LARGEST_COUNT_SHOW_PAY_VIDEO &&
                                !downloadFull()))
                ) {
                    download(position, termIndex, false, reload);
                } else {
                    myHandler.sendEmptyMessage(Constant.MSG_NO_POINTS);
                }
            }
        };
        // A reload deletes the old file, so progress restarts from 0.
        if (reload) {
            mLoadCount = 0;
            dialog.show("提示", "如果出现无法播放的情况，可以重新下载文件。你确定要重新下载吗?", "重新下载", "取消", false);
        } else {
            // With a partial file, progress starts at its length; e.g. a 20 MB unit with 5 MB on
            // disk shows 25% and 15 MB left.
            String mp3Path = storePathDir + termIndex + "_" + position + Constant.FILE_HOUZUI;
            File f = new File(mp3Path);
            String msg;
            if (f.exists()) {
                mLoadCount = f.length();
                msg = "你已下载部分文件（" + CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) + "），剩余文件总大小为：" + formatFileSize((int) (singleUnitFileSize[position] - mLoadCount));
            } else {
                msg = "本节视频的文件总大小为：" + formatFileSize(singleUnitFileSize[position]);
                mLoadCount = 0;
            }
            msg = CommonUtil.isWifi(mContext) ? msg + "。" : msg + " ，请留意您的手机流量。";

            // Logged-in users see "free" on unit 0 and recorded units and the price on others;
            // guests see a plain label.
            if ((PrefUtil.getUsername(mContext) != null)) {
                if (agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position) || position == 0) {
                    dialog.show("提示", msg, "下载（免费）", "取消", false);
                } else {
                    dialog.show("提示", msg, "下载（" + spend_single + "积分）", "取消", false);
                }
            } else {
                dialog.show("提示", msg, "下载", "取消", false);
            }
        }
    }

    /**
     * Each call starts a new background thread; failedCount is cleared first.
     */
    public void download(int position, int termIndex, boolean downloadAll, boolean reload) {
        failedCount = 0; // 两个线程开始前清零，互不清掉对方的失败
        DownloadThread thread = new DownloadThread(position, termIndex, downloadAll, reload);
        new Thread(thread).start();
    }

    /**
     * Loads units from startPoisition up to endPosition - 1 from the other server on its own
     * thread.
     */
    public void downloadOther(int startPoisition, int endPosition, int termIndex) {
        DownloadThreadOther downloadThreadOther = new DownloadThreadOther(startPoisition, endPosition, termIndex);
        new Thread(downloadThreadOther).start();
    }

    /**
     * Fetches unitN plus Constant.FILE_MP4 from the main or other server into the local path; a
     * failure counts in failedCount and calls the matching CommonUtil server-switch method.
     */
    public void downloadSingle(int position, boolean reload, boolean otherServer) {
        String uri = Constant.URL_IP + Constant.URL_DIR_ROOT + urlPathTerm + termIndex;
        String uri2 = Constant.URL_IP_OTHER + Constant.URL_DIR_ROOT + urlPathTerm + termIndex;
        String mp3Path = storePathDir + termIndex + "_" + position + Constant.FILE_HOUZUI;
        boolean success = downloadFile((otherServer ? uri2 : uri) + "/unit" + position + Constant.FILE_MP4, mp3Path, reload);
        if (!success) {
            failedCount++;
            if (otherServer) {
                CommonUtil.changeOtherUriIp(this);
            } else {
                CommonUtil.changeUriIp(this);
            }
        } else {
            // A successful unit is recorded, and unit 0 sets firstFreeCount so it is not charged.
            checkIsAgoDownload(position);
            if (position == 0) {
                firstFreeCount = 1;
            }
        }
    }

    /**
     * A unit already in the record counts in subAgoDownloadValue so it is not charged twice;
     * otherwise it is added to the record.
     */
    private void checkIsAgoDownload(int position) {
        if (agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position)) {
            subAgoDownloadValue++;
        } else {
            agoDownloadedHelper.insertDownloadData(termOriginIndex_addvalue, position);
        }
    }

    /**
     * Returns true when the storage root holds at least 14 entries or
     * HomeGroupActivity.countFromFile is above 10. It returns false for a null, missing or
     * non-directory root and when an exception is thrown.
     */
    public boolean downloadFull() {
        try {
            if (Constant.WORDS_DIR_PATH == null) {
                return false;
            }
            File file = new File(Constant.WORDS_DIR_PATH);
            if (!file.exists()) {
                return false;
            }
            if (!file.isDirectory()) {
                return false;
            }
            int count = file.listFiles() == null ? 0 : file.listFiles().length;
            if (count >= 14) {
                return true;
            }
            if (HomeGroupActivity.countFromFile > 10) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 获得权限后继续处理之前点击的单元
    @Override
    public void resultOperate_granted() {
        itemClick(tempPosition);
    }

    // 下载完成后扣除积分
    private void subPoints(final int count) {
        int currentPoints = PrefUtil.getPoints(this);
        int totalCount = PrefUtil.get_DOWNLOAD_COUNT_BOOK_VIDEO(mContext) + count;
        PrefUtil.save_DOWNLOAD_COUNT_BOOK_VIDEO(mContext, totalCount);
        int countUsed = count - firstFreeCount;
        firstFreeCount = 0;
        countUsed -= subAgoDownloadValue;
        subAgoDownloadValue = 0;
        if (countUsed < 0) {
            countUsed = 0;
        }
        // The local balance drops at once, floored at 0. A worker thread then reports the spend to
        // the server; on success it stores the server balance, and on failure it adds the amount
        // to the pending failed-spend total.
        if (currentPoints > 0 && countUsed > 0) {
            final int subValue = spend_single * countUsed;
            int finalValue = currentPoints - subValue;
            PrefUtil.savePoints(UnitVideoActivity.this, finalValue > 0 ? finalValue : 0);
            final int countValue = countUsed;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ChangePointBean points = loadManager.getSpendPointBean(subValue);
                    if (points != null && points.getCode() == 0) {
                        PrefUtil.savePoints(mContext, points.getCountPoints());

                    } else {
                        int pointFailed = PrefUtil.getPOINT_SPEND_FAILED(mContext);
                        PrefUtil.savePOINT_SPEND_FAILED(mContext, (pointFailed + subValue));
                    }
                    try {
                        loadManager.getTongjiBean(tongjiStr, countValue);
                    } catch (Exception e) {
                    }
                }
            }).start();

        }
    }

    // 下载
    public boolean downloadFile(String strURL, String filePath, boolean reload) {
        boolean flag = false;
        File f = new File(filePath);
        if (f.exists()) {
            if (reload) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            } else {
                return downResumeFile(strURL, filePath);
            }
        }
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            URL url = new URL(strURL);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(Constant.CONN_TIME_OUT);
            conn.setReadTimeout(Constant.READ_TIME_OUT);

            in = conn.getInputStream();
            in = new BufferedInputStream(in);
            out = new BufferedOutputStream(new FileOutputStream(f, false));
            byte[] arr = new byte[1024 * 100];
            int c;
            while ((c = in.read(arr, 0, 100 * 1024)) != -1) {
                out.write(arr, 0, c);
                mLoadCount += c;
                Message msg1 = new Message();
                msg1.obj = mLoadCount;
                msg1.what = Constant.MSG_CHANGE_PROGRESS;
                myHandler.sendMessage(msg1);
            }
            out.flush();
            flag = true;
            // A result under 10000 bytes is deleted and treated as a failure; only larger files
            // count as successes.
            if (f.length() < 10000) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
                flag = false;
            } else {
                succedCount++;
            }
        } catch (Exception e) {
            // The exception text is kept for the failure dialog; a partial file stays on disk so
            // the next attempt resumes it.
            exceptionDownload = e.toString();
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return flag;
    }

    // 断点续传
    public boolean downResumeFile(String downloadUrl, String fileName) {
        HttpURLConnection conn = null;
        RandomAccessFile randomAccessFile = null;
        InputStream input = null;
        File file;
        try {
            file = new File(fileName);
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            randomAccessFile = new RandomAccessFile(new File(fileName), "rw");
            long downloadSize = randomAccessFile.length();

            long blockSize;
            long startPos = downloadSize;

            randomAccessFile.seek(startPos);
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constant.CONN_TIME_OUT);
            conn.setReadTimeout(Constant.READ_TIME_OUT);
            conn.setRequestProperty("User-Agent", "NetFox");
            String sProperty = "bytes=" + startPos + "-";
            // HTTP header names are case-insensitive, so this is sent as a normal Range request.
            conn.setRequestProperty("RANGE", sProperty);
            byte[] buffer = new byte[1024];
            if (conn.getResponseCode() == 416) {
                // No bytes are written and succedCount is not increased on this path.
                return true; // 文件已完整
            }
            if (conn.getResponseCode() == 200) { // 服务器发来整个文件，从头写
                randomAccessFile.setLength(0);
            }
            input = conn.getInputStream();
            int offset;
            blockSize = conn.getContentLength();
            // getContentLength returns -1 when the length is unknown, which still takes the copy
            // loop; only an explicit 0 skips it.
            if (blockSize != 0) {
                while ((offset = input.read(buffer)) != -1) {
                    randomAccessFile.write(buffer, 0, offset);
                    mLoadCount += offset;
                    Message msg1 = new Message();
                    msg1.obj = mLoadCount;
                    msg1.what = Constant.MSG_CHANGE_PROGRESS;
                    myHandler.sendMessage(msg1);
                }
                input.close();
                randomAccessFile.close();
                succedCount++;
                return true;
            } else {
                return true;
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            return false;
        } catch (Exception e) {
            exceptionDownload = e.toString() + "resume";
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (input != null) input.close();
                if (randomAccessFile != null) randomAccessFile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * True only when every unit of the term passes unitFileExist.
     */
    public boolean isAllFileAlreadyDownload() {
        for (int i = 0; i < termCountArray[termIndex]; i++) {
            if (!unitFileExist(termIndex, i)) {
                return false;
            }
        }
        return true;
    }

    public String getAllUnloadFileSizeStr() {
        return formatFileSize(getAllUnloadFileSizeInt());
    }

    /**
     * Sums the expected sizes and subtracts the bytes on disk; e.g. units of 10, 20 and 30 MB with
     * 5 MB of the second on disk give 55 MB.
     */
    public int getAllUnloadFileSizeInt() {
        int totalSize = 0;
        int downLoadedTotalSize = 0;
        for (int i = 0; i < termCountArray[termIndex]; i++) {
            String mp3Path = storePathDir + termIndex + "_" + i + Constant.FILE_HOUZUI;
            File f = new File(mp3Path);
            if (f.exists()) {
                downLoadedTotalSize += f.length();
            }
            totalSize += singleUnitFileSize[i];
        }
        return totalSize - downLoadedTotalSize;
    }

    /**
     * Unit 0 is skipped because it is free; the loop runs over unitNameArray, not termCountArray.
     */
    private int getShouldLoadUnitCount() {
        int count = 0;
        for (int i = 0; i < unitNameArray.length; i++) {
            if (!unitFileExist(termIndex, i) && !agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, i) && i > 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Complete means the file is at least the expected size; a size of 0 in the table counts as
     * complete without checking the disk.
     */
    public boolean unitFileExist(int termIndex, int position) {
        if (singleUnitFileSize[position] == 0) {
            return true;
        }
        long fileLength = 0;
        String mp3Path = storePathDir + termIndex + "_" + position + Constant.FILE_HOUZUI;
        File f = new File(mp3Path);
        if (f.exists()) {
            fileLength += f.length();
        }
        if (fileLength < singleUnitFileSize[position]) {
            return false;
        }
        return true;
    }

    /**
     * Asks twice before deleting, then deletes on a worker thread and reports through
     * exportHandler with what = 2.
     */
    public void deleteFile(final int term) {
        new BuilderDialog(mContext) {

            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                new BuilderDialog(mContext) {

                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                        showProgressDialog("文件删除中，请稍候...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteUnitFile(term);
                                exportHandler.sendEmptyMessage(2);
                            }
                        }).start();
                    }
                }.show("警告！！！", "确定删除吗？", "确定删除", "取消", false);
            }
        }.show("警告！！！", "已下载的课程文件，可以通过点击该按钮，进行删除。确定要继续执行删除操作吗？ 【注】文件删除后不可恢复，以后若要再次使用，需要重新花费积分下载。", "确定删除", "取消", false);

    }

    // 删除文件
    private void deleteUnitFile(int term) {
        if (termAddValue == Constant.ZERO_TERM_VIDEO_DAIRY_WORD) {
            String[] text = {""};
            for (int i = 0; i < termCountArray[term]; i++) {
                for (int h = 0; h < text.length; h++) {
                    String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_DIARY_WORD + text[h] + term + "_" + i + Constant.FILE_HOUZUI;
                    File file = new File(filePath);
                    if (file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }

                }
            }
        }
    }

    /**
     * Closes the download record, resets the static termAddValue, and saves the scroll position
     * and highlighted unit for this term key.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (agoDownloadedHelper != null) {
            agoDownloadedHelper.close();
        }
        termAddValue = -1;
        int listFirstPostion = mListView.getFirstVisiblePosition();

        // When the last clicked unit is more than 3 rows below the first visible row, the saved
        // index is first + 2; e.g. first 10 and click 15 save 12.
        if ((clickPosition != 0) && (clickPosition - listFirstPostion > 3)) {
            PrefUtil.saveListViewScrollIndex(mContext, termOriginIndex_addvalue, listFirstPostion + 2);
        } else {
            PrefUtil.saveListViewScrollIndex(mContext, termOriginIndex_addvalue, listFirstPostion);
        }
        PrefUtil.saveUnitLastClickIndex(mContext, termOriginIndex_addvalue, clickPosition);

    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById calls.
     */
    static class ViewHolder {
        TextView unit_play_pic_time;
        ImageView itemRight;
        TextView wordTextView;
        TextView pageTextView;
        TextView wordTextView_small;
        TextView priceTextView;
        TextView sizeTextView;
        TextView timeTextView;
        View layoutView;
        ImageView itemPicIv;
    }

    /**
     * One row per unit name; items and ids are not used.
     */
    class UnitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return unitNameArray == null ? 0 : unitNameArray.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_unit_video_word, parent, false);

                holder = new ViewHolder();
                holder.itemRight = (ImageView) convertView.findViewById(R.id.item_right);
                holder.wordTextView = (TextView) convertView.findViewById(R.id.item_unit_textview);
                holder.wordTextView_small = (TextView) convertView.findViewById(R.id.item_unit_textview_small);
                holder.unit_play_pic_time = (TextView) convertView.findViewById(R.id.item_unit_play_pic_time);
                holder.sizeTextView = (TextView) convertView.findViewById(R.id.item_unit_size);
                holder.pageTextView = (TextView) convertView.findViewById(R.id.item_unit_page);
                holder.priceTextView = (TextView) convertView.findViewById(R.id.item_unit_textview_price);
                holder.layoutView = convertView.findViewById(R.id.item_video_layout);
                holder.itemPicIv = (ImageView) convertView.findViewById(R.id.item_unit_play_pic);
                if (night) {
                    holder.itemPicIv.setImageResource(R.drawable.bg_cover_corner_chang_item_dark);
                    holder.layoutView.setBackgroundResource(R.drawable.board_dark_corner_selector);
                } else {
                    holder.itemPicIv.setImageResource(R.drawable.bg_cover_corner_chang_item02);
                    holder.layoutView.setBackgroundResource(R.drawable.btn_white_corner_selector);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.wordTextView.setTextColor(selectTextColor);
            // The last played unit is drawn in blue over the normal text colour.
            if ((clickPosition == position)) {
                holder.wordTextView.setTextColor(getResources().getColor(R.color.normal_blue_color));
            }

            // 设置下载状态与价格
            holder.priceTextView.setVisibility(View.GONE);
            holder.itemRight.setVisibility(View.GONE);
            if (unitFileExist(termIndex, position)) {
                holder.itemRight.setVisibility(View.VISIBLE);
                holder.itemRight.setImageResource(R.drawable.ic_pic_video_tag);
            } else {
                holder.priceTextView.setVisibility(View.VISIBLE);
                holder.priceTextView.setText("");
                // Prices are shown only to logged-in users; guests see an empty label.
                if (PrefUtil.getUsername(mContext) != null) {
                    if (position == 0) {
                        holder.priceTextView.setText("免费");
                    } else if (agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position)) {
                        holder.priceTextView.setText("免费");
                    } else {
                        holder.priceTextView.setText(spend_single + "积分");
                    }
                }
            }

            String unitName = unitNameArray[position];

            // Row content is filled only for that term type; the row image id is
            // firstListImageResid + position, so the image resources are expected to have
            // consecutive ids.
            if (termAddValue == Constant.ZERO_TERM_VIDEO_DAIRY_WORD) {
                holder.unit_play_pic_time.setText(timeArray[position]);
                holder.wordTextView.setText(unitName);
                holder.wordTextView_small.setText("");
                holder.sizeTextView.setText(formatFileSize(singleUnitFileSize[position]));
                holder.pageTextView.setText("");
                holder.itemPicIv.setBackgroundResource(position + firstListImageResid);
            }

            // 设置点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(position);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClick(position);
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Runs one download on a worker thread and then posts a single result message to myHandler.
     */
    class DownloadThread implements Runnable {
        private int position;
        private boolean downloadAll;
        private int termIndex;
        private boolean reload;

        public DownloadThread(int position, int termIndex, boolean downloadAll, boolean reload) {
            this.position = position;
            this.downloadAll = downloadAll;
            this.termIndex = termIndex;
            this.reload = reload;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = Constant.MSG_SHOW_DIALOG;
            // Download-all uses allShouldLoadFileSize as the maximum and loads only incomplete
            // units below position from the main server. A single download uses the unit's own
            // size and passes reload through.
            if (downloadAll) {
                msg.obj = allShouldLoadFileSize;
                myHandler.sendMessage(msg);
                for (int i = 0; i < position; i++) {
                    if (!unitFileExist(termIndex, i)) {
                        downloadSingle(i, false, false);
                    }
                }
            } else {
                msg.obj = singleUnitFileSize[position];
                myHandler.sendMessage(msg);
                downloadSingle(position, reload, false);
            }
            // 累计下载数并写入文件
            HomeGroupActivity.countFromFile += succedCount;
            CommonUtil.inputDownloadCountToFile(HomeGroupActivity.countFromFile);
            Message msg1 = new Message();
            msg1.what = Constant.MSG_DOWNLOAD_RESULT;
            if (downloadAll) {
                // For download-all arg1 is the unit count, which a retry reuses as the loop bound.
                msg1.arg1 = termCountArray[termIndex];
            } else {
                msg1.arg1 = position;
            }
            msg1.obj = downloadAll;// 全部下载为true,单个下载为false;
            myHandler.sendMessage(msg1);
        }
    }

    /**
     * Loads the upper half of a download-all from the other server and posts a result that counts
     * as a download-all report.
     */
    private class DownloadThreadOther implements Runnable {
        private int startPosition;
        private int endPosition;
        private int termIndex;

        public DownloadThreadOther(int position, int endPosition, int termIndex) {
            this.startPosition = position;
            this.endPosition = endPosition;
            this.termIndex = termIndex;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = Constant.MSG_SHOW_DIALOG;
            msg.obj = allShouldLoadFileSize;
            myHandler.sendMessage(msg);
            // Skips units already complete, so running it again after a partial round loads only
            // missing files.
            for (int i = startPosition; i < endPosition; i++) {
                if (!unitFileExist(termIndex, i)) {
                    downloadSingle(i, false, true);
                }
            }
            HomeGroupActivity.countFromFile += succedCount;
            CommonUtil.inputDownloadCountToFile(HomeGroupActivity.countFromFile);
            Message msg1 = new Message();
            msg1.what = Constant.MSG_DOWNLOAD_RESULT;

            // arg1 equals the term's unit count here too, matching the main thread's result.
            msg1.arg1 = endPosition;
            msg1.obj = true;// 全部下载为true,单个下载为false;
            // 判断全部文件下载完成
            myHandler.sendMessage(msg1);
        }
    }

}
