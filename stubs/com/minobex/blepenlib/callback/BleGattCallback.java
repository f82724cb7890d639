// Stand-in for the pen maker's BLE pen SDK (com.minobex.blepenlib, not served): connection events.
package com.minobex.blepenlib.callback;

import android.bluetooth.BluetoothGatt;

import com.minobex.blepenlib.data.BleDevice;
import com.minobex.blepenlib.exception.BleException;

public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
