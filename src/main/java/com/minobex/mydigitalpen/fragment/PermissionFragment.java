/*
 * Requests denied permissions through the fragment and reports one outcome to a FragmentListener,
 * which setListener stores for the asynchronous result callback.
 */
package com.minobex.mydigitalpen.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.minobex.mydigitalpen.listener.FragmentListener;
import com.minobex.mydigitalpen.utils.PermissionUtils;

import java.util.List;

/**
 * Asks for the denied permissions and answers the listener with the user's choice.
 */
public class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 1;
    private FragmentListener mListener;

    public void setListener(Activity activity, List<String> deniedList, FragmentListener listener) {
        mListener = listener;
        // If nothing is denied, or isVersionCodeM is false, onSuccess fires at once and no request
        // is made.
        if (deniedList.isEmpty() || !PermissionUtils.isVersionCodeM()) {
            listener.onSuccess();
            return;
        }
        requestPermissions(deniedList.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One non-granted result is enough for onFail; results {granted, denied} stop at the
        // second entry and onSuccess is not called.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mListener.onFail("权限被拒绝");
                return;
            }
        }
        mListener.onSuccess();
    }
}
