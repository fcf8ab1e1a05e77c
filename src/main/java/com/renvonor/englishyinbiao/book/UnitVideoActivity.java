/*
 * Lists the video units of one term under a header with a cover image and two text lines, and lets
 * the user play, download, re-download or delete the unit videos. Intent extras supply parallel
 * arrays indexed by unit position: names, download file names, expected sizes, and optional second
 * expected sizes. A unit counts as downloaded when its MP4 file's length equals one of its
 * expected sizes, and every row, the download-all button and playback rely on that test. Downloads
 * and deletion both end by refreshing the list and the button. The last clicked unit and the
 * scroll position are saved in onDestroy and read back in initView, under the key termIndex +
 * termAddValue.
 */
package com.renvonor.englishyinbiao.book;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvonor.englishyinbiao.common.MyProgressDialog;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.DataDownloadHelper;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;

import java.io.File;

public class UnitVideoActivity extends BaseActivity {
    private ListView mListView;
    private UnitListAdapter listAdapter;
    /**
     * Points cost shown as the price label for a unit that is neither on disk nor recorded by
     * agoDownloadedHelper; set from Constant in initView.
     */
    private int spend_single_renvonor;

    /**
     * Index of the unit last opened for playback; getView paints it blue, initView reads it from
     * prefs and onDestroy writes it back.
     */
    private int clickPosition;
    /**
     * Holds the position whose click led to the storage permission request.
     */
    private int tempPosition;
    private Button downloadAllBtn;

    private LoadDataManager loadManager;
    private int termIndex;
    private MyProgressDialog progressDialog;

    private String urlPathTerm;// 服务器路径
    private String[] unitNameArray;
    private String[] downloadFileNameArray;
    /**
     * Joined directly to a file name and the MP4 suffix with no separator added, so any separator
     * must already be part of this prefix.
     */
    public static String storePathDir;// 单词本目录
    private int[] singleUnitFileSize, singleUnitFileSize_jiami;// 每个单元文件大小
    /**
     * Prefix of each subtitle path; getRawTextId appends the term and unit part and ".srt".
     */
    private String firstWordRawId;
    /**
     * Indexed by termIndex; its entry is the number of units checked by isAllFileAlreadyDownload
     * and summed by getAllUnloadFileSizeInt.
     */
    public int[] termCountArray;

    private View contentLayoutView;
    private View headView;
    private boolean night;
    private int selectTextColor;
    int lineResColor = 0x000000;

    /**
     * Static, but replaced by a new opened helper in every initView and closed in onDestroy;
     * getView asks it whether a file name is already recorded, to show "免费" instead of a price.
     */
    private static DataDownloadHelper agoDownloadedHelper;

    private DownlaodManager downloadManager;
    private String tongjiStr;// 统计字符

    /**
     * Offset added to termIndex to form the pref keys and compared with ZERO_TERM_VIDEO_YING;
     * onDestroy resets it to -1.
     */
    public static int termAddValue = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unit_video_ying);
        initView();
        changeView();

    }

    /**
     * True only until the first onResume, which follows onCreate where changeView has already
     * refreshed the list, so that first refresh is skipped.
     */
    private boolean isCreate = true;

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume so that files downloaded or removed while away change the button.
        checkDownLoadAllBtnState();
        if (!isCreate)
            listAdapter.notifyDataSetChanged();
        isCreate = false;

    }

    /**
     * Reads the extras first because the header texts, the pref keys and the adapter all depend on
     * termIndex, termAddValue and the arrays, and calls setChangeNightStyle before the adapter is
     * set so getView sees the night flag and colors.
     */
    public void initView() {

        agoDownloadedHelper = new DataDownloadHelper();
        agoDownloadedHelper.openDownload(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
            setTopbarTitle(bundle.getString(Constant.EXTRA_TERM_NAME));
            storePathDir = bundle.getString(Constant.EXTRA_STORE_PATH_DIR);
            urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
            termCountArray = bundle.getIntArray(Constant.EXTRA_TERM_COUNT_ARRAY);
            unitNameArray = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
            downloadFileNameArray = bundle.getStringArray(Constant.EXTRA_DUIBI_LIST_DATA);
            singleUnitFileSize = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
            singleUnitFileSize_jiami = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI);
            firstWordRawId = bundle.getString(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
            // Bundle.getInt returns 0 when the key is absent, so a bundle without it sets the
            // offset to 0, not -1.
            termAddValue = bundle.getInt("termAddValue");
            tongjiStr = bundle.getString(Constant.EXTRA_TONGJI_STR);
        }

        headView = getLayoutInflater().inflate(R.layout.unit_video_ying_header_biao, null, false);
        ImageView ketangbang_detail_icon = headView.findViewById(R.id.ketangbang_detail_icon);
        TextView ketangbang_detail_name = headView.findViewById(R.id.ketangbang_detail_name);
        TextView ketangbang_detail_singleword = headView.findViewById(R.id.ketangbang_detail_singleword01);
        TextView ketangbang_detail_singleword02 = headView.findViewById(R.id.ketangbang_detail_singleword02);
        // ZERO_TERM_VIDEO_YING selects the cover and texts of one video set; any other value,
        // including the -1 default when no extras arrive, shows the other set.
        if (termAddValue == Constant.ZERO_TERM_VIDEO_YING) {
            ketangbang_detail_icon.setBackgroundResource(R.drawable.ic_video_bbc_cover);
            ketangbang_detail_name.setText(getResources().getString(R.string.bbc_video_detail_name));
            ketangbang_detail_singleword.setText(getResources().getString(R.string.bbc_video_introduce01));
            ketangbang_detail_singleword02.setText(getResources().getString(R.string.bbc_video_introduce02));
        } else {
            ketangbang_detail_icon.setBackgroundResource(R.drawable.ic_video_mei_cover);
            ketangbang_detail_name.setText(getResources().getString(R.string.mei_video_detail_name));
            ketangbang_detail_singleword.setText(getResources().getString(R.string.mei_video_introduce01));
            ketangbang_detail_singleword02.setText(getResources().getString(R.string.mei_video_introduce02));
        }

        // The key is a sum, so for example termIndex 3 with termAddValue 100 reads and writes key
        // 103.
        clickPosition = PrefUtil.getUnitLastClickIndex(mContext, termIndex + termAddValue);
        setChangeNightStyle();

        spend_single_renvonor = Constant.SPEND_SINGLE_POINTS_BOOK;

        downloadAllBtn = (Button) headView.findViewById(R.id.unit_download_all);

        mListView = (ListView) findViewById(R.id.unit_listview);
        // The header is added before setAdapter and occupies list row 0, so the first unit is list
        // row 1 while getView still receives it as position 0.
        mListView.addHeaderView(headView);
        listAdapter = new UnitListAdapter();
        mListView.setAdapter(listAdapter);

        progressDialog = new MyProgressDialog(this, night());
        // The saved value came from getFirstVisiblePosition, which also counts the header row, so
        // restoring and saving use the same indexing.
        mListView.setSelection(PrefUtil.getListViewScrollIndex(mContext, termIndex + termAddValue));

        loadManager = LoadDataManager.getInstance(this);

        downloadManager = new DownlaodManager();
        // Called when a download finishes; refreshes the rows' state and hides the download-all
        // button once every unit is on disk.
        downloadManager.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener() {
            @Override
            public void loadedRefreshView() {
                listAdapter.notifyDataSetChanged();
                checkDownLoadAllBtnState();
            }
        });

        ImageView rightIv = (ImageView) findViewById(R.id.topbar_right_iv);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.drawable.ic_delete_file);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile();
            }
        });

    }

    /**
     * Asks for confirmation twice, then deletes on a worker thread and posts message 2 so the
     * progress dialog and list are updated on the main thread.
     */
    public void deleteFile() {
        new BuilderDialog(mContext) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                new BuilderDialog(UnitVideoActivity.this.mContext) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                        showProgressDialog("文件正在删除中，请稍候...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteFileTerm();
                                // The value 2 must match the what check in exportHandler, or the
                                // progress dialog is never dismissed.
                                exportHandler.sendEmptyMessage(2);
                            }
                        }).start();
                    }
                }.show("警告提示！！！", "确定要删除吗？", "确定删除", "取消", false);
            }
        }.show("警告提示！！！",
                "已下载好的课程文件，通过点击该按钮，可以进行删除。确定要继续执行删除操作吗？ 【注】文件删除后不可恢复，以后若要再次使用，需要重新花费积分下载。", "确定删除", "取消",
                false);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler exportHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                stopProgressDialog();
                showToast("已删除成功");
                listAdapter.notifyDataSetChanged();
                checkDownLoadAllBtnState();
            }
        }
    };

    /**
     * Caches the night flag and the normal text color that getView reads for each row.
     */
    private void setChangeNightStyle() {
        night = night();
        contentLayoutView = findViewById(R.id.content_layout);
        if (night) {
            lineResColor = getResources().getColor(R.color.black);
            selectTextColor = getResources().getColor(R.color.dark_select_text_color);
        } else {
            lineResColor = getResources().getColor(R.color.line_grey_color);
            selectTextColor = getResources().getColor(R.color.dialog_title_txt_color);
        }
        contentLayoutView.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
    }

    public void changeView() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the button only when a username is stored and at least one unit is missing; its click
     * passes the full arrays so every unit is offered for download.
     */
    public void checkDownLoadAllBtnState() {
        if (PrefUtil.getUsername(mContext) != null) {
            if (!this.isAllFileAlreadyDownload()) {
                downloadAllBtn.setVisibility(View.VISIBLE);
                downloadAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        downloadManager.setIsVideo(true);
                        downloadManager.setValue(mContext, singleUnitFileSize, downloadFileNameArray, urlPathTerm, storePathDir,
                                tongjiStr);
                        downloadManager.downloadClick(false);
                    }
                });
            } else {
                downloadAllBtn.setVisibility(View.GONE);
            }
        } else {
            downloadAllBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Checks storage permission, makes sure the words root path is set, then plays the unit if its
     * file is complete or else starts downloading only this unit.
     */
    private void itemClick(final int position) {

        if (!CommonUtil.isHavePermissonSd(mContext)) {
            new BuilderDialog(mContext) {
                @Override
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                    tempPosition = position;
                    String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"};
                    // Request code 10 identifies this request in the permission result callback.
                    ActivityCompat.requestPermissions(((Activity) UnitVideoActivity.this.mContext), PERMISSIONS_STORAGE,
                            10);
                }
            }.show("提示", getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
            return;
        }

        // When the global root path is unset it is restored from prefs, all derived paths are
        // rebuilt and the rows redrawn; without a saved path initOriginViewAndData is called.
        if (Constant.WORDS_DIR_PATH == null) {
            String dirPath = PrefUtil.get_ROOT_PATH(this);
            if (dirPath != null) {
                Constant.WORDS_DIR_PATH = dirPath;
                CommonUtil.setAllPath(this);
                setClickResumePath();
                listAdapter.notifyDataSetChanged();
            } else {
                initOriginViewAndData(true, false);
            }
        }

        // Either expected size matching the file length counts as downloaded.
        boolean is_ok = unitFileExist(termIndex, position);
        boolean is_jiami_ok = unitFileExist_jiami(termIndex, position);
        if (is_ok || is_jiami_ok) {// 已下载
            clickPosition = position;
            Bundle bundle = new Bundle();
            bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
            bundle.putInt(Constant.EXTRA_UNIT_INDEX, position);
            String name = unitNameArray[position];
            bundle.putString(Constant.EXTRA_UNIT_NAME, name);
            bundle.putInt("termAddValue", termAddValue);
            // For example a download name "a3" gives storePathDir followed by "a3" and the MP4
            // suffix constant, the same path the existence checks read.
            String videoPath = storePathDir + downloadFileNameArray[position] + Constant.FILE_HOUZUI_MP4;
            bundle.putString(Constant.EXTRA_WORD_MP3_PATH, videoPath);
            String subTitlePath = getRawTextId(position);
            bundle.putString("subtitlePath", subTitlePath);

            // Only the ZERO_TERM_VIDEO_YING offset marks the variant flag; every other offset
            // always plays with the flag false.
            if (termAddValue == Constant.ZERO_TERM_VIDEO_YING) {
                bundle.putBoolean(Constant.EXTRA_IS_YING, true);
                if (is_jiami_ok) {
                    bundle.putBoolean(Constant.EXTRA_IS_JIAMI, true);
                }
                // When both sizes match the file, this later put overwrites the true above, so the
                // flag ends false.
                if (is_ok) {
                    bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
                }
            } else {
                bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
            }
            gotoActivity(bundle, VideoPlayerActivity.class, false);
        } else {
            downloadManager.setIsVideo(true);
            // Single-element arrays limit the download to the clicked unit, with its expected size
            // at the same index as its name.
            downloadManager.setValue(this, new int[]{singleUnitFileSize[position]},
                    new String[]{downloadFileNameArray[position]}, urlPathTerm, storePathDir, tongjiStr);
            downloadManager.downloadClick(false);
        }
    }

    /**
     * After confirmation deletes any existing file for the unit, complete or not, and downloads it
     * again.
     */
    private void itemLongClick(final int position) {
        new BuilderDialog(mContext) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                String musicPath = storePathDir + downloadFileNameArray[position] + Constant.FILE_HOUZUI_MP4;
                File file = new File(musicPath);
                if (file.exists()) {
                    file.delete();
                }
                downloadManager.setIsVideo(true);
                downloadManager.setValue(UnitVideoActivity.this.mContext, new int[]{singleUnitFileSize[position]},
                        new String[]{downloadFileNameArray[position]}, urlPathTerm, storePathDir, tongjiStr);
                downloadManager.downloadClick(false);
            }
        }.show("提示", "如果文件播放有问题，可以长按重新下载。", "重新下载", "取消", false);
    }

    /**
     * For example, with prefix "w", the term and unit part from CommonUtil is appended, giving "w"
     * + that part + ".srt".
     */
    private String getRawTextId(int position) {
        String rawTxtId = firstWordRawId + CommonUtil.getTermAndUnitAppend(termIndex, position) + ".srt";
        return rawTxtId;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        View layoutView;
        ImageView itemPicIv;
        TextView wordTextView;
        TextView wordTextView_small;
        TextView unit_play_pic_txt;
        TextView pageTextView;
        TextView sizeTextView;
        ImageView itemRight;
        TextView priceTextView;
    }

    class UnitListAdapter extends BaseAdapter {

        public int getCount() {
            // No name array means an empty list; otherwise one row per unit name.
            if (unitNameArray == null)
                return 0;
            else
                return unitNameArray.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;

        }

        /**
         * Recycled rows keep their old state, so every visible property is set again on each bind;
         * only the night-dependent images are set at inflation, since the night flag is read once
         * in initView.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_unit_video_grammer_view, parent, false);
                holder = new ViewHolder();
                holder.itemRight = (ImageView) convertView.findViewById(R.id.item_right);
                holder.wordTextView = (TextView) convertView.findViewById(R.id.item_unit_textview);
                holder.wordTextView_small = (TextView) convertView.findViewById(R.id.item_unit_textview_small);
                holder.unit_play_pic_txt = (TextView) convertView.findViewById(R.id.item_unit_play_pic_txt);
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

            // Reset to the normal color first, because a recycled row may still carry the blue
            // highlight.
            if (night) {
                holder.wordTextView.setTextColor(selectTextColor);
            } else {
                holder.wordTextView.setTextColor(getResources().getColor(R.color.black_text_color));
            }

            if (clickPosition == position) {
                holder.wordTextView.setTextColor(getResources().getColor(R.color.normal_blue_color));
            }

            // Hides both indicators, then shows the check icon for a downloaded unit or the price
            // label for a missing one.
            holder.priceTextView.setVisibility(View.GONE);
            holder.itemRight.setVisibility(View.GONE);
            boolean is_jiami_ok = false;
            // The second size is checked only when the first fails, avoiding a second file read
            // for complete plain files.
            boolean is_ok = unitFileExist(termIndex, position);
            if (!is_ok) {
                is_jiami_ok = unitFileExist_jiami(termIndex, position);
            }
            if (is_ok || is_jiami_ok) {// 已下载
                holder.itemRight.setVisibility(View.VISIBLE);
            } else {
                holder.priceTextView.setVisibility(View.VISIBLE);
                holder.priceTextView.setText("");
                // Without a stored username the price label stays visible but empty.
                if (PrefUtil.getUsername(mContext) != null) {
                    String downloadFileName = downloadFileNameArray[position];
                    if (agoDownloadedHelper.wordHaveInDownload(downloadFileName)) {
                        holder.priceTextView.setText("免费");
                    } else {
                        holder.priceTextView.setText(spend_single_renvonor + "积分");
                    }
                }
            }
            String unitName = unitNameArray[position];
            holder.unit_play_pic_txt.setText("");
            holder.wordTextView.setText(unitName);
            holder.wordTextView_small.setText("");

            holder.sizeTextView.setText(formatFileSize(singleUnitFileSize[position]));
            holder.pageTextView.setText("");

            // Listeners are set on every bind so the captured position matches the unit now shown
            // in the row.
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
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            return convertView;
        }

    }

    public boolean isAllFileAlreadyDownload() {
        // Loops over termCountArray[termIndex] units rather than the name array; a count of 0
        // returns true.
        for (int j = 0; j < termCountArray[termIndex]; j++) {
            boolean isOk = unitFileExist(termIndex, j) || unitFileExist_jiami(termIndex, j);
            if (!isOk)
                return false;
        }
        return true;
    }

    /**
     * 获取没有下载完的文件大小
     */
    public int getAllUnloadFileSizeInt() {
        int downloadSize = 0;
        int allSize = 0;
        for (int j = 0; j < termCountArray[termIndex]; j++) {
            String fileName = storePathDir + termIndex + "_" + j + Constant.FILE_HOUZUI_ZIP;
            File file = new File(fileName);
            if (file.exists()) {
                long fileSize = file.length();
                // The long length is cast to int, so sizes are assumed to fit in an int.
                downloadSize += (int) fileSize;// 已下载
            }
            allSize += singleUnitFileSize[j];// 总共要下载的
        }
        int leftSize = allSize - downloadSize;
        return leftSize;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Compares the MP4 length with the expected size exactly, so a partly downloaded file reads as
     * not downloaded and a missing file counts as length 0.
     */
    public boolean unitFileExist(int termIndex, int unitIndex) {
        int fileSizeZong = singleUnitFileSize[unitIndex];
        // An expected size of 0 counts as downloaded without touching the disk.
        if (fileSizeZong == 0)
            return true;
        // 是否已下载好
        String musicPath1 = storePathDir + downloadFileNameArray[unitIndex] + Constant.FILE_HOUZUI_MP4;
        File file = new File(musicPath1);
        long fileSize = 0;
        if (file.exists()) {
            fileSize = file.length();
        }
        if (fileSize == singleUnitFileSize[unitIndex]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same path as unitFileExist but compared with the second size array; returns false when that
     * array was not supplied.
     */
    public boolean unitFileExist_jiami(int termIndex, int unitIndex) {
        if (singleUnitFileSize_jiami == null)
            return false;
        String musicPath1 = storePathDir + downloadFileNameArray[unitIndex] + Constant.FILE_HOUZUI_MP4;
        File file = new File(musicPath1);
        long fileSize = 0;
        if (file.exists()) {
            fileSize = file.length();
        }
        if (fileSize == singleUnitFileSize_jiami[unitIndex]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the MP4 of every unit in downloadFileNameArray; runs on the worker thread started by
     * deleteFile.
     */
    public void deleteFileTerm() {
        for (int i = 0; i < downloadFileNameArray.length; i++) {
            String filePath = storePathDir + downloadFileNameArray[i] + Constant.FILE_HOUZUI_MP4;
            File file = new File(filePath);
            if (file.exists())
                file.delete();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the download manager's and the helper's database resources before the scroll
        // position is saved.
        if (downloadManager != null)
            downloadManager.closeDb();
        if (agoDownloadedHelper != null)
            agoDownloadedHelper.close();
        int firstPos = mListView.getFirstVisiblePosition();
        // For example firstPos 4 and clickPosition 10 give 10 - 4 = 6, more than 3, so 6 is saved;
        // clickPosition 6 gives 2 and saves 4 unchanged.
        if (clickPosition == 0 || clickPosition - firstPos <= 3) {
            PrefUtil.saveListViewScrollIndex(mContext, termIndex + termAddValue, firstPos);
        } else
            PrefUtil.saveListViewScrollIndex(mContext, termIndex + termAddValue, firstPos + 2);

        PrefUtil.saveUnitLastClickIndex(mContext, termIndex + termAddValue, clickPosition);
        // Keeps the static offset from carrying over to the next instance, which starts at -1
        // unless its extras set it.
        termAddValue = -1;
    }
}
