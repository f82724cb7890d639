/*
 * Builds random strings of lowercase letters and digits for file names, all from one shared
 * Random.
 */
package com.milera.iasnative.utils;

import java.util.Random;

public class StringUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    /**
     * 随机字符串(小写字母和数字)，用于文件名
     * @param length 长度
     */
    public static String getRandomStr(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is one of the 36 in CHARS, so 4 characters give 36^4 = 1,679,616
            // possible strings.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
