/*
 * A custom view that draws the index labels in equal-height slots and maps a touch's Y position to
 * a slot. onTouchEvent sets the highlighted index in choose, and onDraw reads it. Lifting the
 * finger or a cancel clears the highlight, and the optional listener receives the label text.
 */
package com.example.jiyiqing.oaxisi.staticpackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index bar showing A..Z and "#" top to bottom. Touching or dragging over it reports the
 * letter under the finger, once per change.
 */
public class SideletterBar extends View {

    /**
     * 27 labels. The slot height and touch mapping come from LETTERS.length, so changing the array
     * resizes the slots.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    // 字母颜色，按下的字母高亮
    private static final int NORMAL_COLOR = 0xFF666666;
    private static final int CHOSEN_COLOR = 0xFF3399FF;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 当前按下的字母，-1表示没有
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideletterBar(Context context) {
        super(context);
    }

    public SideletterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideletterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // A 540 px tall view gives 20 px per slot.
        float singleHeight = getHeight() / (float) LETTERS.length;
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is 70% of the smaller of slot height and view width, so a label fits both ways.
        paint.setTextSize(Math.min(singleHeight, width) * 0.7f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this offset moves the baseline down from the
        // slot center until the glyph is vertically centered.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? CHOSEN_COLOR : NORMAL_COLOR);
            paint.setFakeBoldText(i == choose);
            canvas.drawText(LETTERS[i], width / 2f, singleHeight * i + singleHeight / 2f + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Clears the highlight without calling the listener.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            return true;
        }
        // Avoids dividing by zero before the view has been laid out.
        if (getHeight() <= 0) {
            return true;
        }
        // 手指所在的字母
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Out-of-range indexes are ignored. Comparing with choose makes the listener fire once per
        // change rather than on every move event.
        if (index >= 0 && index < LETTERS.length && index != choose) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Consuming every event keeps the move events of the gesture coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 触摸字母改变的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
