package com.lantarix.weiwan.service;

import com.lantarix.weiwan.model.bean.YouXiSouSuoHotKeyBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouXiSouSuoHotKeyService {
    public int status = 500;
    public int exception = 0;

    public int page = 1;
    public int page_size = 1;
    public int pages = 1;
    public int records = 1;

    public ArrayList<YouXiSouSuoHotKeyBean> listItems = new ArrayList<YouXiSouSuoHotKeyBean>();

    // 热门关键词没有图片
    public String[] getItemImageUrls() {
        return null;
    }

    public static YouXiSouSuoHotKeyService parseYouXiSouSuoHotKeyService(String str) {
        YouXiSouSuoHotKeyService activityListService = new YouXiSouSuoHotKeyService();
        JSONObject json;
        try {
            json = new JSONObject(str);

            activityListService.status = json.getInt("status");
            JSONArray arry = json.getJSONArray("recordset");
            for (int i = 0; i < arry.length(); i++) {
                JSONObject testBean = arry.optJSONObject(i);
                YouXiSouSuoHotKeyBean activityBean = new YouXiSouSuoHotKeyBean();
                activityBean.id = testBean.getString("id");
                activityBean.keyword = testBean.getString("keyword");
                activityListService.listItems.add(activityBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            activityListService.exception = 1;
            return activityListService;
        }
        return activityListService;
    }

    public void addItems(YouXiSouSuoHotKeyService bean) {
        if (bean != null) {
            int len = bean.listItems.size();
            for (int i = 0; i < len; i++) {
                listItems.add(bean.listItems.get(i));
            }
        }
    }
}
