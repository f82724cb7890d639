// Stand-in for the pen maker's BLE pen SDK (com.minobex.blepenlib, not served): what an open pen stream reports.
package com.minobex.blepenlib.callback;

import com.minobex.blepenlib.data.CoordinateInfo;

public abstract class BlePenStreamCallback {
    public abstract void onOpenPenStreamStatus(boolean result, String msg);

    public abstract void onRemainBatteryAndMemory(int batteryPercent, int memoryPercent, int byteNum);

    public abstract void onCoordDraw(CoordinateInfo info);

    public abstract void onWarnActiveReport(int statusNum);

    public abstract void onVersionAndserialNumber(String hardVersion, String softVersion, String serialNumber);

    public abstract void onCurrentTime(long timestamps);
}
