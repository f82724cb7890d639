package com.minobex.mydigitalpen;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Turns the pen's strokes into a path on the canvas. Pen coordinates span the page (an A4 sheet in
 * pen units) and are scaled to the canvas size.
 */
public class StreamingController {
    private static final float PAGE_WIDTH = 6300;
    private static final float PAGE_HEIGHT = 8910;

    public static float m_scaleX = 1;
    public static float m_scaleY = 1;

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private boolean mStrokeStarted;
    private String mPageAddress;

    public StreamingController(int width, int height) {
        m_scaleX = width / PAGE_WIDTH;
        m_scaleY = height / PAGE_HEIGHT;
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public static float getScaleX() {
        return m_scaleX;
    }

    public static float getScaleY() {
        return m_scaleY;
    }

    /** A new stroke: the path holds only the stroke being written. */
    public void penDown() {
        mPath.reset();
        mStrokeStarted = false;
    }

    public void addCoordinate(int x, int y, int force, String pageAddress) {
        float px = x * m_scaleX;
        float py = y * m_scaleY;
        // A stroke that moves onto another page does not join the points of the last page.
        if (!mStrokeStarted || !pageAddress.equals(mPageAddress)) {
            mPath.moveTo(px, py);
            mStrokeStarted = true;
        } else {
            mPath.lineTo(px, py);
        }
        mPageAddress = pageAddress;
    }

    public void penUp() {
        mStrokeStarted = false;
    }

    public Path getPath() {
        return mPath;
    }

    public Paint getPaint() {
        return mPaint;
    }
}
