package com.renvonor.zeroenglish.bean;

/**
 * 扣除或增加积分后的返回，countPoints 为新的积分余额
 */
public class ChangePointBean {
    private int code;
    private String msg;
    private int countPoints;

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

    public int getCountPoints() {
        return countPoints;
    }

    public void setCountPoints(int countPoints) {
        this.countPoints = countPoints;
    }
}
