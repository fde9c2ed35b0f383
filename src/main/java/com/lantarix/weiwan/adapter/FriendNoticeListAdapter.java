/*
 * Lists chat notices: avatar, sender name or a fixed group-chat label, last message, an
 * unread-count badge, and a time. Today's date is formatted once as "MM-dd" when the adapter is
 * built. Each row compares its formatted time with that string to choose between a clock time and
 * a date. Added batches also refresh imgUrls with their icon URLs.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.FriendNoticeBean;
import com.lantarix.weiwan.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FriendNoticeListAdapter extends BaseListAdapter<FriendNoticeBean> {

    public List<FriendNoticeBean> mList;

    private Context mContext;

    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    /**
     * Set once in the constructor, so it keeps the date of the day the adapter was built.
     */
    private String date;

    private String[] imgUrls;

    public FriendNoticeListAdapter(List<FriendNoticeBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        date = sf.format(new Date());
        initDisplayOptions();
        if (list != null) {
            this.imgUrls = new String[list.size()];
            int i = 0;
            for (FriendNoticeBean temp : list) {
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

    public FriendNoticeBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // The row id is the notice id parsed as an int; a non-numeric id throws
        // NumberFormatException.
        return Integer.valueOf(mList.get(position).getId());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_friend_notice_list, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.item_friend_notice_list_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_friend_notice_list_name);
            holder.msg = (TextView) convertView
                    .findViewById(R.id.item_friend_notice_list_msg);
            holder.time = (TextView) convertView
                    .findViewById(R.id.item_friend_notice_list_time);
            holder.num = (TextView) convertView
                    .findViewById(R.id.item_friend_notice_list_number);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FriendNoticeBean data = getItem(position);
        mImageLoader.displayImage(data.getIcon(), holder.icon, options);
        // Only an exact empty name falls back to the group-chat label.
        if ("".equals(data.getUserName())) {
            holder.name.setText("群聊");
        } else {
            holder.name.setText(data.getUserName());
        }
        holder.msg.setText(data.getMessage());
        holder.num.setText(data.getMessageNum());
        holder.num.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The count is a string, and only exactly "0" hides the badge; any other value, even an
        // empty one, is shown in bold.
        if (!"0".equals(data.getMessageNum())) {
            holder.num.setVisibility(View.VISIBLE);
        } else {
            holder.num.setVisibility(View.GONE);
        }
        // messages from today show the time only, older ones the date
        String utime = StringUtils.getStrTime3(data.getUtime());
        // If getStrTime3 of utime equals the constructor's "MM-dd" string, the row shows
        // getStrTime2 of utime; otherwise it shows the getStrTime3 text.
        if (date.equals(utime)) {
            holder.time.setText(StringUtils.getStrTime2(data.getUtime()));
        } else {
            holder.time.setText(utime);
        }
        return convertView;
    }

    public void addItems(List<FriendNoticeBean> recordset) {
        if (recordset != null) {
            // The array holds only this batch's icons, so after a second addItems its indices
            // match that batch, not mList.
            this.imgUrls = new String[recordset.size()];
            int i = 0;
            for (FriendNoticeBean temp : recordset) {
                mList.add(temp);
                this.imgUrls[i++] = temp.getIcon();
            }
        }
    }

    /**
     * After the clear, the rebuilt imgUrls lines up index for index with mList.
     */
    public void resetItems(List<FriendNoticeBean> recordset) {
        mList.clear();
        addItems(recordset);
    }

    @Override
    public String[] getImageUrls() {
        return this.imgUrls;
    }

    static class Holder {

        ImageView icon;

        TextView name;

        TextView msg;

        TextView time;

        TextView num;
    }

}
