// Stand-in for the pen maker's BLE pen SDK (com.minobex.blepenlib, not served): scan events.
package com.minobex.blepenlib.callback;

import com.minobex.blepenlib.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
