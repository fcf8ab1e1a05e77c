/*
 * Builds the screen that lists the collected units of one of three study stages, and opens a
 * tapped unit in the book player. The constructor inflates the layout and reads the stored stage
 * and the last-tapped key. When the words directory path is set, it opens the collection store and
 * loads the list on a worker thread, whose result comes back through myHandler to the list
 * adapter. The top title opens a popup of the three stages, and picking a new one saves it and
 * reloads the list. A tap on a unit saves a key that the adapter uses to highlight that row, then
 * builds the player's bundle from the whole loaded list; onResume reloads and destory closes the
 * store.
 */
package com.renvonor.zeroenglish;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvonor.zeroenglish.bean.BookListBean;
import com.renvonor.zeroenglish.book.BooksPlayerCommonActivityNew;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.DataCollectHelper;
import com.renvonor.englishyinbiao.common.MyListView;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.util.ArrayList;

public class CollectView {
    private Activity mActivity;
    private View rootView;

    private ListView mListView;

    private CollectListAdapter listAdapter;

    private TextView middleCollectTopTv;

    /**
     * Last list delivered by the loader, null until the first load finishes; both the row tap
     * handler and the bundle builders read it, so taps index into whichever load arrived last.
     */
    private ArrayList<BookListBean> unitList;

    private DataCollectHelper dbHelper;

    private TextView nodataTv;

    /**
     * Selected stage, 0 to 2. It indexes collectTopMiddle_show and picks the query offset in
     * getTermAddValue, so a stored value outside that range fails when the title text is set.
     */
    private int currentCollect;

    /**
     * Key from getLastClickValue for the unit tapped last, persisted across launches; the row
     * whose own key equals it is drawn blue.
     */
    private int lastClickValue;

    /**
     * Full stage names shown in the popup, in the same order as the short title labels below,
     * because a popup position is used directly as the stage index.
     */
    private String[] collectTopMiddle = {"零基础阶段", "初级阶段", "巩固阶段"};
    private String[] collectTopMiddle_show = {"零基础", "初级", "巩固"};
    private PopupWindow changeCollectPw;

    public CollectView(Activity mActivity) {
        this.mActivity = mActivity;
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.activity_collect, null);
        initView();
    }

    public View getView() {
        return rootView;
    }

    public void initView() {
        currentCollect = PrefUtil.get_BOOK_VERSION(mActivity);

        mListView = (ListView) rootView.findViewById(R.id.collect_listview);
        listAdapter = new CollectListAdapter();
        mListView.setAdapter(listAdapter);

        middleCollectTopTv = (TextView) rootView.findViewById(R.id.topbar_collect_middle_tv);
        middleCollectTopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeBookVersionPop();
            }
        });
        lastClickValue = PrefUtil.getCollectLastClickIndex(mActivity);

        middleCollectTopTv.setText(collectTopMiddle_show[currentCollect]);

        nodataTv = (TextView) rootView.findViewById(R.id.collect_nodata);

        initListListener();

        //查询最新的数据，设置给adpater
        if (Constant.WORDS_DIR_PATH == null) {
            // Without a storage path the store is never opened, so dbHelper stays null and every
            // later load returns at once, leaving this message as the only content.
            nodataTv.setVisibility(View.VISIBLE);
        } else {
            dbHelper = new DataCollectHelper();
            dbHelper.openCollect(mActivity);

            loadWordsListData();
        }
    }


    //查询的过程，增加偏移量
    private int getTermAddValue() {
        // Maps the stage index to the offset the collection query filters on; any index other than
        // 0, 1 or 2 falls through to 0.
        int addValue = 0;
        if (currentCollect == 0) {
            addValue = Constant.ZERO_TERM_ZERO;
        } else if (currentCollect == 1) {
            addValue = Constant.ZERO_TERM_CHU;
        } else if (currentCollect == 2) {
            addValue = Constant.ZERO_TERM_GONG;
        }
        return addValue;
    }

    /**
     * Reloads the list each time the host resumes, picking up changes made to the store since the
     * last load.
     */
    public void onResume() {
        refreshView();
    }

    private void refreshView() {
        loadWordsListData();
    }

    /**
     * Code that tags a finished load; handleMessage ignores any other code and any message without
     * a list.
     */
    private static final int MSG_LOAD_DATA_END = 110;
    /**
     * Created with the Looper of the thread that constructs this view, so the worker's result and
     * the adapter update run on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOAD_DATA_END && msg.obj != null) {
                // Replaces the field before the adapter sees it, so tap handlers and bundle
                // builders use the same list the rows show.
                unitList = (ArrayList<BookListBean>) msg.obj;

                listAdapter.setDataList(unitList);
                listAdapter.notifyDataSetChanged();

                if (unitList.size() == 0) {
                    nodataTv.setVisibility(View.VISIBLE);
                } else {
                    nodataTv.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Queries the store for the current stage off the calling thread and hands the list to
     * myHandler; overlapping calls each post a result, and the last message handled wins.
     */
    public void loadWordsListData() {
        //直接读区数据，设置给Adapter，
        if (dbHelper == null) { // 存储目录未就绪，未打开收藏库
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // getTermAddValue reads currentCollect when the worker runs, so a stage chosen
                // just before the call is already used. This local list shadows the field, which
                // only the handler assigns.
                ArrayList<BookListBean> unitList = dbHelper.queryAllCollect(getTermAddValue());
                myHandler.obtainMessage(MSG_LOAD_DATA_END, unitList).sendToTarget();
            }
        }).start();
    }

    /**
     * Rebuilds the popup on every open, so the adapter's check mark always starts from the current
     * stage.
     */
    public void showChangeBookVersionPop() {
        changeCollectPw = null;
        View popupView = mActivity.getLayoutInflater().inflate(R.layout.popup_version_view, null);

        changeCollectPw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a tap outside the popup
        // dismiss it.
        changeCollectPw.setBackgroundDrawable(new BitmapDrawable());
        changeCollectPw.setFocusable(true);
        changeCollectPw.setOutsideTouchable(true);
        // Drops the popup below the title, shifted 25 pixels to the right.
        changeCollectPw.showAsDropDown(middleCollectTopTv, 25, 0);


        MyListView lv = (MyListView) popupView.findViewById(R.id.popup_night_choose_lv);
        lv.setAdapter(new ChooseListViewAdapter(collectTopMiddle, currentCollect));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the stage already shown only closes the popup, skipping the save and the
                // reload.
                if (currentCollect == position) {
                    changeCollectPw.dismiss();
                    return;
                }
                // The choice is saved as well as held in the field, so initView reads the same
                // stage on the next launch.
                PrefUtil.save_BOOK_VERSION(mActivity, position);
                currentCollect = position;

                middleCollectTopTv.setText(collectTopMiddle_show[position]);
                changeCollectPw.dismiss();
                // Despite its name, this reloads the list for the new stage.
                showChangeVersionSuccessDialog();
            }
        });
    }

    public void showChangeVersionSuccessDialog() {

        refreshView();
    }

    /**
     * Example: a bean with offset T, term 2 and unit 5 gives T*10 + 205; a null bean gives 0.
     */
    private int getLastClickValue(BookListBean bean) {
        if (bean != null) {
            // One key that marks the last tapped unit: the stage offset, the term in hundreds and
            // the unit, so no two collected units share it.
            return bean.getTermAddValue() * 10 + bean.getTermIndex() * 100 + bean.getUnitIndex();
        }
        return 0;
    }

    public void initListListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the field list, so the row position matches the list most recently
                // delivered to the adapter.
                BookListBean obj = unitList.get(position);
                lastClickValue = getLastClickValue(obj);
                PrefUtil.saveCollectLastClickIndex(mActivity, lastClickValue);
                // Redraws the rows so the blue highlight moves to the tapped unit before the
                // player opens.
                listAdapter.notifyDataSetChanged();
                // The tapped unit's own offset of 0, 1000 or 2000 picks the resource table of the
                // stage the list was loaded for, even before a stage switch has reloaded it.
                if (obj.getTermAddValue() == Constant.ZERO_TERM_ZERO) {
                    // If the offset matches none of the three constants, no player opens, though
                    // the highlight and the saved key have already changed.
                    CommonUtil.gotoActivity(mActivity, getBundle_zero(position), BooksPlayerCommonActivityNew.class, false);
                } else if (obj.getTermAddValue() == Constant.ZERO_TERM_CHU) {
                    CommonUtil.gotoActivity(mActivity, getBundle_chu(position), BooksPlayerCommonActivityNew.class, false);
                } else if (obj.getTermAddValue() == Constant.ZERO_TERM_GONG) {
                    CommonUtil.gotoActivity(mActivity, getBundle_gong(position), BooksPlayerCommonActivityNew.class, false);
                }
            }
        });
    }

    /**
     * Fills each bean's raw id pair from this stage's tables and returns the whole list with the
     * tapped position. Twelve term tables mean a termIndex from 0 to 11.
     */
    private Bundle getBundle_zero(int position) {
        int[] raw_unittext_group = new int[]{R.raw.unittext00_00, R.raw.unittext01_00, R.raw.unittext02_00,
                R.raw.unittext03_00, R.raw.unittext04_00, R.raw.unittext05_00,
                R.raw.unittext06_00, R.raw.unittext07_00, R.raw.unittext08_00,
                R.raw.unittext09_00, R.raw.unittext10_00, R.raw.unittext11_00,};

        int[] raw_unitword_group = new int[]{R.raw.unitword00_00, R.raw.unitword01_00, R.raw.unitword02_00,
                R.raw.unitword03_00, R.raw.unitword04_00, R.raw.unitword05_00,
                R.raw.unitword06_00, R.raw.unitword07_00, R.raw.unitword08_00,
                R.raw.unitword09_00, R.raw.unitword10_00, R.raw.unitword11_00,};

        Bundle bundle = new Bundle();
        for (int i = 0; i < unitList.size(); i++) {
            int termIndex = unitList.get(i).getTermIndex();
            int unitIndex = unitList.get(i).getUnitIndex();

            // Each id is the term's first resource id plus the unit index: termIndex 2 and
            // unitIndex 3 give the id of unittext02_00 plus 3. This relies on the ids of one
            // term's files being consecutive.
            int[] idArray = new int[2];
            // idArray格式为:
            // 0 -- text的id
            // 1 -- word的id
            idArray[0] = raw_unittext_group[termIndex] + unitIndex;
            idArray[1] = raw_unitword_group[termIndex] + unitIndex;
            // All beans are filled, not only the tapped one, because the whole list is sent to the
            // player.
            unitList.get(i).setRawIdArray(idArray);
        }

        bundle.putInt(Constant.EXTRA_CURRENT_UNIT_INDEX, position);
        // The player receives the full list, and the tapped index is its starting unit.
        bundle.putSerializable(Constant.EXTRA_PLAY_DATA_ARRAY, unitList);
        return bundle;
    }

    /**
     * Same as getBundle_zero but with the fourteen tables of the second stage, so termIndex may
     * run from 0 to 13.
     */
    private Bundle getBundle_chu(int position) {
        int[] raw_unittext_group = new int[]{R.raw.unit_text_chu00_00, R.raw.unit_text_chu01_00, R.raw.unit_text_chu02_00,
                R.raw.unit_text_chu03_00, R.raw.unit_text_chu04_00, R.raw.unit_text_chu05_00,
                R.raw.unit_text_chu06_00, R.raw.unit_text_chu07_00, R.raw.unit_text_chu08_00,
                R.raw.unit_text_chu09_00, R.raw.unit_text_chu10_00, R.raw.unit_text_chu11_00,
                R.raw.unit_text_chu12_00, R.raw.unit_text_chu13_00};

        int[] raw_unitword_group = new int[]{R.raw.unit_word_chu00_00, R.raw.unit_word_chu01_00, R.raw.unit_word_chu02_00,
                R.raw.unit_word_chu03_00, R.raw.unit_word_chu04_00, R.raw.unit_word_chu05_00,
                R.raw.unit_word_chu06_00, R.raw.unit_word_chu07_00, R.raw.unit_word_chu08_00,
                R.raw.unit_word_chu09_00, R.raw.unit_word_chu10_00, R.raw.unit_word_chu11_00,
                R.raw.unit_word_chu12_00, R.raw.unit_word_chu13_00,};
        Bundle bundle = new Bundle();
        for (int i = 0; i < unitList.size(); i++) {
            int termIndex = unitList.get(i).getTermIndex();
            int unitIndex = unitList.get(i).getUnitIndex();

            int[] idArray = new int[2];
            // idArray格式为:
            // 0 -- text的id
            // 1 -- word的id
            idArray[0] = raw_unittext_group[termIndex] + unitIndex;
            idArray[1] = raw_unitword_group[termIndex] + unitIndex;
            unitList.get(i).setRawIdArray(idArray);
        }

        bundle.putInt(Constant.EXTRA_CURRENT_UNIT_INDEX, position);
        bundle.putSerializable(Constant.EXTRA_PLAY_DATA_ARRAY, unitList);
        return bundle;
    }

    /**
     * Third-stage version with twenty-six text tables and no word tables. Each bean gets a
     * one-element array holding only the text id, and termIndex may run from 0 to 25.
     */
    private Bundle getBundle_gong(int position) {
        int[] raw_unittext_group = new int[]{R.raw.unit_text_gong00_00, R.raw.unit_text_gong01_00, R.raw.unit_text_gong02_00,
                R.raw.unit_text_gong03_00, R.raw.unit_text_gong04_00, R.raw.unit_text_gong05_00,
                R.raw.unit_text_gong06_00, R.raw.unit_text_gong07_00, R.raw.unit_text_gong08_00,
                R.raw.unit_text_gong09_00, R.raw.unit_text_gong10_00, R.raw.unit_text_gong11_00,
                R.raw.unit_text_gong12_00, R.raw.unit_text_gong13_00, R.raw.unit_text_gong14_00,
                R.raw.unit_text_gong15_00, R.raw.unit_text_gong16_00, R.raw.unit_text_gong17_00,
                R.raw.unit_text_gong18_00, R.raw.unit_text_gong19_00, R.raw.unit_text_gong20_00,
                R.raw.unit_text_gong21_00, R.raw.unit_text_gong22_00, R.raw.unit_text_gong23_00,
                R.raw.unit_text_gong24_00, R.raw.unit_text_gong25_00,};

        Bundle bundle = new Bundle();
        for (int i = 0; i < unitList.size(); i++) {
            int termIndex = unitList.get(i).getTermIndex();
            int unitIndex = unitList.get(i).getUnitIndex();

            int[] idArray = new int[1];
            idArray[0] = raw_unittext_group[termIndex] + unitIndex;
            unitList.get(i).setRawIdArray(idArray);
        }

        bundle.putInt(Constant.EXTRA_CURRENT_UNIT_INDEX, position);
        bundle.putSerializable(Constant.EXTRA_PLAY_DATA_ARRAY, unitList);
        return bundle;
    }

    /**
     * Closes the store if initView opened it; nothing is closed when the storage path was missing.
     */
    public void destory() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * ************* 下面是设置点击出来的对话框包含的listview ***************
     */

    class ChooseListViewAdapter extends BaseAdapter {
        /**
         * Titles are shown in order, and the popup's click handler takes a row's position as the
         * stage index.
         */
        String[] titles;
        /**
         * Row drawn with the check mark and bold, larger text; it is fixed when the adapter is
         * built.
         */
        int selectIndex = 0;

        public ChooseListViewAdapter(String[] titles, int selectIndex) {
            super();
            this.titles = titles;
            this.selectIndex = selectIndex;
        }

        @Override
        public int getCount() {
            if (titles == null) {
                return 0;
            }
            return titles.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_group_pop_choose_list, parent, false);
            }
            convertView.findViewById(R.id.popup_night_layout).setVisibility(View.VISIBLE);
            TextView textView = (TextView) convertView.findViewById(R.id.popup_night_item_tv);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.popup_night_select01);

            textView.setText(titles[position]);
            imageView.setVisibility(View.GONE);

            // Every row is first reset to the plain style, since a recycled view may still carry
            // the selected style.
            textView.setTextColor(mActivity.getResources().getColor(R.color.common_txt_color));
            textView.getPaint().setFakeBoldText(false);
            textView.setTextSize(14f);
            if (selectIndex == position) {
                imageView.setVisibility(View.VISIBLE);
                textView.setTextColor(mActivity.getResources().getColor(R.color.black_text_color));
                textView.getPaint().setFakeBoldText(true);
                textView.setTextSize(15f);
            }
            return convertView;
        }
    }

    /**
     * 收藏单元列表的适配器
     */
    class CollectListAdapter extends BaseAdapter {

        /**
         * Null until the first load, in which case getCount reports no rows.
         */
        private ArrayList<BookListBean> dataList;

        private void setDataList(ArrayList<BookListBean> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            if (dataList == null) {
                return 0;
            }
            return dataList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_collect_unit, parent, false);
                convertView.setTag(holder);

                holder.textview_en = (TextView) convertView.findViewById(R.id.item_textview);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Resets the color first, because a recycled row may still be blue from the
            // highlighted unit.
            holder.textview_en.setTextColor(mActivity.getResources().getColor(R.color.common_txt_color));

            BookListBean bean = dataList.get(position);

            // A row is highlighted when its key equals the saved one, so the highlight survives
            // reloads and restarts.
            int clickValue = getLastClickValue(bean);
            if (lastClickValue == clickValue) {
                holder.textview_en.setTextColor(mActivity.getResources().getColor(R.color.normal_blue_color));
            }

            holder.textview_en.setText(bean.getUnitName());

            return convertView;
        }
    }

    /**
     * Child views cached as the row's tag so that getView skips repeated lookups; only textview_en
     * is filled in.
     */
    static class ViewHolder {
        TextView textview_en;
        ImageView lineIv;
    }

}
