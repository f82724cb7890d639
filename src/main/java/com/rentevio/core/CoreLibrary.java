/*
 * Installs a bundled core APK when the named package is missing or older than a given version
 * code. update compares the versions and, if needed, starts this object as a thread that copies
 * the raw resource into the app's files/libs folder. On the main thread, the OnInstallListener
 * then installs the copy or the system package installer is opened. Copy failures are reported
 * through onInstallFailure on the main thread. A Thread can be started only once, so each instance
 * serves one update call; the static install and isInstalled methods serve other callers.
 */
package com.rentevio.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class CoreLibrary extends Thread{
    private final Context context;
    private final String packageName;
    private final int versionCode;
    private final  int libResId;
    /**
     * Set by update before start, and read later inside main-thread Runnables; when it is null,
     * the system installer is used.
     */
    private CoreLibrary.OnInstallListener l;

    CoreLibrary(@NonNull Context context, @NonNull String packageName, int versionCode, int libResId) {
        this.context = context;
        this.packageName = packageName;
        this.versionCode = versionCode;
       this.libResId=libResId;
    }

    /**
     * A missing package counts as version 0, so any positive bundled version triggers an install.
     * For example, bundled 260 against installed 256 gives true, and against installed 260 gives
     * false.
     */
    private boolean needUpdate() {
        int installedVersion = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            installedVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode > installedVersion;
    }

    /**
     * Returns true when an install thread was started; returns false, without keeping the
     * listener, when the installed version is already current.
     */
    boolean update(CoreLibrary.OnInstallListener l) {
        if (needUpdate()) {
            this.l = l;
            start();
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        // The class lock serialises install threads from different instances, so two updates never
        // write the APK file at the same time.
        synchronized (CoreLibrary.class) {
            installCoreLibrary();
        }
    }

    private void installCoreLibrary() {
        boolean copy = false;
        // The app's own folder: no other app can replace the package before it is installed.
        File dir = context.getFilesDir();
        if (dir != null) {
            if (dir.isDirectory() || dir.mkdirs()) {
                // The file name embeds the version code, so package p at version 260 becomes
                // files/libs/p260.apk and each bundled version gets its own file.
                String name = packageName + versionCode + ".apk";
                File file = new File(dir, "libs/" + name);
                Resources resources = context.getResources();
                InputStream is = resources.openRawResource(libResId);
                if (is != null) {
                    copy = copyFileTo(is, file);
                    if (copy) {
                        // Below N the installer reads the file itself, through a file: URI.
                        file.setReadable(true, false);
                        // The libs folder also gets the world execute bit, so the installer can
                        // reach the file inside it.
                        file.getParentFile().setExecutable(true, false);
                        install(file);
                    }
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Every failure along the way (no files folder, no stream, copy error) ends here and is
        // reported on the main thread.
        if (!copy) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onInstallFailure();
                    }
                }
            });
        }
    }

    /**
     * Posts to the main thread. The listener gets the first chance to install, and a false return
     * or a missing listener falls back to the system installer intent.
     */
    private void install(final File file) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l == null || !l.onInstall(context, file.getAbsolutePath())) {
                    install(context, file);
                }
            }
        });
    }

    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Above M, sharing a file: URI outside the app throws FileUriExposedException. A
        // CFileProvider content URI with a read grant therefore replaces the URI set above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri uri = CFileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    static void install(Context context, String path) {
        install(context, new File(path));
    }

    /**
     * Copies in 1 KB chunks and creates the parent folder first. Returns false for a directory
     * target or on IOException, and in that case deletes the partial file; the caller closes the
     * input stream.
     */
    private static boolean copyFileTo(InputStream is, File file) {
        if (file.isDirectory()) {
            return false;
        }
        File parentDir = file.getParentFile();
        if (parentDir.exists() || parentDir.mkdirs()) {
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
                os.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return false;
    }

    /**
     * Any exception from the package lookup, not only NameNotFoundException, is treated as not
     * installed.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both callbacks are invoked on the main thread.
     */
    interface OnInstallListener {
        boolean onInstall(Context context, String path);

        void onInstallFailure();
    }
}
