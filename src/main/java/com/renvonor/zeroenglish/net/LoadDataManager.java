/*
 * Builds the form fields for each server call the app makes and posts them through
 * HttpXmlClient.post. It then hands the raw response string to a ResultHandler, which turns it
 * into a bean. The calls cover registration, login, passwords, SMS codes, points, payments,
 * version checks, page statistics and prices. Every request starts from getBaseMapParams, which
 * supplies device and app fields, and then adds its own fields; many calls take the user id from
 * PrefUtil.getUsername. One shared instance lives in a static field. Every request method blocks
 * the calling thread on the network and passes a possibly null response to the handler.
 */
package com.renvonor.zeroenglish.net;

import android.content.Context;
import android.util.Log;

import com.renvonor.zeroenglish.bean.ChangePointBean;
import com.renvonor.zeroenglish.bean.JsonResultBean;
import com.renvonor.zeroenglish.bean.PayInfoBean;
import com.renvonor.zeroenglish.bean.PriceInfoBean;
import com.renvonor.zeroenglish.bean.QueryPointBean;
import com.renvonor.zeroenglish.bean.TongjiValueBean;
import com.renvonor.zeroenglish.bean.UserBean;
import com.renvonor.zeroenglish.bean.VerifyPicResultBean;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.update.VersionBean;

import java.util.HashMap;
import java.util.Map;

public class LoadDataManager {

	private Context context;
	private ResultHandler resultHandler;
	/**
	 * Shared instance, created on the first getInstance call and kept for the rest of the process.
	 */
	private static LoadDataManager Instance;
	
	public static LoadDataManager getInstance(Context context) {
		// Only the first caller's Context is stored; the context argument of later calls is
		// ignored.
		if(Instance == null) {
			Instance = new LoadDataManager(context);
		}
		return Instance;
	}
	private LoadDataManager(Context context) {
		this.context = context;
		// The handler shares the same Context and converts every response string below into its
		// bean type.
		resultHandler = new ResultHandler(context);
	}

	public JsonResultBean getRegisterBean(String phoneNo, String uPwd) {
		Map<String, String> map = getBaseMapParams();

		map.put("UID", phoneNo);
		map.put("UPWD", uPwd);

		String result = HttpXmlClient.post("http://service.example/appman/customer/register", map);
		// result is null when the request or the body read failed; that null goes to the handler
		// unchanged.
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}

	public JsonResultBean getRegisterBean_verify(String phoneNo, String uPwd, String phoneCode) {
		Map<String, String> map = getBaseMapParams();

		map.put("UID", phoneNo);
		map.put("UPWD", uPwd);
		// Same fields as getRegisterBean plus the SMS code, sent to a different endpoint.
		map.put("phoneVCode", phoneCode);

		String result = HttpXmlClient.post("http://service.example/appman/customer/registerNew", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}
	public VerifyPicResultBean getVerifyPicBean() {
		Map<String, String> map = getBaseMapParams();  
		String result = HttpXmlClient.post("http://service.example/appman/customer/postRegVerify", map);
		VerifyPicResultBean resultBean = resultHandler.getVerifyPicResultBean(result);
		return resultBean;
	}
	
	public JsonResultBean getFeedback(String feedBackInfo, String uId) {
		Map<String, String> map = getBaseMapParams();

		map.put("FType", "1");
		map.put("FeedBackInfo", feedBackInfo);
		// UID is sent only when a user id is known, so feedback without a user omits the field
		// entirely.
		if (uId != null) {
			map.put("UID", uId);
		}
		String result = HttpXmlClient.post("http://service.example/app_cms/App011Action.action", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}

	/**
	 * 请求登录JSON数据
	 * 
	 * @return
	 */
	public UserBean getLoginBean(String phoneNo, String uPwd) {
		Map<String, String> map = getBaseMapParams();
		map.put("UID", phoneNo);
		map.put("UPWD", uPwd);

		String result = HttpXmlClient
				.post("http://service.example/appman/customer/login", map);

		UserBean resultBean = resultHandler.getUserBean(result);
		return resultBean;
	}

	/**
	 * 修改的JSON数据
	 * 
	 * @return
	 */
	public JsonResultBean getModifyBean(String oldPwd, String newPwd) {
		Map<String, String> map = getBaseMapParams();
		// The account comes from the stored username rather than an argument. UPWD1 carries the
		// old password and UPWD2 the new one.
		String phoneNo = PrefUtil.getUsername(context);
		map.put("UID", phoneNo);
		map.put("UPWD1", oldPwd);
		map.put("UPWD2", newPwd);

		String result = HttpXmlClient.post("http://service.example/app_cms/App004Action.action", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}
	/*
	 * 发送短信
	 * */
	public JsonResultBean getPhoneSendBean(String phoneNo,String type) {
		Map<String, String> map = getBaseMapParams();
		
		// UID is the logged-in account while phone is the number the code goes to; these can
		// differ.
		map.put("UID", PrefUtil.getUsername(context));
		map.put("phone", phoneNo);
		map.put("business", type);

		String result = HttpXmlClient.post("http://service.example/appman/app/sms/sendVcode", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}
	/*
	 * 重置密碼
	 * */
	public JsonResultBean getResetPwdBean(String phoneNo,String upwd,String phoneCode) {
		Map<String, String> map = getBaseMapParams();
		
		map.put("UID", phoneNo);
		// The same phone number is sent both as the account id and as the phone field.
		map.put("UPhoneNO", phoneNo);
		map.put("UPhoneCheckNO", phoneCode);
		map.put("UPWD", upwd);

		String result = HttpXmlClient.post("http://service.example/appman/customer/password/resetPwdNew", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}
	
	public JsonResultBean getWanshanBean(String phoneNo,String phoneCode) {
		Map<String, String> map = getBaseMapParams();
		
		// UID comes from the stored login, while the phone number and its check code come from the
		// caller.
		map.put("UID", PrefUtil.getUsername(context));
		map.put("UPhoneNO", phoneNo);
		map.put("UPhoneCheckNO", phoneCode);

		String result = HttpXmlClient.post("http://service.example/appman/customer/info/prefect", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}
	
	public JsonResultBean getPhoneSendBean_verify(String phoneNo,String type,String phoneCode) {
		Map<String, String> map = getBaseMapParams();
		
		// Unlike getPhoneSendBean, UID here is the given phone number, not the stored username.
		map.put("UID", phoneNo);
		map.put("phone", phoneNo);
		map.put("business", type);
		map.put("captchaResult", phoneCode);

		String result = HttpXmlClient.post("http://service.example/appman/customer/checkCaptcha", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}
	/**
	 * @param integral
	 * @return
	 */
	public ChangePointBean getSpendPointBean(int integral) {
		Map<String, String> map = getBaseMapParams();
		// The int is sent as its decimal string, e.g. 30 becomes "30". The channel is fixed at "1"
		// for spending.
		map.put("UIntegarl", "" + integral);
		map.put("Uchannel", "1");
		map.put("UID", PrefUtil.getUsername(context));

		String result = HttpXmlClient.post("http://service.example/appman/customer/integral/spend",
				map);
		ChangePointBean resultBean = resultHandler.getChangePointBean(result);

		return resultBean;
	}

	/**
	 * @return
	 */
	public ChangePointBean getAddPointBean(String chanel, String payNo, int amt,
			int intergralCount) {
		Map<String, String> map = getBaseMapParams();
		map.put("Uchannel", chanel);// 支付方式
		// Amount and point count are sent as decimal strings, e.g. amt 6 becomes "6". The channel
		// and order number come from the caller.
		map.put("UAmt", "" + amt);
		map.put("UpayNo", payNo);// 订单号
		map.put("UIntegarl", "" + intergralCount);// 增加的積分數：
		map.put("UID", PrefUtil.getUsername(context));

		String result = HttpXmlClient.post("http://service.example/app_cms/App005Action.action", map);
		ChangePointBean resultBean = resultHandler.getChangePointBean(result);

		return resultBean;
	}
	public ChangePointBean getCheckPayFailedBean() {
		Map<String, String> map = getBaseMapParams();
		map.put("UID", PrefUtil.getUsername(context));

		// Only the base fields and the stored account are sent; the endpoint gets no order
		// details.
		String result = HttpXmlClient.post("http://service.example/app_cms/App013Action.action", map);
		ChangePointBean resultBean = resultHandler.getChangePointBean(result);

		return resultBean;
	}
	/**
	 * @return
	 */
	public PayInfoBean getPayInfoBean(String mtype, int amt,int payPoint) {
		Map<String, String> map = getBaseMapParams();
		// The payment type comes from the caller here, while getPayInfoBean_wx fixes it at "02".
		map.put("MType", mtype);
		map.put("UAmt", "" + amt);
		map.put("Integral", "" + payPoint);
		map.put("UID", PrefUtil.getUsername(context));
		map.put("Mid", "1");

		String result = HttpXmlClient.post("http://service.example/appman/payment/alipay/pay", map);
		PayInfoBean resultBean = resultHandler.getPayInfoBean(result);

		return resultBean;
	}
	
	public PayInfoBean getPayInfoBean_wx(int amt,int payPoint) {
		Map<String, String> map = getBaseMapParams();
		map.put("MType", "02");
		map.put("UAmt", "" + amt);
		map.put("Integral", "" + payPoint);
		map.put("UID", PrefUtil.getUsername(context));
		map.put("Mid", "1");

		String result = HttpXmlClient.post("http://service.example/appman/payment/wxpay/unifiedorder", map);//获取prepayId
		// String.valueOf prints "null" for a failed request instead of throwing.
		Log.v("info",String.valueOf(result));
		// This response is parsed by getPayReq, not by getPayInfoBean, though both return a
		// PayInfoBean.
		PayInfoBean resultBean = resultHandler.getPayReq(result);

		return resultBean;
	}

	/**
	 * 查询积分
	 * 
	 * @return
	 */
	public QueryPointBean getQueryPointBean() {
		Map<String, String> map = getBaseMapParams();
		// Queries the stored account; the overload below queries any given phone number.
		map.put("UID", PrefUtil.getUsername(context));
		String result = HttpXmlClient.post("http://service.example/appman/customer/integral/query", map);

		QueryPointBean resultBean = resultHandler.getQueryPointBean(result);

		return resultBean;
	}
	/**
	 * 查询积分
	 * 
	 * @return
	 */
	public QueryPointBean getQueryPointBean(String phoneNo) {
		Map<String, String> map = getBaseMapParams();
		map.put("UID", phoneNo);
		String result = HttpXmlClient.post("http://service.example/appman/customer/integral/query", map);

		QueryPointBean resultBean = resultHandler.getQueryPointBean(result);

		return resultBean;
	}

	public VersionBean getCheckUpdateBean(int versionCode) {
		Map<String, String> map = getBaseMapParams();
		map.put("CodeNum", "" + versionCode);
		map.put("UID", PrefUtil.getUsername(context));
		String result = HttpXmlClient.post("http://service.example/appman/app/version/checkUpdate", map);

		VersionBean resultBean = resultHandler.getVersionBean(result);

		return resultBean;
	}
	public TongjiValueBean getTongjiValueBean(String pageID) {
		Map<String, String> map = getBaseMapParams();
		map.put("pageId", pageID);
		String result = HttpXmlClient.post("http://service.example/appman/app/reportStat/getPageStatInfoByPageId", map);
		TongjiValueBean resultBean = resultHandler.getTongjiValueBean(result);
		return resultBean;
	}
	public PriceInfoBean getPriceInfoBean() {
		Map<String, String> map = getBaseMapParams();
		String phone = PrefUtil.getUsername(context);
		// fall back to a fixed account when no user is logged in
		if(phone == null || phone.length() < 2) {
			phone = "13900000000";
		}
		map.put("UID", phone);
		String result = HttpXmlClient.post("http://service.example/appman/app/appinfo/sales/querySales", map);

		PriceInfoBean resultBean = resultHandler.getPriceInfoBean(result);

		return resultBean;
	}

	public JsonResultBean getTongjiBean(String pageID, int DCount) {
		Map<String, String> map = getBaseMapParams();
		// The key is "PageId" with a capital P, while getTongjiValueBean sends "pageId". A null
		// pageID is sent as the text "null".
		map.put("PageId", "" + pageID);
		map.put("DCount", "" + DCount);
		String result = HttpXmlClient.post("http://service.example/appman/app/reportStat/addPageAccStatHist", map);
		JsonResultBean resultBean = resultHandler.getJsonResultBean(result);
		return resultBean;
	}

	public Map<String, String> getBaseMapParams() {
		// A new map on every call lets each request add or overwrite fields without touching other
		// requests.
		Map<String, String> map = new HashMap<String, String>();
		String versionCode = "" + CommonUtil.getVersionCode(context);
		String systemSDK = "" + CommonUtil.getAndroidSDKVersion();
		String productNo = CommonUtil.getOSModel();
		String udid = CommonUtil.getLocalMacInfo(context);

		map.put("VID", versionCode);
		map.put("SID", systemSDK);
		map.put("PID", productNo);
		// AID is a fixed "12"; the other four fields are read from the device and app on every
		// call.
		map.put("AID", "12");
		map.put("UDID", udid);

		return map;
	}

}
