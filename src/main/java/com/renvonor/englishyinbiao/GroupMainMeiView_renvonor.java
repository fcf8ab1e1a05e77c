/*
 * Builds and drives the phonetic-symbol home screen: five grids of vowel and consonant symbols, a
 * top menu of four study sections, and two bulk-download buttons. Each grid cell maps to a global
 * index and a data id such as "108". The id names a zip under
 * Constant.STORAGE_PATH_ROOT_PREFIX_MEI, and the global index picks that symbol's expected file
 * sizes and example spellings. Tapping a cell either hands the zip to DownlaodManager or, when the
 * file exists with a known size, records the tap in PrefUtil and opens YinbiaoDetailActivity. The
 * download listener, refreshView and the long-press dialog all redraw the grids from the files on
 * disk and the stored tap ids.
 */
package com.renvonor.englishyinbiao;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvonor.englishyinbiao.book.DownlaodManager;
import com.renvonor.englishyinbiao.book.UnitVideoActivity;
import com.renvonor.englishyinbiao.book.YinbiaoDetailActivity;
import com.renvonor.englishyinbiao.duibi.UnitDuibiActivity;
import com.renvonor.englishyinbiao.exam.ExamExplainUnitActivity;
import com.renvonor.englishyinbiao.mei_ying.MeiYingDuibiActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.ClickBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.File;

/**
 * A plain helper rather than an Activity: the host must add getView() to its layout, call
 * refreshView() when the screen shows, call permissionRequestClick() after a permission grant, and
 * call onDestroy() when finished.
 */
public class GroupMainMeiView_renvonor
{
    private Activity mActivity;
    private View rootView;
    private TextView bottom_more_soft_tv;

    private GridView mGridview_fuyin_qing, mGridview_fuyin_zhuo, mGridview_yuanyin_chang, mGridview_yuanyin_duan, mGridview_yuanyin_shuang, mGridview_menu;
    /**
     * Labels shown in the three vowel grids; each array lines up index for index with its _change
     * array of data ids and with the counts in termCount_yuanyin.
     */
    private String[] titles_yuanyin_chang = new String[]{"i", "ɝ", "ɑ", "ɔ", "u"};
    private String[] titles_yuanyin_duan = new String[]{"ɪ", "ɛ", "æ", "ə", "ʌ", "ɑ", "ʊ"};
    private String[] titles_yuanyin_shuang = new String[]{"e", "aɪ", "ɔɪ", "oʊ", "aʊ", "ɪr", "ɛr", "ʊr"};
    private String[] titles_fuyin_qing = new String[]{"p", "t", "k", "f", "s", "ʃ", "θ", "h", "tʃ", "ts", "tr"};
    private String[] titles_fuyin_zhuo = new String[]{"b", "d", "g", "v", "z", "ʒ", "ð", "r", "dʒ", "dz", "dr", "m", "n", "ŋ", "l", "w", "j"};
    private String[] titles_menu01 = new String[]{"基础知识", "字母发音", "音标对比", "视频学习"};
    private GridViewAdapter mGridViewAdapter01_mei, mGridViewAdapter02_mei, mGridViewAdapter03_mei, mGridViewAdapter04_mei, mGridViewAdapter05_mei;
    private GridViewAdapterMenu adapterMenu;
    private String[] titles_menu;
    private TextView mei_ying_tv, downloadAllYuanyin, downloadAllFuyin;
    private String[] titles_menu_addbook = new String[]{"基础知识", "字母发音", "音标对比", "视频学习", "教材英语"};

    /**
     * One row of example spellings per vowel, indexed by the global vowel index, 0 to 19, that
     * clickItem computes across the three vowel grids; row 7 is the third short vowel, "æ".
     */
    private String[][] zu_yuanyin = {{"e", "ee", "ea", "ei", "ie", "i"}, {"er", "ear", "ir", "ur", "or", "our"}, {"a", "al", "变体", "ar", "ear", "er"}, {"al", "au", "aw", "a", "ou", "o", "变体", "or", "ar"}, {"o", "oo", "ou"}, {"i", "e", "o", "u", "y", "ui"}, {"e", "ea", "a"}, {"a"}, {"a", "o", "变体", "er", "ar", "or", "ure"}, {"u", "o", "oo", "ou"}, {"o", "a", "ow"}, {"oo", "o", "oul", "u"}, {"a", "ai", "ay", "ea", "ei", "ey"}, {"i", "y", "uy"}, {"oi", "oy"}, {"o", "oa", "ou", "ow"}, {"ou", "ow"}, {"ear", "eer", "ere", "ier", "变体", "ea"}, {"are", "air", "ear", "eir", "ere"}, {"oor", "our", "ure", "ur"}};
    /**
     * One row per consonant, indexed by the global consonant index, 0 to 27, across the two
     * consonant grids (11 then 17 entries).
     */
    private String[][] zu_fuyin = {{"p-", "-p", "-p-"}, {"t-", "-t", "-t-", "-ed"}, {"k-", "-k", "c", "ch", "ck", "qu"}, {"f-", "-f", "ff", "ph", "gh"}, {"s-", "-s", "ss", "-s-", "c-"}, {"sh", "s", "-ss-", "-sc-", "-t-", "-c-", "ch"}, {"th-", "-th", "-th-"}, {"h-", "wh", "-h-"}, {"ch", "tch", "-t-"}, {"-ts"}, {"tr"}, {"b-", "-b", "-b-"}, {"d-", "-d", "-d-", "-ed"}, {"g-", "-g", "-g-"}, {"v-", "-v", "f"}, {"z", "s", "-s", "-ss-"}, {"-s-", "-si-", "g"}, {"th-", "-th", "-th-"}, {"r", "-rr-", "rh-", "wr-"}, {"j", "g", "dg", "d"}, {"-ds"}, {"dr"}, {"m-", "-m", "-m-"}, {"n-", "-n", "-n-", "kn-"}, {"-ng", "n"}, {"l-", "-l", "-l-", "ll"}, {"w", "wh", "-u-"}, {"y-", "i"}};

    /**
     * Data ids used as zip file names; position i in a grid reads titles_*_change[i], so "108"
     * belongs to the third short vowel label "æ".
     */
    private String[] titles_yuanyin_chang_change = new String[]{"101", "102", "103", "104", "105"};
    private String[] titles_yuanyin_duan_change = new String[]{"106", "107", "108", "109", "110", "111", "112"};
    private String[] titles_yuanyin_shuang_change = new String[]{"113", "114", "115", "116", "117", "118", "119", "120"};
    private String[] titles_fuyin_qing_change = new String[]{"121", "122", "123", "124", "125", "126", "127", "128", "129", "130", "131"};
    private String[] titles_fuyin_zhuo_change = new String[]{"132", "133", "134", "135", "136", "137", "138", "139", "140", "141", "142", "143", "144", "145", "146", "147", "148"};

    /**
     * The same ids as all the _change arrays joined in grid order, so index k here lines up with
     * index k of the matching size arrays used for bulk download.
     */
    private String[] arrayDownloadAllYuanyin = new String[]{"101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111", "112", "113", "114", "115", "116", "117", "118", "119", "120"};
    private String[] arrayDownloadAllFuyin = new String[]{"121", "122", "123", "124", "125", "126", "127", "128", "129", "130", "131", "132", "133", "134", "135", "136", "137", "138", "139", "140", "141", "142", "143", "144", "145", "146", "147", "148"};

    /**
     * Expected byte lengths per global index for the second stored form of each zip;
     * unitFileExist_check matches a file against either this array or the plain one below to
     * decide which form is on disk.
     */
    private int[] singleFileSizeArray_yuanyin_jiami = new int[]{2393664, 2346648, 1890360, 3016008, 2406392, 2660504, 2360744, 1940464, 2695744, 2125024, 2326608, 2498144, 2622720, 2412584, 1797216, 2844328, 1949584, 1946352, 2090160, 1946384};
    private int[] singleFileSizeArray_fuyin_jiami = new int[]{1957552, 1667336, 1806816, 2764616, 2171472, 2893712, 2474408, 1844984, 2054256, 300120, 250432, 1945000, 1926296, 1630008, 2587000, 2762712, 2567016, 3297520, 2719240, 2039176, 341640, 246232, 2506552, 2556080, 2056152, 2676392, 1845016, 1756048};
    /**
     * Expected byte lengths of the plain form, per global index; these are the sizes given to
     * DownlaodManager for downloads.
     */
    private int[] singleFileSizeArray_yuanyin = new int[]{2393548, 2346506, 1890193, 3015734, 2406294, 2660385, 2360621, 1940374, 2695561, 2124911, 2326422, 2498006, 2622554, 2412441, 1797081, 2844187, 1949434, 1946151, 2089972, 1946212};
    private int[] singleFileSizeArray_fuyin = new int[]{1957479, 1667049, 1806657, 2764493, 2171324, 2893377, 2474215, 1844894, 2054088, 299948, 250280, 1944857, 1926154, 1629891, 2586864, 2762596, 2566804, 3297349, 2719110, 2038988, 341462, 246090, 2506435, 2555947, 2056028, 2675997, 1844850, 1755903};


    private int currentBookVersion;

    private DownlaodManager downloadManager;

    /**
     * True until the first refreshView call, which skips the reload because initView has just read
     * the tap ids and built fresh adapters.
     */
    private boolean isCreate = true;
    /**
     * Holds the last cell tapped while storage permission was missing, so permissionRequestClick
     * can replay that tap after the grant; null when nothing is pending.
     */
    private ClickBean tempClickBean;

    /**
     * Ids of symbols already opened, as stored by PrefUtil: vowels use 0 to 19, consonants 20 to
     * 47.
     */
    private int[] arrayClick;

    public GroupMainMeiView_renvonor(Activity mActivity)
    {
        this.mActivity = mActivity;
        // The view is inflated and fully wired in the constructor, so getView() can be called at
        // once.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.activity_group_main_mei_view, null);
        initView();
    }

    public View getView()
    {
        return rootView;
    }

    public void refreshView()
    {
        // On later calls the tap ids are read again, because the detail screen may have saved new
        // ones while this screen was hidden, and every grid is redrawn.
        if (!isCreate)
        {
            arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mActivity);
            mGridViewAdapter01_mei.notifyDataSetChanged();
            mGridViewAdapter02_mei.notifyDataSetChanged();
            mGridViewAdapter03_mei.notifyDataSetChanged();
            mGridViewAdapter04_mei.notifyDataSetChanged();
            mGridViewAdapter05_mei.notifyDataSetChanged();
        }
        isCreate = false;
        // Runs on every call, the first included, because files may have been downloaded or
        // deleted since the last check.
        checkDownloadAllState();
    }

    public void initView()
    {
        // Loaded before the adapters are built, since their getView calls isClick, which reads
        // this array.
        arrayClick = PrefUtil.get_USER_CLICK_YINBIAO(mActivity);
        //-------英语音标
        mei_ying_tv = rootView.findViewById(R.id.main_mei_ying_tv);
        // Draws the link text underlined with smoothing.
        mei_ying_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mei_ying_tv.getPaint().setAntiAlias(true);
        mei_ying_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonUtil.gotoActivityFromMain(mActivity, null, MeiYingDuibiActivity.class);
            }
        });

        //--------音标等
        mGridview_yuanyin_chang = rootView.findViewById(R.id.main_grid_view_yuanyin_chang);
        mGridview_yuanyin_duan = rootView.findViewById(R.id.main_grid_view_yuanyin_duan);
        mGridview_yuanyin_shuang = rootView.findViewById(R.id.main_grid_view_yuanyin_shuang);
        mGridview_fuyin_qing = rootView.findViewById(R.id.main_grid_view_fuyin_qing);
        mGridview_fuyin_zhuo = rootView.findViewById(R.id.main_grid_view_fuyin_zhuo);
        downloadAllYuanyin = rootView.findViewById(R.id.main_grid_view_yuanyin_downloadall);
        downloadAllYuanyin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The bulk download is not started without storage permission; the dialog's
                // positive button only asks for it, so the user must tap the button again
                // afterwards.
                if (!CommonUtil.isHavePermissonSd(mActivity))
                {
                    new BuilderDialog(mActivity)
                    {
                        @Override
                        public void positiveDo(Dialog dialog)
                        {
                            dialog.cancel();
                            permissionQingqiu();
                        }
                    }.show("提示", mActivity.getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
                    return;
                }
                // Queues every vowel zip with its plain size; DownlaodManager receives the whole
                // list at once.
                downloadManager.setValue(mActivity, singleFileSizeArray_yuanyin, arrayDownloadAllYuanyin, "/mei/", Constant.STORAGE_PATH_ROOT_PREFIX_MEI, "biao_u");
                downloadManager.downloadClick(false);
            }
        });
        downloadAllFuyin = rootView.findViewById(R.id.main_grid_view_fuyin_downloadall);
        downloadAllFuyin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!CommonUtil.isHavePermissonSd(mActivity))
                {
                    new BuilderDialog(mActivity)
                    {
                        @Override
                        public void positiveDo(Dialog dialog)
                        {
                            dialog.cancel();
                            permissionQingqiu();
                        }
                    }.show("提示", mActivity.getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
                    return;
                }
                downloadManager.setValue(mActivity, singleFileSizeArray_fuyin, arrayDownloadAllFuyin, "/mei/", Constant.STORAGE_PATH_ROOT_PREFIX_MEI, "biao_u");
                downloadManager.downloadClick(false);
            }
        });

        // The last constructor argument is the grid index, 0 to 4, that clickItem and isClick use
        // to find the global index: 0 to 2 for the vowel grids, 3 and 4 for the consonant grids.
        mGridViewAdapter01_mei = new GridViewAdapter(titles_yuanyin_chang, titles_yuanyin_chang_change, 0);
        mGridview_yuanyin_chang.setAdapter(mGridViewAdapter01_mei);
        mGridview_yuanyin_chang.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mGridViewAdapter02_mei = new GridViewAdapter(titles_yuanyin_duan, titles_yuanyin_duan_change, 1);
        mGridview_yuanyin_duan.setAdapter(mGridViewAdapter02_mei);
        mGridview_yuanyin_duan.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mGridViewAdapter03_mei = new GridViewAdapter(titles_yuanyin_shuang, titles_yuanyin_shuang_change, 2);
        mGridview_yuanyin_shuang.setAdapter(mGridViewAdapter03_mei);
        mGridview_yuanyin_shuang.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mGridViewAdapter04_mei = new GridViewAdapter(titles_fuyin_qing, titles_fuyin_qing_change, 3);
        mGridview_fuyin_qing.setAdapter(mGridViewAdapter04_mei);
        mGridview_fuyin_qing.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mGridViewAdapter05_mei = new GridViewAdapter(titles_fuyin_zhuo, titles_fuyin_zhuo_change, 4);
        mGridview_fuyin_zhuo.setAdapter(mGridViewAdapter05_mei);
        mGridview_fuyin_zhuo.setSelector(new ColorDrawable(Color.TRANSPARENT));

        bottom_more_soft_tv = rootView.findViewById(R.id.main_bottom_soft_tv);
        bottom_more_soft_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new BuilderDialog(mActivity)
                {
                    @Override
                    public void positiveDo(Dialog dialog)
                    {
                        dialog.cancel();
                    }
                }.showKetangBangDialog("关闭");
            }
        });

        //----菜单
        titles_menu = titles_menu01;
        // The menu shows titles_menu01, so clickItem_menu only receives indexes 0 to 3.
        mGridview_menu = rootView.findViewById(R.id.main_grid_view_top_menu);
        adapterMenu = new GridViewAdapterMenu(titles_menu);
        mGridview_menu.setAdapter(adapterMenu);
        mGridview_menu.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Created after the adapters, because the result listener below redraws them.
        downloadManager = new DownlaodManager();
        downloadManager.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener()
        {
            @Override
            public void loadedRefreshView()
            {
                // After a download finishes, cells turn from grey to black or blue, and a download
                // button may hide once all its zips exist.
                mGridViewAdapter01_mei.notifyDataSetChanged();
                mGridViewAdapter02_mei.notifyDataSetChanged();
                mGridViewAdapter03_mei.notifyDataSetChanged();
                mGridViewAdapter04_mei.notifyDataSetChanged();
                mGridViewAdapter05_mei.notifyDataSetChanged();
                checkDownloadAllState();
            }
        });
    }


    private void permissionQingqiu()
    {
        // Request code 10 is passed back to the host Activity's permission callback.
        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
    }

    private void checkDownloadAllState()
    {
        // With no stored user name, both bulk-download buttons stay hidden whatever the files on
        // disk.
        if (PrefUtil.getUsername(mActivity) == null)
        {
            downloadAllYuanyin.setVisibility(View.GONE);
            downloadAllFuyin.setVisibility(View.GONE);
            return;
        }
        boolean showYuanyinAll = false;
        boolean showFuyinAll = false;
        // A button is shown as soon as one zip of its group is missing. Only existence is tested
        // here, not size, so a file of the wrong length still counts as present.
        for (int i = 0; i < arrayDownloadAllYuanyin.length; i++)
        {
            if (!unitFileExist(arrayDownloadAllYuanyin[i]))
            {
                showYuanyinAll = true;
                break;
            }
        }
        for (int i = 0; i < arrayDownloadAllFuyin.length; i++)
        {
            if (!unitFileExist(arrayDownloadAllFuyin[i]))
            {
                showFuyinAll = true;
                break;
            }
        }
        if (showYuanyinAll)
        {
            downloadAllYuanyin.setVisibility(View.VISIBLE);
        } else
        {
            downloadAllYuanyin.setVisibility(View.GONE);
        }
        if (showFuyinAll)
        {
            downloadAllFuyin.setVisibility(View.VISIBLE);
        } else
        {
            downloadAllFuyin.setVisibility(View.GONE);
        }
    }

    static class ViewHolder
    {
        TextView titleTv;
        ImageView imageRowIv;
    }

    /**
     * Adapter for one symbol grid. It holds the label array, the parallel data-id array and the
     * grid index, and hands taps back to the outer class with all three.
     */
    class GridViewAdapter extends BaseAdapter
    {
        private String[] titles_show;
        private String[] titles_data;
        private int gridIndex;

        public GridViewAdapter(String[] titles_show, String[] titles_data, int gridIndex)
        {
            this.titles_show = titles_show;
            this.titles_data = titles_data;
            this.gridIndex = gridIndex;
        }

        @Override
        public int getCount()
        {
            // A null label array gives an empty grid rather than a crash.
            return titles_show == null ? 0 : titles_show.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Items are not looked up through the adapter; getView reads the arrays by position
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Standard view recycling: a new cell is inflated only when no old one is offered, and
            // its two child views are cached in the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_group_main_new_yinbiao, parent, false);
                holder = new ViewHolder();
                holder.titleTv = convertView.findViewById(R.id.item_group_main_tv);
                holder.imageRowIv = convertView.findViewById(R.id.item_group_main_right_row);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleTv.setText(titles_show[position]);

            holder.imageRowIv.setVisibility(View.VISIBLE);
            // A recycled cell may have had the image hidden, so it is made visible first. It is
            // then hidden for every fifth cell, at positions 4, 9 and 14.
            if ((position + 1) % 5 == 0)
            {
                holder.imageRowIv.setVisibility(View.GONE);
            }

            // Grey means the zip is not on disk. Blue means the zip exists and the symbol's id is
            // in arrayClick. Black means the zip exists but the symbol has not been opened.
            if (unitFileExist(titles_data[position]))
            {
                if (isClick(gridIndex, position))
                {
                    holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.normal_blue_color));
                } else
                {
                    holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.black_text_color));
                }
            } else
            {
                holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.about_grey));
            }

            // A new listener is set on every bind so that a recycled cell always reports its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    GroupMainMeiView_renvonor.this.clickItem(gridIndex, position, titles_show[position], titles_data[position]);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    GroupMainMeiView_renvonor.this.clickLongItem(gridIndex, position, titles_show[position], titles_data[position]);
                    // Returning true consumes the long press, so the ordinary click does not also
                    // fire.
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * On confirmation, removes the symbol's zip and its unpacked folder, then runs clickItem.
     * Because the file is now gone, clickItem takes the download branch, unless permission is
     * missing, in which case it shows the permission dialog instead.
     */
    public void clickLongItem(final int gridIndex, final int position, final String yinbiaoShow, final String yinbiaoData)
    {
        new BuilderDialog(mActivity)
        {
            @Override
            public void positiveDo(Dialog dialog)
            {
                dialog.cancel();
                // Zip and folder share the data id as their name under the same root, for example
                // "108" plus the zip suffix and the folder "108".
                String zipPath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI + yinbiaoData + Constant.FILE_HOUZUI_ZIP;
                File fileTempZip = new File(zipPath);
                if (fileTempZip.exists())
                {
                    fileTempZip.delete();
                }
                // An exception while emptying the folder is swallowed, so the re-download below
                // still runs.
                try
                {//-----------删除文件夹
                    String dataDirPath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI + yinbiaoData;
                    File fileDataTemp = new File(dataDirPath);
                    if (fileDataTemp.exists())
                    {
                        CommonUtil.delTempChild(fileDataTemp);
                    }
                } catch (Exception e)
                {

                }

                GroupMainMeiView_renvonor.this.clickItem(gridIndex, position, yinbiaoShow, yinbiaoData);
            }
        }.show("提示", mActivity.getResources().getString(R.string.reload_tip), "重新下载", "取消", false);
    }


    /**
     * Replays the tap stored by clickItem when permission was missing. The field is cleared
     * afterwards so a second call does nothing. If permission is still absent, clickItem stores
     * the tap again.
     */
    public void permissionRequestClick()
    {
        if (tempClickBean != null)
        {
            clickItem(tempClickBean.getGridIndex(), tempClickBean.getPosition(), tempClickBean.getYinbiao(), tempClickBean.getData());
            tempClickBean = null;
        }
    }

    /**
     * Turns a grid tap into either a download or the detail screen. The grid index and position
     * are mapped to a global index that picks the expected file sizes and the example-spelling
     * row. The zip on disk is then compared against both sizes.
     */
    public void clickItem(int gridIndex, int position, String yinbiaoShow, String yinbiaoData)
    {
        if (!CommonUtil.isHavePermissonSd(mActivity))
        {
            // The tap is kept so permissionRequestClick can finish it once the user grants access.
            tempClickBean = new ClickBean();
            tempClickBean.setGridIndex(gridIndex);
            tempClickBean.setPosition(position);
            tempClickBean.setYinbiao(yinbiaoShow);
            tempClickBean.setData(yinbiaoData);

            new BuilderDialog(mActivity)
            {
                @Override
                public void positiveDo(Dialog dialog)
                {
                    dialog.cancel();
                    permissionQingqiu();
                }
            }.show("提示", mActivity.getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
            return;
        }

        // When no word directory path is set in memory, it is restored from preferences and the
        // dependent paths are rebuilt, then the grids are refreshed; without a stored root the
        // directories are initialised from scratch.
        if (Constant.WORDS_DIR_PATH == null)
        {//-----给一个path
            String rootPath = PrefUtil.get_ROOT_PATH(mActivity);

            if (rootPath != null)
            {
                Constant.WORDS_DIR_PATH = rootPath;
                CommonUtil.setAllPath(mActivity);
                refreshView();
            } else
            {
                CommonUtil.initDirAndPath(mActivity, false);
            }

        }

        int singleFileSize;//---文件大小，真实路径文件名对应的大小
        int jiamiFileSize;
        String[] yinbiaoWord;
        int currentPosition;
        // Added to the global index when saving a tap, so consonants land after the vowel ids; it
        // stays 0 for vowels.
        int clickOffset = 0;


        // The start of a grid is the sum of the counts of the grids before it. Example: gridIndex
        // 1, position 2 gives 5 + 2 = 7, which selects zu_yuanyin[7] = {"a"} and the plain size
        // 1940374 for data id "108".
        if (gridIndex < 3)
        {//----元音
            int tempTermStartIndex_yuanyin = 0;
            for (int i = 0; i < gridIndex; i++)
            {
                tempTermStartIndex_yuanyin += termCount_yuanyin[i];
            }
            currentPosition = tempTermStartIndex_yuanyin + position;
            singleFileSize = singleFileSizeArray_yuanyin[currentPosition];
            jiamiFileSize = singleFileSizeArray_yuanyin_jiami[currentPosition];
            yinbiaoWord = zu_yuanyin[currentPosition];
        } else
        {//------辅音
            // The consonant grids are renumbered from 0. Example: gridIndex 4, position 0 becomes
            // grid 1, start 11, global index 11, which selects {"b-", "-b", "-b-"} and data id
            // "132". The tap is then saved as 31.
            clickOffset = 20;
            gridIndex = gridIndex - 3;
            int tempTermStartIndex_fuyin = 0;
            for (int i = 0; i < gridIndex; i++)
            {
                tempTermStartIndex_fuyin += termCount_fuyin[i];
            }
            currentPosition = tempTermStartIndex_fuyin + position;
            singleFileSize = singleFileSizeArray_fuyin[currentPosition];
            jiamiFileSize = singleFileSizeArray_fuyin_jiami[currentPosition];
            yinbiaoWord = zu_fuyin[currentPosition];
        }
        // A file counts as present only if its length equals one of the two expected sizes
        // exactly; a partial or mismatched file fails both checks and is downloaded again.
        boolean checkExist_no_jiami = unitFileExist_check(singleFileSize, yinbiaoData);
        boolean checkExist_jiami = unitFileExist_check(jiamiFileSize, yinbiaoData);
        if (!checkExist_no_jiami && !checkExist_jiami)
        {//--------去下载解析
            // A single-item download of the plain form, using the same server folder, local root
            // and tag as the bulk buttons.
            downloadManager.setValue(mActivity, new int[]{singleFileSize}, new String[]{yinbiaoData}, "/mei/", Constant.STORAGE_PATH_ROOT_PREFIX_MEI, "biao_u");
            downloadManager.downloadClick(false, true);

        } else
        {
            // Consonants are stored after the 20 vowels, as isClick reads them.
            PrefUtil.save_USER_CLICK_YINBIAO(mActivity, currentPosition + clickOffset);
            // The detail screen gets the example spellings, the label, the data id and the storage
            // root, so it can open the matching local files.
            Bundle bundle = new Bundle();
            bundle.putStringArray(Constant.EXTRA_YINBIAO_DETAIL_WORD_ZU, yinbiaoWord);
            bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW, yinbiaoShow);
            bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA, yinbiaoData);
            bundle.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_STORAGE_PATH, Constant.STORAGE_PATH_ROOT_PREFIX_MEI);
            // The flag tells the detail screen which of the two sizes the file matched; if both
            // checks held, the later put would leave it false.
            if (checkExist_jiami)
            {
                bundle.putBoolean(Constant.EXTRA_IS_JIAMI, true);
            }
            if (checkExist_no_jiami)
            {
                bundle.putBoolean(Constant.EXTRA_IS_JIAMI, false);
            }
            CommonUtil.gotoActivityFromMain(mActivity, bundle, YinbiaoDetailActivity.class);
        }
    }

    /**
     * Maps a cell to the same id that clickItem saves and looks it up in arrayClick. Example:
     * gridIndex 3, position 2 gives 0 + 2 + 20 = 22. The check is a linear scan, which returns
     * false when the array is empty.
     */
    public boolean isClick(int gridIndex, int position)
    {
        int tempId;
        if (gridIndex < 3)
        {
            int tempTermStartIndex_yuanyin = 0;
            for (int i = 0; i < gridIndex; i++)
            {
                tempTermStartIndex_yuanyin += termCount_yuanyin[i];
            }
            tempId = tempTermStartIndex_yuanyin + position;
        } else
        {
            gridIndex = gridIndex - 3;
            int tempTermStartIndex_fuyin = 0;
            for (int i = 0; i < gridIndex; i++)
            {
                tempTermStartIndex_fuyin += termCount_fuyin[i];
            }
            // The +20 here must stay equal to clickOffset in clickItem, or opened consonants would
            // never be shown in blue.
            tempId = tempTermStartIndex_fuyin + position + 20;
        }
        for (int i = 0; i < arrayClick.length; i++)
        {
            if (tempId == arrayClick[i])
            {
                return true;
            }
        }
        return false;
    }

    static class ViewHolderMenu
    {
        TextView titleTv;
        ImageView imageIv;
        ImageView newPointIv;
    }

    /**
     * Adapter for the top menu. Each cell shows a title and an icon chosen by position, and the
     * new-item dot is always hidden.
     */
    class GridViewAdapterMenu extends BaseAdapter
    {
        private String[] titles;

        public GridViewAdapterMenu(String[] titles)
        {
            this.titles = titles;
        }

        @Override
        public int getCount()
        {
            // A null title array gives an empty menu rather than a crash.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolderMenu holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_group_main_menu_yinbiao, parent, false);
                holder = new ViewHolderMenu();
                holder.titleTv = convertView.findViewById(R.id.item_group_main_menu_tv);
                holder.imageIv = convertView.findViewById(R.id.item_group_main_menu_iv);
                holder.newPointIv = convertView.findViewById(R.id.item_group_main_menu_newpoint);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolderMenu) convertView.getTag();
            }
            holder.titleTv.setText(titles[position]);
            // menu icons are consecutive drawable resources
            holder.imageIv.setImageResource(2131231281 + position);
            holder.newPointIv.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is the menu index that clickItem_menu switches on, so menu
                    // order must match the branches there.
                    clickItem_menu(position, titles[position]);
                }
            });


            return convertView;
        }
    }

    /**
     * Opens the section for a menu index: 0 basics, 1 letter sounds, 2 pair comparison, 3 video.
     * Any other index does nothing.
     */
    public void clickItem_menu(int index, final String menuName)
    {

        if (index == 0)
        {
            // The basics screen is fed a bundle whose unit names come from a resource array and
            // whose text starts at a raw resource.
            Bundle bundle = getBundle_txt_yinbiaojichu(menuName);
            CommonUtil.gotoActivityFromMain(mActivity, bundle, ExamExplainUnitActivity.class);
        } else if (index == 1)
        {
            Bundle bundle = new Bundle();
            bundle.putString(Constant.EXTRA_UNIT_NAME, menuName);
            CommonUtil.gotoActivityFromMain(mActivity, bundle, GroupZimuActivity.class);
        } else if (index == 2)
        {
            CommonUtil.gotoActivityFromMain(mActivity, getBundle_duibi(), UnitDuibiActivity.class);
        } else if (index == 3)
        {
            // Term 0 is the only video term this screen offers.
            CommonUtil.gotoActivityFromMain(mActivity, getBundle_video_mei(0), UnitVideoActivity.class);
        }
    }

    /**
     * Sets term index 0 and an offset constant under the literal key "termAddValue", which the
     * receiving screen presumably reads.
     */
    private Bundle getBundle_txt_yinbiaojichu(String menuName)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, 0);
        bundle.putInt("termAddValue", Constant.ZERO_TERM_JICHU_MEI);
        bundle.putString(Constant.EXTRA_TERM_NAME, menuName);
        bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, mActivity.getResources().getStringArray(R.array.renvonor_unitNameArray_yinbiao_jichu_mei));
        // Holds the raw resource id of the first text file for the basics section.
        bundle.putInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, R.raw.yinbiao_jichu_mei00);
        return bundle;
    }

    private Bundle getBundle_duibi()
    {
        // The three arrays below run in parallel, 21 entries each: a displayed pair, the file name
        // joining the two symbols' data ids, and the two expected sizes.
        String[] yinbiao = new String[]{"i_ɪ", "ɪ_ɛ", "ɛ_æ", "ʊ_u", "ɑ_ʌ", "æ_ʌ", "ɝ_ə", "ɛ_e", "e_aɪ", "p_b", "t_d", "k_ɡ", "f_v", "s_z", "θ_ð", "s_θ", "m_n", "n_ŋ", "l_n", "l_r", "w_v"};
        // Each name joins the data ids of the two symbols in the pair. Example: "i_ɪ" is
        // "101_106", since "i" is 101 among the long vowels and "ɪ" is 106 among the short ones.
        String[] yinbiaoFilePathName = new String[]{"101_106", "106_107", "107_108", "112_105", "103_110", "108_110", "102_109", "107_113", "113_114", "121_132", "122_133", "123_134", "124_135", "125_136", "127_138", "125_127", "143_144", "144_145", "146_144", "146_139", "147_135"};
        // Plain and second-form byte lengths per pair, used by the comparison screen the same way
        // unitFileExist_check uses the single-symbol sizes.
        int[] yinbiaoFileSize_no_jiami = new int[]{617658, 443095, 484873, 430808, 459283, 444163, 515318, 538996, 463350, 526553, 493062, 525192, 557726, 613984, 498586, 487483, 579928, 532827, 502815, 550374, 616441};
        int[] yinbiaoFileSize_jiami = new int[]{617432, 443296, 485072, 431008, 459432, 444352, 515592, 539152, 463592, 526712, 493192, 525360, 557864, 614160, 498800, 487768, 580056, 533032, 502936, 550616, 616552};


        Bundle bundle = new Bundle();
        bundle.putInt("termAddValue", Constant.ZERO_TERM_DUIBI_MEI);
        bundle.putString(Constant.EXTRA_TERM_NAME, titles_menu[2]);
        bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/duibi_mei/");
        // The tag is "biao_u_dui", the same prefix the grid downloads use.
        bundle.putString(Constant.EXTRA_TONGJI_STR, "biao_u_" + "dui");
        bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_SHOW, yinbiao);
        bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, yinbiaoFilePathName);
        bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, yinbiaoFileSize_no_jiami);
        bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI, yinbiaoFileSize_jiami);
        return bundle;
    }

    /**
     * Every per-term array here has one element, so termIndex must be 0; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private Bundle getBundle_video_mei(int termIndex)
    {
        String[] termNameVideo = new String[]{"视频学习"};
        // The local folder is the video root with the term number appended, "0" for term 0.
        String[] storeDirVideo = new String[]{Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI + 0};
        String[] urlVideo = new String[]{"/video_mei/term0/"};
        String[] tongjiVideo = new String[]{"biao_u_video"};
        String[] srtTxtResorces = new String[]{"file:///android_asset/srt/unit_video_mei_srt"};//------第一个文件夹名

        // Expected byte length of each video unit in term 0. Its length also sets how many unit
        // names are generated below.
        int[][] fileSize_video_mei = new int[][]{{52476598, 24854779, 48820094, 41064861, 23066810, 17658526, 16165668, 17011428, 23343151, 23430240, 32010670, 12013014, 33888722, 48465830, 38672914, 23660886, 26873422, 24301434, 23840194, 43712250, 56196598, 28212404, 25119695, 21463474, 29613134, 28610043, 49122094, 31782230, 65616090, 24025066, 32575266, 32314086, 90914294, 80219076, 51391042, 30946527, 37226427, 30460690, 16612902, 34779526, 34611478, 65997142, 48347054, 14328699, 79246530, 68112166, 37177550, 62431974, 42801034, 54713122, 40023870, 48488294, 32270118, 25638825}};

        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
        bundle.putInt("termAddValue", Constant.ZERO_TERM_VIDEO_MEI);
        bundle.putString(Constant.EXTRA_TERM_NAME, termNameVideo[termIndex]);
        bundle.putString(Constant.EXTRA_TONGJI_STR, tongjiVideo[termIndex]);
        bundle.putString(Constant.EXTRA_STORE_PATH_DIR, storeDirVideo[termIndex]);
        bundle.putString(Constant.EXTRA_URL_PATH_TERM, urlVideo[termIndex]);
        bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, mActivity.getResources().getIntArray(R.array.renvonor_termCountArray_video_mei));
        bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, mActivity.getResources().getStringArray(R.array.renvonor_unitNameArray_yinbiao_video_mei));

        // Unit file names are generated as "unit0", "unit1" and so on, one per size entry, so
        // names and sizes stay aligned by index.
        String[] unitDataArray = new String[fileSize_video_mei[termIndex].length];
        for (int i = 0; i < unitDataArray.length; i++)
        {
            unitDataArray[i] = "unit" + i;
        }
        bundle.putStringArray(Constant.EXTRA_DUIBI_LIST_DATA, unitDataArray);
        bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, fileSize_video_mei[termIndex]);
        // Under this key the value here is an asset path string naming the subtitle folder, not a
        // raw resource id as in the basics bundle.
        bundle.putString(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, srtTxtResorces[termIndex]);
        return bundle;
    }


    /**
     * Cell counts of the vowel grids (5, 7, 8) and of the consonant grids (11, 17); they must
     * match the label arrays' lengths, or the global indexes in clickItem and isClick shift.
     */
    int[] termCount_yuanyin = new int[]{5, 7, 8};
    int[] termCount_fuyin = new int[]{11, 17};//--------各组音标个数

    /**
     * Tests only that the data id's zip exists under the root, whatever its size; the grids and
     * the download buttons use this test.
     */
    public boolean unitFileExist(String yinbiaoData)
    {
        String zipFileName = yinbiaoData + Constant.FILE_HOUZUI_ZIP;
        String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI + zipFileName;
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Stricter than unitFileExist: the zip must exist and its length must equal fileSize exactly.
     * Example: "108" with 1940374 bytes matches the plain size, and with 1940464 bytes matches the
     * other one.
     */
    public boolean unitFileExist_check(int fileSize, String yinbiaoData)
    {
        String zipFileName = yinbiaoData + Constant.FILE_HOUZUI_ZIP;
        String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_MEI + zipFileName;
        File file = new File(filePath);
        // For a missing file, File.length() returns 0, but exists() is checked first.
        return file.exists() && file.length() == fileSize;
    }


    /**
     * Not tied to an Activity lifecycle, so the host must call this itself to let DownlaodManager
     * close its database.
     */
    protected void onDestroy()
    {
        // The null check covers a call made before initView has created the manager.
        if (downloadManager != null)
        {
            downloadManager.closeDb();
        }
    }
}
