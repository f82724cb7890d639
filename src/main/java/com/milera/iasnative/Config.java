/*
 * Holds shared static settings: platform codes, the current platform, a temp image folder, an
 * upload address and two thresholds. The save path is computed once, when the class is
 * initialized, and its folder is created if it is absent.
 */
package com.milera.iasnative;

import android.os.Environment;

import java.io.File;

/**
 * 配置
 */
public class Config {

    /** 安卓平台 (android) */
    public static final int ANDROID_PLATFORM = 1;
    /** JAVA平台 (j2se) */
    public static final int JAVA_PLATFORM = 2;
    /** 服务器平台 (server) */
    public static final int SERVER_PLATFORM = 3;
    public static final int NO = 101351;

    /** 当前平台 */
    public static int platform = ANDROID_PLATFORM;
    /** 图片临时保存路径 */
    public static String save_path = getSavePath();

    /** 上传数据服务器地址 */
    public static String NUM_UPLOAD_HOST = "http://upload.example/server.php";
    /** 设置模糊度 */
    public static int minBlurry = 15;

    public static boolean isJar = true;

    public static int pixel = 10000000;

    private static String getSavePath() {
        // Appends ias/temp/ to the external storage root, with a trailing slash so that file names
        // can be added directly.
        String save_path  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ias/temp/";

        File file = new File(save_path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return save_path;
    }

}
