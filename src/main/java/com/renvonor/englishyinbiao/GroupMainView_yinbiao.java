/*
 * Hosts a single phonetic chart inside a container, either the British or the American one
 * according to the version stored in preferences, and swaps between them when the toggle image is
 * tapped. A tap plays a frame animation, saves the flipped version at once, and posts MSG_ANIM_END
 * 260 ms later. The handler then empties the container and calls addMain, which destroys the child
 * of the other version and builds or re-adds the one matching the stored version. Both the click
 * path and addMain read the same preference, so that value alone decides which child exists.
 */
package com.renvonor.englishyinbiao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.util.ArrayList;

public class GroupMainView_yinbiao {
	private Context mContext;
	public GroupMainView_renvonor mGroupMainView;//英式音标界面
	public GroupMainMeiView_renvonor mGroupMainViewMei;//美式音标界面
	private View rootView;
	private LinearLayout container;
	private ImageView qiehuanIv;
	public GroupMainView_yinbiao(Context context) {
		mContext = context;
		rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_group_yinbiao, null);
		initView();
	}
	/**
	 * Every call runs addMain, but a child that already sits in the container is not added twice,
	 * so repeated calls are harmless.
	 */
	public View getView() {
		addMain();
		return rootView;
	}

	/**
	 * Message 10 rebuilds the views and re-adds the current child. MSG_ANIM_END arrives 260 ms
	 * after the toggle button saves the new version.
	 */
	Handler handler = new Handler(){
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              switch (msg.what){
				  case 10:
					  initView();
					  addMain();
					  break;
				  case Constant.MSG_ANIM_END:
					  //版本切换
					  container.removeAllViews();
					  // removeAllViews detaches whichever child survived, so addMain sees a null
					  // parent and puts that child back instead of building a new one.
					  addMain();
					  int version_renvonor = PrefUtil.get_YINBIAO_VERSION(mContext);
					  // 首次切换弹出提示框，之后用Toast提示切换到了哪个版本
					  if(PrefUtil.get_IS_YINBIAO_VERSION_CHANGE_TIP(mContext)){
						  // 存数据 在前面
						  PrefUtil.save_IS_YINBIAO_VERSION_CHANGE_TIP(mContext, false);
							// The flag is cleared before the dialog shows, so only the first
							// switch gets the dialog and later switches fall through to the toasts
							// below.
							showTipDialog(mContext.getResources().getString(R.string.change_version_tip),
									"我知道了");
					  }else{
						  if(version_renvonor==0){
							  Toast.makeText(mContext, "已切换为【英式】音标", Toast.LENGTH_SHORT).show();  
						  }else{
							  Toast.makeText(mContext, "已切换为【美式】音标", Toast.LENGTH_SHORT).show();
						  }						  
					  }
					  break;
			  }
          }
      };

	/**
	 * Looks up the container and toggle again from rootView and re-attaches the click listener,
	 * which is why message 10 can call it right before addMain.
	 */
	public void initView() {
		container = (LinearLayout) rootView.findViewById(R.id.lay_contant);

		qiehuanIv = (ImageView) rootView
				.findViewById(R.id.main_grid_view_qiehuan);

		qiehuanIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int version_renvonor = PrefUtil.get_YINBIAO_VERSION(mContext);

				// The animation points at the version being switched to: from British (0) it plays
				// the American frames, and the reverse.
				if (version_renvonor == 0) {
					// 真正的开动画
					qiehuanIv.setImageResource(R.drawable.anim_show_mei);
					AnimationDrawable animationDrawable = (AnimationDrawable) qiehuanIv
							.getDrawable();
					animationDrawable.start();
				} else {
					// 真正的开动画
					qiehuanIv.setImageResource(R.drawable.anim_show_ying);
					AnimationDrawable animationDrawable = (AnimationDrawable) qiehuanIv
							.getDrawable();
					animationDrawable.start();
				}
				// 在0和1之间切换版本
				int new_version_renvonor = 1 - version_renvonor;
				// Saved before the delayed message so that addMain, 260 ms later, already reads
				// the new value; 1 - v maps 0 to 1 and 1 to 0.
				PrefUtil.save_YINBIAO_VERSION(mContext, new_version_renvonor);
				// 延时260毫秒后切换界面
				handler.sendEmptyMessageDelayed(Constant.MSG_ANIM_END, 260);
			}
		});
		// 改变切换按钮显示
		changeQiehuanIvShow();
		changeNight();
		initTopData();
	}
	   /**
	    * Sets the still toggle icon to match the stored version, with no animation.
	    */
	   private void changeQiehuanIvShow() {
			int version_renvonor = PrefUtil.get_YINBIAO_VERSION(mContext);
			if(version_renvonor == 0){
				qiehuanIv.setImageResource(R.drawable.ic_qiehuan_ying);
			}else {
				qiehuanIv.setImageResource(R.drawable.ic_qiehuan_mei);
			}
		}
	public void changeNight() {

	}

	private void initTopData() {

	}

	/**
	 * 提示消息弹框
	 * 
	 * @param title
	 *            标题
	 * @param agreeTitle
	 *            点击确定按钮字眼
	 */
	public void showTipDialog(String title, String agreeTitle) {
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		}.showTipDialog(title, agreeTitle);
	}

	/**
	 * 界面添加
	 */
	public void addMain() {
		// At most one child lives at a time: choosing one version destroys and nulls the other
		// before building or re-adding its own.
		int version_renvonor = PrefUtil.get_YINBIAO_VERSION(mContext);
		if(version_renvonor == 0){//英式音标界面
			
			if(mGroupMainViewMei != null){
				//销毁美式音标界面
				mGroupMainViewMei.onDestroy();
				mGroupMainViewMei = null;
			}
			if(mGroupMainView == null){
				// A new child is added to the container first and refreshed after that.
				mGroupMainView = new GroupMainView_renvonor(mContext);
				container.addView(mGroupMainView.getView());
				mGroupMainView.refreshView();
			} else if (mGroupMainView.getView().getParent() == null) {//连点两次切换后界面仍在，重新加入
				container.addView(mGroupMainView.getView());
			}
		}else {//美式音标界面
			if(mGroupMainView != null){
				//销毁英式音标界面 
				mGroupMainView.onDestroy();
				mGroupMainView = null;
			}
			if(mGroupMainViewMei == null){
				//刷新美式音标ui
				mGroupMainViewMei = new GroupMainMeiView_renvonor((Activity) mContext);
				container.addView(mGroupMainViewMei.getView());
				mGroupMainViewMei.refreshView();				
			} else if (mGroupMainViewMei.getView().getParent() == null) {
				container.addView(mGroupMainViewMei.getView());
			}
		}
	}
	  /**
	    * onresume 获取最新的数据刷新ui
	    */
	   public void onResume() {
			// Either child may be null here, since addMain nulls the one not in use, so each is
			// checked separately.
			if(mGroupMainView != null){
				mGroupMainView.refreshView();
			}
			
			if(mGroupMainViewMei != null){
				mGroupMainViewMei.refreshView();
			}
	   }
	 public static ArrayList<String> destoryList= new ArrayList<String>();
}
