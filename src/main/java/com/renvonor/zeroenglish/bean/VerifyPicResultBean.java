/*
 * Holds the encrypted verification question string for registration or password recovery,
 * alongside the inherited status fields.
 */
package com.renvonor.zeroenglish.bean;

/**
 * 注册/找回密码的验证题，verifyCode 为加密后的题目（状态码和消息见 JsonResultBean）
 */
public class VerifyPicResultBean extends JsonResultBean {
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
