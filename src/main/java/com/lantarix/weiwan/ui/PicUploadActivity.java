/*
 * Lets the user pick a picture and upload it for one game. The select button starts
 * SelectPicActivity for a result; onActivityResult stores the returned path in picPath and
 * previews it. The upload button posts that file as form field "myfile" through HttpUtils.upload,
 * and the reply comes back to handler with what 1. The handler closes the progress dialog and maps
 * the reply's status and exception codes to toasts; on success it broadcasts and closes the
 * screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 上传游戏截图：the picture comes from SelectPicActivity; after a good upload the "suceessUpdate"
 * broadcast makes GamePicturesFragment reload its pictures.
 */
public class PicUploadActivity extends Activity implements View.OnClickListener {

	// Same printscreen module and catid as the game's picture list, with a=upload.
	private final String UP_PATH = "http://www.gamehub.example/index.php?version=2.3&m=printscreen&c=index&a=upload&catid="
			+ 169 + "&gameid=";
	/**
	 * Request code checked in onActivityResult to recognise the picker's result.
	 */
	public static final int TO_SELECT_PHOTO = 3;

	private ImageButton backBtn;
	private TextView tv_title;
	private ImageView ivPic;
	private Button selectBtn, uploadBtn;
	private MyProgressDialog mProgress = null;

	/** 游戏ID */
	private String gameid;
	/**
	 * Stays null until a picture is chosen; the upload button refuses to send while it is null.
	 */
	private String picPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_pic_upload);
		// Appended as-is to UP_PATH when uploading.
		gameid = getIntent().getStringExtra("gameid");
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("上传图片");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		ivPic = (ImageView) findViewById(R.id.iv_pic_upload);
		selectBtn = (Button) findViewById(R.id.btn_pic_upload_select);
		uploadBtn = (Button) findViewById(R.id.btn_pic_upload_submit);
		backBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
		mProgress = new MyProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:
			finish();
			break;
		case R.id.btn_pic_upload_select:
			Intent intent = new Intent(PicUploadActivity.this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.btn_pic_upload_submit:
			if (picPath == null) {
				BaseApp.showToast("请先选择图片！");
				return;
			}
			// Shown before the request starts and dismissed in the handler's case 1, so every
			// reply, failed ones included, closes it.
			mProgress.show();
			// what 1 here must match case 1 in handler, or the reply is ignored and the dialog
			// stays open.
			HttpUtils.upload(UP_PATH + gameid, picPath, "myfile", null, handler, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			// Read under the key "photo_path"; a result without it leaves picPath null and shows
			// no preview.
			picPath = data.getStringExtra("photo_path");
			if (picPath != null) {
				ImageLoader.getInstance().displayImage("file://" + picPath, ivPic);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				BaseDataModel model = (BaseDataModel) msg.obj;
				// A null reply is treated as a network failure.
				if (model == null) {
					BaseApp.showToast("网络异常 ！");
				} else if (model.getStatus() == 200) {
					// Within status 200, -99 means not logged in and -18 a bad picture format; any
					// other exception value, 0 included, counts as success.
					switch (model.getException()) {
					case -99:
						BaseApp.showToast("用户还没登陆！");
						break;
					case -18:
						BaseApp.showToast("图片格式不对！");
						break;
					default:
						BaseApp.showToast("上传成功！");
						// GamePicturesFragment listens for this exact action and flag.
						Intent intent = new Intent();
						intent.setAction("suceessUpdate");
						intent.putExtra("flag", "success");
						sendBroadcast(intent);
						// Closing here returns to the previous screen after the broadcast has been
						// sent.
						finish();
						break;
					}
				} else if (model.getStatus() == 500) {
					BaseApp.showToast("服务器异常！");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time this screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
