/*
 * Binds a user's event records to the same row layout as the event list, with these differences:
 * praise state is keyed by the active id, the category icon and comment button are hidden, and a
 * delete icon appears while EventsRecordActivity.isbj is set. Praise taps post message 2 (active
 * id, position) to the supplied Handler, and delete taps post message 202 carrying the bean.
 * setIsPraise and removeItems then update the adapter's data. imgUrls stays parallel to the list
 * through construction, addItems and removeItems.
 */
package com.lantarix.weiwan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.EventBean;
import com.lantarix.weiwan.ui.EventsRecordActivity;
import com.lantarix.weiwan.utils.SqlUtils;
import com.lantarix.weiwan.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

/**
 * 活动纪录列表适配器
 * 
 */
public class EventRecordListAdapter extends BaseListAdapter<EventBean> {
	private List<EventBean> mList;
	private Context mContext;
	/**
	 * Receives praise requests (what 2) and delete requests (what 202, obj = the bean).
	 */
	private Handler mHandler;
	private RelativeLayout.LayoutParams params;// 图片布局
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	
	private SqlUtils sqlUtil;
	
	/**
	 * Entry i is the thumbnail URL of mList item i.
	 */
	private String[] imgUrls;// 图片链接地址集
	
	/**
	 * 构造器
	 * 
	 * @param list
	 * @param context
	 * @param handler
	 */
	public EventRecordListAdapter(List<EventBean> list, Context context, Handler handler) {
		mList = list;
		mContext = context;
		mHandler = handler;
		
		// Quarter-screen thumbnail height, e.g. a 1600 px screen gives 400 px, shared by all rows.
		int picHeight = (int) (BaseApp.getInstance().mScreenHeight * 0.25);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, picHeight);
		params.addRule(RelativeLayout.BELOW, R.id.reltLayout_event_title);
		
		initDisplayOptions();
		
		// The praise lookup uses getActiveId, and setIsPraise records that same key, so marks
		// survive a rebuild of the list.
		if(list != null){
			imgUrls = new String[list.size()];
			int index = 0;
			sqlUtil = new SqlUtils(mContext);
			for(EventBean temp : list){
				int isPraise = sqlUtil.getEventPraise(temp.getActiveId());
				if(isPraise != 0){
					list.get(index).setIsPraise(1);
				}
				imgUrls[index++] = temp.getThumb();
			}
		}
	}

	/**
	 * 初始化图片显示设置
	 */
	private void initDisplayOptions() {
		mImageLoader = ImageLoader.getInstance();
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
	public EventBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Integer.valueOf(mList.get(position).id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are cached in the row's tag, including the delete icon.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event_list, null);
			holder.ivTimeLineSign = (ImageView) convertView.findViewById(R.id.iv_event_timeline_icon);
			holder.ivTimeLine = (ImageView) convertView.findViewById(R.id.iv_event_timeline);
			holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_event_thumb);
			holder.ivSort = (ImageView) convertView.findViewById(R.id.iv_event_sort);
			holder.ivSign = (ImageView) convertView.findViewById(R.id.iv_event_sign);
			holder.ivdel = (ImageView) convertView.findViewById(R.id.iv_event_del);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_event_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_event_startTime);
			holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_event_praise);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tv_event_share);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tv_event_comment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final  EventBean data = getItem(position);
		// The timeline line is set as a background here, not an image source. Both branches set it
		// because rows are recycled.
		if(position == 0){
			holder.ivTimeLine.setBackgroundResource(R.drawable.event_list_timeline_top);
			holder.ivTimeLineSign.setImageResource(R.drawable.event_list_timeline_sign_top);
		}else{
			holder.ivTimeLine.setBackgroundResource(R.drawable.event_list_timeline);
			holder.ivTimeLineSign.setImageResource(R.drawable.event_list_timeline_sign);
		}
		holder.ivThumb.setLayoutParams(params);
		mImageLoader.displayImage(data.thumb, holder.ivThumb,
				options);

		// The category icon is always hidden in records. The status badge is reset to visible
		// because the default branch may have hidden it on a recycled row: 1 empty, 2 ended, 3
		// hot, 4 new.
		holder.ivSort.setVisibility(View.GONE);
		holder.ivSign.setVisibility(View.VISIBLE);
		switch (data.getIsStatus()) {
		case 1:
			holder.ivSign.setImageResource(R.drawable.sign_event_empty);
			break;
		case 2:
			holder.ivSign.setImageResource(R.drawable.sign_event_end);
			break;
		case 3:
			holder.ivSign.setImageResource(R.drawable.sign_event_hot);
			break;
		case 4:
			holder.ivSign.setImageResource(R.drawable.sign_event_new);
			break;

		default:
			holder.ivSign.setVisibility(View.GONE);
			break;
		}

		holder.tvTitle.setText(data.title);
		holder.tvTime.setText(StringUtils.getStrTime(data.startTime));
		holder.tvPraise.setText("赞 " + data.praise);
		// Bounds must be set for setCompoundDrawables to draw the praise icon.
		if (1 == data.getIsPraise()) {
			Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.side_event_praise_on); 
			leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight()); 
			holder.tvPraise.setCompoundDrawables(leftDrawable, null, null, null);
		} else {
			Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.side_event_praise_off); 
			leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight()); 
			holder.tvPraise.setCompoundDrawables(leftDrawable, null, null, null);
		}
		// Only an unpraised item posts a request, carrying the active id; the count and icon
		// change in setIsPraise.
		holder.tvPraise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (data.getIsPraise() == 0) {
					//点赞
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = Integer.valueOf(data.getActiveId());
					msg.arg2 = position;
					mHandler.sendMessage(msg);
				} else {
					BaseApp.showToast("您已经赞过了！");
				}
			}
		});
		// Shares only the sharing content text through the app-wide controller, with no platform
		// setup or image; mContext must be an Activity.
		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApp.getInstance().mController.setShareContent(data.getSharingContent());
				BaseApp.getInstance().mController.openShare((Activity) mContext, false);
			}
		});
		holder.tvComment.setVisibility(View.GONE);
		// The static edit flag is read on every bind, so a change shows once the list is redrawn.
		if(EventsRecordActivity.isbj){
			holder.ivdel.setVisibility(View.VISIBLE);
			holder.ivdel.setImageResource(R.drawable.itemdel);
		}else{
			holder.ivdel.setVisibility(View.GONE);
		}
		// Posts the bean itself so removeItems can take that same object back.
		holder.ivdel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 202;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		});

		return convertView;
	}

	static class Holder {
		ImageView ivTimeLine;
		ImageView ivTimeLineSign;
		ImageView ivThumb;
		ImageView ivSort;
		ImageView ivSign;
		ImageView ivdel;
		TextView tvTitle;
		TextView tvTime;
		TextView tvPraise;
		TextView tvShare;
		TextView tvComment;
	}

	@Override
	public void addItems(List<EventBean> recordset) {
		if(recordset != null){
			int index = mList.size();
			// imgUrls grows with the list, so it stays parallel to the whole list after appending.
			imgUrls = Arrays.copyOf(imgUrls, mList.size() + recordset.size());
			for(EventBean temp: recordset){
				int isPraise = sqlUtil.getEventPraise(temp.getActiveId());
				if(isPraise != 0){
					temp.setIsPraise(1);
				}
				mList.add(temp);
				imgUrls[index++] = temp.getThumb();
			}
		}
	}

	@Override
	public void resetItems(List<EventBean> recordset) {
		mList.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		return imgUrls;
	}
	
	/**
	 * List.remove(Object) drops the first element equal to temp, then imgUrls is rebuilt from
	 * scratch; e.g. 5 items minus one gives 4 URLs. It does not call notifyDataSetChanged itself.
	 */
	public void removeItems(EventBean temp){
		mList.remove(temp);
		imgUrls = new String[mList.size()];
		int index = 0;
		for(EventBean items: mList){
			imgUrls[index++] = items.getThumb();
		}
	}
	
	/**
	 * Same as the event list, but the praise is recorded under the active id, matching the lookups
	 * in the constructor and addItems.
	 */
	public void setIsPraise(int position){
		mList.get(position).setIsPraise(1);
		mList.get(position).setPraise(String.valueOf(Integer.valueOf(mList.get(position).getPraise()) + 1));
		sqlUtil.setEventPraise(mList.get(position).getActiveId());
		notifyDataSetChanged();
	}
}
