/*
 * Callback for a BLE scan, reporting each device as it is found, then the final list or an error
 * message.
 */
package com.minobex.mydigitalpen;

import com.minobex.blepenlib.data.BleDevice;

import java.util.List;

public interface ScanListener {
    /**
     * 扫描阶段
     */
    void onScanList(BleDevice device);

    /**
     * 扫描结果
     */
    void onFinishList(List<BleDevice> mOnlineBleDeviceList);

    void onError(String msg);
}
