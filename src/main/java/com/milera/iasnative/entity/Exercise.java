/*
 * Template data for one exercise: its id, type, number, item count and list of items.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 大题
 */
public class Exercise {
    public int id;
    public int type;
    public String num;
    public int itemCount;
    /** 小题 */
    public List<Item> item = new ArrayList<>();
}
