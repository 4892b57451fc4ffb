/*
 * Draws a vertical picker whose rows come from a WheelAdapter and changes the selected row when
 * the user drags. onMeasure sizes the view from the adapter's longest text and five rows. onDraw
 * lays rows around the current index with the same row height that onTouchEvent uses to turn drag
 * distance into steps. Every change of index goes through setCurrentItem, which ignores indexes
 * outside the adapter and notifies each registered listener with the old and new index before
 * redrawing.
 */
package com.example.jiyiqing.oaxisi.Timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple wheel picker. The current item is drawn in the middle and its neighbours above and below
 * in a fainter colour. A vertical drag turns the wheel one item per item height.
 */
public class WheelView extends View {

    /**
     * 文字大小(px)，在onDraw中读取，行高为它的两倍
     */
    public int TEXT_SIZE = 40;

    // 当前项与其它项的颜色
    private static final int CURRENT_COLOR = 0xFF333333;
    private static final int OTHER_COLOR = 0xFF999999;
    // wrap_content时显示的行数
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private Paint paint;
    // 上一次处理拖动时的y坐标
    private float lastY;

    /**
     * All three constructors call init, so the paint exists before the first layout or draw.
     */
    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Centered alignment makes the x passed to drawText the middle of the text, so rows center
        // on the view's midline.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Width depends on the adapter's longest text, so a new adapter needs a new layout as well as
     * a redraw.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the current item. Out-of-range indexes are ignored; a change notifies the listeners.
     */
    public void setCurrentItem(int index) {
        // Also rejects every index while no adapter is set, so currentItem stays 0 until one is
        // attached.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run in the order they were added, and a listener added twice is called
            // twice.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // With TEXT_SIZE 40 a row is 80 px. The floor of 1 keeps the divisions in onDraw and
        // onTouchEvent from dividing by zero when TEXT_SIZE is 0 or negative.
        return Math.max(TEXT_SIZE * 2, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Treats each character as TEXT_SIZE wide: a longest text of 4 characters at size 40 asks
        // for 160 px plus padding.
        int width = maxLength * TEXT_SIZE + getPaddingLeft() + getPaddingRight();
        // Five 80 px rows ask for 400 px plus padding; resolveSize then clamps both values to what
        // the parent allows.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        paint.setTextSize(TEXT_SIZE);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // 文字基线相对行中心的偏移
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this shift places the text's vertical middle
        // on the row center; for ascent -37 and descent 10 the baseline sits 13.5 px below center.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // One row more than fits on each side, so partly visible rows at the edges are drawn too.
        // A 400 px view with 80 px rows gives 400 / 80 / 2 + 1 = 3, drawing offsets -3 to 3.
        int range = getHeight() / itemHeight / 2 + 1;
        for (int i = -range; i <= range; i++) {
            String text = adapter.getItem(currentItem + i);
            // Offsets past either end of the list produce null here (ArrayWheelAdapter returns
            // null out of range) and leave that row empty.
            if (text == null) {
                continue;
            }
            if (i == 0) {
                paint.setColor(CURRENT_COLOR);
            } else {
                // 离中间越远越淡
                int alpha = Math.max(255 - Math.abs(i) * 70, 40);
                // Alpha is 185 at one row away, 115 at two, 45 at three, and stays at the floor of
                // 40 from four rows on.
                paint.setColor(Color.argb(alpha, Color.red(OTHER_COLOR), Color.green(OTHER_COLOR), Color.blue(OTHER_COLOR)));
            }
            canvas.drawText(text, centerX, centerY + i * itemHeight + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the gesture once the finger is down
                    // on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int itemHeight = getItemHeight();
                // 向上拖为正，切换到下一项
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    // Moves lastY by exactly the rows consumed and keeps the remainder (10 px in
                    // the 170 px case), so slow drags add up across move events.
                    lastY -= steps * itemHeight;
                    int direction = steps > 0 ? 1 : -1;
                    for (int i = 0; i < Math.abs(steps); i++) {
                        // Steps one row at a time through setCurrentItem, so listeners hear each
                        // intermediate index and steps past either end are ignored.
                        setCurrentItem(currentItem + direction);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
