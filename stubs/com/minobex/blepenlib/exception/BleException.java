// Stand-in for the pen maker's BLE pen SDK (com.minobex.blepenlib, not served): why a connection failed.
package com.minobex.blepenlib.exception;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
