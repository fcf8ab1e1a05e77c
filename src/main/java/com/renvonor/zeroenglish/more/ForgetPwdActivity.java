/*
 * Resets an account password using a phone number, a new password, the answer to a challenge
 * question and an SMS code. onCreate wires the views and loads the first question. The send-code
 * view calls sendCode, and the commit button or the keyboard Go action calls doRegister. Both
 * check input on the UI thread, then do network work on a new thread. That thread reports only
 * through myHandler: -1 means the call returned null, 0 means the reset worked, 1 carries a server
 * message, 18 carries a loaded question and 20 means the code was sent. The from_download extra
 * sets isFromDownload, which decides where success and the to-login link lead.
 */
package com.renvonor.zeroenglish.more;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.JsonResultBean;
import com.renvonor.zeroenglish.bean.UserBean;
import com.renvonor.zeroenglish.bean.VerifyPicResultBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.MyCountDownTimer;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.explain.YinsishengmingActivity;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

/*
 * 描述：重设密码
 * */
public class ForgetPwdActivity extends BaseActivity implements OnClickListener {

	private EditText usernameEt,passwordEt,phoneVerifyCode;
	private TextView registerTv,toLoginTv,wanshanSendTv,verifyValueTv;
	private ImageView controlIv,loadingQuestionIng;
	private boolean mbDisplayFlg;
	private LoadDataManager loadManager;
	private EditText verifyResultEt ;
	private CheckBox loginRegisterBox;		//隐私政策获取用户协议
	private TextView login_register_agree_tv;  
	private boolean isFromDownload = false;
	/**
	 * Handler created on the UI thread, so worker threads update views only through these
	 * messages. Every message first dismisses the progress dialog, including 18 from question
	 * loading, when none may be showing.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			// Sent when a network call returns null.
			case -1:
				showToast("连接超时");
				break;
			case 0:
				showToast("修改成功");
				// Result is set before leaving, so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				if (isFromDownload) {
					gotoActivity(null, WXPayEntryActivity.class, true);
				}else {
					finish();
				}
				break;
			case 1:
				// Any server-side failure from sendCode or doRegister loads a fresh question; its
				// message 18 then clears the typed answer.
				refreshCalculateQuestion();
				if (msg.obj != null) {
					String warnMsg = msg.obj.toString();
					// This exact server text is reworded to say the question answer was wrong, and
					// the question is coloured red to point at it.
					if (warnMsg.equals("验证码错误")) {
						verifyValueTv.setTextColor(getResources().getColor(R.color.common_red_color));
						warnMsg = "题目回答错误，请重新作答";
					}
					showWarnDialog(warnMsg+"！");
				}
				break;
			case 20:
				showToast("发送成功");
				// Counts down 60000 ms in 1000 ms steps, so 60 ticks, on the send-code view.
				new MyCountDownTimer(wanshanSendTv, 60000, 1000).start(); //发送验证码
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Usage count on its own thread; any exception is swallowed so a failed
						// count never affects the reset flow.
						try {
							loadManager.getTongjiBean("zero_forget_code", 1);
						} catch (Exception e) {
						}
					}
				}).start();
				break;
			case 18:
				// Runs for both outcomes because refreshCalculateQuestion sends 18 with or without
				// a bean, so the spinner always stops.
				loadingQuestionIng.setVisibility(View.GONE);
				if (msg.obj != null) {
					VerifyPicResultBean bean = (VerifyPicResultBean) msg.obj;
					verifyValueTv.setText(CommonUtil.getVerifyValue(bean.getVerifyCode()));
					verifyResultEt.setText("");
				}
				break;
			
			}
		};
	};
	
	
	 
	/**
	 * All views must be found before refreshCalculateQuestion runs at the end, since it uses
	 * loadingQuestionIng and later messages touch verifyValueTv.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		usernameEt = (EditText)findViewById(R.id.register_edit_username);
		passwordEt = (EditText)findViewById(R.id.register_edit_password);
		registerTv = (TextView)findViewById(R.id.register_tv_commit);
		controlIv = (ImageView)findViewById(R.id.register_iv_control_pwd);
		loadManager = LoadDataManager.getInstance(this);
		wanshanSendTv = (TextView)findViewById(R.id.verify_tv_getcode);
		toLoginTv = (TextView)findViewById(R.id.register_tv_to_login);
		toLoginTv.setOnClickListener(this);
		verifyValueTv = (TextView)findViewById(R.id.verify_tv_value);
		verifyResultEt = (EditText)findViewById(R.id.verify_et_verify_result);
		phoneVerifyCode = (EditText)findViewById(R.id.verify_et_code);
		wanshanSendTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the length is checked, not that the characters are digits; a 10-character
				// entry is stopped here.
				if(usernameEt.getText().toString().length() == 0){
					showToast("请输入手机号码");
					return ;
				}
				if (usernameEt.getText().toString().length()!=11) {
					showToast("手机号码位数不正确");
					return ;
				}
				// The answer must be filled in before requesting a code because sendCode sends it
				// with the request.
				if (TextUtils.isEmpty(verifyResultEt.getText().toString())) {
					showWarnDialog("请先输入红色字体标注题目的答案！");
					verifyValueTv.setTextColor(getResources().getColor(R.color.common_red_color));
					return;
				}
				//请求验证码
				sendCode(usernameEt.getText().toString(), "PASSWORD_RESET");
			}
		});
		
		// With no extras, isFromDownload keeps its false default.
		Bundle bundle = getIntent().getExtras();
		if (bundle !=null) {
			isFromDownload = bundle.getBoolean("from_download");
		}
		
		setTopbarTitle("重置密码");
		registerTv.setOnClickListener(this);
		controlIv.setOnClickListener(this);//显示
		// The keyboard Go action submits exactly like the commit button; returning false lets the
		// editor's default handling continue.
		passwordEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					doRegister(usernameEt.getText().toString(),
							passwordEt.getText().toString(),verifyResultEt.getText().toString(),phoneVerifyCode.getText().toString());
				}
				return false;
			}
		});

		loginRegisterBox = (CheckBox)findViewById(R.id.login_register_checkbox);
		login_register_agree_tv =(TextView)findViewById(R.id.login_register_agree_tiptext);
		TextView login_register_yinsi = (TextView)findViewById(R.id.login_register_yinsi);
		login_register_yinsi.setText(Html.fromHtml("<u>" + "《隐私政策》" + "</u>"));
		login_register_yinsi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString(Constant.EXTRA_UNIT_NAME, "隐私政策");
				extras.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.yinsi_shengming);
				Intent intent = new Intent();
				intent.setClass(mContext, YinsishengmingActivity.class);
				intent.putExtras(extras);
				mContext.startActivity(intent);
			}
		});
		TextView login_register_xieyi = (TextView)findViewById(R.id.login_register_xieyi);
		login_register_xieyi.setText(Html.fromHtml("<u>" + "《用户协议》" + "</u>"));
		login_register_xieyi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString(Constant.EXTRA_UNIT_NAME, "用户协议");
				extras.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.yonghu_xieyi);
				Intent intent = new Intent();
				intent.setClass(mContext, YinsishengmingActivity.class);
				intent.putExtras(extras);
				mContext.startActivity(intent);
			}
		});
		
		loadingQuestionIng = (ImageView)findViewById(R.id.loadingImageView);
		TextView contractKefuTv = (TextView)findViewById(R.id.register_tv_contract_kefu);
		contractKefuTv.setOnClickListener(this);
		contractKefuTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		contractKefuTv.getPaint().setAntiAlias(true);				// 抗锯齿
		
		
		

		// Loads the first question; it runs last so loadingQuestionIng is already assigned.
		refreshCalculateQuestion();
	}

	/**
	 * 刷新计算问题
	 */
	private void refreshCalculateQuestion() {
		// Shows the loading image and starts its frame animation; the image background must be an
		// AnimationDrawable or the cast fails.
		loadingQuestionIng.setVisibility(View.VISIBLE);
		final AnimationDrawable anim = (AnimationDrawable)loadingQuestionIng.getBackground();
		anim.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches a question on a worker thread and always sends message 18, attaching the
				// bean only when it is not null.
				VerifyPicResultBean bean = loadManager.getVerifyPicBean();
				if (bean !=null) {
					myHandler.obtainMessage(18, bean).sendToTarget();
				} else {
					myHandler.sendEmptyMessage(18);// 取题失败也停止加载动画
				}
			}
		}).start();
	}

	private void sendCode(final String phone,final String business){
		showProgressDialog("发送中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The answer field is read here, on the worker thread, when the request is built.
				JsonResultBean bean = loadManager.getPhoneSendBean_verify(phone,business,verifyResultEt.getText().toString());
				if (bean == null) {
					myHandler.obtainMessage(-1).sendToTarget();
				}else {
					// For this request, success is code 0. The reset call checks for code 1
					// instead.
					if (bean.getCode()==0) {
						myHandler.sendEmptyMessage(20);
					}else {
						myHandler.obtainMessage(1,bean.getMsg()).sendToTarget();
					}
				}
			}
		}).start();
	}
	
	/**
	 *
	 * 描述:校验输入并重置密码
	 */
	private void doRegister(final String username,final String password,String verifyResult,final String code) {
		// Checks run in order and stop at the first failure, each with a warning dialog. Phone:
		// non-empty and 11 characters. Password: at least 6 characters. Then the question answer,
		// the SMS code and the consent checkbox.
		if (TextUtils.isEmpty(username)) {
			showWarnDialog("手机号未填写！");
			return;
		}
		if (username.length()!=11) {
			showWarnDialog("请输入正确的手机号！");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showWarnDialog("新密码未填写！");
			return;
		}
		if (password.length()<6) {
			showWarnDialog("密码至少6位！");
			return;
		}
		if(TextUtils.isEmpty(verifyResult)){
			showWarnDialog("请输入红色字体标注的题目的答案！");
			// Turns the question red so the user sees which answer is missing.
			verifyValueTv.setTextColor(getResources().getColor(R.color.common_red_color));
			return;
		}
		if(TextUtils.isEmpty(code)){
			showWarnDialog("请输入收到的手机验证码！");
			return;
		}
		if(!loginRegisterBox.isChecked()){
			showWarnDialog("请勾选同意《隐私政策》和《用户协议》");
			login_register_agree_tv.setTextColor(getResources().getColor(R.color.common_red_color));
			return;
		}
		// Only this hash is sent to the server and saved locally; the plain password is not stored
		// by this method.
		final String passwordMd5 = CommonUtil.getMD5Pwd(password);
		showProgressDialog("操作中，请稍候...");
		new Thread(new Runnable() {
			public void run() {
				JsonResultBean bean = loadManager.getResetPwdBean(username,passwordMd5,code); 
				if (bean == null) {
					myHandler.obtainMessage(-1).sendToTarget();
				}else {
					if (bean.getCode() == 1) {
						//获取用户信息存入sp，存入设置文件
						UserBean userBean = loadManager.getLoginBean(username, passwordMd5);
						if(userBean != null && userBean.getCode() == 0) {
							PrefUtil.savePoints(ForgetPwdActivity.this, userBean.getPoints());
						}
						
						// Username and hash are saved whatever the login result, so a failed
						// points fetch still counts as success.
						PrefUtil.saveUsername(mContext, username);
						PrefUtil.savePassword(mContext, passwordMd5);
						CommonUtil.saveUserInfoToFile(username, passwordMd5);
						myHandler.sendEmptyMessage(0);
					}else {
						myHandler.obtainMessage(1,bean.getMsg()).sendToTarget();
					}
				}
			};
		}).start() ;
	}
	
	/**
	 * 
	 * 描述:提示框
	 */
	private void showWarnDialog(String msg){
		// Warning dialog whose only button cancels it.
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		}.showWarnDialog(msg,"我知道了");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_iv_control_pwd:	//控制密码显示
			// The flag tracks whether the password is shown. The first tap reveals the text and
			// shows the hide icon; the next tap masks it again.
			if (!mbDisplayFlg) {
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				controlIv.setImageResource(R.drawable.ic_hide_pwd);
			} else {
				passwordEt
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				controlIv.setImageResource(R.drawable.ic_show_pwd);
			}
			mbDisplayFlg = !mbDisplayFlg;
			passwordEt.postInvalidate();
			// 光标的位置
			if (passwordEt.getText().toString().length() > 0) {
				CharSequence charSequence = passwordEt.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
			break;
		case R.id.register_tv_commit:
			doRegister(usernameEt.getText().toString(),passwordEt.getText().toString(),verifyResultEt.getText().toString(),phoneVerifyCode.getText().toString());
			break;
		case R.id.register_tv_to_login:	//去登录
			// Passes the from_download flag on to LoginActivity, so that screen keeps the same
			// follow-up path.
			if (isFromDownload){
				Bundle extras = new Bundle();
				extras.putBoolean("from_download", isFromDownload);
				gotoActivityNoAnim(extras, LoginActivity.class, true);
				
			}else {
				gotoActivityNoAnim(null, LoginActivity.class, true);
			}
			
			break;
		case R.id.register_tv_contract_kefu://忘记密码，联系客服
			// The positive action is empty, so the forget-password dialog only shows the two tip
			// strings.
			new BuilderDialog(mContext) {
				
				@Override
				public void positiveDo(Dialog dialog) {
				}
			}.showForgetDialog(getResources().getString(R.string.forget_dialog_tip01),getResources().getString(R.string.forget_dialog_tip02));
			break;
		}
	}
}
