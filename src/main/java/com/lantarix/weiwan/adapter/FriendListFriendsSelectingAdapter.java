/*
 * Shows one avatar for each entry of the map it is given, as 48dp square ImageViews. Keys and
 * values are copied into two parallel lists at construction, so position i pairs mUserIds[i] with
 * mIcons[i] in the map's iteration order. Later changes to the map are not seen.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantarix.weiwan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Avatars of the friends ticked for a new group chat (userid -> icon url), in ticking order.
 */
public class FriendListFriendsSelectingAdapter extends BaseAdapter {
	private List<String> mUserIds;
	private List<String> mIcons;
	private Context mContext;
	private DisplayImageOptions options;

	public FriendListFriendsSelectingAdapter(Map<String, String> mapSelect, Context context) {
		this.mContext = context;
		// keySet() and values() of the same map iterate in matching order, which keeps the two
		// lists aligned.
		this.mUserIds = new ArrayList<String>(mapSelect.keySet());
		this.mIcons = new ArrayList<String>(mapSelect.values());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultuser)
				.showImageForEmptyUri(R.drawable.defaultuser)
				.showImageOnFail(R.drawable.defaultuser)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mUserIds.size();
	}

	@Override
	public String getItem(int position) {
		return mUserIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views can be cast directly because getView only ever creates ImageViews.
		ImageView icon = (ImageView) convertView;
		if (icon == null) {
			// 48dp converted to pixels: density 2.0 gives 96px.
			int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
			icon = new ImageView(mContext);
			icon.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		ImageLoader.getInstance().displayImage(mIcons.get(position), icon, options);
		return icon;
	}
}
