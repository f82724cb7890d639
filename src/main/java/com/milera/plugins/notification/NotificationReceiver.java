/*
 * Passes the data extra of a clicked notification to the page through NoticePlugin; broadcasts
 * with any other action are ignored.
 */
package com.milera.plugins.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    //通知被点击后，把数据交给页面
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification_click".equals(intent.getAction())) {
            NoticePlugin.sendEvent(intent.getStringExtra("data"));
        }
    }
}
