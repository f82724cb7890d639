/*
 * Camera screen that photographs answer sheets and recognizes each shot. onCreate reads ssk, host
 * and the QR layout from the intent, wires the shoot and finish buttons, registers for events and
 * posts itself. The camera opens once the preview surface exists and camera permission is granted,
 * and is released when the surface goes away. Each picture is written to a cache file and handed
 * to a new CardRecognizer on a fresh thread. The Result is posted on EventBus, and this screen
 * shows its message, as it also does for ScanEvents.
 */
package com.milera.iasnative.scan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.milera.hjyketang.R;
import com.milera.iasnative.android.AndroidFile;
import com.milera.iasnative.android.AndroidImage;
import com.milera.iasnative.entity.ClickEvent;
import com.milera.iasnative.entity.Result;
import com.milera.iasnative.entity.ScanEvent;
import com.milera.iasnative.imgprocess.CardRecognizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 扫描答题卡：相机拍照，逐张识别，结果和按钮事件通过 EventBus 发给 IasPlugin
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

    private String ssk;
    private String host;
    private int from;
    private Camera camera;
    private SurfaceView preview;
    private TextView msgView;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        ssk = getIntent().getStringExtra("ssk");
        host = getIntent().getStringExtra("host");
        // from defaults to 1 and is passed to CardRecognizer as its QR layout type.
        from = getIntent().getIntExtra("from", 1);
        msgView = findViewById(R.id.scan_msg);
        countView = findViewById(R.id.scan_count);
        preview = findViewById(R.id.scan_preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.scan_shoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the camera is open.
                if (camera != null) {
                    camera.takePicture(null, null, ScanActivity.this);
                }
            }
        });
        findViewById(R.id.scan_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers get the finish event before the screen closes.
                EventBus.getDefault().post(new ClickEvent("finish"));
                finish();
            }
        });
        // Registered here and unregistered in onDestroy, so the two onEvent methods receive events
        // only while the activity exists.
        EventBus.getDefault().register(this);
        // IasPlugin shows its dialogs on this screen.
        EventBus.getDefault().post(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera(holder);
        } else {
            // The answer arrives in onRequestPermissionsResult, which opens the camera if
            // permission was granted; the request code is not checked there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a denial leaves the camera closed with no
        // message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera(preview.getHolder());
        }
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // Camera.open() returns the first back-facing camera, or null if there is none; the
            // null case then throws on the next line and its text is shown.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            msgView.setText(e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared after release, so the shoot button and a later surface teardown skip the
            // camera.
            camera = null;
        }
    }

    /**
     * 拍到的 jpeg 在后台线程识别，识别结果发到 EventBus
     */
    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // The camera stops its preview after taking a picture, so it is restarted at once for the
        // next shot.
        camera.startPreview();
        msgView.setText(R.string.scan_recognizing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // nanoTime in the name keeps overlapping shots from writing to the same file.
                File file = new File(getCacheDir(), "scan" + System.nanoTime() + ".jpg");
                Result result;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    // A fresh recognizer per shot, because recognize shuts its pool down; the null
                    // file host makes answers local file URIs.
                    result = new CardRecognizer(new AndroidImage(), null, ssk, host, from,
                            new AndroidFile(ScanActivity.this)).recognize(file.getPath());
                } catch (IOException e) {
                    // A write failure is reported with status 1, the same status as an unreadable
                    // image.
                    result = new Result(1, e.toString());
                }
                // Only the temporary photo is deleted, on both paths; the crops the recognizer
                // saved stay.
                file.delete();
                // Posted from the worker thread; the MAIN-mode subscriber below shows it on the UI
                // thread.
                EventBus.getDefault().post(result);
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Result result) {
        msgView.setText(result.msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanEvent event) {
        msgView.setText(event.msg);
        countView.setText(String.valueOf(event.count));
    }
}
