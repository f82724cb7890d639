/*
 * Opens an in-app drawing activity on an image and reports the edited result to JavaScript.
 * execute stores the callback and passes the first argument object to showDrawingBoard. That
 * method builds an intent limited to this app's package and starts it under REQUEST_CODE, and
 * onActivityResult then answers only that request code. Both finished and abandoned sessions end
 * with a success callback whose status field tells them apart.
 */
package com.milera.plugins.drawingBoard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.hzw.graffiti.GraffitiParams;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawingBoardPlugin extends CordovaPlugin {
    public static final String INTENT_ACTION = "com.milera.drawingBoard";
    public static final String KEY_IMAGE_PATH = "key_image_path";
    public static final String INPUT_IMAGE_PATH = "input_path";
    public static final String IS_MODIFIED = "is_Modified";
    /**
     * Identifies this plugin's result in onActivityResult; results with other codes are ignored.
     */
    public static final int REQUEST_CODE = 195543261;

    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        if (action.equals("showDrawingBoard")) {
            try {
                showDrawingBoard(args.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
                this.callbackContext.error("no param");
            }
            return true;
        } else {
            return false;
        }
    }

    private void showDrawingBoard(JSONObject params) {
        String path = null;
        String title = "画板";
        // If "path" is missing, the exception also skips the title lookup, leaving path null and
        // the default title; a missing "title" alone still keeps the path.
        try {
            path = params.getString("path");
            title=params.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(INTENT_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the intent to the app's own package means only an activity declared in this app
        // can receive INTENT_ACTION.
        intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
        GraffitiParams mGraffitiParams = new GraffitiParams();
        mGraffitiParams.mImagePath = path; // 原图路径
        mGraffitiParams.title=title;
        intent.putExtra("key_graffiti_params", mGraffitiParams);
        cordova.startActivityForResult(this, intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            JSONObject ret = new JSONObject();
            // An OK result returns the output path, source path, modified flag and status 0; any
            // other result code yields only status 1.
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                String outPath = (String) b.get(KEY_IMAGE_PATH);
                String srcPath = (String) b.get(INPUT_IMAGE_PATH);
                boolean isModified=b.getBoolean(IS_MODIFIED);
                try {
                    ret.put("path", outPath);
                    ret.put("srcPath", srcPath);
                    ret.put("isEdit", isModified);
                    ret.put("status", 0);
                } catch (Exception e) {
                }

            } else {
                try {
                    ret.put("status", 1);
                } catch (Exception e) {
                }

            }

            this.callbackContext.success(ret);

        }
    }
}
