/*
 * Shared base for the recognizers. It holds the image backend, a fixed thread pool sized from
 * fileInterface.coreThreadSize(), and a digit model that is built lazily. It also keeps the save
 * directory and file host, which decide where crops go and how answers point to them.
 * scoreRecognizerTask splits a mark into digit images under a class lock and predicts each one
 * with the shared model. getFinalMat binarizes a copy of its input into a pixel array.
 */
package com.milera.iasnative.imgprocess;

import com.milera.iasnative.Config;
import com.milera.iasnative.entity.Exam;
import com.milera.iasnative.entity.Exercise;
import com.milera.iasnative.entity.Mark;
import com.milera.iasnative.image.Image;
import com.milera.iasnative.interfaces.FileInterface;
import com.milera.iasnative.interfaces.NumPredict;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * 识别器基类：图像接口、线程池和图片保存位置，供各题型的识别使用
 */
public class Recognizer {
    public Image image;
    public ExecutorService executorService;
    /** 平台(Config.*_PLATFORM)，服务器平台(3)裁图按质量70保存 */
    public int deviceType = Config.platform;

    protected FileInterface fileInterface;
    /** 文件服务器地址，为null时答案为本地文件路径 */
    protected String fileHost;
    /** 图片保存目录(以分隔符结尾)，为null时用Config.save_path */
    protected String saveDir;
    /** 手写分数识别，第一次用到时由 mnist 模型(fileInterface.readGraph())建立 */
    private NumPredict numPredict;

    public Recognizer(Image image, FileInterface fileInterface) {
        this.image = image;
        this.fileInterface = fileInterface;
        // coreThreadSize is 0 on a one-core device.
        this.executorService = Executors.newFixedThreadPool(Math.max(1, fileInterface.coreThreadSize()));
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getFileHost() {
        return fileHost;
    }

    /**
     * 识别分数框中的手写分数：各位数字从左到右写入 itemAnswer.numList，认不出的位为 null
     */
    public Exam.ItemAnswer scoreRecognizerTask(Mat mat, Exercise exercise, Exam.ItemAnswer itemAnswer, Mark mark) {
        List<Mat> digits;
        // DistillNumber keeps its state in statics; 5 reads every box.
        synchronized (DistillNumber.class) {
            digits = DistillNumber.getScoreMat(mat, mark, image, 5);
        }
        List<Integer> numList = new ArrayList<>();
        // A null list from DistillNumber leaves numList empty rather than null.
        if (digits != null) {
            for (Mat digit : digits) {
                // A null digit stays null as an unread place; every other digit goes through the
                // shared model.
                numList.add(digit == null ? null : getNumPredict().predict(digit));
            }
        }
        itemAnswer.numList = numList;
        return itemAnswer;
    }

    /**
     * synchronized, so score tasks running at the same time build the model once and all use that
     * one instance.
     */
    private synchronized NumPredict getNumPredict() {
        if (numPredict == null) {
            numPredict = new MnistNumPredict(fileInterface.readGraph());
        }
        return numPredict;
    }

    /**
     * 二值化为 [行][列] 数组，0 为黑
     *
     * @param src       单通道图片，不改动
     * @param rect      strongBlack 求平均灰度的区域，null 为整张
     * @param blurSize  均值模糊核大小
     * @param blockSize 自适应二值化邻域大小
     * @param thre      strongBlack 加深的幅度，0 为不加深
     * @param b         自适应二值化与平均值的距离
     * @param isGamma   是否先做 gamma 变暗
     */
    public int[][] getFinalMat(Mat src, Rect rect, int blurSize, int blockSize, int thre, int b, boolean isGamma) {
        Mat mat = src.clone();
        if (isGamma) {
            ImgProcess.gamma(mat);
        }
        // A thre of zero or less skips darkening, so rect is then unused.
        if (thre > 0) {
            ImgProcess.strongBlack(mat, rect, thre);
        }
        ImgProcess.blur(mat, blurSize);
        // The threshold writes back into the same working copy.
        ImgProcess.adaptiveThreshold(mat, mat, blockSize, b);
        return image.getImageMat(mat);
    }
}
