/*
 * Holds the server endpoint addresses as string constants, each made by appending a path to URL.
 * Because all of them are compile-time constant expressions, Java inlines their values into the
 * classes that use them, so a change to URL or to a path needs those classes recompiled as well.
 * The paths fall under two prefixes: "/appman/" and "/csliyu_cms/" with "Action.action" names.
 */
package com.renvonor.zeroenglish.net;

public class URLUtils {
    /**
     * This base has no trailing slash, and every path below begins with "/", so plain
     * concatenation gives a well-formed address.
     */
    public static final String URL = "http://api.example";
    
    // 1.	注册接口
    public static final String PHONE_SEND_CODE = URL + "/appman/app/sms/sendVcode";
    public static final String RGE_VERIFY = URL + "/appman/customer/postRegVerify";
    public static final String PHONE_SEND_CODE_REGISTER_VERIFY = URL + "/appman/customer/checkCaptcha";
    public static final String REGISTER_URL = URL + "/appman/customer/register";
    /**
     * This is a separate endpoint from REGISTER_URL, and callers choose between the two by which
     * constant they pass.
     */
    public static final String REGISTER_URL_VERIFY = URL + "/appman/customer/registerNew";
    public static final String RESET_PWD_NEW = URL + "/appman/customer/password/resetPwdNew";
    
    // 2.	登录接口
    public static final String LOGIN_URL = URL + "/appman/customer/login";
    
    // 3. 修改密码接口
    public static final String MODIFY_PWD_URL = URL + "/csliyu_cms/App004Action.action";
    
    // 4. 获取积分
    public static final String QUERY_POINT_URL = URL + "/appman/customer/integral/query";
    
    // 5. 扣除积分
    public static final String SPEND_POINT_URL = URL + "/appman/customer/integral/spend";
    
    // 6. 增加积分
    public static final String ADD_POINT_URL = URL + "/csliyu_cms/App005Action.action";
    
    // 7. 检测是否有新版本
    public static final String GET_CHECK_UPDATE_URL = URL + "/appman/app/version/checkUpdate";
    
    // 8. 意见反馈
    public static final String GET_FEEDBACK_URL = URL + "/csliyu_cms/App011Action.action";
    
    // 9. 获取支付宝支付所需参数
    public static final String GET_PAY_INFO_URL = URL + "/appman/payment/alipay/pay";
    
    // 10. 支付失败
    public static final String GET_PAY_FAILED_URL = URL + "/csliyu_cms/App013Action.action";
    
    // 11. 获取优惠价格信息
    public static final String GET_PRICE_URL = URL + "/appman/app/appinfo/sales/querySales";
    
    // 12. 添加访问记录
    public static final String GET_TONGJI_URL = URL + "/appman/app/reportStat/addPageAccStatHist";
    
    // 13. 获取统计数据
    public static final String GET_TONGJI_VALUE_URL = URL + "/appman/app/reportStat/getPageStatInfoByPageId";
    
    // 14. 获取微信支付所需参数
    public static final String GET_WEXIN_PAYINFO_URL = URL + "/appman/payment/wxpay/unifiedorder";
    
    // 完善个人信息
    public static final String WANSHAN_USER_INFO = URL + "/appman/customer/info/prefect";

}
