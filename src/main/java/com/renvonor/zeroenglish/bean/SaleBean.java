/*
 * Holds one recharge option as an integer price and a double ratio. It does not extend
 * JsonResultBean, so it carries no status code.
 */
package com.renvonor.zeroenglish.bean;

/**
 * 充值的价格和对应的比例
 */
public class SaleBean {
    private int price;
    private double sale;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public double getSale() {
        return sale;
    }

    public void setSale(double sale) {
        this.sale = sale;
    }
}
