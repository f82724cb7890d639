package com.milera.iasnative.entity;

import org.opencv.core.Rect;

/**
 * 分数框
 */
public class Mark {
    /** 分数区域 */
    public Rect rect;
    /** 单个数字框宽 */
    public int width;
    /** 单个数字框高 */
    public int height;
    /** 数字框个数 */
    public int total;
}
