/*
 * Lists in-progress downloads with name, speed, downloaded and total size and a progress bar, and
 * gives each row one button whose label decides its action. At status 3 the label is 暂停, and a
 * click asks to cancel: the DownloadManager entry and local file are removed, status becomes 2,
 * the record is updated through SqlUtils and the Handler gets what = 1. At any other status the
 * label is 下载, and a click enqueues a new DownloadManager request, replaces the stored record with
 * one carrying the new download id and status 3, and sends what = 1 with the bean. The caller's
 * list is modified in place.
 */
package com.lantarix.weiwan.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.utils.SqlUtils;

import java.io.File;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

    /**
     * Held by reference; getList returns this same list, so changes show up on both sides.
     */
    private List<DownloadBean> mList;
    private Context mContext;
    private Handler handler;
    private SqlUtils sqlutils;

    public DownloadListAdapter(List<DownloadBean> list, Context context,
                               Handler handler) {
        mList = list;
        mContext = context;
        this.handler = handler;
        sqlutils = new SqlUtils(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_downloading_list,
                    null);
            // 游戏名称
            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_download_title);
            // 速度
            holder.tv_speed = (TextView) convertView
                    .findViewById(R.id.tv_download__speed);
            holder.tv_info = (TextView) convertView
                    .findViewById(R.id.tv_download_info);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_download);
            holder.bt_stop = (TextView) convertView
                    .findViewById(R.id.bt_download_del);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final DownloadBean bean = mList.get(position);
        holder.tv_title.setText(bean.getGamename());
        holder.tv_speed.setText(bean.getNetspeed());
        // Missing sizes are written back into the bean as 0.00B, so later binds and the info text
        // never show null.
        if (bean.getDownloadsize() == null)
            bean.setDownloadsize("0.00B");
        if (bean.getTotalsize() == null)
            bean.setTotalsize("0.00B");

        // A percent of 100 is stored back as 0, so such a row draws an empty bar and the bean
        // keeps 0 afterwards.
        if (bean.getPercent() == 100) {
            bean.setPercent(0);
        }
        holder.tv_info.setText(bean.getDownloadsize() + "/" + bean.getTotalsize());
        // With max 100 the percent maps straight onto the bar, e.g. 42 fills 42 of 100.
        holder.pb.setMax(100);
        holder.pb.setProgress(bean.getPercent());

        // Status 3 is treated as an active download; the label set here is what the click handler
        // reads later.
        if (bean.getStatus() == 3) {
            holder.bt_stop.setText("暂停");
        } else {
            holder.bt_stop.setText("下载");
        }
        // Final copy so the listener can reset this row's progress bar and read its label.
        final Holder clickHolder = holder;
        holder.bt_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the button text, not from bean status, so the two stay
                // consistent only because getView sets the label from the status.
                if (clickHolder.bt_stop.getText().toString().equals("暂停")) {
                    Dialog dialog = new AlertDialog.Builder(mContext).setMessage("确认取消下载" +
                            bean.getGamename() +
                            "?")
                            .setPositiveButton("确定",
                                               new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The id and path match those used at enqueue: the stored
                                    // download id and the public Download directory plus the file
                                    // name.
                                    BaseApp.getInstance().downloadmanager.remove(bean.getDownloadid());
                                    File file = Environment.getExternalStoragePublicDirectory("Download/" +
                                            bean.getFilename());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // Status 2 marks the download as stopped; modify writes that
                                    // change to the stored record.
                                    bean.setStatus(2);
                                    mList.get(position).setStatus(2);
                                    sqlutils.modify(bean);
                                    // This row's bar is reset immediately; the label changes only
                                    // when getView runs again.
                                    clickHolder.pb.setProgress(0);
                                    clickHolder.pb.setMax(100);
                                    // Cancel sends what = 1 with no obj attached.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            })
                            .setNegativeButton("取消",
                                               new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            }).create();
                    dialog.show();
                } else {

                    // The old record is deleted first and a new one inserted after enqueue, so the
                    // stored record is replaced by one carrying the new download id.
                    sqlutils.delete(bean);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.getDownloadaddr()));
                    // Destination must match the path the delete code builds: public "Download"
                    // directory plus file name.
                    request.setDestinationInExternalPublicDir("Download",
                                                              bean.getFilename());
                    request.setTitle(bean.getGamename());
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                    // enqueue returns the id that the cancel path and the completed-list delete
                    // later pass to remove.
                    long downloadid = BaseApp.getInstance().downloadmanager.enqueue(request);
                    bean.setDownloadid(downloadid);
                    bean.setStatus(3);
                    sqlutils.insert(bean);
                    mList.get(position).setDownloadid(bean.getDownloadid());
                    mList.get(position).setStatus(3);
                    // Unlike cancel, this message carries the bean as obj.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = bean;
                    handler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }

    static class Holder {
        TextView tv_title, tv_speed, tv_info;
        ProgressBar pb;
        TextView bt_stop;
    }

    /**
     * A null bean is ignored; otherwise the first equal element is removed.
     */
    public void removeitem(DownloadBean bean) {
        if (bean != null)
            mList.remove(bean);
    }

    /**
     * Appends to the shared list; no notify call is made here.
     */
    public void additem(DownloadBean bean) {
        mList.add(bean);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DownloadBean> getList() {
        return mList;
    }

}
