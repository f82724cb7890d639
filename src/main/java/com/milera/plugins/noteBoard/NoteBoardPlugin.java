/*
 * Opens a drawing activity for a result and answers JavaScript with a JSON object: status 0 plus
 * the image path when the result is OK, otherwise status 1. The callbackContext saved by execute
 * is the one answered in onActivityResult, so a second showBoard call before the first returns
 * replaces the target of the answer.
 */
package com.milera.plugins.noteBoard;

import android.app.Activity;
import android.content.Intent;

import com.ixriria.hanvonpen.activity.DrawhanvonActivity;
import com.ixriria.hanvonpen.activity.util.UpAnimationUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBoardPlugin extends CordovaPlugin {

    /**
     * Matched in onActivityResult so that only this plugin's own launch is answered.
     */
    public static final int REQUEST_CODE = 195543259;

    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        this.callbackContext = callbackContext;

        if (action.equals("showBoard")) {
            try{
                // args[0] must be a JSON object or the call fails with "no param"; its contents
                // are not used, and the activity always gets the fixed size extras.
                this.showDrawingBoard(args.getJSONObject(0));
            }catch(JSONException e){
                e.printStackTrace();
                this.callbackContext.error("no param");
            }

            return true;
        }

        return false;
    }

    private void showDrawingBoard(JSONObject data){

        Intent intent = new Intent(cordova.getActivity(), DrawhanvonActivity.class);
        intent.putExtra("MIN_WIDTH",150);
        intent.putExtra("MIN_HEIGHT",100);

        // Passing this plugin makes Cordova deliver the result to onActivityResult below.
        cordova.startActivityForResult(this, intent, this.REQUEST_CODE);

        //开启一个上浮的动画
        UpAnimationUtil.setTranslate(cordova.getActivity());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == this.REQUEST_CODE) {
            JSONObject result = new JSONObject();
            // Any result other than RESULT_OK, including a back-press that returns
            // RESULT_CANCELED, is reported as status 1 without a path.
            if( resultCode == Activity.RESULT_OK){
                String imgpath = intent.getStringExtra("imgaddress");
                try {
                    result.put("path", imgpath);
                    result.put("status", 0);
                }catch (Exception e){

                }
            }else{
                //取消了
                try {
                    result.put("status", 1);
                }catch (Exception e){

                }
            }
            this.callbackContext.success(result);
        }
    }

}
