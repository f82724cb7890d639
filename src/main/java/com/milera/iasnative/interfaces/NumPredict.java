/*
 * Predicts an integer from an image Mat through one method.
 */
package com.milera.iasnative.interfaces;

import org.opencv.core.Mat;

public interface NumPredict {
    int predict(Mat mat);
}
