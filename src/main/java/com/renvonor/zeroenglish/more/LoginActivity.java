/*
 * The login screen. doLogin validates the phone number and password on the UI thread, then calls
 * LoadDataManager on a worker thread. The worker reports back to myHandler with -1 for no
 * response, 0 for success, or 1 with the server message in obj. On success, the user fields and
 * the getMD5Pwd value are saved before the handler runs. The from_download extra is forwarded to
 * the register and forgot-password screens; when it is set, a successful login opens
 * WXPayEntryActivity instead of just finishing.
 */
package com.renvonor.zeroenglish.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.UserBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

/**
 * 登录：手机号和密码，成功后保存用户信息；从下载入口进来的登录后转到充值。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText usernameEt;
	private EditText passwordEt;
	private LoadDataManager loadManager;
	private boolean isFromDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTopbarTitle("登录");
		loadManager = LoadDataManager.getInstance(this);
		usernameEt = (EditText) findViewById(R.id.register_edit_username);
		passwordEt = (EditText) findViewById(R.id.register_edit_password);
		findViewById(R.id.register_tv_commit).setOnClickListener(this);
		findViewById(R.id.login_tv_to_register).setOnClickListener(this);
		findViewById(R.id.login_tv_forget).setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFromDownload = extras.getBoolean("from_download");
		}
	}

	/**
	 * This Handler is created on the UI thread and so uses the main looper, which lets
	 * handleMessage touch views and dialogs.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is stopped before the switch, so it goes away for every message,
			// including unknown ones.
			stopProgressDialog();
			switch (msg.what) {
			case -1:
				showToast("连接超时");
				break;
			case 0:
				showToast("登录成功");
				if (isFromDownload) {
					gotoActivity(null, WXPayEntryActivity.class, true);
				} else {
					finish();
				}
				break;
			case 1:
				// msg.obj holds the server's message string.
				showWarnDialog(msg.obj + "！");
				break;
			default:
				break;
			}
		}
	};

	private void doLogin(final String username, String password) {
		if (TextUtils.isEmpty(username)) {
			showWarnDialog("手机号未填写！");
			return;
		}
		// Only the length is checked here, so a 10-character entry is rejected and any 11
		// characters pass.
		if (username.length() != 11) {
			showWarnDialog("请输入正确的手机号！");
			return;
		}
		// This check runs before the password check, so a deregistered account is refused even
		// when the password is empty.
		if (CommonUtil.isUserDesotry(HomeGroupActivity.destoryList, username)) {
			showWarnDialog("该账号已注销，不能再登录。");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showWarnDialog("密码未填写！");
			return;
		}
		// Hashing happens before the worker starts. The hash, not the typed password, is sent,
		// saved to prefs and written to the file.
		final String passwordMd5 = CommonUtil.getMD5Pwd(password);
		showProgressDialog("登录中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserBean bean = loadManager.getLoginBean(username, passwordMd5);
				// A null bean is treated as a timeout and becomes message -1.
				if (bean == null) {
					myHandler.obtainMessage(-1).sendToTarget();
				} else if (bean.getCode() == 0) {
					// These saves happen on the worker thread before message 0 is sent, so the
					// values are already in prefs when the handler finishes the screen.
					PrefUtil.saveUsername(mContext, bean.getUsername());
					PrefUtil.savePoints(mContext, bean.getPoints());
					PrefUtil.savePhone(mContext, bean.getPhone());
					PrefUtil.savePassword(mContext, passwordMd5);
					CommonUtil.saveUserInfoToFile(username, passwordMd5);
					myHandler.sendEmptyMessage(0);
				} else {
					myHandler.obtainMessage(1, bean.getMsg()).sendToTarget();
				}
			}
		}).start();
	}

	private void showWarnDialog(String warning) {
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
			}
		}.showWarnDialog(warning, "我知道了");
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("from_download", isFromDownload);
		switch (v.getId()) {
		case R.id.register_tv_commit:
			doLogin(usernameEt.getText().toString(), passwordEt.getText().toString());
			break;
		case R.id.login_tv_to_register:
			gotoActivityNoAnim(bundle, RegisterActivityNew.class, true);
			break;
		case R.id.login_tv_forget:
			gotoActivityNoAnim(bundle, ForgetPwdActivity.class, true);
			break;
		default:
			break;
		}
	}
}
