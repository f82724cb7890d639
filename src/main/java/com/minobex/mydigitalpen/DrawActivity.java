/*
 * Shows a live drawing canvas for a Bluetooth digital pen. It finds and connects to the pen whose
 * MAC came in the launching intent, opens that pen's coordinate stream, and paints each stroke
 * onto a screen-sized bitmap shown in a TouchImageView. Pen events arrive in onCoordDraw, which
 * feeds StreamingController under mSyncObject; drawBitmap then reads the controller's path and
 * paint under the same lock and draws them into mBitmap. A Handler loop rescans every 15 seconds
 * until a connection is made, and the GATT callbacks reopen the stream after a connect. The enter
 * button saves the scaled drawing as a PNG in the cache directory and returns its path.
 */
package com.minobex.mydigitalpen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.minobex.mydigitalpen.utils.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 开始绘画页面
 */
public class DrawActivity extends Activity {

    /**
     * Intent extra holding the parcelable BleDevice. initData dereferences it straight away, so a
     * caller must always supply it.
     */
    public static final String KEY_DATA = "DEVICE_DATA";
    public static final String KEY_MODE = "DEVICE_MODE";
    /**
     * Intent extras for the saved image's target size. initData falls back to 100 for each when
     * they are absent.
     */
    public static final String MIN_WIDTH = "MIN_WIDTH";
    public static final String MIN_HEIGHT = "MIN_HEIGHT";
    /**
     * RES_ENTER is the result set by the enter button, with the saved file path in the
     * "imgaddress" extra.
     */
    public static final int REQ_DRA = 10011;
    public static final int RES_ENTER = 20011;
    public static final int RES_CLOSE= 20012;

    private TouchImageView mImageView;
    private static final String TAG = "DrawActivity_tag";
    private Bitmap  mBitmap;
    private Context mContext;

    /** 屏幕宽度 */
    private int mWidth = 1920;
    /** 屏幕高度 */
    private int mHeight = 1080;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
    /**
     * When true, onCoordDraw still updates the controller but skips painting to the bitmap.
     */
    private boolean canvasLoading;
    private StreamingController mStreamingController;
    /**
     * Lock shared by the pen callback, which writes to mStreamingController, and by both
     * drawBitmap methods, which read its path and paint.
     */
    private Object mSyncObject = new Object();
    /**
     * Set by initBle once the pen is connected and cleared on disconnect. While it is false,
     * MyHandle keeps rescheduling MSG_SCAN.
     */
    private boolean isConnectedNow;
    private LinearLayout ll_bg;
    private TextView txt_write,txt_paper_addres,txt_force,txt_errorCount,txt_coordinate,txt_connect_status;
    private String writeString;
    private MyHandle mHandle;
    private ImageView imgHold;
    private boolean isResume;
    private final int MSG_SCAN = 1;
    /**
     * Holds the last non-empty page address received with a move event.
     */
    private String mPageAddress = "0.0.0.0";
    private BleDevice bleDevice;
    private boolean isReConnected;
    private ConcurrentLinkedQueue<Path> pathQueue = new ConcurrentLinkedQueue<>();
    private ProgressDialog progressDialog;
    private ProgressDialog mProgressDialog;
    private RelativeLayout iv_clear;
    private RelativeLayout iv_close;
    private RelativeLayout iv_enter;
    private TextView txt_progress;
    private TextView txt_battery;
    private TextView txt_memory;
    private MyProgress myProgress;
    /**
     * Tracks which mode was last requested from the pen. The hover button toggles it, and
     * onConnectSuccess resets it to true.
     */
    private boolean openStandardMode;
    private Button btn_hover_mode;
    private LinearLayout layout_mode;
    private String mBleDeviceName;
    /**
     * MAC address from the intent's device. onScanning connects only to a scan result with this
     * exact MAC.
     */
    private String mBleDeviceMac;
    private int minheight=100;
    private int minwidth=100;
    private String currentPageAddress;
    private String mUrlData;
    private String mCacheDirPath;

    //**************************************蓝牙回调****************************************************//
    private BlePenStreamCallback mBlePenStreamCallback;
    private BleScanCallback mBleScanCallback;
    private BleGattCallback mBleGattCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏的颜色和透明度
        StatusBarUtil.setColor(this, Color.parseColor("#7BAA1E"), 0);
        setContentView(R.layout.activity_draw);
        mContext = this;
        mHandle = new MyHandle();
        // Captured once so the click handlers can build file paths without a Context lookup.
        mCacheDirPath = mContext.getCacheDir().getPath();
        // Order matters: initListener must build the callbacks before initBle passes
        // mBlePenStreamCallback or posts MSG_SCAN, which uses mBleScanCallback.
        initView();
        initData();
        initListener();
        initBle();
        // Replaces the bitmap made in initView with a fresh blank one of the same size and sets it
        // on the view.
        drawClear();
    }

    private void initView() {
        myProgress = findViewById(R.id.pgsBar);
        txt_progress = findViewById(R.id.txt_progress);
        txt_battery = findViewById(R.id.txt_battery);
        txt_memory = findViewById(R.id.txt_memory);
        mImageView = findViewById(R.id.touch_image_view);
        imgHold =findViewById(R.id.img_hold);
        ll_bg = findViewById(R.id.ll_bg);
        txt_write= findViewById(R.id.txt_write);
        txt_paper_addres= findViewById(R.id.txt_paper_addres);
        txt_force= findViewById(R.id.txt_force);
        txt_errorCount= findViewById(R.id.txt_errorCount);
        txt_coordinate= findViewById(R.id.txt_coordinate);
        txt_connect_status= findViewById(R.id.txt_connect_status);
        iv_clear = findViewById(R.id.iv_clear);
        iv_close = findViewById(R.id.iv_close);
        iv_enter = findViewById(R.id.iv_enter);
        ll_bg.setBackgroundColor(Color.parseColor("#88ffffff"));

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
        iv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path means saving threw. The activity then finishes without calling
                // setResult, so the caller gets the default cancelled result.
                String imageAddress = getImageAddress();
                if (TextUtils.isEmpty(imageAddress)){
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("imgaddress", imageAddress);
                    setResult(RES_ENTER, intent);
                    finish();
                }
            }

            private String getImageAddress() {

                // The file name is only precise to the second, so two saves within the same second
                // resolve to the same file.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                final String picturePath = mCacheDirPath + "/TD_602/backgrounds/page" + timeStamp + ".png";

                try {
                    // The drawing is scaled to minwidth x minheight before saving. These default
                    // to 100 when the intent does not supply them. A blank drawing throws here,
                    // before any file is made.
                    Bitmap bitmap = ImageUtil.zoomImg(ImageUtil.useGetPixels(mBitmap),minwidth,minheight);
                    File imageFile = new File(picturePath);
                    // An existing file is only scheduled for deletion at VM exit and is not
                    // recreated here. The FileOutputStream below truncates and overwrites it.
                    if (imageFile.exists()) {
                        imageFile.deleteOnExit();
                    }
                    if (!imageFile.exists()) {
                        // On the first save this creates the TD_602/backgrounds folders under the
                        // cache directory.
                        imageFile.getParentFile().mkdirs();
                        try {
                            imageFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return picturePath;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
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
                BlePenStreamManager.getInstance().clearMemoryCache();
            }
        });

        layout_mode = findViewById(R.id.layout_mode);
        btn_hover_mode = findViewById(R.id.btn_standard_hover_mode);
        btn_hover_mode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press flips between hover and standard mode. In hover mode the pointer icon
                // is shown so it can follow the pen position in onCoordDraw.
                if (openStandardMode) {
                    //切换到悬浮模式
                    BlePenStreamManager.getInstance().setHoverMode();
                    openStandardMode = false;
                    btn_hover_mode.setText("应用坐标");
                    imgHold.setVisibility(View.VISIBLE);
                } else {
                    //切换到标准模式
                    BlePenStreamManager.getInstance().setStandMode();
                    openStandardMode = true;

                    btn_hover_mode.setText("悬浮坐标");
                    imgHold.setVisibility(View.GONE);
                }
            }
        });
        // Takes the display size and subtracts a 44dp bar. For example, a 1080x1920 screen at
        // density 3 loses 132 px (44*3+0.5 truncated), leaving a 1080x1788 canvas.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            mWidth = display.getWidth();
            mHeight = display.getHeight();

            mHeight = mHeight - DrawActivity.dip2px(this,44.0f);
        }
        Log.i("imooc", "宽度：" + mWidth + ",高度：" + mHeight);
        mImageView.getDrawingCache(true);
        // The drawing bitmap matches the reduced canvas size, and StreamingController below is
        // built with the same width and height.
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);


        mImageView.setImageBitmap(mBitmap);
        mStreamingController = new StreamingController(mWidth, mHeight);


    }

//**************************************蓝牙连接****************************************************//
    private void initBle() {
        // The stream is opened only for a device that is already connected. Removing MSG_SCAN
        // stops the 15-second rescan loop; otherwise MSG_SCAN starts it.
        boolean connected = BlePenStreamManager.getInstance().isConnected(bleDevice);
        if (connected) {
            isConnectedNow = true;
            // When the stream opens successfully, onOpenPenStreamStatus switches the pen into
            // standard mode.
            BlePenStreamManager.getInstance().openPenStream(bleDevice, mBlePenStreamCallback);
            mHandle.removeMessages(MSG_SCAN);
        } else {
            mHandle.sendEmptyMessage(MSG_SCAN);
        }
    }

    private void initListener() {
        /**
         * 1、获取笔的版本信息：onVersionAndserialNumber
         * 2、发送电池信息：      onRemainBatteryAndMemory
         * 3、写字的坐标信息：     onCoordDraw
         *
         * */
        mBlePenStreamCallback = new BlePenStreamCallback() {
            @Override
            public void onOpenPenStreamStatus(boolean result, String msg) {
                if (result) {
                    BlePenStreamManager.getInstance().setStandMode();
                    Log.d(TAG, "onOpenPenStreamSuccess: ");
                } else {
                    Log.d(TAG, "onOpenPenStreamFailure: " + msg);
                }
            }

            //剩余电量和内存，以及已使用的字节数
            @Override
            public void onRemainBatteryAndMemory(final int batteryCode, final int memory, final int length) {
                // The text updates go through runOnUiThread, so they reach the views on the main
                // thread whichever thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_battery.setText(batteryCode+"%");
                        txt_memory.setText(memory+"%，已使用字节数："+length);
                    }
                });
            }

            //笔发送过来的坐标信息 down  up  在绘制的时候 是move
            //state   -26  是开始绘制
            //state   -25  这是停止绘制
            //state   -114 这时正在绘制
            @Override
            public void onCoordDraw(final CoordinateInfo info) {
                // Pen states follow the comments above: -26 down, -114 move, -25 up. Any other
                // state only sets the label to "up" and leaves the controller untouched.
                switch (info.state) {
                    case -26://下笔
                        writeString="down";
                        synchronized (mSyncObject) {
                            mStreamingController.penDown();
                        }
                        break;
                    case -114://正在写
                        writeString="move";
                        synchronized (mSyncObject) {
                            // Move points with an empty page address are logged and dropped, so
                            // the controller never receives a point without a page.
                            if (!TextUtils.isEmpty(info.pageAddress)) {
                                mStreamingController.addCoordinate(info.coordX, info.coordY, info.coordForce, info.pageAddress);
                                mPageAddress = info.pageAddress;
                            } else {
                                Log.d(TAG, "onCoordDraw: pageAddress:" + info.pageAddress);
                            }
                        }

                        break;
                    case -25://抬笔
                        writeString=" up ";
                        synchronized (mSyncObject) {
                            mStreamingController.penUp();
                        }
                        break;
                    default:
                        writeString=" up ";
                        break;
                }

                // The canvas is repainted after every event, including down and up, whenever
                // canvasLoading is false.
                if (!canvasLoading){
                    drawBitmap();
                }
                Log.d("point_tag", "onCoordDraw: state="+writeString+
                        "  x="+info.coordX+"  y="+info.coordY+" pageAddress="+info.pageAddress+"  force="+info.coordForce );
                txt_write.setText(writeString);
                txt_coordinate.setText(info.coordX+"/"+info.coordY);
                txt_force.setText(info.coordForce+"");
                txt_paper_addres.setText(info.pageAddress);
                //根据坐标移动悬浮指示图标
                imgHold.setTranslationX(info.coordX * StreamingController.m_scaleX - (imgHold.getHeight() / 2));
                imgHold.setTranslationY(info.coordY * StreamingController.m_scaleY  - (imgHold.getWidth()));


                // For offline data, the progress bar is shown on the first offline event.
                if (info.isOFFLine) {
                    if (myProgress.getVisibility() == View.GONE){
                        Log.d(TAG, "run:离线传输开始 ");
                        myProgress.setVisibility(View.VISIBLE);
                        txt_progress.setVisibility(View.VISIBLE);
                    }

                    // This guard prevents division by zero. For example, 300 of 1200 bytes gives a
                    // progress of 300*100/1200 = 25.
                    if (info.offLineDataAllSize != 0) {
                        myProgress.setProgress(info.offLineDateCurrentSize * 100 / info.offLineDataAllSize);
                        txt_progress.setText(" 上传进度："+info.offLineDateCurrentSize + "/" + info.offLineDataAllSize);
                    }
                    // When the current size reaches the total, only the bar is hidden;
                    // txt_progress stays visible with its last text. A total of 0 with a current
                    // of 0 hides the bar at once.
                    if (info.offLineDateCurrentSize == info.offLineDataAllSize && myProgress.getVisibility() == View.VISIBLE) {
                        myProgress.setVisibility(View.GONE);
                        Log.d(TAG, "run:离线传输完毕 ");
                    }
                }
            }

            //当前线路状态告警
            //0: 设置SPP成功
            //非0：设置SPP失败
            @Override
            public void onWarnActiveReport(int statusNum) {
                // Codes 5 (low battery) and 8 (storage nearly full) are only logged. Every other
                // code raises a toast, where 0 means SPP was set and anything else means it
                // failed.
                switch (statusNum) {
                    case 5:
                        //电池电量低:5
                        Log.d(TAG, "handleActiveReport: " + "电池电量低警告");
                        break;
                    case 8:
                        //存储空间即将沾满：8
                        Log.d(TAG, "handleActiveReport: " + "存储空间警告");
                        break;
                    default:
                        // mHandle was created on the main thread in onCreate, so posting through
                        // it shows the toast on that thread.
                        mHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, statusNum == 0 ? "设置SPP成功" : "设置SPP失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;

                }
            }

            @Override
            public void onVersionAndserialNumber(String hardV, String softV, String serialNumber) {
                String toastMsg = "hardVersion：" + hardV + "  softVersion:" + softV + "   serialNumber:" + serialNumber;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(softV)) {
                            return;
                        }
                    }
                });
            }

            @Override
            public void onCurrentTime(long timestamps) {
                long currentTime = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
                String setDate = format.format(new Date(timestamps));
                Toast.makeText(mContext,  setDate, Toast.LENGTH_SHORT).show();
            }
        };

        //**************************************蓝牙广播搜索设备****************************************************//

        mBleScanCallback = new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                //开始搜索
                if (progressDialog != null && (!progressDialog.isShowing())) {
                    progressDialog.show();
                }
                txt_connect_status.setText(getString(R.string.start_scan));
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                // Only a scan result whose MAC equals the intent's device starts a connection.
                if (result != null && result.getMac() != null && result.getMac().equals(mBleDeviceMac)) {
                    connect(result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                //搜索结束
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };

        mBleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {
                if (progressDialog != null && (!progressDialog.isShowing())) {
                    progressDialog.show();
                }
                txt_connect_status.setText(getString(R.string.connect));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                txt_connect_status.setText(getString(R.string.connect_fail));
                Toast.makeText(mContext, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // After a connect, the UI resets to standard mode to match the setStandMode call
                // made when the stream opens. initBle then finds the pen connected, opens the
                // stream and stops the rescan loop.
                txt_connect_status.setText(getString(R.string.connected));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                openStandardMode = true;
                btn_hover_mode.setText("获取悬浮坐标");
                imgHold.setVisibility(View.GONE);
                isReConnected = true;
                initBle();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String tips = isActiveDisConnected ? getString(R.string.active_disconnected) : "连接断开";
                Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
                Log.d(TAG, "mBleGattCallback onDisConnected: " + tips);
                // A pen lost on its own is scanned for again; an active disconnect stays.
                isConnectedNow = false;
                if (!isActiveDisConnected) initBle();
            }

        };

    }

    /**
     * Reads the target device and output size from the launching intent. It runs before
     * initListener and initBle, which depend on bleDevice and mBleDeviceMac.
     */
    private void initData(){
        Intent intent = getIntent();
        if (intent!=null){
            bleDevice = intent.getParcelableExtra(KEY_DATA);
            mBleDeviceName = bleDevice.getName();
            mBleDeviceMac = bleDevice.getMac();
            minheight = intent.getIntExtra(MIN_HEIGHT,100);
            minwidth = intent.getIntExtra(MIN_WIDTH,100);
            Log.d(TAG, "initData: bleDevice: "+ mBleDeviceName);
        }else {
            Log.d(TAG, "initData: intent null  bleDevice null");
        }
    }

    /**
     * Writes a bitmap unscaled as a PNG, using the same cache path scheme as getImageAddress. Any
     * error is only printed.
     */
    private void saveBitmapToImage(String timeStamp, Bitmap bitmapToSave){
        final String picturePath = mCacheDirPath + "/TD_602/backgrounds/page" + timeStamp + ".png";

        try {
            File imageFile = new File(picturePath);
            if (imageFile.exists()){
                imageFile.deleteOnExit();
            }
            if (!imageFile.exists()){
                imageFile.getParentFile().mkdirs();
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 清除画板
     */
    private synchronized void drawClear() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
            //初始化bitmap
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            synchronized (TouchImageView.class) {
                mImageView.setImageBitmap(mBitmap);
                mImageView.invalidate();
            }


    }

    /**
     * 将当前笔迹绘制到画板并局部刷新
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
            //抗锯齿
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            canvas.drawPath(path, paint);
            RectF r = new RectF();
            path.computeBounds(r, true);

            Rect rect = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);

                mImageView.invalidate(rect);
        }
        }
    }

    /**
     * 将指定路径绘制到画板并整体刷新
     */
    private synchronized void drawBitmap(Path path) {
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }
        synchronized (mSyncObject) {
            Paint paint = mStreamingController.getPaint();
            if (mBitmap != null) {
                Canvas canvas = new Canvas(mBitmap);
                //抗锯齿
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawPath(path, paint);
                RectF r = new RectF();
                path.computeBounds(r, true);

                Rect rect = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);

                mImageView.invalidate();
            }
        }
    }
    /**
     * Connection results come back through mBleGattCallback, whose success handler reopens the pen
     * stream via initBle.
     */
    private void connect(BleDevice bleDevice) {
        BlePenStreamManager.getInstance().connect(bleDevice, mBleGattCallback);
    }
    /**
     * Each MSG_SCAN starts a scan and, while no pen is connected, schedules the next one 15
     * seconds later. initBle and onDestroy end the loop by removing pending messages.
     */
    class MyHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SCAN:
                    BlePenStreamManager.getInstance().scan(mBleScanCallback);
                    if (!isConnectedNow) mHandle.sendEmptyMessageDelayed(MSG_SCAN,15*1000);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is created lazily and made again after onPause has nulled it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);

        }
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is released only if it was showing; a hidden dialog is kept for the next
        // resume.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isResume = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending MSG_SCAN so no scan is started after the activity is destroyed.
        mHandle.removeMessages(MSG_SCAN);
    }

    /**
     * Converts dp to px, rounding to the nearest pixel. For example, 44dp at density 2.75 gives
     * 121.5, which truncates to 121.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }
}
