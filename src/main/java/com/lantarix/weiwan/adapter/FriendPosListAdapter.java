/*
 * Shows the recommended-friends screen as one flat list. It starts with a fixed "search by
 * nickname" entry, then a recommended header and its friends, then a header and player list for
 * each game. Rows with user id "-1" are headers and the id "0" row is the search entry. getView
 * chooses the row shape from those ids.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.FriendPosListBean;
import com.lantarix.weiwan.model.bean.FriendUserInfoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐好友列表的Adapter
 *
 */
public class FriendPosListAdapter extends BaseAdapter{


	/**
	 * Holds the flattened rows in display order, filled once by getAllList.
	 */
	private List<FriendUserInfoBean> mList = new ArrayList<FriendUserInfoBean>();

	private Context mContext;

	private ImageLoader mImageLoader;

	private DisplayImageOptions options;
	
	private String[] imgUrls;

	/**
	 * A null bean leaves the list empty, without even the search entry.
	 */
	public FriendPosListAdapter(FriendPosListBean bean,Context context){
		mContext = context;
		initDisplayOptions();
		if (bean!=null) {
			getAllList(bean);
		}

	}

	private void initDisplayOptions() {
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultuser)
		.showImageForEmptyUri(R.drawable.defaultuser)
		.showImageOnFail(R.drawable.defaultuser)
		.cacheInMemory(true).cacheOnDisc(true)
		.build();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public FriendUserInfoBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Header rows give -1 and the search entry gives 0, so several rows can share an id.
		return Integer.valueOf(mList.get(position).getUserid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_search_list, null);
		holder.icon = (ImageView)convertView.findViewById(R.id.item_friend_search_list_icon);
		holder.name = (TextView)convertView.findViewById(R.id.item_friend_search_list_name);
		holder.title = (TextView)convertView.findViewById(R.id.item_friend_search_list_title);
		holder.layoutInfo = (RelativeLayout) convertView.findViewById(R.id.item_friend_search_list_layout_info);
		// The tag is set, but getView never reads convertView back and inflates a fresh row each
		// time.
		convertView.setTag(holder);

		FriendUserInfoBean bean = getItem(position);
		if ("-1".equals(bean.getUserid())) {
			holder.title.setVisibility(View.VISIBLE);
			holder.layoutInfo.setVisibility(View.GONE);
			holder.title.setText(bean.getUsername());
		}else {
			holder.title.setVisibility(View.GONE);
			holder.layoutInfo.setVisibility(View.VISIBLE);
			// The search entry uses a fixed local drawable instead of loading an image.
			if ("0".equals(bean.getUserid())) {
				holder.icon.setImageResource(R.drawable.icon_friend_search_user);
			}else {
				mImageLoader.displayImage(bean.getIcon(), holder.icon, options);
			}
			
			holder.name.setText(bean.getUsername());        
		}        

		return convertView;
	}

	static  class Holder{
		ImageView icon;
		TextView name;
		TextView title;
		RelativeLayout layoutInfo;
		TextView tvMsg;
		
	}
	
	/**
	 * Entries line up with list positions, including the header and search rows.
	 */
	public String[] getImageUrls() {
		imgUrls = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			imgUrls[i] = mList.get(i).getIcon();
		}
		return imgUrls;
	}
	
	/**
	 * Order is search entry, recommended header, recommended friends, then a header and players
	 * for each game. For example, one recommended friend and one game with two players gives 6
	 * rows: search, header, friend, game header, player, player.
	 */
	private void getAllList(FriendPosListBean bean){
		mList.add(new FriendUserInfoBean("0", "用好友昵称查找", ""));
		mList.add(new FriendUserInfoBean("-1", "推荐好友", ""));
		mList.addAll(bean.getPosFriend());
		for (FriendPosListBean.PosGame temp : bean.getPosGame()) {
			// The game title is wrapped in book-title brackets within the header text.
			mList.add(new FriendUserInfoBean("-1", "正在玩《"+temp.getTitle()+"》游戏的", ""));
			mList.addAll(temp.getUserlist());
		}
	}


}
