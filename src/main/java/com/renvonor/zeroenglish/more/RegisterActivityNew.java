/*
 * Drives a phone-number registration screen: a background thread fetches an arithmetic question,
 * the user answers it to request an SMS code, then submits phone, password, answer and SMS code to
 * register. Each network call runs on a new thread and reports back by posting a numbered message
 * to myHandler, which hides the progress dialog and updates the views on the main thread. The
 * question answer must be filled in before a code can be sent, and a rejected send or register
 * fetches a fresh question. The from_download extra decides where a successful registration or the
 * login link leads.
 */
package com.renvonor.zeroenglish.more;

import android.app.Dialog;
import android.content.Intent;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.JsonResultBean;
import com.renvonor.zeroenglish.bean.VerifyPicResultBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.MyCountDownTimer;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.explain.YinsishengmingActivity;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

public class RegisterActivityNew extends BaseActivity implements View.OnClickListener {
	private EditText usernameEt;
	private EditText passwordEt;
	private TextView registerTv;
	private ImageView controlIv;
	/**
	 * True while the password is shown as plain text; it starts false and is flipped on each tap
	 * of controlIv.
	 */
	private boolean mbDisplayFlg;
	private LoadDataManager loadManager;
	private TextView toLoginTv;
	private CheckBox loginRegisterBox;
	private TextView login_register_agree_tv;
	
	//验证码、计算题
	private TextView wanshanSendTv;
	private TextView verifyValueTv;
	private EditText verifyResultEt;
	private EditText phoneVerifyCode;
	private ImageView loadingQuestionIng;
	
	/**
	 * Set from the from_download extra in onCreate; when true, success opens WXPayEntryActivity
	 * instead of only finishing, and the login link passes the flag on.
	 */
	private boolean isFromDownload=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);
		usernameEt = (EditText) findViewById(R.id.register_edit_username);
		passwordEt = (EditText) findViewById(R.id.register_edit_password);
		registerTv = (TextView) findViewById(R.id.register_tv_commit);
		controlIv = (ImageView) findViewById(R.id.register_iv_control_pwd);
		loadManager = LoadDataManager.getInstance(this);
		
		//添加验证码
		//验证码、计算题
		wanshanSendTv=(TextView)findViewById(R.id.verify_tv_getcode);
		toLoginTv=(TextView)findViewById(R.id.register_tv_to_login);
		toLoginTv.setOnClickListener(this);
		verifyValueTv=(TextView)findViewById(R.id.verify_tv_value);
		verifyResultEt=(EditText)findViewById(R.id.verify_et_verify_result);
		phoneVerifyCode=(EditText)findViewById(R.id.verify_et_code);
		
		wanshanSendTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the length is checked: an empty number, or any length other than 11, is
				// rejected before the question answer is looked at.
				if (usernameEt.getText().toString().length() == 0) {
					showToast("请输入手机号码");
					return;
				}

				if (usernameEt.getText().toString().length() != 11) {
					showToast("手机号码位数不正确");
					return;
				}
				// The answer to the question is sent with the SMS request, so it must be present;
				// the question text turns red to point the user at it.
				if(TextUtils.isEmpty(verifyResultEt.getText().toString())){
					showWarnDialog("请先输入红色字体标注题目的答案！");
					verifyValueTv.setTextColor(getResources().getColor(R.color.common_red_color));
					return;
				}

				sendCode(usernameEt.getText().toString(), "USER_REGISTER");
			}
		});
		
		// getExtras returns null when the activity was started without extras, and isFromDownload
		// then stays false.
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			isFromDownload=extras.getBoolean("from_download");
		}
		
		setTopbarTitle(getStringFromRes(R.string.title_register));
		
		registerTv.setOnClickListener(this);
		controlIv.setOnClickListener(this);
		
		loginRegisterBox=(CheckBox)findViewById(R.id.login_register_checkbox);
		login_register_agree_tv=(TextView)findViewById(R.id.login_register_agree_tiptext);
		
		TextView login_register_yinsi=(TextView)findViewById(R.id.login_register_yinsi);
		login_register_yinsi.setText(Html.fromHtml("<u>《隐私政策》</u>"));
		login_register_yinsi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString(Constant.EXTRA_UNIT_NAME, "隐私政策");
				bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID,R.raw.yinsi_shengming);
				Intent intent=new Intent();
				intent.setClass(mContext, YinsishengmingActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		TextView login_register_xieyi=(TextView)findViewById(R.id.login_register_xieyi);
		login_register_xieyi.setText(Html.fromHtml("<u>《用户协议》</u>"));
		login_register_xieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString(Constant.EXTRA_UNIT_NAME, "用户协议");
				bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID,R.raw.yonghu_xieyi);
				Intent intent=new Intent();
				intent.setClass(mContext, YinsishengmingActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		loadingQuestionIng = (ImageView) findViewById(R.id.loadingImageView);
		refreshCalculateQuestion();
	}

	/**
	 * Shows and starts the loading animation, then fetches a new question off the main thread.
	 * Both outcomes post message 18, so the animation is hidden even when the fetch returns null.
	 * The cast requires the loadingImageView background to be an AnimationDrawable.
	 */
	private void refreshCalculateQuestion() {
		loadingQuestionIng.setVisibility(View.VISIBLE);
		AnimationDrawable bgAnim = (AnimationDrawable) loadingQuestionIng.getBackground();
		bgAnim.start();
		new Thread(new Runnable() {

			@Override
			public void run() {

				VerifyPicResultBean result = loadManager.getVerifyPicBean();
				if (result != null) {
					myHandler.obtainMessage(18, result).sendToTarget();
				} else {
					myHandler.sendEmptyMessage(18);// 取题失败也停止加载动画
				}
			}
		}).start();
	}
	
	/**
	 * Built with the no-argument constructor during field initialisation on the main thread, so it
	 * binds to the main looper and every case may touch views. stopProgressDialog runs first for
	 * every message, including 18 from the question loader.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			//连接超时
			case -1:
				showToast("连接超时");
				break;
			//注册成功
			case 0:
				showToast("注册成功");
				// RESULT_OK is set before this screen finishes or is replaced, so a caller that
				// started it for a result sees the success.
				setResult(RESULT_OK);
			
				if(isFromDownload){
					gotoActivity(null, WXPayEntryActivity.class, true);
				}else{
					finish();
				}
				break;
				
		    //开始倒计时
			case 20:
				showToast("发送成功");
				// Counts down on wanshanSendTv for 60000 ms in 1000 ms ticks, which is 60 ticks.
				new MyCountDownTimer(wanshanSendTv, 60000L,
						1000L).start();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The getTongjiBean call runs on its own thread and any exception is
						// swallowed, so it cannot affect the send flow.
						try{
							loadManager.getTongjiBean("zero_re_code", 1);
						}catch (Exception e) {
						}
						
					}
				}).start();
				break;
			//生成下一个验证码、计算题
			case 1:
				// Any rejection loads a new question. A server message equal to 验证码错误 is taken to
				// mean a wrong answer to the question, so it is reworded and the question is
				// turned red.
				refreshCalculateQuestion();
				if(msg.obj != null){
					String errMsg = msg.obj.toString();
					if (errMsg.equals("验证码错误")) {
						verifyValueTv.setTextColor(getResources().getColor(R.color.common_red_color));
						errMsg = "题目回答错误，请重新作答";
					}
					showWarnDialog(errMsg+"！");
				}
				break;
				//验证码计算题目
			case 18:
				loadingQuestionIng.setVisibility(View.GONE);
				if(msg.obj!=null){
					VerifyPicResultBean verifyPicResultBean=(VerifyPicResultBean)msg.obj;
					// CommonUtil.getVerifyValue turns the bean's code into the displayed question,
					// and the old answer is cleared so it is not sent with the new question.
					verifyValueTv.setText(CommonUtil.getVerifyValue(verifyPicResultBean.getVerifyCode()));
					verifyResultEt.setText("");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A null response posts -1, code 0 posts 20 to start the countdown, and any other code posts 1
	 * with the server message. The answer text is read on the worker thread at send time.
	 */
	private void sendCode(final String phone,final String business) {
		showProgressDialog("发送中，请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				JsonResultBean phoneSendBean = loadManager.getPhoneSendBean_verify(phone, business,verifyResultEt.getText().toString());
				if (phoneSendBean == null) {
					myHandler.obtainMessage(-1).sendToTarget();
				} else {
					if (phoneSendBean.getCode() == 0) {
						myHandler.sendEmptyMessage(20);
					} else {
						myHandler
								.obtainMessage(1, phoneSendBean.getMsg())
								.sendToTarget();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure with a warning dialog: phone present,
	 * 11 characters, not in HomeGroupActivity.destoryList, password present and at least 6
	 * characters, question answer, SMS code, then the agreement checkbox. verifyValueResult is
	 * only checked for emptiness here.
	 */
	private void doRegister(final String username, String password,String verifyValueResult,final String phoneVerifyCode) {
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

		if (TextUtils.isEmpty(password)) {
			showWarnDialog("密码未填写！");
			return;

		}
		
		if (password.length() < 6) {
			showWarnDialog("密码至少6位！");
			return;

		}
		
		if (TextUtils.isEmpty(verifyValueResult)) {
			showWarnDialog("请输入红色字体标注的题目的答案！");
			verifyValueTv.setTextColor(getResources().getColor(R.color.common_red_color));
			return;

		}
		
		if (TextUtils.isEmpty(phoneVerifyCode)) {
			showWarnDialog("请输入收到的手机验证码！");
			return;

		}
		
		if(!loginRegisterBox.isChecked()){
			showWarnDialog("请勾选同意《隐私政策》和《用户协议》");
			login_register_agree_tv.setTextColor(getResources().getColor(R.color.common_red_color));
			return;
		}

		// The value from CommonUtil.getMD5Pwd, not the typed password, is what is sent, saved to
		// prefs and written to the file.
		final String passwordMd5 = CommonUtil.getMD5Pwd(password);

		showProgressDialog("注册中，请稍候...");

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The SMS code is read again from the phoneVerifyCode field on the worker thread.
				// The parameter of the same name shadows the field, which is why the qualified
				// this reference is used.
				JsonResultBean registerBean = loadManager
						.getRegisterBean_verify(username, passwordMd5,RegisterActivityNew.this.phoneVerifyCode.getText().toString());
				if (registerBean == null) {
					myHandler.obtainMessage(-1).sendToTarget();
				} else {
					if (registerBean.getCode() == 0) {
						// Credentials are saved before message 0 is posted, so they are stored by
						// the time the success case finishes or navigates.
						PrefUtil.saveUsername(mContext, username);
						PrefUtil.savePassword(mContext, passwordMd5);
						CommonUtil.saveUserInfoToFile(username, passwordMd5);
						myHandler.sendEmptyMessage(0);
					} else {
						myHandler.obtainMessage(1,
								registerBean.getMsg()).sendToTarget();
					}
				}
			}
		}).start();

	}
	
	/**
	 * The dialog's only button cancels it; nothing else happens on confirm.
	 */
	private void showWarnDialog(final String warning) {
		BuilderDialog warnDlg = new BuilderDialog(mContext) {
			
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		};
		
		warnDlg.showWarnDialog(warning,"我知道了");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_iv_control_pwd:
			// mbDisplayFlg is read before it is flipped, so the branch acts on the old state:
			// false shows plain text and sets the hide icon.
			if (!mbDisplayFlg) {
				// 显示密码
				passwordEt
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				controlIv.setImageResource(R.drawable.ic_hide_pwd);
			} else {
				// 隐藏密码
				passwordEt
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				controlIv.setImageResource(R.drawable.ic_show_pwd);
			}
			mbDisplayFlg = !mbDisplayFlg;
			passwordEt.postInvalidate();
			if (passwordEt.getText().toString().length() > 0) {
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = passwordEt.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
			break;

		case R.id.register_tv_commit:
			// Passes the current field text; doRegister does all the validation.
			doRegister(usernameEt.getText().toString(), passwordEt.getText().toString(),
					verifyResultEt.getText().toString(),phoneVerifyCode.getText().toString());
			break;
		case R.id.register_tv_to_login:
			// from_download is forwarded to LoginActivity only when it is set.
			if(isFromDownload){
				Bundle bundle=new Bundle();
				bundle.putBoolean("from_download", isFromDownload);
				gotoActivityNoAnim(bundle,LoginActivity.class, true);
			}else{
				gotoActivityNoAnim(null,LoginActivity.class, true);
			}
		break;
		default:
			break;
		}
	}
}
