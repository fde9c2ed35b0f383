/*
 * Holds one page of game comments parsed from a JSON reply, together with its paging numbers, and
 * can merge later pages into the same list. parseGameCommentService builds a fresh instance, and
 * addItems appends another instance's comments in order. getItemImageUrls lists each comment's
 * icon for image loading.
 */
package com.lantarix.weiwan.service;

import android.util.Log;

import com.lantarix.weiwan.model.bean.CommentBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCommentService {
    /**
     * status stays at 500 until a reply is parsed, and exception becomes 1 when parsing fails.
     */
    public int status = 500;
    public int exception = 0;

    public int page = 1;
    public int page_size = 1;
    public int pages = 1;
    public int records = 1;
    public String allAmount = null;

    public ArrayList<CommentBean> listItems = new ArrayList<CommentBean>();

    /**
     * Returns null, not an empty array, when there are no comments; otherwise it returns one icon
     * per comment in list order.
     */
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
        GameCommentService commentService = new GameCommentService();
        JSONObject json;
        try {
            json = new JSONObject(str);

            commentService.status = json.getInt("status");
            // Only page and pages are read from paging, so page_size, records and allAmount keep
            // their defaults.
            JSONObject paging = json.getJSONObject("paging");
            commentService.page = paging.getInt("page");
            commentService.pages = paging.getInt("pages");
            JSONArray arry = json.getJSONArray("recordset");
            for (int i = 0; i < arry.length(); i++) {
                JSONObject item = arry.optJSONObject(i);
                CommentBean commentBean = new CommentBean();
                commentBean.id = item.getString("id");
                commentBean.commentid = item.getString("commentid");
                commentBean.username = item.getString("username");
                commentBean.creat_at = item.getString("creat_at");
                commentBean.imgUrl = item.getString("imgUrl");
                commentBean.amrUrl = item.getString("amrUrl");
                commentBean.amrTime = item.getString("amrTime");
                commentBean.userid = item.getString("userid");
                commentBean.content = item.getString("content");
                commentBean.icon = item.getString("icon");
                commentService.listItems.add(commentBean);
            }

        } catch (JSONException e) {
            // On a JSONException the instance is still returned, with exception set to 1 and any
            // comments read before the failure kept in listItems.
            e.printStackTrace();
            commentService.exception = 1;
            Log.d("Code", "++++ GameCommentService.e = " + e);
            return commentService;
        }
        return commentService;
    }

    /**
     * Only listItems grows, so the paging and status fields keep this instance's values; a null
     * argument is ignored.
     */
    public void addItems(GameCommentService bean) {
        if (bean != null) {
            int len = bean.listItems.size();
            for (int i = 0; i < len; i++) {
                listItems.add(bean.listItems.get(i));
            }
        }
    }

}
