/*
 * Plays a book unit's audio while showing its text lines, where each tab of the unit is one pager
 * page that pairs an audio path with a timed text resource. Selecting a page, or finishing a unit,
 * goes through changeFlipper, which points the player at the page's audio, parses the text off the
 * UI thread and hands the result back through myHandler message 100. Playback progress comes back
 * as MSG_MEDIA_CUR, which moves the seek bar and highlights the matching line; MSG_MEDIA_COMPLETE
 * applies the saved play style to move to the next page or unit. flipperIndex, currentUnitIndex
 * and the per-unit arrays loaded by setData are the shared state that every one of these paths
 * reads.
 */
package com.renvonor.zeroenglish.book;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvonor.englishyinbiao.explain.ExplainTabActivity;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.BookListBean;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.DataCollectHelper;
import com.renvonor.zeroenglish.common.MyCountDownTimer_play;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.common.SetDialog;
import com.renvonor.englishyinbiao.second.PlayerHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Screen state lives in fields shared between click handlers, the page listener, the background
 * parser and myHandler; apart from the parse itself, all of them run on the UI thread.
 */
public class BooksPlayerCommonActivityNew extends BaseActivity implements View.OnClickListener{
    
    /**
     * Position in beanList of the unit being played; it is moved by playNextBook and playPrefBook
     * and saved in onDestroy.
     */
    private int currentUnitIndex;
    private ArrayList<BookListBean> beanList;
    
    private TextView startTimeTextView; 
    private TextView endTimeTextView;
    private SeekBar seekbar;
    private ListView mListView;
    
    private WordsListAdapter listAdapter;
    public String TAG_BTN_PLAY = "play";
    public String TAG_BTN_PAUSE = "pause";
    private TextView countTimeTv;  
    private ImageView preBtn,nextBtn,operateBtn,collectIv,setBtn;
    /**
     * Start time in milliseconds of each text line, index-aligned with wordsList; it is replaced
     * as a whole by message 100 rather than edited in place.
     */
    private ArrayList<Integer> timeList;                    //时间列表
    private ArrayList<String> wordsList;
    private ArrayList<String> yinbiaoList;
    /**
     * Raw resource id of the explanation text, taken from the intent and passed on to
     * ExplainTabActivity.
     */
    private int explainRawId;
    
    /**
     * Index of the highlighted line in wordsList; -1 means no line is highlighted, and
     * changeFlipper resets it to -1 for each new page.
     */
    private int curPlayIndex =   -1;
    /**
     * Last position reported by MSG_MEDIA_CUR, in milliseconds.
     */
    private int currentTime;
    
    
    private String unitName;
    private TextView topMenuTv01,topMenuTv02,topMenuTv03,topMenuTv04,topMenuTv05;
    private TextView[] topMenuTvArray;
    private String[] topMenuArray, storePathArray;  
    private int[] rawIdArray;
    /**
     * Also chooses the entries of storePathArray and rawIdArray, so those arrays must be in the
     * same order as the tabs.
     */
    private int flipperIndex = 0;        //当前选中tab
    
    private String filePath;                                //调用音频播放的文件地址
    /**
     * Cached result of the last database query; the collect button toggles on this value instead
     * of querying again.
     */
    private boolean isCollect;         //该课别是否收藏
    /**
     * isCreate makes only the first startPlayerService call use initData; clickAutoPlay records
     * whether audio was playing when the settings dialog opened, so it can resume afterwards.
     */
    private boolean isCreate = true, clickAutoPlay;               //是否是第一次开始，打开设置前是否在播放
   
    
    private int termIndex,termAddValue;             //termIndex第几册，termAddValue在第几册基础上加的数值
    private Typeface typeface;
    /**
     * countTimeValue is the stop-timer length in minutes that is in effect, compared with the
     * saved preference to detect a change in the settings dialog.
     */
    private int fontSize, countTimeValue;
    
    private ViewPager playViePager;
    private PlayerPagerChangeListener mChangeListener;
    private PlayerPageAdapter mPagerAdapter;
    private ArrayList<View> viewList;  
    private boolean isShowBookExplain, night;
    Drawable drawableBottom;
    private int normalTextColor, titleTvColor, tabSelectTextColor, tabNormalTextColor, selectTextColor, explainTextColor;//黑夜模式
    private int  lineResColor;
    
    /**
     * Counts down on countTimeTv and pauses playback when it finishes; it is cancelled and
     * replaced whenever the chosen length changes.
     */
    private MyCountDownTimer_play myCountDownTimer;  //定时关闭
    private DataCollectHelper dbCollectHelper; //收藏类Dao
    
    /**
     * Owns the media player; it is given myHandler and is set to null in onDestroy, which is why
     * sendPauseMessage checks for null.
     */
    private PlayerHandler mPlayerHandler; //播放控制 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_new);
        initView();
    }
  
    /**
     * Picks every day or night color from the theme flag into fields; it must run before
     * changeTopMenuBg and before the list adapter builds rows, since both read these fields.
     */
    private void setChangeNightStyle02(){
        night = night();
        View barLayout = findViewById(R.id.play_bottombar_layout);
        if(night){
            titleTvColor =  getResources().getColor(R.color.dark_select_text_color);
            tabNormalTextColor = getResources().getColor(R.color.dark_normal_text_color);
            tabSelectTextColor = getResources().getColor(R.color.bottom_bar_text_color_select);
            barLayout.setBackgroundColor( getResources().getColor(R.color.dark_bottom_color) );
            lineResColor = getResources().getColor(R.color.black);
            normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
            selectTextColor = getResources().getColor(R.color.dark_select_text_color);
            explainTextColor = getResources().getColor(R.color.explain_color_night);
        }else{
            barLayout.setBackgroundColor(getResources().getColor(R.color.bottom_bar_bg_color));
            titleTvColor = getResources().getColor(R.color.white);
            tabNormalTextColor = getResources().getColor(R.color.black_text_color);
            tabSelectTextColor = getResources().getColor(R.color.bottom_bar_text_color_select);
            lineResColor = getResources().getColor(R.color.line_grey_color);
            normalTextColor = getResources().getColor(R.color.common_txt_color);
            selectTextColor = getResources().getColor(R.color.textgreen);
            explainTextColor = getResources().getColor(R.color.explain_color_day);
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Builds the whole screen from the intent extras, and its order matters: colors before tabs,
     * the pager before the first tab highlight, and mListView before changeFlipper, because
     * message 100 attaches the adapter to mListView.
     */
    public void initView( ) {
        try{
            // Keeps the display awake while this screen is shown; any failure to set the flag is
            // ignored.
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch(Exception e){
        }
        
        isCreate = true;
        timeList = new ArrayList<Integer>();
        wordsList = new ArrayList<String>();
        yinbiaoList = new ArrayList<String>();
        // Created before the first changeFlipper call, which needs it to load the audio file.
        mPlayerHandler = new PlayerHandler( this,  myHandler); 
      
        drawableBottom = getResources().getDrawable( R.drawable.board_topmenu_bottom_line);
  
        //-----------------------------------------------------对象
       
        Bundle extras = getIntent().getExtras();
        // The extras must hold the unit list and a valid index into it, since beanList.get below
        // runs without checks.
        currentUnitIndex = extras.getInt(Constant.EXTRA_CURRENT_UNIT_INDEX);  
        explainRawId = extras.getInt(Constant.EXTRA_EXPLAIN_RAW_ID);
        beanList =  (ArrayList<BookListBean>) extras.getSerializable(Constant.EXTRA_PLAY_DATA_ARRAY);
        BookListBean bean = beanList.get(currentUnitIndex);
       
        topMenuArray = bean.getTopMenuArray();
        rawIdArray = bean.getRawIdArray();
        storePathArray = bean.getStorePathArray();
        unitName = bean.getUnitName();
        
        termIndex  = bean.getTermIndex();
        termAddValue = bean.getTermAddValue();
      
        // The collect database is opened here before getCollectState queries it a few lines
        // further down.
        dbCollectHelper = new DataCollectHelper();
        dbCollectHelper.openCollect(this);
       
        isShowBookExplain = true;
        setChangeNightStyle02();
        
        //--------------------------------------------------------------初始化flipper
        flipperIndex = 0;
       
        //--------------------------------------------------------------初始化listview
        seekbar = (SeekBar)findViewById(R.id.play_words_seekbar);
        listAdapter = new WordsListAdapter();
         
        //--------------------------------------------------------------播放，暂停按钮
        operateBtn = (ImageView)findViewById(R.id.play_playorpause);
        nextBtn = (ImageView)findViewById(R.id.play_next);   //下一课
        preBtn = (ImageView)findViewById(R.id.play_pre);   //上一课
        
        setBtn = (ImageButton)findViewById(R.id.play_set);
        collectIv = (ImageView)findViewById(R.id.play_collect);  //收藏
        collectIv.setOnClickListener(this);
        // Sets the collect icon from the database state, which also fills isCollect for later
        // toggles.
        if(getCollectState()) collectYes();
        else collectNo();
        
        if(night){
            setBtn.setBackgroundResource(R.drawable.btn_grey_night_selector);
        }else{
            setBtn.setBackgroundResource(R.drawable.btn_word_more_selector);
        }
       
        //---------------------------------------------------------findview
        topMenuTv01 = (TextView)findViewById(R.id.play_books_topmenu_tv01);
        topMenuTv02 = (TextView)findViewById(R.id.play_books_topmenu_tv02);
        topMenuTv03 = (TextView)findViewById(R.id.play_books_topmenu_tv03);
        topMenuTv04 = (TextView)findViewById(R.id.play_books_topmenu_tv04);
        topMenuTv05 = (TextView)findViewById(R.id.play_books_topmenu_tv05); 
        TextView[] topMenuTv = {topMenuTv01,topMenuTv02,topMenuTv03,topMenuTv04,topMenuTv05};
        
        // topMenuTvArray holds only as many views as the unit has tabs; the five tab views are
        // filled in order and the rest are hidden, so topMenuArray can have at most five entries.
        topMenuTvArray = new TextView[topMenuArray.length];
        for(int i=0;i<topMenuTv.length;i++){
            if(i<topMenuTvArray.length){
                topMenuTvArray[i]=topMenuTv[i];
            }else{
                topMenuTv[i].setVisibility(View.GONE);
            }
        }    
        for(int i=0;i<topMenuArray.length;i++){
            topMenuTvArray[i].setText(topMenuArray[i]);
            topMenuTvArray[i].setOnClickListener(this);
        }
      
        // With a single tab there is nothing to choose between, so the whole tab bar is hidden.
        if(topMenuTvArray.length ==1){
            topMenuTvArray[0].setVisibility(View.GONE);
            findViewById(R.id.play_books_topmenu_layout).setVisibility(View.GONE);
        }
        
        //--------------------------------------------------------------viewpager
        LayoutInflater li = getLayoutInflater();
        // One list page is inflated per tab up front; the pager adapter only adds and removes
        // these same views.
        viewList = new ArrayList<View>();
        for(int i=0;i<topMenuArray.length;i++){
            View view = li.inflate(R.layout.viewpager_lv, null);
            viewList.add(view);
        }
        mPagerAdapter = new PlayerPageAdapter();
        mChangeListener = new PlayerPagerChangeListener();
        // Starts with auto-play off so the first page loads without starting the audio.
        mChangeListener.setAutoPlay(false);
        playViePager = (ViewPager) findViewById(R.id.play_viewpager);  
        playViePager.setAdapter(mPagerAdapter); //给ViewPager设置适配器  
        // Page 0 is set before the listener is attached, so no onPageSelected fires here;
        // changeFlipper at the end does the first load.
        playViePager.setCurrentItem(0);//设置当前显示标签页为第一页
        playViePager.setOnPageChangeListener( mChangeListener ); //页面变化时的监听器

        //---------------------------初始化界面 
        operateShowPlay();
        setTopbarTitle(unitName);
        initButtonClickListener();
        changeFontAndSize();
        changeTopMenuBg(0);
        countTimeTv = (TextView)findViewById(R.id.play_time_counter_tv);         //定时关闭
        // The list on page 0 is the first target for the adapter and for scrolling during
        // playback.
        mListView = (ListView) viewList.get(0).findViewById(R.id.play_listview_item);
        startTimeTextView = (TextView)findViewById(R.id.play_seekbar_time_start_tv);
        endTimeTextView = (TextView)findViewById(R.id.play_seekbar_time_end_tv);
        
        // 进度条处理
        findViewById(R.id.play_bottombar_seekbar_layout).setOnTouchListener(new View.OnTouchListener() {  //加大点击区域，增强用户体验
                @Override
                public boolean onTouch(View v, MotionEvent event) { 
                    // Widens the touch area of the seek bar by 13 dp above and below: a touch
                    // within that band and within the bar's horizontal bounds is rebuilt as an
                    // event at the bar's vertical center, with x measured from the bar's left
                    // edge, and then passed to the bar.
                    Rect seekBarRect = new Rect();  
                    seekbar.getHitRect(seekBarRect);  
                    if ((event.getY() >= (seekBarRect.top-CommonUtil.dipToPx(mContext, 13) ))   
                        && (event.getY() <= (seekBarRect.bottom+CommonUtil.dipToPx(mContext, 13) ))   
                        && (event.getX() >= seekBarRect.left)  
                        && (event.getX() <= seekBarRect.right)) {  
                          MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()-seekBarRect.left, seekBarRect.top+seekBarRect.height()/2f, event.getMetaState());
                          return seekbar.onTouchEvent(me);
                    }else return false;  
        } });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
            @Override  
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
                // Shows the dragged or played position as text under the bar.
                startTimeTextView.setText(CommonUtil.msecToTime(progress));
            }  
            @Override  
            public void onStartTrackingTouch(SeekBar seekBar) {   
                // While the thumb is being dragged, MSG_MEDIA_CUR leaves the progress alone, so
                // the thumb does not jump under the finger.
                isSeekbarMoving =   true;
            }  

            @Override  
            public void onStopTrackingTouch(SeekBar seekBar) {  
                isSeekbarMoving =   false;
                //处理进度条滚动结束后的事情  
                int progress = seekBar.getProgress();
                // Seeking reuses the line-click path, so the same 300 ms lead-in applies to the
                // chosen position.
                sendClickPlayerMessage(progress);
            }  
        }); 
        
        changeFlipper(false);
    
    }
    
   
    public void gotoNewWord(){}
    public void gotoPractice(){}
    
    public void collectYes(){
        collectIv.setImageResource( R.drawable.ic_collect_yes );
    }
    
    public void collectNo(){
        collectIv.setImageResource( R.drawable.ic_collect_no );
    }
   
    /**
     * Queries the database for the current unit and caches the answer in isCollect.
     */
    public boolean  getCollectState(){
        isCollect = dbCollectHelper.queryIsCollect(beanList.get(currentUnitIndex));
        return isCollect;
    }
  
    /**
     * The insert result -1 is mapped to false and any other result to true.
     */
    public boolean addCollect(){ 
        return  dbCollectHelper.insertCollect(beanList.get(currentUnitIndex)) == -1?false:true;

    }
    public boolean removeCollect(){ 
        BookListBean dataBean = beanList.get(currentUnitIndex);
        return  dbCollectHelper.deleteCollect(dataBean);
    }

    /**
     * Set only by the seek bar's tracking callbacks and read by MSG_MEDIA_CUR.
     */
    private boolean   isSeekbarMoving =   false;
   
    /**
     * Loads the page at flipperIndex: points the player at its audio, clears the old text, then
     * parses the new text on a worker thread; autoPlay is carried through the message so playback
     * starts only after the text has arrived.
     */
    public void changeFlipper(Boolean autoPlay){
        // storePathArray and rawIdArray are both indexed by flipperIndex, so the audio and text of
        // a page come from the same position.
        filePath = storePathArray[ flipperIndex  ];
        startPlayerService();
        curPlayIndex =   -1;
        
        // Empties the visible list at once, so the old page's text is not shown while the new one
        // is parsed.
        if(wordsList!=null&&wordsList.size()>0){
            wordsList.clear();
            listAdapter.notifyDataSetChanged();
        }
        
        // Parsing runs off the UI thread into new lists; timeList and wordsList are replaced
        // together on the UI thread in message 100.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list is filled here instead of timeList, so the UI thread never reads a
                // list that is being filled.
                ArrayList<Integer> times = new ArrayList<Integer>();
                ArrayList<String> dataList = loadData(times);
                Message message = new Message();
                message.what = 100;
                Bundle bundle = new Bundle();
                bundle.putBoolean("autoPlay", autoPlay); //换页自动播放
                bundle.putStringArrayList("dataList", dataList);
                bundle.putIntegerArrayList("timeList", times);
                message.setData(bundle);
                myHandler.sendMessage(message);
            }
        }).start();  
    }

    /**
     * Page 0 is the book text and every later page is word text; both loaders read
     * rawIdArray[flipperIndex].
     */
    public ArrayList<String> loadData(ArrayList<Integer> timeList){
        if(flipperIndex == 0) return loadBooksData(timeList);
        else return loadWordsData(timeList);
    }
  
    /**
     * Called from message 100 once per load, so the list shown on the current page is always the
     * one bound to the adapter and listeners.
     */
    public void stuffFlipView(ListView mListView){
        mListView.setAdapter(listAdapter);
        initListListener( mListView );
    }
     
    public void initListListener(ListView listView){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Plays from the tapped line's start time and highlights it at once instead of
                // waiting for the next progress message.
                sendClickPlayerMessage( timeList.get(position));
                curPlayIndex =   position;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses are consumed without an action, so they are not also delivered as a
                // click.
                return true;
            }
        });
    }
  
   /**
    * Pauses first so the audio stops while the explanation screen is shown, then opens it with the
    * unit name and explanation resource.
    */
   public void gotoJiangjie(){
       sendPauseMessage();
       Bundle bundle = new Bundle();
       bundle.putString(Constant.EXTRA_UNIT_NAME, unitName);
       bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, getRawJiangjieId());
       gotoActivity(bundle, ExplainTabActivity.class, false);
   }
   
   public int getRawJiangjieId(){
       return explainRawId;
   }
   
 /***************************************************初始化按钮点击事件*********************************************/
  
    public void initButtonClickListener(){
        operateBtn.setOnClickListener(this);  //播放/暂停按钮
        nextBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        setBtn.setOnClickListener(this);
    }
   
    /**
     * Tab taps go through select so that onPageSelected does the loading; every tab but the first
     * may also show a one-time tip.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.play_books_topmenu_tv01:
                select(0,false);
                break;
            case R.id.play_books_topmenu_tv02:
                select(1,false);
                checkFlingTip();
                break;
            case R.id.play_books_topmenu_tv03:
                select(2,false);
                checkFlingTip();
                break;
            case R.id.play_books_topmenu_tv04:
                select(3,false);
                checkFlingTip();
                break;
            case R.id.play_books_topmenu_tv05:
                select(4,false);
                checkFlingTip();
                break;
            case R.id.play_next:
                playNextBook();
                break;
            case R.id.play_playorpause:       //播放/暂停按钮
                // Toggles on the player's real state; pausing also turns off auto-play so a later
                // page change does not start the audio again.
                if(!mPlayerHandler.isPlaying() ){
                    sendPlayerMessage();
                }else{
                    if(mChangeListener!=null)
                    mChangeListener.setAutoPlay(false);
                    sendPauseMessage();
                }
                break;
            case R.id.play_pre:
                playPrefBook();
                break;
            case R.id.topbar_right_tv_jiangjie:
                gotoJiangjie();
                break;
            case R.id.play_set:
                showPopupWindowSet();
                break;
            case R.id.play_collect:
                // Toggles the database row, the icon and the cached flag together, so the next tap
                // reverses this one.
                if(isCollect){
                    removeCollect();
                    collectNo();
                    isCollect = false;
                    showToast("已取消收藏");
                }else{
                    addCollect();
                    collectYes();
                    isCollect = true;
                    showToast("收藏成功");
                }
                break;
            case R.id.topbar_right_tv_practice:
                gotoPractice();
                break; 
            case R.id.topbar_right_tv_newword:
                gotoNewWord();
                break; 
        }
    }
    
    /**
     * Shows the tap-to-switch tip once: the preference flag is cleared right after the dialog is
     * shown.
     */
    private void checkFlingTip(){
        if(PrefUtil.get_IS_CONTROL_CHANGE_CLICK_SHOW(this)){
            showTipDialog(getResources().getString(R.string.control_change_tip_click), "我知道了");
            PrefUtil.save_IS_CONTROL_CHANGE_CLICK_SHOW(this, false);
        }
    }
    
    /**
     * Clears the color and underline of every tab, then marks only the tab at index; index must be
     * below topMenuTvArray.length.
     */
    public void changeTopMenuBg(int index){     
        for(int i=0;i<topMenuTvArray.length;i++){
            topMenuTvArray[i].setTextColor(tabNormalTextColor); 
            topMenuTvArray[i].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }  
        topMenuTvArray[index].setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableBottom);
        topMenuTvArray[index].setTextColor(tabSelectTextColor); //设置当前字体变色
    }
    

    /**
     * Swaps in the tab, path and resource arrays of the unit at index and refreshes the collect
     * icon for it; the caller must update currentUnitIndex first, since getCollectState reads it.
     */
    private void setData(int i){
        BookListBean bean = beanList.get(i);
        topMenuArray = bean.getTopMenuArray();
        rawIdArray = bean.getRawIdArray();
        storePathArray = bean.getStorePathArray();
        unitName = bean.getUnitName();
        if(getCollectState()) collectYes();
        else collectNo();
    }
   
    
    /**
     * Moves to the next unit only if one exists and the first audio file of that unit is on disk;
     * on the last unit nothing happens.
     */
    private void playNextBook(){
        if(currentUnitIndex < beanList.size()-1){ 
            int nextIndex = currentUnitIndex +1;
            String [] path = beanList.get(nextIndex).getStorePathArray();
            // A null or empty path array, or a missing first file, means the next unit cannot be
            // played, so the play icon is shown and the unit does not change.
            if (path==null||path.length==0||!new File(path[0]).exists()) { // 资源未下载
               showToast("下一课的资源还未下载");
               operateShowPlay();
               return;
            }
            // The pre-increment makes currentUnitIndex point at the new unit before setData runs
            // getCollectState.
            setData(++currentUnitIndex);
            changeTopTitle();
            // Every unit starts on its first page, the book text.
            flipperIndex = 0;
            playFirstPage();
        }
    }

    /**
     * setCurrentItem to the page already shown fires no onPageSelected, so on page 0 the load is
     * started directly; otherwise switching the pager to page 0 triggers the load through the
     * listener.
     */
    private void playFirstPage(){
        if(playViePager.getCurrentItem() == 0){
            mChangeListener.setAutoPlay(true);
            changeFlipper(true);
        }else{
            select(0,true); 
        }
    }
    
    /**
     * Mirror of playNextBook for the previous unit; on the first unit nothing happens.
     */
    private void playPrefBook(){
        if(currentUnitIndex>0){  
            String [] path = beanList.get(currentUnitIndex - 1).getStorePathArray();
            if (path==null||path.length==0||!new File(path[0]).exists()) { // 资源未下载
                showToast("上一课的资源还未下载");
                operateShowPlay();
                return;
            }
            setData(--currentUnitIndex);
            changeTopTitle();
            flipperIndex = 0;
            playFirstPage();
        }
    }
    
    private void changeTopTitle() {
        TextView actTitle = (TextView) findViewById(R.id.topbar_text);
        if(actTitle!=null)
            actTitle.setText( unitName );
    }
    
    /**
     * Stores autoPlay before switching pages, because onPageSelected reads it from the listener;
     * selecting the page already shown does nothing.
     */
    public void select(int i,boolean autoPlay){  
        mChangeListener.setAutoPlay(autoPlay); 
        playViePager.setCurrentItem( i );
    }
   
    /**
     * Pauses for the settings dialog and records whether audio was playing, so that OK or Cancel
     * can resume it.
     */
    private void showPopupWindowSet() {
        if(mPlayerHandler.isPlaying()) clickAutoPlay = true;
        else clickAutoPlay  = false;
        sendPauseMessage();
        
        SetDialog settingDialog = new SetDialog(this);
        settingDialog.showPopupWindow();
        settingDialog.setSetDialogListener(new SetDialog.SetDialogListener() {
                @Override
                public void doSetOk(boolean isLoop) {
                    // The loop flag chosen in the dialog is replaced a few lines below by the
                    // value computed from the saved play style and page.
                    mPlayerHandler.setLoop(isLoop);
                    if(clickAutoPlay)  sendPlayerMessage();
                    // MSG_REFRESH_PLAY_LISTVIEW reloads the font and size. It also restarts
                    // playback when clickAutoPlay is set, so play may be requested twice after
                    // confirming.
                    myHandler.sendEmptyMessage(Constant.MSG_REFRESH_PLAY_LISTVIEW);
                    
                    // 播放方式为4且在第一页时才单句循环
                    int style = PrefUtil.get_PLAY_STYLE(mContext);
                    if(style==Constant.PLAY_STYLE_05_XUNHUAN_ONLY_BOOK&&flipperIndex ==0){
                        mPlayerHandler.setLoop(true);
                    }else {
                        mPlayerHandler.setLoop(false);
                    }
                    
                    // The timer is rebuilt only when the saved length differs from the one in
                    // effect; choosing no timer cancels the running one and hides the counter.
                    int countStopValue =  PrefUtil.get_PLAY_STOP_TIME(mContext);
                    if(countTimeValue !=countStopValue){  //定时设置有变化
                        if(myCountDownTimer!=null) myCountDownTimer.cancel();
                        countTimeValue = countStopValue;
                        if(countStopValue == Constant.PLAY_TIME_NO) countTimeTv.setVisibility(View.GONE);   //关闭定时时隐藏
                        else{
                            countTimeTv.setVisibility(View.VISIBLE);
                            // Minutes become milliseconds: a value of 15 gives 15 * 1000 * 60 =
                            // 900000 ms, with one tick per second.
                            myCountDownTimer = new MyCountDownTimer_play(countTimeTv, countStopValue*1000 * 60, 1000);
                            myCountDownTimer.setiCountStopListener(new  MyCountDownTimer_play.CountStopListener() {
                                @Override
                                public void doStopTimeCount() {
                                    showToast("定时停止");
                                    // Resetting countTimeValue and the preference means choosing
                                    // the same length again later counts as a change and starts a
                                    // new timer.
                                    countTimeValue = Constant.PLAY_TIME_NO;   //同一时长可再次设置
                                    countTimeTv.setVisibility(View.GONE);   //关闭定时时隐藏
                                    PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_NO);
                                    sendPauseMessage();
                                }
                            });               
                            myCountDownTimer.start();
                        }
                    }
                }
                
                @Override
                public void doSetCancel() {
                    // Cancel changes no settings and only resumes playback if it was running
                    // before.
                    if(clickAutoPlay)  sendPlayerMessage();
                }

            });
    }
    
    /**
     * Starts playback at a line's time less a 300 ms lead-in, clamped at zero, at the saved speed:
     * 62300 becomes 62000 and -200 becomes 0.
     */
    public void sendClickPlayerMessage(int clickTime){   
        operateShowPause();
        clickTime = clickTime-300;
        if(clickTime<0) clickTime = 0;
        mPlayerHandler.clickItemPlay( clickTime, PrefUtil.get_PLAY_SPEED_LISTEN(this));
    }
    
    /**
     * Safe to call after onDestroy, because the player reference is null then and the call returns
     * before touching the button.
     */
    public void sendPauseMessage(){
        if(mPlayerHandler==null) return;
        operateShowPlay();
        mPlayerHandler.pause();
    }
    
    public void sendPlayerMessage(){
        operateShowPause();
        mPlayerHandler.play( PrefUtil.get_PLAY_SPEED_LISTEN(this));
    }
    
    public void sendChangeSourceMessage(){
        mPlayerHandler.changePlaySource( filePath );
    }  
    
    /**
     * The first call initializes the player with the file and loop mode; each later call only
     * swaps the source.
     */
    public void startPlayerService(){
        if(isCreate){
            mPlayerHandler.initData( filePath,isLoop());
        }else {
            mPlayerHandler.changePlaySource( filePath);
        }
        isCreate = false;
    }
    
    /**
     * Looping is on only for play style 4 on the first page.
     */
    private boolean isLoop(){
        return PrefUtil.get_PLAY_STYLE(mContext)==4&&flipperIndex==0;
    }
      
    public void operateShowPlay(){
        operateBtn.setImageResource(R.drawable.ic_play_normal);
    }
    
    public void operateShowPause(){
        operateBtn.setImageResource(R.drawable.ic_pause_normal);
    }
   
    /**
     * Advances one page, wrapping from the last page to the first; for example with three tabs,
     * page 2 goes to page 0.
     */
    public void toNextPage(boolean autoPlay){
        // Wraps from the last page back to the first; with one page, that page is reloaded.
        if (topMenuArray.length == 1) {
            changeFlipper(autoPlay);
        } else if (flipperIndex == topMenuArray.length - 1) {
            select(0,autoPlay);
        } else {
            int index = flipperIndex+1;
            select(index,autoPlay);
        }
    } 
    /**
     * Shows the book-text tip once, on the first page only; the preference flag stops it from
     * showing again.
     */
    public void chargeTipDialog() {   
        if ( PrefUtil.get_IS_FIRST_OPEN_PLAY_BOOK_X_RJB(mContext) ) {  //起始课显示
            showTipDialog(getResources().getString(R.string.book_word_show_tip),"我知道了");
            PrefUtil.save_IS_FIRST_OPEN_PLAY_BOOK_X_RJB(mContext, false);//下次不再显示
        }
    }
    
    /**
     * Font style 1 loads a font from assets, and any other value keeps the default typeface;
     * getView applies both values to every row it binds.
     */
    public void changeFontAndSize(){
        int style = PrefUtil.get_PLAY_TEXT_FONT_STYLE(mContext);
        if(style==0)  typeface = null;
        else if(style==1)typeface = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
        else typeface = null;;
        fontSize = PrefUtil.get_PLAY_TEXT_SIZE(mContext);
    }
    
/*=================================一下为数据处理部分===============================================*/

    public ArrayList<String> loadBooksData(ArrayList<Integer> timeList) {
        // Runs on the worker thread; it fills the given list with times and returns the text
        // lines, one entry per line of the resource.
        ArrayList<String> dataList = new ArrayList<String>();
        if(timeList!=null) timeList.clear();
        InputStream inputStream = getResources().openRawResource(getRawTextOrWordId());
          
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
    
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String str = line;

                // Only the first "[" and the first "]" are used; the text between them is the time
                // and everything after "]" is the line text.
                int  timeStartIndex  =str.indexOf("[");
                int  timeEndIndex  =str.indexOf("]");
             
                // A line with no time tag keeps its whole text and gets time "00:00.00", which
                // timeToMsec turns into -200.
                String time =  "00:00.00";
                if(timeStartIndex!=-1 && timeEndIndex!=-1){
                    time = str.substring(timeStartIndex+1,timeEndIndex);
                    str = str.substring(timeEndIndex+1);  
                }
                
                dataList.add( str );
                // For "[00:03.20]Hello" this adds "Hello" and 3000 + 200 - 200 = 3000 ms, keeping
                // both lists the same length.
                timeList.add( timeToMsec(time)  );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }   
       
        // Closing both readers ends the use of the raw resource stream.
        try {
            reader.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataList;
    }
    
    /**
     * Parses word pages with the same bracketed time format and the same rules as loadBooksData.
     */
    public ArrayList<String> loadWordsData(ArrayList<Integer> timeList) { 
        ArrayList<String> dataList = new ArrayList<String>();
        if(timeList!=null) timeList.clear();
        InputStream inputStream = getResources().openRawResource(getRawTextOrWordId());
          
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
    
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String str = line;
                int  timeStartIndex  =str.indexOf("[");
                int  timeEndIndex  =str.indexOf("]");
             
                String time =  "00:00.00";
                if(timeStartIndex!=-1 && timeEndIndex!=-1){
                    time = str.substring(timeStartIndex+1,timeEndIndex);
                    str = str.substring(timeEndIndex+1);  
                }
                
                dataList.add( str );
                timeList.add( timeToMsec(time)  );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }   
       
        try {
            reader.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataList;
    }
    
    /**
     * Returns the text resource of the current page; rawIdArray must have an entry for every tab.
     */
    public int getRawTextOrWordId(){   //按顺序存放
        return rawIdArray[flipperIndex];
    }
    
    /**
     * Parses "mm:ss.cc", where the part after the dot counts hundredths of a second, and subtracts
     * 200 ms; a string without ":" or "." throws.
     */
    public int timeToMsec(String time){  //转换传递的字符串为毫秒
        int minSpit = time.indexOf(":");
        int secSpit = time.indexOf(".");
        int min = Integer.valueOf(time.substring(0,minSpit));
        int sec = Integer.valueOf(time.substring(minSpit+1,secSpit));
        int msec = Integer.valueOf(time.substring(secSpit+1));
        // For "01:02.50": 1 * 60000 + 2 * 1000 + 50 * 10 - 200 = 62300.
        int result = min*60*1000+ sec*1000+msec*10-200;
        return result;
    }
    
    
    /*----------------------------------------------播放器控制---------------------------------------------------------------------*/  
    Handler myHandler = new Handler(){
        @Override  
        public void handleMessage(Message msg) {  
            // Runs on the thread that created the activity; any exception while handling a message
            // is caught here, so that message's work just stops.
            try {
                switch (msg.what) {
                // Result of changeFlipper's parse: installs the new times and text together, sizes
                // the seek bar and starts playback if the load asked for it.
                case 100:   
                    timeList = msg.getData().getIntegerArrayList("timeList");
                    if(flipperIndex == 0){
                    	chargeTipDialog();
                    }
                    
                    //获取当前播放文件的时长
                    int durationTime = 0;
                    // The player's own duration is used when known; otherwise the last line's time
                    // gives an estimate, and with no lines the bar gets a range of 0.
                    if(mPlayerHandler!=null && mPlayerHandler.getMediaPlayerDuration()>0)
                        durationTime = mPlayerHandler.getMediaPlayerDuration();
                    else if(timeList!=null && timeList.size()>0)
                        durationTime = timeList.get(timeList.size()-1);
                    
                    seekbar.setMax(durationTime);
                    seekbar.setProgress(0);     
                    endTimeTextView.setText( CommonUtil.msecToTime(durationTime));  //更新文本内容
                    // Binds the adapter and listeners to the list of the current page before the
                    // new text is shown.
                    stuffFlipView(mListView); 
                    
                    Bundle bundle = msg.getData();
                    wordsList = bundle.getStringArrayList("dataList");
                    listAdapter.notifyDataSetChanged();
                    if(bundle.getBoolean("autoPlay"))
                        sendPlayerMessage();  
                    
                    break;  
                // Sent after the settings dialog closes: applies the new font and size to the list
                // rows.
                case Constant.MSG_REFRESH_PLAY_LISTVIEW:
                    changeFontAndSize();
                    listAdapter.notifyDataSetChanged();
                    if(clickAutoPlay) sendPlayerMessage();
                    break;
                // MSG_MEDIA_COMPLETE acts on the end of the current audio by play style. 0 stops, 1
                // goes page by page and then to the next unit, 2 goes to the next unit, 3 cycles
                // the pages of this unit.
                case Constant.MSG_MEDIA_COMPLETE:
                    // Styles not handled here, such as single-sentence loop, need no step because
                    // the player repeats the file itself.
                    int playStyle = PrefUtil.get_PLAY_STYLE(mContext);  
                    if(playStyle == Constant.PLAY_STYLE_01_NORMAL){
                        operateShowPlay();
                    }else if(playStyle == Constant.PLAY_STYLE_02_LIAN){
                        if(flipperIndex == topMenuArray.length - 1){  //最后一页
                            playNextBook();
                        }else{
                            toNextPage(true); 
                        }
                    }else if(playStyle == Constant.PLAY_STYLE_03_LIAN_ONLY_BOOK){
                        playNextBook();
                    }else if(playStyle == Constant.PLAY_STYLE_04_XUNHUAN){
                        toNextPage(true); 
                    }
                    break; 
                // Redraws the list and replays from the highlighted line; curPlayIndex must be a
                // valid line index here.
                case 108:
                    listAdapter.notifyDataSetChanged();
                    sendClickPlayerMessage(timeList.get(curPlayIndex));
                    break;
                // Progress tick: updates the bar unless the user is dragging, then looks for the
                // line about to start.
                case Constant.MSG_MEDIA_CUR:
                    int playPosition = (Integer) msg.obj;
                    currentTime = playPosition;
                    if(!isSeekbarMoving) seekbar.setProgress(playPosition);
                    for(int i=0;i<timeList.size();i++){    //循环整个列表，找到与当前播放时间接近的句子
                        int outTime =playPosition -  timeList.get(i);
                        // A line is highlighted when its time is 50 to 450 ms ahead of the
                        // position: at 62000 a line at 62300 gives -300 and is selected.
                        if(outTime<=-50 && outTime>=-450){
                            curPlayIndex   =   i;
                            listAdapter.notifyDataSetChanged();
                            if(curPlayIndex ==0){
                                mListView.setSelection(0);
                            }
                            if(mListView!=null){
                                // Once the highlighted line reaches the last visible row, the list
                                // scrolls one row past it, or two when screenHeight is 800 or
                                // more, so the next lines stay in view.
                                if(curPlayIndex>=mListView.getLastVisiblePosition()){    //翻页滚动方式
                                    if(flipperIndex ==0){
                                        if(mListView!=null){
                                            if(screenHeight>=800) mListView.smoothScrollToPosition(curPlayIndex+2);
                                            else  mListView.smoothScrollToPosition(curPlayIndex+1);
                                        }
                                    }else{
                                        if(mListView!=null){
                                            if(screenHeight>=800) mListView.smoothScrollToPosition(curPlayIndex+2);
                                            else  mListView.smoothScrollToPosition(curPlayIndex+1);
                                        }
                                    }
                                }
                            }
                        }   
                    }
                    break;
                }
            } catch (Exception e) {
            }
        }
    }; 
    
    /**
     * Shows wordsList with the line at curPlayIndex in the selected color; the row background and
     * divider color are set only when a row is first inflated.
     */
    class WordsListAdapter extends BaseAdapter {
        @Override
        public int getCount() { 
            if (wordsList == null)  return 0;
            else  return wordsList.size(); 
        }
        
        @Override
        public Object getItem(int position) {
            return  null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reused rows keep the theme background and divider set at inflation, so only the text
            // attributes are applied on every bind.
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.item_play_book, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.textview_en = (TextView)convertView.findViewById(R.id.item_textview);
                if(night){
                    convertView.setBackgroundResource(R.drawable.btn_grey_night_selector);
                }else{
                    convertView.setBackgroundResource(R.drawable.btn_grey_light_selector);
                }
                holder.lineIv = (ImageView)convertView.findViewById(R.id.item_unit_line);
                holder.lineIv.setBackgroundColor(lineResColor);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            
            // Typeface, size and color are set on each bind because recycled rows may carry
            // another line's state.
            holder.textview_en.setVisibility(View.VISIBLE);
            holder.textview_en.getPaint().setFakeBoldText(false);
            holder.textview_en.setTypeface(typeface);
            holder.textview_en.setTextSize(fontSize);
            
            if(position == curPlayIndex){
                holder.textview_en.setTextColor(selectTextColor);
            }else{
                holder.textview_en.setTextColor(normalTextColor);
            }
             
            String wordsText = wordsList.get(position);   
            holder.textview_en.setText(wordsText);
            
            return convertView;
        }
    }
    
    /**
     * Caches the row's text and divider views so rebinding skips findViewById.
     */
    static class ViewHolder{
        TextView textview_en;
        ImageView lineIv;
    }
    
    /**
     * Turns every page change, by tap, swipe or code, into a full reload of that page; a user
     * swipe uses whichever autoPlay value was last set.
     */
    class PlayerPagerChangeListener implements ViewPager.OnPageChangeListener{
        /*切换页面后是否自动播放*/
        private boolean autoPlay;
        public boolean isAutoPlay() {
            return autoPlay;
        }
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        /**
         * Order matters: the audio is paused and the old list detached before flipperIndex and
         * mListView move to the new page, then changeFlipper loads it.
         */
        @Override
        public void onPageSelected(int position) {
            if(wordsList!=null) wordsList.clear();
            if(listAdapter!=null) listAdapter.notifyDataSetChanged();
            
            sendPauseMessage();
            // Detaching the adapter keeps the shared adapter bound to one list at a time.
            mListView.setAdapter(null);
            flipperIndex = position;
            changeTopMenuBg(position);
            mListView = null;
            mListView = (ListView) viewList.get(position).findViewById(R.id.play_listview_item);
            changeFlipper(autoPlay);
        }
    }
    
    /**
     * Serves the pre-built page views from viewList; nothing is inflated while the pager scrolls.
     */
    class PlayerPageAdapter extends PagerAdapter { //适配器类  
        @Override  //获得size  
        public int getCount() {  
            return viewList.size();  
        }  
        
        @Override  //销毁position位置的界面  
        public void destroyItem(ViewGroup container, int position, Object object) {  
            container.removeView((View) object); 
        }  
        
        /**
         * Adds the stored view for the position and returns it as the key, which isViewFromObject
         * matches by identity.
         */
        @Override //初始化position位置的界面，记得返回值
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);  
            container.addView(view);
            return view;  
        }   
        
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return view == object;  
        }
    }

    
/*================================== 退出界面 页面间跳转===============================*/
    
    
    
    @Override
    public void onPause(){
        super.onPause();
    }  
    
    /**
     * Cancels the timer and releases the player before the activity goes away, and records the
     * unit for next time.
     */
    @Override
    protected void onDestroy() {
        if(myCountDownTimer!=null) myCountDownTimer.cancel();
        // Stores the last unit opened under the combined book key termIndex + termAddValue; from
        // the collect list, currentUnitIndex is a list position, so the unit's own values are used.
        BookListBean lastBean = beanList.get(currentUnitIndex);
        PrefUtil.saveUnitLastClickIndex(mContext,lastBean.getTermIndex()+lastBean.getTermAddValue(), lastBean.getUnitIndex());
        // Clearing the reference turns later pause calls into no-ops.
        if(mPlayerHandler!=null){
            mPlayerHandler.destory();
            mPlayerHandler = null;
        }
        
        // The stop timer does not outlive the screen, so it is reset to no timer whenever one was
        // set.
        if(PrefUtil.get_PLAY_STOP_TIME(mContext)!=Constant.PLAY_TIME_NO){
            PrefUtil.save_PLAY_STOP_TIME(mContext, Constant.PLAY_TIME_NO);
        }
        super.onDestroy();
    }
    
}
