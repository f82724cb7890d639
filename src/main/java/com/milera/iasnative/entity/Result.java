/*
 * Builds a status and message response whose JSON form carries status, msg and Config.NO as
 * versionNO.
 */
package com.milera.iasnative.entity;

import com.milera.iasnative.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    public int status;
    public String msg;
    public JSONObject resultJson = new JSONObject();
    public Exam exam;
    /**
     * resultJson is filled only here, so later changes to status or msg are not reflected; exam is
     * left null and is not written into it.
     */
    public Result(int status, String msg){
        this.status  = status;
        this.msg = msg;
        try {
            resultJson.put("status",status);
            resultJson.put("msg",msg);
            resultJson.put("versionNO",Config.NO);
        } catch (JSONException e) {
            // A failed put is only printed, leaving resultJson partly filled.
            e.printStackTrace();
        }
    }
}
