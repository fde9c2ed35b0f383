/*
 * Shows friends as rows with avatar and name. Alongside the rows it keeps imgUrls, an array of
 * icon URLs in list order, which is rebuilt whenever items are added.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.FriendBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendListAdapter extends BaseListAdapter<FriendBean> {

    private List<FriendBean> mList;

    private Context mContext;

    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    /**
     * Stays null when the constructor gets a null list; otherwise index i holds the icon of mList
     * item i.
     */
    private String[] imgUrls;

    public FriendListAdapter(List<FriendBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
        initDisplayOptions();
        if (list != null) {
            this.imgUrls = new String[list.size()];
            int i = 0;
            for (FriendBean temp : list) {
                this.imgUrls[i++] = temp.getIcon();
            }
        }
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

    public FriendBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // The row id is the friend's user id parsed as an int; a non-numeric id throws
        // NumberFormatException.
        return Integer.valueOf(mList.get(position).getUserid());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_friend_list_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_friend_list_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FriendBean data = getItem(position);
        mImageLoader.displayImage(data.getIcon(), holder.icon, options);
        holder.name.setText(data.getUsername());
        return convertView;
    }

    /**
     * imgUrls is rebuilt to cover all of mList, in list order. There is no notifyDataSetChanged
     * here.
     */
    public void addItems(List<FriendBean> recordset) {
        if (recordset != null) {
            // Sized for old and new items together; e.g. 2 existing plus 3 new gives 5 slots, with
            // old icons at 0–1 and new ones at 2–4.
            this.imgUrls = new String[mList.size() + recordset.size()];
            int i = 0;
            for (FriendBean temp : mList) {
                this.imgUrls[i++] = temp.getIcon();
            }
            for (FriendBean temp : recordset) {
                mList.add(temp);
                this.imgUrls[i++] = temp.getIcon();
            }
        }
    }

    /**
     * Clearing first empties mList, so addItems then rebuilds imgUrls from the new items alone.
     */
    public void resetItems(List<FriendBean> recordset) {
        mList.clear();
        addItems(recordset);
    }

    /**
     * Returns the field itself, not a copy.
     */
    public String[] getImageUrls() {
        return this.imgUrls;
    }

    static class Holder {

        ImageView icon;

        TextView name;
    }
}
