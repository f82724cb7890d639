/*
 * Per-bubble measurement record: the filled-pixel area ChoiceResult compares with its thresholds,
 * the detected Rect and expected center, and flags and pixel statistics set after construction.
 */
package com.milera.iasnative.entity;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class Option {
    public Option(int area, Rect rect, Point center){
        this.area = area;
        this.rect = rect;
        this.center = center;
    }
    public int area;
    public Rect rect;
    public Point center;

    public int[][] originalPix = null; //原始像素
    /**
     * Starts false; ChoiceResult uses it as the last-resort selection.
     */
    public boolean isReflect = false;
    public boolean isFill = false;

    public int pixMean = 0;
    public int leftBlackMin=0; //左边部分最小像素值
    public int rightBlackMin=0; //右边部分最小像素值
    public int centerArea;
    public int bigCenterArea;
    public int darkArea;
    public int lightArea;

}
