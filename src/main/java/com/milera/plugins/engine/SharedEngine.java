/*
 * Wraps a SystemWebViewEngine and forwards each CordovaWebViewEngine call to it unchanged, so
 * Cordova can use this class as its web view engine. The constructor also checks whether the
 * org.xwalk.core package is present and records the answer in isXWalk. The delegate it creates is
 * the same either way.
 */
package com.milera.plugins.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.ValueCallback;

import com.milera.plugins.engine.systemenginecode.SystemWebViewEngine;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;

public class SharedEngine implements CordovaWebViewEngine {
    /**
     * Receives every interface call and is assigned once in the constructor.
     */
    private CordovaWebViewEngine engine;
    /**
     * Protected, so subclasses and classes in this package can read whether the package was found.
     */
    protected boolean isXWalk=false;
    public SharedEngine(Context context, CordovaPreferences preferences) {
        if(checkApkInstall(context,"org.xwalk.core")){
            isXWalk=true;
        }
        engine = new SystemWebViewEngine(context, preferences);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client, CordovaResourceApi resourceApi, PluginManager pluginManager, NativeToJsMessageQueue nativeToJsMessageQueue) {
        engine.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return engine.getCordovaWebView();
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return engine.getCookieManager();
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationHistory) {
        engine.loadUrl(url,clearNavigationHistory);
    }

    @Override
    public void stopLoading() {
        engine.stopLoading();
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public void clearCache() {
        engine.clearCache();
    }

    @Override
    public void clearHistory() {
        engine.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    @Override
    public boolean goBack() {
        return engine.goBack();
    }

    @Override
    public void setPaused(boolean value) {
        engine.setPaused(value);
    }

    @Override
    public void destroy() {
        engine.destroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        engine.evaluateJavascript(js,callback);
    }

    /**
     * Reports whether the package manager knows the named package; a null or empty name gives
     * false without a lookup.
     */
    public boolean checkApkInstall(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data; only a NameNotFoundException counts as absent, and other exceptions propagate.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
