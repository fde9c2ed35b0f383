/*
 * Two blocking HTTP helpers on HttpURLConnection, so both belong off the main thread. One
 * hand-builds a multipart/form-data POST of two text fields and an external-storage file, and it
 * returns true only on status 200. The other copies a URL into the external cache directory and
 * returns that path, or null on any error.
 */
package com.lantarix.weiwan.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpResUtils {

 
	 
	/**
	 * Separates the body parts and must equal the boundary named in the Content-Type header. Each
	 * part line starts with two dashes before it.
	 */
	private static final String BOUNDARY = "---------------------------7db1c523809b2"; //数据分隔线
	
	/***
	 * 传递文本和图片示例代码								
	 * 使用HttpURLConnection完成上传实现 ，该方法要求将文件和文本的大小在编码之前计算好
	 * @throws Exception
	 */
	public boolean uploadHttpURLConnection(String username,String password, String filename) throws Exception{

		/**
		 * 上传的内容包括两文本信息和一个文件，所以，每个部分之间需要定义分隔线作为文件上传的依据
		 * prefix: 前缀， 主要用于简化运算
		 * boundary: 边界， 用于数据分隔
		 * endBoundary: 结束边界，表示终止输出
		 */
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		
		/**
		 * 定义需要上传的文本数据信息，主要是用户名与口令;
		 * 一定要记得在数据结束后加上换行符号
		 */
		String usernameValue = username+"\r\n";//用户名数据
		String passwordValue = password+"\r\n";//密码值
		String filenameValue = "Content-Disposition: form-data; name=\"file\"; filename=\"" + filename +"\"\r\n";       
		// endBoundary closes the body as CRLF, two dashes, the boundary and two more dashes, the
		// form multipart requires after the last part.
		String prefix = "--", 	//定义前缀分隔线
		boundary = BOUNDARY,	//定义边界
		endBoundary = "\r\n" +	//定义结束边界，表示数据输出结束
		prefix + boundary + prefix +"\r\n" ;
		/*
		 * 将所有的参数和分割线信息组装
		 * 文本信息的构建方式:前缀、 边界信息、用户名数据和换行
		 * 文本使用字节数组按照这种方式给出
		 */
		byte[] usernameText = (prefix + boundary +"\r\n"+
				"Content-Disposition: form-data; name=\"username\"\r\n"+
				"\r\n"+
				usernameValue + prefix+boundary+"\r\n"+
				"Content-Disposition: form-data; name=\"password\"\r\n"+
				"\r\n"+
				passwordValue + prefix+boundary+"\r\n"+
				filenameValue +	"Content-Type: image/pjpeg\r\n"+
				"\r\n"
		).getBytes("UTF-8");//文件数据之前的所有文本部分
		/**文件数据之后的结束分隔线*/
		byte[] endData = endBoundary.getBytes("UTF-8");

		URL url = new URL("http://192.168.1.16:8080/14_Web/servlet/LoginServlet");//上传地址
		HttpURLConnection conn =(HttpURLConnection) url.openConnection();
		
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// The length is set before anything is written, so it is summed from the prebuilt text
		// bytes, the file size and the closing bytes. The body written below must match that sum
		// exactly.
		conn.setRequestProperty("Content-Length", String.valueOf(usernameText.length + file.length() + endData.length));
		conn.setRequestProperty("HOST","192.168.1.16:8080");
		/**设置上传的实际数据，运用输出流进行控制*/
		conn.setDoOutput(true);//表示请求体中有数据   

		OutputStream outStream = conn.getOutputStream(); //用于向Socket输出字节流

		InputStream in = new FileInputStream(file);
		
		// Write order follows the body layout: the text parts and file header first, then the raw
		// file bytes in 1024-byte chunks, then the closing boundary.
		outStream.write(usernameText);
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		outStream.write(endData);
		in.close();
		outStream.close();
		if (conn.getResponseCode() == 200) {
			return true;
		}
		return false;
	}
	
	
	 // 下载文件   
	 public static String downloadFile(String url, Context context) {   
	        File file = null;
	        try {   
	        	// The cache file name is the text after the last slash: a URL ending in
	        	// /voice/a.amr is stored as a.amr.
	        	String [] names = url.split("/");   
	        	String filename = context.getExternalCacheDir()+File.separator+names[names.length-1]; 
	        	file = new File(filename);
	        	// An existing file is returned as it is: a download that stopped partway is
	        	// deleted below.
	        	if(!file.exists()){
	        		URL updateURL = new URL(url);   
		            HttpURLConnection conn = (HttpURLConnection) updateURL   
		                    .openConnection();   
		            conn.setRequestMethod("GET");   
		            conn.setConnectTimeout(5 * 1000);   
		            
		            InputStream inStream = conn.getInputStream();   
		            FileOutputStream fos = new FileOutputStream(
		            		context.getExternalCacheDir()+File.separator+names[names.length-1]);   
		            byte[] buffer = new byte[1024 * 8];   
		            int count = 0; 
		            // read returns -1 only at end of stream. A read of 0 bytes writes nothing and
		            // loops again.
		            while ((count = inStream.read(buffer)) >= 0) {   
		                fos.write(buffer, 0, count);   
		            }   
		            fos.close();
		            inStream.close();
	        	}
	            return filename;   
	
	        } catch (Exception ex) {   
	            ex.printStackTrace();   
	            DebugUtils.d("#语音文件下载错误： " + ex);   
	            // Any error returns null, and a partly written file is deleted from the cache.
	            if (file != null) {
	            	file.delete();
	            }
	            return null;   
	        }   
	    }   
}
