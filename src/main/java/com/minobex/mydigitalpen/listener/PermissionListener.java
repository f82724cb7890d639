/*
 * Callback pair that a permission request reports to: onSucceed with no data, or onFailed with a
 * message.
 */
package com.minobex.mydigitalpen.listener;

public interface PermissionListener {

    void onSucceed();

    void onFailed(String msg);
}
