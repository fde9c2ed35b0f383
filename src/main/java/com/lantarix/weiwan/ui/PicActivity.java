/*
 * Shows a full-screen, swipeable gallery of images, opening at a chosen position. The caller
 * passes a String array under "images" and an optional start index under "index", which defaults
 * to 0. The close button and the back key both finish the screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.PicGalleryAdapter;
import com.lantarix.weiwan.widget.MyGallery;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示图片
 */
public class PicActivity extends Activity {

    private PicGalleryAdapter adapter;
    ImageView closeBtn;
    private MyGallery gallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pic);
        // The array goes straight to PicGalleryAdapter.
        String[] images = (String[]) getIntent().getSerializableExtra("images");
        int index = getIntent().getIntExtra("index", 0);
        adapter = new PicGalleryAdapter(this, images);
        closeBtn = (ImageView) findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicActivity.this.finish();
            }
        });
        gallery = (MyGallery) findViewById(R.id.pic_gallery);
        gallery.setAdapter(adapter);
        // The selection is set after the adapter so that the gallery opens on the requested
        // picture.
        gallery.setSelection(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen. Repeated back events and all other keys
        // return false, so they are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
