/*
 * Supplies Android file services for the recognizer: the model graph read from the app's assets,
 * and a core thread count for pool sizing. The thread count is computed once from the CPU core
 * count. Loading a native library does nothing here.
 */
package com.milera.iasnative.android;

import android.content.Context;
import android.content.res.AssetManager;

import com.milera.iasnative.interfaces.FileInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * android实现接口FileInterface
 */
public class AndroidFile implements FileInterface {

    /**
     * Computed once, at class load, and shared by every instance.
     */
    public static int coreThreadNum = getNumThread();
    private Context context;

    public AndroidFile(Context context) {
        this.context = context;
    }

    @Override
    public void loadLibrary(String name) {
    }

    /**
     * 读取mnist模型pb文件
     * @return byte[] 数组
     */
    @Override
    public byte[] readGraph() {
        AssetManager mgr = this.context.getAssets();
        // Name of a file in the app's assets. If it is absent, open throws IOException, so the
        // method returns null.
        String name = "mnist_model_graph.pb";
        try {
            InputStream in = mgr.open(name);
            // Read to the end of the asset, as one read or available() may give only part of it.
            // Returns null on an IOException.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用于线程池创建
     * @return 核心线程数
     */
    @Override
    public int coreThreadSize() {
        return coreThreadNum;
    }

    /**
     * Maps core counts to threads: 4 gives 3, 8 gives 6 and 2 stays 2. Any other count N gives
     * N-1, so 6 gives 5 and 1 gives 0.
     */
    private static int getNumThread() {
        int cpuSize = new GetNumCores().getNumCores();
        if (cpuSize == 4){
            return 3;
        }else if (cpuSize == 8){
            return 6;
        }else if (cpuSize == 2){
            return cpuSize;
        }else {
            return cpuSize - 1;
        }
    }


}
