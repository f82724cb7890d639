/*
 * Turns the digits written in a score box on a scanned image into one normalised image per digit
 * slot. getScoreMat crops the box, gets slot rectangles from DetectReact, builds a red-ink mask
 * from HSV thresholds and matches red contours to the slots. A slot with a red match is read from
 * a blend of the red mask and the thresholded grey crop. Other slots go to secondRecognizer, which
 * reads the grey crop alone. getMat and setMat clean each slot, run shape checks that can swap in
 * a drawn template or give null, and return a 28x28 image. Shared static state: image (set by
 * getScoreMat, used for every pixel read) and two flags that setMat resets.
 */
package com.milera.iasnative.imgprocess;

import com.milera.iasnative.Config;
import com.milera.iasnative.entity.Mark;
import com.milera.iasnative.image.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DistillNumber {

    /**
     * Position value meaning "read every slot". It lies outside the slot indexes 0 to 2 used for
     * two- and three-box marks, so the slot-specific branches in changeNumRecognizer and
     * checkNumIsGood never match it.
     */
    private static int RECOGNIZE_ALL=5;
    /**
     * Pixel reader used by every getImageMat call in the class. getScoreMat sets it on each call,
     * so the public helpers (getMat, checkOne, cleanOtherPoint) need a getScoreMat call to have
     * happened first. Because it is static, concurrent reads would share one reader.
     */
    private static Image image;

    /**
     * When false, setMat skips cleanZero. cleanNumOutLongLine clears it after it finds and cuts a
     * straight stroke, and setMat sets it back to true just before returning its normalised image.
     */
    static boolean isCheckZero=true;
    /**
     * When false, setMat skips checkNineIsBig. cleanZero clears it after replacing the shape with
     * a drawn ring, and setMat sets it back to true at its end.
     */
    static boolean isContinueCheck=true;



    /**
     * 识别红笔颜色
     *
     * @param src
     * @param mark
     * @return
     */
    private static Mat recognizeRed(Mat src, Mark mark) {
        // Crops the same mark.rect that getScoreMat cuts as edge1, so the red mask shares
        // coordinates with the slot rectangles found on edge1.
        Mat edge2 = ImgProcess.cropBitmap(src, mark.rect);
        // Stretches the crop's values so its darkest becomes 0 and its brightest 255 before the
        // fixed HSV limits below are applied. The limits therefore act on a full-range image
        // whatever the scan's exposure.
        Core.normalize(edge2, edge2, 0, 255, Core.NORM_MINMAX,
                -1, new Mat());

        Mat defaultFilterSize = Imgproc.getStructuringElement(0, new Size(1, 1));
        Imgproc.erode(edge2, edge2, defaultFilterSize);
        Imgproc.dilate(edge2, edge2, defaultFilterSize);
        Mat print = new Mat(edge2.size(), edge2.type());
        // print starts as the HSV version of the crop and is then overwritten pixel by pixel. When
        // the loop ends, all three channels of every pixel hold either 0 (red ink) or 255
        // (anything else).
        Imgproc.cvtColor(edge2, print, Imgproc.COLOR_BGR2HSV);
        int rows = print.rows();
        int cols = print.cols();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Each pixel is read as a copy, recoloured and written back with put. clone[0] is
                // hue, clone[1] saturation and clone[2] value, in the order COLOR_BGR2HSV
                // produces.
                double[] clone = print.get(i, j).clone();
                double v = clone[0];
                //最下面5行置白
                if (i >= rows - 5) {
                    clone[0] = 255;
                    clone[1] = 255;
                    clone[2] = 255;
                    print.put(i, j, clone);
                    continue;
                }
                // A pixel becomes ink only when three tests all pass: hue is below 22 or between
                // 150 and 200, saturation is strictly between 95 and 240, and value is above 210.
                // For example H=10, S=150, V=230 becomes 0, while the same hue and saturation with
                // V=200 becomes white.
                if ((v >= 0
                        && v < 22) || (v > 150
                        && v < 200)) {
                    if (clone[1] > 95
                            && clone[1] < 240) {
                        if (clone[2] > 210) {
                            clone[0] = 0;
                            clone[1] = 0;
                            clone[2] = 0;
                            print.put(i, j, clone);
                        } else {
                            clone[0] = 255;
                            clone[1] = 255;
                            clone[2] = 255;
                            print.put(i, j, clone);
                        }
                    } else {
                        clone[0] = 255;
                        clone[1] = 255;
                        clone[2] = 255;
                        print.put(i, j, clone);
                    }
                } else {
                    //白色区域
                    clone[0] = 255;
                    clone[1] = 255;
                    clone[2] = 255;
                    print.put(i, j, clone);
                }
            }
        }
        // The finished mask is blurred before it is returned. getScoreMat converts its copy to
        // greyscale before finding contours, and each per-slot crop is thresholded again.
        ImgProcess.blur(print,1);
        return print;
    }

    /**
     * 过滤宽度过大的矩形
     *
     * @param contours
     * @return
     */
    private static List<Rect> getContoursRect(List<MatOfPoint> contours, int rightX) {
        List<Rect> list = new ArrayList<>();
        // Sorts the caller's contour list itself by the x of each bounding box, so the rectangles
        // come out left to right. secondRecognizer's containment merge and filterRect's neighbour
        // merge both depend on this order.
        Collections.sort(contours, new Comparator<MatOfPoint>() {
            @Override
            public int compare(MatOfPoint o1, MatOfPoint o2) {
                return Imgproc.boundingRect(o1).x - Imgproc.boundingRect(o2).x;
            }
        });
        for (int i = 0; i < contours.size(); i++) {
            Rect contoursRect = Imgproc.boundingRect(contours.get(i));
            // rightX acts as a maximum width. getScoreMat passes 50 and secondRecognizer 53, so a
            // contour 60 px wide is dropped while one exactly 50 px wide is still kept by
            // getScoreMat.
            if (contoursRect.width <= rightX) {
                list.add(contoursRect);
            }
        }
        return list;
    }

    /**
     * 获取分数中各位数字的图像
     *
     * @param src
     * @param mark
     * @return
     */
    public static List<Mat> getScoreMat(Mat src, Mark mark, Image images, int position) {
        // Stores the pixel reader in the static field that every later scan uses. This has to
        // happen before any other step of the method.
        image = images;
        int boxHeight = mark.height;
        int boxWidth = mark.width;
        Mat edge1 = ImgProcess.cropBitmap(src, mark.rect);//裁切出j图像
        // An untouched copy of the crop, since edge1 itself only goes to DetectReact as a clone.
        // edge1Copy later supplies the grey image for every slot and for secondRecognizer.
        Mat edge1Copy = edge1.clone();
        // DetectReact.detect gets its own clone plus the expected box size and count, and returns
        // rectangles in the crop's coordinates. position is passed to it unchanged.
        List<Rect> markRect = new DetectReact().detect(edge1.clone(), new Size(boxWidth, boxHeight), mark.total,position);

        // checkMarkRect returns the list as it is when it already holds mark.total boxes, and
        // rebuilds it from one or two found boxes. Otherwise it yields an empty list, which later
        // turns the red path off.
        markRect = checkMarkRect(markRect,mark);
        //获取位图对象
        Mat print = recognizeRed(src, mark);
        // cleanMat returns a greyscale copy with a band along all four edges set to white. print
        // itself stays three-channel for the per-slot crops further down.
        Mat cleanPrint = cleanMat(print.clone());
        // Erode then dilate with an 8x8 element. Since ink is 0, erosion spreads the dark strokes
        // and dilation shrinks them back, which closes gaps of up to about 8 px so one handwritten
        // digit tends to form a single blob.
        Mat element2 = Imgproc.getStructuringElement(0, new Size(8, 8));
        Imgproc.erode(cleanPrint, cleanPrint, element2);
        Imgproc.dilate(cleanPrint, cleanPrint, element2);
        List<MatOfPoint> matOfPointList = new ArrayList();
        Mat allContoursHierarchy = new Mat();
        if (cleanPrint.channels() != 1) {
            Imgproc.cvtColor(cleanPrint, cleanPrint, Imgproc.COLOR_BGR2GRAY);
        }
        Mat copy = cleanPrint.clone();


//        缩小范围
        List<MatOfPoint> matOfPoints = getMatOfPoint(matOfPointList, copy, allContoursHierarchy, 7, (int) (boxWidth*boxHeight*0.45));

        // getMatOfPoint above keeps contours with an area from 7 up to 45% of one box, e.g. up to
        // 540 for a 30x40 box. When none survive, redRectList stays null and the method falls back
        // to secondRecognizer for all slots.
        List<Rect> redRectList = null;
        if(matOfPoints.size()>0){
            // Drops red rectangles wider than 50 px. filterRect then keeps those whose centre lies
            // in or overlaps a box, and merges pieces that fall in the same box.
            redRectList = getContoursRect(matOfPoints, 50);
            redRectList = filterRect(redRectList, markRect, mark);
        }

        // Thresholds edge1Copy in place with parameters 35 and 10. Every later crop of it,
        // including what secondRecognizer receives, is therefore already thresholded.
        ImgProcess.adaptiveThreshold(edge1Copy,edge1Copy,35,10);
        // The red path needs both red rectangles and slot boxes. markRect holds either exactly
        // mark.total boxes or none at this point, because checkMarkRect returns nothing in
        // between.
        if(redRectList!=null&&markRect.size() != 0){
            // checkNumBit lines the red rectangles up with the slots, using null for a slot
            // without red ink. It can also return an empty list when a lone rectangle fits no box;
            // the else branch below handles that case.
            List<Rect> markList = checkNumBit(redRectList,mark.total,markRect);
            if(markList.size()>0){
                List<Mat> list = new ArrayList<>();
                // markList never has more entries than markRect, which holds mark.total boxes
                // here, so markRect.get(i) is always in range.
                for (int i = 0; i < markList.size(); i++) {
                    Rect r = markList.get(i);
                    if(r!=null){
                        // r2 keeps the box as DetectReact or checkMarkRect gave it. r2n is the
                        // list's own Rect, so the growth below stays in markRect.
                        Rect r2 = markRect.get(i).clone();
                        Rect r2n = markRect.get(i);
                        // Grows the box by 6 px at the top and bottom so strokes crossing its edge
                        // are kept. For example y 20 and height 40 become y 14 and height 52.
                        r2n.y=r2n.y-6;
                        r2n.height=r2n.height+12;
                        // The red mask and the grey crop are both cut with the grown box, so e1
                        // and e2 have the same size for the blend below.
                        Mat e1 = ImgProcess.cropBitmap(print, r2n);

                        // cleanRedMat returns a greyscale copy with a band along its edges set to
                        // white, removing red pixels that lie near the box border.
                        e1 = cleanRedMat(e1);

                        ImgProcess.adaptiveThreshold(e1,e1,35,30);

                        Mat e2 = ImgProcess.cropBitmap(edge1Copy, r2n);

                        // cleanLine removes long horizontal and vertical runs and stray specks
                        // from the grey crop, so the blend mostly receives handwriting.
                        e2 = cleanLine(e2);

                        ImgProcess.adaptiveThreshold(e2,e2,35,30);

                        Mat add = new Mat(e1.size(), e1.type());
                        // Averages the two thresholded crops. Where both are ink the result is 0,
                        // where both are white it is 255, and where only one has ink it is about
                        // 128, which the next threshold settles from the neighbourhood.
                        Core.addWeighted(e1, 0.5, e2, 0.5, 0.0, add);

                        ImgProcess.adaptiveThreshold(add,add,35,20);
                        // Passes slot index i as position, so changeNumRecognizer and
                        // checkNumIsGood can apply their slot rules. A null from getMat is stored
                        // as this slot's entry.
                        Mat mat = getMat(r2n, add, i, markList,r2);
                        list.add(mat);
                    }else{
                        // secondRecognizer blurs and thresholds its image in place, so it gets a
                        // copy of edge1Copy and later slots see the crop as thresholded above.
                        // That method also resizes the boxes in markRect in place.
                        List<Mat> mats = secondRecognizer(edge1Copy.clone(), markRect, i, mark);
                        // With a single slot index, secondRecognizer returns either null or a
                        // one-element list. Both a null list and a null element leave this slot as
                        // null.
                        if(mats!=null){
                            list.add(mats.get(0));
                        }else{
                            list.add(null);
                        }
                    }
                }
                return list;
            }else{
                // Used when no red rectangle could be placed in any slot; position RECOGNIZE_ALL
                // reads every box.
                return secondRecognizer(edge1Copy, markRect, RECOGNIZE_ALL, mark);
            }
        }else{
            return secondRecognizer(edge1Copy, markRect, RECOGNIZE_ALL, mark);
        }
    }

    /**
     * Searches a narrow window centred in mat for the points scanColorZone reports for value 0. It
     * widens the window on later attempts and returns the first attempt that finds more than 10
     * points, or null when none does.
     */
    private static List<Point> scanRedPoint(Rect rect, Mat mat) {
        // The window is a quarter of rect's width and three times its height, centred on mat. For
        // a 20x16 rect in a 60x52 mat it is 5x48 starting near (27, 2).
        double width = rect.width * 0.25;
        double height = rect.height * 3;
        Size size = new Size(width, height);
        Point point = new Point(mat.width() / 2 - width / 2d, mat.height() / 2 - height / 2d);
        Rect rect1 = new Rect(point, size);
        // Pixel values are taken from a clone, so the scans do not see later changes made to mat.
        int[][] imageMat = image.getImageMat(mat.clone());
        List<Point> points = ImgProcess.scanColorZone(imageMat, 0, rect1, rect.width + 2, rect.height + 2, 6);
        if(points.size()>10){
            return points;
        }
        List<Point> points2 = ImgProcess.scanColorZone(imageMat, 0, rect1, rect.width + 2, rect.height + 2, 6);
        if(points2.size()>10){
            return points2;
        }
        // The third and fourth attempts each grow the window by 6 px in both directions. Moving
        // its corner 3 px up and left keeps it centred.
        rect1.width+=6;
        rect1.height+=6;
        rect1.x-=3;
        rect1.y-=3;
        List<Point> points3 = ImgProcess.scanColorZone(imageMat, 0, rect1, rect.width + 2, rect.height + 2, 8);
        if(points3.size()>10){
            return points3;
        }
        rect1.width+=6;
        rect1.height+=6;
        rect1.x-=3;
        rect1.y-=3;
        List<Point> points4 = ImgProcess.scanColorZone(imageMat, 0, rect1, rect.width + 2, rect.height + 2, 6);
        if(points4.size()>10){
            return points4;
        }
        return null;
    }

    /**
     * Returns a cleaned copy of one slot crop and leaves e2 unchanged. secondRecognizer makes its
     * crops 52 rows tall, and the fixed row limits below (rows 44 to 49 for the bottom band) are
     * laid out for that height.
     */
    private static Mat cleanLine(Mat e2) {
        // 首先清除上下左右干扰线:
        // 寻找同一行(列)上黑色点数超过图片宽度(高度)一定比例的线
        Mat e2copy = e2.clone();
        int rows = e2.rows();
        int cols = e2.cols();
        int i = 0;
        // imageMat and points describe the ink before any erasure. They are not refreshed during
        // the two line passes, so every continuation test sees the original strokes even after
        // pixels have been whitened.
        int[][] imageMat = image.getImageMat(e2copy);
        List<Point> points = ImgProcess.scanColorZone(imageMat, 0, new Rect(0, 0, e2copy.width(), e2copy.height()),  e2copy.width(), e2copy.height(), 0);
        List<List<Point>> lineList = new ArrayList<>();
        int r1=44;//删除下面远的
        int r2=3;//上面
        // The bottom band covers rows 44 to 49 (r1 up to, but not including, r1_2). In a 52-row
        // crop this leaves out the last two rows.
        int r1_2=50;
        for (i=r1;i<r1_2;i++){
            List<Point> list = new ArrayList<>();
            for(int j=0;j<points.size();j++){
                Point p = points.get(j);
                if(p.y==i){
                    list.add(p);
                }
            }
            // A row counts as a line when more than 70% of its columns are ink, e.g. more than 21
            // pixels in a 30-wide crop.
            if(list.size()>e2copy.width()*0.7){
                lineList.add(list);
            }
        }
        if(lineList.size()>0){
            for(int k=0;k<lineList.size();k++){
                List<Point> list = lineList.get(k);
                for (int k2 = 0; k2 < list.size(); k2++) {
                    Point point = list.get(k2);
                    // For the k-th of n line rows, point2 sits at y-k-1 and point3 at y-k+n. When
                    // the line rows are consecutive, these are the row just above the band and the
                    // row just below it. With line rows 45 and 46, both rows test row 44 above and
                    // row 47 below.
                    Point point2 = new Point(point.x, point.y-k-1);
                    Point point3 = new Point(point.x, point.y-k+lineList.size());
                    // point4 and point5 are the cells beside point2 and point3. They are tried
                    // only when the straight test above and below finds nothing.
                    Point point4 = new Point(point2.x+1, point2.y);
                    Point point5 = new Point(point3.x-1, point3.y);
                    boolean continued = false;
                    int count=0;
                    //线上下方有连着的笔画时保留
                    if (points.contains(point2)) {
                        // A stroke crossing the line needs two ink pixels in a column beyond the
                        // band: the cell next to the band, and one of the three cells just past
                        // it.
                        if(points.contains(new Point(point2.x,point2.y-1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point2.x+1,point2.y-1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point2.x-1,point2.y-1))){
                            continued = true;
                            count+=1;
                        }
                    }else if(points.contains(point3)) {
                        if(points.contains(new Point(point3.x,point3.y+1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point3.x+1,point3.y+1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point3.x-1,point3.y+1))){
                            continued = true;
                            count+=1;
                        }
                    }
                    if(!continued){
                        if(points.contains(point4)){
                            if(points.contains(new Point(point4.x,point4.y-1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point4.x+1,point4.y-1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point4.x-1,point4.y-1))){
                                continued = true;
                                count+=1;
                            }
                        }else if(points.contains(point5)) {
                            if(points.contains(new Point(point5.x,point5.y+1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point5.x+1,point5.y+1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point5.x-1,point5.y+1))){
                                continued = true;
                                count+=1;
                            }
                        }
                    }
                    // count and continued are always set together, so count==0 means no continuation was
                    // found above or below this pixel.
                    if(count==0){
                        // Only pixels with no stroke continuing across the band are whitened, so
                        // the parts of a digit that cross the line survive.
                        e2copy.put((int) point.y,(int)point.x, new double[]{255});
                    }
                }
            }
        }
        // lineList is reused for the top band, and the continuation tests below are the same as
        // for the bottom band.
        lineList.clear();
        // The top band runs from row 3 to 21% of the height, e.g. rows 3 to 10 of a 52-row crop
        // (0.21 × 52 = 10.92).
        for (i=r2;i<=rows*0.21;i++){
            List<Point> list = new ArrayList<>();
            for(int j=0;j<points.size();j++){
                Point p = points.get(j);
                if(p.y==i){
                    list.add(p);
                }
            }
            if(list.size()>e2copy.width()*0.7){
                lineList.add(list);
            }
        }

        if(lineList.size()>0){
            for(int k=0;k<lineList.size();k++){
                List<Point> list = lineList.get(k);
                for (int k2 = 0; k2 < list.size(); k2++) {
                    Point point = list.get(k2);
                    Point point2 = new Point(point.x, point.y-k-1);
                    Point point3 = new Point(point.x, point.y-k+lineList.size());
                    Point point4 = new Point(point2.x+1, point2.y);
                    Point point5 = new Point(point3.x-1, point3.y);
                    boolean continued = false;
                    int count=0;
                    if (points.contains(point2)) {
                        if(points.contains(new Point(point2.x,point2.y-1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point2.x+1,point2.y-1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point2.x-1,point2.y-1))){
                            continued = true;
                            count+=1;
                        }
                    }else if(points.contains(point3)) {
                        if(points.contains(new Point(point3.x,point3.y+1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point3.x+1,point3.y+1))){
                            continued = true;
                            count+=1;
                        }else if(points.contains(new Point(point3.x-1,point3.y+1))){
                            continued = true;
                            count+=1;
                        }
                    }
                    if(!continued){
                        if(points.contains(point4)){
                            if(points.contains(new Point(point4.x,point4.y-1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point4.x+1,point4.y-1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point4.x-1,point4.y-1))){
                                continued = true;
                                count+=1;
                            }
                        }else if(points.contains(point5)) {
                            if(points.contains(new Point(point5.x,point5.y+1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point5.x+1,point5.y+1))){
                                continued = true;
                                count+=1;
                            }else if(points.contains(new Point(point5.x-1,point5.y+1))){
                                continued = true;
                                count+=1;
                            }
                        }
                    }
                    if(count==0){
                        e2copy.put((int) point.y,(int)point.x, new double[]{255});
                    }
                }
            }
        }
        // 左右干扰线
        for (i=0;i<cols;i++){
            // Only columns in the outer eighth on each side are tested, e.g. columns 0–3 and 27–29
            // of a 30-wide crop (0.125 × 30 = 3.75, 0.875 × 30 = 26.25). A column that is more
            // than 65% ink is erased whole, with no continuation test.
            if(i<=cols*0.125||i>=cols*0.875){
                List<Point> list = new ArrayList<>();
                for(int j=0;j<points.size();j++){
                    Point p = points.get(j);
                    if(p.x==i){
                        list.add(p);
                    }
                }
                if(list.size()>e2copy.height()*0.65){
                    for (int j = 0; j < list.size(); j++) {
                        Point point = list.get(j);
                        e2copy.put((int)point.y,(int)point.x,new double[]{255});
                    }
                }
            }
        }

        int[][] imageMat2 = image.getImageMat(e2copy);
        // A fresh scan after the line erasures. points2 is sorted by row and shared by both
        // isolated-point passes, which test neighbours against it rather than against each other's
        // results.
        List<Point> points2 = ImgProcess.scanColorZone(imageMat2, 0, new Rect(0, 0, e2copy.width(), e2copy.height()),  e2copy.width(), e2copy.height(), 0);
//        排序
        Collections.sort(points2, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y - o2.y);
            }
        });
        // Cleans the top and bottom bands first, then the left and right edges.
        // cleanNoConnectionNumLine then removes ink that blank rows separate from the rest.
        e2copy = upAndDownCleanOtherPoint(e2copy, rows, imageMat2, points2);
        e2copy = leftAndRightCleanOtherPoint(e2copy, imageMat2, points2, cols);
        e2copy = cleanNoConnectionNumLine(e2copy);
        return e2copy;
    }

    /**
     * Walks the rows from top to bottom, keeping in lastH the latest row that holds ink. When
     * blank rows separate two ink rows, it may whiten the part above or below the gap. It writes
     * into e2copy itself and returns that same Mat.
     */
    private static Mat cleanNoConnectionNumLine(Mat e2copy) {
        int[][] imageMat = image.getImageMat(e2copy);
        List<Point> points = ImgProcess.scanColorZone(imageMat, 0, new Rect(0, 0, e2copy.width(), e2copy.height()),  e2copy.width(), e2copy.height(), 0);
//        排序
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y - o2.y);
            }
        });
        // lastH stays 0 until an ink row other than row 0 is seen, so reaching the first ink
        // segment only records its row and erases nothing.
        int lastH = 0;
        Mat m = e2copy;
        for (int i=0;i<m.height();i++){
            List<Point> l = new ArrayList<>();
            for (int k=0;k<points.size();k++){
                Point point = points.get(k);
                if(point.y==i){
                    l.add(point);
                }
            }
            if(l.size()>0){
                // y is the distance in rows to the previous ink row. y > 1 means at least one
                // blank row lies between the two.
                int y = i - lastH;
                if(y>1){
                    if(lastH==0){
                        lastH =i;
                    }else{
                        //与上一段不相连时,清除上面的短线或下面的残线
                        if(lastH<=9){
                            for (int k=0;k<points.size();k++){
                                Point point = points.get(k);
                                if(point.y<=lastH){
                                    m.put((int)point.y,(int)point.x,new double[]{255});
                                }
                            }
                        }else{
                            // A gap that lies entirely above row 45 is left alone. Otherwise, a
                            // gap of more than 3 rows whose lower side starts at row 45 or later
                            // clears everything from that row down. For example, ink down to row
                            // 40 and then rows 47–49 clears rows 47–49.
                            if(lastH<45&&i<45){
                                //不做操作
                            }else{
                                if(y>3&&i>=45){
                                    for (int k=0;k<points.size();k++){
                                        Point point = points.get(k);
                                        if(point.y>=(i)){
                                            m.put((int)point.y,(int)point.x,new double[]{255});
                                        }
                                    }
                                }
                            }
                        }
                        // lastH moves to the first row of the new segment. Within a segment it
                        // then follows each ink row through the else branch.
                        lastH=i;
                    }

                }else{
                    lastH =i;
                }
            }
        }
        return m;
    }

    /**
     * Whitens isolated ink near the left and right edges. A point in the outer 7.5% of columns is
     * kept only when at least two of the six cells in the columns beside it hold ink according to
     * points2.
     */
    private static Mat leftAndRightCleanOtherPoint(Mat e2copy, int[][] imageMat2, List<Point> points2, int cols) {
        List<Point> points;
        int[][] imageMat;
        imageMat = image.getImageMat(e2copy);
        points = ImgProcess.scanColorZone(imageMat, 0, new Rect(0, 0, e2copy.width(), e2copy.height()),  e2copy.width(), e2copy.height(), 0);
//        排序
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.x - o2.x);
            }
        });
        int i;
        for (i=0;i<cols;i++){
            // With 30 columns, the tested columns are 0–2 and 28–29 (0.075 × 30 = 2.25, 0.925 × 30
            // = 27.75).
            if(i<=cols*0.075||i>=cols*0.925){
                List<Point> list = new ArrayList<>();
                for(int j=0;j<points2.size();j++){
                    Point p = points2.get(j);
                    if(p.x==i){
                        list.add(p);
                    }
                }
                if(list.size()>0){
                    //左右相邻点少于2个的孤立点清除
                    for (int j = 0; j < list.size(); j++) {
                        Point point = list.get(j);
                        Point left = new Point(point.x+1,point.y);
                        Point leftUp = new Point(point.x+1,point.y-1);
                        Point leftDown = new Point(point.x+1,point.y+1);
                        Point right = new Point(point.x-1,point.y);
                        Point rightDown = new Point(point.x-1,point.y+1);
                        Point rightUp = new Point(point.x-1,point.y-1);
                        int count=0;
                        if(points2.contains(left)){
                            count+=1;
                        }
                        if(points2.contains(leftUp)){
                            count+=1;
                        }
                        if(points2.contains(leftDown)){
                            count+=1;
                        }
                        if(points2.contains(right)){
                            count+=1;
                        }
                        if(points2.contains(rightDown)){
                            count+=1;
                        }
                        if(points2.contains(rightUp)){
                            count+=1;
                        }
                        // A point with at most one ink cell in the neighbouring columns is set to
                        // 255 in e2copy. points2 still lists it, so neighbouring points keep
                        // counting it.
                        if(count<2){
                            e2copy.put((int) point.y,(int)point.x, new double[]{255});
                        }
                    }
                }
            }
        }
        return e2copy;
    }

    /**
     * Applies the same rule as leftAndRightCleanOtherPoint to rows. A point needs ink in at least
     * two of the three cells above and three cells below it, judged from points2.
     */
    private static Mat upAndDownCleanOtherPoint(Mat e2copy, int rows, int[][] imageMat2, List<Point> points2) {
        for (int i=0;i<rows;i++){
            // Tested rows run from row 2 to 17.4% of the height, and from 82.6% of the height up
            // to row 51. For 52 rows that is rows 2–9 and 43–51.
            if((i>=2&&i<=rows*0.174)||(i<=51&&i>=rows*0.826)){
                List<Point> list = new ArrayList<>();
                for(int j=0;j<points2.size();j++){
                    Point p = points2.get(j);
                    if(p.y==i){
                        list.add(p);
                    }
                }
                if(list.size()>0){
                    //上下相邻点少于2个的孤立点清除
                    for (int j = 0; j < list.size(); j++) {
                        Point point = list.get(j);
                        Point up = new Point(point.x,point.y-1);
                        Point upLeft = new Point(point.x+1,point.y-1);
                        Point upRight = new Point(point.x-1,point.y-1);
                        Point down = new Point(point.x,point.y+1);
                        Point downLeft = new Point(point.x+1,point.y+1);
                        Point downRight = new Point(point.x-1,point.y+1);
                        int count=0;
                        if(points2.contains(up)){
                            count+=1;
                        }
                        if(points2.contains(upLeft)){
                            count+=1;
                        }
                        if(points2.contains(upRight)){
                            count+=1;
                        }
                        if(points2.contains(down)){
                            count+=1;
                        }
                        if(points2.contains(downLeft)){
                            count+=1;
                        }
                        if(points2.contains(downRight)){
                            count+=1;
                        }
                        if(count<2){
                            e2copy.put((int) point.y,(int)point.x, new double[]{255});
                        }
                    }
                }
            }
        }
        return e2copy;
    }


    /**
     * Keeps the main digit blob and removes small pieces around it. Pieces with an area under
     * cleanArea are whitened unless they join the main blob or a stroke beside it. The main blob
     * itself is whitened when it lies wholly in the top or bottom third. The result has the
     * input's width and height.
     */
    public static Mat cleanOtherPoint(Mat e, double cleanArea) {
        int w = e.width();
        int h = e.height();
        // The 2-px white pad keeps ink that touches the crop's edge surrounded by background. The
        // pad is written into e itself and cut off again at the end using the saved w and h.
        Core.copyMakeBorder(e, e, 2, 2, 2, 2, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
        if (e.channels() != 1) {
            Imgproc.cvtColor(e, e, Imgproc.COLOR_BGR2GRAY);
        }
        Mat clean = e.clone();
        List<MatOfPoint> matOfPointList = new ArrayList();
        Mat allContoursHierarchy = new Mat();
        // Ink is 0 on a 255 background, and findContours traces non-zero pixels. The largest
        // contour is therefore the outline of the white background, and the second largest is
        // taken as the main ink blob.
        Imgproc.findContours(e.clone(), matOfPointList, allContoursHierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        Rect maxRect = null;
        int maxI = -1;
        if (matOfPointList.size() > 1) {
            //排序
            Collections.sort(matOfPointList, new Comparator<MatOfPoint>() {
                @Override
                public int compare(MatOfPoint o1, MatOfPoint o2) {
                    // Sorts by area, smallest first. Casting the difference to int makes areas
                    // less than 1 apart compare as equal.
                    return (int) (Imgproc.contourArea(o1) - Imgproc.contourArea(o2));
                }
            });
            // maxI exists only when there are at least two contours. With one or none, maxRect
            // stays null and the loop below erases nothing.
            maxI = matOfPointList.size() - 2;
            MatOfPoint matOfPoint = matOfPointList.get(maxI);
            maxRect = Imgproc.boundingRect(matOfPoint);
        }
        boolean isOne=false;
        if(maxRect!=null){
            Mat cropOne = ImgProcess.cropBitmap(e, maxRect);
             // isOne is true when the main blob alone passes checkOne. In that case every small
             // piece is removed.
             isOne = checkOne(cropOne, cropOne.width(), cropOne.height(), true, 0.2);
        }
        for (int i = 0; i < matOfPointList.size(); i++) {
            MatOfPoint matOfPoint = matOfPointList.get(i);
            if (i == maxI) {
                if(maxRect==null){
                    continue;
                }
                // Uses integer thirds of the padded height. With e.height() 56, the main blob is
                // whitened when its bottom edge is above row 20, or when its top is below row 38.
                if (maxRect.y + maxRect.height < e.height() / 3 + 2) {
                    Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                } else if (maxRect.y > e.height() / 3 * 2 + 2) {
                    Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                }
                continue;
            }
            //删除面积小于这个面积
            if (Imgproc.contourArea(matOfPoint) < cleanArea && maxRect != null) {
                // Only pieces smaller than cleanArea reach this branch (70 when called from
                // getMat). Larger pieces are kept wherever they lie.
                Rect rect = Imgproc.boundingRect(matOfPoint);

                if(isOne){
                    Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                    continue;
                }

                // A small piece in the upper right, right of the main blob, is kept only if two
                // things hold: it has more than 4 ink points, and at least 3 other ink pixels lie
                // in a 6-row strip starting 4 px left of its leftmost column.
                if (rect.x > maxRect.x && rect.x>e.width()/2&&rect.y<e.height()/2
                        && Imgproc.contourArea(matOfPoint)>6) { //边界点坐标大于完美数字的边界点坐标
                    int[][] imageMat = image.getImageMat(clean);
                    List<Point> points = ImgProcess.scanColorZone(imageMat, 0, new Rect(0, 0, e.width(), e.height()),e.width() , e.height(), 0);
                    List<Point> list = new ArrayList<>();
                    for (int j=0;j<points.size();j++){
                        Point p = points.get(j);
                        if(rect.contains(p)){
                            list.add(p);
                        }
                    }
                    if(list.size()>4){
                        Collections.sort(list, new Comparator<Point>() {
                            @Override
                            public int compare(Point o1, Point o2) {
                                return (int) (o1.x- o2.x);
                            }
                        });
                        double begin = list.get(0).x;
                        int bigIndex=0;
                        for (int j=0;j<list.size();j++){
                            if(list.get(j).x==begin){
                                bigIndex++;
                            }
                        }
                        // point is the middle of the ink in the piece's leftmost column, taken by
                        // its position in the x-sorted list. The strip starts at that point's row.
                        Point point = list.get(bigIndex / 2);
                        double y = point.y;
                        Point point1 = new Point(begin, y);
                        // The strip spans the piece's width plus 5. For example, ink from x 40 to
                        // 46 gives a strip 11 px wide running from x 36 to 46.
                        int endFor = (int) (list.get(list.size() - 1).x - begin + 5);
                        Rect rect1 = new Rect((int)point1.x-4,(int)point1.y,endFor,6);
                        List<Point> others = new ArrayList<>();
                        for (int j=0;j<points.size();j++){
                            Point p = points.get(j);
                            if(rect1.contains(p)&&!list.contains(p)){
                                others.add(p);
                            }
                        }
                        if(others.size()<3){
                            Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                        }
                    }else{
                        Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                    }
                } else if (rect.width > 7 && rect.height > 2 && Imgproc.contourArea(matOfPoint)>8) {
                    //清除周围干扰线
                    int[][] imageMat = image.getImageMat(clean);
                    List<Point> points = ImgProcess.scanColorZone(imageMat, 0, new Rect(0, 0, e.width(), e.height()),e.width() , e.height(), 0);
                    List<Point> list = new ArrayList<>();
                    List<Point> list2 = new ArrayList<>();
                    List<Point> list3 = new ArrayList<>();
                    // Larger pieces (wider than 7, taller than 2, area over 8) are kept only if at
                    // least 3 ink pixels inside the main blob's box lie within 3 px beside or 4 px
                    // above or below the piece's box, but outside that box. In other words, the
                    // piece must touch the blob.
                    Rect rect5 = new Rect(rect.x-3,rect.y-4,rect.width+6,rect.height+8);
                    for (int j=0;j<points.size();j++){
                        Point p = points.get(j);
                        if(rect.contains(p)){
                            list.add(p);
                        }

                        if(maxRect.contains(p)){
                            list2.add(p);
                        }

                        if(rect5.contains(p)){
                            list3.add(p);
                        }
                    }
                    int touching=0;
                    for (int j=0;j<list3.size();j++){
                        Point point = list3.get(j);
                        if(list2.contains(point)&&!list.contains(point)){
                            touching+=1;
                        }
                    }
                    if(touching<3){
                        Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                    }
                } else {
                    // Any remaining piece below cleanArea that is too small or thin for either
                    // test is whitened.
                    Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                }
            }
        }
        // Cuts the 2-px pad off again, returning a Mat with the original width and height.
        e = ImgProcess.cropBitmap(clean, new Rect(2, 2, w, h));
        return e;
    }

    /**
     * Completes the box list for a two- or three-box mark from the boxes DetectReact found, using
     * fixed x limits in crop pixels. For three boxes the first two are adjacent and the third
     * starts 12 px after the second ends. For two boxes the second starts 12 px after the first
     * ends.
     */
    private static List<Rect> checkMarkRect(List<Rect> markRect, Mark mark) {
        List<Rect> rectList = new ArrayList<>();
        // A full list is returned as the same object. Every other outcome is a new list, which is
        // empty when no rule below applies, for example with more boxes than mark.total.
        if(mark.total==markRect.size()){
            return markRect;
        }
        if(mark.total==2){
            if(markRect.size()==1){
                Rect r = markRect.get(0);
                if(r.x<26){
                    rectList.add(r);
                    // With width 30 and a found box at x 15, the added box goes to x 57. A single
                    // box with x from 26 to 50 matches neither rule and yields an empty list.
                    rectList.add(new Rect(r.x+mark.width+12,r.y,mark.width,mark.height));
                }else if(r.x>50){
                    rectList.add(new Rect(r.x-mark.width-12,r.y,mark.width,mark.height));
                    rectList.add(r);
                }
            }
        }else if(mark.total==3){
            if(markRect.size()==1){
                Rect r = markRect.get(0);
                if(r.x<26){
                    rectList.add(r);
                    rectList.add(new Rect(r.x+mark.width,r.y,mark.width,mark.height));
                    // With width 30 and the found box at x 15, the other two go to x 45 and x 87.
                    rectList.add(new Rect(r.x+mark.width*2+12,r.y,mark.width,mark.height));
                }else if(r.x<60){
                    rectList.add(new Rect(r.x-mark.width,r.y,mark.width,mark.height));
                    rectList.add(r);
                    rectList.add(new Rect(r.x+mark.width,r.y,mark.width,mark.height));
                }else if(r.x>85){
                    rectList.add(new Rect(r.x-mark.width*2-12,r.y,mark.width,mark.height));
                    rectList.add(new Rect(r.x-mark.width-12,r.y,mark.width,mark.height));
                    rectList.add(r);
                }
            }else if(markRect.size()==2){
                Rect r = markRect.get(0);
                Rect r2 = markRect.get(1);
                // With two boxes found, the rules are checked in order. A first box right of x 26
                // means the first slot is missing. Otherwise, a second box left of x 87 means the
                // last slot is missing. Otherwise the middle slot is missing and is placed right
                // after the first box.
                if(r.x>26){
                    rectList.add(new Rect(r.x-mark.width,r.y,mark.width,mark.height));
                    rectList.add(r);
                    rectList.add(r2);
                }else if(r2.x<87){
                    rectList.add(r);
                    rectList.add(r2);
                    rectList.add(new Rect(r2.x+mark.width+12,r2.y,mark.width,mark.height));
                }else{
                    rectList.add(r);
                    rectList.add(new Rect(r.x+mark.width,r.y,mark.width,mark.height));
                    rectList.add(r2);
                }
            }
        }
        return rectList;
    }

    /**
     * Reads digits from the grey crop. It blurs and thresholds clean in place, then cuts each box
     * (or only the box at position) to 52 centred rows, cleans it with cleanLine and passes it to
     * getMat. Without boxes it finds digit-sized contours and infers the boxes from them. It
     * returns one entry per slot read, or null when no contour qualifies.
     */
    private static List<Mat> secondRecognizer(Mat clean, List<Rect> markRect, int position, Mark mark) {
        List<Mat> list = new ArrayList<>();
        ImgProcess.blur(clean,1);
        ImgProcess.adaptiveThreshold(clean,clean,31,8);

        if (markRect.size() > 0) {
            if (position == RECOGNIZE_ALL) {
                for (int i = 0; i < mark.total; i++) {
                    Rect r2 = markRect.get(i).clone();
                    Rect r = markRect.get(i);
                    // Centres the box in a 52-row window. A 40-row box at y 20 becomes y 14 with
                    // height 52, and a box that is already 52 rows tall stays as it is. The change
                    // is written into the list's own Rect.
                    double y = 52 - r.height;
                    r.y = (int) (r.y - y/2);
                    r.height = (int) (r.height+y);
                    Mat e = ImgProcess.cropBitmap(clean, r);
                    e = cleanLine(e);
                    // getMat receives RECOGNIZE_ALL rather than i. The slot-specific rules in
                    // changeNumRecognizer and checkNumIsGood therefore take their default branches
                    // here.
                    Mat mat = getMat(r, e, position, markRect, r2);
                    list.add(mat);
                }
            } else {
                System.out.println(".......markList...single...");
                Rect r2 = markRect.get(position).clone();
                Rect r = markRect.get(position);
                double y = 52 - r.height;
                r.y = (int) (r.y - y/2);
                r.height = (int) (r.height+y);
                Mat e = ImgProcess.cropBitmap(clean, r);
                e = cleanLine(e);
                Mat mat = getMat(r, e, position, markRect, r2);
                list.add(mat);

            }
            return list;
        } else {
            System.out.println(".......getMatOfPoint......");
            Mat e = clean.clone();
            List<MatOfPoint> matOfPointList = new ArrayList();
            Mat allContoursHierarchy = new Mat();
            if (e.channels() != 1) {
                Imgproc.cvtColor(e, e, Imgproc.COLOR_BGR2GRAY);
            }
            // Keeps contours whose area is 30% to 170% of one box, e.g. 360 to 2040 for a 30x40
            // box. getMatOfPoint converts e to greyscale first if needed.
            List<MatOfPoint> matOfPointList4 = getMatOfPoint(matOfPointList, e, allContoursHierarchy, (int) (mark.width * mark.height * 0.3), (int) (mark.width * mark.height * 1.7));
            System.out.println(".......matOfPointList.size() " + matOfPointList4.size());
            if (matOfPointList4.size() > 0) {
                // Drops rectangles wider than 53 px. The rest come back ordered by x, which the
                // containment merge below depends on.
                List<Rect> list3 = getContoursRect(matOfPointList4, 53);
                if (list3.size() == 0) {
                    return null;
                }
                List<Rect> rectList = new ArrayList<>();
                // Candidates are ordered by left edge. When one contains the top-left corner of a
                // later one, only one of the pair is kept: the inner one if it is wider than 30
                // px, otherwise the outer. The inner one is removed from the candidates.
                for (int i = 0; i < list3.size(); i++) {
                    Rect rect = list3.get(i);
                    boolean isUse = false;
                    for (int j = i + 1; j < list3.size(); j++) {
                        Rect rect2 = list3.get(j);
                        if (rect.contains(new Point(rect2.x, rect2.y))) {
                            list3.remove(j--);
                            if (!isUse) {
                                if (rect2.width > 30) {
                                    rectList.add(rect2);
                                } else {
                                    rectList.add(rect);
                                }
                                isUse = true;
                            }
                        } else {
                            if (!isUse) {
                                rectList.add(rect);
                                isUse = true;
                            }
                        }
                    }
                    if (!isUse) {
                        rectList.add(rect);
                    }
                }
                // checkMarkRect returns rectList unchanged when it already has mark.total entries.
                // With more entries, or with a layout it cannot complete, it returns an empty
                // list, and every slot below then gets null.
                list3 = checkMarkRect(rectList, mark);
                if (position == RECOGNIZE_ALL) {
                    for (int i = 0; i < mark.total; i++) {
                        // A list shorter than mark.total means the layout could not be completed,
                        // so every slot is null rather than a partial read.
                        if (list3.size() < mark.total) {
                            list.add(null);
                            continue;
                        } else {
                            Rect r2 = list3.get(i).clone();
                            Rect r = list3.get(i);
                            double y = 52 - r.height;
                            r.y = (int) (r.y - y/2);
                            r.height = (int) (r.height+y);
                            Mat e2 = ImgProcess.cropBitmap(clean, r);
                            e2 = cleanLine(e2);
                            Mat mat = getMat(r, e2, position, list3, r2);
                            list.add(mat);
                        }
                    }
                } else {
                    // The single slot is read only when the list reaches index position; otherwise
                    // its one entry is null.
                    if (list3.size() < position + 1) {
                        list.add(null);
                    } else {
                        Rect r2 = list3.get(position).clone();
                        Rect r = list3.get(position);
                        double y = 52 - r.height;
                        r.y = (int) (r.y - y/2);
                        r.height = (int) (r.height+y);
                        Mat e2 = ImgProcess.cropBitmap(clean, r);
                        e2 = cleanLine(e2);
                        Mat mat = getMat(r, e2, position, list3, r2);
                        list.add(mat);
                    }
                }
                return list;
            }
        }
        return null;
    }

    /**
     * 清除图片边缘
     * @param e
     * @return
     */
    private static Mat cleanMat(Mat e) {
        //清除数字边上的干扰线
        if (e.channels() != 1) {
            // Converts e in place, so the caller's clone of the mask becomes greyscale. The result
            // is a new single-channel Mat of the same size.
            Imgproc.cvtColor(e, e, Imgproc.COLOR_BGR2GRAY, 1);
        }
        Mat eClean = e.clone();
        Mat matClean = new Mat(e.size(), e.type());
        int rows = matClean.rows();
        int cols = matClean.cols();

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Whitens rows 0–4, the last 8 rows, columns 0–3 and the last 6 columns. For
                // example, in a 100-wide, 60-tall crop only rows 5–51 and columns 4–93 keep their
                // values.
                if (!(i > 4 &&i<rows-8 && j <cols-6&&j>3)) {
                    matClean.put(i, j, new double[]{255});
                } else {
                    matClean.put(i, j, eClean.get(i, j).clone());
                }
            }
        }
        return matClean;
    }

    private static Mat cleanRedMat(Mat eClean) {
        //清除数字边上的干扰线
        if (eClean.channels() != 1) {
            // The crop of the three-channel red mask becomes greyscale here, so the blend in
            // getScoreMat works on single-channel images.
            Imgproc.cvtColor(eClean, eClean, Imgproc.COLOR_BGR2GRAY, 1);
        }
        Mat e = eClean.clone();
        Mat matClean = new Mat(eClean.size(), eClean.type());
        int rows = matClean.rows();
        int cols = matClean.cols();
        //上下各去掉10个像素,左右各去掉3个像素
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Keeps rows 10 to rows-10 and columns 3 to cols-3, and sets everything else to
                // 255. In a 30x52 crop that keeps rows 10–42 and columns 3–27, so 10 rows go at
                // the top, 9 at the bottom, 3 columns on the left and 2 on the right.
                if ((i > 9 && i < rows - 9 && j > 2 && j < cols - 2) ) {
                    matClean.put(i, j, e.get(i, j).clone());
                } else {
                    matClean.put(i, j, new double[]{255});
                }
            }

        }
        return matClean;
    }

    public static Mat getMat(Rect r, Mat e, int position, List<Rect> markRect, Rect r2) {
        // Pieces with an area under 70 become candidates for removal; cleanOtherPoint decides
        // which ones go.
        e = cleanOtherPoint(e,70);
        //在图片中心区域扫描黑色点,扫描不到时逐步放宽范围
        double width = e.width() * 0.6;
        double height = e.height() * 0.6;

        Size size = new Size(width, height);
        // The first window covers the middle 60% in both directions, e.g. 18x31 starting at (6,
        // 10) for a 30x52 crop.
        Point point = new Point(e.width() / 2 - width / 2d, e.height() / 2 - height / 2d);
        Rect rect1 = new Rect(point, size);
        int[][] imageMat = image.getImageMat(e.clone());
        List<Point> points = ImgProcess.scanColorZone(imageMat, 0, rect1, r.width, r.height, 2);
        // Needs more than 30 points. getStandRect then gives their tight bounding box, which
        // setMat crops and normalises.
        if(points.size()>30){
            Rect standRect = getStandRect(points);
            e = setMat(e, standRect, position, markRect, r2);
            return e;
        } else {
            List<Point> points2 = ImgProcess.scanColorZone(imageMat, 0, rect1, r.width+2, r.height+2, 6);
            if(points2.size()>30){
                Rect standRect = getStandRect(points2);
                e = setMat(e, standRect, position, markRect, r2);
                return e;
            }else {
                // The last attempt widens the window by 5 px on each side before giving up with
                // null.
                rect1.width+=10;
                rect1.x-=5;

                List<Point> points3 = ImgProcess.scanColorZone(imageMat, 0, rect1, r.width+2, r.height+2, 4);
                if(points3.size()>30){
                    Rect standRect = getStandRect(points3);
                    e = setMat(e, standRect, position, markRect, r2);
                    return e;
                }else{
                    return null;
                }
            }
        }
    }

    /**
     * Returns the inclusive bounding box of points; for example x from 3 to 12 and y from 5 to 30
     * give Rect(3, 5, 10, 26). It sorts the caller's list in place, leaving it ordered by y. It
     * needs at least one point, since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    private static Rect getStandRect(List<Point> points) {
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) o1.x - (int) o2.x;
            }
        });
        double x = points.get(0).x;
        double width = points.get(points.size() - 1).x - x;

        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) o1.y - (int) o2.y;
            }
        });

        double height = points.get(points.size() - 1).y - points.get(0).y;
        double y = points.get(0).y;
        Point point = new Point(x, y);
        Size size1 = new Size(width + 1, height + 1);
        return new Rect(point, size1);
    }

    /**
     * Normalises one digit's box. After dropping tiny or solid boxes, it runs a fixed chain of
     * shape checks, any of which may return a drawn replacement or null. Finally it pads the crop
     * to a square, scales it to 20x20 and adds a 4-px white border, giving a 28x28 image.
     */
    private static Mat setMat(Mat e, Rect rect2, int position, List<Rect> markRect, Rect r2) {
        int frame = -1;// 0上面 1下面
        // A box within 6 px of the crop's top or bottom marks the digit as reaching past the slot.
        // uniformLineWidth then trims ink above or below the strokes.
        if (rect2.y <= 6) {
            frame = 0;
            System.out.println("上面格子出界了");
        } else if (rect2.y + rect2.height >= e.height() - 6) {
            frame = 1;
            System.out.println("下面格子出界了");
        }
        // rect2 is the tight box of the ink found by getMat, in e's coordinates.
        Mat matBig = ImgProcess.cropBitmap(e, rect2);

        if (matBig.height() < 6) {
            return null;//图片高度小于6
        }
        // Boxes under 10x10 are measured from row 3 down. For an 8x8 box that is 5 × 8 = 40 cells,
        // and more than 32 ink cells (over 80%) returns null.
        if (matBig.height() < 10 && matBig.width() < 10) {
            Rect rect = new Rect(0, 3, matBig.width(), matBig.height());
            List<Point> points = ImgProcess.scanColorZone(image.getImageMat(matBig), 0, rect, matBig.width(), matBig.height() - 3, 0);
            double s = (double) points.size() / (double) ((matBig.height() - 3) * matBig.width());
            if (s > 0.8) {
                return null;
            }
        }
        //判断是否是不完美数字
        if (matBig.width() > 15 && matBig.height() > 20) {
            Mat mat = checkNumIsGood(matBig, position, markRect);
            // checkNumIsGood returns its own argument when it leaves the shape alone, and a new
            // image or null otherwise. The reference comparison tells these cases apart.
            if (mat != matBig) {
                return mat;
            } else {
                matBig = mat;
            }
        }
        //判断是否是一
        boolean b = checkOne(matBig.clone(), matBig.width(), matBig.height(), true, 0.2);
        if (b) {
            // A single stroke is replaced by a drawn 28x28 template and returned without the later
            // steps. On a single-channel Mat only the first Scalar component, 0, is used, so the
            // line is black.
            Size size1 = new Size(28, 28);
            Mat oneMat = new Mat(size1, matBig.type());
            for (int i = 0; i < 28; i++) {
                for (int j = 0; j < 28; j++) {
                    oneMat.put(i, j, new double[]{255});
                }
            }
            //中间画一条竖线
            Imgproc.line(oneMat, new Point(14, 6), new Point(14, 22), new Scalar(0, 255, 0), 2);
            return oneMat;
        }

//        判断是否数字大小
        if(matBig.height()<20&&matBig.width()<20&&matBig.width()>5){
            Mat mat = changeNumRecognizer(matBig, position, markRect);
            if (mat != matBig) {
                return mat;
            } else {
                matBig = mat;
            }
        }

        // Tall boxes (over 24 rows, over 10 px wide) may carry a straight part that
        // cleanNumOutLongLine cuts away. That step may also clear isCheckZero.
        if (matBig.height() > 24 && matBig.width() > 10) {
            matBig = cleanNumOutLongLine(matBig);
        }
        double h = matBig.height();
        double w = matBig.width();
        //判断图片裁剪高度
        if ((h > 32 ) ||  w <= 11) {
            if (w / h > 0.5142857142857142) {
            } else {
                matBig = cutDownALittle(matBig);
                System.out.println("宽高比例失常");
            }
        }
        // The remaining checks run in a fixed order, each on the previous result. numIsFour runs
        // first, then cleanZero unless isCheckZero was cleared, then checkNineIsBig for images
        // over 15 rows unless cleanZero cleared isContinueCheck.
        Mat mat3 = numIsFour(matBig);
        if(isCheckZero){
            mat3 = cleanZero(mat3);
        }
        Mat mat4 = mat3;
        if(isContinueCheck){
            if(mat3.height()>15){
                mat4 = checkNineIsBig(mat3);
            }
        }

        mat4 = uniformLineWidth(mat4, frame);
        w = mat4.width();
        h = mat4.height();
        double scale;
        //补成正方形
        if (h > w) {
            // Pads the short side equally to make a square, e.g. a 14-wide, 30-tall image gets 8
            // px on each side. An odd difference leaves the image one pixel short of square, which
            // the resize below absorbs.
            scale = (h - w) / 2;
            Core.copyMakeBorder(mat4, mat4, 0, 0, (int) scale, (int) scale, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
        } else {
            scale = (w - h) / 2;
            Core.copyMakeBorder(mat4, mat4, (int) scale, (int) scale, 0, 0, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
        }

        ImgProcess.adaptiveThreshold(mat4,mat4,35,20);
        e = mat4;
        w = 20;
        h = 20;
        Size size2 = new Size(w, h);
        // Scaling to 20x20 and then adding a 4-px border on every side gives the 28x28 output
        // size.
        Imgproc.resize(e, e, size2, 0, 0, Imgproc.INTER_CUBIC);
        Core.copyMakeBorder(e, e, 4, 4, 4, 4, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
        if(e.channels()!=1){
            Imgproc.cvtColor(e, e, Imgproc.COLOR_BGR2GRAY, 1);
        }
        // Cubic resizing produces grey values along the stroke edges, so the image is thresholded
        // once more.
        ImgProcess.threshold(e,e,20);
        // Both flags go back to true so the next digit starts with every check enabled.
        isCheckZero=true;
        isContinueCheck=true;
        return e;
    }

    /**
     * 判断是否是四
     *
     * @param e
     * @return
     */
    private static Mat numIsFour(Mat e) {
        Rect rect = new Rect(0, 0, e.width(), e.height());
        int width = e.width();
        int height = e.height();
        // Collections.sort is stable, so within a row the points keep scanColorZone's order. The
        // gap tests treat neighbours in that order as left-to-right neighbours.
        List<Point> points = ImgProcess.scanColorZone(image.getImageMat(e), 0, rect, width,
                height, 0);

        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y - o2.y);
            }
        });
        List<List<Point>> lists = new ArrayList<>();
        Point upLeft = null;
        Point upRight = null;
        boolean isFour=false;
        //在最上面5行寻找断口
        rowLoop:
        for (int i = 0; i < height; i++) {
            // Only rows 0 to 4 are searched for an opening at the top.
            if (i > 4) {
                break;
            }
            List<Point> list = new ArrayList<>();
            for (int j = 0; j < points.size(); j++) {
                Point point = points.get(j);
                if (point.y == i) {
                    list.add(point);
                }
            }
            lists.add(list);
            if (list.size() > 2) {
                for (int j = 0; j < list.size() - 1; j++) {
                    double distance = list.get(j + 1).x - list.get(j).x;
                    // Row 0 needs a gap of more than 3 px, and later rows more than 1 px. The
                    // first such gap sets upLeft and upRight.
                    if ((distance > 3 && i==0) ||(distance > 1 && i>0)) {
                        isFour = true;
                        upLeft = list.get(j);
                        upRight = list.get(j + 1);
                        if(i>0){
                            double right = list.get(j + 1).x;
                            double left = list.get(j ).x;
                            List<Point> lastList =lists.get(i-1);
                            int linkCount=0;
                            for (int k=0;k<lastList.size();k++){
                                Point point = lastList.get(k);
                                if(point.x>left&&point.x<right){
                                    linkCount+=1;
                                }
                            }
                            // The gap counts as closed when the row above has ink on every column
                            // strictly inside it. For example, a gap from x 3 to x 7 (distance 4)
                            // is closed if the previous row has 3 ink points with x from 4 to 6. A
                            // closed gap ends the search with isFour false.
                            if(distance==linkCount+1){
                                isFour=false;
                                break rowLoop;
                            }
                        }

                        break;
                    }
                }
                if(isFour){
                    break;
                }
            }

        }
        if (isFour) {
            // The part below two thirds of the height plus 2 rows must pass checkOneIsPrecise
            // before anything else is tried.
            Rect rect1 = new Rect(0, height / 3 * 2 + 2, width, height);
            Mat mat = ImgProcess.cropBitmap(e, rect1);

            int w = mat.width();
            int h = mat.height();
            boolean checkOne = checkOneIsPrecise(mat, w, h, false);

            if (checkOne) {
                Mat clone = e.clone();
                for (int i = 0; i < height; i++) {
                    List<Point> list = new ArrayList<>();
                    for (int j = 0; j < points.size(); j++) {
                        Point point = points.get(j);
                        if (point.y == i) {
                            list.add(point);
                        }
                    }
                    if (list.size() > 0) {
                        // Builds a test copy. Rows 0–6 are whitened, and every later row keeps
                        // only its last two points in scan order, leaving a thin stroke along the
                        // right side.
                        if (i < 7) {
                            for (int j = 0; j < list.size(); j++) {
                                Point point = list.get(j);
                                clone.put((int) point.y, (int) point.x, new double[]{255});
                            }
                        } else {
                            for (int j = 0; j < list.size() - 1; j++) {
                                Point point = list.get(j);
                                if(j==list.size()-1){
                                }else if(j==list.size()-2){
                                }else{
                                    clone.put((int) point.y, (int) point.x, new double[]{255});
                                }
                            }
                        }

                    }
                }
                // If that remainder is still a precise single stroke, the opening found at the top
                // is closed with a 2-px black line between upLeft and upRight, drawn on e itself.
                // In every other case e is returned unchanged.
                Mat crop2 = ImgProcess.cropBitmap(clone, getStandRect(ImgProcess.scanColorZone(image.getImageMat(clone), 0, rect, width,
                        height, 0)));
                if (checkOneIsPrecise(crop2, crop2.width(), crop2.height(), false)) {
                    Imgproc.line(e,upLeft,upRight,new Scalar(0,0,0),2);
                    return e;
                }
            }
        }
        return e;
    }

    /**
     * 统一线宽
     * @param e
     * @param frame
     * @return
     */
    private static Mat uniformLineWidth(Mat e, int frame) {
        //用来去除毛刺
        ImgProcess.threshold(e,e,20);
        // resultE starts all white and receives only ink pixels with at least two of their four
        // direct neighbours inked. A stroke tip with a single neighbour, or a lone pixel, is
        // dropped.
        Mat resultE = new Mat(e.size(),e.type());
        List<Point> points = ImgProcess.scanColorZone(image.getImageMat(e), 0, new Rect(0, 0, e.width(), e.height()), e.width(),
                e.height(), 0);
        for (int k=0;k<resultE.height();k++){
            for (int j=0;j<resultE.width();j++){
                resultE.put(k,j,new double[]{255});
            }
        }
        for (int i=0;i<points.size();i++){
            Point point = points.get(i);
            Point pointLeft = new Point( point.x-1,point.y);
            Point pointRight = new Point( point.x+1,point.y);
            Point pointUp = new Point( point.x,point.y-1);
            Point pointDown = new Point( point.x,point.y+1);
            int count = 0;
            if(points.contains(pointLeft)){
                count+=1;
            }
            if(points.contains(pointRight)){
                count+=1;
            }
            if(points.contains(pointDown)){
                count+=1;
            }
            if(points.contains(pointUp)){
                count+=1;
            }
            if(count<2){
                resultE.put((int)point.y,(int)point.x,new double[]{255});
            }else{
                double[] ints = e.get((int) point.y, (int) point.x);
                resultE.put((int)point.y,(int)point.x, ints.clone());
            }
        }

        int tempWidth=1;
        // tempWidth is the margin kept below the last gap row: 2 px for images wider than 19,
        // otherwise 1.
        if(resultE.width()>19){
            tempWidth=2;
        }

        //格子出界时清除上下多余部分
        if(frame>=0){
        // Either side may be trimmed whenever frame is 0 or 1. startP gathers, row by row, the
        // left point of every gap in rows with more than two points. Its first and last entries
        // therefore give the topmost and lowest gap rows, up and down.
        List<Point> points1 = ImgProcess.scanColorZone(image.getImageMat(resultE), 0, new Rect(0, 0, resultE.width(), resultE.height()), resultE.width(),
                resultE.height(), 0);
            Collections.sort(points1, new Comparator<Point>() {
                @Override
                public int compare(Point o1, Point o2) {
                    return (int) (o1.x-o2.x);
                }
            });
            List<Point> startP = new ArrayList<>();
            List<List<Point>> lists = new ArrayList<>();
        for (int i=0;i<resultE.height();i++){
            List<Point> rowPoints = new ArrayList<>();
            for (int j=0;j<points1.size();j++){
                Point point = points1.get(j);
                if(point.y==i){
                    rowPoints.add(point);
                }
            }
            if(rowPoints.size()>2){
                lists.add(rowPoints);
                for (int j=0;j<rowPoints.size()-1;j++){
                    Point point = rowPoints.get(j + 1);
                    Point point2 = rowPoints.get(j);
                    double distance = point.x - point2.x;
                    if (distance > 1) {
                        startP.add(rowPoints.get(j));
                    }
                }
            }
        }
        if(startP.size()>3){
            double up = startP.get(0).y;
            double down = startP.get(startP.size()-1).y;
            boolean todoDown=false;
            // The bottom is trimmed only if the last two gap entries are at most one row apart and
            // down lies in the bottom quarter. The top is trimmed only if the second entry is
            // exactly one row below up, up lies in the top quarter, and no row above up is wider
            // than the row at up. For a 40-row image, up must be at most row 10 and down at least
            // row 30.
            double d = down - startP.get(startP.size() - 2).y;
            if(d>1){
                todoDown=false;
            }else{
                todoDown=true;
            }
            boolean todoUp=false;
            if(startP.get(1).y-up==1){
                todoUp=true;
            }else{
                todoUp=false;
            }

            if(up>resultE.height()/2*0.5){
                todoUp=false;
            }
            if(down<(resultE.height()/2*1.5)){
                todoDown=false;
            }
            double upWidth=0;
            for(int i=0;i<lists.size();i++){
                List<Point> pointList = lists.get(i);
                if(pointList.get(0).y==up){
                    upWidth=pointList.get(pointList.size()-1).x-pointList.get(0).x;
                    break;
                }
            }

            if(upWidth!=0){
                for(int i=0;i<lists.size();i++){
                    List<Point> pointList = lists.get(i);
                    if(pointList.get(0).y<up){
                        double width = pointList.get(pointList.size() - 1).x - pointList.get(0).x;
                        if(width>upWidth){
                            todoUp=false;
                            break;
                        }
                    }
                }
            }

            // Trimming whitens ink above row up-2 and below row down+tempWidth. points1 still
            // lists those pixels, but the crop below rescans.
            if(up>2&&todoUp){
                for(int i=0;i<points1.size();i++){
                    Point point = points1.get(i);
                    if(point.y<(up-2)){
                        resultE.put((int)point.y,(int)point.x,new double[]{255});
                    }
                }
            }
            if(resultE.height()-down>tempWidth&&todoDown){
                System.out.println("处理下面出界");
                for(int i=0;i<points1.size();i++){
                    Point point = points1.get(i);
                    if(point.y>(down+tempWidth)){
                        resultE.put((int)point.y,(int)point.x,new double[]{255});
                    }
                }
            }
        }
        }

        // Crops to the ink that remains, so mat2 starts at its first ink row and column.
        Mat mat2 = ImgProcess.cropBitmap(resultE, getStandRect(ImgProcess.scanColorZone(image.getImageMat(resultE), 0, new Rect(0, 0, resultE.width(), resultE.height()), resultE.width(),
                resultE.height(), 0)));

        List<Point> points1 = ImgProcess.scanColorZone(image.getImageMat(mat2), 0, new Rect(0, 0, mat2.width(), mat2.height()), mat2.width(),mat2.height(), 0);

//        排序
        Collections.sort(points1, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y - o2.y);
            }
        });

        //每行只有一个断口时,分成左右两段
        List<List<Point>> lists = new ArrayList<>();
        List<List<Point>> lists2 = new ArrayList<>();
        // Scans rows 1 to mat2.height(), so row 0 is skipped. A row with more than 4 points and
        // exactly one gap is split into its left and right runs.
        for (int i=1;i<mat2.height()+1;i++){
            List<Point> rowPoints = new ArrayList<>();
            for (int j=0;j<points1.size();j++){
                Point point = points1.get(j);
                if(point.y==i){
                    rowPoints.add(point);
                }
            }
            if(rowPoints.size()>4){
                List<Point> leftPart = new ArrayList<>();
                List<Point> rightPart = new ArrayList<>();
            int tempCount=0;
            int longindex=0;
                for (int j=0;j<rowPoints.size()-1;j++){
                    Point point = rowPoints.get(j + 1);
                    Point point2 = rowPoints.get(j);
                    double distance = point.x - point2.x;
                    if (distance > 1) {
                        longindex=j;
                        tempCount+=1;
                    }
                }
                 if(tempCount==1){
                     for (int j=0;j<=longindex;j++){
                         leftPart.add(rowPoints.get(j));
                     }
                     for (int j=longindex+1;j<rowPoints.size();j++){
                         rightPart.add(rowPoints.get(j));
                     }
                     lists.add(leftPart);
                     lists2.add(rightPart);
                 }
            }
        }

        List<Point> lastPoints1 = new ArrayList<>();
            List<Point> lastPoints2 = new ArrayList<>();
            // Thinning happens only when more than three rows were split this way. Everything down
            // to the final redraw is inside this test.
            if(lists.size()>3&&lists2.size()>3){



            for (int j=0;j<lists.size();j++){
            List<Point> pointList = lists.get(j);
            // Runs of 4 to 9 points are taken as a stroke crossing the row, and the middle point
            // of each becomes that row's stroke centre.
            if(pointList.size()>3&&pointList.size()<10){
                lastPoints1.add(pointList.get(pointList.size()/2));
            }
            }
            if(lastPoints1.size()>4){
            List<Integer> indexs=new ArrayList<>();
            for (int j=0;j<lastPoints1.size()-1;j++){
                Point point2 = lastPoints1.get(j + 1);
                Point point = lastPoints1.get(j);
                double distance = point2.y - point.y;
                // Centres more than one row apart mark a break. Runs of fewer than three centres
                // at the start, at the end or between two breaks are dropped. For example, with 12
                // centres and breaks after indexes 1 and 8, indexes 0–1 are removed.
                if (distance > 1) {
                    indexs.add(j);
                }
            }

            if(indexs.size()>0){
                    List<Point> removeP = new ArrayList<>();
                int size = lastPoints1.size();
                for (int j=0;j<indexs.size();j++){
                    if(j==0){
                        Integer integer = indexs.get(j);
                        if(integer <3){
                            for(int v=0;v<size;v++){
                                if(v<=integer){
                                    Point point = lastPoints1.get(v);
                                    removeP.add(point);
                                }
                            }
                        }
                    }else if(j==(indexs.size()-1)){
                        if(lastPoints1.size()-indexs.get(j)-1<3){
                            for(int v=0;v<size;v++){
                                if(v>indexs.get(j)){
                                    Point point = lastPoints1.get(v);
                                    removeP.add(point);
                                }
                            }
                        }
                    }else{
                        if(indexs.get(j)-indexs.get(j-1)<3){
                            for(int v=0;v<size;v++){
                                if(v>indexs.get(j-1)&&v<=indexs.get(j)){
                                    Point point = lastPoints1.get(v);
                                    removeP.add(point);
                                }
                            }
                        }

                    }
                }
                    if(removeP.size()>0){
                        for (int j=0;j<removeP.size();j++){
                            Point point = removeP.get(j);
                            if(lastPoints1.contains(point)){
                                lastPoints1.remove(point);
                            }

                        }

                    }

            }
                // With more than four centres left, each run whose row still has a centre is
                // whitened except for its middle point, thinning that stroke to one pixel per row.
                if(lastPoints1.size()>4){
                    for (int j=0;j<lists.size();j++){
                        List<Point> pointList = lists.get(j);
                        Point point = pointList.get(0);
                        boolean con = false;
                        for (int k=0;k<lastPoints1.size();k++){
                            Point point2 = lastPoints1.get(k);
                            if(point.y==point2.y){
                                con=true;
                                break;
                            }
                        }
                        if(pointList.size()>3&&pointList.size()<10){
                            if(con){
                                for (int k=0;k<pointList.size();k++){
                                    Point point2 = pointList.get(k);
                                    if(k!=(pointList.size()/2)){
                                        mat2.put((int)point2.y,(int)point2.x,new double[]{255});

                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                lastPoints1.clear();
            }



        for (int j=0;j<lists2.size();j++){
            List<Point> pointList = lists2.get(j);
            if(pointList.size()>3&&pointList.size()<10){
                lastPoints2.add(pointList.get(pointList.size()/2));
            }
        }
            if(lastPoints2.size()>4){
            List<Integer> indexs=new ArrayList<>();
            for (int j=0;j<lastPoints2.size()-1;j++){
                Point point2 = lastPoints2.get(j + 1);
                Point point = lastPoints2.get(j);
                double distance = point2.y - point.y;
                // The right runs use distance != 1 as the break test; otherwise they go through
                // the same steps as the left runs.
                if (distance != 1) {
                    indexs.add(j);
                }
            }

            if(indexs.size()>0){
                    List<Point> removeP = new ArrayList<>();
                int size = lastPoints2.size();
                for (int j=0;j<indexs.size();j++){
                    if(j==0){
                        Integer integer = indexs.get(j);
                        if(integer <3){
                            for(int v=0;v<size;v++){
                                if(v<=integer){
                                    Point point = lastPoints2.get(v);
                                    removeP.add(point);
                                }
                            }
                        }
                    }else if(j==(indexs.size()-1)){
                        if(lastPoints2.size()-indexs.get(j)-1<3){
                            for(int v=0;v<size;v++){
                                if(v>indexs.get(j)){
                                    Point point = lastPoints2.get(v);
                                    removeP.add(point);
                                }
                            }
                        }
                    }else{
                        if(indexs.get(j)-indexs.get(j-1)<3){
                            for(int v=0;v<size;v++){
                                if(v>indexs.get(j-1)&&v<=indexs.get(j)){
                                    Point point = lastPoints2.get(v);
                                    removeP.add(point);
                                }
                            }
                        }

                    }
                }
                if(removeP.size()>0){
                    for (int j=0;j<removeP.size();j++){
                        Point point = removeP.get(j);
                        if(lastPoints2.contains(point)){
                            lastPoints2.remove(point);
                        }

                    }

                }
            }
                if(lastPoints2.size()>4){
                    for (int j=0;j<lists2.size();j++){
                        List<Point> pointList = lists2.get(j);
                        Point point = pointList.get(0);
                        boolean con = false;
                        for (int k=0;k<lastPoints2.size();k++){
                            Point point2 = lastPoints2.get(k);
                            if(point.y==point2.y){
                                con=true;
                                break;
                            }
                        }
                        if(pointList.size()>3&&pointList.size()<10){
                            if(con){
                                for (int k=0;k<pointList.size();k++){
                                    Point point2 = pointList.get(k);
                                    if(k!=(pointList.size()/2)){
                                        mat2.put((int)point2.y,(int)point2.x,new double[]{255});

                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                lastPoints2.clear();
            }

        // Each kept centre is redrawn 3 px wide by setting its left and right neighbours to 0. Two
        // more cells are set, chosen by whether the next centre lies to the right, to the left or
        // straight below, so consecutive centres stay joined.
        for (int i=0;i<lastPoints1.size();i++){
            Point point = lastPoints1.get(i);
            Point pointLeft = new Point(point.x - 1, point.y);
            Point pointRight = new Point(point.x + 1, point.y);
            mat2.put((int)pointLeft.y,(int)pointLeft.x,new double[]{0});
            mat2.put((int)pointRight.y,(int)pointRight.x,new double[]{0});
            if(i!=lastPoints1.size()-1){
                Point point1 = lastPoints1.get(i + 1);
                double v = point1.x - point.x;
                if(v>0){
                    pointLeft = new Point(point.x - 1, point.y+1);
                    pointRight = new Point(point.x + 1, point.y-1);
                }else if(v<0){
                    pointLeft = new Point(point.x -1, point.y-1);
                    pointRight = new Point(point.x + 1, point.y+1);
                }else{
                    pointLeft = new Point(point.x, point.y+1);
                    pointRight = new Point(point.x, point.y-1);
                }
                mat2.put((int)pointLeft.y,(int)pointLeft.x,new double[]{0});
                mat2.put((int)pointRight.y,(int)pointRight.x,new double[]{0});
            }

            }

        for (int i=0;i<lastPoints2.size();i++){
            Point point = lastPoints2.get(i);
            Point pointLeft = new Point(point.x - 1, point.y);
            Point pointRight = new Point(point.x + 1, point.y);
            mat2.put((int)pointLeft.y,(int)pointLeft.x,new double[]{0});
            mat2.put((int)pointRight.y,(int)pointRight.x,new double[]{0});
            if(i!=lastPoints2.size()-1){
                Point point1 = lastPoints2.get(i + 1);
                double v = point1.x - point.x;
                if(v>0){
                    pointLeft = new Point(point.x - 1, point.y+1);
                    pointRight = new Point(point.x + 1, point.y-1);
                }else if(v<0){
                    pointLeft = new Point(point.x -1, point.y-1);
                    pointRight = new Point(point.x + 1, point.y+1);
                }else{
                    pointLeft = new Point(point.x, point.y+1);
                    pointRight = new Point(point.x, point.y-1);
                }
                mat2.put((int)pointLeft.y,(int)pointLeft.x,new double[]{0});
                mat2.put((int)pointRight.y,(int)pointRight.x,new double[]{0});
            }

        }

            }
        return mat2;
    }

    /**
     * Decides whether a small box is a mark to drop or replace. It qualifies when it is under 9
     * rows, under 10 in both directions, or more than 65% ink. With three boxes, slot 1 then gets
     * a drawn ring if markRect.get(0) is not null, and slots 0 and 2 get null. With other box
     * counts, slots 0 and 1 get null. Other positions, such as RECOGNIZE_ALL, and boxes that do
     * not qualify return e unchanged.
     */
    private static Mat changeNumRecognizer(Mat e,int position,List<Rect> markRect){
        int area = e.width()*e.height();
        List<Point> points2 = ImgProcess.scanColorZone(image.getImageMat(e), 0, new Rect(0, 0, e.width(), e.height()), e.width(),
                e.height(), 0);
        boolean isOne=false;
        if(e.height()<9){
            isOne=true;
        }else if(e.height()<10&&e.width()<10){
            isOne=true;
        }else if(((double) points2.size()/(double)area)>0.65){
            isOne=true;
        }
        if(isOne){
            if(markRect.size()==3){
                if(position==2){
                    return null;
                }else if(position==1){
                    if(markRect.get(0)==null){
                        return null;
                    }else{
                        Size size2 = new Size(28, 28);
                        // The ring is a 28x28 white image with a black circle of radius 8 and
                        // thickness 2 at its centre, the same size as setMat's final output.
                        Mat ring = new Mat(size2, e.type());
                        for (int i = 0; i < 28; i++) {
                            for (int j = 0; j < 28; j++) {
                                ring.put(i, j, new double[]{255});
                            }
                        }
                        //中间画一个圆
                        Imgproc.circle(ring,new Point(14,14),8,new Scalar(0,0,0),2);
                        return ring;
                    }

                }else if(position==0){
                    return null;

                }else{
                    return e;
                }
            }else{
                if(position==1){
                    return null;
                }else if(position==0){
                    return null;
                }else if(position==2){
                    return e;
                }else{
                    return e;
                }
            }
        }else{
            return e;
        }
    }

    /**
     * 识别是否是不完美数字
     * @param e
     * @param position
     * @param markRect
     * @return
     */
    private static Mat checkNumIsGood(Mat e,int position,List<Rect> markRect){
        // inner drops 19% of the width on each side and 15% of the height at the top and bottom.
        // For a 20x30 box, xw 3 and yw 4 give inner from (3, 4) to (17, 26), which is 14x22.
        int xw = (int) (e.width() * (0.19));
        int yw = (int) (e.height() * (0.15));
        Point pointLeftUp = new Point(xw, yw);
        Point pointRightDown = new Point(e.width() - xw, e.height() - yw);
        Rect innerRect = new Rect(pointLeftUp, pointRightDown);
        Mat inner = ImgProcess.cropBitmap(e, innerRect);
        List<Point> points = ImgProcess.scanColorZone(image.getImageMat(inner), 0, new Rect(0,0,inner.width(),inner.height()), inner.width(),
                inner.height(), 0);
         List<Point> points2 = ImgProcess.scanColorZone(image.getImageMat(e), 0, new Rect(0,0,e.width(),e.height()), e.width(),e.height(), 0);
        Collections.sort(points,new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y-o2.y);
            }
        });
        Collections.sort(points2,new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y-o2.y);
            }
        });
        long counts=0;
        for (int i=0;i<inner.height();i++){
            List<Point> rowPoints = new ArrayList<>();
            for (int j=0;j<points.size();j++){
                Point point = points.get(j);
                if(i==point.y){
                    rowPoints.add(point);
                }
            }
            if(rowPoints.size()>0){
                double distance = rowPoints.get(rowPoints.size() - 1).x - rowPoints.get(0).x;
                // A row counts as thin when its ink forms one unbroken run narrower than 5 px. No
                // gaps means the last x minus the first x equals the point count minus one.
                if(distance<5&&distance==rowPoints.size()-1){
                    counts+=1;
                }
            }

        }

        // If more than 28% of inner's rows are thin, the shape is taken as drawn strokes and e is
        // returned unchanged.
        if(counts>inner.height()*0.28){
            return e;
        }

        List<Integer> yl = new ArrayList<>();
        int count=0;
        // count rises by one for every gap after the first in a row, and for every jump of more
        // than one row between successive gap rows. The rows are inner's, because points comes
        // from inner.
        for (int i=0;i<e.height();i++){
            List<Point> rowPoints = new ArrayList<>();
            for (int j=0;j<points.size();j++){
                Point point = points.get(j);
                if(i==point.y){
                    rowPoints.add(point);
                }
            }
            int sum=0;
            if(rowPoints.size()>0){
                for (int j=0;j<rowPoints.size()-1;j++){
                    Point point = rowPoints.get(j + 1);
                    Point point2 = rowPoints.get(j);
                    double distance = point.x - point2.x;
                    if (distance > 1) {
                        sum+=1;
                        yl.add((int)point.y);
                        if(sum>1){
                            count+=1;
                        }
                    }
                }
            }

        }
        for (int i=0;i<yl.size()-1;i++){
            if((yl.get(i + 1)-yl.get(i))>1){
                count+=1;
            }
        }

        //计算中间区域的填充面积
        int scorePoint = points.size();
        int s =inner.width()*inner.height();
        double axs = (double)scorePoint/(double)s;
        // Only boxes whose middle is at least 70% ink, or at least 60% with count above 1, go on;
        // all others return e.
        if(axs>=0.7||(axs >=0.6&&count>1)){

        }else{
            return e;
        }
        // For a filled box, only slot 1 of a three-box mark returns a drawn ring, and only when
        // markRect.get(0) is not null. Every other slot, RECOGNIZE_ALL included, gets null.
        if(markRect.size()==3){
            if(position==2){
                return null;
            }else if(position==1){
                if(markRect.get(0)==null){
                    return null;
                }else{
                    Size size2 = new Size(28, 28);
                    Mat ring = new Mat(size2, e.type());
                    for (int i = 0; i < 28; i++) {
                        for (int j = 0; j < 28; j++) {
                            ring.put(i, j, new double[]{255});
                        }
                    }
                    //中间画一个圆
                    Imgproc.circle(ring,new Point(14,14),8,new Scalar(0,0,0),2);
                    return ring;
                }

            }else if(position==0){
                return null;

            }else{
                return null;
            }
        }else{
            if(position==1){
                return null;
            }else if(position==0){
                return null;
            }else{
                return null;
            }
        }
    }

    private static Mat cutDownALittle(Mat e) {
        //底部是一条竖线时,裁掉最下面3行
        double h = e.height();
        double w = e.width();
        // Tests the bottom 30%, e.g. rows 23 onward of a 34-row image.
        Rect rect2 = new Rect(0, (int) (h * 0.7), (int) w, (int) h);
        Mat mat = ImgProcess.cropBitmap(e, rect2);
        if (checkOne(mat, mat.width(), mat.height(), false,0.2)){
            return ImgProcess.cropBitmap(e, new Rect(0,0,(int)w,(int)h-3));
        }
        return e;
    }

    private static Mat cleanZero(Mat mat) {
        int width = mat.width();
        int height = mat.height();
        List<Point> points = ImgProcess.scanColorZone(image.getImageMat(mat), 0, new Rect(0, 0, width, height), width, height, 0);
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y - o2.y);
            }
        });
        // For every row with ink, list records its point count, so blank rows have no entry.
        // zeroPointList, zeroYList and downPointList record the left point, row and width of that
        // row's first gap wider than 1 px.
        List<Integer> list = new ArrayList<>();
        List<Point> zeroPointList = new ArrayList<>();
        List<Integer> zeroYList = new ArrayList<>();
        //断口的宽度
        List<Integer> downPointList = new ArrayList<>();
        int dZeroCount=0;
        for (int i=0;i<height;i++){
            List<Point> pointList = new ArrayList<>();
            for (int j=0;j<points.size();j++){
                Point point = points.get(j);
                if(point.y==i){
                    pointList.add(point);
                }
            }
            if(pointList.size()!=0){
                list.add(pointList.size());
            }
            for (int j=0;j<pointList.size()-1;j++){
                Point point = pointList.get(j + 1);
                Point point2 = pointList.get(j);
                double distance = point.x - point2.x;
                if (distance > 1) {
                    dZeroCount+=1;
                    zeroPointList.add(pointList.get(j));
                    zeroYList.add(i);
                    downPointList.add((int) distance);
                    break;
                }
            }
        }
        // Only shapes with 5 to 17 gap rows are examined further.
        if(dZeroCount>4&&dZeroCount<18){
            int listCount=0;
            int zeroY = zeroYList.get(0);
            boolean isOk = false;
            for (int i=0;i<list.size();i++){
                // Rows of fewer than 4 points are counted. A row of more than 11 points returns
                // mat unchanged when its index is past the first gap row or before row height-5.
                if(list.get(i)<4){
                    listCount+=1;
                }else if(list.get(i)>11){
                    if(i>zeroY||i<mat.height()-5){
                        return mat;
                    }
                }
            }
            if(listCount<5&&zeroY!=0){
                // Two tests must pass. The row before the first gap row must hold more points than
                // that gap's width plus 2. The fourth gap's left point must also lie left of the
                // first gap's right edge; for example, a first gap at x 5 of width 6 gives maxX
                // 11. With at least five gap rows, index 3 always exists.
                int width1 = list.get(zeroY - 1);
                int maxX = (int) (zeroPointList.get(0).x + downPointList.get(0));
                if(width1>downPointList.get(0)+2){
                    if(zeroPointList.get(3).x<maxX){
                        isOk = true;
                    }else{
                        isOk = false;
                    }
                }else{
                    isOk = false;
                }
            }else{
                isOk = false;
            }
            if(isOk){
                int zeroSize = zeroYList.get(zeroYList.size() - 1);
                // The gap rows must straddle the middle: the first at or above height/2, and the
                // last at or below it.
                if (zeroSize<height/2||zeroY>height/2){
                    return mat;
                }

                Mat clone = mat.clone();
                Imgproc.cvtColor(clone, clone, Imgproc.COLOR_GRAY2BGRA,3);
                Point point = zeroPointList.get(0);
                Point point2 = zeroPointList.get(zeroPointList.size() - 1);
                //看看两个点连线穿过断口点的个数是否>80%
                Mat lineMat = new Mat(new Size(width, height),mat.type());
                for (int i=0;i<height;i++){
                    for (int j=0;j<width;j++){
                        lineMat.put(i,j,new double[]{255});
                    }
                }
                // lineMat gets a 3-px line between the first and last gap's left points. More than
                // 80% of all the gap left points must lie on it, so the left edges must form a
                // straight line.
                Imgproc.line(lineMat,point,point2,new Scalar(0,0,0),3);
                Imgproc.line(clone,point,point2,new Scalar(0,255,0),1);
                List<Point> bPoints = ImgProcess.scanColorZone(image.getImageMat(lineMat), 0, new Rect(0, 0, width, height), width,
                        height, 0);
                double count=0;
                for (int i=0;i<zeroPointList.size();i++){
                    Point point3 = zeroPointList.get(i);
                    if(bPoints.contains(point3)){
                        count+=1;
                    }
                }
                if(count/zeroPointList.size()>0.8){

                    //断口行之间的跨度大于3时不处理
                    for (int i=0;i<zeroYList.size()-1;i++){
                        if((zeroYList.get(i+1)-zeroYList.get(i))>3){
                            return mat;
                        }
                    }
                    Size size = new Size(width, height);
                    Mat bigClone = new Mat(size,mat.type());
                    for (int i=0;i<height;i++){
                        for (int j=0;j<width;j++){
                            bigClone.put(i,j,new double[]{255});
                        }
                    }
                    // The canvas is grown by equal borders toward 22 px in each direction; for
                    // example, width 16 gets 3 px on each side. A circle of radius 9 and thickness
                    // 2 is drawn at its centre and then cropped to its tight box.
                    if(width<22){
                        int k2 = (22 - width) / 2;
                        Core.copyMakeBorder(bigClone, bigClone, 0, 0, k2, k2, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
                    }
                    if(height<22){
                        int k2 = (22 - height) / 2;
                        Core.copyMakeBorder(bigClone, bigClone, k2, k2, 0, 0, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
                    }
                    Imgproc.circle(bigClone,new Point(bigClone.width()/2,bigClone.height()/2),9,new Scalar(0,0,0),2);
                    Mat cropMat = ImgProcess.cropBitmap(bigClone, getStandRect(ImgProcess.scanColorZone(image.getImageMat(bigClone), 0, new Rect(0, 0, bigClone.width(), bigClone.height()), bigClone.width(),bigClone.height(), 0)));
                    // Clearing isContinueCheck stops setMat from running checkNineIsBig on the
                    // drawn ring.
                    isContinueCheck=false;

                    return cropMat;
                }
            }
        }

        return mat;
    }
    private static Mat checkNineIsBig(Mat mat) {
        // Looks for a short run of rows with a gap, an enclosed hole, in the upper or lower half.
        // If the ink on the other side of the hole is a single stroke, fixNum may replace the
        // whole image with a drawn template. Otherwise mat is returned unchanged.
        int[][] iMat = image.getImageMat(mat);
        int h = mat.height();
        int w = mat.width();
        List<Point> points = ImgProcess.scanColorZone(iMat, 0, new Rect(0, 0, mat.width(), h),mat.width(), h);
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y - o2.y);
            }
        });
        // gapRows, gapWidths, gapLefts and gapRights get one entry for every row that has a gap
        // wider than 1 px, in row order. The same subList bounds therefore select the same rows in
        // all four.
        List<Integer> gapRows = new ArrayList<>();
        List<Integer> gapWidths = new ArrayList<>();
        List<Point> gapLefts = new ArrayList<>();
        List<Point> gapRights = new ArrayList<>();
        // list gets an entry for every row, blank ones included, so its indexes are row numbers.
        List<Integer> list = new ArrayList<>();//每行的点数
        boolean checkSingle=true;
        for (int i=0;i<h;i++){
            List<Point> rowPoints = new ArrayList<>();
            for (int j=0;j<points.size();j++){
                Point point = points.get(j);
                if(point.y==i){
                    rowPoints.add(point);
                }
            }
            list.add(rowPoints.size());
            int irightX=0;
            int jrightX=0;
            int pl=0;
            for (int j=0;j<rowPoints.size()-1;j++){
                int distance = (int) (rowPoints.get(j+1).x-rowPoints.get(j).x);
                // A row of 12 or more points stops the check. checkSingle becomes false, and mat
                // is returned unchanged.
                if(rowPoints.size()>=12){
                    checkSingle=false;
                    break;
                }
                if(distance>1){
                    if(pl==0){
                        gapRows.add(i);
                        pl=1;
                    }
                    // The widest gap in the row supplies the recorded width and its left and right
                    // edge points.
                    if(distance>irightX){
                        irightX=distance;
                        jrightX=j;
                    }
                }
            }
            if(irightX>1){
                gapWidths.add(irightX);
                gapLefts.add(rowPoints.get(jrightX));
                jrightX += 1;
                gapRights.add(rowPoints.get(jrightX));
            }
        }
        int topPLSum=0;
        int downPLSum=0;
          for (int i=0;i<gapRows.size();i++){
              // isTop is true when more gap rows lie above h/2 than at or below it.
              if(gapRows.get(i)<h/2){
                  topPLSum+=1;
              }else{
                  downPLSum+=1;
              }
        }
          boolean isTop=false;
          if(topPLSum>downPLSum){
              isTop=true;
          }

        if(checkSingle){
            // Needs between 2 gap rows and 40% of the height, e.g. 2 to 12 for h 30.
            if(gapWidths.size()<=h*0.4&&gapWidths.size()>=2){
                int start=0;
                int length = gapRows.size();
                //断残开始坐标  , 断残高度
                List<Integer> duanpoint = new ArrayList<>();
                // duanpoint holds the indexes in gapRows where a new run of consecutive rows
                // starts.
                for (int i=0;i<gapRows.size()-1;i++){
                    if(gapRows.get(i+1)-gapRows.get(i)!=1){
                        duanpoint.add(i+1);
                    }
                }

                // With several breaks, the longest run lying between two breaks is chosen; runs
                // before the first break and after the last are not measured. With one break, the
                // longer run wins, and on a tie or a shorter second run the choice is the first
                // run if isTop and the second otherwise. For example, gapRows 3–6 and 20–21 with h
                // 30 and isTop give rows 3–6. With no break, all gap rows are used.
                if(duanpoint.size()>1){
                    int max=0;
                    for (int i=0;i<duanpoint.size()-1;i++){
                        if(duanpoint.get(i+1)-duanpoint.get(i)>max){
                            max=duanpoint.get(i+1)-duanpoint.get(i);
                            start = duanpoint.get(i);
                        }
                    }
                    length=max;
                }else if(duanpoint.size()==1){
                    Integer duanIndex = duanpoint.get(0);
                    if(gapRows.size()-duanIndex>duanIndex){
                        start=duanpoint.get(0);
                        length=gapRows.size()-duanIndex;
                    }else{
                        if(isTop){
                            length=duanpoint.get(0);
                        }else{
                            start=duanpoint.get(0);
                            length=gapRows.size()-duanIndex;
                        }
                    }
                }
                int end=start+length;
                // subList returns views over the same index range of all four lists. The later
                // subList calls on holeRows and holeWidths narrow those views further.
                List<Integer> holeRows = gapRows.subList(start,end);
                List<Integer> holeWidths = gapWidths.subList(start,end);
                List<Point> holeLefts = gapLefts.subList(start,end);
                List<Point> holeRights = gapRights.subList(start,end);
                int removeIndex=0;
                // Where a pair of neighbouring rows no longer has overlapping gap edges, the hole
                // is cut to the rows before removeIndex when isTop and to the rows from
                // removeIndex on otherwise.
                if(holeLefts.size()>0&&holeRights.size()>0){
                    //找到断口左右两边不再重叠的位置
                    if(isTop){
                        for (int i=0;i<holeLefts.size()-1;i++){
                            Point p1 = holeLefts.get(i);
                            Point p2 = holeLefts.get(i+1);
                            Point p3 = holeRights.get(i);
                            Point p4 = holeRights.get(i+1);
                            if(!(p2.x< p3.x) || !(p4.x > p1.x)){
                                removeIndex=i;
                                break;
                            }
                        }
                    }else{
                        for (int i=holeLefts.size()-1;i>0;i--){
                            Point p1 = holeLefts.get(i);
                            Point p2 = holeLefts.get(i-1);
                            Point p3 = holeRights.get(i);
                            Point p4 = holeRights.get(i-1);
                            if(!(p2.x< p3.x) || !(p4.x > p1.x)){
                                removeIndex=i;
                                break;
                            }
                        }
                    }

                    if(isTop){
                        if(removeIndex!=0){
                            holeRows = holeRows.subList(0,removeIndex);
                            holeWidths = holeWidths.subList(0,removeIndex);
                        }
                    }else{
                        if(removeIndex!=0){
                            holeRows = holeRows.subList(removeIndex,holeRows.size());
                            holeWidths = holeWidths.subList(removeIndex,holeWidths.size());
                        }
                    }

                }
                // top and low are the hole's first and last rows. A hole only one row tall returns
                // mat.
                int top = holeRows.get(0);
                int low = holeRows.get(holeRows.size()-1);
                if(low==top){
                    return mat;
                }
                // The hole must lie in one half. It either starts above h/2 and ends by h/2+4, or
                // starts at h/2-4 or later and ends below h/2.
                if((top<h/2&&low<=h/2+4)||(top>=h/2-4&&low>h/2)){

                }else{
                    return  mat;
                }

                // The rows just above and below the hole must exist. Each must also hold more
                // points than the gap width of the adjacent hole row plus 2, so the hole is closed
                // at both ends.
                if(top-1<0||low+1>=list.size()){
                    return mat;
                }
                int topSize = list.get(top - 1);
                int lowSize = list.get(low + 1);
                if(topSize<=holeWidths.get(0)+2||lowSize<=holeWidths.get(holeWidths.size()-1)+2){
                    return mat;
                }else{
                    Mat resultMat = checkCircleWidth(mat,h, w,points,isTop, holeWidths, top,low);
                    if(resultMat!=null){
                        return resultMat;
                    }
                    return mat;
                }
            }else{
                return mat;
            }
        }else{
            return mat;
        }
    }

    /**
     * Calls fixNum unless the hole has more than 9 rows and at least 90% of them have gaps wider
     * than 4 px. For example, 12 rows with 11 wide gaps (0.92) give null.
     */
    private static Mat checkCircleWidth(Mat mat,int h, int w, List<Point> points,boolean isTop,List<Integer> holeWidths, int top, int low) {
        if(holeWidths.size()>9){
            double badPointSum=0;
            for (int i=0;i<holeWidths.size();i++) {
                Integer width = holeWidths.get(i);
                if(width>4){
                    badPointSum+=1;
                }
            }
            if( badPointSum/holeWidths.size()<0.9){
                Mat resultMat = fixNum(mat, h, w, points, top, low,isTop);
                if(resultMat!=null){
                    return resultMat;
                }
            }
        }else{
            Mat resultMat = fixNum(mat, h, w, points, top, low,isTop);
            if(resultMat!=null){
                return resultMat;
            }
        }
        return null;
    }



    private static Mat fixNum(Mat mat,int h, int w, List<Point> points, int top, int low,boolean isTop) {
        Mat cropMat;
        // For an upper hole, the part from 3 rows below the hole down to the bottom is tested. For
        // a lower hole, the part up to 3 rows above it is tested.
        if(isTop){
            cropMat = ImgProcess.cropBitmap(mat, new Rect(0, low+3, w, h));
        }else{
            cropMat = ImgProcess.cropBitmap(mat, new Rect(0, 0, w, top-3));
        }
        cropMat = ImgProcess.cropBitmap(cropMat, getStandRect(ImgProcess.scanColorZone(image.getImageMat(cropMat), 0, new Rect(0, 0, cropMat.width(), cropMat.height()), cropMat.width(),cropMat.height(), 0)));
        // If the tested part is a single stroke, a 20x20 template is drawn and returned, otherwise
        // null. For an upper hole the template is a full-height line at x 14 with a radius-4
        // circle at (10, 5). For a lower hole it is a line at x 6 with the circle at (10, 15).
        boolean singleCheck = checkOne(cropMat, cropMat.width(), cropMat.height(), false,0.2);
        if(singleCheck){
            Mat singleMat = new Mat(new Size(20, 20),  cropMat.type());
            for (int i=0;i<singleMat.height();i++){
                for (int j=0;j<singleMat.width();j++){
                    singleMat.put(i,j,new double[]{255});
                }
            }
            if(isTop){
                Point start = new Point(14, 0);
                Point end = new Point(14, 20);
                Point point = new Point(10, 5);
                Imgproc.line(singleMat, start, end, new Scalar(0,0,0), 2);
                Imgproc.circle(singleMat, point, 4, new Scalar(0,0,0), 2);
            }else{
                Point start = new Point(6, 0);
                Point end = new Point(6, 20);
                Point point = new Point(10, 15);
                Imgproc.line(singleMat, start, end, new Scalar(0,0,0), 2);
                Imgproc.circle(singleMat, point, 4, new Scalar(0,0,0), 2);
            }
            return singleMat;
        }
        return null;
    }

    /**
     * 判断图像是否是数字一
     */
    public static boolean checkOne(Mat mat, double width, double height, boolean checkHeight, double lineRate) {
        // checkHeight rejects shapes under 10 rows. width and height bound every scan and drawing.
        // lineRate is the smallest share of the ink that the top-to-bottom line must cover.
        if (checkHeight && height < 10) {
            return false;
        }
        int w = (int) width;
        int h = (int) height;
        List<Point> points = ImgProcess.scanColorZone(image.getImageMat(mat), 0, new Rect(0, 0, w, h), w, h, 0);
        // With zero or one ink point, the method skips all tests and returns true at the end.
        if (points.size() > 1) {
            Collections.sort(points, new Comparator<Point>() {
                @Override
                public int compare(Point o1, Point o2) {
                    return (int) o1.y - (int) o2.y;
                }
            });
            List<Point> leftPoints = new ArrayList<>();
            List<Point> rightPoints = new ArrayList<>();
            int row = 0;
            int gapCount = 0;
            int wideTopCount = 0;
            while (row < height) {
                List<Point> rowPoints = new ArrayList<>();
                for (int k = 0; k < points.size(); k++) {
                    Point point = points.get(k);
                    if (point.y == row) {
                        rowPoints.add(point);
                    }
                }
                if (rowPoints.size() > 0) {
                    leftPoints.add(rowPoints.get(0));
                    rightPoints.add(rowPoints.get(rowPoints.size() - 1));
                }
                // Any row of more than 7 points fails.
                if (rowPoints.size() > 7) {
                    return false;
                }
                // In rows 0–4, a row of 5 or more points is counted as wide and its gaps are not
                // checked, and two such rows fail. In other rows a gap over 2 px fails, and more
                // than one 2-px gap in the whole shape fails.
                if (rowPoints.size() >= 5 && row <= 4) {
                    wideTopCount++;
                } else {
                    for (int k = 0; k < rowPoints.size() - 1; k++) {
                        double distance = rowPoints.get(k + 1).x - rowPoints.get(k).x;
                        if (distance > 2) {
                            return false;
                        }
                        if (distance > 1) {
                            gapCount++;
                        }
                    }
                }
                row++;
            }
            if (gapCount > 1) {
                return false;
            }
            if (wideTopCount >= 2) {
                return false;
            }
            //相邻两行的左右边界必须相连
            for (int k = 0; k < leftPoints.size() - 1; k++) {
                Point left = leftPoints.get(k);
                Point nextLeft = leftPoints.get(k + 1);
                Point right = rightPoints.get(k);
                if (!(rightPoints.get(k + 1).x - left.x >= -1) || !(nextLeft.x - right.x <= 1)) {
                    return false;
                }
            }
            double top = points.get(0).y;
            double bottom = points.get(points.size() - 1).y;
            // middle is the integer mean of the top and bottom rows. A shape on a single row
            // leaves bottomList empty and fails. So does a shape with exactly one point on the
            // middle row.
            int middle = (int) ((bottom + top) / 2);
            List<Point> topList = new ArrayList<>();
            List<Point> bottomList = new ArrayList<>();
            List<Point> middleList = new ArrayList<>();
            for (int k = 0; k < points.size(); k++) {
                Point point = points.get(k);
                if (point.y == top) {
                    topList.add(point);
                } else if (point.y == bottom) {
                    bottomList.add(point);
                } else if (point.y == middle) {
                    middleList.add(point);
                }
            }
            if (topList.size() != 0 && bottomList.size() != 0 && middleList.size() != 1) {
                Point topPoint = topList.get(0);
                Point bottomPoint = bottomList.get(0);
                //最上点与最下点连线覆盖的比例
                Mat lineMat = new Mat(new Size(width, height), mat.type());
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        lineMat.put(r, c, new double[]{255});
                    }
                }
                // A 2-px line from the first top point to the first bottom point must cover at
                // least lineRate of the ink. For example, with lineRate 0.2 and 50 ink points, 10
                // must lie on the line.
                Imgproc.line(lineMat, topPoint, bottomPoint, new Scalar(0, 0, 0), 2);
                List<Point> linePoints = ImgProcess.scanColorZone(image.getImageMat(lineMat), 0, new Rect(0, 0, w, h),
                        w, h, 0);
                double lowerCover = 0;
                double cover = 0;
                for (int k = 0; k < points.size(); k++) {
                    if (linePoints.contains(points.get(k))) {
                        cover += 1;
                    }
                }
                if (cover / points.size() < lineRate) {
                    return false;
                }
                if (middleList.size() == 0) {
                    return false;
                }
                // middlePoint is entry (n+1)/2 of the middle row, or the last entry if that index
                // is past the end. That gives index 1 for 2 points and index 2 for 3 or 4.
                Point middlePoint = middleList.get((middleList.size() + 1) / 2 < middleList.size() ? (middleList.size() + 1) / 2
                        : middleList.size() - 1);
                //上半部分
                Mat upperMat = new Mat(new Size(width, height), mat.type());
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        upperMat.put(r, c, new double[]{255});
                    }
                }
                Imgproc.line(upperMat, topPoint, middlePoint, new Scalar(0, 0, 0), 2);
                List<Point> upperLine = ImgProcess.scanColorZone(image.getImageMat(upperMat), 0, new Rect(0, 0, w, h), w, h,
                        0);
                int halfH = h / 2;
                List<Point> upperPoints = ImgProcess.scanColorZone(image.getImageMat(mat), 0, new Rect(0, 0, w, halfH),
                        w, halfH, 0);
                double upperCover = 0;
                for (int k = 0; k < upperLine.size(); k++) {
                    if (upperPoints.contains(upperLine.get(k))) {
                        upperCover += 1;
                    }
                }
                // Ink cells of the upper half that lie on the top-to-middle line must number at
                // least half of the upper half's ink. The lower half is tested the same way with
                // the middle-to-bottom line.
                if (upperCover / upperPoints.size() < 0.5) {
                    return false;
                }
                //下半部分
                Mat lowerMat = new Mat(new Size(width, height), mat.type());
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        lowerMat.put(r, c, new double[]{255});
                    }
                }
                Imgproc.line(lowerMat, middlePoint, bottomPoint, new Scalar(0, 0, 0), 2);
                List<Point> lowerLine = ImgProcess.scanColorZone(image.getImageMat(lowerMat), 0, new Rect(0, 0, w, h), w, h,
                        0);
                List<Point> lowerPoints = ImgProcess.scanColorZone(image.getImageMat(mat), 0,
                        new Rect(0, (int) (height / 2), w, h), w, halfH, 0);
                for (int k = 0; k < lowerLine.size(); k++) {
                    if (lowerPoints.contains(lowerLine.get(k))) {
                        lowerCover += 1;
                    }
                }
                if (lowerCover / lowerPoints.size() < 0.5) {
                    return false;
                }
                double upperOffset = middlePoint.x - topPoint.x;
                double lowerOffset = bottomPoint.x - middlePoint.x;
                // Fails only when the stroke moves more than 3 px right from top to middle and
                // then more than 3 px back left, where the move back is more than half the first
                // move.
                return !(upperOffset > 3) || (!(lowerOffset < -3) || !(Math.abs(lowerOffset) > upperOffset / 2));
            }
            return false;
        }
        return true;
    }

    /**
     * 以更严格的覆盖比例判断图像是否是数字一
     */
    public static boolean checkOneIsPrecise(Mat mat, double width, double height, boolean checkHeight) {
        // Runs the same tests as checkOne, but the full-line coverage is fixed at 0.6 instead of
        // lineRate, and both half coverages must reach 0.65 instead of 0.5.
        if (checkHeight && height < 10) {
            return false;
        }
        int w = (int) width;
        int h = (int) height;
        List<Point> points = ImgProcess.scanColorZone(image.getImageMat(mat), 0, new Rect(0, 0, w, h), w, h, 0);
        if (points.size() > 1) {
            Collections.sort(points, new Comparator<Point>() {
                @Override
                public int compare(Point o1, Point o2) {
                    return (int) o1.y - (int) o2.y;
                }
            });
            List<Point> leftPoints = new ArrayList<>();
            List<Point> rightPoints = new ArrayList<>();
            int row = 0;
            int gapCount = 0;
            int wideTopCount = 0;
            while (row < height) {
                List<Point> rowPoints = new ArrayList<>();
                for (int k = 0; k < points.size(); k++) {
                    Point point = points.get(k);
                    if (point.y == row) {
                        rowPoints.add(point);
                    }
                }
                if (rowPoints.size() > 0) {
                    leftPoints.add(rowPoints.get(0));
                    rightPoints.add(rowPoints.get(rowPoints.size() - 1));
                }
                if (rowPoints.size() > 7) {
                    return false;
                }
                if (rowPoints.size() >= 5 && row <= 4) {
                    wideTopCount++;
                } else {
                    for (int k = 0; k < rowPoints.size() - 1; k++) {
                        double distance = rowPoints.get(k + 1).x - rowPoints.get(k).x;
                        if (distance > 2) {
                            return false;
                        }
                        if (distance > 1) {
                            gapCount++;
                        }
                    }
                }
                row++;
            }
            if (gapCount > 1) {
                return false;
            }
            if (wideTopCount >= 2) {
                return false;
            }
            //相邻两行的左右边界必须相连
            for (int k = 0; k < leftPoints.size() - 1; k++) {
                Point left = leftPoints.get(k);
                Point nextLeft = leftPoints.get(k + 1);
                Point right = rightPoints.get(k);
                if (!(rightPoints.get(k + 1).x - left.x >= -1) || !(nextLeft.x - right.x <= 1)) {
                    return false;
                }
            }
            double top = points.get(0).y;
            double bottom = points.get(points.size() - 1).y;
            int middle = (int) ((bottom + top) / 2);
            List<Point> topList = new ArrayList<>();
            List<Point> bottomList = new ArrayList<>();
            List<Point> middleList = new ArrayList<>();
            for (int k = 0; k < points.size(); k++) {
                Point point = points.get(k);
                if (point.y == top) {
                    topList.add(point);
                } else if (point.y == bottom) {
                    bottomList.add(point);
                } else if (point.y == middle) {
                    middleList.add(point);
                }
            }
            if (topList.size() != 0 && bottomList.size() != 0 && middleList.size() != 1) {
                Point topPoint = topList.get(0);
                Point bottomPoint = bottomList.get(0);
                //最上点与最下点连线覆盖的比例
                Mat lineMat = new Mat(new Size(width, height), mat.type());
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        lineMat.put(r, c, new double[]{255});
                    }
                }
                Imgproc.line(lineMat, topPoint, bottomPoint, new Scalar(0, 0, 0), 2);
                List<Point> linePoints = ImgProcess.scanColorZone(image.getImageMat(lineMat), 0, new Rect(0, 0, w, h),
                        w, h, 0);
                double lowerCover = 0;
                double cover = 0;
                for (int k = 0; k < points.size(); k++) {
                    if (linePoints.contains(points.get(k))) {
                        cover += 1;
                    }
                }
                if (cover / points.size() < 0.6) {
                    return false;
                }
                if (middleList.size() == 0) {
                    return false;
                }
                Point middlePoint = middleList.get((middleList.size() + 1) / 2 < middleList.size() ? (middleList.size() + 1) / 2
                        : middleList.size() - 1);
                //上半部分
                Mat upperMat = new Mat(new Size(width, height), mat.type());
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        upperMat.put(r, c, new double[]{255});
                    }
                }
                Imgproc.line(upperMat, topPoint, middlePoint, new Scalar(0, 0, 0), 2);
                List<Point> upperLine = ImgProcess.scanColorZone(image.getImageMat(upperMat), 0, new Rect(0, 0, w, h), w, h,
                        0);
                int halfH = h / 2;
                List<Point> upperPoints = ImgProcess.scanColorZone(image.getImageMat(mat), 0, new Rect(0, 0, w, halfH),
                        w, halfH, 0);
                double upperCover = 0;
                for (int k = 0; k < upperLine.size(); k++) {
                    if (upperPoints.contains(upperLine.get(k))) {
                        upperCover += 1;
                    }
                }
                if (upperCover / upperPoints.size() < 0.65) {
                    return false;
                }
                //下半部分
                Mat lowerMat = new Mat(new Size(width, height), mat.type());
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        lowerMat.put(r, c, new double[]{255});
                    }
                }
                Imgproc.line(lowerMat, middlePoint, bottomPoint, new Scalar(0, 0, 0), 2);
                List<Point> lowerLine = ImgProcess.scanColorZone(image.getImageMat(lowerMat), 0, new Rect(0, 0, w, h), w, h,
                        0);
                List<Point> lowerPoints = ImgProcess.scanColorZone(image.getImageMat(mat), 0,
                        new Rect(0, (int) (height / 2), w, h), w, halfH, 0);
                for (int k = 0; k < lowerLine.size(); k++) {
                    if (lowerPoints.contains(lowerLine.get(k))) {
                        lowerCover += 1;
                    }
                }
                if (lowerCover / lowerPoints.size() < 0.65) {
                    return false;
                }
                double upperOffset = middlePoint.x - topPoint.x;
                double lowerOffset = bottomPoint.x - middlePoint.x;
                return !(upperOffset > 3) || (!(lowerOffset < -3) || !(Math.abs(lowerOffset) > upperOffset / 2));
            }
            return false;
        }
        return true;
    }

    private static Mat cleanNumOutLongLine(Mat mat) {
        double w = mat.width();
        double h = mat.height();
        // A tall, narrow shape (at least 30 rows, 10 to 20 px wide) is tested without its top 7
        // rows. If the rest is a precise single stroke, isCheckZero is cleared and only the top
        // 1.7 × width rows are kept, e.g. 23 rows for width 14.
        if(h>=30&&w<=20&&w>9){
            Point point1 = new Point(0, 7);
            Size size = new Size(w, h);
            Mat clone = ImgProcess.cropBitmap(mat, new Rect(point1,size));
            int[][] imageMat = image.getImageMat(clone);
            Mat crop = ImgProcess.cropBitmap(clone, getStandRect(ImgProcess.scanColorZone(imageMat, 0, new Rect(0,0,clone.width(),clone.height()),
                    clone.width(), clone.height(), 0)));
            boolean checkOne = checkOneIsPrecise(crop, crop.width(), crop.height(), false);
            if(checkOne){
                isCheckZero=false;
                Point point = new Point(0,0);
                Size size2 = new Size(w,1.7*w);
              return   ImgProcess.cropBitmap(mat, new Rect(point,size2));

            }
        }
        int[][] iMat = image.getImageMat(mat);
        List<Point> pointList = ImgProcess.scanColorZone(iMat, 0, new Rect(0,0,(int)w,(int)h),(int)w, (int)h,0);
        Collections.sort(pointList,new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y-o2.y);
            }
        });

        List<Integer> integerList =new ArrayList<>();
        int r=0;
        for (int i=0;i<h;i++){
            List<Point> pointList2 = new ArrayList<>();
            for (int j=0;j<pointList.size();j++){
                Point point = pointList.get(j);
                if(point.y==i){
                    pointList2.add(point);
                }
            }
            if(pointList2.size()>0){
                // integerList stores each inked row's span (last x minus first x). r counts every
                // step between neighbouring points that is not exactly 1 px, so it counts gaps.
                integerList.add((int) (pointList2.get(pointList2.size()-1).x-pointList2.get(0).x));
            }
            for (int j=0;j<pointList2.size()-1;j++){
                Point point = pointList2.get(j + 1);
                Point point2 = pointList2.get(j);
                double distance = point.x - point2.x;
                if (distance != 1) {
                    r+=1;
                }
            }
        }
        // A shape with no gap in any row, or with fewer than 5 rows spanning more than 6 px, is
        // returned unchanged.
        if(r==0){
            return mat;
        }
        int rh=0;
        for (int i=0;i<integerList.size();i++){
            if(integerList.get(i)>6){
                rh+=1;
            }
        }
        if(rh<5){
            return mat;
        }
        Rect r2;
        // The lower part starts at h/2-3 for shapes over 22 px wide and at h/2+1 otherwise. If it
        // is a single stroke at lineRate 0.4, isCheckZero is cleared and cutMatLine is called with
        // side 2.
        if(w>22){
            r2= new Rect(new Point(0,h/2-3),new Size(w, h));
        }else{
            r2= new Rect(new Point(0,h/2+1),new Size(w, h));
        }
        Mat c2 = ImgProcess.cropBitmap(mat, r2);
        int[][] imageMat = image.getImageMat(c2);
        int width = c2.width() ;
        int height = c2.height();
        Mat standLineMat = ImgProcess.cropBitmap(c2, getStandRect(ImgProcess.scanColorZone(imageMat, 0, new Rect(0,0,width,height),c2.width(), c2.height(), 0)));
        boolean checkOne = checkOne(standLineMat, standLineMat.width(), standLineMat.height(), false, 0.4);
        if(checkOne){
            isCheckZero=false;
            return cutMatLine(mat,2);
        }else{
            // Otherwise the upper part, h/2+4 or h/2+2 rows tall, is tested the same way, and a
            // match calls cutMatLine with side 1.
            Rect r1;
            if(w>22){
                r1 = new Rect(new Point(0,0),new Size(w, h/2+4));
            }else{
                r1 = new Rect(new Point(0,0),new Size(w, h/2+2));
            }
            Mat cc = ImgProcess.cropBitmap(mat, r1);
            int[][] imageMat2 = image.getImageMat(cc);
            int width2 = cc.width() ;
            int height2 = cc.height();
            Mat standLineMat2 = ImgProcess.cropBitmap(cc, getStandRect(ImgProcess.scanColorZone(imageMat2, 0, new Rect(0,0,width2,height2),cc.width(), cc.height(), 0)));
            boolean checkOne2 = checkOne(standLineMat2, standLineMat2.width(), standLineMat2.height(), false, 0.4);
            if(checkOne2){
                isCheckZero=false;
                return cutMatLine(mat,1);
            }else{
                return mat;
            }
        }
    }

    private static Mat cutMatLine(Mat mat,int side) {
        int h = mat.height();
        int w = mat.width();
        int[][] imageMat = image.getImageMat(mat);
        List<Point> list = ImgProcess.scanColorZone(imageMat, 0, new Rect(0,0,w,h),w,h,0);
        Collections.sort(list,new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) o1.y-(int)o2.y;
            }
        });
        int startY=0;
        int endY=0;
        // side 2 measures rows 0 to h/2 and side 1 rows h/2 to h, with both limits inclusive.
        if(side==2){
            startY=0;
            endY=h/2;
        }else if(side==1){
            startY=h/2;
            endY=h;
        }
        int numHeight=0;
        int lastNumHeight=0;
        boolean hasWideRow=false;
        tempEnd:
        for (int i=startY;i<=endY;i++){
            List<Point> pointList = new ArrayList<>();
            for (int j=0;j<list.size();j++){
                Point point = list.get(j);
                if(point.y==i){
                    pointList.add(point);
                }
            }
            if(pointList.size()>0){
                // numHeight counts rows of 10 or more points, rows of 5 to 9, and rows of under 5
                // only when they contain a gap. A wide row also sets lastNumHeight to 2h-2.
                if(pointList.size()>=10){
                    numHeight+=1;
                    lastNumHeight=h*2-2;
                    hasWideRow=true;
                }else if(pointList.size()<5){
                    //只计算有断口的行
                    for (int j=0;j<pointList.size()-1;j++){
                        Point point = pointList.get(j + 1);
                        Point point2 = pointList.get(j);
                        double distance = point.x - point2.x;
                        if (distance > 1) {
                            numHeight+=1;
                            continue tempEnd;
                        }
                    }
                }else{
                    numHeight+=1;

                }
            }
        }
        System.out.println("numHeight  = "+numHeight);
        int scraHeight=35;
        // scraHeight is the number of rows to keep and starts at 35. Without wide rows it is
        // (numHeight+2) × 2, held between 24 and 34; for example, 13 counted rows give 30 and 9
        // give 24.
        if(hasWideRow){
            if(numHeight<2||numHeight>10){
                int i = numHeight * 2;
                if(i<=22){
                    scraHeight=24;
                }else if(i<=36) {
                    scraHeight=i;
                }
            }else{
                if(lastNumHeight>35){
                    scraHeight = 34;
                }else{
                    scraHeight=lastNumHeight;
                }
            }
        }else{
            int i = (numHeight + 2) * 2;
            if(i<=22){
                scraHeight=24;
            }else if(i>34) {
                scraHeight=34;
            }else{
                scraHeight=i;
            }
        }
        // side 1 whitens every row above h-scraHeight, and side 2 every row from scraHeight on;
        // both write into mat itself. For example, h 40, side 2 and scraHeight 24 clear rows
        // 24–39. The tight crop of what remains is returned.
        if(side==1){
            int s = h - scraHeight;
            for (int i=0;i<h;i++){
                for (int j=0;j<w;j++){
                    if(i<s){
                        mat.put(i,j,new double[]{255});
                    }
                }
            }
        }else if(side==2){
            for (int i=0;i<h;i++){
                for (int j=0;j<w;j++){
                    if(i>=scraHeight){
                        mat.put(i,j,new double[]{255});
                    }
                }
            }
        }
        return ImgProcess.cropBitmap(mat, getStandRect(ImgProcess.scanColorZone(image.getImageMat(mat), 0, new Rect(0, 0, mat.width(), mat.height()), mat.width(), mat.height(), 0)));
    }

    /**
     * 检查数字位数
     * @param filterRects
     * @param total
     * @param markRects
     * @return
     */
    private static List<Rect> checkNumBit(List<Rect> filterRects, int total, List<Rect> markRects) {
        // new ArrayList<>(total) only sets the capacity, so the list starts empty. When a single
        // rectangle fits no box, the result stays empty.
        List<Rect> markList = new ArrayList<>(total);
        if(markRects.size()>0){
            if(total==2){
                if (total == filterRects.size()) {
                    return filterRects;
                } else if (filterRects.size() == 1) {
                    Rect rect = filterRects.get(0);
                    // Integer centre (2x + w)/2, e.g. x 40 and width 15 give 47.
                    int cX = (rect.x * 2 + rect.width) / 2;
                    int cY = (rect.y * 2 + rect.height) / 2;
                    Rect standRect1 = markRects.get(0);
                    Rect standRect2 = markRects.get(1);
                    Point point = new Point(cX, cY);
                    if (standRect1.contains(point)) {
                        markList.add(rect);
                        markList.add(null);
                    } else if (standRect2.contains(point)) {
                        markList.add(null);
                        markList.add(rect);
                    }

                } else {
                    System.out.println("没有检测到数字或检测到的过多...");
                    markList.add(null);
                    markList.add(null);
                }
            }else if(total==3){
                Rect standRect1 = markRects.get(0);
                Rect standRect2 = markRects.get(1);
                Rect standRect3 = markRects.get(2);

                // A full set of rectangles is returned as it is, already in left-to-right order
                // from getContoursRect.
                if (total == filterRects.size()) {
                    return filterRects;
                } else if (filterRects.size() == 1) {
                    Rect rect = filterRects.get(0);
                    int cX = (rect.x * 2 + rect.width) / 2;
                    int cY = (rect.y * 2 + rect.height) / 2;
                    Point point = new Point(cX, cY);
                    if (standRect1.contains(point)) {
                        markList.add(rect);
                        markList.add(null);
                        markList.add(null);
                    } else if (standRect2.contains(point)) {
                        markList.add(null);
                        markList.add(rect);
                        markList.add(null);
                    } else if (standRect3.contains(point)) {
                        markList.add(null);
                        markList.add(null);
                        markList.add(rect);
                    }

                } else if (filterRects.size() == 2) {
                    Rect rect = filterRects.get(0);
                    int cX = (rect.x * 2 + rect.width) / 2;
                    int cY = (rect.y * 2 + rect.height) / 2;
                    Rect rect2 = filterRects.get(1);
                    int cX2 = (rect2.x * 2 + rect2.width) / 2;
                    int cY2 = (rect2.y * 2 + rect2.height) / 2;
                    Point point = new Point(cX2, cY2);
                    // With two rectangles for three boxes, the rules are checked in order. If the
                    // second's centre is outside box 3, they fill slots 0 and 1. Otherwise, if the
                    // first's centre is outside box 1, they fill slots 1 and 2. Otherwise they
                    // fill slots 0 and 2.
                    if (!standRect3.contains(point)) {
                        markList.add(rect);
                        markList.add(rect2);
                        markList.add(null);
                    } else if (!standRect1.contains(new Point(cX, cY))) {
                        markList.add(null);
                        markList.add(rect);
                        markList.add(rect2);
                    } else {
                        markList.add(rect);
                        markList.add(null);
                        markList.add(rect2);
                    }
                } else {
                    System.out.println("没有检测到数字或检测到的过多...");
                    markList.add(null);
                    markList.add(null);
                    markList.add(null);
                }
                return markList;
            }
        }else{
            // Without boxes, fixed limits on the centre's x choose the slot. A centre falling
            // between two limits gets no slot and leaves the list short.
            if(total==2){
                if (total == filterRects.size()) {
                    return filterRects;
                } else if (filterRects.size() == 1) {
                    Rect rect = filterRects.get(0);
                    int cX = (rect.x * 2 + rect.width) / 2;
                    if (cX < 60) {
                        markList.add(rect);
                        markList.add(null);
                    } else if (cX < 110 && cX > 65) {
                        markList.add(null);
                        markList.add(rect);
                    }

                } else {
                    System.out.println("没有检测到数字或检测到的过多...");
                    markList.add(null);
                    markList.add(null);
                }
            }else if(total==3){

                if (total == filterRects.size()) {
                    return filterRects;
                } else if (filterRects.size() == 1) {
                    Rect rect = filterRects.get(0);
                    int cX = (rect.x * 2 + rect.width) / 2;
                    if (cX < 50) {
                        markList.add(rect);
                        markList.add(null);
                        markList.add(null);
                    } else if (cX < 90 && cX > 55) {
                        markList.add(null);
                        markList.add(rect);
                        markList.add(null);
                    } else if (cX > 100) {
                        markList.add(null);
                        markList.add(null);
                        markList.add(rect);
                    }

                } else if (filterRects.size() == 2) {
                    Rect rect = filterRects.get(0);
                    int cX = (rect.x * 2 + rect.width) / 2;
                    Rect rect2 = filterRects.get(1);
                    int cX2 = (rect2.x * 2 + rect2.width) / 2;
                    if (cX < 50 && cX2 < 90) {
                        markList.add(rect);
                        markList.add(rect2);
                        markList.add(null);
                    } else if (cX > 50 && cX < 90) {
                        markList.add(null);
                        markList.add(rect);
                        markList.add(rect2);
                    } else if (cX < 50 && cX2 > 100) {
                        markList.add(rect);
                        markList.add(null);
                        markList.add(rect2);
                    }
                } else {
                    System.out.println("没有检测到数字或检测到的过多...");
                    markList.add(null);
                    markList.add(null);
                    markList.add(null);
                }
                return markList;
            }
        }
        return markList;
    }

    //检查是否是正常的原点和数字面积...
    private static List<Rect> filterRect(List<Rect> contoursRect, List<Rect> markRect, Mark mark) {
        List<Rect> numRect = new ArrayList<>();
        List<Rect> mergeRect = new ArrayList<>();
        // When no boxes are given, the default layout starts at (15, 15). With width 30, three
        // boxes sit at x 15, 45 and 87.
        if (markRect.size() == 0) {
            markRect = new ArrayList<>();
            if (mark.total == 2) {
                markRect.add(new Rect(15, 15, mark.width, mark.height));
                markRect.add(new Rect(mark.width + 15 + 12, 15, mark.width, mark.height));
            } else {
                markRect.add(new Rect(15, 15, mark.width, mark.height));
                markRect.add(new Rect(mark.width + 15, 15, mark.width, mark.height));
                markRect.add(new Rect(mark.width * 2 + 15 + 12, 15, mark.width, mark.height));
            }
        }
        if (markRect.size() > 0) {
            for (int i = 0; i < contoursRect.size(); i++) {
                boolean skip = false;
                Rect candidate = contoursRect.get(i);
                int centerX = (candidate.x * 2 + candidate.width) / 2;
                int centerY = (candidate.y * 2 + candidate.height) / 2;
                //判断中心点是否在原点里面,或者与原点相交
                for (int j = 0; j < markRect.size(); j++) {
                    Rect standRect = markRect.get(j);
                    Point point = new Point(centerX, centerY);
                    // A candidate is added at most once. It qualifies when its centre lies in a
                    // box, or when it starts past x 10 and y 5 and overlaps a box.
                    if (standRect.contains(point)) {
                        if (!skip) {
                            numRect.add(candidate);
                            skip = true;
                        }
                    } else {
                        if (candidate.x > 10 && candidate.y > 5) {
                            if ((candidate.x + candidate.width > standRect.x && (standRect.x + standRect.width) > candidate.x) &&
                                    (candidate.y + candidate.height > standRect.y && (standRect.y + standRect.height) > candidate.y)
                                    && !skip) {
                                numRect.add(candidate);
                                skip = true;
                            }
                        }
                    }
                }
            }
        } else {
            numRect = contoursRect;
        }
        //跳过被包含的矩形
        for (int i = 0; i < numRect.size(); i++) {
            // Drops a rectangle whose centre lies in an earlier kept one; it is removed from numRect.
            Rect outer = numRect.get(i);
            boolean skip = false;
            for (int j = i + 1; j < numRect.size(); j++) {
                Rect inner = numRect.get(j);
                int y = (inner.y * 2 + inner.height) / 2;
                int x = (inner.x * 2 + inner.width) / 2;
                if (outer.contains(new Point(x, y))) {
                    numRect.remove(j--);
                    if (!skip) {
                        skip = true;
                        mergeRect.add(outer);
                    }
                } else {
                    if (!skip) {
                        skip = true;
                        mergeRect.add(outer);
                    }
                }
            }
            if (!skip) {
                mergeRect.add(outer);
            }
        }
        //合并一样矩形的地方.
        List<Rect> digitRects = new ArrayList<>();
        List<Integer> removeIndex = new ArrayList<>();
        for (int i = 0; i < mergeRect.size(); i++) {
            // Walks the kept rectangles in x order. removeIndex holds the boxes already taken by a
            // rectangle in this pass.
            Rect b = mergeRect.get(i);
            int cX = (b.x * 2 + b.width) / 2;
            int cY = (b.y * 2 + b.height) / 2;
            Rect n = null;
            int cNX = 0;
            int cNY = 0;
            for (int j = 0; j < markRect.size(); j++) {
                Rect standRect = markRect.get(j);
                if (i == mergeRect.size() - 1) {//最后一位了
                    if (!removeIndex.contains(j)) {
                        if (standRect.contains(new Point(cX-2, cY))) {
                            digitRects.add(b);
                            break;
                        }
                    }
                } else {
                    n = mergeRect.get(i + 1);
                    cNX = (n.x * 2 + n.width) / 2;
                    cNY = (n.y * 2 + n.height) / 2;
                }

                // If a box contains this rectangle's centre moved 2 px right and the next
                // rectangle's centre moved 2 px left and 2 down, the two are joined into their
                // union and the next is skipped. For example, pieces at x 50–58 and 60–70 in a box
                // from 45 to 75 become one rectangle at x 50 with width 20.
                if (standRect.contains(new Point(cX+2, cY)) && standRect.contains(new Point(cNX-2, cNY+2))) {
                    //两个数字矩形在同一原点框内,将数字矩形合并为一个
                    int x = b.x < n.x ? b.x : n.x;
                    int width = b.x + b.width > n.x + n.width ? (b.x + b.width - x) : (n.x + n.width - x);
                    int y = b.y < n.y ? b.y : n.y;
                    int height = b.y + b.height > n.y + n.height ? (b.y + b.height - y) : (n.y + n.height - y);
                    Rect rect = new Rect(x, y, width, height);
                    digitRects.add(rect);
                    removeIndex.add(j);
                    i += 1;
                    break;
                } else {
                    //判断是否在原点面积里面
                    if (!removeIndex.contains(j) && standRect.contains(new Point(cX+2, cY))) {
                        digitRects.add(b);
                        removeIndex.add(j);
                        break;
                    }
                }
            }
        }
        return digitRects;
    }

    private static List<MatOfPoint> getMatOfPoint(List<MatOfPoint> matOfPointList, Mat e, Mat allContoursHierarchy, int min, int max) {

        // RETR_LIST returns every contour without nesting, and the results are written into the
        // caller's list.
        Imgproc.findContours(e, matOfPointList, allContoursHierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        List<MatOfPoint2f> contours2fList = ImgProcess.wipeSmallContours(matOfPointList, min, max);
        for (MatOfPoint2f contour : contours2fList) {
            // approxPolyDP with tolerance 2 replaces each contour with a simpler closed polygon,
            // in place.
            Imgproc.approxPolyDP(contour, contour, 2, true);
        }
        // The caller's list is cleared and refilled with the simplified contours, including any
        // that the area test below rejects.
        matOfPointList.clear();
        for (MatOfPoint2f contoursApproxf : contours2fList) {
            //转换回MatOfPoint
            Point[] points = contoursApproxf.toArray();
            MatOfPoint matOfPoint = new MatOfPoint(points);
            matOfPointList.add(matOfPoint);
        }
        List<MatOfPoint> matOfPointList2 = new ArrayList<>();
        for (int i = 0; i < matOfPointList.size(); i++) {
            MatOfPoint matOfPoint = matOfPointList.get(i);
            int area = (int) Imgproc.contourArea(matOfPoint);
            // Area is checked again after simplification, since the polygon's area can differ from
            // the original contour's. Only contours with min ≤ area ≤ max are returned.
            if (area < min || area > max) {
                //面积过大或过小
            } else {
                matOfPointList2.add(matOfPoint);
            }
        }
        return matOfPointList2;
    }

    private static Mat cleanLine2(Rect rect, Mat mat, Size size) {
        // Works on a copy. Rows in the top and bottom 21% that are more than half ink are
        // whitened, as are columns in the outer eighth that are more than half ink. The
        // isolated-point passes then run on a fresh scan.
        Mat copy = mat.clone();
        int rows = mat.rows();
        int cols = mat.cols();
        List<Point> points = ImgProcess.scanColorZone(image.getImageMat(copy), 0,
                new Rect(0, 0, copy.width(), copy.height()), copy.width(), copy.height(), 0);
        //上下干扰线
        for (int i = 0; i < rows; i++) {
            // For 52 rows the tested rows are 0–10 and 42–51.
            if (i <= 0.21 * rows || i >= rows * 0.79) {
                List<Point> list = new ArrayList<>();
                for (int j = 0; j < points.size(); j++) {
                    Point p = points.get(j);
                    if (p.y == i) {
                        list.add(p);
                    }
                }
                if (list.size() > copy.width() * 0.5) {
                    for (int j = 0; j < list.size(); j++) {
                        Point point = list.get(j);
                        copy.put((int) point.y, (int) point.x, new double[]{255});
                    }
                }
            }
        }
        //左右干扰线
        for (int i = 0; i < cols; i++) {
            if (i <= 0.125 * cols || i >= cols * 0.875) {
                List<Point> list = new ArrayList<>();
                for (int j = 0; j < points.size(); j++) {
                    Point p = points.get(j);
                    if (p.x == i) {
                        list.add(p);
                    }
                }
                if (list.size() > copy.height() * 0.5) {
                    for (int j = 0; j < list.size(); j++) {
                        Point point = list.get(j);
                        copy.put((int) point.y, (int) point.x, new double[]{255});
                    }
                }
            }
        }
        int[][] imageMat = image.getImageMat(copy);
        List<Point> points2 = ImgProcess.scanColorZone(imageMat, 0, new Rect(0, 0, copy.width(), copy.height()), copy.width(),
                copy.height(), 0);
        Collections.sort(points2, new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                return (int) (o1.y - o2.y);
            }
        });
        return leftAndRightCleanOtherPoint(upAndDownCleanOtherPoint(copy, rows, imageMat, points2), imageMat, points2, cols);
    }

    private static Mat cleanBigOtherArea(Rect rect, Mat mat, int cols) {
        // checkOne on the whole input, with the height check and lineRate 0.4, decides below
        // whether larger pieces in the upper right are removed.
        boolean checkOne = checkOne(mat, mat.width(), mat.height(), true, 0.4);
        Mat border = mat.clone();
        // Pads by 2 px as cleanOtherPoint does, but the padded result is returned without cutting
        // the pad off again.
        Core.copyMakeBorder(border, border, 2, 2, 2, 2, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
        if (border.channels() != 1) {
            Imgproc.cvtColor(border, border, Imgproc.COLOR_BGR2GRAY);
        }
        Mat clean = border.clone();
        List<MatOfPoint> matOfPointList = new ArrayList<>();
        Mat allContoursHierarchy = new Mat();
        Imgproc.findContours(border.clone(), matOfPointList, allContoursHierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        Rect maxRect = null;
        int maxArea;
        if (matOfPointList.size() > 1) {
            //排序
            Collections.sort(matOfPointList, new Comparator<MatOfPoint>() {
                @Override
                public int compare(MatOfPoint o1, MatOfPoint o2) {
                    return (int) (Imgproc.contourArea(o1) - Imgproc.contourArea(o2));
                }
            });
            // As in cleanOtherPoint, the second largest contour is taken as the digit, since the
            // largest is the background outline.
            MatOfPoint matOfPoint = matOfPointList.get(matOfPointList.size() - 2);
            maxArea = (int) Imgproc.contourArea(matOfPoint);
            maxRect = Imgproc.boundingRect(matOfPoint);
        } else {
            maxArea = 0;
        }
        for (int i = 0; i < matOfPointList.size(); i++) {
            MatOfPoint matOfPoint = matOfPointList.get(i);
            if (maxArea == 0) {
                // With at most one contour, maxArea becomes 30, so only contours under 30 are
                // whitened.
                maxArea = 30;
            }
            if (Imgproc.contourArea(matOfPoint) < maxArea) {
                if (maxRect != null) {
                    Rect r = Imgproc.boundingRect(matOfPoint);
                    // A piece wholly above the digit is whitened when it ends more than 3 px above
                    // it, or when it is small (at most 5 px wide or 3 px tall).
                    if (r.y + r.height < maxRect.y) {
                        //位于数字上方
                        if (r.y + r.height < maxRect.y - 3) {
                            Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                        } else if (r.width <= 5 || r.height <= 3) {
                            Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                        }
                    } else if (r.x > maxRect.x && r.x > cols / 2 - 2 && r.y < maxRect.y + maxRect.height / 2) {
                        //位于数字右上方
                        if (r.width > 5 && r.height > 3) {
                            // In the upper right, a larger piece is whitened only when the whole
                            // image passed checkOne. Small pieces there are always whitened.
                            if (checkOne) {
                                Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                            }
                        } else {
                            Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                        }
                    } else if (r.y < rect.y && r.width > 2 && r.height == 1) {
                        // A one-row line longer than 2 px that starts above rect is whitened.
                        Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                    } else {
                        // For the remaining pieces, the digit box is extended 4 px up and 4 px
                        // down before the overlap test.
                        maxRect.y -= 4;
                        maxRect.height += 8;
                        Point center = new Point(r.x + r.width / 2, r.y + r.height / 2);
                        if ((r.height <= 15 || !rect.contains(center)) && ((r.x <= 8
                                || r.x > mat.width() - 3 || r.height <= 10)
                                && (!(center.y > 8) || !(center.y <= mat.height() - 3) || r.width <= 10))) {
                            if (maxRect.x + maxRect.width > r.x && r.x + r.width > maxRect.x
                                    && maxRect.y + maxRect.height > r.y && r.y + r.height > maxRect.y) {
                                //与数字矩形的重叠比例
                                double d = (Math.min(maxRect.x + maxRect.width, r.x + r.width)
                                        - Math.max(maxRect.x, r.x)) * (Math.min(maxRect.y + maxRect.height,
                                        r.y + r.height) - Math.max(maxRect.y, r.y));
                                double area = r.area();
                                // A piece that passes the edge-and-size test above is whitened
                                // when less than 60% of its box area overlaps the digit box. For
                                // example, a 10x4 box with 16 px of overlap (0.4) is whitened.
                                if (d / area < 0.6) {
                                    Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                                }
                            } else {
                                Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                            }
                        }
                    }
                } else {
                    Imgproc.drawContours(clean, matOfPointList, i, new Scalar(255), -1);
                }
            }
        }
        return clean;
    }

    private static Rect addRect(Rect rect, Rect rect2) {
        // Returns the smallest rectangle holding both, e.g. (0,0,10,10) and (5,5,10,10) give
        // (0,0,15,15).
        int x = rect.x > rect2.x ? rect2.x : rect.x;
        int y = rect.y > rect2.y ? rect2.y : rect.y;
        int right = rect.x + rect.width > rect2.x + rect2.width ? rect.x + rect.width : rect2.x + rect2.width;
        int bottom;
        if (rect.y + rect.height > rect2.y + rect2.height) {
            bottom = rect.y + rect.height;
        } else {
            bottom = rect2.y + rect2.height;
        }
        return new Rect(new Point(x, y), new Point(right, bottom));
    }

    private static void saveMat(Mat mat) {
        // Writes mat as a PNG in the num folder under Config.save_path, named by the current time
        // in milliseconds.
        image.saveImage(mat, new File(Config.save_path + "num/" + System.currentTimeMillis() + ".png"), 100);
    }


}
