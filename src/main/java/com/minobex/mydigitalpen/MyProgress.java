/*
 * Draws a white percentage label centred over a stock progress bar. The constructors create the
 * paint, setProgress rebuilds the label from the stored progress, and onDraw measures and paints
 * it after the bar itself. The label is set only through setProgress, so onDraw relies on it
 * having been called first.
 */
package com.minobex.mydigitalpen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgress extends ProgressBar {

    Paint mPaint;
    String text;


    public MyProgress(Context context) {
        super(context);
        initText();
    }

    public MyProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Text is refreshed from the value the superclass stored, clamped to 0..max, before the
        // redraw it schedules runs.
        super.setProgress(progress);
        setText();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // Text bounds are measured from the baseline origin, so top is negative; subtracting the
        // centre puts the glyphs' visual middle at the view's middle, e.g. height 40, bounds
        // -14..0, centreY -7, so y is 27.
        mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(this.text, x, y, this.mPaint);
    }

    private void initText() {
        this.mPaint = new Paint();
        this.mPaint.setColor(Color.WHITE);
    }

    private void setText() {
        setText(getProgress());
    }

    private void setText(int progress) {
        // Integer division truncates: progress 37 with max 200 gives 3700 / 200 = 18, shown as
        // "18%".
        int percent = (progress * 100) / getMax();
        this.text = String.valueOf(percent) + "%";
    }

}
