/*
 * Static OpenCV helpers for gray and binary conversion, cropping, rotation, scaling, perspective
 * correction, contour-based quadrilateral search, and region growing over int pixel grids. Many
 * methods write back into the Mat they receive, so a caller that still needs the input must clone
 * it first. The getPixels methods turn a gray Mat into int[][] grids: getPixels yields
 * [column][row] for scanColor, getPixels2 and getPixels3 yield [row][column] for scanColorZone,
 * and pix2mat reverses getPixels. correctionByLines chains thresholding, Canny, Hough segments,
 * sortLines and computeIntersect into four corners for warpPerspective, whose non-horizontal
 * target order matches the top-left, top-right, bottom-right, bottom-left order of
 * sortFourCorners.
 */
package com.milera.iasnative.imgprocess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Has no instance state; all methods are static and share nothing but the two orientation
 * constants.
 */
public class ImgProcess {
    /**
     * Orientation codes for sortLines: HORIZONTAL orders lines by the y of their midpoints,
     * VERTICAL by the x.
     */
    public static final int HORIZONTAL = 1;//水平方向
    public static final int VERTICAL = 2;//垂直方向
    //直线
    public static class Line {
        /**
         * Endpoints as given to the constructor; computeIntersect extends the segment through them
         * to an infinite line.
         */
        Point start;
        Point end;
        /**
         * Computed once at construction and read by sortLines; changing start or end afterwards
         * leaves it stale.
         */
        Point center;//中点
        public Line(Point start, Point end) {
            this.start = start;
            this.end = end;
            // Midpoint of the endpoints, e.g. (0,0) and (10,4) give (5,2).
            center = new Point((start.x + end.x)/2d,(start.y+end.y)/2d);
        }
    }
    /**
     * 灰度化图片
     *
     * @param src  原图片
     * @param dst  处理图片
     * @param type type=1 to gray1 ；type=3 to gray3
     */
    public static void gray(Mat src, Mat dst, int type) {
        // A null src leaves dst untouched, and so does a src that already has type channels; in
        // that case a distinct dst is not written at all.
        if (src != null) {
            if (src.channels() != type) {
                // The fourth argument sets the channel count of dst, so type 1 yields a
                // one-channel gray image.
                Imgproc.cvtColor(src, dst, Imgproc.COLOR_BGRA2GRAY, type);
            }
        }
    }

    /**
     * 如果没有灰度化图片，直接二值化图片，会转成为gray
     *
     * @param src
     * @param dst
     * @param thresh
     */
    public static void threshold(Mat src, Mat dst, double thresh) {
        // A multi-channel src is first grayed into dst and then thresholded there in place.
        if (src.channels() != 1) {
            gray(src, dst, 1);
            src = dst;
        }
        // With THRESH_OTSU the 127 is replaced by a level chosen from the histogram by Otsu's
        // method; the type bits are zero, i.e. THRESH_BINARY, so dst ends with only 0 and 255.
        Imgproc.threshold(src, dst, 127, 255, Imgproc.THRESH_OTSU);

    }

    /**
     * Defaults to a 35-pixel neighbourhood and an offset of 8.
     */
    public static void adaptiveThreshold(Mat src, Mat dst) {
        adaptiveThreshold(src, dst, 35);
    }

    public static void adaptiveThreshold(Mat src, Mat dst, int blockSize) {
        adaptiveThreshold(src, dst, blockSize, 8);
    }

    /**
     * 自适应二值化图片，会转为gray
     *
     * @param src
     * @param dst
     * @param blockSize 一个像素大小，调整影响临近的范围。
     * @param b         与平均值的距离
     */
    public static void adaptiveThreshold(Mat src, Mat dst, int blockSize, double b) {
        if (src.channels() != 1) {
            gray(src, dst, 1);
            // Graying into dst first lets the threshold run in place on dst; src is left as it
            // was.
            Imgproc.adaptiveThreshold(dst, dst, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, blockSize, b);
        } else {
            // A pixel becomes 255 when it is above the mean of its blockSize-by-blockSize
            // neighbourhood minus b, otherwise 0; OpenCV requires blockSize to be odd and greater
            // than 1.
            Imgproc.adaptiveThreshold(src, dst, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, blockSize, b);
        }
    }

    /**
     *透视
     */
    public static Mat warpPerspective(Mat src, List<Point> corners, Size size) {
        // obj and scene are 4x1 two-channel float Mats, the point format getPerspectiveTransform
        // takes; corners must hold at least four entries or the gets below throw.
        Mat obj = new Mat(4, 1, CvType.CV_32FC2);
        Mat scene = new Mat(4, 1, CvType.CV_32FC2);
        // Only its size matters here: warpPerspective reallocates dst to the type of src.
        Mat dst = Mat.zeros(size, CvType.CV_32FC2);
        double w = size.width;//矫正后图像大小
        double h = size.height;
        obj.put(0, 0, corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y, corners.get(2).x, corners.get(2).y, corners.get(3).x, corners.get(3).y);
        // When edge 0-1 is longer than edge 0-3, corner 0 goes to (w,0), 1 to (w,h), 2 to (0,h)
        // and 3 to (0,0), turning the quad a quarter turn clockwise so the long edge 0-1 runs
        // along the output height; otherwise corners map in order to (0,0), (w,0), (w,h), (0,h).
        if (isHorizontal(corners)) {
            scene.put(0,0, w,0,w,h,0,h,0,0);
        } else {
            scene.put(0, 0, 0, 0, w, 0, w, h, 0, h);
        }
        // The 3x3 homography maps each obj point to the scene point at the same index.
        Mat H = Imgproc.getPerspectiveTransform(obj, scene);
        Imgproc.warpPerspective(src, dst, H, dst.size());
        return dst;
    }
    /**
     * 截取Mat RECT内的图片
     *
     * @param mat
     * @param x      大于0
     * @param y      大于0
     * @param width  x+width<=mat.width()
     * @param height y+heigth<=mat.height()
     * @return
     */
    public static Mat cropBitmap(Mat mat, int x, int y, int width, int height) {
        // A request for the whole image returns mat itself rather than a copy; any other crop is
        // cloned so the result owns its pixels.
        Rect rect = null;
        if (x == 0 && y == 0) {
            if (width == mat.width() && height == mat.height()) {
                return mat;
            }
        }
        // These checks run before a negative x or y is raised to 0, so x=-5 with width 10 on a
        // 100-wide Mat passes and is cropped as columns 0 to 9.
        if (x + width > mat.width()) {
            throw (new IllegalArgumentException("x + width must be <= src.width()"));
        } else if (y + height > mat.height()) {
            throw (new IllegalArgumentException("y + height must be <= src.height()"));
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }

        rect = new Rect(x, y, width, height);
        // new Mat(mat, rect) is a view into mat's data; clone detaches it.
        return new Mat(mat, rect).clone();
    }
    /**
     * 方法说明：截图
     *
     * @param mat      图像
     * @param rect     需要截取图像的矩形
     */
    public static Mat cropBitmap(Mat mat, Rect rect) {
        // A null mat or rect returns mat unchanged, which may be null.
        if (mat != null && rect != null) {
            if (rect.x == 0 && rect.y == 0) {
                if (rect.width == mat.width() && rect.height == mat.height()) {
                    return mat;
                }
            }
            // rect is clamped in place, so the caller's Rect changes: on a 100x80 Mat,
            // (90,70,20,20) becomes (90,70,10,10).
            rect.x = Math.max(rect.x, 0);
            rect.x = Math.min(rect.x, mat.width());
            rect.y = Math.max(rect.y, 0);
            rect.y = Math.min(rect.y, mat.height());
            rect.width = (rect.width + rect.x) > mat.width() ? (mat.width() - rect.x) : rect.width;
            rect.height = (rect.height + rect.y) > mat.height() ? (mat.height() - rect.y) : rect.height;
            return new Mat(mat, rect).clone();
        }
        return mat;
    }

    /**
     * 图片旋转，根据角度(90,180,270,360)来进行旋转，
     *
     * @param mat
     * @param angle 角度
     * @return
     */

    public static Mat rotateBitmap(Mat mat, double angle) {
        // Any multiple of 360, including 0 and -360, returns mat itself.
        if (angle % 360 == 0) {
            return mat;
        }
        Mat dst;
        double w0 = mat.width();
        double h0 = mat.height();
        Size rsize = null;
        // Only exactly 90, 180 and 270 are handled; any other angle, such as 45, -90 or 450, also
        // returns mat unrotated.
        if (angle == 90 || angle == 270) {
            // A quarter turn swaps the sides, so 640x480 becomes 480x640.
            rsize = new Size(mat.height(), mat.width());
        } else if (angle == 180) {
            rsize = new Size(mat.width(), mat.height());
        } else {
            return mat;
        }
        Mat obj = new Mat(4, 1, CvType.CV_32FC2);
        Mat scene = new Mat(4, 1, CvType.CV_32FC2);
        dst = Mat.zeros(rsize, CvType.CV_32FC2);
        // Source corners in the order top-left, top-right, bottom-right, bottom-left.
        obj.put(0, 0, 0, 0, w0, 0, w0, h0, 0, h0);
        double w = rsize.width;
        double h = rsize.height;
        // For 90 the top-left goes to the output's top-right and the top edge becomes the right
        // side, a clockwise quarter turn; 270 sends top-left to the bottom-left, the
        // counter-clockwise turn, and 180 sends each corner to the opposite one.
        if (angle == 90) {
            scene.put(0, 0, w, 0, w, h, 0, h, 0, 0);
        } else if (angle == 180) {
            scene.put(0, 0, w, h, 0, h, 0, 0, w, 0);
        } else if (angle == 270) {
            scene.put(0, 0, 0, h, 0, 0, w, 0, w, h);
        }
        Mat H = Imgproc.getPerspectiveTransform(obj, scene);
        Imgproc.warpPerspective(mat, dst, H, dst.size());
        return dst;
    }

    /**
     * img图片缩放
     */
    public static Mat scaleImage(Mat mat, double d) {
        // Resizes mat into itself and returns the same object, so the caller's Mat is changed;
        // d=0.5 on 200x100 gives 100x50 with bicubic interpolation. A null mat returns null.
        if (null != mat) {
            Size sourceSize = mat.size();
            Size size = new Size(d * sourceSize.width, d * sourceSize.height);
            Imgproc.resize(mat, mat, size, 0, 0, Imgproc.INTER_CUBIC);
        }
        return mat;
    }
    /**
     * img图片缩放
     */
    public static Mat scaleImage(Mat mat, Mat dst, double d) {
        // Leaves mat untouched and writes the scaled image into dst; with a null mat dst is
        // returned as given.
        if (null != mat) {
            Size sourceSize = mat.size();
            Size size = new Size(d * sourceSize.width, d * sourceSize.height);
            Imgproc.resize(mat, dst, size, 0, 0, Imgproc.INTER_CUBIC);
        }
        return dst;
    }

    /**
     * 计算矩形中点
     */
    public static Point computePointsCenter(List<Point> points) {
        //计算边框中点
        Point point = new Point(0.0,0.0);
        // Null or empty input returns (0,0).
        if (points != null) {
            if (points.size() > 0) {
                for (Point point1: points){
                    point.x += point1.x;
                    point.y += point1.y;
                }
                point.x = point.x/points.size();
                point.y = point.y/points.size();
                // Math.rint rounds halves to the even neighbour: corners (0,0), (5,0), (5,5),
                // (0,5) average to (2.5,2.5), which becomes (2,2).
                point.x = Math.rint(point.x);
                point.y = Math.rint(point.y);
            }
        }
        return point;
    }


    /**
     * 通过检测到的边框直接来进行校正
     */
    public static Mat correctionByLines(Mat src,  Size correctionSize) {

        // dst receives the Canny edges and then the drawn marks; the returned image is warped from
        // src instead.
        Mat dst = new Mat();
        List<Line> horizontalLines = new ArrayList<>();
        List<Line> verticalLines = new ArrayList<>();
        List<Point> corners = new ArrayList<>();
        Mat lines = new Mat();
        Scalar color = new Scalar(255, 0, 0);
        // src is overwritten with its gray and then binary version, so the caller's Mat is changed
        // and the warp at the end reads the thresholded image, not the original colours.
        Imgproc.cvtColor(src,src,Imgproc.COLOR_BGRA2GRAY,1);
        Imgproc.adaptiveThreshold(src, src, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 35, 8);
        // Canny with hysteresis thresholds 15 and 45 and a 3x3 aperture on the binary image; the
        // edges feed HoughLinesP.
        Imgproc.Canny(src, dst, 15, 45, 3, false);
        // 角度步长约为1度
        Imgproc.HoughLinesP(dst,lines,1,0.017453292222222222,10,src.width()/5,15);
        // The edge image gets four channels so the coloured marks drawn below show up on it.
        Imgproc.cvtColor(dst, dst, Imgproc.COLOR_GRAY2BGRA, 4);
        System.out.println("HoughLinesP " + lines.rows()+ ","+ lines.cols());

        // lines holds one (x1, y1, x2, y2) entry per row.
        for (int i = 0; i < lines.rows(); i++) {
            double[] p = lines.get(i, 0);
            double d = p[0] - p[2];
            double a = p[1] - p[3];
            Point start = new Point(p[0], p[1]);
            Point end = new Point(p[2], p[3]);
            Line line = new Line(start,end);
            // A segment counts as horizontal when its x span beats its y span: (0,0)-(10,3) is
            // horizontal, and an exact 45-degree segment goes to vertical.
            if (Math.abs(d) > Math.abs(a)) {
                horizontalLines.add(line);
            } else {
                verticalLines.add(line);
            }
            Imgproc.line(dst, start, end, color, 2);
        }
        //排序
        sortLines(horizontalLines,HORIZONTAL);
        // After sorting, index 0 of the horizontal list is the topmost segment and the last the
        // bottommost; the vertical list runs left to right.
        sortLines(verticalLines,VERTICAL);

        Scalar lineColor = new Scalar(255, 255, 0);

        //绘制边框
        Imgproc.line(dst, horizontalLines.get(0).start, horizontalLines.get(0).end, lineColor, 2);
        Imgproc.line(dst, horizontalLines.get(horizontalLines.size()-1).start, horizontalLines.get(horizontalLines.size()-1).end, lineColor, 2);
        Imgproc.line(dst, verticalLines.get(0).start, verticalLines.get(0).end, lineColor, 2);
        Imgproc.line(dst, verticalLines.get(verticalLines.size()-1).start, verticalLines.get(verticalLines.size()-1).end, lineColor, 2);

            //找顶点
        corners.add(computeIntersect(horizontalLines.get(0),verticalLines.get(0)));
        // With the top-left added above, corners run top-left, top-right, bottom-right,
        // bottom-left, taken from the outermost segments; that is the order warpPerspective maps
        // to (0,0), (w,0), (w,h), (0,h) when isHorizontal is false.
        corners.add(computeIntersect(horizontalLines.get(0),verticalLines.get(verticalLines.size()-1)));
        corners.add(computeIntersect(horizontalLines.get(horizontalLines.size()-1),verticalLines.get(verticalLines.size()-1)));
        corners.add(computeIntersect(verticalLines.get(0),horizontalLines.get(horizontalLines.size()-1)));
        for (int i = 0; i<corners.size();i++){
            Imgproc.circle(dst,corners.get(i),10,lineColor);
        }
        // Because corners follow that fixed order, isHorizontal inside warpPerspective compares
        // the top edge with the left edge, so a wider-than-tall page is turned a quarter turn.
        return warpPerspective(src,corners,correctionSize);
    }

    /**
     * 排序
     */
    public static void sortLines(List<Line> list,final int orientation) {
        // Collections.sort is stable, so lines with equal coordinates keep their order, and an
        // orientation other than the two constants leaves the list as it was since every
        // comparison returns 0.
        Collections.sort(list, new Comparator<Line>() {
            public int compare(Line o1, Line o2) {
                int i=0;
                double c1 = 0;
                double c2 = 0;
                if (orientation == HORIZONTAL){//水平,按Y排序
                    c1 = o1.center.y;
                    c2 = o2.center.y;
                }else if (orientation == VERTICAL){//垂直,按X排序
                    c1 = o1.center.x;
                    c2 = o2.center.x;
                }
                if( c1 > c2){
                    i = 1;
                }else if (c1 < c2){
                    i = -1;
                }else {
                    i = 0;
                }

                return i;
            }
        });
    }
    /**
     * 方法说明：轮廓面积容差范围内
     * @param src 输入轮廓
     * @param minArea 轮廓面积下限
     * @param maxArea 轮廓面积上限
     */
    public static List<MatOfPoint2f> wipeSmallContours(List<MatOfPoint> src,int minArea, int maxArea) {
        // Keeps contours whose area lies in [minArea, maxArea], both ends inclusive, and returns
        // float-point copies; with minArea 800 a contour of area exactly 800 is kept.
        List<MatOfPoint2f> list = new ArrayList<>();
        for (int i = 0; i<src.size();i++){
            double contourArea = Math.abs(Imgproc.contourArea(src.get(i)));
            if (contourArea <= maxArea) {
                if (contourArea >= minArea) {
                    list.add(pointtopoint2f(src.get(i)));
                }

            }
        }
        return list;
    }
/**
 * 方法说明：轮廓面积容差范围内
 * @param src 输入轮廓
 * @param minArea 轮廓面积下限
 * @param maxArea 轮廓面积上限
 */
public static List<MatOfPoint> filterContours(List<MatOfPoint> src,int minArea, int maxArea) {
    // Same inclusive area window as wipeSmallContours, but returns the original MatOfPoint objects
    // rather than float copies.
    List<MatOfPoint> list = new ArrayList<>();
    for (int i = 0; i<src.size();i++){
        double contourArea = Imgproc.contourArea(src.get(i));
        if (contourArea <= maxArea) {
            if (contourArea >= minArea) {
                list.add(src.get(i));
            }

        }
    }
    return list;
}

    /**
     * 方法说明：point to point2f
     */
    public static MatOfPoint2f pointtopoint2f(MatOfPoint in) {
        // Copies the points into a new float-precision contour; in is not changed.
        Point[] pt = in.toArray();
        MatOfPoint2f result = new MatOfPoint2f(pt) ;
        return result;
    }
    /**
     * 方法说明：point to point2f
     */
    public static List<MatOfPoint2f> point2Point2f(List<MatOfPoint> in) {
        // A null list returns null; an empty one returns an empty list.
        if (in == null) return null;
        List<MatOfPoint2f> list = new ArrayList<>();
        for (int i = 0; i<in.size();i++){
            Point[] pt = in.get(i).toArray();
            list.add(new MatOfPoint2f(pt));
        }
        return list;
    }
    /**
     * 方法说明：point2f to point
     */
    public static List<MatOfPoint> point2f2Point(List<MatOfPoint2f> in) {
        // The reverse of point2Point2f: each float contour is copied into an integer MatOfPoint,
        // the form drawContours in findFourCorners2 is given.
        if (in == null) return null;
        List<MatOfPoint> list = new ArrayList<>();
        for (int i = 0; i<in.size();i++){
            Point[] pt = in.get(i).toArray();
            list.add(new MatOfPoint(pt));
        }
        return list;
    }
    /**
     * Intersects the two infinite lines through the segments using the determinant form, so the
     * point may lie outside both segments. For a=(0,0)-(10,0) and b=(5,-5)-(5,5), d=100 and the
     * result is (5,0). When d is 0 the lines are parallel or a segment has zero length, and null
     * is returned.
     */
    public static Point computeIntersect(Line a, Line b)
    {
        double x1 = a.start.x, y1 = a.start.y, x2 = a.end.x, y2 = a.end.y;
        double x3 = b.start.x, y3 = b.start.y, x4 = b.end.x, y4 = b.end.y;
        double d = ((x1 - x2) * (y3 - y4)) - ((y1 - y2) * (x3 - x4));
        System.out.println("d = " +d);
        if (d !=0)
        {
            Point pt = new Point();
            pt.x = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4)) / d;
            pt.y = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / d;
            System.out.println("pt.x = " + pt.x);
            System.out.println("pt.y = " + pt.y);
            return pt;
        }
        else
            return null;
    }
    /**method name ：drawLine
     * return void
     * @param dst 结果
     * @param lines 直线参数
     */
    public static void drawLine(Mat dst, Mat lines){

        // Each row of lines must hold x1, y1, x2, y2, the HoughLinesP layout; segments are drawn 3
        // pixels thick into dst.
        Scalar color = new Scalar(255, 0, 0);
        for (int i = 0; i < lines.rows(); i++) {
            double[] p = lines.get(i, 0);
            Imgproc.line(dst, new Point(p[0], p[1]), new Point(p[2], p[3]), color, 3);
        }
    }
    /**method name ：blur
     * return void
     * 均值模糊，会转成gray
     * @param src kSize ksize.height = ksize.width
     */
    public static void blur(Mat src,int kSize){
        // Both steps work in place: a multi-channel src is grayed, then box-blurred with a kSize
        // by kSize mean filter.
        Size ksize;
        if (src.channels()!=1){
            gray(src,src,1);
        }
        ksize = new Size(kSize,kSize);
        Imgproc.blur(src, src, ksize);
    }
    /**
     * 从source区域开始向四周扩展，搜寻像素值在[lowValue, highValue]内连成一片的点，
     * pixels按[行][列]存放像素
     */
    public static List<Point> scanColorZone(int[][] pixels, int lowValue, int highValue, Rect source, int maxWidth, int maxHeight) {
        // Defaults the strip width addSize to 3.
        return scanColorZone(pixels, lowValue, highValue, source, maxWidth, maxHeight,3);
    }
    public static List<Point> scanColorZone(int[][] pixels, int value, Rect source, int maxWidth, int maxHeight, int addSize) {
        // A single value is treated as the range [value, value].
        return scanColorZone(pixels, value, value, source, maxWidth, maxHeight, addSize);
    }
    public static List<Point> scanColorZone(int[][] pixels, int value, Rect source, int maxWidth, int maxHeight) {
        return scanColorZone(pixels, value, value, source, maxWidth, maxHeight,3);
    }
    /**
     * Region growing over pixels[row][col]. It scans source, then keeps adding addSize-wide
     * strips on each side where a pixel in [lowValue, highValue] lay on that side's outer row or
     * column. Returned points are (x=column, y=row). source is grown in place. Growth on an axis
     * stops once source reaches maxWidth or maxHeight, because those checks clear both flags of
     * that axis. pixels needs at least one row, since w is read from pixels[0].
     */
    public static List<Point> scanColorZone(int[][] pixels, int lowValue, int highValue, Rect source, int maxWidth, int maxHeight, int addSize){
        List<Point> points = new ArrayList<>();
        // Width is the inner length because pixels is indexed [row][column].
        int w = pixels[0].length;
        int h = pixels.length;
        boolean arriveTop = false, arriveBottom = false, arriveLeft = false, arriveRight = false;
        Rect rect = new Rect();
        int minX, maxX, minY, maxY;
        int searchDirection = 0;//搜索方向
        int TOP = 1,BOTTOM = 2,LEFT = 3,RIGHT = 4;
        // Direction 0 copies source into rect clipped to the image, without growing source.
        getIncreaseRect(source, rect, searchDirection, addSize, w, h);
        minX = rect.x;
        minY = rect.y;
        maxX = rect.x + rect.width;
        maxY = rect.y + rect.height;
        // The first pass scans all of source; any match on its first or last row or column flags
        // that side for growth. With source (10,10,5,5), a match at row 14 sets arriveBottom.
        for (int c = minX; c < maxX; c++) {
            for (int r = minY; r < maxY; r++) {
                if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                    if (!arriveTop) {
                        if (r == minY) arriveTop = true;
                    }
                    if (!arriveLeft) {
                        if (c == minX) arriveLeft = true;
                    }
                    if (!arriveBottom) {
                        if (r == maxY - 1) arriveBottom = true;
                    }
                    if (!arriveRight) {
                        if (c == maxX - 1) arriveRight = true;
                    }
                    points.add(new Point(c,r));
                }
            }
        }
        // The limits compare source's current size, which getIncreaseRect raises on every growth
        // step.
        if (source.height >= maxHeight) {
            arriveTop = false;
            arriveBottom = false;
        }
        if (source.width >= maxWidth) {
            arriveLeft = false;
            arriveRight = false;
        }
        // Each round adds at most one strip per flagged side and scans only that strip, since
        // source already covers what was scanned before. getIncreaseRect shrinks a strip at the
        // image border to zero size, so a side at the edge finds nothing, its flag stays false,
        // and the loop ends.
        while (arriveBottom || arriveLeft || arriveRight || arriveTop) {
            if (arriveTop) {
                searchDirection = TOP;
                // This grows source upward: source (10,10,5,8) with addSize 3 scans rows 7 to 9
                // and becomes (10,7,5,11).
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveTop = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveTop) {
                                // A top strip's last row adjoins the old region, so only its first
                                // row and its outer columns can flag growth; r != 0 stops upward
                                // growth once row 0 is reached.
                                if (r == minY && r != 0) arriveTop = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            // A bottom strip can flag bottom, left and right, but not top.
            if (arriveBottom) {
                searchDirection = BOTTOM;
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveBottom = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            points.add(new Point(c, r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            // Left strips span the full current height of source, including rows already added by
            // top or bottom strips, and can flag left, top and bottom.
            if (arriveLeft) {
                searchDirection = LEFT;
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveLeft = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveTop) {
                                if (r == minY) arriveTop = true;
                            }
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            // Right strips mirror left ones and can flag right, top and bottom.
            if (arriveRight) {
                searchDirection = RIGHT;
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveRight = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveTop) {
                                if (r == minY) arriveTop = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
        }

        return points;
    }

    /**
     * 与scanColorZone相同，但每次扩展都按searchDirection方向进行
     */
    public static List<Point> scanColorZoneSingle(int searchDirection, int[][] pixels, int lowValue, int highValue, Rect source, int maxWidth, int maxHeight, int addSize){
        List<Point> points = new ArrayList<>();
        int w = pixels[0].length;
        int h = pixels.length;
        boolean arriveTop = false, arriveBottom = false, arriveLeft = false, arriveRight = false;
        Rect rect = new Rect();
        int minX, maxX, minY, maxY;
        // The first pass works as in scanColorZone.
        getIncreaseRect(source, rect, 0, addSize, w, h);
        minX = rect.x;
        minY = rect.y;
        maxX = rect.x + rect.width;
        maxY = rect.y + rect.height;
        for (int c = minX; c < maxX; c++) {
            for (int r = minY; r < maxY; r++) {
                if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                    if (!arriveTop) {
                        if (r == minY) arriveTop = true;
                    }
                    if (!arriveLeft) {
                        if (c == minX) arriveLeft = true;
                    }
                    if (!arriveBottom) {
                        if (r == maxY - 1) arriveBottom = true;
                    }
                    if (!arriveRight) {
                        if (c == maxX - 1) arriveRight = true;
                    }
                    points.add(new Point(c, r));
                }
            }
        }
        if (source.height >= maxHeight) {
            arriveTop = false;
            arriveBottom = false;
        }
        if (source.width >= maxWidth) {
            arriveLeft = false;
            arriveRight = false;
        }
        // Unlike scanColorZone, whichever flag is set, the new strip is always taken in
        // searchDirection, so source grows on that one side only; with searchDirection 2, a match
        // on the left column of a bottom strip sets arriveLeft and leads to yet another bottom
        // strip.
        while (arriveBottom || arriveLeft || arriveRight || arriveTop) {
            if (arriveTop) {
                // The flags here only record which edge of the last strip a match touched; where
                // the next strip goes is fixed by searchDirection.
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveTop = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveTop) {
                                if (r == minY) arriveTop = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            if (arriveBottom) {
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveBottom = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            points.add(new Point(c, r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            if (arriveLeft) {
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveLeft = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveTop) {
                                if (r == minY) arriveTop = true;
                            }
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            if (arriveRight) {
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveRight = false;
                for (int c = minX; c < maxX; c++) {
                    for (int r = minY; r < maxY; r++) {
                        if (pixels[r][c]>=lowValue && pixels[r][c]<=highValue){
                            if (!arriveTop) {
                                if (r == minY) arriveTop = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
        }
        return points;

    }

    /**
     * Single-value form of the [column][row] scan, using the range [value, value].
     */
    public static List<Point> scanColor(int[][] pixels, int value, Rect source, int maxWidth, int maxHeight, int addSize) {
        return scanColor(pixels, value, value, source, maxWidth, maxHeight, addSize);
    }
    /**
     * 与scanColorZone相同，但pixels按[列][行]存放像素
     */
    public static List<Point> scanColor(int[][] pixels, int lowValue, int highValue, Rect source, int maxWidth, int maxHeight, int addSize){
        List<Point> points = new ArrayList<>();
        // The outer index is the column here, so width is pixels.length; returned points are still
        // (x=column, y=row).
        int w = pixels.length;
        int h = pixels[0].length;
        boolean arriveTop = false, arriveBottom = false, arriveLeft = false, arriveRight = false;
        Rect rect = new Rect();
        int minX, maxX, minY, maxY;
        int searchDirection = 0;//搜索方向
        getIncreaseRect(source, rect, searchDirection, addSize, w, h);
        minX = rect.x;
        minY = rect.y;
        maxX = rect.x + rect.width;
        maxY = rect.y + rect.height;
        // Rows form the outer loop, so points are listed row by row, unlike the column-by-column
        // order of scanColorZone.
        for (int r = minY; r < maxY; r++) {
            for (int c = minX; c < maxX; c++) {
                if (pixels[c][r]>=lowValue && pixels[c][r]<=highValue){
                    if (!arriveTop) {
                        if (r == minY) arriveTop = true;
                    }
                    if (!arriveLeft) {
                        if (c == minX) arriveLeft = true;
                    }
                    if (!arriveBottom) {
                        if (r == maxY - 1) arriveBottom = true;
                    }
                    if (!arriveRight) {
                        if (c == maxX - 1) arriveRight = true;
                    }
                    points.add(new Point(c, r));
                }
            }
        }

        if (source.height >= maxHeight) {
            arriveTop = false;
            arriveBottom = false;
        }
        if (source.width >= maxWidth) {
            arriveLeft = false;
            arriveRight = false;
        }
        final int TOP = 1,BOTTOM = 2,LEFT = 3,RIGHT = 4;
        while (arriveBottom || arriveLeft || arriveRight || arriveTop) {
            if (arriveTop) {
                searchDirection = TOP;
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveTop = false;
                for (int r = minY; r < maxY; r++) {
                    for (int c = minX; c < maxX; c++) {
                        if (pixels[c][r]>=lowValue && pixels[c][r]<=highValue){
                            if (!arriveTop) {
                                // Besides r != 0, the c != 0 test keeps a top strip that starts at
                                // column 0 from flagging leftward growth.
                                if (r == minY && r != 0) arriveTop = true;
                            }
                            if (!arriveLeft) {
                                if (c == minX && c != 0) arriveLeft = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            points.add(new Point(c, r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            if (arriveBottom) {
                searchDirection = BOTTOM;
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveBottom = false;
                for (int r = minY; r < maxY; r++) {
                    for (int c = minX; c < maxX; c++) {
                        if (pixels[c][r]>=lowValue && pixels[c][r]<=highValue){
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            if (arriveLeft) {
                searchDirection = LEFT;
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveLeft = false;
                for (int r = minY; r < maxY; r++) {
                    for (int c = minX; c < maxX; c++) {
                        if (pixels[c][r]>=lowValue && pixels[c][r]<=highValue){
                            if (!arriveLeft) {
                                if (c == minX) arriveLeft = true;
                            }
                            if (!arriveTop) {
                                if (r == minY) arriveTop = true;
                            }
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
            if (arriveRight) {
                searchDirection = RIGHT;
                getIncreaseRect(source, rect, searchDirection, addSize, w, h);
                minX = rect.x;
                minY = rect.y;
                maxX = rect.x + rect.width;
                maxY = rect.y + rect.height;
                arriveRight = false;
                for (int r = minY; r < maxY; r++) {
                    for (int c = minX; c < maxX; c++) {
                        if (pixels[c][r]>=lowValue && pixels[c][r]<=highValue){
                            if (!arriveTop) {
                                if (r == minY) arriveTop = true;
                            }
                            if (!arriveRight) {
                                if (c == maxX - 1) arriveRight = true;
                            }
                            if (!arriveBottom) {
                                if (r == maxY - 1) arriveBottom = true;
                            }
                            points.add(new Point(c,r));
                        }
                    }
                }
                if (source.height >= maxHeight) {
                    arriveTop = false;
                    arriveBottom = false;
                }
                if (source.width >= maxWidth) {
                    arriveLeft = false;
                    arriveRight = false;
                }
            }
        }
        return points;
    }

    /**
     * 方法说明：根据方向增大source区域，rect得到新增的区域。
     *
     * @param source    原始区域，会被增大
     * @param rect      新增的区域
     * @param Direction 放大方向，0不放大，1上，2下，3左，4右
     * @param addSize   放大大小
     * @param w         图像的宽
     * @param h         图像的高
     */
    public static void getIncreaseRect(Rect source, Rect rect, int Direction, int addSize, int w, int h) {
        // Direction 0 serves the first pass: rect equals source and source is not grown.
        if (Direction == 0) {
            rect.x = source.x;
            rect.y = source.y;
            rect.width = source.width;
            rect.height = source.height;
        } else if (Direction == 1) {
            // Upward growth is capped at the rows left above source: with source.y=2 and addSize 3
            // the strip is rows 0 and 1 and source.y becomes 0; at source.y=0 the strip has height
            // 0.
            if (source.y - addSize <= 0) addSize = source.y;
            rect.x = source.x;
            rect.y = source.y - addSize;
            rect.height = addSize;
            rect.width = source.width;
            source.y = source.y - addSize;
            source.height = source.height + addSize;
        } else if (Direction == 2) {
            // Bottom and right growth is not capped here, so source can extend past the image;
            // only rect is clipped below.
            rect.x = source.x;
            rect.y = source.y + source.height;
            rect.height = addSize;
            rect.width = source.width;
            source.height = source.height + addSize;
        } else if (Direction == 3) {
            // Leftward growth is capped the same way as upward growth, using source.x.
            if (source.x - addSize <= 0) addSize = source.x;
            rect.x = source.x - addSize;
            rect.y = source.y;
            rect.height = source.height;
            rect.width = addSize;
            source.x = source.x - addSize;
            source.width = source.width + addSize;

        } else if (Direction == 4) {
            rect.x = source.x + source.width;
            rect.y = source.y;
            rect.height = source.height;
            rect.width = addSize;
            source.width = source.width + addSize;
        }
        // Clamping rect to the image keeps the strip indexable. A strip starting at or past the
        // far edge ends with zero width or height, so the scan over it finds nothing and that side
        // stops growing. Width is cut to w - rect.x: with w=100, rect.x=97 and width 5, width
        // becomes 3, covering columns 97 to 99.
        rect.x = Math.min(rect.x, w);
        rect.x = Math.max(rect.x, 0);
        rect.y = Math.min(rect.y, h);
        rect.y = Math.max(rect.y, 0);
        if (rect.x + rect.width > w) rect.width = w - rect.x;
        if (rect.y + rect.height > h) rect.height = h - rect.y;

    }

    /**
     * Finds the largest four-point contour in a one-channel binary image and returns its points.
     * Contours under 0.08% or over 95% of the image area are dropped; CHAIN_APPROX_SIMPLE keeps
     * only the end points of straight runs, so an axis-aligned rectangle reduces to exactly 4
     * points, which is what qualifies a contour as a quad. src is converted to BGRA in place and
     * the kept contours are drawn on it.
     */
    public static List<Point> findFourCorners2(Mat src) {
        long time1 = System.currentTimeMillis();
        List<MatOfPoint> contours = new ArrayList<>();
        List<MatOfPoint2f> sizedContours = new ArrayList<>();

        // The clone keeps findContours from working on src directly.
        Imgproc.findContours(src.clone(), contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        System.out.println("findContours:" + (System.currentTimeMillis() - time1));
        double area = src.rows() * src.cols();
        // On a 1000x1000 image minArea is 800 and maxArea 950000.
        int minArea = (int) (0.0008 * area);
        int maxArea = (int) (area * 0.95);
        sizedContours = wipeSmallContours(contours, minArea, maxArea);
        System.out.println("contours " + contours.size());
        System.out.println("wipeSmallContours:" + (System.currentTimeMillis() - time1));
        List<MatOfPoint> toDraw = point2f2Point(sizedContours);
        Imgproc.cvtColor(src, src, Imgproc.COLOR_GRAY2BGRA, 4);
        Imgproc.drawContours(src, toDraw, -1, new Scalar(255, 0, 0), 5);
        contours.clear();
        Point[] pt;
        MatOfPoint mpoint;
        List<MatOfPoint> quads = new ArrayList<>();
        System.out.println("curves = " + sizedContours.size());
        for (MatOfPoint2f contour: sizedContours) {
            pt = contour.toArray();

            if (pt.length >= 4) {
                System.out.println("Point 10" + pt.length);
            }
            // for every curve that has 4 points
            if (pt.length == 4) {
                mpoint = new MatOfPoint(pt);
                quads.add(mpoint);
            }
        }
        // Descending by area truncated to int, largest quad first.
        Comparator<MatOfPoint> comp = new Comparator<MatOfPoint>() {
            @Override
            public int compare(MatOfPoint area1, MatOfPoint area2) {
                int area11 = (int) Imgproc.contourArea(area1);
                int area22 = (int) Imgproc.contourArea(area2);
                return area22 - area11;
            }
        };
        Collections.sort(quads, comp);
        MatOfPoint matOfPoint = new MatOfPoint();
        // Walks the quads from largest down and stops at the first whose area is within 5% of the
        // next one's: areas 10000, 8000, 7800 pass over 10000 (2000 > 500) and stop at 8000 (200
        // <= 400). Without such a pair the last, smallest quad is kept.
        for (int i = 0; i < quads.size(); i++) {
            matOfPoint = quads.get(i);
            if (i!=quads.size()-1){
                MatOfPoint matOfPoint1 = quads.get(i + 1);
                int area11 = (int) Imgproc.contourArea(matOfPoint);
                int area22 = (int) Imgproc.contourArea(matOfPoint1);
                // 与下一个轮廓面积相近时停止
                if ((area11 - area22) <= (0.05 * area11)) {
                    break;
                }
            }
        }
        System.out.println("contourArea:" + (System.currentTimeMillis() - time1));
        // With no quads, matOfPoint is still the empty MatOfPoint made above, so an empty list is
        // returned.
        List<Point> locations = matOfPoint.toList();
        for (Point p :locations) {
            System.out.println(p);
        }
        return locations;
    }
    /**
     * 寻找面积在[minArea, maxArea]内且区域内黑色像素足够多的轮廓，
     * 都不够多时返回最后一个面积符合的轮廓
     */
    public static MatOfPoint findOptionFourCorners(Mat src,int minArea,int maxArea){
        Mat srcCopy;
        List<MatOfPoint> contours = new ArrayList<>();
        List<MatOfPoint2f> sizedContours;
        srcCopy = src.clone();
        // findContours runs on src itself; srcCopy, cloned just before, is what the crops below
        // read.
        Imgproc.findContours(src, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        double area = src.rows() * src.cols();
        // A fixed first window keeps contours between 12% and 85% of the image area, before the
        // caller's own limits apply.
        sizedContours = wipeSmallContours(contours, (int) (0.12 * area), (int) (area * 0.85));
        for (MatOfPoint2f point2f: sizedContours) {
           // Each contour is simplified in place as a closed curve with a 2-pixel tolerance.
           Imgproc.approxPolyDP(point2f, point2f, 2, true);
        }
        contours.clear();
        for (MatOfPoint2f point2f: sizedContours) {
            Point[] pt = point2f.toArray();
            contours.add(new MatOfPoint(pt));
        }
        Comparator<MatOfPoint> comp = new Comparator<MatOfPoint>() {
            @Override
            public int compare(MatOfPoint area1, MatOfPoint area2) {
                int area11 = (int) Imgproc.contourArea(area1);
                int area22 = (int) Imgproc.contourArea(area2);
                return area22 - area11;
            }
        };
        // Largest first, so the first contour with enough black pixels is the largest that
        // qualifies.
        Collections.sort(contours, comp);
        MatOfPoint result = null;
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint matOfPoint = contours.get(i);
            int area11 = (int) Imgproc.contourArea(matOfPoint);
            // Areas are truncated to int and compared with the caller's inclusive range.
            if (area11 < minArea || area11 > maxArea) {
                continue;
            }

            Rect rect = Imgproc.boundingRect(matOfPoint);
            // cropBitmap returns srcCopy itself when the box covers the whole image, in which case
            // the thresholding below writes into srcCopy.
            Mat dst = cropBitmap(srcCopy, rect);
            // Crops of a colour srcCopy are grayed here; one-channel crops skip this.
            if (dst.channels()!=1){
                Imgproc.cvtColor(dst, dst, Imgproc.COLOR_BGR2GRAY, 1);
            }
            // 35-pixel block and offset 8; pixels left at 0 count as black.
            adaptiveThreshold(dst,dst);
            int[][] pixels = getPixels3(dst);
            Rect rect1 = new Rect();
            rect1.x = 0;
            rect1.y = 0;
            rect1.width = dst.width();
            rect1.height = dst.height();
            // rect1 covers the whole crop and the limits equal its size, so no growth happens and
            // the call collects every 0 pixel of the bounding box.
            List<Point> list = scanColorZone(pixels, 0, rect1, rect1.width, rect1.height, 1);
            // Accepts when the black count exceeds 30% of minArea; for minArea 10000 that is more
            // than 3000 pixels.
            if(minArea*0.3<list.size()){
                System.out.println("符合了大小"+list.size()*1.0f/minArea);
                return matOfPoint;
            }
            // Later, smaller contours overwrite this, so when none passes the smallest in-range
            // contour is returned, or null when none is in range.
            result = matOfPoint;
        }
        return result;
    }

    /**
     * 方法说明：按照特定顺序排序4个点
     */
    public static List<Point> sortFourCorners(List<Point> points) {
        // null, or a list whose size is not 4, is returned as is.
        if(points == null) return points;
        if (points.size() !=4) return points;
        List<Point> sorted = new ArrayList<>();
        // Sorts the caller's list in place by y, so its order changes too.
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point p1, Point p2) {
                if (p1.y <p2.y) {
                    return -1;
                } else if (p1.y > p2.y) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // The two smallest y values form the top pair and are split by x; the result is top-left,
        // top-right, bottom-right, bottom-left. For (10,0), (0,1), (0,9), (10,10) the result is
        // (0,1), (10,0), (10,10), (0,9).
        Point top1 = points.get(0).x > points.get(1).x ? points.get(1) : points.get(0);
        Point top2 = points.get(0).x > points.get(1).x ? points.get(0) : points.get(1);
        Point bottom1 = points.get(2).x > points.get(3).x ? points.get(3) : points.get(2);
        Point bottom2 = points.get(2).x > points.get(3).x ? points.get(2) : points.get(3);
        sorted.add(top1);
        sorted.add(top2);
        sorted.add(bottom2);
        sorted.add(bottom1);
        return sorted;
    }
    /**
     * 水平方向
     *
     */

    public static boolean isHorizontal(List<Point> points) {
        // Compares edge 0-1 with edge 0-3; for corners in sortFourCorners order that is width
        // against height, so a 400x300 quad is horizontal. Needs at least four points.
        return pointDistance(points.get(0), points.get(1)) > pointDistance(points.get(0), points.get(3));
    }

    /**
     * 计算两点间距离
     *
     */
    public static double pointDistance(Point point1,Point point2){
        // A null point gives 0; otherwise the Euclidean distance, e.g. (0,0) to (3,4) is 5.
        if(point1 == null || point2 == null) return 0;
        double distance = Math.sqrt(Math.pow(point1.x - point2.x,2) + Math.pow(point1.y - point2.y,2));
        return distance;
    }


    /**
     * 寻边，竖直方向，current当前点
     */
    public static Point scanLineH(int[][] matrix, int x, int y) {
        // Walks down matrix[row][column] from (x,y), following pixels equal to 0; when the current
        // column is not 0 it moves one column left, or failing that right, so the trace can drift
        // one column per row.
        int w = matrix[0].length;
        int h = matrix.length;
        int item;
        int black_count = 0;
        int endY = y;
        for (int ny = y; ny < h; ny++) {
            item = matrix[ny][x];
            if (item == 0) {
                black_count = 0;
            } else if (x - 1 >= 0 && matrix[ny][x - 1] == 0) {
                x = x - 1;
                black_count = 0;
            } else if (x + 1 < w && matrix[ny][x + 1] == 0) {
                x = x + 1;
                black_count = 0;
            } else {
                // black_count counts consecutive rows with no 0 in the three columns around x; the
                // second such row ends the walk and endY is that row. From y=5 with rows 7 and 8
                // missing, endY is 8; reaching the bottom gives h-1, and a y at or past h returns
                // y.
                black_count++;
                if (black_count > 1) {
                    endY = ny;
                    break;
                }
            }
            endY = ny;
        }

        return new Point(x, endY);
    }

    /**
     * method name ：getRectSize
     * return Size
     *
     * @param corners 四个位置的坐标
     */
    public static Size getRectSize(List<Point> corners) {
        //计算原矩形宽高
        if (null != corners && corners.size() >= 4) {
            // For exactly four points sortFourCorners reorders them and also sorts corners in
            // place; for more than four it returns corners unchanged and the first four are used
            // as given.
            List<Point> sorted = sortFourCorners(corners);
            Point p1 = sorted.get(0);
            Point p2 = sorted.get(1);
            Point p3 = sorted.get(2);
            Point p4 = sorted.get(3);
            double w1 = ImgProcess.pointDistance(p2, p1);
            double w2 = ImgProcess.pointDistance(p3, p4);
            double h1 = ImgProcess.pointDistance(p2, p3);
            double h2 = ImgProcess.pointDistance(p1, p4);
            // Width averages the top and bottom edges, height the right and left: corners (0,0),
            // (100,0), (100,50), (0,50) give 100x50.
            return new Size((w1 + w2) / 2, (h1 + h2) / 2);
        } else {
            // null or fewer than four points give 0x0.
            return new Size(0, 0);
        }
    }

    public static boolean saveImage(String path, Mat mat) {
        // imwrite picks the format from the file extension and returns false when the image cannot
        // be written.
        return Imgcodecs.imwrite(path, mat);
    }

    public static void strongBlack(Mat src, int thre) {
        // Without a rect the whole image is processed.
        strongBlack(src, null, thre);
    }

    public static void strongBlack(Mat src, Rect rect, int thre) {
        System.out.println("strongBlack");
        if (src==null) return;
        int originalMatType = src.type();
        Mat mat;
        // src is grayed and turned into 32-bit ints in place so its pixels can be read as int[].
        gray(src, src, 1);
        src.convertTo(src, CvType.CV_32S);
        // rect is clamped to the image in place the same way as in cropBitmap; a rect covering the
        // whole image uses src directly.
        if (rect!=null){
            if (rect.x == 0 && rect.y == 0) {
                if (rect.width == src.width() && rect.height == src.height()) {
                    mat = src;
                } else {
                    rect.x = Math.max(rect.x, 0);
                    rect.x = Math.min(rect.x, src.width());
                    rect.y = Math.max(rect.y, 0);
                    rect.y = Math.min(rect.y, src.height());
                    rect.width = (rect.width + rect.x) > src.width() ? (src.width() - rect.x) : rect.width;
                    rect.height = (rect.height + rect.y) > src.height() ? (src.height() - rect.y) : rect.height;
                    // The submatrix shares src's data, so the put below writes back into src.
                    mat = new Mat(src, rect);
                }
            } else {
                rect.x = Math.max(rect.x, 0);
                rect.x = Math.min(rect.x, src.width());
                rect.y = Math.max(rect.y, 0);
                rect.y = Math.min(rect.y, src.height());
                rect.width = (rect.width + rect.x) > src.width() ? (src.width() - rect.x) : rect.width;
                rect.height = (rect.height + rect.y) > src.height() ? (src.height() - rect.y) : rect.height;
                mat = new Mat(src, rect);
            }
        }else{
            mat=src;
        }
        int size = (int) mat.total();
        int[] datas = new int[size];
        mat.get(0, 0, datas);
        // count is a long, so the sum of 8-bit values stays exact for any image size.
        long count = 0;
        for (int data : datas) {
            count += data;
        }
        // Pixels at or below the mean minus 6 are darkened by thre scaled by pixel/avg: for a mean
        // of 120, avg is 114, and with thre 40 a pixel of 57 drops by 20 to 37 and one of 114
        // drops by 40 to 74; results below 0 become 0.
        int avg = (int) (count / mat.total()) - 6;
        for (int i = 0; i < datas.length; ++i) {
            if (datas[i] <= avg) {
                datas[i] = ((datas[i] - (int) (thre * (datas[i] * 1.0 / avg))) < 0) ? 0 : (datas[i] - (int) (thre * (datas[i] * 1.0 / avg)));
            }
        }
        mat.put(0, 0, datas);
        // convertTo restores only the depth; the channel count stays one, so a colour input ends
        // up gray.
        src.convertTo(src, originalMatType);
    }

    /**
     * 判断图像是否模糊
     *
     * @param gray 需要判断的灰度图
     * @return 模糊的值，越大：，越清晰。
     */
    public static int getBlurry(Mat gray) {
        // 产生边缘像素, 结果为CV_8U
        Mat lap_mat = new Mat();
        // First-order mixed derivative in x and y into an 8-bit image, where negative responses
        // saturate to 0.
        Imgproc.Sobel(gray, lap_mat, CvType.CV_8U, 1, 1);
        lap_mat.convertTo(lap_mat, CvType.CV_32S);
        int[] datas = new int[(int) lap_mat.total()];
        lap_mat.get(0, 0, datas);
        int h = lap_mat.height();
        int w = lap_mat.width();
        double sum = 0;

        for (int i = 0; i < h; ++i) {
            int tmp = i * w;
            for (int x = 0; x < w; ++x) {
                double pixel = datas[tmp + x];
                sum += pixel * pixel;
            }
        }
        // Returns the mean squared response: responses 0, 2, 0, 2 give 8/4 = 2. An empty image
        // gives 0, since 0.0/0 is NaN and casts to 0.
        return (int) (sum / (w * h));
    }

    /**
     * Applies a 256-entry lookup table in place: value i becomes (1.1*i/255) raised to 2/1.4,
     * times 255. Mid-tones darken, e.g. 128 maps to about 109, and from i=232 on the formula
     * exceeds 255. mat must be 8-bit for Core.LUT.
     */
    public static void gamma(Mat mat) {
        Mat look = new Mat(1, 256, CvType.CV_8UC1);
        look.setTo(new Scalar(0));
        for (int i = 0; i < 256; i++) {
            double[] val = new double[1];
            val[0] = Math.pow(i * 1.1 / 255, 2. / 1.4) * 255;
            look.put(0, i, val);
        }
        Core.LUT(mat, look, mat);

    }

    /**
     * Grays src in place if needed and leaves it as CV_8UC1; the CV_32S step only serves reading
     * pixels as int. The grid is [column][row], the layout scanColor and pix2mat use: with w=3,
     * pixels[2][1] is datas[5].
     */
    public static int[][] getPixels(Mat src) {
        if (src.channels() != 1) {
            gray(src, src, 1);
        }
        src.convertTo(src, CvType.CV_32S);
        int[] datas = new int[(int) src.total()];
        int h = src.height();
        int w = src.width();
        int[][] pixels = new int[w][h];
        src.get(0, 0, datas);
        src.convertTo(src, CvType.CV_8UC1);
        for (int i = 0; i < h; i++) {
            for (int x = 0; x < w; x++) {
                pixels[x][i] = (datas[i * w + x]);
            }
        }
        return pixels;
    }
    /**
     * Inverse of getPixels: pixel[x][y] goes to row y, column x of an h-row, w-column Mat;
     * convertTo saturates values outside 0 to 255 when going to 8 bits.
     */
    public static Mat pix2mat(int[][] pixel) {
        int w = pixel.length;
        int h = pixel[0].length;
        int[] datas1 = new int[w * h];
        for (int i = 0; i < h; i++) {
            for (int x = 0; x < w; x++) {
                datas1[i * w + x] = pixel[x][i];
            }
        }
        Mat mat0 = Mat.zeros(new Size(w, h), CvType.CV_32S);
        mat0.put(0, 0, datas1);
        mat0.convertTo(mat0, CvType.CV_8UC1);
        return mat0;
    }
    /**
     * Returns pixels[y][x] filled from datas[y * w + x]; with w=3 and h=2, pixels[1][2] takes
     * datas[5]. src is grayed in place and left as CV_8UC1.
     */
    public static int[][] getPixels2(Mat src) {
        if (src.channels() != 1) {
            gray(src, src, 1);
        }
        src.convertTo(src, CvType.CV_32S);
        int[] datas = new int[(int) src.total()];
        int h = src.height();
        int w = src.width();
        int[][] pixels = new int[h][w];
        src.get(0, 0, datas);
        src.convertTo(src, CvType.CV_8UC1);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                pixels[y][x] = (datas[y * w + x]);
            }
        }
        return pixels;
    }
    /**
     * Same [row][column] grid and side effects as getPixels2, filled row by row.
     */
    public static int[][] getPixels3(Mat src) {
        if (src.channels() != 1) {
            gray(src, src, 1);
        }
        src.convertTo(src, CvType.CV_32S);
        int[] datas = new int[(int) src.total()];
        int h = src.height();
        int w = src.width();
        int[][] pixels = new int[h][w];
        src.get(0, 0, datas);
        src.convertTo(src, CvType.CV_8UC1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y][x] = (datas[y * w + x]);
            }
        }
        return pixels;
    }

    public static int blackCount(Mat src) {
        // Defaults to a 55-pixel block and an offset of 3.
        return blackCount(src, 55, 3);
    }

    public static int blackCount(Mat src, int block, double value) {
        // Taken first; graying and thresholding keep the size.
        Rect whole = new Rect(0, 0, src.width(), src.height());
        if (src.channels()!=1) {
            // This and the threshold below write into src, leaving it as the binary image.
            Imgproc.cvtColor(src, src, Imgproc.COLOR_BGR2GRAY, 1);
        }
        adaptiveThreshold(src,src,block,value);
        int[][] pixels = getPixels3(src);
        // With addSize 0 and limits equal to the image size, no growth happens, so this is the
        // number of 0 pixels in the thresholded image.
        List<Point> list = scanColorZone(pixels, 0, whole, src.width(), src.height(), 0);
        return list.size();
    }

    /**
     * 通过统计每行黑色像素的间断次数检测是否为一
     * 间断次数总和不少于3，就不是一
     */
    public static boolean checkNumIsOne(Mat src) {
        // getPixels2 grays src in place; with the whole image as source and matching limits, this
        // lists every 0 pixel, ordered column by column.
        List<Point> blackPoints = scanColorZone(getPixels2(src), 0,new Rect(0,0,src.width(), src.height()), src.width(), src.height(), 0);
        // The sort is stable, so after ordering by row the points of each row stay in ascending x,
        // which the gap count below relies on.
        Collections.sort(blackPoints, new Comparator<Point>() {
            @Override
            public int compare(Point point1, Point point2) {
                return (int) point1.y - (int) point2.y;
            }
        });
        int nums =0;
        // Every black point is checked again for each row, so the cost is height times the number
        // of black points.
        for (int i = 0; i <src.height() ; i++) {
            List<Point> list = new ArrayList<>();
            for (int j = 0; j <blackPoints.size() ; j++) {
                Point pixel = blackPoints.get(j);
                if (pixel.y==i){
                    list.add(pixel);
                }
            }
            if (list.size()>0) {
                for (int j = 0; j < list.size() - 1; ++j) {
                    // A jump of more than one column between neighbouring black points is a break:
                    // black at x=2, 3, 7 gives one.
                    if (list.get(j + 1).x - list.get(j).x > 1) {
                        nums++;
                    }
                }
            }
        }
        // True when the whole image has fewer than 3 breaks.
        return (nums<3);
    }
}
