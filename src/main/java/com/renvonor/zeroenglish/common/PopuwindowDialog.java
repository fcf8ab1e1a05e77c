/*
 * Drives a top-bar selector for how word entries are shown, with three choices: standard, hidden
 * translation and hidden English. initChangeShowStyleView binds the bar views from the host
 * activity, shows or hides a new-feature marker from preferences and labels the bar with the
 * stored choice. Tapping the bar opens a drop-down list filled by the inner adapter. Choosing a
 * different entry saves its index, relabels the bar and then calls the subclass's clickItem.
 * initChangeShowStyleView must run before the drop-down opens, because it stores the activity and
 * views the other methods use.
 */
package com.renvonor.zeroenglish.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvonor.zeroenglish.R;
import com.renvonor.englishyinbiao.common.MyListView;

public abstract class PopuwindowDialog {
    /**
     * Labels indexed by the stored show-style value, so that value must stay within 0 to 2 or the
     * array lookups throw.
     */
    private String[] showstyleTopMiddle = new String[]{"标准显示","隐藏翻译","隐藏英文"};
    private PopupWindow showstylePw;
    private RelativeLayout showstyleTopLayout;

    private TextView showstyleTopTv;
    private ImageView showStyleNewTipIv;
    private Activity activity;

    //初始化切换页面
    public void initChangeShowStyleView(final Activity activity){
        this.activity = activity;
        showstyleTopLayout = (RelativeLayout)activity.findViewById(R.id.topbar_change_showstyle_layout);
        showstyleTopLayout.setVisibility(View.VISIBLE);
        showstyleTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePlayStylePop();
            }
        });
        showstyleTopTv = (TextView)activity.findViewById(R.id.topbar_change_playstyle_middle_tv);
        showStyleNewTipIv = (ImageView) activity.findViewById(R.id.topbar_change_playstyle_new_iv);
        //新功能提示
        if(PrefUtil.get_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(activity)){
            showStyleNewTipIv.setVisibility(View.VISIBLE);
        }else{
            showStyleNewTipIv.setVisibility(View.INVISIBLE);
        }
        int showStyleWord = PrefUtil.get_SHOW_STYLE_WORD(activity);
        // The stored index picks the label directly; for example a stored 1 shows the second
        // label.
        showstyleTopTv.setText(showstyleTopMiddle[showStyleWord]);
    }
    //切换显示样式,0标准；1隐藏中文；2隐藏英文
    public void showChangePlayStylePop() {
        // Opening the list hides the new-feature marker and clears its preference flag, so the
        // marker stays hidden on later launches too.
        showStyleNewTipIv.setVisibility(View.INVISIBLE);
        PrefUtil.save_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(activity,false);

        // A fresh view and popup are built on every open, so the list always reflects the
        // currently stored choice.
        showstylePw = null;
        View popview = activity.getLayoutInflater().inflate(R.layout.popup_show_oprate_view, null);
        showstylePw = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The background drawable, together with focusable and outside-touchable, lets a tap
        // outside the popup close it.
        showstylePw.setBackgroundDrawable(new BitmapDrawable());
        showstylePw.setFocusable(true);
        showstylePw.setOutsideTouchable(true);
        // 显示在标题下
        showstylePw.showAsDropDown(showstyleTopLayout,
                25, 0);


        // The adapter gets the stored index at open time and marks that entry with the select
        // icon.
        ShowStyleListViewAdapter listViewAdapter = new ShowStyleListViewAdapter(showstyleTopMiddle, PrefUtil.get_SHOW_STYLE_WORD(activity));
        MyListView lv = (MyListView) popview.findViewById(R.id.popup_night_choose_lv);
        lv.setAdapter(listViewAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Choosing the entry already stored only closes the popup, so clickItem fires only
                // on a real change.
                if (PrefUtil.get_SHOW_STYLE_WORD(activity)==position) {
                    showstylePw.dismiss();
                    return;
                } else{
                    PrefUtil.save_SHOW_STYLE_WORD(activity, position);
                    showstyleTopTv.setText(showstyleTopMiddle[position]);
                    showstylePw.dismiss();
                    // Runs after the preference is saved and the popup closed, so a subclass
                    // reading the preference sees the new value.
                    clickItem(position);
                }
            }
        });
    }

    /**
     * Subclass hook that receives the newly chosen index, 0 to 2.
     */
    public abstract void clickItem(int position);

    /**
     * Fixed-list adapter; getItem and getItemId return placeholders, so the click handler relies
     * on the position alone.
     */
    class ShowStyleListViewAdapter extends BaseAdapter {

        String[] titles;
        int selectIndex;

        public ShowStyleListViewAdapter(String[] titles, int selectIndex){
            this.titles = titles;
            this.selectIndex = selectIndex;
        }

        @Override
        public int getCount() {
            if(titles==null) return 0;
            return titles.length;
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

            if(convertView==null){
                convertView = activity.getLayoutInflater().inflate(R.layout.item_group_pop_choose_list, parent, false);
            }
            TextView tv = (TextView)convertView.findViewById(R.id.popup_night_item_tv);
            ImageView selectIcon = (ImageView)convertView.findViewById(R.id.popup_night_select01);

            tv.setText(titles[position]);
            // Reset before the check because a recycled row may still show the icon from another
            // position.
            selectIcon.setVisibility(View.GONE);
            if(selectIndex==position){
                selectIcon.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    //返回是否为夜间模式
    public boolean night(){
        // Reads the preference through the activity stored by initChangeShowStyleView, so that
        // call must come first.
        boolean isNight = PrefUtil.get_IS_NIGHT(activity);

        return isNight;
    }
}
