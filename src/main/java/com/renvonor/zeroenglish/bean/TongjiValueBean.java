/*
 * Holds a single integer count for page statistics. It carries no status code.
 */
package com.renvonor.zeroenglish.bean;

/**
 * 页面统计的数值
 */
public class TongjiValueBean {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
