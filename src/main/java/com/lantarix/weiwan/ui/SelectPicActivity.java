/*
 * Lets the user take a new photo or pick one from the gallery, then returns a local file path to
 * the activity that started this one for a result. onClick launches the camera or the picker with
 * a request code. onActivityResult maps that code to a Uri: the saved photoUri for the camera, or
 * the returned data Uri for the picker. getPath then turns that Uri into a path. photoUri is the
 * state shared between the camera launch and its result, so a camera result is only usable after
 * onClick has set it. Neither a cancelled child activity nor an unresolvable path finishes this
 * screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择图片：take a photo or pick one from the gallery. Returns RESULT_OK with the local file path
 * in "photo_path"; cancel returns RESULT_CANCELED.
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {

	/** 拍照 */
	private static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	/** 相册 */
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	/** Where the camera writes the photo. */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_pic);
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// The photo goes into a new media store entry, whose file path is read back after.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(takeIntent, SELECT_PIC_BY_TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, SELECT_PIC_BY_PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture or pick returns here without finishing, so the user stays
		// on this chooser and can try again.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		if (requestCode == SELECT_PIC_BY_TAKE_PHOTO) {
			uri = photoUri;
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data != null) {
			uri = data.getData();
		}
		// uri is still null for an unknown request code or when the picker returned no data;
		// getPath then returns null and the toast below is shown.
		String picPath = getPath(uri);
		if (picPath == null) {
			BaseApp.showToast("选择图片文件不正确！");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo_path", picPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Resolves a file or content Uri to a local file path; null when it has none.
	 */
	private String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries its path, so no query is needed. Every other scheme goes
		// through the content resolver below.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Asks the provider for the image's DATA column, its file path. A null cursor or an empty
		// result leaves path null.
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can time this screen's
		// visits.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
