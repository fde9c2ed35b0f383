/*
 * Parses hot search keywords from a JSON reply into beans holding id and keyword, with status and
 * exception flags like the other list parsers here, and can append further keyword lists.
 */
package com.lantarix.weiwan.service;

import com.lantarix.weiwan.model.bean.YouXiSouSuoHotKeyBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouXiSouSuoHotKeyService {
    /**
     * status keeps 500 until a reply's status is read, and the parser never sets the paging
     * fields.
     */
    public int status = 500;
    public int exception = 0;

    public int page = 1;
    public int page_size = 1;
    public int pages = 1;
    public int records = 1;

    public ArrayList<YouXiSouSuoHotKeyBean> listItems = new ArrayList<YouXiSouSuoHotKeyBean>();

    // 热门关键词没有图片
    public String[] getItemImageUrls() {
        // Always null, so callers that load images per item get nothing to fetch.
        return null;
    }

    public static YouXiSouSuoHotKeyService parseYouXiSouSuoHotKeyService(String str) {
        YouXiSouSuoHotKeyService hotKeyService = new YouXiSouSuoHotKeyService();
        JSONObject json;
        try {
            json = new JSONObject(str);

            hotKeyService.status = json.getInt("status");
            JSONArray arry = json.getJSONArray("recordset");
            for (int i = 0; i < arry.length(); i++) {
                JSONObject item = arry.optJSONObject(i);
                YouXiSouSuoHotKeyBean hotKey = new YouXiSouSuoHotKeyBean();
                hotKey.id = item.getString("id");
                hotKey.keyword = item.getString("keyword");
                hotKeyService.listItems.add(hotKey);
            }

        } catch (JSONException e) {
            // On a JSONException, exception becomes 1 and keywords read before the failure are
            // kept.
            e.printStackTrace();
            hotKeyService.exception = 1;
            return hotKeyService;
        }
        return hotKeyService;
    }

    /**
     * Appends the other instance's keywords in order; a null argument changes nothing.
     */
    public void addItems(YouXiSouSuoHotKeyService bean) {
        if (bean != null) {
            int len = bean.listItems.size();
            for (int i = 0; i < len; i++) {
                listItems.add(bean.listItems.get(i));
            }
        }
    }
}
