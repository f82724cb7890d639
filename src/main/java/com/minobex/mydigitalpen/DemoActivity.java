/*
 * Runs a drawing screen for one pen whose BleDevice arrives in the launching intent. If the
 * manager does not report that device as connected, a handler scans every 15 s, and a scan hit
 * with the same MAC starts a connection; a successful connection calls initBle again, which opens
 * the pen stream. Each pen coordinate event goes under mSyncObject into a StreamingController
 * (penDown, addCoordinate, penUp), and drawBitmap then paints the controller's path onto a
 * screen-sized bitmap shown in the TouchImageView. The enter button saves that bitmap, resized, as
 * a PNG in the cache directory and returns its path with RES_ENTER. onCreate must run initListener
 * and initData before initBle, because initBle uses both the device and the stream callback.
 */
package com.minobex.mydigitalpen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minobex.blepenlib.BlePenStreamManager;
import com.minobex.blepenlib.callback.BleGattCallback;
import com.minobex.blepenlib.callback.BlePenStreamCallback;
import com.minobex.blepenlib.callback.BleScanCallback;
import com.minobex.blepenlib.data.BleDevice;
import com.minobex.blepenlib.data.CoordinateInfo;
import com.minobex.blepenlib.exception.BleException;
import com.minobex.mydigitalpen.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Description: 手写编辑界面
 */

public class DemoActivity extends Activity {
    private static final String TAG = "DrawActivity_tag";
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
    private ProgressDialog progressDialog;


    public final static int REQ_DRA = 10011;
    /**
     * Set only by the enter button, and only when the drawing was saved; the result intent then
     * carries the file path under "imgaddress".
     */
    public final static int RES_ENTER = 20011;
    public final static int RES_CLOSE = 20012;
    /**
     * Handler message id for the rescan loop; initBle sends it when not connected, and both a
     * connected initBle and onDestroy remove pending copies.
     */
    private final int MSG_SCAN = 1;

    /**
     * Intent key for the parcelable BleDevice that initData reads; its MAC selects which scanned
     * device gets connected.
     */
    public static final String KEY_DATA = "DEVICE_DATA";
    public static final String KEY_MODE = "DEVICE_MODE";
    /**
     * Intent keys for the width and height of the saved image; initData falls back to 100 for
     * each.
     */
    public static final String MIN_HEIGHT = "MIN_HEIGHT";
    public static final String MIN_WIDTH = "MIN_WIDTH";

    /**
     * Defaults only; initView replaces them with the display size, minus 40 dp from the height,
     * before the bitmap and controller are made.
     */
    private int mWidth = 1920;
    private int mHeight = 1080;

    private TouchImageView mImageView;

    private String currentPageAddress;
    /**
     * Replaced wholesale by drawClear, which recycles the old one, so no other code may keep a
     * reference to an earlier bitmap.
     */
    private Bitmap mBitmap;  //bitmap图层
    /**
     * Guards the StreamingController: coordinate events mutate it and drawBitmap reads its path
     * and paint under this lock.
     */
    private Object mSyncObject = new Object();
    //连接设备
    private BleDevice bleDevice;
    /**
     * Compared in onScanning against each scanned device's MAC to decide which one to connect.
     */
    private String mBleDeviceMac;
    private String mBleDeviceName;
    private boolean isResume;
    /**
     * Set true only when initBle finds the device connected, and false on disconnect; the handler
     * stops re-posting MSG_SCAN while it is true.
     */
    private boolean isConnectedNow;
    private boolean isReConnected;
    /**
     * While true, onCoordDraw still feeds the controller but skips repainting the bitmap.
     */
    private boolean canvasLoading;
    /**
     * Tracks which pen mode was last requested; onConnectSuccess resets it to true and the hover
     * button flips it.
     */
    private boolean openStandardMode;//开启标准坐标


    private Context mContext;


    //控件
    private MyProgress myProgress;
    private TextView txt_progress;
    private TextView txt_battery;
    private TextView txt_memory;
    private TextView txt_force;
    private TextView txt_coordinate;
    private TextView txt_write;
    private TextView txt_paper_addres;
    private TextView txt_errorCount;
    private TextView txt_connect_status;
    private LinearLayout layout_mode;
    private RelativeLayout iv_clear;
    private RelativeLayout iv_close;
    private RelativeLayout iv_enter;
    private Button btn_hover_mode;
    private ImageView imgHold;

    private String writeString;
    private float digitalWidth, digitalHeight;
    private String mUrlData;
    private MyHandle mHandle;
    /**
     * Built in initView with the canvas size; its static scale factors map pen coordinates to
     * bitmap pixels for the rect button and the hold image.
     */
    private StreamingController mStreamingController;

    private ProgressDialog mProgressDialog;


    private BlePenStreamCallback mBlePenStreamCallback;
    private BleGattCallback mBleGattCallback;
    private BleScanCallback mBleScanCallback;
    //保存路径
    private String mCacheDirPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉actionbar
        setContentView(R.layout.activity_demo);
        mContext = this;
        mHandle = new MyHandle();
        //保存路径
        mCacheDirPath = mContext.getCacheDir().getPath();
        //初始化控件
        initView();
        initData();
        //监听
        initListener();
        // Must follow initData and initListener: initBle reads bleDevice and hands
        // mBlePenStreamCallback to the manager, both of which are null before those calls.
        initBle();
        // Swaps the bitmap made in initView for a fresh blank one of the same size and puts it on
        // the view.
        drawClear();

    }


    private void initView() {
        myProgress = this.findViewById(R.id.pgsBar);
        txt_progress = this.findViewById(R.id.txt_progress);

        txt_battery = findViewById(R.id.txt_battery);
        txt_memory = findViewById(R.id.txt_memory);
        mImageView = findViewById(R.id.touch_image_view);
        imgHold = findViewById(R.id.img_hold);
        txt_write = findViewById(R.id.txt_write);
        txt_paper_addres = findViewById(R.id.txt_paper_addres);
        txt_force = findViewById(R.id.txt_force);
        txt_errorCount = findViewById(R.id.txt_errorCount);
        txt_coordinate = findViewById(R.id.txt_coordinate);
        txt_connect_status = findViewById(R.id.txt_connect_status);

        iv_clear = findViewById(R.id.iv_clear);
        iv_close = findViewById(R.id.iv_close);
        iv_enter = findViewById(R.id.iv_enter);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawClear();
            }
        });
        // Draws a rectangle from fixed corner points onto the canvas bitmap via ImageUtil.rect,
        // passing the controller's scale factors so the corners are mapped like pen coordinates.
        findViewById(R.id.btn_rect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] startPoint = new int[2];
                int[] endPoint = new int[2];
                startPoint[0] = 1235;
                endPoint[0] = 3132;


                startPoint[1] = 4580;
                endPoint[1] = 5263;

                ImageUtil.rect(mBitmap, startPoint, endPoint, StreamingController.getScaleX(), StreamingController.getScaleY());
            }
        });

        iv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address means saving failed; the screen then closes without RES_ENTER.
                String imgaddress = getImageAddress();
                Intent intent = new Intent();
                intent.putExtra("imgaddress", imgaddress);
                if (!TextUtils.isEmpty(imgaddress)) {
                    setResult(RES_ENTER, intent);
                }
                finish();
            }

            /**
             * 保存图片并获取地址
             * @return
             */
            private String getImageAddress() {
                // Names the file by time to the second, so two saves within the same second target
                // the same path.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String strDate = format.format(new Date(System.currentTimeMillis()));
                String imageAddress = mCacheDirPath + "/TD_602/backgrounds/" + "page" + strDate + ".png";
                try {
                    // The saved image is resized to minwidth by minheight, which come from the
                    // intent (default 100). A blank drawing throws here, before any file is made.
                    Bitmap bitmap = ImageUtil.zoomImg(ImageUtil.useGetPixels(mBitmap), minwidth, minheight);
                    File imageFile = new File(imageAddress);
                    // deleteOnExit only schedules removal at VM exit, so an existing file remains,
                    // the create step below is skipped, and the output stream overwrites it.
                    if (imageFile.exists()) {
                        imageFile.deleteOnExit();
                    }
                    if (!imageFile.exists()) {
                        // Creates TD_602/backgrounds under the cache directory on the first save.
                        imageFile.getParentFile().mkdirs();
                        try {
                            // A failed create is only logged; the FileOutputStream below then
                            // attempts the file itself and any failure there returns "".
                            imageFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }

                return imageAddress;
            }
        });
        Button btn_clear_canvas = findViewById(R.id.btn_clear_canvas);
        btn_clear_canvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawClear();
            }
        });

        Button btn_delete_memory_cache = findViewById(R.id.btn_delete_memory_cache);
        btn_delete_memory_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the pen manager to clear its memory cache; txt_memory changes only when the
                // next battery and memory report arrives.
                BlePenStreamManager.getInstance().clearMemoryCache();
            }
        });

        layout_mode = findViewById(R.id.layout_mode);


        btn_hover_mode = findViewById(R.id.btn_standard_hover_mode);
        // Toggles between the manager's hover and standard modes; the hold image that follows the
        // pen is shown only in hover mode, and the label switches to name the other mode.
        btn_hover_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openStandardMode) {//开启标准坐标
                    BlePenStreamManager.getInstance().setHoverMode();
                    openStandardMode = false;
                    btn_hover_mode.setText("应用坐标");
                    imgHold.setVisibility(View.VISIBLE);
                } else {
                    BlePenStreamManager.getInstance().setStandMode();
                    openStandardMode = true;
                    btn_hover_mode.setText("悬浮坐标");
                    imgHold.setVisibility(View.GONE);
                }
            }
        });
        //获取屏幕的宽和高

        WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sizes the canvas to the display minus a 40 dp strip: on a 1080x2340 display at density
        // 3.0, dip2px(40) is 120, giving a 1080x2220 canvas.
        if (mWm != null) {
            Display mDisplay = mWm.getDefaultDisplay();
            mWidth = mDisplay.getWidth();
            mHeight = mDisplay.getHeight();
            mHeight -= dip2px(this, 40);
        }

        Log.i("imooc", "宽度：" + mWidth + ",高度：" + mHeight);

        mImageView.getDrawingCache(true);

        // ARGB_8888 uses 4 bytes per pixel, so a 1080x2220 canvas holds about 9.6 MB.
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        //创建bitmap纸张
        mImageView.setImageBitmap(mBitmap);

        // Uses the same size as the bitmap so the controller's path coordinates land inside it.
        mStreamingController = new StreamingController(mWidth, mHeight);

    }

    /**
     * The stream opens only if the manager already reports bleDevice as connected. Removing
     * MSG_SCAN ends the rescan loop; otherwise MSG_SCAN starts it.
     */
    private void initBle() {
        if (BlePenStreamManager.getInstance().isConnected(bleDevice)) {
            isConnectedNow = true;
            // Runs again after every successful connection from onConnectSuccess, so each
            // reconnect reopens the stream with the same callback.
            BlePenStreamManager.getInstance().openPenStream(bleDevice, mBlePenStreamCallback);
            mHandle.removeMessages(MSG_SCAN);
        } else {
            mHandle.sendEmptyMessage(MSG_SCAN);
        }
    }


    /**
     * Only builds the three callbacks; none is registered until initBle, the scan handler or
     * connect passes them to the manager.
     */
    private void initListener() {
        mBlePenStreamCallback = new BlePenStreamCallback() {

            @Override
            public void onOpenPenStreamStatus(boolean isSuccess, String message) {
                if (isSuccess) {
                    // A successful stream open always selects standard mode, matching the
                    // openStandardMode = true that onConnectSuccess sets.
                    BlePenStreamManager.getInstance().setStandMode();
                    Log.d(TAG, "onOpenPenStreamSuccess: ");
                } else {
                    Log.d(TAG, "onOpenPenStreamFailure: " + message);
                }

            }

            @Override
            public void onRemainBatteryAndMemory(final int batteryPercent, final int memoryPercent, final int byteNum) {
                // Battery and memory text is posted with runOnUiThread rather than set directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        txt_battery.setText(batteryPercent + "%");
                        txt_memory.setText(memoryPercent + "%，已使用字节数：" + byteNum);
                    }
                });
            }

            @Override
            public void onCoordDraw(CoordinateInfo coordinate) {
                // State -26 starts a stroke, -114 adds a point and -25 ends it; any other state
                // only sets the label to up and leaves the controller untouched.
                switch (coordinate.state) {
                    case -26:// 落笔
                        writeString = "down";
                        synchronized (mSyncObject) {
                            mStreamingController.penDown();
                        }
                        break;
                    case -114:// 移动
                        writeString = "move";
                        synchronized (mSyncObject) {
                            // Moves with an empty page address are logged and dropped, so the
                            // stroke receives no point for them.
                            if (!TextUtils.isEmpty(coordinate.pageAddress)) {
                                if (coordinate.pageAddress.equals(mPageAddress)) {
                                    mStreamingController.addCoordinate(coordinate.coordX, coordinate.coordY, coordinate.coordForce, coordinate.pageAddress);
                                } else {
                                    mStreamingController.addCoordinate(coordinate.coordX, coordinate.coordY, coordinate.coordForce, coordinate.pageAddress);
                                }

                                mPageAddress = coordinate.pageAddress;
                            } else {
                                Log.d(TAG, "onCoordDraw: pageAddress:" + coordinate.pageAddress);
                            }

                        }
                        break;
                    case -25:// 移开
                        writeString = " up ";
                        synchronized (mSyncObject) {
                            mStreamingController.penUp();
                        }
                        break;
                    default:
                        writeString = " up ";
                        break;
                }
                // Repaints the controller's current path on every event, down and up included.
                if (!canvasLoading) {
                    drawBitmap();
                }
                Log.d("point_tag", "onCoordDraw: state=" + writeString + "  x=" + coordinate.coordX + "  y=" + coordinate.coordY + " pageAddress=" + coordinate.pageAddress + "  force=" + coordinate.coordForce);

                // 坐标数据
                txt_write.setText(writeString);
                txt_coordinate.setText(coordinate.coordX + "/" + coordinate.coordY);
                txt_force.setText("" + coordinate.coordForce);
                txt_paper_addres.setText(coordinate.pageAddress);
                // Places the hold image at the pen point mapped through the scale factors, offset
                // by the image's own size; with coordX 1000 and scaleX 0.2 it sits at 200 minus
                // half the image height.
                imgHold.setTranslationX(coordinate.coordX * StreamingController.m_scaleX - imgHold.getHeight() / 2);
                imgHold.setTranslationY(coordinate.coordY * StreamingController.m_scaleY - imgHold.getWidth());
                //更新进度
                if (coordinate.isOFFLine) {
                    if (myProgress.getVisibility() == View.GONE) {
                        Log.d(TAG, "run:离线传输开始 ");
                        myProgress.setVisibility(View.VISIBLE);
                        txt_progress.setVisibility(View.VISIBLE);
                    }
                    // Skips the division when the total is zero.
                    if (coordinate.offLineDataAllSize != 0) {
                        myProgress.setProgress(coordinate.offLineDateCurrentSize * 100 / coordinate.offLineDataAllSize);
                        txt_progress.setText(" 上传进度：" + coordinate.offLineDateCurrentSize + "/" + coordinate.offLineDataAllSize);
                    }
                    // Hides the bar when current equals total, including when both are zero;
                    // txt_progress stays visible with its last text.
                    if (coordinate.offLineDateCurrentSize == coordinate.offLineDataAllSize) {
                        if (myProgress.getVisibility() == View.VISIBLE) {
                            myProgress.setVisibility(View.GONE);
                            Log.d(TAG, "run:离线传输完毕 ");
                        }
                    }
                }
            }

            @Override
            public void onVersionAndserialNumber(String hardVersion, final String softVersion, String serialNumber) {
                final String version = "hardVersion：" + hardVersion + "  softVersion:" + softVersion + "   serialNumber:" + serialNumber;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextUtils.isEmpty(softVersion);
                    }
                });
            }

            @Override
            public void onCurrentTime(long currentTime) {
                long duration = System.currentTimeMillis() - currentTime;
                String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA).format(new Date(currentTime));
                // Shows the pen-reported time, taken as milliseconds since the epoch, as a short
                // toast.
                Toast.makeText(mContext, startTime, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onWarnActiveReport(final int state) {
                // State 8 (storage warning) and 5 (low battery) are only logged; any other state
                // toasts SPP success for 0 and failure otherwise, posted through mHandle onto the
                // main thread.
                switch (state) {
                    case 8:
                        Log.d(TAG, "handleActiveReport: 存储空间警告");
                        break;
                    case 5:
                        Log.d(TAG, "handleActiveReport: 电池电量低警告");
                        break;
                    default:
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, state == 0 ? "设置SPP成功" : "设置SPP失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }


        };
        mBleScanCallback = new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Shows the dialog only if one exists; onResume creates it and onPause may null
                // it.
                if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
                txt_connect_status.setText(getString(R.string.start_scan));

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Each scanned device whose MAC equals the intent's MAC triggers connect with
                // mBleGattCallback.
                if (bleDevice != null && bleDevice.getMac() != null) {
                    if (bleDevice.getMac().equals(mBleDeviceMac)) {
                        connect(bleDevice);
                    }
                }

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            }
        };

        mBleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {
                if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();

                txt_connect_status.setText(getString(R.string.connect));

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                txt_connect_status.setText(getString(R.string.connect_fail));
                Toast.makeText(mContext, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

                txt_connect_status.setText(getString(R.string.connected));

                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                // Resets the UI to standard mode before initBle, which checks the intent's
                // bleDevice (not this parameter), opens the stream and stops the rescan loop.
                openStandardMode = true;
                btn_hover_mode.setText("获取悬浮坐标");
                imgHold.setVisibility(View.GONE);
                isReConnected = true;
                initBle();

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                String info = isActiveDisConnected ? getString(R.string.active_disconnected) : "连接断开";
                Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
                // A pen lost on its own is scanned for again; an active disconnect stays.
                isConnectedNow = false;
                // Restarts the MSG_SCAN loop, since the manager no longer reports the device as
                // connected.
                if (!isActiveDisConnected) initBle();


                Log.d(TAG, "mBleGattCallback onDisConnected: " + info);

            }
        };

    }

    /**
     * Reads the device and the saved-image size; bleDevice is dereferenced straight after reading,
     * so the intent must carry KEY_DATA.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            bleDevice = intent.getParcelableExtra(KEY_DATA);
            mBleDeviceName = bleDevice.getName();
            mBleDeviceMac = bleDevice.getMac();
            // Both sizes fall back to 100, so the saved image is 100x100 when the caller sets
            // neither.
            minheight = intent.getIntExtra(MIN_HEIGHT, 100);
            minwidth = intent.getIntExtra(MIN_WIDTH, 100);

            Log.d(TAG, "initData: bleDevice: " + mBleDeviceName);
        }else{
            Log.d(TAG, "initData: intent null  bleDevice null");
        }
    }

    /**
     * 保存图片
     *
     * @param pageAddress
     * @param bitmapImage
     */
    private void saveBitmapToImage(String pageAddress, Bitmap bitmapImage) {
        String address = mCacheDirPath + "/TD_602/backgrounds/" + "page" + pageAddress + ".png";
        try {
            File imageFile = new File(address);
            if (imageFile.exists()) {
                imageFile.deleteOnExit();
            }
            if (!imageFile.exists()) {
                imageFile.getParentFile().mkdirs();
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles the old bitmap before creating its replacement, so the view must be given the new
     * one immediately, as done below, before it draws again.
     */
    private synchronized void drawClear() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Only a hint to the runtime to collect the recycled pixels before the new allocation.
        System.gc();
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        synchronized (TouchImageView.class) {
            mImageView.setImageBitmap(mBitmap);
            mImageView.invalidate();

        }
    }

    /**
     * Takes the activity lock, then mSyncObject; onCoordDraw releases mSyncObject before calling
     * here, so the two locks are never taken in the opposite order.
     */
    private synchronized void drawBitmap() {
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }
        synchronized (mSyncObject) {
            Path path = mStreamingController.getPath();
            Paint paint = mStreamingController.getPaint();
            if (mBitmap != null) {
                Canvas canvas = new Canvas(mBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                //去除锯齿
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
                canvas.drawPath(path, paint);

                //计算绘制矩形的大小
                RectF fRect = new RectF();
                path.computeBounds(fRect, true);
                // Casts truncate the float bounds, so 10.7 becomes 10; only that region of the
                // view is invalidated.
                Rect rect = new Rect((int) fRect.left, (int) fRect.top, (int) fRect.right, (int) fRect.bottom);
                mImageView.invalidate(rect);
            }
        }

    }

    /**
     * Draws a caller-supplied path with the controller's paint and invalidates the whole view
     * rather than the path bounds.
     */
    private synchronized void drawBitmap(Path path) {
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }

        synchronized (mSyncObject) {
            Paint paint = mStreamingController.getPaint();
            if (mBitmap != null) {
                Canvas canvas = new Canvas(mBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawPath(path, paint);
                //计算绘制矩形的大小
                RectF fRect = new RectF();
                path.computeBounds(fRect, true);
                Rect rect = new Rect((int) fRect.left, (int) fRect.top, (int) fRect.right, (int) fRect.bottom);
                mImageView.invalidate();
            }
        }

    }

    /**
     * Connection results arrive in mBleGattCallback, whose success branch calls initBle.
     */
    private void connect(BleDevice bleDevice) {
        BlePenStreamManager.getInstance().connect(bleDevice, mBleGattCallback);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Creates the dialog lazily; scan and connect callbacks check for null because onPause may
        // have cleared it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a showing dialog is dismissed and nulled; one that is not showing survives the
        // pause.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isResume = false;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only the pending rescan message; it does not end a scan or connection already
        // started.
        mHandle.removeMessages(MSG_SCAN);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.0, which casts to
        // 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private String mPageAddress = "0.0.0.0";
    private ConcurrentLinkedQueue<Path> pathQueue = new ConcurrentLinkedQueue<>();
    /**
     * Output height and width for the saved image, overwritten from the intent in initData.
     */
    private int minheight = 100;
    private int minwidth = 100;

    /**
     * Created in onCreate, so it runs on the main thread's looper and can touch views and the scan
     * callback.
     */
    @SuppressLint("HandlerLeak")
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The handler rescans every 15 s (15 * 1000 ms) until isConnectedNow becomes
                // true.
                case MSG_SCAN:
                    // Each message starts a scan with mBleScanCallback, whose onScanning connects
                    // when the MAC matches.
                    BlePenStreamManager.getInstance().scan(mBleScanCallback);
                    if (!isConnectedNow) {
                        sendEmptyMessageDelayed(MSG_SCAN, 15 * 1000);
                    }
                    break;
            }
        }
    }
}
