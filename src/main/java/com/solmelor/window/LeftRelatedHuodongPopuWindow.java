/*
 * Window 13, the related page's framed window. Its show replaces the parent's: it shows the
 * progress dialog if there is one, loads the url directly into the web view, and marks this window
 * and an activity as shown.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.data.StaticParameter;

import java.util.HashMap;

/**
 * 非全屏单页 (window 13): the related page's framed window showing the page at url.
 */
public class LeftRelatedHuodongPopuWindow extends SubHuodongPopuWindow {

	public LeftRelatedHuodongPopuWindow(Activity context, String url, String mid, int size,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context, url, mid, size, huodong_hashmap);
	}

	@Override
	public void show(String url, String mid) {
		if (proDialog != null) {
			proDialog.show();
		}
		getHelpWebView().loadUrl(url);
		StaticParameter.isLeftRelatedHuodongWindow = true;
		StaticParameter.has_show_huodong = true;
	}

	@Override
	public boolean close(int anim_out) {
		// Clears the flag only when the parent's close succeeded, so a refused close keeps the
		// window marked as open.
		boolean closing = super.close(anim_out);
		if (closing) {
			StaticParameter.isLeftRelatedHuodongWindow = false;
		}
		return closing;
	}
}
