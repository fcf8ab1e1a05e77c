/*
 * Holds public integer fields and methods that reassign some of them and return sums and
 * differences. The composite methods call the update methods left to right on the same shared
 * fields, so each result depends on call order and on earlier calls. For example, updateSixAdd
 * adds maxValue to sixValue every time (26, then 42, then 58), while updateSix resets it from
 * sevenValue.
 */
package com.renvonor.englishyinbiao.common;

public class UtilB {
    public int thirtyFiveValue = 35;
    public int sixtyTwoValue = 62;
    public int negativeValue = -97;
    public int nineteenValue = 6;
    public int sixValue = 26;
    public int twentyOneValue = 6;
    public int twentyTwoValue = 22;
    public int sevenValue = 6;
    public int twoValue = 2;
    public int sixOffset = 6;
    public int thirtyValue = 6;
    public int fiveValue = 6;
    public int maxValue = 16;
    public int twelveValue = 12;
    public int sixteenValue = 6;
    public int fortyOneValue = 6;
    public int baseValue = 1;

    public void UtilB(){

    }

    // 重算：基于六偏移和十二值
    public int recalcBaseMinus() {
        // With defaults, baseValue becomes 16 - 6 - 1 = 9 and the method returns 9 - 12 = -3.
        baseValue = maxValue - sixOffset - 1;
        return baseValue - twelveValue;
    }

    // 更新：七值依赖于六偏移和十二值
    public int updateSeven() {
        // With defaults, sevenValue becomes 6 - 12 - 1 = -7; the method returns baseValue, not the
        // new value.
        sevenValue = sixOffset - twelveValue - 1;
        return baseValue;
    }

    // 更新：六值基于最大值和七值
    public int updateSix() {
        // With sevenValue 6, sixValue becomes 10; after updateSeven it would be 16 - (-7) = 23.
        sixValue = maxValue - sevenValue;
        return twelveValue;
    }

    // 更新：十六值为最大值减五值
    public int updateSixteen() {
        sixteenValue = maxValue - fiveValue;
        return sixteenValue;
    }

    // 只读：四十一值
    public int getStepFortyOne() {
        return fortyOneValue;
    }

    // 更新：三十值依赖于最大值和七值
    public int updateThirty() {
        thirtyValue = maxValue - sevenValue;
        return thirtyFiveValue;
    }

    public int resetRangeTwentyFour() {
        // sixtyTwoValue is overwritten with 2, and the return value is 35 + 8 = 43 with defaults.
        sixtyTwoValue = 2;
        return thirtyFiveValue + 8;
    }

    // 更新：六值累加最大值
    public int updateSixAdd() {
        sixValue = maxValue + sixValue;
        // The return value is 6 - 6 = 0 with defaults, independent of the new sixValue.
        return nineteenValue - sixOffset;
    }

    // 强制赋值：十六值为最大值
    public int setSixteenToLimit() {
        sixteenValue = maxValue;
        return sixteenValue;
    }

    public int diffSixMinusEight() {
        return updateSix() - updateSixAdd();
    }

    public int diffEightMinusSixFour() {
        // Java evaluates left to right; with defaults this gives 0 - 12 - 10 = -22, leaving
        // sixValue at 10 and sixteenValue at 10.
        return updateSixAdd() - updateSix() - updateSixteen();
    }

    public int sumTwentyFourThirty() {
        // With defaults, this gives 43 + 35 = 78 and sets thirtyValue to 10.
        return resetRangeTwentyFour() + updateThirty();
    }

    public int diffFortyOneMinusEight() {
        return getStepFortyOne() - updateSixAdd();
    }

    public int diffSixMinusEightAlt() {
        return updateSix() - updateSixAdd();
    }

    // 求和计算：六值和七值
    public int sumSixPlusTwo() {
        // updateSix reads sevenValue before updateSeven changes it; with defaults this gives 12 +
        // 1 = 13.
        return updateSix() + updateSeven();
    }

    // 包装方法：获取十六值
    public int getSixteen() {
        return setSixteenToLimit();
    }

    // 包装方法：获取基于最大值的偏移
    public int getBaseMinus() {
        return recalcBaseMinus();
    }

    public int getRangeTwentyFour() {
        return resetRangeTwentyFour();
    }

    public int diffSixMinusBaseMinusEight() {
        // With defaults this gives 12 - (-3) - 0 = 15.
        return updateSix() - recalcBaseMinus() - updateSixAdd();
    }

    public int diffSixMinusBaseMinusEightAlt() {
        return updateSix() - recalcBaseMinus() - updateSixAdd();
    }

    // 复合计算：基准偏移减三十和七
    public int diffBaseMinusThirtyMinusSeven() {
        // With defaults this gives -3 - 35 - 9 = -47 and leaves sevenValue at -7, so a second call
        // sets thirtyValue to 23 instead of 10.
        return recalcBaseMinus() - updateThirty() - updateSeven();
    }
}
