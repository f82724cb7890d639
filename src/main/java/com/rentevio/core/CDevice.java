/*
 * Singleton that connects a host app to a separately installed core app through a bound service
 * and offers that service's remote controller as plain method calls. init keeps the application
 * context and listener through soft references and registers a receiver for package installs and
 * for the core app's reply broadcast. It then runs checkServiceConnection, which reports success
 * at once, installs the bundled core APK through CoreLibrary when the installed one is missing or
 * older, or starts the core app and binds its service. onServiceConnected attaches three Stub
 * callbacks that forward remote events through a Handler and reports the result to OnInitListener,
 * and onServiceDisconnected retries along the same path. While no controller is bound, every
 * forwarding method returns false, 0 or nothing, and uninit detaches the callbacks, logs out and
 * unbinds.
 */
package com.rentevio.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public class CDevice implements ServiceConnection{
    public static final String PUBLIC_CLASS_ID = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
    /**
     * Broadcast action passed to the core app as its reply_to extra; init's receiver answers this
     * action by binding the service.
     */
    private static final String SDK_MESSAGE_HANDLER = BuildConfig.APPLICATION_ID + ".handler";
    private static final String EXTRA_MESSAGE = "message";
    /**
     * The single instance, created lazily by getInstance and never replaced.
     */
    private static CDevice device;

    /**
     * Every read goes through get(), and a null result counts as not initialised, so methods that
     * need the context then do nothing.
     */
    private SoftReference<Context> sContext;
    private SoftReference<OnInitListener> sInitListener;
    /**
     * Remote proxy that is set in onServiceConnected and cleared on disconnect or uninit; isInit
     * and every forwarding method test whether it is null.
     */
    private IExternalController controller;
    /**
     * The three callback objects are created once with the instance and reused across reconnects;
     * only their listener fields change.
     */
    private final ConnectionStateCallback connectionStateCallback = new ConnectionStateCallback();
    private BroadcastReceiver receiver;
    /**
     * Records that bindService was called, so unbindService runs only once per binding; unbinding
     * a connection that is not registered throws IllegalArgumentException.
     */
    private boolean bound;
    private final ChatUnreadMessageCallback chatUnreadMessageCallback = new ChatUnreadMessageCallback();
    private final SystemActionCallback systemActionCallback = new SystemActionCallback();

    private CDevice() {
    }

    /**
     * Creates the instance under the class lock. The field initialisers run here, so the first
     * caller's thread decides which Looper the three callback Handlers use.
     */
    public static CDevice getInstance() {
        if (device == null) {
            synchronized (CDevice.class) {
                if (device == null) {
                    device = new CDevice();
                }
            }
        }
        return device;
    }

    private Context getContext() {
        return sContext != null ? sContext.get() : null;
    }


    /**
     * With a bound controller, success is reported at once. Otherwise a CoreLibrary is built for
     * the bundled lib_s APK and asked to update. A true result means an install thread was
     * started, and binding then waits for the package broadcast handled in init. A false result
     * means the installed version is current, so the core app is started and bound immediately.
     */
    private void checkServiceConnection() {
        if (controller != null) {
            OnInitListener l = sInitListener != null ? sInitListener.get() : null;
            if (l != null) {
                l.onInitSuccessful(this);
            }
        } else {
            Context con = getContext();
            if (con != null) {
                CoreLibrary coreLib = new CoreLibrary(con, BuildConfig.STUDENT_LIBRARY, BuildConfig.STUDENT_VERSION, R.raw.lib_s);
                // 无需更新核心库时，直接启动并绑定服务
                if (!coreLib.update(new CoreLibrary.OnInstallListener() {
                    @Override
                    public boolean onInstall(Context context, String path) {
                        // The init listener may install the APK at path itself by returning true;
                        // false, or no listener, falls back to the system installer intent.
                        OnInitListener l = sInitListener != null ? sInitListener.get() : null;
                        return l != null && l.onInstallCoreLibrary(path);
                    }

                    @Override
                    public void onInstallFailure() {
                        // Reached when copying the bundled APK failed; init is reported as failed
                        // and no binding is attempted.
                        OnInitListener l = sInitListener != null ? sInitListener.get() : null;
                        if (l != null) {
                            l.onInitFailure(CDevice.this);
                        }
                    }
                })) {
                    startCoreLibrary(con);
                    bindService(con);
                }
            }
        }
    }

    private void startCoreLibrary(Context context) {
        // The reply_to extra carries SDK_MESSAGE_HANDLER, the broadcast action that init's
        // receiver handles by binding the service.
        Intent in = new Intent();
        in.setClassName("com.rentevio.bdwmzz.student", "com.rentevio.smartclass.student.ExternalStartActivity");
        in.putExtra("reply_to", SDK_MESSAGE_HANDLER);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // init always stores an application context, so NEW_TASK is normally added; starting an
        // activity from a non-Activity context without it throws.
        if (!(context instanceof Activity)) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A missing core app only logs the exception; the init listener hears nothing.
        try {
            context.startActivity(in);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void bindService(Context context) {
        Intent in = new Intent();
        in.setClassName("com.rentevio.bdwmzz.student", "com.rentevio.smartclass.student.ExternalControlService");
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding does not
        // depend on the start activity having run first.
        context.bindService(in, this, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindService(Context context) {
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i(getClass().getSimpleName(), "已连接到远程服务！");
        // asInterface returns null for a null binder, and init is then reported as failed below.
        controller = IExternalController.Stub.asInterface(iBinder);
        if (controller != null) {
            try {
                // The remote callbacks are registered before the init listener is told, so events
                // that arrive after onInitSuccessful reach whichever local listeners are set.
                controller.setConnectionStateListener(connectionStateCallback);
                controller.setChatUnreadMessageListener(chatUnreadMessageCallback);
                controller.setSystemActionListener(systemActionCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Runs on every connection, so a reconnect after onServiceDisconnected calls
        // onInitSuccessful again.
        if (sInitListener != null) {
            OnInitListener l = sInitListener.get();
            if (l != null) {
                if (controller != null) {
                    l.onInitSuccessful(this);
                } else {
                    l.onInitFailure(this);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing controller first makes every forwarding method fall back, and it sends
        // checkServiceConnection down its rebuild branch instead of reporting success.
        controller = null;
        Log.e(getClass().getSimpleName(), "远程服务异常断开！");
        Context context = getContext();
        // The retry happens only while the core package is still installed; a later PACKAGE_ADDED
        // for it is handled by init's receiver instead.
        if (context != null && CoreLibrary.isInstalled(context, BuildConfig.STUDENT_LIBRARY)) {
            Log.i(getClass().getSimpleName(), "正在尝试重新连接服务...");
            checkServiceConnection();
        }
    }

    /**
     * May be called more than once. Each call replaces the stored context and listener, registers
     * the receiver only when none is registered (the first call, or the first after uninit), and
     * then reruns checkServiceConnection.
     */
    public synchronized void init(@NonNull Context context, final OnInitListener l) {
        // The application context is kept so that the receiver and the binding do not depend on
        // any Activity that was passed in.
        context = context.getApplicationContext();
        sContext = new SoftReference<>(context);
        if (l != null) {
            sInitListener = new SoftReference<>(l);
        } else {
            sInitListener = null;
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // String.valueOf turns a null action into the text "null", so equals cannot
                    // throw.
                    if (String.valueOf(intent.getAction()).equals(SDK_MESSAGE_HANDLER)) {
                        Log.e(EXTRA_MESSAGE, String.valueOf(intent.getStringExtra(EXTRA_MESSAGE)));
                        //在主线程重新连接服务。
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context con = getContext();
                                        // Skipped once a controller exists, so reply broadcasts
                                        // that arrive after connecting are ignored.
                                        if (con != null && controller == null) {
                                            bindService(con);
                                        }
                                    }
                                });
                    } else {
                        // Package broadcasts carry a package: URI whose scheme-specific part is
                        // the package name. When the core app is added or replaced and nothing is
                        // bound, the core app is launched, and binding then follows its reply
                        // broadcast.
                        if (intent.getData() != null && BuildConfig.STUDENT_LIBRARY.equals(intent.getData().getSchemeSpecificPart())) {
                            if (controller == null) {
                                startCoreLibrary(context);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            context.registerReceiver(receiver, filter);
            // The core app's reply carries no data, so it has a filter of its own.
            context.registerReceiver(receiver, new IntentFilter(SDK_MESSAGE_HANDLER));
        }
        checkServiceConnection();
    }

    /**
     * Remote callbacks are detached before logout and clearUserInfo, so the core app has no
     * callback objects to call during teardown. After that, local listeners are cleared, the
     * service is unbound and the stored references are dropped. Does nothing once the context is
     * gone, including on a second call.
     */
    public synchronized void uninit(boolean finish) {
        Context context = getContext();
        if (context != null) {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            if (controller != null) {
                try {
                    controller.setConnectionStateListener(null);
                    controller.setChatUnreadMessageListener(null);
                    controller.setSystemActionListener(null);
                    controller.logout();
                    controller.clearUserInfo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Passing null to setChatUnreadMessageListener skips its immediate count push.
            setConnectionStateLisener(null);
            setChatUnreadMessageListener(null);
            setSystemActionListener(null);
            unbindService(context);
            controller = null;
            sInitListener = null;
            sContext = null;
        }
    }

    /**
     * True only while a remote controller is bound, not merely after init has been called.
     */
    public synchronized boolean isInit() {
        return controller != null;
    }

    public void setConnectionStateLisener(OnConnectionStateListener l) {
        connectionStateCallback.connectionListener = l;
    }

    /**
     * Like the forwarders below, returns the fallback (false here) both when unbound and when the
     * remote call throws RemoteException.
     */
    public boolean isConnected() {
        if (controller != null) {
            try {
                return controller.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void checkAppPermissions() {
        if (controller != null) {
            try {
                controller.checkPermissions();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSetUserInfo() {
        if (controller != null) {
            try {
                return controller.isSetUserInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwarded only while bound; calls made before onInitSuccessful are dropped without notice.
     */
    public void setUserInfo(@NonNull String name, @NonNull String classId, String parentId, @NonNull String studentId, String photo) {
        if (controller != null) {
            try {
                controller.setUserInfo(name, classId, parentId, studentId, photo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeUserName(@NonNull String userName) {
        if (controller != null) {
            try {
                controller.changeUserName(userName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeUserPhoto(String photo) {
        if (controller != null) {
            try {
                controller.changeUserPhoto(photo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearUserInfo() {
        if (controller != null) {
            try {
                controller.clearUserInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLogin() {
        if (controller != null) {
            try {
                return controller.isLogin();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Needs a bound controller and user info that is already set. Without user info it shows a
     * toast and returns false without calling the remote login.
     */
    public boolean login() {
        if (controller != null) {
            if (isSetUserInfo()) {
                try {
                    return controller.login();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), "请先设置用户信息", Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    public boolean logout() {
        if (controller != null) {
            try {
                return controller.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void scanQRCode2Connect(Activity activity) {
        // isLogin is false while unbound, so this path also requires a bound controller.
        if (isLogin()) {
            Intent in = new Intent();
            in.setClassName("com.rentevio.bdwmzz.student", "com.rentevio.smartclass.student.ExternalScanQRCode");
            try {
                activity.startActivity(in);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, "请先登入", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike scanQRCode2Connect, this method and showMyFiles launch without checking login or
     * binding.
     */
    public void showDownloadFiles(Activity activity) {
        Intent in = new Intent();
        in.setClassName("com.rentevio.bdwmzz.student", "com.rentevio.smartclass.student.FileDownloadActivity");
        try {
            activity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showMyFiles(Activity activity) {
        Intent in = new Intent();
        in.setClassName("com.rentevio.bdwmzz.student", "com.rentevio.smartclass.student.FileBrowser");
        try {
            activity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showMainPage(Activity activity){
        // Uses the same login gate as scanQRCode2Connect before opening the core app's main
        // screen.
        if (isLogin()) {
            Intent in = new Intent();
            in.setClassName("com.rentevio.bdwmzz.student", "com.rentevio.smartclass.student.MainActivity");
            try {
                activity.startActivity(in);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, "请先登入", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pushes the current count to the new listener synchronously on the caller's thread (0 while
     * unbound). Later counts arrive through ChatUnreadMessageCallback's Handler.
     */
    public void setChatUnreadMessageListener(OnChatUnreadMessageListener l) {
        chatUnreadMessageCallback.chatUnreadMessageListener = l;
        if (l != null) {
            l.onUnreadMessageCount(getUnreadMessageCount());
        }
    }

    public void showChat(Activity activity) {
        Intent in = new Intent();
        in.setClassName("com.rentevio.bdwmzz.student", "com.rentevio.smartclass.student.chat.ChatActivity");
        try {
            activity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when unbound and on RemoteException.
     */
    public int getUnreadMessageCount() {
        if (controller != null) {
            try {
                return controller.getUnreadMessageCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void markMessagesAsRead() {
        if (controller != null) {
            try {
                controller.markMessagesAsRead();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSystemActionListener(OnSystemActionListener l) {
        systemActionCallback.systemActionListener = l;
    }


    /**
     * Binder stub that the core app calls on binder threads. Each event is re-posted to the
     * Handler's Looper, so OnConnectionStateListener runs there. The listener field is read when
     * the Runnable runs, so a listener cleared in between receives nothing.
     */
    private static class ConnectionStateCallback extends IConnectionStateListener.Stub {
        private OnConnectionStateListener connectionListener;
        /**
         * Uses the Looper of the thread that created the CDevice instance, or the main Looper when
         * that thread has none.
         */
        private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

        @Override
        public void onConnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) {
                        connectionListener.onConnected(CDevice.getInstance());
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) {
                        connectionListener.onDisconnected(CDevice.getInstance());
                    }
                }
            });
        }
    }

    /**
     * Follows the same posting pattern as ConnectionStateCallback and forwards the count captured
     * when the remote call arrived.
     */
    private static class ChatUnreadMessageCallback extends IChatUnreadMessageListener.Stub {
        private OnChatUnreadMessageListener chatUnreadMessageListener;
        private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

        @Override
        public void onUnreadMessageCount(final int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (chatUnreadMessageListener != null) {
                        chatUnreadMessageListener.onUnreadMessageCount(count);
                    }
                }
            });
        }
    }

    /**
     * Answers the core app's system requests. A true return means the request was posted to the
     * local listener, not that it was carried out; with no listener set, most requests are simply
     * dropped.
     */
    private static class SystemActionCallback extends ISystemActionListener.Stub {
        private OnSystemActionListener systemActionListener;
        private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

        @Override
        public boolean requestShutdown() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (systemActionListener != null) {
                        systemActionListener.onRequestShutdown();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean requestReboot() {
            // Reboot requests are declined and never reach the listener.
            return false;
        }

        @Override
        public boolean requestStatusBar(final boolean show) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (systemActionListener != null) {
                        systemActionListener.onRequestStatusBar(show);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean requestNavigationBar(final boolean back, final boolean home, final boolean menu) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (systemActionListener != null) {
                        systemActionListener.onRequestNavigationBar(back, home, menu);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean requestForceStopApp(final String packageName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (systemActionListener != null) {
                        systemActionListener.onRequestForceStopApp(packageName);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean requestInstallPackage(final String path) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // With no local listener, the package is installed through CoreLibrary's
                    // system installer intent using the stored application context.
                    if (systemActionListener != null) {
                        systemActionListener.onRequestInstallPackage(path);
                    } else {
                        CoreLibrary.install(getInstance().getContext(), path);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean requestUninstallPackage(final String packageName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (systemActionListener != null) {
                        systemActionListener.onRequestUninstallPackage(packageName);
                    }
                }
            });
            return true;
        }
    }


    /**
     * onInstallCoreLibrary runs on the main thread with the copied APK's absolute path; returning
     * true means the host installs it itself.
     */
    public interface OnInitListener {
        void onInitSuccessful(CDevice device);

        void onInitFailure(CDevice device);

        boolean onInstallCoreLibrary(String path);
    }

    public interface OnConnectionStateListener {
        void onConnected(CDevice device);

        void onDisconnected(CDevice device);
    }

    public interface OnChatUnreadMessageListener {
        void onUnreadMessageCount(int count);
    }

    /**
     * Every method is called on the Looper of SystemActionCallback's Handler, never directly on a
     * binder thread.
     */
    public interface OnSystemActionListener {
        void onRequestShutdown();

        void onRequestStatusBar(boolean statusBar);

        void onRequestNavigationBar(boolean back, boolean home, boolean menu);

        void onRequestForceStopApp(String packageName);

        void onRequestInstallPackage(String path);

        void onRequestUninstallPackage(String packageName);
    }
}
