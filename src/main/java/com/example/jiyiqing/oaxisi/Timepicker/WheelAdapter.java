package com.example.jiyiqing.oaxisi.Timepicker;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    /**
     * getItemsCount
     *
     * @return 返回Adapter拥有项目总数
     */
    int getItemsCount();

    /**
     * getItem
     *
     * @param index 想要返回Adapter项目的索引号
     * @return 返回Adapter已索引号的项目
     */
    String getItem(int index);

    /**
     * getMaximumLength.
     * <p>
     *
     * @return the maximum length of item text：项目名中最多所含字数。
     */
    int getMaximumLength();
}
