package com.lantarix.weiwan.utils;

import android.content.Context;

/**
 * Unit conversion between pixels and density-independent pixels.
 */
public class DisplayUtil {

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds: 100px at density 1.5 gives 66.67, returned as 67.
		return (int) (pxValue / scale + 0.5f);
	}
}
