package com.milera.iasnative.android;

import java.io.File;

/**
 * 获取CPU核心数
 */
public class GetNumCores {

    /**
     * Counts the cpu0, cpu1, ... folders under /sys/devices/system/cpu; falls back to the cores the
     * runtime reports when the folder can't be read.
     */
    public int getNumCores() {
        File[] files = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        if (files == null || files.length == 0) {
            return Runtime.getRuntime().availableProcessors();
        }
        return files.length;
    }
}
