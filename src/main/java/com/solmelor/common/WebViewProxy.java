package com.solmelor.common;

import android.webkit.WebView;

/**
 * WebView代理设置。The WebView's network stack reads its proxy from these system properties when
 * it starts, so they must be set before the first page loads; they also cover java.net
 * connections opened without an explicit proxy.
 */
public class WebViewProxy {

	public static void setWebViewProxy(WebView webView, String host, int port, String applicationName) {
		String value = String.valueOf(port);
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", value);
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", value);
		LogUtil.d("WebViewProxy", applicationName + " webview proxy:" + host + ":" + value);
	}
}
