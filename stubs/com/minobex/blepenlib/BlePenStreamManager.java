// Stand-in for the pen maker's BLE pen SDK (com.minobex.blepenlib, not served; the pen is a device):
// a plain simulated pen manager. init(context, key) is the SDK's licence check; this stand-in refuses
// every key, and without a licence no pen is found or connected, so no pen stream opens.
package com.minobex.blepenlib;

import android.content.Context;
import android.util.Log;

import com.minobex.blepenlib.callback.BleGattCallback;
import com.minobex.blepenlib.callback.BlePenStreamCallback;
import com.minobex.blepenlib.callback.BleScanCallback;
import com.minobex.blepenlib.data.BleDevice;
import com.minobex.blepenlib.exception.BleException;

import java.util.ArrayList;

public class BlePenStreamManager {
    private static final String TAG = "BlePenStreamManager";
    private static BlePenStreamManager instance;

    private boolean licensed;
    private boolean log;
    private BleDevice connected;
    private BleGattCallback gattCallback;
    private BlePenStreamCallback stream;
    private boolean hoverMode;

    public static synchronized BlePenStreamManager getInstance() {
        if (instance == null) {
            instance = new BlePenStreamManager();
        }
        return instance;
    }

    /** The licence check: no key is accepted. */
    public boolean init(Context context, byte[] key) {
        licensed = false;
        return licensed;
    }

    public void enableLog(boolean enable) {
        log = enable;
    }

    public void scan(BleScanCallback callback) {
        // Without a licence the scan does not start and finds no pen.
        callback.onScanStarted(licensed);
        callback.onScanFinished(new ArrayList<BleDevice>());
    }

    public void cancelScan() {
        // A scan never keeps running here, so there is nothing to stop.
    }

    public boolean isConnected(BleDevice device) {
        return connected != null && device != null && connected.getMac().equals(device.getMac());
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        if (!licensed) {
            if (log) {
                Log.d(TAG, "connect refused: not licensed");
            }
            callback.onConnectFail(device, new BleException("not licensed"));
            return;
        }
        connected = device;
        gattCallback = callback;
        callback.onConnectSuccess(device, null, 0);
    }

    public void disconnect(BleDevice device) {
        if (isConnected(device)) {
            connected = null;
            stream = null;
            gattCallback.onDisConnected(true, device, null, 0);
        }
    }

    public void openPenStream(BleDevice device, BlePenStreamCallback callback) {
        if (!isConnected(device)) {
            callback.onOpenPenStreamStatus(false, "pen not connected");
            return;
        }
        stream = callback;
        callback.onOpenPenStreamStatus(true, "");
    }

    public void closePenStream() {
        stream = null;
    }

    /** Standard mode reports written strokes; hover mode reports the pen's position above the paper. */
    public void setStandMode() {
        hoverMode = false;
    }

    public void setHoverMode() {
        hoverMode = true;
    }

    public void clearMemoryCache() {
        // The simulated pen keeps no pages in its memory.
    }
}
