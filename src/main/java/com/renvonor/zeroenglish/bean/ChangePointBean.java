/*
 * The response to a points change. It adds only the new balance to the code and message that
 * JsonResultBean carries.
 */
package com.renvonor.zeroenglish.bean;

/**
 * 扣除或增加积分后的返回，countPoints 为新的积分余额（状态码和消息见 JsonResultBean）
 */
public class ChangePointBean extends JsonResultBean {
    private int countPoints;

    public int getCountPoints() {
        return countPoints;
    }

    public void setCountPoints(int countPoints) {
        this.countPoints = countPoints;
    }
}
