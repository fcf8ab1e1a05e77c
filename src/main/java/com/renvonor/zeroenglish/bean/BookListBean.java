/*
 * Holds one unit entry of a book catalog: its row (unitIndex) and column (termIndex) in the
 * catalog's two-dimensional array, an offset value for the volume, the unit name, and parallel
 * arrays of file names, menu names and resource ids. It implements Serializable, and all of its
 * fields are ints, Strings or arrays of them, so an instance serializes with no custom code.
 */
package com.renvonor.zeroenglish.bean;

import java.io.Serializable;

/**
 * 目录实体（学期、单元名，目录元素数组，点读文件路径，资源id）
 */
public class BookListBean implements Serializable {


    /**
     * 当前目录元素文件在目录二维数组中的行位置（单元位置）
     **/
    private int unitIndex;
    /**
     * 上下册增加值
     */
    private int termAddValue;
    /**
     * 当前点读文件在目录二位数组中的列位置。
     **/
    private int termIndex;
    /**
     * 点读文件中的拼音点读文件名称（单元名称）
     **/
    private String unitName;
    /**
     * 单元点读文件名称数组
     **/
    private String[] storePathArray;
    /**
     * 单元目录名称
     **/
    private String[] topMenuArray;
    /**
     * 资源id
     */
    private int[] rawIdArray;

    /**
     * 获取单元目录中的点读文件位置。
     *
     * @return int 当前点读文件在目录二位数组中的列位置。
     **/
    public int getTermIndex() {
        return this.termIndex;
    }

    /**
     * 设置单元目录中的点读文件位置。
     *
     * @param termIndex 当前点读文件在目录二位数组中的列位置。
     */
    public void setTermIndex(int termIndex) {
        this.termIndex = termIndex;
    }

    /**
     * Row of this unit in the catalog array, paired with termIndex for the column.
     */
    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    /**
     * Stored and returned exactly as set; this class does no arithmetic with it.
     */
    public int getTermAddValue() {
        return termAddValue;
    }

    public void setTermAddValue(int termAddValue) {
        this.termAddValue = termAddValue;
    }

    /**
     * 获取单元名称。
     *
     * @return 点读文件中的拼音点读文件名称。
     **/

    public String getUnitName() {
        return unitName;
    }

    /**
     * 设置单元名称。
     *
     * @param unitName 点读文件中的拼音点读文件名称。
     **/

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * 获取单元目录中的目录元素文件名称。
     *
     * @return 目录元素文件名称，对应目录中的图片和点读文件名。
     **/

    public String[] getStorePathArray() {
        // Returns the stored array itself, so changes made to it also change this bean.
        return storePathArray;
    }

    /**
     * 设置单元目录中的目录元素文件名称。
     *
     * @param storePathArray 目录元素文件名称，对应目录中的图片和点读文件名。
     **/

    public void setStorePathArray(String[] storePathArray) {
        // Keeps the caller's array reference without copying it.
        this.storePathArray = storePathArray;
    }

    /**
     * 获取单元目录内容名称。
     *
     * @return 单元目录名称数组。主菜单的名称数组。
     **/

    public String[] getTopMenuArray() {
        return topMenuArray;
    }

    /**
     * 设置单元目录内容名称。
     *
     * @param topMenuArray 单元目录名称数组。主菜单的名称数组。
     **/

    public void setTopMenuArray(String[] topMenuArray) {
        this.topMenuArray = topMenuArray;
    }

    /**
     * Resource ids for the unit, kept as given; nothing here checks that their length matches the
     * other arrays.
     */
    public int[] getRawIdArray() {
        return rawIdArray;
    }

    public void setRawIdArray(int[] rawIdArray) {
        this.rawIdArray = rawIdArray;
    }

}
