/*
 * Bitmap helpers for the drawing screen: trimming blank margins, framing in white, cropping a
 * marked rectangle, and writing PNGs into the app cache. The main path is saveBitmap, which runs a
 * drawing through useGetPixels to cut it down to the box around its non-white pixels,
 * bg2WhiteBitmap to add a 7-pixel white border, and zoomImg to centre it on a canvas at least the
 * requested minimum size. Files go into a hanvon/backgrounds folder under the cache directory,
 * named by save time, and deleteDir empties that folder.
 */
package com.ixriria.hanvonpen.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.ixriria.hanvonpen.activity.bean.PointBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ImageUtil {
	/**
	 *裁剪时添加白色背景
	 *@param bitmap 原图
	 *@return photo 白色背景图
	 */
    public static Bitmap bg2WhiteBitmap(Bitmap bitmap) {
        int add_width = 14, add_height = 14;// 新图的的宽，高不同于原图
        // A 100x50 input becomes 114x64, with the input drawn at (7,7).
        Bitmap photo = Bitmap.createBitmap(bitmap.getWidth() + add_width,
                bitmap.getHeight() + add_height, Bitmap.Config.ARGB_8888);
        // 以新图的宽高构建Bitmap

        Canvas canvas = new Canvas(photo);

        Paint paint = new Paint();
        paint.setAntiAlias(true);// 去除毛边
        canvas.drawARGB(0, 0, 0, 0);// 填充透明

        // 创建一个白界
        paint.setColor(Color.WHITE);
        // 原图居中画在新图上，四周各留出一半的增加量
        canvas.drawBitmap(bitmap, (add_width / 2), (add_height / 2), paint);// 画上原始图片

        // 裁剪边角使用
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // A white rectangle over the whole canvas with DST_ATOP keeps existing pixels on top and
        // fills everything beneath and around them with white, so the border and any transparent
        // areas end up opaque white.
        canvas.drawRect(0, 0, bitmap.getWidth() + add_width, bitmap.getHeight() + add_height, paint);
        return photo;
    }

	/**
	 *裁剪掉图片四周的白色部分
	 *@param bitmap 原图
	 *@return 裁剪后加上白色边框的图
	 */
	public static Bitmap useGetPixels(Bitmap bitmap) {
	    int w=bitmap.getWidth();  
	    int h=bitmap.getHeight();
	    // Pixels are read once into a row-major array, so pixel (x, y) sits at index y*w + x.
	    int[] pixels=new int[w*h];
	    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
	    List<PointBean> listYofPoints=new ArrayList<PointBean>();
	    int n=0;//白色点的个数
	    int top=0;//第一个有颜色的行
	    int tag = 0;//为1是第一次走这个数字了
	    PointBean bean;
	    for(int j=0;j<h;j++){
	    	for(int i=0;i<w-1;i++){
	    		int k = j * w + i;
		    	int a, r, g, b;  
			    a = Color.alpha(pixels[k]);  
			    r = Color.red(pixels[k]);  
			    g = Color.green(pixels[k]);  
			    b = Color.blue(pixels[k]);  
			    
			    // Only pure white counts as blank and alpha is ignored, so a transparent black
			    // pixel counts as ink while translucent white counts as blank.
			    if(r==255 && g==255 && b==255){
			    	n++;
			    }else{
				    // One entry per non-white pixel, holding its row; rows are scanned top-down,
				    // so the first hit fixes top and the largest stored row becomes bottom.
				    bean = new PointBean();
				    bean.setIndex(j);
				    bean.setHadBlack(true);
				    listYofPoints.add(bean);
				    if(tag ==0){
				    	top=j;
				    	tag = 1;
				    }
			    }
	    	}
	    }
	    int last=w*(h-1);   //最后一行的第一个数
	    Log.i("imooc", n+"___"+last);
	    // With no non-white pixel the list is empty and get(0) throws IndexOutOfBoundsException.
	    bean = listYofPoints.get(0);
	    int bottom= bean.getIndex();
	    Log.e("第一次的big",bottom+"");
	    for(int i=0;i<listYofPoints.size();i++)
	    {
	    	if(listYofPoints.get(i).getIndex() > bottom){
	    		bottom = listYofPoints.get(i).getIndex();
	    	}
	    
	    }

	    Log.e("竖直方向上的起始点是imooc",top+","+bottom+"原大小"+w+","+h);
	    List<PointBean> listPointsX=new ArrayList<PointBean>();//残存的X轴的位置点数组
	    int m=0;//白色点的个数
	    int left=0;//第一个有颜色的列
	    int tagX=0;
	    for(int i=0;i<w;i++){
	    	// Same scan by column: recorded limits each column to one entry, left is the first
	    	// inked column and right the largest one recorded.
	    	boolean recorded= false;
	    	for(int j=0;j<h-1;j++){
			    int a, r, g, b;  
			    //得到每个点的颜色值 
			    int _k = j * w + i;
			    a = Color.alpha(pixels[_k]);  
			    r = Color.red(pixels[_k]);  
			    g = Color.green(pixels[_k]);  
			    b = Color.blue(pixels[_k]);  
			    if(r==255 && g==255 && b==255){
			    	m++;
			    }else if(!recorded){
				    bean = new PointBean();
				    bean.setIndex(i);
				    bean.setHadBlack(true);
				    listPointsX.add(bean);
				    if(tagX ==0){
				    	left=i;
				    	tagX = 1;
				    }
				    recorded = true;
			    }
	    	}

	    }
	    Log.i("imooc", m+","+last);
	    bean = listPointsX.get(0);
	    int right = bean.getIndex();
	    for(int i=0;i<listPointsX.size();i++)
	    {
	    	if(listPointsX.get(i).getIndex() > right){
	    		right = listPointsX.get(i).getIndex();
	    	}
	    }
	    Log.e("水平方向上的起始点是imooc",left+","+right+"原大小"+w+","+h);
	    // 在有颜色的区域外再多留最多9个像素
	    int spanX = right-left;
	    int cropWidth = spanX;
	    int step=0;
	    // The condition never changes inside the loop, so it either adds 9 or nothing. For
	    // left=10, right=50, w=200: cropWidth=49, covering columns 10 to 58.
	    while(spanX+left<w){
	    	cropWidth++;
	    	if(step == 8){
	    		break;
	    	}
	    	step++;
    	}
	    
	    int spanY = bottom-top;
	    int cropHeight = spanY;
	    step=0;
	    while(spanY+top<h){
	    	cropHeight++;
	    	if(step == 8){
	    		break;
	    	}
	    	step++;
    	}
	    
	    
	    
	    Log.i("imooc", left+","+top+","+cropWidth+","+cropHeight);
	    Log.i("imooc", bitmap.getWidth()+","+bitmap.getHeight());
	    // Clamping keeps the crop inside the bitmap's right and bottom edges, which createBitmap
	    // would otherwise reject with an exception.
	    if(top+cropHeight>bitmap.getHeight()){
	    	cropHeight = bitmap.getHeight()-top;
	    	Log.i("imooc", "本应该报错");
	    }
	    if(left+cropWidth>bitmap.getWidth()){
	    	cropWidth = bitmap.getWidth()-left;
	    	Log.i("imooc", "本应该报错");
	    }
	    // Ink spanning rows 20 to 80 of a 200-pixel-high image gives top=20 and cropHeight=69, and
	    // the white border then makes the result 83 pixels high.
	    bitmap = Bitmap.createBitmap(bitmap,left,top,cropWidth,cropHeight);
	    bitmap = bg2WhiteBitmap(bitmap);
	    return bitmap;
	    
	}
	
	
	
	/**
	 *放大图片
	 *@param bitmap
	 *@return photo 白色背景图
	 */
	public static Bitmap zoomImg(Bitmap bitmap,int newWidth,int newHeight ){
		   // 获得图片的宽高
		   int width = bitmap.getWidth();
		   int height = bitmap.getHeight();
		   // Images already at least newWidth by newHeight come back unchanged; otherwise each
		   // dimension below its minimum is raised to it and the image is centred along that axis
		   // on a white-backed canvas.
		   if(width>=newWidth && height>=newHeight){
			   return bitmap;
		   }else{
			   if(width>=newWidth && height<=newHeight){
				   Bitmap photo = Bitmap.createBitmap(width,
							newHeight, Bitmap.Config.ARGB_8888);
				   	Canvas canvas = new Canvas(photo);

					Paint paint = new Paint();
					paint.setAntiAlias(true);// 去除毛边
					canvas.drawARGB(0, 0, 0, 0);// 填充透明
					// Vertical padding only: a 120x40 image with minimum 100x100 goes on a 120x100
					// canvas at top=30.
					int top =(newHeight-height)/2;
					
					// 创建一个白界
					paint.setColor(Color.WHITE);
					// 画布是从x,y，下面   画布/2-画的图/2
					canvas.drawBitmap(bitmap,0, top ,paint);// 画上原始图片

					// 裁剪边角使用
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
					//画布宽度是（原图片） 从0开始填充整个（h）
					canvas.drawRect(0, 0, width, newHeight, paint);
					return photo;
			   }else if(width<=newWidth && height>=newHeight){
				   	Bitmap photo = Bitmap.createBitmap(newWidth,
							height, Bitmap.Config.ARGB_8888);
				   	Canvas canvas = new Canvas(photo);

					Paint paint = new Paint();
					paint.setAntiAlias(true);// 去除毛边
					canvas.drawARGB(0, 0, 0, 0);// 填充透明
					// Horizontal padding only: a 60x150 image with minimum 100x100 goes on a
					// 100x150 canvas at left=20.
					int left = (newWidth-width)/2;
					// 创建一个白界
					paint.setColor(Color.WHITE);
					// 画布是从x,y，下面   画布/2-画的图/2
					canvas.drawBitmap(bitmap,left, 0 ,paint);// 画上原始图片

					// 裁剪边角使用
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
					//画布宽度是（原图片） 从0开始填充整个（h）
					canvas.drawRect(0, 0, newWidth, height, paint);
					return photo;
			   }else if(width<newWidth && height<newHeight){
					Bitmap photo = Bitmap.createBitmap(newWidth, newHeight,Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(photo);
					Paint paint = new Paint();
					paint.setAntiAlias(true);// 去除毛边
					canvas.drawARGB(0, 0, 0, 0);// 填充透明
					// Both dimensions too small: an 80x40 image with minimum 100x100 sits at
					// left=10, top=30.
					int top =(newHeight-height)/2;
					int left =(newWidth-width)/2;
					// 创建一个白界
					paint.setColor(Color.WHITE);
					// 画布是从x,y，下面   画布/2-画的图/2
					canvas.drawBitmap(bitmap,left, top ,paint);// 画上原始图片

					// 裁剪边角使用
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
					canvas.drawRect(0, 0, newWidth, newHeight, paint);
					return photo;
			   }
			   return bitmap;
			      
		   }
		  }
	
	
	/**
	 * 抠图
	 * @param bitmap
	 * @return photo 白色背景图
	 */
	public static Bitmap rect(Bitmap bitmap,
			int[] p1,int[] p2,
			float scaleX,float scaleY) {
		// p1 and p2 are corners in view coordinates scaled into bitmap pixels, and p2 must lie
		// right of and below p1 for a positive size; p1=(10,20), p2=(60,70) at scale 2 crops a
		// 100x100 region starting at (20,40) before the border is added.
		bitmap = Bitmap.createBitmap(bitmap,
				(int)(p1[0]*scaleX),
				(int)(p1[1]*scaleY),
				(int)(p2[0]*scaleX)-(int)(p1[0]*scaleX),
				(int)(p2[1]*scaleY)-(int)(p1[1]*scaleY));
		bitmap = bg2WhiteBitmap(bitmap);
		return bitmap;
	}
	
	
	private static String generateFileName() {
		return UUID.randomUUID().toString();
	}
	/**
	 * 截图路径
	 * @param context
	 * @param bitmap
	 * @return 返回路径
	 */
	public static String saveBitmap(Context context,Bitmap bitmap,int minwidth,int minheight) {
		//not file://
		String path =context.getCacheDir()+"/hanvon/backgrounds/"+"page"
				+ new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(System.currentTimeMillis())) + ".png";
		// The name carries the time only to the second, so two saves within one second target the
		// same file and the later write overwrites it.
		try {
			// Trimmed first, then padded, so the minimum size applies to the trimmed image. A
			// drawing with nothing to trim throws here, before any file is made.
			bitmap = useGetPixels(bitmap);
			bitmap = zoomImg(bitmap,minwidth,minheight);
			File f = new File(path);
			if (f.exists()) {
				f.deleteOnExit();
			}
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream out = new FileOutputStream(f);
			// For PNG the quality argument has no effect, since the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			// Any exception from trimming through writing becomes an empty return value, which
			// DrawhanvonActivity treats as a failed save.
			e.printStackTrace();
			return "";
		}
		Log.i("imooc", path);
		return path;
	}

    /**
     * Writes the bitmap as-is, without trimming or padding, to a timestamped name ending in
     * temp.png, and recycles it after a successful write, so callers must not use it afterwards.
     */
    public static String saveBitmap(Context context,Bitmap bitmap) {
        //not file://
        String path =context.getCacheDir()+"/hanvon/backgrounds/"+"page"
                + new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(System.currentTimeMillis())) + "temp.png";
        try {
            File f = new File(path);
            if (f.exists()) {
                f.deleteOnExit();
            }
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        Log.i("imooc", path+"︻");
        return path;
    }
    
    /**
     * Removes the files directly inside the backgrounds folder that both saveBitmap methods write
     * to; File.delete cannot remove a subfolder that still holds files.
     */
    public static void deleteDir(Context context){
    	String path= (context.getCacheDir()+"/hanvon/backgrounds/");
	      File dir = new File(path); 
	      if (!dir.exists() || !dir.isDirectory())
	         return;  
	      for (File file : dir.listFiles()) { 
	           file.delete(); 
	       } 
    }
}
