/*
 * Stand-in for MPAndroidChart 2.x (y axis settings). No registry here serves MPAndroidChart, so
 * this only keeps what the app sets on it; the stand-in LineChart draws no y axis.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /**
     * Only LEFT exists here; MPAndroidChart also has RIGHT.
     */
    public enum AxisDependency {
        LEFT
    }

    public boolean enabled = true;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;
    public boolean drawTopYLabelEntry = true;
    public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawTopYLabelEntry(boolean drawTopYLabelEntry) {
        this.drawTopYLabelEntry = drawTopYLabelEntry;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }
}
