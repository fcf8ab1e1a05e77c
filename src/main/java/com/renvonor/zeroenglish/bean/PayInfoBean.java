package com.renvonor.zeroenglish.bean;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 支付下单的返回
 */
public class PayInfoBean {
    private int code;
    private String msg;
    private String info;
    private String orderNumber;
    private PayReq payReq;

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public PayReq getPayReq() {
        return payReq;
    }

    public void setPayReq(PayReq payReq) {
        this.payReq = payReq;
    }
}
