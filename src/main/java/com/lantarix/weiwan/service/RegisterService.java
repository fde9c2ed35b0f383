/*
 * Runs one registration request on its own thread once started, maps the JSON reply's status and
 * record fields onto a User, and sends that User to the handler as msg.obj under the caller's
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

public class RegisterService extends Thread {

    private Handler handler;
    private String LINKURL;
    private List<NameValuePair> params;
    private int what;

    public RegisterService(List<NameValuePair> params, String LINKURL, Handler handler, int what) {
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
            try {
                // Every record field is read with getString, so a missing record or any missing
                // field stops at that point. Fields set before it stay on the User, and exception
                // is then read from the reply.
                JSONObject content = json.getJSONObject("record");
                user.username = content.getString("username");
                user.password = content.getString("password");
                user.phpssouid = content.getString("phpssouid");
                user.encrypt = content.getString("encrypt");
                user.nickname = content.getString("nickname");
                user.regdate = content.getString("regdate");
                user.lastdate = content.getString("lastdate");
                user.regip = content.getString("regip");
                user.email = content.getString("email");
                user.groupid = content.getString("groupid");
                user.amount = content.getString("amount");
                user.point = content.getString("point");
                user.modelid = content.getString("modelid");
                user.siteid = content.getString("siteid");
                user.connectid = content.getString("connectid");
                user.from = content.getString("from");
                user.invitedCode = content.getString("invitedCode");
            } catch (Exception e) {
                e.printStackTrace();
                // If the reply has neither a complete record nor exception, this getInt throws
                // into the outer catch and msg.obj is never set.
                user.exception = json.getInt("exception");
            }
            try {
                msg.obj = user;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is sent in every case, and msg.obj is null when the reply was not JSON or
        // lacked status.
        if (handler != null) {
            handler.sendMessage(msg);
        }

    }

}
