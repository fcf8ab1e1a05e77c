/*
 * The response to placing a payment order. Besides the inherited code and message, it carries an
 * info string, the order number and a WeChat Pay PayReq. The bean only holds these values and
 * builds nothing itself.
 */
package com.renvonor.zeroenglish.bean;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 支付下单的返回（状态码和消息见 JsonResultBean）
 */
public class PayInfoBean extends JsonResultBean {
    private String info;
    private String orderNumber;
    private PayReq payReq;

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
