package com.milera.iasnative;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.milera.iasnative.android.AndroidFile;
import com.milera.iasnative.android.AndroidImage;
import com.milera.iasnative.entity.ClickEvent;
import com.milera.iasnative.entity.Result;
import com.milera.iasnative.entity.ScanEvent;
import com.milera.iasnative.imgprocess.CardRecognizer;
import com.milera.iasnative.scan.ScanActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

/**
 * ias
 */
public class IasPlugin extends CordovaPlugin {

    public CallbackContext callbackContext;
    public CallbackContext scanCallback;
    private ProgressDialog progressDialog;

    static {
        //加载 opencv 库
        if (!OpenCVLoader.initDebug()) {
            System.out.println("OpenCVLoader.initDebug() 失败");
        } else {
            System.loadLibrary("opencv_java");
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        //注册 EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销 EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        // Every action overwrites this field. recognize is handed its own call's callbackContext,
        // so it answers the call that started it.
        this.callbackContext = callbackContext;
        if (action.equals("recognize")) {
            // Recognition runs on the Cordova thread pool so the WebView thread is not blocked.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    recognize(args, callbackContext);
                }
            });
            return true;
        } else if (action.equals("startScan")) {
            // Kept apart from callbackContext so scan and click events keep reaching the startScan
            // caller after later actions replace callbackContext.
            this.scanCallback = callbackContext;
            this.startScan(args);
            return true;
        } else if (action.equals("sendEvent")) {
            try {
                // Expects [int, int, string, long]. On a JSON error nothing is posted and the
                // caller gets a JSON error.
                EventBus.getDefault().post(new ScanEvent(args.getInt(0), args.getInt(1), args.getString(2), args.getLong(3)));
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            }
            return true;
        } else if (action.equals("confirm")) {
            try {
                // Expects [message, title, buttonLabels, cancelable]. If parsing fails, no dialog
                // is shown and the caller gets a JSON error.
                confirm(args.getString(0), args.getString(1), args.getJSONArray(2), args.getBoolean(3), callbackContext);
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            }
            return true;
        } else if (action.equals("showProgressDialog")) {
            // Stays null if the first argument is missing, and the dialog is then shown without
            // text.
            String message = null;
            try {
                message = args.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.showProgressDialog(message);
            return true;
        } else if (action.equals("hideProgressDialog")) {
            this.hideProgressDialog();
            return true;
        }
        return false;
    }

    /**
     * 识别图片
     *
     * @param args 识别相关参数
     * @param callbackContext 识别结果回调
     */
    protected void recognize(JSONArray args, CallbackContext callbackContext) {
        AndroidImage image = new AndroidImage();
        String input = "", ssk = "";
        String host = "http://classroom.example";
        int type = 1;
        // Expects [input, ssk, host, type]. Host is read before type, so for [in, key, "h"] the
        // given host is used and type keeps its default.
        try {
            input = args.getString(0);
            ssk = args.getString(1);
            host = args.getString(2);
            type = args.getInt(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CardRecognizer cardRecognizer = new CardRecognizer(image, null, ssk, host, type, new AndroidFile(cordova.getActivity()));
        Result result = cardRecognizer.recognize(input);
        // Status 0 means success. Any other status goes to the error callback with the same JSON.
        if (result.status == 0) {
            callbackContext.success(result.resultJson);
        } else {
            callbackContext.error(result.resultJson);
        }
    }

    /**
     * 启动扫描
     * @param args 相关参数
     */
    protected void startScan(JSONArray args){
        String ssk = "";
        String host = "http://classroom.example";
        int type = 1;
        try {
            // Expects [ssk, host, type]. As in recognize, a missing type keeps its default and the
            // given host is used.
            ssk = args.getString(0);
            host = args.getString(1);
            type = args.getInt(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent scan = new Intent(this.cordova.getActivity(), ScanActivity.class);
        scan.putExtra("ssk", ssk);
        scan.putExtra("host", host);
        scan.putExtra("from",type);
        // Request code 109 marks this launch in the activity result.
        cordova.startActivityForResult(this, scan, 109);
    }

    /**
     * 发送 json 数据到 js 对象
     * @param data json 数据
     * @param keep 是否多次回调
     */
    private void sendScanCallback(JSONObject data, boolean keep) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
        // Keeping the callback lets one startScan call receive many results, one for each card and
        // button event.
        pluginResult.setKeepCallback(keep);
        this.scanCallback.sendPluginResult(pluginResult);
    }

    /**
     * 识别成功后发送给 js 回调，事件监听
     * @param result 识别结果信息
     */
    @Subscribe
    public void onEvent(Result result) {
        // Results with a non-zero status are dropped, so JS is told only of successful cards.
        if (result.status == 0) {
            JSONObject data = new JSONObject();
            try {
                // Type 1 marks a card result, and type 2 marks a button action.
                data.put("type", 1);
                data.put("card", result.resultJson);
            } catch (JSONException ignored) {
            }
            this.sendScanCallback(data, true);
        }
    }

    /** 对话框使用的界面上下文 */
    private Context scanContext;
    @Subscribe
    public void onEvent(Context context) {
        // Dialogs and the progress dialog show over this Context. Until some Context is posted on
        // the default EventBus it is null, and they show over the app's activity.
        scanContext = context;
        System.out.println("onEvent context");
    }

    /**
     * 点击按钮后发送给 js 回调，事件监听
     * @param event 点击事件
     */
    @Subscribe
    public void onEvent(ClickEvent event) {
         JSONObject data = new JSONObject();
         try {
             data.put("type", 2);
             data.put("action", event.action);
         } catch (JSONException ignored) {
         }
         this.sendScanCallback(data, true);
    }


    private void showProgressDialog(final String message) {
        // The dialog is indeterminate and not cancelable, so only hideProgressDialog closes it.
        // It is shown on the UI thread; one still showing is closed first, as it can't be after.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                progressDialog = ProgressDialog.show(scanContext != null ? scanContext : cordova.getActivity(), "", message, true, false);
            }
        });
    }

    private void hideProgressDialog() {
        // Dismissed on the UI thread. Calling this before any show does nothing.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 提示框
     *
     * @param message             提示框信息
     * @param title               提示框题目
     * @param buttonLabels        按钮信息数组
     * @param cancelable          是否可以点击区域之外取消
     * @param callbackContext     按钮点击结果回调
     */
    public synchronized void confirm(final String message, final String title, final JSONArray buttonLabels,
                                     final boolean cancelable, final CallbackContext callbackContext) {

        // The dialog is built and shown on the UI thread. synchronized covers only the scheduling,
        // not the dialog itself.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(scanContext != null ? scanContext : cordova.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                dlg.setMessage(message);
                dlg.setTitle(title);
                dlg.setCancelable(cancelable);
                // Button mapping: label 0 is negative and sends 1, label 1 is neutral and sends 2,
                // label 2 is positive and sends 3. Extra labels are ignored, and an empty array
                // gives a dialog with no buttons.
                if (buttonLabels.length() > 0) {
                    try {
                        dlg.setNegativeButton(buttonLabels.getString(0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 1));
                            }
                        });
                    } catch (JSONException ignored) {
                    }
                }
                if (buttonLabels.length() > 1) {
                    try {
                        dlg.setNeutralButton(buttonLabels.getString(1), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 2));
                            }
                        });
                    } catch (JSONException ignored) {
                    }
                }
                if (buttonLabels.length() > 2) {
                    try {
                        dlg.setPositiveButton(buttonLabels.getString(2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 3));
                            }
                        });
                    } catch (JSONException ignored) {
                    }
                }
                // Sends 0 when the dialog is cancelled, which can happen only when cancelable is
                // true.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));

                    }
                });
                // This call also creates and shows the dialog. Without it nothing appears.
                changeTextDirection(dlg);
            }
        };
        this.cordova.getActivity().runOnUiThread(runnable);
    }

    @SuppressLint("NewApi")
    private void changeTextDirection(AlertDialog.Builder dlg) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        final AlertDialog alertDialog = dlg.create();
        // The dialog must be shown before findViewById, because the message view exists only after
        // show.
        alertDialog.show();
        // setTextDirection needs API 17 or newer. Older devices keep the default direction.
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextView messageview = alertDialog.findViewById(android.R.id.message);
            messageview.setTextDirection(TextView.TEXT_DIRECTION_LOCALE);
        }
    }
}
