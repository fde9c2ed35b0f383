/*
 * Backs the member grid of a chat: the avatars of every member except the current user, then
 * action cells. The constructor records all member ids, removes the current user, and appends a
 * fake remove entry (hosts only) and a fake add entry. The delete flag controls whether real
 * members show a delete badge.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.FriendUserInfoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendChattingMemberGridAdapter extends BaseAdapter {

    public List<FriendUserInfoBean> mList;

    private Context mContext;

    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    /**
     * Filled before the current user is removed, so it holds every member's id, the user's own
     * included.
     */
    private String[] mIds;

    private Boolean isDel = false;

    /**
     * The constructor reads BaseApp's user id directly, so a logged-in user is required. It
     * changes the caller's list, because mList is that same object.
     */
    public FriendChattingMemberGridAdapter(List<FriendUserInfoBean> list,
                                           Context context, boolean isHost) {
        this.mContext = context;
        this.mList = list;
        initDisplayOptions();
        mIds = new String[mList.size()];
        FriendUserInfoBean self = null;
        for (int i = 0; i < mList.size(); i++) {
            FriendUserInfoBean temp = mList.get(i);
            mIds[i] = temp.getUserid();
            if (temp.getUserid().equals(BaseApp.getInstance().user.userid)) {
                self = temp;
            }
        }
        if (self != null) {
            mList.remove(self);
        }
        // "-2" is the remove-member button, "-1" the add-member button
        if (isHost) {
            // The remove entry goes before the add entry, so a host's grid ends [members...,
            // remove, add] and anyone else's ends [members..., add].
            mList.add(new FriendUserInfoBean("-2", null, ""));
        }
        mList.add(new FriendUserInfoBean("-1", null, ""));
    }

    private void initDisplayOptions() {
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaultuser)
                .showImageForEmptyUri(R.drawable.defaultuser)
                .showImageOnFail(R.drawable.defaultuser).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public FriendUserInfoBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // Parses the user id as an int, so the fake entries get ids -2 and -1; a non-numeric id
        // would throw NumberFormatException.
        return Integer.valueOf(mList.get(position).getUserid());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_icon_with_delete_btn, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_icon_with_delete_icon);
            holder.btn = (ImageView) convertView.findViewById(R.id.iv_item_icon_with_delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FriendUserInfoBean data = getItem(position);
        // Recycled cells may still show a badge from an earlier bind, so it is hidden first and
        // shown again only for real members while isDel is set.
        holder.btn.setVisibility(View.GONE);
        if ("-1".equals(data.getUserid())) {
            holder.icon.setImageResource(R.drawable.btn_friend_chatting_add);
        } else if ("-2".equals(data.getUserid())) {
            holder.icon.setImageResource(R.drawable.btn_friend_chatting_remove);
        } else {
            if (isDel) {
                holder.btn.setVisibility(View.VISIBLE);
            }
            mImageLoader.displayImage(data.getIcon(), holder.icon, options);
        }
        return convertView;
    }

    /**
     * Does not redraw the grid; the cells change only on the next getView, e.g. after
     * notifyDataSetChanged.
     */
    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }

    public Boolean getIsDel() {
        return isDel;
    }

    public String[] getmIds() {
        return mIds;
    }

    static class Holder {

        ImageView icon;

        ImageView btn;
    }
}
