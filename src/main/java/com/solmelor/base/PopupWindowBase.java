package com.solmelor.base;

/**
 * 活动窗口基类
 */
public abstract class PopupWindowBase {

	protected abstract void initView();

	public abstract void show(String api, String mid);

	public abstract boolean close(int anim_out);
}
