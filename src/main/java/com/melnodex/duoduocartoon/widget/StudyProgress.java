/*
 * Draws a progress bar from 0 to 100. It has a rounded track, a narrower rounded base inside it, a
 * bar bitmap cropped to the progress fraction, and a square cursor bitmap that slides across the
 * full width. onMeasure fixes the aspect ratio, and onLayout derives every rectangle from the
 * measured size. onDraw only moves the bar's right edge and the cursor from progress, so it relies
 * on layout having run first.
 */
package com.melnodex.duoduocartoon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.duoduocartoon.R;

/**
 * 描述：进度
 */
public class StudyProgress extends View {
    private final String tag = StudyProgress.class.getSimpleName();
    private final int baseWidth = 260;
    private final int baseHeight = 60;

    private RectF trackRect;
    private int trackHeight;
    private Paint trackPaint;
    private RectF progressRect;
    private Paint progressPaint;
    private int barHeight;
    private Bitmap barBitmap;
    private Bitmap cursorBitmap;
    private Rect barSrcRect;
    private RectF barDstRect;
    private Rect cursorSrcRect;
    private RectF cursorDstRect;
    /**
     * Expected to be from 0 to 100. It is not clamped, so other values push the bar and cursor
     * past the track.
     */
    private int progress = 0;

    public StudyProgress(@NonNull Context context) {
        this(context, null);
    }

    public StudyProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudyProgress(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private int getViewWidth() {
        // 宽
        return getMeasuredWidth();
    }

    private int getViewHeight() {
        // 高
        return getMeasuredHeight();
    }

    private int getBgWidth() {
        // The track width is 260/300 of the view width, centred by getNormalL and getNormalR. A
        // 280×60 view gives 242, so the track runs from x=19 to x=261.
        return getMeasuredWidth() * 260 / 300;
    }

    private int getBarLeft() {
        // The bar is inset by 2/60 of the height on each side. At height 60 that is 2 px, so the
        // bar spans x=21 to x=259.
        return getNormalL() + getViewHeight() * 2 / 60;
    }

    private int getBarRight() {
        return getNormalR() - getViewHeight() * 2 / 60;
    }

    private int getNormalL() {
        return (getViewWidth() - getBgWidth()) / 2;
    }

    private int getNormalR() {
        return (getViewWidth() + getBgWidth()) / 2;
    }

    private void initViews() {
        trackRect = new RectF();
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#fda438"));
        trackPaint.setStyle(Paint.Style.FILL);

        progressRect = new RectF();
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#feca82"));
        progressPaint.setStyle(Paint.Style.FILL);

        barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_study_prog_bar);
        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_study_prog_cur);
        barSrcRect = new Rect();
        barDstRect = new RectF();
        cursorSrcRect = new Rect();
        cursorDstRect = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(trackRect, trackHeight / 2, trackHeight / 2, trackPaint);
        canvas.drawRoundRect(progressRect, barHeight / 2, barHeight / 2, progressPaint);
        // At progress 50 on the 280×60 example, the bar ends at (259−21)×50/100+21 = 140. The
        // source rectangle takes the left half of the bitmap, so the image is cropped, not
        // squeezed.
        barDstRect.right = (getBarRight() - getBarLeft()) * progress / 100 + getBarLeft();
        barSrcRect.right = barBitmap.getWidth() * progress / 100;
        canvas.drawBitmap(barBitmap, barSrcRect, barDstRect, trackPaint);
        // cursor
        cursorDstRect.left = (getViewWidth() - getViewHeight()) * progress / 100;
        // The cursor is a square as tall as the view. At progress 50 on 280×60 it spans x=110 to
        // x=170.
        cursorDstRect.right = cursorDstRect.left + getViewHeight();
        canvas.drawBitmap(cursorBitmap, cursorSrcRect, cursorDstRect, trackPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 背景.
        trackHeight = getViewHeight() * 15 / baseHeight;
        // 进度底色
        trackRect.set(getNormalL(), (getViewHeight() - trackHeight) / 2, getNormalR(), (getViewHeight() + trackHeight) / 2);
        // At height 60 the track is 15 px tall, from y=22 to y=37, and the bar is 10 px, from y=25
        // to y=35. Integer halves round down.
        barHeight = getViewHeight() * 10 / baseHeight;
        // 进度
        progressRect.set(getBarLeft(),
                (getViewHeight()- barHeight)/2,
                getBarRight(),
                (getViewHeight()+ barHeight)/2);
        // Reset to the full bar width here because onDraw overwrites the right edge on every draw.
        barDstRect.set(getBarLeft(),
                (getViewHeight()- barHeight)/2,
                getBarRight(),
                (getViewHeight()+ barHeight)/2);
        barSrcRect.set(0, 0, barBitmap.getWidth(), barBitmap.getHeight());
        cursorSrcRect.set(0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight());
        cursorDstRect.set(0, 0, getViewHeight(), getViewHeight());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Keeps width:height at 4.6666665 by shrinking whichever side is too large. 700×200
        // becomes 700×150, and 700×100 becomes 466×100.
        if ((width / 4.6666665F)  > height ) {
            width = (int) (height * 4.6666665F);
        } else {
            height = (int) (width / 4.6666665F);
        }
        setMeasuredDimension(width, height);
    }

    public void setProg(int prog) {
        progress = prog;
        // postInvalidate queues the redraw on the UI thread, so setProg can be called from any
        // thread.
        postInvalidate();
    }
}
