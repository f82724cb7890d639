/*
 * Extends Topic with the fill-in boxes for choosing an elective question, plus a width and a
 * height.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Rect;

/**
 * 选做题
 */
public class OptionTopic extends Topic {
    /** 选做题号的填涂框 */
    public List<Rect> optionRects = new ArrayList<>();
    public int optionWidth;
    public int optionHeight;
}
