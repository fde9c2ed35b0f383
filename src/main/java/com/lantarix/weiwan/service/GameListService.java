/*
 * Parses one page of games from a JSON reply into GameBean entries plus their paging numbers, and
 * lets later pages be appended to the same list. Unlike parseGameCommentService,
 * parseGameListService returns null on any JSONException, so callers must check the result before
 * using it.
 */
package com.lantarix.weiwan.service;

import android.util.Log;

import com.lantarix.weiwan.model.bean.GameBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListService {
    /**
     * parseGameListService never reads status, so a parsed instance keeps 500.
     */
    public int status = 500;
    public int exception = 0;

    public int page = 1;
    public int page_size = 1;
    public int pages = 1;
    public int records = 1;

    public ArrayList<GameBean> list = new ArrayList<GameBean>();

    /**
     * Returns null for an empty list, otherwise each game's thumb in list order.
     */
    public String[] getItemImageUrls() {
        if (list == null || list.size() == 0) {
            return null;
        }
        String[] str = new String[list.size()];
        int len = str.length;
        for (int i = 0; i < len; i++) {
            str[i] = list.get(i).thumb;
        }
        return str;
    }

    public static GameListService parseGameListService(String str) {
        GameListService gameListService = new GameListService();
        JSONObject json;
        try {
            json = new JSONObject(str);
            JSONArray arr = json.getJSONArray("recordset");
            JSONObject paging = json.getJSONObject("paging");
            gameListService.page = paging.getInt("page");
            gameListService.page_size = paging.getInt("page_size");
            gameListService.pages = paging.getInt("pages");
            gameListService.records = paging.getInt("records");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                GameBean gameBean = new GameBean();
                gameBean.id = item.getString("id");
                gameBean.title = item.getString("title");
                gameBean.thumb = item.getString("thumb");
                gameBean.url = item.getString("url");
                gameBean.activityUrl = item.getString("activityUrl");
                gameBean.activityid = item.getString("activityid");
                gameBean.stars = item.getString("stars");
                // commentTotal is read with getInt and stored as a decimal string, so 12 becomes
                // "12".
                gameBean.commentTotal = String.valueOf(item.getInt("commentTotal"));
                gameBean.downfiles = item.getString("downfiles");
                gameBean.updatetime = item.getString("updatetime");
                gameListService.list.add(gameBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("Code", "++++ GameListService.e = " + e);
            // A missing key in paging or in any item discards the whole page, including games
            // parsed before it.
            return null;
        }
        return gameListService;
    }

    /**
     * Appends the other instance's games after the current ones, leaving the paging fields as they
     * were; a null argument is ignored.
     */
    public void addItems(GameListService bean) {
        if (bean != null) {
            int len = bean.list.size();
            for (int i = 0; i < len; i++) {
                list.add(bean.list.get(i));
            }
        }
    }

}
