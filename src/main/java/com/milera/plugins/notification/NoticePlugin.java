/*
 * Exposes status-bar notifications, a modal progress dialog and a notification-click channel to
 * JavaScript. Notification ids come from one counter, seeded randomly on first use and shared by
 * both kinds of notification. Each notification is kept in a SparseArray so progress updates can
 * rebuild its view and onDestroy can cancel it. Dialog actions are posted to the UI thread and
 * build the dialog lazily from layout resources looked up by name. deviceReady stores the static
 * callback and activity that sendEvent dereferences, so it has to run before a notification click
 * reaches sendEvent.
 */
package com.milera.plugins.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticePlugin extends CordovaPlugin {

    /**
     * Fetched lazily by create or showNotification; until then cancel does nothing.
     */
    private NotificationManager nm;
    private SparseArray<Notification> notifications = new SparseArray<Notification>();
    /**
     * The first value is 1024 plus a random int in [0, 100000), so 1024 to 101023; each later
     * notification adds one, e.g. 5000 then 5001.
     */
    private int lastId;
    public CallbackContext callbackContext;

    private Dialog progressDialog;
    private ProgressBar pb_view;    //进度条
    private TextView pgTitleView;   //标题
    private TextView pg_bl_view;    //左侧提示
    private TextView pg_br_view;    //右侧提示

    private static final String CHANNEL_NAME = "Default Channel";
    public static final String CHANNEL_ID = "default";

    /**
     * Static so the static sendEvent can reach them; both stay null until deviceReady runs.
     */
    public static CallbackContext eventContext;
    public static Activity activity;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;

        if (action.equals("create")) {
            String title = "下载中";
            try {
                title = args.getString(0);
            }catch (JSONException e){
                e.printStackTrace();
            }
            this.create(title);
            return true;
        }

        if (action.equals("progress")) {
            int progress = 0;
            // Falls back to lastId. Progress is read first, so args [] gives progress 0 on lastId,
            // and [50] gives 50 on lastId because reading index 1 throws.
            int id = this.lastId;
            try {
                progress = args.getInt(0);
                id = args.getInt(1);
            } catch (JSONException e){
                e.printStackTrace();
            }
            this.updateProgress(id,progress);
            return true;
        }

        if (action.equals("cancel")) {
            int id = this.lastId;
            try {
                id = args.getInt(0);
            }catch (JSONException e){
                e.printStackTrace();
            }
            this.cancel(id);
            return true;
        }

        // UI work such as showing a Dialog must run on the main thread, so the dialog actions are
        // posted there and return before they run.
        if(action.equals("showProgressDialog")){
            cordova.getActivity().runOnUiThread(new Runnable() {public void run() {
                showProgressDialog(args);
            }});
            return true;
        }

        if(action.equals("updateProgressDialog")){
            cordova.getActivity().runOnUiThread(new Runnable() {public void run() {
                updateProgressDialog(args);
            }});
            return true;
        }

        if(action.equals("hideProgressDialog")){
            cordova.getActivity().runOnUiThread(new Runnable() {public void run() {
                hideProgressDialog();
            }});
            return true;
        }

        if(action.equals("showNotification")){
            String title = "下载中";
            String content = "";
            String data = null;
            try {
                title = args.getString(0);
                content = args.getString(1);
                data = args.getString(2);
            }catch (JSONException e){
                e.printStackTrace();
            }
            this.showNotification(title,content, data);
            return true;
        }

        if(action.equals("deviceReady")){
            // No result is sent here; the context is kept open by the keepCallback results that
            // sendEvent sends.
            this.eventContext = callbackContext;
            this.activity = cordova.getActivity();
            return true;
        }

        return false;
    }

    //创建通知
    public synchronized void create(String title){

        final Context context = cordova.getActivity();

        if(nm == null){
            nm = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
            this.lastId = 1024 + (new Random().nextInt(100000));
        }else{
            this.lastId = this.lastId + 1;
        }

        Notification notification = this.createNotification(title);
        nm.notify(this.lastId, notification);
        this.notifications.put(this.lastId, notification);
        JSONObject object = new JSONObject();

        try {
            object.put("id", this.lastId);
        }catch (JSONException e){
            e.printStackTrace();
        }

        callbackContext.success(object);

    }

    /**
     * Shares the id counter and tracking map with create; its Notification gets a click
     * PendingIntent carrying data.
     */
    public synchronized void showNotification(String title, String content , String data){
        final Context context = cordova.getActivity();
        if(nm == null){
            nm = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
            this.lastId = 1024 + (new Random().nextInt(100000));
        }else{
            this.lastId = this.lastId + 1;
        }

        Notification notification = this.createNotification(title, content, data);
        nm.notify(this.lastId, notification);
        this.notifications.put(this.lastId, notification);
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.lastId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        callbackContext.success(object);
    }

    /**
     * Looks up the drawable "icon" and falls back to "ic_launcher" when the lookup returns 0,
     * meaning not found.
     */
    public Notification createNotification(String title){
        final Context context = cordova.getActivity();
        int iconId = getId(context,"drawable","icon");  //首先找icon，有的话用icon
        if (iconId == 0) {
            iconId = getId(context,"drawable","ic_launcher");
        }
        Notification notification = new Notification();
        // A channel is required from Android O on; the built Notification replaces the bare one,
        // and the fields below are set directly on whichever object results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW);
            this.nm.createNotificationChannel(channel);
            notification = new Notification.Builder(context, channel.getId()).build();
        }
        //指定小图标
        notification.icon = iconId;
        //指定下载状态栏时显示的提示
        notification.tickerText = "下载中";
        //指定通知中心的显示、进度条
        notification.contentView = new RemoteViews(context.getPackageName(), getId(context,"layout","notice_down"));
        // The maximum is fixed at 100, so the progress values sent from JavaScript are
        // percentages.
        notification.contentView.setProgressBar(getId(context,"id","notice_down_pb"), 100, 0, false);
        notification.contentView.setTextViewText(getId(context,"id","notice_down_tv"), title);
        //通知被点击后，打开当前界面
        Intent intent = new Intent(context,context.getClass());
        // Tapping opens the class of the activity currently hosting the plugin.
        notification.contentIntent = PendingIntent.getActivity(context,0,intent,0);
        return notification;
    }

    public Notification createNotification(String title , String content , String data){
        final Activity activity = cordova.getActivity();
        int smallIcon = getId(activity,"drawable","icon");  //首先找icon，有的话用icon
        if (smallIcon == 0) {
            smallIcon = getId(activity,"drawable","ic_launcher");
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{ 100, 100, 200 });
            this.nm.createNotificationChannel(channel);

            notification = new Notification.Builder(activity, CHANNEL_ID)
                    .setContentText(content)
                    .setTicker(content)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .build();
        }else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
                    .setDefaults(0)
                    .setContentText(content)
                    .setTicker(content)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setSmallIcon(smallIcon).setContentTitle(title);

            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notification = builder.build();
        }

        // Sets auto-cancel after build, so a tap dismisses it even though setAutoCancel(false) was
        // passed above.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(activity,NotificationReceiver.class);
        intent.setAction("notification_click");
        intent.putExtra("data",data);

        // lastId as the request code gives each notification its own PendingIntent; with a shared
        // request code getBroadcast would return the existing matching intent and keep its old
        // data extra, because extras are not part of PendingIntent matching.
        notification.contentIntent = PendingIntent.getBroadcast(activity,this.lastId,intent,PendingIntent.FLAG_ONE_SHOT);

        return notification;
    }

    //更新进度
    public void updateProgress(int id, int progress){
        Notification notification = notifications.get(id);
        if (notification != null){
            int progressId = getId(cordova.getActivity(),"id","notice_down_pb");
            notification.contentView.setProgressBar(progressId, 100, progress, false);
            if (progress == 100) {
                notification.contentView.setTextViewText(getId(cordova.getActivity(),"id","notice_down_tv"), "下载完成");
            }
            nm.notify(id, notification);
        }
    }

    //取消通知
    public void cancel(int id){
        // Before the first notification nm is null, so nothing is cancelled or removed.
        if (nm != null) {
            nm.cancel(id);
            this.notifications.remove(id);
        }
    }

    //创建进度框
    public void createProgressDialog(){

        // Every resource is resolved by name at runtime, so the layout, style and four view ids
        // must exist in the app package.
        Activity activity = cordova.getActivity();

        int dialogStyle = getId(activity,"style","progress_dialog_style");
        int layout = getId(activity,"layout","progress_dialog");

        this.progressDialog = new Dialog(activity,dialogStyle);
        View dialogView = cordova.getActivity().getLayoutInflater().inflate(layout,null );

        pb_view = dialogView.findViewById(getId(activity,"id","pb_rate"));
        pg_bl_view = dialogView.findViewById(getId(activity,"id","pg_bl_tv"));
        pg_br_view = dialogView.findViewById(getId(activity,"id","pg_br_tv"));
        pgTitleView = dialogView.findViewById(getId(activity,"id","pg_title_tv"));

        pb_view.setMax(100);

        this.progressDialog.setContentView(dialogView);

    }

    /**
     * Expects [progress, title, leftText, rightText, allowCancel]; every value is read before any
     * view is touched, so a missing one leaves the dialog unchanged and unshown.
     */
    private void showProgressDialog(JSONArray args){

        if(this.progressDialog == null) {
            this.createProgressDialog();
        }

        try{
            int progress = args.getInt(0);
            String title = args.getString(1);
            String bLText = args.getString(2);
            String bRText = args.getString(3);
            boolean allow_cancel = args.getBoolean(4);

            this.pb_view.setProgress(progress);
            this.pgTitleView.setText(title);
            this.pg_bl_view.setText(bLText);
            this.pg_br_view.setText(bRText);

            this.progressDialog.setCancelable(allow_cancel);

            this.progressDialog.show();

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    private void updateProgressDialog(JSONArray args){

        // An update that arrives before show, or after hide, is dropped; args match
        // showProgressDialog without the cancel flag.
        if(this.progressDialog != null && this.progressDialog.isShowing()) {

            try {
                int progress = args.getInt(0);
                String title = args.getString(1);
                String bLText = args.getString(2);
                String bRText = args.getString(3);

                this.pb_view.setProgress(progress);
                this.pgTitleView.setText(title);
                this.pg_bl_view.setText(bLText);
                this.pg_br_view.setText(bRText);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void hideProgressDialog(){
        if(this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With three tracked ids the loop cancels index 2, then 1, then 0.
        int size = this.notifications.size();

        // cancel() removes entries, so walk from the end to keep indices valid
        for(int i = size - 1; i >= 0; i--) {
            this.cancel(notifications.keyAt(i));
        }

    }

    public static int getId(Context context,String type,String resName) {
        // Returns 0 when no resource of that name and type exists, which the icon fallbacks rely
        // on.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    /**
     * Sends {"event":"click","data":data} on the deviceReady callback and keeps it open for
     * further clicks, then brings the stored activity's task to the front with launcher intent
     * flags.
     */
    static void sendEvent(String data){

        JSONObject object = new JSONObject();
        try{
            object.put("event", "click");
            object.put("data",data);
        } catch(JSONException e){
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, object);
        pluginResult.setKeepCallback(true);
        eventContext.sendPluginResult(pluginResult);

        Intent intent = new Intent(activity,activity.getClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(intent);
    }
}
