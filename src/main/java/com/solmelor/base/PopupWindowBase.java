/*
 * Abstract base for the activity windows: subclasses build their views, show a page for an api and
 * mid, and close with an exit animation.
 */
package com.solmelor.base;

import android.net.Uri;
import android.webkit.WebView;

/**
 * 活动窗口基类
 */
public abstract class PopupWindowBase {

	protected abstract void initView();

	public abstract void show(String api, String mid);

	public abstract boolean close(int anim_out);

	/**
	 * 外站链接：url 的主机不是 view 当前页面的主机，交给浏览器打开，client 接口只给本站页面
	 */
	protected static boolean isOtherHost(WebView view, String url) {
		String host = Uri.parse(url).getHost();
		// A null current URL becomes "null", which has no host, so any link that has a host then
		// counts as external.
		return host != null && !host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost());
	}
}
