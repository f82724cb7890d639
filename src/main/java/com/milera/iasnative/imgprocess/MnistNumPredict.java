/*
 * Reads single handwritten digits with a TensorFlow graph loaded from bytes. The constructor
 * parses the serialized GraphDef and opens one Session that every predict call shares. predict
 * inverts and scales the 28x28 pixels into a 1x784 float tensor, feeds it as "input" and returns
 * the long fetched from "output".
 */
package com.milera.iasnative.imgprocess;

import com.milera.iasnative.interfaces.NumPredict;

import com.google.protobuf.InvalidProtocolBufferException;

import org.opencv.core.Mat;
import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TFloat32;
import org.tensorflow.types.TInt64;

/**
 * 手写数字识别，mnist模型(FileInterface.readGraph()读取的mnist_model_graph.pb，由tools/MnistGraph.java生成)
 */
public class MnistNumPredict implements NumPredict {

    private Session session;

    public MnistNumPredict(byte[] graph) {
        try {
            Graph g = new Graph();
            g.importGraphDef(GraphDef.parseFrom(graph));
            session = new Session(g);
        } catch (InvalidProtocolBufferException e) {
            // Bytes that do not parse as a GraphDef surface as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads one 28x28 single-channel digit as DistillNumber gives it (ink 0 on paper 255); the
     * model takes ink as 1 on paper 0.
     */
    @Override
    public int predict(Mat mat) {
        byte[] pixels = new byte[784];
        // Copies the first 784 bytes, so the Mat must be 8-bit single channel, 28x28.
        mat.get(0, 0, pixels);
        float[] input = new float[784];
        for (int i = 0; i < 784; i++) {
            // Ink 0 becomes 1.0, paper 255 becomes 0.0, and grey 128 becomes 127/255, about 0.498.
            input[i] = (255 - (pixels[i] & 0xff)) / 255f;
        }
        // try-with-resources closes the input tensor and the result after each call.
        try (TFloat32 tensor = TFloat32.tensorOf(Shape.of(1, 784), DataBuffers.of(input));
             Result result = session.runner().feed("input", tensor).fetch("output").run()) {
            return (int) ((TInt64) result.get(0)).getLong(0);
        }
    }
}
