/*
 * Feeds a Gallery with one full-size picture per image URL in the given array. The pictures are
 * loaded through the shared ImageLoader, with a banner placeholder shown while a picture loads,
 * when its URL is empty and when loading fails. Position is used as both the item id and the array
 * index.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lantarix.weiwan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @ClassName PicGalleryAdapter.java
 * */
public class PicGalleryAdapter extends BaseAdapter {

	/**
	 * Public and read by getCount and getItem on every call, so replacing it changes what the
	 * gallery shows the next time it asks for items; a null array gives zero items.
	 */
	public String[] images;
	private Context mContext;

	public PicGalleryAdapter(Context context, String[] images) {
		this.mContext = context;
		this.images = images;
		initDisplayOptions();
	}

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	private void initDisplayOptions() {
		mImageLoader = ImageLoader.getInstance();
		// One drawable is used for the loading, empty-URL and failure states, and caching in
		// memory and on disc avoids fetching the same banner again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_loading)
				.showImageForEmptyUri(R.drawable.banner_loading).showImageOnFail(R.drawable.banner_loading)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return images != null ? images.length : 0;
	}

	@Override
	public String getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class Holder {
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.home_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final String data = getItem(position);
		holder.img = (ImageView) convertView.findViewById(R.id.home_img);
		mImageLoader.displayImage(data, holder.img, options);
		// Gallery.LayoutParams with MATCH_PARENT in both directions makes each picture fill the
		// gallery, whether the row is new or recycled.
		convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return convertView;
	}
}
