/*
 * Platform image operations the recognizers call: loading scaled OpenCV Mats from a path or bytes,
 * converting them to pixel arrays, reading QR codes or barcodes, and saving with a quality
 * setting.
 */
package com.milera.iasnative.image;

import com.google.zxing.Result;

import java.io.File;

import org.opencv.core.Mat;

/**
 * 图像接口，由各平台实现
 */
public interface Image {
    Mat getScaledImage(String path, int width, int height);

    Mat getScaledImage(byte[] image, int width, int height);

    int[][] getImageMat(Mat src);

    int[] mat2Pixels(Mat src);

    Result scanQRCode(Mat src);

    Result scanBarcode(Mat src);

    boolean saveImage(Mat src, File file, int quality);
}
