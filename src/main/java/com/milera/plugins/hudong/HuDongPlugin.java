/*
 * Bridges JavaScript actions to two device SDKs: a student side driven through CDevice and a
 * teacher side driven through EDevice, and each side tears the other down before it initialises.
 * Initialisation finishes asynchronously, so actions that find the SDK not ready only start init
 * and let the listeners carry on. The student init listener replays a stored login, and the
 * teacher init listener reopens the teacher page. The studentInit and teacherInit flags and the
 * cached studentInfo array are the state shared between actions and callbacks. A broadcast
 * receiver, registered on the first student init, sets hardware key policies and is unregistered
 * in onDestroy.
 */
package com.milera.plugins.hudong;

import android.app.Activity;
import android.app.mia.MiaMdmPolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.rentevio.core.CDevice;
import com.rentevio.core.EDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HuDongPlugin extends CordovaPlugin {
    private Context context;
    private Activity activity;
    /**
     * Created only by initBroadcastReceiver; the null check in initStudent prevents a second
     * registration, and onDestroy unregisters it only when set.
     */
    private BroadcastReceiver receiver;

    /**
     * Set true only by initListener on a successful init and back to false by unInitStudent;
     * showTeacherPage reads it to decide whether the student SDK must be torn down first.
     */
    private boolean studentInit = false;
    /**
     * Set true by initListenerE; nothing in this class sets it back to false, so once the teacher
     * side has initialised, every later initStudent call also uninits the teacher SDK.
     */
    private boolean teacherInit = false;
    /**
     * Login arguments cached when studentLogin runs before the SDK is ready; initListener and
     * scanQRCodeConnect replay them. Never cleared, so the last cached array is reused on every
     * replay.
     */
    private JSONArray studentInfo = null;

    /**
     * Overwritten on every execute call, so an error from a replayed studentLogin goes to
     * whichever call arrived last.
     */
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        // The activity also serves as the Context passed to both SDK init calls and to the Toasts.
        context = cordova.getActivity();
        activity = cordova.getActivity();
        return handleAction(action, args);
    }

    /**
     * Unknown names return false, which Cordova reports as an invalid action; known actions return
     * true at once, before any asynchronous init finishes, and none of them calls
     * callbackContext.success.
     */
    private boolean handleAction(String action, JSONArray args) {
        if (action.equals("initStudent")) {
            this.initStudent();
            return true;
        }
        if (action.equals("studentLogin")) {
            this.studentLogin(args);
            return true;
        }
        if (action.equals("showFiles")) {
            this.showMyFiles(activity);
            return true;
        }
        if (action.equals("unInitStudent")) {
            this.unInitStudent();
            return true;
        }
        if (action.equals("unInitTeacher")) {
            this.unInitTeacher();
            return true;
        }
        if (action.equals("showTeacherPage")) {
            this.showTeacherPage(activity);
            return true;
        }
        if (action.equals("scanQRCodeConnect")) {
            this.scanQRCodeConnect(activity);
            return true;
        }
        return false;
    }

    /**
     * Order matters: the teacher SDK is released first, the receiver is registered once, then init
     * is started with initListener, which does the rest (including any login replay) when it
     * succeeds.
     */
    private void initStudent(){
        if(this.teacherInit) {
            this.unInitTeacher();
        }
        if (receiver == null) {
            this.initBroadcastReceiver(activity);
        }

        CDevice.getInstance().init(this.context, this.initListener);
    }

    private void unInitStudent(){
        CDevice.getInstance().uninit(true);
        this.logout();
        // Cleared last, so a later showTeacherPage call will not try to uninit the student side
        // again.
        this.studentInit = false;
    }

    /**
     * Expects [studentId, bindCode, organId, organName, college]; a missing index throws
     * JSONException, reported through callbackContext.error. Example: ["s1","b1","o1","n1","c1"]
     * with the SDK down is cached and init starts; initListener then calls this method again,
     * isInit now decides, and setUserInfo plus login run.
     */
    private void studentLogin(JSONArray info){
        if (CDevice.getInstance().isInit()) {
            try {
                String studentId = info.getString(0);
                String bindCode = info.getString(1);
                String organId = info.getString(2);
                String organName = info.getString(3);
                String college = info.getString(4);
                CDevice.getInstance().setUserInfo(studentId, bindCode, organId, organName, college);
                CDevice.getInstance().login();
            } catch (JSONException e) {
                e.printStackTrace();
                this.callbackContext.error(e.getMessage());
            }
        }else{
            this.studentInfo = info;
            this.initStudent();
        }
    }

    private void logout(){
        if (this.isSdkInit()) CDevice.getInstance().logout();
    }

    /**
     * When the SDK is not ready this only starts init; initListener does not open the files view,
     * so JavaScript has to call showFiles again.
     */
    private void showMyFiles(Activity activity){
        if (this.isSdkInit()) {
            CDevice.getInstance().showMyFiles( activity );
        }else{
            this.initStudent();
        }
    }

    private boolean isSdkInit(){
        return CDevice.getInstance().isInit();
    }

    /**
     * Both connection branches open the main page; they differ only in the connection listener,
     * which is cleared when already connected and set to an empty listener otherwise.
     */
    private void showTeacherPage(Activity activity){
        EDevice device = EDevice.getInstance();

        if(device.isInit()){
            if(device.isConnected()){
                device.showMainPage(activity);
                device.setConnectionStateLisener(null);
            }else{
                device.showMainPage(activity);
                device.setConnectionStateLisener(new EDevice.OnConnectionStateListener() {
                    @Override
                    public void onConnected(EDevice eDevice) {

                    }
                    @Override
                    public void onDisconnected(EDevice eDevice) {

                    }
                });
            }
        }else{
            //先把学生端退出
            if(this.studentInit) {
                this.unInitStudent();
            }
            // Completion lands in initListenerE, which sets teacherInit and calls this method
            // again to open the page.
            EDevice.getInstance().init(this.context, this.initListenerE);  //初始化
        }

    }

    private void unInitTeacher(){
        EDevice.getInstance().uninit();
    }

    /**
     * Works across repeated calls: the first may only start init; once initialised, a connected
     * device gets a toast, otherwise a cached login is replayed before the QR scan starts.
     */
    private void scanQRCodeConnect(Activity activity){

        if (!CDevice.getInstance().isInit()) {
            //未初始化去，先初始化
            this.initStudent();
        }else {
            if(CDevice.getInstance().isConnected()) {
                //已经连接不需扫码了
                activity.runOnUiThread(new Runnable() {public void run() {
                    Toast.makeText(context, "已连接到服务端", Toast.LENGTH_SHORT).show();
                }});
            }else {
                if (!CDevice.getInstance().isLogin()){
                    if(this.studentInfo != null) {
                        this.studentLogin(this.studentInfo);
                    }
                }
                CDevice.getInstance().scanQRCode2Connect(activity);  //扫码连接
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (receiver != null) {
            cordova.getActivity().unregisterReceiver(receiver);
        }
    }

    //初始化广播接收者
    private void initBroadcastReceiver(Activity activity) {
        // Created once and captured by the receiver, so all four actions act on the same policy
        // manager.
        final MiaMdmPolicyManager manager = new MiaMdmPolicyManager(activity);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast is ignored on this one device model, leaving its key policies
                // unchanged.
                if (Build.MODEL.equals("Lenovo TB-8703N")) {
                    return;
                }
                String action = intent.getAction();
                // Each action maps to fixed arguments: the enableback action passes false for the
                // back key, disableback passes true, class begin passes true for all four keys and
                // class over passes false for all four.
                if (action.equals("com.linspirer.edu.enableback")) {
                    manager.allowBackKey(false);
                } else if (action.equals("com.linspirer.edu.disableback")) {
                    manager.allowBackKey(true);
                } else if (action.equals("com.linspirer.edu.class.begin")) {
                    manager.allowBackKey(true);
                    manager.allowHomeKey(true);
                    manager.allowRecentKey(true);
                    manager.allowPowerKey(true);
                } else if (action.equals("com.linspirer.edu.class.over")) {
                    manager.allowBackKey(false);
                    manager.allowHomeKey(false);
                    manager.allowRecentKey(false);
                    manager.allowPowerKey(false);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.linspirer.edu.enableback");
        intentFilter.addAction("com.linspirer.edu.disableback");
        intentFilter.addAction("com.linspirer.edu.class.begin");
        intentFilter.addAction("com.linspirer.edu.class.over");
        // Registered on the activity, which is the same object onDestroy unregisters it from.
        activity.registerReceiver(receiver, intentFilter);
    }

    private final CDevice.OnInitListener initListener  = new CDevice.OnInitListener()
    {
        @Override
        public void onInitSuccessful(CDevice cDevice)
        {
            //设置连接状态监听器
            cDevice.setConnectionStateLisener(connectionStateListener);
            // studentInit is set only after the connection listener and permission check, and a
            // cached login is then replayed through studentLogin.
            cDevice.checkAppPermissions();

            studentInit = true;
            if(studentInfo != null) {
                studentLogin(studentInfo);
            }
        }

        @Override
        public void onInitFailure(CDevice cDevice)
        {
            Toast.makeText(context, "未名互动初始化失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onInstallCoreLibrary(String type){
            return false;
        }
    };

    /**
     * Installed by initListener on each successful init; it only shows connection toasts.
     */
    private final CDevice.OnConnectionStateListener connectionStateListener = new CDevice.OnConnectionStateListener() {
        @Override
        public void onConnected(CDevice cDevice) {
            Toast.makeText(context, "已连接到服务端", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDisconnected(CDevice cDevice) {
            Toast.makeText(context, "与服务端断开连接", Toast.LENGTH_SHORT).show();
        }
    };


    //教师端
    private final EDevice.OnInitListener initListenerE  = new EDevice.OnInitListener()
    {
        // On success sets teacherInit and reopens the teacher page; failure does nothing, so
        // JavaScript gets no signal.
        @Override
        public void onInitSuccessful(EDevice eDevice)
        {

            teacherInit = true;
            showTeacherPage(activity);
        }

        @Override
        public void onInitFailure(EDevice eDevice)
        {
        }

        @Override
        public boolean onInstallCoreLibrary(String type){
            return false;
        }
    };

}
