/*
 * Shows store products in a grid cell layout with a thumbnail, title, amount and stock count, and
 * keeps an array of thumbnail URLs parallel to the product list. The constructor fills that array
 * from getThumb. addItems appends to both the list and the array, and resetItems clears the list
 * first and then appends.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.StoreProductBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

/**
 * @ClassName StoreProductsGridAdapter.java
 * */
public class StoreProductsGridAdapter extends BaseListAdapter<StoreProductBean> {
	private Context mContext;
	private DisplayImageOptions options;
	private String[] imgUrls;
	private ImageLoader mImageLoader;
	private Handler mHandler;
	private List<StoreProductBean> mList;

	public StoreProductsGridAdapter(List<StoreProductBean> list, Context context, Handler handler) {
		this.mList = list;
		this.mContext = context;
		this.mHandler = handler;
		if (list != null) {
			// Left null when the list is null, in which case getCount reports zero.
			imgUrls = new String[list.size()];
			int i = 0;
			for (StoreProductBean temp : list) {
				imgUrls[i++] = temp.getThumb();
			}
		}
		initDisplayOptions();
	}

	private void initDisplayOptions() {
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_item_img_test)
				.showImageForEmptyUri(R.drawable.home_item_img_test).showImageOnFail(R.drawable.home_item_img_test)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public StoreProductBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Product ids are strings parsed to numbers, so a non-numeric id throws
		// NumberFormatException.
		return Integer.valueOf(mList.get(position).id);
	}

	static class Holder {
		ImageView img;
		TextView title;
		TextView amount;
		TextView kucun;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// New cells are inflated and get a Holder; recycled cells reuse theirs, and every field
		// below is rebound so no stale product shows.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_store_product, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_wdsc_products_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.tv_wdsc_products_title);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_wdsc_products_amount);
			holder.kucun = (TextView) convertView.findViewById(R.id.tv_wdsc_products_kucun);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final StoreProductBean data = getItem(position);
		// The cell reads the thumb field directly, while the URL array is filled through getThumb.
		mImageLoader.displayImage(data.thumb, holder.img, options);
		holder.title.setText(data.title);
		holder.amount.setText(data.amount);
		holder.kucun.setText(data.kucun);
		return convertView;
	}

	@Override
	public void addItems(List<StoreProductBean> recordset) {
		if (recordset != null) {
			// imgUrls grows with the list, so it stays parallel to the whole list after appending.
			imgUrls = Arrays.copyOf(imgUrls, mList.size() + recordset.size());
			int i = mList.size();
			for (StoreProductBean temp : recordset) {
				mList.add(temp);
				imgUrls[i++] = temp.getThumb();
			}
		}
	}

	@Override
	public void resetItems(List<StoreProductBean> recordset) {
		// addItems appends at mList.size(), so clearing first makes indexes and URLs start again
		// from zero.
		mList.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		return imgUrls;
	}

}
