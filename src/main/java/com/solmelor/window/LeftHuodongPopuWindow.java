/*
 * Window 14, the activity centre's full-screen window. It keeps the parent's behaviour except
 * loading and close. Loading shows the progress dialog if there is one, loads the url straight
 * into the web view and raises the shown flags.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.data.StaticParameter;

import java.util.HashMap;

/**
 * 全屏单页 (window 14): the activity centre's window showing the page at url.
 */
public class LeftHuodongPopuWindow extends HuodongPopuWindow {

	public LeftHuodongPopuWindow(Activity context, String url, String mid,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context, url, mid, huodong_hashmap);
	}

	@Override
	protected void loading(String url, String mid) {
		if (proDialog != null)
			proDialog.show();
		getHelpWebView().loadUrl(url);
		StaticParameter.isLeftHuodongWindow = true;
		StaticParameter.has_show_huodong = true;
	}

	@Override
	public boolean close(int anim_out) {
		// The flag is cleared only when the parent reports that it really closed, so a refused
		// close leaves the window marked as showing.
		boolean closing = super.close(anim_out);
		if (closing) {
			StaticParameter.isLeftHuodongWindow = false;
		}
		return closing;
	}
}
