/*
 * Plain data holder for one recognized sheet item: id, type, number, option count defaulting to
 * four, grid position, bounding Rect, Mark, sub-rects and score.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Rect;

public class Item {
    public int id;
    public int type;
    public List<Integer> subjectives = new ArrayList<>();

    public int optionsnum = 4;
    public String num = "0";
    public List<Integer> optionsIDs = new ArrayList<>();
    /**
     * Unlike the other lists this starts null and must be assigned before use.
     */
    public List<SubjectItem> subjectivesInfo ;

    public int row;
    public int col;
    public Rect rect;
    public Mark mark;

    public List<Rect> rects = new ArrayList<>();
    public double score;
}
