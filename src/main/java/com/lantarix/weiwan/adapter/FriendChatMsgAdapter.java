/*
 * Binds chat messages to list rows and plays their voice clips. Own messages show the avatar on
 * the right and others on the left, and a message with a non-empty audio URL gets a checkable
 * voice box labelled with its length. Checking the box downloads the clip on a worker thread and
 * then plays it on the main thread through the one RecordPlayer the adapter holds. Unchecking the
 * box stops playback, and the end of playback unchecks the box. The list can be appended to,
 * replaced, or prepended to.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.FriendChatMsgBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.HttpResUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendChatMsgAdapter extends BaseAdapter {

    /**
     * Backing list for the rows; addToTop swaps it for a new ArrayList, while addItems and
     * resetItems change it in place.
     */
    private List<FriendChatMsgBean> mList;

    private Context mContext;

    /**
     * One player is shared by every row, so at most one clip plays at a time.
     */
    private RecordPlayer recordPlayer = new RecordPlayer();

    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    public FriendChatMsgAdapter(List<FriendChatMsgBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
        initDisplayOptions();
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

    public FriendChatMsgBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, null);
            holder.iconLeft = (ImageView) convertView.findViewById(R.id.item_comment_icon_left);
            holder.iconRight = (ImageView) convertView.findViewById(R.id.item_comment_icon_right);
            holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
            holder.voice = (CheckBox) convertView.findViewById(R.id.item_comment_voice);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final FriendChatMsgBean data = getItem(position);
        // A message counts as the user's own only when a user is logged in and the ids match; with
        // no logged-in user every message is drawn on the left.
        if (BaseApp.getInstance().user != null && data.getUserId().equals(BaseApp.getInstance().user.userid)) {
            holder.iconLeft.setVisibility(View.GONE);
            holder.iconRight.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(data.getIcon(), holder.iconRight, options);
            holder.content.setText(data.getMessage());
        } else {
            holder.iconRight.setVisibility(View.GONE);
            holder.iconLeft.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(data.getIcon(), holder.iconLeft, options);
            holder.content.setText(data.getMessage());
        }
        // An empty audio URL hides the voice box; otherwise its label is the length plus a quote
        // mark, e.g. amrTime 5 gives "5 \"".
        if (data.getAmrUrl().equals("")) {
            holder.voice.setVisibility(View.GONE);
        } else {
            holder.voice.setVisibility(View.VISIBLE);
            holder.voice.setText(data.getAmrTime() + " \"");
        }
        // The listener outlives this call, so it keeps its own final reference to the row's box.
        final CheckBox voiceTemp = holder.voice;
        // The listener is set again on every bind, so a recycled row's box acts on the message now
        // shown in it.
        holder.voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The download runs off the UI thread; a null path means it failed,
                            // and a toast is shown instead of playing.
                            final String filePath = HttpResUtils.downloadFile(data.getAmrUrl(), mContext);
                            if (filePath == null) {
                                BaseApp.showToast("语音文件下载失败，请重试！");
                            } else {
                                // The player is used on the UI thread only, and only if the box
                                // is still checked when the download ends.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The box may have been unchecked while the file was
                                        // downloading, and then nothing is played.
                                        if (voiceTemp.isChecked()) {
                                            recordPlayer.start(filePath, voiceTemp);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // Unchecking stops whatever clip the shared player has, not only this row's.
                    recordPlayer.stop();
                }
            }
        });
        return convertView;
    }

    /**
     * Appends in order and skips a null set; unlike addToTop it does not call
     * notifyDataSetChanged.
     */
    public void addItems(List<FriendChatMsgBean> recordset) {
        if (recordset != null) {
            for (int i = 0; i < recordset.size(); i++) {
                FriendChatMsgBean temp = recordset.get(i);
                mList.add(temp);
            }
        }
    }

    /**
     * Clears first, so a null set leaves the list empty.
     */
    public void resetItems(List<FriendChatMsgBean> recordset) {
        mList.clear();
        addItems(recordset);
    }

    /**
     * Puts the new items before the old ones; e.g. old [a, b] and new [c] give [c, a, b]. The new
     * ArrayList replaces mList, so the list given to the constructor no longer follows the
     * adapter.
     */
    public void addToTop(List<FriendChatMsgBean> recordset) {
        if (recordset != null) {
            List<FriendChatMsgBean> temp = mList;
            mList = new ArrayList<FriendChatMsgBean>(recordset);
            mList.addAll(temp);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views in its tag, so findViewById runs only when a row is first inflated.
     */
    private class Holder {
        ImageView iconLeft;

        ImageView iconRight;

        CheckBox voice;

        TextView content;
    }

    /**
     * Owns the shared MediaPlayer and the box of the clip that is playing, so that box can be
     * unchecked when the clip ends.
     */
    private class RecordPlayer {
        private MediaPlayer mMediaPlayer = new MediaPlayer();
        private CheckBox mVoiceCheckBox;

        void start(String filePath, CheckBox voiceCheckBox) {
            DebugUtils.d("#### MediaPlayer.isPlaying() :" + mMediaPlayer.isPlaying());
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mVoiceCheckBox = voiceCheckBox;
                // reset puts the player back in its idle state, which setDataSource needs after an
                // earlier clip; prepare is synchronous and runs on the main thread here.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // Unchecking the box on completion fires the row listener's else branch. That
                // calls stop(), which does nothing because the clip is no longer playing.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mVoiceCheckBox.setChecked(false);
                    }
                });
            } catch (Exception e) {
                // Any failure, such as a bad path, is only printed, and the box stays checked.
                e.printStackTrace();
            }
        }

        void stop() {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }
}
