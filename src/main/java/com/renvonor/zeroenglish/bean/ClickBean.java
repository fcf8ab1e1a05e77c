package com.renvonor.zeroenglish.bean;

import java.io.Serializable;

/**
 * 单元点读文件中的对象的点读属性实体类。记录了当前点读数据的位置、网格索引、音标和点读数据。
 *
 */

public class ClickBean implements Serializable {
    /**
     * 当前点读位置 position_renvonor
     **/
    private int position_renvonor;
    /**
     * 网格索引 gridIndex_renvonor
     **/
    private int gridIndex_renvonor;
    /**
     * 当前点读的音标数据 yinbiao_renvonor
     **/
    private String yinbiao_renvonor;
    /**
     * 当前点读数据 data
     **/
    private String data;

    /**
     * 设置网格索引。
     *
     * @param newGridIndex_renvonor 网格索引。
     **/
    public void setGridIndex(int newGridIndex_renvonor) {
        // Setter and getter names drop the _renvonor suffix of the fields, for example setGridIndex
        // writes gridIndex_renvonor.
        this.gridIndex_renvonor = newGridIndex_renvonor;
    }

    /**
     * 设置点读位置。
     *
     * @param newPosition_renvonor 最新当前点读位置。
     **/
    public void setPosition(int newPosition_renvonor) {
        this.position_renvonor = newPosition_renvonor;
    }

    /**
     * 设置音标数据。
     *
     * @param yinbiaoStr_renvonor 当前点读对应的音标数据。
     **/
    public void setYinbiao(String yinbiaoStr_renvonor) {
        this.yinbiao_renvonor = yinbiaoStr_renvonor;
    }


    /**
     * 设置点读数据。
     *
     * @param dataStr 当前点读数据。
     **/
    public void setData(String dataStr) {
        this.data = dataStr;
    }

    /**
     * 获取网格索引。
     *
     * @return 网格索引。
     **/
    public int getGridIndex() {
        return this.gridIndex_renvonor;
    }

    /**
     * 获取点读位置。
     *
     * @return 点读位置。
     **/
    public int getPosition() {
        // Returns 0 when setPosition has not been called, since the field is a plain int.
        return this.position_renvonor;
    }

    /**
     * 获取音标数据。
     *
     * @return 当前点读的音标数据。
     **/
    public String getYinbiao() {
        // Returns null when no phonetic data has been set.
        return this.yinbiao_renvonor;
    }

    /**
     * 获取点读数据。
     *
     * @return 当前点读数据。
     **/
    public String getData() {
        return this.data;
    }

}
