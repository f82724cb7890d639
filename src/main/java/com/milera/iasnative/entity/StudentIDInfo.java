package com.milera.iasnative.entity;

/**
 * 学号
 */
public class StudentIDInfo {
}
