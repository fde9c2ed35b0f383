/*
 * Runs one form-parameter request on its own thread once started, parses status and exception from
 * the JSON reply into a User, and sends that User to the handler as msg.obj under the caller's
 * what.
 */
package com.lantarix.weiwan.service;

import android.os.Handler;
import android.os.Message;

import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.utils.WebResourceUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class FindPasswordService extends Thread {
    private Handler handler;
    private String LINKURL;
    private List<NameValuePair> params;
    private int what;

    public FindPasswordService(List<NameValuePair> params, String LINKURL, Handler handler, int what) {
        this.handler = handler;
        this.LINKURL = LINKURL;
        this.params = params;
        this.what = what;
    }

    @Override
    public void run() {
        super.run();
        Message msg = new Message();
        msg.what = what;
        String str = WebResourceUtils.getJsonDataByParams(params, LINKURL);
        User user = new User();
        try {
            JSONObject json = new JSONObject(str);
            user.status = json.getInt("status");
            // A reply without exception leaves user.exception at 0.
            try {
                user.exception = json.getInt("exception");
            } catch (Exception e) {
                e.printStackTrace();
                user.exception = 0;
            }

            try {
                msg.obj = user;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the reply cannot be parsed or lacks status, msg.obj stays null, so receivers must
        // check for it.
        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
