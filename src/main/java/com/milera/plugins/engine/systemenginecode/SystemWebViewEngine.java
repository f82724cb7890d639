package com.milera.plugins.engine.systemenginecode;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;

/**
 * The system web view engine that SharedEngine forwards to.
 */
public class SystemWebViewEngine extends org.apache.cordova.engine.SystemWebViewEngine {
    public SystemWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
    }
}
