/*
 * Stand-in for OpenCV's Android loader (OpenCV's Android SDK, not served for this host): loads the
 * desktop library that the build puts on java.library.path.
 */
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java");
            return true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }
}
