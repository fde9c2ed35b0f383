/*
 * Binds a list of event beans to timeline-style rows, each with a thumbnail, category icon, status
 * badge, title, start time, and praise, share and comment actions. Praise state comes from a local
 * SQLite helper: the constructor and addItems mark each bean whose id is already recorded there. A
 * praise tap is not applied directly. It is posted to the supplied Handler as message 2, carrying
 * the event id and the row position, and setIsPraise takes such a position to apply the praise. An
 * array of thumbnail URLs is kept parallel to the list and exposed through getImageUrls.
 */
package com.lantarix.weiwan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lantarix.weiwan.ui.EventCommentActivity;
import com.lantarix.weiwan.utils.SqlUtils;
import com.lantarix.weiwan.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;
import java.util.List;

/**
 * 活动列表适配器
 *
 */
public class EventListAdapter extends BaseListAdapter<EventBean> {
	private List<EventBean> mList;
	private Context mContext;
	/**
	 * Receives praise requests from row taps: what = 2, arg1 = numeric event id, arg2 = row
	 * position.
	 */
	private Handler mHandler;
	private RelativeLayout.LayoutParams params;// 图片布局
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	
	/**
	 * Reads and records which event ids were praised; it is created only when the constructor
	 * receives a non-null list.
	 */
	private SqlUtils sqlUtil;
	
	/**
	 * Entry i is the thumbnail URL of mList item i; the constructor fills it and addItems extends
	 * it.
	 */
	private String[] imgUrls;// 图片链接地址集
	
	/**
	 * 构造器
	 * 
	 * @param list
	 * @param context
	 * @param handler
	 */
	public EventListAdapter(List<EventBean> list, Context context, Handler handler) {
		mList = list;
		mContext = context;
		mHandler = handler;
		
		// Thumbnails fill the row width at a quarter of the screen height, e.g. a 1920 px screen
		// gives 480 px; one shared params object is applied to every row.
		int picHeight = (int) (BaseApp.getInstance().mScreenHeight * 0.25);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, picHeight);
		params.addRule(RelativeLayout.BELOW, R.id.reltLayout_event_title);
		
		initDisplayOptions();
		
		// Marks beans already praised in the local store and fills imgUrls in the same pass; index
		// advances in step with the for-each, so list.get(index) is temp itself.
		if(list != null){
			imgUrls = new String[list.size()];
			int index = 0;
			sqlUtil = new SqlUtils(mContext);
			for(EventBean temp : list){
				int isPraise = sqlUtil.getEventPraise(temp.getId());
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
		// Loading, empty-URI and failure states all show the same banner placeholder, and images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading_banner)
				.showImageForEmptyUri(R.drawable.img_loading_banner)
				.showImageOnFail(R.drawable.img_loading_banner)
				.cacheInMemory(true).cacheOnDisc(true).build();
		mImageLoader = ImageLoader.getInstance();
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
		// The bean's id is a string parsed to int here, so a non-numeric id throws
		// NumberFormatException.
		return Integer.valueOf(mList.get(position).id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Holder pattern: each inflated row looks up its views once and caches them in its tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_event_list, null);
			holder.ivTimeLine = (ImageView) convertView
					.findViewById(R.id.iv_event_timeline);
			holder.ivTimeLineSign = (ImageView) convertView
					.findViewById(R.id.iv_event_timeline_icon);
			holder.ivThumb = (ImageView) convertView
					.findViewById(R.id.iv_event_thumb);
			holder.ivSort = (ImageView) convertView
					.findViewById(R.id.iv_event_sort);
			holder.ivSign = (ImageView) convertView
					.findViewById(R.id.iv_event_sign);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_event_title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_event_startTime);
			holder.tvPraise = (TextView) convertView
					.findViewById(R.id.tv_event_praise);
			holder.tvShare = (TextView) convertView
					.findViewById(R.id.tv_event_share);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_event_comment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final EventBean data = getItem(position);
		// The first row gets the top variants of the timeline line and marker. Both branches set
		// images because a recycled row may have been the top row before.
		if (position == 0) {
			holder.ivTimeLine.setImageResource(R.drawable.event_list_timeline_top);
			holder.ivTimeLineSign.setImageResource(R.drawable.event_list_timeline_sign_top);
		} else {
			holder.ivTimeLine.setImageResource(R.drawable.event_list_timeline);
			holder.ivTimeLineSign.setImageResource(R.drawable.event_list_timeline_sign);
		}
		holder.ivThumb.setLayoutParams(params);
		mImageLoader.displayImage(data.thumb, holder.ivThumb,
				options);

		// Visibility is reset first because a recycled row may have been hidden by the default
		// branch. The string sortId is parsed, and 1–3 pick the gift, newcomer and activity icons;
		// any other value hides the icon.
		holder.ivSort.setVisibility(View.VISIBLE);
		switch (Integer.valueOf(data.getSortId())) {
		case 1:
			holder.ivSort.setImageResource(R.drawable.icon_event_gift);
			break;
		case 2:
			holder.ivSort.setImageResource(R.drawable.icon_event_greenhand);
			break;
		case 3:
			holder.ivSort.setImageResource(R.drawable.icon_event_activity);
			break;

		default:
			holder.ivSort.setVisibility(View.GONE);
			break;
		}

		// Same reset for the status badge: status 1 empty, 2 ended, 3 hot, 4 new, and other values
		// hide it.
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
		
		// setCompoundDrawables draws only drawables with bounds set, so bounds come from the
		// drawable's minimum size before it is placed left of the text.
		if (1 == data.getIsPraise()) {
			Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.side_event_praise_on); 
			leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight()); 
			holder.tvPraise.setCompoundDrawables(leftDrawable, null, null, null);
		} else {
			Drawable leftDrawable = mContext.getResources().getDrawable(R.drawable.side_event_praise_off); 
			leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight()); 
			holder.tvPraise.setCompoundDrawables(leftDrawable, null, null, null);
		}
		// Listeners are replaced on every bind so a recycled row acts on its current data and
		// position. Only an unpraised item posts a request; the count and icon change later, in
		// setIsPraise.
		holder.tvPraise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (data.getIsPraise() == 0) {
					//点赞
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = Integer.valueOf(data.getId());
					msg.arg2 = position;
					mHandler.sendMessage(msg);
				} else {
					BaseApp.showToast("您已经赞过了！");
				}
			}
		});
		// Configures WeChat and WeChat Moments on the app-wide share controller with the event's
		// sharing URL, sets the text (content plus URL) and the image, then opens the share panel;
		// mContext must be an Activity for the cast.
		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String appID = "YOUR_WECHAT_APP_ID";
				String contentUrl = data.getSharingUrl();
				BaseApp.getInstance().mController.getConfig().supportWXPlatform(mContext, appID , contentUrl).setWXTitle("分享");
				BaseApp.getInstance().mController.getConfig().supportWXCirclePlatform(mContext,appID,contentUrl).setCircleTitle("分享");
				BaseApp.getInstance().mController.setShareContent(data.getSharingContent()+data.getSharingUrl());
				BaseApp.getInstance().mController.setShareMedia(new  UMImage(mContext,data.getSharingImg()));
				BaseApp.getInstance().mController.openShare((Activity) mContext, false);
			}
		});
		// Opens the comment screen, passing the comment id rather than the event id, plus title,
		// thumb, status and sort.
		holder.tvComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EventCommentActivity.class);
				intent.putExtra("id", data.getCommentid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("thumb", data.getThumb());
				intent.putExtra("status", data.getIsStatus());
				intent.putExtra("sort", data.getSortId());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * View cache stored as the tag of each inflated row.
	 */
	static class Holder {
		ImageView ivTimeLine;
		ImageView ivTimeLineSign;
		ImageView ivThumb;
		ImageView ivSort;
		ImageView ivSign;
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
				int isPraise = sqlUtil.getEventPraise(temp.getId());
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
	 * Marks the item praised, increments its string count (e.g. "12" becomes "13"), records its id
	 * locally so rebuilt lists keep it marked, and redraws. The count must be a numeric string.
	 */
	public void setIsPraise(int position){
		mList.get(position).setIsPraise(1);
		mList.get(position).setPraise(String.valueOf(Integer.valueOf(mList.get(position).getPraise()) + 1));
		sqlUtil.setEventPraise(mList.get(position).getId());
		notifyDataSetChanged();
	}
}
