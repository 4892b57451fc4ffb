/*
 * Stand-in for MPAndroidChart 2.x (x axis settings). No registry here serves MPAndroidChart, so
 * this only keeps what the app sets on it; the stand-in LineChart reads enabled, drawLabels,
 * textSize, textColor and avoidFirstLastClipping when drawing the x labels.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    public boolean enabled = true;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public boolean avoidFirstLastClipping;
    /** Label text size in dp. */
    public float textSize = 10f;
    public int textColor = Color.BLACK;
    public int axisLineColor = Color.GRAY;
    /**
     * Ignored here, so every x label is drawn; MPAndroidChart skips labels to keep this spacing.
     */
    public int spaceBetweenLabels = 4;
    public XAxisPosition position = XAxisPosition.BOTTOM;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
        this.spaceBetweenLabels = spaceBetweenLabels;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
