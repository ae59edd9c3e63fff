/*
 * Process-wide registry that builds the window type matching an id, records it under that id and
 * shows it. Later lookups by id return the last window shown under that id.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.base.PopupWindowBase;

import java.util.HashMap;

/**
 * 活动窗口管理：11 活动中心，12 相关推荐，13 非全屏单页，14 全屏单页。
 */
public class PopupwindowManager {
	private static PopupwindowManager instance = null;
	private HashMap<Integer, PopupWindowBase> windows = new HashMap<Integer, PopupWindowBase>();

	public static synchronized PopupwindowManager getInstance() {
		if (instance == null) {
			instance = new PopupwindowManager();
		}
		return instance;
	}

	public void showPopupWindow(Activity context, int id, String api, String mid, int size,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		PopupWindowBase window;
		switch (id) {
		case 11:
			window = new HuodongPopuWindow(context, api, mid, huodong_hashmap);
			break;
		case 12:
			window = new SubHuodongPopuWindow(context, api, mid, size, huodong_hashmap);
			break;
		case 13:
			window = new LeftRelatedHuodongPopuWindow(context, api, mid, size, huodong_hashmap);
			break;
		case 14:
			window = new LeftHuodongPopuWindow(context, api, mid, huodong_hashmap);
			break;
		// Unknown ids build nothing and leave the map unchanged.
		default:
			return;
		}
		// The window is recorded before show runs, so it can be looked up while it loads. A new
		// window replaces any earlier one under the same id.
		windows.put(id, window);
		window.show(api, mid);
	}

	public PopupWindowBase getPopupWindow(int id) {
		return windows.get(id);
	}

	/**
	 * Forgets the windows; a window calls it as it closes.
	 */
	public static synchronized void release() {
		// Dropping the instance discards its whole map, so the next getInstance starts empty and
		// every lookup returns null until a window is shown again.
		instance = null;
	}
}
