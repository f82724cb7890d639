package com.milera.hjyketang;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the web page's part: sends plugin calls through Cordova's JS bridge and reads the replies
 * that the bridge queues for the page, as cordova.js does with prompt() and polling.
 */
public class Page {
    /** One reply: "S"/"F", keepCallback, the status ordinal, the callback id and the payload. */
    public static class Reply {
        public final boolean ok;
        public final boolean keep;
        public final int status;
        public final String callbackId;
        public final String payload;

        Reply(String message) {
            ok = message.charAt(0) == 'S';
            keep = message.charAt(1) == '1';
            int space = message.indexOf(' ');
            status = Integer.parseInt(message.substring(2, space));
            int next = message.indexOf(' ', space + 1);
            callbackId = message.substring(space + 1, next);
            String body = message.substring(next + 1);
            payload = body.startsWith("s") || body.startsWith("n") ? body.substring(1) : body;
        }

        @Override
        public String toString() {
            return callbackId + (ok ? " ok" : " error") + (keep ? " (kept)" : "") + ": " + payload;
        }
    }

    public final ActivityController<? extends CordovaActivity> controller;
    public final CordovaActivity activity;
    public final WebView webView;
    private final CordovaBridge bridge;
    private final int secret;
    private int calls;
    private final List<Reply> unread = new ArrayList<>();
    private final List<Reply> chained = new ArrayList<>();

    public Page(ActivityController<? extends CordovaActivity> controller) throws Exception {
        this.controller = controller;
        activity = controller.setup().get();
        webView = (WebView) appView().getView();
        Object api = shadowOf(webView).getJavascriptInterface("_cordovaNative");
        Field field = api.getClass().getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(api);
        // cordova.js asks for the bridge secret with prompt("", "gap_init:0"): mode 0 is polling.
        secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
    }

    public static Page start() throws Exception {
        return new Page(Robolectric.buildActivity(MainActivity.class));
    }

    public CordovaWebView appView() throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** cordova.exec(success, fail, service, action, args); returns the callback id. */
    public String exec(String service, String action, Object... args) throws Exception {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        return execJson(service, action, array.toString());
    }

    public String execJson(String service, String action, String args) throws Exception {
        String callbackId = service + (++calls);
        // Replies sent during exec come back with it (exec chaining); the next poll hands them on.
        decode(bridge.jsExec(secret, service, action, callbackId, args), chained);
        return callbackId;
    }

    /** Every reply the bridge queues for the page now, after the main looper has run what is due. */
    public List<Reply> poll() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<Reply> out = new ArrayList<>(chained);
        chained.clear();
        String encoded;
        while ((encoded = bridge.jsRetrieveJsMessages(secret, false)) != null) {
            decode(encoded, out);
        }
        unread.addAll(out);
        return out;
    }

    private static void decode(String encoded, List<Reply> out) {
        int i = 0;
        while (encoded != null && i < encoded.length() && encoded.charAt(i) != '*') {
            int space = encoded.indexOf(' ', i);
            int length = Integer.parseInt(encoded.substring(i, space));
            out.add(new Reply(encoded.substring(space + 1, space + 1 + length)));
            i = space + 1 + length;
        }
    }

    /** Waits up to the given time for the next reply to the callback id, running the main looper. */
    public Reply next(String callbackId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (Reply reply : unread) {
                if (reply.callbackId.equals(callbackId)) {
                    unread.remove(reply);
                    return reply;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
            poll();
        }
    }

    /** The next screen that a plugin started, or null. */
    public Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
