package com.minobex.mydigitalpen.listener;

/**
 * Callback from PermissionFragment; XPermission routes onSuccess to onSucceed.
 */
public interface FragmentListener {
    void onSuccess();
    void onFail(String msg);
}
