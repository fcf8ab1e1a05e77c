/*
 * Shows a grid of paired items for comparison and lets the user download, open, redownload or
 * bulk-delete them. Each item is backed by a downloadable zip stored under the comparison storage
 * prefix. The intent extras supply parallel arrays (display titles, data names, plain and
 * alternate zip sizes), and all of them are indexed by the same grid position. A tap checks
 * storage permission, then either hands a one-item download to the download manager or records the
 * position and opens the detail screen. The manager's refresh callback and the delete handler both
 * redraw the grid and recompute whether the download-all button shows.
 */
package com.renvonor.englishyinbiao.duibi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvonor.englishyinbiao.book.DownlaodManager;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.File;

public class UnitDuibiActivity extends BaseActivity {
	private GridViewAdapter mGridViewAdapter01;
	private GridView mGridview_yuanyin_chang;
	/**
	 * The display and data arrays are parallel: index i in one names the same entry as index i in
	 * the other, and both line up with the two size arrays.
	 */
	private String[] titles_yuanyin_chang, // 大标题
			arrayDownloadAllYuanyin;// 一键下载所有的音标数组(音标文件data名的数组)
	private TextView downloadAllYuanyin;// 一键下载所有的音标
	private String urlPathTerm, tongjiStr;
	private DownlaodManager downloadManager;
	private int[] singleFileSizeArray_yuanyin, 
			singleFileSizeArray_yuanyin_jiami, // 单个音标文件(data对应的)的压缩包大小
			arrayClick;// 记录点击的音标索引
	
	private int tempPosition;
	/**
	 * True only until the first onResume, so the resume right after onCreate skips rereading the
	 * clicked positions that initView has just loaded.
	 */
	private boolean isCreate=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_duibi);
		
		initView();

	}
	@Override
	public void onResume() {
		super.onResume();
		// clickItem saves a position before opening the detail screen, so on returning the array
		// is reread and the grid redrawn.
		if(!isCreate){
			arrayClick = PrefUtil.get_USER_CLICK_DUIBI_INDEX_ARRAY(this);
			mGridViewAdapter01.notifyDataSetChanged();// 默认选择下载状态界面
		}
		isCreate=false;
		
		// Runs on every resume, including the first, so the button matches the files present
		// whenever the screen comes back.
		checkDownloadAllState();
	}
	
	public void initView(){
		// Every extra below is required, because the adapter, size lookups and file checks all
		// index these arrays by grid position.
		arrayClick = PrefUtil.get_USER_CLICK_DUIBI_INDEX_ARRAY(this);
		Bundle bundle = getIntent().getExtras();
		titles_yuanyin_chang = bundle.getStringArray(Constant.EXTRA_DUIBI_LIST_SHOW);
		arrayDownloadAllYuanyin = bundle.getStringArray(Constant.EXTRA_DUIBI_LIST_DATA);
		singleFileSizeArray_yuanyin = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
		singleFileSizeArray_yuanyin_jiami = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_JIAMI);
		urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
		tongjiStr = bundle.getString(Constant.EXTRA_TONGJI_STR);

		mGridview_yuanyin_chang = (GridView) findViewById(R.id.unit_duibi_gridview);
		downloadAllYuanyin = (TextView) findViewById(R.id.unit_download_all);
		downloadAllYuanyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener reads downloadManager only at click time, so it works even though
				// the manager is constructed further down in initView.
				downloadManager.setValue(mContext, singleFileSizeArray_yuanyin, arrayDownloadAllYuanyin,
						urlPathTerm, Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI, tongjiStr);
				downloadManager.downloadClick(false);
			}
		});

		// yuanyin
		mGridViewAdapter01 = new GridViewAdapter(titles_yuanyin_chang, arrayDownloadAllYuanyin, 0);
		mGridview_yuanyin_chang.setAdapter(mGridViewAdapter01);
		mGridview_yuanyin_chang.setSelector(new ColorDrawable(0)); // 设置点击后的背景色透明
				
		downloadManager = new DownlaodManager();
		// After a download the grid is redrawn so the item turns from grey to black. The
		// download-all button is also rechecked, so it hides once no zip is missing.
		downloadManager.setmIDownloadResultListener(new DownlaodManager.IDownloadResultListener() {
			@Override
			public void loadedRefreshView() {
				mGridViewAdapter01.notifyDataSetChanged();// 加载完成后更新界面
				
				checkDownloadAllState();
			}
		});

		setTopbarTitle("相似音标对比");
		
		ImageView topbar_right_iv = (ImageView) findViewById(R.id.topbar_right_iv);
		topbar_right_iv.setVisibility(View.VISIBLE);
		topbar_right_iv.setImageResource(R.drawable.ic_delete_file);
		topbar_right_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteFile();
			}
		});
	}
	
	private void checkDownloadAllState(){
		// 先判断用户是否登录登录了
		if(PrefUtil.getUsername(this)==null){
			downloadAllYuanyin.setVisibility(View.GONE);
			return;
		}
		
		boolean isContainFalse=false;
		// Stops at the first missing zip. With an empty data array nothing is missing and the
		// button is hidden. Only presence is tested here, not size.
		for (int i = 0; i < arrayDownloadAllYuanyin.length; i++) {
			if(!unitFileExist(arrayDownloadAllYuanyin[i])){
				isContainFalse=true;
				break;
			}
		}
		if(isContainFalse)
			downloadAllYuanyin.setVisibility(View.VISIBLE);
		else
			downloadAllYuanyin.setVisibility(View.GONE);
	}
	
	/**
	 * item点击事件
	 * 
	 * @param gridIndex
	 * @param position     (子标签位置)
	 * @param yinbiao      (音标)
	 * @param data      （用于存储文件夹名）
	 */
	public void clickItem(int gridIndex, final int position, final String yinbiao, final String data) {
		// Without storage permission, a dialog offers to request the basic permission set with
		// request code 10, and the tap ends here. The user must tap again after granting.
		if (!CommonUtil.isHavePermissonSd(mContext)) {//判断有无读写权限
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
	                ActivityCompat.requestPermissions((Activity) UnitDuibiActivity.this.mContext, HomeGroupActivity.BASIC_PERMISSIONS, 10);
				}
			}.show("提示", getResources().getString(R.string.get_write_permission_tip), "去授权", "取消",
					false);
			return;
		}else{
		    // If the words directory path is null, it is restored from the saved root path and all
		    // derived paths are rebuilt before any file check. With no saved root,
		    // initOriginViewAndData(true, false) runs instead and the checks below still follow.
		    if(Constant.WORDS_DIR_PATH==null){
                String rootPath = PrefUtil.get_ROOT_PATH(this);
                if(rootPath!=null){
                    Constant.WORDS_DIR_PATH = rootPath;
                    CommonUtil.setAllPath(this);
                    setClickResumePath();
                    mGridViewAdapter01.notifyDataSetChanged();// 默认选择下载状态界面
                }else{
                    initOriginViewAndData(true, false);
                }
		    }
		}

		// 以下是有读写权限的
		boolean isExistPlain = unitFileExist_check(singleFileSizeArray_yuanyin[position], data);
		boolean isExistJiami = unitFileExist_check(singleFileSizeArray_yuanyin_jiami[position], data);
		if (!isExistPlain&&!isExistJiami) {// 没有下载过该文件
		    // Downloads just this item by wrapping its plain size and data name in one-element
		    // arrays; the manager's callback then refreshes the grid.
		    downloadManager.setValue(this, new int[] { singleFileSizeArray_yuanyin[position] },
                    new String[] { data }, urlPathTerm, Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI, tongjiStr);
            downloadManager.downloadClick(false);			
		} else {
			// 将点击的ITEM对应的位置存入sharedPrefrence
			PrefUtil.save_USER_CLICK_DUIBI_INDEX_ARRAY(this, position);

			Bundle b = new Bundle();
			b.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW, yinbiao);
			b.putString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA, data);

			// If both size checks match, the later put wins and the flag ends up false.
			if (isExistJiami) {
				b.putBoolean(Constant.EXTRA_IS_JIAMI, true);
			}
			if (isExistPlain) {
				b.putBoolean(Constant.EXTRA_IS_JIAMI, false);
			}

			gotoActivity(b, YinbiaoDuibiDetailActivity.class, false);
		}
	}
	
	/**
	 * 删除所有已下载的文件（压缩文件和解压的文件都要删除）
	 */
	public void deleteFile(){
		// Deletion needs two confirmations. The work runs on a background thread, and the UI
		// update is posted back through exportHandler.
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				new BuilderDialog(UnitDuibiActivity.this.mContext) {
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
						showProgressDialog("文件删除中，请稍候...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The download-all button is rechecked when message 2 arrives.
								deleteFileTerm();
								exportHandler.sendEmptyMessage(2);
							}
						}).start();
					}
				}.show("警告！！！", "确定删除吗？", "确定删除", "取消", false);
			}
		}.show("警告！！！", "已下载的课程文件，可以通过点击该按钮，进行删除。"+"确定要继续执行删除操作吗？ "+"【注】"+"文件删除后不可恢复，以后若要再次使用，需要重新花费积分下载。", "确定删除", "取消", false);
	}
	/**
	 * Created on the main thread, so message 2 is handled there and can touch views. It ends the
	 * progress dialog, redraws the grid grey and rechecks the download-all button.
	 */
	Handler exportHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				stopProgressDialog();
				showToast("删除成功");
				mGridViewAdapter01.notifyDataSetChanged();// 加载完成后更新界面
				checkDownloadAllState();
				break;
			}
		};
	};
	/**
	 * For each data name, removes the zip and then the extracted folder under the same prefix.
	 * Exceptions while clearing a folder are caught, and the loop continues with the next entry.
	 */
	public void deleteFileTerm(){
		for (int i = 0; i < arrayDownloadAllYuanyin.length; i++) {
			//删除zip包
			String pathZip = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + arrayDownloadAllYuanyin[i]+ Constant.FILE_HOUZUI_ZIP;
	        File file = new File(pathZip);
            if(file.exists()) file.delete();
            //删除解压文件
            try {
	            String pathFolder = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + arrayDownloadAllYuanyin[i];
	    		File folder = new File(pathFolder);
	    		if(folder.exists()) CommonUtil.delTempChild(folder);
            } catch (Exception e) {
            }
		}
	}
	/**
	 * item长按事件：删除已下载的文件后重新下载
	 * 
	 * @param gridIndex
	 * @param position     (子标签位置)
	 * @param yinbiao      (音标)
	 * @param data      （用于存储文件夹名）
	 */
	public void clickLongItem(final int gridIndex, final int position, final String yinbiao, final String data) {
		// After confirmation, this item's zip and extracted folder are removed and clickItem runs.
		// With the zip gone both size checks fail, so it starts a new download or stops at the
		// permission prompt.
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				String pathZip = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data
						+ Constant.FILE_HOUZUI_ZIP;
				// 删除zip包
				File file = new File(pathZip); 
				if(file.exists()){ 
					file.delete();
				}
	           
	            try {
		            String pathFolder = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data;
		    		File folder = new File(pathFolder);
		    		if(folder.exists()){ 
		    			 CommonUtil.delTempChild(folder);
		    		}
	            } catch (Exception e) {
	            }

				clickItem(gridIndex, position, yinbiao,data);
			}
		}.show("提示", getResources().getString(R.string.reload_tip), "重新下载", "取消", false);
	}
	
	/**
	 * 判断是否被点击
	 * 
	 * @param gridIndex
	 * @param position
	 * @return
	 */
	public boolean isClick(int gridIndex, int position) {
		// Linear scan; returns true if the position appears anywhere in the saved array.
		for (int i = 0; i < arrayClick.length; i++) {
			if (position == arrayClick[i])
				return true;
		}
		return false;
	}

	public boolean unitFileExist(String fileName) {
		// Checks presence only, at any length; used for grid colouring and the download-all check.
		String savePath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + fileName + Constant.FILE_HOUZUI_ZIP;
		File savePathFile = new File(savePath);
		return savePathFile.exists();
	}
	
	/**
	 * Example: an expected size of 20480 matches only a 20480-byte zip, while a 10000-byte partial
	 * file or a missing file gives false.
	 */
	public boolean unitFileExist_check(int size, String fileName) {
		String savePath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + fileName + Constant.FILE_HOUZUI_ZIP;
		File file = new File(savePath);
		boolean exists = file.exists();
		if(exists){
			if(file.length()==size){
				return true;
			}
		}
		return false;
	}

	class GridViewAdapter extends BaseAdapter {

		private String[] titles_show; // 显示内容
		private String[] titles_data; // 实际对应的data
		private int gridIndex;

		public GridViewAdapter(String[] titles_show, String[] titles_data, int gridIndex) {
			this.titles_show = titles_show;
			this.titles_data = titles_data;
			this.gridIndex = gridIndex;
		}

		@Override
		public int getCount() {
			// A null title array yields an empty grid.
			return titles_show == null ? 0 : titles_show.length;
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
			// Each cell is inflated once and then reused; the holder caches its three child views
			// in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_unit_duibi, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.titleTv_left = (TextView) convertView.findViewById(R.id.item_unit_textview_left);
				holder.titleTv_right = (TextView) convertView.findViewById(R.id.item_unit_textview_right);
				holder.duibi_iv = (ImageView) convertView.findViewById(R.id.item_unit_duibi_iv);
				convertView.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			//设置数据
			String s = titles_show[position];
			// Each display title must contain "_" so that ss[1] exists. For example, "X_Y" shows X
			// on the left and Y on the right.
			String[] ss = s.split("_");
			holder.titleTv_left.setText(ss[0]);
			holder.titleTv_right.setText(ss[1]);
			// The icon is reset on every bind because a reused view may still carry the blue or
			// black icon from another position.
			holder.duibi_iv.setImageResource(R.drawable.ic_duibi_zuoyou);//"_"
			if (unitFileExist(titles_data[position])) {// 存在
				if (isClick(gridIndex, position)) {// 是点击对应的item（被选中）
					holder.titleTv_left.setTextColor(getResources().getColor(R.color.normal_blue_color));
					holder.titleTv_right.setTextColor(getResources().getColor(R.color.normal_blue_color));
					holder.duibi_iv.setImageResource(R.drawable.ic_duibi_zi_blue);
				} else {// 不是点击对应的item（未被选中）
					holder.titleTv_left.setTextColor(getResources().getColor(R.color.black_text_color));
					holder.titleTv_right.setTextColor(getResources().getColor(R.color.black_text_color));
					holder.duibi_iv.setImageResource(R.drawable.ic_duibi_zi);
				}

			} else {// 不存在
				// Missing items keep the default icon set above and only their text turns grey.
				holder.titleTv_left.setTextColor(getResources().getColor(R.color.about_grey));
				holder.titleTv_right.setTextColor(getResources().getColor(R.color.about_grey));
			}

			// 给item添加点击监听事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(gridIndex, position, titles_show[position], titles_data[position]);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					clickLongItem(gridIndex, position, titles_show[position], titles_data[position]);
					// Returning true consumes the long press so the normal click does not also
					// fire.
					return true;
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the looked-up views of one cell so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView titleTv_left,titleTv_right;
		ImageView duibi_iv;
		
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the manager's database when the activity ends; the null check covers destruction
        // before initView has created the manager.
        if(downloadManager != null){
            downloadManager.closeDb();
        }
    }

}
