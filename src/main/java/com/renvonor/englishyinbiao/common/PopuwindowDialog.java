/*
 * Drives a top-bar switch between three display styles whose index is kept in preferences.
 * initChangeShowStyleView binds the bar views of the given activity, shows a "new" badge from a
 * preference flag and labels the bar with the stored style. Tapping the bar opens a drop-down list
 * with the current style checked. Picking a different style saves it, relabels the bar, dismisses
 * the popup and then calls the subclass's clickItem. initChangeShowStyleView must run first,
 * because the popup and night() both use the activity it stores.
 */
package com.renvonor.englishyinbiao.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.PrefUtil;

public abstract class PopuwindowDialog {
    private Activity activity;

    private ImageView showStyleNewTipIv;
    private TextView showstyleTopTv;
    private RelativeLayout showstyleTopLayout;
    private PopupWindow showstylePw;
    /**
     * The stored style index selects from these three labels, so it is expected to be 0, 1 or 2.
     */
    private String[] showstyleTopMiddle = new String[]{"标准显示", "隐藏翻译","隐藏英文"};


    public void initChangeShowStyleView(Activity mActivity) {
        this.activity = mActivity;
        showstyleTopLayout =(RelativeLayout) activity.findViewById(R.id.topbar_change_showstyle_layout);
        showstyleTopLayout.setVisibility(View.VISIBLE);
        showstyleTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePlayStylePop();
            }
        });
        showstyleTopTv = (TextView) activity.findViewById(R.id.topbar_change_playstyle_middle_tv);
        showStyleNewTipIv = (ImageView) activity.findViewById(R.id.topbar_change_playstyle_new_iv);
        if(PrefUtil.get_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(activity)){
            showStyleNewTipIv.setVisibility(View.VISIBLE);
        }else{
            showStyleNewTipIv.setVisibility(View.INVISIBLE);
        }
        int index = PrefUtil.get_SHOW_STYLE_WORD(activity);
        // The preference value indexes the array directly; a stored value outside 0–2 throws
        // ArrayIndexOutOfBoundsException.
        showstyleTopTv.setText(showstyleTopMiddle[index]);
    }



    /**
     * 点击选择显示样式
     */
    public void showChangePlayStylePop() {
        // Opening the popup once hides the badge and saves the flag as false, so it stays hidden
        // on later launches.
        showStyleNewTipIv.setVisibility(View.INVISIBLE);
        PrefUtil.save_IS_SHOW_NEW_SHOWSTYLE_TIP_IV(activity,false);
        showstylePw = null;
        ListView lv;
        View view = activity.getLayoutInflater().inflate(R.layout.popup_version_view, null);
        showstylePw = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Setting a background together with focusable and outside-touchable lets a touch outside
        // the popup or the back key dismiss it.
        showstylePw.setBackgroundDrawable(new BitmapDrawable());
        showstylePw.setFocusable(true);
        showstylePw.setOutsideTouchable(true);
        // Anchored below the top-bar layout and shifted 25 pixels to the right.
        showstylePw.showAsDropDown(showstyleTopLayout, 25, 0);
        lv = (MyListView) view.findViewById(R.id.popup_night_choose_lv);
        // The adapter gets the currently saved index so that row is drawn with the check mark.
        ShowStyleListViewAdapter adapter = new ShowStyleListViewAdapter(showstyleTopMiddle, PrefUtil.get_SHOW_STYLE_WORD(activity));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                // Choosing the style that is already saved only closes the popup; nothing is saved
                // and clickItem is not called.
                if (PrefUtil.get_SHOW_STYLE_WORD(activity) == index) {
                    showstylePw.dismiss();
                    return;
                }
                PrefUtil.save_SHOW_STYLE_WORD(activity,index);
                showstyleTopTv.setText(showstyleTopMiddle[index]);
                showstylePw.dismiss();
                // clickItem runs after the new index is saved, so the subclass reads the updated
                // preference.
                clickItem(index);
            }
        });
    }

    public abstract void clickItem(int index);

    public boolean night() {
        return PrefUtil.get_IS_NIGHT(activity);
    }

    /**
     * Renders each title with a check icon shown only on the row whose position equals
     * selectIndex; getItem and getItemId return placeholders because the click listener uses only
     * the position.
     */
    class ShowStyleListViewAdapter extends BaseAdapter {
        int selectIndex;
        String[] titles;

        public ShowStyleListViewAdapter(String[] titles, int index) {
            this.titles = titles;
            this.selectIndex = index;
        }

        public int getCount() {
            if (titles == null)
                return 0;
            return titles.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = activity.getLayoutInflater().inflate(
                        R.layout.item_group_pop_choose_list, parent, false);
            }
            TextView pop_iv = (TextView) v
                    .findViewById(R.id.popup_night_item_tv);
            ImageView imageView = (ImageView) v
                    .findViewById(R.id.popup_night_select01);
            pop_iv.setText(titles[position]);
            // The icon is reset to GONE first because a recycled row may still show the check from
            // an earlier position.
            imageView.setVisibility(View.GONE);
            if (selectIndex == position) {
                imageView.setVisibility(View.VISIBLE);
            }

            return v;
        }

    }

}
