/*
 * A Gallery subclass that passes its layout attributes to Gallery and adds nothing else.
 */
package com.lantarix.weiwan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The full-screen picture Gallery.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
