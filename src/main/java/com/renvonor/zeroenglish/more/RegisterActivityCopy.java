/*
 * Runs a registration screen that takes a phone number and password, checks them locally, and
 * sends the MD5 of the password through LoadDataManager on a background thread. The worker reports
 * back to the UI thread through myHandler with message code 0 for success, 1 for a server error
 * message, or 2 for no result. On success the worker saves the credentials to preferences and to a
 * file, and the handler either finishes the screen or opens WXPayEntryActivity, depending on the
 * "from_download" extra. That flag is also passed on when the user switches to the login screen.
 */
package com.renvonor.zeroenglish.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.JsonResultBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.explain.YinsishengmingActivity;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

public class RegisterActivityCopy extends BaseActivity implements View.OnClickListener {

    private EditText usernameEt, passwordEt;
    private TextView registerTv, toLoginTv;
    private ImageView controlIv;

    private LoadDataManager loadManager;
    /**
     * True while the password is shown as plain text. It starts false and flips on each tap of
     * controlIv.
     */
    private boolean mbDisplayFlg;
    /**
     * Read from the "from_download" extra. It chooses where a successful registration leads and is
     * forwarded to LoginActivity.
     */
    private boolean isFromDownload = false;

    private CheckBox loginRegisterBox;
    private TextView login_register_agree_tv;// 登陆注册协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        usernameEt = (EditText) findViewById(R.id.register_edit_username);
        passwordEt = (EditText) findViewById(R.id.register_edit_password);
        registerTv = (TextView) findViewById(R.id.register_tv_commit);
        controlIv = (ImageView) findViewById(R.id.register_iv_control_pwd);
        loadManager = LoadDataManager.getInstance(this);
        toLoginTv = (TextView) findViewById(R.id.register_tv_to_login);
        toLoginTv.setOnClickListener(this);
        // Extras are null when the activity starts without any, so the flag keeps its default of
        // false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromDownload = bundle.getBoolean("from_download");
        }

        setTopbarTitle(getStringFromRes(R.string.title_register));

        registerTv.setOnClickListener(this);

        controlIv.setOnClickListener(this);

        passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the GO action submits. Returning false leaves the action unconsumed, so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    doRegister(usernameEt.getText().toString(), passwordEt.getText().toString());
                }
                return false;
            }
        });

        loginRegisterBox = (CheckBox) findViewById(R.id.login_register_checkbox);
        login_register_agree_tv = (TextView) findViewById(R.id.login_register_agree_tiptext);
        // 初始化隐私政策
        TextView yinsiBtn = (TextView) findViewById(R.id.login_register_yinsi);
        yinsiBtn.setText(Html.fromHtml("<u>《隐私政策》</u>"));
        // Opens YinsishengmingActivity with a title and the raw resource to display. The user
        // agreement link below does the same with a different resource.
        yinsiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString(Constant.EXTRA_UNIT_NAME, "隐私政策");
                b.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.yinsi_shengming);
                Intent intent = new Intent();
                intent.setClass(mContext, YinsishengmingActivity.class);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
        // 初始化用户协议
        TextView xieyiBtn = (TextView) findViewById(R.id.login_register_xieyi);
        xieyiBtn.setText(Html.fromHtml("<u>《用户协议》</u>"));
        xieyiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString(Constant.EXTRA_UNIT_NAME, "用户协议");
                b.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.yonghu_xieyi);
                Intent intent = new Intent();
                intent.setClass(mContext, YinsishengmingActivity.class);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Runs the checks in order: phone number present, exactly 11 characters (only the length is
     * tested, so "1380013800" with 10 characters is rejected), not in the destroyed-user list,
     * then password present, at least 6 characters, and agreement box checked. Any failure shows a
     * dialog and returns before the network call.
     */
    private void doRegister(final String username, String pwd) {
        if (TextUtils.isEmpty(username)) {
            showWarnDialog("手机号未填写！");
            return;
        }

        if (username.length() != 11) {
            showWarnDialog("请输入正确的手机号！");
            return;
        }
        if (CommonUtil.isUserDesotry(HomeGroupActivity.destoryList, username)) {
            showWarnDialog("已注销用户不支持重新注册。请使用其他手机号码注册。");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            showWarnDialog("密码未填写！");
            return;
        }

        if (pwd.length() < 6) {
            showWarnDialog("密码至少6位！");
            return;
        }
        if (!loginRegisterBox.isChecked()) {
            showWarnDialog("请勾选同意《隐私政策》和《用户协议》");
            // Turns the agreement hint red so the user can see which control blocked registration.
            login_register_agree_tv.setTextColor(getResources().getColor(R.color.common_red_color));
            return;
        }

        // Only this hash is sent to the server, and the same hash is what gets stored locally on
        // success.
        final String passwordMd5 = CommonUtil.getMD5Pwd(pwd);
        showProgressDialog("注册中，请稍候...");
        // The network call runs off the main thread. Results return as messages to myHandler,
        // which updates the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonResultBean result = loadManager.getRegisterBean(username, passwordMd5);
                if (result == null) {
                    // A null result becomes message 2, which the handler shows as a connection
                    // timeout.
                    myHandler.obtainMessage(2).sendToTarget();
                } else if (result.getCode() == 0) {
                    // The success message is queued before the credentials are saved. Saving
                    // continues on this worker thread while the handler may already be running.
                    myHandler.sendEmptyMessage(0);
                    PrefUtil.saveUsername(mContext, username);
                    PrefUtil.savePassword(mContext, passwordMd5);
                    CommonUtil.saveUserInfoToFile(username, passwordMd5);
                } else {
                    // A non-zero code passes the server's message text to the handler as the
                    // message object.
                    myHandler.obtainMessage(1, result.getMsg()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Shows a one-button warning dialog. The positive button only cancels the dialog.
     */
    private void showWarnDialog(String warnMsg) {
        new BuilderDialog(mContext) {
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
            };

        }.showWarnDialog(warnMsg, "我知道了");
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity.
     * Every message first closes the progress dialog opened in doRegister.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            stopProgressDialog();
            if (msg.what == 0) {
                showToast("注册成功");

                // Tells the starting activity that registration succeeded before leaving this
                // screen.
                setResult(RESULT_OK);
                if (isFromDownload) {
                    gotoActivity(null, WXPayEntryActivity.class, true);
                } else {
                    finish();
                }
            } else if (msg.what == 1) {
                // If the server sent no message text, no dialog is shown.
                if (msg.obj != null) {
                    showWarnDialog(msg.obj.toString() + "！");
                }
            } else {
                // Reached by code 2 and by any other code besides 0 and 1.
                showWarnDialog("连接超时");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_iv_control_pwd:
                // When the password is masked, HideReturnsTransformationMethod reveals it and the
                // icon changes to "hide". Otherwise the password is masked again and the icon
                // changes to "show".
                if (!mbDisplayFlg) {
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    controlIv.setImageResource(R.drawable.ic_hide_pwd);
                } else {
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    controlIv.setImageResource(R.drawable.ic_show_pwd);
                }
                mbDisplayFlg = !mbDisplayFlg;
                passwordEt.postInvalidate();
                // Changing the transformation can move the cursor, so it is put back at the end of
                // the text. This only happens when there is text and the content is Spannable.
                if (passwordEt.getText().toString().length() > 0) {
                    CharSequence charSequence = passwordEt.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }
                break;

            case R.id.register_tv_commit:

                doRegister(usernameEt.getText().toString(), passwordEt.getText().toString());
                break;
            case R.id.register_tv_to_login:
                // Carries the download flag on to LoginActivity so the same flow can continue
                // after logging in.
                if (isFromDownload) {
                    Bundle b = new Bundle();
                    b.putBoolean("from_download", isFromDownload);
                    gotoActivityNoAnim(b, LoginActivity.class, true);
                } else {
                    gotoActivityNoAnim(null, LoginActivity.class, true);
                }
                break;
            default:
                break;
        }
    }

}
