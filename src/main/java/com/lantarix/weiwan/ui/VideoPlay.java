/*
 * Full-screen video screen that builds its layout in code: a WebView filling a LinearLayout. The
 * intent's "url" extra is HTML-escaped and placed in an iframe snippet, which
 * WebViewUtils.localHtmlVideo loads into the WebView. The back key destroys the WebView before
 * finishing, and analytics is told of each resume and pause.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.webviewUtils.WebViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放页面
 */
public class VideoPlay extends Activity
{

    private WebView webView;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        BaseApp.getInstance().addActivity(this);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout linearLayout = new LinearLayout(this);
        webView = new WebView(this);
        linearLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(linearLayout);
        // A missing extra becomes an empty string, and htmlEncode escapes quotes and angle
        // brackets so the URL stays inside the src attribute; e.g. a"b becomes a&quot;b.
        String url = getIntent().getStringExtra("url");
        WebViewUtils.localHtmlVideo(webView,
                "<p><iframe allowfullscreen=\"\" " + "frameborder=\"0\" height=\"480\"" + " src=\""
                        + TextUtils.htmlEncode(url == null ? "" : url)
                        + "\" width=\"820\"></iframe></p>");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On back, the WebView and its page are released before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            webView.destroyDrawingCache();
            webView.destroy();
            finish();
        }
        return false;
    }

    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.finish();
    }
}
