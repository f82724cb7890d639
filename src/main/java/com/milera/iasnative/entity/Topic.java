/*
 * Template for a subjective question, and base of choice and elective questions: its exercises,
 * score box and answer areas.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Rect;

/**
 * 主观题，也是选择题、选做题的基类
 */
public class Topic {
    public int type;
    /** 大题 */
    public List<Exercise> exercise = new ArrayList<>();
    /** 分数框 */
    public Mark mark;
    /** 作答区域 */
    public List<Rect> rects = new ArrayList<>();
}
