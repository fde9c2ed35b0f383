/*
 * Runs one form-parameter request on its own thread once started, reads status and exception from
 * the JSON reply, and sends them to the handler as arg1 and arg2 of a message tagged with the
 * caller's what.
 */
package com.lantarix.weiwan.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lantarix.weiwan.utils.WebResourceUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：服务层，用户收藏调用
 */
public class CollectService extends Thread {
    private Handler handler;
    private String LINKURL;
    private List<NameValuePair> params;
    private int what;

    public CollectService(String LINKURL, List<NameValuePair> params, Handler handler, int what) {
        this.handler = handler;
        this.LINKURL = LINKURL;
        this.params = params;
        this.what = what;
        Log.d("Code", "++++ collect.LINKURL = " + LINKURL);
    }

    @Override
    public void run() {
        super.run();
        Message msg = new Message();
        msg.what = what;
        String str = WebResourceUtils.getJsonDataByParams(params, LINKURL);

        System.out.println(str);
        try {
            JSONObject json = new JSONObject(str);

            msg.arg1 = json.getInt("status");

            // A reply without exception yields arg2 0 instead of abandoning the message.
            try {
                msg.arg2 = json.getInt("exception");
            } catch (Exception e) {
                e.printStackTrace();
                msg.arg2 = 0;
            }
            msg.what = what;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the reply is not JSON or lacks status, the message is still sent, with arg1 and arg2
        // left at 0.
        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
