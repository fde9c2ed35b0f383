/*
 * Displays news items as rows with a thumbnail, an optional hot marker, a title, the formatted
 * input time and a colored top strip. When the list's data id equals the video id given at
 * construction, the strip is white and the extra image is hidden. Otherwise the strip color cycles
 * through three colors by position. Thumbnails load through the shared ImageLoader and fade in
 * only the first time each URL finishes loading in the process. getImageUrls exposes the thumbnail
 * URLs of the most recent batch, which addItems replaces each time.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.NewsBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsListAdapter extends BaseListAdapter<NewsBean> {
	private Context mContext;
	private List<NewsBean> mList;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	/**
	 * Thumbnail URLs of the last batch added, or of the constructor list; stays null if the
	 * constructor got null and addItems has not yet run with a batch.
	 */
	private String[] imgUrls;
	private int videoid;
	/**
	 * True when the data id matches videoid; set in the constructor and again by setList.
	 */
	private Boolean isVideoList=false;
	public NewsListAdapter(List<NewsBean> list, Context cnt,int dataid,int videoid) {
		this.mList = list;
		this.mContext = cnt;
		this.videoid=videoid;
		if(list!=null){
			this.imgUrls=new String[list.size()];
			int i=0;
			for(NewsBean temp:list){
				this.imgUrls[i++]=temp.thumb;
			}
		}
		isVideoList=dataid==videoid?true:false;
		initDisplayOptions();
	}

	private void initDisplayOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_icon)
				.showImageForEmptyUri(R.drawable.img_loading_icon)
				.showImageOnFail(R.drawable.img_loading_icon)
				.cacheInMemory(true).cacheOnDisc(true).build();
		mImageLoader = ImageLoader.getInstance();
		// Resolves the cache directory only to log its path.
		File cacheDir = StorageUtils
				.getCacheDirectory(BaseApp.getInstance().mContext);
		DebugUtils.d("cacheDir path=" + cacheDir.getAbsolutePath());
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public NewsBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the bean's id as the row id rather than the position.
		return Integer.valueOf(mList.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_news_list, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_news_icon);
			holder.hot = (ImageView) convertView.findViewById(R.id.item_news_hot);
			holder.top=(TextView) convertView.findViewById(R.id.news_top);
			holder.title = (TextView) convertView.findViewById(R.id.item_news_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_news_inputtime);
			holder.imageview1=(ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NewsBean data = getItem(position);

		mImageLoader.displayImage(data.thumb, holder.icon, options,
				animateFirstListener);
		// A null or "0" isHot hides the marker and any other value shows it; both cases set
		// visibility so recycled rows don't keep the old state.
		if (data.isHot == null || data.isHot.equals("0")) {
			holder.hot.setVisibility(View.GONE);
		} else {
			holder.hot.setVisibility(View.VISIBLE);
		}
		holder.title.setText(data.title);
		holder.time.setText(StringUtils.getStrTime(data.inputtime));
		if(isVideoList){
			holder.top.setBackgroundColor(convertView.getResources().getColor(R.color.white));
			holder.imageview1.setVisibility(View.GONE);
		}else{
			holder.imageview1.setVisibility(View.VISIBLE);
			// Positions 0, 1, 2 and 3 get news_item_1, news_item_2, news_item_3 and news_item_1
			// again.
			switch(position%3){
				case 0:holder.top.setBackgroundColor(convertView.getResources().getColor(R.color.news_item_1));
					break;
				case 1:holder.top.setBackgroundColor(convertView.getResources().getColor(R.color.news_item_2));
					break;
				case 2:holder.top.setBackgroundColor(convertView.getResources().getColor(R.color.news_item_3));
					break;
			}
		}
		return convertView;
	}

	/**
	 * add items
	 *
	 * @param recordset
	 */
	@Override
	public void addItems(List<NewsBean> recordset) {
		if (recordset != null) {
			// The array is rebuilt from this batch alone, so after more pages load it no longer
			// holds earlier thumbs, while mList keeps every item.
			this.imgUrls=new String[recordset.size()];
			int i=0;
			for(NewsBean temp:recordset){
				mList.add(temp);
				this.imgUrls[i++]=temp.thumb;
			}
		}
	}

	/**
	 * reset items
	 *
	 * @param recordset
	 */
	@Override
	public void resetItems(List<NewsBean> recordset) {
		// Swaps in a new ArrayList instead of clearing, so the list given to the constructor or
		// setList keeps its items.
		this.mList = new ArrayList<NewsBean>();
		addItems(recordset);
	}
	@Override
	public String[] getImageUrls(){
		return imgUrls;
	}
	/**
	 * Replaces the list by reference and recomputes the video flag without touching imgUrls.
	 */
	public void setList(List<NewsBean> list,int dataid){
		mList=list;
		isVideoList=dataid==videoid?true:false;
	}
	static class Holder {
		ImageView icon;
		ImageView hot;
		TextView top;
		TextView title;
		TextView time;
		ImageView imageview1;
	}
	/**
	 * A static, synchronized list shared by every adapter instance records the URIs already faded
	 * in, so each URI fades in once per process and the list grows with each distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the loaded image in over 500 ms; recording the URI makes later loads
					// of it appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
