/*
 * The response to a points balance query. It holds the balance in countPoints next to the
 * inherited status code and message.
 */
package com.renvonor.zeroenglish.bean;

/**
 * 查询积分的返回（状态码和消息见 JsonResultBean）
 */
public class QueryPointBean extends JsonResultBean {
    private int countPoints;

    public int getCountPoints() {
        return countPoints;
    }

    public void setCountPoints(int countPoints) {
        this.countPoints = countPoints;
    }
}
