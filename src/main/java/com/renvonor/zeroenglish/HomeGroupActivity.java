/*
 * Hosts the app's five bottom-bar tabs in one activity. onCreate may first show a dialog that
 * gates setup. Then initOriginViewAndData resolves the storage root and may move old data through
 * MyMoveDataProgressDialog; its copySuccess and copyFailed callbacks, like the path with no move,
 * lead to operateOtherBackground. That method starts background threads for database setup and for
 * point or login sync. The first thread ends by posting message 10 to handler, which on the main
 * thread binds the bottom bar, hides the splash layout and opens the first tab. Each tab click
 * clears the container and adds that tab's view, and preFocusIndex tracks the highlighted tab.
 */
package com.renvonor.zeroenglish;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvonor.englishyinbiao.GroupMainView_yinbiao;
import com.renvonor.zeroenglish.bean.ChangePointBean;
import com.renvonor.zeroenglish.bean.QueryPointBean;
import com.renvonor.zeroenglish.bean.UserBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.DataBaseFactory;
import com.renvonor.zeroenglish.common.MyMoveDataProgressDialog;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.update.CheckVersionManager;

import java.util.ArrayList;

public class HomeGroupActivity extends Activity implements View.OnClickListener,
		MyMoveDataProgressDialog.ICopyResultListen {
	private TextView topBarTextView;
	private View topbar_layout;
	/**
	 * The three lists built in initView use one index order: 0 layout01, 1 layout02, 2 yinbiao, 3
	 * layout03, 4 layout04. normalIds, selectIds and changeBottomBc use the same order.
	 */
	private LinearLayout bar_layout01, bar_layout02,bar_layout_yinbiao, bar_layout03, bar_layout04;
	private ArrayList<LinearLayout> layoutList;
	private ArrayList<ImageView> imageViewList;
	private ArrayList<TextView> textViewList;

	private RelativeLayout startLayout;
	private LinearLayout container;

	private MoreInfoView mMoreInfoView;
	private GroupMainView mGroupMainView;
	private GroupMainView_yinbiao mGroupMainView_yinbiao;
	private CollectView mCollectView;
	private GroupVideoClassView mGroupVideoClassView;
	
	private ImageView nightIv;

	private Context mContext;
	private MyMoveDataProgressDialog mMoveDataProgressDialog;
	private LoadDataManager loadManager;

	/**
	 * Index of the highlighted tab. It starts at 0, which matches the first tab that handler
	 * selects at start-up.
	 */
	private int preFocusIndex;
	public static String exceptionStr;
	/**
	 * countFromFile and destoryList are public static and are set on the background thread in
	 * operateOtherBackground.
	 */
	public static int countFromFile;// 计数文件内存储的记录
	public static ArrayList<String> destoryList;// 销毁文件内存储的记录
	public static final String[] BASIC_PERMISSIONS = {// 要申请的权限
	Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private int showSplashTimes = 1800;
	private boolean isShowVideoRjb = false;

	/**
	 * This handler is created with the no-argument constructor while the activity is constructed
	 * on the main thread, so handleMessage runs there even when background threads post to it.
	 * That is why message 10 can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				// initView must run first, because the onClick call below uses topBarTextView and
				// the tab lists that initView fills.
				initView();
				PackageManager pm = getPackageManager();
				String result = null;
				try {
					PackageInfo packageInfo = pm.getPackageInfo(
							getPackageName(), PackageManager.GET_SIGNATURES);
					Signature sig = packageInfo.signatures[0];
					result = sig.hashCode() + "";
					if (!result.equals("-1397344059")) { // 证书不对
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The splash layout stays until this message arrives. When no data was moved, that
				// is 1600 ms after the background setup finishes.
				startLayout.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.main_group_bottombar_layout01_parent)).setVisibility(View.VISIBLE);

				bar_layout01.setVisibility(View.VISIBLE);
				// Calls onClick directly to open the first tab, running the same steps as a tap.
				onClick(bar_layout01);
				initDataTemp();
			}
		};
	};

	/**
	 * normalIds and selectIds are indexed by tab position, in the same order as layoutList.
	 */
	private int[] normalIds = new int[] { R.drawable.ic_bottombar01_normal,
			R.drawable.ic_bottombar02_normal, R.drawable.ic_bottombar_yinbiao_normal, 
			R.drawable.ic_bottombar03_normal,R.drawable.ic_bottombar04_normal};
	private int[] selectIds = new int[] { R.drawable.ic_bottombar01_press,
			R.drawable.ic_bottombar02_press, R.drawable.ic_bottombar_yinbiao_press, 
			R.drawable.ic_bottombar03_press,R.drawable.ic_bottombar04_press };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_group);
		mContext = this;
		container = (LinearLayout) findViewById(R.id.lay_contant);
		PrefUtil.getInstance(this);
		PrefUtil.save_CREATE_INTO_TIMES(this);
		CommonUtil.fullScreen(this, -1);
		// When the PrefUtil flag is set, setup waits for the dialog. Confirming clears the flag
		// and continues; cancelling resets the entry count to 0 and closes the activity before
		// anything else is initialised.
		if (PrefUtil.get_IS_SHOW_YINSI_SHENGMING(mContext)) {
			BuilderDialog mDialog = new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog alertDialog) {
					PrefUtil.save_IS_SHOW_YINSI_SHENGMING(HomeGroupActivity.this.mContext, false);
					permissionDo();
				}
			};
			mDialog.setiCancelListener(new BuilderDialog.CancelListener() {
				@Override
				public void doCancel() {
					PrefUtil.save_CREATE_INTO_TIMES(mContext, 0);
					finish();
				}
			});
			mDialog.showXieyiDialog();
		} else {
			permissionDo();
		}

	}

	private void permissionDo() {
		initOriginViewAndData();
	}


	// 初始化本地和网络数据
	public void initOriginViewAndData() {
		loadManager = LoadDataManager.getInstance(mContext);
		Constant.URL_IP = PrefUtil.get_URL_IP_USE(this);// 获取服务端地址

		// On first run the root falls back to the package store path and is saved, so later starts
		// reuse the stored root. Constant.WORDS_DIR_PATH is static and shared.
		String ROOT_PATH = PrefUtil.get_ROOT_PATH(mContext);
		if (ROOT_PATH != null) {
			Constant.WORDS_DIR_PATH = ROOT_PATH;
		} else {
			Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(mContext);
			PrefUtil.save_ROOT_PATH(mContext, Constant.WORDS_DIR_PATH);
		}

		// For an old-style root, the move dialog copies data to the package store path and reports
		// back through copySuccess or copyFailed, which continue setup. Otherwise setup continues
		// at once.
		if (CommonUtil.isOldStorageMody(Constant.WORDS_DIR_PATH)) {
			mMoveDataProgressDialog = new MyMoveDataProgressDialog(mContext,
					Constant.WORDS_DIR_PATH,
					CommonUtil.getPackageStorePath(mContext), this);
			mMoveDataProgressDialog.moveDataToNewStorage();
		} else {
			operateOtherBackground(false);
		}
	}

	@Override
	public void copySuccess() { // 移动文件成功
		// After a successful move, the new root replaces the saved one. operateOtherBackground
		// gets true, so the splash is dismissed without the delay.
		Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(mContext);
		PrefUtil.save_ROOT_PATH(mContext, Constant.WORDS_DIR_PATH);
		operateOtherBackground(true);
	}

	@Override
	public void copyFailed() { // 移动文件失败
		// On failure the old root stays in use.
		operateOtherBackground(false);
	}

	/**
	 * isOperateCopy only chooses whether message 10 is posted at once or after 1600 ms.
	 */
	private void operateOtherBackground(final boolean isOperateCopy) {
		CommonUtil.setAllPath(mContext); // 设置各种路径信息
		new Thread(new Runnable() { // 从计数文件读取计数
					@Override
					public void run() {
						try {
							// Any exception here skips the remaining reads but not the message
							// below, so the tabs still appear.
							if (Constant.WORDS_DIR_PATH != null) {// 创建数据库
								DataBaseFactory.initDownloaded(mContext);
								DataBaseFactory.initCollect(mContext);
								countFromFile = CommonUtil
										.loadDonwloadCountFromFile();
								destoryList = CommonUtil.loadDestoryFromFile();
							}
						} catch (Exception e) {
						}
						if (PrefUtil.get_IS_FIRST_START_APP(HomeGroupActivity.this)) {
							PrefUtil.save_IS_FIRST_START_APP(
									HomeGroupActivity.this, false);
						}
						if (isOperateCopy) {
							handler.sendEmptyMessage(10);
						} else {
							handler.sendEmptyMessageDelayed(10, 1600);
						}
					}
				}).start();
		// 登录信息，查询积分信息
		if (PrefUtil.getUsername(mContext) != null) { // 如果用户已经登录过了，正常取值
			// Runs only when a username is saved. It syncs points with the server off the main
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Points whose spend report failed earlier are sent first. The counter is
					// cleared only on a code 0 reply, so a failed report is tried again on the
					// next start.
					int errorPoints = PrefUtil
							.getPOINT_SPEND_FAILED(HomeGroupActivity.this);
					if (errorPoints > 0) {
						ChangePointBean changeBean = loadManager
								.getSpendPointBean(errorPoints);
						if (changeBean != null && changeBean.getCode() == 0) { // 上报失败积分成功，清空失败积分
							PrefUtil.savePOINT_SPEND_FAILED(
									HomeGroupActivity.this, 0);
						}
					}

					QueryPointBean queryPointBean = loadManager
							.getQueryPointBean();
					if (queryPointBean != null && queryPointBean.getCode() == 0) {
						// Example: local 50 and server 40 clears the failed counter and stores 40,
						// while local 50 and server 60 keeps the counter and stores 60. On any
						// code 0 query, the server total replaces the local one.
						if (queryPointBean.getCountPoints() <= PrefUtil
								.getPoints(HomeGroupActivity.this)) {
							// 服务器的积分比当前积分还少，所以当做都成功了吧
							PrefUtil.savePOINT_SPEND_FAILED(
									HomeGroupActivity.this, 0);
						}
						PrefUtil.savePoints(HomeGroupActivity.this,
								queryPointBean.getCountPoints());
					}
				}
			}).start();
		} else {
			// 判断下是否存在用户登录文件，如果存在，获取服务端数据
			if (Constant.WORDS_DIR_PATH != null) {
				// Only a two-element result is used, as username and password. A code 0 login
				// saves the returned name and points.
				final String[] userAndPass = CommonUtil.loadUserInfoFromFile();
				if (userAndPass != null && userAndPass.length == 2) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							UserBean userBean = loadManager.getLoginBean(
									userAndPass[0], userAndPass[1]);
							if (userBean != null && userBean.getCode() == 0) {
								handler.sendEmptyMessage(120);
								// 成功了，保存用户信息
								PrefUtil.saveUsername(mContext,
										userBean.getUsername());
								PrefUtil.savePoints(mContext,
										userBean.getPoints());
							}
						}
					}).start();
				}
			}
		}

		// The version check starts on every path through here, and onDestroy calls the manager's
		// onDestroy.
		CheckVersionManager.getManager().autoCheckVersion(this);
	}

	/**
	 * Runs from handler message 10, not from onCreate, so the tab fields stay null until then.
	 * onClick and changeBottomBc depend on it having run.
	 */
	public void initView() {
		startLayout = (RelativeLayout) findViewById(R.id.base_start_layout);
		topBarTextView = (TextView) findViewById(R.id.topbar_text);
		topbar_layout = findViewById(R.id.topbar_layout);
		bar_layout01 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout01);
		bar_layout02 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout02);
		bar_layout03 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout03);
		bar_layout04 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout04);
		bar_layout_yinbiao = (LinearLayout) findViewById(R.id.main_group_bottombar_layout_yinbiao);
		
		bar_layout01.setOnClickListener(this);
		bar_layout02.setOnClickListener(this);
		bar_layout03.setOnClickListener(this);
		bar_layout04.setOnClickListener(this);
		bar_layout_yinbiao.setOnClickListener(this);
		
		layoutList = new ArrayList<LinearLayout>();
		layoutList.add(bar_layout01);
		layoutList.add(bar_layout02);
		layoutList.add(bar_layout_yinbiao);
		layoutList.add(bar_layout03);
		layoutList.add(bar_layout04);
		
		
		ImageView iv01 = (ImageView) findViewById(R.id.main_group_bottombar_iv01);
		ImageView iv02 = (ImageView) findViewById(R.id.main_group_bottombar_iv02);
		ImageView iv_yinbiao = (ImageView) findViewById(R.id.main_group_bottombar_iv_yinbiao);
		ImageView iv03 = (ImageView) findViewById(R.id.main_group_bottombar_iv03);
		ImageView iv04 = (ImageView) findViewById(R.id.main_group_bottombar_iv04);
		imageViewList = new ArrayList<ImageView>();
		imageViewList.add(iv01);
		imageViewList.add(iv02);
		imageViewList.add(iv_yinbiao );
		imageViewList.add(iv03);
		imageViewList.add(iv04);
		
		
		TextView tv01 = (TextView) findViewById(R.id.main_group_bottombar_tv01);
		TextView tv02 = (TextView) findViewById(R.id.main_group_bottombar_tv02);
		TextView tv_yinbiao = (TextView) findViewById(R.id.main_group_bottombar_tv_yinbiao);
		TextView tv03 = (TextView) findViewById(R.id.main_group_bottombar_tv03);
		TextView tv04 = (TextView) findViewById(R.id.main_group_bottombar_tv04);
		textViewList = new ArrayList<TextView>();
		textViewList.add(tv01);
		textViewList.add(tv02);
		textViewList.add(tv_yinbiao);
		textViewList.add(tv03);
		textViewList.add(tv04);
		
		nightIv = (ImageView) findViewById(R.id.base_iv_night);
		changeNight();

	}

	/**
	 * Closes the activity when the installed version code is not 5 or the package name differs
	 * from the expected one. A failed lookup is only logged.
	 */
	public void initDataTemp() {
		int tempCode = 5;
		try {
			if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode != tempCode) {
				finish();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String tempPkg = "com.renvonor.zeroenglish";
		if (!getPackageName().equals(tempPkg)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab first clears the container and drops cached views, then sets the title, moves
		// the highlight and adds its view. topbar_right_iv only clears a PrefUtil flag and shows a
		// dialog.
		switch (v.getId()) {
		case R.id.main_group_bottombar_layout01:
			removeAllViewsContent();
			topBarTextView.setText("学习");
			changeBottomBc(0);
			addMain();
			break;
		case R.id.main_group_bottombar_layout02:
			removeAllViewsContent();
			topBarTextView.setText("收藏");
			changeBottomBc(1);
			addCollectView();
			break;
		case R.id.main_group_bottombar_layout03:
			removeAllViewsContent();
			topBarTextView.setText("专题");
			changeBottomBc(3);
			addVideoClassView();
			break;
		case R.id.main_group_bottombar_layout04:
			removeAllViewsContent();
			topBarTextView.setText("我的");
			changeBottomBc(4);
			addMoreInfoView();

			break;
		case R.id.main_group_bottombar_layout_yinbiao:
			removeAllViewsContent();
			topBarTextView.setText("音标");
			changeBottomBc(2);
			addView_Yinbiao();
			break;
		case R.id.topbar_right_iv:
			PrefUtil.save_IS_SHOW_NEW_KETANGBANG(mContext, false);
			BuilderDialog mDialog=new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog alertDialog) {
				   alertDialog.cancel();
				}
			};
			mDialog.showKetangBangDialog("关闭");
			break;
		default:
			break;
		}
	}

	/**
	 * Because removeAllViewsContent nulls this field, a new GroupMainView is built each time this
	 * tab is opened.
	 */
	public void addMain() {
		if (mGroupMainView == null) {
			mGroupMainView = new GroupMainView(this);
		}
		container.addView(mGroupMainView.getView());
	}
	
	public void addCollectView() {
		if (mCollectView == null) {
			mCollectView = new CollectView(this);
		}
		container.addView(mCollectView.getView());
	}

	public void addVideoClassView() {
		if (mGroupVideoClassView == null) {
			mGroupVideoClassView = new GroupVideoClassView(this);
		}
		container.addView(mGroupVideoClassView.getView());
	}
	
	/**
	 * removeAllViewsContent never nulls mGroupMainView_yinbiao, so the same instance is added
	 * again after it is first created.
	 */
	public void addView_Yinbiao() {
		if (mGroupMainView_yinbiao == null) {
			mGroupMainView_yinbiao = new GroupMainView_yinbiao(this);
		}
		container.addView(mGroupMainView_yinbiao.getView());
	}

	public void addMoreInfoView(){
		if (mMoreInfoView == null) {
			mMoreInfoView = new MoreInfoView(this);
		}
		container.addView(mMoreInfoView.getView());
	}
	
	/**
	 * Runs before a tab adds its view, so the container holds one tab view at a time. Only the
	 * collect view gets a destory call before it is dropped.
	 */
	private void removeAllViewsContent() {
		container.removeAllViews();
		mGroupMainView = null;
		mGroupVideoClassView = null;
		if (mCollectView != null) {
			mCollectView.destory();
			mCollectView = null;
		}
		mMoreInfoView = null;
	}

	/**
	 * Shows the night overlay when the PrefUtil night flag is set and hides it otherwise.
	 */
	public void changeNight() {
		if (PrefUtil.get_IS_NIGHT(mContext)) {
			nightIv.setVisibility(View.VISIBLE);
		} else {
			nightIv.setVisibility(View.GONE);
		}
	}

	/** 按下返回键时弹出退出确认框 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back key-down is consumed by returning true, so the activity closes only when the
		// exit dialog is confirmed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BuilderDialog exitDialog = new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog alertDialog) {
					HomeGroupActivity.this.finish();
				}
			};
			exitDialog.showExitDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only views that are currently set are resumed; the topic view gets no call.
		if (mMoreInfoView != null) {
			mMoreInfoView.onResume();
		}
		if (mCollectView != null) {
			mCollectView.onResume();
		}
		if (mGroupMainView != null) {
			mGroupMainView.onResume();
		}
		if (mGroupMainView_yinbiao != null) {
			mGroupMainView_yinbiao.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 针对bottom按钮的高亮设置 */
	public void changeBottomBc(int position) {
		// Positions 3 and 4 show the top bar, and 0 to 2 hide it. Position must be 0 to 4, since
		// every list and id array here has five entries.
		if (position < 3) {
			topbar_layout.setVisibility(View.GONE);
		} else {
			topbar_layout.setVisibility(View.VISIBLE);
		}
		// The previous tab is reset to its normal icon and colour before the new one is marked, so
		// selecting the current tab again still leaves it highlighted.
		layoutList.get(preFocusIndex).setBackgroundColor(
				getResources().getColor(R.color.transparent));

		imageViewList.get(preFocusIndex).setImageResource(
				normalIds[preFocusIndex]);
		textViewList.get(preFocusIndex).setTextColor(
				getResources().getColor(R.color.bottom_bar_text_color_normal));
		imageViewList.get(position).setImageResource(
				CommonUtil.getPercentId(selectIds[position]));
		textViewList.get(position).setTextColor(
				getResources().getColor(R.color.bottom_bar_text_color_select));
		preFocusIndex = position;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CheckVersionManager.getManager().onDestroy();
	}

}
