/*
 * Decides which of several optional exercises a student chose by measuring the filled box among
 * the option marks, then attaches cropped answer-area images to that exercise's items. recognize
 * first builds an empty answer for every exercise and item, then calls recognizeOptions. That
 * method crops each option box and counts its dark blob with recognizeOption and
 * getBlockPiecesPoint, and choiceOption turns those counts into one index or -1. Crops are saved
 * on the recognizer's executor, and the returned answers point at files that may not exist yet.
 */
package com.milera.iasnative.imgprocess;

import com.milera.iasnative.Config;
import com.milera.iasnative.entity.Exam;
import com.milera.iasnative.entity.Exercise;
import com.milera.iasnative.entity.Item;
import com.milera.iasnative.entity.Mark;
import com.milera.iasnative.entity.OptionTopic;
import com.milera.iasnative.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class OptionTopicRecognizer {
    private Recognizer recognizer;
    public OptionTopicRecognizer(Recognizer recognizer){
        this.recognizer=recognizer;
    }

    /**
     * Every exercise gets an answer skeleton even when no option is chosen, so callers always
     * receive one entry per exercise. The chosen index is used with both exercise and
     * exerciseAnswers, so option rects must line up with the exercise list.
     */
    public List<Exam.ExerciseAnswer> recognize(final Mat mat, final OptionTopic topic) {
        final List<Exam.ExerciseAnswer> exerciseAnswers = new ArrayList<>();
        final List<Exercise> exercise = topic.exercise;
        for (int i = 0, size = exercise.size(); i < size; i++) {
            Exercise ex = exercise.get(i);
            Exam.ExerciseAnswer exerciseAnswer = new Exam.ExerciseAnswer(ex.id, ex.type, ex.num, ex.itemCount);
            List<Item> items = ex.item;
            for (int j = 0, sj = items.size(); j < sj; j++) {
                Item item = items.get(j);
                Exam.ItemAnswer aItem = new Exam.ItemAnswer(item.id, item.type, item.num, null,item.score);
                exerciseAnswer.items.add(aItem);
            }
            exerciseAnswers.add(exerciseAnswer);
        }
        final int optionIndex = recognizeOptions(mat,topic);
        if (optionIndex<0){
            return exerciseAnswers;
        }
        // The directory and the file name are joined as plain strings, so saveDir needs a trailing
        // separator for files to land inside it.
        String saveDir=recognizer.getSaveDir()!=null?recognizer.getSaveDir():Config.save_path;
        final File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final Exercise ex = exercise.get(optionIndex);
        final List<Item> items = ex.item;
        final Exam.ExerciseAnswer exerciseAnswer = exerciseAnswers.get(optionIndex);
        for (int j = 0, sj = items.size(); j < sj; j++) {
            final Item item = items.get(j);
            final Exam.ItemAnswer itemAnswer = exerciseAnswer.items.get(j);
            final Mark mark = topic.mark;
            if (mark != null && mark.total > 0) {
                if (Config.pixel > 5000000) {
                    recognizer.scoreRecognizerTask(mat,ex,itemAnswer,mark);
                }
            }
            // Every item of the chosen exercise gets the same topic-level crops, one subjective
            // answer per rect.
            final List<Rect> rects = topic.rects;
            final List<Integer> subs = item.subjectives;
            final String savePath=saveDir;
            if (rects.size() > 0) {
                for (int i = 0, size = rects.size(); i < size; i++) {
                    // The crop is handed to the background task, which releases it, so this loop
                    // must not touch it after scheduling.
                    Mat bitmap = ImgProcess.cropBitmap(mat, rects.get(i));
                    final Mat finalBitmap = bitmap;
                    final String name = System.currentTimeMillis() + StringUtils.getRandomStr(4) + "-" + ex.num + "-" + item.num + "-" + i + ".jpg";
                    recognizer.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The task works on a clone and waits briefly before graying and
                            // normalizing to 0..210, which lightens the saved scan.
                            Mat img = finalBitmap.clone();
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ImgProcess.gray(img, img, 1);
                            Core.normalize(img, img, 0, 210, Core.NORM_MINMAX);
                            File file = new File(savePath + name);
                            // Server platform saves at JPEG quality 70, anything else at 80.
                            int quality=recognizer.deviceType==Config.SERVER_PLATFORM?70:80;
                            recognizer.image.saveImage(img, file, quality);
                            // retry saving until the file shows up, at most 3000 times
                            int num=0;
                            while (num < 3000) {
                                if (!file.exists()) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                    if (file.exists()) {
                                        break;
                                    } else {
                                        file = new File(savePath + name);
                                        recognizer.image.saveImage(img, file, quality);
                                    }
                                } else {
                                    break;
                                }
                                num++;
                            }
                            img.release();
                            // The crop is only released when it is a separate Mat, so the caller's
                            // source image survives.
                            if (finalBitmap != mat) finalBitmap.release();
                        }
                    });
                    Exam.SubjectiveAnswer sub = new Exam.SubjectiveAnswer();
                    if(recognizer.getFileHost()!=null) {
                        sub.answer = recognizer.getFileHost() + saveDir + name;
                    }else{
                        sub.answer = "file://"+new File(saveDir+name).getAbsolutePath();
                    }
                    // subs.get(0) requires each item to carry at least one subjective id, or this
                    // throws IndexOutOfBoundsException.
                    sub.subjectiveID = subs.get(0);
                    itemAnswer.answers.add(sub);
                    if (item.subjectivesInfo != null) {
                        if (i < item.subjectivesInfo.size()) {
                            sub.total = item.subjectivesInfo.get(i).total;
                            sub.order = item.subjectivesInfo.get(i).order;
                        }
                    } else {
                        sub.total = 1;
                        sub.order = 1;
                    }
                }
            } else {
                // An item with its own rect but no topic rects is treated as unsupported and
                // aborts recognition.
                Rect rect = item.rect;
                if (rect != null) {
                    throw new RuntimeException();
                }
            }
        }
        System.out.println("exerciseAnswers:" + exerciseAnswers.size());
        return exerciseAnswers;
    }


    /**
     * Returns an index into optionRects, or -1 when nothing is judged filled.
     */
    public int recognizeOptions(Mat mat,OptionTopic optionTopic){
        List<Rect> optionRects=optionTopic.optionRects;
        int dpWidth=optionTopic.optionWidth;
        int dpHeight=optionTopic.optionHeight;
        int[] check=new int[optionRects.size()];
        for (int i = 0,size = optionRects.size(); i < size; i++) {
            Rect rect=optionRects.get(i);
            // Each box is widened by 20 px on each side and 10 px above and below so a slightly
            // shifted scan still contains the mark.
            Rect rectCopy = rect.clone();
            rectCopy.y -= 10;
            rectCopy.height += 20;
            rectCopy.x -= 20;
            rectCopy.width += 40;
            Mat bitmap = ImgProcess.cropBitmap(mat, rectCopy);
            check[i]=recognizeOption(bitmap,dpWidth,dpHeight);
        }
        int optionIndex=choiceOption(check, dpWidth,dpHeight);
        if(optionIndex>=0){
            System.out.println("选考题选了第"+(optionIndex+1)+"题");
        }else{
            System.out.println("选考题没选");
        }
        return optionIndex;
    }


    /**
     * Returns the pixel count of the first box-sized dark blob found, or 0 if none.
     */
    public int recognizeOption(Mat mat,int dpWidth,int dpHeight) {
        Mat bitmap = mat.clone();
        if(bitmap.channels()!=1) {
            Imgproc.cvtColor(bitmap, bitmap, Imgproc.COLOR_BGR2GRAY, 1);
        }
        // Erosion followed by dilation with a 2×2 kernel is a morphological opening that removes
        // isolated specks before binarisation.
        Mat eroElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(2, 2));
        Imgproc.erode(bitmap, bitmap, eroElement);
        Imgproc.dilate(bitmap, bitmap, eroElement);
        int[][] finalMat = recognizer.getFinalMat(bitmap,  null, 2, 45, 0,6,false);
        List<Point> points=getBlockPiecesPoint(finalMat,dpWidth,dpHeight);
        return points.size();
    }


    /**
     * Chooses one option from blob pixel counts. For a 20×10 box, area 200 gives a filled
     * threshold of 170 and a fallback threshold of 150.
     */
    public int choiceOption(int[] results,int width,int height){
        final int minCount=(int)(width*height*0.85);
        List<Integer> options=new ArrayList<>();
        List<Integer> options2=new ArrayList<>();
        int max=0;
        int max_index=0;
        int min=0;
        for(int i = 0; i < results.length; i++){
            System.out.println("选项:"+results[i]);
            if(results[i]>=minCount){
                options.add(i);
            }
            if(results[i]>max){
                max=results[i];
                max_index=i;
            }
            // min starts at 0, so the i==0 test seeds it with the first count.
            if(results[i]<min || i==0){
                min=results[i];
            }
        }
        System.out.println("min="+min);
        // With exactly one count at or above minCount, that count is necessarily the maximum, so
        // max_index is that option.
        if(options.size()==1){
            return max_index;
        }else if(options.size()>=1){
            //判断
            for(int i = 0; i < options.size(); i++){
                float p=results[options.get(i)]*1.0f/max;
                if(p>0.8&&results[options.get(i)]>min*1.1){
                    options2.add(options.get(i));
                }
            }
            if(options2.size()>0){
                return options2.get(0);
            }else{
                return options.get(0);
            }
        }else if(options.size()==0){
            // No filled candidate: accept the maximum only if it reaches 75% of the area and
            // exceeds 1.4 times the integer mean of the rest. For {160, 60, 40, 50}, the mean is
            // 150/3 = 50, the ratio 3.2, so index 0.
            if(max>=width*height*0.75){
                int sum=0;
                for(int i = 0; i < results.length; i++){
                    if(i!=max_index){
                        sum+=results[i];
                    }
                }
                float p=max*1.0f/(sum/(results.length-1));
                if(p>1.4){
                    options2.add(max_index);
                }
            }
        }
        if(options2.size()>0){
            return options2.get(0);
        }else{
            return -1;
        }
    }


    /**
     * Scans columns left to right, skipping row and column 0, for a vertical run of 0 pixels
     * two-thirds of the box height long. From there it seeds a flood of 0 pixels and returns the
     * first zone whose size fits the expected box. mat is indexed [row][column] and must have at
     * least one row.
     */
    public List<Point> getBlockPiecesPoint(int[][]mat,int dpWidth,int dpHight){
        List<Point> data = new ArrayList<Point>();
        int width=mat[0].length;
        int height=mat.length;
        // For a 20×10 box: lowNum = 7, bounds 24×14, accepted zone sizes strictly between 160 and
        // 320.
        int oh = dpHight + 4;
        int ow = dpWidth + 4;
        int maxSize=(int)(dpWidth*dpHight*1.6);
        int minSize=(int)(dpWidth*dpHight*0.8);
        int lowNum=(int)(Math.ceil(dpHight*2.0/3.0));
        for(int i = 1; i < width; i++){
            int num=0;
            for(int j = 1; j < height; j++){
                if(mat[j][i]==0){
                    num++;
                    if(num==lowNum){
                        Point p1=new Point(i+dpWidth/2,j);
                        // dpHight/2 is integer division before the 2/3 factor, so a height of 10
                        // moves the seed up 3.33 px, roughly a third of the box above the run's
                        // end.
                        p1.y-=dpHight/2*2.0/3.0;
                        Rect seed=new Rect(p1,new Size(dpWidth/2,dpHight/2));
                        List<Point> zone=ImgProcess.scanColorZone(mat,0,seed,ow,oh,2);
                        if(zone.size()>minSize&&zone.size()<maxSize){
                            data=zone;
                            System.out.println(seed);
                            return data;
                        }
                        // A run that leads to a bad zone is reset and the scan jumps half a box
                        // down so the same blob is not reseeded on the next pixel.
                        num=0;
                        j=(int)(j+dpHight*0.5);
                        continue;
                    }
                }else{
                    num=0;
                }
            }
        }
        return data;
    }

}
