/*
 * Bitmap helpers that cut dark content out of an image and place it on white. useGetPixels finds
 * the bounding box of opaque pure-black pixels, crops to it with up to nine extra pixels each way,
 * and pads the result through bg2WhiteBitmap. rect crops the rectangle between two scaled corner
 * points and pads it the same way. zoomImg centres an image that is smaller than a target size on
 * a white canvas. bg2WhiteBitmap is the shared finishing step: it adds a 7-pixel white margin and
 * turns transparency white.
 */
package com.minobex.mydigitalpen.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.minobex.mydigitalpen.bean.PointBean;

import java.util.ArrayList;
import java.util.List;

public class ImageUtil {

    /**

     * 背景转白色的bitmap，四周各加7像素边距

     */

    public static Bitmap bg2WhiteBitmap(Bitmap bitmap) {

        // The output is 14 pixels larger in each direction, so the source drawn at offset 7 leaves
        // 7 pixels on every side; a 100x50 input gives 114x64.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + 14,

                bitmap.getHeight() + 14, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        paint.setAntiAlias(true);

        // Clearing to fully transparent leaves the margin transparent until the white rectangle is
        // composited over it.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 7, 7, paint);
        // With DST_ATOP and an opaque white source, pixels the bitmap already covers keep their
        // colour and transparent ones become white, so transparent areas inside the image also
        // turn white and semi-transparent ones blend toward white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // The rectangle covers the output's full size, so all four borders turn white.
        canvas.drawRect(0, 0, bitmap.getWidth() + 14, bitmap.getHeight() + 14,
                paint);
        return output;

    }

    /**
     * 遍历bitmap的像素，根据黑色像素的范围裁剪图片
     */
    public static Bitmap useGetPixels(Bitmap bitmap) {
        // 步骤一、得到bitmap的大小
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // 取得图片的颜色值的数组
        int[] pixels = new int[w * h];
        // One getPixels call copies the image row by row, so pixel (x, y) sits at index x + y * w,
        // the indexing that both scans below use.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        /**
         * 循环所有图片
         * 默认状态下对于png都有透明通道，argb，背景为255，黑色只能是rgb都为0
         */
        List<PointBean> pointBeans = new ArrayList<>();
        //我需要一个判断是否是第一次选点的一个bool
        boolean isFirst = false;
        //仅竖直方向上的选点，同一行（横着）的但凡有黑色，就塞到pointBeans里，index指的纵向位置
        int top = 0;
        for (int i = 0; i < h; i++) {
            //横向
            for (int j = 0; j < w - 1; j++) {
                //依次遍历每一个像素的argb值
                int current = pixels[j + i * w];
                int current_alpha = Color.alpha(current);
                int current_r = Color.red(current);
                int current_g = Color.green(current);
                int current_b = Color.blue(current);

                // Only exact opaque black (0,0,0 with alpha 255) counts. White is skipped, and
                // every other colour, including dark grey or antialiased edge pixels, is ignored
                // too.
                if (current_r == 255 && current_g == 255 && current_b == 255) {
                    //这里没有考虑
                } else if (current_r == 0 && current_g == 0 && current_b == 0 && current_alpha == 255) {
                    // Every black pixel adds an entry holding its row, so a row with many black
                    // pixels appears many times; only the row numbers are read later.
                    PointBean pointBean = new PointBean();
                    pointBean.setIndex(i);
                    pointBean.setHadBlack(true);
                    pointBeans.add(pointBean);
                    if (!isFirst) {
                        top = i;
                        isFirst = true;
                    }
                }
            }
        }
        // The bitmap must contain at least one opaque black pixel: with none, pointBeans is empty
        // and get(0) throws IndexOutOfBoundsException.
        int bottom = pointBeans.get(0).getIndex();
        Log.e("第一次的big",""+bottom);
        // Rows are scanned top-down, so this maximum is the bottom-most black row and top is the
        // top-most.
        for (int i = 0; i < pointBeans.size(); i++) {
            if (pointBeans.get(i).getIndex() > bottom) {
                bottom = pointBeans.get(i).getIndex();
            }
        }
        Log.e("竖直方向上的起始点是", top + "," + bottom+"原大小"+w+","+h);

        //以上算出竖直方向的黑点
        int left = 0;
        boolean isFirstX = false;
        //仅新增水平方向上的选点,同一列（竖）的有黑色
        List<PointBean> pointBeansHor = new ArrayList<>();
        // The column scan mirrors the row scan with the loops swapped, giving left as the first
        // column that holds black.
        for (int j = 0; j < w ; j++) {
            //纵向
            boolean recorded = false;
            for (int i = 0; i < h-1; i++) {
                //依次遍历每一个像素的argb值
                int current = pixels[j + i * w];
                int current_alpha = Color.alpha(current);
                int current_r = Color.red(current);
                int current_g = Color.green(current);
                int current_b = Color.blue(current);

                if (current_r == 255 && current_g == 255 && current_b == 255) {
                    //这里没有考虑
                } else if (current_r == 0 && current_g == 0 && current_b == 0 && current_alpha == 255) {
                    // recorded limits each column to one entry, unlike the row scan above.
                    if (!recorded) {
                        PointBean pointBean = new PointBean();
                        pointBean.setIndex(j);
                        pointBean.setHadBlack(true);
                        pointBeansHor.add(pointBean);
                        recorded = true;
                        if (!isFirstX) {
                            left = j;
                            isFirstX=true;
                        }
                    }
                }
            }
        }
        // Columns are recorded in increasing order, so this maximum is also the last entry.
        int right = pointBeansHor.get(0).getIndex();
        for (int i = 0; i < pointBeansHor.size(); i++) {
            if (pointBeansHor.get(i).getIndex() > right) {
                right = pointBeansHor.get(i).getIndex();
            }
        }
        Log.e("水平方向上的起始点是", left + "," + right+"原大小"+w+","+h);
        //若起始范围未超出图片，裁剪宽高各最多扩展9像素
        int cropWidth = right - left;
        int spanX = cropWidth;
        int stepX = 0;
        int end = 8;
        // The condition never changes inside the loop, so it either adds nothing or adds exactly
        // 9. Example: left 10, right 50 gives width 40, then 49.
        while (spanX + left < w) {
            cropWidth++;
            Log.i("imooc", cropWidth+"");
            if (stepX == end) {
                break;
            }
            stepX++;
        }
        int cropHeight = bottom - top;
        int spanY = cropHeight;
        int stepY = 0;
        int end2 = 8;
        // Same rule as the width: the height grows by exactly 9 when top plus the black span is
        // inside the image.
        while (spanY + top < h) {
            cropHeight++;
            if (stepY == end2) {
                break;
            }
            stepY++;
        }
        //截屏
        if (top + cropHeight > bitmap.getHeight()) {
            cropHeight = bitmap.getHeight() - top;
            Log.i("imooc", "本应该报错");
        }
        // The same clamp for width is needed because Bitmap.createBitmap throws
        // IllegalArgumentException when the rectangle extends beyond the source.
        if (left + cropWidth > bitmap.getWidth()) {
            cropWidth = bitmap.getWidth() - left;
            Log.i("imooc", "本应该报错");
        }
        // The crop starts exactly at the first black row and column, so all of the extra pixels go
        // to the right and bottom; bg2WhiteBitmap then adds the 7-pixel margin on every side.
        Bitmap recolorBitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
        recolorBitmap = bg2WhiteBitmap(recolorBitmap);
        //加上白色边框
        return recolorBitmap;
    }

    /**
     * 当图片小于目标尺寸时，居中放置并用白色背景填充
     */
    public static Bitmap zoomImg(Bitmap img, int dstWidth, int dstHeight) {
        int cut_w = img.getWidth();
        int cut_h = img.getHeight();
        // Images at least as large as the target in both directions are returned unchanged, so the
        // result is never scaled and never smaller than the source.
        if (cut_w >= dstWidth && cut_h >= dstHeight) {
            return img;
        } else if (cut_w >= dstWidth && cut_h <= dstHeight) {
            Bitmap output = Bitmap.createBitmap(cut_w, dstHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(img, 0, (dstHeight - cut_h) / 2, paint);
            // As in bg2WhiteBitmap, DST_ATOP with white fills the padding and any transparent
            // pixels of the image with white.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawRect(0, 0, cut_w, dstHeight, paint);
            return output;
        } else if (cut_w <= dstWidth && cut_h >= dstHeight) {
            Bitmap output = Bitmap.createBitmap(dstWidth, cut_h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(img, (dstWidth - cut_w) / 2, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawRect(0, 0, dstWidth, cut_h, paint);
            return output;
        } else if (cut_w < dstWidth && cut_h < dstHeight) {
            Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(img, (dstWidth - cut_w) / 2,
                    (dstHeight - cut_h) / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawRect(0, 0, dstWidth, dstHeight, paint);
            return output;
        }
        return img;

    }

    /**
     * 按照一定的坐标点，比例裁剪图片
     *
     * @param bitmap 原图
     * @param point0 坐标点0
     * @param point1 坐标点1
     * @return 裁剪后的图片
     */
    public static Bitmap rect(Bitmap bitmap, int[] point0, int[] point1, float rateW, float rateH) {
        // Each coordinate is scaled and truncated on its own before subtracting. Example: point0
        // (10,20) and point1 (110,70) with rates 1.5 give origin (15,30) and size 150x75. After
        // scaling, point1 must lie right of and below point0, or the non-positive size makes
        // createBitmap throw.
        Bitmap target = Bitmap.createBitmap(bitmap, (int) (point0[0] * rateW),
                (int) (point0[1] * rateH), (int) (point1[0] * rateW) - (int) (point0[0] * rateW),
                (int) (point1[1] * rateH) - (int) (point0[1] * rateH));
        // The padded result is 14 pixels larger each way, 164x89 in the example above.
        target = bg2WhiteBitmap(target);
        return target;
    }

}
