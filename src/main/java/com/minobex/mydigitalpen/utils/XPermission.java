/*
 * Fluent wrapper that runs a permission request through a headless PermissionFragment attached to
 * the activity. The constructor finds or adds that fragment, permissions() stores the names, and
 * request() works out which names are denied and hands that list with a FragmentListener to the
 * fragment. The FragmentListener forwards success and failure to the caller's PermissionListener.
 * permissions() has to be called before request(), because request() reads mPermissions. The
 * activity and listener are kept in static fields, so a newer instance or request replaces them
 * for all instances.
 */
package com.minobex.mydigitalpen.utils;

import android.app.Activity;
import android.app.FragmentManager;

import com.minobex.mydigitalpen.fragment.PermissionFragment;
import com.minobex.mydigitalpen.listener.FragmentListener;
import com.minobex.mydigitalpen.listener.PermissionListener;

import java.util.List;

public class XPermission {
    private static Activity mActivity;
    private PermissionFragment mPermissionFragment;
    private static final String TAG = "XPermission";
    private String[] mPermissions;


    private static PermissionListener mpermissionListener;



    public XPermission(Activity activity) {
        mActivity = activity;
        mPermissionFragment = getPermissionFragment(activity);
    }

    /**
     * The fragment is looked up by TAG, so repeated construction on one activity reuses a single
     * fragment instead of adding another.
     */
    private PermissionFragment getPermissionFragment(Activity activity) {
        PermissionFragment permissionFragment = findPermissionFragment(activity);
        boolean isNewInstance = permissionFragment == null;
        if (isNewInstance) {
            permissionFragment = new PermissionFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(permissionFragment, TAG)
                    .commitAllowingStateLoss();

            //提交是异步的，这里立即执行挂起的事务
            fragmentManager.executePendingTransactions();
        }
        return permissionFragment;
    }

    private PermissionFragment findPermissionFragment(Activity activity) {
        return (PermissionFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    //支持传入多个权限
    public XPermission permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }


    /**
     * 重点，请求授权
     */
    public void request(final PermissionListener listener) {
        mpermissionListener = listener;
        List<String> deniedList = PermissionUtils.getDeniedList(mActivity, mPermissions);
        mPermissionFragment.setListener(mActivity,deniedList, new FragmentListener() {
            @Override
            public void onSuccess() {
                    // Success goes through the static field, so it reaches whichever listener the
                    // latest request() stored, while failure uses the listener captured for this
                    // call.
                    mpermissionListener.onSucceed();
            }

            @Override
            public void onFail(String msg) {
                listener.onFailed(msg);
            }
        });

    }
}
