// Stand-in for the pen maker's BLE pen SDK (com.minobex.blepenlib, not served): one pen report.
package com.minobex.blepenlib.data;

public class CoordinateInfo {
    /** -26 pen down, -114 move, -25 pen up. */
    public int state;
    /** Position on the page, in pen units. */
    public int coordX;
    public int coordY;
    public int coordForce;
    public String pageAddress;
    /** Reports read back from the pen's memory, with the transfer's progress. */
    public boolean isOFFLine;
    public int offLineDataAllSize;
    public int offLineDateCurrentSize;
}
