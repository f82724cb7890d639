package com.minobex.mydigitalpen.bean;

/**
 * A row or column of a bitmap that holds a black pixel.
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
