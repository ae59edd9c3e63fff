/*
 * Opens an HttpURLConnection to the URL, through an HTTP proxy when a proxy host is given, without
 * connecting yet.
 */
package com.solmelor.common;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/*HttpUrlConnProxy代理类，提供代理处理方法**/
public class HttpProxy {
	private static final String TAG="HttpProxy";
	public static HttpURLConnection getProxyHttpUrlConnection(
		    URL url, String proxyIP,int proxyPort) {
		    try {
		    HttpURLConnection conn = null;
		    
		    // A null or empty host gives a direct connection. Any failure is logged and returns
		    // null, which callers must check.
		    if (proxyIP != null && !proxyIP.equals("")) {
		      InetSocketAddress addr = 
		    		  new InetSocketAddress(proxyIP, proxyPort);
		      Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
		      conn = (HttpURLConnection) url.openConnection(proxy);
		    } else {
		      conn = (HttpURLConnection) url.openConnection();
		    }
			return conn;
		}catch (Exception ex) {
		    Log.e(TAG, "error = " + ex);
		    return null;
		}
    }

}
