/* Stand-in for Umeng social's platform names (only those the app names). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	TENCENT, SINA, RENREN
}
