package com.renvonor.zeroenglish.bean;

/**
 * 单元点读视图的点读对象实体类。
 * 提供了当前点读对象的中文和英文点读数据。
 *
 */
public class TextBean {
    /**
     * 当前点读的英语点读数据 english
     **/
    private String english;
    /**
     * 当前点读的中文点读数据 chinese_renvonor
     **/
    private String chinese_renvonor;

    /**
     * Fields start as null until set; the Chinese setter and getter work on the chinese_renvonor
     * field.
     */
    public String getEnglish() {
        return english;
    }

    public void setChinese(String chinese) {
        this.chinese_renvonor = chinese;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getChinese() {
        return chinese_renvonor;
    }

}
