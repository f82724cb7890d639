package com.ixriria.hanvonpen.activity.bean;

/**
 * A row or column index of the drawing that holds a non-white pixel (see ImageUtil.useGetPixels).
 */
public class PointBean {
    private int index;
    private boolean hadBlack;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHadBlack(boolean hadBlack) {
        this.hadBlack = hadBlack;
    }
}
