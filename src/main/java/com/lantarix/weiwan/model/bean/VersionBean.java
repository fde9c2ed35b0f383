/*
 * Holds a Version string and a Url string; extends no base class.
 */
package com.lantarix.weiwan.model.bean;

public class VersionBean {
	  public   String Version;

      public  String Url;

}
