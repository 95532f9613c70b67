/*
 * Turns a standard SeekBar on its side. The measure and size callbacks hand the superclass swapped
 * width and height, and onDraw rotates and shifts the canvas so the horizontal drawing fills the
 * vertical view. Touches set the progress from the y position, with the bottom as 0.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged vertically, bottom = 0.
 */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With the sizes swapped, the superclass lays out its track as a horizontal bar whose
        // length is the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its result is swapped back for the real
        // view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation the drawing would lie above the view; shifting by -height
        // brings it back into bounds.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // y 0 at the top gives max, and y equal to the height gives 0. With max 100 and height
            // 400, y 100 gives 100 - 25 = 75. Drags beyond the ends give values outside 0..max,
            // which setProgress clamps.
            setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
        }
        // Returns true for every action while enabled, so the bar keeps the whole gesture.
        return true;
    }

    /** Sets the progress and moves the thumb to it. */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Running onSizeChanged again with the current size makes the superclass reposition the
        // thumb for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
