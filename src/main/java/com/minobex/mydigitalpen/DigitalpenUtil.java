/*
 * Wraps a singleton BLE pen stream manager in static helpers for initialising the pen library,
 * scanning with a location-permission check first, connecting, disconnecting and setting an
 * activity transition. Scan results and connection events reach the caller through listener
 * callbacks, not return values. Call initDigitalpen before the other calls; connectPen uses the
 * static connectListener field, so only the most recent connect's listener gets events.
 */
package com.minobex.mydigitalpen;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.minobex.blepenlib.BlePenStreamManager;
import com.minobex.blepenlib.callback.BleGattCallback;
import com.minobex.blepenlib.callback.BleScanCallback;
import com.minobex.blepenlib.data.BleDevice;
import com.minobex.blepenlib.exception.BleException;
import com.minobex.mydigitalpen.listener.PermissionListener;
import com.minobex.mydigitalpen.utils.XPermission;

import java.util.List;

public class DigitalpenUtil {
    /**
     * Holds the listener from the latest connect call; every gatt callback reads this field at
     * event time, so a newer connect also redirects events of an earlier connection.
     */
    private static ConnectListener connectListener;

    /**
     * Returns false if the manager's init rejects the context and key, and logging is turned on
     * only after a successful init.
     */
    public static boolean initDigitalpen(Context context, byte[] apiKey) {
        boolean enable = BlePenStreamManager.getInstance().init(context, apiKey);
        if (!enable) {
            return false;
        }
        BlePenStreamManager.getInstance().enableLog(true);
        return true;
    }

    public static void scan(Activity context, ScanListener scanListener){
        // Scanning starts only once coarse location permission is granted; on refusal the
        // permission message goes to scanListener.onError and no scan runs.
        new XPermission(context).permissions(Manifest.permission.ACCESS_COARSE_LOCATION).request(new PermissionListener() {
            @Override
            public void onSucceed() {
                Log.i("imooc",  "准备下一句");
                startScan(scanListener);
            }

            @Override
            public void onFailed(String msg) {
                scanListener.onError(msg);
            }
        });
    }

    private static void startScan(ScanListener scanListener) {
        Log.i("imooc",  "3333333");
        BleScanCallback scanCallback = new BleScanCallback() {
            @Override
            public void onScanStarted(boolean b) {
                Log.i("imooc",  "scan开始" + b);

            }

            @Override
            public void onScanning(BleDevice result) {
                Log.i("imooc",  "scan中");
                // Each device is forwarded as soon as it is found, before the final list arrives.
                scanListener.onScanList(result);

            }

            @Override
            public void onScanFinished(List<BleDevice> resultList) {
                scanListener.onFinishList(resultList);
                Log.i("imooc",  "scan完成");
            }
        };
        BlePenStreamManager.getInstance().scan(scanCallback);
    }

    public static void stopScan(){
        BlePenStreamManager.getInstance().cancelScan();
    }

    public static void disconnect(BleDevice bleDevice){
        // Does nothing for a device that is not connected; the pen stream is closed before the
        // link is dropped.
        if(BlePenStreamManager.getInstance().isConnected(bleDevice)) {
            BlePenStreamManager.getInstance().closePenStream();
            BlePenStreamManager.getInstance().disconnect(bleDevice);
        }

    }
    public static void connectPen(BleDevice bleDevice, ConnectListener connectListener) {
        // An already connected device reports success at once, without a new connect or gatt
        // callback.
        if (!BlePenStreamManager.getInstance().isConnected(bleDevice)) {
            // Any running scan is cancelled before the connect attempt begins.
            BlePenStreamManager.getInstance().cancelScan();
            connect(bleDevice, connectListener);
        } else {
            connectListener.success();
        }
    }

    private static void connect(BleDevice bleDevice, ConnectListener connectListener) {
        DigitalpenUtil.connectListener = connectListener;
        BleGattCallback callback = new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                DigitalpenUtil.connectListener.fail();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                DigitalpenUtil.connectListener.success();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                DigitalpenUtil.connectListener.discon();
            }
        };

        BlePenStreamManager.getInstance().connect(bleDevice, callback);

    }

    public static void setTranslate(Activity activity) {
        // Replaces the pending activity transition with the bottom_in and bottom_silent
        // animations.
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }
}
