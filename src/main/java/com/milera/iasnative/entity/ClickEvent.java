/*
 * Carries the name of a scan-screen button action, such as "finish", over EventBus.
 */
package com.milera.iasnative.entity;

/**
 * 扫描界面按钮点击事件
 */
public class ClickEvent {
    public String action;

    public ClickEvent(String action) {
        this.action = action;
    }
}
