/*
 * Always shows exactly one page, the picthumb image, loaded through the shared ImageLoader with a
 * banner placeholder for loading, empty and failed states. The same one-element array drives
 * getCount, instantiateItem and getImageUrls, so the pager and the viewer see the same URL.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantarix.weiwan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner of a store product's picture (picthumb); getImageUrls feeds the full-screen viewer.
 */
public class StoreDetailBannerAdapter extends PagerAdapter {
	private Context mContext;
	private String[] imgUrls;
	private DisplayImageOptions options;

	public StoreDetailBannerAdapter(Context context, String picthumb) {
		this.mContext = context;
		// A null picthumb still makes one page; the loader then shows the placeholder set for an
		// empty URI.
		this.imgUrls = new String[] { picthumb };
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_loading)
				.showImageForEmptyUri(R.drawable.banner_loading)
				.showImageOnFail(R.drawable.banner_loading)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return imgUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		// FIT_CENTER keeps the picture's aspect ratio, unlike the FIT_XY banners.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(imgUrls[position], iv, options);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Returns the internal array itself, so changes made by a caller also reach the pager.
	 */
	public String[] getImageUrls() {
		return imgUrls;
	}
}
