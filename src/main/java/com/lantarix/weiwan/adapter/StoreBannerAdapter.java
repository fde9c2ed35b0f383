package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.os.Handler;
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
 * Banner pages of the store: one image (the ad's thumb) per ad. Taps are handled by the
 * fragment's gesture detector; the fragment's handler is only kept.
 */
public class StoreBannerAdapter extends PagerAdapter {
	private List<SysAdBean> mList;
	private Context mContext;
	private Handler handler;
	private DisplayImageOptions options;

	public StoreBannerAdapter(List<SysAdBean> list, Context context, Handler handler) {
		this.mList = list;
		this.mContext = context;
		this.handler = handler;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_banner)
				.showImageForEmptyUri(R.drawable.img_loading_banner)
				.showImageOnFail(R.drawable.img_loading_banner)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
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
