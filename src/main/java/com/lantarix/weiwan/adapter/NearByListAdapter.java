/*
 * Builds rows of nearby users, each showing the user's avatar, name and distance plus one nested
 * view per collected game. getView inflates a new row on every call and wires clicks by view id.
 * Delete goes to the supplied Handler as message 2, and the add button and avatar open user
 * screens. A game entry posts a statistics request and then opens the game detail screen. The item
 * list is shared with the caller and removeItems removes from it directly, while imgUrls is built
 * once from the initial list.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.NearByBean;
import com.lantarix.weiwan.ui.FriendSayHiActivity;
import com.lantarix.weiwan.ui.FriendUserInfoActivity;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.utils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NearByListAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the caller's list, so removals through removeItems affect
     * that list object.
     */
    private List<NearByBean> list = new ArrayList<NearByBean>();
    private Context cnt;
    /**
     * Receives delete clicks as messages with what 2 and obj set to the bean; the handler's owner
     * decides what happens next.
     */
    private Handler handler;

    /**
     * Shared by every game click listener, each of which replaces it with a fresh RequestParams
     * before filling it.
     */
    private RequestParams params = new RequestParams();
    private static final String TOUCH_PATH = "http://www.gameportal.example/index.php?version=2.3&m=content&c=hits&a=android";
    /**
     * Flattened URLs, each user's icon followed by that user's game thumbs: two users with one
     * game each give icon0, thumb0, icon1, thumb1. Filled only in the constructor.
     */
    public List<String> imgUrls = new ArrayList<String>();
    private DisplayImageOptions options;
    private DisplayImageOptions optionsGame;

    private ImageLoader mImageLoader;

    public NearByListAdapter(List<NearByBean> list, Context cnt, Handler handler) {
        this.list = list;
        this.cnt = cnt;
        this.handler = handler;

        // Each bean needs a non-null collectList, since its size is read here and again in
        // getView.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            imgUrls.add(list.get(i).icon);
            List<NearByBean.GameInnerBean> collectList = list.get(i).collectList;
            for(int j=0;j<collectList.size();j++){
                imgUrls.add(collectList.get(j).thumb);
            }
        }
        initDisplayOptions();
    }

    private void initDisplayOptions() {
        mImageLoader = ImageLoader.getInstance();
        // Avatars fall back to the default-user drawable and game icons to the game-loading
        // drawable while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaultuser)
                .showImageForEmptyUri(R.drawable.defaultuser)
                .showImageOnFail(R.drawable.defaultuser)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        optionsGame = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.game_icon_loading)
                .showImageForEmptyUri(R.drawable.game_icon_loading)
                .showImageOnFail(R.drawable.game_icon_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the username rather than the bean; code that needs the bean reads it from the
        // list it passed in.
        return list.get(position).username;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row inflated every time; because game views are
        // appended with addView, a fresh ly_container holds only this bean's games.
        Holder holder = new Holder();
        LinearLayout ly = (LinearLayout) LayoutInflater.from(cnt).inflate(R.layout.item_nearby, null);
        holder.ly_container = (LinearLayout) ly.findViewById(R.id.ly_container);
        holder.iv_icon = (ImageView) ly.findViewById(R.id.iv_icon);
        holder.tv_username = (TextView) ly.findViewById(R.id.tv_username);
        holder.tv_distance = (TextView) ly.findViewById(R.id.tv_distance);
        holder.ib_delete = (ImageButton) ly.findViewById(R.id.ib_delete);
        holder.ib_add = (ImageButton) ly.findViewById(R.id.ib_add);
        // data
        NearByBean bean = list.get(position);
        // Only a greet flag of exactly "1" swaps the add button's background, the same test
        // onClick uses to pick the screen.
        if (bean.isGreet != null && bean.isGreet.equals("1")) {
            holder.ib_add.setBackgroundResource(R.drawable.friend_msg);
        }

        // One listener per view, all holding the same bean; onClick tells them apart by view id.
        holder.ib_delete.setOnClickListener(new MyOnClickListener(bean));
        holder.ib_add.setOnClickListener(new MyOnClickListener(bean));
        holder.iv_icon.setOnClickListener(new MyOnClickListener(bean));

        // A null username leaves the text as inflated.
        if (bean.username != null)
            holder.tv_username.setText(bean.username);
        holder.tv_distance.setText(bean.distance);
        mImageLoader.displayImage(bean.icon, holder.iv_icon,options);

        // game inner
        final List<NearByBean.GameInnerBean> collectList = bean.collectList;
        // One item_game_basemessage view per game; data is final so each click listener keeps the
        // entry from its own iteration.
        for (int i = 0; i < collectList.size(); i++) {
            final NearByBean.GameInnerBean data = collectList.get(i);

            HolderGame holderGame = new HolderGame();
            View view = LayoutInflater.from(cnt).inflate(R.layout.item_game_basemessage, null);
            holderGame.iv_gameicon = (ImageView) view.findViewById(R.id.iv_gameicon);
            holderGame.tv_gamename = (TextView) view.findViewById(R.id.tv_gamename);
            holderGame.tv_gamestar = (TextView) view.findViewById(R.id.tv_gamestar);
            holderGame.tv_gametype = (TextView) view.findViewById(R.id.tv_gametype);
            holderGame.tv_gamecontent = (TextView) view.findViewById(R.id.tv_gamecontent);

            holderGame.tv_gamename.setText(data.title);
            holderGame.tv_gamestar.setText("星级:" + data.stars);
            holderGame.tv_gametype.setText("类型:" + data.typename);
            holderGame.tv_gamename.setText(data.title);
            mImageLoader.displayImage(data.thumb, holderGame.iv_gameicon, optionsGame);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // statistics
                    params = new RequestParams();
                    params.put("id", data.id);
                    params.put("catid", data.catid);
                    params.put("typeid", "1");
                    params.put("imei", BaseApp.imei);
                    params.put("mac", BaseApp.macAddr);
                    HttpUtils.post(TOUCH_PATH, params, null, 0);
                    // jump
                    Intent intent = new Intent(cnt, GameDetailActivity.class);
                    intent.putExtra("id", data.id);
                    cnt.startActivity(intent);
                }
            });
            holder.ly_container.addView(view);
        }
        return ly;
    }

    private class MyOnClickListener implements View.OnClickListener {
        private NearByBean data;

        public MyOnClickListener(NearByBean data) {
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            // Dispatching on view id works because each listener instance is attached to only one
            // of ib_delete, ib_add or iv_icon.
            switch (view.getId()) {
                case R.id.ib_delete:
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = data;
                    handler.sendMessage(msg);
                    break;
                case R.id.ib_add:
                    // jump
                    if (data.isGreet != null && data.isGreet.equals("1")) {
                        Intent intent = new Intent(cnt, FriendUserInfoActivity.class);
                        // Long.parseLong throws NumberFormatException if userid is null or not
                        // numeric.
                        intent.putExtra("id", Long.parseLong(data.userid));
                        if (data.isGreet != null)
                            intent.putExtra("isFriend", Long.parseLong(data.isGreet));
                        cnt.startActivity(intent);
                    } else {
                        Intent intent = new Intent(cnt, FriendSayHiActivity.class);
                        intent.putExtra("id", data.userid);
                        cnt.startActivity(intent);
                    }
                    break;
                case R.id.iv_icon:
                    // Tapping the avatar always opens the user info screen, whatever the greet
                    // flag; isFriend is added only when isGreet is set, and isGreet must then be
                    // numeric.
                    Intent intent = new Intent(cnt, FriendUserInfoActivity.class);
                    intent.putExtra("id", Long.parseLong(data.userid));
                    if (data.isGreet != null)
                        intent.putExtra("isFriend", Long.parseLong(data.isGreet));
                    cnt.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Child views of one row, built fresh on each getView call rather than kept in a tag.
     */
    static class Holder {
        LinearLayout ly_container;
        ImageView iv_icon;
        TextView tv_username;
        TextView tv_distance;
        ImageButton ib_delete;
        ImageButton ib_add;
    }

    static class HolderGame {
        ImageView iv_gameicon;
        TextView tv_gamename;
        TextView tv_gamestar;
        TextView tv_gametype;
        TextView tv_gamecontent;
    }

    /**
     * Removes the first element equal to temp and leaves imgUrls as it was; the list view reflects
     * this only after notifyDataSetChanged.
     */
    public void removeItems(NearByBean temp) {
        list.remove(temp);
    }
}
