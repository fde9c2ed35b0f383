/*
 * Stand-in for Umeng social's service: share and comment open nothing, but the share content and
 * image handed over are kept (getShareContent, getShareMedia); sign-in never grants (onStart, then
 * onComplete with no uid), platform info gives no data and unbinding fails (status 40000, no data).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private UMImage mShareMedia;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareMedia(UMImage media) {
		mShareMedia = media;
	}

	public UMImage getShareMedia() {
		return mShareMedia;
	}

	public void openShare(Activity activity, boolean forceLogin) {
	}

	public void openComment(Context context, boolean forceLogin) {
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onComplete(new Bundle(), platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		listener.onComplete(40000, null);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(40000, null);
	}
}
