/*
 * Builds one ImageView per SysAdBean and loads its thumb through the shared ImageLoader. The
 * banner placeholder is shown while loading, for an empty URI and on failure. instantiateItem adds
 * each page to the container and destroyItem removes it; the view itself is the page key, so
 * isViewFromObject compares identity.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.SysAdBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Banner pages of the news home: one image (the ad's thumb) per ad. Taps are handled by the
 * fragment's gesture detector.
 */
public class NewsBannerAdapter extends PagerAdapter {
	private Context mContext;
	private List<SysAdBean> mList;
	private DisplayImageOptions options;

	public NewsBannerAdapter(Context context, List<SysAdBean> list) {
		this.mContext = context;
		this.mList = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_banner)
				.showImageForEmptyUri(R.drawable.img_loading_banner)
				.showImageOnFail(R.drawable.img_loading_banner)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of an exception.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is made for every page, with no reuse. FIT_XY stretches the image to the page
		// whatever its aspect ratio.
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(mList.get(position).thumb, iv, options);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
