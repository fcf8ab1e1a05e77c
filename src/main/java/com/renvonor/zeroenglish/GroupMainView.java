/*
 * Builds the main screen's book grid for one of three course levels and lets the user switch level
 * from a popup under the top bar title. The constructor inflates the layout, and initView wires
 * the widgets, reads the saved level into currentBookVersion and calls refreshView, which fills
 * titles and installs a GridViewAdapter. That adapter and clickItem both branch on
 * currentBookVersion and read termLastIndex, the last clicked book for the level, which onResume
 * re-reads from preferences. Tapping a cell builds a level-specific Bundle and opens
 * UnitBookActivity, while picking a new level in the popup saves it and calls refreshView again.
 */
package com.renvonor.zeroenglish;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvonor.zeroenglish.book.UnitBookActivity;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.englishyinbiao.common.MyListView;
import com.renvonor.zeroenglish.common.PrefUtil;

/**
 * Not a view itself: the host must add getView() to its hierarchy and call onResume, since no
 * lifecycle callback reaches this class on its own.
 */
public class GroupMainView {
    private Activity mActivity ;
    private View rootView ;
    
    private GridViewAdapter mGridViewAdapter ;
    private GridView mGridview ;
    private LinearLayout layout01 ;
    
    private RelativeLayout middleLayout ;
    private TextView middleCollectTopTv ;//topbar_collect_middle_tv
    private PopupWindow changeCollectPw ;
    /**
     * Must stay within 0 to 2, because it indexes the three-entry title arrays below and any other
     * value would throw there.
     */
    private int currentBookVersion ;//零基础：0 初级：1 巩固：2
    
    /**
     * Level names listed in the popup; the position picked there is saved directly as the level,
     * so this order must match the 0, 1, 2 values.
     */
    private String[] collectTopMiddle = {"零基础阶段","初级阶段","巩固阶段"} ;
    /**
     * Short names for the top bar title, indexed by currentBookVersion.
     */
    private String[] collectTopMiddle_show = {"零基础","初级","巩固"} ;
    
    private ImageView versionNewTipIv ;//显示换版本最新的
    
    private TextView toKetangbangTv ;
    
    public GroupMainView(Activity activity){
        mActivity = activity ;
        LayoutInflater lf = LayoutInflater.from(mActivity) ;
        // Inflated without a parent, so the root's XML layout params are not applied until a host
        // attaches the view.
        rootView = lf.inflate(R.layout.activity_group_main_new,null) ;
        // initView needs rootView set first, since it looks up every widget inside it.
        initView() ;
    }
    public View getView(){
        return rootView ;
    }
    public void initView(){
        layout01 = (LinearLayout)rootView.findViewById(R.id.group_main_layout_01) ;
        mGridview = (GridView)rootView.findViewById(R.id.main_grid_view) ;
        
        // A transparent selector stops the grid from drawing its default pressed highlight over
        // the cells.
        mGridview.setSelector(new ColorDrawable(0)) ;
        // Must be read before the title lookup and refreshView below, both of which index or
        // branch on it.
        currentBookVersion = PrefUtil.get_BOOK_VERSION(mActivity) ;
        
        middleLayout = (RelativeLayout)rootView.findViewById(R.id.topbar_middle_layout) ;
        
        middleCollectTopTv = (TextView)rootView.findViewById(R.id.topbar_collect_middle_tv) ;
        //设置点击事件
        middleCollectTopTv.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                showChangeBookVersionPop();
            }
        });
        
        
        toKetangbangTv = (TextView)rootView.findViewById(R.id.main_to_ketangbang) ;
        // The link shows only when the helper allows it and the saved flag is still set; tapping
        // it clears that flag.
        boolean canShow = CommonUtil.isShowKetangbang(mActivity) && PrefUtil.get_IS_MAIN_SHOW_TO_KETAGNBANG(mActivity);
        if(canShow){
            toKetangbangTv.setVisibility(View.VISIBLE);
            // setFlags replaces the whole flag set, so anti-aliasing is switched back on right
            // after the underline is applied.
            toKetangbangTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            toKetangbangTv.getPaint().setAntiAlias(true);
            toKetangbangTv.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    
                    // Clearing the flag first means the link stays hidden the next time initView
                    // runs, although it stays visible on this screen for now.
                    PrefUtil.save_IS_MAIN_SHOW_TO_KETAGNBANG(mActivity, false);
                    new BuilderDialog(mActivity){
                        @Override
                        public void positiveDo(Dialog dialog1) {
                            // The dialog's only button just closes it.
                            dialog1.cancel();
                        }
                    }.showKetangBangDialog("确定");
                }
            });
        }
        
        
        // Throws if the saved level is outside 0 to 2.
        middleCollectTopTv.setText(collectTopMiddle_show[currentBookVersion]) ;
        versionNewTipIv = (ImageView)rootView.findViewById(R.id.topbar_version_new_iv) ;
        
        layout01.setVisibility(View.VISIBLE);
        refreshView();
        
    }  
    /**
     * Display names for the current level's books; the grid uses them as its item count, and the
     * bundle builders pass titles[position] as the book name.
     */
    String[] titles ;
    /**
     * Position of the last book opened at this level; the adapter marks the cell at this position.
     */
    private int termLastIndex ;//最后一册
    private void refreshView(){
        // Reading with the level's key offset keeps each level's mark separate, so switching level
        // shows that level's own last book.
        termLastIndex = PrefUtil.getTermLastClickIndex(mActivity,getTermAddValue()) ;
        // Level 0 has 12 books, level 1 has 14 and level 2 has 26, matching the row counts of the
        // tables in the bundle builders; for example, level 1 gives 初级英语 1 to 初级英语 14.
        if(currentBookVersion == 0){
            titles = new String[12] ;
            for(int i=0;i<titles.length;i++){
                titles[i] = "零基础英语 " + (i+1) ;
            }
        }else if(currentBookVersion == 1){
            titles = new String[14] ;
            for(int i=0;i<titles.length;i++){
                titles[i] = "初级英语 " + (i+1) ;
            }
        }else if(currentBookVersion == 2){//巩固英语
            titles = new String[26] ;
            for(int i=0;i<titles.length;i++){
                titles[i] = "巩固英语 " + (i+1) ;
            }
        }
        // A new adapter is set each time so that the grid rebuilds every cell for the current
        // level and its layout.
        mGridViewAdapter = new GridViewAdapter() ;
        mGridview.setAdapter(mGridViewAdapter);
    }
    public void onResume(){
        // Re-reads the mark, which may have changed while another screen was in front, and redraws
        // the existing cells; titles and layouts are left as they are.
        termLastIndex = PrefUtil.getTermLastClickIndex(mActivity,getTermAddValue()) ;
        if(mGridViewAdapter != null)
            mGridViewAdapter.notifyDataSetChanged() ;
    }
    /**
     * Serves one cell per title. getItem and getItemId are not used for clicks, which go through a
     * listener set on each cell.
     */
    class GridViewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            if(titles==null) return 0 ;
            return titles.length ;
        }
        @Override
        public Object getItem(int position) {
            return null ;
        }
        @Override
        public long getItemId(int position) {
            return 0 ;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // Cells are recycled. A new one is inflated only when none is offered, using the image
            // layout for levels 0 and 1 and the other layout for level 2.
            if(convertView==null){
                LayoutInflater inflater = mActivity.getLayoutInflater();
                if(currentBookVersion == 0 || currentBookVersion == 1){
                    convertView = inflater.inflate(R.layout.item_group_main_new, parent,false);
                }else{
                    convertView = inflater.inflate(R.layout.item_group_main_gonggu, parent,false);
                }
                // The holder caches both lookups in the cell's tag, so reused cells skip
                // findViewById.
                holder = new ViewHolder() ;
                holder.titleTv= (TextView) convertView.findViewById(R.id.item_group_main_tv) ;
                holder.imageIv = (ImageView) convertView.findViewById(R.id.item_group_main_iv) ;
                convertView.setTag(holder) ;
            }else{
                holder = (ViewHolder) convertView.getTag() ;
            }
            if(currentBookVersion == 0){
                // The title is reset to hidden first because a recycled cell may still show it
                // from another position; only the last-opened cell shows it.
                holder.titleTv.setVisibility(View.INVISIBLE);
                if(position == termLastIndex){
                    holder.titleTv.setVisibility(View.VISIBLE);
                }
                // The image id is main_01's id plus position, so position 2 uses the id two past
                // main_01; these drawables must have consecutive ids in grid order.
                holder.imageIv.setBackgroundResource(R.drawable.main_01+position);
            }else if(currentBookVersion == 1){
                holder.titleTv.setVisibility(View.INVISIBLE);
                if(position == termLastIndex){
                    holder.titleTv.setVisibility(View.VISIBLE);
                }
                // The same offset rule applies from main_chu_01 for the 14 level 1 books.
                holder.imageIv.setBackgroundResource(R.drawable.main_chu_01+position);
            }else if(currentBookVersion == 2){
                
                holder.titleTv.setVisibility(View.VISIBLE);
                // Level 2 cells show text only: every title uses the common color and the
                // last-opened one turns blue. The color is reset on each bind because cells are
                // reused.
                holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.common_txt_color)) ;
                if(position == termLastIndex){
                    holder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.normal_blue_color)) ;
                }
                holder.titleTv.setText(titles[position]) ;
            }
            
            
            // The listener is replaced on every bind because the captured position changes when a
            // cell is reused.
            convertView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    clickItem(position);
                }
            }) ;
            return convertView ;
        }
        
    }
    /**
     * Per-cell cache of the title and image views, stored in the cell's tag.
     */
    static class ViewHolder{
        TextView titleTv ;
        ImageView imageIv ;
    }
    
    /**
     * Opens UnitBookActivity with the bundle for the current level; for any level value other than
     * 0 to 2 nothing happens.
     */
    public void clickItem(int position){
        if(currentBookVersion == 0){
            CommonUtil.gotoActivity(mActivity, getBundle_zero(position), UnitBookActivity.class);
        }else if(currentBookVersion == 1){
            CommonUtil.gotoActivity(mActivity, getBundle_chu(position), UnitBookActivity.class);
        }else if(currentBookVersion == 2){
            CommonUtil.gotoActivity(mActivity, getBundle_gong(position), UnitBookActivity.class);
        }
    }
    
    /**
     * Key offset for per-level preferences. Each level maps to its own Constant, and any other
     * value falls back to the level 0 offset.
     */
    private int getTermAddValue(){
        if(currentBookVersion == 0){
            return Constant.ZERO_TERM_ZERO;
        }else if(currentBookVersion == 1){
            return Constant.ZERO_TERM_CHU;
        }else if(currentBookVersion == 2){
            return Constant.ZERO_TERM_GONG;
        }
        return Constant.ZERO_TERM_ZERO;
    }
    
    /**
     * Each row is the int array for one book, picked by position and passed as
     * EXTRA_FILE_SIZE_ARRAY; level 0 has 12 rows of 10 entries, so position must be 0 to 11.
     */
    private Bundle getBundle_zero(int position) {
        int[][] file_size_array = new int[][]{
                new int[]{1633448, 1526450, 1149660, 1285078, 1516837, 1361356, 1247044, 829503, 1337950, 1087802},
                new int[]{998150, 1666257, 1067949, 1045379, 1473369, 926887, 1230953, 1211309, 1169513, 1087175},
                new int[]{1145062, 1106819, 1805438, 965758, 1174738, 1318724, 1201487, 1611505, 1050603, 969728},
                new int[]{1728325, 937127, 1100759, 1066695, 1076726, 982894, 1169304, 1206085, 806306, 1093653},
                new int[]{1708889, 1293647, 1134823, 959697, 907452, 1112252, 963459, 768690, 1195844, 1102639},
                new int[]{969728, 909125, 1101594, 1058963, 1116432, 999194, 942352, 1140465, 914349, 964922},
                new int[]{1007344, 817382, 1198561, 945277, 1172230, 1152377, 1061261, 942143, 958026, 1129807},
                new int[]{925424, 1053947, 1102640, 941098, 1033885, 1367207, 818845, 1089056, 1010270, 1218623},
                new int[]{984774, 917692, 938381, 2426316, 1724353, 1291557, 879449, 1000658, 1029705, 989790},
                new int[]{896585, 804843, 937546, 1050604, 1015913, 980804, 884674, 956563, 1475250, 1169304},
                new int[]{1494477, 1480266, 1194590, 1147361, 992716, 1092399, 1141718, 1305558, 1463547, 872553},
                new int[]{1047886, 2267909, 1978055, 1738356, 1087384, 1039528, 2024866, 1579530, 1054783, 908915}
        };
        
        // The bundle carries the book position, this level's key offset, a cost constant, the
        // title, a path string and a tag string for the level, the level's count array, the unit
        // names and the row above.
        Bundle bundle = new Bundle() ;
        bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
        bundle.putInt("termAddValue", Constant.ZERO_TERM_ZERO) ;
        bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK) ;
        
        bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
        bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/zero/term");
        bundle.putString(Constant.EXTRA_TONGJI_STR,"zero_book_zero");
        bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, mActivity.getResources().getIntArray(R.array.termCountArray));
        // Unit names come from the array resource whose id is unit_01's plus position, so these
        // arrays need consecutive ids in book order.
        bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, mActivity.getResources().getStringArray(R.array.unit_01+position));
        // Position 11 takes the last row; any position past 11 would throw here.
        bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, file_size_array[position]);
        return bundle;
    }
    private Bundle getBundle_chu(int position) {
        
        // Level 1 table with 14 rows, one per title. The first 13 rows hold 15 entries and the
        // last holds only 5, so book 14 gets a shorter array.
        int[][] file_size_array = new int[][]{
                new int[]{2522415, 1984084, 2134967, 2173837, 2261609, 2430882, 2009161, 2371532, 2442585, 2331408, 2435480, 2220649, 2233187, 2169240, 2134967},
                new int[]{2556688, 2435480, 2320123, 1988681, 2149596, 2523251, 2561285, 2451362, 2312182, 3197001, 3058239, 2398699, 2260355, 2288776, 2300479},
                new int[]{2193899, 2343947, 2356067, 2391594, 2316361, 2406641, 2221485, 2427121, 2375712, 2213543, 2216887, 2260355, 2304658, 2473932, 2170076},
                new int[]{2214379, 2123264, 2340185, 1894641, 2623561, 2746859, 2394938, 2333080, 2676224, 1993279, 2217723, 2344365, 2132041, 1964858, 2115741},
                new int[]{2151267, 2082722, 2170494, 2352724, 2213961, 2325138, 2400371, 2174255, 2364009, 2296299, 2367352, 2269132, 2502353, 2597230, 2825854},
                new int[]{2848841, 1751698, 2304658, 2292120, 2007489, 2477276, 2319705, 2379055, 2058063, 2170076, 2236113, 2324303, 2165478, 2425867, 2335587},
                new int[]{2448854, 2232769, 2248652, 2678732, 2040926, 2603081, 2327646, 2272894, 2290866, 2908192, 2926164, 2195571, 2306330, 2384907, 2525341},
                new int[]{2359411, 2321795, 2384907, 2667865, 2322213, 2534954, 2353560, 2259519, 2392848, 2423777, 2155865, 2277491, 2670791, 2066422, 2107382},
                new int[]{1932675, 1866219, 2069765, 1974889, 2723454, 2647803, 2245726, 2339349, 2450108, 2114069, 2158791, 2035075, 2004564, 2067258, 2190556},
                new int[]{2289194, 2234023, 2044270, 2395356, 2430882, 2628577, 2687927, 2398699, 1980322, 2140401, 2094843, 2430882, 2324303, 2376129, 3342869},
                new int[]{2664939, 1945214, 1819408, 2167150, 1881266, 2257429, 2088156, 2194317, 2407058, 2327228, 2383235, 2427956, 2663267, 2518236, 2138729},
                new int[]{2328064, 2641534, 2387832, 2463065, 2319287, 2320123, 2487307, 2076871, 2226500, 2885204, 2972975, 2186376, 2181778, 1995369, 2620636},
                new int[]{1916792, 2308838, 2125772, 1913031, 2276655, 2030059, 2111143, 2189720, 2437987, 2395774, 2382817, 2447183, 2461811, 2032149, 2142908},
                new int[]{2328064, 2186376, 2620636, 2355649, 3430223}
        };
        
        
        Bundle bundle = new Bundle() ;
        bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
        // Differs from level 0 only in the key offset, path, tag, count array and the unit_c_01 id
        // base; spendSingle is the same constant for all levels.
        bundle.putInt("termAddValue", Constant.ZERO_TERM_CHU) ;
        bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK) ;
        
        bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
        bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/chu/term_chu");
        bundle.putString(Constant.EXTRA_TONGJI_STR,"zero_book_chu");
        bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, mActivity.getResources().getIntArray(R.array.termCountArray_chu));
        // Follows the same consecutive-id rule as level 0, counted from unit_c_01.
        bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, mActivity.getResources().getStringArray(R.array.unit_c_01+position));
        bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, file_size_array[position]);
        return bundle;
    }
    private Bundle getBundle_gong(int position) {
        
        // Level 2 table with 26 rows matching the 26 titles, 15 entries each except 5 in the last.
        int[][] file_size_array = new int[][]{
                new int[]{989759,960502,1034898,941694,1029047,1139388,1048691,1048691,1048691,1108459,1048691,1042422,1108459,1102190,1048691},
                new int[]{1039078,1032809,1132283,1120162,1030719,1100518,1131447,1095921,1155689,1244296,1131029,1045765,1177841,983072,1028211},
                new int[]{986833,1003134,1057468,1199156,1148583,1197903,1100518,1161958,1092159,1184528,980146,1108459,1197903,1078784,1095085},
                new int[]{1092159,1105534,1124342,1245968,1165720,1115983,1096756,1175333,1111385,917870,1015254,1171989,1115983,1224652,1063320},
                new int[]{1123924,1117654,1093831,1106369,973876,1251819,1157361,1138552,1090487,1135209,1036152,1008985,1183274,1291107,1013583},
                new int[]{1067499,1115565,1047437,1262686,1075441,1098846,974712,1165302,1189961,1064992,1191633,1090905,1188289,1082128,1175751},
                new int[]{1289436,1114729,1174079,1199574,1050781,1064992,1106787,1133119,1128939,1167809,1045347,1007313,1122252,1084218,1097174},
                new int[]{1060394,1023614,1117236,1098010,1115147,1132283,1054125,1085472,1101354,1085472,1100100,1146076,1150673,1078784,1082546},
                new int[]{1159032,1035316,1092159,979310,1084218,1164466,1059976,1124760,1011911,1043676,1044512,1027793,1188707,1083800,1124342},
                new int[]{1014418,1072515,1047019,1021106,1047019,1075858,1093831,1079202,978056,1154435,1157778,1169063,1083800,1001044,1061230},
                new int[]{1057050,1218801,1061230,970115,1042840,976384,1108877,992267,1208769,1225070,1108877,1076694,1191215,1342516,1042840},
                new int[]{983907,1009821,1118908,1059140,1045347,1097174,1159032,1048273,1068753,1154017,1129775,1110967,1125178,1063320,960502},
                new int[]{1057468,1036988,1032809,1021524,1225906,1075858,1128103,1136045,1200828,1005641,1014418,1188289,1114311,1165720,1187454},
                new int[]{1032809,1127267,1072933,1078366,1022360,1043258,1143150,1072933,1097592,1149001,1250983,1170317,1229667,1186200,1188707},
                new int[]{1143150,1213367,1091323,1124760,1064992,1121416,1186200,1227160,1379715,1120998,1110131,1120998,1082964,1132283,1123506},
                new int[]{1181184,1115565,1115565,1099682,1062066,1167392,1233847,1169899,1075441,1148583,1126849,1040332,1210023,1154017,1126014},
                new int[]{1250983,1139388,1120580,1163630,1128521,1077112,1050363,1182856,1136463,1166138,1123506,1163630,1114729,1166138,1231339},
                new int[]{1249729,1220472,1244296,1239281,1146912,1147747,1080456,1104280,1096338,1164466,1150673,1186200,759045,1126849,1094249},
                new int[]{1172407,1167809,1202918,1219636,1219636,1173243,1127685,1153181,1077948,1164466,1186200,1265194,1262268,1189125,1128521},
                new int[]{1194141,1166974,1190379,1251401,1095503,1270627,1227578,1130611,1176169,1135627,1047019,1124342,1114729,1090069,1187454},
                new int[]{1173243,1111385,1076276,1133119,1125178,1162376,1119326,1060394,1170735,1140224,1091741,1115565,1074605,1113893,1110131},
                new int[]{983072,1202082,1151509,1080456,1059558,1150673,1307408,1155271,1210859,1151509,1067081,1166974,1128939,1142732,1171571},
                new int[]{1146076,1159450,1067499,1147329,1029465,1231757,1210859,1099682,1034898,1062066,1126849,1121416,1040332,1077948,1161958},
                new int[]{1159450,1180348,1059558,1092159,1142732,1024449,1118072,1126849,1113057,1093831,1145240,1166974,1113475,1099264,1150255},
                new int[]{1050363,1171989,1228832,1209187,1123088,1128939,1131865,1101772,1120580,1192469,1099264,1134373,1120580,1185364,1104698},
                new int[]{1191633,1142314,1080456,1144822,1506774}
        };
        Bundle bundle = new Bundle() ;
        bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
        // Level 2 key offset, the same value getTermAddValue returns for this level.
        bundle.putInt("termAddValue", Constant.ZERO_TERM_GONG) ;
        bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK) ;
        
        bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
        bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/gong/term_gong");
        bundle.putString(Constant.EXTRA_TONGJI_STR,"zero_book_gong");
        bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, mActivity.getResources().getIntArray(R.array.termCountArray_gg));
        // Unit names come from unit_gong_01's id plus position, so position 25 uses the id 25 past
        // it.
        bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, mActivity.getResources().getStringArray(R.array.unit_gong_01+position));
        bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, file_size_array[position]);
        
        return bundle;
    }
    /**
     * 更改书籍版本，弹出版本选择框
     */
    public void showChangeBookVersionPop(){
        // Opening the popup counts as seeing the new-version tip, so its flag is cleared and the
        // icon is hidden at once.
        PrefUtil.save_IS_SHOW_NEW_VERSION_TIP_IV(mActivity, false);
        versionNewTipIv.setVisibility(View.INVISIBLE);
        
        // A new popup is built on each call; the field is kept so the item handler can dismiss the
        // one on screen.
        changeCollectPw = null ;
        LayoutInflater lf = mActivity.getLayoutInflater() ;
        View view = lf.inflate(R.layout.popup_version_view, null) ;
        changeCollectPw = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the focusable and outside-touchable settings take
        // effect, and a tap outside the popup or Back closes it.
        changeCollectPw.setBackgroundDrawable(new BitmapDrawable());
        changeCollectPw.setFocusable(true);//设置取得和失去焦点
        changeCollectPw.setOutsideTouchable(true);// 焦点到空地就关闭
        // Shown 25 pixels right of the title's lower left before the list is filled; the adapter
        // set next still appears because it fills the same view.
        changeCollectPw.showAsDropDown(middleCollectTopTv,25, 0);
        
        MyListView mChooseListView = (MyListView)view.findViewById(R.id.popup_night_choose_lv) ;
        // The tick marks the level read from preferences, not from the field.
        ChooseListViewAdapter mChooseListViewAdapter = new ChooseListViewAdapter(collectTopMiddle,PrefUtil.get_BOOK_VERSION(mActivity)) ;
        mChooseListView.setAdapter(mChooseListViewAdapter);
        
        mChooseListView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Picking the saved level only closes the popup, so the counter and the grid stay
                // unchanged.
                if(PrefUtil.get_BOOK_VERSION(mActivity) == position){
                    changeCollectPw.dismiss() ;
                    return ;
                }
                // The saved level, the field and the title change together so that later refreshes
                // and popups agree.
                PrefUtil.save_BOOK_VERSION(mActivity, position);
                currentBookVersion = position ;
                middleCollectTopTv.setText(collectTopMiddle_show[position]) ;
                changeCollectPw.dismiss() ;
                
                // Counts level switches in preferences; picking the same level never reaches this
                // line.
                int version_change_click = PrefUtil.get_VERSION_CHANGE_CLICK(mActivity) ;
                PrefUtil.save_VERSION_CHANGE_CLICK(mActivity, version_change_click+1);
                
                // Rebuilds the grid for the new level; no dialog is shown here.
                showChangeVersionSuccessDialog() ;
            }
        }) ;
    }
    
    public void showChangeVersionSuccessDialog(){
        // Re-reads the new level's mark and titles and installs a new adapter.
        refreshView();
    }
    /**
     * Lists the three level names with the saved one ticked and bold. selectIndex is fixed at
     * construction, so the tick moves only because showChangeBookVersionPop builds a new adapter
     * on each call.
     */
    class ChooseListViewAdapter extends BaseAdapter{
        /**
         * Shadows the outer titles field: here it holds the popup's level names, not book titles.
         */
        String[] titles ;
        int selectIndex ;
        public ChooseListViewAdapter(String[] titles,int selectIndex){
            this.titles = titles ;
            this.selectIndex = selectIndex ;
        }
        @Override
        public int getCount() {
            if(titles == null) return 0 ;
            return titles.length ;
        }
        @Override
        public Object getItem(int position) {
            return null ;
        }
        @Override
        public long getItemId(int position) {
            return 0 ;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the row layout is recycled; its subviews are looked up again on every bind.
            if(convertView == null){
                LayoutInflater lf = mActivity.getLayoutInflater() ;
                convertView = lf.inflate(R.layout.item_group_pop_choose_list, parent,false) ;
            }
            View layout = convertView.findViewById(R.id.popup_night_layout) ;
            layout.setVisibility(View.VISIBLE) ;
            TextView titleTv = (TextView) convertView.findViewById(R.id.popup_night_item_tv) ;
            ImageView selectIv = (ImageView) convertView.findViewById(R.id.popup_night_select01) ;
            titleTv.setText(titles[position]) ;
            // Every bind restores the plain style first, so a reused row does not keep the tick or
            // bold text from the selected row.
            selectIv.setVisibility(View.GONE) ;
            titleTv.setTextColor(mActivity.getResources().getColor(R.color.common_txt_color)) ;
            titleTv.getPaint().setFakeBoldText(false) ;
            titleTv.setTextSize(14);
            // The selected row is ticked, black, bold and size 15 instead of 14; setTextSize
            // without a unit uses scaled pixels.
            if(selectIndex == position){
                selectIv.setVisibility(View.VISIBLE) ;
                titleTv.setTextColor(mActivity.getResources().getColor(R.color.black_text_color)) ;
                titleTv.getPaint().setFakeBoldText(true) ;//加粗显示
                titleTv.setTextSize(15);
            }
            return convertView ;
        }
    }
}
