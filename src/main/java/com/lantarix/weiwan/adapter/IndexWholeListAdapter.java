/*
 * Adapts a list of IndexWholeListBean items into rows of one layout that holds a news block and an
 * event block, showing one of them per row. getView picks the block from the item's ad flag, from
 * the adapter's type id and, for type 0, from the item's sort id. It adds a date header only where
 * an item's date differs from the previous item's. Images load through the shared ImageLoader with
 * one of two option sets built at construction. addItems and resetItems change the list in place,
 * and neither calls notifyDataSetChanged, so a caller does that after changing items.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.IndexWholeListBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IndexWholeListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so addItems and resetItems change the list object the caller passed in.
	 */
	private List<IndexWholeListBean> mList;
	/**
	 * Selects the row style in getView: 0 decides per item by sort id, 1 and 2 give news rows, 3
	 * gives event rows, and any other value hides both blocks.
	 */
	private int mTypeId;
	private ImageLoader mImageLoader;
	private DisplayImageOptions optionsThumb;
	private DisplayImageOptions optionsIcon;
	/**
	 * Today's date as yyyy-MM-dd, fixed when the adapter is built; a header whose date string
	 * equals it shows a fixed label instead of the date, so an adapter kept past midnight still
	 * compares against the earlier day.
	 */
	private String todayTime;

	public IndexWholeListAdapter(List<IndexWholeListBean> list, Context cnt, int typeId) {
		this.mList = list;
		this.mContext = cnt;
		this.mTypeId = typeId;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        todayTime = formatter.format(curDate);
		initDisplayOptions();
	}

	/**
	 * Event thumbnails use the banner placeholder and news icons use the icon placeholder; each
	 * set shows the same drawable while loading, for an empty URI and on failure, and caches in
	 * memory and on disc.
	 */
	private void initDisplayOptions() {
		optionsThumb = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_banner)
				.showImageForEmptyUri(R.drawable.img_loading_banner)
				.showImageOnFail(R.drawable.img_loading_banner).cacheInMemory(true)
				.cacheOnDisc(true).build();
		optionsIcon = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_icon)
				.showImageForEmptyUri(R.drawable.img_loading_icon)
				.showImageOnFail(R.drawable.img_loading_icon).cacheInMemory(true)
				.cacheOnDisc(true).build();
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getItemId assume a non-null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public IndexWholeListBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the bean's own id as a long, not the position.
		return Long.valueOf(mList.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A recycled row brings its Holder in the tag; a new row is inflated without a parent and
		// its child views are looked up once.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_index_whole_list, null);
			holder.ivNewsIcon = (ImageView) convertView
					.findViewById(R.id.item_iv_index_whole_style_news_icon);
			holder.ivEventThumb = (ImageView) convertView
					.findViewById(R.id.item_iv_index_whole_style_event_thumb);
			holder.tvDate = (TextView) convertView.findViewById(R.id.item_tv_index_whole_data);
			holder.tvNewsTitle = (TextView) convertView
					.findViewById(R.id.item_tv_index_whole_style_news_title);
			holder.tvEventTitle = (TextView) convertView
					.findViewById(R.id.item_tv_index_whole_style_event_title);
			holder.layoutNews = (LinearLayout) convertView
					.findViewById(R.id.item_linlayout_index_whole_style_news);
			holder.layoutEvent = (LinearLayout) convertView
					.findViewById(R.id.item_linlayout_index_whole_style_event);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		IndexWholeListBean data = getItem(position);
		// date header, shown only when the date differs from the previous item
		String dateTime;
		boolean isNeedDate = false;
		// The header date comes from inputtime when present, otherwise from startTime, and the
		// previous item is read through the same field; three items whose dates format as A, A, B
		// show headers at positions 0 and 2 only.
		if (data.getInputtime() != null) {
			dateTime = StringUtils.getStrTime(data.getInputtime());
			if (position == 0) {
				isNeedDate = true;
			} else {
				String datePosPre = StringUtils.getStrTime(getItem(position - 1).getInputtime());
				isNeedDate = !dateTime.equals(datePosPre) ? true : false;
			}
		} else {
			dateTime = StringUtils.getStrTime(data.getStartTime());
			if(position == 0){
				isNeedDate = true;
			}else{
				String datePosPre = StringUtils.getStrTime(getItem(position-1).getStartTime());
				isNeedDate = !dateTime.equals(datePosPre) ? true :false;
			}
		}
		// Both outcomes set visibility so a recycled row never keeps the header state of the item
		// it last showed.
		if (!isNeedDate) {
			holder.tvDate.setVisibility(View.GONE);
		} else {
			// The label appears only when getStrTime yields the same yyyy-MM-dd form as todayTime.
			if(dateTime.equals(todayTime)){
				holder.tvDate.setText("今日热闻");
				holder.tvDate.setVisibility(View.VISIBLE);
			}else{
				holder.tvDate.setText(dateTime);
				holder.tvDate.setVisibility(View.VISIBLE);
			}
		}

		// An ad item (isAd 1) shows only the event thumbnail, whatever mTypeId or sort id say.
		int isAd = data.getIsAd();
		// ad view
		if (1 == isAd) {
			holder.layoutNews.setVisibility(View.GONE);
			holder.layoutEvent.setVisibility(View.VISIBLE);
			holder.tvEventTitle.setVisibility(View.GONE);
			mImageLoader.displayImage(data.getThumb(), holder.ivEventThumb, optionsThumb);
		} else {
			// Every branch sets both blocks' visibility, because the row may be recycled from
			// either style.
			switch (mTypeId) {
			case 0:
				switch (data.getSortId()) {
				// sortId 0 is shown as a news row too, so a recycled row never keeps the layout
				// and content it last showed.
				case 0:
				case 1:
				case 2:
				case 4:
				case 5:
					holder.layoutEvent.setVisibility(View.GONE);
					holder.layoutNews.setVisibility(View.VISIBLE);
					holder.tvNewsTitle.setText(data.getTitle());
					mImageLoader.displayImage(data.getThumb(), holder.ivNewsIcon, optionsIcon);
					break;
				case 3:
					holder.layoutNews.setVisibility(View.GONE);
					holder.layoutEvent.setVisibility(View.VISIBLE);
					holder.tvEventTitle.setVisibility(View.GONE);
					mImageLoader.displayImage(data.getThumb(), holder.ivEventThumb, optionsThumb);
					break;
				// Unknown sort ids are logged and both blocks hidden, leaving at most the date
				// header visible.
				default:
					DebugUtils.e("#### SortId == "+data.getSortId());
					holder.layoutNews.setVisibility(View.GONE);
					holder.layoutEvent.setVisibility(View.GONE);
					break;
				}
				break;
			case 1:
			case 2:
				holder.layoutEvent.setVisibility(View.GONE);
				holder.layoutNews.setVisibility(View.VISIBLE);
				holder.tvNewsTitle.setText(data.getTitle());
				mImageLoader.displayImage(data.getThumb(), holder.ivNewsIcon, optionsIcon);
				break;
			case 3:
				holder.layoutNews.setVisibility(View.GONE);
				holder.layoutEvent.setVisibility(View.VISIBLE);
				holder.tvEventTitle.setVisibility(View.GONE);
				mImageLoader.displayImage(data.getThumb(), holder.ivEventThumb, optionsThumb);
				break;
			default:
				DebugUtils.e("#### mTypeId == "+mTypeId);
				holder.layoutNews.setVisibility(View.GONE);
				holder.layoutEvent.setVisibility(View.GONE);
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
	public void addItems(List<IndexWholeListBean> recordset) {
		// A null batch is ignored; new items are appended after the existing ones.
		if (recordset != null) {
			mList.addAll(recordset);
		}
	}

	/**
	 * reset items
	 *
	 * @param recordset
	 */
	public void resetItems(List<IndexWholeListBean> recordset) {
		// Clears the list object that was passed in, then appends the new batch through addItems.
		this.mList.clear();
		addItems(recordset);
	}

	/**
	 * Keeps the row's child views in the row tag so recycled rows skip findViewById.
	 */
	static class Holder {
		ImageView ivNewsIcon;
		ImageView ivEventThumb;
		TextView tvDate;
		TextView tvNewsTitle;
		TextView tvEventTitle;
		LinearLayout layoutNews;
		LinearLayout layoutEvent;
	}
}
