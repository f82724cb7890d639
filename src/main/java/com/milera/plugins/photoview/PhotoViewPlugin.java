/*
 * Exposes the photo viewer to Cordova's JavaScript side through a single "show" action. The action
 * takes up to three arguments (url, title, showDelete) and starts PhotoViewActivity for a result.
 * When the activity finishes, onActivityResult answers the stored callback with {"status":"0"} for
 * a cancel or {"status":"1"} for a delete. Only the callback from the most recent execute call
 * receives the answer, because each call overwrites the field.
 */
package com.milera.plugins.photoview;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoViewPlugin extends CordovaPlugin{

    /**
     * Matched in onActivityResult so that results for other requests are ignored.
     */
    public static final int REQUEST_CODE=195543262;
    public CallbackContext callbackContext;
    public PhotoViewPlugin(){

    }
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext=callbackContext;
        if (action.equals("show")) {
            String url=null;
            String title=null;
            boolean showDelete=false;
            // Each argument is read separately, so a missing one is only logged and keeps its
            // default (null, null, false) while the others still apply.
            try {
                url=args.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                title=args.getString(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                showDelete=args.getBoolean(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            show(url,title,showDelete);
            return true;
        }
        return false;
    }
    public void show(String url,String title,boolean showDelete){
        Intent viewIntent=new Intent(this.cordova.getActivity(),PhotoViewActivity.class);
        viewIntent.putExtra("path",url);
        viewIntent.putExtra("title",title);
        viewIntent.putExtra("showDelete",showDelete);
        // Calling through cordova with this plugin as the receiver makes Cordova send the
        // activity's result back to this plugin's onActivityResult.
        cordova.startActivityForResult(this, viewIntent, REQUEST_CODE);


    }

    /**
     * 处理Activity的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode==REQUEST_CODE){
            // Any result code other than cancel or delete leaves the callback without an answer.
            if(resultCode== PhotoViewActivity.RESULT_CANCELED){
                JSONObject data = new JSONObject();
                try {
                    data.put("status","0");
                } catch (JSONException e) {
                }
                callbackContext.success(data);
            }else if(resultCode== PhotoViewActivity.RESULT_DELETE){
                JSONObject data = new JSONObject();
                try {
                    data.put("status","1");

                } catch (JSONException e) {
                }
                callbackContext.success(data);
            }
        }

    }
}
