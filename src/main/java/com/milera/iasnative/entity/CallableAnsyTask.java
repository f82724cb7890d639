/*
 * Wraps the scoring of one item as a Callable so that it can run on a thread pool. call passes the
 * stored image, exercise, answer and mark to the recognizer's scoreRecognizerTask and returns its
 * result. Any exception it throws passes out of call.
 */
package com.milera.iasnative.entity;

import com.milera.iasnative.imgprocess.Recognizer;

import java.util.concurrent.Callable;

import org.opencv.core.Mat;

/**
 * 多线程异步调用类
 */
public class CallableAnsyTask implements Callable<Exam.ItemAnswer> {

    private Mat bmp;
    private Exercise exercise;
    private Exam.ItemAnswer itemAnswer;
    private Mark mark;
    private Recognizer recognizer;

    public CallableAnsyTask(Mat bmp, Exercise exercise, Exam.ItemAnswer itemAnswer, Mark mark, Recognizer recognizer) {
        this.bmp = bmp;
        this.exercise = exercise;
        this.itemAnswer = itemAnswer;
        this.mark = mark;
        this.recognizer = recognizer;
    }

    @Override
    public Exam.ItemAnswer call() throws Exception {
        return recognizer.scoreRecognizerTask(bmp, exercise, itemAnswer, mark);
    }
}
