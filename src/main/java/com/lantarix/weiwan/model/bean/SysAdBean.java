/*
 * One banner ad, of which NewsBannerAdapter shows the thumb. All fields are Strings, islink and
 * sortId included, while IndexWholeListBean holds those two as ints.
 */
package com.lantarix.weiwan.model.bean;

public class SysAdBean extends BaseBean {
    public String id;
    public String title;
    public String url;
    public String thumb;
    public String toId;
    public String inputtime;
    public String islink;
    public String sortId;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getToId() {
        return toId;
    }

    public String getIslink() {
        return islink;
    }

    public String getSortId() {
        return sortId;
    }
}
