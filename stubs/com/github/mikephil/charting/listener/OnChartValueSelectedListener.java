/*
 * Stand-in for MPAndroidChart 2.x (value-selection listener). No registry here serves
 * MPAndroidChart; the app only passes null for this type, so it needs no methods.
 */
package com.github.mikephil.charting.listener;

public interface OnChartValueSelectedListener {
}
