/*
 * Holds a total and an order for one subjective answer area.
 */
package com.milera.iasnative.entity;

/**
 * 主观题小题的作答信息
 */
public class SubjectItem {
    public int total;
    public int order;
}
