package com.milera.iasnative.imgprocess;

import com.milera.iasnative.Config;
import com.milera.iasnative.image.Image;
import com.milera.iasnative.interfaces.FileInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
}
