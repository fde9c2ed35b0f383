/*
 * Shows records as news-style rows with a thumbnail, a title, an input time and a coloured top
 * strip whose colour cycles by position. The constructor records each thumb in imgUrls and builds
 * the display options once. getView reuses rows through a Holder set as the view's plain tag.
 * addItems adds records to the list but rebuilds imgUrls from the new batch only, and resetItems
 * clears the list first.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.ZhuShouJiaZuBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZhuShouJiaZuListAdapter extends BaseListAdapter<ZhuShouJiaZuBean>
{
    private List<ZhuShouJiaZuBean> list;
    private Context cnt;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private String[] imgUrls;

    public ZhuShouJiaZuListAdapter( List<ZhuShouJiaZuBean>list, Context cnt)
    {
        this.list = list;
        this.cnt = cnt;
        // The list must be non-null, because the constructor calls size() on it without a check.
        int len = this.list.size();
        this.imgUrls = new String[len];
        for (int i = 0; i < len; i++)
        {
            this.imgUrls[i] = list.get(i).thumb;
        }
        initDisplayOptions();
    }
    /**
     * No custom displayer is set, so images are shown with the library's default displayer rather
     * than rounded corners.
     */
    private void initDisplayOptions() {
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.game_icon_loading)
                .showImageForEmptyUri(R.drawable.game_icon_loading)
                .showImageOnFail(R.drawable.game_icon_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ZhuShouJiaZuBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Throws NumberFormatException if the record's id is not a decimal integer string.
        return Integer.valueOf(list.get(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder h;
        if (convertView == null)
        {
            h = new Holder();
            LayoutInflater inflater = LayoutInflater.from(cnt);
            convertView = inflater.inflate(R.layout.item_news_list, null);
            h.icon=(ImageView)convertView.findViewById(R.id.item_news_icon);
            h.hot=(ImageView)convertView.findViewById(R.id.item_news_hot);
            h.top=(TextView)convertView.findViewById(R.id.news_top);
            h.title=(TextView)convertView.findViewById(R.id.item_news_title);
            h.time=(TextView)convertView.findViewById(R.id.item_news_inputtime);
            // The untagged setTag slot holds the holder, which the else branch reads back with
            // getTag().
            convertView.setTag(h);
        }
        else
        {
            h = (Holder) convertView.getTag();
        }

        ZhuShouJiaZuBean data = getItem(position);
        mImageLoader.displayImage(data.thumb, h.icon, options);
        // The hot marker is hidden on every bind, so a recycled row never shows it.
        h.hot.setVisibility(View.GONE);
        h.title.setText(data.title);
        h.time.setText(data.inputtime);
        // Positions 0, 1 and 2 map to news_item_1, news_item_2 and news_item_3. Position 4 gives 4
        // % 3 = 1, so it gets news_item_2 again.
        switch (position%3) {
            case 0: {
                h.top.setBackgroundColor(convertView.getResources().getColor(
                        R.color.news_item_1));
                break;
            }
            case 1: {
                h.top.setBackgroundColor(convertView.getResources().getColor(
                        R.color.news_item_2));
                break;
            }
            case 2: {
                h.top.setBackgroundColor(convertView.getResources().getColor(
                        R.color.news_item_3));
                break;
            }
        }

        return convertView;
    }

    static class Holder
    {
        ImageView icon;
        ImageView hot;
        TextView top;
        TextView title;
        TextView  time;

    }


    @Override
    public void addItems(List<ZhuShouJiaZuBean> recordset) {
        if (recordset != null) {
            // imgUrls is replaced with an array sized to this batch, not to the whole list.
            this.imgUrls = new String[recordset.size()];
            int i = 0;
            for (ZhuShouJiaZuBean temp : recordset) {
                list.add(temp);
                this.imgUrls[i++] = temp.thumb;
            }
        }
    }

    @Override
    public void resetItems(List<ZhuShouJiaZuBean> recordset) {
        // With a null recordset the list ends up empty while imgUrls keeps its previous contents.
        list.clear();
        addItems(recordset);
    }

    @Override
    public String[] getImageUrls() {
        // Returns the field's array itself, without copying it.
        return this.imgUrls;
    }
}
