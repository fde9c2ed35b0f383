/*
 * Backs a game ranking list where each row shows a rounded thumbnail, a rank badge, the title and
 * a download button. Tapping the button checks that the download URL ends in .apk, asks BaseApp to
 * download the game, and then posts a hit record with the game and device identifiers to a fixed
 * endpoint. A thumbnail fades in only the first time its URI loads, and that is tracked in a list
 * shared by every instance of this adapter. This adapter extends BaseAdapter directly and has no
 * add or reset methods, so its rows change only through the list passed in.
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

public class GameSortListAdapter extends BaseAdapter {
    /**
     * This is the endpoint that every download click that passes the checks posts its hit record
     * to.
     */
    private static final String TOUCH_PATH = "http://www.app.example/index.php?version=2.3&m=content&c=hits&a=android";
    private List<NewsRankBean> list = new ArrayList<NewsRankBean>();
    /**
     * A fresh object replaces this on each download click, so parameters from an earlier click
     * never carry over.
     */
    private RequestParams params = new RequestParams();
    /**
     * Each adapter has its own listener, but the URIs the listener remembers are held in a static
     * list.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private Context cnt;

    public GameSortListAdapter(List<NewsRankBean> list, Context cnt) {
        super();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on each call, so badge text and background never carry over from
        // another position.
        View view1 = LayoutInflater.from(cnt).inflate(R.layout.item_game_sort, null);
        ImageView img = ((ImageView) view1.findViewById(R.id.iv_gamerank_img));
        ImageView btdownload = ((ImageView) view1.findViewById(R.id.ib_gamerank_download));
        TextView icon = ((TextView) view1.findViewById(R.id.gamerank));
        TextView name = ((TextView) view1.findViewById(R.id.gamerankname));
        final NewsRankBean bean = list.get(position);
        mImageLoader.displayImage(bean.thumb, img, options, animateFirstListener);
        // The first three ranks use medal drawables. From position 3 on, the badge shows the rank
        // as text, so position 3 shows "4".
        switch (position) {
            case 0:
                icon.setBackgroundResource(R.drawable.gamerank_one);
                break;
            case 1:
                icon.setBackgroundResource(R.drawable.gamerank_two);
                break;
            case 2:
                icon.setBackgroundResource(R.drawable.gamerank_three);
                break;

            default:
                icon.setText((position + 1) + "");
                break;
        }

        name.setText(bean.getTitle());
        // Each row's listener holds its own bean, so a click always acts on the game in that row.
        btdownload.setOnClickListener(new MyOnClickListener(bean));
        return view1;
    }

    private class MyOnClickListener implements View.OnClickListener {
        private NewsRankBean bean;

        public MyOnClickListener(NewsRankBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (bean.downfiles != null) {

                String updateFileUrl = bean.downfiles;
                // The extension is the text after the last dot and must equal "apk" exactly, case
                // included: ".../game.apk" passes and ".../game.APK" does not. When there is no
                // dot, lastIndexOf gives -1 and the whole URL is compared.
                int endIndex = updateFileUrl.lastIndexOf('.');
                int length = updateFileUrl.length();
                if (updateFileUrl.substring(endIndex + 1, length).equals("apk")) {

                    // The id string is parsed as an int, so a non-numeric id throws before the hit
                    // record is posted.
                    BaseApp.getInstance().downloadgame(bean.getDownfiles(), bean.getTitle(), Integer.parseInt(bean.getId()),
                            bean.getThumb(), cnt);

                    params = new RequestParams();
                    params.put("id", bean.id);
                    params.put("catid", bean.catid);
                    // The hit record carries typeid 2 together with the game id, its category, and
                    // the IMEI and MAC held by BaseApp.
                    params.put("typeid", "2");
                    params.put("imei", BaseApp.imei);
                    params.put("mac", BaseApp.macAddr);
                    HttpUtils.post(TOUCH_PATH, params, null, 0);
                } else {
                    BaseApp.showToast("文件格式有误！");
                }
            } else {
                BaseApp.showToast("文件下载地址出错！");
            }

        }

    }

    private void initDisplayOptions() {
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.game_icon_loading)
                .showImageForEmptyUri(R.drawable.game_icon_loading)
                .showImageOnFail(R.drawable.game_icon_loading)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .displayer(new MyRoundedBitmapDisplayer(20))
                .build();// 建造
        mImageLoader = ImageLoader.getInstance();
        StorageUtils.getCacheDirectory(cnt);
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so every adapter shares it and loader callbacks
         * from any thread can use it. Entries are only ever added, so each URI fades in at most
         * once while the class stays loaded.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the fade. The first successful load of a URI runs a 500 ms
            // fade-in and then records that URI.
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
