/*
 * Stand-in for MPAndroidChart 2.x (chart legend). No registry here serves MPAndroidChart, so
 * this only keeps what the app sets on it; the stand-in LineChart draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
