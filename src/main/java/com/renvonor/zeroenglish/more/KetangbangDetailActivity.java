/*
 * Shows another app's details and offers to download its APK. The icon, title, tagline,
 * introduction, screenshots, size, store file name, URL and package name all come from intent
 * extras. onResume sets the button text from whether that package is installed. Tapping it while
 * the app is missing starts a download to the package store path plus storeFileName, and counts
 * the download on a background thread.
 */
package com.renvonor.zeroenglish.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.DownloadSingleFileManager;
import com.renvonor.zeroenglish.net.LoadDataManager;

public class KetangbangDetailActivity extends BaseActivity {
	ImageView iconIv;
	TextView titleNameTv;
	TextView singleWordTv;
	TextView introduceTv;
	TextView downloadTv;
	ImageView jietu01,jietu02,jietu03,jietu04;
	String titleName;
	private LoadDataManager loadManager ;
	/**
	 * 存储位置
	 */
	private String storeFileName; //apk名字=额外存储的名字
	private String url,packageName,sizeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ketangbang_detail);
		setTopbarTitle("学习更多");
		loadManager = LoadDataManager.getInstance(this);
		iconIv = (ImageView)findViewById(R.id.ketangbang_detail_icon);
		titleNameTv = (TextView)findViewById(R.id.ketangbang_detail_name);
		singleWordTv = (TextView)findViewById(R.id.ketangbang_detail_singleword);
		introduceTv = (TextView)findViewById(R.id.ketangbang_detail_introduce);
		downloadTv = (TextView)findViewById(R.id.ketangbang_detail_download);
		jietu01 = (ImageView)findViewById(R.id.ketangbang_detail_iv01);
		jietu02 = (ImageView)findViewById(R.id.ketangbang_detail_iv02);
		jietu03 = (ImageView)findViewById(R.id.ketangbang_detail_iv03);
		jietu04 = (ImageView)findViewById(R.id.ketangbang_detail_iv04);
		
		// Assumes extras are present; with none, getExtras returns null and the first getString
		// throws a NullPointerException.
		Bundle bundle = getIntent().getExtras();
		titleName = bundle.getString("titleName");
		String singleWord = bundle.getString("singleWord");
		int iconId = bundle.getInt("iconId");
		int[] imageResId = bundle.getIntArray("imageResId");
		String introduce = bundle.getString("introduce");
		sizeStr = bundle.getString("size");
		storeFileName = bundle.getString("storeFileName");
		url = bundle.getString("url");
		packageName = bundle.getString("packageName");
		iconIv.setImageResource(iconId);
		titleNameTv.setText(titleName);
		singleWordTv.setText(singleWord);
		introduceTv.setText(introduce);
		
		// Screenshots are set only when exactly four resource ids arrive. Any other count leaves
		// the layout's own images.
		if(imageResId != null && imageResId.length==4){
			jietu01.setImageResource(imageResId[0]);
			jietu02.setImageResource(imageResId[1]);
			jietu03.setImageResource(imageResId[2]);
			jietu04.setImageResource(imageResId[3]);
		}
	
		downloadTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping while the package is installed does nothing; the label already says
				// installed.
				if(!CommonUtil.isPkgInstalled(mContext, packageName)){
					downloadTv.setText("正在下载...");
					downloadApk();
					//统计下载量app
					try {
						// The try only guards starting the thread. An exception thrown inside run
						// is not caught here.
						new Thread(new Runnable() {
							@Override
							public void run() {
								loadManager.getTongjiBean("downenpr", 1);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		});
		
	}
	
	private void downloadApk(){
		//下载apk
		DownloadSingleFileManager downloadSingleFileManager = new DownloadSingleFileManager(mContext);
		// The file name is appended after a slash, so storeFileName "a.apk" is saved as the store
		// path followed by /a.apk.
		String path = CommonUtil.getPackageStorePath(mContext)+"/"+storeFileName;
		downloadSingleFileManager.setValue(url, path, titleName);
		downloadSingleFileManager.downloadOrReload();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the label changes to installed after returning from
		// installing the app.
		if(CommonUtil.isPkgInstalled(mContext, packageName)){
			downloadTv.setText("已安装");
		}else{
			downloadTv.setText("下载安装（"+sizeStr+")");
		}
	}
}
