/*
 * A process-wide singleton that connects the app to a control service in a separately installed
 * teacher package, over binder. init stores the application context and init listener in soft
 * references and registers one receiver for package broadcasts and for the reply action. It then
 * calls checkServiceConnection, which starts the teacher package's start activity and binds its
 * service when CoreLibrary.update returns false. onServiceConnected stores the controller,
 * registers the connection-state callback and reports to the init listener. isConnected, connect
 * and disconnect forward to the controller and only log a RemoteException; uninit unregisters,
 * unbinds and clears the state.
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

import com.rentevio.core.ik.IExternalController;

import java.lang.ref.SoftReference;

public class EDevice implements ServiceConnection {
    /**
     * Used twice: sent as the reply_to extra to the start activity, and registered as the
     * broadcast action whose arrival triggers a rebind.
     */
    private final static String SDK_MESSAGE_HANDLER = "com.rentevio.core.ik.handler";
    private final static String EXTRA_MESSAGE = "message";
    private static EDevice device;
    /**
     * Null whenever no binder is held; every forwarding method and isInit test it before use.
     */
    private IExternalController controller;
    /**
     * Soft references can be cleared by the collector, so every reader of the context or listener
     * handles null.
     */
    private SoftReference<Context> sContext;
    private SoftReference<OnInitListener> sInitListener;
    /**
     * Created with the instance, so its handler is bound to the looper of the thread that
     * constructs the singleton.
     */
    private final ConnectionStateCallback connectionStateCallback = new ConnectionStateCallback();
    private BroadcastReceiver receiver;
    /**
     * Set by each bindService call and cleared by unbindService.
     */
    private boolean bound;

    private EDevice() {
    }

    /**
     * 获得实例
     */
    public static EDevice getInstance() {
        // Creates the single instance on first call. That first call also fixes the looper that
        // connection-state events are posted to (the main looper if that thread has none).
        if (device == null) synchronized (EDevice.class) {
            if (device == null) {
                device = new EDevice();
            }
        }
        return device;
    }

    /**
     * Returns null before init, after uninit, or once the soft reference has been cleared.
     */
    private Context getContext() {
        return sContext != null ? sContext.get() : null;
    }

    /**
     * When a controller is already held, this only repeats onInitSuccessful, so calling init twice
     * reports success twice. With no controller and no reachable context, it does nothing.
     */
    private void checkServiceConnection() {
        if (controller == null) {
            final Context context = getContext();
            if (context != null) {
                final CoreLibrary coreLibrary = new CoreLibrary(context, BuildConfig.TEACHER_LIBRARY, BuildConfig.TEACHER_VERSION, R.raw.lib_t);
                if (!coreLibrary.update(new CoreLibrary.OnInstallListener() {
                    @Override
                    public boolean onInstall(Context context, String file) {
                        // The listener's boolean is handed back to CoreLibrary; with no listener
                        // reachable, false is returned.
                        final OnInitListener l = EDevice.this.sInitListener != null ? EDevice.this.sInitListener.get() : null;
                        if (l != null) {
                            return l.onInstallCoreLibrary(file);
                        }
                        return false;
                    }

                    @Override
                    public void onInstallFailure() {
                        final OnInitListener l = EDevice.this.sInitListener != null ? EDevice.this.sInitListener.get() : null;
                        if (l != null) {
                            l.onInitFailure(EDevice.this);
                        }
                    }
                })) {
                    // The activity is started first, then the service is bound on the same
                    // context.
                    startCoreLibrary(context);
                    bindService(context);
                }
            }
        } else {
            final OnInitListener l = sInitListener != null ? sInitListener.get() : null;
            if (l != null) {
                l.onInitSuccessful(this);
            }
        }
    }

    private void startCoreLibrary(final Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.rentevio.bdwmzz.teacher", "com.rentevio.smartclass.teacher.ExternalStartActivity");
        intent.putExtra("reply_to", SDK_MESSAGE_HANDLER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            // The stored context is the application context, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // A missing teacher package is only logged, and the caller goes on to bind anyway.
            ex.printStackTrace();
        }
    }

    private void bindService(final Context context) {
        final Intent intent = new Intent();
        intent.setClassName("com.rentevio.bdwmzz.teacher", "com.rentevio.smartclass.teacher.ExternalControlService");
        // BIND_AUTO_CREATE makes the system create the service if it is not running. Results
        // arrive later in onServiceConnected on this same object.
        context.bindService(intent, EDevice.this, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindService(final Context context) {
        // Unbinding a connection that was never bound throws, e.g. after init took the update path.
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(this.getClass().getSimpleName(), "已连接到远程服务！");
        controller = IExternalController.Stub.asInterface(service);
        // The state callback is registered before onInitSuccessful, so state events can follow
        // success, and also when no listener is reachable. A RemoteException there still reports
        // success, and a null controller reports failure. With no listener reachable, neither
        // happens.
        if (controller != null) {
            try {
                controller.setConnectionStateListener(connectionStateCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        final EDevice.OnInitListener l = sInitListener != null ? sInitListener.get() : null;
        if (l != null) {
            if (controller != null) {
                l.onInitSuccessful(EDevice.this);
            } else {
                l.onInitFailure(EDevice.this);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing first makes isInit false and sends checkServiceConnection down the reconnect
        // path instead of reporting success.
        controller = null;
        Log.e(this.getClass().getSimpleName(), "远程服务异常断开！");
        final Context context = this.getContext();
        // A reconnect is attempted only while CoreLibrary reports the package as installed.
        if (context != null && CoreLibrary.isInstalled(context, BuildConfig.TEACHER_LIBRARY)) {
            Log.i(this.getClass().getSimpleName(), "正在尝试重新连接服务...");
            checkServiceConnection();
        }
    }

    public synchronized void init(@NonNull Context context, OnInitListener l) {
        // Only the application context is kept and used for receiver registration, so no Activity
        // is held by the singleton.
        context = context.getApplicationContext();
        sContext = new SoftReference<>(context);
        // Passing null clears any listener left from an earlier init.
        if (l != null) {
            sInitListener = new SoftReference<>(l);
        } else {
            sInitListener = null;
        }

        // 注册安装包的广播接收器
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // String.valueOf turns a null action into "null", so equals cannot throw.
                    final String action = String.valueOf(intent.getAction());
                    // The reply action schedules a rebind on the main looper, and the rebind runs
                    // only if still unbound. A package add or replace whose package name equals
                    // TEACHER_LIBRARY, arriving while unbound, restarts the start activity
                    // instead.
                    if (action.equals(SDK_MESSAGE_HANDLER)) {
                        Log.e(EXTRA_MESSAGE, String.valueOf(intent.getStringExtra(EXTRA_MESSAGE)));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                final Context context = EDevice.this.getContext();
                                if (context != null) {
                                    if (controller == null) {
                                        bindService(context);
                                    }
                                }
                            }
                        });
                    } else if (intent.getData() != null &&
                            BuildConfig.TEACHER_LIBRARY.equals(intent.getData().getSchemeSpecificPart()) &&
                            controller == null) {
                        // 检测到控教包已安装
                        startCoreLibrary(context);
                    }
                }
            };
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // The package broadcasts carry a package: data URI; the SDK_MESSAGE_HANDLER reply
            // carries none, so it has a filter of its own.
            filter.addDataScheme("package");
            context.registerReceiver(receiver, filter);
            context.registerReceiver(receiver, new IntentFilter(SDK_MESSAGE_HANDLER));
        }
        // Runs on every init, not only the first.
        checkServiceConnection();
    }

    /**
     * Does nothing when no context is reachable, so the receiver and binding are released only
     * while the soft reference still holds.
     */
    public synchronized void uninit() {
        final Context context = getContext();
        if (context != null) {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            if (controller != null) {
                try {
                    // The remote side is told to drop the callback before the connection is
                    // unbound.
                    controller.setConnectionStateListener(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the local listener too means events already posted to the handler find null
            // and are dropped.
            setConnectionStateLisener(null);
            unbindService(context);
            controller = null;
            sInitListener = null;
            sContext = null;
        }
    }

    /**
     * Reports only whether a binder is held; whether the remote side is connected comes from
     * isConnected.
     */
    public synchronized boolean isInit() {
        return controller != null;
    }

    public interface OnConnectionStateListener {
        void onConnected(EDevice device);

        void onDisconnected(EDevice device);
    }

    /**
     * onInitSuccessful can fire more than once: on each repeated init while bound and after each
     * reconnect.
     */
    public interface OnInitListener {
        boolean onInstallCoreLibrary(String file);

        void onInitSuccessful(EDevice device);

        void onInitFailure(EDevice device);
    }

    /**
     * Can be set before init. The value lives on the shared callback, so it survives rebinding
     * until uninit clears it.
     */
    public void setConnectionStateLisener(OnConnectionStateListener l) {
        this.connectionStateCallback.connectionListener = l;
    }

    /**
     * 获得当前连接状态
     */
    public boolean isConnected() {
        // Returns false both when unbound and when the remote call throws.
        if (controller != null) {
            try {
                return controller.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Silently does nothing while unbound.
     */
    public void connect(String host) {
        if (controller != null) {
            try {
                controller.connect(host);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect() {
        if (controller != null) {
            try {
                controller.disconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示服务器列表页面。
     */
    public void showServerList(Activity activity) {
        // Launched from the given Activity, so no NEW_TASK flag is needed, and it does not depend
        // on the service binding.
        Intent intent = new Intent();
        intent.setClassName("com.rentevio.bdwmzz.teacher", "com.rentevio.ik.FindServerActivity");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示教师端主页面
     */
    public void showMainPage(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName("com.rentevio.bdwmzz.teacher", "com.rentevio.smartclass.teacher.MainActivity");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binder calls arrive on binder threads and are re-posted so listeners run on the looper of
     * the thread that first called getInstance, or on the main looper when that thread has none.
     * Being static, it reaches the device through getInstance().
     */
    private static class ConnectionStateCallback extends com.rentevio.core.ik.IConnectionStateListener.Stub {
        /**
         * Written by setConnectionStateLisener and read inside posted runnables.
         */
        private OnConnectionStateListener connectionListener;
        private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

        @Override
        public void onConnected() {
            // The listener is read when the runnable runs, not when it is posted, so a later
            // change or clear takes effect for pending events.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) {
                        connectionListener.onConnected(EDevice.getInstance());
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
                        connectionListener.onDisconnected(EDevice.getInstance());
                    }
                }
            });
        }
    }
}
