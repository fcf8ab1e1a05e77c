/*
 * The base response shape that the other result beans share: an integer status code and a message.
 * LoginActivity treats code 0 as success.
 */
package com.renvonor.zeroenglish.bean;

/**
 * 服务器的通用返回：状态码和消息
 */
public class JsonResultBean {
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
}
