package com.lantarix.weiwan.service;

import android.util.Log;

import com.lantarix.weiwan.model.bean.CommentBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCommentService {
    public int status = 500;
    public int exception = 0;

    public int page = 1;
    public int page_size = 1;
    public int pages = 1;
    public int records = 1;
    public String allAmount = null;

    public ArrayList<CommentBean> listItems = new ArrayList<CommentBean>();

    public String[] getItemImageUrls() {
        if (listItems == null || listItems.size() == 0) {
            return null;
        }
        String[] str = new String[listItems.size()];
        int len = str.length;
        for (int i = 0; i < len; i++) {
            str[i] = listItems.get(i).icon;
        }
        return str;
    }

    public static GameCommentService parseGameCommentService(String str) {
        GameCommentService activityService = new GameCommentService();
        JSONObject json;
        try {
            json = new JSONObject(str);

            activityService.status = json.getInt("status");
            JSONObject paging = json.getJSONObject("paging");
            activityService.page = paging.getInt("page");
            activityService.pages = paging.getInt("pages");
            JSONArray arry = json.getJSONArray("recordset");
            for (int i = 0; i < arry.length(); i++) {
                JSONObject testBean = arry.optJSONObject(i);
                CommentBean activityBean = new CommentBean();
                activityBean.id = testBean.getString("id");
                activityBean.commentid = testBean.getString("commentid");
                activityBean.username = testBean.getString("username");
                activityBean.creat_at = testBean.getString("creat_at");
                activityBean.imgUrl = testBean.getString("imgUrl");
                activityBean.amrUrl = testBean.getString("amrUrl");
                activityBean.amrTime = testBean.getString("amrTime");
                activityBean.userid = testBean.getString("userid");
                activityBean.content = testBean.getString("content");
                activityBean.icon = testBean.getString("icon");
                activityService.listItems.add(activityBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            activityService.exception = 1;
            Log.d("Code", "++++ GameCommentService.e = " + e);
            return activityService;
        }
        return activityService;
    }

    public void addItems(GameCommentService bean) {
        if (bean != null) {
            int len = bean.listItems.size();
            for (int i = 0; i < len; i++) {
                listItems.add(bean.listItems.get(i));
            }
        }
    }

}
