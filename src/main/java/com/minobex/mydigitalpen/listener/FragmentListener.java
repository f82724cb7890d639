package com.minobex.mydigitalpen.listener;

/**
 * Callback from PermissionFragment; XPermission routes onBlueSuccess to onSucceed.
 */
public interface FragmentListener {
    void onBlueSuccess();
    void onFail(String msg);
}
