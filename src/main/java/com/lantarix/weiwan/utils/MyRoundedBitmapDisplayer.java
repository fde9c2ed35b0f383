/*
 * Image-loader display step that sets on the target view the bitmap returned by
 * ImageUtils.getRoundedCornerBitmap, using the corner size in pixels fixed at construction.
 */
package com.lantarix.weiwan.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class MyRoundedBitmapDisplayer implements BitmapDisplayer {

	private final int roundPixels;

	public MyRoundedBitmapDisplayer(int roundPixels) {
		this.roundPixels = roundPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageView,
			LoadedFrom loadedFrom) {
		Bitmap circle = ImageUtils.getRoundedCornerBitmap(bitmap, roundPixels);
		imageView.setImageBitmap(circle);

	}

}
