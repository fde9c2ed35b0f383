/* Stand-in for Umeng social's config: WeChat handlers that send nothing, no SSO handlers. */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

public class SocializeConfig {

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler();
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
