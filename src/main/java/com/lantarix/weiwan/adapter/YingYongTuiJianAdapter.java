/*
 * Shows records as rows of a thumbnail, a title and a download button, and starts an APK download
 * when the button is tapped. The constructor copies each record's thumb into imgUrls and builds
 * the display options once. getView then reuses rows through a Holder stored under the R.id.icon
 * tag key. addItems appends records to the list but rebuilds imgUrls from the new batch alone, and
 * resetItems clears the list before calling addItems, so getImageUrls reflects the most recent
 * batch passed in.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.ZhuShouJiaZuBean;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class YingYongTuiJianAdapter extends BaseListAdapter<ZhuShouJiaZuBean>
{
    private List<ZhuShouJiaZuBean> list;
    private Context cnt;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private String[] imgUrls;

    public  YingYongTuiJianAdapter( List<ZhuShouJiaZuBean>list, Context cnt)
    {
        this.list = list;
        this.cnt = cnt;
        // The list must be non-null here because size() is called on it directly, although
        // getCount allows a null list.
        int len = this.list.size();
        this.imgUrls = new String[len];
        for (int i = 0; i < len; i++)
        {
            this.imgUrls[i] = list.get(i).thumb;
        }
        initDisplayOptions();
    }
    /**
     * Loading, empty-URI and failure all show the same placeholder; images are cached in memory
     * and on disc and drawn through MyRoundedBitmapDisplayer(20).
     */
    private void initDisplayOptions() {
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.game_icon_loading)
                .showImageForEmptyUri(R.drawable.game_icon_loading)
                .showImageOnFail(R.drawable.game_icon_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new MyRoundedBitmapDisplayer(20))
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
        // The id string is parsed as a decimal integer, so a non-numeric id throws
        // NumberFormatException.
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
            convertView = inflater.inflate(R.layout.item_jingpintuijian_list, null);
            h.img=(ImageView)convertView.findViewById(R.id.icon);
            h.title=(TextView)convertView.findViewById(R.id.title);
            // The holder is stored under the R.id.icon key, so the recycled branch must read that
            // same key back.
            convertView.setTag(R.id.icon, h);
        }
        else
        {
            h = (Holder) convertView.getTag(R.id.icon);
        }
        final ZhuShouJiaZuBean data = getItem(position);
        mImageLoader.displayImage(data.thumb, h.img, options);
        h.title.setText(data.title);
        // The listener is replaced on every bind, so a recycled row's button acts on the record
        // now at this position.
        h.down = (ImageView) convertView.findViewById(R.id.down);
        h.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.url!=null){
                    String url=data.url;
                    // For "game.apk", nPos is 4 and the suffix is "apk". With no dot, nPos is -1
                    // and the suffix is the whole URL. The comparison is case-sensitive, so "APK"
                    // is rejected.
                    int nPos=url.lastIndexOf('.');
                    int lenStr=url.length();
                    String suffix=url.substring(nPos+1,lenStr);
                    if(suffix.equals("apk")) {
                        BaseApp.getInstance().downloadgame(data.url, data.title, Integer.parseInt(data.id), data.thumb, cnt);
                        // One entry is appended to the shared downloadList for each download
                        // started here.
                        BaseApp.getInstance().downloadList.add(1);
                    }else{
                        BaseApp.showToast("文件格式有误！");
                    }
                }else {
                    BaseApp.showToast("文件下载地址出错！");
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so getView skips repeated lookups, except down, which is looked up
     * again on every bind.
     */
    static class Holder
    {
        ImageView img;
        ImageView down;
        TextView title;
    }


    @Override
    public void addItems(List<ZhuShouJiaZuBean> recordset) {
        if (recordset != null) {
            this.imgUrls = new String[recordset.size()];
            int i = 0;
            for (ZhuShouJiaZuBean temp : recordset) {
                list.add(temp);
                this.imgUrls[i++] = temp.thumb;
            }
        }
    }

    /**
     * Clears the existing records first, so a null recordset leaves the list empty.
     */
    @Override
    public void resetItems(List<ZhuShouJiaZuBean> recordset) {
        list.clear();
        addItems(recordset);
    }

    @Override
    public String[] getImageUrls() {
        return this.imgUrls;
    }
}
