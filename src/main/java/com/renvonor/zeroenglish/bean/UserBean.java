/*
 * The login response: username, points balance and phone, on top of the inherited code and
 * message. LoginActivity copies these three into PrefUtil only when the code is 0.
 */
package com.renvonor.zeroenglish.bean;

/**
 * 登录返回的用户信息（状态码和消息见 JsonResultBean）
 */
public class UserBean extends JsonResultBean {
    private String username;
    private int points;
    private String phone;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
