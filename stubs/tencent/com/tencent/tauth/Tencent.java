/*
 * Stand-in for Tencent's QQ SDK (com.tencent.tauth), which no registry here serves: only what
 * QQShared calls. There is no QQ app here, so a share reports to the listener what it was given:
 * the share's fields as JSON, or an error when the title or target URL is missing. See README.md.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/** null without an appId, as the SDK gives no instance then */
	public static Tencent createInstance(String appId, Context context) {
		return appId == null || appId.length() == 0 ? null : new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	private void share(String target, Bundle params, IUiListener listener) {
		String title = params.getString("title");
		String targetUrl = params.getString("targetUrl");
		if (title == null || title.length() == 0 || targetUrl == null || targetUrl.length() == 0) {
			listener.onError(new UiError(target + " share needs title and targetUrl"));
			return;
		}
		try {
			JSONObject response = new JSONObject().put("appid", appId).put("target", target);
			for (String key : params.keySet()) {
				response.put(key, JSONObject.wrap(params.get(key)));
			}
			listener.onComplete(response);
		} catch (Exception e) {
			listener.onError(new UiError(e.toString()));
		}
	}
}
