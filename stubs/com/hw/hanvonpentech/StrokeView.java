/*
 * Stand-in for the pen SDK's drawing view (com.hw.hanvonpentech.StrokeView, not served): touch
 * strokes are drawn on a transparent layer shown over a background colour; the eraser clears the
 * layer under its strokes.
 */
package com.hw.hanvonpentech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StrokeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap layer;
    private Canvas canvas;
    private int background = Color.WHITE;
    private float lastX;
    private float lastY;

    public StrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setCanvasBackground(int color) {
        background = color;
        invalidate();
    }

    public void setPenSize(int size) {
        paint.setStrokeWidth(size);
    }

    public void setEraser(boolean eraser) {
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public void clear() {
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /** A copy of the strokes, on the background colour if withBackground. */
    public Bitmap copyBitmap(boolean withBackground) {
        Bitmap copy = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(copy);
        if (withBackground) {
            c.drawColor(background);
        }
        if (layer != null) {
            c.drawBitmap(layer, 0, 0, null);
        }
        return copy;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(layer);
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawColor(background);
        if (layer != null) {
            c.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canvas == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
