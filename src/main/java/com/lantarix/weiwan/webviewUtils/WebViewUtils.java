/*
 * Configures WebViews and loads pages or HTML strings into them. loadData applies its settings,
 * shows a MyProgressDialog and hands it to MyWebViewClient, and installs a chrome client. On API
 * 17 and up it exposes a JsPlus object as jsPlus; below that it removes three named interfaces
 * instead. It then loads the URL. The two local-HTML helpers load a string directly: one
 * URL-encodes it for loadData, the other applies a video-oriented settings set and uses
 * loadDataWithBaseURL.
 */
package com.lantarix.weiwan.webviewUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lantarix.weiwan.widget.MyProgressDialog;

import java.net.URLEncoder;

/*****************************
 * WebViewUtils,
 * 加载WebView工具类
 ******************************/
@SuppressLint("JavascriptInterface")
public class WebViewUtils {

    /**
     * Every setting, client and interface is applied before loadUrl, the last step, so the first
     * request already sees them.
     */
    public static void loadData(Activity context, Class<?> cla, WebView wv, String url){
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本
        ws.setAllowFileAccess(true);
        ws.setPluginsEnabled(true);//允许使用插件
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setUseWideViewPort(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setSupportZoom(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setDefaultTextEncodingName("utf-8");//设置编码

        //开启 Application Caches 功能:
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        //H5的数据存储
        ws.setDomStorageEnabled(true);
        //设置应用缓存的最大长度
        ws.setAppCacheMaxSize(8192*1024);

        //进度
        MyProgressDialog mProgress = new MyProgressDialog(context);
        // The dialog is shown before loading starts and is handed to MyWebViewClient.
        mProgress.show();

        //设置WebViewClient,用于控制网页的行为
        wv.setWebViewClient(new MyWebViewClient(mProgress));
        //设置WebChromeClient
        wv.setWebChromeClient(new MyWebChromeClient(context));

        //注入js接口
        if(Build.VERSION.SDK_INT >= 17){
            // Either constructor registers under the same name, so scripts call jsPlus whether or
            // not a class was given.
            if(cla == null){
                wv.addJavascriptInterface(new JsPlus(context), "jsPlus");
            }else{
                wv.addJavascriptInterface(new JsPlus(context, cla), "jsPlus");
            }
        }else{
            // Below API 17 no object is added at all; this branch only removes interfaces.
            removeSystemJsInterfaces(wv);
        }
        //加载网页
        wv.loadUrl(url);
    }

    private static void removeSystemJsInterfaces(WebView wv){
        // removeJavascriptInterface exists only from API 11, so below that this method does
        // nothing.
        if(Build.VERSION.SDK_INT >= 11){
            wv.removeJavascriptInterface("searchBoxJavaBridge_");
            wv.removeJavascriptInterface("accessibility");
            wv.removeJavascriptInterface("accessibilityTraversal");
        }
    }

	/*******************************
     *---------加载本地html数据--------*
	 *******************************/

    /**
     * 加载html，把编码后的"+"还原为空格
     *
     */
    public static void localHtmlBlankSpace(WebView webView,String data){
        String s2;
        try {
            // URLEncoder uses form encoding, so spaces become "+" while loadData decodes only %XX
            // escapes. The replace restores spaces, e.g. "a b<" becomes "a+b%3C", then "a b%3C"; a
            // literal "+" was encoded as %2B and survives.
            s2 = URLEncoder.encode(data, "utf-8");
            s2=s2.replaceAll("\\+", " ");
            webView.loadData(s2, "text/html", "utf-8");
        } catch (Exception e) {
            // On any exception, such as null data, the trace is printed and nothing is loaded.
            e.printStackTrace();
        }
    }

    /**
     * 加载本地html数据（可含视频）
     *
     */
    public static void localHtmlVideo(WebView webView, String data) {
        // Only settings are changed here; no client, chrome client or script interface is
        // installed, unlike loadData.
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setPluginsEnabled(true); // 是否使用插件
        settings.setJavaScriptEnabled(true); // 是否允许执行js
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//js打开新窗口
        settings.setAllowFileAccess(true); // 是否可访问本地文件
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        settings.setBuiltInZoomControls(false); //不显示内置缩放工具
        settings.setSupportZoom(false); //不支持缩放
        settings.setUseWideViewPort(false); //不使用宽视图
        settings.setDefaultTextEncodingName("UTF-8"); //设置默认的文本编码名称
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        webView.setBackgroundColor(Color.BLACK);//黑色背景
        webView.setVisibility(View.VISIBLE);
        try {
            // loadDataWithBaseURL takes the raw HTML, so unlike localHtmlBlankSpace no encoding
            // step is needed.
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
