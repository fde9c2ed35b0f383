/*
 * Binds comment records to list rows, showing the avatar on the right when the comment's userid
 * matches the logged-in user and on the left otherwise. Rows with an audio URL show a checkbox:
 * checking it downloads the file on a new thread and plays it through one RecordPlayer shared by
 * all rows, and unchecking stops playback. Next to the list it keeps imgUrls, each comment's icon
 * URL in list order, which the constructor fills, addItems extends and getImageUrls returns.
 * resetItems clears the list and then reuses addItems.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.CommentBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.HttpResUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

/**
 * 评论列表Adapter
 */
public class CommentAdapter extends BaseListAdapter<CommentBean> {

    /**
     * Held by reference, so addItems and resetItems change the caller's list object itself.
     */
    private List<CommentBean> mList;
    private Context mContext;
    /**
     * Parallel to mList: index i holds the icon URL of comment i; it stays null when the
     * constructor receives a null list.
     */
    private String[] imgUrls;

    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    // 语音播放器
    private RecordPlayer recordPlayer = new RecordPlayer();

    public CommentAdapter(List<CommentBean> list, Context context) {
        mList = list;
        mContext = context;
        initDisplayOptions();
        if (list != null) {
            imgUrls = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                CommentBean temp = list.get(i);
                imgUrls[i] = temp.getIcon();
            }
        }
    }

    /**
     * The default user drawable stands in while loading, for an empty URI and on failure; images
     * are cached in memory and on disk.
     */
    private void initDisplayOptions() {
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaultuser)
                .showImageForEmptyUri(R.drawable.defaultuser)
                .showImageOnFail(R.drawable.defaultuser).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as an int, so a non-numeric id makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(mList.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated once and its Holder stored as the tag; recycled rows reuse it,
        // which is why every branch below sets visibility and text in both cases, so state from
        // the previous row does not show through.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, null);
            // 头像
            holder.iconLeft = (ImageView) convertView.findViewById(R.id.item_comment_icon_left);
            holder.iconRight = (ImageView) convertView.findViewById(R.id.item_comment_icon_right);
            // 评论内容
            holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
            // 播放语音
            holder.voice = (CheckBox) convertView.findViewById(R.id.item_comment_voice);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CommentBean data = getItem(position);

        // 判断当前用户id和评论人的id来分别处理头像
        if (BaseApp.getInstance().user != null
                && data.getUserid().equals(BaseApp.getInstance().user.userid)) {
            holder.iconLeft.setVisibility(View.GONE);
            holder.iconRight.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(data.icon, holder.iconRight, options);
            holder.content.setText("本人回复:  " + data.content);
        } else {
            holder.iconRight.setVisibility(View.GONE);
            holder.iconLeft.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(data.icon, holder.iconLeft, options);
            holder.content.setText(data.getUsername() + ":  " + data.content);
        }

        // 语音
        if (data.amrUrl.equals("")) {
            holder.voice.setVisibility(View.GONE);
        } else {
            holder.voice.setVisibility(View.VISIBLE);
            holder.voice.setText(data.getAmrTime() + " \"");
        }
        // A final copy is needed so the anonymous listener and thread below can capture this row's
        // checkbox.
        final CheckBox voiceTemp = holder.voice;
        // The listener is replaced on every bind, so a recycled checkbox acts on the current row's
        // data, not the row it showed before.
        holder.voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The download is network work, so it runs on its own thread rather than the
                    // UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 开启线程下载语音
                            String filePath =
                                    HttpResUtils.downloadFile(data.getAmrUrl(),
                                                              mContext);

                            // 下载失败
                            if (filePath == null) {
                                BaseApp.showToast("语音文件下载失败，请重试！");
                            } else {
                                // The checkbox is passed along so the player can uncheck it when
                                // playback completes.
                                recordPlayer.start(filePath,
                                                   voiceTemp);
                            }
                        }
                    }).start();
                } else {
                    recordPlayer.stop();
                }
            }
        });

        return convertView;
    }

    private class Holder {
        ImageView iconLeft, iconRight;
        TextView content;
        CheckBox voice;
    }

    /**
     * Wraps a single MediaPlayer reused for every clip: each start stops any current playback,
     * resets, loads the file and plays it, and the completion listener unchecks the checkbox of
     * the latest start. Any exception is printed and swallowed.
     */
    private class RecordPlayer {
        private MediaPlayer mMediaPlayer = new MediaPlayer();
        private CheckBox mVoiceCheckBox;

        void start(String filePath, CheckBox voiceCheckBox) {
            DebugUtils.d("#### MediaPlayer.isPlaying() :" + mMediaPlayer.isPlaying());
            try {
                // 停止正在播放的
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }

                // Set before playback so completion unchecks the row that started most recently
                // rather than an earlier one.
                mVoiceCheckBox = voiceCheckBox;
                // reset returns the player to its idle state, which setDataSource needs once the
                // player has already played a clip.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(filePath);
                // prepare blocks until the file is ready; here it runs on the download thread.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mVoiceCheckBox.setChecked(false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void stop() {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }

    @Override
    public void addItems(List<CommentBean> recordset) {
        // A null batch is ignored and leaves both the list and imgUrls unchanged.
        if (recordset != null) {
            // imgUrls grows by this batch, so after adding it holds the icons of the whole list.
            int start = mList.size();
            // Example: a list of 10 plus a batch of 5 gives start 10, the array grows to 15, and
            // the new icons land at indexes 10 to 14.
            imgUrls = Arrays.copyOf(imgUrls, start + recordset.size());
            for (int i = 0; i < recordset.size(); i++) {
                CommentBean temp = recordset.get(i);
                mList.add(temp);
                imgUrls[start + i] = temp.getIcon();
            }
        }
    }

    @Override
    public void resetItems(List<CommentBean> recordset) {
        // After clear, start is 0, so copyOf cuts imgUrls down to the new batch size; e.g. 15 old
        // items reset with 4 new ones leaves an array of length 4.
        mList.clear();
        addItems(recordset);
    }

    @Override
    public String[] getImageUrls() {
        // Returns the adapter's own array, not a copy.
        return imgUrls;
    }

}
