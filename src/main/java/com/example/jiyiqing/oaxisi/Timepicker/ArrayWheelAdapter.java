package com.example.jiyiqing.oaxisi.Timepicker;

/**
 * Wheel adapter backed by an array. Each item is shown by its toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    // 所有项目
    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as empty, so getItem returns null for every index and
        // getMaximumLength returns 0.
        return items == null ? 0 : items.length;
    }

    /**
     * Returns the item's text, or null when index is out of range.
     */
    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Elements in range must be non-null, since toString is called on them directly.
            return items[index].toString();
        }
        return null;
    }

    /**
     * Length of the longest item text.
     */
    @Override
    public int getMaximumLength() {
        // Starting at 0 means an empty adapter gives 0, which WheelView's onMeasure turns into a
        // width of padding only.
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String text = getItem(i);
            if (text != null && text.length() > max) {
                max = text.length();
            }
        }
        return max;
    }
}
