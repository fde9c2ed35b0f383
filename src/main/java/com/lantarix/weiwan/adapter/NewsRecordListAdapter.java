/*
 * Binds news-record beans to list rows and keeps a parallel array of thumbnail URLs that callers
 * read through getImageUrls. The list, the caller's Handler and the image options are fixed at
 * construction; addItems, resetItems, setList and removeItems change the list afterwards. Each row
 * shows a thumbnail, title and update time, plus a colour band that cycles every three rows. It
 * also has a delete icon, shown only while NewsCollectionFragment.isbj is true. Tapping that icon
 * does not change the list itself; it posts a message carrying the row's bean to the Handler.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.NewsRecordBean;
import com.lantarix.weiwan.ui.NewsCollectionFragment;
import com.lantarix.weiwan.utils.DebugUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsRecordListAdapter extends BaseListAdapter<NewsRecordBean> {

	private List<NewsRecordBean> mList;
	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * Filled with one thumb per record, in list order, by the constructor and by removeItems;
	 * addItems fills it from the records passed in.
	 */
	private String[] imgUrls;
	private ImageLoader mImageLoader;
	private Handler handler;

	/**
	 * A null list leaves imgUrls null, and getCount then reports zero rows.
	 */
	public NewsRecordListAdapter(List<NewsRecordBean> list, Context mContext, Handler handler) {
		mList = list;
		this.mContext = mContext;
		this.handler = handler;
		initDisplayOptions();
		if (list != null) {
			imgUrls = new String[list.size()];
			int i = 0;
			for (NewsRecordBean temp : list) {
				imgUrls[i++] = temp.thumb;
			}
		}

	}

	private void initDisplayOptions() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_icon)
				.showImageForEmptyUri(R.drawable.img_loading_icon).showImageOnFail(R.drawable.img_loading_icon)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// ImageLoader is a process-wide singleton, so every adapter shares its memory and disc
		// caches.
		mImageLoader = ImageLoader.getInstance();
		// The cache directory is only looked up here so that its path can be logged.
		File cacheDir = StorageUtils.getCacheDirectory(BaseApp.mContext);
		DebugUtils.d("cacheDir path=" + cacheDir.getAbsolutePath());
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public NewsRecordBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The bean id is a string parsed to a number, so a non-numeric id throws
		// NumberFormatException.
		return Integer.valueOf(mList.get(position).id);
	}
	static class Holder {
		ImageView icon;
		ImageView hot;
		TextView top;
		TextView title;
		TextView time;
		ImageView del;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Only a new row is inflated; a recycled row reuses the Holder stored in its tag, so
			// every field set below must be set on each call or stale values from another record
			// would show.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_list, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_news_icon);
			holder.hot = (ImageView) convertView.findViewById(R.id.item_news_hot);
			holder.top= (TextView) convertView.findViewById(R.id.news_top);
			holder.title = (TextView) convertView.findViewById(R.id.item_news_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_news_inputtime);
			holder.del = (ImageView) convertView.findViewById(R.id.iv_newsrecord_del);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final NewsRecordBean data = getItem(position);
		// The listener fades the picture in only the first time a given URL loads.
		mImageLoader.displayImage(data.thumb, holder.icon, options, animateFirstListener);
		holder.title.setText(data.title);
		holder.time.setText(data.updatatime);
		holder.hot.setVisibility(View.GONE);
		// The band colour depends only on the row index; for example, position 4 gives 4 % 3 = 1
		// and uses news_item_2.
		switch ( position%3) {
		case 0:
			holder.top.setBackgroundColor(convertView.getResources().getColor(R.color.news_item_1));
			break;
		case 1:
			holder.top.setBackgroundColor(convertView.getResources().getColor(R.color.news_item_2));
			break;
		case 2:
			holder.top.setBackgroundColor(convertView.getResources().getColor(R.color.news_item_3));
			break;

		default:
			break;
		}
		// The static flag is read only while binding, so toggling it shows on screen only once the
		// rows are bound again.
		if(NewsCollectionFragment.isbj){
			holder.del.setVisibility(View.VISIBLE);
		}else{
			holder.del.setVisibility(View.GONE);
		}
		holder.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The message has what = 2 and carries the row's own bean as obj, so the Handler
				// can identify exactly which record to remove.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	@Override
	public void addItems(List<NewsRecordBean> recordset) {
		// This appends to mList, so mList must be non-null and modifiable; a null recordset
		// changes nothing.
		if (recordset != null) {
			imgUrls = new String[recordset.size()];
			int i = 0;
			for (NewsRecordBean temp : recordset) {
				mList.add(temp);
				imgUrls[i++] = temp.thumb;
			}
		}
	}

	@Override
	public void resetItems(List<NewsRecordBean> recordset) {
		// Clearing first and then appending makes the list hold exactly the given records.
		mList.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		return imgUrls;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so it is shared by every listener instance and lasts for the life of
		 * the process. It grows by one entry per distinct URL, and the synchronized wrapper lets
		 * image-loading callbacks use it from different threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL already recorded skips the 500 ms fade, so rows scrolled back into view do
				// not flash again.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Field initialisers run before the constructor body, so the listener exists before any
	 * getView call.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public void setList(List<NewsRecordBean> list) {
		mList=list;
	}
	public void removeItems(NewsRecordBean temp) {
		// List.remove(Object) removes the first element equal to the argument and does nothing if
		// there is none.
		mList.remove(temp);
		// The URL array is rebuilt from the remaining records, so it again lines up with the list
		// index by index.
		imgUrls = new String[mList.size()];
		int i = 0;
		for (NewsRecordBean temp1 : mList) {
			imgUrls[i++] = temp1.thumb;
		}
		
	}
}
