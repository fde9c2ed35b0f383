/*
 * Backs a list of player pictures where each row shows a thumbnail at a fixed height with the
 * uploader's name, and rows are tilted left or right by position. Tapping a row opens PicActivity
 * with the whole thumbnail URL array and the tapped index, so imgUrls has to stay aligned with
 * mList. For that reason addItems rebuilds the array from the full list after every append, and
 * resetItems empties the list first. Each getView call inflates a new row, so the tilt, padding
 * and click listener of a row belong to one position only.
 */
package com.lantarix.weiwan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.GamePictureBean;
import com.lantarix.weiwan.ui.PicActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("NewApi")
public class GamePicturesAdapter extends BaseListAdapter<GamePictureBean> {

    /**
     * Holds the caller's list itself, not a copy, and addItems and resetItems change it in place.
     */
    public List<GamePictureBean> mList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private LinearLayout.LayoutParams params;
    private String[] imgUrls;

    public GamePicturesAdapter(List<GamePictureBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
        // The thumbnail height is 13% of the screen height, truncated: on a 1280-pixel screen 1280
        // * 0.13 = 166.4 gives 166.
        int screenheight = (int) (BaseApp.getInstance().mScreenHeight * 0.13);
        // The width fills the parent at that height, and the same params object is set on the
        // image of every row.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenheight);
        if (list != null) {
            int i = 0;
            imgUrls = new String[list.size()];
            for (GamePictureBean temp : list) {
                imgUrls[i++] = temp.thumb;
            }
        }
        initDisplayOptions();
    }

    private void initDisplayOptions() {
        this.mImageLoader = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.game_icon_loading)
                .showImageForEmptyUri(R.drawable.game_icon_loading)
                .showImageOnFail(R.drawable.game_icon_loading)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .build();// 建造
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = new Holder();
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before being
        // compared.
        int sysVersion = Integer.parseInt(Build.VERSION.SDK);
        // The view passed in is not reused, so every call inflates a fresh row and no tilt carries
        // over from another position.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_pic, null);
        // Below API 14 a zero-length RotateAnimation that keeps its end state tilts the view; from
        // 14 on, View.setRotation does.
        if (sysVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Even positions tilt 8 degrees counter-clockwise and odd ones 8 degrees clockwise, so
            // neighbouring rows lean opposite ways.
            if (position % 2 == 0) {
                showAnimation(convertView, -8f);
            } else {
                showAnimation(convertView, 8f);
            }
        } else {
            if (position % 2 == 0) {
                // Even rows get 5 px of top padding and 10 px of bottom padding, and odd rows get
                // 15 px of top padding, which shifts neighbours vertically against each other.
                convertView.setPadding(0, 5, 0, 10);
                convertView.setRotation(-8);
            } else {
                convertView.setPadding(0, 15, 0, 0);
                convertView.setRotation(8);
            }
        }

        holder.icon = (ImageView) convertView.findViewById(R.id.item_game_picIcon);
        holder.icon.setLayoutParams(params);
        holder.text = (TextView) convertView.findViewById(R.id.item_game_pic_text);
        convertView.setTag(holder);

        GamePictureBean data = getItem(position);
        holder.text.setText(data.username);
        mImageLoader.displayImage(data.thumb, holder.icon, options);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PicActivity.class);
                Bundle bundle = new Bundle();
                // The receiving screen gets every current thumbnail URL plus the tapped position.
                // Position is final so the anonymous listener can capture it.
                bundle.putSerializable("images", imgUrls);
                bundle.putInt("index", position);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * View 的动画
     */
    public void showAnimation(View mView, float degrees) {
        // The pivot is the centre of the view at its current size. A view that has not been laid
        // out yet reports 0 for width and height, which puts the pivot at its top-left corner.
        float centerX = mView.getWidth() / 2.0f;
        float centerY = mView.getHeight() / 2.0f;
        RotateAnimation rotateAnimation = new RotateAnimation(0, degrees, centerX,
                centerY);
        // Zero duration with fill-after applies the rotation at once and keeps it after the
        // animation ends.
        rotateAnimation.setDuration(0);
        rotateAnimation.setFillAfter(true);
        mView.startAnimation(rotateAnimation);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GamePictureBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public void addItems(List<GamePictureBean> recordset) {
        if (recordset != null) {
            for (GamePictureBean temp : recordset) {
                this.mList.add(temp);
            }
            // The array is rebuilt from the whole list rather than grown, so it stays aligned
            // index for index even after resetItems has cleared the list.
            imgUrls = new String[this.mList.size()];
            int i = 0;
            for (GamePictureBean temp : this.mList) {
                imgUrls[i++] = temp.thumb;
            }
        }
    }

    @Override
    public void resetItems(List<GamePictureBean> recordset) {
        this.mList.clear();
        addItems(recordset);
    }

    static class Holder {
        ImageView icon;
        TextView text;
    }

    @Override
    public String[] getImageUrls() {
        return imgUrls;
    }

}
