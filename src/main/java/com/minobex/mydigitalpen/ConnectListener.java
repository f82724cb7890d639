/*
 * Declares three no-argument callback methods, success, fail and discon, with no default
 * behaviour.
 */
package com.minobex.mydigitalpen;

public interface ConnectListener {
    void success();
    void fail();
    void discon();
}
