/*
 * Holds a record's id, catid, thumb, title, description and updatatime, all as strings.
 */
package com.lantarix.weiwan.model.bean;

public class NewsRecordBean extends BaseBean{
    public String id;
    public String catid;
    public String thumb;
    public String title;
    public String description;
    public String updatatime;
    
}
