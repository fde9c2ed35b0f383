/*
 * Shows finished downloads with icon, game name and total size, plus a delete button on each row.
 * Deleting opens a confirmation dialog with a checkbox; when it is checked, the DownloadManager
 * entry and the file in the public Download directory are removed as well. In both cases the bean
 * is removed from the list and from the SqlUtils store, and a message with what = 2 goes to the
 * caller's Handler. The adapter itself calls no notify method; the Handler message is the signal
 * it sends out.
 */
package com.lantarix.weiwan.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.utils.SqlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 下载完成页面列表适配器
 */
public class DownloadCompleteListAdapter extends BaseAdapter {

    /**
     * Held by reference, so additem, removeitem and deletes change the caller's list.
     */
    private List<DownloadBean> mList;
    private Context mContext;
    private SqlUtils sqlutils;
    /**
     * Receives what = 2 after each confirmed delete.
     */
    private Handler handler;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;

    public DownloadCompleteListAdapter(List<DownloadBean> list,
                                       Context context, Handler handler) {
        mList = list;
        mContext = context;
        sqlutils = new SqlUtils(context);
        this.handler = handler;
        initDisplayOptions();
    }

    /**
     * The game_icon_loading drawable stands in while loading, for an empty URI and on failure.
     */
    private void initDisplayOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.game_icon_loading)
                .showImageForEmptyUri(R.drawable.game_icon_loading)
                .showImageOnFail(R.drawable.game_icon_loading).cacheInMemory(true)
                .cacheOnDisc(true).build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DownloadBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated once and its Holder kept as the tag; recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_downloaded_list,
                    null);
            // 游戏名称
            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_download_title);
            // 游戏大小
            holder.tv_info = (TextView) convertView
                    .findViewById(R.id.tv_download_info);
            holder.bt_del = (ImageView) convertView
                    .findViewById(R.id.bt_download_stop);
            holder.iv_picture = (ImageView) convertView
                    .findViewById(R.id.iv_downloaded);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Final so the click and dialog listeners capture the bean bound to this row.
        final DownloadBean bean = mList.get(position);
        mImageLoader.displayImage(bean.getImage(),
                                  holder.iv_picture,
                                  options);
        holder.tv_title.setText(bean.getGamename());
        holder.tv_info.setText("大小：" + bean.getTotalsize());
        // A fresh listener on every bind keeps a recycled button tied to the current row's bean.
        holder.bt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is the dialog's custom view and starts unchecked, so the local file
                // is kept unless the user opts in.
                final CheckBox cb = new CheckBox(mContext);
                cb.setText("同时删除本地文件吗?");
                cb.setChecked(false);
                Dialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("确认删除游戏？")
                        .setView(cb)
                        .setPositiveButton("确定",
                                           new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (cb.isChecked()) {
                                    BaseApp.getInstance().downloadmanager.remove(bean.getDownloadid());
                                    // Path must match the destination used at enqueue: the public
                                    // "Download" directory plus the file name.
                                    File file = Environment.getExternalStoragePublicDirectory("Download/" +
                                            bean.getFilename());
                                    // The exists check lets a file that is already gone pass
                                    // quietly; the result of delete is ignored.
                                    if (file.exists()) {
                                        file.delete();
                                    }

                                }
                                // Runs whether or not the checkbox was ticked: the bean leaves the
                                // list (matched by equals) and its stored record is deleted.
                                removeitem(bean);
                                sqlutils.delete(bean);
                                // Uses what = 2, where DownloadListAdapter sends 1, so a shared
                                // handler can tell the two apart.
                                Message msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        })
                        .setNegativeButton("取消",
                                           new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Cancelling closes the dialog and changes nothing.
                                dialog.cancel();
                            }
                        }).create();
                dialog.show();

            }
        });
        return convertView;
    }

    static class Holder {
        TextView tv_title, tv_info;
        ImageView bt_del;
        ImageView iv_picture;
    }

    /**
     * A null bean is ignored; no notify call is made here.
     */
    public void additem(DownloadBean bean) {
        if (bean != null)
            mList.add(bean);
    }

    /**
     * List.remove(Object) removes the first element equal to bean, if any.
     */
    public void removeitem(DownloadBean bean) {
        if (bean != null)
            mList.remove(bean);
    }

}
