package com.renvonor.zeroenglish.bean;

/**
 * 注册/找回密码的验证题，verifyCode 为加密后的题目
 */
public class VerifyPicResultBean {
    private int code;
    private String msg;
    private String verifyCode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
