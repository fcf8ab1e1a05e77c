/*
 * Plain holder for a price response: a status code and message, a list of SaleBean entries, and
 * four int values named after payment channels. Each getter returns the last value set, with ints
 * starting at 0 and the message and list at null.
 */
package com.renvonor.zeroenglish.bean;

import java.util.ArrayList;

public class PriceInfoBean {
    private int code;
    private String msg;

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

    /**
     * getSaleList returns this list itself, so entries added or removed through it change the
     * bean.
     */
    private ArrayList<SaleBean> saleList;
    private int alipay;
    private int cardpay;
    private int wechatpay;
    private int liyupay;

    public ArrayList<SaleBean> getSaleList() {
        return saleList;
    }

    public void setSaleList(ArrayList<SaleBean> saleList) {
        this.saleList = saleList;
    }

    public int getAlipay() {
        return alipay;
    }

    public void setAlipay(int alipay) {
        this.alipay = alipay;
    }

    public int getCardpay() {
        return cardpay;
    }

    public void setCardpay(int cardpay) {
        this.cardpay = cardpay;
    }

    public int getWechatpay() {
        return wechatpay;
    }

    public void setWechatpay(int wechatpay) {
        this.wechatpay = wechatpay;
    }

    public int getLiyupay() {
        return liyupay;
    }

    public void setLiyupay(int liyupay) {
        this.liyupay = liyupay;
    }
}
