/*
 * Builds the app's "more" page as a plain View that an Activity hosts through getView. The
 * constructor inflates the layout, and initView finds the child views, attaches click handlers and
 * then calls changeLoginStat. changeLoginStat switches between the logged-in and logged-out
 * sections using the username, points and phone stored through PrefUtil. Logout and account
 * deletion clear those stored values and call changeLoginStat again. Other rows open screens
 * through CommonUtil.gotoActivity, start a version check, or share a web page to WeChat through
 * shareToWeixin.
 */
package com.renvonor.zeroenglish;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.common.Util_weixin;
import com.renvonor.zeroenglish.more.AboutUsActivity;
import com.renvonor.zeroenglish.more.ChangjianQuestionActivity;
import com.renvonor.zeroenglish.more.LoginActivity;
import com.renvonor.zeroenglish.update.CheckVersionManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

public class MoreInfoView {
    /**
     * Host Activity, used as the context for inflating, reading and writing preferences, showing
     * dialogs and starting screens.
     */
    private Activity mActivity;
    private View rootView;
    private RelativeLayout notLoginLayout;
    private RelativeLayout loginEdLayout;
    private ImageView verifyPhontIv;
    private TextView usernameTv;
    private TextView myPointsValueTv;
    private TextView chongzhiTv;

    private TextView exitTv;
    private TextView destoryZhanghaoTv;

    public MoreInfoView(Activity ac) {
        super();
        mActivity = ac;
        // Inflating with a null parent means the root's layout attributes only take effect once
        // the host adds this view to a container.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.activity_more, null);
        // Must come after inflation, because initView looks up every child view inside rootView.
        initView();
    }

    public View getView() {
        return rootView;
    }

    /**
     * When called, re-reads the stored login state, so a login finished in LoginActivity shows up
     * when this page is visible again.
     */
    protected void onResume() {
        changeLoginStat();
    }

    protected void initView() {
        notLoginLayout = (RelativeLayout) rootView.findViewById(R.id.more_personal_notlogin);
        loginEdLayout = (RelativeLayout) rootView.findViewById(R.id.more_personal_login_ed);

        usernameTv = (TextView) rootView.findViewById(R.id.more_personal_username_tv);
        myPointsValueTv = (TextView) rootView.findViewById(R.id.more_personal_point_tv);
        chongzhiTv = (TextView) rootView.findViewById(R.id.more_personal_chongzhi);
        verifyPhontIv = (ImageView) rootView.findViewById(R.id.iv_verify_phone);
        exitTv = (TextView) rootView.findViewById(R.id.more_exit_v);
        destoryZhanghaoTv = (TextView) rootView.findViewById(R.id.more_destory_zhanghao_tv);


        // Tapping the logged-out panel opens LoginActivity with no extras.
        notLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.gotoActivity(mActivity, null, LoginActivity.class);
            }
        });

        chongzhiTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.gotoActivity(mActivity, null, WXPayEntryActivity.class);
            }
        });
        verifyPhontIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, positiveDo closes the dialog, clears the stored username, points and
                // phone, and writes empty user info to file.
                new BuilderDialog(mActivity) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                        PrefUtil.saveUsername(mActivity, null);
                        PrefUtil.savePoints(mActivity, 0);
                        PrefUtil.savePhone(mActivity, null);
                        CommonUtil.saveUserInfoToFile("", "");
                        // Refreshes the page so the logged-out panel returns and the exit and
                        // delete buttons hide.
                        changeLoginStat();
                    }
                }.show("提示", "确定要退出登录吗？", "确定", "取消", true);
            }
        });

        destoryZhanghaoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs two confirmations; the second dialog is created only from the
                // first one's positive button.
                new BuilderDialog(mActivity) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                        new BuilderDialog(mActivity) {
                            @Override
                            public void positiveDo(Dialog dialog) {
                                // The username is read before the preferences are cleared, since
                                // clearing sets it to null and it could no longer be recorded.
                                String username = PrefUtil.getUsername(mActivity);
                                CommonUtil.saveDestoryToFile(username);
                                // destoryList is a static list that may be null; in that case the
                                // username is only written through saveDestoryToFile.
                                if (HomeGroupActivity.destoryList!= null) {
                                    HomeGroupActivity.destoryList.add(username);
                                }
                                PrefUtil.saveUsername(mActivity, null);
                                PrefUtil.savePoints(mActivity, 0);
                                PrefUtil.savePhone(mActivity, null);
                                CommonUtil.saveUserInfoToFile("", "");
                                changeLoginStat();
                            }
                        }.show("title", "注销操作无法恢复，确定要继续操作吗？", "继续注销", "取消", false);
                    }
                }.show("警告", "注销后，该账号的所有信息和数据都将被完全销毁，账号完全封闭，无法再次登录使用。确定要注销该账号吗？", "确定", "取消", false);
            }
        });
        rootView.findViewById(R.id.more_advice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.gotoActivity(mActivity, null, ChangjianQuestionActivity.class);
            }
        });
        rootView.findViewById(R.id.more_aboutus).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.gotoActivity(mActivity, null, AboutUsActivity.class);
            }
        });
        rootView.findViewById(R.id.more_checkupdate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a version check; onPre shows a "checking" toast and onPost does nothing.
                CheckVersionManager.getManager().checkVersion(mActivity, new CheckVersionManager.ICheckManager() {
                    @Override
                    public void onPre() {
                        CommonUtil.showToast(mActivity, "检查更新中...");
                    }

                    @Override
                    public void onPost() {
                    }
                });
            }
        });
        rootView.findViewById(R.id.more_share_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 0 selects the WeChat timeline scene in shareToWeixin.
                shareToWeixin(0);
            }
        });

        rootView.findViewById(R.id.more_share_weixin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any value other than 0, here 1, selects the chat session scene.
                shareToWeixin(1);
            }
        });

        ImageView mysoftLineIv = (ImageView) rootView.findViewById(R.id.more_mysoft_line_iv);
        View mysoftView = rootView.findViewById(R.id.more_mysoft);
        // The row and its divider line are shown or hidden together, so no stray separator is left
        // when the row is gone.
        if (CommonUtil.isShowKetangbang(mActivity)) {
            mysoftView.setVisibility(View.VISIBLE);
            mysoftLineIv.setVisibility(View.VISIBLE);
        } else {
            mysoftView.setVisibility(View.GONE);
            mysoftLineIv.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.more_mysoft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BuilderDialog(mActivity) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                    }
                }.showKetangBangDialog("确定");
            }
        });

        // Sets the first login display only after every field above has been looked up, since
        // changeLoginStat uses them.
        changeLoginStat();
    }

    private void changeLoginStat() {
        // Only a null username counts as logged out; any non-null value, even an empty string,
        // shows the logged-in section.
        if (PrefUtil.getUsername(mActivity) == null) {
            notLoginLayout.setVisibility(View.VISIBLE);
            loginEdLayout.setVisibility(View.GONE);
            exitTv.setVisibility(View.GONE);
            destoryZhanghaoTv.setVisibility(View.GONE);
        } else {
            notLoginLayout.setVisibility(View.GONE);
            loginEdLayout.setVisibility(View.VISIBLE);
            exitTv.setVisibility(View.VISIBLE);
            destoryZhanghaoTv.setVisibility(View.VISIBLE);
            usernameTv.setText(PrefUtil.getUsername(mActivity));
            // With 120 stored points, for example, the label reads the prefix, two spaces and then
            // 120.
            myPointsValueTv.setText("积分  " + PrefUtil.getPoints(mActivity));

            // A stored phone of any non-null value shows the verified icon; null shows the
            // not-verified icon.
            if (PrefUtil.getPhone(mActivity) != null) {
                verifyPhontIv.setImageResource(R.drawable.ic_already_verify);
            } else {
                verifyPhontIv.setImageResource(R.drawable.ic_not_verify);
            }
        }
    }

    private void shareToWeixin(int type) {
        //分享网页到微信，type 为 0 时分享到朋友圈，否则分享给好友。
        final String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI api;
        // A new API object is created and registered with the app id on every share, so no WeChat
        // state is kept between calls.
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID);
        // 将该app注册到微信
        api.registerApp(APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app-share.example/share_page/index_en_zero.html"; //分享链接
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "零基础学英语";
        msg.description = "专为从零开始学英语的用户而设计。";

        // The share thumbnail is decoded from a drawable and converted to a byte array by
        // Util_weixin before it is attached to the message.
        Bitmap thumbBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_share);
        msg.thumbData = Util_weixin.bmpToByteArray(thumbBmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
        // followed by the digits; a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
