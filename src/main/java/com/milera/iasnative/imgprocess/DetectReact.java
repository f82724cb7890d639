package com.milera.iasnative.imgprocess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 查找分数区域中印好的数字格子
 */
public class DetectReact {

    /**
     * Returns the printed digit boxes of a score area, left to right, in the crop's coordinates.
     * A box is an outline whose size is within 30% of boxSize; of nested outlines (the two edges of
     * a printed line) the outer one is kept. DistillNumber completes or drops the list when it
     * does not hold total boxes.
     */
    public List<Rect> detect(Mat src, Size boxSize, int total, int position) {
        Mat bin = new Mat();
        ImgProcess.adaptiveThreshold(src, bin, 35, 10);
        Core.bitwise_not(bin, bin);
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(bin, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        List<Rect> rects = new ArrayList<>();
        for (MatOfPoint contour : contours) {
            Rect r = Imgproc.boundingRect(contour);
            if (Math.abs(r.width - boxSize.width) <= boxSize.width * 0.3
                    && Math.abs(r.height - boxSize.height) <= boxSize.height * 0.3) {
                rects.add(r);
            }
        }
        Collections.sort(rects, new Comparator<Rect>() {
            @Override
            public int compare(Rect o1, Rect o2) {
                return o2.width * o2.height - o1.width * o1.height;
            }
        });
        List<Rect> boxes = new ArrayList<>();
        for (Rect r : rects) {
            boolean inner = false;
            for (Rect box : boxes) {
                if (box.contains(new Point(r.x + r.width / 2, r.y + r.height / 2))) {
                    inner = true;
                }
            }
            if (!inner) {
                boxes.add(r);
            }
        }
        Collections.sort(boxes, new Comparator<Rect>() {
            @Override
            public int compare(Rect o1, Rect o2) {
                return o1.x - o2.x;
            }
        });
        return boxes;
    }
}
