/* Stand-in for Umeng social's share image: keeps the image URL it was given. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
