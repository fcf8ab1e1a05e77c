/*
 * A plain holder with no checks: each field stays null or zero until its setter runs, and the
 * accessor names keep the underscore of download_url as it stands.
 */
package com.renvonor.zeroenglish.update;

import com.renvonor.zeroenglish.bean.JsonResultBean;

/**
 * 检查更新的返回：最新版本号、说明和下载地址（状态码和消息见 JsonResultBean）
 */
public class VersionBean extends JsonResultBean {
    private String description;
    private String download_url;
    /**
     * An int, so a reply without a number reads as zero here.
     */
    private int number;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
