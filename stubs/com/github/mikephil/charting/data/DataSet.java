/*
 * Stand-in for MPAndroidChart 2.x (base data set). No registry here serves MPAndroidChart, so
 * this just holds the entries, label and the settings the app makes. Value drawing starts
 * enabled, as the app's adapter relies on.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    public final String label;
    public boolean drawValues = true;
    /**
     * One colour only; MPAndroidChart keeps a list, which setColor replaces.
     */
    public int color = Color.rgb(140, 234, 255);
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    protected DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<>() : yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }
}
