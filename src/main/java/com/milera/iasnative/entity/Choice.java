package com.milera.iasnative.entity;

import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * 选择题
 */
public class Choice extends Topic {
    /** 选择题选项个数 */
    public int optionCount = 16;
    /** 方块组个数 */
    public int itemCount = 4;
    /** 方块选项间隔 */
    public int blockPieceOptionSpace = 22;
    /** 总的选项个数 */
    public int total = 22;
    /** 方块所在区域 */
    public Rect blockPiecesRect = new Rect(new Point(30, 300), new Point(780, 330));

    /** 坐标信息 */
    public Rect rect = null;
    /** 选项垂直间隔 */
    public int optionVSpace = 10;
    /** 选项水平间隔 */
    public int optionHSpace = 10;
    /** 选项分布顺序 */
    public int orderType = 0;

    /** 一组选项个数 */
    public int groupItemCount = 5;
    /** 组间纵向间隔 */
    public int groupVSpace = 20;
}
