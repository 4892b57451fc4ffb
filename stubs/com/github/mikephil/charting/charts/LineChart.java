/*
 * Stand-in for MPAndroidChart 2.x's LineChart. No registry here serves MPAndroidChart, so this
 * ViewGroup keeps the settings the app makes and draws its LineData as a plain polyline per data
 * set (in the set's color and line width), with the x labels underneath when the x axis is
 * enabled and draws labels. No touch, zoom, legend, y axis or value labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends ViewGroup {
    private LineData data;
    /**
     * Stored but never drawn here; MPAndroidChart draws the description text in the chart's
     * lower-right corner unless it is empty.
     */
    public String description = "Description";
    public String noDataTextDescription;
    public boolean drawBorders;
    public boolean touchEnabled = true;
    public float dragDecelerationFrictionCoef = 0.9f;
    public boolean dragEnabled = true;
    public boolean scaleEnabled = true;
    /**
     * Stored only; onDraw paints no grid background, though MPAndroidChart fills one behind the
     * chart when this is true.
     */
    public boolean drawGridBackground = true;
    public boolean highlightPerDragEnabled = true;
    public boolean doubleTapToZoomEnabled = true;
    public boolean pinchZoom;
    public OnChartValueSelectedListener onChartValueSelectedListener;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
        setUp();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        labelPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.onChartValueSelectedListener = listener;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null data or an empty list of data sets draws nothing here, whereas MPAndroidChart draws
        // its no-data text (and any no-data description) when no data is set.
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        List<String> xVals = data.getXVals();

        // Point count across the width, and the value range across the height.
        int count = xVals.size();
        float min = 0f;
        float max = 0f;
        boolean anyEntry = false;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
                if (!anyEntry) {
                    min = Math.min(0f, e.getVal());
                    max = e.getVal();
                    anyEntry = true;
                } else {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (max <= min) {
            max = min + 1f;
        }

        boolean showLabels = xAxis.enabled && xAxis.drawLabels && !xVals.isEmpty();
        labelPaint.setTextSize(xAxis.textSize * density);
        labelPaint.setColor(xAxis.textColor);
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float labelHeight = showLabels ? (fm.descent - fm.ascent) + 4f * density : 0f;

        float inset = 4f * density;
        float left = getPaddingLeft() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float top = getPaddingTop() + inset;
        float bottom = getHeight() - getPaddingBottom() - labelHeight - inset;
        if (right <= left || bottom <= top) {
            return;
        }
        float stepX = count > 1 ? (right - left) / (count - 1) : 0f;
        float centerX = (left + right) / 2f;

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            linePaint.setColor(set.color);
            linePaint.setStrokeWidth(set.lineWidth * density);
            path.reset();
            boolean first = true;
            // Only a polyline is drawn. LineDataSet's circle and fill settings go unused here,
            // while MPAndroidChart draws a circle at each entry by default and fills under the
            // line when filling is on.
            for (Entry e : entries) {
                float x = count > 1 ? left + e.getXIndex() * stepX : centerX;
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
        }

        if (showLabels) {
            float baseline = bottom + inset + 2f * density - fm.ascent;
            int last = xVals.size() - 1;
            for (int i = 0; i <= last; i++) {
                String label = xVals.get(i);
                if (label == null) {
                    continue;
                }
                float x = count > 1 ? left + i * stepX : centerX;
                if (xAxis.avoidFirstLastClipping && last > 0 && i == 0) {
                    labelPaint.setTextAlign(Paint.Align.LEFT);
                } else if (xAxis.avoidFirstLastClipping && last > 0 && i == last) {
                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                }
                canvas.drawText(label, x, baseline, labelPaint);
            }
        }
    }
}
