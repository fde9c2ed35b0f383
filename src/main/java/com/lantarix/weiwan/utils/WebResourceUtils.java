/*
 * Fetches text, images and files over HTTP, routing through the carrier's proxy when the device is
 * on a mobile network with a system proxy set. getJsonData uses the client from getHttpClient,
 * which adds that proxy itself, while downloadImage and downloadObj rewrite the URL to the proxy
 * and pass the real host in an X-Online-Host header whenever isWap holds. getJsonDataByParams
 * posts form data with the shared static COOKIE, and after a 200 response setCookie refreshes
 * COOKIE and copies the cookies to the WebView store through syncCookie; cleanCookie empties both.
 * The network checks read BaseApp.mContext, which must be set first.
 */
package com.lantarix.weiwan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 从网络上获取字符串
 *
 */
public class WebResourceUtils
{
    public static final String PARAMS_VALUE = "value";
    public static final String PARAMS_NAME = "name";
    /**
     * Base timeout in milliseconds; getHttpClient scales it to a 40000 ms connect timeout and an
     * 80000 ms read timeout.
     */
    public final static int   TIME_OUT_VALUE = 4000;
    
    /**
     * Cookie header text in the form "a=1;b=2;", written by setCookie after a successful post,
     * sent on every later post and reset to null by cleanCookie; being static, it is shared by all
     * callers.
     */
    public static String COOKIE = null;
    
    /**
     * Performs a GET and returns the body only on status 200, or null for any other status or any
     * exception; url must be non-null because it is trimmed before the try block.
     */
    public static String getJsonData(String url)
    {
        System.out.println("url++ : "+url);
    	
        String statuses = null;
        String linkUrl = url.trim();
        if (Constants.DEBUG)
        {
            Log.i("Sportica Http", linkUrl);
        }

        DefaultHttpClient client = getHttpClient();
        HttpGet httpGet = new HttpGet(linkUrl);
        // Stays -1 if execute throws, so the exception log shows that no status was received.
        int statusCode = -1;
        try
        {
            HttpResponse response = client.execute(httpGet);
            statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK)
            {
                InputStream is = response.getEntity().getContent();
                // The body is always decoded as UTF-8, whatever charset the response declares.
                final BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuffer sb = new StringBuffer();
                String tmp;
                while ((tmp = br.readLine()) != null)
                {
                    sb.append(tmp);
                    // readLine strips line endings, so "\n" is appended after each line and the
                    // final trim drops the last one: "a\r\nb" becomes "a\nb".
                    sb.append("\n");
                }
                
                statuses = sb.toString().trim();
            }
            else
            {
                if (Constants.DEBUG)
                {
                    System.out.println("--url:" + linkUrl + ", error statusCode=" + statusCode);
                }
            }
        }
        catch (Exception e)
        {
            if (Constants.DEBUG)
            {
                Log.i("Sportica Http Exception", linkUrl + ", statusCode=" + statusCode);
                e.printStackTrace();
            }
        }
        return statuses;
    }

    
    /**
     * 根据url和参数向服务器请求并返回服务器发回的信息
     * 
     * @param params
     *            需要传递的参数
     * @param LINKURL
     *            访问的网络资源地址
     * @return String
     * 
     * */
    public static String getJsonDataByParams(List<NameValuePair> params, String LINKURL)
    {
        boolean isConnected = BaseApp.getInstance().CheckNetwork();
        if (!isConnected)
            return null;

        HttpPost hp = new HttpPost(LINKURL);
        
        try
        {
            if (params != null)
            {
                HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                hp.setEntity(httpEntity);
            }
            
            /**
             * 设置发送请求是否有cookie
             */
            if(COOKIE != null){
            	hp.setHeader("Cookie", COOKIE);
            }
            
            // A fresh DefaultHttpClient is built for each call, so getHttpClient's timeouts and
            // proxy do not apply here, and its cookie store holds only the cookies set by this
            // response.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(hp);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
            	// Runs only on 200 and before the body is read; other statuses leave COOKIE
            	// unchanged.
            	setCookie(httpClient);
                // EntityUtils uses the charset declared by the entity, falling back to ISO-8859-1
                // when none is given.
                String content = EntityUtils.toString(httpResponse.getEntity());
                System.out.println("result:"+content);
                return content;
            }
            
            
        }
        catch (ClientProtocolException e)
        {
            // Log exception
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // Log exception
            e.printStackTrace();
        }

        // Reached after a non-200 status or a caught exception.
        return null;
    }

    
    /**
     * Returns the decoded image, or null when the connection fails; decodeStream also returns null
     * if the bytes are not an image.
     */
    public static Bitmap downloadImage(String url){	

    	Bitmap bitmap = null;
        String strLinkImaUrl = url.trim();
        if (Constants.DEBUG)
        {
            Log.i("mantou", "开始加载图片");
        }
        if (strLinkImaUrl == null){
            return null;
        }
        else if (WebResourceUtils.isWap())
        {
            String hostAndPath = strLinkImaUrl.substring(7);
            String onlineHost = hostAndPath.substring(0, hostAndPath.indexOf("/"));
            String path = hostAndPath.substring(hostAndPath.indexOf("/"));
            strLinkImaUrl = "http://" + Proxy.getDefaultHost() + ":80" + path;

            URL url_;
            try
            {
                url_ = new URL(strLinkImaUrl);
                HttpURLConnection urlc = (HttpURLConnection) url_.openConnection();
                // Tells the proxy which host the request is really for, since the URL now names
                // the proxy.
                urlc.setRequestProperty("X-Online-Host", onlineHost);
                InputStream is = urlc.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            catch (MalformedURLException e)
            {
                if (Constants.DEBUG)
                {
                    e.printStackTrace();
                }
                bitmap = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                bitmap = null;
            }
        }
        else
        {
            // Outside the proxy case, the original URL is fetched directly.
            URL fileUrl = null;
            try
            {

                fileUrl = new URL(strLinkImaUrl);
                URLConnection conn = fileUrl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            catch (IOException e)
            {
                if (Constants.DEBUG)
                {
                    e.printStackTrace();
                }

                bitmap = null;

            }
        }

    	return bitmap;
    }
    
    
    /**
     * 根据url下载文件
     * 
     * @param linkImaUrl
     *            网络资源地址
     * @return 下载的状态值
     *         1为正确
     *         0为错误
     *        
     *         2为已存在的文件
     * */

    public static int downloadObj(String linkImaUrl)
    {
        InputStream instr = null;

        String strLinkImaUrl = linkImaUrl.trim();
        if (Constants.DEBUG)
        {
            Log.i("图片加载", strLinkImaUrl);
        }
        int bufferSize = 1024 * 2;
        int downSize = 0;

        String fileName = "" + strLinkImaUrl.hashCode();
        String path = Constants.DIR + fileName;

        File file = new File(path);
        if (file.exists())
        {
            return 2;
        }
        else if (WebResourceUtils.isWap())
        {
            FileOutputStream os = null;
            String hostAndPath = strLinkImaUrl.substring(7);
            String onlineHost = hostAndPath.substring(0, hostAndPath.indexOf("/"));
            String path2 = hostAndPath.substring(hostAndPath.indexOf("/"));
            // Same rewrite as in downloadImage: real host to the header, path to the proxy on port
            // 80.
            strLinkImaUrl = "http://" + Proxy.getDefaultHost() + ":80" + path2;
            byte[] buffer = new byte[bufferSize];

            URL url_;
            try
            {
                url_ = new URL(strLinkImaUrl);
                HttpURLConnection urlc = (HttpURLConnection) url_.openConnection();
                urlc.setRequestProperty("X-Online-Host", onlineHost);
                instr = urlc.getInputStream();
                os = new FileOutputStream(path);
                while ((downSize = instr.read(buffer)) != -1)
                {
                    os.write(buffer, 0, downSize);
                }
                // The finally block closes os before this value reaches the caller.
                return 1;
            }
            catch (Exception e)
            {
                if (Constants.DEBUG)
                {
                    e.printStackTrace();
                }
                // The partly written file is removed so that a later call does not see it and
                // return 2 as if it were complete.
                if (file.exists())
                {
                    file.delete();
                }
            }
            finally
            {
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e)
                    {
                        if (Constants.DEBUG)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        else
        {
            FileOutputStream os = null;

            byte[] buffer = new byte[bufferSize];
            try
            {
                URL fileUrl = new URL(strLinkImaUrl);
                URLConnection conn = fileUrl.openConnection();
                instr = conn.getInputStream();
                // Writes to the same path as the proxy branch, through the File object.
                os = new FileOutputStream(file);
                while ((downSize = instr.read(buffer)) != -1)
                {
                    os.write(buffer, 0, downSize);
                }
                return 1;
            }
            catch (Exception e)
            {
                if (file.exists())
                {
                    file.delete();
                }
                if (Constants.DEBUG)
                {
                    if (Constants.DEBUG)
                    {
                        e.printStackTrace();
                    }
                }

            }
            finally
            {
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e)
                    {
                        if (Constants.DEBUG)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        // Reached only after an exception in either download branch.
        return 0;

    }

 /**
  * Builds a client with stale-connection checks off, 8192-byte socket buffers and only the "http"
  * scheme on port 80 registered, so requests in any other scheme cannot be routed by it.
  */
 public static DefaultHttpClient getHttpClient()
    {

        // 一些客户端变量信息，用于设置HTTP连接参数
        HttpParams params = new BasicHttpParams();

        // 设定是否进行过期检查操作
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // 设置连接超时和读取超时时间
        HttpConnectionParams.setConnectionTimeout(params, TIME_OUT_VALUE * 10); // 连接超时
        HttpConnectionParams.setSoTimeout(params, TIME_OUT_VALUE * 10 * 2); // 读取超时
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // 设置http://要求的连接
        SchemeRegistry schReg = new SchemeRegistry();
        SocketFactory factory = PlainSocketFactory.getSocketFactory();
        schReg.register(new Scheme("http", factory, 80));

        // The thread-safe manager lets one returned client run requests from several threads.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        DefaultHttpClient httpclient = new DefaultHttpClient(conMgr, params);

        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();

        ConnectivityManager mConnectivity = (ConnectivityManager)BaseApp.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // With no active network, netType stays 0, the value of TYPE_MOBILE, so the proxy test
        // then depends only on the proxy host and port.
        int netType = 0;
        if (info != null)
        {
            netType = info.getType();
        }

        // The proxy is set only when all three conditions hold; otherwise requests go out
        // directly.
        if (netType == ConnectivityManager.TYPE_MOBILE && proxyHost != null && proxyPort != -1)
        {
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            if (Constants.DEBUG)
            {
                Log.i("getData", "代理");
            }
        }
        else
        {
            if (Constants.DEBUG)
            {
                Log.i("getData", "无代理");
            }
        }
        return httpclient;
    }

    /**
     * Applies the same test that getHttpClient uses to choose a proxy, so both paths agree on when
     * the carrier proxy is in use.
     */
    public static boolean isWap()
    {
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        ConnectivityManager mConnectivity = (ConnectivityManager)BaseApp.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        int netType = 0;
        if (info != null)
        {
            netType = info.getType();
        }

        if (netType == ConnectivityManager.TYPE_MOBILE && proxyHost != null && proxyPort != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Joins each cookie with a non-empty name and value as "name=value;". Syncing to the WebView
     * and replacing COOKIE happen only when the store is non-empty, so an empty store leaves the
     * previous COOKIE in place.
     */
    private static void setCookie(DefaultHttpClient httpClient){
    	
    	List<Cookie> cookies = httpClient.getCookieStore().getCookies(); 
    	if(!cookies.isEmpty()){
    
    		StringBuffer sb = new StringBuffer();
    		for(Cookie cookie : cookies){
    			String cookieName = cookie.getName();
    			String cookieValue = cookie.getValue();
    			if(!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)){
    				sb.append(cookieName + "=");
    				sb.append(cookieValue + ";");
    			}
    		}    		
    		/**
    		 * 同步cookie,对webview有效
    		 */
    		syncCookie(httpClient);
			/**
			 * 存储cookie
			 */
    		COOKIE = sb.toString();
    	}	
    }
    
    
    /**
     * 同步cookie，使webview可用
     * */
    private static void syncCookie(DefaultHttpClient httpClient){
    	
    	// Each cookie is written as "name=value; domain=<domain>" against one fixed site URL, with
    	// a sync after each write; createInstance must run before CookieSyncManager.getInstance is
    	// used.
    	List<Cookie> cookies = httpClient.getCookieStore().getCookies(); 
    	if(!cookies.isEmpty()){
    		CookieSyncManager.createInstance(BaseApp.mContext);
    		CookieManager cookieManager = CookieManager.getInstance();
    		for(Cookie cookie : cookies){
    			StringBuilder sb = new StringBuilder();
    			sb.append(cookie.getName() + "=");//key 值
    			sb.append(cookie.getValue() + "; domain=");//value 值
    			sb.append(cookie.getDomain());
    			
    			cookieManager.setCookie("http://www.appsite.example/", sb.toString());
    			CookieSyncManager.getInstance().sync();
    		}
    	}
    }
    
    
    /**
     * 清除cookie，包括httpClient和webview
     */
    public static void cleanCookie(){
    	
    	// createInstance must come before getInstance and removeAllCookie. Setting COOKIE to null
    	// stops later posts from sending a Cookie header.
    	CookieSyncManager.createInstance(BaseApp.mContext);  
    	CookieManager cookieManager = CookieManager.getInstance(); 
    	cookieManager.removeAllCookie();
    	
    	COOKIE = null;
    }
}
