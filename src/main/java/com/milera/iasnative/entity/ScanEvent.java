/*
 * Event the page's script sends to the scan screen; ScanActivity displays its msg and its count of
 * scanned sheets.
 */
package com.milera.iasnative.entity;

/**
 * js 发给扫描界面的事件
 */
public class ScanEvent {
    public int type;
    /** 已扫描张数 */
    public int count;
    /** 提示信息 */
    public String msg;
    public long time;

    public ScanEvent(int type, int count, String msg, long time) {
        this.type = type;
        this.count = count;
        this.msg = msg;
        this.time = time;
    }
}
