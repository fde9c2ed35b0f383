/*
 * Lists must-play games, each with a rounded thumbnail, a title and a download button. The
 * download button checks that the file URL ends in "apk", starts the download through BaseApp, and
 * posts a hit report with device identifiers. Rows are recycled through a tagged Holder. A shared
 * listener fades each image in only the first time its URI loads.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.NewsRankBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 必玩游戏列表的Adapter
 *
 */
public class GameBiWanListAdapter extends BaseAdapter{

	/**
	 * The constructor replaces this with the caller's list, so addItems appends to the caller's
	 * own list object.
	 */
	private List<NewsRankBean> list = new ArrayList<NewsRankBean>();
	private Context cnt;
	/**
	 * Rebuilt on every valid download click; the initial instance is never posted.
	 */
	private RequestParams params=new RequestParams();
	private static final String TOUCH_PATH = "http://www.gamehub.example/index.php?version=2.3&m=content&c=hits&a=android";
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


	/**
	 * list must be non-null because getCount calls size() without a check.
	 */
	public GameBiWanListAdapter(List<NewsRankBean> list, Context cnt) {
		this.list = list;
		this.cnt = cnt;
		initDisplayOptions();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsRankBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when items are added ahead of it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are created only when there is none to recycle; otherwise the Holder comes from the
		// tag set below.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(cnt).inflate(
					R.layout.item_game_biwan, null);
			holder.ivdownload = (ImageView) convertView
					.findViewById(R.id.ib_gamerank_download);
			holder.ivimg = (ImageView) convertView
					.findViewById(R.id.iv_gamerank_img);
			holder.tvtitle = (TextView) convertView
					.findViewById(R.id.gamerankname);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		NewsRankBean bean = list.get(position);
		// Passing animateFirstListener gives the fade-in only on the first load of each URI.
		mImageLoader.displayImage(bean.thumb, holder.ivimg, options, animateFirstListener);
		holder.tvtitle.setText(list.get(position).getTitle());
		// A new listener is attached on every bind, so a recycled row always downloads the game
		// now shown in it.
		holder.ivdownload.setOnClickListener(new MyOnClickListener(bean));
		return convertView;
	}
	/**
	 * Does not call notifyDataSetChanged; the caller must refresh for new rows to appear.
	 */
	public void addItems(List<NewsRankBean> recordset) {
		if (recordset != null) {
			for (NewsRankBean temp : recordset) {
				list.add(temp);
			}
		}
	}

	static class Holder {
		ImageView ivimg, ivdownload;
		TextView tvtitle;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private NewsRankBean bean;
		public MyOnClickListener(NewsRankBean bean) {
			this.bean = bean;
		}
		@Override
		public void onClick(View arg0) {
			if (bean.downfiles!=null) {
				String updateFileUrl=bean.downfiles;
				// The extension is the text after the last '.'. For example, ".../game.apk" gives
				// "apk". With no dot, lastIndex is -1 and the whole URL is compared.
				int lastIndex = updateFileUrl.lastIndexOf('.');
				int fileNameLength = updateFileUrl.length();
				String fileTail = updateFileUrl.substring(lastIndex+1,fileNameLength);
				if (fileTail.equals("apk")) {
					// The id is parsed with Integer.parseInt, so a non-numeric id throws before
					// the report is posted.
					BaseApp.getInstance().downloadgame(bean.getDownfiles(),bean.getTitle() , Integer.parseInt(bean.getId()),bean.getThumb(),cnt);
					
					// The hit report is sent only after a download starts, with typeid "2" and no
					// handler for the response.
					params=new RequestParams();
					params.put("id", bean.id);
					params.put("catid", bean.catid);
					params.put("typeid", "2");
					params.put("imei", BaseApp.imei);
					params.put("mac", BaseApp.macAddr);
					HttpUtils.post(TOUCH_PATH, params, null,0);
				}else {
					BaseApp.showToast("文件格式有误！");
				}
			}else {
				BaseApp.showToast("文件下载地址出错！");
			}
		}

	}
	/**
	 * Images show the loading drawable while loading, for an empty URI and on failure, and are
	 * cached in memory and on disc. They are drawn through MyRoundedBitmapDisplayer with 20.
	 */
	private void initDisplayOptions(){
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.game_icon_loading)
		.showImageForEmptyUri(R.drawable.game_icon_loading)
		.showImageOnFail(R.drawable.game_icon_loading)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new MyRoundedBitmapDisplayer(20))
		.build();

		mImageLoader = ImageLoader.getInstance();
		StorageUtils.getCacheDirectory(cnt);
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance. A URI fades in (500 ms) only on its
		 * first completed load in the process, and later loads show it at once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
