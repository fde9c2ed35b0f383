/*
 * Shows game comments in a ListView: mHandler takes pages of comments as GameCommentService
 * objects in what 1 messages, keeps the first good page as mSevTotal and appends later ones to it,
 * then starts an ImagesThread for that page's images whose what 2 messages redraw the list.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.CommentAdapter;
import com.lantarix.weiwan.service.GameCommentService;
import com.lantarix.weiwan.thread.ImagesThread;

import java.lang.reflect.Type;

@SuppressLint("ValidFragment")
public class CommentFragment extends Fragment{
	private String mURL;
	private Type type;
	private ListView lvComment;
	private GameCommentService mSevTotal;
	private CommentAdapter mAdapter;
	public CommentFragment(String commentURL) {
		mURL = commentURL;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View comment = inflater.inflate(R.layout.frame_game_comment, null);
		lvComment = (ListView) comment.findViewById(R.id.lv_game_comment);
		return comment;
	}
	
	
	
	/**
	 * Built with no Looper argument, the handler runs on the thread that created the fragment, so
	 * worker threads can post to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GameCommentService mSev = (GameCommentService) msg.obj;
				// A page is dropped with a toast when it is null, has status 500 or has exception
				// 1.
				if(mSev!=null&&mSev.status!=500&&mSev.exception!=1){
					if(mSevTotal == null){
						mSevTotal = mSev;
						lvComment.setAdapter(mAdapter);
					}else{
						mSevTotal.addItems(mSev);
						mAdapter.notifyDataSetChanged();
					}
					// 开始请求图片
					ImagesThread owImgThread = new ImagesThread(mHandler,
							mSev.getItemImageUrls(), 2);
					owImgThread.start();
				}else{
					BaseApp.showToast("服务器异常");
				}
				
                break;
			case 2:
                mAdapter.notifyDataSetChanged();
                break;
			}
		}

	};

	
}
