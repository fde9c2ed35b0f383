/*
 * Backs a game list where each row shows a rounded thumbnail, the title, a star rating and a
 * comment count for one GameBean. Alongside the rows it keeps imgUrls, an array of thumbnail URLs
 * in the same order as mList, so getImageUrls lines up with row positions. The constructor fills
 * that array, and addItems and resetItems keep it in step. Every image load goes through the
 * shared ImageLoader with one options object built per adapter.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.GameBean;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class GameHotAdapter extends BaseListAdapter<GameBean> {
    /**
     * This is the caller's list itself, not a copy, and addItems and resetItems change it in
     * place.
     */
    private List<GameBean> mList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    /**
     * Thumbnail URLs where index i matches mList index i; the field stays null when the adapter is
     * built with a null list.
     */
    private String[] imgUrls;

    public GameHotAdapter(List<GameBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
        initDisplayOptions();
        if (list != null) {
            int i = 0;
            imgUrls = new String[list.size()];
            for (GameBean temp : list) {
                imgUrls[i++] = temp.getThumb();
            }
        }
    }

    private void initDisplayOptions() {
        this.mImageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failed images all show the same placeholder, and the rounded
        // displayer is given a corner radius of 20.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.game_icon_loading)
                .showImageForEmptyUri(R.drawable.game_icon_loading)
                .showImageOnFail(R.drawable.game_icon_loading)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .displayer(new MyRoundedBitmapDisplayer(20))
                .build();// 建造
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GameBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as an int, so a non-numeric id makes this throw
        // NumberFormatException.
        return Integer.valueOf(mList.get(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A recycled row already carries its Holder as its tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_list, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.item_jxyx_gameIcon);
            holder.gameName = (TextView) convertView.findViewById(R.id.item_jxyx_gameName);
            holder.gameStars = (RatingBar) convertView.findViewById(R.id.item_jxyx_gameStars);
            holder.commentTotal = (TextView) convertView.findViewById(R.id.item_jxyx_commentTotal);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        GameBean data = getItem(position);
        mImageLoader.displayImage(data.thumb, holder.icon, options);
        holder.gameName.setText(data.title);
        // stars counts half-stars: a value of 7 becomes 0.5 * 7 = 3.5 stars.
        holder.gameStars.setRating((float) (0.5 * Integer.valueOf(data.stars)));
        holder.commentTotal.setText(data.commentTotal + "条评论");
        return convertView;
    }

    @Override
    public void addItems(List<GameBean> recordset) {
        if (recordset != null) {
            // Writing starts after the entries already present. After resetItems has cleared the
            // list this is 0, so copyOf trims the array to exactly the new records, for example 3
            // entries for 3 records.
            int i = mList.size();
            // The array grows by the new records, so after an append it still covers the whole
            // list, index for index.
            imgUrls = Arrays.copyOf(imgUrls, i + recordset.size());
            for (GameBean temp : recordset) {
                mList.add(temp);
                imgUrls[i++] = temp.getThumb();
            }
        }
    }

    @Override
    public void resetItems(List<GameBean> recordset) {
        mList.clear();
        addItems(recordset);
    }

    static class Holder {
        ImageView icon;
        TextView gameName;
        RatingBar gameStars;
        TextView commentTotal;
    }

    @Override
    public String[] getImageUrls() {
        return imgUrls;
    }
}
