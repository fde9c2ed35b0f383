/*
 * Parses the hot-game list from a JSON reply into beans holding id, title, url and thumb, and can
 * append later lists into the same instance. Paging fields are never read here and keep their
 * default of 1.
 */
package com.lantarix.weiwan.service;

import com.lantarix.weiwan.model.bean.YouXiSouSuoHotGameBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouXiSouSuoHotGameService {
    /**
     * status stays 500 until parsing reaches it, and exception is set to 1 on a JSONException.
     */
    public int status = 500;
    public int exception = 0;

    public int page = 1;
    public int page_size = 1;
    public int pages = 1;
    public int records = 1;

    public ArrayList<YouXiSouSuoHotGameBean> listItems = new ArrayList<YouXiSouSuoHotGameBean>();

    /**
     * Returns null when the list is empty, otherwise each game's thumb in list order.
     */
    public String[] getItemImageUrls() {
        if (listItems == null || listItems.size() == 0) {
            return null;
        }
        String[] str = new String[listItems.size()];
        int len = str.length;
        for (int i = 0; i < len; i++) {
            str[i] = listItems.get(i).thumb;
        }
        return str;
    }

    public static YouXiSouSuoHotGameService parseYouXiSouSuoHotGameService(String str) {
        YouXiSouSuoHotGameService hotGameService = new YouXiSouSuoHotGameService();
        JSONObject json;
        try {
            json = new JSONObject(str);

            hotGameService.status = json.getInt("status");
            JSONArray arry = json.getJSONArray("recordset");
            for (int i = 0; i < arry.length(); i++) {
                JSONObject item = arry.optJSONObject(i);
                YouXiSouSuoHotGameBean hotGame = new YouXiSouSuoHotGameBean();
                hotGame.id = item.getString("id");
                hotGame.title = item.getString("title");
                hotGame.url = item.getString("url");
                hotGame.thumb = item.getString("thumb");
                hotGameService.listItems.add(hotGame);
            }
        } catch (JSONException e) {
            // The partly filled instance is returned rather than null, so callers check exception
            // rather than the reference.
            e.printStackTrace();
            hotGameService.exception = 1;
            return hotGameService;
        }
        return hotGameService;
    }

    /**
     * Only listItems grows; the status and exception of this instance stay unchanged.
     */
    public void addItems(YouXiSouSuoHotGameService bean) {
        if (bean != null) {
            int len = bean.listItems.size();
            for (int i = 0; i < len; i++) {
                listItems.add(bean.listItems.get(i));
            }
        }
    }
}
